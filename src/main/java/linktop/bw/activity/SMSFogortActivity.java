/*
 * Runs the reset-password-by-SMS screen for the phone number passed in the "number" extra. One
 * button asks the account service for a verification code, and the other checks the code and two
 * new-password fields before requesting the reset. Both requests go through one AccountInlet,
 * whose callbacks are routed by accountResultType. After a code is sent, thread1 and the handler
 * hp run a countdown of about 120 seconds on the resend button. A successful reset opens
 * LoadingActivity with the number and new password.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SMSFogortActivity extends BaseActivity implements View.OnClickListener, OnAccountResultListener {
	private static final int RESULT_TYPE_GET_CODE = 0; // 获取验证码
	private static final int RESULT_TYPE_RESET_PWD = 1; // 重置密码

	private TextView text_nrp;
	private Button btn_nrp_gn;
	private EditText edit_nrp_num;
	private EditText edit_nrp_psw1;
	private EditText edit_nrp_psw2;
	/**
	 * Phone number from the "number" extra, shown on screen and sent with a "jdbb_" prefix as the
	 * account name in both requests.
	 */
	private String fogetPhone;
	private String mPwd;
	/**
	 * Seconds left before a new code may be requested; set back to 120 both when a countdown
	 * starts and when it ends.
	 */
	private int count = 120;
	private final static int MSG_WHAT_COUNT_TIME = 1;
	private AccountInlet accountInlet;
	/**
	 * The result callbacks carry no request type, so this is set just before each request and
	 * tells the callbacks which handler to use.
	 */
	private int accountResultType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sms_fogort);

		accountInlet = new AccountInlet(this, true);
		accountInlet.setOnAccountResultListener(this);
		initToolbar();

		fogetPhone = getIntent().getStringExtra("number");
		text_nrp = (TextView) findViewById(R.id.text_nrp);
		text_nrp.setText(getString(R.string.code_has_sent) + fogetPhone);
		btn_nrp_gn = (Button) findViewById(R.id.btn_nrp_gn);
		btn_nrp_gn.setOnClickListener(this);

		edit_nrp_num = (EditText) findViewById(R.id.edit_nrp_num);
		// The six-character limit matches the length check made on submit.
		CheckUtil.insertLimit(edit_nrp_num, 6);
		edit_nrp_psw1 = (EditText) findViewById(R.id.edit_nrp_psw1);
		edit_nrp_psw2 = (EditText) findViewById(R.id.edit_nrp_psw2);
		CheckUtil.insertLimit(edit_nrp_psw1, 20);
		CheckUtil.insertLimit(edit_nrp_psw2, 20);
		Button btn_nrp_gs = (Button) findViewById(R.id.btn_nrp_gs);
		btn_nrp_gs.setOnClickListener(this);
	}

	private void initToolbar() {
		setToolbar(0, 0, getString(R.string.change_password), null);
		setToolbar(-1, -11, "default", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 6-20位密码
		// 密码不一致
		// 提交密码出错
		switch (v.getId()) {
		case R.id.btn_nrp_gn:
			showProgressDialog(getString(R.string.waiting), false);
			accountResultType = RESULT_TYPE_GET_CODE;
			// Each result callback below dismisses the progress dialog shown here.
			accountInlet.reqLosePwd("jdbb_" + fogetPhone);
			break;
		case R.id.btn_nrp_gs:
			KeyBoardUtils.hideKeybord(this);
			// The variable code holds the first new-password field; the SMS code is read into sms.
			String code = edit_nrp_psw1.getText().toString().trim();
			String psw2 = edit_nrp_psw2.getText().toString().trim();
			String sms = edit_nrp_num.getText().toString().trim();
			// The checks run in a fixed order and only the first failure is shown. For example,
			// SMS code "12345" with passwords "abc"/"abc" shows code_must_6, not the
			// password-length message.
			if (null == sms || "".equals(sms)) {
				ToastUtil.show(getBaseContext(), R.string.code_empty);
				break;
			} else if (null == code || "".equals(code)) {
				ToastUtil.show(getBaseContext(), R.string.psw_empty);
				break;
			} else if (null == psw2 || "".equals(psw2)) {
				ToastUtil.show(getBaseContext(), R.string.check_psw);
				break;
			} else if (sms.length() != 6) {
				ToastUtil.show(getBaseContext(), R.string.code_must_6);
				break;
			} else if(code.length() < 6 || code.length() > 20){
				ToastUtil.show(getBaseContext(), R.string.input_6_20_psw);
				break;
			} else if (!code.equals(psw2)) {
				ToastUtil.show(getBaseContext(), R.string.psw_not_match);
				break;
			} else {
				// Kept in a field so the success handler can pass the new password to
				// LoadingActivity.
				mPwd = psw2;
				showProgressDialog(getString(R.string.waiting), false);
				accountResultType = RESULT_TYPE_RESET_PWD;
				accountInlet.resetPwd("jdbb_" + fogetPhone, sms, mPwd);
			}
			break;
		}

	}

	/**
	 * Each message with what 1 lowers count by one and shows it on the button; at 0 it stops
	 * thread1, makes the button clickable again and sets count back to 120.
	 */
	private Handler hp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				count--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (count > 0) {
							btn_nrp_gn.setText(String.format(getString(R.string.second), count));
						} else if (count == 0) {
							hp.removeCallbacks(thread1);
							btn_nrp_gn.setText(R.string.code_get_again);
							btn_nrp_gn.setClickable(true);
							btn_nrp_gn.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
							count = 120;
						}

					}
				});
			}
		}
	};

	private void countTime() {
		hp.postDelayed(thread1, 1000);
	};

	/**
	 * Reposts itself every 1000 ms before sending a tick, so it loops until removed. From 120 the
	 * button shows 119 after about 1 s, and the reset comes on the 120th tick, about 120 s in.
	 */
	Runnable thread1 = new Runnable() {
		@Override
		public void run() {
			hp.postDelayed(this, 1000);
			hp.sendEmptyMessage(MSG_WHAT_COUNT_TIME);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending ticks so the self-reposting loop stops with the activity.
		hp.removeCallbacksAndMessages(null);
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAccountResultSuccess(int result) {
		switch (accountResultType) {
		case RESULT_TYPE_GET_CODE:
			onGetCodeSuc(result);
			break;
		case RESULT_TYPE_RESET_PWD:
			onResetPwdSuc(result);
			break;
		default:
			break;
		}
	}

	private void onResetPwdSuc(int result) {
		dismissProgressDialog();
		// Reset results map to success (0), too frequent (2), wrong verification code (4), and
		// generic failure for anything else.
		switch (result) {
		case 0: // 成功
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.putExtra("phone", fogetPhone);
			intent.putExtra("psw", mPwd);
			startActivity(intent);
			// Closes the tracked activities after starting the loading screen.
			BearApplication.getInstance().finishActivities();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case 2: // 操作太频繁
			ToastUtil.show(this, R.string.code_too_fast);
			break;
		case 4: // 验证码错误
			ToastUtil.show(this, R.string.error_verify_code);
			break;
		default:
			ToastUtil.show(this, getString(R.string.reset_pwd_fail));
			break;
		}

	}

	private void onGetCodeSuc(int result) {
		dismissProgressDialog();
		switch (result) {
		case 0: // 成功
		// Here 2 is treated like 0 and means the code was sent, while 1 means too frequent. Reset
		// results use these numbers differently.
		case 2:
			ToastUtil.show(getBaseContext(), R.string.code_succ);
			text_nrp.setVisibility(View.VISIBLE);
			btn_nrp_gn.setText(R.string.code_time);
			// The button can't be clicked during the countdown until the handler re-enables it at
			// 0.
			btn_nrp_gn.setClickable(false);
			btn_nrp_gn.setBackgroundResource(R.drawable.btn_bg_round_corner);
			count = 120;
			// Removing any pending tick first keeps a second success from running two loops at
			// double speed.
			hp.removeCallbacks(thread1);
			countTime(); // 验证码时长
			break;
		case 1: // 操作太频繁
			ToastUtil.show(this, R.string.code_too_fast);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccountResultFail(int resultCode) {
		dismissProgressDialog();
		switch (accountResultType) {
		case RESULT_TYPE_GET_CODE:
			ToastUtil.show(getBaseContext(), R.string.get_code_fail);
			break;
		case RESULT_TYPE_RESET_PWD:
			ToastUtil.show(getBaseContext(), R.string.reset_pwd_fail);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccountNetError() {
		dismissProgressDialog();
		ToastUtil.show(getBaseContext(), R.string.check_network);
	}
}
