package com.zendatro.csslibrary;

import android.content.Context;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Watch alarms, general settings and "find my watch", over the cloud API of the account set up
 * here (or, when none was, of the account the app signed in with last).
 * <ul>
 * <li>alarms: command "dev_alarm" {"params": [{"ring","time","dol","note","on"}]}, read back
 * from resource "dev_alarm";</li>
 * <li>settings: one setting goes to the watch with command "smp_cfg" {act, value}; the whole
 * list is kept with command "gen_set" {"params": [{"act","kind","value"}]} and read back from
 * resource "gen_set";</li>
 * <li>find: command "find_dev".</li>
 * </ul>
 */
public class CssHttpUtils {
    private static final String DEV_TYPE = "pt30";
    private static CssHttpUtils instance;

    private final Context context;
    private String appKey;
    private String appSecret;
    private String userId;
    private String pwd;
    private CSSApi api;

    private CssHttpUtils(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized CssHttpUtils getInstance(Context context) {
        if (instance == null) instance = new CssHttpUtils(context);
        return instance;
    }

    public synchronized void setAppKey(String appKey) {
        this.appKey = appKey;
        api = null;
    }

    public synchronized void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        api = null;
    }

    public synchronized void setupUser(String userId, String pwd) {
        this.userId = userId;
        this.pwd = pwd;
        api = null;
    }

    private synchronized CSSApi api() {
        if (userId == null && CSSApi.latest() != null) return CSSApi.latest();
        if (api == null) api = new CSSApi(context, appKey, appSecret, userId, pwd);
        return api;
    }

    public CSSResult<Integer, Boolean> devAlarm(String devId, List<DevAlarm> alarms) throws UnsupportedEncodingException {
        JSONArray arr = new JSONArray();
        try {
            for (DevAlarm a : alarms) arr.put(a.toJson());
        } catch (JSONException e) {
            return new CSSResult<>(400, false);
        }
        HashMap<String, String> body = new HashMap<>();
        body.put("params", arr.toString());
        CSSResult<Integer, String> r = api().control(DEV_TYPE, devId, "dev_alarm", body, true);
        return new CSSResult<>(r.getStatus(), r.getStatus() == 200);
    }

    /**
     * The watch's alarms; empty when it has none or they cannot be read.
     */
    public List<DevAlarm> getDevAlarm(String devId) {
        List<DevAlarm> list = new ArrayList<>();
        CSSResult<Integer, String> r = api().resource(DEV_TYPE, devId, "dev_alarm", null, true);
        if (r.getStatus() == 200 && r.getResp() != null) {
            try {
                JSONArray arr = new JSONArray(r.getResp());
                for (int i = 0; i < arr.length(); i++) list.add(DevAlarm.fromJson(arr.getJSONObject(i)));
            } catch (JSONException e) {
                list.clear();
            }
        }
        return list;
    }

    public CSSResult<Integer, String> synSetting2Css(String devId, List<GeneralSettingInf.GSobj> settings) {
        JSONArray arr = new JSONArray();
        try {
            for (GeneralSettingInf.GSobj gs : settings) arr.put(GeneralSetting.toJson(gs));
        } catch (JSONException e) {
            return new CSSResult<>(400, null);
        }
        HashMap<String, String> body = new HashMap<>();
        body.put("params", arr.toString());
        return api().control(DEV_TYPE, devId, "gen_set", body, true);
    }

    /**
     * The watch's settings list, or null when it cannot be read.
     */
    public List<GeneralSettingInf.GSobj> synSettingFromCss(String devId) throws JSONException {
        CSSResult<Integer, String> r = api().resource(DEV_TYPE, devId, "gen_set", null, true);
        if (r.getStatus() != 200 || r.getResp() == null) return null;
        JSONArray arr = new JSONArray(r.getResp());
        GeneralSetting factory = new GeneralSetting();
        List<GeneralSettingInf.GSobj> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) list.add(factory.fromJson(arr.getJSONObject(i)));
        return list;
    }

    public CSSResult<Integer, String> putGeneralSet(String devId, GeneralSettingInf.GSobj setting) {
        HashMap<String, String> body = new HashMap<>();
        body.put("act", setting.getAct());
        body.put("value", setting.getValue());
        return api().control(DEV_TYPE, devId, "smp_cfg", body, true);
    }

    /**
     * Makes the watch ring; the answer's "na" is "0" when the watch took the command.
     */
    public CSSResult<Integer, String> findDev(String devId) {
        return api().control(DEV_TYPE, devId, "find_dev", null, true);
    }
}
