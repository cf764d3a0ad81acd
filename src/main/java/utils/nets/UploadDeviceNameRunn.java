/*
 * Sends a device's new name to the server with setDevName and logs the outcome. A null result, a
 * non-200 status or a null body stops after logging. Otherwise the JSON state field is read and
 * logged, and nothing is returned to the caller.
 */
package utils.nets;

import android.content.Context;
import android.util.Log;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传设备名后台线程任务
 *
 */
public class UploadDeviceNameRunn implements Runnable {

    private Context context;
    private String name;
    private String devid;

    public UploadDeviceNameRunn(Context context, String devid, String name) {
        this.context = context;
        this.name = name;
        this.devid=devid;
    }


    @Override
    public void run() {

        CSSResult<Integer, String> result = HttpUtils.newInstance(context).setDevName(
                devid, name);
        if (result == null||result.getStatus()!=200 || result.getResp()==null) {
            Log.e("","setDevName false");
            return ;
        }

        try {
            JSONObject json = new JSONObject(result.getResp());
            // A missing state key reads as "-1", which matches neither branch below.
            String state = json.optString("state", "-1");
            Log.e("","setDevName="+state);
            if ("0".equals(state)) {

            } else if("3".equals(state)) {

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

}
