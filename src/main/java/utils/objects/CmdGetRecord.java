/*
 * Timer task that polls for a device's audio recording. Once the server names a file, it downloads
 * it on a new thread and reports the saved path through a Handler. Each run decrements a static
 * retry counter shared by all instances. HTTP 200 replies go to parseData; 400 replies are
 * ignored, so polling simply continues; other statuses send -1.
 */
package utils.objects;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.FileEnum;

import java.net.HttpURLConnection;
import java.util.TimerTask;

import linktop.bw.fragment.InteractiveFragment;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.LogUtils;
import utils.interfaces.DownloadFileListener;
import utils.nets.DownloadFileRunnable;
import utils.nets.HttpUtils;

public class CmdGetRecord extends TimerTask {
    private String token;

    private int handler_flag;
    private Handler handler;
    private Context cont;
    private String deviceId;

    /**
     * Shared by every instance and not reset by the constructor, so setRepeatTime must be called
     * before a new polling session or earlier decrements carry over.
     */
    private static int repeatTime = 3;


    public static void setRepeatTime(int repeatTime) {
        CmdGetRecord.repeatTime = repeatTime;
    }

    public CmdGetRecord(Context mActivity, String tk, int handler_flag, Handler handler, String deviceId) {
        this.token = tk;
        this.handler_flag = handler_flag;
        this.handler = handler;
        cont = mActivity.getApplicationContext();
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        // The counter is tested before it is decremented. Starting from 3, runs one to three see
        // 3, 2 and 1, and the fourth run sees 0 and sends -13. The request is still made after the
        // timeout message.
        if (repeatTime-- <= 0) {
            LogUtils.e("CmdGetRecord", "timeout");
            handler.sendEmptyMessage(-13);
        }
        CSSResult<Integer, String> locRes = HttpUtils.newInstance(cont).getAudioResource(deviceId, token, true);
        Integer mStatus = locRes.getStatus();
        String mResp = locRes.getResp();
        if (HttpURLConnection.HTTP_OK == mStatus) {
            parseData(mResp);
        } else if (HttpURLConnection.HTTP_BAD_REQUEST != mStatus) {
            LogUtils.e("CmdGetRecord", "error");
            handler.sendEmptyMessage(-1);
        }

    }

    /**
     * Both "fn" and "r" must be longer than two characters; otherwise a message with arg1 -2 and
     * what handler_flag is sent. A body that fails to parse sends nothing. Returns true only when
     * a download was started.
     */
    private boolean parseData(String mResp) {
        JSONObject mObj;
        try {
            mObj = new JSONObject(mResp);
            String audioName = mObj.optString("fn");
            String downloadPath = mObj.optString("r");
            if (!TextUtils.isEmpty(audioName)
                    && !TextUtils.isEmpty(downloadPath)
                    && audioName.length() > 2
                    && downloadPath.length() > 2) {
                DownloadFileRunnable taskRun = new DownloadFileRunnable(cont, new DownloadFileListener() {
                    @Override
                    public void isSucuss(String path) {
                        // A finished download is reported with arg1 1 and the local path in obj; a
                        // failed download produces no message.
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj = path;
                        msg.what = handler_flag;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void isfail(String error) {

                    }
                });
                taskRun.setParams(deviceId, audioName, downloadPath, "16", FileEnum.SHAREDFILE);
                // Downloaded recordings are saved under the app's record path.
                taskRun.setPrifixPath(Config.getAppFilePath(Config.recordPath));
                new Thread(taskRun).start();
                InteractiveFragment.isExistTk(cont, deviceId, token);
                return true;
            } else {
                Message msg = new Message();
                msg.arg1 = -2;
                msg.what = handler_flag;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
