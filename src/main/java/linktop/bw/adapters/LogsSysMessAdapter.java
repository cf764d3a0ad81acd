/*
 * Feeds a pinned-section list of PushMessage rows, where items of type date become date headers
 * and all others become message entries with a title, a time and the message text. In edit mode
 * each entry shows a checkbox, and setChoice keeps each item's choice flag and a running selected
 * count in step, reporting through isAllcheckListen whether all entries are selected. listSize
 * from getCount and datanum from countDatanum have to be set before the first selection change.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import linktop.bw.uis.PinnedSectionListView;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.objects.PushMessage;

public class LogsSysMessAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private boolean editor; // 通知是否切换到编辑模式
    private int listSize; // list长度
    private ArrayList<PushMessage> list;
    private Context mContext;
    private int datanum; // 模块数
    private int itemChoiceIndex;
    private isAllcheckListen listen;

    public LogsSysMessAdapter(Context context) {
        mContext = context;
    }

    public void setList(ArrayList<PushMessage> list, boolean allcheck) {
        this.list = list;
        // countDatanum below recomputes the selected count from the items' own choice flags, so
        // the selection state comes from the items.
        if (allcheck) itemChoiceIndex = listSize - datanum;
        else itemChoiceIndex = 0;
        countDatanum();
    }

    public void countDatanum() {
        datanum = 0;
        itemChoiceIndex = 0;
        for (PushMessage item : list) {
            // getType is called on each item, so a null type throws here as well as in getView.
            if (item.getType().equals("date")) datanum++;
            if (item.isChoice()) itemChoiceIndex++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Date items map to view type 1 and every other type to 0, matching the two types declared
        // below.
        if (getItem(position).getType().equals("date")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        if (null != list) listSize = list.size();
        return listSize;
    }

    @Override
    public PushMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void showDel(boolean del) {
        editor = del;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // An empty list yields a null row view.
        if (list.size() < 1) return null;
        PushMessage item = list.get(position);// 获取当前listview对象
        String type = item.getType();
        boolean ischeck = item.isChoice();
        View view;

        if (type.equals("date")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_logs_date_item, parent, false);
            TextView date = view.findViewById(R.id.remotemonitor_tv_date);
            // The header text is the item's time converted to a date string, while entries use
            // convertToTime on the same value.
            date.setText(ConvertUtil.convertToDate(item.getDateTime()));// 设置时间
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_logs_sysmess_item, parent, false);
            TextView desc = view.findViewById(R.id.logs_locate_title);
            TextView details = view.findViewById(R.id.logs_locate_details);
            View linearLayout = view.findViewById(R.id.linearlayout);
            final CheckBox cb_del = view.findViewById(R.id.logs_cb_del);
            cb_del.setChecked(ischeck);// 是否选中
            // In edit mode a tap anywhere on the row layout toggles the checkbox and the selection
            // together.
            if (editor) {
                cb_del.setVisibility(View.VISIBLE);
                linearLayout.setOnClickListener(new View.OnClickListener() {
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
            }

            cb_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean ischeck = cb_del.isChecked();
                    setChoice(position, ischeck);
                }
            });

            String mTimeIntervalStr = ConvertUtil.convertToTime(item.getDateTime());// 设置时间
            String spannableString;
            // Upgrade notices get an extra line after the message saying the package is downloaded
            // and a tap starts the remote upgrade.
            if (item.getType().equals("upgrade_available")) {
                spannableString  = mTimeIntervalStr + " " + item.getMessage() + "\n\r升级包已下载完成，点击开始远程升级  》";
            } else {
                spannableString = mTimeIntervalStr + " " + item.getMessage();
            }
            details.setText(spannableString);
            desc.setText(item.getTitle());// 设置标题
        }
        return view;
    }

    //设备全选，非全选
    private void setChoice(int position, boolean ischeck) {
        list.get(position).setChoice(ischeck);
        if (ischeck) itemChoiceIndex++;
        else itemChoiceIndex--;

        LogUtils.e("", "itemChoiceIndex: " + itemChoiceIndex + ", datanum: " + datanum + ", listSize: " + listSize);
        // With listSize 6 and datanum 2, the fourth ticked entry makes the count 4, equal to 6
        // minus 2, so the listener gets true; unticking one then gives false. The listener is
        // called without a null check.
        if (itemChoiceIndex == listSize - datanum) {
            listen.isAllcheck(true);
        } else {
            listen.isAllcheck(false);
        }
    }

    /**
     * 设置全选否选监听器
     */
    public void setOnisAllcheck(isAllcheckListen isAllcheck) {
        this.listen = isAllcheck;
    }

    public interface isAllcheckListen {
        public void isAllcheck(boolean isCheck);
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // True only for the argument 1, the number getItemViewType returns for date rows.
        return position == 1;
    }
}
