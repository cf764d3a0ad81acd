/*
 * Shows a dialog for picking repeat settings from a bit string in which each '1' character marks a
 * selected position. setRepeat turns the string into an int array and a list of choice items.
 * onItemClick keeps the array, the items and the weeks string in step, and getWeeks returns the
 * result. The first list entry is selected exactly when no bit is 1. setRepeat must run before any
 * click, because onItemClick reads weeksArray.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.LayoutAlarmClockRepeatBinding;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.adapters.BindingRecyclerAdapter;

import utils.objects.ChoiceItem;

public class RepeatDialog implements CustomRecyclerView.RecyclerItemClickListener {

    private final Context mContext;
    private final BaseDialog dialog;
    private final BindingRecyclerAdapter<ChoiceItem> adapter;
    private final List<ChoiceItem> list = new ArrayList<>();
    /**
     * Latest bit string, rebuilt from weeksArray after every click.
     */
    private String weeks;
    /**
     * One int per character of weeks, in the same order; list item i (i ≥ 1) maps to
     * weeksArray[length - i], so the list walks the string from its end.
     */
    private int[] weeksArray;

    public RepeatDialog(Context context) {
        mContext = context;

        dialog = new BaseDialog(context);
        dialog.setTitle("提醒周期");

        LayoutAlarmClockRepeatBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.layout_alarm_clock_repeat, null, false);
        adapter = new BindingRecyclerAdapter<>(mContext, R.layout.item_alarm_clock_repeat);
        binding.setAdapter(adapter);
        binding.setItemClick(this);

        dialog.setCustomView(binding.getRoot());
    }

    public void setRepeat(String weeks) {
        String[] repeat = mContext.getResources().getStringArray(R.array.select_repeat_list);

        this.weeks = weeks;
        // The array length follows the string, but onItemClick indexes it as 7 - position, so
        // seven characters are expected.
        weeksArray = new int[weeks.length()];
        boolean chooseAll = true;
        for (int j = weeks.length() - 1; j >= 0; j--) {
            weeksArray[j] = weeks.charAt(j) == '1' ? 1 : 0;

            Log.e("weeksArray", "weeksArray[" + j + "] = " + weeksArray[j]);

            if (weeksArray[j] == 1) chooseAll = false;
        }

        for (int i = 0; i < repeat.length; i++) {
            if (chooseAll) {
                list.add(new ChoiceItem(repeat[i], i == 0));
            } else {
                // For "0000011", item 1 reads weeksArray[6] = 1 and item 2 reads weeksArray[5] =
                // 1; item 0 stays unselected because a 1 was found.
                list.add(new ChoiceItem(repeat[i], i != 0 && weeksArray[weeksArray.length - i] == 1));
            }
        }
        adapter.setItems(list);
    }

    public void show(View.OnClickListener positive) {
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(positive);
    }

    @Override
    public void onItemClick(View view, int position) {
        ChoiceItem item = adapter.getItem(position);
        boolean isChoice = !item.isChoice();
        item.setChoice(isChoice);

        StringBuilder weeksStr = new StringBuilder();
        // Toggling the first entry writes the same bit to every position: selecting it clears all
        // bits to 0 and deselects items 1..n, while deselecting it sets every bit to 1 and selects
        // those items.
        if (position == 0) {
            for (int i = 0; i < weeksArray.length; i++) {
                weeksArray[i] = isChoice ? 0 : 1;
                adapter.getItem(i + 1).setChoice(!isChoice);
                weeksStr.append(weeksArray[i]);
            }
        } else {
            // Same reversed mapping as in setRepeat: position 1 writes the last bit and position 7
            // the first.
            weeksArray[7 - position] = isChoice ? 1 : 0;
            boolean isEmpty = true;
            for (int weeksBinarySystem : weeksArray) {
                weeksStr.append(weeksBinarySystem);

                if (weeksBinarySystem == 1) {
                    isEmpty = false;
                }
            }
            // The first entry follows the bits and is selected only when every bit ended up 0.
            adapter.getItem(0).setChoice(isEmpty);
        }

        weeks = weeksStr.toString();
        Log.e("setRepeatDescribe", "weeks:" + weeks);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public String getWeeks() {
        return weeks;
    }
}
