/*
 * Builds a centred, untitled dialog that lists tappable text rows, which the caller adds one at a
 * time. The constructor shows the dialog at once and only then sets its content, so rows added
 * later through addItem or addBottomItem appear in the already visible dialog. Each row carries
 * the caller's own click listener. Closing goes through dismiss, which waits a delay chosen from
 * the API level read at construction.
 */
package linktop.bw.uis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatro.jdkids.R;

public class ItemMenu {

    private Dialog mDialog;
    private Context mContext;
    private LinearLayout mBaseLayout;
    private int androidOSVersion;  //5.0以上版本关闭延迟200ms, 5.0以下则延迟50ms.

    public ItemMenu(Context cxt) {
        mContext = cxt;
        androidOSVersion = getAndroidOSVersion();
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题栏
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);    //默认触屏空白区域隐藏.
        Window window = mDialog.getWindow();
        // Colour 0 is fully transparent, so only the layout's own background is drawn around the
        // rows.
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        window.setGravity(Gravity.CENTER);
        mDialog.setContentView(R.layout.layout_item_menu);
        mBaseLayout = window.findViewById(R.id.ll_base_layout);
    }

    public void dismiss() {
        // API 21 and up waits 200 ms, while lower levels and an unreadable level of 0 wait 50 ms;
        // the close is posted on the base layout rather than run at once.
        int delay = androidOSVersion >= 21 ? 200 : 50;
        mBaseLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, delay);
    }

    public void addItem(String title, View.OnClickListener onClickListener){
        TextView v = getTextView(title, onClickListener);
        // Each regular item is followed by a 1-pixel grey divider; addBottomItem adds none, so it
        // suits the last row.
        View line = getLine();
        mBaseLayout.addView(v);
        mBaseLayout.addView(line);
    }

    public void addBottomItem(String title, View.OnClickListener onClickListener){
        TextView v = getTextView(title, onClickListener);
        mBaseLayout.addView(v);
    }

    private View getLine(){
        View v = new View(mContext);
        v.setBackgroundColor(Color.parseColor("#c5c5c5"));
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    private TextView getTextView(String text, View.OnClickListener onClickListener){
        TextView v = new TextView(mContext);
        v.setText(text);
        v.setTextAppearance(mContext, R.style.menu_text_style);
        // Padding is in pixels: 36 left, 28 top, 28 right and 36 bottom.
        v.setPadding(36, 28, 28, 36);
        // This is set after the text appearance, so black replaces any colour the style defines.
        v.setTextColor(Color.BLACK);
        v.setBackgroundResource(R.drawable.bg_select_rect);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setOnClickListener(onClickListener);
        return v;
    }

    private int getAndroidOSVersion()
    {
        // Reads SDK_INT first, falls back to parsing the SDK string, and returns 0 if that also
        // fails.
        int osVersion;
        try
        {
            osVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        }
        catch (NumberFormatException e)
        {
            try {
                osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
            } catch (Exception e2) {
                osVersion = 0;
            }

        }

        return osVersion;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Overrides the default of true that the constructor sets.
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setCancelable(boolean cancelable){
        mDialog.setCancelable(cancelable);
    }

    public boolean isShowing(){
        return mDialog.isShowing();
    }
}
