/*
 * Asks the server to shut down one device and shows a toast with the outcome. doInBackground
 * reduces the response to "succ", "nomoney" or null, and onPostExecute maps these to toasts, with
 * null counting as failure.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

/**
 * Description:远程关机
 */
public class RemoteShutdown extends AsyncTask<Void,Void,String> {

    private Context context;
    private String devid;

    public RemoteShutdown(Context context,String devid){
        this.context =context;
        this.devid=devid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpUtils utils = HttpUtils.newInstance(context);
        final CSSResult<Integer,String> result = utils.shutdownDevice(devid);

        final String resp = result.getResp();
        LogUtils.e("shutdownDevice status",result.getStatus()+"  resp="+resp);
        String string = null;
        if (result.getStatus()==200){

            try {
                JSONObject jsonObject = new JSONObject(resp);
                // getString throws when "na" is missing, so the balance check is skipped and the
                // task ends with null, which shows the failure toast.
                String na = jsonObject.getString("na");
                String  arr = jsonObject.optString("arr");
                // arr must equal exactly "1", and it is checked before na, so {"na":"0","arr":"1"}
                // still gives "nomoney".
                if ("1".equals(arr)) {
                    return "nomoney";
                }

                if ("0".equals(na)) {
                    return "succ";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            LogUtils.e("","end ");
        }


        // string is still null here, so any path that did not return early, including a non-200
        // status, ends as a failure.
        return string;
    }

    @Override
    protected void onPostExecute(String str) {

        super.onPostExecute(str);
        if ("succ".equals(str)){
            ToastUtil.show(context,"命令下发成功");
        }else if ("nomoney".equals(str)) {
            ToastUtil.show(context, R.string.nomoney);
        }else {
            ToastUtil.show(context,"关机失败");
        }

    }
}
