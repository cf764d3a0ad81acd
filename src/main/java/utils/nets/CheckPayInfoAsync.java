/*
 * Reports a finished payment's synchronous result (signatures, amount and order number) to the
 * server and keeps a local copy when the server cannot confirm it. A non-cancelable dialog is
 * shown in the constructor and closed as soon as a result arrives. The HTTP status then decides
 * between parseState and a "network busy" toast. Transport failures and states 1 to 5 save the
 * order through SPUtils.storePayInfo so it can be checked later, and state 0 removes the saved
 * entry.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;

public class CheckPayInfoAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private ProgressDialog progressDialog;
    private String pid, account, stay_sign, _sign, total_fee, out_trade_no;

    public CheckPayInfoAsync(Context mContext, String pid, String account, String stay_sign,
                             String _sign, String total_fee, String out_trade_no) {
        this.context = mContext;
        this.pid = pid;
        this.account = account;
        this.stay_sign = stay_sign;
        this._sign = _sign;
        this.total_fee = total_fee;
        this.out_trade_no = out_trade_no;

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // The dialog is non-cancelable, so the user waits until onPostExecute closes it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("审核订单中，请稍后");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context.getApplicationContext()).alipay_app_report(
                pid, account, stay_sign, _sign, total_fee, out_trade_no);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        LogUtils.e("---CheckPayInfoAsync", "result.getResp(): " + result.getResp()
                + ", result.getStatus(): " + String.valueOf(result.getStatus()));
        // Closing the dialog before any branching means every returned result removes it,
        // including unparseable bodies.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else {
            // The -1 branch and the other non-200 branch do the same thing: show the toast and
            // store the order.
            if (result.getStatus() == -1) {
                ToastUtil.show(context, "网络繁忙，暂存商品订单的信息，请打开订单查询");
                SPUtils.storePayInfo(context, pid, account, stay_sign,
                        _sign, total_fee, out_trade_no);
            } else {
                ToastUtil.show(context, "网络繁忙，暂存商品订单的信息，请打开订单查询");
                SPUtils.storePayInfo(context, pid, account, stay_sign,
                        _sign, total_fee, out_trade_no);
            }
        }
    }

    private void parseState(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // optInt without a default yields 0 when state is absent, so a body like {} counts as
            // success and clears the saved entry.
            int state = json.optInt("state");
            // Values outside 0 to 5 are ignored, with no toast and nothing stored. A JSONException
            // likewise stores nothing.
            switch (state) {
                case 0:
                    // The key is the order number followed by "payinfo"; for out_trade_no "T1" it
                    // is "T1payinfo".
                    if (SPUtils.contains(context, out_trade_no+"payinfo")) {
                        SPUtils.remove(context, out_trade_no+"payinfo");
                    }
                    ToastUtil.show(context, "充值成功");
                    break;
                // States 1 to 5 each show their own message and store the order again.
                case 1:  //核对签名错误
                    ToastUtil.show(context, "核对签名错误");
                    SPUtils.storePayInfo(context, pid, account, stay_sign,
                            _sign, total_fee, out_trade_no);
                    break;
                case 2: //同步金额与订单内部的商品金额不一致
                    ToastUtil.show(context, "同步金额与订单内部的商品金额不一致");
                    SPUtils.storePayInfo(context, pid, account, stay_sign,
                            _sign, total_fee, out_trade_no);
                    break;
                case 3: //订单已被处理
                    ToastUtil.show(context, "订单已被处理");
                    SPUtils.storePayInfo(context, pid, account, stay_sign,
                            _sign, total_fee, out_trade_no);
                    break;
                case 4: //支付宝异步通知未到达，暂时保存同步信息
                    ToastUtil.show(context, "支付宝异步通知未到达，暂时保存同步信息");
                    SPUtils.storePayInfo(context, pid, account, stay_sign,
                            _sign, total_fee, out_trade_no);
                    break;
                case 5: //总金额与支付宝异步通知的金额不一致
                    ToastUtil.show(context, "总金额与支付宝异步通知的金额不一致");
                    SPUtils.storePayInfo(context, pid, account, stay_sign,
                            _sign, total_fee, out_trade_no);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
