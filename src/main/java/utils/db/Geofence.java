/*
 * Maps one safe-zone row of safe_zone_table to and from SQLite and to a string map. A Geofence is
 * built once through its Builder, which takes the shared SQLiteDBHelper from a Context plus any
 * fields; fields left unset keep sentinel defaults (null, -1 or 0). packData and packHashMapData
 * both skip sentinel fields, so insert and update write only what was set, and the map carries
 * only set values. Reads go through the helper and return either raw Cursors, which the caller
 * must close, or GeofenceBean lists filled from every column.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import utils.common.LogUtils;
import utils.objects.GeofenceBean;

public class Geofence {

    /**
     * Action codes; passed as mode to packHashMapData they become the "action" entry as decimal
     * strings, so ACTION_UPDATE gives "2".
     */
    public static final int ACTION_ADD = 0;
    public static final int ACTION_DEL = 1;
    public static final int ACTION_UPDATE = 2;

    /**
     * Table and column names used by every SQL call below; packHashMapData reuses the same literal
     * spellings as map keys, except that the geofence id is sent as "id".
     */
    public static final String TABLE_SAFE_ZONE = "safe_zone_table";
    public static final String DEVID = "id_device";
    public static final String GEOFENCEID = "geofenceid";
    public static final String GEOFENCENAME = "alias";
    public static final String GEOFENCEADDR = "addr";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TIMEENTER = "in_ts";
    public static final String TIMELEAVE = "out_ts";
    public static final String DAYS = "days";
    public static final String RADIUS = "radius";
    public static final String SAFELEVEL = "safe_level";

    private SQLiteDBHelper sqliteDBHelper;

    /**
     * Defaults are the "not set" sentinels: null for strings, -1 for id, times, days and level, 0
     * for coordinates and radius. A real value equal to its sentinel cannot be written, e.g.
     * radius 0 or geofenceID -1 is skipped.
     */
    private String devID = null;
    private int geofenceID = -1;
    private String geofenceName = null;
    private String geofenceAddr = null;
    private double latitude = 0;
    private double longitude = 0;
    private int enterTime = -1;
    private int leaveTime = -1;
    private int workDay = -1;
    private int radius = 0;
    private int safeLevel = -1;

    /**
     * Copies every Builder field into this instance, so later changes to the Builder do not reach
     * an already built Geofence.
     */
    private Geofence(Builder builder) {
        sqliteDBHelper = builder.sqliteDBHelper;
        devID = builder.devID;
        geofenceID = builder.geofenceID;
        geofenceName = builder.geofenceName;
        geofenceAddr = builder.geofenceAddr;
        latitude = builder.latitude;
        longitude = builder.longitude;
        enterTime = builder.enterTime;
        leaveTime = builder.leaveTime;
        workDay = builder.workDay;
        radius = builder.radius;
        safeLevel = builder.safeLevel;
    }

    /**
     * Builds the column values for insert or update, putting only fields that differ from their
     * sentinel, so an update leaves unset columns as they are instead of overwriting them.
     */
    private ContentValues packData() {
        ContentValues cv = new ContentValues();
        if (devID != null) {
            cv.put(DEVID, devID);
        }
        if (geofenceID != -1) {
            cv.put(GEOFENCEID, geofenceID);
        }
        if (geofenceName != null) {
            cv.put(GEOFENCENAME, geofenceName);
        }
        if (geofenceAddr != null) {
            cv.put(GEOFENCEADDR, geofenceAddr);
        }
        // Coordinates go in as a pair and only when both are nonzero: latitude 0.0 with longitude
        // 120.5 writes neither column.
        if (longitude != 0 && latitude != 0) {
            cv.put(LONGITUDE, longitude);
            cv.put(LATITUDE, latitude);
        }
        if (enterTime != -1) {
            cv.put(TIMEENTER, enterTime);
        }
        if (leaveTime != -1) {
            cv.put(TIMELEAVE, leaveTime);
        }
        if (workDay != -1) {
            cv.put(DAYS, workDay);
        }
        if (radius != 0) {
            cv.put(RADIUS, radius);
        }
        if (safeLevel != -1) {
            cv.put(SAFELEVEL, safeLevel);
        }
        return  cv;
    }

    /**
     * Inserts one row from the set fields; the row id returned by SQLiteDatabase.insert (-1 on
     * failure) is only logged, not returned.
     */
    public void insert() {
        ContentValues cv = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        long rowid = db.insert(TABLE_SAFE_ZONE, null, cv);
        LogUtils.e("", "insert:" + cv.toString() + "   " + rowid);
    }

    /**
     * Updates every row matched by the where clause and its args (a null clause matches all rows)
     * with the set fields; the affected count is only logged.
     */
    public void update(String strFilter, String[] strFilterArg) {
        ContentValues cv = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        int ret = db.update(TABLE_SAFE_ZONE, cv, strFilter, strFilterArg);
        LogUtils.e("", "update:" + cv.toString() + "   " + ret);
    }

    /**
     * Deletes matching rows; a null strFilter deletes every row in the table.
     */
    public void delete(String strFilter, String[] strFilterArg) {
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        int delete = db.delete(TABLE_SAFE_ZONE, strFilter, strFilterArg);
        LogUtils.e("", "delete:" + delete);
    }

    /**
     * Runs caller-supplied SQL on the readable database, not limited to this table; the Cursor is
     * returned open and the caller must close it.
     */
    public Cursor selectWithRawQuery(String sql, String[] filterArgs) {
        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, filterArgs);
        return cursor;
    }

    /**
     * Like selectWithRawQuery but fixed to safe_zone_table; null columns selects every column, and
     * the returned Cursor is open.
     */
    public Cursor selectWithQuery(String[] columns, String strSelection,
                                      String[] strFilterArg, String orderBy) {
        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_SAFE_ZONE, columns, strSelection, strFilterArg, null, null, orderBy);
        return cursor;
    }

    /**
     * Builds a string map of the set fields plus "action" = mode; unlike packData it never
     * includes devID. Numbers become their String.valueOf form, e.g. latitude 31.2 gives "31.2"
     * and radius 200 gives "200".
     */
    public HashMap<String, String> packHashMapData(int mode) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", String.valueOf(mode));
        if (geofenceID != -1) {
            hashMap.put("id", String.valueOf(geofenceID));
        }
        if (geofenceName != null) {
            hashMap.put("alias", geofenceName);
        }
        if (geofenceAddr != null) {
            hashMap.put("addr", geofenceAddr);
        }
        // Same pair rule as packData: both coordinates or neither.
        if (longitude != 0 && latitude != 0) {
            hashMap.put("longitude", String.valueOf(longitude));
            hashMap.put("latitude", String.valueOf(latitude));
        }
        if (enterTime != -1) {
            hashMap.put("in_ts", String.valueOf(enterTime));
        }
        if (leaveTime != -1) {
            hashMap.put("out_ts", String.valueOf(leaveTime));
        }
        if (workDay != -1) {
            hashMap.put("days", String.valueOf(workDay));
        }
        if (radius != 0) {
            hashMap.put("radius", String.valueOf(radius));
        }
        if (safeLevel != -1) {
            hashMap.put("safe_level", String.valueOf(safeLevel));
        }
        return hashMap;
    }

    /**
     * Returns every geofence stored for one device, in the order the query yields them. A null or
     * empty devID, a null cursor, no matching rows, or any exception all give null, never an empty
     * list, so callers must check for null.
     */
    public ArrayList<GeofenceBean> queryGeofenceList(String devID) {
        if ("".equals(devID) || devID == null) return null;
        ArrayList<GeofenceBean> items = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
            cursor = db.query(TABLE_SAFE_ZONE, null, DEVID + "=?", new String[]{devID}, null, null, null);
            if (cursor == null) return null;
            // moveToFirst returns false when no row matched; control then falls through to the
            // final return null after the finally block closes the cursor.
            if (cursor.moveToFirst()) {
                boolean next = true;
                while (next) {
                    // Each bean is read by column name, so the table's column order does not
                    // matter here.
                    items.add(new GeofenceBean(
                            cursor.getString(cursor.getColumnIndex(DEVID)),
                            cursor.getInt(cursor.getColumnIndex(GEOFENCEID)),
                            cursor.getString(cursor.getColumnIndex(GEOFENCENAME)),
                            cursor.getString(cursor.getColumnIndex(GEOFENCEADDR)),
                            cursor.getDouble(cursor.getColumnIndex(LATITUDE)),
                            cursor.getDouble(cursor.getColumnIndex(LONGITUDE)),
                            cursor.getInt(cursor.getColumnIndex(TIMEENTER)),
                            cursor.getInt(cursor.getColumnIndex(TIMELEAVE)),
                            cursor.getInt(cursor.getColumnIndex(DAYS)),
                            cursor.getInt(cursor.getColumnIndex(RADIUS)),
                            cursor.getInt(cursor.getColumnIndex(SAFELEVEL))));
                    next = cursor.moveToNext();
                }
                LogUtils.e("", "query:" + items.toString());
                return items;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return  null;
    }

    /**
     * @brief  判断名称是否已经存在
     */
    public boolean isGeofenceNameExists(String devID, String geofenceName) {
        // A null or empty devID returns false without touching the database; otherwise device and
        // name must both match exactly, and any exception also yields false.
        if (("".equals(devID)) || (devID == null)) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
            cursor = db.query(TABLE_SAFE_ZONE, null, DEVID + "=? and " + GEOFENCENAME + "=?",
                    new String[]{devID, geofenceName}, null, null, null);
            if (cursor == null) {
                return false;
            }

            // True when at least one row matches; the cursor is closed in finally after this value
            // is computed.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Runs a single statement that returns no data; a failing statement throws SQLException to the
     * caller.
     */
    public void execSql(String sql) {
        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        db.execSQL(sql);
    }

    /**
     * Holds the same sentinel defaults as Geofence; the constructor fetches the shared helper from
     * the Context, and each setter returns this so calls chain before build().
     */
    public static class Builder {
        private SQLiteDBHelper sqliteDBHelper;
        private String devID = null;
        private int geofenceID = -1;
        private String geofenceName = null;
        private String geofenceAddr = null;
        private double latitude = 0;
        private double longitude = 0;
        private int enterTime = -1;
        private int leaveTime = -1;
        private int workDay = -1;
        private int radius = 0;
        private int safeLevel = -1;

        public Builder(Context context) {
            sqliteDBHelper = SQLiteDBHelper.getInstance(context);
        }

        public Builder devID(String devID) {
            this.devID = devID;
            return this;
        }

        public Builder geofenceID(int id) {
            geofenceID = id;
            return this;
        }

        public Builder geofenceName(String name) {
            geofenceName = name;
            return this;
        }

        public Builder geofenceAddr(String addr) {
            geofenceAddr = addr;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder enterTime(int timestamp) {
            this.enterTime = timestamp;
            return this;
        }

        public Builder leaveTime(int timestamp) {
            this.leaveTime = timestamp;
            return this;
        }

        public Builder workDay(int day) {
            this.workDay = day;
            return this;
        }

        public Builder radius(int rad) {
            this.radius = rad;
            return this;
        }

        public Builder safeLevel(int safeLv) {
            this.safeLevel = safeLv;
            return this;
        }

        /**
         * Each call creates a new Geofence from the current values, so one Builder can produce
         * several objects.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
