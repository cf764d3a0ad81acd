/*
 * Reads the app key and secret from the application's manifest meta-data and keeps them in one
 * lazily created instance shared by the whole process. It also picks which set of request names an
 * account client uses. getInstance builds the instance on its first call from the Context passed
 * then, so contexts passed later are ignored. The constructor resolves both values through
 * getAppMetaData, which returns null when the context, the key, the manifest entry or the package
 * lookup is missing.
 */
package com.zendatro.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 配置帐号信息的类，封装创建AccountInlet对象所需的信息
 *
 */
public class AccountConfig {

    private static AccountConfig accConfig;
    private String appkey;
    private String appSecret;

    public String getAppkey() {
        return appkey;
    }

    public String getAppSecret() {
        return appSecret;
    }
    
    public static AccountConfig getInstance(Context context) {
        if(accConfig == null) {
            // Only the first caller's context is read, so appkey and appSecret stay fixed for the
            // rest of the process.
            accConfig = new AccountConfig(context);
        }
        return accConfig;
    }
    
    private AccountConfig(Context context){
        this.appkey = getAppMetaData(context, "appkey");
        this.appSecret = getAppMetaData(context, "appsecret");
    }

    /**
     * Returns a new object on each call; the third-party variant differs only in the name of the
     * check-registration request.
     */
    public AccountParam getAccParam(boolean is3rd) {
        if(is3rd) {
            return new AccountParam3rd(); //第三方注册参数
        } else {
            return new AccountParam(); //手机号注册参数
        }
    }

    /**
     * 获取Application标签内部的Meta-data
     * @param context 上下文环境
     * @param key 标签名
     * @return 返回指定标签的值
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {

            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString returns null when the key is absent or its value is
                        // stored as a non-string type, so a numeric meta-data value comes back as
                        // null here.
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }
}
