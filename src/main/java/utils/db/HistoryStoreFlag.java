/*
 * Holds one record of table_store: a device id, a date string and an integer flag, set through
 * setters and written with insert or update. Unset fields (null strings, istore -1) are left out
 * of the written values, so an update changes only what was set. The static query needs no
 * instance and returns an open Cursor the caller must close.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HistoryStoreFlag {
    public static final String TABLE_HISTORY_STORE = "table_store";
    public static final String ID = "id";
    public static final String DID = "did";
    public static final String DATE = "storeDate";
    public static final String ISTOREFLAG = "istore";

    private SQLiteDBHelper sqLiteDBHelper;
    private String deviceID;
    private String date;
    /**
     * -1 marks the flag as unset, so the value -1 itself can never be written.
     */
    private int istore = -1;

    public HistoryStoreFlag(Context context) {
        sqLiteDBHelper = SQLiteDBHelper.getInstance(context);
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIstore() {
        return istore;
    }

    public void setIstore(int istore) {
        this.istore = istore;
    }

    private ContentValues packDevData() {
        ContentValues cv = new ContentValues();
        if (istore != -1) {
            cv.put(ISTOREFLAG, istore);
        }
        if (date != null) {
            cv.put(DATE, date);
        }
        if (deviceID != null) {
            cv.put(DID, deviceID);
        }
        return cv;
    }

    public void insert() {
        ContentValues cv = packDevData();
        SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase();
        db.insert(TABLE_HISTORY_STORE, null, cv);
    }

    /**
     * Returns the number of rows changed; 0 means the filter matched nothing.
     */
    public int update(String strFilter, String[] strFilterArg) {
        ContentValues cv = packDevData();
        SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase();
        int ret = db.update(TABLE_HISTORY_STORE, cv, strFilter, strFilterArg);
        return ret;
    }

    /**
     * A null strFilter deletes every row of the table.
     */
    public void delete(String strFilter, String[] strFilterArg) {
        SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase();
        db.delete(TABLE_HISTORY_STORE, strFilter, strFilterArg);
    }

    public static Cursor selectWithQuery(Context context, String[] columns, String strSelection,
                                  String[] strFilterArg, String orderBy) {
        SQLiteDatabase db = SQLiteDBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE_HISTORY_STORE, columns, strSelection, strFilterArg, null, null, orderBy);
        return cursor;
    }
}
