/*
 * Binds a device to the current account using a scanned code. The constructor puts the code into a
 * one-entry request map and shows a "binding" progress dialog. doInBackground sends that map
 * through HttpUtils.bindDevice, and onPostExecute routes the HTTP status either to a toast or to
 * parseState. parseState turns the body's state value into a toast or a call on
 * OnAddNewDeviceResultListener. Every branch that shows a toast also closes the dialog, while the
 * success and in-progress branches leave it showing.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.HashMap;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.DevListUtil;
import utils.interfaces.OnAddNewDeviceResultListener;

public class BindDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Request parameters for bindDevice; it only ever holds the "code" key.
     */
    private HashMap<String, String> dict;
    private OnAddNewDeviceResultListener resultListener;


    public BindDeviceAsync(Context context, String pdqCode, ProgressDialog progressDialog, OnAddNewDeviceResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;

        dict = new HashMap<String, String>();
        dict.put("code", pdqCode);

        this.progressDialog = progressDialog;
        // With no dialog supplied, a new non-cancelable one is created. A supplied dialog is
        // reused with only its message changed, and the isShowing check below shows it if it was
        // hidden.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(context.getString(R.string.binding));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        } else {
            this.progressDialog.setMessage(context.getString(R.string.binding));
        }
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // The varargs params are ignored, because everything the request needs was fixed in the
        // constructor.
        return HttpUtils.newInstance(context.getApplicationContext()).bindDevice(dict);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + (String) result.getResp());
        // Only status 200 reaches the body parser. Status -1 gives the network-check toast and any
        // other status the generic bind-failure toast, and both close the dialog.
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else {
            if (result.getStatus() == -1) {
                ToastUtil.show(context, R.string.check_net);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } else {
                ToastUtil.show(context, R.string.bind_fail);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

        }
    }

    private void parseState(String msg) {
        int state = -1;
        String id = "";

        Log.i("verify_fail", "body: " + msg);

        try {
            JSONObject json = new JSONObject(msg);
            // A missing state falls back to -1, and a JSONException also leaves state at -1, so an
            // unparseable body ends in the already-bound branch.
            state = json.optInt("state", -1);
            id = json.optString("id", "");

            // 响应中没有state但返回了本地列表中不存在的id时，视为绑定成功
            if (!msg.contains("state") && id != null && !id.isEmpty()) {
                // The check above is a substring search over the whole body, so "state" appearing
                // anywhere, even inside a value, blocks this override. For example, {"id":"A1"},
                // with A1 absent from pidList, sets state to 0 and calls onBindSuccess("A1"). If
                // A1 is already listed, state stays -1.
                if (!DevListUtil.getInstance().pidList.contains(id)) {
                    state = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("verify_fail", "parseState1: " + state);

        // States outside -1 to 6 match no case, so nothing is shown and the dialog stays up.
        switch (state) {
            case -1: { //已被绑定
                ToastUtil.show(context, R.string.hasBind);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                break;
            }
            case 0: { //绑定成功
                // Success and in-progress pass the id on without closing the dialog.
                if (resultListener != null) {
                    resultListener.onBindSuccess(id);
                }
                break;
            }
            case 1: { //绑定中
                if (resultListener != null) {
                    resultListener.onBinding(id);
                }
                break;
            }
            case 2: { //未注册的设备
                ToastUtil.show(context, R.string.no_reg_dev);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                break;
            }
            case 3: { //该设备已被当前用户绑定
                // The dialog is closed before the listener hears onHasBeenBind.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                if (resultListener != null) {
                    resultListener.onHasBeenBind(id);
                }
                break;
            }
            case 4: { //二维码版本或编码错误
                ToastUtil.show(context, R.string.error_qrcode);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                break;
            }
            // States 5 and 6 share one verification-failure branch.
            case 5:
            case 6: { //设备信息和校验不一致
                Log.i("verify_fail", "parseState: " + state);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                ToastUtil.show(context, R.string.verify_fail);
                break;
            }
        }

    }
}
