/*
 * Renders a device's timeline of text messages and voice clips in a RecyclerView, using four row
 * types chosen by whether the sender is the logged-in account and whether the command is an
 * ordinary message or another command. onBindViewHolder sets the visibility of the play icon,
 * progress, resend, reload and red-dot views from each TimeLineBean. It sizes voice bubbles from
 * clip length and wires the click handlers for playback, download, resend and long-press delete.
 * Playback state is kept in isPlaying and currentPlayingPosition, and releaseRecord resets both.
 * Events reach the host through the Handler given to setHandler, and setList must supply the list
 * before any binding.
 */
package linktop.bw.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;
import com.zxing.view.MessageWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;
import linktop.bw.fragment.InteractiveFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.common.EmotionUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.db.TimeLineDBManager;
import utils.nets.DownLoadFnRTask;
import utils.objects.Device;
import utils.objects.TimeLineBean;
import utils.viewholders.InteractiveViewHolder;

public class InteractiveAdapter extends RecyclerView.Adapter<InteractiveViewHolder> {

    /**
     * Supplied by the host through setHandler. It receives the resend codes with arg1 set to the
     * adapter position, RESTART_LOOP after playback is released, and is handed to DownLoadFnRTask,
     * so it must be set before any row is clicked.
     */
    private Handler mHandler;

    /**
     * Sent by releaseRecord whenever it is called with isReMessage true, including after a clip
     * finishes playing.
     */
    public static final int RESTART_LOOP = -10;

    /**
     * Resend code for rows whose command is "voice"; every other command resends as
     * RESEND_MSG_TEXT.
     */
    public static final int RESEND_MSG_RECORD = -11;

    public static final int RESEND_MSG_TEXT = -12;

    public static final String VOICE_FILE_NAME = "voice_file_name";

    /**
     * View types: positive values are rows sent by the logged-in account, negative values rows
     * sent by anyone else; magnitude 1 is an ordinary message, 2 a command.
     */
    public static final int FOLLOW_NOMAL = -1;

    public static final int ADMIN_NOMAL = 1;

    public static final int FOLLOW_COMMAND = -2;

    public static final int ADMIN_COMMAND = 2;

    private ArrayList<TimeLineBean> mList;

    private Activity mContext;

    private String mPid;

    /**
     * Read once in the constructor; rows whose getBy equals this value are laid out and handled as
     * the logged-in account's own messages.
     */
    private String mAdminAccount;

    /**
     * Picks the boy or girl default portrait for rows with an empty sender; kept in step with the
     * device by checkSex.
     */
    private boolean isBoy;

    /**
     * Adapter position of the clip now playing, or -1 when nothing plays; binding that position
     * restarts the play animation so it survives row recycling.
     */
    private int currentPlayingPosition = -1;

    private boolean isPlaying = false;

    public InteractiveAdapter(Activity context) {
        this.mContext = context;
        // The account is not re-read later, so switching accounts needs a new adapter.
        mAdminAccount = SPUtils.getAccountString(context, "_userI");
    }

    public void setDeviceId(String deviceId) {
        this.mPid = deviceId;
    }

    /**
     * 获取设备的性别
     */
    public void checkSex() {
        // Looks up the current device mPid in the shared device map; a missing map, missing entry
        // or missing sex all leave sex null.
        Device device = null;
        HashMap<String, Device> devicemap = DevListUtil.getInstance().deviceMap;
        if (devicemap != null) {
            if (devicemap.containsKey(mPid)) {
                device = devicemap.get(mPid);
            }
        }

        String sex = null;
        if (device != null) {
            sex = device.getSex();
        }

        // A null, empty or literal "null" sex counts as boy, as does the boy string resource; any
        // other value means girl. The list is redrawn only when the flag actually changes and rows
        // exist.
        boolean flag = "null".equals(sex) || TextUtils.isEmpty(sex) || mContext.getString(R.string.boy).equals(sex);

        if (isBoy != flag) {
            isBoy = flag;
            int cout = getItemCount();
            if (cout != 0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns null for a null or empty list; the framework only asks for valid positions, so
     * callers dereference the result directly.
     */
    private TimeLineBean getitem(int position) {
        TimeLineBean item = null;
        if (mList != null && mList.size() != 0) {
            item = mList.get(position);
        }

        return item;
    }

    @Override
    public int getItemViewType(int position) {
        String userId = getitem(position).getBy();
        String cmd = getitem(position).getCmd();

        // Only "hello_lt" and "voice" count as ordinary messages. For example, "record" from the
        // logged-in account gives ADMIN_COMMAND (2), and "voice" from another user gives
        // FOLLOW_NOMAL (-1).
        if (userId.equals(mAdminAccount)) {
            if (cmd.equals("hello_lt") || cmd.equals("voice")) {
                return ADMIN_NOMAL;
            } else {
                return ADMIN_COMMAND;
            }
        } else {
            if (cmd.equals("hello_lt") || cmd.equals("voice")) {
                return FOLLOW_NOMAL;
            } else {
                return FOLLOW_COMMAND;
            }
        }
    }

    @Override
    public InteractiveViewHolder onCreateViewHolder(ViewGroup parent, int vtype) {
        // getItemViewType returns only these four values, so one branch always sets the layout.
        int res = -1;
        if (vtype == FOLLOW_NOMAL) {//关注用户一般消息
            res = R.layout.item_interactive_follow;
        } else if (vtype == ADMIN_NOMAL) {//管理员用户一般消息
            res = R.layout.item_interactive_admin;
        } else if (vtype == FOLLOW_COMMAND) {//关注用户命令
            res = R.layout.item_interactive_follow_commad;
        } else if (vtype == ADMIN_COMMAND) {//管理员用户命令
            res = R.layout.item_interactive_admin_command;
        }

        View itemView = LayoutInflater.from(mContext).inflate(res, parent, false);
        return new InteractiveViewHolder(itemView, vtype, null, null);
    }

    @Override
    public void onBindViewHolder(final InteractiveViewHolder holder, final int position) {
        final TimeLineBean item = mList.get(position);
        long currentTime = item.getTs();
        String cmd = item.getCmd();
        String userId = item.getBy();
        String msg = "";
        boolean isRecord = false;
        boolean isFileExist = false;
        int vtype = getItemViewType(position);
        //显示日期
        showDate(holder.tvDate, currentTime, position);
        //显示消息内容
        msg = item.getText();
        // Sets the message text with emoticons converted; audio rows overwrite this text further
        // down.
        holder.tvMsg.setText(EmotionUtils.getInstance().convertToEmoj(mContext, msg));

        showRelationship(holder.tvNickName, userId);

        // Own ordinary rows: the progress spinner shows while sending, and the resend button only
        // after a failure that is no longer in progress.
        if (vtype == ADMIN_NOMAL) {
            //显示录音按钮
            isRecord = cmd.equals("voice");
            showOrHideView(holder.ivRecord, isRecord);
            //下载显示进度条
            boolean needSendprogress = item.isNeedProgress();
            showOrHideView(holder.progress, needSendprogress);
            //是否消息发送失败
            boolean sendFail = item.isSendFailer();
            showOrHideView(holder.ibResend, !needSendprogress && sendFail);
            // Holders are recycled, so the listener is cleared here; otherwise a reused row could
            // resend a different item.
            if (needSendprogress || !sendFail) {
                holder.ibResend.setOnClickListener(null);
            } else {
                //重发
                doResendClick(holder.ibResend, item, position);
            }
            //显示已读未读
            boolean isVoiceOrHello = (cmd.equals("hello_lt") || cmd.equals("voice"));
            // The read flag is shown as given; null or "" hides the label.
            showMessageState(isVoiceOrHello, holder.tvMessageState, item.getIsRead());
        } else if (vtype == ADMIN_COMMAND) {
            //显示录音按钮
            if (cmd.equals("record")) {
                showOrHideView(holder.ivRecord, true);
            } else {
                showOrHideView(holder.ivRecord, false);
            }
            //下载显示进度条
            boolean needSendprogress = item.isNeedProgress();
            showOrHideView(holder.progress, needSendprogress);
        } else if (vtype == FOLLOW_NOMAL) {
            //显示录音按钮
            isRecord = cmd.equals("voice");
            showOrHideView(holder.ivRecord, isRecord);
            //显示红点
            boolean needDown = item.isSendFailer();
            showRedDot(needDown, holder.tvLen);
        } else if (vtype == FOLLOW_COMMAND) {
            //显示录音按钮
            if (cmd.equals("record") || cmd.equals("hello_record") || cmd.equals("sos_record")) {
                showOrHideView(holder.ivRecord, true);
                //显示红点 待下载
                boolean needDown = item.isSendFailer();
                showRedDot(needDown, holder.tvLen);
            } else {
                showOrHideView(holder.ivRecord, false);
            }
            //显示sos
            showOrHideView(holder.tvSos, cmd.equals("sos_record"));
            //下载显示进度条
            boolean needSendprogress = item.isNeedProgress();
            showOrHideView(holder.progress, needSendprogress);
        }
        // 显示头像
        showHeadIcon(holder.ivHead, userId);

        LayoutParams pamras = holder.tvMsg.getLayoutParams();
        // Audio rows: the clip lives under Config.recordPath, named by the item's fn.
        if (cmd.equals("voice") || cmd.equals("record") || cmd.equals("hello_record") || cmd.equals("sos_record")) {

            String fileName = item.getFn();
            String path = Config.getAppFilePath(Config.recordPath, fileName);
            File file = new File(path);
            if (file.exists()) {
                isFileExist = true;
            }

            //显示重新加载按钮
            if (!item.isNeedProgress()) {
                if (!isFileExist) {//如果文件不在了，重新下载
                    showOrHideView(holder.tvReload, true);
                } else {
                    showOrHideView(holder.tvReload, false);
                }
            } else {
                showOrHideView(holder.tvReload, false);
            }

            //显示时长
            String recordLen = item.getLen();

            //如果时长为0，则自己计算
            if ("0".equals(recordLen) || "".equals(recordLen) || recordLen == null) {
                if (!isFileExist) {
                    recordLen = "";
                } else {
                    recordLen = InteractiveFragment.getRecordLen(mContext, path);
                    item.setLen(recordLen);
                    TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mPid, item);
                }
            }
            String len = "";
            // A length of "7" becomes "7s"; a blank length shows nothing.
            if (!"".equals(recordLen)) {
                len = recordLen + "s";
            }
            // tvLen is visible for every type except ADMIN_NOMAL, but its text is cleared; the
            // length appears inside tvMsg instead.
            showOrHideView(holder.tvLen, vtype != ADMIN_NOMAL);
            holder.tvLen.setText("");
            if (cmd.equals("voice")) {
                holder.tvMsg.setText(len);
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float density = metrics.density;

                if (!"".equals(recordLen)) {
                    // Bubble width is 6 dp per second with a floor of 4 seconds. On density 2.0, a
                    // 2 s clip gives 4*6*2 = 48 px and a 10 s clip 6*10*2 = 120 px.
                    int right = Integer.valueOf(recordLen);
                    if (right < 4) {
                        right = 4;
                    }
                    pamras.width = (int) (6 * right * density);
                    holder.tvMsg.setGravity(Gravity.CENTER);
                } else {
                    pamras.width = LayoutParams.WRAP_CONTENT;
                    holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
                }
                holder.tvMsg.setText(len);

            } else {
                // Command rows keep wrap width and show their text followed by the length, e.g.
                // "text 12s".
                pamras.width = LayoutParams.WRAP_CONTENT;
                holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
                msg = item.getText();
                holder.tvMsg.setText(msg + " " + len);
            }

            // Command rows show the play icon only when the recording is on disk, overriding the
            // earlier choice.
            if (vtype == ADMIN_COMMAND || vtype == FOLLOW_COMMAND) {
                showOrHideView(holder.ivRecord, isFileExist);
            }

            doRecord(item, holder.llMsg, holder.ivRecord, position, path, isFileExist);
        } else {
            // Non-audio rows reset every audio view and listener, because the holder may last have
            // shown a clip.
            showOrHideView(holder.tvReload, false);
            holder.tvReload.setOnClickListener(null);
            showOrHideView(holder.tvLen, false);
            holder.llMsg.setOnClickListener(null);
            pamras.width = LayoutParams.WRAP_CONTENT;
            holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Every row gets the delete long-press; the false argument means the dialog is always
        // offered.
        deleItme(holder.llMsg, position, false);
    }

    /**
     * Position and bean are captured at bind time. The click flips the item to in-progress and
     * redraws it before asking the host to resend, so the spinner replaces the button at once.
     */
    private void doResendClick(ImageButton ibResend, final TimeLineBean bean, final int position) {
        final String cmd = bean.getCmd();
        ibResend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bean.setSendFailer(false);
                bean.setNeedProgress(true);
                notifyItemChanged(position);
                Message message = new Message();
                message.arg1 = position;
                if ("voice".equals(cmd)) {
                    message.what = RESEND_MSG_RECORD;
                } else {
                    message.what = RESEND_MSG_TEXT;
                }
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * 显示已读未读
     *
     * @param isVoiceOrHello 如果是一般信息
     * @param tvMessageState 状态
     * @param isReadFlag     是否已读 ""未读
     */
    private void showMessageState(boolean isVoiceOrHello, TextView tvMessageState, String isReadFlag) {
        // Only ordinary messages show a read state; commands always hide the label.
        if (isVoiceOrHello) {
            if ("".equals(isReadFlag) || isReadFlag == null) {
                tvMessageState.setVisibility(View.GONE);
            } else {
                tvMessageState.setVisibility(View.VISIBLE);
                tvMessageState.setText(isReadFlag);
            }

        } else {
            tvMessageState.setVisibility(View.GONE);
        }
    }

    /**
     * The first row always shows its date. A later row shows it only when its timestamp is at
     * least 5*60 = 300 units after the previous row: previous 1000 and current 1299 hides it, 1300
     * shows it.
     */
    private void showDate(TextView tvTime, long currentTime, int position) {
        boolean isShowTime = false;
        String date = "";
        if (position == 0) {
            isShowTime = true;
        } else {
            TimeLineBean pi = mList.get(position - 1);
            long pretTime = pi.getTs();

            long gap = currentTime - pretTime;
            if (gap >= 5 * 60) {
                isShowTime = true;
            } else {
                isShowTime = false;
            }
        }
        showOrHideView(tvTime, isShowTime);
        if (isShowTime) {
            date = ConvertUtil.convertToTimelineDate(currentTime);
            tvTime.setText(date);
        }
    }

    /**
     * A non-empty sender uses a cached image named by MiscUtil.getNumber of the id; an empty
     * sender uses the image named by the device id.
     */
    private void showHeadIcon(ImageView view, String userid) {

        String path = "";
        int defaultid = R.drawable.ic_portrait_default_boy;
        boolean isLinktop = true;
        if (!"".equals(userid) && userid != null) {//关注用的账号逻辑
            path = Config.getAppFilePath(Config.imagePath, MiscUtil.getNumber(userid));
            isLinktop = false;
        } else {//管理员的pid逻辑
            path = Config.getAppFilePath(Config.imagePath, mPid);
        }

        Bitmap bmp;
        File file = new File(path);
        // If the file is missing or cannot be decoded, an empty sender falls back to the boy or
        // girl default from isBoy, and other senders to UserHeadIconUtils' icon for that id.
        if (file.exists()) {
            bmp = BitmapFactory.decodeFile(path);

            if (bmp == null) {
                if (isLinktop) {
                    if (!isBoy) {
                        defaultid = R.drawable.ic_portrait_default_girl;
                    }
                } else {
                    defaultid = UserHeadIconUtils.newInstance(mContext).getIcon(userid);
                }
                bmp = BitmapFactory.decodeResource(mContext.getResources(), defaultid);
            }

            view.setImageBitmap(bmp);
        } else {
            if (isLinktop) {
                if (!isBoy) {
                    defaultid = R.drawable.ic_portrait_default_girl;
                }
            } else {
                defaultid = UserHeadIconUtils.newInstance(mContext).getIcon(userid);
            }
            bmp = BitmapFactory.decodeResource(mContext.getResources(), defaultid);

            view.setImageBitmap(bmp);
        }
    }

    /**
     * Returning false leaves the long press unconsumed, so the framework can also deliver a click
     * on release to the playback listener on the same layout.
     */
    private void deleItme(LinearLayout tvMsg, final int intemPos, boolean isAdmin) {
        tvMsg.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (!isAdmin) {
                    showMessageDialog(intemPos);
                }
                return false;
            }
        });
    }

    /**
     * On confirm, the item at the position captured at bind time is removed from the list and from
     * the database; the negative button has no handler.
     */
    private void showMessageDialog(final int deletePos) {

        final BaseDialog dialog = new BaseDialog(mContext);
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.comment_detail);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback is stopped first because removal shifts positions, leaving
                // currentPlayingPosition on the wrong row; releaseRecord also resets it to -1 and
                // sends RESTART_LOOP.
                if (isPlaying) {
                    releaseRecord(true, true);
                }
                TimeLineBean deleteBean = mList.get(deletePos);

                mList.remove(deleteBean);
                // A full refresh is needed because every later row's captured position is now off
                // by one and must be rebound.
                notifyDataSetChanged();
                TimeLineDBManager.getInstance(mContext).delete(mPid, deleteBean);

                dialog.dismiss();
            }
        });
    }

    private void doRecord(final TimeLineBean bean, final LinearLayout llMsg, final ImageView ivRecord, final int position, final String path, final boolean isFileExist) {
        final String by = bean.getBy();
        final boolean needProgress = bean.isNeedProgress();

        Resources res = mContext.getResources();
        // A fresh animation is built on each bind and started only on the playing row; the other
        // rows get the static frame.
        final AnimationDrawable anim = (AnimationDrawable) res.getDrawable(R.drawable.anim_play);
        //恢复上次语音播放状态
        if (position == currentPlayingPosition) {
            ivRecord.setImageDrawable(anim);
            anim.start();
        } else {
            ivRecord.setImageResource(R.drawable.anim_play_2);
        }

        llMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops any recording animation shown by MessageWindow before this clip is
                // handled.
                MessageWindow.stopRecordAnim();

                // Without a local file, a click during a running download only shows a toast.
                // Otherwise it clears the progress flag, redraws the row and starts
                // DownLoadFnRTask, which reports through the shared handler.
                if (!isFileExist) {
                    if (needProgress) {
                        ToastUtil.show(mContext, "语音获取中...");
                    } else {
                        final TimeLineBean bean = mList.get(position);
                        notifyItemChangeState(position);
                        DownLoadFnRTask task = new DownLoadFnRTask(mContext, mPid, bean);
                        task.setHandler(mHandler);
                        task.execute();
                    }
                } else {

                    // Playing another user's clip sets sendFailer true and saves it, which removes
                    // the red dot on the next bind.
                    if (!by.equals(mAdminAccount)) {
                        //去掉关注用户红点
                        TimeLineBean item = mList.get(position);
                        item.setSendFailer(true);
                        TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mPid, item);
                    }

                    // Tapping the row that is playing stops it; tapping any other row starts that
                    // clip instead.
                    if (position == currentPlayingPosition && isPlaying) {
                        releaseRecord(true, true);
                    } else {
                        isPlaying = true;

                        AudioUtils.newIntance().playAudio(mContext, path);

                        // The old playing row is redrawn to drop its animation, then the new one
                        // to start it; the position must be updated between the two calls.
                        notifyItemChanged(currentPlayingPosition);
                        currentPlayingPosition = position;
                        notifyItemChanged(currentPlayingPosition);

                        // The completion listener goes on the shared player after playAudio.
                        // Completion calls releaseRecord without stop, because the player has
                        // already finished, which still resets state and sends RESTART_LOOP.
                        AudioUtils.mediaplayer().setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                releaseRecord(false, true);
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Also takes the device id from BearApplication.deviceId, replacing any value set by
     * setDeviceId.
     */
    public void setList(ArrayList<TimeLineBean> list) {
        this.mList = list;
        mPid = BearApplication.deviceId;
        notifyDataSetChanged();
    }

    /**
     * Shifts the playing position by update when rows are inserted or removed above it; -1
     * (nothing playing) is left alone.
     */
    public void setcurrentPosition(int update) {
        if (currentPlayingPosition != -1) {
            currentPlayingPosition += update;
        }
    }

    /**
     * Replaces the playing position only while a clip is playing, so it cannot mark a row as
     * playing by itself.
     */
    public void setcurrentPlayingPos(int position) {
        if (currentPlayingPosition != -1) {
            currentPlayingPosition = position;
        }
    }

    public int getcurrentPlayingPos() {
        return currentPlayingPosition;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Clears the in-progress flag and redraws the row; positions at or beyond the list size are
     * ignored.
     */
    public void notifyItemChangeState(int postion) {
        if (mList != null && postion < mList.size()) {
            TimeLineBean timebean = mList.get(postion);
            timebean.setNeedProgress(false);
            notifyItemChanged(postion);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * With stop true the shared player is released as well. State reset and the full redraw happen
     * only while playing, but RESTART_LOOP is sent whenever isReMessage is true.
     */
    public void releaseRecord(boolean stop, boolean isReMessage) {
        if (isPlaying) {
            if (stop) {
                AudioUtils.newIntance().MediaplayerRelease();
            }
            isPlaying = false;
            currentPlayingPosition = -1;
            notifyDataSetChanged();
        }
        if (isReMessage) {
            mHandler.sendEmptyMessage(RESTART_LOOP);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    private void showOrHideView(View view, boolean isTrue) {
        if (isTrue) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * true means nothing left to mark, so the drawable is cleared; false draws the oval above
     * tvLen's text.
     */
    private void showRedDot(boolean isNeedDown, TextView item) {
        if (isNeedDown) {
            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            item.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_oval, 0, 0);
        }
    }

    /**
     * 显示名字
     *
     * @param item
     * @param userId
     */
    private void showRelationship(TextView item, String userId) {
        // An empty sender shows the child's name for the device; any other sender shows that
        // user's relation to the device.
        if (item != null) {
            String nickName = null;
            if ("".equals(userId) || userId == null) {
                nickName = BearApplication.getInstance().getNameOfkid(this.mPid);
            } else {
                nickName = BearApplication.getInstance().getRelation(this.mPid, userId);
            }

            item.setText(nickName);
        }
    }
}
