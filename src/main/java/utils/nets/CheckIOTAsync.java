/*
 * Asks the server for a device's IoT/SIM settings, either from a QR code or from a pid and access
 * key; the number of arguments passed to execute picks the mode. The state and "no" values from
 * the reply go to OnAddNewDeviceResultListener.onIotResult, together with whichever identifiers
 * were used. Network or server errors instead produce a toast and close the progress dialog.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.interfaces.OnAddNewDeviceResultListener;

public class CheckIOTAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private OnAddNewDeviceResultListener resultListener;
    private ProgressDialog progressDialog;
    /**
     * These default to "" so that the listener receives empty strings for the identifiers of the
     * mode that was not used.
     */
    private String qrCode = "", pid = "", aKey = "";

    public CheckIOTAsync(Context mContext, ProgressDialog progress, OnAddNewDeviceResultListener resultListener) {
        this.context = mContext;
        this.resultListener = resultListener;

        this.progressDialog = progress;
        // A supplied dialog is used as is: its message is not changed and it is not shown here.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.waiting));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // Any argument count other than 1 or 2 returns null, and onPostExecute then returns early
        // without a toast or closing the dialog.
        if (params.length == 1) { //by qrCode获取sim
            LogUtils.e("CheckIOTAsync", "Check IOT by qrCode.");
            // These fields are written on the worker thread and read later in parseState;
            // AsyncTask makes them visible to onPostExecute.
            qrCode = params[0];
            return HttpUtils.newInstance(context.getApplicationContext()).judgeSettingIOT(qrCode);

        } else if (params.length == 2) { //by pid & aKey获取sim
            LogUtils.e("CheckIOTAsync", "Check IOT by pid & aKey.");
            pid = params[0];
            aKey = params[1];
            return HttpUtils.newInstance(context.getApplicationContext()).judgeSettingIOT(params[0], params[1]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result == null) {
            return;
        }
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else {
            if (result.getStatus() == -1) {
                ToastUtil.show(context, R.string.check_net);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } else {
                ToastUtil.show(context, R.string.get_data_fail);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        }
        super.onPostExecute(result);
    }

    private void parseState(String msg) {
        String simCode;
        int iotState;
        try {
            JSONObject json = new JSONObject(msg);
            // A missing state becomes -1 and a missing number becomes "". On a JSONException the
            // listener is not called and the dialog stays open.
            iotState = json.optInt("state", -1);
            simCode = json.optString("no", "");
            LogUtils.e("CheckIOTAsync", "state:" + iotState + ", simCode:" + simCode);

            if (resultListener != null) {
                resultListener.onIotResult(iotState, simCode, qrCode, pid, aKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
