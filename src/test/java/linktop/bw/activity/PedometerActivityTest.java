package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.common.ConvertUtil;
import utils.db.PedometerDBManager;
import utils.nets.GeneralSettingManager;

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
        SettingsTab.openRow(app, SettingFragment.ITEM_PEDOMETER);
        PedometerActivity steps = app.waitForScreen(PedometerActivity.class);
        app.waitFor("today's steps", () -> "4321".equals(text(R.id.tv_steps)));
        assertTrue(text(R.id.tv_rank_result), text(R.id.tv_rank_result).contains("43%"));
        String today = ConvertUtil.convertToHistory(System.currentTimeMillis());
        app.waitFor("the kept day", () -> PedometerDBManager.getInstance(steps)
                .getSteps(Journeys.FIRST_WATCH, today) == 4321);

        steps.finish();
        app.waitForScreen(MainActivity.class);
        cloud.server.stop();
        SettingsTab.openRow(app, SettingFragment.ITEM_PEDOMETER);
        app.waitForScreen(PedometerActivity.class);
        app.waitFor("the network message", () -> app.current().getString(R.string.check_net).equals(AppDriver.toast()));
        assertEquals("4321", text(R.id.tv_steps));
    }

    /**
     * The binder of a PT80 (the fourth watch of watches.json) sets the target: an entry past
     * 100000 is cut to the limit, 0 is refused with the code's message, and a valid target is
     * stored as the watch's GS13 gs_rundst setting.
     */
    @Test
    public void theBinderOfAPt80SetsATargetOfAtMost100000Steps() {
        Journeys.register(app, cloud.server, "13800001202");
        Journeys.scanQr(app, "WATCH:c6f0a2000004:M3V7C2");
        Journeys.chooseDad(app);
        app.settle();
        SettingsTab.openRow(app, SettingFragment.ITEM_PEDOMETER);
        app.waitForScreen(PedometerActivity.class);
        app.waitFor("today's steps", () -> "2468".equals(text(R.id.tv_steps)));

        app.click(R.id.btn);
        TextInputLayout til = (TextInputLayout) app.find(R.id.til);
        EditText target = til.getEditText();
        assertEquals("100000", target.getText().toString());
        target.setText("250000");
        assertEquals("100000", target.getText().toString());
        target.setText("0");
        app.click(R.id.btn_pos);
        assertEquals("目标步数不能为0步", String.valueOf(til.getError()));

        target.setText("8000");
        app.click(R.id.btn_pos);
        app.waitFor("the saved target", () -> "设置目标步数成功".equals(AppDriver.toast()));
        GeneralSettingInf.GSobj saved = GeneralSettingManager.getInstance().getGeneralSetting("gs_rundst");
        assertEquals(8000, ((GeneralSetting.GS13) saved).getTarget());
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
