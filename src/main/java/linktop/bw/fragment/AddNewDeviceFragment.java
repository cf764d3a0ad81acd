/*
 * Hosts the QR-code add screen as a child fragment and drives the device binding sequence. A
 * scanned code or an ID/key pair goes to startBind, which shows a non-cancelable progress dialog
 * and runs CheckIOTAsync. Its protocol result leads to bindDevices, which binds either by device
 * ID or by pid and akey. Server callbacks then finish the binding, poll the device list every 20
 * seconds up to a retry limit, or offer a follow dialog for a device that is already bound. A
 * broadcast carrying the device ID can also finish binding; isBindSuc stops the broadcast path and
 * the polling once binding has succeeded, and success syncs settings and local storage on a
 * background thread before opening the relation screen.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.jdkids.R;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.InputVerifyCodeActivity;
import linktop.bw.activity.SetRelationActivity;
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

public class AddNewDeviceFragment extends Fragment implements OnBindListener{

    private FragmentActivity mActivity;
    private EditText mEtPhone;
    /**
     * The ID reported by the server during binding; bind-success broadcasts are matched against
     * it.
     */
    protected String devicesId;
    private String simCode;
    // 最大绑定次数
    private static final int MAX_BIND_COUND = 10;
    // 每次绑定隔20s举一次
    private static final int LOOP_TIME = 20000;
    // Handler
    private Handler handler = new Handler();
    /**
     * Kept from the latest bindDevices call so that the already-bound dialog can pass them on to
     * the verify-code screen.
     */
    private String akey, pid;
    // 是否绑定成功
    private boolean isBindSuc;
    /**
     * Set only by a successful scan. It is stored in the new Device and sent to the verify-code
     * screen; after an ID bind it still holds null or the previous scan.
     */
    private String scanQrCode = null;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Adds the host activity to the application's activity list.
        BearApplication.getInstance().activities.add(mActivity);
        View view = inflater.inflate(R.layout.activity_add_new_device, null);

        // 注册监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BR_SUCCESS);
        // Registered on the activity and unregistered in onDestroy; the not-exported flag keeps
        // broadcasts from other apps away from it.
        mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        initView();

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);//添加新设备隐藏此选项
        radioGroup.setVisibility(View.GONE);

        return view;
    }

    private void initView() {

        // The child fragment is created once and reused when the view is rebuilt. It gets this
        // fragment as its OnBindListener by direct field assignment, so its scan and ID requests
        // come back here.
        if (fragment1 == null) {
            fragment1 = new AddByQRCodeFragment();
            try{
                fragment1.mListener = AddNewDeviceFragment.this;
            }catch(ClassCastException e){
                throw new ClassCastException(toString() + " must implement onItemClickListener");
            }
        }
        reFragment(fragment1);

    }

    private ProgressDialog progressDialog;
    // 扫描二维码请求码
    private static final int REQUEST_CODE_SCAN_QR = 0;
    // 注册广播
    private final String BR_SUCCESS = "com.zendatro.jdkids.bind_success";
    private AddByQRCodeFragment fragment1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mActivity.unregisterReceiver(receiver);
            // Clears pending polling runnables so that no device-list check runs after destroy;
            // any exception, such as unregistering a receiver that is not registered, is only
            // printed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment之间切换
     */
    private void reFragment(Fragment fg) {
        FragmentManager fm = getChildFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the transaction not being restored.
        fm.beginTransaction().replace(R.id.container, fg).commitAllowingStateLoss();
    }

    @Override
    public void onBindByQrCode() {
        Intent intent = new Intent(mActivity, CaptureActivity.class);
        // The decoded text comes back in onActivityResult under REQUEST_CODE_SCAN_QR.
        startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
    }

    @Override
    public void onBindByID(String devid, String info) {
        LogUtils.e("onBindByID");
        // The ID and key reach CheckIOTAsync as two varargs parameters, while a scan passes its
        // code as a single parameter.
        startBind(devid, info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SCAN_QR && resultCode == Activity.RESULT_OK) {
            scanQrCode = data.getStringExtra("result");
            startBind(scanQrCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startBind(String...params){
        // A new dialog is made on each attempt, and the same instance is handed to every later
        // async task, which may close it.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new CheckIOTAsync(mActivity, progressDialog, resultListener).execute(params);
    }

    /**
     * 自定义接口回调（绑定设备时的结果回调）
     */
    OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {
        // One listener instance serves every attempt, so this countdown is shared across attempts
        // and resets to 10 only after it runs out.
        private int reBindCount = MAX_BIND_COUND; // 重复绑定次数

        @Override
        public void onIotResult(int protocol, String simCode, String devid, String pid, String akey) {
            // Protocols 0, 1 and 3 go on to binding, 2 means an unusable QR code, and any other
            // value does nothing here.
            switch (protocol) {
                case 0:
                case 1:
                case 3:
                    // Saved so that it can be published to BearApplication after binding succeeds.
                    AddNewDeviceFragment.this.simCode = simCode;
                    bindDevices(devid, pid, akey);
                    break;
                case 2:
                    if (progressDialog != null)
                        progressDialog.cancel();
                    ToastUtil.show(mActivity, R.string.error_qrcode);
                    break;
            }
        }

        @Override
        public void onUploadWatchNumSuc(String devid, String pid, String akey) {
            bindDevices(devid, pid, akey);
        }

        // 绑定成功（绑定服务器上）
        @Override
        public void onBindSuccess(String devid) {
            AddNewDeviceFragment.this.devicesId = devid;//绑定成功回调
            bindSuccess();
        }

        @Override
        public void onBinding(String devid) { //绑定中回调
            System.out.println("onBinding");
            // Set before polling starts, so a broadcast that arrives meanwhile can match this ID.
            devicesId = devid;
            checkIsBind(devid);
        }

        /**
         * 循环检查是否绑定成功（每次间隔20s）
         *
         */
        private void checkIsBind(final String devid) {
            // Each check runs LOOP_TIME (20 s) after it is scheduled, on the fragment's handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 获取所有设备的ID，判断是否包含了刚绑定的设备ID
                    new GetDevIDList(mActivity, new OnResultListener() {
                        @Override
                        public void onResult(int code, String result) {
                            // 绑定成功后直接return
                            if (isBindSuc) {
                                return;
                            }

                            // A plain substring test on the raw response text.
                            if (result != null && result.contains(devid)) {
                                bindSuccess();
                            } else {
                                LogUtils.e("", "reBindCount:" + reBindCount);
                                // 次数用完后提示绑定失败
                                if (reBindCount-- == 0) {
                                    reBindCount = MAX_BIND_COUND;
                                    // The dialog is touched only while the activity is alive and
                                    // the dialog is still showing.
                                    if (!mActivity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    ToastUtil.show(mActivity, R.string.bind_fail);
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
            System.out.println("onHasBeenBind");
            // Offers to follow the device through the verify-code screen instead.
            showHasBeenBindDlg();
        }
    };

    public void bindSuccess(String msg) {
        // The broadcast path completes only while no success is recorded and the ID equals
        // devicesId; a null ID is ignored.
        if (!isBindSuc && msg != null && msg.equals(devicesId)) { //绑定成功
            bindSuccess();
        }
    }

    /**
     * 绑定成功
     */
    private void bindSuccess() {
        System.out.println("onBindSuccess");
        // Set before the worker starts, so a later broadcast or poll result returns early.
        isBindSuc = true;
        // The network calls run in order on a worker thread, with 100 ms pauses between them; if
        // one fails, the rest of that block is skipped, but the device is still stored.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final FragmentActivity activity = mActivity;
                    HttpUtils.newInstance(activity).setAwardInfo(devicesId, 0, 0, "");
                    Thread.sleep(100);
                    DevAlarmManager.destroy();
                    CssHttpUtils.getInstance(activity).devAlarm(devicesId, new ArrayList<>());
                    Thread.sleep(100);
                    CssHttpUtils.getInstance(activity).synSetting2Css(devicesId, new ArrayList<>());
                    Thread.sleep(100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The account saved under the "_userI" key becomes the device's admin.
                String account = SPUtils.getAccountString(mActivity, "_userI");
                final Device device = new Device.Builder(mActivity, devicesId).admin(account).qrCode(scanQrCode).build();
                LogUtils.e("---AddByQRCode---", "simCode: " + simCode +
                        ", account" + account + ", scanQrCode" + scanQrCode);
                DeviceDBManager devMgr = DeviceDBManager.getInstance(mActivity);
                // The device is saved locally first, then the packed device file is uploaded as
                // UTF-8 bytes under the device ID.
                devMgr.setDev(device);
                try {
                    LogUtils.e("---AddByQRCode---", "syncToServer: " + String.valueOf(HttpUtils.newInstance(mActivity)
                            .syncToServer(device.getDevice_id(), device.getDevice_id(),
                            device.getDevice_id(), devMgr.packDeviceFile().getBytes("UTF-8"), 1).getResp()));
                    // The toast and the dialog must be handled on the main thread, because this
                    // code runs on the worker.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.show(mActivity, R.string.bind_suc);
                            if (progressDialog != null)
                                progressDialog.cancel();
                        }
                    });

                    //获取设备id
                    BearApplication.getInstance().setCurrentDevice(devicesId);
                    // Publishes the SIM code and adds the device to the shared in-memory map, so
                    // other screens see it without reloading.
                    BearApplication.simCode = simCode;
                    DevListUtil.getInstance().deviceMap.put(devicesId, device);//添加設備成功后添加設備
                    //关联设备页面
                    Intent intent = new Intent(mActivity, SetRelationActivity.class);
                    intent.putExtra("devid", devicesId);
                    // The "noback" extra is passed to the relation screen, which reads it.
                    intent.putExtra("typeIntent", "noback");
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ID may be null; bindSuccess(String) ignores it in that case.
            final String devid = intent.getStringExtra("devid");
            bindSuccess(devid);
        }
    };

    /**
     * 向服务器发送请求，绑定设备
     */
    private void bindDevices(String devid, String pid, String akey) {
        this.pid = pid;
        this.akey = akey;
        // A null or empty devid, as in a pid/akey-only result, falls back to binding by pid and
        // akey.
        if (!TextUtils.isEmpty(devid)) {
            new BindDeviceAsync(mActivity, devid, progressDialog, resultListener).execute();
        } else {
            new BindDeviceByPidAsync(mActivity, pid, akey, progressDialog, resultListener).execute();
        }
    }

    /**
     * 上传平台sim卡编号
     */
    private void showUploadSimCodeDlg(final String qrCode, final String pid, final String akey) {
        // The positive button uploads the trimmed SIM number; success returns through
        // onUploadWatchNumSuc, which calls bindDevices.
        final BaseDialog baseDialog = new BaseDialog(mActivity);
        baseDialog.setTitle(getString(R.string.set_simcode));
        baseDialog.setCustomView(initCustomView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeybord(mActivity);
                simCode = mEtPhone.getText().toString().trim();
                new UploadWatchSimCodeAsync(mActivity, simCode, qrCode, pid, akey, progressDialog, resultListener).execute();
                baseDialog.dismiss();
            }
        });
    }

    private View initCustomView() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        // Replaced each time the view is inflated; the positive button reads it.
        mEtPhone = (EditText) view.findViewById(R.id.editText1);

        return view;
    }

    private void showHasBeenBindDlg() {
        final BaseDialog baseDialog = new BaseDialog(mActivity);
        baseDialog.setTitle(R.string.add_dev);
        baseDialog.setMessage(R.string.msg_follow_dev);
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, InputVerifyCodeActivity.class);
                // Passes the last scan along with the pid and akey stored by bindDevices.
                intent.putExtra("qrcode", scanQrCode);
                intent.putExtra("pid", pid);
                intent.putExtra("akey", akey);
                startActivity(intent);
                baseDialog.dismiss();
            }
        });
    }

}
