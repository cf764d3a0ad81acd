/*
 * Shows a two-entry single-choice dialog for a ringtone index. setChoice fills the entries with
 * the current index marked, and onItemClick moves the mark and records the clicked position.
 * getRingtone returns that position once the positive button is used.
 */
package linktop.bw.uis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.LayoutAlarmClockRepeatBinding;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.adapters.BindingRecyclerAdapter;

import utils.objects.ChoiceItem;

public class RingtoneDialog implements CustomRecyclerView.RecyclerItemClickListener {

    private final Context mContext;
    private final BaseDialog dialog;
    private final BindingRecyclerAdapter<ChoiceItem> adapter;
    private final List<ChoiceItem> list = new ArrayList<>();

    /**
     * Index of the chosen entry, matching its list position.
     */
    private int mRingtone;

    public RingtoneDialog(Context context) {
        mContext = context;

        dialog = new BaseDialog(context);
        dialog.setTitle("铃声设置");

        LayoutAlarmClockRepeatBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.layout_alarm_clock_repeat, null, false);
        adapter = new BindingRecyclerAdapter<>(mContext, R.layout.item_alarm_clock_ringtone);
        binding.setAdapter(adapter);
        binding.setItemClick(this);

        dialog.setCustomView(binding.getRoot());
    }

    public void setChoice(int choice) {
        mRingtone = choice;
        // With choice 1, entry 0 is unmarked and entry 1 is marked; any value other than 0 or 1
        // leaves both unmarked.
        list.add(new ChoiceItem(mContext.getString(R.string.ringtone_x, 1), mRingtone == 0));
        list.add(new ChoiceItem(mContext.getString(R.string.ringtone_x, 2), mRingtone == 1));
        adapter.setItems(list);
    }

    public void show(View.OnClickListener positive) {
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(positive);
    }

    @Override
    public void onItemClick(View view, int position) {
        ChoiceItem item = adapter.getItem(position);

        mRingtone = position;
        // Clicking an already marked entry leaves it marked, so a click never deselects; otherwise
        // every other entry is cleared.
        if (!item.isChoice()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChoice(i == position);
            }
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public int getRingtone() {
        return mRingtone;
    }
}
