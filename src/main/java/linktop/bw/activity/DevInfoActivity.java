/*
 * Shows the currently selected watch: its id, hardware and BLE versions, SIM number and a QR code,
 * and lets the user save that code, request a remote upgrade, or unbind or unfollow the watch. The
 * versions come from a cached "hard/ble" preference first, then a background task replaces them
 * and rewrites the cache. The QR bitmap is built from the device's stored code; if there is none,
 * it is downloaded and the device record is uploaded with it. Unbinding runs a pooled runnable
 * that reports to mHandler. On status 200 the watch is dropped from DevListUtil's shared list and
 * map, and the activity finishes with result 21.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.BarcodeImage;
import utils.common.Config;
import utils.common.DelDevInfo;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SDCardUtils;
import utils.common.SPUtils;
import utils.common.TextSpanUtils;
import utils.nets.DownloadQRCodeRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.GetDeviceVersionTask;
import utils.nets.HttpUtils;
import utils.nets.UnBindDeviceRunnable;
import utils.nets.UploadDevInfoRunnable;
import utils.objects.Device;

/**
 * 设备码的界面
 */
public class DevInfoActivity extends BaseActivity implements DownloadQRCodeRunnable.onGetDownLoadQRCode,View.OnClickListener {

	private ImageView ivQr;

	private Handler handler;
	private BottomWindow qrImgWindow;
	/**
	 * Last bitmap built by setQRBtmap; the save action copies it and onDestroy recycles it.
	 */
	private Bitmap mQrBimap;
	private ProgressBar progress;
	/**
	 * Both device and currentDev are looked up in deviceMap by BearApplication.deviceId; only
	 * initInfo and onClick check device for null.
	 */
	private Device device;
	private TextView tvTitleInfo;
	private TextView tvPid, tvDevHardVer, tvSimName, tvSimCode;
	private TextView tv_dev_ble_ver;
	private TextView tv_update;
	private Device currentDev;
	/**
	 * True when this account bound the watch rather than following it; it picks the button label
	 * and dialog title and is passed to UnBindDeviceRunnable.
	 */
	private boolean isBindDev;
	private Button dev_manage_unbind;
	private DevInfoActivity mActivity;
	private boolean bindDev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initInfo, because initInfo writes to the views that initView
		// finds.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_device_infos);
		mActivity = this;
		initTitleBar();
		initView();
		initInfo();
	}

	private void initTitleBar() {
		setToolbar(-1, -11,"default", getDefaultClickListener(this));
		setToolbar(0,0,getString(R.string.watch_barcode), null);
	}

	private void initView() {
		ivQr = (ImageView) findViewById(R.id.barcode_image);
		dev_manage_unbind = (Button) findViewById(R.id.dev_manage_unbind);
		progress = (ProgressBar) findViewById(R.id.pb_progress);
		tvTitleInfo = (TextView) findViewById(R.id.tv_title_info);
		tvPid = (TextView) findViewById(R.id.tv_pid);
		tvDevHardVer = (TextView) findViewById(R.id.tv_dev_hard_ver);
		tv_dev_ble_ver = (TextView) findViewById(R.id.tv_dev_ble_ver);
		tvSimName = (TextView) findViewById(R.id.tv_sim_name);
		tvSimCode = (TextView) findViewById(R.id.tv_sim_code);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_update.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
		    showRemoteeUpgradeDialog();
			}
		});
		showView(tvSimName);
		showView(tvSimCode);
		ivQr.setOnClickListener(this);
		dev_manage_unbind.setOnClickListener(this);

		// Precondition: the current id must be present in deviceMap, or getDevice_id below is
		// called on null.
		currentDev = DevListUtil.getInstance().deviceMap.get(BearApplication.deviceId);
		String pid = currentDev.getDevice_id();
		currentDev.getNameOfKid();
		isBindDev = BearApplication.getInstance().isBindDev(pid);
		dev_manage_unbind.setText(isBindDev ? BearApplication.getInstance().getString(R.string.Unbind):
				BearApplication.getInstance().getString(R.string.release_attention));
		String simCode = BearApplication.simCode;
		// A SIM code that is null, empty or "0" counts as unset and shows the "not set" text.
		if (simCode == null || simCode.isEmpty() || "0".equals(simCode)) {
			tvSimCode.setText("未设置");
		} else {
			tvSimCode.setText(simCode);
		}
	}

	private void showRemoteeUpgradeDialog() {
		BaseDialog dialog = new BaseDialog(mActivity);
		dialog.setTitle(R.string.remote_upgrade);
		dialog.setMessage("发送指令让设备自动检查升级？");
		dialog.setNegativeButton(getString(R.string.cancel), null);
		dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remoteUpgrade();
				dialog.dismiss();
			}
		});
	}

	private void remoteUpgrade() {
		// setSetting runs on a background thread; onPostExecute then shows the outcome on the UI
		// thread.
		new AsyncTask<Void, Void, CSSResult<Integer, String>>() {
			@Override
			protected CSSResult<Integer, String> doInBackground(Void... params) {
				CSSResult<Integer, String> setSettingResult = HttpUtils.newInstance(mActivity).setSetting(BearApplication.deviceId);
				return setSettingResult;
			}

			@Override
			protected void onPostExecute(CSSResult<Integer, String> cssResult) {
				super.onPostExecute(cssResult);
				// Null means the request did not complete. Status 200 is parsed, -1 is treated as
				// a network problem, and any other status is a failure.
				if (cssResult == null) {
					ToastUtil.show(mActivity,"命令下发失败");
				} else if (cssResult.getStatus() == 200) {
					try {
						JSONObject jsonObject = new JSONObject(cssResult.getResp());
						// optInt yields 0 when "state" is absent, so a body without it reads as
						// sent. A state other than 0 or 1 shows no toast.
						int state = jsonObject.optInt("state");
						if (state == 0){
							ToastUtil.show(mActivity,"命令下发成功");
						}else if (state == 1){
							ToastUtil.show(mActivity,"当前版本为最新版本");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (cssResult.getStatus() == -1) {
					ToastUtil.show(mActivity, R.string.check_net);
				} else {
					ToastUtil.show(mActivity,"命令下发失败");
				}
			}
		}.execute();
	}

	/**
	 * Created on the main thread, so it handles messages there. Only what == 7 is handled: data
	 * carries "unbindDevice" (a status) and "unbindDevId", and arg1 0 selects the unbind path, 1
	 * the unfollow path.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// unbind result
				case 7:
					int unbindDevice = msg.getData().getInt("unbindDevice");
					String unbindDevId = msg.getData().getString("unbindDevId");
					if (unbindDevice == 200) {
						// Tips and command-mode preferences for the id are cleared on either
						// success path, before arg1 decides which cleanup follows.
						SPUtils.useropenTips(getApplicationContext(), unbindDevId);
						SPUtils.cleanCmdMode(getApplicationContext(), unbindDevId);
						if(msg.arg1 == 0){
							unbindDeviceSuccess(unbindDevId);
						}else if(msg.arg1 == 1){
							unfollowSuccess(unbindDevId);
						}
					} else {
						if(msg.arg1 == 0){
							ToastUtil.show(DevInfoActivity.this, BearApplication.getInstance().getString(R.string.Unbind_f));
						}
						if(msg.arg1 == 1){
							ToastUtil.show(DevInfoActivity.this, BearApplication.getInstance().getString(R.string.abolish_concern_f));
						}
					}
					// Closes the dialog opened in UnbindDev on both success and failure.
					dismissProgressDialog();
					break;
			}
		}
	};

	private void initInfo() {

		// Final because the anonymous task below captures it.
		final String currPid = BearApplication.deviceId;
		device = DevListUtil.getInstance().deviceMap.get(currPid);
		if (device == null)
			return;

		String nameOfKid = device.getNameOfKid();
		tvPid.setText(currPid);
		try {
			// The cache holds "hard/ble", e.g. "H1/B2" splits to ["H1","B2"]. Any exception clears
			// both fields, such as "H1/", which split trims to one element so split[1] is out of
			// range.
			String[] split = SPUtils.getDevVersion(this, currPid).split("/");
			if (split[0] != null && !split[0].isEmpty()) {
				tvDevHardVer.setText(split[0]);
			} else {
				tvDevHardVer.setText("");
			}
			if (split[1] != null && !split[1].isEmpty()) {
				tv_dev_ble_ver.setText(split[1]);
			} else {
				tv_dev_ble_ver.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_dev_ble_ver.setText("");
			tvDevHardVer.setText("");
		}
		GetDeviceVersionTask task = new GetDeviceVersionTask(this, currPid) {
			@Override
			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				if (result != null) {
					// Rebuilds the same "hard/ble" form that the cached read above splits.
					String devVersion = result[0] + "/" + result[1];
					try {
						if (result[0] != null && !result[0].isEmpty()) {
							tvDevHardVer.setText(result[0]);
						} else {
							// An empty fresh value hides the view, whereas the cached path only
							// blanks it.
							tvDevHardVer.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (result[1] != null && !result[1].isEmpty()) {
							tv_dev_ble_ver.setText(result[1]);
						} else {
							tv_dev_ble_ver.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Cached after the views update, so the next visit shows these values before
					// its own task returns.
					SPUtils.setDevVersion(getBaseContext(), currPid, devVersion);
				}
			}
		};
		task.execute();

		if (TextUtils.isEmpty(nameOfKid)) {
			nameOfKid = getString(R.string.name_of_kid_default);
		}
		// The kid's name, or the default when empty, is formatted into the note and also passed as
		// the span target, drawn with the title's default text colour.
		SpannableStringBuilder ssb = TextSpanUtils.getSpanString(String.format(getString(R.string.watch_barcode_note), nameOfKid), nameOfKid, 0, 16,tvTitleInfo.getTextColors().getDefaultColor());
		tvTitleInfo.setText(ssb);

		String qrCode = device.getQrCode();
		// A stored code is drawn at once. Otherwise the spinner shows while DownloadQRCodeRunnable
		// runs on the pool and later calls getDownLoadQRCode.
		if (qrCode != null) {
			setQRBtmap(qrCode);
		} else {
			showView(progress);
			DownloadQRCodeRunnable downloadQRCodeRunnable = new DownloadQRCodeRunnable(this, currPid);
			downloadQRCodeRunnable.setOnGetDownLoadQRCode(this);
			EventHandlingPoolUtils.newInstance().execute(downloadQRCodeRunnable);
		}
	}

	private void setQRBtmap(String qrCode) {
		Bitmap bitmap = BarcodeImage.bitmap(this, qrCode);
		this.mQrBimap = bitmap;
		ivQr.setImageBitmap(bitmap);
	}

	@Override
	public void getDownLoadQRCode(final int status, final String qrCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideView(progress);
				if (status == 200) {
					setQRBtmap(qrCode);
					device.setQrCode(qrCode);
					UploadDevInfoRunnable uploadRunnable = new UploadDevInfoRunnable(mContext, device, null);
					EventHandlingPoolUtils.newInstance().execute(uploadRunnable);
				}else if (status == -1){
					ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.netError_check));
				} else if (status == 503) {
                    ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.netbusy_check));
                } else {
					ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.netError_check));
				}
			}
		});
	}


	/**
	 * Needs external storage. Writes the bitmap as <deviceId>.png inside a BonBonBear folder under
	 * the app path, then registers it with MediaStore and asks the media scanner to index the
	 * file.
	 */
	private void saveImageToGallery(Bitmap B) {
		if (!SDCardUtils.isSDCardEnable()) {
			ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.nosdcard));
			return;
		}

		File file = new File(Config.getAppFilePath(File.separator, "BonBonBear"));
		if (!file.exists()) {
			// mkdir creates only the last folder level.
			file.mkdir();
		}
//      QRFileName :pid
		String qrFileName = BearApplication.deviceId + ".png";
		File myImg = new File(file, qrFileName);
		try {
			FileOutputStream fos = new FileOutputStream(myImg);
			// Quality 100 is the highest setting of compress.
			B.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// insertImage reads the file written above. Only a successful insert reports success
			// and closes the bottom window.
			MediaStore.Images.Media.insertImage(getContentResolver(),
					myImg.getAbsolutePath(), qrFileName, null);
			ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.save_ok));
			qrImgWindow.dismiss();
		} catch (FileNotFoundException e) {
			ToastUtil.show(getBaseContext(),BearApplication.getInstance().getString(R.string.save_f));
			e.printStackTrace();
		}

		// Broadcast in every case once the file path exists, after the MediaStore attempt.
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + myImg.getAbsolutePath()));
		sendBroadcast(intent);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.barcode_image) {
			// The bottom window's save action reads device.getQrCode, so it is not offered without
			// a device.
			if (device == null)
				return;
			showBottomWindow();
		}
		if (v.getId() == R.id.dev_manage_unbind) {
			UnbindDev();
		}
	}

	/**
	 * Asks for confirmation, then shows a progress dialog and runs UnBindDeviceRunnable on the
	 * pool. The runnable gets mHandler, so its what == 7 result lands in handleMessage above.
	 */
	private void UnbindDev() {
		BaseDialog baseDialog = new BaseDialog(this);
		if (isBindDev){
			baseDialog.setTitle(R.string.Unbind);
		}else{
			baseDialog.setTitle(R.string.release_attention);
		}
		baseDialog.setMessage(R.string.clear_all);
		baseDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showProgressDialog(BearApplication.getInstance().getString(R.string.release), false);
				UnBindDeviceRunnable unBindDeviceRunnable =
						new UnBindDeviceRunnable(DevInfoActivity.this, isBindDev, currentDev.getDevice_id(), mHandler);
				EventHandlingPoolUtils.newInstance().execute(unBindDeviceRunnable);
				baseDialog.dismiss();
			}
		});
	}

	/**
	 * Deletes local data for the id, reloads the device list, turns the whitelist flag off and
	 * uploads a blanked Device. That Device keeps only defaults (timeFormat "24", cmdmode "1",
	 * cmdtime "0"), so the server record is cleared before AdapterUpdate runs.
	 */
	protected void unbindDeviceSuccess(String unbindDevId) {
		DelDevInfo.del(getApplicationContext(), unbindDevId);
		HttpUtils.newInstance(getApplicationContext()).deviceList();
		SPUtils.setWhiteList(getApplicationContext(), unbindDevId, false);
		LogUtils.e("--DevManage--", "unbindDevId: " + unbindDevId);
		ToastUtil.show(getApplicationContext(), BearApplication.getInstance().getString(R.string.Unbind_ok));
		//解除绑定上传服务界面的数据清除
		Device device = new Device.Builder(getApplicationContext(), unbindDevId)
				.admin(null)
				.birthday(null)
				.grade(null)
				.nameOfKid(null)
				.qrCode(null)
				.receipt(null)
				.sex(null)
				.timeFormat("24")
				.cmdmode("1")
				.cmdtime("0")
				.build();
		// 上传到服务器记录设备的基本信息
		UploadDevInfoRunnable upDeviceInfoCloud = new UploadDevInfoRunnable(getApplicationContext(), device, null);
		EventHandlingPoolUtils.newInstance().execute(upDeviceInfoCloud);
		AdapterUpdate(unbindDevId);
	}

	/**
	 * Same local cleanup as unbinding, without the whitelist change or the blank upload, since
	 * only the follow is dropped.
	 */
	protected void unfollowSuccess(String unbindDevId) {
		DelDevInfo.del(getApplicationContext(), unbindDevId);
		HttpUtils.newInstance(getApplicationContext()).deviceList();
		LogUtils.e("--DevManage--", "unbindDevId: " + unbindDevId);
		ToastUtil.show(getApplicationContext(), BearApplication.getInstance().getString(R.string.abolish_concern));
		AdapterUpdate(unbindDevId);
	}

	/**
	 * Removes the id from the shared pidList and deviceMap. If any remain, the first becomes
	 * current: removing A from [A,B,C] selects B. If none remain, GuestActivity opens with
	 * login_no_dev and the other activities are finished. In both cases the list is refreshed and
	 * this activity returns UnBindDev and finishes.
	 */
	private void AdapterUpdate(String unbindDevId) {
		ArrayList<String> pidList = DevListUtil.getInstance().pidList;
		HashMap<String, Device> DeviceMap = DevListUtil.getInstance().deviceMap;
		pidList.remove(unbindDevId);
		DeviceMap.remove(unbindDevId);
		if (pidList.size() > 0) {
			BearApplication.getInstance().setCurrentDevice(pidList.get(0));
		}
		if (pidList.size() <= 0) {
			Intent intent = new Intent(DevInfoActivity.this, GuestActivity.class);
			intent.putExtra("login_no_dev", true);
			startActivity(intent);
			BearApplication.getInstance().finishActivities();
		}
		DevListUtil.getInstance().refresh(this, false);
		setResult(UnBindDev);
		finish();
	}

	/**
	 * Result code passed to setResult after a successful unbind or unfollow.
	 */
	protected static final int UnBindDev = 21;
	public void showBottomWindow() {
		View rootView = findViewById(R.id.view_anchor);
		qrImgWindow = new BottomWindow(this);
		qrImgWindow.setOneItem(BearApplication.getInstance().getString(R.string.save2phone), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the bitmap from the stored code if it is missing; with neither
				// available, saving fails.
				if (null == mQrBimap && device.getQrCode() != null) {
					setQRBtmap(device.getQrCode());
				}
				if (null == mQrBimap) {
					ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.save_f));
					return;
				}
				// Saves a bitmap made by Bitmap.createBitmap from mQrBimap rather than passing the
				// field itself.
				Bitmap bitmap = Bitmap.createBitmap(mQrBimap);
				saveImageToGallery(bitmap);
			}
		});
		qrImgWindow.show(rootView,0);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// recycle frees the pixel memory, so the bitmap must not be drawn afterwards, which is why
		// this waits for onDestroy.
		if (mQrBimap != null) mQrBimap.recycle();
		super.onDestroy();
	}


}
