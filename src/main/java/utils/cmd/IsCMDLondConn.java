package utils.cmd;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.nets.HttpUtils;
import utils.objects.ProfileBean;

/**
 * Checks a device's long-connection state in the background and reports a tcp string for viewId to
 * the callback.
 */
public class IsCMDLondConn extends AsyncTask<Integer, Void, CSSResult<Integer, String>> {

    private Context cont;
    private String dev;
    private onTcpState tcpst;
    private Integer viewId;
    private boolean isIOT;
    private boolean isAnHui;

    public IsCMDLondConn(Context context, String dev, onTcpState tcpst) {
        cont = context;
        this.dev = dev;
        this.tcpst = tcpst;
        isIOT = false;
        isAnHui = PidJudgeUtils.isAnHuiTel(dev);
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Integer... integers) {
        viewId = integers[0];

        ProfileBean bean = BearApplication.getInstance().getProfile(dev);
        int iot = 0;
        if (bean != null) {
            iot = bean.getIot();
        }

        LogUtils.wtf("IsCMDLondConn","iot = "+iot);
        if (1 == iot) {
            isIOT = true;
            return null;
        }
        if (isAnHui) {
            return null;
        }
        CSSResult<Integer, String> cmdLog = HttpUtils.newInstance(cont).getSmsTk(dev, true);

        return cmdLog;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> cssResult) {

        if (cssResult != null && cssResult.getStatus() == 200) {
            if (!TextUtils.isEmpty(cssResult.getResp())) {
                try {
                    JSONObject object = new JSONObject(cssResult.getResp());

                    String tcpStr = object.optString("tcp");
                    tcpst.getState(viewId, tcpStr);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (cssResult == null || cssResult.getStatus() == -1) {
            if (isAnHui) {
                if (R.id.view_linsten == viewId || R.id.send_text == viewId || viewId == -10000) {
                    tcpst.getState(viewId, "0");
                } else {
                    tcpst.getState(viewId, "1");
                }
            } else if (isIOT) {
                tcpst.getState(viewId, "1");
            } else {
                tcpst.getState(viewId, "-2");
            }
            return;
        }
        // Reached on a non-200 status other than -1, an empty body, or unparsable JSON.
        tcpst.getState(viewId, "-1");
    }


    public interface onTcpState {
        void getState(Integer viewId, String tcpStr);
    }

}
