/*
 * Keeps device records in a SQLite table through a lazily created shared instance that holds the
 * read and write handles and the first caller's context. A Device set through setDev is shared
 * state. saveData, insert and the one-argument update turn it into column values, and
 * packDeviceFile turns the same fields into a JSON string. saveData checks the devID column to
 * choose between update and insert. Readers look rows up by devID or by the account stored in
 * SPUtils under "_userI". getDeviceInfoList does this on a new thread and reports through
 * OnDoDeviceDb. delete(list, adm) removes an account's rows whose devID is not in a given list.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import utils.common.LogUtils;
import utils.common.ParseJsonData;
import utils.common.SPUtils;
import utils.objects.Device;

public class DeviceDBManager {
    public final static String TABLE_DEVICE = "device_table";
    public final static String ID = "id_device";
    public final static String NAMEOFKID = "devName";
    public final static String IS_UPLOADED = "head_image";
    public final static String ADMIN = "adminacc";
    public final static String QR_CODE = "qr_code";
    public final static String DEVICE_ID_SERVER = "devID";
    public final static String RECEIPT = "img_r";
    public final static String ISBIND = "isbind";
    public final static String GRADE = "grade";
    public final static String SEX = "sex";
    public final static String SLEEPTIME = "sleepTime";
    public final static String TIMEFORMAT = "timeFormat";
    public final static String DATEOFBIRTH = "birthday";
    public final static String CMDMODE = "cmd_mode";
    public final static String CMDTIME = "cmt";
    public final static String SIMCARDNUM = "sim_code";
    public final static String FIRSTNETTYPE = "firstNetType";
    public final static String MODETYPE = "mtype";
    public final static String SIMCODE = "simCode";
    public final static String PSMMODE = "psmMode";


    private SQLiteDatabase mDBwrite;
    private SQLiteDatabase mDBRead;
    private static DeviceDBManager mInstance = null;
    private Device dev;
    /**
     * Kept so that getDeviceList and getDeviceInfoList can read the account from SPUtils and build
     * Device objects; only the context from the first getInstance call is kept.
     */
    private Context mContext;

    private DeviceDBManager(Context context) {
        mContext = context;
        SQLiteDBHelper sqlo = SQLiteDBHelper.getInstance(context);
        if(sqlo !=null){
            mDBwrite = sqlo.getWritableDatabase();
            mDBRead = sqlo.getReadableDatabase();
        }
    }
    public synchronized static DeviceDBManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance =  new DeviceDBManager(context);
        }

        return mInstance;
    }

    /**
     * Returns this so calls can be chained, as in getInstance(ctx).setDev(d).saveData(id).
     */
    public DeviceDBManager setDev(Device dev) {
        this.dev = dev;
        return this;
    }

    /**
     * save device
     */
    public void saveData(String did){
        // The row is matched by did, not by dev's own device id. If dev carries a different
        // non-null id, the update rewrites that row's devID as well.
        if(isDevInfoHad(did)){
            update(packDevData(), " devID = ?", new String[]{did});
        }else {
            insert();
        }
    }

    /**
     * check the device if existed
     */
    public boolean isDevInfoHad(String did){
        Cursor c = mDBRead.query(TABLE_DEVICE, null, DEVICE_ID_SERVER + " = ?", new String[]{did}, null, null, null);
        // moveToFirst is true only when at least one row matches; the cursor is closed before
        // returning.
        boolean hasSaved = c.moveToFirst();
        c.close();
        return hasSaved;
    }

    public void insert(){

        ContentValues cv = packDevData();
        mDBwrite.insert(TABLE_DEVICE, null, cv);
    }
    public synchronized void update(String whereClause, String[] selectionArgs){

        ContentValues cv = packDevData();
        mDBwrite.update(TABLE_DEVICE, cv, whereClause, selectionArgs);
    }
    public synchronized void update(ContentValues cv , String whereClause, String[] selectionArgs){

        mDBwrite.update(TABLE_DEVICE, cv, whereClause, selectionArgs);
    }
    public synchronized void delete(String whereClause, String[] selectionArgs){

        mDBwrite.delete(TABLE_DEVICE, whereClause, selectionArgs);
    }
    public void delByDevID(String did){
        mDBwrite.delete(TABLE_DEVICE, DEVICE_ID_SERVER+"=?", new String[]{did});
    }

    public Cursor selectWithQuery(Context context, String[] columns, String selection, String[] selectionArgs, String orderBy){

        Cursor cursor = mDBRead.query(TABLE_DEVICE, columns, selection, selectionArgs, null, null, orderBy);
        return cursor;
    }
    /**
     * Logs the statement and then runs it with execSQL, which returns nothing. It fits statements
     * that do not produce rows.
     */
    public void execSQL(String sql){
        LogUtils.e("execSQL " + sql);
        mDBRead.execSQL(sql);
    }

    /**
     * Returns the qr_code of the first row with this devID. It returns null when no row matches or
     * when any exception is thrown, after printing the exception.
     */
    public String getDeviceQRcode(Context context, String did) {
        String qrcode = null;
        Cursor cursor = null;

        try {
            cursor = mDBRead.rawQuery("select * from " + TABLE_DEVICE + " where "
                    + DEVICE_ID_SERVER + " = " + "?", new String[]{did});
            if (cursor != null && cursor.moveToFirst()) {
                qrcode = cursor.getString(cursor.getColumnIndex(QR_CODE));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return qrcode;
    }

    /**
     * Only non-null fields of dev become columns, so an update overwrites just the fields set on
     * dev and leaves the others as stored. For example, a Device with only nameOfKid set yields
     * the single column devName.
     */
    private ContentValues packDevData() {

        ContentValues cv = new ContentValues();
        if(dev.getNameOfKid() !=null){
        cv.put(NAMEOFKID, dev.getNameOfKid());
        }
        if (dev.getAdmin() != null) {
            cv.put(ADMIN, dev.getAdmin());
        }
        if(dev.getDevice_id() !=null){
            cv.put(DEVICE_ID_SERVER, dev.getDevice_id());
        }
        if(dev.getBirthday() != null){
            cv.put(DATEOFBIRTH, dev.getBirthday());
        }
        if(dev.getGrade() != null){
            cv.put(GRADE, dev.getGrade());
        }
        if(dev.getQrCode() !=null){
        cv.put(QR_CODE, dev.getQrCode());
        }
        if(dev.getReceipt() !=null){
            cv.put(RECEIPT, dev.getReceipt());
        }
        if(dev.getSex() != null){
            cv.put(SEX, dev.getSex());
        }
        if(dev.getTimeFormat() != null){
            cv.put(TIMEFORMAT, dev.getTimeFormat());
        }
        if (dev.getSleepTime() != null){
            cv.put(SLEEPTIME, dev.getSleepTime());
        }
        if(dev.getCmdmode() != null){
            cv.put(CMDMODE, dev.getCmdmode());
        }
        if(dev.getCmdtime() != null){
            cv.put(CMDTIME, dev.getCmdtime());
        }
        if (dev.getFirstNetType() != null){
            cv.put(FIRSTNETTYPE, dev.getFirstNetType());
        }
        if(dev.getSimCode() != null){
            cv.put(SIMCODE, dev.getSimCode());
        }
        if(dev.getPsmMode() != null){
            cv.put(PSMMODE, dev.getPsmMode());
        }
        return cv;
    }

    /**
     * The LinkedHashMap keeps insertion order, so the keys come out in the order listed here. For
     * example, admin "a" and sex "1" give adminacc followed by sex. The keys are the same strings
     * as the column names, and the device id is not included.
     */
    public String packDeviceFile(){
        LinkedHashMap<String, Object> lMap = new LinkedHashMap<>();
        if (dev.getAdmin() != null) {
            lMap.put("adminacc", dev.getAdmin());
        }
        if(dev.getBirthday() != null){
            lMap.put("birthday", dev.getBirthday());
        }
        if (dev.getNameOfKid() != null){
            lMap.put("devName", dev.getNameOfKid());
        }
        if(dev.getGrade() != null){
            lMap.put("grade", dev.getGrade());
        }
        if(dev.getQrCode() != null){
            lMap.put("qr_code", dev.getQrCode());
        }
        if(dev.getReceipt() != null){
            lMap.put("img_r", dev.getReceipt());
        }
        if(dev.getTimeFormat() != null){
            lMap.put("timeFormat", dev.getTimeFormat());
        }
        if(dev.getSleepTime() != null){
            lMap.put("sleepTime", dev.getSleepTime());
        }
        if (dev.getSex() !=null){
            lMap.put("sex", dev.getSex());
        }
        if(dev.getCmdmode() != null){
            lMap.put("cmd_mode", dev.getCmdmode());
        }
        if(dev.getCmdtime() != null){
            lMap.put("cmt", dev.getCmdtime());
        }
        if (dev.getFirstNetType() != null){
            lMap.put("firstNetType", dev.getFirstNetType());
        }
        if(dev.getSimCode() != null){
            lMap.put("simCode", dev.getSimCode());
        }
        if(dev.getPsmMode() != null){
            lMap.put("psmMode", dev.getPsmMode());
        }
        // The ordered map is passed to ParseJsonData.makeJsonString, and its result is returned
        // unchanged.
        return ParseJsonData.makeJsonString(lMap);
    }

    /**
     * get name
     */
    public String getChildNickName(String id) {
        // Returns null when no row has this devID; if several rows match, the first row's devName
        // is returned.
        String nickName = null;
        Cursor cursor = mDBRead.query(TABLE_DEVICE, null,
                DEVICE_ID_SERVER + " = ?", new String[]{id}, null, null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            nickName = cursor.getString(cursor.getColumnIndex(NAMEOFKID));
        }

        cursor.close();
        return nickName;
    }

    /**
     * get the deviceID list
     */
    public ArrayList<String> getDeviceList(){

        ArrayList<String> list = new ArrayList<String>();
        // The account is matched exactly with "=" here, while delete(list, adm) matches it as a
        // prefix with LIKE.
        String adm = SPUtils.getAccountString(mContext, "_userI");
        Cursor cursor = mDBRead.query(TABLE_DEVICE, null, ADMIN + " = ?", new String[]{adm}, null, null, null);
        // Each row's devID is added in cursor order; with no matching rows the list is returned
        // empty.
        if (cursor.getCount() != 0) {
            boolean hasKid = cursor.moveToFirst();
            int device_id = cursor.getColumnIndex(DEVICE_ID_SERVER);
            while (hasKid){

                String currentDevid = cursor.getString(device_id);
                list.add(currentDevid);
                hasKid = cursor.moveToNext();
            }
        }

        cursor.close();
        return list;

    }


    /**
     * Both callbacks run on the new worker thread, not on the caller's thread, so code that
     * touches views has to switch threads. onReading fires once per row, and onFinish fires once
     * after the cursor is closed, even when no rows match.
     */
    public void getDeviceInfoList(final OnDoDeviceDb dbFinish){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adm = SPUtils.getAccountString(mContext, "_userI");
                Cursor cursor = mDBRead.query(TABLE_DEVICE, null, ADMIN + " = ?", new String[]{adm}, null, null, null);
                // Column indexes are looked up once, before the loop, and reused for every row.
                if (cursor.getCount() != 0) {
                    boolean hasKid = cursor.moveToFirst();
                    int device_id = cursor.getColumnIndex(DEVICE_ID_SERVER);
                    int name = cursor.getColumnIndex(NAMEOFKID);
                    int adminColindex = cursor.getColumnIndex(ADMIN);
                    int birthday = cursor.getColumnIndex(DATEOFBIRTH);
                    int qr_code = cursor.getColumnIndex(QR_CODE);
                    int img_r = cursor.getColumnIndex(RECEIPT);
                    int sex = cursor.getColumnIndex(SEX);
                    int timeFormat = cursor.getColumnIndex(TIMEFORMAT);
                    int sleepTime = cursor.getColumnIndex(SLEEPTIME);

                    while (hasKid) {
                        String currentDevid = cursor.getString(device_id);
                        String currentDevName = cursor.getString(name);
                        String currentAdm = cursor.getString(adminColindex);
                        String currentBirth = cursor.getString(birthday);
                        String currentQrcode = cursor.getString(qr_code);
                        String currentbil = cursor.getString(img_r);
                        String currentSex = cursor.getString(sex);
                        String currentTime = cursor.getString(timeFormat);
                        String currentSleep = cursor.getString(sleepTime);
                        // Only these nine columns are read; the other Device fields are not set on
                        // the builder.
                        Device dev = new Device.Builder(mContext, currentDevid)
                                .admin(currentAdm)
                                .nameOfKid(currentDevName)
                                .birthday(currentBirth)
                                .qrCode(currentQrcode)
                                .sex(currentSex)
                                .timeFormat(currentTime)
                                .sleepTime(currentSleep)
                                .receipt(currentbil)
                                .build();

                        dbFinish.onReading(dev);

                        hasKid = cursor.moveToNext();
                    }
                }

                cursor.close();
                dbFinish.onFinish(mContext);

            }
        }).start();

    }

    /**
     * When data is empty, every row whose adminacc starts with adm is deleted. Otherwise, one
     * "devID != ?" is added per list entry, so the account's rows outside the list are removed.
     * For example, adm "u1" with ids 7 and 9 gives "adminacc like ? and devID!= ? and devID!= ?"
     * with arguments "u1%", "7" and "9". A null data takes the else branch with no exclusions,
     * which deletes the same rows as an empty list. The pattern adm% matches every adminacc that
     * begins with adm.
     */
    public void delete(ArrayList<HashMap<String,String>> data, String adm){
        // the device list is empty
        if(data != null && data.size() == 0){
            delete(" adminacc like ? ", new String[]{adm + "%"});
        }else {
            // delete the account's devices that are not in the list
            StringBuilder sb = new StringBuilder(100);
            ArrayList<String> args = new ArrayList<>();
            sb.append(ADMIN).append(" like ?");
            args.add(adm + "%");
            if(data != null){
                for(int i = 0 ; i < data.size() ; i++){
                    sb.append(" and ").append(DEVICE_ID_SERVER).append("!= ?");
                    // An entry without an "id" key yields the string "null", because
                    // String.valueOf turns a null value into that text.
                    args.add(String.valueOf(data.get(i).get("id")));
                }
            }

            delete(sb.toString(), args.toArray(new String[0]));
        }
    }

    /**
     * Receives the rows read by getDeviceInfoList, one Device at a time, and then a single
     * completion call carrying the manager's context.
     */
    public interface OnDoDeviceDb{
        void onReading(Device dev);
        void onFinish(Context context);
    }
}
