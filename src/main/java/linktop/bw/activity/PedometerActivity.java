/*
 * Shows a child device's step count, rank and a line chart of daily steps, and lets the user set a
 * step target. Data arrives in two stages. First, onCreate starts a PedometerDbTask whose
 * callbacks load stored records. Then a PedometerTask fetches dates from the server and reports
 * back through the OnServerInfos callbacks. Both stages write into the shared totDatesList and
 * totPedometerMap, keyed by each record's date string, and onGetInfoFinish sorts, trims and
 * redraws the chart from them. The target dialog sends its value as a general setting, separately
 * from the step data.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;
import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.LineChart;
import linktop.bw.uis.ReboundHorizontalScrollView;
import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.TextSpanUtils;
import utils.db.PedometerDBManager;
import utils.db.PedometerDbTask;
import utils.nets.GeneralSettingManager;
import utils.nets.PedometerTask;
import utils.objects.Pedometer;

public class PedometerActivity extends BaseActivity implements PedometerTask.OnServerInfos, PedometerDbTask.GetPedometerDbResult {

    private TextView tvSteps;
    private TextView tvRank;
    private LineChart mLineChart;
    private ReboundHorizontalScrollView hScroll;

    /**
     * Dates in chart order. It can hold the same date more than once when onUpdateHistoryInfo
     * appends it again, which is why trimming removes every copy of a date.
     */
    private ArrayList<String> totDatesList = new ArrayList<>();
    /**
     * One record per date string; a later put for the same date replaces the earlier record.
     */
    private HashMap<String, Pedometer> totPedometerMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pedometer);
        initToolbar();

        tvSteps = (TextView) findViewById(R.id.tv_steps);
        tvRank = (TextView) findViewById(R.id.tv_rank_result);
        hScroll = (ReboundHorizontalScrollView) findViewById(R.id.hScrollView);
        mLineChart = (LineChart) findViewById(R.id.line_chart);

        Button btn = (Button) findViewById(R.id.btn);
        // Shown only when the current device is bound to this user and DevListUtil reports it as
        // PT80.
        btn.setVisibility(BearApplication.getInstance().isBindDev(BearApplication.deviceId) &&
                DevListUtil.isPT80(BearApplication.deviceId) ? View.VISIBLE : View.GONE);

        // The rank line starts at 0% until a record arrives.
        tvRank.setText(getRankSpanStr(0));

        mLineChart.setDrawDotLine(true);
        mLineChart.setShowPopup(1);

        // Stored records are loaded first; the DB callbacks then decide which dates the server is
        // asked for.
        PedometerDbTask task = new PedometerDbTask(this);
        task.setOnGetPedometerDbResult(this);
        task.execute();

    }

    /**
     * Fills the rank sentence with, for example, "37%" and hands the bare "37" to TextSpanUtils,
     * which builds the span; the 1 and 20 are passed through as given.
     */
    private SpannableStringBuilder getRankSpanStr(int rankNum) {
        return TextSpanUtils.getSpanString(String.format(getString(R.string.your_baby_have_beated),
                rankNum + "%"), String.valueOf(rankNum), 1, 20);
    }

    private void initToolbar() {
        setToolbar(-1, -11, "default", getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.pedometer), null);
    }

    @Override
    public void onGetStatus(int status) {
        LogUtils.e("getStatus", status + "");
        // Any status other than 200 only raises a network toast; data already on screen stays.
        if (status != 200) {
            ToastUtil.show(getBaseContext(), R.string.check_net);
        }
    }

    @Override
    public void onUpdateHistoryInfo(boolean isUpDateList, String date, Pedometer pedometer) {
        // The flag decides whether the date is appended to the ordered list, while the map is
        // always updated. A repeated date sent with the flag set therefore appears twice in the
        // list but once in the map.
        if (isUpDateList) totDatesList.add(date);
        totPedometerMap.put(date, pedometer);

    }

    @Override
    public void onGetTodayInfo(int tag, Pedometer pedometer) {
        LogUtils.e("getResults", pedometer.toString());
        String message = "";
        // Tags 1 and 2 only queue a toast and leave the headline unchanged; every other tag shows
        // this record's steps and rank.
        switch (tag) {
            case 1:
                message = getString(R.string.date_ill);
                break;
            case 2:
                message = getString(R.string.device_unbind);
                break;
            default:
                upDateUI(pedometer);
                break;
        }
        String date = pedometer.getDate();
        // The record is stored even for tags 1 and 2 as long as its date is non-empty. contains()
        // keeps today from being listed twice when it also came from the DB.
        if (!"".equals(date)) {

            totPedometerMap.put(date, pedometer);
            if (!totDatesList.contains(date)) {
                totDatesList.add(date);
            }

        }
        if (!"".equals(message)) {
            ToastUtil.show(getBaseContext(), message);
        }

    }


    @Override
    public void onGetInfoFinish() {

        // Ascending string order, so index 0 holds the smallest date string and is the first one
        // removed below.
        Collections.sort(totDatesList, new MyComparator());

        // keep at most the 90 newest dates
        int tot = totDatesList.size();
        if(tot > 90){
            // Example: 95 dates gives change = 5, so up to five passes each remove every copy of
            // the current first date. The size check ends the loop early once removing duplicates
            // has already brought the list to 90.
            int change = tot - 90;
            for(int i = 0; i < change && totDatesList.size() > 90; ++i){
                String toDelKey = totDatesList.get(0);
                totPedometerMap.remove(toDelKey);
                // Every copy of the date is dropped, so no list entry is left without a map entry.
                totDatesList.removeAll(Collections.singleton(toDelKey));
            }
        }
        // Redraws from the sorted, trimmed data once the server task reports that it is done.
        upDateChart();

    }

    /**
     * Opens a dialog prefilled with the stored gs_rundst target, or 100000 when none is stored as
     * a GS13. On confirm it uploads the new target for the current device.
     */
    public void clickSetSteps(View view) {
        GeneralSettingInf.GSobj gsObj = GeneralSettingManager.getInstance().getGeneralSetting("gs_rundst");
        int target = 100000;
        if (gsObj != null && gsObj instanceof GeneralSetting.GS13) {
            target = ((GeneralSetting.GS13) gsObj).getTarget();
        }
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle("设置目标步数");
        View view2 = LayoutInflater.from(this).inflate(R.layout.layout_set_steps, null);
        TextInputLayout til = view2.findViewById(R.id.til);
        EditText tilEditText = til.getEditText();
        if (tilEditText != null) {
            tilEditText.setText(String.valueOf(target));
            tilEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String target = s.toString();
                    if (!TextUtils.isEmpty(target)) {
                        int maxTarget = 100000;
                        // A value above 100000 is replaced with 100000. The setText fires this
                        // watcher again, which now sees 100000, not above the limit, and stops.
                        if (Integer.parseInt(target) > maxTarget) {
                            String maxTargetStr = String.valueOf(maxTarget);
                            tilEditText.setText(maxTargetStr);
                        }
                    }
                    // Any edit clears an error set by the confirm button.
                    til.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        dialog.setCustomView(view2);

        dialog.setNegativeButton(null);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tilEditText != null) {
                    String target = tilEditText.getText().toString();
                    // Empty or non-positive input keeps the dialog open with an error, so only a
                    // positive value is ever sent.
                    if (TextUtils.isEmpty(target)) {
                        til.setError("请输入目标步数");
                        return;
                    }
                    int step = Integer.parseInt(target);
                    if (step <= 0) {
                        til.setError("目标步数不能为0步");
                        return;
                    }
                    GeneralSetting gs = new GeneralSetting();
                    GeneralSetting.GS13 gs13 = gs.new GS13("gs_rundst", Integer.parseInt(target));
                    // The result arrives through the listener. A successful put shows a toast, and
                    // a failed put or upload shows a retry toast; a successful upload is only
                    // logged.
                    GeneralSettingManager.getInstance().setupGeneralSettings(getBaseContext(), BearApplication.deviceId,
                            gs13, new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {
                                @Override
                                public void onPutGeneralSetSuccess() {
                                    Log.e(GeneralSettingManager.class.getSimpleName(),"onPutGeneralSetSuccess");
                                    ToastUtil.show(getBaseContext(), "设置目标步数成功");
                                }

                                @Override
                                public void onPutGeneralSetFailed() {
                                    Log.e(GeneralSettingManager.class.getSimpleName(),"onPutGeneralSetFailed");
                                    ToastUtil.show(getBaseContext(), "设置目标步数失败，请重试！");
                                }

                                @Override
                                public void onGeneralSettingUploadFailed() {
                                    Log.e(GeneralSettingManager.class.getSimpleName(),"onGeneralSettingUploadFailed");
                                    ToastUtil.show(getBaseContext(), "设置目标步数失败，请重试！");
                                }

                                @Override
                                public void onGeneralSettingUploadSuccess() {
                                    Log.e(GeneralSettingManager.class.getSimpleName(),"onGeneralSettingUploadSuccess");
                                }
                            });
                }
                // Closes as soon as the request has been started, without waiting for the
                // listener.
                dialog.dismiss();
            }
        });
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
    public void onGetEmptyDbResult() {
        // With nothing stored, all of the last seven days, today included, are requested from the
        // server.
        updatePedometerFromServer(get7DatesList());
    }

    @Override
    public void onGetDbResult(ArrayList<Pedometer> pedometerArrayList, int size) {
        Pedometer pedometer = null;
        for (int i = 0; i < size; ++i) {
            Pedometer ped = pedometerArrayList.get(i);
            // The last record in the DB list drives the headline steps and rank.
            if (i == size - 1) pedometer = ped;

            String date = ped.getDate();

            totDatesList.add(date);
            totPedometerMap.put(date, ped);

        }

        // Stored data is drawn at once, before the server answers.
        upDateUI(pedometer);
        upDateChart();

        // request only the past dates not yet stored locally; today is always requested
        ArrayList<String> totDatesList = get7DatesList();
        PedometerDBManager dbManager = PedometerDBManager.getInstance(this);
        // The local list shadows the field, so the field keeps the DB dates. Starting at 1 keeps
        // index 0, today. After a removal, i = 0 followed by ++i restarts the scan at 1, because
        // the later dates have shifted down.
        for (int i = 1; i < totDatesList.size(); ++i) {
            String date = totDatesList.get(i);
            int result = dbManager.checkSqlDate(BearApplication.deviceId, date);
            if (result == 1) {
                totDatesList.remove(date);
                i = 0;
            }

        }
        updatePedometerFromServer(totDatesList);

    }

    /**
     * Each call starts a new PedometerTask for the given dates, with its callbacks coming back to
     * this activity.
     */
    private void updatePedometerFromServer(ArrayList<String> datesList) {
        PedometerTask task = new PedometerTask(this, datesList);
        task.setOnGetServerInfos(this);
        task.execute();

    }

    /**
     * Builds the x labels and step values from totDatesList in its current order. It relies on
     * every listed date having an entry in totPedometerMap.
     */
    private void upDateChart() {

        if (totPedometerMap.isEmpty()) return;
        ArrayList<String> listDates = new ArrayList<>();
        ArrayList<Integer> listSteps = new ArrayList<>();

        int tot = totDatesList.size();
        String date;
        int step;
        boolean canDel = false;
        for (int i = 0; i < tot; i++) {
            String key = totDatesList.get(i);

            Pedometer pedometer = totPedometerMap.get(key);
            date = pedometer.getDate();
            step = pedometer.getSteps();

            // A date longer than five characters loses its first five for the label. A shorter
            // date is kept whole and switches on the duplicate pass below.
            if (date.length() > 5) {
                date = date.substring(5, date.length());
            } else canDel = true;

            listDates.add(date);
            listSteps.add(step);

        }

        // drop repeated dates and delete them from the database
        if (canDel) {
            boolean isHasDel = false;
            int delIndex = -1;
            for (int i = 0; i < listDates.size(); i++) {
                for (int j = i + 1; j < listDates.size(); j++) {
                    String dateStr = listDates.get(i);
                    // On a match, entry i is removed and the later copy is kept. The stored record
                    // is deleted only when the label itself is a map key, that is, an untrimmed
                    // date.
                    if (dateStr.equals(listDates.get(j))) {
                        isHasDel = true;
                        delIndex = i;
                        listDates.remove(i);
                        listSteps.remove(i);
                        if (totPedometerMap.containsKey(dateStr)) {
                            PedometerDBManager dbManager = PedometerDBManager.getInstance(this);
                            dbManager.delete(BearApplication.deviceId, totPedometerMap.get(dateStr));
                        }
                    }
                }

                if (isHasDel) {
                    isHasDel = false;
                    // Setting i to delIndex - 1 makes the loop's i++ revisit delIndex, where the
                    // next entry has shifted in.
                    i = delIndex - 1;
                }
            }
        }

        // The chart takes a list of series; only one series, the steps, is supplied.
        ArrayList<ArrayList<Integer>> dataLists = new ArrayList<>();
        dataLists.add(listSteps);

        mLineChart.setBottomTextList(listDates);
        mLineChart.setDataList(dataLists, hScroll);

    }


    /**
     * Sets the headline from a single record; callers must pass a non-null record.
     */
    private void upDateUI(Pedometer pedometer) {
        int steps = pedometer.getSteps();
        int rankNum = pedometer.getRank();

        tvSteps.setText(String.valueOf(steps));

        SpannableStringBuilder spannableStringBuilder = getRankSpanStr(rankNum);
        tvRank.setText(spannableStringBuilder);

    }


    /**
     * Returns today first, then six earlier days, each 86400000 ms (one day) before the previous
     * one. For example, index 3 is now minus 259200000 ms. ConvertUtil.convertToHistory formats
     * each instant.
     */
    private ArrayList<String> get7DatesList() {
        ArrayList<String> datesList = new ArrayList<>();
        long time = 0;
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                time = System.currentTimeMillis();
            } else {
                time = time - 86400000L;
            }
            datesList.add(ConvertUtil.convertToHistory(time));
        }
        return datesList;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the same order as String.compareTo, with the result clamped to -1, 0 or 1.
     */
    private class MyComparator implements Comparator<String> {

        @Override
        public int compare(String date01, String date02) {

            int result = date01.compareTo(date02);
            if (result > 0) {
                return 1;
            }
            if (result < 0) {
                return -1;
            }
            return 0;
        }
    }

}
