/*
 * Lets a user pick one of three network preference rows for a device and saves the choice to the
 * server. onCreate reads the device id from the intent and the cached Device from DevListUtil,
 * then initData checks the row that matches the device's stored first network type. A click,
 * allowed only for a user bound to the device, stores the new type on the cached Device and sends
 * it from an io thread through HttpUtils. On status 200 it runs SyncDevice on the main thread
 * before moving the check mark. The progress dialog stays up from the click until one of the
 * result paths dismisses it.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendatro.jdkids.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.interfaces.OnSyncResultListener;
import utils.nets.HttpUtils;
import utils.nets.SyncDevice;
import utils.objects.Device;

public class PriorityNetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * First-network-type strings sent to the server. The save row sends NET_GSM, the com row
     * NET_NB and the per row NET_SAVE.
     */
    private static final String NET_SAVE = "gsm,nb,m1";
    private static final String NET_NB = "nb";
    private static final String NET_GSM = "gsm";
    /**
     * Row selectors, used only by setMode.
     */
    private static final int MODE_SAVE = 1;
    private static final int MODE_COM = 2;
    private static final int MODE_PER = 3;

    private PriorityNetActivity mActivity;
    private String mDevId;
    private Device mDevice;
    private boolean mBindDev;
    private String mFirstNetType;

    private View rl_save;
    private View rl_com;
    private View rl_per;

    private ImageView iv_check_per;
    private ImageView iv_check_save;
    private ImageView iv_check_common;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_prioritynet);
        mActivity = this;
        mDevId = getIntent().getStringExtra("devId");
        mBindDev = BearApplication.getInstance().isBindDev(mDevId);
        // Taken from the cached device map; initData and onClick assume a device is found for this
        // id.
        mDevice = DevListUtil.getInstance().deviceMap.get(mDevId);
        rl_save = findViewById(R.id.rl_save);
        rl_com = findViewById(R.id.rl_com);
        rl_per = findViewById(R.id.rl_per);
        iv_check_per = (ImageView) findViewById(R.id.iv_check_per);
        iv_check_save = (ImageView) findViewById(R.id.iv_check_save);
        iv_check_common = (ImageView) findViewById(R.id.iv_check_common);
        rl_com.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        rl_per.setOnClickListener(this);
        initTitleBar();
        initData();
    }

    private void initTitleBar() {
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolbar(0, 0, getString(R.string.mode_net), null);
    }

    private void initData() {
        mFirstNetType = mDevice.getFirstNetType();
        // A null or empty type falls back to the save row. A value matching none of the three
        // constants leaves every row unchecked.
        if (mDevice.getFirstNetType() == null || mFirstNetType.isEmpty()) {
            setMode(MODE_SAVE);
            return;
        }
        // gsm checks the save row, nb the com row, and the three-type list the per row.
        if (mFirstNetType.equals(NET_GSM)) {
            setMode(MODE_SAVE);
        } else if (mFirstNetType.equals(NET_NB)) {
            setMode(MODE_COM);
        } else if (mFirstNetType.equals(NET_SAVE)) {
            setMode(MODE_PER);
        }
    }

    private void setMode(int mode) {
        switch (mode) {
            case MODE_SAVE:
                onCheck(R.id.iv_check_save);
                break;
            case MODE_COM:
                onCheck(R.id.iv_check_common);
                break;
            case MODE_PER:
                onCheck(R.id.iv_check_per);
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it; a call while it is showing does nothing. Id 0 shows
     * the saving text and any other id the loading text; this class only passes 0.
     */
    private void showProgressDialog(int id) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }
        if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (id == 0) {
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.saving));
        } else {
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the selected icon on the given check view and the unselected icon on the other two;
     * any other id changes nothing.
     */
    private void onCheck(int id) {
        switch (id) {
            case R.id.iv_check_save:
                iv_check_per.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_save.setImageResource(R.drawable.ic_mode_loc_s);
                iv_check_common.setImageResource(R.drawable.ic_mode_loc_ns);
                break;
            case R.id.iv_check_per:
                iv_check_per.setImageResource(R.drawable.ic_mode_loc_s);
                iv_check_save.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_common.setImageResource(R.drawable.ic_mode_loc_ns);
                break;
            case R.id.iv_check_common:
                iv_check_per.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_save.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_common.setImageResource(R.drawable.ic_mode_loc_s);
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // Users not bound to the device only get a toast.
        if (!mBindDev) {
            Toast.makeText(mActivity, "您是宝贝的关注成员，无法修改网络模式", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.rl_save:
                // The cached Device is updated before the request is sent, and the failure paths
                // below do not restore the old value.
                mDevice.setFirstNetType(NET_GSM);
                startSyncDevice(v.getId());
                break;
            case R.id.rl_com:
                mDevice.setFirstNetType(NET_NB);
                startSyncDevice(v.getId());
                break;
            case R.id.rl_per:
                mDevice.setFirstNetType(NET_SAVE);
                startSyncDevice(v.getId());
                break;
        }
    }

    /**
     * The row is mapped to a type string again inside the io-thread work, because the row id is
     * all that is passed in.
     */
    private void startSyncDevice(final int id) {
        showProgressDialog(0);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                String mode = NET_GSM;
                switch (id) {
                    case R.id.rl_save:
                        mode = NET_GSM;
                        break;
                    case R.id.rl_com:
                        mode = NET_NB;
                        break;
                    case R.id.rl_per:
                        mode = NET_SAVE;
                        break;
                }
                // Uses the app-wide BearApplication.deviceId, while SyncDevice below uses mDevId
                // from the intent. It emits 200 for a 200 status and 0 for anything else.
                if ((Integer) HttpUtils.newInstance(mActivity).priorityNet(BearApplication.deviceId, mode).getStatus() == 200) {
                    e.onNext(200);
                } else {
                    e.onNext(0);
                }
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A 200 answer starts a SyncDevice run with the updated cached Device.
                        // Only its success moves the check mark, so the icons track the saved
                        // choice.
                        if (integer == 200) {
                            new SyncDevice(mActivity, mDevId, new OnSyncResultListener() {
                                @Override
                                public void onSyncResultSuc() {
                                    ToastUtil.show(mActivity, R.string.save_succ);
                                    dismissDialog();
                                    switch (id) {
                                        case R.id.rl_save:
                                            onCheck(R.id.iv_check_save);
                                            break;
                                        case R.id.rl_com:
                                            onCheck(R.id.iv_check_common);
                                            break;
                                        case R.id.rl_per:
                                            onCheck(R.id.iv_check_per);
                                            break;
                                    }
                                }

                                @Override
                                public void onSyncResultFail() {
                                    dismissDialog();
                                    ToastUtil.show(mActivity, R.string.save_fail);
                                }
                            }).setUpdateDevice(mDevice).execute();
                        } else {
                            // A non-200 status skips the sync and reports failure.
                            dismissDialog();
                            ToastUtil.show(mActivity, R.string.save_fail);
                        }
                    }
                });
    }
}
