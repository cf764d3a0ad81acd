/*
 * Wraps an Android Dialog in a fixed layout with a title, a content area and up to three buttons,
 * and offers setters that fill those parts after construction. The constructor shows the dialog at
 * once, then loads the layout and caches its views, so every setter changes a dialog that is
 * already on screen. Positive and negative buttons start with the ok and cancel texts and a
 * listener that calls dismiss, which closes the dialog only after a short delay. The message and
 * custom-view setters clear the content area first, while setCheckBox appends to it.
 */
package linktop.bw.uis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatro.jdkids.R;

public class BaseDialog {
    private Context mContext;
    private Dialog mDialog;

    /**
     * API level read once from Build.VERSION.SDK; it is 0 when that string does not parse, which
     * makes every LOLLIPOP comparison below take the older branch.
     */
    private int androidOSVersion;

    private TextView tvTitle;
    private LinearLayout dialogView;
    private Button btnPos;
    private Button btnNeu;
    private Button btnNag;
    private View viewMid1;
    private View viewMid2;

    public BaseDialog(Context context) {
        this.mContext = context;

        androidOSVersion = getAndroidOSVersion();

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // show() runs before setContentView, so the dialog is already visible when the views are
        // looked up; outside touches are then turned off as the default, which
        // setCanceledOnTouchOutside can change later.
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);

        Window window = mDialog.getWindow();
        // The view fields are assigned only inside this block, so they stay null when the dialog
        // has no window.
        if (window != null) {
            // Only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            mDialog.setContentView(R.layout.layout_base_dialog);

            tvTitle = window.findViewById(R.id.tv_dialog_title);
            dialogView = window.findViewById(R.id.ll_dialog_view);

            btnPos = window.findViewById(R.id.btn_pos);
            btnNeu = window.findViewById(R.id.btn_neu);
            btnNag = window.findViewById(R.id.btn_nag);

            viewMid1 = window.findViewById(R.id.view_mid1);
            viewMid2 = window.findViewById(R.id.view_mid2);

            // 默认情况下，两个按钮都存在
            setPositiveButton(null, null);
            setNegativeButton(null, null);
        }
    }

    /**
     * 设置肯定按钮
     *
     * @param text     文本
     * @param listener 点击监听，为空则默认实现
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        // Null or empty text falls back to the ok string resource; a null listener becomes a new
        // listener that calls dismiss, so a click still closes the dialog.
        if ("".equals(text) || text == null) {
            text = mContext.getString(R.string.ok);
        }

        btnPos.setText(text);
        if (listener == null) {
            listener = getDismissListener();
        }
        btnPos.setOnClickListener(listener);
    }

    /**
     * 设置中性按钮
     *
     * @param text     文本
     * @param listener 点击监听，为空则默认实现
     */
    public void setNeutralButton(String text, View.OnClickListener listener) {
        // Unlike the other button setters, text has no fallback here; this is the only method that
        // makes the neutral button and viewMid1 visible.
        btnNeu.setVisibility(View.VISIBLE);
        viewMid1.setVisibility(View.VISIBLE);

        btnNeu.setText(text);
        if (listener == null) {
            listener = getDismissListener();
        }
        btnNeu.setOnClickListener(listener);
    }

    /**
     * 设置否定按钮
     *
     * @param text     文本
     * @param listener 点击监听，为空则默认实现
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        // Same fallback rule as the positive button, with the cancel string as the default text.
        if ("".equals(text) || text == null) {
            text = mContext.getString(R.string.cancel);
        }

        btnNag.setText(text);
        if (listener == null) {
            listener = getDismissListener();
        }
        btnNag.setOnClickListener(listener);
    }


    /**
     * 设置肯定按钮，按键默认显示ok
     *
     * @param listener 点击监听，为空则默认实现
     */
    public void setPositiveButton(View.OnClickListener listener) {
        String text = mContext.getString(R.string.ok);
        btnPos.setText(text);

        if (listener == null) {
            listener = getDismissListener();
        }

        btnPos.setOnClickListener(listener);
    }

    /**
     * 设置否定按钮，按键默认显示cancel
     *
     * @param listener 点击监听，为空则默认实现
     */
    public void setNegativeButton(View.OnClickListener listener) {
        String text = mContext.getString(R.string.cancel);
        btnNag.setText(text);

        if (listener == null) {
            listener = getDismissListener();
        }
        btnNag.setOnClickListener(listener);
    }

    /**
     * 隐藏肯定按钮,此操作不可逆
     */
    public void hidePositiveButton() {
        // Once one button is hidden, the remaining button gets a background chosen by API level:
        // the ripple drawable from Lollipop on, or the plain drawable on older levels or when the
        // level could not be read.
        viewMid2.setVisibility(View.GONE);

        int bgRes = androidOSVersion >= Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ripple_btn_base_dialog : R.drawable.bg_btn_base_dialog;
        btnNag.setBackgroundResource(bgRes);
        btnPos.setVisibility(View.GONE);
    }

    /**
     * 隐藏否定按钮，此操作不可逆
     */
    public void hideNegativeButton() {
        // Mirror of hidePositiveButton: viewMid2 is hidden, the positive button takes the
        // level-dependent background and the negative button is hidden.
        viewMid2.setVisibility(View.GONE);

        int bgRes = androidOSVersion >= Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ripple_btn_base_dialog : R.drawable.bg_btn_base_dialog;
        btnPos.setBackgroundResource(bgRes);
        btnNag.setVisibility(View.GONE);
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        // The close is posted on the content view, 200 ms from Lollipop on and 50 ms otherwise, so
        // isShowing stays true until the delay ends and each call posts its own dismiss.
        int delay = androidOSVersion >= Build.VERSION_CODES.LOLLIPOP ? 200 : 50;
        dialogView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, delay);
    }

    /**
     * 设置标题，String类型
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置标题，resId类型
     */
    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    /**
     * 使用默认控件设置内容，String类型
     */
    public void setMessage(String msg) {
        // Clearing first makes this replace any earlier message, custom view or check box, so
        // setCheckBox must come after it to show both.
        dialogView.removeAllViews();

        TextView tvMsg = new TextView(mContext);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tvMsg.setTextColor(Color.parseColor("#676767"));
        // A null or empty message is shown as the literal text "null."; this overload uses 18 sp,
        // while the other two use 16 sp in the same grey.
        msg = TextUtils.isEmpty(msg) ? "null." : msg;
        tvMsg.setText(msg);
        dialogView.addView(tvMsg);
    }

    /**
     * 使用默认控件设置内容，CharSequence类型
     */
    public void setMessage(CharSequence msg, boolean clickable) {
        dialogView.removeAllViews();

        TextView tvMsg = new TextView(mContext);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tvMsg.setTextColor(0xFF676767);
        // Takes a CharSequence so styled text keeps its spans; with clickable set,
        // LinkMovementMethod lets taps on link spans run their handlers.
        msg = TextUtils.isEmpty(msg) ? "null." : msg;
        tvMsg.setText(msg);
        if (clickable) {
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }
        dialogView.addView(tvMsg);
    }

    /**
     * 使用默认控件设置内容，resId类型
     */
    public void setMessage(int resId) {
        // No empty-text fallback here; the resource id goes straight to setText.
        dialogView.removeAllViews();

        TextView tvMsg = new TextView(mContext);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tvMsg.setTextColor(Color.parseColor("#676767"));
        tvMsg.setText(resId);
        dialogView.addView(tvMsg);
    }

    /**
     * 使用一个CheckBox
     *
     * @param text     文本
     * @param listener 监听
     */
    public void setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {

        // The content area is not cleared, so the box is added below whatever message or view is
        // already there; a null listener leaves the box with no change callback.
        CheckBox checkBox = new CheckBox(mContext);
        checkBox.setText(text);
        checkBox.setPadding(0, 0, 0, 0);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        if (listener != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }

        dialogView.addView(checkBox);
    }

    public void setCustomView(View view) {
        // A null view only empties the content area.
        dialogView.removeAllViews();

        if (view != null) {
            dialogView.addView(view);
        }
    }

    private int getAndroidOSVersion() {
        int osVersion;
        try {
            // Build.VERSION.SDK holds the API level as a string; a value that does not parse
            // yields 0 instead of an exception.
            osVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            osVersion = 0;
        }
        return osVersion;
    }

    private View.OnClickListener getDismissListener() {
        // A fresh listener is made for each call, and each one routes the click through dismiss,
        // so button taps close the dialog with the same delay.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        mDialog.setCanceledOnTouchOutside(canceled);
    }

    public void setCancelable(boolean canceled) {
        mDialog.setCancelable(canceled);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
