/*
 * A LinearLayout whose touch-interception override only delegates to LinearLayout, so it
 * intercepts exactly like a plain one; only the attribute-set constructor exists, as used for XML
 * inflation.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
