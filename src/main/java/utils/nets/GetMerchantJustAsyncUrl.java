/*
 * Makes the same merchant request as GetMerchantAsync but keeps only "report_url". The value is
 * saved to shared preferences and, when non-empty, passed alone to the listener. A -1 status shows
 * the check-network toast, and any other non-200 status a request-failed toast.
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

import utils.common.SPUtils;

public class GetMerchantJustAsyncUrl extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private onGetRePortUrl info;

    public GetMerchantJustAsyncUrl(Context context) {
        this.context = context;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context.getApplicationContext()).alipay_merchant();
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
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
            // The value goes to storePayRenturnUrl before the emptiness check, so an empty string
            // is passed there as well.
            SPUtils.storePayRenturnUrl(context, report_url);
            if (TextUtils.isEmpty(report_url)) {
                return;
            }
            // Only "report_url" is required here, so missing "id" or "account" keys do not stop
            // the callback.
            info.getGetMerchant( report_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the onGetRePortUrl listener, which parseState calls without a null check.
     */
    public void setOnGetGoodsInfo(onGetRePortUrl info) {
        this.info = info;
    }

    public interface onGetRePortUrl  {
        void getGetMerchant( String report_url);
    }

}
