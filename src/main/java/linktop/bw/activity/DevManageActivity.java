/*
 * Shows and edits the settings of the current watch device: relation name, N/S mode, time format,
 * volume, rejection of unknown callers, local alert switches, and unbinding or unfollowing.
 * onCreate runs setup in a fixed order and fills fields such as account, isBindDev, isCmdSMS and
 * simCode, which later click handlers read. Volume and time-format taps first ask IsCMDLondConn
 * for the device's connection state. That state comes back through getState and decides whether
 * the command goes by SMS or by a network task. SMS results return through SmsResultReceiver into
 * sendSmsResult, filtered by SMS_TAG. Unbind results return to mHandler, which clears local data
 * and updates the shared device list before the screen finishes.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;
import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.BottomWindow_NorS;
import linktop.bw.uis.ToastUtil;

import utils.cmd.IsCMDLondConn;
import utils.common.DelDevInfo;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.GeneralSettingManager;
import utils.nets.HttpUtils;
import utils.nets.SelectNorSModeTask;
import utils.nets.SelectTimeModeTask;
import utils.nets.UnBindDeviceRunnable;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.VolumeCtrl;
import utils.objects.Device;
import utils.objects.ProfileBean;

/**
 * Implements three callbacks: view clicks, SMS send and delivery results, and the connection-state
 * answer for volume and time commands.
 */
public class DevManageActivity extends BaseActivity implements View.OnClickListener, SmsResultReceiver.OnSmsResult, IsCMDLondConn.onTcpState {
    /**
     * Put into every outgoing SMS bundle as "tag"; sendSmsResult ignores any result whose tag
     * differs, so SMS sent from other screens do not change this one.
     */
    public static final String SMS_TAG = "devmanage";
    public static final int CHANGE_AVA = 20;
    /**
     * Same value that AdapterUpdate passes to setResult after a device is removed.
     */
    public static final int REMOVE_DEV = 21;

    public static final String TAG_POWER_OFF = "power_off";
    private static final String TAG_TIME_FORMAT = "time_format";
    private String relation;
    /**
     * Phone number used for SMS commands; initData fills it from the profile's tel, or from its
     * tid when tel is empty.
     */
    private String simCode;
    private Button dev_manage_unbind;
    private View dev_manage_mors;
    private View dev_change_volume;
    private View view_anchor;// 音量调节弹窗的锚点
    private View dev_reject_call;
    private View item_voice;
    private TextView dev_manage_who;
    private TextView tv_ringName;
    private TextView tv_nors_mode;
    private TextView dev_manage_time;
    private SwitchCompat dev_manage_voice;
    private SwitchCompat dev_manage_vibrate;
    private SwitchCompat dev_manage_line;
    private SwitchCompat swRejectUnfamiliarCall;
    private Device currentDev;
    private String account;
    private SmsResultReceiver mSmsResultReceiver;
    /**
     * True when the user is the device's admin (bound) rather than a follower; it gates the
     * caller-rejection switch, SMS mode and the unbind wording.
     */
    private boolean isBindDev;
    /**
     * True only for an admin whose profile cmd is 0; it shows the volume row and makes SMS the
     * fallback when the connection check returns -1 or -2.
     */
    private boolean isCmdSMS = false;
    /**
     * Set to TAG_TIME_FORMAT when the time row is tapped and to empty for volume; sendSmsResult
     * reads it to decide whether a sent SMS changes the time format.
     */
    private String sendTag = "";// 用来标记发送指令的类型
    /**
     * True from onResume until onDestroy; getState drops connection answers that arrive after the
     * activity is destroyed.
     */
    private boolean isActivityAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_dev_manage);
        BearApplication.getInstance().activities.add(this);
        initToolbar();
        initUI();
        // initSystemSetting must run before initData because it sets account, which initData needs
        // to read the stored relation.
        initSystemSetting();
        initData();
        // Registered last and unregistered in onDestroy, so SMS results can only arrive while the
        // screen exists.
        initBroadcast();
    }

    private void setDevModeText() {
        // Mode is read from preferences per device id; 0 shows nors_n and 1 shows nors_s, and any
        // other value leaves the text as it was.
        int devMode = currentDev != null ? SPUtils.getDevMode(this, currentDev.getDevice_id()) : 0;

        if (devMode == 0) {
            tv_nors_mode.setText(getString(R.string.nors_n));
        } else if (devMode == 1) {
            tv_nors_mode.setText(getString(R.string.nors_s));
        }
    }

    private void initBroadcast() {
        mSmsResultReceiver = new SmsResultReceiver();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        registerReceiver(mSmsResultReceiver, mSmsResultReceiver.getIntentFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityAlive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityAlive = false;
        unregisterReceiver(mSmsResultReceiver);
        // Drops any pending unbind result so mHandler does not run clean-up, finish or dialog code
        // on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initToolbar() {
        setToolbar(-1, -11, "default", getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.device_management), null);
    }

    private void initUI() {
        dev_manage_who = (TextView) findViewById(R.id.dev_manage_who);
        dev_manage_time = (TextView) findViewById(R.id.dev_manage_time);
        tv_ringName = (TextView) findViewById(R.id.tv_ring_name);
        swRejectUnfamiliarCall = (SwitchCompat) findViewById(R.id.reject_unfamiliar_call);
        dev_manage_voice = (SwitchCompat) findViewById(R.id.dev_manage_voice);
        dev_manage_vibrate = (SwitchCompat) findViewById(R.id.dev_manage_vibrate);
        dev_manage_line = (SwitchCompat) findViewById(R.id.dev_manage_line);
        dev_change_volume = findViewById(R.id.dev_change_volume);
        item_voice = findViewById(R.id.item_voice);
        view_anchor = findViewById(R.id.view_anchor);
        tv_nors_mode = (TextView) findViewById(R.id.tv_nors_mode);
        dev_manage_unbind = (Button) findViewById(R.id.dev_manage_unbind);
        dev_manage_mors = findViewById(R.id.dev_manage_mors);
        dev_reject_call = findViewById(R.id.dev_reject_call);

        findViewById(R.id.dev_layout_who).setOnClickListener(this);
        findViewById(R.id.dev_manage_code).setOnClickListener(this);
        findViewById(R.id.dev_time_layout).setOnClickListener(this);
        dev_manage_mors.setOnClickListener(this);
        dev_change_volume.setOnClickListener(this);

        swRejectUnfamiliarCall.setOnClickListener(new View.OnClickListener() {// 拒绝陌生号码来电设置
            @Override
            public void onClick(final View view) {
                // By the time onClick runs the switch has already flipped, so checked is the new
                // state and setChecked(!checked) restores the old one.
                final boolean checked = swRejectUnfamiliarCall.isChecked();

                if (!isBindDev) {// 非管理者进行此设置的时候，恢复设置按钮状态
                    swRejectUnfamiliarCall.setChecked(!checked);

                    ToastUtil.show(getBaseContext(), "抱歉！只有管理者才能设置此选项。");
                    return;
                }

                // Sends the gs_refph setting with the new state; the switch is reverted if either
                // the put callback or the upload callback reports failure, and is left as is on
                // success.
                GeneralSetting t = new GeneralSetting();
                GeneralSetting.GS4 gs4 = t.new GS4("gs_refph", checked);
                GeneralSettingManager.getInstance().setupGeneralSettings(view.getContext(), currentDev.getDevice_id(), gs4, new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {
                    @Override
                    public void onPutGeneralSetSuccess() {
                        Log.e("GeneralSettingManager", "onPutGeneralSetSuccess");
                        ToastUtil.show(getBaseContext(), checked ? "设置成功，设备将拒绝陌生号码来电" : "设置成功，设备将允许陌生号码来电");
                    }

                    @Override
                    public void onPutGeneralSetFailed() {
                        Log.e("GeneralSettingManager", "onPutGeneralSetFailed");
                        ToastUtil.show(getBaseContext(), "设置失败，请重试！");
                        swRejectUnfamiliarCall.setChecked(!checked);
                    }

                    @Override
                    public void onGeneralSettingUploadFailed() {
                        Log.e("GeneralSettingManager", "onGeneralSettingUploadFailed");
                        ToastUtil.show(getBaseContext(), "设置失败，请重试！");
                        swRejectUnfamiliarCall.setChecked(!checked);
                    }

                    @Override
                    public void onGeneralSettingUploadSuccess() {
                        Log.e("GeneralSettingManager", "onGeneralSettingUploadSuccess");
                    }
                });
            }
        });

        dev_manage_unbind.setOnClickListener(this);

        dev_manage_voice.setOnClickListener(new View.OnClickListener() {// voice
            @Override
            public void onClick(View view) {
                boolean checked = dev_manage_voice.isChecked();
                // Turning voice on plays a sample tone; initVoiceItem then enables or greys out
                // the ring row to match, and the choice is stored per account.
                if (checked) {
                    NotifyUtils.voice(getBaseContext());
                }
                initVoiceItem(checked);
                SPstore("voice", checked);
            }
        });

        dev_manage_vibrate.setOnClickListener(new View.OnClickListener() {// vibrate震动振幅
            @Override
            public void onClick(View view) {
                boolean checked = dev_manage_vibrate.isChecked();
                if (checked) {
                    long[] pattern = {100, 200, 100, 200}; // 停止 开启 停止 开启
                    NotifyUtils.Vibrate(getBaseContext(), pattern, false);
                }
                SPstore("vibrate", checked);
            }
        });

        dev_manage_line.setOnClickListener(new View.OnClickListener() {// 轨迹tips
            @Override
            public void onClick(View view) {
                boolean checked = dev_manage_line.isChecked();
                int resId = checked ? R.string.open_trajectory : R.string.close_trajectory;
                SPstore("trajectory", checked);
                ToastUtil.show(DevManageActivity.this, resId);
            }
        });
    }

    private void initData() {
        DevListUtil instance = DevListUtil.getInstance();
        String currentId = BearApplication.deviceId;
        // The current device must be in the shared deviceMap under BearApplication.deviceId,
        // because every later line here dereferences currentDev.
        currentDev = instance.deviceMap.get(currentId);
        String devID = currentDev.getDevice_id();

        setDevModeText();

        String nameOfKid = currentDev.getNameOfKid();
        isBindDev = BearApplication.getInstance().isBindDev(devID);
        // Relation is stored per account and device and defaults to 家长 when none is saved; this
        // read relies on the account set by initSystemSetting.
        relation = SPUtils.getUserNDevRelation(this, account, devID, "家长");
        ProfileBean profile = BearApplication.getInstance().getProfile(devID);
        int canDevMode = SPUtils.getCanDevMode(getApplicationContext(), devID);
        // A stored capability value of 2 hides the N/S mode row; any other value shows it.
        dev_manage_mors.setVisibility(2==canDevMode?View.GONE:View.VISIBLE);
        dev_reject_call.setVisibility(DevListUtil.isPT80(devID) ? View.VISIBLE : View.GONE);

        // A missing profile yields cmd -1, so isCmdSMS is false and the volume row is hidden. For
        // example, an admin with cmd 0 gives true, while a follower with cmd 0 gives false.
        int cmd = profile == null ? -1 : profile.getCmd();
        isCmdSMS = isBindDev && cmd == 0;
        dev_change_volume.setVisibility(isCmdSMS ? View.VISIBLE : View.GONE);

        // simCode prefers the profile's tel and falls back to its tid when tel is null or empty;
        // the result is also stored in the static BearApplication.simCode.
        if (profile != null && (simCode == null || "".equals(simCode))) {
            String tel = profile.getTel();
            if (tel != null && !"".equals(tel)) {
                simCode = tel;
            } else {
                simCode = profile.getTid();
            }
        }

        BearApplication.simCode = simCode;

        LogUtils.e("---DevManage", "devID: " + devID + " ,currentId: " + devID + " ,account: " + account + " ,relation:" + relation + ", nameOfKid: " + nameOfKid + ", simCode: " + simCode);
        dev_manage_unbind.setText(isBindDev ? "解除绑定" : "解除关注");
        dev_manage_who.setText(relation);

        String timeFormat = currentDev.getTimeFormat();
        // Only the exact string "12" shows the 12-hour label; null or any other value shows
        // 24-hour.
        dev_manage_time.setText("12".equals(timeFormat) ? R.string.time_12 : R.string.time_24);

        GeneralSettingInf.GSobj generalSetting = GeneralSettingManager.getInstance().getGeneralSetting("gs_refph");
        String value = generalSetting != null ? generalSetting.getValue() : "";

        // An absent or empty gs_refph value counts as enabled, so the switch starts on unless the
        // stored value is something other than "1".
        swRejectUnfamiliarCall.setChecked(TextUtils.isEmpty(value) || "1".equals(value));
    }

    /**
     * 初始化sp中保存系统设置的状态
     */
    private void initSystemSetting() {
        // Account key used by every per-user preference read and write on this screen, including
        // SPstore.
        account = SPUtils.getAccountString(this, "_userI");
        boolean vibrate = SPUtils.getSysSetting(this, account, "vibrate");
        boolean voice = SPUtils.getSysSetting(this, account, "voice");
        boolean trajectory = SPUtils.getSysSetting(this, account, "trajectory");

        initVoiceItem(voice);// 初始化选择音乐

        dev_manage_voice.setChecked(voice);// 初始化 语音提示 开关
        dev_manage_vibrate.setChecked(vibrate);// 初始化 震动提醒 开关
        dev_manage_line.setChecked(trajectory);// 初始化 移动轨迹 开关
    }

    private void initVoiceItem(boolean open) {// 语音
        // When voice is on, the ring row is black and opens SelectRingsActivity; when it is off,
        // the row is grey and its click listener is removed.
        if (open) {
            tv_ringName.setTextColor(Color.BLACK);
            item_voice.setOnClickListener(this);
        } else {
            tv_ringName.setTextColor(Color.parseColor("#c0c0c0"));
            item_voice.setOnClickListener(null);
        }
        String account = SPUtils.getAccountString(this, "_userI");
        String number = MiscUtil.getNumber(account);
        String defaultRingName = getString(R.string.follow_system);
        // The ring name is stored under ring_name_ plus the number derived from the account, with
        // follow_system as the default.
        String ringName = (String) SPUtils.get(this, "ring_name_" + number, defaultRingName);
        tv_ringName.setText(ringName);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.dev_layout_who:
                SetRelation();
                break;
            case R.id.dev_manage_mors:
                SelevtNorSMode();
                break;
            case R.id.item_voice:
                intent = new Intent();
                intent.setClass(this, SelectRingsActivity.class);
                // Request code 0 is shared with SetRelation; onActivityResult tells the two apart
                // by result code.
                startActivityForResult(intent, 0);
                break;
            case R.id.dev_manage_code:

                intent = new Intent(this, DevInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.dev_manage_unbind:
                UnbindDev();
                break;

            case R.id.dev_change_volume:
            // Volume and time both check the device connection first. The result returns through
            // getState with this id. The volume clears a tag left by a time menu closed unused.
            case R.id.dev_time_layout:
                if (id == R.id.dev_time_layout) {
                    sendTag = TAG_TIME_FORMAT;
                } else {
                    sendTag = "";
                }

                // The connection check receives the row id and hands it back in getState, which
                // uses it to pick the volume menu or the time menu.
                new IsCMDLondConn(this, currentDev.getDevice_id(), this)
                        .execute(id);
                break;
        }
    }

    private void SelevtNorSMode() {


        // Each choice starts a SelectNorSModeTask with its code, the mode text view and the
        // device, then closes the window.
        final BottomWindow_NorS window_NorS = new BottomWindow_NorS(this);
        window_NorS.setOneItem(getString(R.string.nors_n), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectNorSModeTask(DevManageActivity.this, currentDev.getDevice_id(), 1, tv_nors_mode, currentDev).execute();
                window_NorS.dismiss();
            }
        });
        window_NorS.setTwoItem(getString(R.string.nors_s), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new SelectNorSModeTask(DevManageActivity.this, currentDev.getDevice_id(),  0, tv_nors_mode, currentDev).execute();
                window_NorS.dismiss();
            }
        });

        window_NorS.show(tv_nors_mode, 0);
    }

    private void UnbindDev() {
        final BaseDialog baseDialog = new BaseDialog(this);
        // The title depends on whether this user is admin (unbind) or follower (unfollow); the
        // confirm button runs UnBindDeviceRunnable on the pool, and its result arrives at
        // mHandler.
        if (isBindDev) {
            baseDialog.setTitle(R.string.Unbind);
        } else {
            baseDialog.setTitle(R.string.release_attention);
        }
        baseDialog.setMessage(R.string.clear_all);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until mHandler dismisses it on either result.
                showProgressDialog(BearApplication.getInstance().getString(R.string.release), false);
                UnBindDeviceRunnable uUBRunnable = new UnBindDeviceRunnable(DevManageActivity.this, isBindDev, currentDev.getDevice_id(), mHandler);
                EventHandlingPoolUtils.newInstance().execute(uUBRunnable);
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Runs only for a successful unbind (arg1 0): it clears local data, reloads the device list,
     * turns off white-list protection, uploads a blanked record, then removes the device from
     * memory.
     */
    protected void unbindDeviceSuccess(String unbindDevId) {

        DelDevInfo.del(getApplicationContext(), unbindDevId);

        // 重新刷新新的设备列表信息
        HttpUtils.newInstance(getApplicationContext()).deviceList();

        // 取消该设备的白名单保护
        SPUtils.setWhiteList(getApplicationContext(), unbindDevId, false);
        LogUtils.e("--DevManage--", "unbindDevId: " + unbindDevId);
        ToastUtil.show(getApplicationContext(), BearApplication.getInstance().getString(R.string.Unbind_ok));

        // 上传清空后的设备信息
        Device dev = new Device.Builder(getApplicationContext(), unbindDevId)
                .admin(null).birthday(null)
                .grade(null).nameOfKid(null)
                .qrCode(null).receipt(null)
                .sex(null).timeFormat("24")
                .cmdmode("1").cmdtime("0").build();

        EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(getApplicationContext(), dev, null));

        AdapterUpdate(unbindDevId);
    }

    /**
     * Follower path (arg1 1): the same local clean-up and list reload as unbinding, without the
     * white-list change or the record upload.
     */
    protected void unfollowSuccess(String unBindDevId) {
        // 删除sp 中保存的该设备数据
        DelDevInfo.del(getApplicationContext(), unBindDevId);

        // 重新刷新新的设备列表信息
        HttpUtils.newInstance(getApplicationContext()).deviceList();
        LogUtils.e("--DevManage--", "unbindDevId: " + unBindDevId);
        ToastUtil.show(getApplicationContext(), BearApplication.getInstance().getString(R.string.abolish_concern));
        AdapterUpdate(unBindDevId);
    }

    /**
     * 解除绑定更新设备列表数据
     */
    private void AdapterUpdate(String unBindDevId) {
        // Removes the device from the shared pidList and deviceMap. It then switches to the first
        // remaining device, or, when none remain, opens GuestActivity and finishes every tracked
        // activity. Example: with ids A and B, removing A makes B current.
        ArrayList<String> pidList = DevListUtil.getInstance().pidList;
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;

        // 1.从当前界面移除数据
        pidList.remove(unBindDevId);
        deviceMap.remove(unBindDevId);

        // 2.更新当前设备
        if (pidList.size() > 0) {
            BearApplication.getInstance().setCurrentDevice(pidList.get(0));
        }

        // 3. 如果没有设备了, 跳转到GuestActivity
        if (pidList.size() == 0) {
            Intent intent = new Intent(this, GuestActivity.class);
            intent.putExtra("login_no_dev", true);
            startActivity(intent);
            BearApplication.getInstance().finishActivities();
        }

        // 4.刷新设备列表数据
        DevListUtil.getInstance().refresh(this, false);

        setResult(21); // resultCode = 21, 通知上一界面更新设备列表

        finish();
    }

    /**
     * state is the answer from IsCMDLondConn. "0" asks for SMS confirmation and "1" sends through
     * SelectTimeModeTask. "-1" and "-2" fall back to SMS when isCmdSMS is true and to the task
     * otherwise, and "-2" first shows a network error. Any other state only closes the window.
     */
    private void SelectTimeMode(String state) {
        final BottomWindow bottomWindow = new BottomWindow(this);
        bottomWindow.setOneItem("24小时", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case "0":
                        showPromptDialog("24");
                        break;

                    case "1":
                        new SelectTimeModeTask(DevManageActivity.this, 24, dev_manage_time, currentDev).execute();
                        break;
                    case "-1":
                    case "-2":
                        if (state.equals("-2")){
                            ToastUtil.show(mContext, R.string.netError1);
                        }
                        if (isCmdSMS) {
                            showPromptDialog("24");
                        } else {
                            new SelectTimeModeTask(DevManageActivity.this, 24, dev_manage_time, currentDev).execute();
                        }
                        break;
                }
                bottomWindow.dismiss();
            }
        });
        bottomWindow.setTwoItem("12小时", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case "0":
                        showPromptDialog("12");
                        break;

                    case "1":
                        new SelectTimeModeTask(DevManageActivity.this, 12, dev_manage_time, currentDev).execute();
                        break;
                    case "-1":
                    case "-2":
                        if (state.equals("-2")){
                            ToastUtil.show(mContext, R.string.netError1);
                        }
                        if (isCmdSMS) {
                            showPromptDialog("12");
                        } else {
                            new SelectTimeModeTask(DevManageActivity.this, 12, dev_manage_time, currentDev).execute();
                        }
                        break;
                }
                bottomWindow.dismiss();
            }
        });
        bottomWindow.show(dev_manage_time, 0);
    }

    /**
     * After the user confirms, sends TIME_FORMAT:24 or TIME_FORMAT:12 by SMS, with the format in
     * the bundle so sendSmsResult can apply it once the SMS is sent.
     */
    private void showPromptDialog(final String timeFormat) {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.comment);
        baseDialog.setMessage(R.string.time_format_warn);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "TIME_FORMAT:" + timeFormat;
                sendCodeBySms(msg, timeFormat);
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Started for a result; when SetRelationActivity returns 1314, onActivityResult reloads the
     * relation.
     */
    private void SetRelation() {
        Intent intent = new Intent(this, SetRelationActivity.class);
        String devid = currentDev.getDevice_id();
        intent.putExtra("devid", devid);
        intent.putExtra("relation", relation);
        intent.putExtra("typeIntent", "back");//常规跳转
        startActivityForResult(intent, 0);
    }

    /**
     * Uses the same state codes as SelectTimeMode. "0" and the SMS fallback send Volume:Add or
     * Volume:Reduce, while "1" and the network fallback run VolumeCtrl with Add or Reduce. The
     * notice text is chosen by state and is empty for anything but 0 and 1.
     */
    private void showVolumeWindow(String state) {
        final BottomWindow pw = new BottomWindow(this);
        switch (state) {
            case "0":
                pw.showNotify(getString(R.string.change_volume_notify));
                break;
            case "1":
                pw.showNotify(getString(R.string.change_volume_notify_lc));
                break;
            default:
                pw.showNotify("");
                break;
        }
        pw.setOneItem("增大音量   +", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case "0":
                        sendCodeBySms("Volume:Add", null);
                        break;

                    case "1":
                        new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Add").execute();
                        break;
                    case "-1":
                    case "-2":
                        if (state.equals("-2")){
                            ToastUtil.show(mContext, R.string.netError1);
                        }
                        if (isCmdSMS) {
                            sendCodeBySms("Volume:Add", null);
                        } else {
                            new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Add").execute();
                        }
                        break;
                }
                pw.dismiss();
            }
        });
        pw.setTwoItem("减小音量   -", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case "0":
                        sendCodeBySms("Volume:Reduce", null);
                        break;

                    case "1":
                        new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Reduce").execute();
                        break;
                    case "-1":
                    case "-2":
                        if (state.equals("-2")){
                            ToastUtil.show(mContext, R.string.netError1);
                        }
                        if (isCmdSMS) {
                            sendCodeBySms("Volume:Reduce", null);
                        } else {
                            new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Reduce").execute();
                        }
                        break;
                }
                pw.dismiss();
            }
        });
        pw.show(view_anchor, 0);
    }

    public void sendCodeBySms(String msg, String timeFormat) {
        Bundle bundle = new Bundle();
        // tag lets sendSmsResult recognise this screen's SMS; tf is null for volume commands.
        bundle.putString("tag", SMS_TAG);
        bundle.putString("tf", timeFormat);
        try {
            LogUtils.e("---sendMsmToWatch", "simCode: " + simCode + "msg: " + msg);
            TelUtils.sendMsmToWatch(this, simCode, msg, bundle);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        ToastUtil.show(getBaseContext(), "指令发送中...");
    }

    private void SPstore(String key, boolean status) {
        SPUtils.storeSysSetting(this, account, key, status);
    }

    /**
     * Receives the UnBindDeviceRunnable result as what 7. The bundle holds the status code under
     * unbindDevice along with the device id, and arg1 says whether it was an unbind (0) or an
     * unfollow (1).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 7) {
                int what = msg.getData().getInt("unbindDevice");
                String unbindDevId = msg.getData().getString("unbindDevId");

                // Status 200 means success: the device's tip preference and command mode are
                // cleared before the path-specific clean-up runs.
                if (what == 200) {
                    SPUtils.useropenTips(getApplicationContext(), unbindDevId);
                    SPUtils.cleanCmdMode(getApplicationContext(), unbindDevId);

                    if (msg.arg1 == 0) {// 解绑
                        unbindDeviceSuccess(unbindDevId);
                    } else {
                        if (msg.arg1 == 1) {// 取消关注
                            unfollowSuccess(unbindDevId);
                        }
                    }
                } else {
                    if (msg.arg1 == 0) ToastUtil.show(DevManageActivity.this, "解绑失败");
                    if (msg.arg1 == 1) ToastUtil.show(DevManageActivity.this, "取消关注失败");
                }
                // Dismissed on success and failure alike, after AdapterUpdate has already called
                // finish on the success path.
                dismissProgressDialog();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns false instead of passing the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1314 comes back from the relation screen and 0xA5 (165) from the ring picker; both were
        // started with request code 0.
        if (resultCode == 1314) {
            relation = SPUtils.getUserNDevRelation(this, account, currentDev.getDevice_id(), "家长");
            dev_manage_who.setText(relation);
        } else {
            if (resultCode == 0xA5) {
                if (data != null) {
                    String ringnNumber = data.getStringExtra("ring_name_");
                    tv_ringName.setText(ringnNumber);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendSmsResult(boolean isSuccess, String action, Bundle bundle) {
        if (!SMS_TAG.equals(bundle.getString("tag"))) return;

        if (isSuccess) {
            // On a successful send, a time-format SMS updates the label and the stored format from
            // tf, where "12" means 12-hour and anything else 24-hour. In every case the device
            // record is then uploaded with the resulting format.
            if ("action_msm_send".equals(action)) {
                String tf = currentDev.getTimeFormat();
                // sendTag is set only when the time row was tapped, so a volume SMS keeps the
                // device's time format when it uploads the device record.
                if (TAG_TIME_FORMAT.equals(sendTag)) {
                    tf = bundle.getString("tf");
                    if ("12".equals(tf)) {
                        dev_manage_time.setText("12小时");
                        SPUtils.storeTimeFormat(this, currentDev.getDevice_id(), 12);
                    } else {
                        dev_manage_time.setText("24小时");
                        SPUtils.storeTimeFormat(this, currentDev.getDevice_id(), 24);
                    }
                    sendTag = "";
                }
                currentDev.setTimeFormat(tf);
                EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(this, currentDev, null));
                ToastUtil.show(getBaseContext(), "指令发送成功");
            }
            // Delivery reports only show toasts and leave the device record unchanged.
            if ("action_msm_delivered".equals(action)) {
                if (TAG_POWER_OFF.equals(sendTag)) {
                    ToastUtil.show(getBaseContext(), "设备关机成功");
                    sendTag = "";
                }
                if (TAG_TIME_FORMAT.equals(sendTag)) {
                    ToastUtil.show(getBaseContext(), "时间格式设置成功");
                }
            }
        } else {
            // Any failed send or delivery report shows the same failure toast.
            ToastUtil.show(getBaseContext(), "指令发送失败");
        }

    }

    /**
     * bt is the row id passed to IsCMDLondConn.execute and cmd is its state code; unknown ids are
     * ignored, and nothing happens once isActivityAlive is false.
     */
    @Override
    public void getState(Integer bt, String cmd) {
        if (!isActivityAlive) {
            return;
        }
        switch (bt) {
            case R.id.dev_change_volume:
                showVolumeWindow(cmd);
                break;
            case R.id.dev_time_layout:
                SelectTimeMode(cmd);
                break;
        }
    }

}
