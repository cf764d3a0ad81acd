package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationModeActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /** Which of the three rows shows the check mark: R.id of its check image, or 0. */
    private int checked() {
        int found = 0;
        for (int id : new int[]{R.id.iv_check_save, R.id.iv_check_common, R.id.iv_check_per}) {
            ImageView check = (ImageView) app.find(id);
            if (check.getDrawable() != null
                    && shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_mode_loc_s) {
                found = id;
            }
        }
        return found;
    }

    private void openFromTrackMenu() {
        SettingsTab.openTrackMenu(app);
        SettingsTab.clickPopup(app, R.id.tv_mode_location);
        app.waitForScreen(LocationModeActivity.class);
    }

    @Test
    public void readsAndSetsTheLocationMode() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        openFromTrackMenu();
        app.waitFor("the watch's mode", () -> checked() == R.id.iv_check_common);

        app.click(R.id.rl_save);
        app.waitFor("power-save mode", () -> checked() == R.id.iv_check_save);
        app.click(R.id.rl_per);
        app.waitFor("performance mode", () -> checked() == R.id.iv_check_per);

        // the watch keeps it: a new visit reads it back
        app.current().finish();
        app.waitForScreen(MainActivity.class);
        openFromTrackMenu();
        app.waitFor("the stored mode", () -> checked() == R.id.iv_check_per);
        assertEquals(R.id.iv_check_per, checked());
    }
}
