/*
 * Shows a top overlay where the user enters a new SIM number for a watch and uploads it.
 * getInstance keeps the existing instance only while it is shown; otherwise it builds a new one
 * bound to the given device. The constructor loads the kid's name and the device's QR code from
 * local storage. If no code is stored, it downloads one on a pool thread, and the callback stores
 * it. The confirm button validates the number, needs a QR code, and runs UploadWatchSimCodeAsync
 * behind a progress dialog. On success, the listener updates the device table, the profile and the
 * global SIM code, then hides the window.
 */
package com.zxing.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.db.ProfileDBManager;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.nets.DownloadQRCodeRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadWatchSimCodeAsync;
import utils.objects.ProfileBean;

/**
 * 手表号码修改悬浮窗
 */
public class ModifySimCodeWindow implements DownloadQRCodeRunnable.onGetDownLoadQRCode {

	private static final String TAG = "ModifySimCodeWindow";

	//是否有显示悬浮框
	public static boolean isShown = false;

	private Context mContextApp = null;
	private Context mContext;
	private View mView = null;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams params;
	private EditText mETNewPhone;
	private View viewMessage;

	private ProgressDialog progressDialog;
	private static ModifySimCodeWindow instance;

	private String devid;
	private String qrCode;

	/**
	 * 更改sim卡号码
	 */
	private String newSimNum;


	/**
	 * Private; instances come from getInstance.
	 */
	private ModifySimCodeWindow(Context context, String devId) {

		mContextApp = context.getApplicationContext();
		mContext = context;
		devid = devId;
		mWindowManager = (WindowManager) mContextApp.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= 26) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // 系统提示类型,重要
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// No FLAG_NOT_FOCUSABLE here, so the window can take focus for the EditText and keyboard.
		// It also dismisses the keyguard and turns the screen on.
		params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;// 顶部对齐

		String kidName = BearApplication.getInstance().getNameOfkid(mContext, devId);
		// The default placeholder name is replaced by an empty string before it is formatted into
		// the prompt.
		if (mContext.getString(R.string.name_of_kid_default).equals(kidName))
			kidName = "";

		//获取二维码
		qrCode = DeviceDBManager.getInstance(mContext).getDeviceQRcode(mContext, devId);
		// The result is ignored here; the call only starts a download when no code is stored.
		checkQrcode();

		mView = setUpView(kidName);

	}

	/**
	 * While a window is shown, the same instance comes back even for a different devId.
	 */
	public static ModifySimCodeWindow getInstance(Context context, String devId) {
		if (instance == null || !isShown) {
			instance = new ModifySimCodeWindow(context, devId);
		}
		return instance;
	}

	/**
	 * Returns true when a code is held. Otherwise it starts a download and returns false, so each
	 * confirm made without a code starts another download.
	 */
	private boolean checkQrcode() {
		if (qrCode == null || "".equals(qrCode)) {
			//网络获取二维码
			DownloadQRCodeRunnable qrCodeThread = new DownloadQRCodeRunnable(mContext, devid);
			qrCodeThread.setOnGetDownLoadQRCode(this);
			EventHandlingPoolUtils.newInstance().execute(qrCodeThread);
			
			return false;

		}else {
			return true;
		}
	}

	//显示悬浮框
	public void showMessageWindow() {
		// Prevents adding the same view to the WindowManager twice.
		if (isShown) {
			LogUtils.i(TAG, "return cause already shown");
			return;
		}
		isShown = true;
		LogUtils.i(TAG, "showPopupWindow");

		mWindowManager.addView(mView, params);
		viewMessage.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_open);
		viewMessage.startAnimation(anim);

		LogUtils.i(TAG, "add view");
	}

	//隐藏悬浮框
	public void hidePopupWindow() {
		// Closes the keyboard first so it does not remain after the window goes.
		if (KeyBoardUtils.isKeyBoardShow) {
			KeyBoardUtils.hideKeybord(mContext, mETNewPhone);
		}
		LogUtils.i(TAG, "hide " + isShown + ", " + mView);

		if (isShown && null != mView) {
			LogUtils.i(TAG, "hidePopupWindow");

			Animation anim = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_close);
			viewMessage.startAnimation(anim);

			// Removal waits 200 ms for the close animation, and isShown is cleared only then.
			viewMessage.postDelayed(new Runnable() {

				@Override
				public void run() {

					viewMessage.setVisibility(View.GONE);

					try {
						mWindowManager.removeView(mView);
					} catch (Exception e) {

					}
					isShown = false;

				}
			}, 200);
		}
	}

	//设置悬浮框布局
	private View setUpView(String kidName) {
		LogUtils.i(TAG, "setUp view");
		LayoutInflater inflater = LayoutInflater.from(mContextApp);
		// Inflated without a parent because the root is added directly to the WindowManager.
		mView = inflater.inflate(R.layout.layout_change_sim_window, null);
		viewMessage = mView.findViewById(R.id.message_window);
		mETNewPhone = (EditText) mView.findViewById(R.id.editText1);

		TextView tvMsg = (TextView) mView.findViewById(R.id.textView1);
		String msg = String.format(mContext.getString(R.string.sim_change_msg), kidName);
		tvMsg.setText(msg);

		View btnNag = mView.findViewById(R.id.btn_nag);
		View btnPos = mView.findViewById(R.id.btn_pos);

		btnNag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hidePopupWindow();

			}
		});
		btnPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (KeyBoardUtils.isKeyBoardShow) {
					KeyBoardUtils.hideKeybord((Activity) mContext);
				}

				// Checks run in order: empty input, then a first character other than "1", then a
				// held QR code. Only the first digit is checked.
				newSimNum = mETNewPhone.getText().toString().trim();
				if (newSimNum == null || "".equals(newSimNum)) {
					ToastUtil.show(mContext, R.string.phone_empty);
				} else if (!newSimNum.startsWith("1")) {
					ToastUtil.show(mContext, R.string.input_not_11phone);
				} else if(checkQrcode()){
					// The dialog cannot be cancelled; resultListener dismisses it on success.
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setMessage(mContext.getString(R.string.uploading_number));
					progressDialog.setCancelable(false);
					progressDialog.show();
					UploadWatchSimCodeAsync upload = new UploadWatchSimCodeAsync(mContext, mETNewPhone.getText().toString().trim(), qrCode, null, null, progressDialog, resultListener);
					upload.execute();
				}else{
					//没有 二维码 不做上传
					ToastUtil.show(mContext,R.string.get_qr_code_fail);
				}


			}
		});

		return mView;
	}

	@Override
	public void getDownLoadQRCode(int resultCode, String qrCode) {
		this.qrCode = qrCode;
	}

	/**
	 * Only onUploadWatchNumSuc acts; the other callbacks are empty.
	 */
	private OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {

		@Override
		public void onHasBeenBind(String deviceId) {

		}

		@Override
		public void onBinding(String deviceId) {

		}

		@Override
		public void onBindSuccess(String deviceId) {

		}

		@Override
		public void onUploadWatchNumSuc(String deviceId, String kid, String simCode) {
			ToastUtil.show(mContext, R.string.upload_watch_num_suc);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			hidePopupWindow();
			//devid 还是以前的，只换了sim卡卡号,其他都还没变
			ContentValues values = new ContentValues();
			values.put("sim_code", newSimNum);
			DeviceDBManager.getInstance(mContext).update(values, "devID=?", new String[]{devid});
			ProfileBean profileBean = BearApplication.getInstance().getProfile(devid);
			if (profileBean != null) {
				profileBean.setTel(newSimNum);
				profileBean.setTid(newSimNum);
				ProfileDBManager.getInstance(mContext).updateDB(profileBean);
			}
			if (devid.equals(BearApplication.deviceId)) {
				BearApplication.simCode = newSimNum;
			}
		}

		@Override
		public void onIotResult(int op, String reqid, String cmd, String status, String message) {

		}

	};

}
