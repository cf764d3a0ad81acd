/*
 * Shows the same full-screen bottom popup as BottomWindow but with a two-item layout. initUi
 * inflates and configures it once from the constructor, the item setters fill text and listeners,
 * and show sizes the bottom view before displaying. Taps on the root or the cancel entry dismiss
 * it, while item taps only run the caller's listener.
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

public class BottomWindow_NorS {
    private Context context;
    private PopupWindow popupWindow;
    private TextView tvPrompt;
    private View viewBottom;
    private TextView tvItemOne;
    private TextView tvItemTwo;

    public BottomWindow_NorS(Context context) {
        this.context = context;
        initUi();
    }


    public void initUi() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_bottom_window_nors, null);
        // MATCH_PARENT in both directions makes the popup cover the screen, with the translucent
        // background dimming what lies behind.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ac000000")));
        popupWindow.setAnimationStyle(R.style.window_anim_style_alpha);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.update();

        tvPrompt = inflate.findViewById(R.id.tv_window_prompt);
        tvItemOne = inflate.findViewById(R.id.tv_item_1);
        tvItemTwo = inflate.findViewById(R.id.tv_item_2);
        // Any tap on the root that no child consumes dismisses the popup.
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
        // Unlike BottomWindow.setTwoItem this leaves visibility unchanged, so item two appears
        // only as the layout declares it.
        tvItemTwo.setText(text);
        tvItemTwo.setOnClickListener(onClickListener);
    }


    /**
     * 显示弹窗
     */
    public void show(View parentView, int height) {
        // 设置底部视图高度
        ViewGroup.LayoutParams lp = viewBottom.getLayoutParams();
        // The given height, in pixels, goes to the bottom view inside the panel.
        lp.height = height;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewBottom.setLayoutParams(lp);

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // getHeight() returns the MATCH_PARENT value (-1) set at construction, so the popup is
        // placed one pixel below the parent's screen top.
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
        // An empty or null message keeps the previous prompt text, but the prompt is shown either
        // way.
        if (!(TextUtils.isEmpty(message))) {
            tvPrompt.setText(message);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }
}
