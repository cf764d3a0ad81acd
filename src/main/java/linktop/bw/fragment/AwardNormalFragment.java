/*
 * Drives a reward-goal screen: a parent sets a heart target and a wish, taps to award hearts, and
 * redeems or resets the goal once the count reaches the target. The state lives in three fields,
 * awardTarget, totHearts and currentHeart. getState derives one of the TARGET_ constants from
 * them, and refreshUI picks the matching layout. Values are loaded from shared preferences keyed
 * by BearApplication.deviceId, then replaced by a successful server fetch. Taps raise currentHeart
 * at once and are batched by a three-second timer into AddHeartsTask requests, one in flight at a
 * time; a failed batch is subtracted again in addHeartResult.
 */
package linktop.bw.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.jdkids.R;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;
import linktop.bw.uis.WaveView;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TextSpanUtils;
import utils.nets.AddHeartsTask;
import utils.nets.GetAwardByAllTask;
import utils.nets.SetAwardInfoTask;

public class AwardNormalFragment extends BaseFragment implements View.OnClickListener,
        AddHeartsTask.OnAddHeartsResult, SetAwardInfoTask.OnUpdateAwardInfo,
        GetAwardByAllTask.OnGetAllAwardInfoCallBack {

    /**
     * Retry counter for setAwardInfoToServer when the result code is 1 or 2; it is set back to 0
     * only after reaching 10, which ends the retries.
     */
    int time = 0;

    /**
     * Screen states returned by getState; UNSET and ERROR share the setup layout, and a click in
     * either opens the target dialog.
     */
    private static final int TARGET_UNSET = 0;
    private static final int TARGET_DOING = 1;
    private static final int TARGET_DONE = 2;
    private static final int TARGET_ERROR = 3;

    private LinearLayout targetLayout;
    private TextView tvTargetNum, tvTargetText, tvHeartNum, tvHearPerc, tvComeOn;
    private TranslateAnimation comeOnAnimation;

    private WaveView waveHeart;
    private Button btnAddHeart;

    private int colorPink;
    private BaseDialog dialog;

    /**
     * Last seek-bar value of the target dialog, read by its confirm button and copied into
     * totHearts.
     */
    private float getProgress;
    /**
     * An empty string means no wish is set; getState compares against "" rather than testing for
     * null.
     */
    private String awardTarget = "";
    /**
     * Target and earned counts, held as float, the type read back from SPUtils.getAwardInfo and
     * passed to the tasks; they are cast to int for display.
     */
    private float totHearts = 0, currentHeart = 0;
    /**
     * Taps not yet sent to the server. Moved into sendingCount when a request starts, so taps made
     * while a request is in flight are sent by the next request only.
     */
    private int addCountOnce;
    /**
     * Taps of the request in flight; 0 when none is in flight.
     */
    private int sendingCount;

    /**
     * True only between onResume and onPause; refreshUI touches views only while it is set.
     */
    private boolean isUIalive;
    private boolean isTimerCanecl;

    /**
     * Timer for the pending batch; it is replaced on each tap, so only the latest tap's schedule
     * survives.
     */
    private Timer mTimer;

    @Override
    public void onAttach(Context context) {
        //获取默认粉色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The theme-aware getColor exists from API 23; older releases use the one-argument
            // form.
            colorPink = context.getResources().getColor(R.color.color_pink, context.getTheme());
        } else {
            colorPink = context.getResources().getColor(R.color.color_pink);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_award, container, false);

        targetLayout = (LinearLayout) view.findViewById(R.id.ll_target_layout);
        tvTargetNum = (TextView) view.findViewById(R.id.tv_target_num);
        tvTargetText = (TextView) view.findViewById(R.id.tv_target_text);
        tvHeartNum = (TextView) view.findViewById(R.id.tv_heart_num);
        tvHearPerc = (TextView) view.findViewById(R.id.tv_heart_percent);
        tvComeOn = (TextView) view.findViewById(R.id.tv_come_on);
        waveHeart = (WaveView) view.findViewById(R.id.wave_heart);

        btnAddHeart = (Button) view.findViewById(R.id.btn_add_heart);
        btnAddHeart.setOnClickListener(this);

        // On first creation this runs before onResume sets isUIalive, so this refreshUI only
        // derives the state; the views are drawn by the refresh in onResume.
        getAwardInfoFromLocal();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isUIalive = true;
        refreshUI("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        isUIalive = false;
    }

    /**
     * Adds nothing to the bundle; the award fields are rebuilt from shared preferences and the
     * server in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        // getState clears the fields first when a count exists without a wish, so the dialog then
        // opens for a fresh goal.
        int state = getState("onClick");
        switch (state) {
            case TARGET_UNSET:
            case TARGET_ERROR:
                // Seeds the seek bar with the current target, or 0 when none is set.
                showSettingTargetDialog((int) totHearts);
                break;

            case TARGET_DOING:
                addHeartOnce();
                break;

            case TARGET_DONE:
                showExchangeAwardDialog();
                break;
        }
    }

    /**
     * 爱心只增加一次，定时3秒后增加服务器上的爱心
     */
    private void addHeartOnce() {
        //一次只能增加一个
        currentHeart += 1;
        // Guards the counter shared with addHeartsOnce, which also runs on the Timer's thread.
        synchronized (this) {
            addCountOnce++;
        }
        animateComeOn();
        refreshUI("addHeartOnce");
        //计时
        if (isTimerCanecl) {
            mTimer = null;
            LogUtils.e("btn", "isCancel");
            isTimerCanecl = false;
        } else if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            LogUtils.e("btn", "!isCancel && timer != null");
        }
        mTimer = new Timer();
        // A new Timer is needed because a cancelled java.util.Timer cannot schedule again.
        mTimer.schedule(new AddHeartTimerTask(), 3000);
    }

    /**
     * 定时器
     */
    private class AddHeartTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread; addHeartsOnce then sends whatever taps are
            // pending.
            addHeartsOnce();
        }

    }

    //"come on！"文字动画
    private void animateComeOn() {
        // The animation is built once and reused; each tap restarts it, showing the text while it
        // rises 100 pixels over one second.
        if (comeOnAnimation == null) {
            comeOnAnimation = new TranslateAnimation(0, 0, 0, -100);
            comeOnAnimation.setDuration(1000);
            comeOnAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    tvComeOn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tvComeOn.setVisibility(View.GONE);
                }

            });
        }
        tvComeOn.startAnimation(comeOnAnimation);

    }

    /**
     * 获取界面状态
     */
    private int getState(String msg) {
        // DOING is the starting value and is returned when no branch matches, for example a
        // nonzero target with no hearts and no wish.
        int state = TARGET_DOING;
        if (totHearts == 0 && currentHeart == 0 && "".equals(awardTarget)) {
            state = TARGET_UNSET;
        } else if (totHearts != 0 && currentHeart != totHearts && !"".equals(awardTarget)) {
            // Earned above target, e.g. 12 of 10, is ERROR; below it, e.g. 3 of 10, is DOING.
            state = (totHearts < currentHeart) ? TARGET_ERROR : TARGET_DOING;
        } else if (totHearts != 0 && currentHeart == totHearts && !"".equals(awardTarget)) {
            // Earned equals target, e.g. 10 of 10.
            state = TARGET_DONE;
        } else if (currentHeart != 0 && "".equals(awardTarget)) {
            // 出现这种状况需要重置
            totHearts = 0;
            currentHeart = 0;
            awardTarget = "";
            // After the clearing above, the recursive call matches the first branch and returns
            // UNSET, so it recurses only once.
            state = getState("getState - TARGET_ERROR");
        }

        Log.e("Award_State", "" + msg + "," + state);
        return state;
    }

    /**
     * 根据状态刷新界面
     */
    private void refreshUI(String msg) {
        // The state is derived even while the UI is not alive, so the reset branch of getState can
        // still change the fields.
        int state = getState(msg);
        if (isUIalive) {
            // 根据状态设定UI
            switch (state) {
                case TARGET_UNSET:
                case TARGET_ERROR:
                    unsetUi();
                    break;

                case TARGET_DOING:
                    doingUi();
                    break;

                case TARGET_DONE:
                    doneUi();
                    break;
            }
        }
    }

    /**
     * 设置奖励目标对话框
     */
    private void showSettingTargetDialog(int time) {
        // The field is replaced by a new dialog each time; the listeners below dismiss whichever
        // dialog the field holds when they run.
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("设定奖励目标");
        dialog.setCancelable(false);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_target_setting, null, false);

        TextView tvTarget = view.findViewById(R.id.tv_target);
        SeekBar sbTarget = view.findViewById(R.id.sb_target);
        TextInputLayout tiTarget = view.findViewById(R.id.et_taget);
        EditText etTarget = tiTarget.getEditText();

        CheckUtil.setOnInputLayoutHintChange(tiTarget, etTarget, "满足宝贝一个愿望吧");
        CheckUtil.insertLimit(etTarget, 10);

        // getProgress is seeded from the prefilled seek bar position and then follows
        // onProgressChanged.
        sbTarget.setProgress(time);
        getProgress = sbTarget.getProgress();
        // The wish field is prefilled with the current wish, with the cursor placed after it.
        etTarget.setText(awardTarget);
        etTarget.setSelection(awardTarget.length());
        SpannableStringBuilder span = TextSpanUtils.getSpanString(
                String.format(getString(R.string.award_target), time), String.valueOf(time), 1, 20, colorPink);
        tvTarget.setText(span);

        sbTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Besides the seeding above, only this listener and the cancel button write
                // getProgress; the confirm button reads it.
                getProgress = progress;
                SpannableStringBuilder span = TextSpanUtils.getSpanString(
                        String.format(getString(R.string.award_target), progress), String.valueOf(progress), 1, 20, colorPink);
                tvTarget.setText(span);
            }
        });

        dialog.setCustomView(view);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the target and wish but leaves currentHeart; with 12 of 10
                // earned, the next getState sees hearts without a wish and clears them too, giving
                // UNSET.
                totHearts = 0;
                getProgress = 0;
                awardTarget = "";
                KeyBoardUtils.hideKeybord(getActivity());
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SeekBar progress is an int, so the cast loses nothing.
                int target = (int) getProgress;
                String text = etTarget == null ? "" : etTarget.getText().toString();
                // Invalid input keeps the dialog open: a zero target gets a toast, an empty wish
                // puts an error on the input field, and both clear awardTarget.
                if (target == 0 || TextUtils.isEmpty(text)) {
                    awardTarget = "";
                    if (target == 0) {
                        ToastUtil.show(getActivity(), "请设定目标爱心");
                        tiTarget.setErrorEnabled(false);
                    } else {
                        tiTarget.setError("请输入愿望");
                        tiTarget.setErrorEnabled(true);
                    }
                } else {
                    tiTarget.setErrorEnabled(false);
                    awardTarget = text;
                    // Confirming starts the new goal from zero hearts; the server is told only
                    // after the summary dialog's confirm.
                    currentHeart = 0;
                    totHearts = getProgress;
                    dialog.dismiss();
                    showAwardDialog();
                }

            }
        });

    }

    /**
     * 显示奖励目标对话框
     */
    private void showAwardDialog() {
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("目标与奖励");
        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_award, null, false);
        TextView tvTotal = view.findViewById(R.id.tv_award_total);
        TextView tvTarget = view.findViewById(R.id.tv_award_target);

        // The total is plain text; only the wish is highlighted in pink.
        String total = String.format(getString(R.string.award_target), (int) totHearts);
        SpannableStringBuilder span = TextSpanUtils.getSpanString(
                String.format(getString(R.string.award_target_finish), awardTarget), awardTarget, 0, 22, colorPink);
        tvTotal.setText(total);
        tvTarget.setText(span);

        dialog.setCustomView(view);
        dialog.setNegativeButton("修改", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Edit reopens the target dialog with the current total prefilled.
                showSettingTargetDialog((int) totHearts);
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //手表发送信息
                dialog.dismiss();
                // Action 0 sends the new goal; the fields are already set locally, and shared
                // preferences are written only when the result reaches the last branch of
                // setAwardInfoResult.
                setAwardInfoToServer(0);

            }
        });
    }

    /**
     * 显示奖励对话框
     */
    private void showExchangeAwardDialog() {
        dialog = new BaseDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("奖励");
        dialog.setMessage("任务完成，请奖励宝贝吧！\n我们将重置任务.");
        dialog.setNegativeButton("兑现", null);
        dialog.setPositiveButton("重置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the local goal before the server is told with action 2; the screen
                // is redrawn only by a later refreshUI, such as the one in setAwardInfoResult.
                totHearts = 0;
                currentHeart = 0;
                awardTarget = "";
                dialog.dismiss();
                setAwardInfoToServer(2);
            }
        });
    }

    /**
     * 未设定界面状态
     */
    private void unsetUi() {
        // INVISIBLE keeps the layout's space; doingUi and doneUi write its texts only while it is
        // not visible, so hiding it here lets the next goal's texts be written.
        targetLayout.setVisibility(View.INVISIBLE);
        btnAddHeart.setText("设置奖励与目标");
        tvTargetNum.setText("");
        tvTargetText.setText("");

        waveHeart.setProgress(0);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), 0));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "0.0%"));
    }

    /**
     * 正在赚取爱心状态
     */
    private void doingUi() {
        // Percent with two decimals: 1 of 3 gives per 33.333, Math.round(3333.33) is 3333, and p
        // is 33.33, shown as "33.33%".
        float per = currentHeart / totHearts * 100;
        double p = Math.round(per * 100);
        p = p / 100;

        btnAddHeart.setText("奖励爱心");
        waveHeart.setProgress(per); //小波浪
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) currentHeart));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), p + "%"));
        // The target texts are written only on the switch from hidden to visible; while the layout
        // stays visible they keep their earlier values.
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String targetNum = String.valueOf((int) totHearts);
            SpannableStringBuilder span = TextSpanUtils.getSpanString(
                    String.format(getString(R.string.award_target_num), targetNum), targetNum, 1, 22, colorPink);
            tvTargetNum.setText(span);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 已完成目标状态
     */
    private void doneUi() {
        btnAddHeart.setText("兑换奖励");
        waveHeart.setProgress(100); //小波浪
        // Shows totHearts as the earned count, since it equals currentHeart in this state.
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) totHearts));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "100%"));
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String targetNum = String.valueOf((int) totHearts);
            SpannableStringBuilder span = TextSpanUtils.getSpanString(
                    String.format(getString(R.string.award_target_num), targetNum), targetNum, 1, 22, colorPink);
            tvTargetNum.setText(span);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 增加服务器上的爱心
     */
    private void addHeartsOnce() {
        // Called from the timer task after the wait and again from addHeartResult after each
        // request.
        int count;
        synchronized (this) {
            // Returning while a request is in flight keeps at most one AddHeartsTask running; with
            // no pending taps there is nothing to send.
            if (sendingCount > 0 || addCountOnce == 0) return;
            // Moves the pending count: 4 pending become sendingCount 4 and addCountOnce 0, so
            // later taps start a new batch.
            count = sendingCount = addCountOnce;
            addCountOnce = 0;
        }
        AddHeartsTask task = new AddHeartsTask(getActivity(), count);
        task.setOnAddHeartCallBack(this);
        task.execute();
    }

    /**
     * 从本地获取奖励信息
     */
    private void getAwardInfoFromLocal() {
        // Element 0 is the wish, 1 the target and 2 the earned count; the casts need SPUtils to
        // return String, Float, Float in that order.
        Object[] obj = SPUtils.getAwardInfo(getActivity(), BearApplication.deviceId);
        awardTarget = (String) obj[0];
        totHearts = (Float) obj[1];
        currentHeart = (Float) obj[2];
        refreshUI("getAwardInfoFromLocal");

        // When the fetch returns code 200, the server values replace these local ones.
        getAwardInfoFromServer();
    }

    /**
     * 设置奖励信息到sp
     */
    private void setAwardInfoToLoacl() {
        // Skipped when no activity is attached, since there is no Context to write with.
        if (getActivity() != null)
            SPUtils.setAwardInfo(getActivity(), BearApplication.deviceId, awardTarget, totHearts, currentHeart);
    }

    /**
     * 从服务器获取奖励信息
     */
    private void getAwardInfoFromServer() {
        // Called only from onCreateView by way of getAwardInfoFromLocal; the current local values
        // go along with the request.
        GetAwardByAllTask task = new GetAwardByAllTask(getActivity().getApplicationContext(),
                BearApplication.deviceId, totHearts, currentHeart, awardTarget);
        task.setOnGetAwardInfo(this);
        task.execute();
    }

    /**
     * 设置奖励信息到服务器
     *
     * @param action 设置  or 兑换
     */
    private void setAwardInfoToServer(int action) {
        // The action code goes out unchanged: 0 from the summary dialog, 2 from reset, or the
        // result code 1 or 2 on a retry.
        SetAwardInfoTask task = new SetAwardInfoTask(getActivity(), awardTarget, totHearts, action);
        // The pending, not yet sent tap count is passed along with the award info.
        task.setHeartCount(addCountOnce);
        task.setOnUpdateAwardInfoCallBack(this);
        task.execute();
    }

    /**
     * 增加爱心结果
     *
     * @param success  增加是否成功
     * @param overflow 溢出
     */
    @Override
    public void addHeartResult(boolean success, boolean overflow) {
        // Clearing sendingCount here lets the next addHeartsOnce start a batch.
        int sent;
        synchronized (this) {
            sent = sendingCount;
            sendingCount = 0;
        }
        if (!success) {
            if (!overflow) {//非溢出时提示
                ToastUtil.show(getActivity(), R.string.add_heart_failer);
            }
            // On failure the optimistic taps are rolled back by the sent count; an overflow
            // rolls them back too, but without a toast.
            currentHeart -= sent;
        }

        refreshUI("addHeartResult");
        // Sends taps made while this request was in flight; returns at once if there are none.
        addHeartsOnce();
    }

    /**
     * 设置奖励信息结果
     *
     * @param success 设置结果代码
     */
    @Override
    public void setAwardInfoResult(int success) {
        LogUtils.wtf("setAwardInfoResult", "success:" + success);
        // Result codes: -88888 shows the no-credit toast, 0 a failure toast, 1 or 2 retry with
        // that code as the action, and any other code redraws the screen and saves the fields
        // locally.
        if (success == -88888) {
            ToastUtil.show(getActivity(), R.string.nomoney);
        } else if (success == 0) {
            ToastUtil.show(getActivity(), "奖励设置失败");
        } else if (success == 1 || success == 2) {
            //刷新不成功，再次刷新
            if (time == 10) {
                time = 0;
                return;
            }
            time++;
            setAwardInfoToServer(success);
        } else {
            refreshUI("setAwardInfoResult");
            setAwardInfoToLoacl();
        }
    }

    /**
     * 账户额度不足，不能进行奖励等设置
     */
    @Override
    public void onArrears() {
        // Shows the same no-credit toast as result code -88888.
        ToastUtil.show(getActivity(), R.string.nomoney);
    }

    /**
     * 从服务器获取奖励信息结果
     */
    @Override
    public void getAwardAllInfo(int code, String award, float target, float get) {
        LogUtils.wtf("getAwardInfo", "target:" + award + " total:" + target + " current:" + get);
        // Any other code leaves the local values in place.
        if (code == 200) {
            awardTarget = award;
            totHearts = target;
            currentHeart = get;
            refreshUI("getAwardAllInfo");
            setAwardInfoToLoacl();
        }
    }

    @Override
    public void onFail() {
        ToastUtil.show(getActivity(), "设置失败，手表正在忙碌中，请稍后再下发！");
    }

}
