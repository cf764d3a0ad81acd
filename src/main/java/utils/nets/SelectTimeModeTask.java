/*
 * Sets a device's clock format (12 or 24 hour) on the server. On success it updates the label,
 * SPUtils and the Device object, and queues an UploadDevInfoRunnable on the EventHandlingPoolUtils
 * pool. doInBackground reduces the response to "succ", "nomoney" or null, and onPostExecute turns
 * these into toasts.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.objects.Device;

public class SelectTimeModeTask extends AsyncTask<String,Void,String> {
    private Context mContext;
    private TextView view;
    private String devid;
    private int time_mode;
    private Device devInfo;

    public SelectTimeModeTask(Context context, final int time_mode, TextView view,Device devInfo){
        this.mContext=context;
        // devid is taken from devInfo, so devInfo must be non-null when the task is built.
        this.devid=devInfo.getDevice_id();
        this.time_mode=time_mode;
        this.view=view;
        this.devInfo=devInfo;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The mode is sent as its decimal text; for example, 12 is sent as "12".
        CSSResult<Integer,String> res = HttpUtils.newInstance(mContext).setTimeFormat(devid, String.valueOf(time_mode));
        String str=null;

        if (res.getStatus()==200){
            final String resp = res.getResp();
            LogUtils.e("setTimeFormat="+resp);
            try {
                JSONObject jsonObject=new JSONObject(resp);
                // getString throws when "na" is missing, which ends in null and the failure toast.
                String na = jsonObject.getString("na");
                String  arr = jsonObject.optString("arr");
                // The balance check on arr comes before na, so {"na":"0","arr":"1"} gives
                // "nomoney".
                if ("1".equals(arr)) {
                    return "nomoney";
                }else if ("0".equals(na)) {
                    return "succ";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static final int SET_FAIL_12 = -120;
    public static final int SET_SUCC_12 = 121;
    public static final int SET_FAIL_24 = -240;
    public static final int SET_SUCC_24 = 241;

    @Override
    protected void onPostExecute(String str) {
        if (str==null){
            ToastUtil.show(mContext,"时间格式设置失败");
        }else if ("succ".equals(str)){
            ToastUtil.show(mContext,"时间格式设置成功");
            String string ;
            // Any value other than 12 is treated locally as 24. For example, a time_mode of 0
            // sends "0" to the server but shows and stores 24.
            if (time_mode==12) {
                view.setText("12小时");
                SPUtils.storeTimeFormat(mContext,devid, 12);
                string="12";
            }else {
                view.setText("24小时");
                SPUtils.storeTimeFormat(mContext,devid, 24);
                string="24";
            }
            // devInfo is changed in place, and the same object is handed to the upload runnable,
            // with null as its third argument.
            devInfo.setTimeFormat(string);
            EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(mContext,devInfo,null));
        }else if ("nomoney".equals(str)){
            ToastUtil.show(mContext,R.string.nomoney);
        }else {
            ToastUtil.show(mContext,"时间格式设置失败");
        }
    }
}
