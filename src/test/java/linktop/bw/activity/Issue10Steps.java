package linktop.bw.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import androidx.recyclerview.widget.RecyclerView;

import linktop.bw.AppDriver;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Steps of the history, log, steps and award screens, taken through the app's own views. */
final class Issue10Steps {
    private Issue10Steps() {
    }

    /** On the home screen, opens the settings tab and taps the row at this index of setting_list. */
    static void openSettingsRow(AppDriver app, int item) {
        app.click(R.id.tab2);
        String title = app.current().getResources().getStringArray(R.array.setting_list)[item];
        View row = withText(app.current().findViewById(R.id.tabs_viewPager), title);
        if (row == null) {
            throw new AssertionError("no settings row " + title);
        }
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        app.settle();
    }

    /** On the track tab, taps the first watch of the list: the map panel opens. */
    static void selectFirstWatch(AppDriver app) {
        RecyclerView list = (RecyclerView) app.find(R.id.rvc_baby);
        app.waitFor("the watch list", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        app.settle();
    }

    /** Opens the map panel's menu and taps its entry with this id. */
    static void trackMenu(AppDriver app, int entryId) {
        app.click(R.id.ll_menu);
        ShadowWindowManagerImpl windows = Shadow.extract(app.current().getSystemService(Context.WINDOW_SERVICE));
        View entry = null;
        for (View root : windows.getViews()) {
            if (root.findViewById(entryId) != null) {
                entry = root.findViewById(entryId);
            }
        }
        if (entry == null) {
            throw new AssertionError("no menu entry " + app.current().getResources().getResourceEntryName(entryId));
        }
        entry.performClick();
        app.settle();
    }

    /** The shown view under root whose text is this, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
