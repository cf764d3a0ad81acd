/*
 * Holds one push message row and moves it to and from the SQLite table named by TABLE_PUSHMSG.
 * Callers fill a Builder, which takes its database helper from a Context, then call build to get a
 * message whose fields are fixed except the choice flag. insert and update both write the column
 * map made by packData, which treats -1, 0 or null as unset and leaves those columns out, so an
 * update changes only the fields that were set. The static selectWithQuery and the instance
 * selectWithQueryCount read rows back with an ordinary SQLite query.
 */
package utils.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.db.SQLiteDBHelper;

public class PushMessage {
    private final double longitude;
    private final double latitude;
    private final String type;
    private final String address;
    private final String device_id;
    private final String battery;
    private final int from;
    private final String message;

    private final int range;
    private final int logid;
    private final int isRead;
    private final long dateTime;
    private final String title;
    /**
     * Unlike the fields above, cb is not final, but it is only assigned from the Builder; packData
     * never writes it, so it does not reach the table.
     */
    private String cb;

    public String getCb() {
		return cb;
	}

	/**
	 * Helper the Builder obtained through SQLiteDBHelper.getInstance; every database method on an
	 * instance goes through it.
	 */
	private final SQLiteDBHelper sqliteDBHelper;

    public static final String ID = "id";
    public static final String TABLE_PUSHMSG = "pushmsg_table";
    public static final String ADDREID = "addressid";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String RANGE = "range";
    /**
     * The FROM constant maps to a column named signal, not from, so queries must use the constant
     * rather than guess the column from its name.
     */
    public static final String FROM = "signal";
    public static final String LOGID = "logid";
    public static final String DATETIME = "dateTime";
    public static final String TYPE = "type";
    public static final String ISREAD = "isRead";
    public static final String ADDRESS = "address";
    public static final String DID = "did";
    public static final String BATTERY = "battery";

    /**
     * Copies every Builder field, including the helper and the choice flag, so the Builder can be
     * reused after build without changing this message.
     */
    private PushMessage(Builder build) {
        this.sqliteDBHelper = build.sqliteDBHelper;
        this.longitude = build.longitude;
        this.latitude = build.latitude;
        this.isRead = build.isRead;
        this.dateTime = build.dateTime;
        this.type = build.type;
        this.address = build.address;
        this.device_id = build.device_id;
        this.battery = build.battery;
        this.message = build.message;
        this.title = build.title;
        this.range = build.range;
        this.from = build.from;
        this.logid = build.logid;
        this.cb = build.cb;
        this.choice=build.choice;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getRange() {
        return range;
    }

    public int getFrom() {
        return from;
    }

    public int getLogid() {
        return logid;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getBattery() {
        return battery;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Builds the column map used by insert and update, skipping each field still at its unset
     * marker: 0 for the coordinates, -1 for dateTime, isRead, range, from and logid, and null for
     * strings. For example, a message built with only title "t" yields title, did when the device
     * id was non-null, and logid=0, because the Builder starts logid at 0 rather than -1.
     */
    public ContentValues packData() {
        ContentValues values = new ContentValues();
        // A real coordinate of exactly 0.0 cannot be told apart from unset and is never written.
        if (longitude != 0)
            values.put(LONGITUDE, longitude);
        if (latitude != 0)
            values.put(LATITUDE, latitude);
        if (dateTime != -1)
            values.put(DATETIME, dateTime);
        if (type != null)
            values.put(TYPE, type);
        if (isRead != -1) {
            values.put(ISREAD, isRead);
        }
        if (address != null) {
            values.put(ADDRESS, address);
        }
        if (device_id != null) {
            values.put(PushMessage.DID, device_id);
        }
        if (battery != null) {
            values.put(PushMessage.BATTERY, battery);
        }
        if (message != null) {
            values.put(PushMessage.MESSAGE, message);
        }
        if (title != null) {
            values.put(PushMessage.TITLE, title);
        }
        if (range != -1) {
            values.put(PushMessage.RANGE, range);
        }
        if (from != -1) {
            values.put(PushMessage.FROM, from);
        }
        if (logid != -1) {
            values.put(PushMessage.LOGID, logid);
        }
        return values;
    }

    /**
     * Inserts the packData columns as a new row and returns the row id from SQLiteDatabase.insert,
     * which is -1 when the insert fails.
     */
    public long insert() {
        ContentValues values = packData();
        long rowid = sqliteDBHelper.getWritableDatabase().insert(TABLE_PUSHMSG, null, values);
        return rowid;
    }

    /**
     * Writes only the set columns to every row matching selection; columns left unset keep their
     * stored values, and a null selection matches every row.
     */
    public void update(String selection, String[] selectionArgs) {
        ContentValues values = packData();
        sqliteDBHelper.getWritableDatabase().update(
                PushMessage.TABLE_PUSHMSG, values, selection, selectionArgs);
    }

    /**
     * Deletes the rows matching selection; the fields of this instance play no part, so any built
     * message can serve as the handle.
     */
    public void delete(String selection, String[] selectionArgs) {
        sqliteDBHelper.getWritableDatabase().delete(
                PushMessage.TABLE_PUSHMSG, selection, selectionArgs);
    }

    /**
     * Runs the query only to count its rows, using this instance's helper rather than a Context as
     * the static selectWithQuery does.
     */
    public int selectWithQueryCount(String[] columns, String selection,
                                    String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_PUSHMSG, columns, selection,
                selectionArgs, null, null, sortOrder);
        // The finally block closes the cursor even if getCount throws, so each call releases its
        // cursor.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }

    }

    /**
     * Returns the cursor open; the caller owns it and must close it. Only a Context is needed, so
     * no message has to be built just to read.
     */
    public static Cursor selectWithQuery(Context ctx, String[] columns,
                                         String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDBHelper db = SQLiteDBHelper.getInstance(ctx);

        return db.getReadableDatabase().query(TABLE_PUSHMSG, columns, selection,
                selectionArgs, null, null, sortOrder);
    }


    /**
     * The only field with a setter, so it can change after build; it lives in memory only and is
     * not part of packData or toString.
     */
    private boolean choice;

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    /**
     * Collects fields through chained setters that each return this. Unset numbers keep the
     * markers packData skips, except logid, which starts at 0.
     */
    public static class Builder {
        private double longitude = 0;
        private double latitude = 0;
        private int isRead = -1;
        private int range = -1;
        private int from = -1;
        private int logid;
        private long dateTime = -1;
        private String address;
        private String type;
        private String device_id;
        private String battery;
        private String message;
        private String title;
        private String cb;
        private SQLiteDBHelper sqliteDBHelper;
        private boolean choice;

        /**
         * The device id is fixed here and the Builder has no setter for it, so every message from
         * one Builder shares it.
         */
        public Builder(Context context, String deviceId) {
            sqliteDBHelper = SQLiteDBHelper.getInstance(context);
            this.device_id = deviceId;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder isRead(int read) {
            isRead = read;
            return this;
        }

        public Builder dateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder battery(String battery) {
            this.battery = battery;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder range(int range) {
            this.range = range;
            return this;
        }

        public Builder from(int from) {
            this.from = from;
            return this;
        }

        public Builder logid(int logid) {
            this.logid = logid;
            return this;
        }

        /**
         * Stores its argument, though the parameter is named address, into cb and not into the
         * address field.
         */
        public Builder cb(String address) {
            this.cb = address;
            return this;
        }

        public Builder setChoice(boolean choice) {
            this.choice = choice;
            return this;
        }

        public PushMessage build() {
            return new PushMessage(this);
        }


    }

    /**
     * Leaves out cb and choice, so two messages that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "PushMessage [longitude=" + longitude + ", latitude=" + latitude + ", isRead=" + isRead + ", range="
                + range + ", from=" + from + ", logid=" + logid + ", dateTime=" + dateTime + ", address=" + address
                + ", type=" + type + ", device_id=" + device_id + ", battery=" + battery + ", message=" + message
                + ", title=" + title + "]";
    }

}
