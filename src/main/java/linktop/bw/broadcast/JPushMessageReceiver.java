/*
 * Handles JPush custom messages. A message whose text contains "custom:" is passed whole to a
 * custom-message controller on a new thread. Otherwise the extra JSON is parsed into a
 * PushMsgContent, and the middle segment of its "cb" field, read as a PushCb name, picks the
 * handler; most handlers run as Runnables on fresh threads. One GeocodeSearch, created lazily per
 * receiver instance, is shared with the location handlers. An unbind clears per-device settings
 * and removes the device from DevListUtil's shared list and map. It then switches the current
 * device or opens the guest screen, refreshes the list and posts "checkDevList" on RxBus.
 */
package linktop.bw.broadcast;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.jdkids.R;
import com.zxing.view.ModifySimCodeWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.GuestActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.controller.PushCb;
import linktop.bw.controller.PushCustomMessageController;
import linktop.bw.controller.PushLocationController;
import linktop.bw.controller.PushPayMsgCotroller;
import linktop.bw.controller.PushRecord_DrivingController;
import linktop.bw.controller.PushRecord_ListenerController;
import linktop.bw.controller.PushReportController;
import linktop.bw.controller.PushSsyMsgCotroller;
import linktop.bw.controller.PushSystemMsgController;
import linktop.bw.controller.PushULocCotroller;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.DelDevInfo;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.HttpUtils;
import utils.nets.UploadDevInfoRunnable;
import utils.objects.Device;
import utils.objects.PushMsgContent;
import utils.objects.RxBus;
import utils.objects.RxMsg;

public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {

    public static final String ACTION_BIND_SUCCESS = "com.zendatro.jdkids.bind_success";
    public static final String EXTRA_DEVID = "devid";
    public static final String TAG = "JPushMessageReceiver";
    /**
     * Created on the first non-custom message and reused after that; handlers get this reference,
     * so it must exist before updateContent runs.
     */
    public GeocodeSearch geocodeSearch;
    private Handler mHandler = new Handler();
    /**
     * Holds only the most recently started handler thread; each dispatch replaces it.
     */
    private Thread thread;

    private void updateContent(Context context, String pushMsgContent) {
        // Rebuilds the CSS API client in the shared HttpUtils, if it has none, before any handler
        // can use it.
        if (HttpUtils.newInstance(context).isCSSApiIsNull()) {
            HttpUtils.newInstance(context).newCSSApi();
        }

        PushMsgContent pushContent = new PushMsgContent();
        packPushContent(pushMsgContent, pushContent);

        String pid = pushContent.getId();
        String cb = pushContent.getOperation();
        LogUtils.wtf("**********updateContent", "*******************************cb:" + cb);
        // An empty operation, e.g. from "cb" = "1::x", ends handling without showing any message.
        if (TextUtils.isEmpty(cb)) {
            return;
        }
        try {
            // valueOf throws for a name that is not a PushCb constant. The catch then shows the
            // content as a generic system message, as it does for any exception a handler throws
            // inside this switch. Example: "1:urgent_loc:t" gives operation "urgent_loc", which
            // goes to PushULocCotroller.
            PushCb pushCb = PushCb.valueOf(cb);
            switch (pushCb) {
                case new_sim_loc:
                    ModifySimCodeWindow.getInstance(context, pid).showMessageWindow();
                    break;
                // These operations fall through to break and get no handling here.
                case voice:
                case sos_loc:
                case hello_loc:
                case charging:
                case bi_bin:
                case destroy_loc:
                    break;
                case urgent_loc:
                    PushULocCotroller.getInstance().insertMsg(context, pushContent, geocodeSearch);
                    break;
                case pay_order:
                case pay_balance:
                    PushPayMsgCotroller payHandle = new PushPayMsgCotroller(context, pushContent);
                    thread = new Thread(payHandle);
                    thread.start();
                    break;
                case upgrade_avl:
                case attend_loc:
                case arrive:
                case leave:
                case unk_zone_move:
                case unk_zone_stay:
                case low_bat:
                    PushSsyMsgCotroller push = new PushSsyMsgCotroller(context, pushContent);
                    thread = new Thread(push);
                    thread.start();
                    break;
                case hello_record:
                case sos_record:
                    PushRecord_DrivingController drivingHandle = new PushRecord_DrivingController(context, pushContent);
                    thread = new Thread(drivingHandle);
                    thread.start();
                    break;
                case record:
                case record_loc:
                    PushRecord_ListenerController locationHandler = new PushRecord_ListenerController(context, pushContent,geocodeSearch);
                    thread = new Thread(locationHandler);
                    thread.start();
                    break;
                case bind:
                    Intent intent = new Intent(ACTION_BIND_SUCCESS).putExtra(EXTRA_DEVID, pid);
                    context.sendBroadcast(intent);
                    break;
                case cmd_report:
                    PushReportController reportController = new PushReportController();
                    thread = new Thread(reportController);
                    // The controller gets its context and content before start so that its run
                    // sees them; the Thread above was only created, not started.
                    reportController.setRepord(context, pushContent);
                    thread.start();
                    break;
                case normal_loc:
                case wifi_loc:
                    PushLocationController locationController = new PushLocationController(context, pushContent);
                    locationController.setGeo(geocodeSearch);
                    thread = new Thread(locationController);
                    thread.start();
                    break;
                case unbind:
                    // The message is shown first, then the device's tips and command-mode settings
                    // are cleared for both outcomes. Whether the app still counts the device as
                    // bound chooses the unbind path, which also resets the device record, over the
                    // unfollow path.
                    new PushSystemMsgController().showPushMsg(context, pushContent);
                    String devId = pushContent.getId();
                    boolean isHasDev = BearApplication.getInstance().isBindDev(devId);
                    SPUtils.useropenTips(context, devId);//SP存储设备开启提示
                    SPUtils.cleanCmdMode(context, devId);
                    if (isHasDev) {
                        unbindDeviceSuccess(context, devId);
                    } else {
                        unfollowSuccess(context, devId);
                    }
                    break;
                default:
                    new PushSystemMsgController().showPushMsg(context, pushContent);
                    break;
            }
        } catch (Exception e) {
            LogUtils.wtf("pushMsg cb", "pushMsgContent = " + pushContent.toString());
            new PushSystemMsgController().showPushMsg(context, pushContent);
        }
    }

    /**
     * optString yields "" for missing keys, so absent fields become empty strings rather than
     * errors. Example: "2:arrive:abc" gives status "2", operation "arrive" and tk "abc", and
     * segments after the third are ignored. Fields set before a failing split keep their values,
     * and malformed JSON sets nothing.
     */
    private void packPushContent(String pushMsgContent, PushMsgContent pushContent) {
        try {
            JSONObject pushJson = new JSONObject(pushMsgContent);
            String cb = pushJson.optString("cb");
            pushContent.setTitle(pushJson.optString("title"));
            pushContent.setDes(pushJson.optString("description"));
            pushContent.setId(pushJson.optString("id"));
            pushContent.setCb(pushJson.optString("cb"));
            pushContent.setF(pushJson.optString("f"));
            // "cb" is expected as status:operation:tk; fewer parts throw an array index error,
            // which the catch takes like bad JSON.
            pushContent.setStatus(cb.split(":")[0]);
            pushContent.setOperation(cb.split(":")[1]);
            pushContent.setTk(cb.split(":")[2]);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    //初始化查询
    private void initGeoSearch(Context context) {
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(context);
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // The extra carries the JSON payload; the message body is only checked for the "custom:"
        // marker and, when that is present, forwarded in full without the geocoder setup or JSON
        // path.
        String msg = customMessage.extra;
        String custom = customMessage.message;
        LogUtils.e("当前消息", custom);
        if (custom.contains("custom:")) {
            updateCustomMessage(context, custom);
            return;
        }
        initGeoSearch(context);
        updateContent(context, msg);
    }

    /**
     * 更新定制化消息
     * @param context
     * @param content
     */
    private void updateCustomMessage(Context context, String content) {
        PushCustomMessageController customMessageController = new PushCustomMessageController(context, content);
        thread = new Thread(customMessageController);
        thread.start();
    }

    public static String encodingtoStr(String str) {
        final String regEx = "(\\\\u(\\p{XDigit}{4}))";
        Pattern compile = Pattern.compile(regEx);
        Matcher matcher = compile.matcher(str);
        while (matcher.find()) {
            int i = Integer.parseInt(matcher.group(2), 16);
            char ch = (char) i;
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    // 解绑成功
    protected void unbindDeviceSuccess(Context context, String devId) {
        DelDevInfo.del(context, devId);//删除设备未读消息数
        SPUtils.setWhiteList(context, devId, false);
        LogUtils.e("--DevManage--", "unbindDevId: " + devId);
        ToastUtil.show(context, BearApplication.getInstance().getString(R.string.Unbind_auto));
        // Builds a reset record for the device, with owner fields null, time format "24", cmdmode
        // "1" and cmdtime "0", and uploads it on the shared event pool. The upload is only queued,
        // so AdapterUpdate runs without waiting for it.
        Device device = new Device.Builder(context, devId)
                .admin(null)
                .birthday(null)
                .grade(null)
                .nameOfKid(null)
                .qrCode(null)
                .receipt(null)//家长手机号
                .sex(null)
                .timeFormat("24")
                .cmdmode("1")
                .cmdtime("0")
                .build();
        EventHandlingPoolUtils.newInstance().execute(
                new UploadDevInfoRunnable(context, device, null));
        AdapterUpdate(context, devId);
    }

    //取消关注成功
    protected void unfollowSuccess(Context context, String devId) {
        DelDevInfo.del(context, devId);//删除设备未读消息数
        LogUtils.e("--DevManage--", "unbindDevId: " + devId);
        ToastUtil.show(context, BearApplication.getInstance().getString(R.string.abolish_concern_auto));
        AdapterUpdate(context, devId);
    }

    private void AdapterUpdate(Context context, String devId) {
        // Mutates DevListUtil's list and map in place, so every holder of those references sees
        // the device gone. If devices remain, the first one becomes current. If none remain and
        // MainActivity is on top, the guest screen opens and the open activities finish. The
        // refresh and the "checkDevList" post follow in every case.
        ArrayList<String> devIdList = DevListUtil.getInstance().pidList;
        HashMap<String, Device> pidMap = DevListUtil.getInstance().deviceMap;
        devIdList.remove(devId);
        pidMap.remove(devId);
        if (devIdList.size() > 0) {//用户仍有其他设备，切换到列表中的第一个设备
            BearApplication.getInstance().setCurrentDevice(devIdList.get(0));
        }
        if (devIdList.size() <= 0) {
            // 当前app没有绑定设备
            if (isForeground(context, MainActivity.class.getName())) {
                // 从mainActivity返回，跳转到游客界面
                Intent intent = new Intent(context, GuestActivity.class);
                intent.putExtra("login_no_dev", true);
                // NEW_TASK is needed because startActivity is called with a receiver's context
                // rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                BearApplication.getInstance().finishActivities();
            }
        }
        DevListUtil.getInstance().refresh(context,false);
        RxMsg msg = new RxMsg("checkDevList",null);
        RxBus.getIntance().post(msg);
    }

    //判断app是否在前台运行
    public static boolean isForeground(Context context, String activityName) {
        // Compares the top activity of the first task from getRunningTasks(1) with the given class
        // name; a null context, an empty name or an empty task list gives false.
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (activityName.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
