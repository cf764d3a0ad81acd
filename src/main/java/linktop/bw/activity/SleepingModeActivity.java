/*
 * Lets the user pick one of three sleep modes for the current device (default, never, custom) and
 * sends that choice to the device. Mode and times arrive as intent extras, and whichMode draws
 * them. Tapping the begin or end row opens hour and half-hour wheel pickers; their listeners write
 * InHour/InMinute or OutHour/OutMinute and refresh the time rows and the day marker from
 * JudgeTime. A confirm dialog sends the request through setSleepModeAsync, and the isSuc callback
 * then stores the result, uploads the device record and sets isSave. A broadcast receiver reloads
 * the stored settings through updateMode, and the back key or toolbar button runs isChangeInfo to
 * warn about unsaved edits.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zendatro.jdkids.R;

import linktop.bw.broadcast.SleepSetReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.MyNumberPicker;
import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.setSleepModeAsync;
import utils.objects.Device;

/**
 * Acts as the click listener for every row and button and as the callback target of every
 * setSleepModeAsync it starts, so isSuc runs for default, never and custom sends alike.
 */
public class SleepingModeActivity extends BaseActivity implements View.OnClickListener, setSleepModeAsync.onsetSleepMode {

    private TextView tvItemSleepingDefault, tvItemSleepingNever, tvItemSleepingCustom, tv_tomorrow;
    /**
     * mode is the setting last loaded from the intent or from storage, and it is what whichMode
     * and resetSleepMode redraw; selectMode is the row currently ticked by selectPosition, and it
     * is what isSuc stores after a successful send.
     */
    private int mode,selectMode;//哪一个模式
    /**
     * These values double as row positions in selectPosition and as the leading number of the
     * dash-separated mode string that updateMode parses.
     */
    private final int DEFAULT = 0, NEVER = 1, CUSTOM = 2;
    private TextView tv_begin, tv_end, tv_time_begin, tv_time_end;
    private Button sleeping_ok;
    /**
     * Begin time held for the wheels, 22:00 until whichMode loads a custom time or the user
     * scrolls; the scroll listeners format it into tv_time_begin.
     */
    protected int InHour = 22, InMinute;
    /**
     * End time, starting at 06:00, written into tv_time_end the same way.
     */
    protected int OutHour = 6, OutMinute;
    private View layout_intime, layout_outtime, layout_custom;
    private MyNumberPicker intime_hours, intime_minute, outtime_hours, outtime_minute;
    /**
     * intime and outtime are hour:minute strings; isChangeInfo compares the on-screen times
     * against them to detect edits, and whichMode parses them in custom mode.
     */
    private String deviceId,isToday,intime,outtime;
    private SleepSetReceiver receiver;
    /**
     * Set once a send succeeds, which lets isChangeInfo close the screen without the
     * unsaved-changes dialog.
     */
    private boolean isSave;
    /**
     * Eight labels alternating 30 and 0 for the minute wheels' indices 0 to 7, so only half-hour
     * steps can be picked: even indices read 30 and odd ones read 0.
     */
    private String[] displayedValues = new String[]{"30", "0", "30", "0", "30", "0", "30", "0"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initWheelView and initData because both use the views it looks
        // up; whichMode, reached through initData, then overrides the wheel defaults in custom
        // mode.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sleeping_mode);
        initUI();
        initWheelView();
        initTitleBar();
        initData();
        initBroadcast();
    }

    private void initUI() {
        tv_begin = (TextView) findViewById(R.id.tv_begin);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_tomorrow = (TextView) findViewById(R.id.tv_tomorrow);
        tvItemSleepingDefault = (TextView) findViewById(R.id.sleeping_default);
        tvItemSleepingNever = (TextView) findViewById(R.id.sleeping_never);
        tvItemSleepingCustom = (TextView) findViewById(R.id.sleeping_custom);
        tvItemSleepingDefault.setOnClickListener(this);
        tvItemSleepingNever.setOnClickListener(this);
        tvItemSleepingCustom.setOnClickListener(this);
        layout_custom = findViewById(R.id.layout_custom);
        tv_time_begin = (TextView) findViewById(R.id.tv_time_begin);
        tv_time_end = (TextView) findViewById(R.id.tv_time_end);
        sleeping_ok = (Button) findViewById(R.id.sleeping_ok);
        sleeping_ok.setOnClickListener(this);
        findViewById(R.id.sleeping_end).setOnClickListener(this);
        findViewById(R.id.sleeping_begin).setOnClickListener(this);
        layout_intime = findViewById(R.id.layout_intime);
        layout_outtime = findViewById(R.id.layout_outtime);
    }
    private void initBroadcast() {
        // The anonymous receiver calls updateMode on each broadcast that matches its own filter;
        // onDestroy unregisters it.
        receiver = new SleepSetReceiver() {
            @Override
            public void received() {
                updateMode();
            }
        };
        IntentFilter filter = receiver.getFilter();
        registerReceiver(receiver, filter);
    }

    private void initTitleBar() {

        // The listener here routes toolbar clicks through isChangeInfo, the same check the back
        // key uses.
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChangeInfo();

            }
        });
        setToolbar(0, 0, getString(R.string.sleep_setting), null);
    }

    private void initData() {
        deviceId = BearApplication.deviceId;
        Intent intent = getIntent();
        // If the extras are missing, mode stays DEFAULT and the three strings stay null.
        mode = intent.getIntExtra("mode", 0);
        isToday = intent.getStringExtra("isToday");
        intime = intent.getStringExtra("intime");
        outtime = intent.getStringExtra("outtime");
        whichMode();
    }

    /**
     * Ticks the row for mode and, only for CUSTOM, parses intime and outtime as hour:minute and
     * shows them, so "23:30" gives InHour 23 and InMinute 30; other modes leave the time fields
     * unchanged.
     */
    private void whichMode() {
        selectPosition(mode);
        if(mode==CUSTOM){
            InHour = Integer.valueOf(intime.split(":")[0]);
            InMinute = Integer.valueOf(intime.split(":")[1]);
            OutHour = Integer.valueOf(outtime.split(":")[0]);
            OutMinute = Integer.valueOf(outtime.split(":")[1]);
            tv_time_begin.setText(intime);
            tv_time_end.setText(outtime);
            tv_tomorrow.setText(isToday);
        }
    }

    private void updateMode() {
        // Reads the stored string for this device as dash-separated mode, begin time, day marker
        // and end time, e.g. "2-22:30-次日-06:00"; a string of two characters or fewer is ignored
        // and the screen stays as it is.
        String mode_info = SPUtils.getSleepMode(this, deviceId);
        if(mode_info.length() > 2){
            String[] split = mode_info.split("-");
            mode = Integer.valueOf(split[0]);
            intime = split[1];
            isToday = split[2];
            outtime = split[3];
            whichMode();
        }
    }

    private void isChangeInfo() {
        boolean isBegin,isEnd;
        isBegin = tv_time_begin.getText().toString().equals(intime);
        isEnd = tv_time_end.getText().toString().equals(outtime);
        // Closes with result 250 when both shown times still equal the loaded ones, when a save
        // has succeeded, or when no times were loaded (&& binds tighter than ||); otherwise it
        // asks whether to save first.
        if (isBegin && isEnd || isSave|| intime==null && outtime==null) {
            setResult(250);
            finish();
        }else {
            showExistDialog();
        }
    }

    private void initWheelView() {
        intime_hours = (MyNumberPicker) findViewById(R.id.intime_hour_picker);
        intime_hours.setMinValue(0);
        // Hour wheels cover 0 to 23, while the minute wheels index the eight displayedValues
        // labels.
        intime_hours.setMaxValue(23);
        intime_minute = (MyNumberPicker) findViewById(R.id.intime_minute_picker);
        intime_minute.setMinValue(0);
        intime_minute.setMaxValue(7);
        intime_minute.setDisplayedValues(displayedValues);
        intime_hours.setOnScrollListener(new MyNumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(MyNumberPicker myNumberPicker, int scrollState) {
            // The begin text is rewritten from InHour/InMinute only on scroll states 0 or 4, not
            // on every intermediate step.
            if(scrollState == 0||scrollState ==4){
                tv_time_begin.setText(formatTime(InHour, InMinute));
                tv_tomorrow.setText(JudgeTime());
               }
            }
        });
        intime_minute.setOnScrollListener(new MyNumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(MyNumberPicker myNumberPicker, int scrollState) {
               if(scrollState == 0||scrollState ==4){
                   tv_time_begin.setText(formatTime(InHour, InMinute));
                   tv_tomorrow.setText(JudgeTime());
               }
            }
        });
        intime_hours.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                // Value changes only update the field and the day marker; the scroll listener
                // rewrites the text row.
                InHour = newVal;
                tv_tomorrow.setText(JudgeTime());
            }
        });
        intime_minute.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                // The new index becomes minutes through its displayed label, which gives 30 or 0
                // rather than the raw index.
                String minute = intime_minute.getCurValue();
                InMinute = Integer.valueOf(minute);
                tv_tomorrow.setText(JudgeTime());
            }
        });


        outtime_hours = (MyNumberPicker) findViewById(R.id.outtime_hour_picker);
        outtime_hours.setMinValue(0);
        outtime_hours.setMaxValue(23);
        outtime_minute = (MyNumberPicker) findViewById(R.id.outtime_minute_picker);
        outtime_minute.setMinValue(0);
        outtime_minute.setMaxValue(7);
        outtime_minute.setDisplayedValues(displayedValues);
        outtime_hours.setOnScrollListener(new MyNumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(MyNumberPicker myNumberPicker, int scrollState) {
                // Same scroll-state rule as the begin wheels, but it writes tv_time_end from
                // OutHour/OutMinute.
                if(scrollState == 0||scrollState ==4){
                    tv_time_end.setText(formatTime(OutHour, OutMinute));
                    tv_tomorrow.setText(JudgeTime());
                }

            }
        });
        outtime_minute.setOnScrollListener(new MyNumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(MyNumberPicker myNumberPicker, int scrollState) {
                if(scrollState == 0||scrollState ==4){
                    tv_time_end.setText(formatTime(OutHour, OutMinute));
                    tv_tomorrow.setText(JudgeTime());
                }
            }
        });
        outtime_hours.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                OutHour = newVal;
                tv_tomorrow.setText(JudgeTime());
            }
        });

        outtime_minute.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                String minute_out = outtime_minute.getCurValue();
                OutMinute = Integer.valueOf(minute_out);
                tv_tomorrow.setText(JudgeTime());
            }
        });
    }

    // true ---> intime timePicker, else outtime timePicker
    private void InOrOutTime(boolean isIn) {
        // Each tap on a row toggles that row's picker panel and the OK button, hides the other
        // panel, highlights the chosen row and moves the wheels to the shown time; a shown minute
        // of 30 selects index 0 (label 30) and any other value selects index 1 (label 0).
        if (isIn) {
            String str2 = "BEGIN_";
            // Expects the row text in hour:minute form, as set by whichMode or the scroll
            // listeners.
            String[] split = tv_time_begin.getText().toString().split(":");
            LogUtils.e("---Sleeping", str2 + "split: " + split[0] + ":" + split[1]);
            int i = Integer.valueOf(split[0]);
            int j = Integer.valueOf(split[1]);
            if (layout_intime.isShown()) {
                sleeping_ok.setVisibility(View.GONE);
                layout_intime.setVisibility(View.GONE);
            } else {
                sleeping_ok.setVisibility(View.VISIBLE);
                layout_intime.setVisibility(View.VISIBLE);
            }
            layout_outtime.setVisibility(View.GONE);
            tv_begin.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            tv_time_begin.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            tv_time_end.setTextColor(ActivityCompat.getColor(this, R.color.black));
            tv_end.setTextColor(ActivityCompat.getColor(this, R.color.black));
            tv_tomorrow.setTextColor(ActivityCompat.getColor(this, R.color.black));
            intime_hours.setValue(i);
            if (j == 30) {
                intime_minute.setValue(0);
            } else {
                intime_minute.setValue(1);
            }
        } else {
            String str3 = "END_";
            String[] split2 = tv_time_end.getText().toString().split(":");
            LogUtils.e("---Sleeping", str3 + "split: " + split2[0] + ":" + split2[1]);
            int i2 = Integer.valueOf(split2[0]);
            int j2 = Integer.valueOf(split2[1]);
            layout_intime.setVisibility(View.GONE);
            if (layout_outtime.isShown()) {
                sleeping_ok.setVisibility(View.GONE);
                layout_outtime.setVisibility(View.GONE);
            } else {
                sleeping_ok.setVisibility(View.VISIBLE);
                layout_outtime.setVisibility(View.VISIBLE);
            }
            tv_begin.setTextColor(ActivityCompat.getColor(this, R.color.black));
            tv_time_begin.setTextColor(ActivityCompat.getColor(this, R.color.black));
            tv_time_end.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            tv_end.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            // The day marker is highlighted together with the end row, not the begin row.
            tv_tomorrow.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            outtime_hours.setValue(i2);
            if (j2 == 30) {
                outtime_minute.setValue(0);
            } else {
                outtime_minute.setValue(1);
            }
        }
    }

    /**
     * Pads each part to two digits and joins them with a colon, so (6, 0) gives "06:00"; callers
     * pass an hour and a minute.
     */
    private String formatTime(int minu, int sec) {
        String text_minu = minu < 10 ? "0" + minu : String.valueOf(minu);
        String text_sec = sec < 10 ? "0" + sec : String.valueOf(sec);
        return text_minu + ":" + text_sec;
    }

    /**
     * Ticks only the row at position and records it as selectMode; the custom time panel is
     * visible for position 2 and otherwise INVISIBLE, so it still takes up space.
     */
    private void selectPosition(int position) {
        selectMode = position;
        tvItemSleepingDefault.setCompoundDrawablesWithIntrinsicBounds(0, 0, position == 0 ? R.drawable.icon_chose : 0, 0);
        tvItemSleepingNever.setCompoundDrawablesWithIntrinsicBounds(0, 0, position == 1 ? R.drawable.icon_chose : 0, 0);
        tvItemSleepingCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, position == 2 ? R.drawable.icon_chose : 0, 0);
        int position1 = position == 2 ? View.VISIBLE : View.INVISIBLE;
        layout_custom.setVisibility(position1);
    }

    /**
     * Offered when leaving with unsaved edits: discard finishes with result 250, while save runs
     * SaveDate, which keeps the screen open and reports back through isSuc.
     */
    private void showExistDialog(){
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.save2setting);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(250);
                finish();
            }
        });
        dialog.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SaveDate();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the back key makes every exit pass through the unsaved-change check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           isChangeInfo();
           return true;
        }
        // Keys other than back are passed on to super, so their default handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    protected void SaveDate() {

        // Closes both picker panels, then converts both shown times to seconds after midnight and
        // sends them with ":00" appended.
        String in_time = tv_time_begin.getText().toString().trim();
        String out_time = tv_time_end.getText().toString().trim();
        layout_intime.setVisibility(View.GONE);
        layout_outtime.setVisibility(View.GONE);
        String isToday = JudgeTime();
        // A zero span, or one shorter than 30 minutes, yields the invalid marker; the method then
        // shows a warning toast and sends nothing.
        if ("无效".equals(isToday)) {
            ToastUtil.show(this, getResources().getString(R.string.sleep_time_warn));
            return;
        }
        //转化成秒
        String[] inTime = in_time.split(":");
        long lIn = ((Long.valueOf(inTime[0]) * 60) + Long.valueOf(inTime[1])) * 60;
        String[] outTime = out_time.split(":");
        long lOut = ((Long.valueOf(outTime[0]) * 60) + Long.valueOf(outTime[1])) * 60;
        //计算时间间隔
        long gap;
        // gap is half the sleep span in seconds, with a day added when the end comes before the
        // begin: 22:00 to 06:00 gives (21600 + 86400 - 79200) / 2 = 14400, the same figure the
        // default mode sends.
        if (lIn <= lOut) {
            gap = Math.abs(lOut - lIn) / 2;
        } else {
            gap = Math.abs(lOut + 3600 * 24 - lIn) / 2;
        }
        // Passing this activity as the callback makes isSuc run when the request finishes.
        setSleepModeAsync modeAsync = new setSleepModeAsync(this,deviceId, in_time+":00", out_time+":00", "180" , gap + "");
        modeAsync.setSleepMode(this);
        modeAsync.execute();

    }

    /**
     * Subtracts the begin minute of the day from the end one: 0 or 1 to 29 give "无效", 30 or more
     * gives "今日", and a negative result gives "次日", e.g. 22:00 to 06:00 is 360 - 1320 = -960. It
     * reads the text rows, not the fields.
     */
    public String JudgeTime() {
        String begin = tv_time_begin.getText().toString().trim();
        String end = tv_time_end.getText().toString().trim();
        Integer Bhour = Integer.valueOf(begin.split(":")[0]);
        Integer Bminu = Integer.valueOf(begin.split(":")[1]);
        Integer Ehour = Integer.valueOf(end.split(":")[0]);
        Integer Eminu = Integer.valueOf(end.split(":")[1]);
        int diff1 = (Bhour * 60 + Bminu);
        int diff2 = (Ehour * 60 + Eminu - diff1);
        if (diff2 == 0) {
            return "无效";
        } else if (diff2 >= 30) {
            return "今日";
        } else if (diff2 < 0) {
            return "次日";
        } else {
            return "无效";
        }
    }

    @Override
    public void onClick(View v) {
        // Default and never ask for confirmation as soon as they are ticked; custom only reveals
        // the time rows, and its confirmation comes from the OK button.
        switch (v.getId()) {
            case R.id.sleeping_begin:
                InOrOutTime(true);
                break;
            case R.id.sleeping_end:
                InOrOutTime(false);
                break;
            case R.id.sleeping_default:
                selectPosition(DEFAULT);
                ShowDialog(DEFAULT);
                break;
            case R.id.sleeping_never:
                selectPosition(NEVER);
                ShowDialog(NEVER);
                break;
            case R.id.sleeping_custom:
                selectPosition(CUSTOM);
                break;
            case R.id.sleeping_ok:
                ShowDialog(CUSTOM);
                break;
            default:
                break;
        }
    }

    /**
     * Confirm sends the chosen mode: custom goes through SaveDate, never sends 00:00 to 00:00 with
     * zero values, and default sends 22:00 to 06:00 with gap 14400. Cancel runs resetSleepMode to
     * restore the loaded mode. The parameter hides the selectMode field.
     */
    private void ShowDialog(final int selectMode) {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.comment);
        baseDialog.setMessage(getResources().getString(R.string.sleep_set_warn));
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectMode == CUSTOM){
                    SaveDate();
                }else if(selectMode == NEVER){
                    setSleepModeAsync modeAsync = new setSleepModeAsync(SleepingModeActivity.this, deviceId, "00:00:00", "00:00:00", "0", "0");
                    modeAsync.setSleepMode(SleepingModeActivity.this);
                    modeAsync.execute();
                }else if(selectMode == DEFAULT){
                    setSleepModeAsync modeAsync = new setSleepModeAsync(SleepingModeActivity.this, deviceId, "22:00:00", "06:00:00", "180", "14400");
                    modeAsync.setSleepMode(SleepingModeActivity.this);
                    modeAsync.execute();
                }
                baseDialog.dismiss();
            }
        });

        baseDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSleepMode();
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Redraws the loaded mode and times through whichMode and closes the pickers and OK button,
     * which undoes an unconfirmed tick or edit.
     */
    private void resetSleepMode(){

        whichMode();
        layout_intime.setVisibility(View.GONE);
        layout_outtime.setVisibility(View.GONE);
        sleeping_ok.setVisibility(View.GONE);

    }

    @Override
    public void isSuc(boolean result, String sleep_mode, String sleep_time, String key_num) {

        // On success it stores the ticked mode, where never and default store a fixed 22:00 to
        // 06:00 with "次日". It writes a dash-joined summary of mode, shown times, day marker and
        // sleep_time onto the cached Device, uploads that on the event pool and sets isSave. On
        // failure it resets the screen.
        if(result){
            String in_time = tv_time_begin.getText().toString().trim();
            String out_time = tv_time_end.getText().toString().trim();
            if(selectMode == CUSTOM){
                SPUtils.storeSleepMode(this, deviceId, CUSTOM, in_time, JudgeTime(), out_time, sleep_time);
            }else if(selectMode == NEVER){
                SPUtils.storeSleepMode(this, deviceId, NEVER, "22:00", "次日", "06:00", sleep_time);
            }else if(selectMode == DEFAULT){
                SPUtils.storeSleepMode(this, deviceId, DEFAULT, "22:00", "次日", "06:00", sleep_time);
            }
            // Looks up the device by deviceId in the shared map; the summary uses the on-screen
            // times even for never and default.
            Device mDevice = DevListUtil.getInstance().deviceMap.get(deviceId);
            mDevice.setSleepTime(selectMode + "-" + in_time + "-" + JudgeTime() + "-" + out_time + "-" + sleep_time);
            EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(mContext, mDevice,null));

            ToastUtil.show(this, getResources().getString(R.string.sleep_set_suc));
            isSave = true;
        }else{
            resetSleepMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initBroadcast.
        unregisterReceiver(receiver);
    }

}
