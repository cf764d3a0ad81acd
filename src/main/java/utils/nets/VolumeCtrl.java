/*
 * Sends a volume control word to one device in the background and turns the server reply into a
 * toast. A status of 200 with an empty body, or with a body whose "na" field is "0", shows the
 * success text. An "arr" value of "1" shows the no-money message instead, and any other case shows
 * the failure text.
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

public class VolumeCtrl extends AsyncTask<Void, Void, CSSResult<Integer, String>> {


    private Context context;
    private String devid;
    private String ctrlword;


    public VolumeCtrl(Context context, String devid, String ctrlword){
        this.context = context;
        this.devid = devid;
        this.ctrlword = ctrlword;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Void... voids) {

        return HttpUtils.newInstance(context).volumeControl(devid, ctrlword);

    }


    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // A null result means there is no response object at all and is reported as a failed
        // command.
        if (result == null) {
            ToastUtil.show(context, "命令下发失败");
            return;
        }
        String resp = result.getResp();
        Integer status = result.getStatus();
        if (status == 200 && !TextUtils.isEmpty(resp)) {
            try {
                // A body that is not valid JSON is only printed to the stack trace, so no toast
                // appears in that case.
                JSONObject object = new JSONObject(resp);
                // "arr" is checked before "na", so when it equals "1" the balance message wins
                // even if "na" is "0".
                String option = object.optString("arr");
                if (!TextUtils.isEmpty(option)) {
                    if (option.equals("1")) {
                        ToastUtil.show(context, R.string.nomoney);
                        return;
                    }
                }
                String state = object.optString("na");
                if (!TextUtils.isEmpty(state) && state.equals("0")) {
                    ToastUtil.show(context, "命令下发成功");
                } else {
                    ToastUtil.show(context, "命令下发失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (status == 200 && TextUtils.isEmpty(resp)) {
            ToastUtil.show(context, "命令下发成功");
        } else {
            ToastUtil.show(context, "命令下发失败");
        }

    }
}
