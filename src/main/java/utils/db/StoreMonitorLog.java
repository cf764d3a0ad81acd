/*
 * Turns a pushed monitor event into a row of the remote monitor message table. The public entry
 * point maps the command type to a localized title. storeToDB builds a RemoteMonitorMessage from
 * the event. checkLocalData then decides between insert and update by looking for a row with the
 * same device id and token.
 */
package utils.db;

import android.content.Context;
import android.database.Cursor;

import com.zendatro.jdkids.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.controller.PushCb;

import org.json.JSONArray;

import utils.common.LogUtils;
import utils.objects.RemoteMonitorMessage;

public class StoreMonitorLog {

    private static StoreMonitorLog storeMonitorLog;
    private Context context;

    public StoreMonitorLog(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance; the context given on the first call is kept for every
     * later caller, and later contexts are ignored.
     */
    public static StoreMonitorLog getInstance(Context context) {
        if (storeMonitorLog == null) {
            storeMonitorLog = new StoreMonitorLog(context);
        }
        return storeMonitorLog;
    }

    /**
     * 储存即时定位数据
     */
    public void storeLocationDataToRemoteMonitor(String did, String tk,
                                                 long time, String address, String sound_reference,
                                                 String thumb_reference, String engword, boolean incoming,
                                                 boolean is_read, JSONArray json_array, String cmd_type) {

        LogUtils.e("StoreMonitorl", "start");
        // A null device id falls back to the application's current device.
        if (did == null) {
            did = BearApplication.deviceId;
        }

        LogUtils.e("StoreMonitorl", "cmd_type=" + cmd_type);
        try {
            // PushCb.valueOf throws for a null or unknown command name; the catch below turns
            // that, and any failure while storing, into a silent return with nothing written.
            switch (PushCb.valueOf(cmd_type)) {
                case normal_loc:// 一般定位
                    LogUtils.e("StoreMonitorl", "normal_loc");
                    storeToDB(did, tk, null, time, address, json_array, null, context.getString(R.string.loc_normal));
                    break;
                case urgent_loc:// 援助定位
                    storeToDB(did, tk, null, time, address, json_array, null, context.getString(R.string.loc_urgent));
                    break;
                case record:// 录像
                    // Only the manifest message of a recording is stored; for it the thumbnail
                    // reference goes in as the audio file and engword as the receipt.
                    if (!"record_manifest".equals(sound_reference)) {
                        return;
                    }
                    storeToDB(did, tk, thumb_reference, time, address, json_array, engword, context.getString(R.string.record));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            return;
        }
    }

    private void storeToDB(String did, String tk, String audioFile, long time,
                           String address, JSONArray json_array, String sound_reference,
                           String type) {
        // Events with a zero timestamp are dropped before anything is built.
        if (time == 0)
            return;

        String gpsArray = null;

        try {
            // A null array throws here, and the catch stores an empty string instead.
            gpsArray = json_array.toString();
        } catch (Exception e) {
            gpsArray = json_array == null ? "" : "" + json_array;
        }
        RemoteMonitorMessage remoteMonitorMessage = new RemoteMonitorMessage.Builder(context, did).token(tk).logid(0)
                .audioFile(audioFile).dateTime(time).address(address).gpsArray(gpsArray)
                .receipt(sound_reference).title(type).build();

        // True means no row exists yet for this device and token; otherwise the existing row is
        // overwritten, matched by token alone.
        if (checkLocalData(context, tk, did)) {
            remoteMonitorMessage.insert();

        } else {
            remoteMonitorMessage.update("tk=?", new String[]{"" + tk});
        }

    }

    private boolean checkLocalData(Context mContext, String remoteToken, String did) {
        boolean inserted = false;
        SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(mContext);
        Cursor cursor = dbHelper.rawQuery("select * from remote_monitor_msg_table where did = ? and tk=?",
                new String[]{did, remoteToken});
        // The flag is true when the row is absent, that is, when the caller should insert.
        if (cursor.getCount() <= 0) {
            inserted = true;
        }
        cursor.close();
        LogUtils.wtf("getDataRemote  ", " insert " + inserted);
        return inserted;
    }
}
