package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.zendatro.jdkids.R;

import java.text.SimpleDateFormat;
import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.activity.AwardActivity;
import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.DevManageActivity;
import linktop.bw.activity.GeofenceListActivity;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MemberActivity;
import linktop.bw.activity.PedometerActivity;
import linktop.bw.activity.SleepingModeActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    private static String[] rows() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.setting_list);
    }

    @Test
    public void headerShowsTheWatchAndEachRowOpensItsScreen() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.open(app);
        String[] rows = rows();

        // the header has the watch's number; the binder sees the power saving and power off rows
        List<String> header = AppDriver.texts(SettingsTab.header(app));
        assertTrue(header.toString(), header.contains("14700000001"));
        List<String> tab = AppDriver.texts(SettingsTab.view(app));
        assertTrue(tab.toString(), tab.contains(rows[SettingFragment.ITEM_POWER_SAVING]));
        assertTrue(tab.toString(), tab.contains(rows[SettingFragment.ITEM_POWER_OFF]));

        Object[][] opens = {
                {SettingFragment.ITEM_GUARDIAN, MemberActivity.class},
                {SettingFragment.ITEM_CONTACTS, ContactsActivity.class},
                {SettingFragment.ITEM_LOG, LogsActivity.class},
                {SettingFragment.ITEM_DEV_MANAGEMENT, DevManageActivity.class},
                {SettingFragment.ITEM_POWER_SAVING, SleepingModeActivity.class},
                {SettingFragment.ITEM_SAFE_ZONE, GeofenceListActivity.class},
                {SettingFragment.ITEM_AWARD, AwardActivity.class},
                {SettingFragment.ITEM_PEDOMETER, PedometerActivity.class},
        };
        for (Object[] open : opens) {
            SettingsTab.row(app, rows[(int) open[0]]);
            @SuppressWarnings("unchecked")
            Activity screen = app.waitForScreen((Class<? extends Activity>) open[1]);
            screen.finish();
            app.waitForScreen(MainActivity.class);
        }
    }

    @Test
    public void findWatchRingsItOnlyAfterTheUserConfirms() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.open(app);
        Resources res = app.current().getResources();

        SettingsTab.row(app, rows()[SettingFragment.ITEM_SEARCH_DEV]);
        assertTrue(app.screenTexts().contains(res.getString(R.string.find_dev_text)));
        app.click(R.id.btn_nag);
        assertNull(AppDriver.dialog());
        assertNull(cloud.server.lastCommand(Journeys.FIRST_WATCH, "find_dev"));

        SettingsTab.row(app, rows()[SettingFragment.ITEM_SEARCH_DEV]);
        app.click(R.id.btn_pos);
        app.waitFor("the watch told to ring", () -> cloud.server.lastCommand(Journeys.FIRST_WATCH, "find_dev") != null);
    }

    @Test
    public void powerOffAsksThenShutsTheWatchDown() throws Exception {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.open(app);
        Resources res = app.current().getResources();

        SettingsTab.row(app, rows()[SettingFragment.ITEM_POWER_OFF]);
        app.waitFor("the confirmation", () -> AppDriver.dialog() != null);
        assertTrue(app.screenTexts().contains(res.getString(R.string.shut_down_warn)));
        assertNull(cloud.server.lastCommand(Journeys.FIRST_WATCH, "shutdown"));

        long asked = System.currentTimeMillis() / 1000 * 1000;
        app.click(R.id.btn_pos);
        app.waitFor("the shutdown command", () -> cloud.server.lastCommand(Journeys.FIRST_WATCH, "shutdown") != null);
        long sent = System.currentTimeMillis();
        // The watch may shut down until three minutes after the tap, to the second.
        String okUntil = new JSONObject(cloud.server.lastCommand(Journeys.FIRST_WATCH, "shutdown")).getString("ok_until");
        long until = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(okUntil).getTime();
        assertTrue(okUntil, until >= asked + 180000 && until <= sent + 180000);
        app.waitFor("the answer", () -> "命令下发成功".equals(AppDriver.toast()));
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
