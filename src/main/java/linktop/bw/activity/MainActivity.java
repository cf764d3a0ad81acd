/*
 * Runs the app's main screen: a CustomViewPager with four fragments (real-time track, more,
 * interactive messages, settings), a two-icon tab bar, a toolbar driven through an LQMBaseActivity
 * helper, and three broadcast receivers. Location updates reach the track fragment through the
 * main-thread handler, which is handed to LocTimers tasks scheduled on CmdTimer and also receives
 * messages from getGpsLoc(int) after its io-thread fetch. Push intents arrive through onCreate or
 * onNewIntent, pass through onIntent, and are dispatched by action in detalAction. While the
 * screen is resumed, looping() polls every loopTime for connection mode (isLongConn) and dynamic
 * messages. BearApplication.deviceId names the current device throughout, and the flags
 * hasGetGpsLoc, isLooping and isActivityPause coordinate the loading dialog and the poll loop
 * across lifecycle callbacks.
 */
package linktop.bw.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;
import com.zxing.view.MessageWindow;
import com.zxing.view.ModifySimCodeWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.adapters.TabsAdapter;
import linktop.bw.broadcast.MainReceiver;
import linktop.bw.broadcast.NetWorkConnectionStateReceiver;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.controller.PushCb;
import linktop.bw.fragment.InteractiveFragment;
import linktop.bw.fragment.MoreFragment;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.DevicePopupWindow;
import linktop.bw.uis.ToastUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.BitmapUtil;
import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.common.GpsCorrect;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.common.SimCodeUtil;
import utils.db.DeviceDBManager;
import utils.interfaces.OnDevInfoDownLoadLitener;
import utils.interfaces.OnResultListener;
import utils.nets.DownloadDynamicMsgUtil;
import utils.nets.GetDevIDList;
import utils.nets.HttpUtils;
import utils.nets.PushManage;
import utils.nets.TimeLineServerTaskNew;
import utils.objects.CmdTimer;
import utils.objects.Device;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.RxBus;
import utils.objects.TimeLineBean;
import utils.objects.loc.LocTimers;

/**
 * Besides being the screen, the activity is the callback for device selection in the popup
 * (changeCurrentPid), device info downloads (downLoadDevInfoDone), SMS send results, device list
 * results (onResult) and dynamic message downloads (onHasNewMessage).
 */
public class MainActivity extends AppCompatActivity implements DevicePopupWindow.getCurrentPid, OnDevInfoDownLoadLitener, SmsResultReceiver.OnSmsResult, OnResultListener, DownloadDynamicMsgUtil.OnDownloadResuleListener {
    /**
     * Pager positions of the two icon tabs; they also index the pressed and normal drawable
     * arrays, so they must match the order in addFragments and the array order below.
     */
    public static final int TAB_TRACK = 0;
    public static final int TAB_MORE = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;//权限请求码
    public View view_tab_bar;
    public RealTimeTrackFragment rlTimeFragment = null;
    public LQMBaseActivity base;
    public GeocodeSearch geocodeSearch;
    public CustomViewPager mTabs_viewPager;
    private final InteractiveFragment interactiveFragment = new InteractiveFragment();
    private final SettingFragment settingFragment = new SettingFragment();
    private final MoreFragment moreFragment = new MoreFragment();
    /**
     * Pressed and normal icon arrays are parallel and indexed by TAB_TRACK and TAB_MORE;
     * initTabsView sizes both drawable arrays from mTabIconNorArray, so the two arrays must keep
     * the same length.
     */
    private final int[] mTabIconPreArray = {R.drawable.ic_main_tab_loc_pre, R.drawable.ic_main_tab_more_pre};
    private final int[] mTabIconNorArray = {R.drawable.ic_main_tab_loc_nor, R.drawable.ic_main_tab_more_nor};
    /**
     * Pager pages in adapter order: 0 track, 1 more, 2 interactive, 3 settings, as filled by
     * addFragments.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TabsAdapter mTabsAdapter;
    private VectorDrawableCompat[] mTabVectorDrawableNorArray;
    private VectorDrawableCompat[] mTabVectorDrawablePreArray;
    private View tab0;
    private View tab4;
    private ImageView iv_tab0;
    private ImageView iv_tab4;
    private TextView tv_tab0;
    private TextView tv_tab4;
    private ImageView ivtab1Dot;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown exits only
     * if the next press comes within 2000 ms of it.
     */
    private long firstTime;

    /**
     * Tab index last reported to onTabChanged; getGpsLoc shows the loading dialog and
     * downLoadDevInfoDone refreshes the toolbar only while it equals TAB_TRACK.
     */
    public int currentTab = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Message codes for the handler below, kept distinct from the literal codes -1, -12 and -13 in
     * the same switch, since a switch cannot hold duplicate labels.
     */
    private final int getLoc = -77;
    private final int addRec = -78;
    public final int SHOWTABS = -79;

    /**
     * Delay in milliseconds between poll rounds in looping(), after its first 10-second wait.
     */
    private static int loopTime = 30 * 1000;
    /**
     * Taken from interactiveFragment in initTabs; looping() posts its runnable here, onTabChanged
     * clears every pending callback on it to end the loop, and onResume does nothing while it is
     * still null.
     */
    private Handler mHandler;

    /**
     * Set once a location result is handled; the check that getGpsLoc posts one second later reads
     * it to decide whether to show the loading dialog, then clears it for the next round.
     */
    private boolean hasGetGpsLoc;
    /**
     * True while a looping() chain is scheduled, so a second call does not start a parallel chain;
     * onTabChanged and the loop itself clear it to let a later call restart polling.
     */
    private boolean isLooping;
    private boolean isActivityPause;
    private boolean isFirstGetLoc;
    /**
     * Set by downLoadDevInfoDone and cleared when a "wifi_loc" location push is handled in
     * detalAction.
     */
    private boolean isWifiLoc = false;
    /**
     * Set by neededStopAnim when an intent names a device other than the current one, and
     * read-and-cleared by isNeededStopAnim.
     */
    private boolean needstopAnimOfRlt;

    private MainReceiver mainReceiver;
    private SmsResultReceiver mSmsResultReceiver;
    private NetWorkConnectionStateReceiver workConnectionStateReceiver;

    /**
     * Single-thread executor created lazily by isDeviceCanLongConnect, so mode queries for all
     * devices run one after another off the main thread.
     */
    private ExecutorService pool;
    /**
     * Connection state passed to the last getGpsLoc(int) call that produced a location; isLongConn
     * compares against it so the same state does not trigger a new fetch on each poll.
     */
    public int mTcpstate = 0;

    private MainActivity mActivity;
    private ArrayList<TimeLineBean> mList;
    private TimeLineServerTaskNew mTimeLineTask;
    /**
     * Main-thread handler: the no-argument constructor binds it to the looper of the thread
     * creating the activity, so the fragment updates below run on the UI thread even when messages
     * are sent from io threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A full location: store it in the track fragment, redraw when the fragment is
                // resumed, and open the SIM code window for a new_sim_loc command. There is no
                // break, so execution continues into case -1, which marks the location as received
                // and hides the dialog.
                case getLoc:
                    LocBean locBean = (LocBean) msg.obj;
                    if (rlTimeFragment != null)
                        rlTimeFragment.updataList(locBean);
                    rlTimeFragment.setmInitLocBean(locBean);
                    if (rlTimeFragment.isResumed())
                        rlTimeFragment.resetView(locBean);
                    if (PushCb.new_sim_loc.getName().equals(locBean.cmd)) {
                        //修改了SIM卡，上报sim卡号
                        ModifySimCodeWindow.getInstance(MainActivity.this, BearApplication.deviceId).showMessageWindow();
                    }
                // Reached directly or after getLoc: records that a location arrived, so the
                // delayed check in getGpsLoc will not open the dialog, and ends the first-load
                // state.
                case -1:
                    hasGetGpsLoc = true;
                    isFirstGetLoc = false;
                    dismissProgressDialog();
                    break;
                // A new time-line record is handed to the track fragment when it exists.
                case addRec:
                    TimeLineBean recordBean = (TimeLineBean) msg.obj;
                    if (rlTimeFragment != null)
                        rlTimeFragment.reflashREC(recordBean);
                    break;
                // Only an address string arrives; a LocBean is built around the fragment's current
                // map position, or around fixed fallback coordinates when it has none, and added
                // to the fragment list.
                case -12:
                    String address = (String) msg.obj;
                    LocBean locbean;
                    if (rlTimeFragment.currALocation != null)
                        locbean = new LocBean(-1, rlTimeFragment.currALocation.getLongitude(), rlTimeFragment.currALocation.getLatitude(), 0, "", -1, 0, address, -1);
                    else
                        locbean = new LocBean(-1, 116.46, 39.92, 0, "", -1, 0, address, -1);
                    rlTimeFragment.updataList(locbean);
                    hasGetGpsLoc = true;
                    isFirstGetLoc = false;
                    dismissProgressDialog();
                    break;
                // Ends the wait without any location data.
                case -13:
                    hasGetGpsLoc = true;
                    isFirstGetLoc = false;
                    dismissProgressDialog();
                    break;
                // Re-syncs the tab bar and back button with the track fragment's list or map
                // state.
                case SHOWTABS:
                    MainActivity.this.isHideTabs();
                    break;
                // Any other code only hides the loading dialog.
                default:
                    dismissProgressDialog();
                    break;
            }

        }
    };

    public MainActivity() {
    }

    /**
     * Created lazily and reused; onCreate and onNewIntent both call this so LocTimers and
     * parseJson2Loc always receive a non-null search instance.
     */
    private void initGeoSearch() {
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
        }
    }


    /**
     * Passes a listen failure to the interactive fragment.
     */
    public void doFailListen() {
        interactiveFragment.dofailListen();
    }


    /**
     * Dispatches one push action. From onIntent, isInside is passed as false and isOnCreate is
     * true only for the launch intent; isInside only decides whether extras are read from the
     * intent directly or via its Bundle, both under the key "data". Non-inside calls first reset
     * the track toolbar unless the action is recordMessage.
     */
    public void detalAction(Intent intent, String act, boolean isInside, boolean isOnCreate) {
        if (!isInside) {
            changeTabandTittle(act);
        }
        switch (act) {
            case "locMessage":
                // The stop-animation flag is consumed here, so only the first action after a
                // device switch hides the track fragment's running command.
                if (isNeededStopAnim()) {
                    if (rlTimeFragment != null) {
                        rlTimeFragment.hide();
                        RealTimeTrackFragment.isStartCmd = false;
                    }
                }
                LocBean locBean;
                if (isInside) {
                    locBean = (LocBean) intent.getSerializableExtra("data");
                } else {
                    Bundle bundle = intent.getExtras();
                    locBean = (LocBean) bundle.getSerializable("data");
                }
                // Defaults to the empty string because switching on a null String throws
                // NullPointerException; an empty cmd matches no case below.
                String cmd = "";
                if (locBean != null && locBean.getCmd() != null) {
                    cmd = locBean.getCmd();
                }
                // Marking hasGetGpsLoc here keeps the pending one-second check in getGpsLoc from
                // opening the loading dialog for a location already delivered.
                if (rlTimeFragment != null) {
                    hasGetGpsLoc = true;
                    rlTimeFragment.setmInitLocBean(locBean);

                    if (rlTimeFragment.isResumed()) {
                        // 画点,移动位置至本次收到的定位点
                        rlTimeFragment.resetView(locBean);
                        // 取消等待进度条
                        dismissProgressDialog();
                    }
                }
                // wifi_loc clears isWifiLoc; normal_loc ends the fragment's command state;
                // urgent_loc ends it only for the launch intent delivered from outside.
                switch (cmd) {
                    case "wifi_loc":// wifi定位
                        isWifiLoc = false;
                        LogUtils.e("wifi_loc", "wifi loc finish");
                        break;

                    case "normal_loc":
                        if (rlTimeFragment != null) {
                            rlTimeFragment.hide();
                            RealTimeTrackFragment.isStartCmd = false;
                        }
                        break;

                    case "urgent_loc":
                        if (rlTimeFragment != null && isOnCreate && (!isInside)) {
                            rlTimeFragment.hide();
                            RealTimeTrackFragment.isStartCmd = false;
                        }
                        break;
                }
                break;
            // Posts a notification and, except for the launch intent, reloads the interactive list
            // from the database.
            case "recordMessage":
                if (isNeededStopAnim()) {
                    if (rlTimeFragment != null) {
                        rlTimeFragment.hide();
                        RealTimeTrackFragment.isStartCmd = false;
                    }
                }
                NotifyUtils.notify(getBaseContext());
                if (!isOnCreate)
                    interactiveFragment.refrshDataFromDB();
                break;
            case "listenerMsg":
                if (!isOnCreate)
                    interactiveFragment.refrshDataFromDB();
                break;
            // Message delivery feedback is applied to the interactive list straight from the
            // intent.
            case "action_msg_feedback":
                interactiveFragment.updateMessageStatus(intent);
                break;
            // Passing false asks the interactive fragment for more than stopping playback, unlike
            // the tab-change path, which passes true; it is skipped while paused.
            case "refresh_or_stop_record":
                stopRecord(false);
                break;
            // Inside calls show an in-app popup; otherwise the location details open in
            // LogsSysMapsActivity.
            case "systemMsg":
                if (isInside) {
                    NotifyUtils.notify(getBaseContext());
                    showSys3user(intent, isInside);
                } else {
                    Bundle bundle = intent.getExtras();
                    locBean = (LocBean) bundle.getSerializable("data");
                    String title = bundle.getString("title");
                    String des = bundle.getString("des");
                    showSys4user(locBean, title, des);
                }
                break;

        }
    }

    /**
     * Builds a style-1 MessageWindow whose look action carries the location fields, and shows it
     * with the title, formatted time and description from the intent extras.
     */
    private void showSys3user(Intent intent, boolean isInSide) {
        final LocBean locBean = (LocBean) intent.getSerializableExtra("data");
        final String title = intent.getStringExtra("title");
        final String des = intent.getStringExtra("des");

        MessageWindow message = new MessageWindow(this);
        message.setWindowStyle(1);
        message.setLookClickListenner(locBean.getLatitude(), locBean.getLongitude(), locBean.getRange(), locBean.getTimestamp(), title, des, locBean.from);
        Long time = locBean.getTimestamp();
        String time_s;
        // A zero timestamp is replaced with the current time divided by 1000, giving seconds, the
        // same unit passed in the non-zero branch.
        if (time == 0) {
            long sysTime = System.currentTimeMillis() / 1000;
            time_s = ConvertUtil.convertToTime(sysTime);
        } else {
            time_s = ConvertUtil.convertToTime(time);
        }

        message.showMessageWindow(title, time_s, des);
        return;
    }

    /**
     * Copies the location fields and message text into extras for LogsSysMapsActivity and starts
     * it on top of this screen.
     */
    private void showSys4user(LocBean locBean, String title, String des) {
        Intent intent = new Intent(this, LogsSysMapsActivity.class);
        intent.putExtra("lat", locBean.getLatitude());
        intent.putExtra("lng", locBean.getLongitude());
        intent.putExtra("radius", locBean.getRange());
        intent.putExtra("from", locBean.getFrom());
        intent.putExtra("time", locBean.getTimestamp());
        intent.putExtra("title", title);
        intent.putExtra("message", des);
        startActivity(intent);
    }

    /**
     * Builds a style-0 record reminder window for a push payload, read like detalAction reads its
     * extras, with the kid's name looked up by pid.
     */
    private void showMsg(Intent intent, boolean isInSide) {
        PushMsgBRObject obj;
        if (isInSide) {
            obj = (PushMsgBRObject) intent.getSerializableExtra("data");
        } else {
            Bundle bundle = intent.getExtras();
            obj = (PushMsgBRObject) bundle.getSerializable("data");
        }
        String cmd = obj.getCmd();
        String pid = obj.getPid();
        String name = BearApplication.getInstance().getNameOfkid(pid);
        MessageWindow message = new MessageWindow(this);
        String title = "录音提醒";
        long ts = obj.getTs();
        message.setWindowStyle(0);
        String time = "";
        if (ts == 0) {
            long sysTime = System.currentTimeMillis() / 1000;
            time = ConvertUtil.convertToTime(sysTime);
        } else
            time = ConvertUtil.convertToTime(ts);

        StringBuffer des = new StringBuffer();

        // hello_record and sos_record choose the description; sos_record also switches the window
        // into SOS mode. Any other cmd leaves the description empty.
        if ("hello_record".equals(cmd)) {
            des.append("您的").append(name).append("发来一段最新录音。");
        } else if ("sos_record".equals(cmd)) {
            des.append("您的").append(name).append("发来紧急求救录音。");
            message.showSOS();
        }
        message.setRecordListenner(obj.getFn(), obj.getToken(), ivtab1Dot);
        message.showMessageWindow(title, time, des.toString());
    }

    /**
     * Order matters here: base gets its context before it registers the toolbar, rlTimeFragment
     * exists before setTabsVPager puts it in the pager, and initTabs inside setTabsVPager sets
     * mHandler before onResume can start looping.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = new LQMBaseActivity();
        setContentView(R.layout.layout_main);
        base.mContext = this;
        this.mActivity = this;
        // The track fragment is created here, not at field level, so it exists before addFragments
        // reads it.
        if (rlTimeFragment == null) rlTimeFragment = new RealTimeTrackFragment();
        Toolbar _toolbar = (Toolbar) findViewById(R.id._toolbar1);
        base.findAndRegisterView(_toolbar);

        initGeoSearch();
        BearApplication.getInstance().activities.add(this);
        View contaier = findViewById(R.id.ll_main); // 主页面父容器
        SimCodeUtil.instance().modifyApplicationSimCode();
        setTabsVPager();
        view_tab_bar = findViewById(R.id.view_tab_bar);
        KeyBoardUtils.changeInputViewPosition(this, contaier, view_tab_bar, interactiveFragment);
        DevListUtil.getInstance().setOnDownDevInfoDoneLitener(this);
        isFirstGetLoc = true;
        checkDevList();
        Log.i("ceshi onCreate", DevListUtil.getInstance().deviceMap.size() + " ddddd  pidList=" + DevListUtil.getInstance().pidList.size());
        // The first location task runs after 1000 ms and then every five minutes; isShow allows
        // the loading dialog on the track tab.
        getGpsLoc(1000, true);// 启动定时器
        initReciever();

        // Handles the launching intent with isInSide true, which detalAction receives as
        // isOnCreate.
        onIntent(getIntent(), true);

        // Binds the push registration ID to the account through PushManage.
        String regId = JPushInterface.getRegistrationID(this);
        PushManage manager = new PushManage();
        manager.executeBindPush(this, regId);
        // The tab bar starts hidden and is shown only when the fragment's kid list is visible; in
        // the other branch showLocBack(-1) returns at its position < 0 check, so the bar stays
        // hidden.
        view_tab_bar.setVisibility(View.GONE);
        if (rlTimeFragment.rl_kidslist != null) {
            if (rlTimeFragment.rl_kidslist.getVisibility() == View.VISIBLE) {
                view_tab_bar.setVisibility(View.VISIBLE);
                base.textLeft.setVisibility(View.GONE);
            } else {
                showLocBack(-1);
            }
        }
    }

    /**
     * Registers the three receivers; each one is unregistered in unregisterReceivers from
     * onDestroy.
     */
    private void initReciever() {
        mainReceiver = new MainReceiver(this);
        IntentFilter filter = mainReceiver.getIntentFilter();
        registerReceiver(mainReceiver, filter);

        mSmsResultReceiver = new SmsResultReceiver();
        filter = mSmsResultReceiver.getIntentFilter();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        registerReceiver(mSmsResultReceiver, filter);

        workConnectionStateReceiver = new NetWorkConnectionStateReceiver(this);
        registerReceiver(workConnectionStateReceiver, workConnectionStateReceiver.getIntentFilter());
    }

    /**
     * 检测设备列表接口，不提示网络错误
     *
     * @param swipeRefreshLayout
     */
    public void checkDevList(final SwipeRefreshLayout swipeRefreshLayout) {
        // Refreshes the shared device list without network error prompts, then starts GetDevIDList
        // with this activity as its callback and the refresh layout to end its spinner.
        DevListUtil.getInstance().refresh(this.getBaseContext(), false);
        new GetDevIDList(this.getBaseContext(), this, true, swipeRefreshLayout).execute();
    }

    /**
     * 检测设备列表接口，不提示网络错误
     */
    public void checkDevList() {
        DevListUtil.getInstance().refresh(this.getBaseContext(), false);
        new GetDevIDList(this.getBaseContext(), this, true).execute();
    }

    /**
     * 检测设备列表
     *
     * @param isShowNetError
     */
    public void checkDevList(boolean isShowNetError) {
        DevListUtil.getInstance().refresh(this.getBaseContext(), isShowNetError);
        new GetDevIDList(this.getBaseContext(), this, true).execute();
    }

    /**
     * A reused instance gets new push intents here; isInSide false means detalAction treats the
     * intent as arriving while the activity already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initGeoSearch();
        onIntent(intent, false);
    }

    /**
     * Reads the push flag "notify", the app-open flag "isForeground" and the target "pid" from the
     * intent, then switches the current device when needed before dispatching by action.
     */
    private void onIntent(Intent intent, boolean isInSide) {
        boolean isFromPush = intent.getBooleanExtra("notify", false);
        boolean isFromOpenApp = intent.getBooleanExtra("isForeground", false);
        String pid = intent.getStringExtra("pid");

        // Must run before any setCurrentDevice call below; afterwards deviceId would already equal
        // pid and the comparison would always report no switch.
        neededStopAnim(pid);
        // An app-open intent without a pid stops here, even if it is also a push; with a pid it
        // selects that device and sets the interactive toolbar.
        if (isFromOpenApp) {
            if (TextUtils.isEmpty(pid)) {
                return;
            } else {
                BearApplication.getInstance().setCurrentDevice(pid);
                initInteractiveToolBar(pid);
            }

        }

        // Push intents select their device only when it differs, then dispatch on the intent
        // action.
        if (isFromPush) {
            String act = intent.getAction();
            if (!TextUtils.isEmpty(pid)) {
                if (!BearApplication.deviceId.equals(pid))
                    BearApplication.getInstance().setCurrentDevice(pid);
            }
            detalAction(intent, act, false, isInSide);
        }


    }

    /**
     * Example: current device "A" and pid "B" gives true; pid null also gives true because
     * equals(null) is false; a null deviceId gives true without calling equals.
     */
    private void neededStopAnim(String pid) {
        if (BearApplication.deviceId == null || (!BearApplication.deviceId.equals(pid))) {
            needstopAnimOfRlt = true;
        } else {
            needstopAnimOfRlt = false;
        }
    }

    /**
     * Read-and-clear: after a true result, calls return false until neededStopAnim sets the flag
     * again.
     */
    private boolean isNeededStopAnim() {
        boolean needed = needstopAnimOfRlt;
        needstopAnimOfRlt = false;
        return needed;
    }

    /**
     * Views and drawables first, then the fragment list, then the pager, because initTabs needs
     * all three to build the adapter.
     */
    private void setTabsVPager() {
        initTabsView();
        addFragments();
        mTabs_viewPager = (CustomViewPager) findViewById(R.id.tabs_viewPager);
        initTabs();
    }

    /**
     * Finds the tab views and builds pressed and normal vector drawables for each of the two icon
     * tabs with the current theme.
     */
    private void initTabsView() {
        tab0 = findViewById(R.id.tab0);
        tab4 = findViewById(R.id.tab4);

        iv_tab0 = (ImageView) findViewById(R.id.iv_tab0_icon);
        iv_tab4 = (ImageView) findViewById(R.id.iv_tab4_icon);

        tv_tab0 = (TextView) findViewById(R.id.tv_tab0_name);
        tv_tab4 = (TextView) findViewById(R.id.tv_tab4_name);

        ivtab1Dot = (ImageView) findViewById(R.id.iv_tab1_dot);

        mTabVectorDrawableNorArray = new VectorDrawableCompat[mTabIconNorArray.length];
        mTabVectorDrawablePreArray = new VectorDrawableCompat[mTabIconNorArray.length];
        for (int i = 0; i < mTabIconNorArray.length; i++) {
            mTabVectorDrawableNorArray[i] = VectorDrawableCompat.create(getResources(), mTabIconNorArray[i], getTheme());
            mTabVectorDrawablePreArray[i] = VectorDrawableCompat.create(getResources(), mTabIconPreArray[i], getTheme());//准备点击过的矢量资源
        }
    }

    /**
     * This order fixes the page positions used by TabsListener indices and by the cases in
     * onTabChanged.
     */
    private void addFragments() {
        fragments.add(rlTimeFragment);
        fragments.add(moreFragment);
        fragments.add(interactiveFragment);
        fragments.add(settingFragment);
    }

    /**
     * tab0 maps to page 0, tab4 to page 1, tab1 to page 2 and tab2 to page 3, so the view IDs do
     * not follow page numbers.
     */
    private void initTabs() {
        tab0.setOnClickListener(new TabsListener(0));
        tab4.setOnClickListener(new TabsListener(1));
        findViewById(R.id.tab1).setOnClickListener(new TabsListener(2));
        findViewById(R.id.tab2).setOnClickListener(new TabsListener(3));

        mTabsAdapter = new TabsAdapter(this, mTabs_viewPager, fragments);
        mTabs_viewPager.setPageMargin(12);
        mTabs_viewPager.setAdapter(mTabsAdapter);
        // Selects the track page without animation and paints its pressed icon.
        changeCurrentTab(TAB_TRACK);
        initTrackToolBar(BearApplication.deviceId);
        // The poll loop runs on the interactive fragment's handler, so clearing that handler in
        // onTabChanged also removes the pending poll.
        if (mHandler == null)
            mHandler = interactiveFragment.getHandler();
        if (interactiveFragment != null)
            mList = interactiveFragment.getList();
        // A limit of 5 is above the four pages, so all fragments stay alive when switching tabs.
        mTabs_viewPager.setOffscreenPageLimit(5);
    }

    /**
     * recordMessage keeps the current toolbar; every other action resets it to the track toolbar.
     */
    private void changeTabandTittle(String act) {
        if ("recordMessage".equals(act)) {
        } else {
            initTrackToolBar(BearApplication.deviceId);
        }
    }

    /**
     * When both fragment views exist, the tab bar shows only while the kid list is visible;
     * otherwise the back button and map container are shown. If either view is missing, the tab
     * bar is shown and the back text hidden.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rlTimeFragment.rl_kidslist != null && rlTimeFragment.fl_location != null) {
            if (rlTimeFragment.rl_kidslist.getVisibility() == View.VISIBLE) {
                view_tab_bar.setVisibility(View.VISIBLE);
                base.textLeft.setVisibility(View.GONE);
                rlTimeFragment.rl_kidslist.setVisibility(View.VISIBLE);
                rlTimeFragment.fl_location.setVisibility(View.GONE);
            } else {
                showBack();
                rlTimeFragment.rl_kidslist.setVisibility(View.GONE);
                rlTimeFragment.fl_location.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != rlTimeFragment.rl_kidslist && null != rlTimeFragment.fl_location) {
                rlTimeFragment.rl_kidslist.setVisibility(View.VISIBLE);
                rlTimeFragment.fl_location.setVisibility(View.GONE);
            }
            view_tab_bar.setVisibility(View.VISIBLE);
            base.textLeft.setVisibility(View.GONE);
        }

    }

    /**
     * Same visibility sync as onConfigurationChanged, run when the SHOWTABS message arrives.
     */
    public void isHideTabs() {
        if (rlTimeFragment.rl_kidslist != null && rlTimeFragment.fl_location != null) {
            if (rlTimeFragment.rl_kidslist.getVisibility() == View.VISIBLE) {
                view_tab_bar.setVisibility(View.VISIBLE);
                base.textLeft.setVisibility(View.GONE);
                rlTimeFragment.rl_kidslist.setVisibility(View.VISIBLE);
                rlTimeFragment.fl_location.setVisibility(View.GONE);
            } else {
                showBack();
                rlTimeFragment.rl_kidslist.setVisibility(View.GONE);
                rlTimeFragment.fl_location.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != rlTimeFragment.rl_kidslist && null != rlTimeFragment.fl_location) {
                rlTimeFragment.rl_kidslist.setVisibility(View.VISIBLE);
                rlTimeFragment.fl_location.setVisibility(View.GONE);
            }
            view_tab_bar.setVisibility(View.VISIBLE);
            base.textLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies the tab bar and back button state each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (rlTimeFragment.rl_kidslist != null && rlTimeFragment.fl_location != null) {
            if (rlTimeFragment.rl_kidslist.getVisibility() == View.VISIBLE) {
                view_tab_bar.setVisibility(View.VISIBLE);
                base.textLeft.setVisibility(View.GONE);
                rlTimeFragment.rl_kidslist.setVisibility(View.VISIBLE);
                rlTimeFragment.fl_location.setVisibility(View.GONE);
            } else {
                showBack();
                rlTimeFragment.rl_kidslist.setVisibility(View.GONE);
                rlTimeFragment.fl_location.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != rlTimeFragment.rl_kidslist && null != rlTimeFragment.fl_location) {
                rlTimeFragment.rl_kidslist.setVisibility(View.VISIBLE);
                rlTimeFragment.fl_location.setVisibility(View.GONE);
            }
            view_tab_bar.setVisibility(View.VISIBLE);
            base.textLeft.setVisibility(View.GONE);
        }
        // Cleared here and in onResume, so a poll runnable posted after this point does not see a
        // stale pause.
        isActivityPause = false;
        // 进入前台，判断终端模式
        isDeviceCanLongConnect();

        // The launcher badge is reset only when a count is pending and the launcher supports
        // badges.
        if (BearApplication.badgeCount != 0 && ShortcutBadger.isBadgeCounterSupported(MainActivity.this)) {
            BearApplication.badgeCount = 0;
            ShortcutBadger.applyCount(MainActivity.this, BearApplication.badgeCount);
        }
    }

    /**
     * Resumes the message list and tips, restarts polling and asks for missing permissions while
     * isNeedCheck is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without the interactive fragment's handler, looping() would fail on postDelayed, so
        // nothing is resumed here.
        if (mHandler == null)
            return;
        isActivityPause = false;
        if (interactiveFragment != null)
            interactiveFragment.notifyListDataChange();
        if (rlTimeFragment != null) {
            rlTimeFragment.isShowOrHideTips();
        }

        looping();

        // After a denial, onRequestPermissionsResult clears isNeedCheck, so the request is not
        // repeated on every resume.
        if (isNeedCheck) {
            checkPermissions(BearApplication.NEEDED_PERMISSIONS);
        }
    }

    /**
     * For each device whose stored mode is -1, queries the server on the single background thread
     * and stores the mapped mode; other stored values skip the query.
     */
    private void isDeviceCanLongConnect() {
        if (pool == null)
            pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the shared pid list from the worker thread; an empty or null list means no
                // queries.
                ArrayList<String> pidList = DevListUtil.getInstance().pidList;
                if (pidList != null && pidList.size() > 0) {
                    for (int i = 0; i < pidList.size(); i++) {
                        String pid = pidList.get(i);
                        int mode = SPUtils.getCanDevMode(getApplicationContext(), pid);

                        if (mode == -1) {
                            //当为 -1 的时候，需要向服务器查询
                            doGetDevStaetOfLongc(pid);
                        }
                    }
                }
            }

            /**
             * 查询设备是否为长连设备：state 为 1 记为 2，state 为 0 记为 3，其余记为 -1
             */
            private void doGetDevStaetOfLongc(String pid) {
                // Blocking network call, which is why this runs on the pool thread and not the
                // main thread.
                CSSResult<Integer, String> result = HttpUtils.newInstance(getApplicationContext()).setNorSMode(pid, 1, 1);
                String resp = result.getResp();
                Integer status = result.getStatus();
                LogUtils.wtf("doGetDevStaetOfLongc", resp + ":::::" + status);
                // Any non-200 status, empty body or unparsable JSON stores -1, so the device is
                // queried again on the next onStart; for example state 1 stores 2 and that device
                // is not queried again.
                if (HttpURLConnection.HTTP_OK == status) {
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject json = new JSONObject(resp);
                            int state = json.optInt("state");
                            if (state == 1) {
                                SPUtils.storeCanDevMode(getApplicationContext(), pid, 2);
                            } else if (state == 0) {
                                SPUtils.storeCanDevMode(getApplicationContext(), pid, 3);
                            } else {
                                SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                        }
                    } else {
                        SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                    }
                } else {
                    SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                }
            }
        });
    }

    /**
     * Cancels the running location task, schedules a LocTimers task for the current device after
     * delay ms and then every 5 * 60 * 1000 = 300000 ms, and checks one second later whether a
     * location already arrived.
     */
    public void getGpsLoc(int delay, boolean isShow) {
        try {
            // Any exception from cancel is dropped so scheduling still goes ahead.
            CmdTimer.getInstanse().cancel();
        } catch (Exception e) {
        }
        LocTimers mLocTimers = new LocTimers(this, handler, BearApplication.deviceId, geocodeSearch);
        // LocTimers receives the main-thread handler and the geocode search, so its results are
        // handled by the switch above.
        CmdTimer.getInstanse().schedule(mLocTimers, delay, 5 * 60 * 1000);

        // If a location arrived within the second, the flag is cleared for the next round;
        // otherwise the dialog opens only on the track tab and only when isShow is true.
        if (null != handler)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasGetGpsLoc) {
                        hasGetGpsLoc = false;
                    } else {
                        if (currentTab == TAB_TRACK && isShow) {
                            showProgressDialog(BearApplication.getInstance().getString(R.string.loading_loc), false);
                        }
                    }
                }
            }, 1000);
    }

    /**
     * Schedules a task for the given device without cancelling others; onResult calls this once
     * per device in the list.
     */
    public void getGpsLoc(int delay, String pid) {
        LocTimers mLocTimers = new LocTimers(this, handler, pid, geocodeSearch);
        CmdTimer.getInstanse().schedule(mLocTimers, delay, 5 * 60 * 1000);
    }

    /**
     * Fetches the current device's location on an io thread, sends it to the handler as getLoc,
     * and on the main thread applies the power-save or sleep mode UI before recording tcpstate as
     * the handled state.
     */
    public void getGpsLoc(final int tcpstate) {
        ObservableOnSubscribe<LocBean> onSubscribe = new ObservableOnSubscribe<LocBean>() {
            @Override
            public void subscribe(ObservableEmitter<LocBean> e) throws Exception {
                CSSResult<Integer, String> result = HttpUtils.newInstance(mActivity).getGPSLoc(BearApplication.deviceId, true);
                Integer status = result.getStatus();//获取到返回状态码

                String response = result.getResp();//获取返回内容

                // Only an HTTP 200 response with a body is parsed; every other path skips onNext
                // but still reaches onComplete.
                if (status == HttpURLConnection.HTTP_OK) {
                    // A body of three characters or fewer is skipped, which includes "{}" (two
                    // characters); such responses emit nothing.
                    if (!TextUtils.isEmpty(response)) {
                        //有定位
                        if (!TextUtils.equals("{}", response) && response != null && response.length() > 3) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response);
                                LocBean l = parseJson2Loc(json);
                                if (l != null) {
                                    Message msg = new Message();
                                    msg.what = getLoc;
                                    msg.obj = parseJson2Loc(json);
                                    handler.sendMessage(msg);
                                    if (rlTimeFragment != null)
                                        rlTimeFragment.setmInitLocBean(l);
                                    e.onNext(l);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // Reached after success or failure, so each subscription ends; mTcpstate changes
                // only when a location was emitted, and isLongConn retries on the next poll
                // otherwise.
                e.onComplete();
            }
        };
        // The network work runs on the io scheduler and the consumer on the main thread, so the
        // fragment UI is touched only from the main thread.
        Observable.create(onSubscribe)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LocBean>() {
                    @Override
                    public void accept(LocBean locBean) throws Exception {
                        // Mode comes from the cmd of the fragment's stored location: psm_on_loc
                        // selects the power-save label, sleep_on or sleepy_loc the sleep label;
                        // other commands leave the mode UI as it is.
                        if (rlTimeFragment.mInitLocBean != null && "psm_on_loc".equals(rlTimeFragment.mInitLocBean.cmd)) {
                            rlTimeFragment.isLongConnUi(false, R.string.mode_psm);
                        } else if (rlTimeFragment.mInitLocBean != null && ("sleep_on".equals(rlTimeFragment.mInitLocBean.cmd) || "sleepy_loc".equals(rlTimeFragment.mInitLocBean.cmd))) {
                            rlTimeFragment.isLongConnUi(false, R.string.mode_sleep);
                        }
                        mTcpstate = tcpstate;
                    }
                });

    }

    /**
     * Builds a LocBean from the server JSON; missing integers become 0, missing coordinates NaN,
     * and a missing cmd the empty string. The server address is then replaced by a
     * reverse-geocoded one when the lookup succeeds.
     */
    public LocBean parseJson2Loc(JSONObject json) {
        int timestamp = json.optInt("timestamp");
        int from = json.optInt("from");
        int range = json.optInt("range");
        double longitude = json.optDouble("longitude");
        double latitude = json.optDouble("latitude");
        String address = json.optString("addr");
        int battery = json.optInt("battery");
        String cmd = json.optString("cmd", "");
        int net = json.optInt("net");
        LocBean location = new LocBean(timestamp, longitude, latitude, battery, address, from, range, BearApplication.deviceId, cmd, net);

        //添加地址翻译信息
        try {
            LatLonPoint pt;
            // When from is 1 the point is transformed with GpsCorrect before lookup; the LocBean
            // keeps the untransformed coordinates either way.
            if (from != 1) {
                pt = new LatLonPoint(latitude, longitude);
            } else {//from 为 1 时先做坐标纠偏
                GpsCorrect cur = new GpsCorrect();
                double[] wgsValues = cur.transform(latitude, longitude);
                pt = new LatLonPoint(wgsValues[0], wgsValues[1]);
            }
            // getFromLocation is the blocking variant of the lookup, so this must run off the main
            // thread, as in getGpsLoc(int) on the io scheduler; any exception leaves the server
            // address in place.
            String adrStr = searchAdr(geocodeSearch, pt);
            if (adrStr != null) {
                location.setAddress(adrStr);
                location.setSearch(true);
            }
        } catch (Exception e) {
        }
        return location;
    }

    /**
     * Returns the formatted address for a 50-metre query around pt, or null when the search throws
     * AMapException.
     */
    public String searchAdr(GeocodeSearch geocoderSearch, LatLonPoint pt) {
        RegeocodeQuery query = new RegeocodeQuery(pt, 50, "autonavi");// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        try {
            String address = geocoderSearch.getFromLocation(query).getFormatAddress();
            return address;
        } catch (final AMapException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the retry toast on every call, then validates position against the shared pid list,
     * installs the back button and switches to that device unless a command is running or it is
     * already current.
     */
    public void showLoc(final int position) {
        ToastUtil.show(MainActivity.this, BearApplication.getInstance().getString(R.string.retry));
        if (position < 0) {
            return;
        }
        // Example: with two pids, position 2 gives 2 <= 2, so the failure toast is shown and
        // nothing changes.
        if (DevListUtil.getInstance().pidList.size() <= position) {
            ToastUtil.show(this, BearApplication.getInstance().getString(R.string.getting_failure));
            return;
        }
        String pid = DevListUtil.getInstance().pidList.get(position);

        // The back action returns to the kid list only when no command is running; during a
        // command it just shows the wait toast.
        base.setLeft(-11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlTimeFragment.isStartCmd()) {
                    ToastUtil.show(MainActivity.this, BearApplication.getInstance().getString(R.string.wait));
                } else {
                    rlTimeFragment.showList();
                    view_tab_bar.setVisibility(View.VISIBLE);
                    base.textLeft.setVisibility(View.GONE);
                }
            }
        }, MainActivity.this);
        base.textLeft.setVisibility(View.VISIBLE);
        view_tab_bar.setVisibility(View.GONE);

        // The back button is already in place when this returns, so the map view keeps it even if
        // the switch is refused.
        if (rlTimeFragment.isStartCmd()) {
            ToastUtil.show(this, BearApplication.getInstance().getString(R.string.wait));
            return;
        }

        // Selecting the current device leaves the track fragment untouched.
        if (BearApplication.deviceId.equals(pid)) {
            return;
        }

        BearApplication.getInstance().setCurrentDevice(pid);
        changeMainInfo(pid);
    }

    /**
     * Same position checks as showLoc, but the switch goes through changeCurrentPid, which also
     * reschedules the location task.
     */
    public void showLocBack(final int position) {
        if (position < 0) {
            return;
        }
        if (DevListUtil.getInstance().pidList.size() <= position) {
            ToastUtil.show(this, BearApplication.getInstance().getString(R.string.getting_failure));
            return;
        }
        String pid = DevListUtil.getInstance().pidList.get(position);
        showBack();
        changeCurrentPid(pid);
    }

    /**
     * Puts a back button on the toolbar and hides the tab bar; pressing it shows the kid list and
     * tab bar again unless a command is still running.
     */
    public void showBack() {
        base.setLeft(-11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlTimeFragment.isStartCmd()) {
                    ToastUtil.show(MainActivity.this, BearApplication.getInstance().getString(R.string.wait));
                } else {
                    rlTimeFragment.showList();
                    view_tab_bar.setVisibility(View.VISIBLE);
                    base.textLeft.setVisibility(View.GONE);
                }
            }
        }, MainActivity.this);
        base.textLeft.setVisibility(View.VISIBLE);
        view_tab_bar.setVisibility(View.GONE);

    }

    /**
     * Reverse of showBack: hides the back text and shows the tab bar.
     */
    public void showNoBack() {
        base.textLeft.setVisibility(View.GONE);
        view_tab_bar.setVisibility(View.VISIBLE);
    }

    /**
     * Paints the selected icon tab as pressed and the other as normal; positions 2 and 3 match no
     * case and leave both icons as they were.
     */
    private void changeTabIcon(int position) {
        switch (position) {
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
        hideTabRedDot(position);
    }

    public void showTabRedDot(int position) {
    }

    private void hideTabRedDot(int position) {
    }

    /**
     * Called with the newly selected page. It repaints icons, hides the keyboard, sets the toolbar
     * for the page and stops record playback. Pages 0 and 1 also end the poll loop.
     */
    public void onTabChanged(int position, boolean isSelected) {
        changeTabIcon(position);
        currentTab = position;
        KeyBoardUtils.hideKeybord(this);
        mTabs_viewPager.setCanScroll(true);
        switch (currentTab) {
            case TAB_TRACK:
                initTrackToolBar(BearApplication.deviceId);
                base.setToolbar(1, 0, "", null, MainActivity.this);
                base.isModeInCall(false);
                // Clearing isLooping and every pending callback on mHandler ends the poll chain,
                // and lets looping() start a fresh one later.
                isLooping = false;
                mHandler.removeCallbacksAndMessages(null);
                mTabs_viewPager.setCanScroll(false);
                break;

            case TAB_MORE:
                initMoreToolBar();
                base.isModeInCall(false);
                mHandler.removeCallbacksAndMessages(null);
                isLooping = false;
                break;

            case 2:
                initInteractiveToolBar(BearApplication.deviceId);
                break;

            case 3:
                initSettingsToolBar();
                settingFragment.updateBabyInfo(true, null);
                break;
        }
        // Passing true limits the call to stopping playback; nothing happens while the activity is
        // paused.
        stopRecord(true);

    }

    /**
     * Skipped while paused, so lifecycle-triggered tab changes do not reach the player.
     */
    private void stopRecord(boolean onlyStopRec) {
        if (!isActivityPause) {
            interactiveFragment.stopPlayRecord(onlyStopRec);
        }
    }

    /**
     * Looks up the device for pid in the shared map, resolving a kid name and choosing an avatar:
     * the stored photo if one is on storage, else a default portrait by sex, then sets the toolbar
     * title to the location label.
     */
    private void initTrackToolBar(String pid) {
        HashMap<String, Device> map = DevListUtil.getInstance().deviceMap;
        String name = getString(R.string.name_of_kid_default);
        Drawable drawable = null;
        if (!"".equals(pid)) {
            Device device = map.get(pid);
            if (device != null) {
                name = device.getNameOfKid();
                if ("".equals(name) || name == null) {
                    name = getString(R.string.name_of_kid_default);
                }
                Bitmap avatar = BitmapUtil.getBitmapFromSdCard(pid);
                if (avatar == null) {
                    boolean boy;
                    if (device == null) {
                        boy = true;
                    } else {
                        String sex = device.getSex();
                        // A sex of "null", empty, or equal to the localized boy string selects the
                        // boy portrait; any other value selects the girl portrait.
                        if ("null".equals(sex) || TextUtils.isEmpty(sex) || getString(R.string.boy).equals(sex)) {
                            boy = true;
                        } else {
                            boy = false;
                        }
                    }

                    // The themed getDrawable overload exists from API 21 on; older versions use
                    // the single-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable = getResources().getDrawable(boy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl, getTheme());
                    } else {
                        drawable = getResources().getDrawable(boy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl);
                    }
                } else {
                    drawable = new BitmapDrawable(getResources(), avatar);
                }
            }
        }

        base.setToolbar(0, 0, getString(R.string.loc), null, MainActivity.this);
    }


    /**
     * Resolves name and avatar the same way as initTrackToolBar, then sets the interactive title
     * and a right-hand clear action.
     */
    private void initInteractiveToolBar(String pid) {

        HashMap<String, Device> map = DevListUtil.getInstance().deviceMap;
        String name = getString(R.string.interactive);
        Drawable drawable = null;
        if (!"".equals(pid)) {
            Device device = map.get(pid);
            if (device != null) {
                name = device.getNameOfKid();
                if ("".equals(name) || name == null) {
                    name = getString(R.string.name_of_kid_default);
                }
                Bitmap avatar = BitmapUtil.getBitmapFromSdCard(pid);
                if (avatar == null) {
                    boolean boy;
                    if (device == null) {
                        boy = true;
                    } else {
                        String sex = device.getSex();
                        if ("null".equals(sex) || TextUtils.isEmpty(sex) || getString(R.string.boy).equals(sex)) {
                            boy = true;
                        } else {
                            boy = false;
                        }
                    }

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable = getResources().getDrawable(boy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl, getTheme());
                    } else {
                        drawable = getResources().getDrawable(boy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl);
                    }
                } else {
                    drawable = new BitmapDrawable(getResources(), avatar);
                }
            }
        }

        // The title slot gets the interactive label and the right slot a clear button that empties
        // the fragment's list.
        base.setToolbar(0, 0, getString(R.string.interactive), null, MainActivity.this);
        base.setToolbar(1, 0, BearApplication.getInstance().getString(R.string.clear), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactiveFragment.cleanList();
            }
        }, MainActivity.this);
    }

    /**
     * Clears the slots passed as -1 and 1 and sets slot 0 to the "mine" title.
     */
    private void initMoreToolBar() {
        base.setToolbar(-1, 0, "", null, MainActivity.this);
        base.setToolbar(0, 0, getString(R.string.mine), null, MainActivity.this);
        base.setToolbar(1, 0, "", null, MainActivity.this);
    }

    private void initSettingsToolBar() {
        base.setToolbar(-1, 0, "", null, MainActivity.this);
        base.setToolbar(0, 0, getString(R.string.menu_settings), null, MainActivity.this);
        base.setToolbar(1, 0, "", null, MainActivity.this);
    }

    /**
     * 延迟10秒后开始循环，每 loopTime 毫秒获取一次设备模式和动态消息
     */
    public void looping() {
        // A second call while a chain is scheduled returns here. Example: called in onResume at
        // time 0, rounds run at 10 s, 40 s, 70 s and so on until one of the stop checks below ends
        // the chain.
        if (isLooping)
            return;
        LogUtils.wtf("looping*****", "isLooping start");
        isLooping = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pausing ends the chain; the flag is reset so the next onResume starts a new
                // chain through looping().
                if (isActivityPause) {
                    LogUtils.e("***********looping", "looping stop, activity pause|");
                    isActivityPause = false;
                    isLooping = false;
                    return;
                }
                if (!isLooping) {
                    LogUtils.e("***********looping", "looping stop");
                    return;
                }
                // The chain also ends while a record is playing and restarts only on a later
                // looping() call, for example from onResume.
                if (interactiveFragment.isRecordPlaying()) {
                    LogUtils.e("***********looping", "looping stop, isPlaying");
                    isLooping = false;
                    return;
                }
                LogUtils.e("looping***********", "looping one time");

                showModeTips();
                DownloadDynamicMsgUtil downloadTimeLineMessage = new DownloadDynamicMsgUtil(MainActivity.this, BearApplication.deviceId, MainActivity.this);
                downloadTimeLineMessage.downloadTimeLineMessage();

                // Each round schedules the next one itself, so removing callbacks from mHandler
                // before this point ends the loop.
                mHandler.postDelayed(this, loopTime);
            }
        }, 10 * 1000);
    }

    private void showModeTips() {
        isLongConn();
    }

    /**
     * Reads the current device's "tcp" value on an io thread and, on the main thread, picks a
     * connection state for getGpsLoc(int) from that value and the stored location command.
     */
    public void isLongConn() {
        ObservableOnSubscribe<String> onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String pid = BearApplication.deviceId;
                if (pid != null && !pid.isEmpty()) {
                    CSSResult<Integer, String> smsTk = HttpUtils.newInstance(mActivity).getSmsTk(pid, true);

                    // Only a 200 response with a non-empty "tcp" field emits a value; missing pid,
                    // errors and parse failures complete without one, so onNext is skipped.
                    if (smsTk != null && smsTk.getStatus() == HttpURLConnection.HTTP_OK) {
                        if (!TextUtils.isEmpty(smsTk.getResp())) {
                            String tcp = null;
                            try {
                                JSONObject json = new JSONObject(smsTk.getResp());
                                tcp = json.optString("tcp");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            if (tcp != null && !tcp.isEmpty()) {
                                e.onNext(tcp);
                            }
                        }
                    }
                }
                e.onComplete();
            }
        };
        Observable.create(onSubscribe)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String tcp) {
                        if (rlTimeFragment != null) {

                            // tcp "0" maps the default case to state 3; any other tcp value maps
                            // it to 0. In both, psm_on_loc maps to 1 and sleep commands to 2.
                            // Example: tcp "1", cmd "normal_loc", mTcpstate 3 calls getGpsLoc(0);
                            // once that emits a location mTcpstate is 0 and later polls skip the
                            // fetch.
                            if (tcp.equals("0")) {

                                //非长连接
                                if (rlTimeFragment.mInitLocBean != null && "psm_on_loc".equals(rlTimeFragment.mInitLocBean.cmd)) {
                                    rlTimeFragment.isLongConnUi(false, R.string.mode_psm);
                                    if (mTcpstate != 1) {
                                        getGpsLoc(1);
                                    }
                                } else if (rlTimeFragment.mInitLocBean != null && ("sleep_on".equals(rlTimeFragment.mInitLocBean.cmd) || "sleepy_loc".equals(rlTimeFragment.mInitLocBean.cmd))) {
                                    rlTimeFragment.isLongConnUi(false, R.string.mode_sleep);
                                    if (mTcpstate != 2) {
                                        getGpsLoc(2);
                                    }
                                } else {
                                    if (mTcpstate != 3) {
                                        getGpsLoc(3);
                                    }
                                }

                            } else {
                                //长连接
                                if (rlTimeFragment.mInitLocBean != null && "psm_on_loc".equals(rlTimeFragment.mInitLocBean.cmd)) {
                                    rlTimeFragment.isLongConnUi(false, R.string.mode_psm);
                                    if (mTcpstate != 1) {
                                        getGpsLoc(1);
                                    }
                                } else if (rlTimeFragment.mInitLocBean != null && ("sleep_on".equals(rlTimeFragment.mInitLocBean.cmd) || "sleepy_loc".equals(rlTimeFragment.mInitLocBean.cmd))) {
                                    rlTimeFragment.isLongConnUi(false, R.string.mode_sleep);
                                    if (mTcpstate != 2) {
                                        getGpsLoc(2);
                                    }
                                } else {
                                    if (mTcpstate != 0) {
                                        getGpsLoc(0);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows a popup of all devices with this activity as its getCurrentPid callback, so a
     * selection comes back through changeCurrentPid.
     */
    private void showChangeDevicePopWindow(View view) {
        DevicePopupWindow popShowWindow = new DevicePopupWindow(this, DevListUtil.getInstance().pidList, DevListUtil.getInstance().deviceMap);
        popShowWindow.setOnGetCurrentPid(this);
        popShowWindow.windowShow(view);

    }


    /**
     * onStop cancels the location task, so it is rescheduled here without the loading dialog; the
     * interactive fragment reloads when its static flag asks for it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getGpsLoc(1000, false);// 启动定时器
        if (InteractiveFragment.needReFresh) {
            interactiveFragment.onResume();
        }
    }

    /**
     * The flag makes the next poll round end the loop and stops the loading dialog and record
     * calls while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.isActivityPause = true;
    }

    /**
     * Stops location tasks while hidden; onRestart schedules them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CmdTimer.getInstanse().cancel();
    }

    /**
     * The pause flag and timer cancel come first so no further location work starts; the
     * "window_close" broadcast, task cancel and receiver removal follow, and the dialog is
     * dismissed before super.onDestroy so its window is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        isActivityPause = true;
        CmdTimer.getInstanse().cancel();

        sendBroadcast(new Intent("window_close"));
        if (mTimeLineTask != null) {
            mTimeLineTask.cancel(true);
        }

        unregisterReceivers();
        if (rlTimeFragment != null)
            rlTimeFragment.stopLocation();
        dismissProgressDialog();
        super.onDestroy();
        RxBus.getIntance().unSubscribe();

    }

    /**
     * 注销广播接收者
     */
    private void unregisterReceivers() {
        if (mainReceiver != null)
            unregisterReceiver(mainReceiver);
        if (mSmsResultReceiver != null)
            unregisterReceiver(mSmsResultReceiver);
        if (workConnectionStateReceiver != null) {
            unregisterReceiver(workConnectionStateReceiver);
        }
    }

    /**
     * Back needs two presses within 2000 ms to exit. Example: a press at 0 ms shows the toast and
     * is consumed; a press at 1500 ms cancels all notifications and finishes every tracked
     * activity; a press at 2500 ms would show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                ToastUtil.show(MainActivity.this, BearApplication.getInstance().getString(R.string.quit_app));
                firstTime = secondTime;
                return true;
            } else {
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                } catch (Exception e) {
                }
                // After finishing the tracked activities, the event still falls through to the
                // default back handling.
                BearApplication.getInstance().finishActivities();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Device switch from the popup: refused with a wait toast while a command runs, ignored for
     * the current device; otherwise the track fragment is reset and a location task is scheduled
     * after 10 ms with the loading dialog allowed.
     */
    @Override
    public void changeCurrentPid(String pid) {
        if (rlTimeFragment.isStartCmd()) {
            ToastUtil.show(MainActivity.this, BearApplication.getInstance().getString(R.string.wait));
            return;
        }
        if (BearApplication.deviceId.equals(pid)) {
            return;
        }
        BearApplication.getInstance().setCurrentDevice(pid);
        changeMainInfo(pid);
        getGpsLoc(10, true);
    }

    /**
     * Clears markers and restarts the fragment's location and call button for the device already
     * set as current; pid itself is not read.
     */
    private void changeMainInfo(String pid) {
        if (rlTimeFragment != null) {
            rlTimeFragment.cleanMarker();
            rlTimeFragment.stopLocation();
            rlTimeFragment.initLoaction(false);
            rlTimeFragment.initCallButton();
        }
    }

    /**
     * Checks only the result code: 20 rebuilds the track page for the current device, 733
     * refreshes the interactive list, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 20) {
            changeMainInfo(BearApplication.deviceId);
        }
        if (resultCode == 733) {
            if (interactiveFragment != null) {
                interactiveFragment.notifyListDataChange();
            }
        }
    }

    /**
     * May be called from a worker thread, so the toolbar refresh runs on the main thread and only
     * while the track tab is selected; afterwards isWifiLoc is set.
     */
    @Override
    public void downLoadDevInfoDone(String msg) {
        // Already on the main thread: refresh the toolbar directly rather than posting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switch (currentTab) {
                case TAB_TRACK:
                    initTrackToolBar(BearApplication.deviceId);
                    break;
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (currentTab) {
                        case TAB_TRACK:
                            initTrackToolBar(BearApplication.deviceId);
                            break;
                    }
                }
            });
        }
        // The flag is set on the first call and stays set until detalAction handles a wifi_loc
        // push.
        if (isWifiLoc) {
            return;
        }
        isWifiLoc = true;
    }

    /**
     * Stores a per-device unread flag for dynamic messages under the current device ID.
     */
    @Override
    public void onHasNewMessage() {
        LogUtils.i("onHasNewMessage", "动态消息");
        SPUtils.put(MainActivity.this, BearApplication.deviceId, "key_has_unread_dynamic_msg", true);
    }

    /**
     * Builds a notice dialog with a single dismiss button when the music stream volume is 0.
     */
    private void checkStreamVolume() {
        AudioManager manager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        int nowStreamVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (nowStreamVolume == 0) {
            BaseDialog dialog = new BaseDialog(this);
            dialog.setTitle(R.string.comment);
            dialog.setMessage(R.string.stream_volume_comment);
            dialog.setNegativeButton(BearApplication.getInstance().getString(R.string.isee), null);
            dialog.hidePositiveButton();
        }
    }

    /**
     * Routes an SMS send result by the "tag" extra; only results tagged "InteractiveFragment" are
     * forwarded, others are only logged.
     */
    @Override
    public void sendSmsResult(boolean sendSuccess, String action, Bundle bundle) {
        String senderTag = bundle.getString("tag");
        LogUtils.e("MainActivity - tag：" + senderTag, "sendSuccess =" + sendSuccess + "  action=" + action + "  bundle=" + bundle);
        if ("InteractiveFragment".equals(senderTag)) {
            interactiveFragment.sendSmsResult(sendSuccess, action, bundle);
        }
    }

    /**
     * Moves the pager without animation, then repaints the tab icons from the value held in
     * currentTab.
     */
    public void changeCurrentTab(int position) {
        mTabs_viewPager.setCurrentItem(position, false);
        changeTabIcon(currentTab);
    }

    /**
     * Does nothing while paused; the dialog is created once and reused, and its message and cancel
     * rule are updated even when it is already visible.
     */
    private void showProgressDialog(String msg, boolean isCanceled) {
        if (isActivityPause)
            return;
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(isCanceled);
        mProgressDialog.setMessage(msg);
        if (mProgressDialog.isShowing())
            return;
        mProgressDialog.show();
    }

    /**
     * Safe to call before any dialog exists or after it was hidden.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog == null)
            return;
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Handles the device list result: on 200 with a body it clears the track list, schedules a
     * location fetch for each device, and chooses the current device; code -1 shows the network
     * message and any other code the failure message.
     */
    @Override
    public void onResult(int code, String resp) {
        if (code == 200) {
            String userId = SPUtils.getAccountString(this, "_userI");
            String deviceId = SPUtils.getCurrentDeviceId(this, userId);
            if (resp != null) {
                ArrayList<String> pids = DevListUtil.getInstance().pidList;
                if (rlTimeFragment != null) {
                    rlTimeFragment.mLists.clear();
                }
                // One task per device, each starting 10 ms later on the shared timer.
                for (int i = 0; i < pids.size(); i++) {
                    getGpsLoc(10, pids.get(i));
                }
                /********************delete from database************************/
                DeviceDBManager dbmanager = DeviceDBManager.getInstance(this);
                dbmanager.delete(DevListUtil.getInstance().getDevList(), userId);
                /********************delete from database************************/
                if (!"".equals(deviceId) && resp.contains(deviceId)) {
                    // The stored device stays current when it is non-empty and its ID appears in
                    // the raw response text.
                    BearApplication.getInstance().setCurrentDevice(deviceId);
                    downLoadDevInfoDone(MainActivity.class.getSimpleName() + " - L1135");
                } else {
                    // Otherwise the first device in the list becomes current; with no devices the
                    // app moves to GuestActivity with login_no_dev and closes this screen.
                    ArrayList<HashMap<String, String>> devList = DevListUtil.getInstance().getDevList();
                    if (devList.size() == 0) {
                        Intent intent = new Intent(MainActivity.this, GuestActivity.class);
                        intent.putExtra("login_no_dev", true);
                        startActivity(intent);
                        finish();
                    } else {
                        HashMap<String, String> temp = devList.get(0);
                        BearApplication.getInstance().setCurrentDevice(temp.get("id"));
                        downLoadDevInfoDone(MainActivity.class.getSimpleName() + " - L1145");
                    }
                }
            } else {
                ToastUtil.show(MainActivity.this, R.string.get_data_fail);
            }
        } else if (code == -1) {
            ToastUtil.show(this, R.string.check_net);
        } else {
            ToastUtil.show(this, R.string.get_data_fail);
        }
    }

    @Override
    public void onResultEmpty() {
    }

    public void setInternetConnectState(boolean isConnected) {
    }

    /**
     * True until a permission request is denied; onResume asks for missing permissions only while
     * it holds, and setNeedCheck lets other code change it.
     */
    private boolean isNeedCheck = true;

    public void setNeedCheck(boolean needCheck) {
        isNeedCheck = needCheck;
    }

    /**
     * Requests every denied permission in one batch with PERMISSION_REQUEST_CODE; nothing is
     * requested when none are missing.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * 获取权限集合中所有是否授权的信息
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // Lists each permission not yet granted, and also granted ones for which the system still
        // suggests showing a rationale.
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限被授权
     *
     * @param grantResults
     * @return
     */
    protected boolean verifyPermissions(int[] grantResults) {
        // An empty result array returns true, so a request cancelled before any answer counts as
        // granted here.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any denial shows the settings dialog and stops future checks; if all are granted the
     * onAllPermissionsGranted hook runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            } else {
                this.onAllPermissionsGranted();
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // The dialog cannot be dismissed by back or outside touch, only by its cancel or settings
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_msg);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this app's system details page, addressed by a "package:" URI, where the user can
        // grant permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Override point run once all requested permissions are granted; it does nothing here.
     */
    protected void onAllPermissionsGranted() {
    }

    /**
     * Click handler for one tab view; index is the pager page to show.
     */
    private class TabsListener implements View.OnClickListener {
        private int index;

        public TabsListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Tab index 0 is Track, 1 is More, 2 is chat and 3 is settings, matching the order in
            // addFragments.
            mTabsAdapter.setOntabNeedChangeIterFrag(true);
            // The switch has no animation; onTabChanged handles the toolbar and icons for the new
            // page.
            mTabs_viewPager.setCurrentItem(index, false);
            // Swiping is disabled only on the track page, matching the setCanScroll(false) in
            // onTabChanged for TAB_TRACK.
            if (index == 0) {
                mTabs_viewPager.setCanScroll(false);
            } else {
                mTabs_viewPager.setCanScroll(true);
            }
        }
    }
}
