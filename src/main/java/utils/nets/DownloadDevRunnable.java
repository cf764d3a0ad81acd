/*
 * Loads one device's info, preferring the server and falling back to the local device_table, then
 * writes it back to the database and passes the resulting Device to a callback. run reads the
 * local row and packs it into a string. Unless this device is already flagged as downloaded and
 * dataLocal is set, it sends that string through syncFromServer, and it parses whichever text it
 * ends up with. Parsing fills the fields and stores several settings through SPUtils; after a
 * server round the row is inserted or updated, depending on whether the local query found it.
 * setOnGetDownLoadDevInfo must be called before run.
 */
package utils.nets;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.db.SQLiteDBHelper;
import utils.objects.Device;

/**
 * 下载设备信息并同步到本地数据库
 */
public class DownloadDevRunnable implements Runnable {
    public static final int DOWNLOAD_DEV_INFO = 0x05;
    private Context context;
    private String deviceid;
    private String httpbirthday;
    private String httpdevicename;
    private String grade;
    private String sex;
    private String receipt;
    private String qr_code;
    private String timeFormat;
    private String sleepTime;
    /**
     * Set by getDataAccordingToDeviceid: true when device_table has no row for this device.
     */
    private boolean insert;
    private String admin;
    private String cmdmode;
    private String cmdtime;
    private String firstnettype;
    private String simcode;
    private String psmMode;
    private boolean isEmptySim;

    /**
     * When true and the device is already flagged as downloaded, run skips the server and uses
     * local data.
     */
    private boolean dataLocal;

    /**
     * 服务器数据下载完毕回调接口
     */
    private onGetDownLoadDevInfo info;

    public DownloadDevRunnable(Context context, Handler handler, String deviceid) {
        this.context = context;
        this.deviceid = deviceid;
        LogUtils.e("deviceid ", deviceid);
    }

    public DownloadDevRunnable(Context context, String deviceid) {
        this.context = context;
        this.deviceid = deviceid;
    }

    @Override
    public void run() {
        // Also sets insert as a side effect, which decides insert or update later.
        String sql = selectDataFromDevTable();
        LogUtils.e("dev sql select ", sql);
        // The packed local data is the default text to parse if the server gives nothing back.
        String json = sql;
        boolean doneServer = isDoneServer();
        if (doneServer) {
            try {
                // Sends the packed local data to the server and takes the server's version back as
                // raw bytes.
                CSSResult result = HttpUtils.newInstance(context).syncFromServer(deviceid, deviceid, sql.getBytes("UTF-8"), 1);
                byte[] data = null;
                if (result != null) {
                    data = (byte[]) result.getResp();
                }
                if (data != null) {
                    // The flag map is shared across runs; it is set only when the server returned
                    // data, so later runs with dataLocal can skip the server.
                    synchronized (BearApplication.getInstance().infoDownloadFlag) {
                        BearApplication.getInstance().infoDownloadFlag.put(deviceid, true);
                    }
                    json = new String(data);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Fields whose keys are absent stay null; an empty string, as from a missing local row
        // with no server data, parses nothing.
        parseDevInfoJson(json);
        Device.Builder builder = new Device.Builder(context, deviceid);
        Device dev = builder.birthday(httpbirthday)
                .admin(admin)
                .grade(grade)
                .nameOfKid(httpdevicename)
                .qrCode(qr_code)
                .receipt(receipt)
                .sex(sex)
                .timeFormat(timeFormat)
                .sleepTime(sleepTime)
                .cmdmode(cmdmode)
                .cmdtime(cmdtime)
                .firstnettype(firstnettype)
                .simcode(simcode)
                .psmMode(psmMode)
                .build();
        if (isEmptySim) {
            isEmptySim = false;
        }
        // The receipt is stored only when the parsed data contained img_r.
        if (receipt != null) {
            SPUtils.storeReceipt(context, deviceid, receipt);
        }
        LogUtils.e("DownloadDevRunnable ", insert + "   " + httpdevicename + " Dev " + dev.toString());
        // The database is written only after a server round, even one that returned nothing, in
        // which case the local data is written back.
        if (doneServer) {
            /*数据表中不存在相应的设备信息，则insert*/
            if (insert) {
                //初始化入库
                DeviceDBManager.getInstance(context).setDev(dev);
                DeviceDBManager.getInstance(context).insert();
            } else {
                DeviceDBManager.getInstance(context).setDev(dev);
                DeviceDBManager.getInstance(context).update("devID = ?",
                        new String[]{deviceid});
            }
        }
        info.getDownLoadDevInfo(deviceid, dev);
    }

    /**
     * 注册回调接口
     *
     * @param info
     */
    public void setOnGetDownLoadDevInfo(onGetDownLoadDevInfo info) {
        this.info = info;
    }

    /**
     * Returns true, meaning go to the server, unless the flag is true and dataLocal is set; e.g. a
     * first run has no flag and always asks the server.
     */
    private boolean isDoneServer() {
        Boolean b = BearApplication.getInstance().infoDownloadFlag.get(deviceid);
        if (b == null || !b || !dataLocal) {
            return true;
        }
        return false;
    }

    /**
     * 解析设备信息数据
     *
     * @param json 设备信息数据
     */
    private void parseDevInfoJson(String json) {
        if (json == null || json.equals("")) {
            return;
        }
        JSONObject jsonData;
        try {
            // Each present key overwrites its field; a non-numeric cmd_mode makes Integer.valueOf
            // throw NumberFormatException, which the JSONException catch does not handle.
            jsonData = new JSONObject(json);
            if (jsonData.has("birthday")) {
                httpbirthday = jsonData.getString("birthday");
            }
            if (jsonData.has("devName")) {
                httpdevicename = jsonData.getString("devName");
            }
            if (jsonData.has("grade")) {
                grade = jsonData.getString("grade");
            }
            if (jsonData.has("sex")) {
                sex = jsonData.getString("sex");
            }
            if (jsonData.has("img_r")) {
                receipt = jsonData.getString("img_r");
            }
            if (jsonData.has("qr_code")) {
                qr_code = jsonData.getString("qr_code");
            }
            if (jsonData.has("timeFormat")) {
                timeFormat = jsonData.getString("timeFormat");
            }
            if (jsonData.has("sleepTime")) {
                sleepTime = jsonData.getString("sleepTime");
            }
            if (jsonData.has("adminacc")) {
                admin = jsonData.getString("adminacc");
            }
            if (jsonData.has("cmd_mode")) {
                cmdmode = jsonData.getString("cmd_mode");
                SPUtils.storeDevMode(context, deviceid, Integer.valueOf(cmdmode));
            }
            if (jsonData.has("cmt")) {
                cmdtime = jsonData.getString("cmt");
                SPUtils.storeDevModeTime(context, deviceid, cmdtime);
            }
            if (jsonData.has("firstNetType")) {
                firstnettype = jsonData.getString("firstNetType");
                SPUtils.storeDevfirstnettype(context, deviceid, firstnettype);
            }
            if (jsonData.has("simCode")) {
                simcode = jsonData.getString("simCode");
                SPUtils.storeSimcode(context, deviceid, simcode);
            }
            if (jsonData.has("psmMode")) {
                psmMode = jsonData.getString("psmMode");
                SPUtils.storePsmMode(context, deviceid, psmMode);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 获取Device表中的所有数据
     *
     * @return 如果数据表中有对应的deviceid返回数据，否则返回空字符串
     */
    private String selectDataFromDevTable() {
        // Stays empty when no row exists; for several rows, each one is packed in turn and the
        // last one wins, built from nine copied columns.
        String sql = "";
        Cursor cursor = getDataAccordingToDeviceid();
        if (cursor.moveToFirst()) {
            do {
                int index = cursor.getColumnIndex("devName");
                String name = cursor.getString(index);
                String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                String grade = cursor.getString(cursor.getColumnIndex("grade"));

                String admin = cursor.getString(cursor.getColumnIndex("adminacc"));

                String qr_code = cursor.getString(cursor.getColumnIndex("qr_code"));
                String receipt = cursor.getString(cursor.getColumnIndex("img_r"));
                String sex = cursor.getString(cursor.getColumnIndex("sex"));
                String timeFormat = cursor.getString(cursor.getColumnIndex("timeFormat"));
                String sleepTime = cursor.getString(cursor.getColumnIndex("sleepTime"));
                Device.Builder builder = new Device.Builder(context, deviceid);
                Device device = builder.nameOfKid(name)
                        .birthday(birthday)
                        .grade(grade)
                        .admin(admin)
                        .qrCode(qr_code)
                        .receipt(receipt)
                        .sex(sex)
                        .timeFormat(timeFormat)
                        .sleepTime(sleepTime)
                        .build();
                DeviceDBManager.getInstance(context).setDev(device);
                sql = DeviceDBManager.getInstance(context).packDeviceFile();
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, after getDataAccordingToDeviceid has handed it over.
        cursor.close();
        return sql;
    }

    /**
     * 根据deviceid获取对应的cursor,同时确定该deviceid是否存在
     *
     * @return cursor
     */
    private Cursor getDataAccordingToDeviceid() {
        Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID = ?",
                new String[]{deviceid});
        // The row count decides whether run later inserts or updates.
        if (cursor.getCount() > 0) {
            insert = false;
        } else {
            insert = true;
        }
        return cursor;
    }

    public void setDataLocal(boolean dataLocal) {
        this.dataLocal = dataLocal;
    }

    /**
     * 下载设备信息，从本地或者是服务器都可以
     */
    public interface onGetDownLoadDevInfo {
        /**
         * 获取下载结果
         *
         * @param devId   deviceid
         * @param devInfo 设备信息
         */
        void getDownLoadDevInfo(String devId, Device devInfo);
    }
}
