/*
 * Sends a find-device request in the background and reports the outcome to a listener on the main
 * thread. A 200 status with an empty body counts as success. A non-empty 200 body is parsed as
 * JSON: "arr" equal to "1" fails with the out-of-credit message, and otherwise "na" equal to "0"
 * means success. Any other status, or any other "na", fails with the communication-failure
 * message.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.jdkids.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * find device
 */
public class FindDeviceManager {

    private static FindDeviceManager instance = null;

    /**
     * Lazily creates one shared instance; the manager holds no state, so each findDevice call is
     * independent.
     */
    public static FindDeviceManager getInstance(){
        if(instance == null){
            instance = new FindDeviceManager();
        }
        return instance;
    }

    public interface OnFindDeviceResultListener {
        void onFindDeviceResultSuccess();

        void onFindDeviceResultFailed(String msg);
    }

    public void findDevice( final Context context, final String devid, final OnFindDeviceResultListener
            listener) {

        AsyncTask<Object, Object, CSSResult<Integer, String>> asyncTask = new AsyncTask<Object, Object,
                CSSResult<Integer, String>>() {
            @Override
            protected CSSResult<Integer, String> doInBackground(Object... params) {
                return CssHttpUtils.getInstance(context).findDev(devid);
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, String> result) {
                super.onPostExecute(result);
                String resp = result.getResp();
                Integer status = result.getStatus();
                if(status==200 && !TextUtils.isEmpty(resp)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        String arr = jsonObject.optString("arr");
                        // Checked before "na", so an "arr" of "1" fails even when "na" is "0".
                        if(!TextUtils.isEmpty(arr) && arr.equals("1")){//欠费导致不可以找到设备
                            if(listener!=null)
                                listener.onFindDeviceResultFailed(context.getString(R.string.nomoney));
                            return;
                        }
                        String na = jsonObject.optString("na");
                        if(!TextUtils.isEmpty(na) && na.equals("0")) {
                            if(listener!=null) {
                                listener.onFindDeviceResultSuccess();
                            }
                        }
                        else {
                            if(listener!=null) {
                                listener.onFindDeviceResultFailed(context.getString(R.string.find_dev_comm_failed));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON only prints the stack trace, so the listener gets no
                        // callback at all.
                        e.printStackTrace();
                    }
                }else if(status==200 && TextUtils.isEmpty(resp)) {
                    if(listener!=null) {
                        listener.onFindDeviceResultSuccess();
                    }
                } else{
                    if(listener!=null) {
                        listener.onFindDeviceResultFailed(context.getString(R.string.find_dev_comm_failed));
                    }
                }

            }
        };
        // Each call creates and runs a new task; if the listener is null, results are dropped.
        asyncTask.execute();
    }
    
}
