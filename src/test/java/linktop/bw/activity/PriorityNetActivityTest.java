package linktop.bw.activity;

import static org.junit.Assert.assertTrue;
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
public class PriorityNetActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    private boolean checked(int id) {
        ImageView check = (ImageView) app.find(id);
        return check.getDrawable() != null
                && shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_mode_loc_s;
    }

    @Test
    public void setsThePreferredNetworkOfTheWatch() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.openTrackMenu(app);
        SettingsTab.clickPopup(app, R.id.tv_mode_net);
        app.waitForScreen(PriorityNetActivity.class);
        assertTrue(checked(R.id.iv_check_save));

        app.click(R.id.rl_com);
        app.waitFor("the NB network", () -> checked(R.id.iv_check_common));
        assertTrue(cloud.server.lastCommand(Journeys.FIRST_WATCH, "priority_net").contains("nb"));
    }
}
