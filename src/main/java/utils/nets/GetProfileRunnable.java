/*
 * Fetches device profiles from the server for one or more device ids, stores each profile locally,
 * and reports the HTTP status through an optional callback. run() joins the ids into one
 * comma-separated string and makes a single blocking HTTP call. It then parses a response object
 * keyed by device id, where each value is a JSON object carrying vip, iot, cmd_s, uptime, tel and
 * tid. Each parsed profile is written through ProfileDBManager, and when only one device is
 * involved its SIM code is also saved in preferences. The listener is read once, at the end of
 * run(), so it has to be set before then.
 */
package utils.nets;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.ProfileDBManager;
import utils.objects.ProfileBean;

/**
 * 获取profile 任务
 *
 */
public class GetProfileRunnable implements Runnable {

    private List<String> mListDevid;
    private Context mContext;
    /**
     * True when profiles are fetched for a single device, and only then is the SIM code written to
     * preferences; run() also sets it when the list holds exactly one id.
     */
    private boolean isSingle = false;
    private OnGetProfileResult profileResult;

    public GetProfileRunnable(Context context, String devid) {
        isSingle = true;
        mListDevid = new ArrayList<>();
        mListDevid.add(devid);
        mContext = context;
    }

    /**
     * The list is kept by reference, so changes the caller makes to it before run() change which
     * ids are requested.
     */
    public GetProfileRunnable(Context context, List<String> listDevid) {
        mListDevid = listDevid;
        mContext = context;
    }

    @Override
    public void run() {

        StringBuffer stringBuffer = new StringBuffer();
        // An empty list yields an empty id string, which skips the request entirely, and the
        // callback then receives status 0.
        int deviceSize = mListDevid.size();
        String pidString = "";
        if (deviceSize == 0) {
            stringBuffer.append("");
        } else {
            if (deviceSize == 1) {
                isSingle = true;
            }
            for (int i = 0; i < deviceSize; i++) {
                stringBuffer.append(mListDevid.get(i)).append(",");
            }
        }
        String buffer = stringBuffer.toString();
        int bLength = buffer.length();
        // Drops the trailing comma, so ids "a" and "b" become "a,b".
        if (bLength != 0) {
            pidString = buffer.substring(0, bLength - 1);
        }
        int status = 0;
        if (!TextUtils.isEmpty(pidString)) {
            CSSResult<Integer, String> getProfileResult = HttpUtils.newInstance(mContext).getProfile(pidString);
            status = getProfileResult.getStatus();
            LogUtils.e("GetProfileRunnable", "status:" + status);
            LogUtils.i("GetProfileRunnable", "result:" + getProfileResult.getResp().toString());
            // Any non-200 status skips parsing, and that status is passed to the callback
            // unchanged.
            if (status == 200) {
                String result = getProfileResult.getResp();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    for (int i = 0; i < deviceSize; i++) {
                        String pid = mListDevid.get(i);
                        // optString returns an empty string for an id missing from the response,
                        // and parsing that throws a JSONException, so the catch ends the loop for
                        // this id and all later ones.
                        String deviceObject = jsonObject.optString(pid);
                        JSONObject devJsonObj = new JSONObject(deviceObject);
                        int vip = devJsonObj.optInt("vip");
                        int iot = devJsonObj.optInt("iot");
                        int cmd_s = devJsonObj.optInt("cmd_s");
                        String uptime = devJsonObj.optString("uptime");
                        String tel = devJsonObj.optString("tel");
                        String tid = devJsonObj.optString("tid");

                        ProfileBean profileBean = new ProfileBean();
                        profileBean.setPid(pid);
                        profileBean.setVip(vip);
                        profileBean.setIot(iot);
                        profileBean.setCmd(cmd_s);
                        profileBean.setTel(tel);
                        profileBean.setTid(tid);
                        profileBean.setUptime(uptime);

                        // Every device found in the response is written to the database, whether
                        // or not isSingle is set.
                        ProfileDBManager.getInstance(mContext).updateDB(profileBean);

                        if (isSingle) {
                            // optString never returns null, so when tel is empty tid is stored,
                            // even if tid is empty as well.
                            if (!TextUtils.isEmpty(tel)) { //如果sim卡号不为空，优先使用sim卡号
                                SPUtils.StoreDeviceSimCode(mContext, pid, tel);
                            } else if (tid != null) {
                                SPUtils.StoreDeviceSimCode(mContext, pid, tid);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on the thread that executed run(), after both the success and the failure paths.
        if (profileResult != null)
            profileResult.getResultFinish(status);
    }

    public void setOnGetProfileResult(OnGetProfileResult profileResult) {
        this.profileResult = profileResult;
    }

    public interface OnGetProfileResult {
        void getResultFinish(int status);
    }
}
