package linktop.bw.uis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Vertical bar of "#" and A to Z beside a contact list. Touching or sliding over a letter jumps
 * the list to the first row under that letter (from the map given to setAlphaIndexer) and shows
 * the letter large in the middle of the screen while the finger is down.
 */
public class QuickAlphabeticBar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView mListView;
    private HashMap<String, Integer> mAlphaIndexer;
    private TextView mDialogText;
    private int mHeight;
    private int mChoose = -1;

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Adds the large letter shown while touching to the activity's content, hidden until used.
     * Calling it again reuses the letter view.
     */
    public void init(Activity activity) {
        if (mDialogText != null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        float density = getResources().getDisplayMetrics().density;
        mDialogText = new TextView(activity);
        mDialogText.setTextColor(Color.WHITE);
        mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        mDialogText.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#99000000"));
        bg.setCornerRadius(8 * density);
        mDialogText.setBackground(bg);
        mDialogText.setVisibility(View.GONE);
        int size = (int) (80 * density);
        content.addView(mDialogText, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /**
     * The height the letters are spread over; 0 means the view's own height.
     */
    public void setHight(int height) {
        mHeight = height;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        mAlphaIndexer = alphaIndexer;
    }

    private int barHeight() {
        return mHeight > 0 ? mHeight : getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = barHeight();
        if (height <= 0) return;
        float cell = height / (float) LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = cell / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean known = mAlphaIndexer != null && mAlphaIndexer.containsKey(LETTERS[i]);
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : known ? Color.DKGRAY : Color.LTGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            canvas.drawText(LETTERS[i], getWidth() / 2f, i * cell + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = barHeight();
        int index = height <= 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose) {
                    mChoose = index;
                    jumpTo(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mDialogText != null) mDialogText.setVisibility(View.GONE);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void jumpTo(String letter) {
        if (mDialogText != null) {
            mDialogText.setText(letter);
            mDialogText.setVisibility(View.VISIBLE);
        }
        if (mAlphaIndexer != null && mListView != null) {
            Integer position = mAlphaIndexer.get(letter);
            if (position != null) {
                mListView.setSelection(position);
            }
        }
    }
}
