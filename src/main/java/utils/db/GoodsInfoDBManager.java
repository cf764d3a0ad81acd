/*
 * Stores goods records in table_goods_info. A caller sets a GoodsBean with setInfo, then calls
 * insert or update, which pack that bean's non-null fields into column values; deletes and queries
 * take a goods code or caller filters directly. Database handles are opened once in the
 * constructor and reused by every method, and getInstance keeps one shared instance.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.objects.GoodsBean;

public class GoodsInfoDBManager {
    public static final String TABLE_NAME = "table_goods_info";
    public static final String ID = "_id";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String DESCRIBE = "describe";
    public static final String PRICE = "price";
    public static final String MINUTE = "minute";
    public static final String RECNUM = "rec_num";
    public static final String MONTHNUM = "month_num";
    public static final String IMGFN = "img_fn";
    public static final String IMGREF = "img_ref";

    /**
     * Created lazily by getInstance under the class lock; the public constructor can still make
     * separate instances.
     */
    private static GoodsInfoDBManager mInstance;

    private SQLiteDatabase mDBwrite;
    private SQLiteDatabase mDBRead;

    private GoodsBean bean;

    /**
     * Opens the writable and readable handles once; if the helper is null both stay null.
     */
    public GoodsInfoDBManager(Context context) {
        SQLiteDBHelper helper = SQLiteDBHelper.getInstance(context);
        if (helper != null) {
            mDBwrite = helper.getWritableDatabase();
            mDBRead = helper.getReadableDatabase();
        }
    }

    /**
     * synchronized so two threads cannot each create an instance; the Context of the first call is
     * the one the shared instance keeps.
     */
    public synchronized static GoodsInfoDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GoodsInfoDBManager(context);
        }
        return mInstance;
    }

    /**
     * Must be called before insert or update, which both read this bean; the same bean is reused
     * until replaced.
     */
    public void setInfo(GoodsBean bean) {
        this.bean = bean;
    }

    public void insert() {
        ContentValues cv = packDevData();
         mDBwrite.insert(TABLE_NAME, null, cv);
    }

    /**
     * Matches rows by code rather than _id, so every row with that code receives the packed
     * values.
     */
    public void update(String Code) {
        ContentValues cv = packDevData();
        mDBwrite.update(TABLE_NAME, cv, CODE + "=?", new String[]{Code});
    }

    public void delete(String strFilter, String[] strFilterArg) {
        mDBwrite.delete(TABLE_NAME, strFilter, strFilterArg);
    }

    public void delByGoodsCode(String code) {
        mDBwrite.delete(TABLE_NAME, CODE + "=?", new String[]{code});
    }

    /**
     * Returns an open Cursor on the shared readable handle; the caller must close it.
     */
    public Cursor selectWithQuery(Context context, String[] columns, String strSelection,
                                  String[] strFilterArg, String orderBy) {
        Cursor cursor = mDBRead.query(TABLE_NAME, columns, strSelection, strFilterArg, null, null, orderBy);
        return cursor;
    }

    public Cursor selectByCode(String code) {
        Cursor cursor = mDBRead.query(TABLE_NAME, null, CODE + "=?", new String[]{code}, null, null, null);
        return cursor;
    }

    /**
     * Writes only getters that return non-null; _id is never packed, so insert leaves it to the
     * table and update never changes it.
     */
    private ContentValues packDevData() {
        ContentValues cv = new ContentValues();
        if (bean.getCode() != null) {
            cv.put(CODE, bean.getCode());
        }
        if (bean.getDescribe() != null) {
            cv.put(DESCRIBE, bean.getDescribe());
        }
        if (bean.getImg_fn() != null) {
            cv.put(IMGFN, bean.getImg_fn());
        }
        if (bean.getImg_ref() != null) {
            cv.put(IMGREF, bean.getImg_ref());
        }
        if (bean.getMinute() != null) {
            cv.put(MINUTE, bean.getMinute());
        }
        if (bean.getName() != null) {
            cv.put(NAME, bean.getName());
        }
        if (bean.getPrice() != null) {
            cv.put(PRICE, bean.getPrice());
        }
        if (bean.getRec_num() != null) {
            cv.put(RECNUM, bean.getRec_num());
        }
        if (bean.getMonth_num() != null) {
            cv.put(MONTHNUM, bean.getMonth_num());
        }
        return cv;
    }
}
