/*
 * Runs the SMS sign-up screen: the user enters an 11-digit phone, requests a code, then enters the
 * code and a password twice and submits. Both network requests go through one AccountInlet whose
 * callbacks return to this activity, and accountResultType is set just before each call so the
 * shared success and failure callbacks know which request answered. A Handler-driven countdown
 * locks the code button for 120 seconds once a code is reported sent. A successful registration
 * passes phone and password to LoadingActivity, while back and the toolbar listener return to
 * SMSLoginActivity.
 */
package linktop.bw.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;

public class SMSRegistActivity extends BaseActivity implements View.OnClickListener, OnAccountResultListener {
    private EditText edit_nr_number;
    private EditText edit_nr_code, ed_psw_1, ed_psw_2;
    private View Layout_psw_1;
    private View Layout_psw_2;

    /**
     * Copied from the input boxes only after every check in onClick passes, so onRegistSuc
     * forwards the values that were actually submitted even if the boxes change while the request
     * runs.
     */
    private String regPhone, regPwd, regCode;
    private Button btn_nr_ms;
    private Button bt_regist_next;
    private Button bt_regist_ok;
    private AccountInlet accountInlet;
    /**
     * Seconds left on the code button; each handler tick lowers it by one, and both reGetRegCode
     * and onGetCodeSuc reset it to 120.
     */
    private int count = 120;
    private static final int MSG_WHAT_COUNT_TIME = 1;
    private TextView tv_aty_phone;
    private TextView tv_aty_phone_answer;
    private static final int RESULT_TYPE_CHECK_REG = 0;
    private static final int RESULT_TYPE_GET_CODE = 1;
    private static final int RESULT_TYPE_REGIST = 2;
    /**
     * Holds one of the RESULT_TYPE_* values, written right before each AccountInlet call and read
     * by onAccountResultSuccess and onAccountResultFail to route the answer.
     */
    private int accountResultType;


    /**
     * Receives the once-per-second message sent by the thread runnable and updates the button
     * label from count.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_COUNT_TIME) {
                count--;
                SMSRegistActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the first tick after a code is sent turns 120 into 119 and
                        // shows it; the 120th tick reaches 0, and reGetRegCode stops the ticks and
                        // re-enables the button.
                        if (count > 0) {
                            btn_nr_ms.setText(String.format(getString(R.string.second), count));
                        } else if (count == 0) {
                            reGetRegCode();
                        }
                    }

                });
            }
        }
    };

    /**
     * Ends the countdown: removing the self-reposting runnable is what stops further ticks; the
     * button becomes clickable again and count returns to 120 for the next request.
     */
    private void reGetRegCode() {
        handler.removeCallbacks(thread);
        btn_nr_ms.setText(R.string.code_get_again);
        btn_nr_ms.setClickable(true);
        btn_nr_ms.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
        count = 120;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sms_regist);
        // The listener is registered right after construction so every account answer reaches this
        // activity's callback methods.
        accountInlet = new AccountInlet(this, true);
        accountInlet.setOnAccountResultListener(this);
        initUI();
        initToolbar();
        initIntent(getIntent());
    }

    /**
     * A non-empty "reg_phone" extra fills the phone box and jumps straight to the code-sent state
     * through onGetCodeSuc, starting the countdown and showing the password fields; the regPhone
     * field itself is set later, at submit.
     */
    private void initIntent(Intent intent) {
        String regPhone = intent.getStringExtra("reg_phone");
        if (!TextUtils.isEmpty(regPhone)) {
            edit_nr_number.setText(regPhone);
            onGetCodeSuc(5);
        }
    }

    private void initToolbar() {
        setToolbar(0, 0, getString(R.string.Regist), null);
        // This listener leaves the screen by finishing it and opening SMSLoginActivity.
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startLogin();
            }
        });
    }

    /**
     * Back also returns to the login screen, with the fade transition from startLogin.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startLogin();
    }

    private void startLogin() {
        startActivity(new Intent(this, SMSLoginActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initUI() {
        Layout_psw_1 = findViewById(R.id.LinearLayout02);
        Layout_psw_2 = findViewById(R.id.LinearLayout03);
        btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);
        bt_regist_ok = (Button) findViewById(R.id.bt_regist_ok);
        bt_regist_next = (Button) findViewById(R.id.bt_regist_next);
        edit_nr_number = (EditText) findViewById(R.id.edit_nr_number);
        edit_nr_code = (EditText) findViewById(R.id.edit_nr_code);
        // Limits passed here match the checks in onClick: 11 for the phone, 6 for the code and 20
        // for each password box.
        CheckUtil.insertLimit(edit_nr_number, 11);
        CheckUtil.insertLimit(edit_nr_code, 6);
        ed_psw_1 = (EditText) findViewById(R.id.ed_psw_1);
        ed_psw_2 = (EditText) findViewById(R.id.ed_psw_2);
        CheckUtil.insertLimit(ed_psw_1, 20);
        CheckUtil.insertLimit(ed_psw_2, 20);
        tv_aty_phone = (TextView) findViewById(R.id.tv_aty_phone);
        tv_aty_phone_answer = (TextView) findViewById(R.id.tv_aty_phone_answer);
        // The answer text starts hidden; clicks on tv_aty_phone toggle it with a fade.
        tv_aty_phone_answer.setVisibility(View.INVISIBLE);
        tv_aty_phone.setOnClickListener(this);
        btn_nr_ms.setOnClickListener(this);
        bt_regist_ok.setOnClickListener(this);
        bt_regist_next.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the countdown from reposting itself after the screen
        // is destroyed.
        handler.removeCallbacks(thread);
    }

    @Override
    public void onClick(View v) {
        // Both submit buttons share one path; the code button and the phone hint are handled
        // separately below.
        switch (v.getId()) {
            case R.id.bt_regist_ok:
            case R.id.bt_regist_next:
                KeyBoardUtils.hideKeybord(this);
                String psw_1 = ed_psw_1.getText().toString().trim();
                String psw_2 = ed_psw_2.getText().toString().trim();
                String code = edit_nr_code.getText().toString().trim();
                String phone = edit_nr_number.getText().toString().trim();
                // Checks run in this order and the first failure shows its toast and returns
                // before any network call; for example, a 10-character phone stops here even if
                // the other fields are filled.
                if (phone.length() != 11) {
                    ToastUtil.show(getBaseContext(), R.string.input_11phone);
                    return;
                }
                if (TextUtils.isEmpty(psw_1)) {
                    ToastUtil.show(this, R.string.input_psw);
                    return;
                }
                if (TextUtils.isEmpty(psw_2)) {
                    ToastUtil.show(this, R.string.check_psw);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, R.string.input_code);
                    return;
                }
                if (code.length() != 6) {
                    ToastUtil.show(getBaseContext(), R.string.code_must_6);
                    return;
                }
                // Passwords must be 6 to 20 characters after trimming, and only psw_1 is measured
                // because psw_2 must then equal it.
                if (psw_1.length() < 6 || psw_1.length() > 20) {
                    ToastUtil.show(this, R.string.input_6_20_psw);
                    return;
                }
                if (!psw_1.equals(psw_2)) {
                    ToastUtil.show(this, R.string.psw_not_match);
                    return;
                }
                LogUtils.e("---注册----", "regPhone:" + phone);
                regPhone = phone;
                regPwd = psw_1;
                regCode = code;
                // The progress dialog stays until one of the account callbacks dismisses it.
                showProgressDialog(getString(R.string.data_updata), false);
                accountResultType = RESULT_TYPE_REGIST;
                // The account name sent is the phone with the "jdbb_" prefix, while regPhone keeps
                // the bare number for LoadingActivity.
                accountInlet.register("jdbb_" + regPhone, regCode, regPwd);

                break;
            case R.id.btn_nr_ms:
                String number = edit_nr_number.getText().toString().trim();
                if (number.length() != 11) {
                    ToastUtil.show(getBaseContext(), R.string.input_11phone);
                    return;
                }
                showProgressDialog(getString(R.string.data_updata), false);
                accountResultType = RESULT_TYPE_GET_CODE;
                // The code request is a registration check; its answer reaches onCheckRegSuc,
                // where state 5 is treated as a sent code and starts the countdown.
                accountInlet.checkIsRegister("jdbb_" + number, number, "");
                break;
            case R.id.tv_aty_phone:
                // A shown answer fades out; a hidden one starts its fade-in and is made visible.
                if (tv_aty_phone_answer.isShown()) {
                    animateTvAnswer(tv_aty_phone_answer, true, 1000);
                } else {
                    animateTvAnswer(tv_aty_phone_answer, false, 1000);
                    tv_aty_phone_answer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * With b false the view fades in over the given duration; with b true it fades out over a
     * fixed 500 ms and is set INVISIBLE at the end so it no longer counts as shown.
     */
    private void animateTvAnswer(final View view, boolean b, int duration) {
        if (!b) {
            ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(duration).start();
        } else {
            ObjectAnimator enterAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            enterAnimator.setDuration(500);
            enterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            enterAnimator.start();
        }
    }


    /**
     * Each run schedules itself again one second later before sending the tick message, so it
     * repeats until handler.removeCallbacks(thread) removes the pending run.
     */
    Runnable thread = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(MSG_WHAT_COUNT_TIME);
        }
    };

    /**
     * The first tick arrives one second after the call, so the label shows 119 one second after
     * the code is sent.
     */
    private void countTime() {
        handler.postDelayed(thread, 1000);
    }

    /**
     * Both password panels fade in; the second takes 1500 ms, so it finishes half a second after
     * the first.
     */
    private void showPwdView() {
        animateTvAnswer(Layout_psw_1, false, 1000);
        Layout_psw_1.setVisibility(View.VISIBLE);
        animateTvAnswer(Layout_psw_2, false, 1500);
        Layout_psw_2.setVisibility(View.VISIBLE);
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
    public void onAccountResultSuccess(int resultCode) {
        // The answer is routed by which request was started last; RESULT_TYPE_CHECK_REG has no
        // action.
        switch (accountResultType) {
            case RESULT_TYPE_CHECK_REG:

                break;
            case RESULT_TYPE_GET_CODE:
                onCheckRegSuc(resultCode);
                break;
            case RESULT_TYPE_REGIST:
                onRegistSuc(resultCode);
                break;
        }
    }

    /**
     * Maps the registration-check state to a reaction: 5 starts the code countdown, 1 and 2 or 6
     * show their messages, 0 only logs, and any other value only closes the dialog.
     */
    private void onCheckRegSuc(int retState) {
        dismissProgressDialog();
        switch (retState) {
            case 5:
                onGetCodeSuc(retState);
                break;
            case 1:
                ToastUtil.show(getBaseContext(), R.string.phone_num_check);
                break;
            case 2:
            case 6:
                ToastUtil.show(getBaseContext(), R.string.phone_has_registered);
                break;
            case 0:
                Log.e("yyyy", "onCheckRegSuc 3rd_reg 直接注册成功");
                break;
        }
    }

    private void onGetCodeSuc(int state) {
        // 验证码已发送,开始倒计时并显示密码输入框
        count = 120;
        // Clearing any pending run before countTime keeps a single tick chain; a second chain
        // would make count drop by two each second.
        handler.removeCallbacks(thread);
        ToastUtil.show(getBaseContext(), getString(R.string.code_has_send));

        btn_nr_ms.setClickable(false);
        btn_nr_ms.setBackgroundResource(R.drawable.btn_bg_round_corner);
        btn_nr_ms.setText(R.string.code_time);
        countTime();
        showPwdView();
    }


    /**
     * Registration result: 0 means success. On success the phone and password are passed to
     * LoadingActivity, then every tracked activity is finished. Other listed codes show a specific
     * message; any unlisted code only closes the dialog. "regist" has LoadingActivity ask for a
     * nickname (SMSUserNameActivity) after it logs the new account in.
     */
    public void onRegistSuc(int retState) {
        dismissProgressDialog();
        switch (retState) {
            case 0:
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.putExtra("phone", regPhone);
                intent.putExtra("psw", regPwd);
                intent.putExtra("regist", true);
                startActivity(intent);
                BearApplication.getInstance().finishActivities();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case 2:
            case 4:
                ToastUtil.show(this, R.string.confirm_code);
                break;

            case 3:
                ToastUtil.show(this, R.string.phone_num_check);
                break;

            case 5:
                ToastUtil.show(this, R.string.regist_state5);
                break;

            case 1:
                ToastUtil.show(this, R.string.regist_state1);
                break;
        }
    }


    @Override
    public void onAccountResultFail(int i) {
        dismissProgressDialog();
        switch (accountResultType) {
            case RESULT_TYPE_CHECK_REG:

                break;
            case RESULT_TYPE_GET_CODE:
                ToastUtil.show(getBaseContext(), R.string.get_code_fail);
                break;
            case RESULT_TYPE_REGIST:
                ToastUtil.show(getBaseContext(), R.string.regist_fail);
                break;
        }
    }

    @Override
    public void onAccountNetError() {
        dismissProgressDialog();

        ToastUtil.show(getBaseContext(), getString(R.string.check_network));
    }
}
