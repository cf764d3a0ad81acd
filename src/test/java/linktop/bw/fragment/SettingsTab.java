package linktop.bw.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

/** Steps on the settings tab, the track tab's menu and the pop-up windows they open. */
public final class SettingsTab {
    private SettingsTab() {
    }

    /** Taps the Settings tab of the home screen; returns the tab's view. */
    public static View open(AppDriver app) {
        app.click(R.id.tab2);
        return view(app);
    }

    public static View view(AppDriver app) {
        MainActivity main = app.current(MainActivity.class);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return f.getView();
        }
        throw new AssertionError("no settings tab on the home screen");
    }

    /** The header (portrait, child's name, watch number) at the top of the tab. */
    public static ViewGroup header(AppDriver app) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) view(app)).getChildAt(0)).getChildAt(0);
    }

    /** Taps the Settings tab, then its row at this index of setting_list. */
    public static void openRow(AppDriver app, int item) {
        open(app);
        row(app, app.current().getResources().getStringArray(R.array.setting_list)[item]);
    }

    /** Taps the row with this title. */
    public static void row(AppDriver app, String title) {
        TextView text = AppDriver.findText(view(app), title);
        if (text == null || !((View) text.getParent()).isShown()) {
            throw new AssertionError("no row " + title + " shows in " + AppDriver.texts(view(app)));
        }
        ((View) text.getParent()).performClick();
        app.settle();
    }

    /** On the track tab, taps the first watch of the list: its map panel opens. */
    public static void selectFirstWatch(AppDriver app) {
        androidx.recyclerview.widget.RecyclerView watches =
                (androidx.recyclerview.widget.RecyclerView) app.find(R.id.rvc_baby);
        app.waitFor("the watch list", () -> watches.getChildCount() > 0);
        watches.getChildAt(0).performClick();
        app.settle();
    }

    /** On the track tab, taps the first watch of the list, then the menu button. */
    public static void openTrackMenu(AppDriver app) {
        selectFirstWatch(app);
        app.click(R.id.ll_menu);
    }

    /** The content of the pop-up window that shows (bottom menus, the portrait picker). */
    public static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) throw new AssertionError("no pop-up window shows");
        return window.getContentView();
    }

    /** Taps a view of the pop-up window that shows. */
    public static void clickPopup(AppDriver app, int id) {
        View view = popup().findViewById(id);
        if (!view.performClick()) throw new AssertionError("nothing handles a click on " + view);
        app.settle();
    }
}
