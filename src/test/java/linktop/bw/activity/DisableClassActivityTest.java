package linktop.bw.activity;

import static linktop.bw.activity.SettingsTab.all;
import static linktop.bw.activity.SettingsTab.first;
import static linktop.bw.activity.SettingsTab.rowSub;
import static linktop.bw.activity.SettingsTab.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;
import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.ActivityDisableClassBinding;

import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.nets.GeneralSettingManager;
import utils.objects.DisableClassBean;

/** School-time silence, opened from the settings tab's "School time" row by the watch's binder. */
@RunWith(RobolectricTestRunner.class)
public class DisableClassActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    @Test
    public void periodSwitchAndRepeatUploadOnBackAndReadBack() {
        SettingsTab.open(app, cloud.server, "13800000711");
        assertEquals("Not set", rowSub(app, "School time"));

        // Unchanged, back just closes the screen.
        DisableClassActivity screen = open();
        assertTrue(app.screenTexts().containsAll(List.of("09:00-11:30", "13:00-17:00", "19:00-21:00", "Weekdays")));
        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("Not set", rowSub(app, "School time"));

        open();
        tap(app, "Morning");
        assertTrue(app.screenTexts().contains("Start time"));
        setTime(8, 0);
        assertTrue(app.screenTexts().contains("End time"));
        setTime(11, 45);
        switches().get(0).performClick();
        app.settle();
        tap(app, "Repeat");
        tap(app, "Saturday");
        app.click(R.id.btn_pos);
        assertTrue(app.screenTexts().containsAll(List.of("08:00-11:45", "周Monday Tuesday Wednesday Thursday Friday Saturday ")));

        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals("Set", rowSub(app, "School time"));
        waitForUpload(true);

        // Opened again, the setting comes back from the cloud; switching the only period off
        // leaves school time unset.
        open();
        assertTrue(app.screenTexts().containsAll(List.of("08:00-11:45", "周Monday Tuesday Wednesday Thursday Friday Saturday ")));
        assertTrue(switches().get(0).isChecked());
        assertFalse(switches().get(1).isChecked());
        switches().get(0).performClick();
        app.settle();
        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals("Not set", rowSub(app, "School time"));
        waitForUpload(false);
        open();
        assertFalse(switches().get(0).isChecked());
        assertTrue(app.screenTexts().contains("08:00-11:45"));
    }

    @Test
    public void aFailedUploadSaysSoAndLeavesTheRowUnset() {
        SettingsTab.open(app, cloud.server, "13800000712");
        open();
        cloud.server.stop();
        switches().get(2).performClick();
        app.settle();

        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals(app.current().getString(R.string.disable_class_upload_failed), AppDriver.toast());
        assertEquals("Not set", rowSub(app, "School time"));
    }

    /** Taps the row and waits for the screen to have the cloud's copy of the setting. */
    private DisableClassActivity open() {
        tap(app, "School time");
        DisableClassActivity screen = app.waitForScreen(DisableClassActivity.class);
        // The screen shows the cached setting from onCreate, then replaces it with the cloud's.
        ActivityDisableClassBinding shown = binding(screen);
        app.waitFor("the cloud's copy of the setting", () -> shown.getDisableClass() != cachedBean);
        return screen;
    }

    private DisableClassBean cachedBean;

    @Before
    public void noteTheBeanShownAtCreation() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof DisableClassActivity) {
                    cachedBean = binding(activity).getDisableClass();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static ActivityDisableClassBinding binding(Activity screen) {
        for (View view : all(screen.getWindow().getDecorView(), View.class)) {
            if (view.getTag() instanceof ActivityDisableClassBinding) {
                return (ActivityDisableClassBinding) view.getTag();
            }
        }
        throw new AssertionError("no school-time binding");
    }

    /** The screen closes once the watch has the setting; the list of settings follows. */
    private void waitForUpload(boolean morningOn) {
        app.waitFor("the settings list upload", () -> {
            GeneralSettingInf.GSobj gs = GeneralSettingManager.getInstance().getGeneralSetting("gs_discl");
            return gs != null && ((GeneralSetting.GS2) gs).isAmstart() == morningOn;
        });
    }

    private List<SwitchCompat> switches() {
        return all(app.current().getWindow().getDecorView(), SwitchCompat.class);
    }

    private void setTime(int hour, int minute) {
        TimePicker picker = first(app, TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        app.click(R.id.btn_pos);
    }
}
