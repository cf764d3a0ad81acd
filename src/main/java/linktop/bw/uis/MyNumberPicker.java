package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker whose listeners receive the MyNumberPicker itself, and which can tell the text
 * shown for the current value.
 */
public class MyNumberPicker extends NumberPicker {

    public interface OnScrollListener {
        /**
         * scrollState is one of NumberPicker.OnScrollListener's states; 0 is idle.
         */
        void onScrollStateChange(MyNumberPicker myNumberPicker, int scrollState);
    }

    public interface OnValueChangeListener {
        void onValueChange(MyNumberPicker picker, int oldVal, int newVal);
    }

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        if (listener == null) {
            super.setOnScrollListener(null);
            return;
        }
        super.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onScrollStateChange(MyNumberPicker.this, scrollState);
            }
        });
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(MyNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * The text shown for the current value: its displayed value when setDisplayedValues was
     * used, else the number itself.
     */
    public String getCurValue() {
        String[] displayed = getDisplayedValues();
        int index = getValue() - getMinValue();
        if (displayed != null && index >= 0 && index < displayed.length) {
            return displayed[index];
        }
        return String.valueOf(getValue());
    }
}
