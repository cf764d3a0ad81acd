/*
 * Shows and edits a heart-reward plan for the current device: a heart target, a wish text and the
 * hearts earned so far, held in totHearts, awardTarget and currentHeart. The plan loads from local
 * storage and then from the server in onCreateView; getState classifies the three values and
 * refreshUI redraws the matching view. In the doing state each tap adds a heart and restarts a
 * three-second Timer; when it fires, a dialog asks to write the plan through SetAwardInfoFileTask
 * and then text "love:<count>" to the watch. The SMS result comes back through SmsResultReceiver:
 * success commits the count into oldCurrentHeart, while cancelling or giving up after a failed
 * send rolls currentHeart back to it.
 */
package linktop.bw.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;
import linktop.bw.uis.WaveView;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.common.TextSpanUtils;
import utils.nets.GetAwardByAllTask;
import utils.nets.HttpUtils;
import utils.nets.SetAwardInfoFileTask;
import utils.objects.ProfileBean;

public class AwardCodeFragment extends BaseFragment implements View.OnClickListener, SetAwardInfoFileTask.OnUpdateAwardInfo, SmsResultReceiver.OnSmsResult, GetAwardByAllTask.OnGetAllAwardInfoCallBack {

    private static final String TAG = "AwardCodeFragment";
    /**
     * Pending delay started by the latest tap; null when no delay is running. It is cancelled and
     * replaced on every tap, so only the last tap in a burst leads to the send dialog.
     */
    private Timer mTimer;
    /**
     * Resolved once in onAttach and passed to every span helper call, so those calls need the
     * fragment to be attached first.
     */
    private int colorPink;
    /**
     * Hidden in the unset and error states and shown otherwise. doingUi and doneUi also read its
     * visibility to decide whether the target texts still have to be filled in.
     */
    private LinearLayout targetLayout;
    /**
     * 目标数目显示控件
     */
    private TextView tvTargetNum;
    /**
     * 目标愿望显示控件
     */
    private TextView tvTargetText;
    /**
     * 爱心面板
     */
    private WaveView waveHeart;
    /**
     * 设置目标或爱心的完成百分比
     */
    private TextView tvHearPerc;
    /**
     * 显示获取的爱心数目等等控件
     */
    private TextView tvHeartNum;
    /**
     * 立即行动控件
     */
    private TextView tvComeOn;
    /**
     * 设定爱心目标按钮
     */
    private Button btnAddHeart;
    /**
     * 提供自己一个提示对话框
     */
    private BaseDialog dialog;
    /**
     * 目标值
     */
    private String awardTarget = "";
    /**
     * 集满的爱心总数，目标总数
     */
    private float totHearts = 0;
    /**
     * 当前集满的爱心数目
     */
    private float currentHeart = 0;
    /**
     * 点赞时的动画
     */
    private TranslateAnimation ta;
    /**
     * 发送短信的响应广播接收者
     */
    private SmsResultReceiver mSmsResultReceiver;

    /**
     * 是否正在点赞计时
     */
    private boolean isTimering;

    /**
     * 判断点赞短信是否发送，如不发送，则返回退赞
     */
    private boolean smsNoSend;

    /**
     * sim卡对应的电话
     */
    private String simCode;

    /**
     * 备份的当前爱心数目
     */
    private float oldCurrentHeart = 0;

    /**
     * 是否Timer被停止过
     */
    private boolean isTimerCanecl;

    /**
     * 当前seekbar的进度
     */
    private float getProgress;

    /**
     * 判断点赞界面是否活着
     */
    private boolean isUIalive;

    /**
     * 点赞一次增加的数目记录
     */
    private int addCountOnce;

    /**
     * Kept apart from dialog so that showSenSmsDialog checks only its own confirm dialog when
     * guarding against opening it twice.
     */
    private BaseDialog baseDialog;

    @Override
    public void onAttach(Context context) {
        // The overload of getColor that takes a theme exists only from API 23 on, so older devices
        // use the deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorPink = context.getResources().getColor(R.color.color_pink, context.getTheme());
        } else {
            colorPink = context.getResources().getColor(R.color.color_pink);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_award, container,
                false);
        targetLayout = view.findViewById(R.id.ll_target_layout);
        tvTargetNum = view.findViewById(R.id.tv_target_num);
        tvTargetText = view.findViewById(R.id.tv_target_text);
        tvHeartNum = view.findViewById(R.id.tv_heart_num);
        tvHearPerc = view.findViewById(R.id.tv_heart_percent);
        tvComeOn = view.findViewById(R.id.tv_come_on);
        waveHeart = view.findViewById(R.id.wave_heart);
        btnAddHeart = view.findViewById(R.id.btn_add_heart);
        btnAddHeart.setOnClickListener(this);
        // Local values are loaded first so the view has something to draw at once. The server task
        // is then built with those same values, and getAwardAllInfo overwrites them if the server
        // answers with 200.
        getAwardInfoFromLocal();
        getAwardInfoFromServer();
        //动态注册广播接收者
        simCode = BearApplication.simCode;
        // If the view is created again before onDestroy runs, the earlier receiver is unregistered
        // here so that only one receiver is ever registered against the activity.
        if (mSmsResultReceiver != null) {
            getActivity().unregisterReceiver(mSmsResultReceiver);
        }
        mSmsResultReceiver = new SmsResultReceiver();
        IntentFilter intentFilter = mSmsResultReceiver.getIntentFilter();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        // Registered against the activity in onCreateView, replacing any earlier one, and
        // unregistered in onDestroy, so the receiver outlives view recreation.
        getActivity().registerReceiver(mSmsResultReceiver, intentFilter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // smsNoSend is set only when onPause cut a pending delay short, so coming back to the
        // screen asks about the unsent hearts instead of losing them silently.
        if (smsNoSend) {
            smsNoSend = false;
            showSenSmsDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before refreshUI, which redraws views only while this flag is true.
        isUIalive = true;
        refreshUI();//重新回到界面，判断下当前状态
    }

    @Override
    public void onPause() {
        super.onPause();
        // A non-null mTimer means hearts were tapped but not yet sent. The timer is cancelled and
        // isTimerCanecl is raised so that the next tap only drops the stale reference instead of
        // cancelling it a second time.
        if (mTimer != null) {//延时未到就离开界面，取消计时
            smsNoSend = true;//使其下次走onStart的时候弹出发送短信对话框
            mTimer.cancel();
            mTimer = null;
            isTimering = false;
            isTimerCanecl = true;//传送短信的延时任务取消
        }
        isUIalive = false;
    }

    //这里奖励页面是不可以退出的，只能退后台
    public void finish() {
        // Hearts tapped during an unfinished delay were never sent, so the count falls back to the
        // last confirmed value before the activity closes.
        if (isTimering) {
            currentHeart = oldCurrentHeart;
            isTimering = false;
        }
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // The same button does something different in each state: it adds a heart, opens the
        // exchange dialog, or opens target setup. The error state reopens setup, seeded with the
        // current target.
        switch (getState()) {
            case TARGET_DOING://spaning
                addHeartOnce();
                break;
            case TARGET_DONE: //sapcem
                showExchangeAwardDialog();
                break;
            case TARGET_UNSET: //setting
            case TARGET_ERROR:
                showSettingTargetDialog((int) totHearts);
                break;
        }
    }

    /**
     * 添加一个爱心
     */
    private void addHeartOnce() {
        // oldCurrentHeart is left untouched here; it keeps the last value the watch confirmed, so
        // every cancel path can return to it.
        currentHeart += 1.0F;
        addCountOnce++;
        animateComeOn();
        refreshUI();
        isTimering = true;

        //消息设置延时，每次点赞设置前都需要取消上一次任务
        if (isTimerCanecl) {
            mTimer = null;
            LogUtils.e("btn", "isCancel");
            isTimerCanecl = false;
        } else if (!isTimerCanecl && mTimer != null) {//取消上次的任务
            mTimer.cancel();
            mTimer = null;
            LogUtils.e("btn", "!isCancel && timer != null");
        }
        //下次调用该方法，要清楚之前任务
        mTimer = new Timer();
        mTimer.schedule(new AddHeartTimerTask(), 3000);
    }

    /**
     * 立即行动的动画
     */
    private void animateComeOn() {
        // The animation is built once and reused. Its listener shows the label for the one-second
        // upward slide and hides it again at the end.
        if (ta == null) {
            ta = new TranslateAnimation(0, 0, 0, -100);
            ta.setDuration(1000);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tvComeOn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tvComeOn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        tvComeOn.startAnimation(ta);
    }

    public void showSenSmsDialog() {
        // Returns early while the earlier confirm dialog is still showing, for example when both
        // onStart and the timer task try to open it.
        if (baseDialog != null && baseDialog.isShowing()) {
            return;
        }
        baseDialog = new BaseDialog(getActivity());
        baseDialog.setTitle("提示");
        baseDialog.setMessage("邦邦熊将调用手机短信功能来更新手表的爱心数量，确定发送吗？");
        baseDialog.setPositiveButton("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the file first; the SMS is sent later from setAwardInfoResult, and only
                // if that write reports success.
                updateAwardInfoFile(true);
                baseDialog.dismiss();
            }
        });
        baseDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining throws away every hearts tap since the last confirmed send.
                currentHeart = oldCurrentHeart;
                refreshUI();
                baseDialog.dismiss();
            }
        });
    }

    /**
     * 更新奖励信息到本地json
     *
     * @param isSendSms 更新后是否发送短信
     */
    protected void updateAwardInfoFile(boolean isSendSms) {
        // The isSendSms flag is handed to the task and reported back to setAwardInfoResult, which
        // sends the SMS only when it is true.
        SetAwardInfoFileTask task = new SetAwardInfoFileTask(getActivity(), isSendSms);
        task.setAwardInfo(totHearts, currentHeart, awardTarget);
        task.setOnUpdateAwardInfoCallBack(this);
        task.execute();
    }

    /**
     * comment: 爱心UI的初始化状态，目标未设置
     */
    private static final int TARGET_UNSET = 0;
    /**
     * comment: 爱心UI的目标设置中状态，自己已设置目标
     */
    private static final int TARGET_DOING = 1;
    /**
     * comment: 获取爱心UI的目标完成状态，目标奖励未领取
     */
    private static final int TARGET_DONE = 2;
    /**
     * 目标奖励出错了，目标值发生突变，比当前奖励的爱心数目还小啦！~
     */
    private static final int TARGET_ERROR = 3;

    /**
     * 判断当前的UI状态
     */
    private int getState() {
        // Float fields are compared directly. Example: totHearts 10 with a wish set gives DOING
        // for currentHeart 4, DONE for 10 and ERROR for 12. Any combination that no branch below
        // matches keeps the default of TARGET_DOING.
        int state = TARGET_DOING;
        //初始化或者点赞了
        if (totHearts == 0 && currentHeart == 0 && "".equals(awardTarget)) {
            // Zero target, zero hearts and an empty wish means nothing has been set up yet.
            state = TARGET_UNSET;
        } else if (totHearts != 0 && currentHeart != totHearts && !"".equals(awardTarget)) {
            //奖励进度中，应该根据其他情况进行细分
            if (totHearts > currentHeart) {
                //奖励中
                state = TARGET_DOING;
            } else if (totHearts < currentHeart) {
                //出现值突变的情况，值突变为目标值比当前奖励小的时候。
                state = TARGET_ERROR;
            }
        } else if (totHearts != 0 && currentHeart == totHearts && !"".equals(awardTarget)) {
            //完成
            state = TARGET_DONE;
        } else if (currentHeart != 0 && "".equals(awardTarget)) {
            //没有目标的非正常状态，直接重置为正常
            totHearts = 0;
            // Hearts without a wish cannot be shown as a plan, so all three fields are cleared.
            // The recursive call then always matches the first branch and returns TARGET_UNSET, so
            // it goes only one level deep.
            currentHeart = 0;
            awardTarget = "";
            //再调用本方法刷新状态，理所当然，初始化状态
            state = getState();
        }
        return state;
    }

    /**
     * 刷新ui的状态
     */
    private void refreshUI() {
        // getState runs even while the UI is not alive, so its reset of an inconsistent plan takes
        // effect in the fields either way.
        int state = getState();
        if (isUIalive) {
            switch (state) {
                case TARGET_UNSET: //setting
                case TARGET_ERROR: //setting
                    unsetUi();
                    break;
                case TARGET_DOING://spaning
                    doingUi();
                    break;
                case TARGET_DONE: //sapcem
                    doneUi();
                    break;
            }
        }
    }

    /**
     * 设置设定目标的方法
     *
     * @param curTot 当前的奖励值
     */
    private void showSettingTargetDialog(int curTot) {
        // Reuses the shared dialog field, so this dialog replaces whatever dialog it pointed to
        // before. setCancelable(false) means the user has to leave through one of its buttons.
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("设定奖励目标");
        dialog.setCancelable(false);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_target_setting, null, false);
        final TextView tvTarget = v.findViewById(R.id.tv_target);
        SeekBar sbTarget = v.findViewById(R.id.sb_target);
        final TextInputLayout tiTarget = v.findViewById(R.id.et_taget);
        final EditText etTarget = tiTarget.getEditText();
        CheckUtil.setOnInputLayoutHintChange(tiTarget, etTarget, "满足宝贝一个愿望吧");
        CheckUtil.insertLimit(etTarget, 10);
        //恢复上次设置的总爱心
        sbTarget.setProgress(curTot);
        // Seeds getProgress from the restored position, so confirming without moving the bar keeps
        // the old target.
        getProgress = sbTarget.getProgress();
        if (etTarget != null) {
            etTarget.setText(awardTarget);
            etTarget.setSelection(awardTarget.length());
        }
        tvTarget.setText(TextSpanUtils.getSpanString(String.format(getString(R.string.award_target), curTot),
                String.valueOf(curTot), 1, 20, colorPink));
        sbTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each move of the bar updates getProgress and the span label that shows the
                // chosen count.
                getProgress = i;
                CharSequence s = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target), i),
                        String.valueOf(i), 1, 20, colorPink);
                tvTarget.setText(s);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.setCustomView(v);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the target and wish but leaves currentHeart and the saved file
                // as they were, and does not redraw.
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
                // getProgress is seeded from the restored seek bar position and then follows
                // onProgressChanged.
                int progress = (int) getProgress;
                String content = "";
                if (etTarget != null) {
                    content = etTarget.getText().toString();
                }
                // Both a non-zero heart target and a non-empty wish are needed. On success the
                // earned count starts again from zero and the new values wait in memory; they are
                // written to the file only when the next dialog is confirmed.
                if (progress != 0 && !TextUtils.isEmpty(content)) {
                    tiTarget.setErrorEnabled(false);
                    awardTarget = content;
                    currentHeart = 0;
                    totHearts = getProgress;
                    dialog.dismiss();
                    showAwardDialog();
                } else {
                    // Whichever input is missing, the wish field is cleared in memory. A zero
                    // target is reported with a toast, and a missing wish with an error on the
                    // input layout.
                    awardTarget = "";
                    if (progress == 0) {
                        ToastUtil.show(getActivity(), "请设定目标爱心");
                        tiTarget.setErrorEnabled(false);
                    } else {
                        tiTarget.setError("请输入愿望");
                        tiTarget.setErrorEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * 展示奖励对话框
     */
    private void showAwardDialog() {
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("目标与奖励");
        dialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_award, null, false);
        TextView tvTotal = v.findViewById(R.id.tv_award_total);
        TextView tvTarget = v.findViewById(R.id.tv_award_target);
        // Shows the values just chosen so they can be checked before they are saved.
        CharSequence totalText = String.format(getString(R.string.award_target), (int) totHearts);
        String targetFormat = String.format(getString(R.string.award_target_finish), awardTarget);
        CharSequence targetText = TextSpanUtils.getSpanString(targetFormat, awardTarget, 0, 22, colorPink);
        tvTotal.setText(totalText);
        tvTarget.setText(targetText);
        dialog.setCustomView(v);
        dialog.setNegativeButton("修改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Going back to edit reopens setup with the target count that was just chosen.
                showSettingTargetDialog((int) totHearts);
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saves the new plan locally without texting the watch.
                updateAwardInfoFile(false);
            }
        });
    }

    /**
     * 展示兑换奖励对话框
     */
    private void showExchangeAwardDialog() {
        //点赞计时中不处理
        if (isTimering) {
            return;
        }
        dialog = new BaseDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("奖励");
        String message = "任务完成，请奖励宝贝吧！\n我们将重置任务.";
        dialog.setMessage(message);
        // The button for handing over the reward has no listener, so only the reset button leads
        // on.
        dialog.setNegativeButton("兑现", null);
        dialog.setPositiveButton("重置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showCleanAeardDialog();
            }
        });
    }

    /**
     * 重置奖励的确认对话框
     */
    protected void showCleanAeardDialog() {
        dialog = new BaseDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setMessage("邦邦熊将调用手机短信功能重置手表的爱心数量，确定发送吗？");
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the reset returns to the last confirmed count.
                currentHeart = oldCurrentHeart;
                refreshUI();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are cleared before the write, so the file gets an empty plan
                // and the SMS carries "love:0".
                currentHeart = 0;
                totHearts = 0;
                awardTarget = "";
                dialog.dismiss();
                updateAwardInfoFile(true);
            }
        });
    }

    /**
     * comment:点赞UI重置
     */
    private void unsetUi() {
        // Hides the target block and shows zero progress; the error state reuses this view too.
        targetLayout.setVisibility(View.INVISIBLE);
        btnAddHeart.setText("设置奖励与目标");
        tvTargetText.setText("");
        tvTargetNum.setText("");
        waveHeart.setProgress(0);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), 0));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "0.0%"));
    }

    /**
     * comment: 爱心模型的百分百展示
     */
    private void doingUi() {
        // Works out the percentage with two decimals. Example: 1 heart of 3 gives t 0.3333, perc
        // 33.333, a rounded value of 3333, and s 33.33, so the label reads "33.33%". The wave gets
        // the unrounded perc.
        float t = currentHeart / totHearts;
        float perc = t * 100;
        long i = Math.round(perc * 100);
        double s = i;
        s /= 100.0;
        btnAddHeart.setText("奖励爱心");
        waveHeart.setProgress(perc);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) currentHeart));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), s + "%"));
        // The target texts are filled in only when the block changes from hidden to shown; while
        // it stays visible, the texts set earlier stay as they are.
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String text = String.valueOf((int) (totHearts));
            String textq = String.format(getString(R.string.award_target_num), text);
            CharSequence spantext = TextSpanUtils.getSpanString(textq, text, 1, 22, colorPink);
            tvTargetNum.setText(spantext);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * comment: 爱心模型的百分百展示
     */
    private void doneUi() {
        // The earned count shown is totHearts, because this state is reached only when
        // currentHeart equals it.
        btnAddHeart.setText("兑换奖励");
        waveHeart.setProgress(100);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) totHearts));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "100%"));
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String text = String.valueOf((int) (totHearts));
            String textq = String.format(getString(R.string.award_target_num), text);
            CharSequence spantext = TextSpanUtils.getSpanString(textq, text, 1, 22, colorPink);
            tvTargetNum.setText(spantext);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 从本地读取爱心计划
     */
    private void getAwardInfoFromLocal() {
        // The returned array holds the wish, the target count and the earned count in that order.
        // The casts unbox the two counts as floats.
        Object[] objects = SPUtils.getAwardInfo(getActivity(), BearApplication.deviceId);
        awardTarget = (String) objects[0];
        totHearts = (float) objects[1];
        currentHeart = (float) objects[2];
        // Treats the stored count as already confirmed, so a later cancel rolls back to it.
        oldCurrentHeart = currentHeart;
        refreshUI();
    }

    /**
     * 保存爱心计划到本地
     */
    private void setAwardInfoToLoacl() {
        // Skips the write once the fragment is detached, since the result callback may arrive
        // after that.
        if (getActivity() != null) {
            SPUtils.setAwardInfo(getActivity(), BearApplication.deviceId, awardTarget, totHearts, currentHeart);
        }
    }

    /**
     * 从服务器获取爱心计划
     */
    private void getAwardInfoFromServer() {
        // The current local values go with the request.
        GetAwardByAllTask task = new GetAwardByAllTask(getActivity(), BearApplication.deviceId, totHearts, currentHeart, awardTarget);
        task.setOnGetAwardInfo(this);
        task.execute();
    }

    @Override
    public void setAwardInfoResult(int retCode, boolean success, boolean isSendSms) {
        // A failed write leaves the screen and the SMS untouched.
        if (success) {
            refreshUI();
            if (isSendSms) {
                sendSms(currentHeart);
            }
        }
    }

    private void sendSms(final float msgCurrentHeart) {
        Bundle bundle = new Bundle();
        // The float count is cut down to an int. Example: 7.0 becomes the text "love:7". The tag
        // and count go into the bundle so that sendSmsResult can match its own results and resend
        // the same count.
        final int count = (int) msgCurrentHeart;
        bundle.putString("tag", "AwardCodeFragment");
        bundle.putInt("count", count);
        try {
            TelUtils.sendMsmToWatch(getActivity(), simCode, "love:" + count, bundle);
        } catch (Exception e) {
            // If sending to the cached number throws, the number is taken again from the device
            // profile: the tel field, or the tid field when tel is empty. The send is tried once
            // more and the number is cached in BearApplication. An exception from this second try
            // is not caught here.
            ProfileBean profileBean = BearApplication.getInstance().getProfile(BearApplication.deviceId);
            if (profileBean != null) {
                simCode = profileBean.getTel();
                if ("".equals(simCode) || simCode == null) {
                    simCode = profileBean.getTid();
                }
                TelUtils.sendMsmToWatch(getActivity(), simCode, "love:" + count, bundle);
                BearApplication.simCode = simCode;
            }
        }
    }

    @Override
    public void sendSmsResult(boolean isSucess, String action, final Bundle bundle) {
        //只处理发送结果，忽略送达回执
        if (action.equals("action_msm_delivered")) {
            return;
        }
        // Results carrying another tag belong to other screens that share the SMS broadcast.
        if ("AwardCodeFragment".equals(bundle.getString("tag"))) {
            if (isSucess) {
                LogUtils.wtf("oldCurrentHeart = " + oldCurrentHeart, "currentHeart = " + currentHeart);
                // A successful send makes the current count the new point to roll back to.
                oldCurrentHeart = currentHeart;
                ToastUtil.show(getActivity(), "爱心奖励发送成功");
            } else {
                // Uses the count stored in the bundle, so a resend repeats exactly what was sent
                // before, even if currentHeart has changed since.
                final int count = bundle.getInt("count");
                dialog = new BaseDialog(getActivity());
                dialog.setTitle("提示");
                dialog.setMessage("爱心奖励发送失败，是否重发？");
                dialog.setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Giving up rolls back to the last confirmed count and writes that count
                        // to the file without texting.
                        currentHeart = oldCurrentHeart;
                        refreshUI();
                        updateAwardInfoFile(false);
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("重发", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSms(count);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * super is not called, so none of the fragment's state is saved; a new instance loads its plan
     * again from local storage and the server.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, which keeps the receiver alive across view
        // recreation until the fragment itself is destroyed.
        getActivity().unregisterReceiver(mSmsResultReceiver);
    }

    @Override
    public void getAwardAllInfo(int retCode, String target, float bonus, float count) {
        // Any other code leaves the locally loaded plan in place. On 200 the server values replace
        // it, become the confirmed count, and are written back to local storage.
        if (retCode == 200) {
            awardTarget = target;
            totHearts = bonus;
            currentHeart = count;
            oldCurrentHeart = currentHeart;
            refreshUI();
            setAwardInfoToLoacl();
        }
    }

    /**
     * Fires three seconds after the last tap on the Timer's own thread. It moves to the UI thread
     * before touching dialogs or fields, then clears the timing flags and its own timer so the
     * next tap starts fresh.
     */
    private class AddHeartTimerTask extends TimerTask {

        @Override
        public void run() {
            // 此处运行在子线程中，需要切换到开启的Activity中运行
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSenSmsDialog();
                    isTimering = false;
                    isTimerCanecl = true;
                    mTimer.cancel();
                    mTimer = null;
                }
            });
        }
    }

    /**
     * 同步爱心奖励、目标和爱心总数到服务器
     */
    private void synSIM2SER(Context mContext, String awardStr, float count, float heartTotal, String mPid) {
        // Starts three separate threads with no ordering between them: one adds the earned count,
        // one sets the wish text, and one sets the heart target.
        if (mContext != null) {
            Runnable addRunnable = new Runnable() {
                @Override
                public void run() {
                    //保存到服务器
                    HttpUtils.newInstance(mContext).addBonus(mPid, (int) count);
                }
            };
            Runnable setRun = new Runnable() {
                @Override
                public void run() {
                    HttpUtils.newInstance(mContext).setAwardTarget(mPid, "", awardStr);
                }
            };
            Runnable topRun = new Runnable() {
                @Override
                public void run() {
                    //设置爱心的总数
                    String respString = (String) HttpUtils.newInstance(mContext).setBonusTop(mPid, (int) heartTotal).getResp();
                    // Reads the response of the target request as JSON. An "arr" value of 1 shows
                    // the R.string.nomoney toast on the UI thread, but only while an activity is
                    // still attached. A body that cannot be parsed is only printed.
                    try {
                        JSONObject obj = new JSONObject(respString);
                        int retArr = obj.optInt("arr");
                        if (retArr == 1) {
                            //当前不在UI线程，切换到UI线程提示
                            if (AwardCodeFragment.this.getActivity() != null) {
                                AwardCodeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(mContext, R.string.nomoney);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            //用异步线程调用
            Thread addThread = new Thread(addRunnable);
            Thread setThread = new Thread(setRun);
            Thread topThread = new Thread(topRun);
            addThread.start();
            setThread.start();
            topThread.start();
        }
    }
}
