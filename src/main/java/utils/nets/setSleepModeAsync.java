/*
 * Uploads a device's sleep-mode settings (entry, exit and stable times plus upload frequency) and
 * reports the outcome to an onsetSleepMode callback. Construction shows a non-cancelable waiting
 * dialog at once, and doInBackground sends the five values. onPostExecute runs on the main thread:
 * status 200 goes to parseState, while other statuses get a toast plus a failed callback. It then
 * cancels the dialog in every case. The callback is invoked without a null check, so setSleepMode
 * must be called before the task finishes.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class setSleepModeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private String deviceId;

    private ProgressDialog progressDialog;


    private String in_ts;
    private String out_ts;
    private String stable_ts;
    private String up_freq;

    private onsetSleepMode listener;

    public setSleepModeAsync(Context context, String deviceId,
                             String in_ts, String out_ts,
                             String stable_ts, String up_freq) {
        this.context = context;
        this.deviceId = deviceId;
        this.in_ts = in_ts;
        this.out_ts = out_ts;
        this.stable_ts = stable_ts;
        this.up_freq = up_freq;

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(context.getString(R.string.waiting));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context.getApplicationContext()).addSleepMode(deviceId, in_ts, out_ts, stable_ts, up_freq);
    }


    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        LogUtils.e("---setSleepModeAsync", "result.getResp(): " + result.getResp() + ", result.getStatus(): " + result.getStatus());
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            listener.isSuc(false, "", "", "");
        } else {
            ToastUtil.show(context, "请求失败，请稍后重试");
            listener.isSuc(false, "", "", "");
        }
        if (null != progressDialog) {
            progressDialog.cancel();
        }
    }

    /**
     * Reads na, tk and op from the reply and forwards them to the callback; a missing key becomes
     * an empty string through optString. When arr contains the character 1, the no-money toast is
     * shown and the callback gets false. Otherwise success requires na to be exactly "0": na "0"
     * gives true, while "" or "2" gives false.
     */
    private void parseState(String responese) {
        try {
            JSONObject jsonObject = new JSONObject(responese);
            String na = jsonObject.optString("na");
            String tk = jsonObject.optString("tk");
            String op = jsonObject.optString("op");

            String arr = jsonObject.optString("arr");
            if (!TextUtils.isEmpty("arr")) {
                if (arr.contains("1")) {
                    ToastUtil.show(context, context.getString(R.string.nomoney));
                    listener.isSuc(false, na, tk, op);
                    return;
                }
            }
            if (TextUtils.isEmpty(na) || !TextUtils.equals(na, "0")) {
                listener.isSuc(false, na, tk, op);
            } else {
                listener.isSuc(true, na, tk, op);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the single callback, and a later call replaces the earlier one.
     */
    public void setSleepMode(onsetSleepMode listener) {
        this.listener = listener;
    }

    public interface onsetSleepMode {
        void isSuc(boolean result, String na, String tk, String op);
    }
}
