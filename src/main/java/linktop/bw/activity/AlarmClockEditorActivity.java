/*
 * Creates or edits one alarm clock for the current device. When the launching intent carries no
 * alarm, a default one is built and the screen runs in create mode; otherwise it edits the
 * intent's alarm at its list position. The four field handlers open dialogs that write straight
 * into the data-bound AlarmClock model. The toolbar button adds or replaces the alarm in
 * DevAlarmManager, posts the list, and finishes with result code 11 for a new alarm or 22 for an
 * edited one.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.ActivityAlarmClockEditorBinding;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.RepeatDialog;
import linktop.bw.uis.RingtoneDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.StringLength;
import utils.nets.DevAlarmManager;
import utils.objects.AlarmClock;

public class AlarmClockEditorActivity extends BaseActivity {

    /**
     * Chosen once in onCreate; it selects the titles, the add or replace path, the toasts and the
     * result code.
     */
    private boolean isCreateNew = false;
    private AlarmClock mAlarmClock;
    /**
     * Working copy of the repeat days, kept so the repeat dialog reopens with the last choice.
     */
    private String weeks;
    /**
     * Index of the edited alarm in the manager's list; stays -1 in create mode, where it is not
     * used.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mAlarmClock = intent.getParcelableExtra(AlarmClock.KEY);
        if (mAlarmClock == null) {
            mAlarmClock = AlarmClock.getDefault();
            isCreateNew = true;

        } else {
            position = intent.getIntExtra("position", -1);
        }

        weeks = mAlarmClock.getWeeks();

        initTitleBar();

        ActivityAlarmClockEditorBinding binding =
                (ActivityAlarmClockEditorBinding) setBindingContentLayout(R.layout.activity_alarm_clock_editor);
        // The layout reads its fields from this model, and the dialogs below change the same
        // object.
        binding.setModel(mAlarmClock);
    }

    private void initTitleBar() {
        View.OnClickListener backListener = getDefaultClickListener(this);
        setToolbar(-1, -11, "default", backListener);
        setToolbar(0, 0, getString(isCreateNew ? R.string.alarm_clock_create : R.string.alarm_clock_editor), null);
        setToolbar(1, 0, getString(isCreateNew ? R.string.add : R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Create appends and edit replaces the alarm at position; a false return means a
                // matching alarm exists, so a warning shows and nothing is posted.
                if (isCreateNew) {
                    if (!DevAlarmManager.getInstance().addDevAlarm(mAlarmClock)) {
                        ToastUtil.show(getBaseContext(), "闹钟已存在，请勿重复添加或修改！");
                        return;
                    }

                } else if (!DevAlarmManager.getInstance().addDevAlarm(position, mAlarmClock)) {
                    ToastUtil.show(getBaseContext(), "闹钟已存在，请勿重复添加或修改！");
                    return;
                }

                // Sends the manager's alarm list, and the outcome arrives in the callback.
                DevAlarmManager.getInstance().post(v.getContext(), new DevAlarmManager.OnDevAlarmResult() {
                    @Override
                    protected void onPostResult(CSSResult<Integer, Boolean> result) {
                        // Status -1 means no network reply, 200 carries a boolean verdict, and any
                        // other status shows the busy message while the screen stays open.
                        switch (result.getStatus()) {
                            case -1:
                                ToastUtil.show(getBaseContext(), R.string.check_network);
                                break;

                            case 200:
                                if (result.getResp()) {
                                    ToastUtil.show(getBaseContext(), isCreateNew ? "闹钟添加成功" : "闹钟修改成功");
                                    // 11 marks a created alarm and 22 an edited one for the
                                    // calling screen.
                                    setResult(isCreateNew ? 11 : 22);
                                    finish();

                                } else {
                                    ToastUtil.show(getBaseContext(), isCreateNew ? "闹钟添加失败" : "闹钟修改失败");
                                }
                                break;

                            default:
                                ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.network_busy));
                                break;
                        }

                        // The base handler runs after this screen has shown its message.
                        super.onPostResult(result);
                    }
                });
            }
        });
    }

    public void clickSetTag(View v) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle("提醒内容");

        View view = LayoutInflater.from(this).inflate(R.layout.layout_alarm_clock_tag, null);
        TextInputLayout til = view.findViewById(R.id.til);
        final EditText et = til.getEditText();
        if (et != null) {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows an error while typing once the length passes 10; the empty string
                    // clears it.
                    String error = StringLength.length(s) > 10 ? "输入字符超过限制" : "";
                    til.setError(error);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        dialog.setCustomView(view);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et != null) {
                    String tag = et.getText().toString();
                    // Input that is too long keeps the dialog open and leaves the tag unchanged.
                    if (StringLength.length(tag) > 10) {
                        return;
                    }
                    mAlarmClock.setTag(tag);
                }
                dialog.dismiss();
            }
        });
    }

    public void clickSetTime(View v) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle("提醒时间");

        View view = LayoutInflater.from(this).inflate(R.layout.layout_alarm_clock_time, null);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist only from API 23, so older devices open the picker without
        // the alarm's time.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(mAlarmClock.getHour());
            timePicker.setMinute(mAlarmClock.getMinute());
        }
        dialog.setCustomView(view);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour, minute;
                // Older APIs read the same values through getCurrentHour and getCurrentMinute.
                if (Build.VERSION.SDK_INT >= 23) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();

                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                mAlarmClock.setHour(hour);
                mAlarmClock.setMinute(minute);

                dialog.dismiss();
            }
        });
    }

    public void clickSetRepeat(View v) {
        final RepeatDialog dialog = new RepeatDialog(this);
        // Preselects the stored repeat days.
        dialog.setRepeat(weeks);
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field and model are updated together so the next dialog and the saved alarm
                // agree.
                weeks = dialog.getWeeks();
                mAlarmClock.setWeeks(weeks);
                dialog.dismiss();
            }
        });
    }

    public void clickSetRingtone(View v) {
        final RingtoneDialog dialog = new RingtoneDialog(this);
        // Preselects the alarm's current ringtone.
        dialog.setChoice(mAlarmClock.getRingtone());
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlarmClock.setRingtone(dialog.getRingtone());
                dialog.dismiss();
            }
        });
    }
}
