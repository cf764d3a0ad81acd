/*
 * Sends account requests and reports each outcome to one listener: registration codes,
 * registration checks, registration, lost-password codes and password reset. Each public method
 * normalizes the account string and fills a sorted TreeMap of body fields. It passes them, with a
 * request name from the AccountParam chosen at construction, to requestHttp, which starts an
 * HttpNetWorkAsync task. The task's callback goes to processResult, which maps the HTTP code to
 * success, network error or failure. On success it reads the integer state field from the JSON
 * body, and a result that arrives while no listener is set is dropped.
 */
package com.zendatro.account;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.intf.AccountIntf;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.intf.OnHttpNetWorkResultListener;
import com.zendatro.net.HttpNetWorkAsync;
import com.zendatro.net.HttpNetWorkResultBean;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInlet implements AccountIntf {

    private Context context;

    private AccountParam accountParam;
    private OnAccountResultListener listener;

    public static final int NETWORK_IOEXCEPTION = -2; // SDK在运行错误时返回的状态

    /**
     * Fixed at construction; it selects both the parameter object and the branch that
     * requestRegisterCode and checkIsRegister take.
     */
    private boolean is3rd;

    public AccountInlet(Context ctx,boolean is3rd){
        this.context = ctx;
        this.is3rd = is3rd;
        this.accountParam = AccountConfig.getInstance(context).getAccParam(is3rd);
    }

    public void setOnAccountResultListener(OnAccountResultListener listener) {
        this.listener = listener;
    }

    /**
     * 获取验证码（第三方时改为验证是否能注册）
     *
     * @param acc      帐号
     * @param type     第三方时作为mp参数
     * @param com      第三方时的密码
     */
    @Override
    public synchronized void requestRegisterCode(String acc, String type, String com){

        // In third-party mode no code is requested; the arguments go unchanged to checkIsRegister,
        // which sends the third-party check request.
        if(is3rd) {
            checkIsRegister(acc, type, com); //检测是否账户能注册
        } else {
            String email = acc;
            // The fixed domain suffix is appended only when it is missing, so an input such as
            // user1 is sent as user1 followed by that suffix, and an input that already ends in it
            // is sent as is.
            if (!email.contains("@vendor.example")) {
                email += "@vendor.example";
            }
            TreeMap<String, String> params = new TreeMap<>();
            params.put("account", email);
            requestHttp(accountParam.getReqRegCodeParam(), params, false);
        }

    }

    /**
     * 验证是否能注册
     * @param acc 帐号
     * @param type mp参数
     * @param com 密码，为空时使用默认值
     */
    @Override
    public synchronized void checkIsRegister(String acc, String type, String com){
        boolean isContain = acc.contains("@");
        String val = "";
        if(isContain) {
            // Keeps only the part before the first '@', so kid@host gives kid.
            val = acc.split("@")[0];
        } else {
            val = acc;
        }
        if(TextUtils.isEmpty(com)){
            com = "1234";
        }
        TreeMap<String, String> params = new TreeMap<>();
        if(is3rd){
            params.put("acc", val);
            params.put("mp", type);
            params.put("pwd", com);
            requestHttp(accountParam.getCheckRegParam(), params, true);
        }else {
            String email =acc;
            if (!email.contains("@vendor.example")) {
                email += "@vendor.example";
            }
            params.put("account", email);
            requestHttp(accountParam.getCheckRegParam(), params, false);
        }
    }

    /**
     * 验证注册
     */
    @Override
    public synchronized void register(String acc, String code, String pwd){
        boolean isContain = acc.contains("@");
        String val = "";
        if(isContain) {
            val = acc.split("@")[0];
        } else {
            val = acc;
        }
        TreeMap<String, String> params = new TreeMap<>();
        // register sends the local part only, so kid and kid@host both produce acc=kid.
        params.put("acc", val);
        params.put("code", code);
        params.put("pwd", pwd);
        requestHttp(accountParam.getRegParam(), params, true);
    }

    /**
     * 丢失密码获取找回密码的验证码
     * @param acc 帐号
     */
    @Override
    public synchronized void reqLosePwd(String acc){

        boolean isContain = acc.contains("@");
        String val = "";
        if(isContain) {
            // Unlike register, the lost-password and reset requests keep the whole address and add
            // the suffix only when there is no '@' at all, so kid@other is sent unchanged.
            val = acc;
        } else {
            val = acc + "@vendor.example";
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("acc", val);
        requestHttp(accountParam.getReqLostPwdParam(), params, true);
    }

    /**
     * 设置新密码
     */
    @Override
    public synchronized void resetPwd(String acc, String val, String pwd){

        boolean isContain = acc.contains("@");
        String id = "";
        if(isContain) {
            id = acc;
        } else {
            id = acc + "@vendor.example";
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("acc", id);
        params.put("val", val);
        params.put("new_pwd", pwd);
        requestHttp(accountParam.getSetNewPwdParam(), params, true);
    }

    private void requestHttp(String params, TreeMap<String,String> bodyParams, boolean isObject){
        // Each call starts its own task, and the synchronized public methods cover only building
        // the request, not its completion, so several requests can be pending and each result
        // reaches the listener on its own.
        new HttpNetWorkAsync(
                context,
                params,
                bodyParams,
                isObject,
                new OnHttpNetWorkResultListener() {
            @Override
            public void onResult(HttpNetWorkResultBean result) {
                processResult(result);
            }
        }).execute();

    }

    private void processResult(HttpNetWorkResultBean result){
        if (listener != null) {
            if(result != null) {
                // HTTP 200 passes the parsed state to the listener instead of the raw body.
                if (result.getResultHttpCode() == 200) {
                    listener.onAccountResultSuccess(parseState(result.getResultRespone()));
                } else if (result.getResultHttpCode() == -1) {
                    listener.onAccountNetError();
                } else {
                    listener.onAccountResultFail(result.getResultHttpCode());
                }
            } else {
                //不应该出现的空对象
                listener.onAccountResultFail(NETWORK_IOEXCEPTION);
            }

        }
    }

    private int parseState(String json){
        // Returns -1 when the body is not valid JSON, while a valid object without a numeric state
        // field gives 0 through optInt.
        int state = -1;
        try{
            JSONObject jsonObject = new JSONObject(json);
            state = jsonObject.optInt("state");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return state;
    }
}
