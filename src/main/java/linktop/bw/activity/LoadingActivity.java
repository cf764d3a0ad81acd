/*
 * Start screen that either logs in with credentials passed in the launching intent or, without
 * them, goes straight to loading the device list, and then routes to the main, guest, registration
 * or login screen. With "phone" and "psw" extras it asks the account layer whether the number is
 * registered, and those callbacks lead to VerifyUserPsw. VerifyUserPsw fetches a token on a
 * background thread and posts a status code to the handler. Code 200 leads to initData, whose
 * device-list result reaches onResult, which picks the current device. Failure paths show a toast
 * and end in startLogin, while moves to the main or guest screen wait until two seconds after
 * onCreate.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.db.DeviceDBManager;
import utils.interfaces.OnResultListener;
import utils.nets.GetDevIDList;
import utils.nets.HttpUtils;

/**
 * Loading页
 * 在这个页面不论登录还是没登录都要呈现
 *
 */
public class LoadingActivity extends Activity implements OnResultListener, OnAccountResultListener {
    private AccountInlet accountInlet;
    private Intent loginIntent;
    private String loginPhone;
    private String loginPwd;
    /**
     * Written by the token thread in VerifyUserPsw; when true, the "isNewLogin" flag is stored.
     */
    private boolean logoinissuccessful;
    /**
     * Set in onCreate; startMain and startAddDev measure the two-second minimum from it.
     */
    private long startTime;
    /**
     * Becomes msg.what of the message VerifyUserPsw posts to the handler.
     */
    private int reportcode = 1;

    /**
     * Every case that ends with break falls through to startLogin after its toast. Only code 200
     * and a registered status under code 0 return early and keep the flow going.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            LoadingActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    switch (msg.what) {
                        case -1:
                            ToastUtil.show(getBaseContext(), R.string.check_network); //通讯异常
                            break;
                        case 400:
                            ToastUtil.show(getBaseContext(), R.string.server_check_error); //服务器验证出错
                            break;
                        case 401:
                            ToastUtil.show(getBaseContext(), R.string.psw_error_again); //密码错误
                            break;
                        case 1:
                            ToastUtil.show(getBaseContext(), R.string.try_agin);
                            break;
                        case 200:
                            /*登陆成功！*/
                            // A new account (from SMSRegistActivity) first gets the optional
                            // nickname step, which comes back here without extras.
                            if (loginIntent.getBooleanExtra("regist", false)) {
                                startActivity(new Intent(LoadingActivity.this, SMSUserNameActivity.class).putExtra("phone", loginPhone));
                                finish();
                                return;
                            }
                            initData();
                            return;
                        case 201:
                            ToastUtil.show(getBaseContext(), R.string.server_returns_failure); //服务器返回失败
                            break;
                        case 503:
                            ToastUtil.show(getBaseContext(), R.string.network_busy); //网络繁忙
                            break;
                        case 1010:
                            ToastUtil.show(getBaseContext(), R.string.username_not_exist); //用户名不存在
                            break;
                        case 1011:
                            ToastUtil.show(getBaseContext(), R.string.psw_error); //密码错误
                            break;
                        case 0:
                            // msg.obj is split on the letter "l" and must give exactly two parts:
                            // the request result and the registration status. For example, "200l1"
                            // gives result "200" and status "1", which goes to VerifyUserPsw.
                            // Status "0" or any unknown status shows a toast or nothing, and then
                            // reaches startLogin.
                            String[] tempstr = ((String) msg.obj).split("l");
                            if (tempstr.length == 2) {
                                String result = tempstr[0];// 请求是否成功
                                String status = tempstr[1];//  用户是否注册

                                if ("200".equals(result)) {/*请求成功*/
                                    if ("0".equals(status)) {/*未注册   注册去呀*/
                                        ToastUtil.show(getBaseContext(), R.string.phone_not_registered); //注册去呀
                                    } else if ("1".equals(status)) {/*已注册*/
                                        VerifyUserPsw(loginPhone, loginPwd);
                                        return;
                                    } else if ("2".equals(status)) {/*第三方已注册*/
                                        VerifyUserPsw(loginPhone, loginPwd);
                                        return;
                                    }
                                } else if ("400".equals(result)) {
                                    ToastUtil.show(getBaseContext(), R.string.server_busy); //服务器繁忙
                                } else {
                                    ToastUtil.show(getBaseContext(), R.string.check_network); //通讯异常
                                }

                            } else {
                                ToastUtil.show(getBaseContext(), R.string.phone_service_error); //电话服务异常
                            }

                            break;
                        default:
                            break;
                    }
                    startLogin();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        accountInlet = new AccountInlet(this, true);
        accountInlet.setOnAccountResultListener(this);
        // Reference time for the two-second minimum that startMain and startAddDev keep before
        // leaving this screen.
        startTime = System.currentTimeMillis();
        String phone, psw;
        loginIntent = getIntent();
        phone = loginIntent.getStringExtra("phone");
        psw = loginIntent.getStringExtra("psw");
        needSendIntent = false;
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(psw)) {
            // Keeps only the part before the first "@", so "abc@host" becomes "abc". The same
            // "jdbb_" prefix is added here and in VerifyUserPsw, so both calls use the same
            // account name.
            String arr[] = phone.split("@");
            loginPhone = arr[0];
            loginPwd = psw;
            accountInlet.checkIsRegister("jdbb_" + loginPhone,
                    loginPhone, loginPwd);
        } else {
            // Without credentials the device list is loaded directly. A true "notify" extra also
            // marks the extras to be passed on to the main screen.
            boolean notify = loginIntent.getBooleanExtra("notify", false);
            LogUtils.wtf("*************loading**************", "notify:" + notify);
            if (notify)
                initDataWithIntent();
            else initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages and the postDelayed retries of startMain and startAddDev, so
        // they do not start screens after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }


    private void initData() {//获取设备列表
        // This activity implements OnResultListener and is passed in, so the outcome reaches
        // onResult.
        new GetDevIDList(this, this, true).execute(new String[]{});
    }

    private boolean needSendIntent;

    /**
     * 点击通知栏时展开的
     */
    private void initDataWithIntent() {//获取设备列表
        new GetDevIDList(this, this, true).execute(new String[]{});
        // Read by startMain when it builds the intent for the main screen.
        needSendIntent = true;
    }

    /*登录！验证用户名和密码**/
    private void VerifyUserPsw(final String name, final String password) {
        // The token request runs on a worker thread. Its outcome goes back only as a code through
        // the handler, whose switch runs through runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Clears cached API state and drops the HTTP helper's API instance, so the token
                // request is built from the credentials given here.
                CSSApi.clearCache(getBaseContext());
                HttpUtils.newInstance(getBaseContext()).nullCssApi();
                CSSResult<Integer, String> ret = HttpUtils.newInstance(getBaseContext()).SetUserInfo("jdbb_" + name, password).getToken();
                if (ret.getStatus() == 200) {
                    if (ret.getResp() != null) {
                        try {
                            JSONObject json = new JSONObject(ret.getResp());
                            String tokenString = json.optString("token");
                            // A token counts only if it is not empty and is longer than 11
                            // characters; an 11-character token gives code 201.
                            if (!"".equals(tokenString) && tokenString != null
                                    && tokenString.length() > 11) {
                                logoinissuccessful = true;
                                reportcode = 200;
                            } else {
                                /*成功，但是未返回token*/
                                reportcode = 201;
                                logoinissuccessful = false;
                            }
                        } catch (JSONException e) { //成功，但得到的是错误信息
                            reportcode = 201;
                            logoinissuccessful = false;
                            e.printStackTrace();
                        }
                    } else {
                        /*成功，但没有返回内容*/
                        reportcode = 201;
                        logoinissuccessful = false;
                    }
                } else if (ret.getStatus() == -1) {/*未成功*/
                    logoinissuccessful = false;
                    reportcode = -1;
                } else if (ret.getStatus() == 400) { /*服务器验证出错*/
                    logoinissuccessful = false;
                    reportcode = 400;
                } else if (ret.getStatus() == 401) {/*密码错误！*/
                    logoinissuccessful = false;
                    reportcode = 401;
                } else {
                    // Any other status is passed on unchanged as the message code; codes the
                    // handler does not list reach its default case and then startLogin.
                    reportcode = ret.getStatus();
                }
                if (logoinissuccessful) {
                    SPUtils.put(LoadingActivity.this, "isNewLogin", true);
                    System.out.println(" SPUtils.ISLOGIN");
                }
                Message msg = new Message();
                msg.what = reportcode;
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void onResult(int what, String obj) {
        switch (what) {
            case 200:
                // Reads the stored account and the device last chosen for it, which is compared
                // against the returned list below.
                String account = SPUtils.getAccountString(this, "_userI");
                String devID = SPUtils.getCurrentDeviceId(this, account);
                if (obj != null) {
                    //先清除数据库
                    DeviceDBManager.getInstance(this).delete(DevListUtil.getInstance().getDevList(), account);
                    // contains is a substring test on the raw result string. An empty saved id, or
                    // one not found in it, falls back to the first entry of DevListUtil's list.
                    if ("".equals(devID) || !obj.contains(devID)) { // 如果用户在云端unbind后  本地未更新 则切换bear
                        ArrayList<HashMap<String, String>> mapList = DevListUtil.getInstance().getDevList();
                        // With no devices the guest screen opens with "login_no_dev" set.
                        if (mapList.size() == 0) {
                            startAddDev();
                        } else {
                            HashMap<String, String> map = mapList.get(0);
                            BearApplication.getInstance().setCurrentDevice((map.get("id")));
                            startMain();
                        }
                    } else {
                        BearApplication.getInstance().setCurrentDevice((devID));
                        startMain();
                    }

                } else {
                    ToastUtil.show(this, R.string.get_data_fail);
                    startLogin();
                }
                break;
            case -1://net错误
                ToastUtil.show(this, R.string.check_net);
                startLogin();
                break;
            default:
                ToastUtil.show(this, R.string.get_data_fail); //获取数据失败
                startLogin();
                break;
        }
    }

    //进入添加设备界面
    private void startAddDev() {
        // Keeps this screen up for at least 2000 ms after onCreate. If it is called at 500 ms, it
        // reposts itself, runs again near 2500 ms and then proceeds; each early call waits another
        // 2000 ms.
        if (System.currentTimeMillis() - startTime > 2000) {
            Intent intent = new Intent(LoadingActivity.this, GuestActivity.class);
            intent.putExtra("login_no_dev", true);
            startActivity(intent);
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAddDev();
                }
            }, 2000);
        }
    }

    private void startMain() {
        if (System.currentTimeMillis() - startTime > 2000) {
            UserHeadIconUtils.newInstance(this).doRandom();
            Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
            intent.setClass(LoadingActivity.this, MainActivity.class);
            LogUtils.wtf("*************loading**************", "needSendIntent:" + needSendIntent);
            // For a launch from a notification, switches the current device to the "pid" extra
            // when it differs from BearApplication.deviceId. It then passes the original action
            // and all extras on, with notify set to true.
            if (needSendIntent) {
                Bundle bundle = loginIntent.getExtras();
                String pid = bundle.getString("pid");
                if (!BearApplication.deviceId.equals(pid))
                    BearApplication.getInstance().setCurrentDevice(pid);
                String action = loginIntent.getAction();
                intent.putExtra("notify", true);
                intent.setAction(action);
                intent.putExtras(bundle);
                LogUtils.wtf("startMain", "action:" + action + "*******************" + bundle.toString());
            }
            LoadingActivity.this.startActivity(intent);
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMain();
                }
            }, 2000);
        }
    }


    /**
     * 进入登录界面
     **/
    private void startLogin() {
        // Finishing this screen means Back from the login screen does not return here.
        startActivity(new Intent(this, SMSLoginActivity.class));
        finish();
        //Activity的填充过渡动画效果
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAccountResultSuccess(int accountType) {
        // Any other account type shows the retry toast and goes to the login screen.
        switch (accountType) {
            case 6://login
                VerifyUserPsw(loginPhone, loginPwd);
                break;
            case 5://checkIsRegister success and not register
                startRegister(loginPhone);
                break;
            case 7://resetPwd success
                startLogin();
                break;
            default:
                ToastUtil.show(getBaseContext(), R.string.try_agin);
                startLogin();
                break;
        }
    }

    /**
     * 进入注册界面
     **/
    private void startRegister(String readPhone) {
        // Passes the number under "reg_phone" and finishes this screen with the same fade
        // transition as startLogin.
        Intent intent = new Intent(this, SMSRegistActivity.class);
        intent.putExtra("reg_phone", readPhone);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public void onAccountResultFail(int accountType) {
        // Every failure, whatever the account type, is handled the same way.
        ToastUtil.show(getBaseContext(), R.string.try_agin);
        startLogin();
    }

    @Override
    public void onAccountNetError() {
        ToastUtil.show(getBaseContext(), R.string.check_network);
        startLogin();
    }
}
