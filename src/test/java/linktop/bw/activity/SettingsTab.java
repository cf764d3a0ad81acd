package linktop.bw.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.Journeys;

import standin.cloud.CloudServer;

/**
 * Steps on the settings tab and the data-binding screens behind it, whose views are found by what
 * they show (bound views carry no ids).
 */
final class SettingsTab {
    /** The PT80 watch of stubs/standin/cloud/watches.json: its settings show alarms and school time. */
    static final String PT80_WATCH = "c6f0a2000004";
    static final String PT80_WATCH_QR = "WATCH:c6f0a2000004:M3V7C2";
    static final String PT80_WATCH_PHONE = "14700000004";

    private SettingsTab() {
    }

    /** A new user who binds the PT80 watch by QR code, on the home screen's settings tab. */
    static MainActivity open(AppDriver app, CloudServer cloud, String phone) {
        Journeys.register(app, cloud, phone);
        Journeys.scanQr(app, PT80_WATCH_QR);
        MainActivity main = Journeys.chooseDad(app);
        app.settle();
        app.click(R.id.tab2);
        return main;
    }

    /** The text a settings row shows beside its title. */
    static String rowSub(AppDriver app, String title) {
        ViewGroup row = (ViewGroup) text(app, title).getParent();
        return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
    }

    /** Taps the view that shows this text, on the dialog if one shows, else on the screen. */
    static void tap(AppDriver app, String text) {
        View view = text(app, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + text);
        }
        app.settle();
    }

    /** The view that shows this text, once it shows: bound views fill in on a later frame. */
    static View text(AppDriver app, String text) {
        app.waitFor("\"" + text + "\" to show", () -> AppDriver.findShownText(root(app), text) != null);
        return AppDriver.findShownText(root(app), text);
    }

    static View root(AppDriver app) {
        return AppDriver.dialog() != null
                ? AppDriver.dialog().getWindow().getDecorView()
                : app.current().getWindow().getDecorView();
    }

    /** The views of a class under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        collect(root, cls, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> cls, List<T> out) {
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), cls, out);
            }
        }
    }

    static <T extends View> T first(AppDriver app, Class<T> cls) {
        List<T> views = all(root(app), cls);
        if (views.isEmpty()) {
            throw new AssertionError("no " + cls.getSimpleName() + " on " + app.screenTexts());
        }
        return views.get(0);
    }
}
