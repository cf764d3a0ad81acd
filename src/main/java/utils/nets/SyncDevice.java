/*
 * Merges locally changed device fields into the server's copy of a device record, then mirrors the
 * result locally. doInBackground downloads the record with syncFromServer and parses it into a
 * Device. It overlays each non-null field of updateDevice, packs the record into UTF-8 bytes
 * through DeviceDBManager, and uploads it with syncToServer. Only when the upload returns 200 is
 * the record saved to the device database and to DevListUtil's map. The listener hears success or
 * failure on the UI thread. setUpdateDevice must be called before execute because packUpdateDevice
 * reads updateDevice directly.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import utils.common.DevListUtil;
import utils.common.JsonUtils;
import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.interfaces.OnSyncResultListener;
import utils.objects.Device;

/**
 * Description:      更新设备信息至服务器以及同步至本地数据库
 */
public class SyncDevice extends AsyncTask<String, String, String> {

    private Context context;
    private Device updateDevice;
    private String devId;
    private OnSyncResultListener listener;
    private Device newSrvDevice;

    public SyncDevice(Context context, String devId, OnSyncResultListener listener) {
        this.context = context;
        this.devId = devId;
        this.listener = listener;
    }

    /**
     * Returns this so calls can be chained, as in new
     * SyncDevice(...).setUpdateDevice(device).execute().
     */
    public SyncDevice setUpdateDevice(Device device) {
        updateDevice = device;
        return this;
    }

    @Override
    protected String doInBackground(String... params) {
        CSSResult res = HttpUtils.newInstance(context).syncFromServer(devId, devId, null, 1);
        // The download result carries its body as raw bytes, so it is cast to byte[] before being
        // turned into a string.
        byte[] resp = (byte[]) res.getResp();
        int code = (int) res.getStatus();
        if (code == 200) {
            LogUtils.e("syncFromServer", devId + ":" + new String(resp));
            Device device = JsonUtils.parseDevInfoJson(context, devId, new String(resp));
            // getUpdateJsonString also sets newSrvDevice as a side effect, and updateLocalDatabase
            // depends on that, so the upload must come before the local save.
            CSSResult r = HttpUtils.newInstance(context).syncToServer(devId, devId, devId, getUpdateJsonString(device), 1);
            if ((int) r.getStatus() == 200) {
                //更新本地数据库
                updateLocalDatabase();
                return "suc";
            }
        }
        // A non-200 on either the download or the upload gives null, which onPostExecute reports
        // as failure.
        return null;
    }

    /**
     * The same Device object goes into both the database and the in-memory map, so the two hold
     * one instance.
     */
    private void updateLocalDatabase() {
        DeviceDBManager.getInstance(context).setDev(newSrvDevice).saveData(devId);
        DevListUtil.getInstance().deviceMap.put(devId, newSrvDevice);
    }

    /**
     * Saves the merged device in newSrvDevice before packing it. The catch only falls back to the
     * platform's default charset, since UTF-8 is always available on Java.
     */
    private byte[] getUpdateJsonString(Device device) {
        newSrvDevice = packUpdateDevice(device);
        try {
            return DeviceDBManager.getInstance(context).setDev(newSrvDevice).packDeviceFile().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return DeviceDBManager.getInstance(context).setDev(newSrvDevice).packDeviceFile().getBytes();
        }
    }

    /**
     * A null field in updateDevice means "leave the server value"; an empty string is non-null and
     * does overwrite. Only these fourteen fields are overlaid, and the parsed device is changed in
     * place and returned.
     */
    private Device packUpdateDevice(Device device) {
        if (updateDevice.getAdmin() != null)
            device.setAdmin(updateDevice.getAdmin());
        if (updateDevice.getBirthday() != null)
            device.setBirthday(updateDevice.getBirthday());
        if (updateDevice.getNameOfKid() != null)
            device.setNameOfKid(updateDevice.getNameOfKid());
        if (updateDevice.getGrade() != null)
            device.setGrade(updateDevice.getGrade());
        if (updateDevice.getQrCode() != null)
            device.setQrCode(updateDevice.getQrCode());
        if (updateDevice.getReceipt() != null)
            device.setReceipt(updateDevice.getReceipt());
        if (updateDevice.getTimeFormat() != null)
            device.setTimeFormat(updateDevice.getTimeFormat());
        if (updateDevice.getSleepTime() != null)
            device.setSleepTime(updateDevice.getSleepTime());
        if (updateDevice.getSex() != null)
            device.setSex(updateDevice.getSex());
        if (updateDevice.getCmdmode() != null)
            device.setCmdmode(updateDevice.getCmdmode());
        if (updateDevice.getCmdtime() != null)
            device.setCmdtime(updateDevice.getCmdtime());
        if (updateDevice.getFirstNetType() != null)
            device.setFirstNetType(updateDevice.getFirstNetType());
        if (updateDevice.getSimCode() != null)
            device.setSimCode(updateDevice.getSimCode());
        if (updateDevice.getPsmMode() != null)
            device.setPsmMode(updateDevice.getPsmMode());
        return device;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // s is null for any failed step and "suc" otherwise; the listener is optional.
        if (s == null) {
            if (listener != null)
                listener.onSyncResultFail();
        } else {
            if (listener != null)
                listener.onSyncResultSuc();
        }
    }
}
