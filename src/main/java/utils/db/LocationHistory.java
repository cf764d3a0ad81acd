/*
 * Writes location-history rows to loc_his_table: coordinates, address, a start and end time, audio
 * path and length, signal, battery and range for one device. An immutable LocationHistory is made
 * by its Builder, which requires a Context and a device id; insert and update then write only the
 * fields that differ from their unset defaults. Deletes take caller filters, and the static
 * selectWithQuery reads the table without an instance, returning an open Cursor.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LocationHistory {

    public static final String TABLE_LOC_HIS = "loc_his_table";

    public static final String ID = "id";
    public static final String DID = "did";
    public static final String ADDREID = "addressid";

    public static final String ADDRESS = "address";
    public static final String LATITUDE = "latitude";
    public static final String LONGTITUDE = "longitude";

    public static final String STARTTIME = "start";
    public static final String ENDTIME = "end";

    public static final String AUDIO_PATH = "audiopath";
    public static final String AUDIO_LEN = "audiolen";
    public static final String SIGNAL = "signal";
    public static final String BATTERY = "battery";
    public static final String RANGE = "range";

    /**
     * Fixed positions 0 to 9 for reading cursor columns by index; they only line up with a cursor
     * whose columns come in this same order.
     */
    public static final int id_index = 0;
    public static final int devid_index = 1;
    public static final int address_index = 2;
    public static final int latitude_index = 3;
    public static final int longitude_index = 4;
    public static final int audio_path_index = 5;
    public static final int audio_len_index = 6;
    public static final int datetime_index = 7;
    public static final int battery_index = 8;
    public static final int signal_index = 9;

    /**
     * Every field is final, so a record is fixed at build time and the same instance can be
     * inserted or used for updates repeatedly with identical values.
     */
    private final SQLiteDBHelper sqliteDBHelper;
    private final String device_id;
    private final String address;
    private final double longitude;
    private final double latitude;
    private final long start;
    private final long end;
    private final String audiopath;
    private final int audiolen;
    private final int range;
    private final int signal;
    private final int battery;

    /**
     * Copies every Builder field, so later Builder changes do not reach this record.
     */
    private LocationHistory(Builder builder) {
        sqliteDBHelper = builder.sqliteDBHelper;
        longitude = builder.longitude;
        latitude = builder.latitude;
        start = builder.start;
        end = builder.end;
        battery = builder.battery;
        signal = builder.signal;
        address = builder.address;
        device_id = builder.device_id;
        audiopath = builder.audiopath;
        audiolen = builder.audiolen;
        range = builder.range;
    }

    /**
     * Unlike Geofence, each coordinate is checked on its own, so latitude 0.0 with longitude 120.5
     * writes longitude only. Times, battery, signal, audio length and range use -1 as unset and
     * are never written as -1; strings are skipped when null.
     */
    private ContentValues packData() {
        ContentValues cv = new ContentValues();
        if (longitude != 0) {
            cv.put(LONGTITUDE, longitude);
        }
        if (latitude != 0) {
            cv.put(LATITUDE, latitude);
        }
        if (end != -1) {
            cv.put(ENDTIME, end);
        }
        if (start != -1) {
            cv.put(STARTTIME, start);
        }
        if (battery != -1) {
            cv.put(BATTERY, battery);
        }
        if (signal != -1) {
            cv.put(SIGNAL, signal);
        }
        if (address != null) {
            cv.put(ADDRESS, address);
        }
        // device_id is written only when non-null, even though the Builder always takes one.
        if (device_id != null) {
            cv.put(DID, device_id);
        }
        if (audiolen != -1) {
            cv.put(AUDIO_LEN, audiolen);
        }
        if (audiopath != null) {
            cv.put(AUDIO_PATH, audiopath);
        }
        if (range != -1) {
            cv.put(RANGE, range);
        }
        return cv;
    }

    /**
     * Inserts one row from the set fields; the returned row id is discarded.
     */
    public void insert() {
        ContentValues cv = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.insert(TABLE_LOC_HIS, null, cv);
    }

    /**
     * Applies the packed values to every row matching the filter; a null filter updates all rows.
     */
    public void update(String strFilter, String[] strFilterArg) {
        ContentValues cv = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.update(TABLE_LOC_HIS, cv, strFilter, strFilterArg);
    }

    public void delete(String strFilter, String[] strFilterArg) {
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.delete(TABLE_LOC_HIS, strFilter, strFilterArg);
    }

    /**
     * Static, so callers can read without building a record; it uses the shared helper's readable
     * database, and the caller must close the returned Cursor.
     */
    public static Cursor selectWithQuery(Context context, String[] columns, String strSelection,
                                  String[] strFilterArg, String orderBy) {
        SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LOC_HIS, columns, strSelection, strFilterArg, null, null, orderBy);
        return cursor;
    }

    /**
     * The device id is fixed at construction; every other field is optional with default 0, -1 or
     * null, and each setter returns this so calls chain before build().
     */
    public static class Builder {
        private final SQLiteDBHelper sqliteDBHelper;
        private final String device_id;
        private String address;
        private double longitude = 0;
        private double latitude = 0;
        private long start = -1;
        private long end = -1;
        private String audiopath;
        private int audiolen = -1;
        private int range = -1;
        private int signal = -1;
        private int battery = -1;

        public Builder (Context context, String device_id) {
            sqliteDBHelper = SQLiteDBHelper.getInstance(context);
            this.device_id = device_id;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder start(long start) {
            this.start = start;
            return this;
        }

        public Builder end(long end) {
            this.end = end;
            return this;
        }

        public Builder battery(int battery) {
            this.battery = battery;
            return this;
        }

        public Builder signal(int signal) {
            this.signal = signal;
            return this;
        }

        public Builder audiopath(String path) {
            this.audiopath = path;
            return this;
        }

        /**
         * The rssi argument is stored in the range field and later written to the range column.
         */
        public Builder range(int rssi) {
            this.range = rssi;
            return this;
        }

        public Builder audiolen(int len) {
            this.audiolen = len;
            return this;
        }

        public Builder address(String addr) {
            this.address = addr;
            return this;
        }

        /**
         * Each call makes a new record from the current values, so one Builder can produce several
         * records.
         */
        public LocationHistory build() {
            return new LocationHistory(this);
        }
    }

}
