/*
 * Shows the system push-message log as a pinned-section list and lets the user delete, inspect or
 * act on entries. Loading runs in a LogsSysMesTask that is given mHandler, and message 13 from it
 * carries the new list, which replaces the field list and goes to the adapter. showEditor and
 * setAllcheck turn editor mode on and set the choice flags. DelInfo then removes the chosen
 * entries from the pushmsg_table rows and from the list, and delInfo prunes date headers left
 * without entries. Tapping an entry opens a map screen with its location, or for upgrade notices
 * asks to start a remote upgrade.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.adapters.LogsSysMessAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.SQLiteDBHelper;
import utils.nets.HttpUtils;
import utils.nets.LogsSysMesTask;
import utils.objects.PushMessage;

public class LogsSysMessFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, LogsSysMessAdapter.isAllcheckListen {
    private boolean iseditor;//判断是否处于编辑模式
    private PinnedSectionListView refreshListView;
    private LogsSysMessAdapter mAdapter;
    private ImageView ivEmptyPrompt;
    private Button btn_del;
    /**
     * The same list object is passed to the adapter by the handler and by setAllcheck, so in-place
     * edits here show after notifyDataSetChanged.
     */
    private ArrayList<PushMessage> list = new ArrayList<>();
    private View layout;
    private ScrollSwipeRefreshLayout swipLayout;
    /**
     * Handles load results on the thread that created the fragment: what 12 only shows the empty
     * prompt, and what 13 carries an ArrayList<PushMessage> in obj.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    LogUtils.e("LogsSysMessFt", "DATA_EMPTY");
                    ivEmptyPrompt.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    ivEmptyPrompt.setVisibility(View.GONE);
                    // Adopting msg.obj as list keeps selection and deletion working on the same
                    // objects the adapter displays.
                    list = (ArrayList<PushMessage>) msg.obj;
                    LogUtils.e("LogsSysMessFt", "DATA_FINISH_LOAD: " + list.size());
                    ArrayList<PushMessage> objList = (ArrayList<PushMessage>) msg.obj;
                    LogUtils.e("", "DATA_FINISH_LOAD: " + objList.size());
                    // An empty result still reaches the adapter, so the old entries are replaced
                    // by nothing and the empty prompt shows.
                    if (objList.size() > 0) {
                        ivEmptyPrompt.setVisibility(View.GONE);
                    } else {
                        ivEmptyPrompt.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setList(objList, false);
                    refreshListView.setAdapter(mAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_logs, container, false);
        initUI();// 初始化控件
        initData();//初始化数据
        mAdapter = new LogsSysMessAdapter(getActivity());
        // Registers this fragment to receive the adapter's isAllcheck callbacks.
        mAdapter.setOnisAllcheck(this);
        // Stores false under key_has_unread_dynamic_msg for the current device as soon as the view
        // is built.
        SPUtils.put(getActivity(), BearApplication.deviceId, "key_has_unread_dynamic_msg", false);
        return layout;
    }

    private void initUI() {
        refreshListView = (PinnedSectionListView) layout.findViewById(R.id.pinnedSectionListView);
        refreshListView.setOnItemClickListener(this);
        ivEmptyPrompt = (ImageView) layout.findViewById(R.id.iv_empty_prompt);
        btn_del = layout.findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);
        refreshListView.setTextFilterEnabled(true);
        refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        swipLayout = (ScrollSwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
        swipLayout.setViewGroup(refreshListView);
        swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // The spinner is stopped at once; reloaded results appear through the handler
                // instead of through the refresh indicator.
                if (swipLayout.isRefreshing()) {
                    swipLayout.setRefreshing(false);
                }

                // In editor mode no reload happens, because replacing list with new objects would
                // drop the user's current choices.
                if (iseditor) {
                    return;
                }

                initData();
            }
        });

    }

    /**
     * Starts a fresh background load; results come back only through mHandler.
     */
    private void initData() {
        new LogsSysMesTask(getActivity(), mHandler).execute();
    }

    /**
     * true enters editor mode, so the adapter shows its delete selectors and the delete button
     * appears; false hides both. iseditor blocks pull-to-refresh while it is true.
     */
    public void showEditor(boolean z) {
        mAdapter.showDel(z);
        mAdapter.notifyDataSetChanged();
        if (z) {
            iseditor = true;
            btn_del.setVisibility(View.VISIBLE);
        } else {
            iseditor = false;
            btn_del.setVisibility(View.GONE);
        }
    }

    /**
     * True when list is null or has no entries; delInfo uses it to leave editor mode once
     * everything is gone.
     */
    public boolean isEmpty() {
        if (list == null || list.size() <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                DelInfo();
                break;
        }
    }

    /**
     * Counts chosen entries first, so with none chosen only a toast appears and no dialog is
     * built.
     */
    private void DelInfo() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            boolean choice = list.get(i).isChoice();
            LogUtils.e("---a", "choice: " + choice);
            if (choice) {
                count = count + 1;
            }
        }
        LogUtils.e("---b", "isEmpty: " + count);
        if (count == 0) {
            ToastUtil.show(getActivity(), "没有可删除的数据！");
            return;
        }

        // The deletion itself runs only from the dialog's positive button.
        final BaseDialog baseDialog = new BaseDialog(getActivity());
        baseDialog.setTitle("删除提示");
        baseDialog.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // i advances only when nothing is removed, because a removal shifts the next entry
                // into index i. For example, with chosen entries at 2 and 3, removing 2 moves the
                // old entry 3 into slot 2, which is then checked.
                for (int i = 0; i < list.size(); ) {
                    if (list.get(i).isChoice()) {
                        SQLiteDBHelper helper = SQLiteDBHelper.getInstance(getActivity());
                        // Single quotes are doubled so the value fits inside the SQL string
                        // literal; every row with that dateTime is deleted.
                        String dateTime = String.valueOf(list.get(i).getDateTime()).replace("'", "''");
                        helper.execSQL("delete from pushmsg_table where dateTime = '" + dateTime + "';");
                        list.remove(list.get(i));
                        LogUtils.e("---", "---");
                    } else {
                        i++;
                    }
                }
                // Runs after all removals so header pruning sees the final list; the adapter then
                // recounts and redraws.
                delInfo();
                mAdapter.countDatanum();
                mAdapter.notifyDataSetChanged();
                baseDialog.dismiss();
            }
        });
    }

    private void delInfo() {
        // Walks backwards so a removal at i never shifts entries still to be visited. A header is
        // removed when it is last or followed by another header: for [date A, msg, date B, date
        // C], C goes first as the last entry, then B (now last), and A stays above msg.
        for (int i = list.size() - 1; i >= 0; i--) {
            LogUtils.e("---", "i: " + i + "type: " + list.get(i).getType());
            if (list.get(i).getType().equals("date") && (i == list.size() - 1 || list.get(i + 1).getType().equals("date"))) {
                list.remove(i);
            }
        }

        // A single leftover entry is cleared as well.
        if (list.size() == 1) {
            list.clear();
        }

        if (list.size() == 2 && list.get(0).getType().equals("date") && list.get(1).getType().equals("date")) {
            LogUtils.e("---", "---x");
            list.clear();
        }

        // Once nothing remains, editor mode is left here and LogsActivity is told through
        // SysMessEditor(false); the cast requires the host to be a LogsActivity.
        if (isEmpty()) {
            iseditor = false;
            ivEmptyPrompt.setVisibility(View.VISIBLE);
            btn_del.setVisibility(View.GONE);
            LogsActivity logsActivity = (LogsActivity) getActivity();
            logsActivity.SysMessEditor(false);
        }
    }

    /**
     * Sets the same choice on every non-header entry, then hands the list and flag to the adapter;
     * header entries keep their flag.
     */
    public void setAllcheck(boolean isallcheck) {
        boolean b = isallcheck;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getType().equals("date")) {
                list.get(i).setChoice(b);
            }
        }
        mAdapter.setList(list, b);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter callback that forwards the all-chosen state to LogsActivity.setNoAll, which again
     * requires a LogsActivity host.
     */
    @Override
    public void isAllcheck(boolean isAll) {
        LogsActivity logsActivity = (LogsActivity) getActivity();
        logsActivity.setNoAll(isAll);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into list.
        PushMessage pushMessage = list.get(position);
        // An entry is ignored if it is null or has a null title, if it is a date header, if its
        // type is low_bat, full_bat, shutdown or upgrade_done, or if its title contains a
        // parenthesis.
        if (pushMessage == null)
            return;

        if (pushMessage.getTitle() == null)
            return;

        if (pushMessage.getType().equals("date"))
            return;

        if (pushMessage.getType().equals("low_bat"))
            return;

        if (pushMessage.getType().equals("full_bat"))
            return;

        if (pushMessage.getType().equals("shutdown"))
            return;

        if (pushMessage.getType().equals("upgrade_done"))
            return;

        if (pushMessage.getTitle().contains("("))
            return;


        // upgrade_available asks for confirmation before a remote upgrade; any other remaining
        // entry opens LogsSysMapsActivity with its coordinates, radius, time, texts and sender as
        // extras.
        if (pushMessage.getType().equals("upgrade_available")) {
            showChangeInfoDialog("确认现在进行远程升级？", pushMessage.getTitle());
        } else {
            Intent i = new Intent();
            i.setClass(getActivity(), LogsSysMapsActivity.class);
            i.putExtra("lat", pushMessage.getLatitude());
            i.putExtra("lng", pushMessage.getLongitude());
            i.putExtra("radius", pushMessage.getRange());
            i.putExtra("time", pushMessage.getDateTime());
            i.putExtra("title", pushMessage.getTitle());
            i.putExtra("message", pushMessage.getMessage());
            i.putExtra("from", pushMessage.getFrom());
            startActivity(i);
        }
    }


    /**
     * Only the positive button starts remoteUpgrade and closes the dialog.
     */
    private void showChangeInfoDialog(String info, String title) {
        final BaseDialog baseDialog = new BaseDialog(getActivity());
        baseDialog.setTitle(title);
        baseDialog.setMessage(info);
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remoteUpgrade();
                baseDialog.dismiss();
            }
        });
    }


    /**
     * Sends the upgrade request for BearApplication.deviceId off the main thread and turns the
     * reply into a toast. A null result or an unexpected status means failure and -1 means a
     * network problem. A 200 body is read as JSON whose state 0 reports success and 1 reports that
     * the version is already the latest.
     */
    private void remoteUpgrade() {
        new AsyncTask<Void, Void, CSSResult<Integer, String>>() {
            @Override
            protected CSSResult<Integer, String> doInBackground(Void... params) {
                HttpUtils httpUtils = HttpUtils.newInstance(getContext());
                return httpUtils.remoteUpgrade(BearApplication.deviceId);
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, String> cssResult) {
                super.onPostExecute(cssResult);
                if (cssResult == null) {
                    ToastUtil.show(getContext(), "命令下发失败");
                } else {
                    if (cssResult.getStatus() == 200) {
                        try {
                            JSONObject respObj = new JSONObject(cssResult.getResp());
                            // optInt returns 0 for a missing state, which takes the success
                            // branch; values other than 0 and 1 show no toast.
                            int state = respObj.optInt("state");
                            if (state == 0) {
                                ToastUtil.show(getContext(), "命令下发成功");
                            } else if (state == 1) {
                                ToastUtil.show(getContext(), "当前版本为最新版本");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (cssResult.getStatus() == -1) {
                        ToastUtil.show(getContext(), R.string.check_net);
                    } else {
                        ToastUtil.show(getContext(), "命令下发失败");
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
