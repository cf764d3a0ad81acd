// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view), which no
// registry serves. A Dialog showing the builder's layout; its options wheel is an
// android.widget.NumberPicker: the first one in that layout, or one added below it. An option's
// label is its getPickerViewText() when it has that method, else its toString().
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final View content;
    private final NumberPicker wheel;
    private final OnOptionsSelectListener selectListener;
    private List<T> options = new ArrayList<T>();

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener selectListener, boolean outSideCancelable,
                             boolean centred) {
        this.selectListener = selectListener;
        View layout = LayoutInflater.from(context).inflate(layoutRes, null);
        NumberPicker found = findWheel(layout);
        if (found != null) {
            content = layout;
            wheel = found;
        } else {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(layout);
            wheel = new NumberPicker(context);
            column.addView(wheel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content = column;
        }
        wheel.setWrapSelectorWheel(false);
        if (customListener != null) {
            customListener.customLayout(layout);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null && !centred) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static NumberPicker findWheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NumberPicker found = findWheel(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The options of the wheel; the first is selected. */
    public void setPicker(List<T> options) {
        this.options = options == null ? new ArrayList<T>() : options;
        String[] labels = new String[this.options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = labelOf(this.options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length > 0 ? labels : null);
        wheel.setValue(0);
    }

    private static String labelOf(Object option) {
        if (option == null) {
            return "";
        }
        try {
            Method text = option.getClass().getMethod("getPickerViewText");
            return String.valueOf(text.invoke(option));
        } catch (ReflectiveOperationException noSuchLabel) {
            return option.toString();
        }
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Tells the select listener which option the wheel shows (nothing when there are no options). */
    public void returnData() {
        if (selectListener != null && !options.isEmpty()) {
            selectListener.onOptionsSelect(wheel.getValue(), 0, 0, content);
        }
    }
}
