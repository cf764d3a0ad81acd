/*
 * Binds a device by its pid and access key rather than by a scanned code. The constructor stores
 * both values and shows or reuses a "binding" progress dialog. doInBackground sends them through
 * HttpUtils.bindDeviceByid, and onPostExecute maps the HTTP status to a toast or hands the body to
 * parseState. parseState reads state and id from the JSON and either shows a toast and closes the
 * dialog or calls the listener. Bind success and binding-in-progress reach the listener without
 * closing the dialog.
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

import utils.common.DevListUtil;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.objects.Device;

// 通过pid和akey绑定设备
public class BindDeviceByPidAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private ProgressDialog progressDialog;
    private String pid, akey;
    private OnAddNewDeviceResultListener resultListener;

    public BindDeviceByPidAsync(Context context, String pid, String akey, ProgressDialog progressDialog, OnAddNewDeviceResultListener resultListener) {
        this.context = context;
        this.pid = pid;
        this.akey = akey;
        this.resultListener = resultListener;

        this.progressDialog = progressDialog;
        // A null dialog is replaced with a new non-cancelable one. A supplied dialog keeps its
        // settings, gets the binding message, and is shown below if it is hidden.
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
        // params is unused; pid and akey come from the constructor.
        return HttpUtils.newInstance(context.getApplicationContext()).bindDeviceByid(pid, akey);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + (String) result.getResp());

        // Status -1 gives the network-check toast and any other non-200 status the bind-failure
        // toast; both close the dialog.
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
        try {
            JSONObject json = new JSONObject(msg);
            // State defaults to -1 and id to "" when the keys are absent. A JSONException leaves
            // the same values, so an unparseable body shows the already-bound toast.
            state = json.optInt("state", -1);
            id = json.optString("id", "");

            // 响应中没有state但返回了本地设备表中不存在的id时，视为绑定成功
            if (!msg.contains("state") && id != null && !id.isEmpty()) {
                // Here the "new id" test looks the id up in deviceMap. For example, {"id":"P7"},
                // with no "state" text in the body and no deviceMap entry for P7, becomes state 0
                // and onBindSuccess("P7"). An existing entry keeps state at -1.
                Device d = (Device) DevListUtil.getInstance().deviceMap.get(id);
                if (d == null) {
                    state = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No case handles values outside -1 to 6, so those leave the dialog showing with no
        // message.
        switch (state) {
            case -1: { //已被绑定
                ToastUtil.show(context, R.string.hasBind);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                break;
            }
            case 0: { //绑定成功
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
                // The dialog is closed first, then onHasBeenBind receives the id.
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
            // Codes 5 and 6 both end in the verification-failure toast.
            case 5:
            case 6: { //设备信息和校验不一致
                ToastUtil.show(context, R.string.verify_fail);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                break;
            }
        }

    }
}
