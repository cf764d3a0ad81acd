/*
 * Shows and edits the profile of one bound device's wearer: nickname, sex (or cat/dog type under
 * one package name), birthday, grade and avatar, plus the watch phone number, sleep mode,
 * power-saving mode and remote shutdown. onCreate fetches the current device, initUI binds views
 * from it, and initData loads the edited device's fields from DevListUtil's map and starts an
 * avatar download that reports through the Handler. Profile edits only change the labels and set
 * isChangeInfo or isAVAchanged; SaveDate reads the labels back and uploads a changed avatar first,
 * so its receipt goes into the Device built by uploadDevInfo, and the Handler closes the screen on
 * success. Phone number and power-saving changes are sent at once through their own background
 * calls and update the labels on the main thread, and finish always hands devInfo back with result
 * code 99.
 */
package linktop.bw.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendatro.jdkids.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.HeadImagePopWin;
import linktop.bw.uis.RoundImageView;
import linktop.bw.uis.ToastUtil;

import utils.common.BitmapUtil;
import utils.common.CheckUtil;
import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.ProfileDBManager;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.interfaces.OnSyncResultListener;
import utils.nets.DownloadImageRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.HttpUtils;
import utils.nets.RemoteShutdown;
import utils.nets.SyncDevice;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.UploadDeviceNameRunn;
import utils.nets.UploadImageRunnable;
import utils.nets.UploadWatchSimCodeAsync;
import utils.objects.Device;
import utils.objects.ProfileBean;

//宝宝信息
public class BabyInfoActivity extends BaseActivity implements OnClickListener {
    private final static int REQUEST_CODE_SCAN_QR = 0;
    /**
     * onRequestPermissionsResult only reacts to this code, and checkPermissions uses it for the
     * avatar permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private final static int MAX_BIND_COUND = 10;// 允许换绑次数
    private static final int LOOP_TIME = 20000;

    private BaseDialog baseDialog;
    private RoundImageView rvbPortrait;
    private TextView babyinfo_tv_nickname;
    private TextView babyinfo_tv_sex;
    private TextView babyinfo_tv_birthday;
    private TextView babyinfo_tv_grade;
    private TextView babyinfo_tv_psm;
    private EditText mEtPhone;
    private TextView babyinfo_tv_phonenum;
    private TextView babyinfo_tv_power_save;
    private TextView textView;
    private Button babyinfo_btn_save;
    private View viewAnchor;
    private TextView tv_type;
    private HeadImagePopWin headImagePopWin;
    private ProgressDialog progressDialog;

    public static final int CAMERA_AVA = 1;
    public static final int PHOTO_AVA = 2;
    public static final int COMPLETE_AVA = 3;
    /**
     * True while the grade dialog is in free-text mode, that is after its last spinner entry was
     * picked; the dialog's confirm button then reads the grade from the text field instead of the
     * spinner.
     */
    private boolean isEdit = false;
    /**
     * Set only in onActivityResult when the image chooser returns a non-null bitmap; SaveDate then
     * uploads the avatar before the device info, and both back paths offer the save dialog.
     */
    private boolean isAVAchanged = false;
    private boolean isBindDev = false;//是否绑定过该设备
    private boolean isChangeInfo = false;//是否更改了信息
    /**
     * Set to this in onCreate and used as the context for dialogs, toasts and background tasks,
     * including those created inside anonymous classes.
     */
    private BabyInfoActivity mActivity;
    /**
     * sleeping mode
     */
    private int mode = 0;
    /**
     * inTime, isToday and outTime hold the second, third and fourth dash-separated fields of the
     * sleep setting parsed in initSleepMessage, and are passed unchanged to SleepingModeActivity.
     */
    private String inTime;
    private String isToday;
    private String outTime;
    /**
     * admin and timeFormat are only read in initData and copied back into the Device built on
     * save, since no dialog here edits them.
     */
    private String admin;
    /**
     * Device QR code read in initData; it is sent with the phone-number upload and written into
     * the Device on save.
     */
    private String qrCode;
    private String timeFormat;
    /**
     * Set by the grade dialog while it is open, and set again by SaveDate from the grade label
     * before uploading.
     */
    private String babyGrade;//宝宝年级
    private String babySex;//宝宝性别
    /**
     * Holds the last picked date as year-month-day text; being a field, it survives between
     * birthday dialogs, and SaveDate overwrites it from the label.
     */
    private String babybirthday;
    /**
     * Read in initData, then refreshed from the nickname label by SaveDate; Handler code 1 sends
     * it in the separate nickname upload.
     */
    private String nameOfKid;
    /**
     * Avatar receipt: loaded from devInfo, replaced by msg.obj when the Handler gets code 3, and
     * written into the Device by uploadDevInfo.
     */
    private String receipt;
    /**
     * Taken from the "editorID" intent extra, falling back to BearApplication.deviceId when the
     * extra is null or empty.
     */
    private String editorID;//当前编辑设备的id
    /**
     * Created fresh by every SaveDate call and keyed by editorID; uploadDevInfo refuses to run
     * while it is still null.
     */
    private Device.Builder builder;
    /**
     * Device being edited, looked up by editorID; uploadDevInfo replaces it with the rebuilt
     * Device, and finish returns whichever instance it holds.
     */
    private Device devInfo;
    /**
     * Avatar currently shown: the local file, a downloaded image or the chooser result. While it
     * is null, the sex pickers swap the default avatar drawable to match the new choice.
     */
    private Bitmap portraitBitmap;
    /**
     * Power-saving flag as text; it starts as the current device's value, which may be null or
     * empty, becomes "1" or "0" after a server-accepted switch, and is copied into the Device
     * built on save.
     */
    private String mPsmMode;
    private String mPackageName;
    /**
     * Number typed into the SIM dialog, kept so onUploadWatchNumSuc can store and show it once the
     * upload reports success.
     */
    private String mSimCode;
    /**
     * Entry for BearApplication.deviceId, used by the power-saving and phone sync paths; it can be
     * a different device from devInfo, which is looked up by editorID.
     */
    private Device mDevice;
    /**
     * Callbacks for the UploadWatchSimCodeAsync task started from showUploadSimCodeDlg; only the
     * IoT result and phone-upload success callbacks change anything, the bind callbacks just
     * print.
     */
    OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {
        private int reBindCount = MAX_BIND_COUND;

        @Override
        public void onHasBeenBind(String id) {
            System.out.println("onHasBeenBind");
        }

        @Override
        public void onBinding(String currentId) {
            System.out.println("onBinding");
        }

        @Override
        public void onBindSuccess(String currentId) {
        }

        @Override
        public void onIotResult(int result, String waistMsg, String breathMsg, String fallMsg, String ret) {
            if (progressDialog != null) {//隐藏progressDialog并显示上报失败的提示
                progressDialog.cancel();
            }
            // A result of 2 shows the QR code error toast; every other result only closes the
            // progress dialog.
            if (result == 2) {
                ToastUtil.show(mActivity, R.string.error_qrcode);
                return;
            }
        }

        @Override
        public void onUploadWatchNumSuc(String sim, String iccid, String ret) {
            if (progressDialog != null) {//隐藏progressDialog
                progressDialog.cancel();
            }
            // Profile and database writes run on an io thread and the text to show is delivered on
            // the main thread, where it replaces the phone label. A null, empty or "0" number is
            // stored as "0" and shown as the literal not-set text; any other value is stored and
            // shown as typed, and both branches also update BearApplication.simCode.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    if (mSimCode == null || "".equals(mSimCode) || "0".equals(mSimCode)) {
                        BearApplication.simCode = "0";
                        // If getProfile returns null, the exception thrown here is routed by
                        // RxJava to the error consumer below, which shows the retry toast instead
                        // of changing the label.
                        ProfileBean profile = BearApplication.getInstance().getProfile(devInfo.getDevice_id());
                        profile.setTel("0");
                        ProfileDBManager.getInstance(mActivity).updateDB(profile);
                        emitter.onNext("未设置");
                    } else {
                        ProfileBean profile = BearApplication.getInstance().getProfile(devInfo.getDevice_id());
                        profile.setTel(mSimCode);
                        ProfileDBManager.getInstance(mActivity).updateDB(profile);
                        BearApplication.simCode = mSimCode;
                        emitter.onNext(mSimCode);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                    Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    babyinfo_tv_phonenum.setText(s);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    ToastUtil.show(mActivity, "设置失败，请重试!");
                }
            });


        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_baby_info);
        mActivity = this;
        mPackageName = getPackageName();
        // mDevice must be fetched before initUI, which reads its power-saving mode, and initUI
        // must bind the views before initData writes into them.
        mDevice = DevListUtil.getInstance().deviceMap.get(BearApplication.deviceId);
        initUI();
        initTitleBar();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only after onCreate, so the sleep-mode label is rebuilt from
        // SPUtils or the device each time the screen becomes visible again, for example on return
        // from SleepingModeActivity.
        if (babyinfo_tv_power_save != null) {
            String simpleMessage = initSleepMessage();
            babyinfo_tv_power_save.setText(simpleMessage);
        }
    }

    private void initTitleBar() {
        setToolbar(-1, -11, "default", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back checks isChangeInfo and isAVAchanged, like the hardware back key.
                if (isChangeInfo || isAVAchanged) {
                    showExistDilog();
                } else {
                    finish();
                }
            }
        });
        setToolbar(0, 0, getString(R.string.baby_info), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is handled here and not passed to super.
            if (isChangeInfo || isAVAchanged) {
                showExistDilog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every finish path, including the discard button of the exit dialog and the Handler's
        // success branch, sets result code 99 with devInfo under "dev", which replaces any result
        // set earlier, such as code 10 from the Handler's case 3.
        Intent i = new Intent();
        i.putExtra("dev", devInfo);
        setResult(99, i);
        super.finish();
    }

    // 初始化界面
    private void initUI() {
        //头像
        rvbPortrait = findViewById(R.id.babyinfo_image_headimage);
        rvbPortrait.setOnClickListener(this);
        findViewById(R.id.babyinfo_phone).setOnClickListener(this);
        babyinfo_tv_phonenum = findViewById(R.id.babyinfo_tv_phonenum);
        babyinfo_tv_power_save = findViewById(R.id.babyinfo_tv_power_save);
        // The stored number is shown only when it is non-null, non-empty and not "0"; "0" is what
        // onUploadWatchNumSuc stores for a cleared number, so it also shows as not set.
        String simCode = BearApplication.simCode;
        if (simCode != null && !simCode.isEmpty() && !"0".equals(simCode)) {
            babyinfo_tv_phonenum.setText(simCode);
        } else {
            babyinfo_tv_phonenum.setText("未设置");
        }
        findViewById(R.id.babyinfo_power_save).setOnClickListener(this);
        findViewById(R.id.babyinfo_shut_down).setOnClickListener(this);
        findViewById(R.id.babyinfo_psm).setOnClickListener(this);
        //昵称
        findViewById(R.id.babyinfo_nicknamelayout).setOnClickListener(this);
        babyinfo_tv_nickname = findViewById(R.id.babyinfo_tv_nickname);
        babyinfo_tv_psm = findViewById(R.id.babyinfo_tv_psm);
        textView = findViewById(R.id.textView1);
        //性别
        findViewById(R.id.babyinfo_sex_layout).setOnClickListener(this);
        babyinfo_tv_sex = findViewById(R.id.babyinfo_tv_sex);
        //生日
        findViewById(R.id.babyinfo_birthdaylayout).setOnClickListener(this);
        babyinfo_tv_birthday = findViewById(R.id.babyinfo_tv_birthday);
        //年级
        tv_type = findViewById(R.id.tv_type);
        findViewById(R.id.babyinfo_gradelayout).setOnClickListener(this);
        babyinfo_tv_grade = findViewById(R.id.babyinfo_tv_grade);
        //保存
        babyinfo_btn_save = findViewById(R.id.babyinfo_btn_save);
        viewAnchor = findViewById(R.id.vAnchor);
        babyinfo_btn_save.setOnClickListener(this);
        // Requires mDevice to be non-null, that is BearApplication.deviceId must be present in
        // DevListUtil's map when the screen opens.
        String psmMode = mDevice.getPsmMode();
        mPsmMode = psmMode;
        // A null or empty mode gets the same label as "1"; any other value, such as "0", gets the
        // other label. onClick also treats a missing mode as "1", so the label and the offered
        // switch agree.
        if (psmMode == null || psmMode.isEmpty()) {
            babyinfo_tv_psm.setText(R.string.mode_psm_op);
        } else {
            if (mPsmMode.equals("1")) {
                babyinfo_tv_psm.setText(R.string.mode_psm_op);
            } else {
                babyinfo_tv_psm.setText(R.string.mode_psm_cl);
            }
        }
    }

    private void initData() {
        String currentId = BearApplication.deviceId;//获取当前设备的Id
        editorID = getIntent().getStringExtra("editorID");
        // An absent or empty extra means the current device is the one edited.
        if (editorID == null || "".equals(editorID)) {
            editorID = currentId;
        }
        LogUtils.e("---BabyInfo---", "editorID: " + editorID + ", currentId: " + currentId);

        //DevListUtil.getInstance().deviceMap为存储当前用户绑定过的所有设备信息
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        // Any early return leaves devInfo null and the text fields at their layout defaults;
        // isBindDev then stays false, so onClick rejects every tap with the cannot-modify toast.
        if (deviceMap == null || deviceMap.size() == 0 || currentId == null || editorID == null) {
            return;
        }
        if (!deviceMap.containsKey(editorID)) {
            return;
        }
        //正常情况下会执行到此步
        devInfo = deviceMap.get(editorID);
        nameOfKid = devInfo.getNameOfKid();
        admin = devInfo.getAdmin();
        qrCode = devInfo.getQrCode();
        timeFormat = devInfo.getTimeFormat();
        String birthday = devInfo.getBirthday();
        String babyGrade = devInfo.getGrade();
        String babySex = devInfo.getSex();
        receipt = devInfo.getReceipt();
        // isBindDev gates all editing: when false, the save button and textView are hidden below
        // and onClick turns every tap into the cannot-modify toast.
        isBindDev = BearApplication.getInstance().isBindDev(devInfo.getDevice_id());

        // showSex normalises the stored value to one of two localized labels: a literal "null", an
        // empty value or the first label gives the first label, anything else the second. For
        // example, under the default package any stored text that is not the boy label shows as
        // girl.
        String showSex = null;
        // The package-name check switches the wording between cat/dog type and boy/girl sex;
        // BabySex and the Handler's case 6 repeat the same check.
        if (mPackageName != null && mPackageName.equals("com.zendatro.jdpets")) {
            tv_type.setText(R.string.baby_type);//宝宝类型
            if ("null".equals(babySex) || TextUtils.isEmpty(babySex) || getString(R.string.cat).equals(babySex)) {
                showSex = getString(R.string.cat);//默认为猫
            } else {
                showSex = getString(R.string.dog);
            }
        } else {
            tv_type.setText(R.string.baby_sex);//宝宝性别
            if ("null".equals(babySex) || TextUtils.isEmpty(babySex) || getString(R.string.boy).equals(babySex)) {
                showSex = getString(R.string.boy);//默认为男
            } else {
                showSex = getString(R.string.girl);
            }
        }

        // Defaults appear only when a getter returns null; an empty string is shown as empty.
        babyinfo_tv_nickname.setText(nameOfKid == null ? getString(R.string.name_of_kid_default) : nameOfKid);
        babyinfo_tv_birthday.setText(birthday == null ? getString(R.string.not_set) : birthday);
        babyinfo_tv_sex.setText(showSex);
        babyinfo_tv_grade.setText(babyGrade == null ? getString(R.string.not_set) : babyGrade);

        if (!isBindDev) {//如果没有绑定该设备,隐藏保存按钮
            babyinfo_btn_save.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        // The avatar saved locally under editorID is shown at once; the download started below may
        // replace it when the Handler receives code 6.
        portraitBitmap = BitmapUtil.getBitmapFromSdCard(editorID);// 从本地取图片
        LogUtils.e("---Baby_initData", "bitmap: " + portraitBitmap);
        if (portraitBitmap == null) {// 本地无图片则显示默认头像
            if (mPackageName != null && mPackageName.equals("com.zendatro.jdpets")) {
                // showSex is already one of the two labels here, so this test only picks the
                // default drawable that matches the shown label.
                boolean isCat = ("null".equals(showSex) || TextUtils.isEmpty(showSex)
                        || getString(R.string.cat).equals(showSex)) ? true : false;
                rvbPortrait.setImageResource(isCat ? R.drawable
                        .ic_list_cat : R.drawable.ic_list_dog);
            } else {
                boolean isBoy = ("null".equals(showSex) || TextUtils.isEmpty(showSex)
                        || getString(R.string.boy).equals(showSex)) ? true : false;
                rvbPortrait.setImageResource(isBoy ? R.drawable.ic_list_boy : R.drawable.ic_list_girl);
            }
        } else {
            rvbPortrait.setImageBitmap(portraitBitmap);
        }

        // The download runs on the EventHandlingPoolUtils pool and reports to handler; it is given
        // the edited device's receipt before it is queued.
        DownloadImageRunnable runn = new DownloadImageRunnable(getBaseContext(), handler, editorID);
        runn.setReceipt(deviceMap.get(editorID).getReceipt());
        LogUtils.e("+++", "getReceipt： " + deviceMap.get(editorID).getReceipt());
        EventHandlingPoolUtils.newInstance().execute(runn);
    }


    @Override
    public void onClick(View v) {
        // The bind check covers every click target, including the phone, power-saving, sleep-mode
        // and shutdown rows, not just the profile fields.
        if (!isBindDev) {//如果没有绑定该设备,不能更改基本信息
            ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.unable_modify));
            return;
        }
        switch (v.getId()) {
            case R.id.babyinfo_image_headimage:// 宝宝头像
                // The avatar chooser opens only once every permission in
                // BearApplication.NEEDED_PERMISSIONS is held, either immediately or after a fully
                // granted request.
                checkPermissions(BearApplication.NEEDED_PERMISSIONS);//获取相关权限
                break;
            case R.id.babyinfo_nicknamelayout:// 宝宝昵称
                BabyNickName();
                break;
            case R.id.babyinfo_sex_layout:// 宝宝性别
                BabySex();
                break;
            case R.id.babyinfo_birthdaylayout:// 宝宝生日
                BabyBirthday();
                break;
            case R.id.babyinfo_gradelayout:// 宝宝年级
                BabyGrade();
                break;
            case R.id.babyinfo_btn_save:
                SaveDate();
                break;
            case R.id.babyinfo_phone:
                // The empty pid and key strings are passed straight through to
                // UploadWatchSimCodeAsync.
                showUploadSimCodeDlg(qrCode, "", "");
                break;
            case R.id.babyinfo_power_save:
                // The sleep fields come from the last initSleepMessage call made in onStart; if
                // the current device was missing there, mode is 0 and the three time fields are
                // null.
                Intent sleepIntent = new Intent(mActivity, SleepingModeActivity.class);
                sleepIntent.putExtra("mode", mode);
                sleepIntent.putExtra("intime", inTime);
                sleepIntent.putExtra("isToday", isToday);
                sleepIntent.putExtra("outtime", outTime);
                startActivity(sleepIntent);
                break;
            case R.id.babyinfo_psm:
                String psmMode = mDevice.getPsmMode();
                // A missing mode counts as "1", so the dialog then offers switching power saving
                // off, matching the label set in initUI.
                if (psmMode == null || psmMode.isEmpty()) {
                    psm("1");
                } else {
                    psm(psmMode);
                }
                break;
            case R.id.babyinfo_shut_down:
                // Shutdown only builds a confirmation; the remote command is sent from its
                // positive button.
                Shutdown("1");
                break;
            default:
                break;
        }

    }

    private View initCustomView() {
        // Builds a fresh numeric EditText view on each call and stores it in mEtPhone, so a
        // dialog's button reads from the field of the most recently built view.
        View view = getLayoutInflater().inflate(R.layout.layout_edittext, null);
        mEtPhone = (EditText) view.findViewById(R.id.editText1);
        mEtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtPhone.setMaxLines(11);
        return view;
    }

    private void showProgressDialog() {
        // At most one of these dialogs is shown at a time; a call while one is showing keeps it.
        // This dialog is separate from mProgressDialog, which showProgressDialog(int) manages.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showUploadSimCodeDlg(final String qrCode, final String pid, final String key) {
        final BaseDialog dlg = new BaseDialog(mActivity);
        dlg.setTitle(getString(R.string.set_simcode));
        dlg.setCustomView(initCustomView());
        dlg.setNegativeButton(null);
        dlg.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSimCode is assigned before the checks, so a rejected entry still replaces the
                // previous value. Only numbers starting with 1 and exactly 11 characters long
                // pass; for example a 10-digit entry starting with 1 gets the not-11-digits toast
                // and the dialog stays open.
                mSimCode = mEtPhone.getText().toString().trim();
                if (mSimCode == null || "".equals(mSimCode)) {
                    ToastUtil.show(mContext, R.string.phone_empty);
                    return;
                }
                if (!(mSimCode.startsWith("1") && mSimCode.length() == 11)) {
                    ToastUtil.show(mContext, R.string.input_not_11phone);
                    return;
                }
                // The progress dialog is shown before the task is created, so the instance passed
                // to UploadWatchSimCodeAsync is the one on screen; resultListener's callbacks
                // cancel it.
                showProgressDialog();
                // 隐藏软键盘
                KeyBoardUtils.hideKeybord(mActivity);
                UploadWatchSimCodeAsync syncDevice = new UploadWatchSimCodeAsync(mActivity, mSimCode,
                        qrCode, pid, key, progressDialog, resultListener);
                syncDevice.execute();
                dlg.dismiss();
            }
        });
    }

    /**
     * 手动输入宝宝角色
     */
    private void showBabyType() {
        // Free-text variant of the sex field: any non-empty trimmed input is accepted as typed,
        // and a default avatar switches to the dog drawable whatever the text says.
        final BaseDialog dlg = new BaseDialog(mActivity);
        dlg.setTitle(getString(R.string.baby_sex));
        dlg.setCustomView(initCustomView());
        dlg.setNegativeButton(null);
        dlg.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mEtPhone.getText().toString().trim();
                if (s == null) {
                    ToastUtil.show(mActivity, "不能为空");
                    return;
                }
                if (s.isEmpty()) {
                    ToastUtil.show(mActivity, "不能为空");
                    return;
                }
                // Any non-empty entry marks the page as changed, even one equal to the current
                // label.
                isChangeInfo = true;
                babyinfo_tv_sex.setText(s);
                if (portraitBitmap == null) {//如果头像为默认头像，随性别发生变化
                    rvbPortrait.setImageResource(R.drawable.ic_list_dog);
                }
                dlg.dismiss();
            }
        });
    }

    /**
     * @param type 0 显示 "保存中..."   !0 显示 "加载中..."
     */
    private void showProgressDialog(int type) {
        // mProgressDialog is reused until dismissDialog clears it; a call while it is showing
        // changes nothing, so the first message stays on screen.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }
        if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (type == 0) {
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.saving));
        } else {
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    private void dismissDialog() {
        // Nulling the field makes the next showProgressDialog(int) call build a new dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void startSyncDevice(final String simCode) {
        showProgressDialog(0);
        // The number is written into mDevice before the sync, so SyncDevice sends it; the phone
        // label changes only when the sync reports success, and shows the number passed in rather
        // than a value read back.
        mDevice.setSimCode(simCode);
        SyncDevice syncDevice = new SyncDevice(mActivity, BearApplication.deviceId, new OnSyncResultListener() {

            @Override
            public void onSyncResultSuc() {
                ToastUtil.show(mActivity, R.string.save_succ);
                dismissDialog();
                babyinfo_tv_phonenum.setText(simCode);
            }

            @Override
            public void onSyncResultFail() {
                dismissDialog();
                ToastUtil.show(mActivity, R.string.save_fail);
            }
        });
        syncDevice.setUpdateDevice(mDevice);
        syncDevice.execute();
    }

    private void Shutdown(final String arg) {
        // "1" and "-1" give the same confirmation, "-2" adds a network-error toast first, and any
        // other value sets no message or button.
        BaseDialog dlg = new BaseDialog(mActivity);
        dlg.setTitle(R.string.shut_down);
        switch (arg) {
            case "1":
                dlg.setMessage(R.string.shut_down_warn);
                dlg.setPositiveButton(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shutdown request targets BearApplication.deviceId, not editorID.
                        new RemoteShutdown(mActivity, BearApplication.deviceId).execute();
                        dlg.dismiss();
                    }
                });
                break;
            case "-1":
            case "-2":
                if (arg.equals("-2")) {
                    ToastUtil.show(mActivity, R.string.netError1);
                }
                dlg.setMessage(R.string.shut_down_warn);
                dlg.setPositiveButton(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new RemoteShutdown(mActivity, BearApplication.deviceId).execute();
                        dlg.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void psm(final String arg) {
        final BaseDialog dlg = new BaseDialog(mActivity);
        dlg.setTitle(R.string.mode_psmode);
        // The dialog offers the opposite of the current mode: "0" confirms into startPsm(1) and
        // "1" into startPsm(0), and startPsm(1) sends psmOn true and stores "1", so "1" is the on
        // state. Other values set no message or button.
        switch (arg) {
            case "0":
                dlg.setMessage(R.string.mode_psm_nu);
                dlg.setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startPsm(1);
                        if (dlg != null && dlg.isShowing()) {
                            dlg.dismiss();
                        }
                    }
                });
                break;
            case "1":
                dlg.setMessage(R.string.mode_psm_en);
                dlg.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPsm(0);
                        if (dlg != null && dlg.isShowing()) {
                            dlg.dismiss();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void startPsm(int state) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // mPsmMode is switched only after the server accepts the request.
                boolean psmOn;
                if (state == 1) {
                    psmOn = true;
                } else {
                    psmOn = false;
                }
                // The request runs on the io thread chosen by subscribeOn; if it throws, onNext is
                // skipped and the error consumer below only closes the progress dialog, without a
                // toast.
                int status = (int) HttpUtils.newInstance(mActivity).psmMode(BearApplication.deviceId, psmOn).getStatus();
                // Only HTTP 200 counts as success. Any other status emits -1, which the subscriber
                // below reports as a failure.
                if (status == 200) {
                    emitter.onNext(0);
                } else {
                    emitter.onNext(-1);
                }
                emitter.onComplete();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgressDialog(0);
                    }
                }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                // On server success the local flag and mDevice change first and SyncDevice then
                // pushes mDevice; the label changes only when that sync succeeds, while mPsmMode
                // and mDevice keep the new value either way.
                if (result == 0) {
                    if (state == 1) {
                        mPsmMode = "1";
                        mDevice.setPsmMode("1");
                    } else {
                        mPsmMode = "0";
                        mDevice.setPsmMode("0");
                    }
                    new SyncDevice(mActivity, BearApplication.deviceId, new OnSyncResultListener() {
                        @Override
                        public void onSyncResultSuc() {
                            ToastUtil.show(mActivity, R.string.save_succ);
                            dismissDialog();
                            if (state == 1) {
                                babyinfo_tv_psm.setText(R.string.mode_psm_op);
                            } else {
                                babyinfo_tv_psm.setText(R.string.mode_psm_cl);
                            }
                        }

                        @Override
                        public void onSyncResultFail() {
                            dismissDialog();
                            ToastUtil.show(mActivity, R.string.save_fail);
                        }
                    }).setUpdateDevice(mDevice).execute();
                } else {
                    dismissDialog();
                    ToastUtil.show(mActivity, R.string.save_fail);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                dismissDialog();
            }
        });
    }

    /**
     * display on the babyinfo button
     *
     * @return message
     */
    public String initSleepMessage() {
        String intime = null;
        String outtime = null;
        String istoday = null;
        String message = "";
        String str = null;
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        // Sleep mode always comes from the current device, not editorID; a missing device yields
        // an empty label and leaves mode and the time fields as they were.
        Device device = deviceMap.get(BearApplication.deviceId);
        if (device == null) {
            return message;
        }
        // A value saved in SPUtils for the device takes priority; a null or "0" entry falls back
        // to the device's sleepTime, and a null or empty one to the built-in default string.
        String sleepTime = SPUtils.getSleepMode(mActivity, device.getDevice_id());
        if (sleepTime == null || "0".equals(sleepTime)) {
            sleepTime = device.getSleepTime();
        }
        if (sleepTime == null || "".equals(sleepTime)) {
            sleepTime = "3-22:00-次日-06:00-0";
        }
        // The setting needs at least four dash-separated fields: mode, start time, a day marker
        // and end time. For example "2-22:00-次日-06:00-0" gives mode 2 and the label
        // "22:00-次日06:00"; with the 今日 marker instead, the marker is dropped and the label is
        // "22:00-06:00".
        String[] sleepghode = sleepTime.split("-");
        // Integer.valueOf throws on a non-numeric first field, and fewer than four fields throws
        // on indexing, so every stored value must follow this layout.
        mode = Integer.valueOf(sleepghode[0]);
        inTime = sleepghode[1];
        isToday = sleepghode[2];
        outTime = sleepghode[3];
        intime = sleepghode[1];
        istoday = sleepghode[2];
        if ("今日".equals(istoday)) {
            istoday = "";
        }
        outtime = sleepghode[3];
        if (mode == 2) {
            str = intime + "-" + istoday + outtime;
            return str;
        } else if (mode == 1) {
            str = "从不休眠";
            return str;
        } else {
            // Any mode other than 1 or 2, including the default string's 3, is stored as 0, so
            // SleepingModeActivity receives 0 with the default label.
            mode = 0;
            return "默认";
        }
    }

    /**
     * Created on the main thread with the activity, so each message is handled there; it is handed
     * to the avatar download, image upload and info upload runnables and reacts by message code.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 3 carries the new avatar receipt in msg.obj; the chosen bitmap is saved
                // locally under editorID and the info upload follows, so the uploaded Device
                // always holds the fresh receipt.
                case 3:
                    Intent i = new Intent();
                    setResult(10, i);
                    LogUtils.e("---", "UPLOAD_IMG_HANDLER_SUC");
                    receipt = (String) msg.obj;
                    BitmapUtil.saveBitmap(portraitBitmap, editorID);
                    uploadDevInfo();
                    break;

                // Code 1 ends a successful save: the nickname is sent by a separate runnable, the
                // device list is refreshed for the current device, and the screen closes.
                case 1:
                    EventHandlingPoolUtils.newInstance().
                            execute(new UploadDeviceNameRunn(BabyInfoActivity.this, editorID, nameOfKid));
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.baby_info_save_succ));

                    //刷新设备列表
                    DevListUtil.getInstance().refresh(BabyInfoActivity.this, BearApplication.deviceId);
                    dismissProgressDialog();
                    finish();
                    break;

                // Codes 2 and 4 end the save with the failure toast and leave the screen open;
                // isChangeInfo and isAVAchanged stay set, so leaving still brings up the save
                // prompt.
                case 2:
                case 4:
                    dismissProgressDialog();
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.baby_info_save_fail));
                    break;
                case 6:
                    // Code 6 carries a Bitmap under "image"; a non-null one replaces the avatar
                    // and is saved under editorID. Null leaves portraitBitmap null and shows the
                    // default drawable chosen from devInfo's stored sex with the same rules as
                    // initData.
                    portraitBitmap = msg.getData().getParcelable("image");
                    if (portraitBitmap != null) {
                        rvbPortrait.setImageBitmap(portraitBitmap);
                        BitmapUtil.saveBitmap(portraitBitmap, editorID);
                    } else {
                        String sex = devInfo.getSex();
                        if (mPackageName != null && mPackageName.equals("com.zendatro.jdpets")) {
                            boolean isDog = !"null".equals(sex) && !TextUtils.isEmpty(sex)
                                    && !getString(R.string.cat).equals(sex);
                            rvbPortrait.setImageResource(isDog ? R.drawable
                                    .ic_list_dog : R.drawable.ic_list_cat);
                        } else {
                            boolean isGirl = !"null".equals(sex) && !TextUtils.isEmpty(sex)
                                    && !getString(R.string.boy).equals(sex);
                            rvbPortrait.setImageResource(isGirl ? R.drawable.ic_list_girl : R.drawable.ic_list_boy);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * 宝宝昵称
     */
    private void BabyNickName() {
        // The dialog is kept in the shared baseDialog field, which the grade and birthday dialogs
        // also overwrite; the button listener dismisses whatever that field holds when pressed.
        baseDialog = new BaseDialog(this);
        baseDialog.setTitle(getString(R.string.baby_name));

        View mView = LayoutInflater.from(this).inflate(
                R.layout.layout_add_contact, null);
        final EditText etName = (EditText) mView.findViewById(R.id.et_name);
        CheckUtil.insertLimit(etName, 5);
        mView.findViewById(R.id.et_tel_num).setVisibility(View.GONE);
        // 默认名字
        final String oldName = babyinfo_tv_nickname.getText().toString();
        etName.setText(oldName);

        baseDialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etName.getText().toString().length() > 0) {
                    babyinfo_tv_nickname.setText(etName.getText().toString());
                    baseDialog.dismiss();
                    if (!oldName.equals(etName.getText().toString())) {
                        isChangeInfo = true;
                    }
                } else {
                    ToastUtil.show(BabyInfoActivity.this, BearApplication.getInstance().
                            getString(R.string.is_nickName));
                }
            }
        });
        baseDialog.setCustomView(mView);
    }

    /**
     * 宝宝性别
     */
    private void BabySex() {
        // oldSex is the label shown when the window opened; each choice sets isChangeInfo only if
        // it differs from it, and swaps the avatar only while no custom bitmap is loaded.
        final String oldSex = babyinfo_tv_sex.getText().toString();
        final BottomWindow bottomWindow = new BottomWindow(this);
        if (mPackageName != null && mPackageName.equals("com.zendatro.jdpets")) {
            bottomWindow.setOneItem(getString(R.string.cat), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!oldSex.equals(getString(R.string.cat))) {
                        isChangeInfo = true;
                    }
                    babyinfo_tv_sex.setText(getString(R.string.cat));
                    if (portraitBitmap == null) {//如果头像为默认头像，随性别发生变化
                        rvbPortrait.setImageResource(R.drawable.ic_list_cat);
                    }
                    bottomWindow.dismiss();
                }
            });
            bottomWindow.setTwoItem(getString(R.string.dog), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!oldSex.equals(getString(R.string.dog))) {
                        isChangeInfo = true;
                    }
                    babyinfo_tv_sex.setText(getString(R.string.dog));
                    if (portraitBitmap == null) {//如果头像为默认头像，随性别发生变化
                        rvbPortrait.setImageResource(R.drawable.ic_list_dog);
                    }
                    bottomWindow.dismiss();
                }
            });
        } else {
            bottomWindow.setOneItem(getString(R.string.boy), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!oldSex.equals(getString(R.string.boy))) {
                        isChangeInfo = true;
                    }
                    babyinfo_tv_sex.setText(getString(R.string.boy));
                    if (portraitBitmap == null) {//如果头像为默认头像，随性别发生变化
                        rvbPortrait.setImageResource(R.drawable.ic_list_boy);
                    }
                    bottomWindow.dismiss();
                }
            });
            bottomWindow.setTwoItem(getString(R.string.girl), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!oldSex.equals(getString(R.string.girl))) {
                        isChangeInfo = true;
                    }
                    babyinfo_tv_sex.setText(getString(R.string.girl));
                    if (portraitBitmap == null) {//如果头像为默认头像，随性别发生变化
                        rvbPortrait.setImageResource(R.drawable.ic_list_girl);
                    }
                    bottomWindow.dismiss();
                }
            });
        }
        bottomWindow.show(viewAnchor, Gravity.NO_GRAVITY);
    }

    /**
     * 宝宝年级
     */
    private void BabyGrade() {
        baseDialog = new BaseDialog(this);
        baseDialog.setTitle(getString(R.string.grade));

        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_grade, null);
        final Spinner baby_grade_edt = (Spinner) view.findViewById(R.id.baby_grade_edt);
        final EditText edit_babygrade_dialog = (EditText) view.findViewById(R.id.edit_babygrade_dialog);
        // The nine fixed grades fill the spinner, and the loop below checks all nine; the last
        // entry switches the dialog into free-text mode.
        String[] gradeModes = new String[]{"未上学", "幼儿园小班", "幼儿园中班", "幼儿园大班", "学前班", "一年级", "二年级", "三年级", "其他"};
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.layout_choose_grade_item, gradeModes);
        baby_grade_edt.setAdapter(adapter);
        int selection = 0;//默认显示未上学
        // Preselects the shown grade, defaulting to index 0; for example a label equal to the
        // seventh entry gives selection 6, while a custom typed grade matches nothing and keeps 0.
        for (int i = 0; i < 9; i++) {
            if (babyinfo_tv_grade.getText().toString().equals(gradeModes[i])) {
                selection = i;
            }
        }
        baby_grade_edt.setSelection(selection);

        final String[] mode = gradeModes;
        // Picking the last entry hides the spinner and shows the text field for the rest of the
        // dialog; any other pick records the entry and clears isEdit.
        baby_grade_edt.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // babyGrade follows every spinner pick, but it reaches the label only when the
                // dialog's button is pressed.
                babyGrade = parent.getItemAtPosition(pos).toString();
                isEdit = false;
                if ("其他".equals(babyGrade)) {
                    edit_babygrade_dialog.setVisibility(View.VISIBLE);
                    baby_grade_edt.setVisibility(View.GONE);
                    isEdit = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                babyGrade = mode[0];
            }
        });

        baseDialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked or typed grade is applied, and isChangeInfo is set when it differs
                // from the shown one.
                if (isEdit) {
                    // In free-text mode the typed text replaces the spinner pick; an empty result
                    // keeps the dialog open with the empty-grade toast.
                    babyGrade = edit_babygrade_dialog.getText().toString();
                }
                if (babyGrade == null || "".equals(babyGrade)) {
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.grade_empty));
                } else {
                    if (!babyGrade.equals(babyinfo_tv_grade.getText().toString())) {
                        isChangeInfo = true;
                    }
                    babyinfo_tv_grade.setText(babyGrade);
                    baseDialog.dismiss();
                }
            }
        });

        // When the text captured before a change is longer than six characters, the character
        // before the cursor is removed, the text is set again and the cursor goes back to its old
        // offset.
        edit_babygrade_dialog.addTextChangedListener(new TextWatcher() {
            private CharSequence temp; // 监听前的文本
            private int editStart; // 光标开始位置
            private int editEnd; // 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // 输入前向文本中添加监听值
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = edit_babygrade_dialog.getSelectionStart();
                editEnd = edit_babygrade_dialog.getSelectionEnd();
                // 最大字数为6
                if (temp.length() > 6) {
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.not_more_6));
                    ToastUtil.reset();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    edit_babygrade_dialog.setText(s);
                    edit_babygrade_dialog.setSelection(tempSelection);
                }
            }
        });

        baseDialog.setCustomView(view);
    }

    /**
     * 宝宝生日
     */
    private void BabyBirthday() {
        baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.baby_birthday);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_birthday, null);
        // Today's date from a calendar in the CHINA locale is both the picker's start value and
        // the fallback when the date is never changed.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        //获取 原始 宝宝 生日
        final String oldBirthday = babyinfo_tv_birthday.getText().toString();
        DatePicker babyBirthday = (DatePicker) view.findViewById(R.id.baby_birthday_datePicker);
        // currentDate is read from the picker before init sets it, so it holds the picker's
        // starting date; picks later than it are rejected on confirm.
        final String currentDate = babyBirthday.getYear() + "-" + (babyBirthday.getMonth() + 1) + "-"
                + babyBirthday.getDayOfMonth();
        babyBirthday.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                // Months are zero-padded but days are not: monthOfYear 2 gives "-03-", monthOfYear
                // 10 gives "-11-", and day 5 stays "-5".
                if (monthOfYear < 9) {
                    babybirthday = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                } else {
                    babybirthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
            }
        });

        baseDialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked date later than currentDate shows the toast and keeps the dialog open;
                // if babybirthday is still null, today's date is used without zero padding.
                if (babybirthday != null) {
                    long currentTime = dateToTimestamp(currentDate);
                    long otherTime = dateToTimestamp(babybirthday);
                    if (currentTime - otherTime < 0) {
                        ToastUtil.show(BabyInfoActivity.this, R.string.baby_birthday_pass);
                    } else {
                        babyinfo_tv_birthday.setText(babybirthday);
                        baseDialog.dismiss();
                    }
                } else {
                    babybirthday = year + "-" + (month + 1) + "-" + day;
                    babyinfo_tv_birthday.setText(babybirthday);
                    baseDialog.dismiss();
                }
                if (!oldBirthday.equals(babybirthday)) {
                    isChangeInfo = true;
                }
            }
        });
        baseDialog.setCustomView(view);
    }

    // 时间转时间戳
    private long dateToTimestamp(String date) {
        // Parses "yyyy-MM-dd" in the default time zone; an unparsable string returns 0, so it
        // compares as the epoch.
        long timestamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            timestamp = sdf.parse(date).getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return timestamp;
    }

    private void BabyHeadimageChoose() {
        // A new popup is built on each tap; onActivityResult reads the chosen image from the
        // latest one.
        headImagePopWin = new HeadImagePopWin(this);
        headImagePopWin.setShowLocation(rvbPortrait);
        headImagePopWin.setShowView(rvbPortrait);
        headImagePopWin.setLayout();
    }

    /**
     * 获取拍照或者从相册得到的图像，头像上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled, and only when the chooser popup exists; the request
        // code is passed to the popup unchanged.
        if (resultCode != RESULT_OK || headImagePopWin == null) {
            return;
        }

        headImagePopWin.onImageResult(requestCode, data);
        // headImagePopWin选择图片完成 将获取到的图片设置给
        // portraitBitmap以供后续上传
        portraitBitmap = headImagePopWin.getBitmap();
        if (portraitBitmap != null) {
            isAVAchanged = true;
        }
        LogUtils.e("---onActivityResult", "rcbBitmap: " + portraitBitmap);
    }

    /**
     * 保存数据：上传图片并更新设备信息
     */
    private void SaveDate() {
        // The inherited progress dialog stays up until the Handler calls dismissProgressDialog on
        // a success or failure code.
        showProgressDialog(getString(R.string.saving), false);
        // 获取生日
        babybirthday = babyinfo_tv_birthday.getText().toString();
        babyGrade = babyinfo_tv_grade.getText().toString();
        // 获取宝宝昵称
        nameOfKid = babyinfo_tv_nickname.getText().toString();
        //宝宝性别
        babySex = babyinfo_tv_sex.getText().toString();
        // 将更改的值重新封装对象，准备设备信息同步
        builder = new Device.Builder(this, editorID);
        // With a new avatar the image upload goes first and the info upload waits for Handler code
        // 3, which supplies the new receipt; otherwise the info is sent now with the receipt
        // loaded in initData.
        if (isAVAchanged) {
            // 上传头像，并获取回执码
            if (portraitBitmap != null) {
                EventHandlingPoolUtils.newInstance().execute(
                        new UploadImageRunnable(getApplicationContext(), portraitBitmap, handler));
            } else {
                // Falls back to the receipt stored in SPUtils under "img_" plus editorID.
                receipt = SPUtils.getReceipt(this, "img_" + editorID);
            }
        } else {
            uploadDevInfo();
        }
    }

    /**
     * 更新设备信息
     */
    protected void uploadDevInfo() {
        if (builder == null) {
            ToastUtil.show(this, BearApplication.getInstance().getString(R.string.check_network));
            return;
        }

        // Fields not editable here, such as admin, qrCode and timeFormat, are copied from the
        // loaded device, and mPsmMode carries the last power-saving switch; devInfo is replaced by
        // the new Device.
        devInfo = builder.admin(admin).birthday(babybirthday).grade(babyGrade).nameOfKid(nameOfKid)
                .qrCode(qrCode).psmMode(mPsmMode).receipt(receipt).sex(babySex).timeFormat(timeFormat).build();
        LogUtils.e("---uploadDevInfo", "nameOfKid: " + nameOfKid + ", receipt: " + receipt + " babySex=" + babySex);
        // The upload result comes back to the Handler, which closes the screen on code 1 and keeps
        // it open on 2 or 4.
        EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(getApplicationContext(), devInfo, handler));
    }

    /**
     * 退出页面提醒是否保存信息
     */
    private void showExistDilog() {
        // Discard finishes without saving; Save runs SaveDate, and its Handler result decides
        // whether the screen closes.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.is_save);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDate();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 检查权限(在当前activity进行权限检查)；
     *
     * @param neededPermissions 需要校验的权限列表
     */
    private void checkPermissions(String... neededPermissions) {
        // An empty list means every permission is already granted, so the chooser opens without a
        // request.
        List<String> needRequestPermissionList = findDeniedPermissions(neededPermissions);
        if (null == needRequestPermissionList || needRequestPermissionList.size() <= 0) {
            onAllPermissionsGranted();
            return;
        }

        // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this,
                needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                PERMISSION_REQUEST_CODE);
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param neededPermissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] neededPermissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : neededPermissions) {
            // A permission is requested again if it is not granted, or if the platform says a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults
     * @return
     */
    protected boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array returns true, the same as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] paramArrayOfInt) {
        // Any refusal leads to the settings prompt instead of the chooser.
        if (requestCode == PERMISSION_REQUEST_CODE) {//校验是否所有权限都已经被授权
            if (!verifyPermissions(paramArrayOfInt)) {//显示提示信息
                showMissingPermissionDialog();
            } else {//全部权限都已获取
                onAllPermissionsGranted();
            }
        }
    }

    /**
     * 全部权限均已获取
     */
    protected void onAllPermissionsGranted() {
        // Reached either directly from checkPermissions or after a fully granted request result.
        BabyHeadimageChoose();
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String title = getString(R.string.permission_title);
        builder.setTitle(title);

        String message = getString(R.string.permission_msg);
        builder.setMessage(message);

        // 拒绝
        builder.setNegativeButton(R.string.cancel, null);

        // Only the positive button acts, opening this app's system settings page; the dialog
        // cannot be cancelled, so one of the two buttons must be pressed.
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动系统应用设置界面
     */
    private void startAppSettings() {
        // The "package:" URI with this app's package name selects its details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
