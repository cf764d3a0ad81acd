/*
 * Runs the phone-and-password login screen. On creation it closes the other tracked activities,
 * clears the stored password, and prefills the number. The login button sends an 11-character
 * number and the password to LoadingActivity, and "forgot password" opens SMSFogortActivity with
 * the number. On each resume it requests any permission from BearApplication.NEEDED_PERMISSIONS
 * that is still missing, until one request is denied. Two back presses within 2 seconds exit the
 * process.
 */
package linktop.bw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.SPUtils;

public class SMSLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_nr_number;
	private EditText edit_nr_psw;
	/**
	 * Time in ms of the last back press that showed the exit hint; starting at 0 means the first
	 * press always shows it.
	 */
	private long firstTime = 0;
	// The request code must be 0 or greater.
	private static final int PERMISSION_REQUEST_CODE = 0;

	/**
	 * While true, onResume requests missing permissions. It is cleared after a denial so later
	 * resumes stop asking.
	 */
	private boolean isNeedCheck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sms_login);
		// Adding itself after finishActivities means a later finishActivities, such as on login,
		// closes this screen too.
		BearApplication.getInstance().finishActivities();
		BearApplication.getInstance().activities.add(this);
		// Each time this screen is created, the stored "_passW" value is cleared and isNewLogin is
		// set to false.
		SPUtils.storeAccountString(SMSLoginActivity.this, "_passW", "");
		SPUtils.put(SMSLoginActivity.this, "isNewLogin", false);
		initToolbar();
		initUI();
	}

	private void initToolbar() {
		setToolbar(0, 0, getString(R.string.Login), null);
	}

	private void initUI() {
		edit_nr_number = (EditText) findViewById(R.id.edit_nr_number);
		CheckUtil.insertLimit(edit_nr_number, 11);
		edit_nr_psw = (EditText) findViewById(R.id.edit_nr_psw);
		CheckUtil.insertLimit(edit_nr_psw, 20);
		Button btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);
		TextView tv_forget_psw = (TextView) findViewById(R.id.tv_forget_psw);
		TextView tv_regist = (TextView) findViewById(R.id.tv_regist);

		String extraNumber = getIntent().getStringExtra("number");
		String st_number = SPUtils.getAccountString(this, "_userI");
		String number = MiscUtil.getNumber(st_number);
		// A non-empty "number" extra wins; otherwise the stored "_userI" value, passed through
		// MiscUtil.getNumber, is used.
		if (null != extraNumber && !"".equals(extraNumber)) {
			edit_nr_number.setText(extraNumber);
		} else {
			edit_nr_number.setText(number);
		}
		// Moves the cursor to the end of the prefilled number.
		edit_nr_number.setSelection(edit_nr_number.getText().length());

		btn_nr_ms.setOnClickListener(this);
		edit_nr_number.setOnClickListener(this);
		tv_forget_psw.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 密码不能为空 出错
		// 手机号不能为空 出错
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_nr_ms:
			KeyBoardUtils.hideKeybord(this);
			String userName = edit_nr_number.getText().toString().trim();
			String password = edit_nr_psw.getText().toString().trim();
			// Both trimmed fields must be non-empty before the length check.
			if (userName.length() <= 0 || password.length() <= 0) {
				ToastUtil.show(this, R.string.phone_psw_empty);
				return;
			}
			// Only the number's length is checked here; the credentials are passed to
			// LoadingActivity.
			if(userName.length() ==11){
				// 验证成功
				Intent intent1 = new Intent(this, LoadingActivity.class);
				intent1.putExtra("phone", userName);
				intent1.putExtra("psw", password);
				startActivity(intent1);
				BearApplication.getInstance().finishActivities();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				ToastUtil.show(this, R.string.input_not_11phone);
			}
			break;
		case R.id.tv_forget_psw:
			String number = edit_nr_number.getText().toString().trim();
			// The reset screen sends its code request to this number, so it must be 11 characters
			// too.
			if (number.length() == 11) {
				intent = new Intent(this, SMSFogortActivity.class);
				intent.putExtra("number", number);
				startActivity(intent);
			} else {
				ToastUtil.show(this, R.string.input_regist_phone);
			}
			break;
		case R.id.tv_regist:
			intent = new Intent(this, SMSRegistActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// For example, presses at 10000 ms and 11500 ms: the first (10000 − 0 > 2000) shows
			// the hint, and the second (1500 apart) exits.
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				ToastUtil.show(this, "再按一次退出程序");
				firstTime = secondTime;// 更新firstTime
				return true;
			} else { // 两次按键小于2秒时，退出应用
				BearApplication.getInstance().finishActivities();
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isNeedCheck) {
			// Returning from the system permission dialog or from settings calls onResume again,
			// so the check repeats there.
			checkPermissions(BearApplication.NEEDED_PERMISSIONS);
		}
	}



	public void setNeedCheck(boolean isNeedCheck) {
		this.isNeedCheck = isNeedCheck;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void checkPermissions(String... permissions) {
		List<String> needRequestPermissonList = findDeniedPermissions(permissions);
		if (null != needRequestPermissonList
				&& needRequestPermissonList.size() > 0) {
			ActivityCompat.requestPermissions(this,
					needRequestPermissonList.toArray(
							new String[needRequestPermissonList.size()]),
					PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Permission check.
	 */
	private List<String> findDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions) {
			// A permission is listed if it is not granted or if the system says to show a
			// rationale. An empty list means no request is made.
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, perm)) {
				needRequestPermissonList.add(perm);
			}
		}
		return needRequestPermissonList;
	}

	/**
	 * Check permission results
	 */
	protected boolean verifyPermissions(int[] grantResults) {
		// An empty results array returns true, so an empty result counts as all granted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] paramArrayOfInt) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// A denial shows the dialog and clears isNeedCheck, so the next onResume does not ask
			// again.
			if (!verifyPermissions(paramArrayOfInt)) {
				showMissingPermissionDialog();
				isNeedCheck = false;
			} else {
				onAllPermissionsGranted();
			}
		}
	}

	/**
	 * Called when all permissions are granted
	 */
	protected void onAllPermissionsGranted() {

	}

	/**
	 * Show missing permission dialog
	 */
	private void showMissingPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.permission_title);
		builder.setMessage(R.string.permission_msg);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.settings,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
					}
				});
		// Not cancelable, so the dialog closes only through its Cancel or Settings button.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Start settings configuration
	 */
	private void startAppSettings() {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI opens this app's own details page in system settings.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
