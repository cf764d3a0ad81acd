/*
 * Requests goods details for pid and type through goods_info while a non-cancelable progress
 * dialog is shown. The dialog is created and shown in the constructor, so construction must happen
 * on the main thread with a context that can show a dialog. onPostExecute handles the status (200
 * goes to parseState, -1 shows the network toast, anything else shows a failure toast) and then
 * closes the dialog.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;

/**
 *
 * 根据商品id请求商品详情数据
 *
 *
 */
public class UploadGoodsInfoAsync extends
        AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private String type;
    private String pid;

    public UploadGoodsInfoAsync(Context context, String id, String type) {
        this.context = context;
        this.type = type;
        this.pid = id;

        if (progressDialog != null)
            progressDialog.cancel();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        // The HTTP helper gets the application context, while the dialog and toasts use the given
        // context.
        return HttpUtils.newInstance(context.getApplicationContext()).goods_info(pid, type);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // goods_info must return a non-null result, because getResp and getStatus are read here
        // with no check.
        LogUtils.e("---GetGoodsInfoAsync", "result.getResp(): " + result.getResp() + ", result.getStatus(): " + String.valueOf(result.getStatus()));
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, "请求商品信息失败");
        }
        // Runs after every branch, so the dialog closes whatever the status.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

    }

    private void parseState(String result) {

        if ("goods".equals(type)) {

        } else {

        }
    }
}
