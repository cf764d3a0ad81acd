/*
 * Link span that, when tapped, opens MoreSetActivity with the span's title and URL as extras
 * instead of URLSpan's default handling, and draws the link without an underline.
 */
package utils.objects;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import linktop.bw.activity.MoreSetActivity;

public class MyURLSpan extends URLSpan {
    private final String title;

    public static MyURLSpan get(String title, String url) {
        return new MyURLSpan(title, url);
    }

    private MyURLSpan(String title, String url) {
        super(url);
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        // Replaces URLSpan's default click, which would send the URL to an outside viewer, so the
        // page opens inside this app's activity.
        context.startActivity(new Intent(context, MoreSetActivity.class)
                .putExtra("extra", -1)
                .putExtra("web_title", title)
                .putExtra("web_url", getURL()));
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // super keeps the link colour the base span applies; only the underline is then turned
        // off.
        super.updateDrawState(tp);
        //去除链接下划线
        tp.setUnderlineText(false);
    }
}
