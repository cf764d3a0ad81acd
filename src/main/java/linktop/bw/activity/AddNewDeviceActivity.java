/*
 * Drives adding a watch to the user's account, either from a scanned QR code or from a typed ID. A
 * radio group swaps between two entry fragments, and both paths end in startBind, which shows a
 * blocking progress dialog and runs CheckIOTAsync. The result reaches resultListener and leads to
 * a bind request by device ID or by pid and akey. That request ends in success, in a polling loop,
 * or in the already-bound dialog. Success can also arrive as a broadcast, and the isBindSuc flag
 * stops the broadcast and polling paths from starting the success steps again once they have
 * begun.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.zendatro.API.CSSResult;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.jdkids.R;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import linktop.bw.fragment.AddByIDFragment;
import linktop.bw.fragment.AddByQRCodeFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.interfaces.OnBindListener;
import utils.interfaces.OnResultListener;
import utils.nets.BindDeviceAsync;
import utils.nets.BindDeviceByPidAsync;
import utils.nets.CheckIOTAsync;
import utils.nets.DevAlarmManager;
import utils.nets.GetDevIDList;
import utils.nets.HttpUtils;
import utils.nets.UploadWatchSimCodeAsync;
import utils.objects.Device;

public class AddNewDeviceActivity extends BaseActivity
        implements OnBindListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code that matches the scanner's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN_QR = 0;
    /**
     * Delay between device-list polls in checkIsBind: 20 000 ms, so each retry waits 20 seconds.
     */
    private static final int LOOP_TIME = 1000 * 20;
    /**
     * Start and reset value of the poll retry counter; because checkIsBind tests it with a
     * post-decrement, a value of 10 allows 11 polls before failure is reported.
     */
    private static final int MAX_BIND_COUND = 10;
    /**
     * Created anew by each startBind and handed to the async tasks; later callbacks cancel it, so
     * it is null-checked before use.
     */
    private ProgressDialog progressDialog;
    private AddByIDFragment fragment2;
    private AddByQRCodeFragment fragment1;
    /**
     * Raw scanner text; stays null when binding by typed ID, and is stored on the Device and
     * passed to the verify-code screen.
     */
    private String scanQrCode = null;
    private EditText mEtPhone;
    /**
     * Saved by bindDevices so the already-bound dialog can forward them to the verify-code screen.
     */
    private String pid,akey;
    /**
     * Main-thread handler that schedules the polling runnables; cleared in onDestroy so no queued
     * poll fires after the activity is gone.
     */
    private Handler handler = new Handler();
    /**
     * ID of the device being bound, set by onBindSuccess or onBinding; broadcasts are matched
     * against it and the success steps use it.
     */
    protected String devicesId;
    /**
     * SIM number from the IOT check or the SIM dialog, copied to BearApplication on success.
     */
    private String simCode;
    /**
     * Set at the start of the success steps; the broadcast handler and the polling callback check
     * it so they do not start those steps again.
     */
    private boolean isBindSuc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BearApplication.getInstance().activities.add(this);
        setContentLayout(R.layout.activity_add_new_device);

        // Lets success arrive from outside as well as from the async tasks; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zendatro.jdkids.bind_success");
        registerReceiver(receiver, filter);

        initView();
        initToolBar();
    }

    private void initToolBar() {
        setToolbar(-1, -11, "default", getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.add_dev), null);
    }

    private void initView() {
        RadioGroup radioGroup = findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(this);

        if (fragment1 == null) {
            fragment1 = new AddByQRCodeFragment();

            try {
                // The QR fragment reports the user's choice through this listener, reaching
                // onBindByQrCode or onBindByID.
                fragment1.mListener = this;

            } catch (ClassCastException e) {
                throw new ClassCastException(toString() + " must implement onItemClickListener");
            }
        }

        reFragment(fragment1);
    }

    /**
     * commitAllowingStateLoss keeps a swap made after state is saved from throwing, though that
     * swap may be lost on restore.
     */
    private void reFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fragments are created lazily and reused, so switching tabs back and forth keeps one
        // instance of each.
        switch (checkedId) {

            case R.id.radio0:
                if (fragment1 == null)
                    fragment1 = new AddByQRCodeFragment();

                reFragment(fragment1);
                break;
                
            case R.id.radio1:
                if (fragment2 == null)
                    fragment2 = new AddByIDFragment();

                reFragment(fragment2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(receiver);
            // Removing all callbacks cancels any poll still waiting on the handler.
            handler.removeCallbacksAndMessages(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindByQrCode() {
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN_QR);
    }

    @Override
    public void onBindByID(String id, String pid) {
        LogUtils.e("onBindByID");
        startBind(id, pid);
    }

    /**
     * A cancelled scan or another request code skips binding; the super call still runs either
     * way.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN_QR && resultCode == RESULT_OK) {
            scanQrCode = data.getStringExtra("result");
            startBind(scanQrCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called with one argument (the scanned code) or two (the typed ID and pid), which
     * CheckIOTAsync receives unchanged; the dialog cannot be dismissed by the user, so it stays
     * until a callback cancels it.
     */
    private void startBind(String... params) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new CheckIOTAsync(this, progressDialog, resultListener).execute(params);
    }

    /**
     * Single shared instance that receives every async outcome, so its retry counter keeps its
     * value between polls.
     */
    OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {
        private int reBindCount = MAX_BIND_COUND;

        @Override
        public void onIotResult(int code, String simCode, String devid, String pid, String akey) {
            // Codes 0, 1 and 3 go on to binding and 2 means an unusable QR code; any other code
            // takes no action here.
            switch (code) {

                case 0:
                case 1:
                case 3:
                    // Qualified with the activity because the parameter of the same name shadows
                    // the field.
                    AddNewDeviceActivity.this.simCode = simCode;
                    bindDevices(devid, pid, akey);
                    break;

                case 2:
                    if (progressDialog!=null){
                        progressDialog.cancel();
                    }
                    ToastUtil.show(AddNewDeviceActivity.this,R.string.error_qrcode);
                    break;
            }
        }

        @Override
        public void onUploadWatchNumSuc(String devid, String pid, String akey) {
            bindDevices(devid, pid, akey);
        }

        @Override
        public void onBindSuccess(String devicesId) {
            AddNewDeviceActivity.this.devicesId=devicesId;
            bindSuccess();
        }

        @Override
        public void onBinding(String devicesId) {
            System.out.println("onBinding");
            // The server accepted the request but the device is not listed yet, so polling starts.
            AddNewDeviceActivity.this.devicesId=devicesId;
            checkIsBind(devicesId);
        }

        // Polls the device list until the device shows up or the retries run out
        private void checkIsBind(final String devid) {
            // Each poll is posted 20 s after the previous reply, so polls never overlap; for
            // example, with the counter at 10 the first miss leaves 9, and a miss seen at 0 is the
            // eleventh, which reports failure about 220 s in and resets the counter to 10.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetDevIDList(AddNewDeviceActivity.this, new OnResultListener() {
                        @Override
                        public void onResult(int code, String result) {
                            // Once success has started by another path, returning here also ends
                            // the loop because no further poll is scheduled.
                            if (isBindSuc) {
                                return;
                            }

                            // Success is a substring match of the device ID within the raw list
                            // result.
                            if (result != null && result.contains(devid)) {
                                bindSuccess();

                            } else {
                                LogUtils.e("", "reBindCount:" + reBindCount);
                                if (reBindCount-- == 0) {
                                    reBindCount = MAX_BIND_COUND;

                                    // The activity may already be finishing, so the dialog is
                                    // cancelled only while it is still on screen.
                                    if (!isFinishing()&&progressDialog!=null&&progressDialog.isShowing()){
                                        progressDialog.cancel();
                                    }

                                    ToastUtil.show(AddNewDeviceActivity.this, R.string.bind_fail);

                                } else {
                                    checkIsBind(devid);
                                }
                            }
                        }
                    }, false).execute();
                }
            }, LOOP_TIME);
        }

        @Override
        public void onHasBeenBind(String devid) {
            // The device is bound to another account, and the dialog offers to follow it through a
            // verify code.
            System.out.println("onHasBeenBind");
            showHasBeenBindDlg();
        }
    };

    /**
     * Entry for the broadcast path: ignores null IDs, IDs of other devices, and repeats once
     * success has begun.
     */
    public void bindSuccess(String devid) {
        if (!isBindSuc && devid != null && devid.equals(devicesId)) {
            bindSuccess();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String devid = intent.getStringExtra("devid");
            bindSuccess(devid);
        }
    };

    /**
     * Runs on a new thread because it makes blocking network and database calls. It resets remote
     * award, alarm and setting data, saves the device locally, syncs the packed device file, then
     * switches screens. Failures in the first block are only logged, so the local save still
     * happens.
     */
    private void bindSuccess() {
        System.out.println("onBindSuccess");
        // Set before the slow work so the poll and broadcast paths see it at once.
        isBindSuc = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = getApplicationContext();

                    HttpUtils httpUtils = HttpUtils.newInstance(context);
                    httpUtils.setAwardInfo(devicesId, 0.0f, 0.0f, "");
                    // Each 100 ms pause spaces the next server request apart from this one.
                    Thread.sleep(100);

                    // Clears the shared alarm manager and sends an empty alarm list for the new
                    // device.
                    DevAlarmManager.destroy();
                    CssHttpUtils.getInstance(context).devAlarm(devicesId, new ArrayList<>());
                    Thread.sleep(100);

                    CssHttpUtils.getInstance(context).synSetting2Css(devicesId, new ArrayList<>());
                    Thread.sleep(100);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String account = SPUtils.getAccountString(AddNewDeviceActivity.this, "_userI");
                String deviceId = devicesId;
                // The signed-in account becomes the device admin; scanQrCode is null when the
                // device was bound by ID.
                final Device device = new Device.Builder(AddNewDeviceActivity.this, deviceId)
                        .admin(account)
                        .qrCode(scanQrCode)
                        .build();

                LogUtils.e("---AddByQRCode---","simCode: "+simCode+", account"+account+", scanQrCode"+scanQrCode);

                DeviceDBManager dbManager = DeviceDBManager.getInstance(AddNewDeviceActivity.this);
                // Stored first, then the manager's packed device file is uploaded as UTF-8 bytes.
                dbManager.setDev(device);

                try {
                    HttpUtils httpUtils = HttpUtils.newInstance(AddNewDeviceActivity.this);
                    String devid = device.getDevice_id();
                    byte[] filestr = dbManager.packDeviceFile().getBytes("UTF-8");
                    // The device ID fills all three ID arguments.
                    CSSResult ciotResult = httpUtils.syncToServer(devid, devid, devid, filestr, 1);
                    LogUtils.e("---AddByQRCode---","syncToServer: "+ciotResult.getResp());

                    // The toast and the dialog must be touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(AddNewDeviceActivity.this, R.string.bind_suc);
                            if (progressDialog!=null){
                                progressDialog.cancel();
                            }
                        }
                    });

                    // Makes the new device current app-wide and registers it in the shared device
                    // map before leaving.
                    BearApplication application = BearApplication.getInstance();
                    application.setCurrentDevice(devicesId);
                    BearApplication.simCode = simCode;

                    DevListUtil.getInstance().deviceMap.put(devicesId, device);

                    // The relation screen receives the device ID and the "noback" type, and this
                    // activity finishes so Back does not return here.
                    Intent intent = new Intent(AddNewDeviceActivity.this, SetRelationActivity.class);
                    intent.putExtra("devid", devicesId);
                    intent.putExtra("typeIntent", "noback");
                    startActivity(intent);
                    finish();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Prefers the device ID; with an empty ID, the pid and akey pair identifies the device
     * instead.
     */
    private void bindDevices(String devid, String pid, String akey) {
        this.pid = pid;
        this.akey = akey;

        if (!TextUtils.isEmpty(devid)) {
            new BindDeviceAsync(this, devid, progressDialog, resultListener).execute();

        } else {
            new BindDeviceByPidAsync(this, pid, akey, progressDialog, resultListener).execute();
        }
    }

    /**
     * Asks for the watch SIM number; the upload result returns through onUploadWatchNumSuc, which
     * then binds.
     */
    private void showUploadSimCodeDlg(final String qrCode, final String pid, final String akey) {
        BaseDialog dialog = new BaseDialog(AddNewDeviceActivity.this);
        dialog.setTitle(getString(R.string.set_simcode));
        View view = initCustomView();
        dialog.setCustomView(view);
        dialog.setNegativeButton(null);

        final BaseDialog finalDialog = dialog;
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeybord(AddNewDeviceActivity.this);
                // Kept on the activity so the success steps can copy it to BearApplication.
                simCode = mEtPhone.getText().toString().trim();
                new UploadWatchSimCodeAsync(AddNewDeviceActivity.this, simCode, qrCode, pid, akey,
                        progressDialog, resultListener).execute();
                finalDialog.dismiss();
            }
        });
    }

    /**
     * Keeps the EditText in mEtPhone so the positive button can read it.
     */
    private View initCustomView() {
        View view = getLayoutInflater().inflate(R.layout.layout_edittext, null);
        mEtPhone = (EditText) view.findViewById(R.id.editText1);

        return view;
    }

    /**
     * Forwards the scanned code and the last pid and akey to the verify-code screen.
     */
    private void showHasBeenBindDlg() {
        BaseDialog dialog = new BaseDialog(AddNewDeviceActivity.this);
        dialog.setTitle(R.string.add_dev);
        dialog.setMessage(R.string.msg_follow_dev);
        dialog.setNegativeButton(null);

        final BaseDialog finalDialog = dialog;
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewDeviceActivity.this, InputVerifyCodeActivity.class);
                intent.putExtra("qrcode", scanQrCode);
                intent.putExtra("pid", pid);
                intent.putExtra("akey", akey);
                startActivity(intent);
                finalDialog.dismiss();
            }
        });
    }
}
