/*
 * Hosts a two-tab screen, with an add-device page and a more page, and drives the flow that binds
 * a watch to the account. A scanned QR code or a typed ID and key goes to startBind, whose
 * CheckIOTAsync reports through resultListener. That listener binds by device ID or by pid and
 * key, and then either finishes at once, polls the device list every 20 seconds, or offers a
 * follow-device dialog. Fields such as progressDialog, devicesId, scanQrCode, pid, akey and
 * simCode are filled in along the way and read by later steps, so bindSuccess relies on them being
 * set. On success the device is saved and synced, made current, and SetRelationActivity replaces
 * this screen.
 */
package linktop.bw.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.jdkids.R;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import linktop.bw.adapters.GuestTabsAdapter;
import linktop.bw.fragment.AddNewDeviceFragment;
import linktop.bw.fragment.MoreFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.CustomViewPager;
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

/**
 * Receives bind requests from its pages through OnBindListener. Its own View click handler does
 * nothing; the tab views use TabsListener instead.
 */
public class GuestActivity extends BaseActivity implements OnClickListener, OnBindListener {

    /**
     * Tab indexes that match the order of the fragments added in addFragments and the positions in
     * both icon arrays.
     */
    public static final int TAB_TRACK = 0;
    public static final int TAB_MORE = 1;
    /**
     * Request code that lets onActivityResult recognise the scanner's reply.
     */
    private static final int REQUEST_CODE_SCAN_QR = 0;
    private static final int MAX_BIND_COUND = 10;    // 查询设备添加状态最大次数
    private static final int LOOP_TIME = 20 * 1000; // 查询添加设备状态的时间间隔(单位：毫秒)

    /**
     * Created anew by each startBind and handed to every async task of that bind, which is why
     * later steps cancel this field rather than a local dialog.
     */
    private ProgressDialog progressDialog;
    private GuestActivity mActivity;
    private CustomViewPager mTabs_viewPager;

    /**
     * Pager pages in tab order: index 0 is the add-device page, index 1 the more page.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final MoreFragment moreFragment = new MoreFragment();

    /**
     * Drawables are built once in initTabsView from the resource arrays, so changeTabIcon only
     * swaps existing objects.
     */
    private VectorDrawableCompat[] mTabVectorDrawableNorArray;
    private VectorDrawableCompat[] mTabVectorDrawablePreArray;

    //pre选中，nor未选中
    private final int[] mTabIconPreArray = {R.drawable.ic_main_tab_loc_pre,
            R.drawable.ic_main_tab_more_pre};
    private final int[] mTabIconNorArray = {R.drawable.ic_main_tab_loc_nor,
            R.drawable.ic_main_tab_more_nor};
    /**
     * Stays 0 until a tab change, since both branches of initTabs start on TAB_TRACK.
     */
    public int currentTab = 0;
    protected String devicesId;
    private EditText mEtPhone;
    private View tab0;
    private View tab4;
    private ImageView iv_tab0;
    private ImageView iv_tab4;
    private TextView tv_tab0;
    private TextView tv_tab4;
    public String currentTitle;
    /**
     * Time of the last back press that showed the quit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long firstTime;
    /**
     * Set from the login_no_dev intent extra. It decides whether the more page keeps its account
     * item and which title the toolbar shows.
     */
    private boolean isLoginNotDev;
    /**
     * Created along with the activity, so delayed polls run on the activity's thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by bindSuccess and checked by the poller, so a poll that answers after success does
     * nothing.
     */
    private boolean isBindSuc;// 是否绑定成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_guest);
        mActivity = this;
        BearApplication.getInstance().activities.add(this);
        setTabsVPager();
        BearApplication.getInstance().initUmengUpdate();
    }

    /**
     * Single callback for every bind step: the IoT check, the SIM upload, the bind request and the
     * already-bound case all report here.
     */
    OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {
        // Poll budget shared by all checkIsBind chains. It counts down on each failed poll and is
        // reset only after giving up.
        private int reBindCount = MAX_BIND_COUND;

        @Override
        public void onIotResult(int resultType, String simCode, String devIds, String pid, String akey) {
            // Codes 0, 1 and 3 continue to binding with the returned SIM code, and 2 ends the
            // attempt with a bad-QR message. Any other code leaves the dialog open.
            switch (resultType) {
                case 0:
                case 1:
                case 3:
                    GuestActivity.this.simCode = simCode;
                    bindDevices(devIds, pid, akey);
                    break;
                case 2:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    ToastUtil.show(mActivity, R.string.error_qrcode);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUploadWatchNumSuc(String devIds, String pid, String akey) {
            bindDevices(devIds, pid, akey);
        }

        @Override
        public void onBindSuccess(String devicesId) {
            GuestActivity.this.devicesId = devicesId;
            bindSuccess();
        }

        // The server accepted the request but the device is not in the list yet, so polling
        // starts.
        @Override
        public void onBinding(String devicesId) {
            System.out.println("onBinding");
            GuestActivity.this.devicesId = devicesId;
            checkIsBind(devicesId);
        }

        // Each call schedules one check LOOP_TIME later and, on a miss, schedules the next. With
        // reBindCount at 10, the test reBindCount-- == 0 fails for values 10 down to 1 and
        // succeeds at 0. Up to 11 polls therefore run, about 220 seconds, before the failure toast
        // and the reset to 10.
        private void checkIsBind(final String devid) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 2.检查设备是否添加成功
                    GetDevIDList getDevIDListAsync = new GetDevIDList(mActivity,
                            new OnResultListener() {
                                @Override
                                public void onResult(int status, String msg) {
                                    if (isBindSuc) {
                                        return;// 如果已经成功添加,直接return
                                    }
                                    // Success is detected when the ID appears anywhere in the
                                    // returned text.
                                    if (msg != null && msg.contains(devid)) {
                                        // 表示绑定添加成功
                                        bindSuccess();
                                    } else {// 还是没检测到设备添加信息
                                        LogUtils.e("", "reBindCount:" + reBindCount);
                                        if (reBindCount-- == 0) {
                                            reBindCount = MAX_BIND_COUND;
                                            // 表示绑定失败
                                            if (!isFinishing()
                                                    && progressDialog != null
                                                    && progressDialog.isShowing()) {
                                                progressDialog.cancel();
                                            }
                                            ToastUtil.show(GuestActivity.this,
                                                    R.string.bind_fail);
                                        } else {
                                            checkIsBind(devid);
                                        }
                                    }
                                }
                            }, false);
                    getDevIDListAsync.execute();
                }
            }, LOOP_TIME);
        }

        // A device already bound elsewhere skips polling and offers to follow it instead.
        @Override
        public void onHasBeenBind(String devId) {
            // 设备被绑定过
            System.out.println("onHasBeenBind");
            showHasBeenBindDlg();
        }
    };
    /**
     * Saved by bindDevices and read by showHasBeenBindDlg.
     */
    private String akey;

    /**
     * Set only by a successful scan. A bind started by ID keeps the previous value, which is null
     * at first.
     */
    private String scanQrCode = null;
    private String simCode;
    private String pid;

    /**
     * The extra must be read before addFragments and initTabs, which both branch on it. The views
     * must be looked up before initTabs attaches listeners.
     */
    private void setTabsVPager() {
        isLoginNotDev = getIntent().getBooleanExtra("login_no_dev", false);
        initTabsView();
        addFragments();
        mTabs_viewPager = (CustomViewPager) findViewById(R.id.tabs_viewPager);
        initTabs();
    }

    /**
     * Hides the account entry on the more page unless the login_no_dev extra was true.
     */
    private void addFragments() {
        if (!isLoginNotDev) {
            moreFragment.goneAccItem();
        }
        fragments.add(new AddNewDeviceFragment());
        fragments.add(moreFragment);
    }

    /**
     * Both branches open page 0. With the extra set the title is blank; otherwise it is the login
     * string, and its toolbar click closes this screen.
     */
    private void initTabs() {
        tab0.setOnClickListener(new TabsListener(0));
        tab4.setOnClickListener(new TabsListener(1));
        GuestTabsAdapter guestTabsAdp = new GuestTabsAdapter(this, mTabs_viewPager, fragments);
        mTabs_viewPager.setAdapter(guestTabsAdp);
        if (isLoginNotDev) {
            mTabs_viewPager.setCurrentItem(TAB_TRACK);
            currentTitle = "";
        } else {
            currentTab = TAB_TRACK;
            mTabs_viewPager.setCurrentItem(0);
            currentTitle = BearApplication.getInstance().getString(R.string.login);
        }
        initToobar();
        changeTabIcon(currentTab);
    }

    /**
     * Both arrays are sized from the unselected list, so the selected list must hold the same
     * number of entries.
     */
    private void initTabsView() {
        iv_tab0 = (ImageView) findViewById(R.id.iv_tab0_icon);
        iv_tab4 = (ImageView) findViewById(R.id.iv_tab4_icon);
        tv_tab0 = (TextView) findViewById(R.id.tv_tab0_name);
        tv_tab4 = (TextView) findViewById(R.id.tv_tab4_name);
        tab0 = (View) findViewById(R.id.tab0);
        tab4 = (View) findViewById(R.id.tab4);
        mTabVectorDrawableNorArray = new VectorDrawableCompat[mTabIconNorArray.length];
        mTabVectorDrawablePreArray = new VectorDrawableCompat[mTabIconNorArray.length];
        for (int i = 0; i < mTabIconNorArray.length; i++) {
            mTabVectorDrawableNorArray[i] = VectorDrawableCompat.create(getResources(), mTabIconNorArray[i], getTheme());
            mTabVectorDrawablePreArray[i] = VectorDrawableCompat.create(getResources(), mTabIconPreArray[i], getTheme());
        }
    }

    /**
     * Moves the pager without the page animation. Icon updates happen in onTabChanged, not here.
     */
    private class TabsListener implements OnClickListener {

        private int index;

        public TabsListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View arg0) {
            mTabs_viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Updates the icons before storing the new index, hides the keyboard, turns swiping back on
     * and rebuilds the toolbar.
     */
    public void onTabChanged(int position) {
        changeTabIcon(position);
        currentTab = position;
        KeyBoardUtils.hideKeybord(this);
        mTabs_viewPager.setCanScroll(true);
        initToobar();
    }

    /**
     * Builds the toolbar through BaseActivity.setToolbar. The last call shows currentTitle and
     * finishes the activity when it is clicked.
     */
    public void initToobar() {
        setToolbar(-1, 0, "", null);
        setToolbar(0, 0, getString(R.string.app_name), null);
        setToolbar(1, 0, currentTitle, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * 重写返回键事件(双击退出应用)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press more than 2000 ms after firstTime only shows the hint and is consumed. For
        // example, presses at 10000 and 11500 ms close the app on the second, while a second press
        // at 12500 ms just shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                ToastUtil.show(this,
                        BearApplication.getInstance().getString(R.string.quit_app));
                firstTime = secondTime;
                return true;
            } else {
                // Failures to cancel notifications are printed and ignored so the app still
                // closes.
                try {
                    NotificationManager notificationManager = (NotificationManager) this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BearApplication.getInstance().finishActivities();
            }
        }
        // The closing press also reaches the default handler after all activities are asked to
        // finish.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only indexes 0 and 1 change anything; other values leave both tabs as they were.
     */
    private void changeTabIcon(int index) {
        switch (index) {
            case TAB_TRACK:
                iv_tab0.setImageDrawable(mTabVectorDrawablePreArray[TAB_TRACK]);
                tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                iv_tab4.setImageDrawable(mTabVectorDrawableNorArray[TAB_MORE]);
                tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
            case TAB_MORE:
                iv_tab4.setImageDrawable(mTabVectorDrawablePreArray[TAB_MORE]);
                tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                iv_tab0.setImageDrawable(mTabVectorDrawableNorArray[TAB_TRACK]);
                tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The scanner's result comes back through onActivityResult under REQUEST_CODE_SCAN_QR.
     */
    @Override
    public void onBindByQrCode() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, REQUEST_CODE_SCAN_QR);
    }

    @Override
    public void onBindByID(String id, String akey) {
        LogUtils.e("onBindByID");
        startBind(id, akey);
    }

    /**
     * Called with either a scanned code alone or an ID and key, and the array goes to
     * CheckIOTAsync unchanged. The user cannot dismiss the dialog, which stays up until a later
     * step cancels it.
     */
    private void startBind(String... args) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new CheckIOTAsync(this, progressDialog, resultListener).execute(args);
    }

    /**
     * Reads the number from mEtPhone, set by initCustomView, then uploads it with the scanned
     * code. On success the listener's onUploadWatchNumSuc resumes binding.
     */
    private void showUploadSimCodeDlg(final String qrCode,
                                      final String pid, final String akey) {
        // 是否手动上传sim卡信息
        BaseDialog alertDialog = new BaseDialog(mActivity);
        alertDialog.setTitle(getString(R.string.set_simcode));
        alertDialog.setCustomView(initCustomView());
        alertDialog.setNegativeButton(null);
        alertDialog.setPositiveButton(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                KeyBoardUtils.hideKeybord(mActivity);
                simCode = mEtPhone.getText().toString().trim();
                // 执行上传sim卡卡号操作
                UploadWatchSimCodeAsync uploadWatchSimCodeAsync = new UploadWatchSimCodeAsync(
                        mActivity, simCode, qrCode, pid, akey, progressDialog,
                        resultListener);
                uploadWatchSimCodeAsync.execute();
                alertDialog.dismiss();
            }
        });

    }

    // 开始绑定设备
    private void bindDevices(String devId, String pid, String akey) {
        // pid and akey are kept for the follow-device dialog. A non-empty device ID binds by ID;
        // an empty or null one falls back to pid and akey.
        this.pid = pid;
        this.akey = akey;
        if (!TextUtils.isEmpty(devId)) {
            BindDeviceAsync bindDeviceAsync = new BindDeviceAsync(
                    mActivity, devId, progressDialog, resultListener);
            bindDeviceAsync.execute();
        } else {
            BindDeviceByPidAsync bindDeviceAsync = new BindDeviceByPidAsync(
                    mActivity, pid, akey, progressDialog, resultListener);
            bindDeviceAsync.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result starts binding, using the text the scanner returns under the result
        // extra.
        if (requestCode == REQUEST_CODE_SCAN_QR) {
            if (resultCode == RESULT_OK) {
                scanQrCode = data.getStringExtra("result");
                startBind(scanQrCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepting opens the verify-code screen with the scan, pid and key saved earlier.
     */
    private void showHasBeenBindDlg() {
        final BaseDialog alertDialog = new BaseDialog(mActivity);
        alertDialog.setTitle(R.string.add_dev);
        alertDialog.setMessage(R.string.msg_follow_dev);
        alertDialog.setNegativeButton(null);
        alertDialog.setPositiveButton(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mActivity, InputVerifyCodeActivity.class);
                intent.putExtra("qrcode", scanQrCode);
                intent.putExtra("pid", pid);
                intent.putExtra("akey", akey);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Public entry that ignores a null ID or any ID other than the device being bound, so only the
     * pending device triggers the success path.
     */
    public void bindSuccess(String devId) {
        if (devId == null || !devId.equals(devicesId))
            return;
        bindSuccess();
    }

    /**
     * Sets isBindSuc first so that pending polls stop, then does the rest of the work on a new
     * thread.
     */
    private void bindSuccess() {
        System.out.println("onBindSuccess");
        isBindSuc = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Remote settings are pushed with 100 ms gaps. Any failure is printed and skipped,
                // so the device is still saved locally.
                try {
                    Context context = getApplicationContext();
                    HttpUtils.newInstance(context).setAwardInfo(devicesId, 0, 0, "");
                    Thread.sleep(100);
                    DevAlarmManager.destroy();
                    CssHttpUtils.getInstance(context).devAlarm(devicesId, new ArrayList<>());
                    Thread.sleep(100);
                    CssHttpUtils.getInstance(context).synSetting2Css(devicesId,
                            new ArrayList<>());
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The device record is built from the stored account, the bound ID and the last
                // scanned code. It is saved before the whole device file is sent to the server as
                // UTF-8.
                String account = SPUtils.getAccountString(GuestActivity.this, "_userI");
                String devid = devicesId;
                Device device = new Device.Builder(GuestActivity.this, devid)
                        .admin(account).qrCode(scanQrCode).build();
                LogUtils.e("---AddByQRCode---", "simCode: " + simCode + ", account" + account
                        + ", scanQrCode" + scanQrCode);
                DeviceDBManager instance = DeviceDBManager.getInstance(GuestActivity.this);
                instance.setDev(device);
                try {
                    LogUtils.e("---AddByQRCode---", "syncToServer: " + HttpUtils.newInstance(GuestActivity.this)
                            .syncToServer(device.getDevice_id(), device.getDevice_id(), device.getDevice_id(),
                                    instance.packDeviceFile().getBytes("UTF-8"), 1).getResp());
                    // The toast and the dialog cancel go through the UI thread because this code
                    // runs on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(GuestActivity.this, R.string.bind_suc);
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                        }
                    });
                    // Reached only when encoding succeeds. The bound device becomes current, and
                    // the next screen, opened with noback, takes the ID.
                    BearApplication.getInstance().setCurrentDevice(devicesId);
                    BearApplication.simCode = simCode;
                    DevListUtil.getInstance().deviceMap.put(devicesId, device);
                    Intent intent = new Intent(GuestActivity.this, SetRelationActivity.class);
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
     * Keeps the field in mEtPhone so the dialog's OK button can read the number.
     */
    private View initCustomView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View convertView = layoutInflater.inflate(R.layout.layout_edittext, null);
        mEtPhone = (EditText) convertView.findViewById(R.id.editText1);
        return convertView;
    }
}
