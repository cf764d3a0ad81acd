package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart of one or more series of whole numbers (such as daily steps) over a row of bottom
 * labels (such as dates), oldest on the left. Points sit a fixed distance apart, so a long series
 * makes the chart wider than the screen: it is meant to sit inside a horizontal scroll view, which
 * setDataList scrolls to the newest point.
 */
public class LineChart extends View {
    /** setShowPopup: a value bubble over every point. */
    private static final int SHOW_POPUPS_ALL = 1;
    /** setShowPopup: bubbles only over each series' highest and lowest points. */
    private static final int SHOW_POPUPS_MAXMIN_ONLY = 2;

    private static final int[] SERIES_COLORS = {
            Color.parseColor("#ff8a3d"), Color.parseColor("#3d9bff"), Color.parseColor("#34b36b")};

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint popupTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF popupRect = new RectF();

    private boolean drawDotLine;
    private int showPopupType = SHOW_POPUPS_ALL;
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<>();

    private final float pointSpacing;
    private final float sideMargin;
    private final float topMargin;
    private final float bottomMargin;
    private final float dotRadius;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        pointSpacing = 56 * density;
        sideMargin = 32 * density;
        topMargin = 36 * density;
        bottomMargin = 28 * density;
        dotRadius = 4 * density;

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.LTGRAY);
        dashPaint.setStrokeWidth(1 * density);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(1 * density);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        popupTextPaint.setColor(Color.WHITE);
        popupTextPaint.setTextAlign(Paint.Align.CENTER);
        popupTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Dashed vertical lines from each point down to the axis.
     */
    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    /**
     * 1: a value bubble over every point; 2: over each series' highest and lowest points only;
     * anything else: no bubbles.
     */
    public void setShowPopup(int popupType) {
        this.showPopupType = popupType;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList != null ? bottomTextList : new ArrayList<String>();
        requestLayout();
        invalidate();
    }

    /**
     * Each inner list is one series, its values in the order of the bottom labels. The scroll
     * view, if given, is scrolled to the right end, where the newest point is.
     */
    public void setDataList(ArrayList<ArrayList<Integer>> dataLists, final ReboundHorizontalScrollView scrollView) {
        this.dataLists = dataLists != null ? dataLists : new ArrayList<ArrayList<Integer>>();
        requestLayout();
        invalidate();
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    private int pointCount() {
        int n = bottomTextList.size();
        for (ArrayList<Integer> series : dataLists) {
            if (series != null) n = Math.max(n, series.size());
        }
        return n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = pointCount();
        int content = (int) (getPaddingLeft() + getPaddingRight() + 2 * sideMargin + Math.max(0, n - 1) * pointSpacing);
        // At least as wide as the screen area it was given (or the parent, inside a scroll view).
        int available = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && getParent() instanceof View) {
            available = ((View) getParent()).getWidth();
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? available : Math.max(content, available);
        int defaultHeight = (int) (200 * density);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float xOf(int index) {
        return getPaddingLeft() + sideMargin + index * pointSpacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float axisY = getHeight() - getPaddingBottom() - bottomMargin;
        float top = getPaddingTop() + topMargin;
        canvas.drawLine(getPaddingLeft(), axisY, getWidth() - getPaddingRight(), axisY, axisPaint);

        for (int i = 0; i < bottomTextList.size(); i++) {
            String label = bottomTextList.get(i);
            if (label != null) {
                canvas.drawText(label, xOf(i), getHeight() - getPaddingBottom() - bottomMargin / 3, labelPaint);
            }
        }

        int max = 0;
        for (ArrayList<Integer> series : dataLists) {
            if (series == null) continue;
            for (Integer v : series) {
                if (v != null) max = Math.max(max, v);
            }
        }
        // The highest value reaches the top margin; an all-zero chart keeps its line on the axis.
        float scale = max > 0 ? (axisY - top) / max : 0;

        for (int s = 0; s < dataLists.size(); s++) {
            ArrayList<Integer> series = dataLists.get(s);
            if (series == null || series.isEmpty()) continue;
            int color = SERIES_COLORS[s % SERIES_COLORS.length];
            linePaint.setColor(color);
            dotPaint.setColor(color);
            popupPaint.setColor(color);

            int maxIndex = 0, minIndex = 0;
            for (int i = 0; i < series.size(); i++) {
                if (value(series, i) > value(series, maxIndex)) maxIndex = i;
                if (value(series, i) < value(series, minIndex)) minIndex = i;
            }

            float prevX = 0, prevY = 0;
            for (int i = 0; i < series.size(); i++) {
                float x = xOf(i);
                float y = axisY - value(series, i) * scale;
                if (drawDotLine) {
                    canvas.drawLine(x, y, x, axisY, dashPaint);
                }
                if (i > 0) {
                    canvas.drawLine(prevX, prevY, x, y, linePaint);
                }
                prevX = x;
                prevY = y;
            }
            for (int i = 0; i < series.size(); i++) {
                float x = xOf(i);
                float y = axisY - value(series, i) * scale;
                canvas.drawCircle(x, y, dotRadius, dotPaint);
                boolean popup = showPopupType == SHOW_POPUPS_ALL
                        || (showPopupType == SHOW_POPUPS_MAXMIN_ONLY && (i == maxIndex || i == minIndex));
                if (popup) {
                    drawPopup(canvas, String.valueOf(value(series, i)), x, y);
                }
            }
        }
    }

    private static int value(ArrayList<Integer> series, int i) {
        Integer v = series.get(i);
        return v == null ? 0 : v;
    }

    private void drawPopup(Canvas canvas, String text, float x, float y) {
        float textWidth = popupTextPaint.measureText(text);
        Paint.FontMetrics fm = popupTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float padH = 6 * density, padV = 3 * density;
        float bottom = y - dotRadius - 4 * density;
        popupRect.set(x - textWidth / 2 - padH, bottom - textHeight - 2 * padV, x + textWidth / 2 + padH, bottom);
        canvas.drawRoundRect(popupRect, 4 * density, 4 * density, popupPaint);
        canvas.drawText(text, x, popupRect.bottom - padV - fm.descent, popupTextPaint);
    }
}
