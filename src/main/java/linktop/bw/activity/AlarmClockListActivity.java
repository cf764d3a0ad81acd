/*
 * Shows a device's alarm clocks in a pull-to-refresh list and keeps it in step with
 * DevAlarmManager, whose shared list is the local copy that this screen reads and edits. On create
 * the adapter is first filled from that cached list, and then onRefresh fetches a fresh one.
 * Editing and adding open AlarmClockEditorActivity, and its result reloads the cached list.
 * Toggling and deleting post through the manager and undo the local change when the post does not
 * succeed, and back returns the current alarm count to the caller.
 */
package linktop.bw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.ActivityAlarmClockListBinding;

import java.util.List;

import linktop.bw.adapters.BindingRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.CustomRecyclerView;
import linktop.bw.uis.MySwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.nets.DevAlarmManager;
import utils.objects.AlarmClock;
import utils.viewholders.BindingViewHolder;

/**
 * Acts as the row click, row long-click and swipe-refresh listener, and all three are wired in
 * onCreate.
 */
public class AlarmClockListActivity extends BaseActivity implements CustomRecyclerView.RecyclerItemClickListener, CustomRecyclerView.RecyclerItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The toolbar's add listener is installed before this field is assigned, which is why that
     * listener checks it for null.
     */
    private AlarmClockAdapter adapter;
    private MySwipeRefreshLayout srl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        ActivityAlarmClockListBinding binding = setBindingContentLayout(R.layout.activity_alarm_clock_list);

        binding.setAdapter(adapter = new AlarmClockAdapter(this));
        binding.setIsEmpty(adapter.isEmpty());
        binding.setItemClick(this);
        binding.setItemLongClick(this);

        srl = binding.srl;
        srl.setOnRefreshListener(this);
        // Shows the cached list at once, and onRefresh then replaces it with the fetched one;
        // onRefresh uses srl, so this call must come after srl is assigned.
        adapter.setItems(DevAlarmManager.getInstance().getList());
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result codes 11 and 22 reload the adapter from the manager's list; any other code,
        // including a cancelled editor, leaves the rows as they are.
        if (resultCode == 11 || resultCode == 22) {
            adapter.setItems(DevAlarmManager.getInstance().getList());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row adapter over AlarmClock items using the item_alarm_clock layout; its private constructor
     * means only this activity creates it.
     */
    public class AlarmClockAdapter extends BindingRecyclerAdapter<AlarmClock> {

        private AlarmClockAdapter(Context context) {
            super(context, R.layout.item_alarm_clock);
        }

        @Override
        public void onBindViewHolder(BindingViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Also puts this adapter into each row's binding as variable 6, after the base class
            // has done its own binding.
            holder.binding.setVariable(6, this);
        }

        /**
         * Posts the adapter's whole list, not just item, so item's enable flag must already hold
         * the requested state, and the toast wording reads that flag. Only status 200 with a true
         * response keeps the change. A false response, status -1 or any other status falls through
         * to the toggle below, which flips the flag back.
         */
        public void onItemSwitchClick(final AlarmClock item) {
            DevAlarmManager.getInstance().post(mContext, getItems(), new DevAlarmManager.OnDevAlarmResult() {
                @Override
                protected void onPostResult(CSSResult<Integer, Boolean> result) {
                    switch (result.getStatus()) {
                        case 200:
                            if (result.getResp()) {
                                ToastUtil.show(getBaseContext(), item.isEnable() ? "开启闹钟" : "关闭闹钟");
                                return;
                            } else {
                                ToastUtil.show(getBaseContext(), item.isEnable() ? "闹钟开启失败" : "闹钟关闭失败");
                            }
                            break;
                        default:
                            ToastUtil.show(getBaseContext(), "服务器未响应，请重试");
                            break;
                        case -1:
                            ToastUtil.show(getBaseContext(), R.string.check_network);
                            break;
                    }
                    // The switch failed, so restore the previous state
                    item.setEnable(!item.isEnable());
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        AlarmClock item = adapter.getItem(position);
        Intent intent = new Intent(getBaseContext(), AlarmClockEditorActivity.class);
        // The editor receives both the index and the alarm; request code 0 is shared with the add
        // button, and onActivityResult does not look at it.
        intent.putExtra("position", position);
        intent.putExtra(AlarmClock.KEY, item);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        // Confirmation before deleting; the negative button is given a null listener.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage("是否删除闹钟？");
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the adapter but indexes the manager's list, so both must
                // hold the same order. The alarm is removed locally before the post is made.
                final AlarmClock deleteAlarmClock = DevAlarmManager.getInstance().getList().get(position);
                DevAlarmManager.getInstance().getList().remove(deleteAlarmClock);
                DevAlarmManager.getInstance().post(v.getContext(), new DevAlarmManager.OnDevAlarmResult() {
                    @Override
                    protected void onPostResult(CSSResult<Integer, Boolean> result) {
                        // Only status 200 with a true response keeps the removal and reloads the
                        // adapter. Every other outcome shows a toast and re-inserts the alarm at
                        // its old index, which leaves the adapter unchanged.
                        switch (result.getStatus()) {
                            case 200:
                                if (result.getResp()) {
                                    ToastUtil.show(getBaseContext(), "闹钟删除成功");
                                    adapter.setItems(DevAlarmManager.getInstance().getList());
                                    return;
                                } else {
                                    ToastUtil.show(getBaseContext(), "闹钟删除失败");
                                }
                                break;
                            default:
                                ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.network_busy));
                                break;
                            case -1:
                                ToastUtil.show(getBaseContext(),R.string.check_network);
                                break;
                        }
                        // Deletion failed, so put the alarm back in its place
                        DevAlarmManager.getInstance().getList().add(position, deleteAlarmClock);
                    }
                });
                // Closes the dialog right after posting, without waiting for the result.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        // Hands the caller the row count under "size", with result code 100.
        it.putExtra("size", adapter.getItemCount());
        setResult(100, it);
        finish();
    }

    private void initTitleBar() {
        setToolbar(BaseActivity.TOOL_LEFT, BaseActivity.ICON_DEFAULT, BaseActivity.TEXT_DEFAULT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setToolbar(BaseActivity.TOOL_CENTER, 0, getString(R.string.alarm_clock), null);
        setToolbar(BaseActivity.TOOL_RIGHT, R.drawable.icon_add_contact, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused once the list holds 3 alarms; for example, with 2 rows the
                // editor opens instead.
                if (adapter != null && adapter.getItemCount() == 3) {
                    ToastUtil.show(getBaseContext(),"列表的闹钟个数已达上限，无法添加！");
                    return;
                } else {
                    clickCreateNew(null);
                }
            }
        });
    }

    public void clickCreateNew(View v) {
        // Sends no extras, unlike onItemClick, so the editor receives neither a position nor an
        // alarm.
        startActivityForResult(new Intent(getBaseContext(), AlarmClockEditorActivity.class), 0);
    }

    @Override
    public void onRefresh() {
        // Shows the spinner first; only onGetResult hides it, and it also replaces the rows with
        // the fetched list.
        srl.setRefreshing(true);
        DevAlarmManager.getInstance().get(this, new DevAlarmManager.OnDevAlarmResult() {
            @Override
            protected void onGetResult(List<AlarmClock> list) {
                srl.setRefreshing(false);
                adapter.setItems(list);
            }
        });
    }
}
