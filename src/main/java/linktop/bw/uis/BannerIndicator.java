package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a pager, one per page; a filled dot slides between them as the pages are
 * swiped, following setPageScrollOffset.
 */
public class BannerIndicator extends View {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private int mPages;
    private int mPosition;
    private float mOffset;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mSpacing = 16 * density;
        mDotPaint.setColor(Color.parseColor("#66999999"));
        mSelectedPaint.setColor(Color.parseColor("#ff8a3d"));
    }

    public void setPages(int pages) {
        mPages = Math.max(0, pages);
        mPosition = 0;
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * position is the page on the left of the swipe, offset how far (0 to 1) the next page has
     * come in, as ViewPager's onPageScrolled gives them.
     */
    public void setPageScrollOffset(int position, float offset) {
        mPosition = position;
        mOffset = offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + (mPages > 0 ? (mPages - 1) * mSpacing + 2 * mRadius : 0));
        int wantedH = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPages <= 0) return;
        float rowWidth = (mPages - 1) * mSpacing;
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mPages; i++) {
            canvas.drawCircle(startX + i * mSpacing, cy, mRadius, mDotPaint);
        }
        float selected = Math.max(0, Math.min(mPages - 1, mPosition + mOffset));
        canvas.drawCircle(startX + selected * mSpacing, cy, mRadius, mSelectedPaint);
    }
}
