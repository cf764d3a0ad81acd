/*
 * Timer task that polls the server for a device's latest location and reports back through a
 * Handler. Each run chooses its path by cmd and by whether a token is present. normal_loc tries
 * the token request, then the tokenless one. urgent_loc does the same for a limited number of
 * runs. 10loc without a token uses only the tokenless request, and anything else reports -12. A
 * successful fetch sends a message whose what is locKind and whose obj is a LocBean; for commands
 * other than 10loc the location is also stored in the monitor log. A failure sends the code held
 * in reason.
 */
package utils.objects;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import java.net.HttpURLConnection;
import java.util.TimerTask;

import linktop.bw.controller.PushCb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;

public class CmdGetLocTimer extends TimerTask {
    private String token;
    private Handler handler;
    private Context cont;
    private String cmd;
    private String deviceId;

    /**
     * Failure codes sent as the message what value: -1 for network and -12 for other errors.
     * reason holds whichever one the last failed fetch set, starting at 0.
     */
    private final int net = -1;
    private final int otherError = -12;
    private int locKind;
    private int reason = 0;

    public CmdGetLocTimer(int locKind, Context mActivity, String tk,
                          Handler handler, String cmd, String deviceId) {
        this.locKind = locKind;
        this.token = tk;
        this.handler = handler;
        this.cmd = cmd;
        cont = mActivity.getApplicationContext();
        this.deviceId = deviceId;
        reason = 0;
        mCount = 0;
    }

    /**
     * Missing keys default to 0 or NaN through optInt and optDouble, and timestamp is read as an
     * int and widened to long. The record is wrapped in a one-element array for the monitor log.
     * For 10loc the method returns before anything is stored.
     */
    public LocBean parseJson2Loc(JSONObject mObj) {
        int timeStamp = mObj.optInt("timestamp");
        int from = mObj.optInt("from");
        int loactionRadios = mObj.optInt("range");
        double lng = mObj.optDouble("longitude");
        double lat = mObj.optDouble("latitude");
        String address = mObj.optString("addr");
        int battery = mObj.optInt("battery");
        int netState = mObj.optInt("net");
        LocBean locBean = new LocBean(Long.valueOf(timeStamp),
                lng, lat, battery, address, from, loactionRadios,
                deviceId, netState);
        String locType;
        // The stored type is urgent_loc only when cmd matches the name of PushCb.urgent_loc;
        // otherwise it is normal_loc.
        if (PushCb.urgent_loc.getName().equals(cmd)) {
            locType = "urgent_loc";
        } else {
            locType = "normal_loc";
        }
        JSONArray locJsonArr = null;
        try {
            locJsonArr = (new JSONArray()).put(0, mObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cmd.equals("10loc")) {
            return locBean;
        }
        StoreMonitorLog.getInstance(cont).storeLocationDataToRemoteMonitor(deviceId,
                token,
                (long) timeStamp,
                address,
                locType,
                null,
                null,
                false,
                false,
                locJsonArr,
                locType);
        LogUtils.wtf("pushcb:" + locType, "CmdGetLocTimer");
        return locBean;
    }

    @Override
    public void run() {
        if (null != token) {
            if (cmd.equals("normal_loc")) {
                // The token request runs first, and the tokenless one runs only if it fails.
                // reason is sent only when both fail, so it always comes from the tokenless
                // attempt.
                if (!takeTokenLoc() && !nullTokenLoc()) {
                    handler.sendEmptyMessage(reason);
                }
            } else if (cmd.equals("urgent_loc")) {
                // mCount starts at 0 and grows by one per run, so the first four runs (mCount 0 to
                // 3) try the two requests. The fifth run finds mCount at 4, sends what 4 and
                // cancels the task, which stops further runs.
                if (mCount < 4) {
                    if (!takeTokenLoc()
                            && !nullTokenLoc()
                            && mCount >= 4) {
                        handler.sendEmptyMessage(reason);
                        cancel();
                        return;
                    }
                    mCount++;
                } else {
                    LogUtils.e("CmdGetLocTimer", "token != null handler_getMoreLoc6");
                    handler.sendEmptyMessage(4);
                    cancel();
                }
            } else {
                reason = otherError;
                handler.sendEmptyMessage(otherError);
            }
        } else if (cmd.equals("10loc")) {
            if (!nullTokenLoc()) {
                handler.sendEmptyMessage(reason);
            }
        } else {
            reason = otherError;
            handler.sendEmptyMessage(otherError);
        }
        LogUtils.wtf("CmdGetLocTimer", "mCount：" + mCount);
    }

    /**
     * A 200 reply is accepted only if the body is non-empty, not "{}" and longer than three
     * characters. The body is first parsed as an array and its first element is used; if that
     * parse throws, it is parsed as a single object instead. On success a message is sent and true
     * is returned. An empty array or an unparsable body sets reason to -12, and a non-200 status
     * or too-short body sets -1.
     */
    private boolean nullTokenLoc() {
        CSSResult<Integer, String> locRes = HttpUtils.newInstance(cont).getGPSLoc(deviceId, true);
        Integer mStatus = locRes.getStatus();
        String mResp = locRes.getResp();
        LogUtils.e("CmdGetLocTimer     status:" + mStatus, "**resp:" + mResp);
        if (HttpURLConnection.HTTP_OK == mStatus) {
            if (!TextUtils.isEmpty(mResp)
                    && !TextUtils.equals("{}", mResp)
                    && mResp.length() > 3) {
                try {
                    JSONArray mArr = new JSONArray(mResp);
                    if (mArr.length() >= 1) {
                        JSONObject mObj = mArr.getJSONObject(0);
                        Message msg = new Message();
                        msg.what = locKind;
                        msg.obj = parseJson2Loc(mObj);
                        handler.sendMessage(msg);
                        return true;
                    }
                } catch (JSONException e) {
                    try {
                        JSONObject mObj = new JSONObject(mResp);
                        Message msg = new Message();
                        msg.what = locKind;
                        msg.obj = parseJson2Loc(mObj);
                        handler.sendMessage(msg);
                        return true;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                reason = otherError;
            } else {
                reason = net;
            }
        } else {
            reason = net;
        }
        return false;
    }

    /**
     * Run counter for urgent_loc. Only the constructor resets it, so a fresh count needs a new
     * task.
     */
    private int mCount = 0;

    /**
     * Uses the same acceptance and parsing rules as nullTokenLoc but sends the token with the
     * request. Here -12 is set only when both parses throw, so an empty array returns false and
     * leaves reason as it was.
     */
    private boolean takeTokenLoc() {
        CSSResult<Integer, String> locRes = HttpUtils.newInstance(cont).getGPSLoc(deviceId, token, true);
        Integer mStatus = locRes.getStatus();
        String mResp = locRes.getResp();
        LogUtils.wtf("CmdGetLocTimer "
                + " takeTokenLoc "
                + "  status:"
                + mStatus, "**resp:" + mResp);
        if (HttpURLConnection.HTTP_OK == mStatus) {
            if (!TextUtils.isEmpty(mResp)
                    && !TextUtils.equals("{}", mResp)
                    && mResp.length() > 3) {
                try {
                    JSONArray mArr = new JSONArray(mResp);
                    if (mArr.length() >= 1) {
                        JSONObject mObj = mArr.getJSONObject(0);
                        Message msg = new Message();
                        msg.what = locKind;
                        msg.obj = parseJson2Loc(mObj);
                        handler.sendMessage(msg);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        JSONObject mObj = new JSONObject(mResp);
                        Message msg = new Message();
                        msg.what = locKind;
                        msg.obj = parseJson2Loc(mObj);
                        handler.sendMessage(msg);
                        return true;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    reason = otherError;
                }
            } else {
                reason = net;
            }
        } else {
            reason = net;
        }
        return false;
    }

    @Override
    public boolean cancel() {
        LogUtils.wtf("cmd:" + cmd, "cancel");
        return super.cancel();
    }
}
