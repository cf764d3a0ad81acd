/*
 * Fetches the current device's GPS location while a blocking progress dialog is shown, then parses
 * the response into a LocBean. The bean and the status go to a listener. The constructor creates
 * and shows the dialog, so the task has to be built on the main thread with a live Activity.
 * onPostExecute dismisses the dialog only when a listener was given.
 */
package utils.nets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.interfaces.OnGetGpsLocResultListener;
import utils.objects.LocBean;

public class GetGpsLocAsync extends
        AsyncTask<String, Void, CSSResult<Integer, String>> {
    private OnGetGpsLocResultListener locResultListener;
    private ProgressDialog progressDialog;
    private Activity activity;

    public GetGpsLocAsync(Activity context,
                          OnGetGpsLocResultListener locResultListener) {
        this.activity = context;
        this.locResultListener = locResultListener;
        if (progressDialog != null)
            progressDialog.cancel();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        // Touches outside do not dismiss the dialog, so it stays until onPostExecute cancels it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        // The request always uses the globally selected device id, with the second argument passed
        // as true.
        return HttpUtils.newInstance(activity.getApplicationContext())
                .getGPSLoc(BearApplication.deviceId, true);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp());
        LocBean locBean = null;
        // Only a 200 status produces a LocBean. Any other status gives the listener null with that
        // status, after a toast: -1 shows the check-network message and anything else the
        // address-failure message.
        if (result.getStatus() == 200) {
            locBean = parseGpsLocJson(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(activity, R.string.check_net);
        } else {
            ToastUtil.show(activity, R.string.get_addr_fail);
        }
        if (this.locResultListener != null) {
            locResultListener.onResult(result.getStatus(), locBean);
            // The cancel sits inside the listener check, so without a listener the dialog is not
            // cancelled here.
            if (progressDialog != null)
                progressDialog.cancel();
        }
    }

    private LocBean parseGpsLocJson(String resp) {
        // Each field is set only when its key exists, so absent keys keep LocBean's own defaults,
        // while present keys with unusable values fall back to -1, 0 or "" as given.
        LocBean bean = new LocBean();
        try {
            JSONObject jsonObj = new JSONObject(resp);
            if (jsonObj.has("from"))
                bean.setFrom(jsonObj.optInt("from", -1));
            if (jsonObj.has("timestamp"))
                bean.setTimestamp(jsonObj.optInt("timestamp", -1));
            if (jsonObj.has("range"))// 定位范围
                bean.setRange(jsonObj.optInt("range", -1));
            if (jsonObj.has("longitude"))
                bean.setLongitude(jsonObj.optDouble("longitude", 0));
            if (jsonObj.has("latitude"))
                bean.setLatitude(jsonObj.optDouble("latitude", 0));
            if (jsonObj.has("battery"))
                bean.setBattery(jsonObj.optInt("battery", -1));
            if (jsonObj.has("addr"))
                bean.setAddress(jsonObj.optString("addr", ""));
            if (jsonObj.has("cmd"))
                bean.setCmd(jsonObj.optString("cmd", ""));
            // "net" has no explicit fallback, so optInt gives 0 for an unusable value.
            if (jsonObj.has("net"))
                bean.setNet(jsonObj.optInt("net"));
        } catch (JSONException e) {
            // A malformed body still returns the bean, possibly empty, rather than null.
            e.printStackTrace();
        }
        return bean;
    }
}
