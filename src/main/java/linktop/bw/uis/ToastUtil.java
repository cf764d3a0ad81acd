/*
 * Shows custom-layout toasts through one shared Toast. A static tag picks the normal or the
 * failure layout, and each new toast cancels the previous one, so only the latest is on screen.
 */
package linktop.bw.uis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.jdkids.R;

public class ToastUtil {

    /**
     * Style applied to every later show call until it changes: 0 uses the normal layout and 1 the
     * failure layout, while any other value makes show do nothing.
     */
    private static int tag = 0;

    public static void setTag(int tag) {
        ToastUtil.tag = tag;
    }

    private static Toast toast;

    /**
     * A null context returns silently, with no toast shown.
     */
    public static void show(Context ctx, String text) {
        if (ctx == null)
            return;
        if (tag == 0) {
            showToast(ctx, text, R.layout.layout_toast, R.id.textView_toast);
        } else if (tag == 1) {
            showToast(ctx, text, R.layout.layout_toast_failed, R.id.textView_toast_error);
        }
    }

    public static void show(Context ctx, int resId) {
        if (ctx == null)
            return;
        if (tag == 0) {
            showToast(ctx, ctx.getResources().getText(resId).toString(), R.layout.layout_toast, R.id.textView_toast);
        } else if (tag == 1) {
            showToast(ctx, ctx.getResources().getText(resId).toString(), R.layout.layout_toast_failed, R.id.textView_toast_error);
        }
    }

    /**
     * The tag is global and stays at its last value, for example 1 after a failure message, until
     * this runs.
     */
    public static void reset() {
        tag = 0;
    }

    private static void showToast(Context ctx, String text, int layoutId, int textViewId) {
        if (toast != null) {
            toast.cancel();
        }

        // A fresh Toast is built each time from a newly inflated layout and uses the short
        // duration.
        toast = new Toast(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        TextView textView = view.findViewById(textViewId);
        textView.setText(text);

        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    private ToastUtil() {
    }
}
