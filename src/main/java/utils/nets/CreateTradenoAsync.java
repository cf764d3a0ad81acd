/*
 * Asks the server to create an order for a pid, account and data payload, and hands the returned
 * trade number to an onCreateTradeno callback. The constructor shows a non-cancelable wait dialog.
 * onPostExecute parses the body only for status 200 and otherwise shows a toast, then closes the
 * dialog after handling the result.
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

public class CreateTradenoAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private ProgressDialog progressDialog;
    private String pid, account, data;
    private onCreateTradeno info;

    public CreateTradenoAsync(Context mContext, String pid, String account, String data) {
        this.context = mContext;
        this.pid = pid;
        this.account = account;
        this.data = data;

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context.getApplicationContext()).
                create_tradeno(pid, account, data);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        LogUtils.e("---CreateTradenoAsync", "result.getResp(): " + result.getResp()
                + ", result.getStatus(): " + String.valueOf(result.getStatus()));
        // Status -1 shows the network-check toast. Every other non-200 status shows the
        // order-creation failure toast, and the callback is not reached.
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else {
            if (result.getStatus() == -1) {
                ToastUtil.show(context, R.string.check_net);
            } else {
                ToastUtil.show(context, "创建商品订单失败");
            }
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void parseState(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // With no default given, a missing state reads as 0. The "no" key is then required: if
            // it is absent, getString throws, the exception is caught, and the callback is
            // skipped.
            int state = json.optInt("state");
            if (state == 0) {
                String tradeno = json.getString("no");
                // setCreateTradeno must have been called before the task runs, because info is
                // used here directly.
                info.getCreateTradeno(tradeno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface onCreateTradeno {
        void getCreateTradeno(String s);
    }

    //获取创建商品订单的交易号
    public void setCreateTradeno(onCreateTradeno info) {
        this.info = info;
    }
}
