/*
 * Wraps a single CSSApi client in a process-wide singleton and gives one method per server
 * operation. Most methods fill a string-keyed HashMap body and pass it, together with DEVICE_TYPE
 * and one of the command constants below, to a CSSApi entry point. Those entry points are control,
 * resource, dev, account, syncToServer or syncFromServer, download/upload, or
 * generalHttpGet/generalHttpPost. Call newInstance first. After that, either SetUserInfo supplies
 * the account, or checkCSSApi rebuilds the client from the credentials SetUserInfo stored earlier.
 * The client is cached in mcssApi and shared by every call until nullCssApi clears it.
 */
package utils.nets;

import android.content.Context;
import android.os.Build;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.UploadParam;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.Utils;

/**
 * The constructor is private, so instances come only from newInstance, and all request methods
 * share the one mcssApi client held here.
 */
public class HttpUtils {
    /**
     * Prepended to a device id to form the sync type for award data; for example, did "123" gives
     * the type "aw_123".
     */
    private static final String AW_PREFIX = "aw_";
    public static final String CMD_REPORT = "cmd_report";
    public static final String INVITE = "invite";
    public static final String PROFILE = "profile";
    public static final String ALIAS = "alias";
    public static final String DEVLIST = "list";
    public static final String UNBIND = "unbind";
    public static final String SZ_EVENTS = "sz_events";
    public static final String VOC_METAS = "voc_metas";
    public static final String VOC_STUDY = "voc_study";
    public static final String TK_SN = "tk_sn";
    public static final String PATCH_TID = "patch_tid";
    public static final String VERIFY_IOT = "verify_iot";
    public static final String BIND = "bind";
    public static final String UNBIND_PUSH = "unbind_push";
    public static final String BIND_PUSH = "bind_push_2";
    public static final String BIND_ID = "bind_pid";
    public static final String FOLLOW_REQ = "follow_req";
    public static final String QR_VIEW = "qr_review";
    public static final String CHECK_FOLLOW_VAL_CODE = "check_follow_val_code";
    public static final String DEACTIVE = "deactive";
    public static final String PWD_LOST = "pwd_lost";
    public static final String PWD_NEW = "pwd_new";
    public static final String RECORD_LOC = "record_loc";
    public static final String GPS_LOC = "gps_loc";
    public static final String GPS_HISTORY = "gps_history";
    public static final String TIME_FORMAT = "time_format";
    public static final String REC_MNF_MULTI = "rec_mnf_multi";
    private static final String DEV_ALIAS = "dev_alias";
    public static final String UPDATE_ZONE = "update_zone";
    public static final String AUTO_LOC = "auto_loc";
    public static final String NORMAL_LOC = "normal_loc";
    public static final String WIFI_LOC = "wifi_loc";
    private static final String REMOTE_UPGRADE = "cfm_upgrade";
    private static final String SMP_CFG = "smp_cfg";
    public static final String RECORD = "record";
    public static final String EMEGENCY_LOC = "urgent_loc";
    public static final String SEC_ZONE = "seczone";
    private static final String INFO = "info";
    public static final String BonusStat = "bonus_stat";
    public static final String BONUS_INCRE = "bonus_incre";
    public static final String BONUS_TOP = "bonus_top";
    public static final String STAT_STEP = "stat_steps";
    public static final String STAT_STEPS_WITH_DATE = "stat_steps_with_date";
    public static final String PSM_MODE = "psm_mode";
    public static final String PRIORITY_NET = "priority_net";
    public static final String SLEEP_MODE = "sleep_mode";
    private static final String AUTO_LOC_PARAMS = "auto_loc_params";
    private static final String SET_AUTO_LOC_PARAMS = "set_auto_loc_params";
    /**
     * Passed as the device-type argument of every control, resource, sync, download and upload
     * call, and written into the devType field of DownloadParam and UploadParam.
     */
    public static final String DEVICE_TYPE = "pt30";
    /**
     * MSG_LOGS and MONITOR_LOGS hold the same value. getMsgLogUtilss and getMonitorLogUtilss both
     * send MSG_LOGS and differ only in the "type" field.
     */
    public static final String MSG_LOGS = "logs";
    public static final String CUS_WL_MULTI = "cus_wl_multi";
    public static final String TALK_TO_WATCH = "hello_lt";
    public static final String FILE_TK = "file_tk";
    private static final String FIND_DEV = "find_dev";
    public static final String MEMBERS = "members";
    public static final String SHUTDOWN = "shutdown";
    public static final String MONITOR_LOGS = "logs";
    public static final String TIMELINE = "timeline";
    public static final String GETRECORD = "record_manifest";
    public static final String SOS_RECORD = "sos_record"; // SOS求助
    public static final String HELLO_RECORD = "hello_record"; // hello 对讲
    public static final String HELLO_RECORD_LIST = "hello_record_list"; // 获取聊天记录的key
    /**
     * Set once by newInstance. SetUserInfo and newCSSApi return this field for chaining; it is the
     * same object as this, because the constructor is reached only from newInstance.
     */
    private static HttpUtils httpUtils;
    /**
     * Kept from the first newInstance call; contexts passed to later newInstance calls are
     * ignored.
     */
    private Context context;
    /**
     * Created lazily, either by SetUserInfo or by the first checkCSSApi call. nullCssApi sets it
     * back to null, and the next request then rebuilds it from stored credentials.
     */
    private CSSApi mcssApi;
    private HttpUtils(Context context) {
        this.context=context;
    }

    public static final String ACCOUNT_FILE_ID = "account_pt30";// 用户头像key
    public static final String HEAD_IMG_FILE_ID = "head_image_pt30";//手表头像key

    /**
     * 创建一个cssapi （api key）
     * @param userId
     * @param pwd
     * @return
     */
    public  HttpUtils SetUserInfo(String userId, String pwd) {
        // setupUser runs on every call. Building the client and storing the credentials happen
        // only while mcssApi is null, so a second user passed in while a client exists keeps the
        // old client until nullCssApi is called.
        CssHttpUtils.getInstance(context).setupUser(userId, pwd);
        if (mcssApi == null){
            mcssApi = new CSSApi(context, BearApplication.getInstance().appKey, BearApplication.getInstance().appSecret,
                    userId, pwd);
            // The password key is derived from the user id through MiscUtil.getNumber, while the
            // user id itself goes under the fixed key "_userI". This lets checkCSSApi read the id
            // first, derive the same prefix, and then find the password.
            String prefix = MiscUtil.getNumber(userId);
            SPUtils.storeAccountString(context, "_userI", userId);
            SPUtils.storeAccountString(context, prefix + "_passW", pwd);
        }
        // Returns the singleton so calls can be chained.
        return httpUtils;
    }

    /**
     * 创建一个cssapi （api key）
     * @return
     */
    public HttpUtils newCSSApi() {
        // Only makes sure a client exists; the client itself is not returned.
        checkCSSApi();
        return httpUtils;
    }

    /**
     * Every request method reaches the server through here. If no client exists, one is built from
     * the user id and password that SetUserInfo wrote through SPUtils, using the application's
     * appKey and appSecret. Because a constructor result is never null, the returned value is
     * non-null unless construction throws.
     */
    private CSSApi checkCSSApi(){
        if (mcssApi == null){
            String userId = SPUtils.getAccountString(context, "_userI");
            String prefix = MiscUtil.getNumber(userId);
            String pwd = SPUtils.getAccountString(context, prefix + "_passW");
            mcssApi = new CSSApi(context,
                    BearApplication.getInstance().appKey,
                    BearApplication.getInstance().appSecret,
                    userId, pwd);
        }
        return mcssApi;
    }

    /**
     * 创建一个cssapi （api key）
     * @param userId
     * @param pwd
     * @return
     */
    private  CSSApi checkCSSApi(String userId, String pwd) {
        // Unlike SetUserInfo, this does not call setupUser or persist the credentials, and it
        // ignores them when a client already exists.
        if (mcssApi == null){
            mcssApi = new CSSApi(context, BearApplication.getInstance().appKey, BearApplication.getInstance().appSecret,
                    userId, pwd);
        }
        return mcssApi;
    }

    /**
     * 创建getInstance
     * @param context
     * @return
     */
    public static HttpUtils newInstance(Context context) {
        // Lazy creation: the first caller's context is kept, and later calls return the same
        // instance regardless of the context they pass.
        if (httpUtils == null) {
            httpUtils = new HttpUtils(context);
        }
        return httpUtils;
    }

    /**
     * 初始化回调接口
     *
     * @param callback
     */
    public void registerCallBack(HttpAsyncCallBack callback) {
        WeakReference<HttpAsyncCallBack> weakReference = new WeakReference<>(callback);
        // The callback is registered on whichever client checkCSSApi returns, creating that client
        // first if needed.
        checkCSSApi().registerCallback(weakReference.get());
    }

    /**
     * 取消注册回调接口（当前不做任何操作）
     *
     * @param hcb
     */
    public void unregisterCallBack(HttpAsyncCallBack hcb) {
    }

    /**
     * 获取token
     *
     * @return
     */
    public CSSResult<Integer, String> getToken() {
        // An account request named "token" with no body, run with the sync flag set to true.
        return checkCSSApi().account("token", null, true);
    }

    //    **********************************获取定位**************************************//

    /**
     * 开启GPS立即定位
     *
     * @param did
     * @param payload
     * @return
     */
    public CSSResult<Integer, String> startGPSLocOnce(String did, boolean payload) {
        // The payload argument is passed in the position the other methods use for the sync flag,
        // and no body is sent.
        return checkCSSApi().control(DEVICE_TYPE, did, HttpUtils.NORMAL_LOC, null, payload);
    }

    /**
     * wifi辅助定位
     *
     * @param id
     * @return
     */
    public CSSResult<Integer, String> getWifiLoc(String id) {
        // A WIFI_LOC control request with no body and sync set to true.
        return checkCSSApi().control(DEVICE_TYPE, id, HttpUtils.WIFI_LOC, null, true);
    }

    /**
     * 远程升级
     *
     * @return
     */
    public CSSResult<Integer, String> remoteUpgrade(String devid) {
        // Sends REMOTE_UPGRADE with no body.
        return checkCSSApi().control(DEVICE_TYPE, devid, HttpUtils.REMOTE_UPGRADE, null, true);
    }
    /**
     * 最新升级
     *
     * @return
     */
    public CSSResult<Integer, String> setSetting(String pid) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        // Sends a fixed act/value pair through SMP_CFG to the device identified by pid.
        paraMap.put("act", "gs_rmupdt");
        paraMap.put("value", "0");
        return checkCSSApi().control(DEVICE_TYPE, pid, HttpUtils.SMP_CFG, paraMap, true);
    }
    /**
     * 录音
     *
     * @param did
     * @param len
     * @return
     */
    public CSSResult<Integer, String> startRecord(String did, int len, boolean sync) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        // len is sent as its decimal string, so 15 becomes "15".
        paraMap.put("len", String.valueOf(len));
        return checkCSSApi().control(DEVICE_TYPE, did, HttpUtils.RECORD, paraMap, sync);
    }

    /**
     * 紧急定位接口
     *
     * @param did
     * @param len
     * @return
     */
    public CSSResult<Integer, String> startEmergencyLoc(String did, int len, boolean sync) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        // Builds the same body shape as startRecord, but sends it under EMEGENCY_LOC.
        paraMap.put("len", String.valueOf(len));
        return checkCSSApi().control(DEVICE_TYPE, did, HttpUtils.EMEGENCY_LOC, paraMap, sync);
    }

    /**
     * 安全区域设置
     *
     * @param did
     * @param body
     * @return
     */
    public CSSResult<Integer, String> setSafeZone(String did, HashMap<String, String> body) {
        // The caller's map is sent unchanged as the SEC_ZONE body; getSafeZone reads the same key
        // back through resource.
        return checkCSSApi().control(DEVICE_TYPE, did, HttpUtils.SEC_ZONE, body, true);
    }

    /**
     * 关机
     * @param did
     * @return
     */
    public CSSResult<Integer, String> shutdownDevice(String did){
        // getTime is in milliseconds, so 60 * 1000 * 3 = 180000 ms puts ok_until three minutes
        // after the current time. ConvertUtil formats it and it is sent along with up_close "0".
        String okUntil = ConvertUtil.convertToServerT(new Date().getTime() + 60 * 1000 * 3);
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("up_close", "0");
        paraMap.put("ok_until", okUntil);
        return checkCSSApi().control(DEVICE_TYPE, did, HttpUtils.SHUTDOWN, paraMap, true);
    }
    /**
     * 声音指纹
     * @param devid
     * @param index
     * @return
     */
    public  CSSResult<Integer, String> voc_study(String devid,String index){
        HashMap<String, String> body = new HashMap<String, String>();
        // index is forwarded unchanged as the "range" field.
        body.put("range", index);
        return checkCSSApi().control(DEVICE_TYPE, devid, HttpUtils.VOC_STUDY,body, true);
    }
    /**
     * 获取一次定位
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> getGPSLoc(String did, boolean sync) {
        // A resource read of GPS_LOC with no body; the overload below adds a token field to the
        // same request.
        return checkCSSApi().resource(DEVICE_TYPE, did, HttpUtils.GPS_LOC, null, sync);
    }

    public CSSResult<Integer, String> getGPSLoc(String did, String token, boolean sync) {
        HashMap<String,String> body = new HashMap<String,String>();
        body.put("token",token);
        return checkCSSApi().resource(DEVICE_TYPE, did, HttpUtils.GPS_LOC, body, sync);
    }

    /**
     * 获取GPS轨迹
     *
     * @param did
     * @param start
     * @param end
     * @return
     */
    public CSSResult<Integer, String> getGPSHistory(String did, String start, String end, boolean sync) {
        // start and end are sent as given, with no date conversion, under the keys "begin" and
        // "end".
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("begin", start);
        paraMap.put("end", end);
        return checkCSSApi().resource(DEVICE_TYPE, did, HttpUtils.GPS_HISTORY, paraMap, sync);
    }

    /**
     * 获取时间线
     *
     * @param did
     * @param start
     * @param sync
     * @return
     */
    public CSSResult<Integer, String> timeline(String did, int start, boolean sync) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        // start is concatenated into a string, so 0 becomes "0".
        paraMap.put("start", "" + start);
        return checkCSSApi().resource(DEVICE_TYPE, did, HttpUtils.TIMELINE, paraMap, sync);
    }

    /**
     * 获取通话录音
     *
     * @param did
     * @param token
     * @param sync
     * @return
     */
    public CSSResult<Integer, String> getAudioResource(String did, String token, boolean sync) {
        if (checkCSSApi() == null && !sync)
            return null;
        HashMap<String, String> body = new HashMap<>();
        body.put("token", token);
        // Reads GETRECORD, the record manifest, for the file identified by token.
        return checkCSSApi().resource(DEVICE_TYPE, did, GETRECORD, body, sync);
    }

    /**
     * 提交手表号码
     *
     * @param no
     * @param did
     * @return
     */
    public CSSResult<Integer, String> sendWatchNum(String no, String did) {
        // The QR-based form sends the device code as "qr". The overload below identifies the
        // device by pid and ak instead; both go to PATCH_TID through dev.
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("no", no);
        paraMap.put("qr", did);
        return checkCSSApi().dev(PATCH_TID, paraMap, true);
    }

    public CSSResult<Integer, String> sendWatchNum(String no, String pid, String ak) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("no", no);
        paraMap.put("pid", pid);
        paraMap.put("ak", ak);
        return checkCSSApi().dev(PATCH_TID, paraMap, true);
    }

    /**
     * 获取短信TK
     *
     * @param did
     * @param sync
     * @return
     */
    public CSSResult<Integer, String> getSmsTk(String did, boolean sync) {
        if (checkCSSApi() == null && !sync)
            return null;
        // A TK_SN resource read with no body.
        return checkCSSApi().resource(DEVICE_TYPE, did, TK_SN, null, sync);
    }

    /**
     * 手表同步白名单指令
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> updateWhiteList(String did) {
        HashMap<String, String> body = new HashMap<String, String>();
        // Shares UPDATE_ZONE with updateZone. The "fn" field selects the whitelist, and this call
        // runs with sync true, while updateZone uses fn "attend" and sync false.
        body.put("fn", "whitelist");
        return checkCSSApi().control(DEVICE_TYPE, did, UPDATE_ZONE, body, true);
    }

    /**
     * 定位省电模式
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> locPowerSaveMode(String did) {
        // The three loc*Mode methods send the same SET_AUTO_LOC_PARAMS command with p "0". They
        // differ only in the c and g values: 1800, 600 and 300. locMode reads the current values
        // back through AUTO_LOC_PARAMS.
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("p", "0");
        body.put("c", "1800");
        body.put("g", "1800");
        return checkCSSApi().control(DEVICE_TYPE, did, SET_AUTO_LOC_PARAMS, body, true);
    }

    public CSSResult<Integer, String> locCommonMode(String did) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("p", "0");
        body.put("c", "600");
        body.put("g", "600");
        return checkCSSApi().control(DEVICE_TYPE, did, SET_AUTO_LOC_PARAMS, body, true);
    }

    public CSSResult<Integer, String> locPerformanceMode(String did) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("p", "0");
        body.put("c", "300");
        body.put("g", "300");
        return checkCSSApi().control(DEVICE_TYPE, did, SET_AUTO_LOC_PARAMS, body, true);
    }

    public CSSResult<Integer, String> locMode(String did) {
        // Reads AUTO_LOC_PARAMS with no body.
        return checkCSSApi().resource(DEVICE_TYPE, did, AUTO_LOC_PARAMS, null, true);
    }

    public CSSResult<Integer, String> editWhiteListMulti(String did, String json) {
        HashMap<String, String> body = new HashMap<String, String>();
        // The caller's JSON text is sent as a single "params" string and is not parsed here.
        body.put("params", json);
        return checkCSSApi().control(DEVICE_TYPE, did, CUS_WL_MULTI, body, true);
    }

    /**
     * 校验IOT设备
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> judgeSettingIOT(String did) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        // The one-argument form identifies the device by "qr". The two-argument form below sends
        // "pid" and "ak".
        paraMap.put("qr", did);
        return checkCSSApi().dev(VERIFY_IOT, paraMap, true);
    }

    /**
     * 校验IOT设备
     *
     * @param did
     * @param ak
     * @return
     */
    public CSSResult<Integer, String> judgeSettingIOT(String did, String ak) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("pid", did);
        paraMap.put("ak", ak);
        return checkCSSApi().dev(VERIFY_IOT, paraMap, true);
    }

    /**
     * 获取家庭成员
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> getFamilyMember(String did) {
        HashMap<String, String> body = new HashMap<String, String>();
        // Sends the device id as "id" to MEMBERS through dev.
        body.put("id", did);
        return checkCSSApi().dev(HttpUtils.MEMBERS, body, true);
    }

    /**
     * 获取手表的通话记录
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> getMsgLogUtilss(String did, int start) {

        HashMap<String, String> body = new HashMap<String, String>();
        // Type "1" selects this list. start is sent as the "id" field, so paging continues from
        // the id the caller passes.
        body.put("type", String.valueOf(1));
        body.put("id", String.valueOf(start));
        return checkCSSApi().resource(DEVICE_TYPE, did, MSG_LOGS, body, true);
    }

    /**
     * 获取手表的历史定位
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> getMonitorLogUtilss(String did, int start) {
        HashMap<String, String> body = new HashMap<String, String>();
        // Logs the start id before building a request with type "0".
        LogUtils.e("id  getMonitorLogUtilss " , start+"");
        body.put("type", String.valueOf(0));
        body.put("id", String.valueOf(start));
        return checkCSSApi().resource(DEVICE_TYPE, did, MSG_LOGS, body, true);
    }

    /**
     * 获取电子栅栏.
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> getSafeZone(String did) {
        return checkCSSApi().resource(DEVICE_TYPE, did, SEC_ZONE, null, true);
    }

    /**
     * 获取信息.
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> getDeviceInfo(String did) {
        // A resource read of INFO with no body.
        return checkCSSApi().resource(DEVICE_TYPE, did, INFO, null, true);
    }

    public CSSResult<Integer, String> getStepState(String did) {
        // Reads STAT_STEP with no body; getStepStateNew adds a "d" field and reads
        // STAT_STEPS_WITH_DATE.
        return checkCSSApi().resource(DEVICE_TYPE, did, STAT_STEP, null, true);
    }

    public CSSResult<Integer, String> getStepStateNew(String did, String time) {
        HashMap<String, String> body = new HashMap<String, String>();
        // time is forwarded unchanged as "d".
        body.put("d", time);
        return checkCSSApi().resource(DEVICE_TYPE, did, STAT_STEPS_WITH_DATE, body, true);
    }

    /**
     * 同步上传接口
     * @param did
     * @param type
     * @param fid
     * @param data
     * @return
     */
    public CSSResult<Integer, Boolean> syncToServer(String did, String type, String fid, byte[] data, int flag, boolean isUp) {
        // Both overloads pass true as the final argument. The five-argument form below fixes isUp
        // to false.
        return checkCSSApi().syncToServer(DEVICE_TYPE, did, type,fid, data, flag, isUp,true);
    }

    public CSSResult<Integer, Boolean> syncToServer(String did, String type, String fid, byte[] data, int flag) {
        return checkCSSApi().syncToServer(DEVICE_TYPE, did, type, fid, data, flag, false,true);
    }

    /**
     * 同步用头像下载
     * @param did
     * @param type
     * @param param
     * @param flag
     * @return
     */
    public CSSResult<Integer, byte[]> syncFromServer(String did, String type, byte[] param, int flag) {
        // param is a raw byte body, forwarded with the final flag true, as the award getters below
        // also do.
        return checkCSSApi().syncFromServer(DEVICE_TYPE, did, type, param, flag, true);
    }

    /**
     * 推送过程
     */
    public CSSResult<Integer, String> sendPushPara(HashMap<String, String> pushPara) {
        // Unlike most methods, this returns null when no client exists instead of building one.
        // The map is sent unchanged under BIND_PUSH.
        if (mcssApi == null) {
            return null;
        }
        return checkCSSApi().account(BIND_PUSH, pushPara, true);
    }

    /**
     * 推送
     */
    public CSSResult<Integer, String> sendPushPara(String regId) {
        if (checkCSSApi() == null)
            return null;
        // The body has three fields. "ver" joins the SDK level and device model, so level 29 with
        // model "X" gives "29,X". "args" joins "jpush", the JPUSH_APPKEY manifest value and regId
        // with commas.
        String phone = Build.MODEL;
        int mVersion = Build.VERSION.SDK_INT;
        HashMap<String, String> pushPara = new HashMap<String, String>();
        pushPara.put("os", "and");
        pushPara.put("ver", mVersion + "," + phone);
        String args = "jpush," + Utils.getMetaValue(context, "JPUSH_APPKEY") + "," + regId;
        pushPara.put("args", args);
        return checkCSSApi().account(BIND_PUSH, pushPara, true);
    }

    public CSSResult<Integer, String> unbindPush(HashMap<String, String> pushPara) {
        // The pushPara argument is not sent; UNBIND_PUSH goes out with a null body.
        return checkCSSApi().account(UNBIND_PUSH, null, true);
    }

    public CSSResult<Integer, String> getSZEvents(String did, boolean sync) {
        if (checkCSSApi() == null && !sync)
            return null;
        // Reads SZ_EVENTS with no body, honouring the caller's sync flag.
        return checkCSSApi().resource(DEVICE_TYPE, did, SZ_EVENTS, null, sync);
    }

    public CSSResult<Integer, String> getRecList(String did) {
        // Reads HELLO_RECORD_LIST with no body.
        return checkCSSApi().resource(DEVICE_TYPE, did, HELLO_RECORD_LIST, null, true);
    }

    /**
     * 绑定
     */
    public CSSResult<Integer, String> bindDevice(HashMap<String, String> pushPara) {
        // The caller's map is sent unchanged as the BIND body.
        return checkCSSApi().dev(HttpUtils.BIND, pushPara, true);
    }

    public CSSResult<Integer, String> bindDeviceByid(String pid, String ak){
        HashMap<String, String> paraMap = new HashMap<String, String>();
        // Binds by pid and ak through BIND_ID, the same pair that follow_req and sendWatchNum also
        // accept.
        paraMap.put("pid", pid);
        paraMap.put("ak", ak);
        return checkCSSApi().dev(HttpUtils.BIND_ID, paraMap, true);
    }
    /**
     * 更改手表别名
     */
    public CSSResult<Integer, String> sendAlias(HashMap<String, String> pushPara) {
        // The caller's map is forwarded unchanged under ALIAS.
        return checkCSSApi().dev(HttpUtils.ALIAS, pushPara, true);
    }

    /**
     * 解绑
     *
     * @param did
     */
    public int unbindDevice(String did) {
        // Delegates to unbindNunfollowDevice, so both return only the status code.
        return unbindNunfollowDevice(did);
    }

    /**
     * 解绑设备
     *
     * @param did
     * @return
     */
    public int unbindNunfollowDevice(String did) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        LogUtils.e("DemoApplication.getInstance().deviceId", "test " + did);
        paraMap.put("id", did);
        // Only the status is kept, and the rest of the CSSResult is dropped. The cast unboxes to
        // int, so a null status would throw NullPointerException.
        int code = (Integer) checkCSSApi().dev(UNBIND, paraMap, true).getStatus();
        return code;
    }

    /**
     * 获取设备列表
     */
    public CSSResult<Integer, String> deviceList() {
        // The same request as deviceListSync, but with the sync flag false.
        return checkCSSApi().dev(HttpUtils.DEVLIST, null, false);
    }

    /**
     * 同步获取设备列表
     */
    public CSSResult<Integer, String> deviceListSync() {
        return checkCSSApi().dev(HttpUtils.DEVLIST, null, true);
    }

    /**
     * *同步下载 文件开始
     */
    public byte[] downloadFile(String did, String id, String tk, String savePath) {
        // Passes the file id, token and save path straight to the client and returns the
        // downloaded bytes.
        return checkCSSApi().downloadFile(DEVICE_TYPE, did, id, tk, savePath);
    }

    public byte[] download(DownloadParam downloadPara) {
        // Writes DEVICE_TYPE into the caller's DownloadParam, so the object is changed before the
        // download runs.
        downloadPara.devType = DEVICE_TYPE;
        return checkCSSApi().download(downloadPara);
    }

    public byte[] downloadMultiFile(String params) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("params", params);
        // params is wrapped as the single "params" field.
        return checkCSSApi().downloadMultiFile(body);
    }

    public JSONObject downloadMultiTk(List<DownloadParam> downloadParams) {

        // Hands the list to downloadMultiFileTK unchanged and returns its JSON.
        return checkCSSApi().downloadMultiFileTK(downloadParams);
    }

    public String[] uploadFile(String did, String flag, String file_sn, byte[] data) {
        // Returns the client's String array unchanged.
        return checkCSSApi().uploadFile(DEVICE_TYPE, did, flag, file_sn, data);
    }

    /**
     * 同步上传 结束
     */

    public String[] upload(UploadParam upLoadParam, byte[] data) {
        // Overwrites devType on the caller's UploadParam before uploading.
        upLoadParam.devType = DEVICE_TYPE;
        return checkCSSApi().upload(upLoadParam, data);
    }

    /**
     * 批量获取文件信息
     *
     * @param did
     * @param params
     * @return
     */
    public CSSResult<Integer, String> getRecordFileInfos(String did, String params) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("params", params);
        // Requests several record manifests at once, sending params as one string under
        // REC_MNF_MULTI.
        return checkCSSApi().resource(DEVICE_TYPE, did, REC_MNF_MULTI, body, true);
    }

    //手表交互
    public CSSResult<Integer, String> babyInteraction(String did, String base64) {
        HashMap<String, String> body = new HashMap<String, String>();
        // The caller must already have encoded the text; it is sent as "txt" without further
        // encoding.
        body.put("txt", base64);
        return checkCSSApi().control(DEVICE_TYPE, did, TALK_TO_WATCH, body, true);
    }

    //邦德币/足迹
    public CSSResult<Integer, String> getBonusStat(String did) {
        // A BonusStat resource read with no body.
        return checkCSSApi().resource(DEVICE_TYPE, did, BonusStat, null, true);
    }

    public CSSResult<Integer, String> addBonus(String did, int count) {
        HashMap<String, String> body = new HashMap<String, String>();
        // addBonus and setBonusTop send the same "count" body under BONUS_INCRE and BONUS_TOP
        // respectively.
        body.put("count", String.valueOf(count));
        return checkCSSApi().control(DEVICE_TYPE, did, BONUS_INCRE, body, true);
    }

    public CSSResult<Integer, String> setBonusTop(String did, int count) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("count", String.valueOf(count));
        return checkCSSApi().control(DEVICE_TYPE, did, BONUS_TOP, body, true);
    }

    public CSSResult<Integer, String> follow_req(String devid) {
        HashMap<String, String> body = new HashMap<String, String>();
        // The device code is sent as "code". The overload below sends pid and ak instead.
        body.put("code", devid);
        return checkCSSApi().dev(FOLLOW_REQ, body, true);
    }

    public CSSResult<Integer, String> follow_req(String pid, String ak){
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("pid", pid);
        paraMap.put("ak", ak);
        return  checkCSSApi().dev(FOLLOW_REQ, paraMap, true);
    }

    public CSSResult<Integer, String> qr_view(String devid) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("id", devid);
        // Sends the device id as "id" under QR_VIEW.
        return checkCSSApi().dev(QR_VIEW, body, true);
    }

    public CSSResult<Integer, String> check_val_code(String uid, String devid, String code) {
        HashMap<String, String> body = new HashMap<String, String>();
        // The parameters map to the fields id (uid), account (devid) and val (code).
        body.put("id", uid);
        body.put("account", devid);
        body.put("val", code);
        return checkCSSApi().dev(CHECK_FOLLOW_VAL_CODE, body, true);
    }

    public CSSResult<Integer, String> applyNewPwd() {
        // An account request under PWD_LOST with no body.
        return checkCSSApi().account(PWD_LOST, null, true);
    }

    /**
     * 校验
     *
     * @param uid
     * @param code
     * @param pwd
     * @return
     */
    public CSSResult<Integer, String> resetPsw(String uid, String code, String pwd) {
        // uid is not sent; the body holds only the code under "val" and the new password under
        // "pwd".
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("val", code);
        body.put("pwd", pwd);
        return checkCSSApi().account(PWD_NEW, body, true);
    }

    /**
     * 设置目标次数（target 同时写入 tar 与 award）
     *
     * @param did
     * @param fileId
     * @param target
     * @return
     */
    public CSSResult<Integer, Boolean> setAwardTarget(String did, String fileId, String target) {
        // For example, target "5" yields {"tar":"5","award":"5"}. A JSONException is only printed,
        // so the request is still sent with whatever fields were already added.
        JSONObject object = new JSONObject();
        try {
            object.put("tar", target);
            object.put("award", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String type = AW_PREFIX + did;
        // The body is stored under the type "aw_" + did and the caller's fileId, with flag 1 and
        // isUp false. The bytes come from toString().getBytes(), which uses the platform default
        // charset.
        return checkCSSApi().syncToServer(DEVICE_TYPE, did, type, fileId, object.toString().getBytes(), 1, false, true);
    }

    /**
     * 读取目标次数
     *
     * @param target
     * @param did
     * @return
     */
    public CSSResult<Integer, byte[]> getAwardTarget(String did, String target) {
        JSONObject object = new JSONObject();
        try {
            // Only "tar" goes into the byte param read back under the same "aw_" + did type with
            // flag 1.
            object.put("tar", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String type = AW_PREFIX + did;
        return checkCSSApi().syncFromServer(DEVICE_TYPE, did, type, object.toString().getBytes(), 1, true);
    }

    /**
     * 设置奖励和进度
     *
     * @param did
     * @param total
     * @param count
     * @param awardUrl
     * @return
     */
    public CSSResult<Integer, Boolean> setAwardInfo(String did, float total, float count, String awardUrl) {
        JSONObject object = new JSONObject();
        try {
            // The float arguments are widened to double by JSONObject.put.
            object.put("total", total);
            object.put("count", count);
            object.put("award", awardUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String type = AW_PREFIX + did;
        // Unlike setAwardTarget, the file id here is always the literal "awardInfo".
        return checkCSSApi().syncToServer(DEVICE_TYPE, did, type, "awardInfo", object.toString().getBytes(), 1, false, true);
    }

    /**
     * 读取奖励和进度
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, byte[]> getAwardInfo(String did, float total, float count, String awardUrl) {
        JSONObject object = new JSONObject();
        try {
            // Builds the same three-field JSON as setAwardInfo and sends it as the param of a
            // syncFromServer read on "aw_" + did.
            object.put("total", total);
            object.put("count", count);
            object.put("award", awardUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String type = AW_PREFIX + did;
        return checkCSSApi().syncFromServer(DEVICE_TYPE, did, type, object.toString().getBytes(), 1, true);
    }

    public CSSResult<Integer, String> setTimeFormat(String did, String format) {
        HashMap<String, String> body = new HashMap<String, String>();
        // format is sent unchanged as "f".
        body.put("f", format);
        return checkCSSApi().control(DEVICE_TYPE, did, TIME_FORMAT, body, true);
    }

    public void nullCssApi(){
        // Drops the cached client. The next request rebuilds it from the credentials in SPUtils,
        // and SetUserInfo can then create a client for a different user.
        mcssApi = null;
    }

    public boolean isCSSApiIsNull(){
        // Reports whether a client exists, without creating one.
        return mcssApi == null;
    }

    /**
     * 更新手表考勤区域.
     *
     * @param did
     * @return
     */
    public CSSResult<Integer, String> updateZone(String did) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("fn", "attend");
        // The same command as updateWhiteList, but with fn "attend" and the sync flag false.
        return checkCSSApi().control(DEVICE_TYPE, did, UPDATE_ZONE, body, false);
    }

    public CSSResult<Integer, String> getProfile(String profile){
        HashMap<String, String> body = new HashMap<String, String>();
        // The profile text is sent as the single "params" field.
        body.put("params", profile);
        return checkCSSApi().dev(PROFILE, body, true);
    }

    public CSSResult<Integer, String> invitation(String pid, String action, String account){
        HashMap<String, String> body = new HashMap<String, String>();
        // The pid, action and account arguments become the pid, action and no fields of an INVITE
        // request.
        body.put("action", action);
        body.put("pid", pid);
        body.put("no", account);
        return checkCSSApi().dev(INVITE, body, true);
    }

    /**
     * 小夜灯
     * @param devid
     * @param in_ts
     * @param out_ts
     * @param stable_ts
     * @param up_freq
     * @return
     */
    public CSSResult<Integer, String> addSleepMode(String devid, String in_ts, String out_ts, String stable_ts, String up_freq) {
        HashMap<String, String> body = new HashMap<String, String>();
        // All four values are sent as given under SLEEP_MODE, with no validation.
        body.put("in_ts", in_ts);
        body.put("out_ts", out_ts);
        body.put("stable_ts", stable_ts);
        body.put("up_freq", up_freq);
        return checkCSSApi().control(DEVICE_TYPE, devid, SLEEP_MODE, body, true);
    }

    /**
     * 切换网络
     * @param devid
     * @param net
     * @return
     */
    public CSSResult<Integer, String> priorityNet(String devid, String net) {
        HashMap<String, String> body = new HashMap<String, String>();
        // net is forwarded as the "network" field.
        body.put("network", net);
        return checkCSSApi().control(DEVICE_TYPE, devid, PRIORITY_NET, body, true);
    }

    /**
     * 切换模式
     * @param devid
     * @param mode
     * @return
     */
    public CSSResult<Integer, String> psmMode(String devid, boolean mode) {
        HashMap<String, String> body = new HashMap<String, String>();
        // true becomes "1" and false becomes "0".
        body.put("enable", mode?"1":"0");
        return checkCSSApi().control(DEVICE_TYPE, devid, PSM_MODE, body, true);
    }

    /**
     * 改变音量
     * @param devid
     * @param volume
     * @return
     */
    public CSSResult<Integer, String> volumeControl(String devid, String volume) {
        HashMap<String, String> body = new HashMap<String, String>();
        // The command name "volume" is written here as a literal rather than a constant.
        body.put("vo", volume);
        return checkCSSApi().control(DEVICE_TYPE, devid, "volume", body, true);
    }

    /**
     * 支付相关
     * @param devid
     * @param userId
     * @param payInfo
     * @return
     */
    public CSSResult<Integer, String> create_tradeno(String devid, String userId, String payInfo){
        HashMap<String, String> body = new HashMap<String, String>();
        // userId is not sent. This and the other payment calls go through generalHttpPost or
        // generalHttpGet with explicit paths, using "ctrl/" paths for POST and "res/" paths for
        // GET.
        body.put("data", payInfo);
        body.put("pid", devid);
        return checkCSSApi().generalHttpPost("ctrl/create_tradeno", body);
    }

    /**
     * 支付相关
     */
    public CSSResult<Integer, String> alipay_merchant(){
        // A GET with no body.
        return checkCSSApi().generalHttpGet("res/alipay_merchant", null);
    }

    /**
     * 支付相关
     */
    public CSSResult<Integer, String> goods_info(String devid, String payType){
        HashMap<String, String> body = new HashMap<String, String>();
        // Sends the payment type as "typ" and the device as "pid".
        body.put("typ", payType);
        body.put("pid", devid);
        return checkCSSApi().generalHttpGet("res/goods_info_01", body);
    }

    /**
     * 支付相关
     */
    public CSSResult<Integer, String> trade_info(String account, String devid, String startTime, String endTime){
        HashMap<String, String> body = new HashMap<String, String>();
        // account and devid go out as "src" and "pid", and the dates are passed through unchanged.
        body.put("src", account);
        body.put("pid", devid);
        body.put("begin_date", startTime);
        body.put("end_date", endTime);
        return checkCSSApi().generalHttpGet("res/trade_info", body);
    }

    /**
     * 支付相关
     */
    public CSSResult<Integer, String> query_cms_status(String devid){
        HashMap<String, String> body = new HashMap<String, String>();
        // Only the device id is sent, as "pid".
        body.put("pid", devid);
        return checkCSSApi().generalHttpGet("res/query_cms_status", body);
    }

    /**
     * 支付相关
     */
    public CSSResult<Integer, String> alipay_sign(String data){
        HashMap<String, String> body = new HashMap<String, String>();
        // data is posted under the key "stay".
        body.put("stay", data);
        return checkCSSApi().generalHttpPost("ctrl/alipay_sign", body);
    }

    /**
     * 支付相关
     */
    public CSSResult<Integer, String> alipay_app_report(String devid, String account, String data1, String data2, String data3, String data4){
        HashMap<String, String> body = new HashMap<String, String>();
        // The four data values map in order to stay_sign, alipay_sign, total_fee and out_trade_no,
        // followed by pid and account.
        body.put("stay_sign", data1);
        body.put("alipay_sign", data2);
        body.put("total_fee", data3);
        body.put("out_trade_no", data4);
        body.put("pid", devid);
        body.put("account", account);
        return checkCSSApi().generalHttpPost("ctrl/alipay_app_report", body);
    }

    /**
     * 正常模式
     */
    public CSSResult<Integer, String> setNorSMode(String devid, int gs_mode, int locate_mode) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("id", devid);
        // The ints are concatenated into strings, so gs_mode 2 becomes "2". The request goes to
        // "cmd_mode" through dev, not control.
        body.put("mode", gs_mode+"");
        body.put("probe", locate_mode+"");
        return checkCSSApi().dev("cmd_mode", body, true);
    }
    //**************************************************************************************************************************************//
    /**
     * 支付成功后从服务器下载图片
     */
    public byte[] downImg(String name) {
        // Returns the bytes for the named file from downloadPaymentInfo.
        return checkCSSApi().downloadPaymentInfo(name);
    }

    /**
     * 设置手表别名
     *
     * @param did
     * @param nickName
     * @return
     */
    public CSSResult<Integer, String> setDevName(String did, String nickName) {
        HashMap<String, String> body = new HashMap<String, String>();
        // The alias is set through dev with typ "1", pid and alias. This path is separate from
        // sendAlias, which forwards a caller-built map under ALIAS.
        body.put("typ", "1"); // 后台字段
        body.put("pid", did);
        body.put("alias", nickName);
        return checkCSSApi().dev(DEV_ALIAS, body, true);
    }
}
