/*
 * A SwipeRefreshLayout that can be switched off and that yields touch gestures to a linked
 * ViewGroup once that ViewGroup has scrolled; both constructors color the spinner with the app
 * base color.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.jdkids.R;

import utils.common.LogUtils;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Optional scrolling content; when it is null, interception falls back to SwipeRefreshLayout
     * unchanged.
     */
    private ViewGroup viewGroup;
    private boolean isCanSwipe = true;

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
        setColorSchemeResources(R.color.base_color);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.base_color);
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * Returning false lets children keep the gesture. With swipe disabled nothing is intercepted.
     * At scrollY 0 or 1 the normal pull-to-refresh check runs, while at scrollY 2 or more the
     * touch goes to the content, so it scrolls instead of refreshing.
     */
    @Override

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        if (!isCanSwipe) {
            return false;
        }

        if (viewGroup != null) {
            if (viewGroup.getScrollY() > 1) {
                return false;
            } else {
                return super.onInterceptTouchEvent(motionEvent);
            }
        } else {
            return super.onInterceptTouchEvent(motionEvent);
        }

    }

    public void setCanSwipe(boolean canSwipe) {
        isCanSwipe = canSwipe;
        LogUtils.e("isCanSwipe", "" + isCanSwipe);
    }
}
