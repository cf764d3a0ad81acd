package linktop.bw.uis;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section being scrolled through pinned at its top. Which
 * rows are headers is told by the adapter through PinnedSectionListAdapter, by view type; the
 * next header pushes the pinned one up as it arrives.
 */
public class PinnedSectionListView extends ListView {

    /**
     * An adapter whose rows of some view types are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Called with a view type from getItemViewType; true means rows of that type are
         * headers.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener mDelegateScrollListener;
    /** Copy of the current section's header, drawn over the list; null when nothing is pinned. */
    private View mPinnedView;
    private int mPinnedPosition = -1;
    /** Zero or negative: how far the next header has pushed the pinned one up. */
    private int mTranslateY;

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            destroyPinnedView();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            destroyPinnedView();
            requestLayout();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        super.setOnScrollListener(mOnScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mOnScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(mOnScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps its own listener to follow the sections and passes every call on.
        mDelegateScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(mDataObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        destroyPinnedView();
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updatePinnedView(getFirstVisiblePosition(), getChildCount());
    }

    private boolean isHeader(ListAdapter adapter, int position) {
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisible, int visibleCount) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || adapter.getCount() == 0
                || visibleCount == 0 || getChildCount() == 0 || firstVisible >= adapter.getCount()) {
            destroyPinnedView();
            return;
        }
        int section = -1;
        for (int p = firstVisible; p >= 0; p--) {
            if (isHeader(adapter, p)) {
                section = p;
                break;
            }
        }
        // Nothing to pin before the first header, nor while the header itself is fully in view.
        if (section < 0 || (section == firstVisible && getChildAt(0).getTop() >= getListPaddingTop())) {
            destroyPinnedView();
            return;
        }
        if (mPinnedView == null || mPinnedPosition != section) {
            createPinnedView(adapter, section);
        }
        mTranslateY = 0;
        int pinnedBottom = getListPaddingTop() + mPinnedView.getHeight();
        int count = Math.min(visibleCount, getChildCount());
        for (int i = 1; i < count; i++) {
            int p = firstVisible + i;
            if (p < adapter.getCount() && isHeader(adapter, p)) {
                int top = getChildAt(i).getTop();
                if (top < pinnedBottom) {
                    mTranslateY = top - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(ListAdapter adapter, int position) {
        View view = adapter.getView(position, mPinnedView, this);
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
    }

    private void destroyPinnedView() {
        if (mPinnedView != null) {
            mPinnedView = null;
            mPinnedPosition = -1;
            mTranslateY = 0;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            int save = canvas.save();
            canvas.clipRect(getListPaddingLeft(), getListPaddingTop(),
                    getListPaddingLeft() + mPinnedView.getWidth(), getListPaddingTop() + mPinnedView.getHeight());
            canvas.translate(getListPaddingLeft(), getListPaddingTop() + mTranslateY);
            mPinnedView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
