/*
 * Uploads a device's record to the server and, once the server accepts it, writes that record to
 * the local device table. run gives the device to DeviceDBManager, checks whether a row with this
 * devID already exists, and syncs the packed device file as UTF-8 bytes. A 200 status inserts or
 * updates the row and sends what 1; any other status sends what 2 and leaves the table unchanged.
 * getDataAccordingToDeviceid must run before the result is handled because it sets insert.
 */
package utils.nets;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.db.SQLiteDBHelper;
import utils.objects.Device;

/**
 *
 * 该后台任务将设备信息同步到服务器，成功后写入本地数据库<br>
 */
public class UploadDevInfoRunnable implements Runnable {

    private Device device;
    private Handler handler;
    private Context context;
    /**
     * Set by getDataAccordingToDeviceid: true when no row with this devID exists, so the success
     * path inserts instead of updating.
     */
    private boolean insert;

    public UploadDevInfoRunnable(Context context, Device mDevice,
                                 Handler mHandler) {
        this.device = mDevice;
        this.handler = mHandler;
        this.context = context;
    }

    @Override
    public void run() {


        DeviceDBManager deviceManager = DeviceDBManager.getInstance(context);
        deviceManager.setDev(device);
        LogUtils.e("","device "+device.getTimeFormat());
        getDataAccordingToDeviceid();
        try {
            // UTF-8 is always available on Java platforms; if the encoding call did throw, the
            // catch would sync nothing and send no handler message.
            CSSResult<Integer, Boolean> result = HttpUtils.newInstance(context).syncToServer(device.getDevice_id(), device.getDevice_id(),
                    device.getDevice_id(),
                    deviceManager.packDeviceFile().getBytes("UTF-8"), 1);
            Message m = new Message();
            LogUtils.e("UploadDevInfoRunnable", "insert: "+insert+"*******************" + result.getStatus()
                    + " " + deviceManager.packDeviceFile());

            if (result.getStatus() == 200) {

                if (insert) {
                    deviceManager.insert();
                } else {
                    // Updates the existing row that matches this device's devID.
                    deviceManager.update(
                            "devID=?",
                            new String[] { device.getDevice_id() });
                }
                m.what = 1;

                if (handler != null)
                    handler.sendMessage(m);

            } else {
                m.what = 2;
                if (handler != null)
                    handler.sendMessage(m);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts rows in device_table with this devID; any count above zero selects the update path.
     */
    private Cursor getDataAccordingToDeviceid() {
        Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery(
                "select * from device_table where devID = ?", new String[] { device.getDevice_id() });
        if (cursor.getCount() > 0) {
            insert = false;
        } else {
            insert = true;
        }
        LogUtils.e(""+cursor.getCount()," 312321");
        cursor.close();
        return cursor;
    }

}
