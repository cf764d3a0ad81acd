/*
 * Requests the merchant payment settings and stores the returned "report_url" value in shared
 * preferences. It then passes the merchant id, the account and that value to a listener. Non-200
 * statuses show a toast instead: -1 gives the check-network message and anything else a generic
 * failure message.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;

public class GetMerchantAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private onGetMerchant info;

    public GetMerchantAsync(Context context) {
        this.context = context;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context.getApplicationContext()).alipay_merchant();
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        LogUtils.e("---GetMerchantAsync", "result.getResp(): "+result.getResp()+", result.getStatus(): "+result.getStatus());
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, "请求商户信息失败");
        }

    }

    private void parseState(String state) {
        try {
            JSONObject jsonObj = new JSONObject(state);
            String report_url = jsonObj.getString("report_url");
            // The value is stored before "id" and "account" are read, so it is saved even when
            // those keys are missing and getString throws.
            SPUtils.storePayRenturnUrl(context, report_url);
            String id = jsonObj.getString("id");
            String account = jsonObj.getString("account");
            // An empty value is still stored, but the listener is not called.
            if (TextUtils.isEmpty(report_url)) {
                return;
            }
            info.getGetMerchant(id,account, report_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This registers the onGetMerchant listener, which parseState calls without a null check.
     */
    public void setOnGetGoodsInfo(onGetMerchant info) {
        this.info = info;
    }

    public interface onGetMerchant {
        void getGetMerchant( String id,String account,String report_url);
    }
}
