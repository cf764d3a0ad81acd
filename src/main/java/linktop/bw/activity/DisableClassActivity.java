/*
 * Edits the device's "gs_discl" general setting: morning, afternoon and night time periods, each
 * with a checked flag, plus a weekly repeat, all held in a DisableClassBean bound to the layout.
 * The bean is first parsed from the manager's cached setting, then replaced when a refresh
 * finishes. Each period is chosen through two chained time dialogs, start then end, and stored as
 * "HH:mm-HH:mm". On back, a changed bean is uploaded and the activity finishes with result code
 * 101. An unchanged bean simply goes back.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;
import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.ActivityDisableClassBinding;

import java.util.Locale;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.RepeatDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.KeyBoardUtils;
import utils.nets.GeneralSettingManager;
import utils.objects.DisableClassBean;

public class DisableClassActivity extends BaseActivity {

    private ActivityDisableClassBinding binding;

    /**
     * Which period the open dialog pair is editing. It stays -1 until a click handler sets it, and
     * setupView changes nothing for a value that matches no case.
     */
    private int chooseTimeType = -1;
    private static final int TYPE_TIME_AM = 0;
    private static final int TYPE_TIME_PM = 1;
    private static final int TYPE_TIME_NIGHT = 2;

    /**
     * Holds the start picked in the first dialog until the second dialog supplies the end.
     */
    private String startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        //init data
        binding = (ActivityDisableClassBinding) setBindingContentLayout(R.layout.activity_disable_class);
        // The cached value is bound at once so the screen is filled before the network refresh
        // returns.
        DisableClassBean bean = DisableClassBean.parseGSobj2Bean(GeneralSettingManager.getInstance().getGeneralSetting("gs_discl"));
        binding.setDisableClass(bean);
        // When the refresh completes, a new bean parsed from the updated setting replaces the
        // bound one.
        GeneralSettingManager.getInstance().refreshGeneralSettings(this, new GeneralSettingManager.OnRefreshListener() {
            @Override
            public void onRefreshFinished(GeneralSettingManager instance) {
                GeneralSettingInf.GSobj gSobj = instance.getGeneralSetting("gs_discl");
                DisableClassBean bean = DisableClassBean.parseGSobj2Bean(gSobj);
                binding.setDisableClass(bean);
            }
        });
    }

    private void initTitleBar() {
        setToolbar(-1, -11, "default", getBackClickListener());
        setToolbar(0, 0, getString(R.string.disable_class), null);
    }

    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                KeyBoardUtils.hideKeybord(DisableClassActivity.this);
                onBackPressed();

            }
        };
    }

    public void onBackPressed() {
        // The bean's isChanged flag picks the path. On the upload path, the callbacks finish the
        // activity, so super.onBackPressed is not called there.
        if (isNeedUploadData()) {
            uploadData();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean isNeedUploadData() {
        return binding.getDisableClass().isChanged();
    }

    private void uploadData() {
        showProgressDialog(getString(R.string.updating), false);
        DisableClassBean disableClassBean = binding.getDisableClass();
        GeneralSetting generalSettings = new GeneralSetting();
        // GS2 is an inner class, so it is created through an outer GeneralSetting instance. It
        // takes the bean's upload forms of the three periods and the repeat, plus the three
        // checked flags.
        final GeneralSetting.GS2 gs = generalSettings.new GS2("gs_discl",
                disableClassBean.getUpAmTimePeriod(), disableClassBean.getUpPmTimePeriod(), disableClassBean.getUpNightTimePeriod(),
                disableClassBean.getUpRepeat(), disableClassBean.isAmChecked(), disableClassBean.isPmChecked(), disableClassBean.isNightChecked());
        GeneralSettingManager.getInstance().setupGeneralSettings(this, BearApplication.deviceId, gs, new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {

            @Override
            public void onPutGeneralSetSuccess() {
                dismissProgressDialog();
                Intent data = new Intent();
                DisableClassBean disableClassBean = binding.getDisableClass();
                // True if at least one of the three periods is checked. The caller reads it under
                // "setEnable" together with result code 101.
                boolean setEnable = disableClassBean.isAmChecked() || disableClassBean.isPmChecked() || disableClassBean.isNightChecked();
                data.putExtra("setEnable", setEnable);
                setResult(101, data);
                finish();
            }

            @Override
            public void onPutGeneralSetFailed() {
                // On failure the activity shows a toast and finishes without calling setResult.
                ToastUtil.show(getApplicationContext(), R.string.disable_class_upload_failed);
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onGeneralSettingUploadSuccess() {
            }

            @Override
            public void onGeneralSettingUploadFailed() {
                ToastUtil.show(getApplicationContext(), R.string.disable_class_upload_failed);
                dismissProgressDialog();
                finish();
            }
        });
    }

    public void clickSetAmTime(View view) {
        chooseTimeType = TYPE_TIME_AM;
        showTimeDialog(R.string.disable_class_start_time, false);
    }

    public void clickSetPmTime(View view) {
        chooseTimeType = TYPE_TIME_PM;
        showTimeDialog(R.string.disable_class_start_time, false);
    }

    public void clickSetNightTime(View view) {
        chooseTimeType = TYPE_TIME_NIGHT;
        showTimeDialog(R.string.disable_class_start_time, false);
    }

    /**
     * When lastItem is false this is the start dialog: confirming it saves startTime and opens the
     * end dialog with lastItem true. Confirming the end dialog builds endTime and passes both to
     * setupView. Cancelling either dialog leaves the bean unchanged.
     */
    private void showTimeDialog(int titleId, boolean lastItem) {
        final BaseDialog dialog = new BaseDialog(DisableClassActivity.this);
        dialog.setTitle(titleId);
        View view = LayoutInflater.from(DisableClassActivity.this).inflate(R.layout.layout_alarm_clock_time, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        dialog.setCustomView(view);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int hour;
                int minute;
                // getHour and getMinute exist from API 23; older devices use getCurrentHour and
                // getCurrentMinute.
                if (Build.VERSION.SDK_INT >= 23) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                dialog.dismiss();
                if (lastItem) {
                    // Both fields are zero-padded to two digits, so hour 7 and minute 5 give
                    // "07:05".
                    String endTime = String.format(Locale.getDefault(), "%1$02d:%2$02d", hour, minute);
                    setupView(startTime, endTime, chooseTimeType);
                } else {
                    startTime = String.format(Locale.getDefault(), "%1$02d:%2$02d", hour, minute);
                    showTimeDialog(R.string.disable_class_end_time, true);
                }
            }
        });
    }

    private void setupView(String startTime, String endTime, int type) {
        // For example, "08:00" and "11:30" become "08:00-11:30", which is written to the period
        // picked by type.
        String timePeriod = startTime + "-" + endTime;
        switch (type) {
            case TYPE_TIME_AM:
                binding.getDisableClass().setAmTimePeriod(timePeriod);
                break;
            case TYPE_TIME_PM:
                binding.getDisableClass().setPmTimePeriod(timePeriod);
                break;
            case TYPE_TIME_NIGHT:
                binding.getDisableClass().setNightTimePeriod(timePeriod);
                break;
        }
    }

    public void clickSetRepeat(View view) {
        final RepeatDialog dialog = new RepeatDialog(this);
        // The dialog starts with the current repeat, and on confirm the chosen weeks are written
        // back to the bean.
        dialog.setRepeat(binding.getDisableClass().getRepeat());
        dialog.show(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                binding.getDisableClass().setRepeat(dialog.getWeeks());
                dialog.dismiss();
            }
        });
    }
}
