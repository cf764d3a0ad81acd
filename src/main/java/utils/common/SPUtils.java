/*
 * Stores app settings and per-device state in Android SharedPreferences. Most accessors build a
 * key by joining a fixed prefix or suffix to a device id, IMEI or account name with no separator.
 * They then hand it to the generic put/get, which work on the "save_data" file and pick the typed
 * editor or getter from the runtime class of the value or default. Push tokens live in one file
 * per device and are reset when the day of month changes. Tip and mode state live in per-account
 * files whose names start with the account read by getAccountString. Writes go through
 * SharedPreferencesCompat, which calls apply by reflection and falls back to commit; the tip and
 * mode methods call commit directly. A read must use a default of the same type as the stored
 * value.
 */
package utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

import utils.objects.LocBean;

/**
 * SharedPreferences 读写工具：
 * put 根据值的类型选择 putString / putInt / putBoolean / putFloat / putLong 保存，
 * 其他类型按 toString() 以字符串保存；
 * get 根据默认值的类型调用对应的读取方法。
 * 写入通过 SharedPreferencesCompat 优先使用 apply，找不到时使用 commit。
 */
public class SPUtils {
    /**
     * 保存数据时使用的键前缀
     */
    private static final String DEVICE_FILE = "deviceFile";
    private static final String IMGURI_PREFIX = "imguri";
    /**
     * Joined to the caller's key, so getAccountString(context, "_userI") reads "account_userI".
     * The per-account keys and files below are built from that value.
     */
    private static final String ACCOUNT_FILE = "account";

    public static final String ISLOGIN = "isNewLogin";//是否登陆
    /**
     * Same text as the literal "_userI" that this class passes to getAccountString to find the
     * current account.
     */
    public static final String USER = "_userI";
    public static final String PSW = "_passW";
    public static final String ISFIRST = "isNewFirst_1";//是否是第一次登陆
    public static final String LOCINFO = "saveLoc";//保存的坐标
    public static final String TYPE_PROXIMITY = "proximity";// 防丢提醒 1 同意
    /**
     * VOICE, VIBRATE and TRAJECTORY match the literals that getisVoice, getisVibrate and
     * getHasLine append to the account name.
     */
    public static final String VOICE = "voice";
    public static final String VIBRATE = "vibrate";
    public static final String TRAJECTORY = "trajectory";
    /**
     * Int key inside each per-device token file, holding the day of month on which its token list
     * was started.
     */
    public static final String STORE_DAY = "day";
    public static final String GUIDE_QR = "guide_qr_";
    public static final String GUIDE_PAGER = "guide_";

    /******************************
     * 整体设置相关的key
     *******************************/
    public static final String TIMEFORMAT = "timeFormat";  //时间格式
    public static final String SLEEPMODE = "sleepmode";  //睡眠模式
    public static final String SLEEPSUCC = "sleepsucc";

    // 提醒模式选择
    public static final String RING_NAME = "ring_name_";//提示铃声名字
    public static final String RING_INDEX = "ring_index_";   //提醒铃声类型号码
    // 未读信息标志
    public static final String KEY_HAS_UNREAD_CHAT_ALONE_MSG = "key_has_unread_chat_alone_msg";  //一对一信息的未读标志
    public static final String KEY_HAS_UNREAD_CHAT_GROUP_MSG = "key_has_unread_chat_group_msg";  //群聊信息的未读标志
    public static final String KEY_HAS_UNREAD_DYNAMIC_MSG = "key_has_unread_dynamic_msg";  //动态信息的未读标志
    public static final String KEY_CHAT_GROUP_INDEX = "key_chat_group_index";  //个人信息群索引
    public static final String KEY_CHAT_GROUP_RESET_TIME = "key_chat_group_reset_time";  //个人信息群索引重置时间
    public static final String KEY_CHAT_DEV_INDEX = "key_chat_dev_index";  //设备索引
    public static final String KEY_CHAT_DEV_RESET_TIME = "key_chat_dev_reset_time";  //设备索引重置时间
    //用户图标
    public static final String USER_ICON_INDEX = "user_icon_index_";   //用户图标类型号码
    public static final String LOCATION_LAT = "location_lat"; //首页的最新位置latitude
    public static final String LOCATION_LON = "location_lon"; //首页的最新位置longitude
    /**
     * File used by the two-argument put/get, remove, clear, contains and getAll, and so by every
     * helper built on them.
     */
    public static final String mPreferenceName = "save_data";
    /**
     * Suffix for the per-device token files, e.g. device "D1" uses the file "D1_token_list".
     */
    public static final String mPreferenceToken = "token_list";
    /**
     * Name of the file that maps a passport id to a boolean, separate from save_data.
     */
    public static final String mPreferencePushToken = "PUSH_TOKEN";

    /**
     * Any construction throws UnsupportedOperationException.
     */
    public SPUtils() {
        throw new 	UnsupportedOperationException("cannot be instantiated");
    };

    // 保存不同设备上次点击的地图时看到的位置信息
    public static void storeLocINFO(Context context,String imei, LocBean location) {
        // Saved as one string of latitude and longitude joined by ":", e.g. 22.5 and 113.9 give
        // "22.5:113.9", under "saveLoc" plus the IMEI.
        put(context, LOCINFO + imei, location.getLatitude() + ":"
                + location.getLongitude());
    }

    // 获取不同设备上次点击的地图时看到的位置信息
    public static String getLocINFO(Context context, String imei) {
        return (String) get(context, LOCINFO + imei, null);
    }

    // 保存不同设备是否关注
    public static void storeDeviceFile(Context context, String imei, String tag) {
        put(context, DEVICE_FILE + imei, tag);

    }

    // 获取不同设备是否关注
    public static String getDeviceFile(Context context, String imei) {
        // Returns "" when nothing is stored for this IMEI.
        return (String) get(context, DEVICE_FILE + imei, "");
    }

    // 设备的头像不同imei，不同的Uri
    public static void storeImgUriString(Context context, String imei, String uri) {
        put(context, IMGURI_PREFIX + imei, uri);

    }

    public static String getImgUriString(Context context, String imei) {
        // Returns "" when no URI has been stored for this IMEI.
        return (String) get(context, IMGURI_PREFIX + imei, "");
    }

    // 保存当前用户账号
    public static void storeAccountString(Context context, String key, String account) {
        // The key is "account" plus the caller's key, so different keys keep separate account
        // strings.
        put(context, ACCOUNT_FILE+key, account);

    }

    // 获取当前用户账号
    public static String getAccountString(Context context,String key) {
        return (String) get(context, ACCOUNT_FILE + key, "");
    }

    // 是否向手环发送最近联系人，true为发送，false为不发送 (deviceid作为key)
    public static void setSendToWatch(Context context, String key, boolean result) {
        put(context, "send_to_watch_" + key, result);
    }

    public static boolean isSendToWatch(Context context, String key) {
        // The default of true means a device with no stored choice counts as sending.
        return (Boolean) get(context, "send_to_watch_" + key, true);
    }

    // 保存成就，deviceid作为键值 target, tot, cur
    public static void setAwardInfo(Context context, String key, String target, float tot, float cur) {
        // Three separate writes, each applied on its own, so a reader can briefly see some fields
        // updated and others not.
        put(context, "award_info_target_" + key, target);
        // tot and cur are boxed to Float, so put stores them with putFloat.
        put(context, "award_info_tot_" + key, tot);
        put(context, "award_info_cur_" + key, cur);
    }

    // 获取成就信息，deviceid作为键值 target, tot, cur
    public static Object[] getAwardInfo(Context context, String key) {
        // Returns target as a String at index 0, tot at 1 and cur at 2 as Float. The float
        // defaults select getFloat, and an absent entry gives "" or 0.0.
        Object[] objs = new Object[3];
        objs[0] = get(context, "award_info_target_" + key, "");
        objs[1] = get(context, "award_info_tot_" + key, (float) 0);
        objs[2] = get(context, "award_info_cur_" + key, (float) 0);
        return objs;
    }


    // 保存报告地址
    public static void saveReportUrl(Context context, String reportUrl) {
        put(context, "report_url", reportUrl);
    }

    // 获取报告地址
    public static String getReportUrl(Context context) {
        return (String) get(context, "report_url", "");
    }

    // 保存图片大小标准
    public static void saveScreenKy(Context context, int ky) {
        // Int under the fixed key "wtf", shared by all devices.
        put(context, "wtf", ky);

    }

    // 获取图片大小标准
    public static Integer getScreenKy(Context context) {
        // Returns 1 when nothing has been saved.
        return (Integer) get(context, "wtf", 1);
    }

    // 用来区别设备分辨率是否大于 720
    public static void setIsBig720(Context context, boolean is) {

        put(context, "isBig720", is);
    }

    public static boolean isBig720(Context context) {
        return (Boolean) get(context, "isBig720", false);
    }

    // 保存以 name + apendName 为键的开关设置
    public static void storeSysSetting(Context context, String name, String apendName, boolean b) {
        // The key is name and apendName joined directly, e.g. account "abc" and "vibrate" give
        // "abcvibrate".
        put(context, name + apendName, b);
    }

    // 获取以 name + apendName 为键的开关设置，默认开启
    public static boolean getSysSetting(Context context, String name, String apendName) {
        // A setting never stored reads as true (on).
        return (Boolean) (get(context, name + apendName, true));
    }

    // 保存设备时间显示格式
    public static void storeTimeFormat(Context context, String deiceId, int timeFormat) {
        // Int stored per device under "timeFormat" plus the device id.
        put(context, TIMEFORMAT + deiceId, timeFormat);
    }

    public static int getTimeFormat(Context context, String deiceId) {
        // Returns 0 when no format was stored for the device.
        return (Integer) get(context, TIMEFORMAT + deiceId, 0);
    }

    public static void storeSleepMode(Context context, String deivceId, int sleepType, String start1, String end1, String start2, String end2) {
        // Saved as "type-start1-end1-start2-end2", e.g. 1, "22:00", "07:00", "12:00", "13:00" give
        // "1-22:00-07:00-12:00-13:00".
        put(context, SLEEPMODE + deivceId, sleepType + "-" + start1 + "-" + end1 + "-" + start2 + "-" + end2);
    }

    public static void storeSleepMode(Context context, String deivceId) {
        // Writes an empty string rather than removing the key, so getSleepMode then returns ""
        // instead of the default "0".
        put(context, SLEEPMODE + deivceId, "");
    }

    public static String getSleepMode(Context context, String deiceId) {
        // "0" is returned only when the key has never been written.
        return (String) get(context, SLEEPMODE + deiceId, "0");
    }

    public static void storeSleepSucc(Context context, String deiceId, String flag, long time) {
        // Saved as "deviceId-flag-time", e.g. "D1-true-1700".
        put(context, SLEEPSUCC + deiceId, deiceId + "-" + flag + "-" + time);
    }

    public static String getSleepSucc(Context context, String deiceId) {
        //default ->deiceId-false-0
        return (String) get(context, SLEEPSUCC + deiceId, "0-false-0");
    }
    /**
     * Int under the single key "logid", not per device.
     */
    public void storeLogsRequestId(Context context,int id){
        put(context, "logid",id);
    }
    public int getLogsReqId(Context context){
        // Returns 0 when no id has been stored.
        return (Integer) (get(context, "logid",0));
    }

    public static void storeReceipt(Context context, String orderShareNo, String imei) {
        // The order number itself is the key, with no prefix, in the same save_data file as every
        // other key.
        put(context, orderShareNo, imei);
    }

    public static String getReceipt(Context context, String orderShareNo) {
        return (String) (get(context, orderShareNo, null));
    }

    public static void storeCurrentDeviceId(Context context, String fileName, String deviceId) {
        // The key is "currentDevice" plus fileName; the reader must pass the same fileName.
        put(context, "currentDevice" + fileName, deviceId);

    }

    public static String getCurrentDeviceId(Context context, String fileName) {
        // Returns "" when no current device is stored for fileName.
        return (String) get(context, "currentDevice" + fileName, "");

    }

    public String getCurrentDeviceSimCode(Context context, String fileName) {
        // Reads the "simcode" plus fileName key written by StoreDeviceSimCode, defaulting to "".
        return (String) get(context, "simcode" + fileName, "");
    }

    public static void StoreDeviceSimCode(Context context, String fileName, String simcode) {
        // The "simcode" key lives in save_data, apart from the "dev_cmd_mode_simcode" key that
        // storeSimcode writes in the account's cmdmode file.
        put(context, "simcode" + fileName, simcode);

    }

    public static void storeAward(Context context, String KeyPrefix, String value) {
        // "aw" is appended after the caller's prefix, e.g. "D1" gives "D1aw".
        put(context, KeyPrefix + "aw", value);

    }

    public String getAward(Context context, String KeyPrefix) {
        return (String) get(context, KeyPrefix + "aw", "");
    }

    public void storeIsBinding(Context context, String id, boolean isBinding) {
        // The id is used as the key with no prefix.
        put(context, id, isBinding);
    }

    public boolean isBinding(Context context, String id) {
        // Returns false when nothing is stored under the id.
        return (Boolean) get(context, id, false);
    }

    /**
     * Returns the argument passed in, not a value read back from storage.
     */
    public boolean setIsAdmin(Context context, String deviceId, boolean isAdmin) {
        put(context, "admin" + deviceId, isAdmin);
        return isAdmin;
    }

    public static boolean isAdmin(Context context, String deviceId) {
        // The default of true means a device with no stored flag counts as admin.
        return (Boolean) get(context, "admin" + deviceId, true);
    }

    public static void removeAdminInfo(Context context, String deviceId) {
        // After removal, isAdmin falls back to its default of true.
        remove(context, "admin" + deviceId);
    }

    public static void setWhichHost(Context context, int hostNumber) {
        put(context, "host", hostNumber);

    }

    public static int getHostNumber(Context context) {
        // Returns 1 when no host number has been stored.
        return (Integer) get(context, "host", 1);
    }

    public static void setBindPushBoolean(Context context, boolean isBind) {
        put(context, "bind_state", isBind);
    }

    public static boolean getBindPushBoolean(Context context) {
        // Returns false until setBindPushBoolean stores true.
        return (Boolean) get(context, "bind_state", false);
    }


    public static void setDevVersion(Context context, String deviceId, String version) {
        put(context, "version_" + deviceId, version);
    }

    public static String getDevVersion(Context context, String deviceId) {
        // Returns "" when no version is stored for the device.
        return (String) get(context, "version_" + deviceId, "");
    }


    public static void setWhiteList(Context context, String deviceId, boolean isWhiteList) {
        put(context, "white_list_" + deviceId, isWhiteList);
    }


    public static boolean getWhiteList(Context context, String deviceId) {
        // Returns false when the device has no stored flag.
        return (Boolean) get(context, "white_list_" + deviceId, false);
    }


    public static void storeUserNDevRelation(Context context, String deviceId, String userId, String relation) {
        // The key is deviceId and userId joined with no separator.
        put(context, deviceId + userId, relation);
    }

    public static String getUserNDevRelation(Context context, String deviceId, String userId, String defaultRelation) {
        // The caller supplies the default, and its type decides the getter, so it must be a String
        // for the cast to hold.
        return (String) get(context, deviceId + userId, defaultRelation);
    }

    /**
     * 取出震动气泡和声音气泡的开关状态
     *
     * @param context
     * @return
     */
    public static boolean getisVibrate(Context context) {
        // Reads the current account from "account_userI", then the setting stored under that
        // account plus "vibrate", which defaults to true.
        return getSysSetting(context, getAccountString(context, "_userI"), "vibrate");
    }

    public static boolean getisVoice(Context context) {
        // Same lookup as getisVibrate, using the "voice" suffix.
        return getSysSetting(context, getAccountString(context, "_userI"), "voice");
    }

    //修改计步信息
    public static void setPedometerInfos(Context context, String imei, String
            todaystep, String todayrange) {
        // Step and rank are written as two separate applies.
        put(context, "pedometer_step_" + imei, todaystep);
        put(context, "pedometer_rank_" + imei, todayrange);
    }

    //获取计步信息
    public static String[] getPedometerInfos(Context context, String imei) {
        String[] infos = new String[3];
        // Step goes at index 0 and rank at index 1, each "0" when absent.
        infos[0] = (String) get(context, "pedometer_step_" + imei, "0");
        infos[1] = (String) get(context, "pedometer_rank_" + imei, "0");
        return infos;
    }

    public static boolean getHasLine(Context context) {
        // Same lookup as getisVibrate, using the "trajectory" suffix.
        return getSysSetting(context, getAccountString(context, "_userI"), "trajectory");
    }

    /******************************
     * 用于保存订单支付相关信息
     *******************************/
    public static void storePayInfo(Context context, String orderShareNo, String deid, String payname, String payid, String payicon, String imei) {
        // The five fields are joined with ")", e.g. "N1)D1)name)id)icon". The key is the IMEI plus
        // "payinfo", so getPayInfo finds it only when given that same IMEI.
        put(context, imei + "payinfo", orderShareNo + ")" + deid + ")" + payname + ")" + payid + ")" + payicon);
    }

    public static String getPayInfo(Context context, String deviceId) {
        return (String) get(context, deviceId + "payinfo", "");
    }

    //保存回来的支付订单号
    public static void storePayRenturnUrl(Context context,String orderNo){
        // Single shared key, so each call replaces the previous order number.
        put(context, "payReturnUrl", orderNo);
    }

    public static String getPayReturnUrl(Context context){
        return (String) get(context, "payReturnUrl", null);
    }
    /************************
     * 推送 token 记录相关
     *******************************/
    public static void putPushCB(Context context, String passportid) {
        SharedPreferences sp = context.getSharedPreferences(mPreferencePushToken, Context.MODE_PRIVATE);
        Editor et = sp.edit();
        // Written with commit, so it is on disk before the method returns.
        et.putBoolean(passportid, true).commit();
    }

    public static boolean getPushCB(Context context, String passportid) {
        SharedPreferences sp = context.getSharedPreferences(mPreferencePushToken, Context.MODE_PRIVATE);
        // Returns false for any passport id not recorded by putPushCB.
        return sp.getBoolean(passportid, false);
    }


    public static boolean getToken(Context context, String deviceid, String passtport) {
        // Each passport id is a boolean key in the device's own token file.
        SharedPreferences sp = context.getSharedPreferences(deviceid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
        return sp.getBoolean(passtport, false);
    }

    public static int getStoreDay(Context context, String deviceid) {
        SharedPreferences sp = context.getSharedPreferences(deviceid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
        // Returns -1 when no day is recorded. A real day of month is 1 to 31, so -1 never matches
        // one.
        return sp.getInt(STORE_DAY, -1);
    }

    public static void putToken(Context context, String deviceid, String passtport, int day) {
        SharedPreferences sp = context.getSharedPreferences(deviceid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
        Editor et = sp.edit();
        // A day of -1 keeps the stored day and only adds the token.
        if (day != -1) {
            et.putInt(STORE_DAY, day);
        }
        et.putBoolean(passtport, true);
        SharedPreferencesCompat.apply(et);
    }

    public static void removeToken(Context context, String deviceid, String passtport) {
        SharedPreferences sp = context.getSharedPreferences(deviceid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
        // The editor is opened only when the token is currently recorded as true.
        if (sp.getBoolean(passtport, false)) {
            Editor et = sp.edit();
            et.remove(passtport);
            SharedPreferencesCompat.apply(et);
        }
    }

    public static void clearTokenList(Context context, String deviceid) {
        SharedPreferences sp = context.getSharedPreferences(deviceid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
        Editor et = sp.edit();
        // Clears the whole per-device file, including the stored day.
        et.clear();
        SharedPreferencesCompat.apply(et);
    }

    /**
     * Keeps tokens from only one day per device. If the stored day is 5 and today is the 5th, the
     * token is added. If today is the 6th, the file is cleared, then 6 and the token are written.
     * On the first call the stored day is -1, so the clear-and-store path runs.
     */
    public static void _SavePushToken(Context context, String deviceid, String passtport) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int storeday = getStoreDay(context, deviceid);
        if (storeday == day) {
            putToken(context, deviceid, passtport, -1);
        } else {
            clearTokenList(context, deviceid);
            putToken(context, deviceid, passtport, day);
        }
    }



    /**************************
     *  SP 封装
     *************************************/

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param object
     */

    public static void put(Context context, String key, Object object) {

        // Every key written here goes to the save_data file.
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        // Checks run in this order. Any other type, such as Double, falls to toString, so 1.5d is
        // stored as the String "1.5" and must be read back with a String default.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null value reaches toString here and throws NullPointerException.
            editor.putString(key, object.toString());
        }

        // Runs apply when the method was found by reflection, otherwise commit.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);

        // The getter is chosen from the default, not from the stored entry. If the key holds
        // another type, SharedPreferences throws ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Reached for a null default or any type other than the five above; no read is made.
        return null;
    }

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param object
     */
    public static void put(Context context, String preferenceName, String key,
                           Object object) {
        // Same type dispatch as put(context, key, object), but in the named file.
        SharedPreferences sp = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String preferenceName, String key,
                             Object defaultObject) {
        // Same dispatch as get(context, key, default), but in the named file; a null or
        // unsupported default also returns null here.
        SharedPreferences sp = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 移除保存的数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Removing an absent key leaves the file unchanged.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清空所有的保存数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Clears only save_data; the token, push, tips and cmdmode files are kept.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        // True for a key of any stored type in save_data.
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        // Covers save_data only, with each value in the type it was stored as.
        return sp.getAll();
    }

    /**
     * 绑定返回的话需要传进来isBindDev=1的标示，1：已绑定，0：未绑定
     *
     * @param context
     * @param imei
     * @param isBindDev
     */
    public static void setIsBindDev(Context context, String imei, String isBindDev) {
        // Any value other than "1", null included, stores false. The key is account plus
        // "_isBindDev_" plus IMEI, e.g. "abc_isBindDev_X".
        if ("1".equals(isBindDev)) {
            put(context, getAccountString(context, "_userI") + "_isBindDev_" + imei, true);
        }else {
            put(context, getAccountString(context, "_userI") + "_isBindDev_" + imei, false);
        }
    }

    /**
     * 获取当前账号下该设备是否已绑定，默认未绑定
     *
     * @param context
     * @param isBindDev 设备 imei
     */
    public static boolean getIsBindDev(Context context, String isBindDev) {
        // The parameter holds the IMEI and builds the same key as setIsBindDev; the default is
        // false.
        Object bindDev = get(context, getAccountString(context, "_userI") + "_isBindDev_" + isBindDev, false);
        return (Boolean) bindDev;
    }

    /**
     * 用户点击关闭的时候保存下来
     * @param context
     * @param sn
     */
    public static void usercloseTips(Context context, String sn) {
        // Each account has its own file, named account plus "tipsp". Closing a tip stores false
        // under its sn.
        SharedPreferences sp = context.getSharedPreferences(getAccountString(context, "_userI") + "tipsp", Context.MODE_PRIVATE);
        sp.edit().putBoolean(sn, false).commit();
    }

    /**
     * 是否打开显示
     * @param context
     * @param sn
     * @return
     */
    public static boolean isShowTips(Context context, String sn) {
        SharedPreferences sp = context.getSharedPreferences(getAccountString(context, "_userI") + "tipsp", Context.MODE_PRIVATE);
        // The default of true means a tip shows until usercloseTips stores false for it.
        return sp.getBoolean(sn, true);
    }

    /**
     * 清除全部Tip关闭记录
     * @param context
     */
    public static void useropenTips(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getAccountString(context, "_userI") + "tipsp", Context.MODE_PRIVATE);
        // Emptying the file makes every tip fall back to shown.
        sp.edit().clear().commit();
    }


    public static void useropenTips(Context context, String sn) {
        // Stores true for one tip rather than removing it; both leave the tip shown.
        SharedPreferences sp = context.getSharedPreferences(getAccountString(context, "_userI") + "tipsp", Context.MODE_PRIVATE);
        sp.edit().putBoolean(sn, true).commit();
    }

    /**
     * 清除当前设备的切换的模式
     *
     * @param context
     * @param sn
     */
    public static void cleanCmdMode(Context context, String sn) {
        // Uses the account's "cmdmode" file; every mode method below reads or writes there.
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        Editor editor = cmdmodesp.edit();
        editor.putInt("dev_cmd_mode" + sn, 0);
        // Both puts share one editor, so this single commit resets the current mode to 0 and the
        // available mode to -1. These match the defaults the getters return.
        editor.putInt("can_dev_cmd_mode" + sn, -1).commit();
    }

    /**
     * 保存设备的当前模式
     *
     * @param context
     * @param sn
     * @param mode
     */
    public static void storeDevMode(Context context, String sn, int mode) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        Editor editor = cmdmodesp.edit();
        // Stored per device under "dev_cmd_mode" plus sn, the same key that getDevMode reads.
        editor.putInt("dev_cmd_mode" + sn, mode).commit();
    }

    /**
     * 获取设备的当前模式
     *
     * @param context
     * @param sn
     * @return
     */
    public static int getDevMode(Context context, String sn) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        // Returns 0 when no mode is stored for sn.
        return cmdmodesp.getInt("dev_cmd_mode" + sn, 0);
    }

    /**
     * 保存设备可以使用的模式
     *
     * @param context
     * @param sn
     * @param mode
     */
    public static void storeCanDevMode(Context context, String sn, int mode) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        Editor editor = cmdmodesp.edit();
        // Stored under "can_dev_cmd_mode" plus sn, apart from the current mode.
        editor.putInt("can_dev_cmd_mode" + sn, mode).commit();
    }

    /**
     * 获取可以使用的模式
     * @param context
     * @param sn
     * @return
     */
    public static int getCanDevMode(Context context, String sn) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        // Returns -1 when no available mode is stored for sn.
        return cmdmodesp.getInt("can_dev_cmd_mode" + sn, -1);
    }

    /**
     * 保存设备模式变更的时间
     *
     * @param context
     * @param sn
     * @param timeStamp
     */
    public static void storeDevModeTime(Context context, String sn, String timeStamp) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        Editor editor = cmdmodesp.edit();
        // The timestamp is stored as the string it was given, with no parsing.
        editor.putString("dev_cmd_mode_time" + sn, timeStamp).commit();
    }

    /**
     * 获取设备的当前模式变更的时间
     *
     * @param context
     * @param sn
     * @return
     */
    public static String getDevModeTime(Context context, String sn) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        // Returns null when no change time is stored.
        return cmdmodesp.getString("dev_cmd_mode_time" + sn, null);
    }
    public static void storeDevfirstnettype(Context context, String sn, String nettypefirst) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        Editor editor = cmdmodesp.edit();
        // Read back by getDevfirstnettype with the same sn.
        editor.putString("dev_cmd_mode_firstnettype" + sn, nettypefirst).commit();
    }
    public static void storeSimcode(Context context, String sn, String simcode) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        Editor editor = cmdmodesp.edit();
        // Written in the account's cmdmode file, apart from the "simcode" key in save_data.
        editor.putString("dev_cmd_mode_simcode" + sn, simcode).commit();
    }
    public static void storePsmMode(Context context, String sn, String psmMode) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        Editor editor = cmdmodesp.edit();
        // Stored under "dev_cmd_mode_psmMode" plus sn in the same cmdmode file.
        editor.putString("dev_cmd_mode_psmMode" + sn, psmMode).commit();
    }

    public static String getDevfirstnettype(Context context, String sn) {
        SharedPreferences cmdmodesp = context.getSharedPreferences(getAccountString(context, "_userI") + "cmdmode", Context.MODE_PRIVATE);
        // Returns null when no first network type is stored.
        return cmdmodesp.getString("dev_cmd_mode_firstnettype" + sn, null);
    }
    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used, and shared by every later write.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = Editor.class;
                // getMethod finds only a public apply that takes no arguments.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            // Null makes every later write use commit.
            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor
         */
        public static void apply(Editor editor) {
            try {
                // Reflection errors are dropped and control falls through to commit, so the edit
                // is still saved.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Synchronous write whose boolean result is ignored.
            editor.commit();
        }
    }
}
