/*
 * Shows a full-screen translucent popup with a bottom panel of up to three tappable items, an
 * optional prompt and a cancel entry. initUi inflates the layout once from the constructor,
 * configures the PopupWindow and caches its views. The item setters then set text and listeners,
 * and show sizes a bottom view before displaying the popup. Taps on the root view or the cancel
 * entry dismiss the popup, while item taps only run the caller's listener.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatro.jdkids.R;

public class BottomWindow {

    private Context context;
    private PopupWindow popupWindow;
    private TextView tvPrompt;
    private TextView tvItemOne;
    private TextView tvItemTwo;
    private TextView tvItem3;
    private View viewItemLine1;
    private View viewItemLine2;
    private View viewBottom;


    public BottomWindow(Context context) {
        this.context = context;
        initUi();
    }


    public void initUi() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_bottom_window, null);
        // Width and height are MATCH_PARENT, so the popup covers the screen and the
        // semi-transparent background dims everything behind the panel.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ac000000")));
        popupWindow.setAnimationStyle(R.style.window_anim_style_alpha);
        // The popup takes focus and accepts outside touches, and the input-method settings let a
        // soft keyboard resize it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.update();

        tvPrompt = inflate.findViewById(R.id.tv_window_prompt);
        tvItemOne = inflate.findViewById(R.id.tv_item_1);
        tvItemTwo = inflate.findViewById(R.id.tv_item_2);
        tvItem3 = inflate.findViewById(R.id.tv_item_3);
        viewItemLine1 = inflate.findViewById(R.id.tv_line_1);
        viewItemLine2 = inflate.findViewById(R.id.tv_line_2);
        // A tap anywhere on the root that no child consumes closes the popup.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvCancel = inflate.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewBottom = inflate.findViewById(R.id.viwe_bottom);
    }

    public void setOneItem(String text, View.OnClickListener onClickListener) {
        tvItemOne.setText(text);
        tvItemOne.setOnClickListener(onClickListener);
    }

    public void setTwoItem(String text, View.OnClickListener onClickListener) {
        // Item two and the first divider become visible only through this method or set3Item.
        tvItemTwo.setVisibility(View.VISIBLE);
        viewItemLine1.setVisibility(View.VISIBLE);
        tvItemTwo.setText(text);
        tvItemTwo.setOnClickListener(onClickListener);
    }

    public void set3Item(String text,View.OnClickListener onClickListener){

        // Showing the third item also reveals item two and both dividers, so item two keeps the
        // layout's text unless setTwoItem is called too.
        tvItemTwo.setVisibility(View.VISIBLE);
        viewItemLine1.setVisibility(View.VISIBLE);
        tvItem3.setVisibility(View.VISIBLE);
        viewItemLine2.setVisibility(View.VISIBLE);
        tvItem3.setText(text);
        tvItem3.setOnClickListener(onClickListener);
    }


    /**
     * 显示弹窗
     */
    public void show(View parentView, int height) {
        // 设置底部视图高度
        ViewGroup.LayoutParams lp = viewBottom.getLayoutParams();
        // The height is in pixels and sizes the bottom view inside the panel before the popup is
        // shown.
        lp.height = height;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewBottom.setLayoutParams(lp);

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // popupWindow.getHeight() returns the MATCH_PARENT value (-1) given at construction, so
        // the y passed is the parent's screen top plus one pixel.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
    }

    /**
     * 查看弹窗显示状态
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showNotify(String message) {
        // A null or empty message keeps the current prompt text, but the prompt is still made
        // visible.
        if (!(TextUtils.isEmpty(message))) {
            tvPrompt.setText(message);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }
}
