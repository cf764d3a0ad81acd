/*
 * Lets the user follow a device by entering a verification code. onCreate reads the qrcode, pid
 * and akey extras and immediately asks for a code through FollowDeviceRequestAsync. That request's
 * success callback stores devid, account and mobile, locks the resend link and starts a countdown.
 * The Next button unlocks at four or more characters. verify submits the code through
 * FollowDeviceAsync, and its success opens SetRelationActivity, while a failed code request
 * finishes the screen.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnFollowResultListener;
import utils.nets.FollowDeviceAsync;
import utils.nets.FollowDeviceRequestAsync;

public class InputVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtCode;
    private TextView mTvGetCode;
    private View mVerify;
    private String qrCode;
    private String pid;
    private String akey;
    protected Timer reGetCodeTimer;
    /**
     * Seconds left before resend unlocks; setTimer counts it down and restores it to 120 at zero.
     */
    private int resetTime=120;
    private TextView mTvMsg;

    /**
     * These three stay empty until onFollowRequestSuccess fills them, and verify refuses to submit
     * while any one is empty.
     */
    protected String devid = "";
    protected String account = "";
    protected String mobile = "";

    private OnFollowResultListener resultListener = new OnFollowResultListener() {
        @Override
        public void onFollowRequestSuccess(String devId, String account, String mobile) {
            InputVerifyCodeActivity.this.devid = devId;
            InputVerifyCodeActivity.this.account = account;
            InputVerifyCodeActivity.this.mobile = mobile;
            // Locks resend until the countdown reaches zero.
            mTvGetCode.setClickable(false);
            mTvGetCode.setBackgroundResource(R.drawable.bg_shape_geofence_list_press);
            mTvMsg.setText(String.format(getString(R.string.get_verify_code_from), mobile));
            setTimer();
        }

        // Makes the followed device current and opens SetRelationActivity with the "noback" extra,
        // then finishes so Back cannot return here.
        @Override
        public void onFollowSuccess(String devid) {
            BearApplication.getInstance().setCurrentDevice(devid);
            Intent intent = new Intent(InputVerifyCodeActivity.this, SetRelationActivity.class);
            intent.putExtra("devid", devid);
            intent.putExtra("typeIntent", "noback");
            startActivity(intent);//关注成功后，跳转到设置关系页面
            finish();
        }

        @Override
        public void onFollowRequestFail() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input_verify_code);
        initIntent();
        initView();
        initToolBar();
        // The first code request goes out as soon as the screen opens, with no tap needed.
        reGetCode();
    }

    private void initToolBar() {
        setToolbar(-1, -11, "default", getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.follow), null);
    }

    private void initIntent() {
        Intent intent = getIntent();
        qrCode = intent.getStringExtra("qrcode");
        pid = intent.getStringExtra("pid");
        akey = intent.getStringExtra("akey");
    }

    private void initView() {
        mTvMsg = (TextView) findViewById(R.id.tv_msg);
        mTvGetCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvGetCode.setOnClickListener(this);
        mEtCode = (EditText) findViewById(R.id.et_verify_code);
        mVerify = findViewById(R.id.next);
        mVerify.setOnClickListener(this);
        // Set after setOnClickListener, which makes the view clickable, so Next starts disabled
        // until afterTextChanged enables it.
        mVerify.setClickable(false);
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // The threshold is four characters: "123" keeps Next disabled and "1234" enables
                // it. Shorter text disables it again.
                if (s != null && s.length()>=4) {
                    mVerify.setClickable(true);
                    mVerify.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
                } else {
                    mVerify.setClickable(false);
                    mVerify.setBackgroundResource((R.drawable.bg_shape_geofence_list_press));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_get_verify_code) {
            reGetCode();
        } else if (view.getId() == R.id.next) {
            verify();
        }
    }

    /**
     * Each tap sends a new request with the same extras, and a success restarts the countdown.
     */
    private void reGetCode() {
        FollowDeviceRequestAsync requestAsync = new FollowDeviceRequestAsync(this, qrCode, pid, akey, resultListener);
        requestAsync.execute();
    }

    /**
     * Without stored device data it shows verify_fail and closes the screen. Otherwise it submits
     * the typed code with the stored devid and account.
     */
    private void verify() {
        System.out.println(devid+"  account:"+account+"   mobile:"+mobile+"   code:"+qrCode);
        if ("".equals(devid) || "".equals(account) || "".equals(mobile)) {
            ToastUtil.show(InputVerifyCodeActivity.this, R.string.verify_fail);
            finish();
            return;
        }
        String inputCode = mEtCode.getText().toString();
        FollowDeviceAsync followDeviceAsync = new FollowDeviceAsync(this, devid, account, inputCode, resultListener);
        followDeviceAsync.execute();
    }

    /**
     * Ticks once a second starting immediately on the UI thread: shows 120 down to 1, and on
     * reaching 0 re-enables resend, cancels this timer and restores 120 for the next round. A new
     * Timer is created on each successful request, and any earlier one is cancelled first.
     */
    private void setTimer() {
        if (reGetCodeTimer != null)
            reGetCodeTimer.cancel();
        reGetCodeTimer = new Timer();
        reGetCodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resetTime == 0) {
                            mTvGetCode.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
                            mTvGetCode.setClickable(true);
                            mTvGetCode.setText(R.string.reget);
                            reGetCodeTimer.cancel();
                            resetTime = 120;
                        } else {
                            // Post-decrement shows the current value and then lowers it, so the
                            // first tick shows 120 and the 121st tick reaches the zero branch.
                            mTvGetCode.setText(String.format(getString(R.string.second), resetTime--));
                        }
                    }
                });
            }
        }, 0, 1 * 1000);
    }

    /**
     * Cancelling here stops ticks from touching views after the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (reGetCodeTimer != null)
            reGetCodeTimer.cancel();
    }

}
