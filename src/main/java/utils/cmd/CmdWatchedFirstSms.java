package utils.cmd;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.TelUtils;
import utils.nets.HttpUtils;
import utils.objects.CmdGetLocTimer;
import utils.objects.LocBean;
import utils.objects.loc.LocUrgent;

/**
 * 处理 1.使用短信发送一次定位指令，上报等待处理 2.加入CmdWatcherFirstSms 的队列，等待处理结果
 */

public class CmdWatchedFirstSms extends Thread implements CmdWatchedInterface {
    // 反馈信息，需要发送到主线程
    public final int watchIsBusy = -11; // 发送短信，但是被其他人发送过，短信、定时器被另外一个线程占住

    /**
     * Reported to the UI both when the SMS watcher sends -12 here and as the result code for that
     * case; kept equal to the -12 case label in the handler.
     */
    public final int otherError = -12;
    /**
     * Sent to the UI when the token request returns a non-200 status or when the handler receives
     * -1.
     */
    private final int net = -1; // 网络错误
    private Context cont;
    private Handler handlerUi; // ui显示
    public long server_token;
    /**
     * Stays empty until the token request succeeds, so queue removals before that use the empty
     * string.
     */
    private String token = ""; // 单次发送，保存此指令标识 ； 定时发送，保存第一次发送的标识
    private Timer timer; // 10秒 定时器，用于短信超时接收
    /**
     * Command kinds reuse view ids, so they double as handler message codes; they must not collide
     * with 1, 2, 3, 4, -1, -12 or -13.
     */
    public static final int cmd_startLocOnce = R.id.view_once;
    public static final int cmd_startLocMore = R.id.view_more;
    public static final int cmd_startRecOnce = R.id.view_linsten;
    private String deviceId;
    private GeocodeSearch geocodeSearch;
    private int cmdkind; // 命令种类
    private Handler cmdHandlerFirst; // 负责处理 CmdWatchedFirstSms 线程
    private CmdWatchedFirstSms cmdWatchedFirstSms;
    private JSONArray jsonArray;
    public final int recFail = -2; // 录音反定位失败
    public final int recSus = 1; // 录音反定位成功
    private static final String TAG = "CmdWatchedFirstSms";

    public CmdWatchedFirstSms(int cmdkind, Context cont, Handler handlerUi,
                              String deviceId, GeocodeSearch geocodeSearch) {
        this.cmdkind = cmdkind;
        this.cont = cont;
        this.handlerUi = handlerUi;
        this.deviceId = deviceId;
        this.geocodeSearch = geocodeSearch;
        cmdWatchedFirstSms = this;
        jsonArray = new JSONArray();
    }

    @Override
    public String getToken() {
        return token;
    }

    /**
     * Set by the first of susccessSmsRecive or failSmsRecive, so only one outcome is ever acted
     * on; later calls do nothing.
     */
    private boolean isRunning = false;

    private int reason;

    private static final int getonelocFinish = 1; // 短信单次定位完成

    private static final int getmorloc = 2;// 短信 ，循环 ,都是一个token

    private static final int recoreFinish = 3; // 短信，循环录音结束，已经找到录音下载地址，需要清理队列

    @Override
    public void updata() {
    }

    @Override
    public void updata(LocBean objLocBean, String uri, boolean locOrRec) {
        // locOrRec 定位成功或者其他
        if (cmdkind == cmd_startLocOnce) {
            if (locOrRec) {
                // 返回至ui线程
                Message msg = new Message();
                msg.obj = objLocBean;
                msg.what = getonelocFinish;
                sendMessageToUi(msg);
                LogUtils.e(TAG, " locBean" + objLocBean.toString());

            } else {
                sendEmptyMessageToUi(net);
                LogUtils.e(TAG, "net error");
            }

        } else if (cmdkind == cmd_startLocMore) {
        } else if (cmdkind == cmd_startRecOnce) {
            if (locOrRec) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("locBean", objLocBean);
                bundle.putString("uri", uri);
                msg.setData(bundle);
                msg.arg1 = 1;
                msg.what = recoreFinish;
                sendMessageToUi(msg);
            } else {
                Message msg = new Message();
                msg.arg1 = -2;
                msg.what = recoreFinish;
                sendMessageToUi(msg);
            }

        }

    }

    /**
     * Runs its own Looper so timers can post results back to this thread; it stays alive until a
     * final case calls quit.
     */
    public void run() {
        super.run();
        // Looper.prepare must come before the Handler is created, or the no-arg Handler
        // constructor has no looper to bind to.
        Looper.prepare();
        // Every final case that calls quit also notifies the timers for this token and removes the
        // watcher from the queue first.
        cmdHandlerFirst = new Handler() {
            // 线程通讯
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case cmd_startLocOnce: // 第一次 短信 发送 定位命令
                        // 处理 token ，工厂处理
                        CmdGetLocTimer myTimer1 = new CmdGetLocTimer(1, cont,
                                token, cmdHandlerFirst, SendSmsTask.NORMAL_LOC,
                                deviceId);
                        CmdWatchedTimer cmdWatchedTimer1 = new CmdWatchedTimer(
                                token);
                        // Polls every 35 s, with the first run after 35 s.
                        cmdWatchedTimer1.schedule(myTimer1, 35 * 1000,
                                35 * 1000);
                        CmdWatcherSecond.Instance().add(cmdWatchedTimer1);
                        break;

                    case getonelocFinish: // 短信 单次 定位完成，需要将Cmd*相关从队列中删除
                        Message msg1 = new Message();
                        // The incoming Message is recycled after handling, so a copy is what goes
                        // to the UI.
                        msg1.copyFrom(msg);
                        sendMessageToUi(msg1);
                        CmdWatcherSecond.Instance().notifyWatched(token);
                        CmdWatcherFirstSms.Instance().remove(token);
                        // Quitting ends Looper.loop and thus this thread; any later messages to
                        // cmdHandlerFirst are dropped.
                        cmdHandlerFirst.getLooper().quit(); // 自己 cancel自己
                        break;
                    case getmorloc:// 短信模式，更多定位ADE
                        Message msg2 = new Message();
                        msg2.copyFrom(msg);
                        sendMessageToUi(msg2);
                        break;
                    case cmd_startLocMore: // 发送短信后，上报成功，需要定时-返回短信定位
                        // 紧急定位
                        LocUrgent myTimer2 = new LocUrgent(cont, token,
                                cmdHandlerFirst, deviceId, jsonArray,
                                geocodeSearch, 60, System.currentTimeMillis());
                        CmdWatchedTimer cmdWatchedTimer2 = new CmdWatchedTimer(
                                token);
                        // Urgent mode first polls after 20 s, then every 15 s; the 60 is passed
                        // through to LocUrgent.
                        cmdWatchedTimer2.schedule(myTimer2, 20 * 1000, 15 * 1000);
                        CmdWatcherSecond.Instance().add(cmdWatchedTimer2);
                        break;
                    case cmd_startRecOnce: // 第一次 短信 发送录音命令
                        LogUtils.wtf(TAG, "tokens=" + token);
                        // 处理 token ，创建对应的线程  ,工厂处理
                        CmdWatchedTimerTaskRecord timer3 = new CmdWatchedTimerTaskRecord(cont, token,
                                3, cmdHandlerFirst,
                                deviceId);
                        CmdWatchedTimer watcherSecond3 = new CmdWatchedTimer(
                                token);
                        watcherSecond3.schedule(timer3, 35 * 1000,
                                30 * 1000);
                        CmdWatcherSecond.Instance().add(watcherSecond3);
                        break;
                    case recoreFinish: // 录音结束，录音成功，u下载成功
                        if (msg.arg1 == 1) {
                            Message msg3 = new Message();
                            msg3.copyFrom(msg);
                            sendMessageToUi(msg3);
                            CmdWatcherSecond.Instance().notifyWatched(token);
                            // Recording cases remove from CmdWatcherFirst, while location cases
                            // remove from CmdWatcherFirstSms.
                            CmdWatcherFirst.Instance().remove(token);
                            cmdHandlerFirst.getLooper().quit(); // 自己 cancel自己
                        } else if (msg.arg1 == -2) {
                            Bundle bundle = msg.getData();
                            // A missing needTry key reads as false, so a failure without it is
                            // treated as final.
                            boolean b = bundle.getBoolean("needTry");
                            if (!b) {
                                Message msg4 = new Message();
                                msg4.copyFrom(msg);
                                sendMessageToUi(msg4);
                                CmdWatcherSecond.Instance().notifyWatched(token);
                                CmdWatcherFirst.Instance().remove(token);
                                cmdHandlerFirst.getLooper().quit(); // 自己 cancel自己
                            }

                        }
                        break;
                    // Unlike the case for 4, the cases for -1, -12 and -13 do not quit the looper,
                    // so the thread keeps running.
                    case -1: // 短信之前就失败
                        sendEmptyMessageToUi(net);
                        CmdWatcherSecond.Instance().notifyWatched(token);
                        CmdWatcherFirstSms.Instance().remove(token);

                        break;
                    case 4: // 处理 -- first 的网络失败
                        sendEmptyMessageToUi(4);
                        CmdWatcherSecond.Instance().notifyWatched(token);
                        CmdWatcherFirst.Instance().remove(token);
                        cmdHandlerFirst.getLooper().quit(); // 自己 cancel自己
                        break;
                    case -12: // 已经被占用
                        sendEmptyMessageToUi(otherError);
                        CmdWatcherSecond.Instance().notifyWatched(token);
                        CmdWatcherFirstSms.Instance().remove(token);
                        break;
                    case -13: // 短信 --第一个 10 秒定时器超时
                        sendEmptyMessageToUi(-13);
                        CmdWatcherSecond.Instance().notifyWatched(token);
                        CmdWatcherFirstSms.Instance().remove(token);
                        break;


                    default:
                        break;
                }
            }

        };
        // The SMS task runs before Looper.loop, so its result reaches this thread only through
        // cmdHandlerFirst.
        switch (cmdkind) {
            case cmd_startLocOnce:

                cmd_LocOnce(); // 手动短信，单次定位
                break;
            case cmd_startLocMore: // 主动监护

                cmd_LocMore(); // 短信 ，PDE定位
                break;
            case cmd_startRecOnce: // 手动短信 录音

                cmd_RecOnce(); //短信点击
                break;
        }
        Looper.loop();

    }


    private void cmd_RecOnce() {

        new SendSmsTask(deviceId, SendSmsTask.RECORD).execute();

    }

    private void cmd_LocMore() {

        new SendSmsTask(deviceId, SendSmsTask.URGENT_LOC).execute();
    }

    /**
     * 单次发送短信，获取当前 手表的定位 ，第一步，获取短信 token
     */
    private void cmd_LocOnce() {
        LogUtils.e(TAG, "cmd_LocOnce");
        new SendSmsTask(deviceId, SendSmsTask.NORMAL_LOC).execute();
    }


    private void sendMessageToUi(Message msg) {
        // Results for a device that is no longer the current one are dropped, so the UI only shows
        // the selected device.
        if (handlerUi != null && deviceId.equals(BearApplication.deviceId)) {
            handlerUi.sendMessage(msg);
        }
    }

    private void sendEmptyMessageToUi(int what) {
        // 发送到UI
        if (handlerUi != null && deviceId.equals(BearApplication.deviceId)) {
            handlerUi.sendEmptyMessage(what);
        }
    }

    /**
     * Called when the SMS is confirmed; it cancels the 10 s timeout and starts the polling for
     * this command kind.
     */
    public void susccessSmsRecive() { // 追踪一次性短信
        if (!isRunning) {

            isRunning = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // The UI receives -15 on success, or -14 if cmdkind is unknown.
            reason = -15; // 短信成功，短信错误
            if (cmdkind == cmd_startLocOnce) {
                // cmdHandlerFirst is only assigned in run, so this assumes the thread has started.
                cmdHandlerFirst.sendEmptyMessage(cmd_startLocOnce);
            } else if (cmdkind == cmd_startLocMore) {
                cmdHandlerFirst.sendEmptyMessage(cmd_startLocMore);
            } else if (cmdkind == cmd_startRecOnce) {
                cmdHandlerFirst.sendEmptyMessage(cmd_startRecOnce);
            } else {
                reason = -14; // 短信成功，单网络错误
            }
            sendEmptyMessageToUi(reason);
        }
    }

    /**
     * Reached from the 10 s timer thread; isRunning is a plain field, so a race with
     * susccessSmsRecive is possible.
     */
    public void failSmsRecive() {
        if (!isRunning) {
            isRunning = true;
            CmdWatcherFirstSms.Instance().remove(token);
            reason = -14; // 短信成功，单网络错误
            sendEmptyMessageToUi(-14);
        }
    }

    /**
     * 异步任务类，进行短信发送
     **/
    class SendSmsTask extends
            AsyncTask<String, Void, CSSResult<Integer, String>> {

        private String dev;
        private String locationType;
        public static final String NORMAL_LOC = "normal_loc";
        public static final String URGENT_LOC = "urgent_loc";//紧急定位
        public static final String RECORD = "record";

        public SendSmsTask(String dev, String locationType) {

            this.dev = dev;
            this.locationType = locationType;
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params) {
            // Runs off the main thread; the true flag is passed to getSmsTk as given.
            return HttpUtils.newInstance(cont).getSmsTk(dev, true);
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result) {
            // A null result ends the flow silently, and the UI gets no message.
            if (result == null) {
                return;
            }
            LogUtils.e("result.getStatus()", "" + result.getStatus() + "");
            if (result.getStatus() != 200) {
                reason = net; // 网络失败
                sendEmptyMessageToUi(reason);

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result.getResp());
                    String tk_sn = jsonObject.getString("tk_sn");
                    // tk_sn is hex, e.g. "1a" gives 26, and token holds the decimal form "26". The
                    // raw hex string still goes into the SMS text.
                    server_token = Long.parseLong(tk_sn, 16);
                    token = String.valueOf(server_token);
                    LogUtils.e(TAG, "token = " + token);
                    String mobile = BearApplication.simCode;
                    // SMS body is type:type:hex token, for example "record:record:1a".
                    String str = this.locationType + ":" + this.locationType
                            + ":" + tk_sn;
                    LogUtils.wtf(TAG, "server_token=" + server_token + "    simCode=" + mobile + "  tk=" + str);
                    Bundle bdle = new Bundle();
                    bdle.putString("tag", "RealTimeTrackFragment");
                    bdle.putString("msg", "location");
                    bdle.putString("token", token);
                    TelUtils.sendMsmToWatch(cont, mobile, str, bdle);
                    LogUtils.e(TAG, "sms send wait for report");

                    // 将cmdWatchedFirstSms -- save to "CmdWatcherFirstSms" 指令队列
                    CmdWatcherFirstSms.Instance().add(cmdWatchedFirstSms);
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // After 10 s with no confirmation, failSmsRecive runs on the Timer thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LogUtils.e(TAG, "timer timeout");
                            failSmsRecive();
                        }
                    }, 10000); // 10秒延迟

                } catch (JSONException e) {
                    reason = -14; // 短信错误
                    sendEmptyMessageToUi(reason);
                    e.printStackTrace();
                } catch (Exception e) {
                    reason = -14;
                    sendEmptyMessageToUi(reason);
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

    }
}
