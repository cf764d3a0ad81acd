/*
 * Feeds a pinned-section list of log rows, where each MonitorLogInfo is either a date header
 * (dateOnly 1) or an entry (dateOnly 0) that is shown as a recording or as a location record.
 * getView builds each row, wires the delete checkboxes used in edit mode and, for recording
 * entries, wires a play button that either plays a local audio file or queues its download.
 * Selection changes go through setChoice, which compares the selected count with the number of
 * entry rows and tells the registered isAllcheckListen whether every entry is selected. Playback
 * state is shared through currentPlaying and currentAnimation, which the click handler, the
 * completion listener and releaseRecord reset together.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.jdkids.R;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ToastUtil;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.LogUtils;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.objects.MonitorLogInfo;

public class LogsLocateAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    // 定义播放时选中行数
    int currentPlaying = -1;
    private boolean editor; // 通知是否切换到编辑模式
    private int listSize; // list长度
    private ArrayList<MonitorLogInfo> list;
    private Context mContext;
    /**
     * Number of date header rows, counted by countDatanum; listSize minus this is the number of
     * selectable entries.
     */
    private int datanum; // 模块数
    /**
     * Count of entries whose choice flag is set, kept in step by countDatanum and setChoice.
     */
    private int itemChoiceIndex;
    private Handler mHandler;
    /**
     * These view fields are reassigned on every getView call, so they refer to the views of the
     * row bound last, not to any particular row.
     */
    private ImageView remote_image_playrecord;// 播放音频按钮
    private TextView remotemonitor_tv_date;
    public TextView remotemonitor_title;
    private TextView remotemonitor_tv_record;
    /**
     * Animation of the row that is playing; the click handler, the completion listener and
     * releaseRecord stop it and put it back on frame index 2.
     */
    AnimationDrawable currentAnimation;
    private LogsLocateAdapter.isAllcheckListen listen;
    /**
     * Static, so the flag is shared by every instance; playRecord1 sets it when playback starts.
     */
    public static boolean isPlaying = false; //标记是否正在播放

    public LogsLocateAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public LogsLocateAdapter() {

    }

    /**
     * The selected count is finally taken from countDatanum, which rebuilds it from each item's
     * own choice flag, so a caller selecting everything needs to set the flags on the items first.
     */
    public void setList(ArrayList<MonitorLogInfo> list, boolean allcheck) {
        this.list = list;
        if (allcheck)
            itemChoiceIndex = listSize - datanum;
        else
            itemChoiceIndex = 0;
        countDatanum();
    }

    /**
     * Walks the whole list once, counting date rows and selected rows; for example three date
     * headers and ten entries with four ticked give datanum 3 and itemChoiceIndex 4. The list must
     * already be set.
     */
    public void countDatanum() {
        datanum = 0;
        itemChoiceIndex = 0;
        for (int i = 0; i < this.list.size(); i++) {
            if (this.list.get(i).getDateOnly() == 1)
                datanum++;
            if (list.get(i).isChoice())
                itemChoiceIndex++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the item's dateOnly flag directly as the view type, so it has to be 0 or 1 to fit
        // the two types declared below.
        return getItem(position).getDateOnly();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Caches the size for setChoice; with a null list the last cached size is returned, which
        // is 0 before any list was set.
        if (null != list)
            listSize = list.size();
        return listSize;
    }

    @Override
    public MonitorLogInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the flag; rows pick it up the next time getView runs, so the list needs a
     * refresh afterwards.
     */
    public void showDel(boolean del) {
        editor = del;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MonitorLogInfo logInfo = list.get(position);// 获取当前listview对象
        View view = convertView;
        String address = "";
        // An item whose dateOnly is neither 0 nor 1 matches no case and gets convertView back
        // unchanged.
        switch (logInfo.getDateOnly()) {
            case 0:
                String time = logInfo.getTime();// 置时间
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.fragment_logs_locate_item, parent, false);
                final Button btn_checkbox = (Button) view
                        .findViewById(R.id.btn_check);
                final CheckBox cb_del = (CheckBox) view
                        .findViewById(R.id.logs_cb_del);
                cb_del.setChecked(logInfo.isChoice());// 是否选中
                // In edit mode the button toggles the checkbox and the item's selection together,
                // so the checkbox and the item flag stay in step.
                if (editor) {
                    cb_del.setVisibility(View.VISIBLE);
                    btn_checkbox.setVisibility(View.VISIBLE);
                    btn_checkbox.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (cb_del.isChecked()) {
                                cb_del.setChecked(false);
                                setChoice(position, false);
                            } else {
                                cb_del.setChecked(true);
                                setChoice(position, true);
                            }
                        }
                    });
                } else {
                    cb_del.setVisibility(View.GONE);
                    btn_checkbox.setVisibility(View.GONE);
                }
                // The checkbox has already flipped itself when this runs, so its new state is
                // passed straight to setChoice.
                cb_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean ischeck = cb_del.isChecked();
                        setChoice(position, ischeck);
                    }
                });
                // The description shows the address of the first GPS point; with no GPS points it
                // stays empty.
                if (null != logInfo.getGpsList() && logInfo.getGpsList().size() > 0)
                    address = logInfo.getGpsList().get(0).getAddress();
                remotemonitor_title = view
                        .findViewById(R.id.logs_locate_title);// 置标题
                remotemonitor_tv_record = view
                        .findViewById(R.id.logs_locate_details);
                remotemonitor_tv_record.setText(address);//置描述
                // Entries with an audio list are recordings: the title reads SOS recording when
                // the type text contains SOS and ambient listening otherwise; with null type text
                // the title is left as inflated.
                if (null != logInfo.getAudioList()) {
                    if (logInfo.getT() != null) {
                        if (logInfo.getT().contains("SOS")) {
                            remotemonitor_title.setText(time + "  " + "SOS录音");
                        } else {
                            remotemonitor_title.setText(time + "  " + "环境监听");
                        }
                    }

                    // 加载回放按钮
                    remote_image_playrecord = view
                            .findViewById(R.id.logs_image);
                    remote_image_playrecord
                            .setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable;
                    // Rebinding restores the animation state: the playing row keeps animating and
                    // currentAnimation is pointed at its new drawable, while every other row is
                    // stopped on frame index 2.
                    if (position == currentPlaying) {
                        animationDrawable = (AnimationDrawable) remote_image_playrecord.getDrawable();
                        animationDrawable.start();
                        currentAnimation = animationDrawable;
                    } else {
                        animationDrawable = (AnimationDrawable) remote_image_playrecord.getDrawable();
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(2);
                    }
                    // 如果editor，及处于编辑模式时，停止音频播放
                    if (editor) {
                        releaseRecord();
                    }
                    AnimationDrawable finalAnimationDrawable = animationDrawable;
                    remote_image_playrecord
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The audio path is resolved under the record directory; a
                                    // file already there is played, otherwise it is downloaded and
                                    // this tap plays nothing.
                                    if (new File(Config.getAppFilePath(Config.recordPath,
                                            logInfo.getAudioList().get(0).getPath()))
                                            .exists()) {
                                        // Tapping the playing row stops it and returns, acting as
                                        // a toggle; tapping another row stops the old animation
                                        // and audio first, so only one recording plays at a time.
                                        if (currentPlaying != -1) {
                                            if (currentPlaying == position) { // 如果正在当前行播放
                                                stopRecord();
                                                currentAnimation.stop();
                                                currentAnimation.selectDrawable(2);
                                                currentPlaying = -1;
                                                return;
                                            } else {
                                                // 停止当前播放，并播放本行
                                                currentAnimation.stop();
                                                stopRecord();
                                                currentAnimation.selectDrawable(2);
                                            }
                                        }
                                        // 播放
                                        playRecord1(Config.getAppFilePath(Config.recordPath,
                                                logInfo.getAudioList().get(0).getPath()));
                                        // The drawable captured for this row is started and stored
                                        // as currentAnimation, so the completion listener and
                                        // later taps stop the right one.
                                        finalAnimationDrawable.start();
                                        // 更新当前选中行
                                        currentPlaying = position;
                                        currentAnimation = finalAnimationDrawable;
                                    } else {// 下载音频
                                        ToastUtil.show(mContext, "录音下载中...");
                                        // Passes the file key, its receipt and the device id held
                                        // by BearApplication.
                                        downloadAudio(logInfo.getAudioList().get(0)
                                                .getPath(), logInfo.getAudioList()
                                                .get(0).getReceipt(), BearApplication.deviceId);
                                    }

                                }
                            });
                } else {
                    // Entries without audio are location records; the title defaults to device
                    // location and switches to emergency location when the type text contains that
                    // phrase.
                    remotemonitor_title.setText(time + "  " + "设备定位");
                    if (logInfo.getT() != null && logInfo.getT().contains("紧急定位")) {
                        remotemonitor_title.setText(time + "  " + "紧急定位");
                    }
                }
                break;

            case 1:
                // Date header rows show only the item's date string.
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.fragment_logs_date_item, parent, false);
                remotemonitor_tv_date = view
                        .findViewById(R.id.remotemonitor_tv_date);
                remotemonitor_tv_date.setText(logInfo.getDate());
                break;
        }
        return view;
    }

    //设备全选，非全选
    private void setChoice(int position, boolean ischeck) {
        // Updates the item flag and the running count in one step; with listSize 7 and datanum 2,
        // ticking the fifth entry makes itemChoiceIndex 5, equal to 7 minus 2, so the listener is
        // told true. The listener is called without a null check, so setOnisAllcheck must run
        // before any tick, and listSize must already be set by getCount.
        list.get(position).setChoice(ischeck);
        if (ischeck) itemChoiceIndex++;
        else itemChoiceIndex--;

        LogUtils.e("", "itemChoiceIndex: " + itemChoiceIndex + ", datanum: " + datanum + ", listSize: " + listSize);
        if (itemChoiceIndex == listSize - datanum) {
            listen.isAllcheck(true);
        } else {
            listen.isAllcheck(false);
        }
    }

    /**
     * 下载音频
     *
     * @param voiceKey 音频下载地址
     * @param deviceId 设备号
     */
    private void downloadAudio(String voiceKey, String receipt,
                               String deviceId) {
        // Builds a download into the record directory and runs it on a queue from
        // EventHandlingPoolUtils; the adapter's handler is handed to the runnable.
        DownloadFileRunnable downloadRunnable = new DownloadFileRunnable(
                mContext, mHandler);
        downloadRunnable.setPrifixPath(Config.getAppFilePath(Config.recordPath));
        downloadRunnable.setParams(deviceId, voiceKey, receipt, "4",
                FileEnum.SHAREDFILE);
        EventHandlingPoolUtils.newInstance().newQueue()
                .execute(downloadRunnable);
    }

    /**
     * 播放录音
     *
     * @param path 录音URL
     */
    private void playRecord1(String path) {
        AudioUtils.newIntance().playAudio(mContext, path);
        isPlaying = true;
        LogUtils.e("当前URL", path);
        // The completion listener is attached to the player AudioUtils returns after playAudio, so
        // playback that ends by itself clears currentPlaying, resets the animation to frame index
        // 2 and refreshes the rows.
        AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentPlaying = -1;
                currentAnimation.stop();
                currentAnimation.selectDrawable(2);
                notifyDataSetChanged();
            }
        });
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 停止播放
     */
    public void releaseRecord() {
        // Stops audio and clears the playing row; the animation is reset only if it exists and is
        // running, since nothing may have played yet. The refresh rebinds every row in its idle
        // state.
        stopRecord();
        currentPlaying = -1;
        if (currentAnimation != null && currentAnimation.isRunning()) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(2);
        }
        notifyDataSetChanged();
    }

    /**
     * 停止播放
     */
    public void stopRecord() {
        // Only releases the shared player; currentPlaying and the animation are left for the
        // caller to reset.
        AudioUtils.newIntance().MediaplayerRelease();
    }

    /**
     * 设置全选否选监听器
     *
     * @param isAllcheck
     */
    public void setOnisAllcheck(LogsLocateAdapter.isAllcheckListen isAllcheck) {
        this.listen = isAllcheck;
    }

    /**
     * Receives true when every entry row is selected and false otherwise, after each single
     * checkbox change.
     */
    public interface isAllcheckListen {
        public void isAllcheck(boolean isCheck);
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // True only for the argument 1, the same number getItemViewType returns for date header
        // rows.
        return position == 1;
    }
}
