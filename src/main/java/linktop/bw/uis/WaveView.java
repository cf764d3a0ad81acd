package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A heart filled from the bottom up to a percentage, the fill's top edge drawn as a wave.
 * setProgress takes 0 to 100; values outside are clamped.
 */
public class WaveView extends View {
    private static final int HEART_COLOR = Color.parseColor("#ffd6e0");
    private static final int WAVE_COLOR = Color.parseColor("#ff5c8a");
    private static final int OUTLINE_COLOR = Color.parseColor("#e0406f");

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mHeart = new Path();
    private final Path mWave = new Path();
    private float mProgress;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFillPaint.setStyle(Paint.Style.FILL);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(OUTLINE_COLOR);
        mOutlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        if (Float.isNaN(progress)) progress = 0;
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildHeart(w, h);
    }

    /**
     * A heart made of two cubic curves, filling the view inside its padding.
     */
    private void buildHeart(int w, int h) {
        float inset = mOutlinePaint.getStrokeWidth();
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float width = w - getPaddingLeft() - getPaddingRight() - 2 * inset;
        float height = h - getPaddingTop() - getPaddingBottom() - 2 * inset;
        mHeart.reset();
        if (width <= 0 || height <= 0) return;
        float cx = left + width / 2;
        mHeart.moveTo(cx, top + height * 0.28f);
        mHeart.cubicTo(left + width * 0.85f, top - height * 0.15f,
                left + width * 1.25f, top + height * 0.55f,
                cx, top + height);
        mHeart.cubicTo(left - width * 0.25f, top + height * 0.55f,
                left + width * 0.15f, top - height * 0.15f,
                cx, top + height * 0.28f);
        mHeart.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (mHeart.isEmpty()) return;

        int save = canvas.save();
        canvas.clipPath(mHeart);
        mFillPaint.setColor(HEART_COLOR);
        canvas.drawRect(0, 0, w, h, mFillPaint);

        if (mProgress > 0) {
            float contentTop = getPaddingTop();
            float contentHeight = h - getPaddingTop() - getPaddingBottom();
            // 100 fills to the top; the wave's crests reach above the level, its troughs below.
            float level = contentTop + contentHeight * (1 - mProgress / 100f);
            float amplitude = mProgress >= 100f ? 0 : contentHeight * 0.04f;
            float waveLength = Math.max(w / 1.5f, 1);
            mWave.reset();
            mWave.moveTo(0, h);
            mWave.lineTo(0, level);
            for (float x = 0; x <= w; x += 4) {
                mWave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / waveLength));
            }
            mWave.lineTo(w, h);
            mWave.close();
            mFillPaint.setColor(WAVE_COLOR);
            canvas.drawPath(mWave, mFillPaint);
        }
        canvas.restoreToCount(save);
        canvas.drawPath(mHeart, mOutlinePaint);
    }
}
