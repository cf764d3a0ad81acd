/*
 * When a device is removed, wipes what is stored locally for it: its image file, pedometer data,
 * device record, push-message, remote-monitor and location-history rows, timeline, geofences, and
 * several per-device preference entries. Each store is cleared independently in sequence with the
 * pid as the key. The account is read first only because it forms part of the "start_" preference
 * key reset near the end.
 */
package utils.common;

import android.content.Context;
import android.database.DatabaseUtils;

import java.io.File;

import utils.db.DeviceDBManager;
import utils.db.Geofence;
import utils.db.PedometerDBManager;
import utils.db.SQLiteDBHelper;
import utils.db.TimeLineDBManager;

/**
 * 删除设备后，数据需要被清空
 */
public class DelDevInfo {

    public static void del(Context context, String pid) {
        LogUtils.e("--DelDevInfo", "删除信息");
        String account = SPUtils.getAccountString(context, "_userI");
        //把图片删了
        File file = new File(Config.getAppFilePath(Config.imagePath, pid));
        // The image file is only deleted when it exists; the result of delete() is only logged, so
        // a failed delete does not stop the remaining cleanup.
        if (file.exists()) {
            boolean delete = file.delete();
            LogUtils.e("delete ", delete + "");
        }
        //把计步表（路径、计步值等）清空
        PedometerDBManager.getInstance(context).removeDbInfoByPid(pid);

        //把sqlite的数据清空
        DeviceDBManager.getInstance(context).delByDevID(pid);

        //把表(推送信息、远程监控和定位历史表)清空
        String didLiteral = DatabaseUtils.sqlEscapeString(pid);
        // The pid is quoted by DatabaseUtils.sqlEscapeString above, so a quote inside it is
        // doubled instead of ending the literal; the same quoted literal is reused for all three
        // deletes.
        SQLiteDBHelper.getInstance(context).execSQL(
                "delete from pushmsg_table" + " where " + "did" + " = " + didLiteral + ";");

        SQLiteDBHelper.getInstance(context).execSQL(
                "delete from remote_monitor_msg_table" + " where " + "did" +
                        " = " + didLiteral + ";");

        SQLiteDBHelper.getInstance(context).execSQL(
                "delete from loc_his_table" + " where " + "did" + " = " + didLiteral + ";");

        //把时间线清空
        TimeLineDBManager.getInstance(context).clean(pid, null);

        //把电子围栏清空
        Geofence geofence = new Geofence.Builder(context).build();
        // Geofence rows are removed with a bound "?" argument instead of an escaped literal.
        geofence.delete("id_device=?", new String[]{pid});

        String receptID = "img_" + pid;
        // Receipt and award entries are overwritten with empty strings, not removed; the receipt
        // key is the pid prefixed with "img_".
        SPUtils.storeReceipt(context, receptID, "");

        SPUtils.storeAward(context, pid, "");
        //把绑定信息删除
        SPUtils.removeAdminInfo(context, pid);

        //重置与之对应的分组起始时间
        SPUtils.put(context, "start_" + account + "_" + pid, 0);

        SPUtils.storeSleepMode(context, pid);

    }
}
