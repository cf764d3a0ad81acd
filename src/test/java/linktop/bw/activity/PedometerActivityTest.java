package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.common.ConvertUtil;
import utils.db.PedometerDBManager;

@RunWith(RobolectricTestRunner.class)
public class PedometerActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /**
     * The steps row shows the watch's steps and rank from the cloud (watches.json: 4321 steps,
     * more than 43%) and keeps the days in table_dailysteps; opened again without the cloud, the
     * screen shows the kept count and the code's network message.
     */
    @Test
    public void todaysStepsAndRankComeFromTheCloudAndAreKeptForTheNextVisit() {
        Journeys.homeWithWatch(app, cloud.server, "13800001201");
        Issue10Steps.openSettingsRow(app, SettingFragment.ITEM_PEDOMETER);
        PedometerActivity steps = app.waitForScreen(PedometerActivity.class);
        app.waitFor("today's steps", () -> "4321".equals(text(R.id.tv_steps)));
        assertTrue(text(R.id.tv_rank_result), text(R.id.tv_rank_result).contains("43%"));
        String today = ConvertUtil.convertToHistory(System.currentTimeMillis());
        app.waitFor("the kept day", () -> PedometerDBManager.getInstance(steps)
                .getSteps(Journeys.FIRST_WATCH, today) == 4321);

        steps.finish();
        app.waitForScreen(MainActivity.class);
        cloud.server.stop();
        Issue10Steps.openSettingsRow(app, SettingFragment.ITEM_PEDOMETER);
        app.waitForScreen(PedometerActivity.class);
        app.waitFor("the network message", () -> app.current().getString(R.string.check_net).equals(AppDriver.toast()));
        assertEquals("4321", text(R.id.tv_steps));
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
