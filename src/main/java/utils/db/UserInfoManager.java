/*
 * Saves and reads per-account user profile rows in table_user_info through an SQLiteDBHelper. An
 * instance is made by Builder, whose optional values become fields. packData turns the non-null
 * ones into ContentValues, which insert and update write, with update matching rows on the ACCOUNT
 * column. The fields are state shared across calls on one instance: insert overwrites account and
 * setUserInfo overwrites the head image and name, so later writes carry those values. Lookup
 * methods close their cursors in finally blocks, while selectWithRawQuery and selectWithQuery hand
 * the open Cursor to the caller, who must close it.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendatro.oauth.MiscUtil;

import java.util.ArrayList;

import utils.common.LogUtils;
import utils.objects.UserInfo;

public class UserInfoManager {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "table_user_info";
    /**
     * Column names serve as ContentValues keys, in where clauses and in getColumnIndex lookups, so
     * each must equal a column of table_user_info.
     */
    public static final String ACCOUNT = "ACCOUNT";
    public static final String HEADIMG_FILE_NAME = "headimg";
    public static final String USERNAME = "username";
    public static final String GENDER = "gender";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    private SQLiteDBHelper sqliteDBHelper;
    /**
     * Values to write. Each stays null unless set by Builder, insert or setUserInfo, and a null
     * one is left out of writes.
     */
    private String account;
    private String headimg_file_name;
    private String userName;
    private String gender;
    private String eMail;
    private String phone;

    private UserInfoManager(Builder builder) {
        this.sqliteDBHelper = builder.sqliteDBHelper;
        this.account = builder.account;
        this.headimg_file_name = builder.headimg_file_name;
        this.userName = builder.userName;
        this.gender = builder.gender;
        this.eMail = builder.eMail;
        this.phone = builder.phone;
    }

    /**
     * Only non-null fields are added, so an update changes just the columns that were set and
     * leaves the rest of the row as stored. With none set the result is empty.
     */
    private ContentValues packData() {
        ContentValues cv = new ContentValues();
        if (this.account != null) {
            cv.put(ACCOUNT, this.account);
        }
        if (this.headimg_file_name != null) {
            cv.put(HEADIMG_FILE_NAME, this.headimg_file_name);
        }
        if (this.userName != null) {
            cv.put(USERNAME, this.userName);
        }
        if (this.gender != null) {
            cv.put(GENDER, this.gender);
        }
        if (this.eMail != null) {
            cv.put(EMAIL, this.eMail);
        }
        if (this.phone != null) {
            cv.put(PHONE, this.phone);
        }
        return cv;
    }

    /**
     * The argument is assigned to account before packing, so it replaces any builder account as
     * the row's key and also stays on this instance for later updates.
     */
    public void insert(String account) {
        this.account = account;
        ContentValues cv = packData();
        // insert returns the new row ID, or -1 on error; the value is only logged and not returned
        // to the caller.
        long isSuccess = sqliteDBHelper.getWritableDatabase().insert(TABLE_NAME, null, cv);
        LogUtils.e("", "insert:" + cv.toString() + "   " + isSuccess);
    }

    /**
     * The argument only selects rows. If the builder also set an account, packData writes it too,
     * so update("a") on a manager built with account("b") changes the ACCOUNT of matching rows
     * from a to b.
     */
    public void update(String account) {
        ContentValues cv = packData();
        // The returned count is the number of rows changed, 0 when no row has this account.
        int isSuccess = sqliteDBHelper.getWritableDatabase().update(TABLE_NAME, cv, ACCOUNT + "=?", new String[]{account});
        LogUtils.e("", "update:" + cv.toString() + "   " + isSuccess);
    }

    /**
     * The clause and arguments pass straight to SQLiteDatabase.delete; a null whereClause removes
     * every row of the table.
     */
    public void delete(String whereClause, String[] whereArgs) {
        int isSuccess = sqliteDBHelper.getWritableDatabase().delete(TABLE_NAME, whereClause, whereArgs);
        LogUtils.e("", "delete:" + isSuccess);
    }

    /**
     * Runs any SQL against the readable database; the caller owns the returned Cursor and must
     * close it.
     */
    public Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
        return sqliteDBHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * 查询用户信息
     *
     * @param columns     数据表里的列名(headimg,username,gender,email,phone等)
     * @param selection   where 条件
     * @param whereArgs   where 里"?"的数据
     * @param newDesc     order by 语句
     * @return
     */
    public Cursor selectWithQuery(String[] columns, String selection, String[] whereArgs, String newDesc) {
        // Group-by and having are fixed to null, and the open Cursor goes to the caller to close.
        return sqliteDBHelper.getReadableDatabase().query(TABLE_NAME, columns, selection, whereArgs, null, null, newDesc);
    }

    /**
     * 根据账号检查指定用户信息是否在数据库存在
     *
     * @param account
     * @return
     */
    public boolean isUserInfoExist(String account) {
        Cursor cursor = null;
        try {
            // All columns are read just to test presence. moveToFirst is true when at least one
            // row matches, and a query error falls to the catch and yields false.
            cursor = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME, null, ACCOUNT + "=?", new String[]{account}, null, null, null);
            if (cursor != null) {
                return cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public UserInfo queryUserInfo(String account) {
        // Created before the query so that a missing row or an error returns an empty UserInfo
        // rather than null.
        UserInfo userInfo = new UserInfo();
        Cursor cursor = null;
        try {
            cursor = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME, null, ACCOUNT + "=?", new String[]{account}, null, null, null);
            // 取出数据并打印
            if (cursor != null && cursor.moveToFirst()) {
                String headimgFileName = cursor.getString(cursor.getColumnIndex(HEADIMG_FILE_NAME));
                String username = cursor.getString(cursor.getColumnIndex(USERNAME));
                String userGender = cursor.getString(cursor.getColumnIndex(GENDER));
                String userEmail = cursor.getString(cursor.getColumnIndex(EMAIL));
                String userPhone = cursor.getString(cursor.getColumnIndex(PHONE));
                userInfo.setHeadImgFile(headimgFileName);
                userInfo.setName(username);
                userInfo.setPhone(userPhone);
                LogUtils.e("", "query:" + userInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfo;
    }

    /**
     * 查询所有不重复的账号，表为空时返回 null
     *
     * @return
     */
    public ArrayList<String> queryAccount() {
        // Reads every row of the table with no selection or ordering.
        Cursor cursor = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<String> list = null;
        // An empty table leaves list null, so callers get null rather than an empty list.
        if (cursor.getCount() != 0) {
            list = new ArrayList<>();
            boolean loop = cursor.moveToFirst();
            // The column index is looked up once outside the loop, since it is the same for every
            // row.
            int accountColunm = cursor.getColumnIndex(ACCOUNT);
            while (loop) {
                String account = cursor.getString(accountColunm);
                // Each account goes through MiscUtil.getNumber before the duplicate check, so
                // stored accounts that map to the same value give one entry, kept in first-seen
                // order.
                account = MiscUtil.getNumber(account);
                if (!list.contains(account)) {
                    list.add(account);
                }
                loop = cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public String queryUserImg(String account) {
        // Stays null when no row matches or the query throws.
        String headImgFile = null;
        Cursor cursor = null;
        try {
            cursor = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME, null, ACCOUNT + "=?", new String[]{account}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                headImgFile = cursor.getString(cursor.getColumnIndex(HEADIMG_FILE_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return headImgFile;
    }

    /**
     * Runs a statement that returns no rows, such as DDL or a write; execSQL errors propagate to
     * the caller as exceptions.
     */
    public void execSql(String sql) {
        sqliteDBHelper.getReadableDatabase().execSQL(sql);
    }

    /**
     * Collects optional field values before build. Each setter returns the same Builder for
     * chaining, and a field that is never set stays null and is skipped by packData.
     */
    public static class Builder {
        private SQLiteDBHelper sqliteDBHelper;
        private String account;
        private String headimg_file_name;
        private String userName;
        private String gender;
        private String eMail;
        private String phone;

        /**
         * The Context is used only to get the helper from SQLiteDBHelper.getInstance and is not
         * kept.
         */
        public Builder(Context context) {
            this.sqliteDBHelper = SQLiteDBHelper.getInstance(context);

        }

        public Builder account(String account) {
            this.account = account;
            return Builder.this;
        }

        public Builder headImgFile(String headimg_file_name) {
            this.headimg_file_name = headimg_file_name;
            return Builder.this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return Builder.this;
        }

        public Builder gender(String gender) {
            this.gender = gender;
            return Builder.this;
        }

        public Builder eMail(String eMail) {
            this.eMail = eMail;
            return Builder.this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return Builder.this;
        }

        /**
         * Each call makes a new manager from the builder's current values, so one builder can
         * produce several.
         */
        public UserInfoManager build() {
            return new UserInfoManager(this);
        }
    }

    /**
     * 设置头像文件名和用户名
     *
     * @param userInfo
     * @return
     */
    public UserInfoManager setUserInfo(UserInfo userInfo) {
        // Only the head image and name are overwritten and the other fields keep their values. The
        // manager is returned so that insert or update can follow in one chain.
        this.headimg_file_name = userInfo.getHeadImgFile();
        this.userName = userInfo.getName();
        return UserInfoManager.this;
    }
}
