/*
 * Runs the chat screen for the currently selected device: a RecyclerView of TimeLineBean messages
 * ordered by timestamp, a length-limited text box with emoji insertion, and a press-and-hold voice
 * recorder. Messages reach beanList from three sources. TimeLineDbTask loads them from the local
 * database, TimeLineServerTaskNew fetches them on refresh, and addRecordToList_tlb and
 * updateMessageStatus apply incoming intents. Background tasks report back through mHandler, whose
 * cases sort beanList, rebind the adapter, scroll and stop the refresh spinner. Outgoing text
 * first runs IsCMDLondConn, whose getState callback sends it either through SendMsgTask or as an
 * SMS whose outcome later arrives at sendSmsResult. Voice notes are saved under the record
 * directory, inserted into the list and database, and uploaded by UpLoadFileTask, which reports to
 * getUploadResult.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.jdkids.R;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.adapters.InteractiveAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.cmd.IsCMDLondConn;
import utils.common.CheckUtil;
import utils.common.Config;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.PidJudgeUtils;
import utils.common.SDcardTools;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.db.TimeLineDBManager;
import utils.db.TimeLineDbTask;
import utils.nets.SendMsgTask;
import utils.nets.TimeLineServerTaskNew;
import utils.nets.UpLoadFileTask;
import utils.objects.ProfileBean;
import utils.objects.TimeLineBean;

/**
 * Acts as its own pull-to-refresh listener, click listener for the input-bar views, upload
 * callback for voice notes and connection-state callback for text sending, so each of those tasks
 * calls straight back into this instance.
 */
public class InteractiveFragment extends BaseFragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        UpLoadFileTask.OnUploadFileListner,
        IsCMDLondConn.onTcpState {

    private LinearLayout llNoPushPrompt;
    /**
     * Host activity, set in onAttach; the handler returns early while it is null, so messages that
     * arrive before attach or after it is cleared do nothing.
     */
    private MainActivity activity;

    public static final String SMS_TAG = "InteractiveFragment";
    /**
     * Static flag that other code can set to force a full database reload on the next onResume
     * even when the device has not changed; refrshDataFromDB clears it.
     */
    public static boolean needReFresh;
    /**
     * Recorder used only by canRec to test microphone access; showRecordView creates a new one for
     * each test run.
     */
    private MediaRecorder mediaRecTest;
    private ProgressDialog mProgressDialog;

    /**
     * Single-thread executor created in onCreateView, so recording-permission tests run off the
     * main thread and never overlap each other.
     */
    private ExecutorService pool;
    private AnimationDrawable animaDrawble;
    private LinearLayout layoutInput;
    private RecyclerView rvInteractive;
    private InteractiveAdapter mAdapter;
    private EditText edit_input;
    private View layoutSend;
    private TextView sendText;
    private ImageView ivExpression; // 表情
    private CheckBox cbWatch;

    private TimeLineDbTask mLineDbTask;
    private TimeLineServerTaskNew mTimeLineTask;
    private EmotionFragment expFragment;
    private ScrollSwipeRefreshLayout mSwipeRefreshLayout;
    private TextView wordsPromise;
    /**
     * Maximum number of characters allowed in edit_input; onResume sets it to 32 for devices with
     * support level 2 or 3 and to 18 otherwise.
     */
    private int textLimit = 18;
    /**
     * Command flag from the device profile, taken as 1 when no profile exists; a value of 0 makes
     * both sendTextMsg and the resend path in mHandler use SMS.
     */
    private int profCmd;
    private Button btn_press;
    /**
     * True only while a pull of server data started by refresh is in flight, so handler case 10
     * keeps the spinner visible for two extra seconds.
     */
    private boolean isRefreshServer;
    private ImageView animspeek, imageRecord;
    private View showRecord2User;
    private MediaRecorder mediaRecorder;
    private boolean showExPress;
    private View layout_showVoice, layout_giveup;
    private TextView text_up2gu;
    /**
     * recIsStarted guards against starting a second recording while one is active; isRecordMode
     * tracks whether the hold-to-talk button replaces the text box; isSendSms blocks a second send
     * while an SMS is pending.
     */
    private boolean recIsStarted, isRecordMode, isSendSms;
    /**
     * Name of the current recording, "audio" followed by epoch seconds, set in startAudio and read
     * later by record_stop and showRecordList.
     */
    private String fileAudioName;
    /**
     * The voice message created or resent most recently; getUploadResult writes its result into
     * this single bean.
     */
    private TimeLineBean recordBean;
    private boolean canUseNewApi, isAnhuiDevice;
    /**
     * Set by onResume when the selected device differs from the previous one, forcing a database
     * reload.
     */
    private boolean needReadDb;
    /**
     * Message codes for mHandler; record_stop posts RECORD_STOP before RECORD_SHOW, so the
     * recorder is stopped before the file's length is read.
     */
    public final int RECORD_START = 1000;
    public final int RECORD_STOP = 1001;
    public final int RECORD_SHOW = 1002;
    /**
     * Message codes that lock or unlock swiping of the host's ViewPager and its left-side touch
     * area while the record button is held.
     */
    public final int canScrollViewPager = -1000;
    public final int cannotScrollViewPager = -1001;
    /**
     * Set when the finger slides upward by at least 10 pixels during recording; record_stop then
     * discards the file instead of sending it.
     */
    private static boolean isGiveUp;
    private ArrayList<TimeLineBean> beanList = new ArrayList<TimeLineBean>();
    /**
     * An empty string means no device is loaded, so the first onResume after creation or onDestroy
     * always takes the device-switch branch.
     */
    private String currentDeviceId = "";
    /**
     * Seconds left on the recording countdown, decremented once per second by timerDown and tested
     * by record_stop for the too-short and timed-out cases.
     */
    private long timeLeftInS;
    /**
     * 录音按钮上一次触摸时的纵坐标
     */
    private float mFlagAxi = 0;
    /**
     * 存储列表内容的长度
     */
    private int currentListSize = 0;

    // 输入框文本变化监听
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the sequence passed to beforeTextChanged; afterTextChanged reads its length as the
        // character count.
        private CharSequence temp;

        // edittext输入文本的变化状态监听哦
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text box is top-aligned once it holds any text and vertically centred while
            // empty.
            int number = temp.length();
            if (number != 0) {
                edit_input.setGravity(Gravity.TOP);
            } else {
                edit_input.setGravity(Gravity.CENTER_VERTICAL);
            }
            // The remaining-characters hint appears once the count is within 8 of the limit; with
            // textLimit 18 it shows from 10 characters, and at 12 characters it reads 18 - 12 = 6.
            if (number >= textLimit - 8) {
                String lastStr = String
                        .format(getActivity()
                                        .getString(
                                                R.string.last_words),
                                textLimit - number + "");
                wordsPromise.setVisibility(View.VISIBLE);
                wordsPromise.setText(lastStr);
            } else {
                wordsPromise.setVisibility(View.GONE);
            }
            // Text beyond the limit is cut back to textLimit characters and the cursor is moved to
            // the end; calling setText runs this watcher again, but the count is then within the
            // limit, so no further trimming happens.
            if (number > textLimit) {
                try {
                    ToastUtil.show(getActivity(), "输入的字数超过了限制");
                    ToastUtil.reset();
                } catch (Exception e) {
                }
                s.delete(textLimit, number);
                edit_input.setText(s);
                // 设置新光标所在的位置
                edit_input.setSelection(textLimit);
            }
        }
    };

    /**
     * Main-thread dispatcher for the adapter, the database, server, send and upload tasks, and the
     * recording flow; negative codes mostly handle send and clear results, small positive codes
     * handle list loads, and the RECORD_ codes drive the recorder.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }
            // Creates an adapter if none exists yet, so every case below can call mAdapter without
            // a null check.
            if (mAdapter == null) {
                mAdapter = new InteractiveAdapter(activity);
            }
            // List size taken before the switch; the clear case uses it to report how many rows
            // were removed.
            int size = beanList.size();
            switch (msg.what) {
                // The row at arg1 has its state changed back and the user sees the
                // R.string.nomoney toast.
                case -88888:
                    mAdapter.notifyItemChangeState(msg.arg1);
                    ToastUtil.show(activity, R.string.nomoney);
                    break;
                // Sent when the record button is pressed, so a drag while recording does not also
                // swipe the ViewPager.
                case cannotScrollViewPager:
                    activity.mTabs_viewPager.setCanScroll(false);
                    activity.base.setLeftCannotTouch();
                    break;
                case canScrollViewPager:
                    activity.mTabs_viewPager.setCanScroll(true);
                    activity.base.setLeftCanTouch();
                    break;
                case -201:
                    ToastUtil.show(activity, "清空失败,请重试");
                    break;
                // Clearing from the database succeeded, so the in-memory list is emptied and the
                // adapter is told all the previous rows (size) starting at 0 are gone.
                case -200:
                    beanList.clear();
                    mAdapter.notifyItemRangeRemoved(0, size);
                    ToastUtil.show(activity, "清空成功");
                    break;
                // Resends the text at arg1 over the network unless the device is an AnHui one or
                // its profile command is 0; a missing profile counts as 1, so it goes by network.
                // The SMS path marks the row as in progress first.
                case -12: {
                    // 重发文字消息
                    int pos = msg.arg1;
                    TimeLineBean tlb = beanList.get(pos);
                    ProfileBean pb = BearApplication.getInstance().getProfile(currentDeviceId);
                    int cmd = pb != null ? pb.getCmd() : 1;
                    if (!PidJudgeUtils.isAnHuiTel(currentDeviceId) && cmd != 0) {
                        SendMsgTask sendMsg = new SendMsgTask(getActivity(), mHandler);
                        sendMsg.setMessageBean(tlb, pos);
                        sendMsg.execute();
                    } else {
                        tlb.setNeedProgress(true);
                        mAdapter.notifyItemChanged(pos);
                        sendMessageBySms(tlb.getText(), true, pos);
                    }
                    break;
                }
                // Resends the voice note at arg1; recordBean is replaced first so getUploadResult
                // updates that row.
                case -11:
                    // 重发录音
                    recordBean = beanList.get(msg.arg1);
                    sendRecordToWatch(recordBean.getFn());
                    break;
                // Stops the refresh spinner; after a server refresh it waits 2000 ms before
                // stopping and clears isRefreshServer then.
                case 10:
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        if (isRefreshServer) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    isRefreshServer = false;
                                }
                            }, 2000);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
                // Sorts the loaded list by timestamp and rebinds it to the adapter.
                case 11: {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Collections.sort(beanList, new MyComparator());
                    mAdapter.setList(beanList);
                    int count = beanList.size();
                    if (count > 0) {
                        // The app notification fires when the newest message has no sender (by is
                        // empty or null).
                        String by = beanList.get(count - 1).getBy();
                        if ("".equals(by) || by == null) {
                            NotifyUtils.notify(activity);
                        }
                    }
                    // Scrolls to the newest row only when the count differs from the last known
                    // size, so reloading unchanged data keeps the scroll position.
                    if (currentListSize != count) {
                        rvInteractive.scrollToPosition(count - 1);
                        currentListSize = count;
                    }
                    break;
                }
                // The database had nothing older to load; the spinner stops and the user is told
                // there is no more history.
                case 43:
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    ToastUtil.show(getActivity(), "已经没有历史记录了");
                    break;
                // Same sort and rebind as case 11, but the adapter is also given the position in
                // arg1, and scrolling happens only when msg.obj is true; msg.obj must be a
                // non-null Boolean or the unboxing throws.
                case 44: {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Collections.sort(beanList, new MyComparator());
                    mAdapter.setcurrentPosition(msg.arg1);
                    mAdapter.setList(beanList);
                    boolean needScroll = (Boolean) msg.obj;
                    int count = beanList.size();
                    if (needScroll && currentListSize != count) {
                        rvInteractive.scrollToPosition(count - 1);
                    }
                    // Stored even when no scroll happens, so a later load of the same size does
                    // not scroll either.
                    currentListSize = count;
                    break;
                }
                case 70:
                    LogUtils.e("DownLoadMultiFilesRunnable", "批量下载为空");
                    break;
                // After downloads finish, each voice-type entry (hello_record, sos_record, voice,
                // record) whose length is "0" gets its length from the file on disk, is saved back
                // to the database and loses its progress marker.
                case 71:
                    for (int i = 0; i < size; i++) {
                        TimeLineBean tlb = beanList.get(i);
                        String cmd = tlb.getCmd();
                        if ("hello_record".equals(cmd)
                                || "sos_record".equals(cmd)
                                || "voice".equals(cmd)
                                || "record".equals(cmd)) {
                            if ("0".equals(tlb.getLen())) {
                                tlb.setLen(getRecordLen(activity,
                                        Config.getAppFilePath(Config.recordPath, tlb.getFn())));
                                TimeLineDBManager.getInstance(getActivity())
                                        .updateUploadRcordMessage(currentDeviceId, tlb);
                            }
                            if (tlb.isNeedProgress()) {
                                tlb.setNeedProgress(false);
                            }
                        }
                    }
                    mAdapter.setList(beanList);
                    break;
                // Both codes only change the state of the row at arg1.
                case 900:
                case 901:
                    mAdapter.notifyItemChangeState(msg.arg1);
                    break;
                case RECORD_START:
                    startAudio();
                    break;
                case RECORD_STOP:
                    stopAudion();
                    break;
                case RECORD_SHOW:
                    showRecordList();
                    break;
                default:
                    break;
            }
        }
    };

    // 录音按钮触摸监听
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Drives press-and-hold recording on btn_press; any other view touched through this
        // listener just closes the keyboard.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.btn_press) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_press.setText("松开结束");
                    btn_press.setBackgroundResource(R.drawable.bg_btn_record_press);
                    // Without external storage nothing is recorded; the button text still changes,
                    // and releasing it still runs record_stop.
                    if (!SDcardTools.isHaveSDcard()) {
                        ToastUtil.show(activity,
                                R.string.nosdcard);
                    } else {
                        mHandler.sendEmptyMessage(cannotScrollViewPager);
                        // recIsStarted prevents a repeated DOWN event from starting a second
                        // recorder or timer.
                        if (!recIsStarted) {
                            recIsStarted = true;
                            // Axis 1 is the Y axis, so both branches pass the touch's vertical
                            // position to record_start as the reference for detecting slides.
                            if (canUseNewApi) {
                                record_start(event.getAxisValue(1));
                            } else {
                                record_start(event.getY());
                            }
                            isGiveUp = false;
                            // Starts a 10-second countdown that stops the recording automatically
                            // when it runs out.
                            initTimer(10);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn_press.setText("按住说话");
                    btn_press.setBackgroundResource(R.drawable.bg_btn_record_nomal);
                    // -1000 is canScrollViewPager, so releasing the button unlocks the ViewPager
                    // swipe again.
                    mHandler.sendEmptyMessage(-1000);
                    // The timer is cancelled before record_stop so it cannot fire a second stop
                    // after the finger is lifted; the catch covers the case where no timer was
                    // ever created.
                    try {
                        timerDown.cancel();
                    } catch (Exception e) {
                    }
                    record_stop();
                    recIsStarted = false;
                }
                // Runs for every event while recording, including the starting DOWN, where the Y
                // change is 0 because mFlagAxi was just set; on UP recIsStarted is already false,
                // so slide checks stop.
                if (recIsStarted) {
                    record_Timer(event.getAxisValue(1));
                }
            } else {
                KeyBoardUtils.hideKeybord(activity);
            }
            // Returns true for every touch so the button receives the whole gesture, including
            // MOVE and UP.
            return true;
        }
    };
    /**
     * Key prefix for per-account preferences, loaded in checkShowNoPushNotify and reloaded on
     * demand when the prompt dialog needs it.
     */
    private String accountString;

    /**
     * 添加服务器发过来的记录
     */
    public void addRecordToList_tlb(Intent dataIntent,
                                    boolean isPushMsg) {
        // Applies a record delivered by intent: push intents carry "data" and "pid" as direct
        // extras, other intents carry them in the extras bundle. Without an attached activity no
        // adapter can be made, so the call is ignored.
        if (mAdapter == null) {
            if (activity == null) {
                return;
            }
            mAdapter = new InteractiveAdapter(activity);
        }
        TimeLineBean tlb;
        String deviceId;
        if (isPushMsg) {
            tlb = (TimeLineBean) dataIntent
                    .getSerializableExtra("data");
            deviceId = dataIntent.getStringExtra("pid");
        } else {
            Bundle bundle = dataIntent.getExtras();
            tlb = (TimeLineBean) bundle
                    .getSerializable("data");
            deviceId = bundle.getString("pid");
        }
        if (tlb == null)
            return;
        // Walks from the newest entry back to the oldest looking for a local bean with the same
        // non-null token; a token that is null on either side never matches.
        for (int i = Math.max(beanList.size() - 1, 0); i >= 0; i--) {
            TimeLineBean tb = beanList.isEmpty() ? null : beanList.get(i);
            String localTk = tb != null ? tb.getToken() : null;
            boolean compareTk = false;
            if (localTk != null) {
                String serverTk = tlb.getToken();
                if (serverTk != null) {
                    compareTk = localTk.equals(serverTk);
                }
            }
            // A match means a local entry already exists, so it is updated in place with the
            // incoming file, ref, sender and command, saved to the database, and only that row is
            // redrawn; the loop stops there.
            if (compareTk) {
                tb.setFn(tlb.getFn());
                tb.setRef(tlb.getRef());
                tb.setLen("10");
                tb.setBy(tlb.getBy() + "");
                tb.setCmd(tlb.getCmd());
                tb.setNeedProgress(false);
                TimeLineDBManager.getInstance(activity)
                        .updateDownloadRcordMessage(deviceId, tb);
                mAdapter.notifyItemChanged(i);
                break;
            } else {
                // A new entry is added only after the loop reaches index 0 without a match. An
                // empty beanList still runs the loop once at index 0, so an incoming record is
                // added then too.
                if (i == 0) {
                    // The playing position is read before sorting and set again after it.
                    int currentPlayingPos = mAdapter
                            .getcurrentPlayingPos();
                    TimeLineBean bean = new TimeLineBean();
                    bean.setFn(tlb.getFn());
                    bean.setBy(tlb.getBy() + "");
                    bean.setCmd(tlb.getCmd());
                    bean.setLen(tlb.getLen());
                    bean.setToken(tlb.getToken());
                    bean.setSendFailer(false);
                    bean.setNeedProgress(false);
                    // The text is taken from the command name rather than from the incoming bean.
                    bean.setText(TimeLineServerTaskNew.getTextMsg(tlb
                            .getCmd()));
                    bean.setTs(tlb.getTs());
                    beanList.add(bean);
                    currentListSize++;
                    // Appending and then sorting keeps the list oldest-first even when the
                    // record's timestamp is older than the last entry; the scroll then goes to the
                    // last row.
                    Collections.sort(beanList, new MyComparator());
                    mAdapter.setcurrentPlayingPos(currentPlayingPos);
                    mAdapter.setList(beanList);
                    rvInteractive.scrollToPosition(currentListSize - 1);
                }
            }
        }
    }

    /**
     * The host must be a MainActivity, or the cast throws; the handler and many views use this
     * reference.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new single-thread pool is created each time the view is built.
        pool = Executors.newSingleThreadExecutor();
        View viewPush = inflater.inflate(
                R.layout.fragment_interactive, container, false);
        // Chooses between event.getAxisValue(1) and event.getY() in the touch listener based on
        // this check.
        canUseNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

        llNoPushPrompt = (LinearLayout) viewPush.findViewById(R.id.ll_no_push_prompt);
        // 下拉刷新
        mSwipeRefreshLayout = (ScrollSwipeRefreshLayout) viewPush.findViewById(R.id.swipeRefresh_interactive);
        rvInteractive = (RecyclerView) viewPush.findViewById(R.id.recycler_interactive);
        // Links the refresh layout to the RecyclerView that it scrolls.
        mSwipeRefreshLayout.setViewGroup(rvInteractive);

        initViewOfRecor(viewPush);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // Stacking from the end keeps the newest messages (last in the timestamp-sorted list) at
        // the bottom next to the input bar.
        manager.setStackFromEnd(true);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInteractive.setLayoutManager(manager);
        rvInteractive.setItemAnimator(new DefaultItemAnimator());
        rvInteractive.setHasFixedSize(true);
        mAdapter = new InteractiveAdapter(activity);
        // The adapter gets this handler, so row actions such as resend (codes -12 and -11) come
        // back into the switch above.
        mAdapter.setHandler(mHandler);
        rvInteractive.setAdapter(mAdapter);

        // 检测通知状态
        checkShowNoPushNotify(viewPush);
        return viewPush;
    }

    /**
     * Reads the stored no-push preference for the current account, with a default of true, and
     * sets the prompt's visibility from it.
     */
    private void checkShowNoPushNotify(View viewPush) {
        accountString = SPUtils.getAccountString(activity, "_userI");
        Boolean isPush = (Boolean) SPUtils.get(activity, accountString + "_no_push", true);
        if (isPush) {
            llNoPushPrompt.setVisibility(View.GONE);
        } else {
            llNoPushPrompt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no selected device the user is sent to SMSLoginActivity and the other activities
        // are finished, so no list is loaded.
        if (BearApplication.deviceId == null) {
            Intent inte = new Intent(activity, SMSLoginActivity.class);
            startActivity(inte);
            BearApplication.getInstance().finishActivities();
            return;
        }

        String currentDeviceId = BearApplication.deviceId;
        int currentDeviceSupport = BearApplication.getInstance().getDeviceSupport(currentDeviceId);
        // Support levels 0 and 1 do not allow voice input, so record mode is left if it was
        // active.
        if ((currentDeviceSupport == 0 || currentDeviceSupport == 1) && isRecordMode) {
            this.hideRecordView();
        }
        // Only a change of device clears the input, recomputes the limit and the AnHui flag, and
        // forces a database reload.
        if (this.currentDeviceId.equals(currentDeviceId)) {
            needReadDb = false;
        } else {
            this.needReadDb = true;
            this.currentDeviceId = currentDeviceId;
            this.isAnhuiDevice = PidJudgeUtils.isAnHuiTel(currentDeviceId);
            if (edit_input != null) {
                final Editable editable = edit_input.getText();
                if (editable != null) {
                    editable.clear();
                }
            }
            // AnHui and PT33 devices are always text-only with an 18-character limit; other
            // devices get 32 characters and voice only at support level 2 or 3.
            if (isAnhuiDevice || PidJudgeUtils.isPT33(this.currentDeviceId)) {
                this.hideRecordView();
                this.textLimit = 18;
            } else {
                int supportLevel = BearApplication.getInstance().getDeviceSupport(this.currentDeviceId);
                if (supportLevel == 3 || supportLevel == 2) {
                    this.textLimit = 32;
                } else {
                    this.hideRecordView();
                    this.textLimit = 18;
                }
            }
            if (this.edit_input != null) {
                if (this.mTextWatcher != null) {
                    // On a device switch the watcher is removed first and then added again, so
                    // it stays registered only once.
                    this.edit_input.removeTextChangedListener(mTextWatcher);
                    this.edit_input.addTextChangedListener(mTextWatcher);
                }
                // The hint shows the limit now in force, for example 32 for a support-level-3
                // device.
                this.edit_input.setHint(String.format(this.activity.getString(R.string.editext_hint), this.textLimit + ""));
            }
        }
        ProfileBean pb = BearApplication.getInstance().getProfile(
                this.currentDeviceId);
        // Read on every resume, because the profile can change without a device switch.
        this.profCmd = pb == null ? 1 : pb.getCmd();
        // Either a device switch or the static needReFresh flag causes a reload; otherwise only
        // the adapter's sex-dependent display is refreshed.
        if (needReadDb || needReFresh) {
            refrshDataFromDB();
        } else {
            mAdapter.checkSex();
        }
    }

    /**
     * 从数据库刷新信息
     */
    public void refrshDataFromDB() {
        // The flag is cleared first, so a request made while a read is already running is dropped
        // rather than queued.
        needReFresh = false;
        if (mLineDbTask != null && mLineDbTask.isReading()) {
            return;
        }
        // Playback is stopped before the list is emptied so the adapter does not keep playing a
        // row that no longer exists.
        if (mAdapter != null && mAdapter.isPlaying()) {
            mAdapter.releaseRecord(true, false);
        }
        // Resetting the size to 0 makes the next load scroll to the newest row, because the size
        // differs.
        this.currentListSize = 0;
        beanList.clear();
        if (mAdapter == null) {
            return;
        }
        mAdapter.setDeviceId(currentDeviceId);
        mAdapter.checkSex();
        mAdapter.setList(beanList);
        // The task is given this fragment's beanList and mHandler, so it fills the same list the
        // adapter shows and reports through the switch above.
        mLineDbTask = new TimeLineDbTask(activity,
                mHandler);
        mLineDbTask.setList(beanList, true);
        mLineDbTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the keyboard and stops any voice playback.
        if (edit_input.isShown()) {
            KeyBoardUtils.hideKeybord(activity);
        }
        if (mAdapter.isPlaying()) {
            mAdapter.releaseRecord(true, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the id makes the next onResume treat the current device as new and reload from
        // the database.
        currentDeviceId = "";
    }

    /**
     * 初始化输入框、录音及表情相关控件
     */
    private void initViewOfRecor(View v) {
        // Creates the directory that recordings and the microphone test file are written to.
        dir = new File(Config.getAppFilePath(Config.recordPath));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        layoutInput = (LinearLayout) v
                .findViewById(R.id.layout_input);
        edit_input = (EditText) v.findViewById(R.id.edit_input);
        imageRecord = (ImageView) v
                .findViewById(R.id.imageRecord);
        ivExpression = (ImageView) v
                .findViewById(R.id.iv_expression);
        cbWatch = (CheckBox) v.findViewById(R.id.cb_isWatch);
        layoutSend = v.findViewById(R.id.ll_layout_send);
        sendText = (TextView) v.findViewById(R.id.send_text);
        wordsPromise = (TextView) v
                .findViewById(R.id.tv_words_promise);
        btn_press = (Button) v.findViewById(R.id.btn_press);
        btn_press
                .setOnTouchListener(onTouchListener);
        showRecord2User = v.findViewById(R.id.showRecord2User);
        layout_showVoice = v.findViewById(R.id.layout_showVoice);
        layout_giveup = v.findViewById(R.id.layout_giveup);
        text_up2gu = (TextView) v.findViewById(R.id.text_up2gu);
        animspeek = (ImageView) v.findViewById(R.id.animspeek);
        // The emotion panel is a child fragment declared in the layout; it gets a reference back
        // to this fragment so it can call insertEmotion, and it starts hidden.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        expFragment = (EmotionFragment) fm
                .findFragmentById(R.id.fragment_expression);
        expFragment.setFragment(InteractiveFragment.this);
        tx.hide(expFragment);
        // Allowing state loss lets the commit go through even if the fragment's state has already
        // been saved.
        tx.commitAllowingStateLoss();
        sendText.setOnClickListener(this);
        ivExpression.setOnClickListener(this);
        imageRecord.setOnClickListener(this);
        cbWatch.setOnClickListener(this);
        // onResume removes and re-adds this same watcher on a device switch, so it remains
        // registered once.
        edit_input.addTextChangedListener(mTextWatcher);
    }

    private File dir;

    /**
     * Switches the input bar back to text mode; before the views are bound, imageRecord is null
     * and nothing changes.
     */
    private void hideRecordView() {
        if (imageRecord != null) {
            isRecordMode = false;
            imageRecord
                    .setImageResource(R.drawable.icon_type_record_msg);
            btn_press.setVisibility(View.GONE);
            cbWatch.setVisibility(View.GONE);
            layoutInput.setVisibility(View.VISIBLE);
            layoutSend.setVisibility(View.VISIBLE);
            // The keyboard reopens only when the box already contains non-blank text.
            if (edit_input.getText().toString() != null
                    && !"".equals(edit_input.getText().toString()
                    .trim())) {
                KeyBoardUtils.showKeybord(activity);
            }
        }
    }

    /**
     * Tests microphone access by running a full prepare, start and stop cycle into a "test" file;
     * any exception from setup or start yields false, while failures of stop or delete are only
     * logged.
     */
    private boolean canRec() {
        boolean bRec = false;
        String path = Config.getAppFilePath(
                Config.recordPath, "test");
        try {
            mediaRecTest.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecTest.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecTest.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecTest.setOutputFile(path);
            mediaRecTest.prepare();
            mediaRecTest.start();
            try {
                mediaRecTest.stop();
            } catch (Exception e) {
                LogUtils.e("fail to stop");
            }
            try {
                new File(path).deleteOnExit();
            } catch (Exception e) {
                LogUtils.e("fail to delete");
            }
            bRec = true;
        } catch (Exception e) {
            LogUtils.e("fail to start :" + e.toString());
            bRec = false;
        }
        return bRec;
    }

    private void showWarnningWin() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setMessage(R.string.recfailreson);
                builder.setPositiveButton(R.string.allright,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    /** 创建检测录音权限的进度框 */
    private void showLoadIngWin() {
        // Builds the permission-check dialog on the UI thread, since it is called from the pool
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgress(1);
                mProgressDialog.setTitle("系统调用");
                mProgressDialog.setMessage("检测系统语音是否授权");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
            }
        });
    }

    /** 移除进度条 */
    private void hideLoadIngWin() {
        // Cancels the progress dialog on the UI thread only if one exists and is showing.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    /**
     * A fresh test recorder is created each time, and the check itself runs on the pool so prepare
     * and start do not block the UI.
     */
    private void showRecordView() {
        mediaRecTest = new MediaRecorder();
        pool.execute(recTestRunnable);
    }

    /**
     * On failure it shows the explanatory dialog; on success it switches to record mode on the UI
     * thread: it prepares the speaking animation, replaces the text box and send button with
     * btn_press, and hides the keyboard and emoji panel.
     */
    private Runnable recTestRunnable = new Runnable() {
        public void run() {
            showLoadIngWin();
            if (!canRec()) {
                hideLoadIngWin();
                showWarnningWin();
            } else {
                hideLoadIngWin();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isRecordMode = true;
                        animspeek
                                .setBackgroundResource(R.drawable.anim_speek);
                        animaDrawble = (AnimationDrawable) animspeek
                                .getBackground();
                        imageRecord
                                .setImageResource(R.drawable.icon_type_text_msg);
                        KeyBoardUtils.hideKeybord(activity);
                        layoutInput.setVisibility(View.GONE);
                        layoutSend.setVisibility(View.GONE);
                        btn_press.setVisibility(View.VISIBLE);
                        hideEmotionView();
                    }
                });
            }
        }
    };

    /**
     * Saves the starting Y for slide detection, shows the recording overlay, and starts the
     * recorder through the handler.
     */
    private void record_start(float f) {
        mFlagAxi = f;
        showRecord2User.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(RECORD_START);
    }

    /**
     * Stops the recorder and then decides what happens to the file. A give-up slide deletes it. So
     * does a press that was too short: timeLeftInS at 8 or more means at most about two timer
     * ticks passed. Otherwise the note is queued for sending.
     */
    private void record_stop() {
        showRecord2User.setVisibility(View.GONE);
        mHandler.sendEmptyMessage(RECORD_STOP);
        if (isGiveUp) {
            try {
                new File(Config.getAppFilePath(
                        Config.recordPath,
                        fileAudioName)).deleteOnExit();
            } catch (Exception e) {
            }
        } else {
            // Example: initTimer(10) ticks at 0 s (10→9) and 1 s (9→8), so release at 1.5 s still
            // sees 8 and the note is dropped, while release at 2.5 s sees 7 and it is sent.
            if (timeLeftInS >= 8) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getActivity(),
                                R.string.giveuprecord);
                    }
                });
                try {
                    new File(Config.getAppFilePath(
                            Config.recordPath,
                            fileAudioName)).deleteOnExit();
                } catch (Exception e) {
                }
            } else {
                // After the timer stops the recording it clears recIsStarted, so the later finger
                // release calls record_stop again but does not send a second copy.
                if (recIsStarted) {
                    if (timeLeftInS == 0)
                        ToastUtil.show(activity,
                                "录音时间已到,正在上传");
                    mHandler.sendEmptyMessage(RECORD_SHOW);
                }
            }
        }
        // The overlay always returns to the normal prompt and the slide reference is reset for the
        // next press.
        showRecordVoice();
        mFlagAxi = 0;
    }

    /**
     * Builds an outgoing voice message from the finished file, shows it at the bottom with a
     * progress marker, stores it in the database, and starts the upload.
     */
    private void showRecordList() {
        LogUtils
                .e("record_stop", "isGiveUp:" + isGiveUp);
        String by = SPUtils.getAccountString(
                activity, "_userI");
        // Runs after RECORD_STOP has been handled, because that message was posted first, so the
        // file is complete when its duration is read.
        String len = getRecordLen(
                activity,
                Config
                        .getAppFilePath(
                                Config.recordPath,
                                fileAudioName));
        recordBean = new TimeLineBean();
        recordBean.setBy(by);
        recordBean.setCmd("voice");
        String tlbtext = TimeLineServerTaskNew.getTextMsg(recordBean
                .getCmd());
        recordBean.setText(tlbtext);
        recordBean.setFn(fileAudioName);
        recordBean.setLen(len);
        recordBean.setTs(System.currentTimeMillis() / 1000);
        // Marked as failed until getUploadResult reports a 200, so a crash or error mid-upload
        // leaves a row that can be resent.
        recordBean.setSendFailer(true);
        recordBean.setNeedProgress(true);
        beanList.add(recordBean);
        int count = beanList.size();
        currentListSize = beanList.size();
        mAdapter.notifyItemInserted(count - 1);
        rvInteractive.scrollToPosition(count - 1);
        TimeLineDBManager.getInstance(activity).insert(
                currentDeviceId, recordBean);
        sendRecordToWatch(fileAudioName);
    }

    // 将录音发送到手表
    private void sendRecordToWatch(String fileAudioName2) {
        // Uploads only if the file exists; otherwise nothing is sent and the row keeps its failed,
        // in-progress state.
        if (new File(Config.getAppFilePath(
                Config.recordPath, fileAudioName2)).exists()) {
            UpLoadFileTask task = new UpLoadFileTask(activity, 0);
            task.setPrifixPath(Config
                    .getAppFilePath(Config.recordPath));
            task.setParams(BearApplication.deviceId,
                    fileAudioName2, "voice", FileEnum.SHAREDFILE, "4");
            task.setOnUploadFileListner(this);
            task.execute();
        }
    }

    /**
     * Returns the duration in whole seconds rounded up by one, as a string; for example 3400 ms
     * gives 3400 / 1000 + 1 = 4. It returns "" when MediaPlayer cannot open the file.
     */
    public static String getRecordLen(Context context, String recordPath) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context,
                Uri.parse(recordPath));
        String totalLen = "";
        if (mediaPlayer != null) {
            totalLen = String.valueOf(mediaPlayer.getDuration() / 1000 + 1);
            mediaPlayer.release();
        }
        return totalLen;
    }

    private void startAudio() {
        // The name comes from epoch seconds, so two recordings started within the same second get
        // the same name.
        fileAudioName = "audio" + System.currentTimeMillis() / 1000;
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Errors from prepare or start are printed here and not passed on; only earlier setup
            // errors reach the outer catch that shows the microphone-permission toast.
            mediaRecorder.setOutputFile(Config
                    .getAppFilePath(Config.recordPath
                            + fileAudioName));
            // 准备、开始
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // animaDrawble is set only in recTestRunnable's success path, so the animation exists
            // once record mode has been entered through showRecordView.
            animaDrawble.start();
        } catch (Exception e) {
            ToastUtil
                    .show(getActivity(),
                            "打开麦克风失败，请确定给予录音权限");
        }
    }

    /**
     * Releases the recorder and drops the reference, so a second stop from a later finger release
     * finds null and does nothing.
     */
    private void stopAudion() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (Exception e) {
            }
            mediaRecorder = null;
        }
        try {
            animaDrawble.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Compares the Y of this event with the previous one, not with the press point; an upward step
     * of 10 pixels or more between two events marks give-up, and a downward step of 12 or more
     * cancels it.
     */
    private void record_Timer(float f) {
        float f1 = f - mFlagAxi;
        mFlagAxi = f;
        // 如果上滑
        if (f1 <= -10) {
            isGiveUp = true;
            // 放弃录音
            warnningGiveUp();
            // 如果下滑
        } else if (f1 >= 12) {
            isGiveUp = false;
            showRecordVoice();
        }
    }

    /**
     * Turns the overlay into a red give-up warning.
     */
    private void warnningGiveUp() {
        layout_showVoice.setVisibility(View.GONE);
        layout_giveup.setVisibility(View.VISIBLE);
        text_up2gu.setText(R.string.warnningfinishrecord);
        text_up2gu.setBackgroundColor(Color.RED);
        text_up2gu.setTextColor(Color.WHITE);
    }

    /**
     * Shows the normal recording overlay again with a transparent prompt background.
     */
    private void showRecordVoice() {
        layout_showVoice.setVisibility(View.VISIBLE);
        layout_giveup.setVisibility(View.GONE);
        text_up2gu.setText(R.string.warnningmovefigure);
        text_up2gu.setBackgroundColor(Color.parseColor("#00ffffff"));
        text_up2gu.setTextColor(Color.WHITE);
    }

    /**
     * 刷新消息
     */
    public void refresh(View v) {
        // Marks this as a server refresh so handler case 10 keeps the spinner visible, then
        // fetches into beanList through mHandler.
        this.isRefreshServer = true;
        mSwipeRefreshLayout.setRefreshing(true);
        mTimeLineTask = new TimeLineServerTaskNew(getActivity(),
                beanList, mHandler);
        mTimeLineTask.execute();
    }

    /**
     * 清空聊天记录
     */
    public void cleanList() {
        // With nothing in the list, the user is told so and no dialog is built.
        if (activity == null) {
            return;
        }
        if (beanList.size() == 0) {
            ToastUtil.show(getActivity(), "没有可清除的消息");
            return;
        }
        BaseDialog dialog = new BaseDialog(activity);
        dialog.setTitle(getString(R.string.comment));
        dialog.setMessage(getString(R.string.comment_detail_delete_all_message));
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mAdapter.isPlaying();
                // The database manager clears this device's history and reports back through
                // mHandler with -200 on success or -201 on failure.
                TimeLineDBManager.getInstance(getActivity()).clean(
                        currentDeviceId, mHandler);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /*
     * 处理下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reads from the local database with false as the second argument, while
        // refrshDataFromDB passes true.
        TimeLineDbTask timeLineDbTask = new TimeLineDbTask(getActivity(),
                mHandler);
        timeLineDbTask.setList(beanList, false);
        timeLineDbTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the input-bar buttons and the no-push prompt views.
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.imageRecord:
                // AnHui and PT33 devices never allow voice, whatever their support level; other
                // devices need level 2 or 3.
                if (PidJudgeUtils.isAnHuiTel(currentDeviceId)
                        || PidJudgeUtils.isPT33(currentDeviceId)) {
                    ToastUtil.show(getActivity(),
                            "当前设备不支持语音功能");
                    return;
                }
                int supportLevel = BearApplication.getInstance().getCurrentDeviceSupport();
                if (supportLevel == 2 || supportLevel == 3) {
                    // Acts as a toggle: from text mode it runs the microphone test, which switches
                    // to record mode on success; otherwise it returns to text mode.
                    if (!btn_press.isShown() && edit_input.isShown()) {
                        showRecordView();
                    } else {
                        hideRecordView();
                    }
                } else {
                    ToastUtil.show(getActivity(),
                            "当前设备不支持语音功能");
                }
                break;
            case R.id.iv_expression:
                KeyBoardUtils.hideKeybord(activity);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction tx = fm.beginTransaction();
                // The panel reference is looked up again if it was lost, then the panel is shown
                // or hidden and the icon flipped to match showExPress.
                if (expFragment == null) {
                    expFragment = (EmotionFragment) fm
                            .findFragmentById(R.id.fragment_expression);
                    expFragment.setFragment(InteractiveFragment.this);
                }
                if (showExPress) {
                    showExPress = false;
                    ivExpression
                            .setImageResource(R.drawable.icon_expression_off);
                    tx.hide(expFragment);
                } else {
                    showExPress = true;
                    ivExpression
                            .setImageResource(R.drawable.icon_expression_on);
                    tx.show(expFragment);
                }
                tx.commitAllowingStateLoss();
                break;
            case R.id.send_text:
                // Blocks new sends while an SMS started by sendMessageBySms is still waiting for
                // its result.
                if (isSendSms) {
                    ToastUtil.show(getActivity(), "信息发送中,请稍后");
                    return;
                }
                String sendContentString = edit_input.getText().toString()
                        .trim();
                if (sendContentString.length() == 0) {
                    ToastUtil.show(activity, "发送内容不能为空");
                    return;
                }
                if (CheckUtil.isCharIllegal(sendContentString)) {
                    ToastUtil.show(getActivity(),
                            "输入的文字包含非法字符");
                    return;
                }
                // Validation happens here and again in sendTextMsg; the connection check runs
                // first, and its getState callback decides whether the text goes by network or
                // SMS.
                IsCMDLondConn isCanConn = new IsCMDLondConn(getActivity(), currentDeviceId, this);
                isCanConn.execute(v.getId());
                ToastUtil.show(getActivity(), "app正在发送，请等待,");

                break;
            case R.id.tv_no_prompt:
                BaseDialog promptDialog = new BaseDialog(activity);
                promptDialog.setTitle(R.string.comment);
                promptDialog.setMessage("您也可以打开“更多——帮助”再次查看！");
                promptDialog.setNegativeButton(null);
                promptDialog.setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The account key may still be empty if checkShowNoPushNotify has not run,
                        // so it is reloaded before the preference is written.
                        if (TextUtils.isEmpty(accountString)) {
                            accountString = SPUtils.getAccountString(activity,
                                    "_userI");
                        }
                        SPUtils.put(activity,
                                accountString + "_no_push",
                                false);
                        llNoPushPrompt.setVisibility(View.GONE);
                        promptDialog.dismiss();
                    }
                });
                break;
            // Opens the help page in SubSquarePageActivity with the FAQ title.
            case R.id.ll_no_push_prompt:
                Intent inte = new Intent(activity,
                        SubSquarePageActivity.class);
                inte.putExtra("title", getString(R.string.faq));
                inte.putExtra("pageUrl",
                        "http://help.example/api/help/");
                activity.startActivity(inte);
                break;
        }
    }

    /**
     * Re-reads and re-checks the text, because it may have changed while the connection check ran.
     */
    private void sendTextMsg(Integer code, String state) {
        final Editable editable = edit_input.getText();
        String textmsg = editable.toString().trim();
        if (textmsg.length() == 0) {
            ToastUtil.show(activity, "发送内容不能为空");
            return;
        }
        if (CheckUtil.isCharIllegal(textmsg)) {
            ToastUtil.show(getActivity(),
                    "输入的文字包含非法字符");
            return;
        }
        // State "1" sends over the network and "0" by SMS; "-1" and "-2" use SMS only for AnHui
        // devices or profCmd 0 and the network otherwise. Any other state sends nothing.
        if (state.equals("1")) {
            editable.clear();
            sendMsgByServer(textmsg);
        } else if (state.equals("0")) {
            sendMsgBySms(editable, textmsg);
        } else if (state.equals("-1") || state.equals("-2")) {
            if (isAnhuiDevice || profCmd == 0) {
                sendMsgBySms(editable, textmsg);
            } else {
                editable.clear();
                sendMsgByServer(textmsg);
            }
        }
        // Resets the in-flight flag here; if the SMS path is taken, sendMessageBySms sets it again
        // only after the user confirms the dialog.
        isSendSms = false;
    }

    /**
     * Asks before sending by SMS; the text box is cleared and the message added only when the user
     * confirms, so cancelling keeps the typed text.
     */
    private void sendMsgBySms(final Editable editable,
                              final String textmsg) {
        final BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("KidWatch将调用手机短信功能发送互动信息.");
        dialog.setPositiveButton("发送", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editable.clear();
                String by = SPUtils.getAccountString(getActivity(),
                        "_userI");
                final TimeLineBean tlb = new TimeLineBean();
                tlb.setBy(by);
                tlb.setText(textmsg);
                tlb.setCmd("hello_lt");
                tlb.setTs(System.currentTimeMillis() / 1000);
                tlb.setSendFailer(true);
                tlb.setNeedProgress(true);
                // An empty token means this row cannot be matched by the token search in
                // addRecordToList_tlb.
                tlb.setToken("");
                beanList.add(tlb);
                int count = beanList.size();
                currentListSize = count;
                mAdapter.notifyItemInserted(count - 1);
                rvInteractive.scrollToPosition(count - 1);
                LogUtils.e("currentSimCode", (""
                        + BearApplication.simCode));

                TimeLineDBManager.getInstance(getActivity()).insert(
                        currentDeviceId, tlb);
                // The new row's index goes into the SMS bundle so sendSmsResult can find the row
                // when the result arrives.
                sendMessageBySms(textmsg, false, count - 1);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(null);
    }

    /**
     * 服务器发送消息
     */
    private void sendMsgByServer(String textmsg) {
        // Adds the message to the list and the database as failed and in progress, then lets
        // SendMsgTask send it and report the row's outcome through mHandler.
        String by = SPUtils.getAccountString(getActivity(),
                "_userI");
        final TimeLineBean tlb = new TimeLineBean();
        tlb.setBy(by);
        tlb.setText(textmsg);
        tlb.setCmd("hello_lt");
        tlb.setTs(System.currentTimeMillis() / 1000);
        tlb.setSendFailer(true);
        tlb.setNeedProgress(true);
        beanList.add(tlb);
        int count = beanList.size();
        currentListSize = count;
        mAdapter.notifyItemInserted(count - 1);
        rvInteractive.scrollToPosition(count - 1);
        TimeLineDBManager.getInstance(getActivity()).insert(
                currentDeviceId, tlb);
        SendMsgTask sendMsg = new SendMsgTask(getActivity(),
                mHandler);
        sendMsg.setMessageBean(tlb, count - 1);
        sendMsg.execute();
    }

    /**
     * 用短信代替后台发送
     */
    private void sendMessageBySms(final String msg, boolean reSend, int pos) {
        // The bundle carries the tag, device id, text and row index; sendSmsResult uses the index
        // and text to check that the row still matches before updating it.
        isSendSms = true;
        String currentSimCode = BearApplication.simCode;
        Bundle bundle = new Bundle();
        bundle.putString("tag", InteractiveFragment.SMS_TAG);
        bundle.putString("pid", currentDeviceId);
        bundle.putBoolean("resend", reSend);
        bundle.putString("msg", msg);
        bundle.putInt("pos", pos);
        LogUtils.e("sendMessageBySms", "msg:" + msg
                + " currentSimCode:" + currentSimCode);
        TelUtils.sendMsmToWatch(getActivity(), currentSimCode,
                msg, bundle);
    }

    /**
     * Stores the upload token for the device through SPUtils; getUploadResult calls it after a
     * successful voice upload.
     */
    public static void savePushTk(Context context, String pid, String token) {
        SPUtils._SavePushToken(context, pid, token);
    }

    /**
     * Asks SPUtils whether this token is already stored for the device.
     */
    public static boolean isExistTk(Context context, String pid,
                                    String currentToken) {
        return SPUtils.getToken(context, pid, currentToken);
    }

    public ArrayList<TimeLineBean> getList() {
        return beanList;
    }

    public Handler getHandler() {
        return mHandler;
    }


    @Override
    public void getUploadResult(int result, String smsTk, String tk, String ref) {
        // A 200 result stores the server token, SMS token and ref on recordBean, clears its failed
        // and progress flags, records the push token and saves the row; any other code keeps it
        // marked as failed.
        if (result == 200) {
            LogUtils.wtf("smsTk:tk", smsTk + ":" + tk);
            recordBean.setToken(tk);
            recordBean.setSmsToken(smsTk);
            recordBean.setRef(ref);
            recordBean.setSendFailer(false);
            recordBean.setNeedProgress(false);
            savePushTk(activity, currentDeviceId, tk);
            TimeLineDBManager.getInstance(activity)
                    .updateUploadRcordMessage(currentDeviceId, recordBean);
        } else {
            recordBean.setSendFailer(true);
            recordBean.setNeedProgress(false);
            // -1 and -6226 have their own messages; every other failure code shares the same
            // retry-later toast.
            if (result == -1) {
                ToastUtil.show(activity, "发送失败，请检查网络连接");
            } else if (result == -6226) {
                ToastUtil.show(activity, getString(R.string.nomoney));
            } else {
                ToastUtil.show(activity, "网络繁忙，请稍后重试");
            }
        }
        // The whole list is redrawn, because recordBean's position is not tracked here.
        mAdapter.notifyDataSetChanged();
    }

    private Timer timerDown;

    /**
     * Schedules a tick at once and then every second; starting from 10 the value reaches 0 on the
     * tick at 9 s, and the tick at 10 s cancels the timer and stops the recording on the UI
     * thread.
     */
    private void initTimer(long time) {
        timeLeftInS = time;
        timerDown = new Timer();
        timerDown.schedule(new TimerTask() {
            @Override
            public void run() {
                // isGiveUp is forced to false, so a recording that hits the time limit is sent
                // even if the finger had slid into the give-up area.
                if (timeLeftInS <= 0) {
                    timerDown.cancel();
                    isGiveUp = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            record_stop();
                            recIsStarted = false;
                        }
                    });
                } else {
                    --timeLeftInS;
                }
            }
        }, 0, 1000);
    }

    public EditText getInputText() {
        return edit_input;
    }

    /**
     * 只接收聊天界面的短信反馈
     */
    public void sendSmsResult(boolean resultOk, String intentAction,
                              Bundle resultData) {
        // Discards results whose row index is out of range or whose row text no longer matches the
        // sent text, for example after the list was cleared or reloaded; a send result still
        // clears isSendSms so sending is not left blocked.
        int pos = resultData.getInt("pos");
        String pid = resultData.getString("pid");
        if (pos < 0 || pos >= beanList.size()
                || !TextUtils.equals(resultData.getString("msg"), beanList.get(pos).getText())) {
            if ("action_msm_send".equals(intentAction)) {
                isSendSms = false;
            }
            return;
        }
        TimeLineBean timeLineBean = beanList.get(pos);

        // Only results for the currently selected device update the row and show toasts; a send
        // confirmation clears the progress and failed flags, and a delivery report sets the read
        // label.
        if (resultOk) {

            if (currentDeviceId.equals(pid)) {
                if ("action_msm_send".equals(intentAction)) {
                    isSendSms = false;
                    // 发送短信成功
                    LogUtils.wtf("sms_state", "**发送成功");
                    ToastUtil.show(getActivity(), "信息发送成功");

                    timeLineBean.setNeedProgress(false);
                    timeLineBean.setSendFailer(false);

                    mAdapter.notifyItemChanged(pos);
                }
                if ("action_msm_delivered".equals(intentAction)) {
                    // 短信已送达
                    LogUtils.wtf("sms_state", "**已送达");
                    timeLineBean.setIsRead(getString(R.string.had_reached));
                    mAdapter.notifyItemChanged(pos);
                }
            }
        } else {
            if (currentDeviceId.equals(pid)) {
                ToastUtil.show(getActivity(), "信息发送失败");

                timeLineBean.setNeedProgress(false);
                timeLineBean.setSendFailer(true);
                mAdapter.notifyItemChanged(pos);
            }
        }


        // The database row is saved for every result that passed the index check, including
        // results for another pid.
        TimeLineDBManager.getInstance(activity).updateTextMessage(pid, timeLineBean);
    }

    /**
     * 接收回执短信，更新消息的状态
     */
    public void updateMessageStatus(Intent intent) {
        // Receipts without an SMS token are ignored.
        String smsToken = intent.getStringExtra("smsToken");
        String resultMsg = intent.getStringExtra("feedback");

        if ("".equals(smsToken) || smsToken == null) {
            return;
        }

        // Searches from the newest row backwards and updates only the first row whose SMS token
        // matches, skipping rows without one.
        for (int i = beanList.size() - 1; i >= 0; i--) {
            TimeLineBean currentBean = beanList.get(i);
            String currentToken = currentBean.getSmsToken();

            if ("".equals(currentToken) || currentToken == null) {
                continue;
            }

            if (currentToken.equals(smsToken)) {
                currentBean.setIsRead(resultMsg);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void dofailListen() {
    }

    /**
     * Safe before the view exists: each of these helpers checks the adapter for null first.
     */
    public void notifyListDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void stopPlayRecord(boolean priority) {
        if (mAdapter != null) {
            mAdapter.releaseRecord(priority, false);
        }
    }

    public boolean isRecordPlaying() {
        if (mAdapter != null) {
            return mAdapter.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * 插入表情
     */
    public void insertEmotion(int resDrawableID, String emotionContent) {
        // Decodes the emoji drawable and attaches it as an image over the first character of
        // emotionContent, then inserts the text at the cursor, so the Editable holds the emotion
        // text while the box displays the image.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resDrawableID);
        ImageSpan imageSpan = new ImageSpan(activity, bm);
        // 获取光标所在位置
        int index = edit_input.getSelectionStart();
        Editable edit = edit_input.getText();
        SpannableString spannableString = new SpannableString(emotionContent);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.insert(index, spannableString);
    }

    /**
     * Does nothing unless the panel is shown; otherwise it hides it and resets the icon and flag,
     * just as the emoji button does.
     */
    public void hideEmotionView() {
        if (showExPress) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            if (expFragment == null) {
                expFragment = (EmotionFragment) fm
                        .findFragmentById(R.id.fragment_expression);
                expFragment.setFragment(InteractiveFragment.this);
            }
            showExPress = false;
            ivExpression.setImageResource(R.drawable.icon_expression_off);
            tx.hide(expFragment);
            tx.commitAllowingStateLoss();
        }
    }

    /**
     * Callback from IsCMDLondConn once the connection check finishes; it hands the result state to
     * sendTextMsg.
     */
    @Override
    public void getState(Integer code, String state) {
        sendTextMsg(code, state);
    }

    /**
     * 比较信息收到的时间戳，按照时间顺序排列
     *
     */
    class MyComparator implements Comparator<TimeLineBean> {
        /**
         * Orders beans by ascending timestamp, so the oldest come first and the newest end up at
         * the last index, where the views scroll to.
         */
        @Override
        public int compare(TimeLineBean lhs, TimeLineBean rhs) {
            long result = lhs.getTs() - rhs.getTs();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }

            return 0;
        }
    }

}
