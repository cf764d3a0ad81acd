package linktop.bw.activity;

import static linktop.bw.activity.SettingsTab.rowSub;
import static linktop.bw.activity.SettingsTab.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.uis.MyNumberPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sleep mode, opened from the settings tab's "Power saving" row and from the child profile. */
@RunWith(RobolectricTestRunner.class)
public class SleepingModeActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    @Test
    public void neverThenCustomShowOnSettingsRowAndChildProfile() {
        SettingsTab.open(app, cloud.server, "13800000721");
        assertEquals("默认", rowSub(app, "Power saving"));

        open();
        assertTicked(R.id.sleeping_default);
        app.click(R.id.sleeping_never);
        assertTrue(app.screenTexts().contains(app.current().getString(R.string.sleep_set_warn)));
        app.click(R.id.btn_pos);
        waitForSaved();
        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals("从不休眠", rowSub(app, "Power saving"));

        // Custom: 21:30 to 07:00 on the wheels. Turning only the wake minute keeps its hour.
        open();
        assertTicked(R.id.sleeping_never);
        app.click(R.id.sleeping_custom);
        app.click(R.id.sleeping_end);
        turn(R.id.outtime_minute_picker, "30");
        assertEquals("06:30", text(R.id.tv_time_end));
        turn(R.id.outtime_hour_picker, "7");
        turn(R.id.outtime_minute_picker, "0");
        app.click(R.id.sleeping_begin);
        turn(R.id.intime_hour_picker, "21");
        turn(R.id.intime_minute_picker, "30");
        assertEquals("21:30", text(R.id.tv_time_begin));
        assertEquals("07:00", text(R.id.tv_time_end));
        assertEquals("次日", text(R.id.tv_tomorrow));
        app.click(R.id.sleeping_ok);
        app.click(R.id.btn_pos);
        waitForSaved();
        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals("21:30-次日07:00", rowSub(app, "Power saving"));

        open();
        assertTicked(R.id.sleeping_custom);
        assertEquals("21:30", text(R.id.tv_time_begin));
        assertEquals("07:00", text(R.id.tv_time_end));
        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);

        // The child profile (the settings header) shows it too, and opens the same screen.
        tap(app, SettingsTab.PT80_WATCH_PHONE);
        app.waitForScreen(BabyInfoActivity.class);
        assertEquals("21:30-次日07:00", text(R.id.babyinfo_tv_power_save));
        app.click(R.id.babyinfo_power_save);
        app.waitForScreen(SleepingModeActivity.class);
        assertTicked(R.id.sleeping_custom);
        assertEquals("21:30", text(R.id.tv_time_begin));
    }

    @Test
    public void customEndWithinHalfAnHourIsRefusedAndLeavingAsksToSave() {
        SettingsTab.open(app, cloud.server, "13800000722");
        open();
        app.click(R.id.sleeping_custom);
        app.click(R.id.sleeping_end);
        turn(R.id.outtime_hour_picker, "22");
        assertEquals("22:00", text(R.id.tv_time_end));
        app.click(R.id.sleeping_ok);
        app.click(R.id.btn_pos);
        assertEquals(app.current().getString(R.string.sleep_time_warn), AppDriver.toast());

        // Nothing was saved, so back asks; "Cancel" leaves without saving.
        app.click(R.id.text_left);
        assertTrue(app.screenTexts().contains(app.current().getString(R.string.save2setting)));
        app.click(R.id.btn_nag);
        app.waitForScreen(MainActivity.class);
        assertEquals("默认", rowSub(app, "Power saving"));
    }

    private void waitForSaved() {
        app.waitFor("the saved toast", () -> app.current().getString(R.string.sleep_set_suc).equals(AppDriver.toast()));
        ShadowToast.reset();
    }

    private SleepingModeActivity open() {
        tap(app, "Power saving");
        return app.waitForScreen(SleepingModeActivity.class);
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void assertTicked(int id) {
        for (int row : new int[]{R.id.sleeping_default, R.id.sleeping_never, R.id.sleeping_custom}) {
            Object end = ((TextView) app.find(row)).getCompoundDrawables()[2];
            if (row == id) {
                assertNotNull(end);
            } else {
                assertNull(end);
            }
        }
    }

    /** Drags the wheel upwards a few pixels at a time until it shows the text, then lets go. */
    private void turn(int id, String shows) {
        MyNumberPicker picker = (MyNumberPicker) app.find(id);
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        long t = down;
        picker.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 2000 && !shows.equals(picker.getCurValue()); i++) {
            y -= 2;
            t += 100;
            picker.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        assertEquals(shows, picker.getCurValue());
        t += 1000;
        picker.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }
}
