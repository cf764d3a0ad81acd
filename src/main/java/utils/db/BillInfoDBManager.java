/*
 * Stores bill records in one SQLite table through a lazily created shared instance that holds a
 * writable and a readable handle from SQLiteDBHelper. A BillInfoBean handed to setInfo is shared
 * state: insert, both update methods and saveToDB all turn that bean into column values, so
 * setInfo must come before any write. saveToDB looks for a row by its no column and then either
 * updates that row or inserts a new one. The query methods return open cursors, and the caller has
 * to close them.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.objects.BillInfoBean;

public class BillInfoDBManager {
    public static final String TABLE_NAME = "table_bill_info";
    public static final String ID = "_id";
    public static final String NO = "no";
    public static final String PID = "pid";
    public static final String STATE = "state";
    public static final String INFO = "info";
    public static final String MONTH = "month";
    public static final String DATE = "date";
    public static final String ACCOUNT = "account";

    private SQLiteDatabase mDBwrite;
    private SQLiteDatabase mDBRead;
    private static BillInfoDBManager mInstance ;
    private BillInfoBean bean;

    /**
     * If SQLiteDBHelper.getInstance returns null, both handles stay null and every later query or
     * write will throw.
     */
    public BillInfoDBManager(Context context) {

        SQLiteDBHelper sqlo = SQLiteDBHelper.getInstance(context);
        if(sqlo !=null){
            mDBwrite = sqlo.getWritableDatabase();
            mDBRead = sqlo.getReadableDatabase();
        }
    }
    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public synchronized static BillInfoDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance =  new BillInfoDBManager(context);
        }
        return mInstance;
    }
    public void setInfo(BillInfoBean bean){
        this.bean = bean;
    }

    public void insert(){

        ContentValues cv = packDevData();
        mDBwrite.insert(TABLE_NAME, null, cv);
    }
    public void update(String whereClause, String[] selectionArgs){

        ContentValues cv = packDevData();
        mDBwrite.update(TABLE_NAME, cv, whereClause, selectionArgs);
    }
    /**
     * The did argument is matched against the no column.
     */
    public void updateByNo(String did){

        ContentValues cv = packDevData();
        mDBwrite.update(TABLE_NAME, cv, " no=?", new String[]{did});
    }
    public void delete(String whereClause, String[] selectionArgs){

        mDBwrite.delete(TABLE_NAME, whereClause, selectionArgs);
    }
    public void delByBillNo(String billNo){
        mDBwrite.delete(TABLE_NAME, " no=?", new String[]{billNo});
    }

    public Cursor selectWithQuery(String[] columns, String selection, String[] selectionArgs, String orderBy){

        Cursor cursor = mDBRead.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        return cursor;
    }
    public Cursor selectByNo(String orderID){
        Cursor cursor = mDBRead.query(TABLE_NAME, null, " no=? " , new String[]{orderID}, null, null, null);
        return cursor;
    }
    public Cursor selectByPid(String pid){
        Cursor cursor = mDBRead.query(TABLE_NAME, null, " pid=?", new String[]{pid}, null, null, null);
        return cursor;
    }
    public Cursor selectByAccount(String number){
        Cursor cursor = mDBRead.query(TABLE_NAME, null, " account=?", new String[]{number}, null, null, null);
        return cursor;
    }

    /**
     * get ContentValues object
     */
    private ContentValues packDevData() {

        ContentValues cv = new ContentValues();
        if(bean.getNo() !=null){
            cv.put(NO, bean.getNo());
        }
        if(bean.getPid() !=null){
            cv.put(PID, bean.getPid());
        }
        // A state of -1 means the state is not set, so it is left out; for example, a state of 0
        // is written and -1 is skipped.
        if(bean.getState() !=-1){
            cv.put(STATE, bean.getState());
        }
        if(bean.getInfo() !=null){
            cv.put(INFO, bean.getInfo());
        }
        if(bean.getMonth() !=null){
            cv.put(MONTH, bean.getMonth());
        }
        if(bean.getDate() !=null){
            cv.put(DATE, bean.getDate());
        }
        if (bean.getAccount() !=null){
            cv.put(ACCOUNT, bean.getAccount());
        }

        return cv;
    }

    /**
     * Synchronized so that, on this instance, two saves for the same number cannot both see zero
     * rows and both insert. For example, if "B1" already has one row, the count is 1 and the row
     * is updated; if it has none, the bean is inserted.
     */
    public synchronized void saveToDB(String no){
        Cursor  cursor = null;
        try {
            cursor = selectByNo(no);
            if (cursor.getCount() > 0) {
                updateByNo(no);
            } else {
                insert();
            }
        } catch (Exception e) {
            // failures are ignored
        } finally {
            // The cursor is closed even when the lookup or the write throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
