package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose content can be dragged a little past either end and springs back
 * when let go.
 */
public class ReboundHorizontalScrollView extends HorizontalScrollView {
    /** Share of the finger's travel the content follows once past an end. */
    private static final float DAMPING = 0.4f;
    private static final int MAX_OFFSET_DP = 80;
    private static final int REBOUND_DURATION = 300;

    private float mLastX;

    public ReboundHorizontalScrollView(Context context) {
        super(context);
    }

    public ReboundHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                child.animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX;
                mLastX = ev.getX();
                float offset = child.getTranslationX();
                boolean pastLeft = !canScrollHorizontally(-1) && dx > 0;
                boolean pastRight = !canScrollHorizontally(1) && dx < 0;
                if (offset != 0 || pastLeft || pastRight) {
                    float next = offset + dx * DAMPING;
                    // Dragging back never carries the content past its resting place.
                    if ((offset > 0 && next < 0) || (offset < 0 && next > 0)) {
                        next = 0;
                    }
                    float max = MAX_OFFSET_DP * getResources().getDisplayMetrics().density;
                    next = Math.max(-max, Math.min(max, next));
                    child.setTranslationX(next);
                    if (next != 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child.getTranslationX() != 0) {
                    child.animate().translationX(0).setDuration(REBOUND_DURATION)
                            .setInterpolator(new DecelerateInterpolator()).start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
