/*
 * Builds the settings screen for the selected watch as an observable list of fourteen rows, each
 * tied to a position constant, an icon, a title and a target activity, and keeps row subtitles and
 * the header portrait up to date. updateBabyInfo loads device, binding and profile state and fills
 * the rows. Activity results, a sleep-settings broadcast and a download handler later refresh
 * single rows. Row clicks either open an activity or, for power-off and find-device, run a
 * connection check or a confirmation dialog. Shutdown then goes out by network or by SMS, and SMS
 * delivery comes back through a receiver.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;

import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.FragmentSettingBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import linktop.bw.activity.AlarmClockListActivity;
import linktop.bw.activity.AwardActivity;
import linktop.bw.activity.BabyInfoActivity;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.DevInfoActivity;
import linktop.bw.activity.DevManageActivity;
import linktop.bw.activity.DisableClassActivity;
import linktop.bw.activity.GeofenceListActivity;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.MemberActivity;
import linktop.bw.activity.PedometerActivity;
import linktop.bw.activity.SleepingModeActivity;
import linktop.bw.broadcast.SleepSetReceiver;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.cmd.IsCMDLondConn;
import utils.common.BitmapUtil;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.nets.DevAlarmManager;
import utils.nets.DownloadImageRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.FindDeviceManager;
import utils.nets.GeneralSettingManager;
import utils.nets.RemoteShutdown;
import utils.objects.AlarmClock;
import utils.objects.Device;
import utils.objects.DisableClassBean;
import utils.objects.ListItem;
import utils.objects.ProfileBean;

public class SettingFragment extends BaseFragment
        implements View.OnClickListener, FindDeviceManager.OnFindDeviceResultListener,
        SmsResultReceiver.OnSmsResult,
        IsCMDLondConn.onTcpState {
    /**
     * Row positions: each constant is both the item type and the index into icons, classes, the
     * setting_list string array and list, because initList adds rows in exactly this order. Adding
     * or reordering a row means changing all four together.
     */
    public static final int ITEM_HEADER = 0;
    public static final int ITEM_GUARDIAN = 1;
    public static final int ITEM_CONTACTS = 2;
    public static final int ITEM_LOG = 3;
    public static final int ITEM_DEV_MANAGEMENT = 4;
    public static final int ITEM_POWER_SAVING = 5;
    public static final int ITEM_POWER_OFF = 6;
    public static final int ITEM_ALARM_CLOCK = 7;
    public static final int ITEM_SCHOOL_TIME = 8;
    public static final int ITEM_SAFE_ZONE = 9;
    public static final int ITEM_SEARCH_DEV = 10;
    public static final int ITEM_AWARD = 11;
    public static final int ITEM_PEDOMETER = 12;
    public static final int ITEM_BUSINESS_HALL = 13;

    /**
     * Indexed by the ITEM_ constants. The header icon here is only the starting one;
     * updateBabyInfo and the handler replace it.
     */
    private static final int[] icons = {
            R.drawable.ic_portrait_default_boy,
            R.drawable.ic_item_guardian,
            R.drawable.ic_item_contacts,
            R.drawable.ic_item_log,
            R.drawable.ic_item_device_management,
            R.drawable.ic_item_power_saving,
            R.drawable.ic_item_power_off,
            R.drawable.ic_item_alarm_clock,
            R.drawable.ic_item_schooltime,
            R.drawable.ic_item_safe_zone,
            R.drawable.ic_item_search_device,
            R.drawable.ic_item_award,
            R.drawable.ic_item_pedometer,
            R.drawable.ic_item_business_hall
    };
    /**
     * Target activity for each row. A null entry sends onItemClick to its non-navigation branch
     * instead of starting an activity.
     */
    private static final Class<?>[] classes = {
            BabyInfoActivity.class,
            MemberActivity.class,
            ContactsActivity.class,
            LogsActivity.class,
            DevManageActivity.class,
            SleepingModeActivity.class,
            null,
            AlarmClockListActivity.class,
            DisableClassActivity.class,
            GeofenceListActivity.class,
            null,
            AwardActivity.class,
            PedometerActivity.class,
            null
    };

    /**
     * Bound to the layout. Rows are changed in place through setSub, setTitle and setIcon rather
     * than replaced, so indexes stay fixed after initList.
     */
    private final ObservableList<ListItem> list =
            new ObservableArrayList<>();
    /**
     * Set from DevListUtil.isPT80 for the selected device. When true, updateBabyInfo also fetches
     * the alarm count and the school-time state.
     */
    private final ObservableBoolean isPT80 =
            new ObservableBoolean(false);
    /**
     * True when the app is bound to the selected device. It gates the school-time row and the
     * refresh of the sleep-mode subtitle.
     */
    private final ObservableBoolean bindDev =
            new ObservableBoolean(false);

    /**
     * Set to "power_off" before the shutdown check. sendSmsResult shows its toast only while the
     * tag matches, then clears it.
     */
    private String sendTag = "";                // 短信发送标志
    /**
     * The sleep fields below are parsed by initSleepMessage and passed as extras when the
     * power-saving row is opened. They stay null until that method has run with a device.
     */
    private Integer mode;
    private String inTime;                      // 最早入睡时间
    private String isToday;                     // 今日入睡/次日入睡
    private String outTime;                     // 最晚起床时间
    /**
     * Device shown in the header. initSleepMessage returns an empty subtitle while it is null.
     */
    private Device mDevice;
    /**
     * True only when the device is bound and its profile cmd is 0. It selects the SMS path for
     * shutdown.
     */
    private boolean isCmdSMS;
    private SleepSetReceiver receiver;

    private SmsResultReceiver mSmsResultReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentSettingBinding binding = (FragmentSettingBinding)
                inflateDataBinding(inflater, R.layout.fragment_setting, container);
        // The layout receives the fragment itself, the QR-code click listener (onClick below) and
        // the observables, so later changes to them show through the binding.
        binding.setContext(this);
        binding.setQrCodeClick(this);
        binding.setPt80(this.isPT80);
        binding.setBindDev(this.bindDev);
        binding.setList(this.list);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list must be filled before the receivers exist, because the sleep receiver writes to
        // list.get(ITEM_POWER_SAVING), which needs that row to be present.
        initList();
        // Re-reads the sleep setting when the broadcast arrives and refreshes only the
        // power-saving subtitle.
        receiver = new SleepSetReceiver() {
            @Override
            public void received() {
                String sub = initSleepMessage();
                list.get(ITEM_POWER_SAVING).setSub(sub);
            }
        };
        // Both receivers are registered on the host activity and are unregistered in onDestroy.
        getActivity().registerReceiver(receiver, receiver.getFilter());
        mSmsResultReceiver = new SmsResultReceiver();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        getActivity().registerReceiver(mSmsResultReceiver, mSmsResultReceiver.getIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reset on each resume. onDestroy clears it, so getState ignores connection replies that
        // arrive afterwards.
        isActivityAlive = true;
        super.onResume();
    }

    private boolean isActivityAlive = true;
    /**
     * Builds all fourteen rows in a temporary list and adds them with one addAll. Power-saving,
     * alarm-clock and school-time start with the unset subtitle until real state arrives.
     */
    private void initList() {
        List<ListItem> rawList = new ArrayList<>();
        String[] rawListText = getResources().getStringArray(R.array.setting_list);
        rawList.add(ListItem.create(getContext(), ITEM_HEADER, icons[ITEM_HEADER],
                rawListText[ITEM_HEADER], "", classes[ITEM_HEADER]));
        rawList.add(ListItem.create(getContext(), ITEM_GUARDIAN, icons[ITEM_GUARDIAN],
                rawListText[ITEM_GUARDIAN], "", classes[ITEM_GUARDIAN]));
        rawList.add(ListItem.create(getContext(), ITEM_CONTACTS, icons[ITEM_CONTACTS],
                rawListText[ITEM_CONTACTS], "", classes[ITEM_CONTACTS]));
        rawList.add(ListItem.create(getContext(), ITEM_LOG, icons[ITEM_LOG],
                rawListText[ITEM_LOG], "", classes[ITEM_LOG]));
        rawList.add(ListItem.create(getContext(), ITEM_DEV_MANAGEMENT, icons[ITEM_DEV_MANAGEMENT],
                rawListText[ITEM_DEV_MANAGEMENT], "", classes[ITEM_DEV_MANAGEMENT], true));
        rawList.add(ListItem.create(getContext(), ITEM_POWER_SAVING, icons[ITEM_POWER_SAVING],
                rawListText[ITEM_POWER_SAVING], getString(R.string.unset),
                classes[ITEM_POWER_SAVING]));
        rawList.add(ListItem.create(getContext(), ITEM_POWER_OFF, icons[ITEM_POWER_OFF],
                rawListText[ITEM_POWER_OFF], "", classes[ITEM_POWER_OFF], true));
        rawList.add(ListItem.create(getContext(), ITEM_ALARM_CLOCK, icons[ITEM_ALARM_CLOCK],
                rawListText[ITEM_ALARM_CLOCK], getString(R.string.unset),
                classes[ITEM_ALARM_CLOCK]));
        rawList.add(ListItem.create(getContext(), ITEM_SCHOOL_TIME, icons[ITEM_SCHOOL_TIME],
                rawListText[ITEM_SCHOOL_TIME], getString(R.string.unset),
                classes[ITEM_SCHOOL_TIME]));
        rawList.add(ListItem.create(getContext(), ITEM_SAFE_ZONE, icons[ITEM_SAFE_ZONE],
                rawListText[ITEM_SAFE_ZONE], "", classes[ITEM_SAFE_ZONE]));
        rawList.add(ListItem.create(getContext(), ITEM_SEARCH_DEV, icons[ITEM_SEARCH_DEV],
                rawListText[ITEM_SEARCH_DEV], "", classes[ITEM_SEARCH_DEV]));
        rawList.add(ListItem.create(getContext(), ITEM_AWARD, icons[ITEM_AWARD],
                rawListText[ITEM_AWARD], "", classes[ITEM_AWARD]));
        rawList.add(ListItem.create(getContext(), ITEM_PEDOMETER, icons[ITEM_PEDOMETER],
                rawListText[ITEM_PEDOMETER], "", classes[ITEM_PEDOMETER]));
        rawList.add(ListItem.create(getContext(), ITEM_BUSINESS_HALL, icons[ITEM_BUSINESS_HALL],
                rawListText[ITEM_BUSINESS_HALL], "", classes[ITEM_BUSINESS_HALL], true));
        list.addAll(rawList);
        rawList.clear();
    }

    @Override
    public void onDestroy() {
        isActivityAlive = false;
        // The null checks cover onDestroy running before onActivityCreated registered anything.
        if (mSmsResultReceiver != null) getActivity().unregisterReceiver(mSmsResultReceiver);
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, because every activity here is started with
        // request code 0. The result code the child activity returns decides which row is
        // refreshed.
        switch (resultCode) {
            // Reloads the header and rows from the stored device map and starts a fresh portrait
            // download.
            case 21:
                updateBabyInfo(true, null);
                break;
            // Uses the Device returned in the dev extra and skips the download.
            case 99:
                Device device = (Device) data.getSerializableExtra("dev");
                updateBabyInfo(false, device);
                break;
            // The size extra is the alarm count. For example, 0 gives the unset text and 3 gives
            // "3个闹钟".
            case 100:
                int size = data.getIntExtra("size", 0);
                list.get(ITEM_ALARM_CLOCK)
                        .setSub(size == 0
                                ? getString(R.string.unset)
                                : String.format(
                                Locale.getDefault(), "%1$d个闹钟", size));
                break;
            // The school-time subtitle depends only on the setEnable extra.
            case 101:
                boolean setEnable = data.getBooleanExtra("setEnable", false);
                list.get(ITEM_SCHOOL_TIME).setSub(
                        getString(setEnable ? R.string.had_set : R.string.unset));
                break;
            case 250:
                String sub = initSleepMessage();
                list.get(ITEM_POWER_SAVING).setSub(sub);
                break;
        }
    }

    /**
     * Rows with a class open it for a result, so onActivityResult can refresh them. Rows without a
     * class run their own action instead.
     */
    public void onItemClick(ListItem item) {
        Class<?> cls = item.getCls();
        if (cls != null) {
            Intent intent = new Intent(getActivity(), cls);
            switch (item.getItemType()) {
                // Passes the sleep fields last parsed by initSleepMessage, so the sleep screen
                // opens on the current setting.
                case ITEM_POWER_SAVING:
                    intent.putExtra("mode", mode);
                    intent.putExtra("intime", inTime);
                    intent.putExtra("isToday", isToday);
                    intent.putExtra("outtime", outTime);
                    break;
                case ITEM_SCHOOL_TIME:
                    // Only a bound user may open school time. Anyone else gets a toast and no
                    // activity starts.
                    if (!bindDev.get()) {
                        ToastUtil.show(getContext(), "抱歉！只有管理者才能设置此选项。");
                        return;
                    }
                    break;
            }
            startActivityForResult(intent, 0);
        } else {
            switch (item.getItemType()) {
                // Marks the pending action and checks the device connection. The reply returns in
                // getState with the same -10_000 tag, and getState then opens the shutdown dialog.
                case ITEM_POWER_OFF:
                    sendTag = "power_off";
                    new IsCMDLondConn(
                            getContext(),
                            BearApplication.deviceId,
                            this)
                            .execute(-10_000);
                    break;
                case ITEM_SEARCH_DEV:
                    showFindWatchDialog();
                    break;
            }
        }
    }

    /**
     * Does nothing when no device is selected. Otherwise it fills the header title, SIM code and
     * portrait, recomputes bound and SMS state, and refreshes subtitles. With isDownload it also
     * fetches the portrait in the background, and the result arrives at handler.
     */
    public void updateBabyInfo(boolean isDownload, Device device) {
        final String deviceId = BearApplication.deviceId;
        if (!TextUtils.isEmpty(deviceId)) {
            isPT80.set(DevListUtil.isPT80(deviceId));
            // load baby info
            mDevice = device != null
                    ? device
                    : DevListUtil.getInstance().deviceMap.get(deviceId);

            // A missing profile maps to cmd -1, which leaves isCmdSMS false. isCmdSMS needs both
            // binding and cmd 0.
            ProfileBean profile = BearApplication.getInstance().getProfile(deviceId);
            int cmd = profile == null ? -1 : profile.getCmd();
            boolean b = BearApplication.getInstance().isBindDev(deviceId);
            isCmdSMS = b && cmd == 0;
            // mDevice is dereferenced here, so the device id must be in deviceMap whenever no
            // device is passed.
            ListItem item = list.get(ITEM_HEADER);
            item.setTitle(mDevice.getNameOfKid());
            item.setSub(BearApplication.simCode);
            // A portrait saved earlier by the handler takes priority. Without one, the default
            // portrait is chosen by sex.
            Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(deviceId);
            if (bitmap == null) {
                String sex = mDevice.getSex();
                int defaultIcon;
                // Sex counts as boy when it is the literal text "null", empty, or equal to the
                // localized boy string. Anything else gives the girl portrait.
                boolean isDefaultBoy = "null".equals(sex) || TextUtils.isEmpty(sex) || getString(R.string.boy).equals(sex);
                defaultIcon = isDefaultBoy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    item.setIcon(getResources().getDrawable(defaultIcon, getContext().getTheme()));
                } else {
                    item.setIcon(getResources().getDrawable(defaultIcon));
                }
            } else {
                item.setIcon(new BitmapDrawable(getResources(), bitmap));
            }
            if (isDownload) {

                // Runs on the shared pool. The runnable reports back to handler, which updates the
                // header and caches the image.
                DownloadImageRunnable downloadImageRunnable =
                        new DownloadImageRunnable(
                                getContext(),
                                handler,
                                deviceId);
                downloadImageRunnable.setReceipt(mDevice.getReceipt());
                EventHandlingPoolUtils.newInstance()
                        .execute(downloadImageRunnable);
            }
            // bindDev is updated only after the header is set. The sleep subtitle is refreshed
            // only for bound devices; otherwise the previous text stays.
            bindDev.set(b);
            if (b) {
                String sub = initSleepMessage();
                list.get(ITEM_POWER_SAVING).setSub(sub);
            }
            // Alarm and school-time subtitles are loaded only for PT80 devices. The alarm count
            // arrives asynchronously through the callback.
            if (isPT80.get()) {
                // getAlarmCount
                DevAlarmManager.getInstance().get(getContext(), new DevAlarmManager.OnDevAlarmResult() {
                    @Override
                    protected void onGetResult(List<AlarmClock> list) {
                        // A null list counts as zero alarms.
                        int size = list == null ? 0 : list.size();
                        SettingFragment.this.list.get(ITEM_ALARM_CLOCK)
                                .setSub(size == 0
                                        ? getString(R.string.unset)
                                        : String.format(
                                        Locale.getDefault(), "%1$d个闹钟", size));
                    }
                });
                // check classModeDisable
                DisableClassBean bean =
                        DisableClassBean.parseGSobj2Bean(
                                GeneralSettingManager.getInstance()
                                        .getGeneralSetting("gs_discl"));
                // School time counts as set when the gs_discl setting parses and any of its am, pm
                // or night flags is checked. A missing setting gives unset.
                boolean isclassSet = bean != null && (
                        bean.isAmChecked()
                                || bean.isPmChecked()
                                || bean.isNightChecked());
                list.get(ITEM_SCHOOL_TIME)
                        .setSub(
                                getString(isclassSet ? R.string.had_set : R.string.unset));
            }
        }
    }

    /**
     * Handles the QR-code click bound in onCreateView by opening the device info screen.
     */
    @Override
    public void onClick(View v) {
        startActivity(new Intent(getContext(), DevInfoActivity.class));
    }

    /**
     * Builds a confirmation dialog. Only the OK button sends the find request, and any failure
     * message is shown by onFindDeviceResultFailed.
     */
    public void showFindWatchDialog() {
        final BaseDialog dialog = new BaseDialog(getContext());
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.find_dev_text);
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindDeviceManager
                        .getInstance()
                        .findDevice(
                                getContext(),
                                BearApplication.deviceId,
                                SettingFragment.this);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onFindDeviceResultSuccess() {
    }

    @Override
    public void onFindDeviceResultFailed(String message) {
        ToastUtil.show(getContext(), message);
    }

    /**
     * Accepts only results tagged devmanage, which is the tag sendCodeBySms sets, and only the
     * delivered action. A success while sendTag is power_off shows one toast and clears sendTag,
     * so a later delivery is not reported again.
     */
    @Override
    public void sendSmsResult(boolean isSuccess, String action, Bundle bundle) {
        if (!"devmanage".equals(bundle.getString("tag"))) return;
        if (isSuccess && "action_msm_delivered".equals(action)) {
            switch (sendTag) {
                case "power_off":
                    ToastUtil.show(getContext(), "设备关机成功");
                    sendTag = "";
                    break;

            }
        }

    }

    /**
     * Reply to the connection check. It is ignored once the fragment is destroyed, and only the
     * -10_000 tag from the power-off row opens the shutdown dialog with the returned value.
     */
    @Override
    public void getState(Integer state, String value) {
        if(!isActivityAlive){
            return;
        }
        if (state == -10_000) {
            Shutdown(value);
        }
    }

    /**
     * Handles message 6 from DownloadImageRunnable, which carries deviceId and image in its data
     * bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                Bundle data = msg.getData();
                String deviceId = data.getString("deviceId");
                Bitmap bitmap = data.getParcelable("image");
                // Falls back to the default portrait using the device map entry, so that entry
                // must exist when no image comes back.
                Device device = DevListUtil.getInstance().deviceMap.get(deviceId);
                ListItem item = list.get(ITEM_HEADER);
                if (bitmap == null) {
                    String sex = device.getSex();
                    int defaultIcon;
                    boolean isDefaultBoy =
                            "null".equals(sex)
                                    || TextUtils.isEmpty(sex)
                                    || getString(R.string.boy)
                                    .equals(sex);
                    defaultIcon = isDefaultBoy
                            ? R.drawable.ic_portrait_default_boy
                            : R.drawable.ic_portrait_default_girl;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        item.setIcon(
                                ResourcesCompat.getDrawable(
                                        getResources(),
                                        defaultIcon,
                                        getContext().getTheme()));
                    } else {
                        item.setIcon(ResourcesCompat.getDrawable(
                                getResources(),
                                defaultIcon,
                                getContext().getTheme()));
                    }
                } else {
                    item.setIcon(new BitmapDrawable(getResources(), bitmap));
                    // Saving the image lets the next updateBabyInfo load it through
                    // getBitmapFromSdCard without downloading it again.
                    BitmapUtil.saveBitmap(bitmap, deviceId);
                }
            }
        }
    };

    /**
     * Chooses the shutdown route from the connection-check value. "-1" and "-2" decide by
     * isCmdSMS, and "-2" first shows a network-error toast. "1" always shuts down over the network
     * through RemoteShutdown, "0" always by SMS. Any other value sets only the title.
     */
    private void Shutdown(String isSend) {
        final BaseDialog dialog = new BaseDialog(getContext());
        dialog.setTitle(R.string.shut_down);

        switch (isSend) {
            case "-1":
            case "-2":
                if (isSend.equals("-2"))
                    ToastUtil.show(getContext(), R.string.netError1);
                if (isCmdSMS)
                    dialog.setMessage(R.string.shut_down_sms_warn);
                else
                    dialog.setMessage(R.string.shut_down_warn);
                dialog.setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (isCmdSMS)
                            sendCodeBySms("POWER_OFF:NOW", null);
                        else
                            new RemoteShutdown(
                                    getContext(),
                                    BearApplication.deviceId)
                                    .execute();
                        dialog.dismiss();
                    }
                });
                break;
            case "1":
                dialog.setMessage(R.string.shut_down_warn);
                dialog.setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        new RemoteShutdown(
                                getContext(),
                                BearApplication.deviceId)
                                .execute();
                        dialog.dismiss();
                    }
                });
                break;
            case "0":
                dialog.setMessage(R.string.shut_down_sms_warn);
                dialog.setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        sendCodeBySms("POWER_OFF:NOW", null);
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * The bundle travels with the SMS so SmsResultReceiver can hand it back to sendSmsResult, and
     * its devmanage tag is what that method filters on. An IllegalArgumentException from sending
     * is only printed, and the sending toast appears either way.
     */
    public void sendCodeBySms(String body, String tf) {
        Bundle data = new Bundle();
        data.putString("tag", "devmanage");
        data.putString("tf", tf);
        try {
            LogUtils.e("---sendMsmToWatch", "simCode: " + BearApplication.simCode + "msg: " + body);
            TelUtils.sendMsmToWatch(
                    getContext(),
                    BearApplication.simCode,
                    body,
                    data);
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }
        ToastUtil.show(getContext(), "指令发送中...");
    }

    /**
     * Takes the sleep setting from preferences, then from the device when the stored value is null
     * or "0", then from a fixed default when it is still null or empty. It parses the string as
     * mode-inTime-day-outTime and ignores a fifth part. The first part must be numeric, and there
     * must be at least four parts. Example: "2-21:30-次日-06:30-0" gives "21:30-次日06:30", and with
     * 今日 the day is dropped to give "21:30-06:30".
     */
    public String initSleepMessage() {
        if (mDevice == null) return "";
        String message = SPUtils.getSleepMode(getContext(), mDevice.getDevice_id());
        if (message == null || "0".equals(message)) {
            message = mDevice.getSleepTime();
        }
        if (message == null || "".equals(message)) {
            message = "3-22:00-次日-06:00-0";
        }
        String msg[] = message.split("-");
        mode = Integer.valueOf(msg[0]);
        inTime = msg[1];
        isToday = msg[2];
        outTime = msg[3];
        if (mode == 2) { //自定义
            String day = "今日".equals(isToday) ? "" : isToday;
            return inTime + "-" + day + outTime;
        } else if (mode == 1) { //从不休眠
            return "从不休眠";
        } else {
            // Any other mode (the fallback's 3) is passed on as DEFAULT (0), as BabyInfoActivity
            // does, so SleepingModeActivity ticks the default row.
            mode = 0;
            return "默认";
        }
    }
}
