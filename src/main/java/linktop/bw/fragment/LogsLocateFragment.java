/*
 * Lists the current device's locate log rows from the local table remote_monitor_msg_table, newest
 * first and grouped by day. Date header rows (dateOnly == 1) sit in the same list as the records.
 * Tapping a record opens a map with its last GPS point, and swipe-to-refresh reloads the list
 * except in edit mode. In edit mode, which LogsActivity switches through showEditor, a delete
 * button removes the chosen records from the database by tk. Headers left without records are then
 * pruned, and LogsActivity is told to leave edit mode once the list is empty. Each change to
 * templogInfoList is followed by adapter.countDatanum and notifyDataSetChanged.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsLocateMapsActivity;
import linktop.bw.adapters.LogsLocateAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.objects.AudioRec;
import utils.objects.LocBean;
import utils.objects.MonitorLogInfo;

public class LogsLocateFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, LogsLocateAdapter.isAllcheckListen {

    private ScrollSwipeRefreshLayout swipLayout;
    private PinnedSectionListView refreshListView;
    private LogsLocateAdapter adapter;
    private ImageView ivEmptyPrompt;
    private Button btn_del;
    /**
     * True while edit mode is on. It blocks refresh, because initData clears the list and refills
     * it with new objects, which would drop choices marked on the old ones.
     */
    private boolean iseditor;
    /**
     * Holds both header rows and record rows in display order; list positions index it directly.
     */
    private ArrayList<MonitorLogInfo> templogInfoList = new ArrayList<>();

    /**
     * Passed to the adapter; handleMessage only calls super, so the messages do nothing here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_logs, container,
                false);
        // initData runs before initUI so the list is already filled when the adapter is built and
        // the empty prompt is chosen.
        initData();
        initUI(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Releases the adapter's recording if it reports playing, so audio does not continue after
        // the fragment pauses.
        if (adapter.isPlaying())
            adapter.releaseRecord();
        super.onPause();
    }

    private void initUI(View contentView) {
        refreshListView = (PinnedSectionListView) contentView
                .findViewById(R.id.pinnedSectionListView);

        btn_del = (Button) contentView.findViewById(R.id.btn_del);
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelInfo();
            }
        });

        ivEmptyPrompt = (ImageView) contentView
                .findViewById(R.id.iv_empty_prompt);
        ivEmptyPrompt.setImageResource(R.drawable.img_not_locate_logs);
        refreshListView.setTextFilterEnabled(true);
        refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        swipLayout = (ScrollSwipeRefreshLayout) contentView
                .findViewById(R.id.swipeRefreshLayout);
        swipLayout.setViewGroup(refreshListView);
        swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is dismissed at once because the reload below runs synchronously on
                // this thread.
                if (swipLayout.isRefreshing()) {
                    swipLayout.setRefreshing(false);
                }

                if (iseditor) return;
                initData();
                adapter.countDatanum();
                adapter.notifyDataSetChanged();
                ivEmptyPrompt.setVisibility(templogInfoList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });

        adapter = new LogsLocateAdapter(getActivity(), mHandler);
        adapter.setList(templogInfoList, false);
        adapter.setOnisAllcheck(this);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
        if (templogInfoList.size() > 0)
            ivEmptyPrompt.setVisibility(View.GONE);
        else
            ivEmptyPrompt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position counts header rows too, so it maps straight onto templogInfoList; header rows
        // are ignored.
        MonitorLogInfo logs = templogInfoList.get(position);

        if (logs.getDateOnly() == 1)
            return;

        if (logs.getGpsList() != null && logs.getGpsList().size() != 0) {
            ArrayList<LocBean> gpsArray = logs.getGpsList();
            Intent intentMap = new Intent(getActivity(),
                    LogsLocateMapsActivity.class);
            // 只传递最后一个GPS数据点
            intentMap.putExtra("GPS", gpsArray.get(gpsArray.size() - 1));
            startActivity(intentMap);
        } else {
            ToastUtil.show(this.getActivity(), "没有地理位置信息");
        }
    }

    // 查询数据
    private void initData() {
        // Rows come newest first. The grouping below depends on this order, since a header is
        // added whenever a row's date string differs from the previous row's.
        Cursor cur = SQLiteDBHelper.getInstance(this.getActivity()).rawQuery(
                "select * from remote_monitor_msg_table where did = ? order by dateTime desc",
                new String[]{BearApplication.deviceId});

        LogUtils.e("cur", cur.getCount() + "");

        templogInfoList.clear();

        // With zero rows the list simply stays empty after the clear above.
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                String currentTime = "";
                int count = 0;
                do {
                    count++;
                    MonitorLogInfo info = new MonitorLogInfo();

                    long t = cur.getLong(cur.getColumnIndex("dateTime"));

                    info.setId(cur.getInt(cur.getColumnIndex("logid")));

                    String date = ConvertUtil.convertToDate(t);
                    String time = ConvertUtil.convertToTime(t);
                    String ifDate = ConvertUtil.convertToDate(t);

                    // Example: rows at day A 10:00, day A 09:00 and day B 20:00 give [A header, A
                    // 10:00, A 09:00, B header, B 20:00].
                    if (!currentTime.equals(ifDate)) {
                        currentTime = ifDate;
                        MonitorLogInfo infoLocalFirst = new MonitorLogInfo();
                        infoLocalFirst.setDateOnly(1);
                        infoLocalFirst.setDate(ifDate);
                        templogInfoList.add(infoLocalFirst);
                    }

                    String tk1 = cur.getString(cur
                            .getColumnIndex("tk"));
                    info.setTk(tk1);

                    String address = cur.getString(cur.getColumnIndex("address"));

                    String title = cur.getString(cur.getColumnIndex("title"));

                    LogUtils.e("gpsArraystr  ", t + " " + address + " " + title + " " + count + "token " + tk1);

                    ArrayList<LocBean> gpsList = new ArrayList<LocBean>();

                    // The column holds a JSON array of objects with latitude, longitude, from,
                    // range and timestamp; each becomes a LocBean that also carries the row's
                    // address.
                    String gpsArrayStr = cur.getString(cur.getColumnIndex("gpsArray"));
                    JSONArray gpsArray;
                    if (gpsArrayStr != null) {
                        try {
                            gpsArray = new JSONArray(gpsArrayStr);
                            for (int j = 0; j < gpsArray.length(); j++) {
                                JSONObject gpsItem = gpsArray.getJSONObject(j);

                                double latitude = gpsItem.getDouble("latitude");
                                double longitude = gpsItem.getDouble("longitude");
                                int from = gpsItem.getInt("from");
                                int range = gpsItem.getInt("range");
                                long timestamp = gpsItem.getLong("timestamp");

                                if (t == 0) {
                                    t = timestamp;
                                }

                                LocBean bean = new LocBean();
                                bean.setLatitude(latitude);
                                bean.setLongitude(longitude);
                                bean.setFrom(from);
                                bean.setRange(range);
                                bean.setTimestamp(timestamp);
                                bean.setAddress(address);
                                gpsList.add(bean);
                            }
                            // Reached only after every item parses, so one item with a missing key
                            // leaves the row without any of its points.
                            info.setGpsList(gpsList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    info.setT(title);

                    String receipt = cur.getString(cur.getColumnIndex("receipt"));
                    String audio = cur.getString(cur.getColumnIndex("audioFile"));
                    info.setDate(date);
                    info.setTime(time);
                    // An audio entry is attached only when both receipt and audioFile are
                    // non-null, as a list of one AudioRec.
                    if (receipt != null && audio != null) {
                        List<AudioRec> audioList = new ArrayList<>();
                        AudioRec rec = new AudioRec();
                        rec.setPath(audio);
                        rec.setReceipt(receipt);
                        audioList.add(rec);
                        info.setAudioList(audioList);
                    }
                    templogInfoList.add(info);
                } while (cur.moveToNext());


            }
            LogUtils.e("-----", "templogInfoList: " + templogInfoList.toString());
        }
        // The cursor is closed on both the empty and the filled path.
        cur.close();
    }

    private void DelInfo() {

        // Counts chosen rows; with none, a toast is shown and no dialog is built.
        int isEmpty = 0;
        // 判断有没有选择
        for (int i = 0; i < templogInfoList.size(); i++) {
            boolean tempChoice = templogInfoList.get(i).isChoice();

            LogUtils.e("---a", "choice: " + tempChoice);
            if (tempChoice) {
                isEmpty++;
            }

        }
        LogUtils.e("---b", "isEmpty: " + isEmpty);
        if (isEmpty == 0) {
            ToastUtil.show(getActivity(),
                    "没有可删除的数据！");
            return;
        }

        final BaseDialog baseDialog = new BaseDialog(getActivity());
        baseDialog.setTitle("删除提示");
        baseDialog.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is advanced only when row i was kept, because remove shifts the next row into
                // index i.
                for (int i = 0; i < templogInfoList.size(); ) {
                    if (templogInfoList.get(i).isChoice()) {
                        // sqlEscapeString quotes tk as an SQL string literal, so every database
                        // row with that tk is deleted.
                        SQLiteDBHelper
                                .getInstance(getActivity())
                                .execSQL("delete from remote_monitor_msg_table where tk="
                                        + DatabaseUtils.sqlEscapeString(String.valueOf(templogInfoList.get(i).getTk())) + ";");
                        templogInfoList.remove(templogInfoList.get(i));
                        continue;
                    }
                    i++;
                }
                // Deleting records can leave headers with no records under them; delInfo prunes
                // those.
                delInfo();
                adapter.countDatanum();
                adapter.notifyDataSetChanged();
                baseDialog.dismiss();
            }
        });
    }

    // 删除后清理多余的日期行
    private void delInfo() {
        // Rows are checked from the end; a header followed by another header has lost all its
        // day's records.
        for (int i = templogInfoList.size() - 1; i >= 0; i--) {
            // Example: [A, B, C, c1] keeps c1 and C, removes B because C follows it, then removes
            // A because C now follows it, giving [C, c1].
            if (templogInfoList.get(i).getDateOnly() == 1
                    && (i == templogInfoList.size() - 1
                    || templogInfoList.get(i + 1).getDateOnly() == 1)) {
                templogInfoList.remove(i);
            }
        }

        if (templogInfoList.size() == 1) {
            templogInfoList.clear();
        }
        if (templogInfoList.size() == 2) {
            if (templogInfoList.get(0).getDateOnly() == 1
                    && templogInfoList.get(1).getDateOnly() == 1)
                templogInfoList.clear();
        }
        // Once nothing is left, edit mode ends, the delete button hides and LogsActivity is told
        // through SysMessEditor(false); the cast requires that host.
        if (isEmpty()) {
            ivEmptyPrompt.setVisibility(View.VISIBLE);
            iseditor = false;
            btn_del.setVisibility(View.GONE);
            ((LogsActivity) getActivity()).SysMessEditor(iseditor);
        }
    }

    /**
     * 是否显示编辑
     */
    public void showEditor(boolean mode) {
        // Turns the adapter's delete mode on or off along with the delete button and the iseditor
        // flag.
        adapter.showDel(mode);
        adapter.notifyDataSetChanged();
        if (mode) {
            iseditor = true;
            btn_del.setVisibility(View.VISIBLE);
        } else {
            iseditor = false;
            btn_del.setVisibility(View.GONE);
        }
    }

    public boolean isEmpty() {
        // Header rows count here, but initData and delInfo never leave a header without a record
        // after it.
        return !(templogInfoList != null && templogInfoList.size() > 0);
    }

    /**
     * 设置全选
     */
    public void setAllcheck(boolean mode) {
        for (int i = 0; i < templogInfoList.size(); i++) {
            // Only records get the choice, so DelInfo's count and deletions cover records alone.
            if (templogInfoList.get(i).getDateOnly() != 1) {//过滤日期行
                templogInfoList.get(i).setChoice(mode);
            }
        }
        // The list is handed to the adapter again together with the mode, the same call initUI
        // makes with false.
        adapter.setList(templogInfoList, mode);
        adapter.notifyDataSetChanged();
    }

    /**
     * 全选监听
     */
    @Override
    public void isAllcheck(boolean mode) {
        ((LogsActivity) getActivity()).setLocNoAll(mode);
    }

}
