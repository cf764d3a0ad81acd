/*
 * Abstract background task that fetches one device's info and pulls out two version strings,
 * leaving subclasses to consume the result in onPostExecute. The result is null on a null
 * response, a non-200 status or unparseable JSON; otherwise it is a two-element array.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetDeviceVersionTask extends AsyncTask<Void, Void, String[]> {

    private Context mContext;
    private String mPid;

    public GetDeviceVersionTask(Context context, String pid) {
        mContext = context;
        mPid = pid;
    }

    @Override
    protected String[] doInBackground(Void... arg0) {
        String[] result = null;
        HttpUtils httpUtils = HttpUtils.newInstance(mContext);
        CSSResult<Integer, String> deviceInfo = httpUtils.getDeviceInfo(mPid);
        if (deviceInfo == null)
            return null;
        if (deviceInfo.getStatus() != 200)
            return null;
        try {
            JSONObject json = new JSONObject(deviceInfo.getResp());
            // optString returns "" for a missing key, so either version may be empty; index 0
            // holds "qsc_ver" and index 1 holds "wifi_ver".
            String qVer = json.optString("qsc_ver");
            String wVer = json.optString("wifi_ver");
            result = new String[] { qVer, wVer };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
