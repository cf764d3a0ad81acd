package utils.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zendatro.jdkids.R;

/**
 * A list of the seven weekdays to tick, Monday first, for choosing on which days something
 * applies. Days are read and set as a mask with Monday in bit 0 up to Sunday in bit 6 (as
 * ConvertUtil.num2day reads it).
 */
public class ValidDatesViewUtil {
    private static final int[] DAY_NAMES = new int[]{
            R.string.monday,
            R.string.tuesday,
            R.string.wednesday,
            R.string.thursday,
            R.string.friday,
            R.string.saturday,
            R.string.sunday
    };

    private final LinearLayout mView;
    private final CheckBox[] mDays = new CheckBox[7];

    public ValidDatesViewUtil(Context context) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dp2px(context, 16);
        mView.setPadding(padding, 0, padding, 0);
        for (int i = 0; i < mDays.length; i++) {
            CheckBox day = new CheckBox(context);
            day.setText(DAY_NAMES[i]);
            mView.addView(day, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDays[i] = day;
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * Ticks the days of the mask and clears the others.
     */
    public void setChecked(int mask) {
        for (int i = 0; i < mDays.length; i++) {
            mDays[i].setChecked((mask & (1 << i)) != 0);
        }
    }

    /**
     * @return whether each day is ticked, Monday (0) to Sunday (6)
     */
    public boolean[] getValidDate() {
        boolean[] result = new boolean[mDays.length];
        for (int i = 0; i < mDays.length; i++) {
            result[i] = mDays[i].isChecked();
        }
        return result;
    }
}
