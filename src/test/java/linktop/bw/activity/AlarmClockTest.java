package linktop.bw.activity;

import static linktop.bw.activity.SettingsTab.all;
import static linktop.bw.activity.SettingsTab.first;
import static linktop.bw.activity.SettingsTab.rowSub;
import static linktop.bw.activity.SettingsTab.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.jdkids.R;

import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.uis.MySwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The alarm list and editor, opened from the settings tab's "Alarm clocks" row. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    @Test
    public void newAlarmIsPostedShownCountedAndReadBack() {
        SettingsTab.open(app, cloud.server, "13800000701");
        assertEquals("Not set", rowSub(app, "Alarm clocks"));

        AlarmClockListActivity list = openList();
        assertEquals(0, rows(list).getChildCount());
        assertTrue(app.screenTexts().contains("No alarm clocks yet."));

        tap(app, "New alarm");
        app.waitForScreen(AlarmClockEditorActivity.class);
        assertTrue(app.screenTexts().contains("New alarm"));
        // The tag takes at most 10 characters: a longer one shows the error and is not taken.
        tap(app, "Label");
        TextInputLayout til = first(app, TextInputLayout.class);
        til.getEditText().setText("Swim lesson");
        assertEquals("输入字符超过限制", String.valueOf(til.getError()));
        app.click(R.id.btn_pos);
        assertTrue(AppDriver.dialog() != null);
        til.getEditText().setText("School");
        app.click(R.id.btn_pos);
        tap(app, "Time");
        TimePicker time = first(app, TimePicker.class);
        time.setHour(7);
        time.setMinute(15);
        app.click(R.id.btn_pos);
        tap(app, "Repeat");
        tap(app, "Monday");
        tap(app, "Wednesday");
        app.click(R.id.btn_pos);
        tap(app, "Ringtone");
        tap(app, "Ringtone 2");
        app.click(R.id.btn_pos);
        assertTrue(app.screenTexts().containsAll(List.of("School", "上午 07:15", "周Monday Wednesday ", "Ringtone 2")));

        app.click(R.id.text_right);
        app.waitForScreen(AlarmClockListActivity.class);
        assertEquals("闹钟添加成功", AppDriver.toast());
        assertTrue(app.screenTexts().contains("上午 07:15"));
        assertFalse(app.screenTexts().contains("No alarm clocks yet."));

        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals("1个闹钟", rowSub(app, "Alarm clocks"));

        // Opened again, the list comes from the cloud; the row opens the editor on that alarm.
        list = openList();
        assertEquals(1, rows(list).getChildCount());
        rows(list).getChildAt(0).performClick();
        app.waitForScreen(AlarmClockEditorActivity.class);
        assertTrue(app.screenTexts().containsAll(List.of("School", "上午 07:15", "周Monday Wednesday ", "Ringtone 2")));
        tap(app, "Time");
        time = first(app, TimePicker.class);
        time.setHour(20);
        time.setMinute(30);
        app.click(R.id.btn_pos);
        app.click(R.id.text_right);
        app.waitForScreen(AlarmClockListActivity.class);
        assertEquals("闹钟修改成功", AppDriver.toast());
        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);

        list = openList();
        assertEquals(1, rows(list).getChildCount());
        assertTrue(app.screenTexts().contains("下午 08:30"));
    }

    @Test
    public void switchDeleteAndNoMoreThanThree() {
        SettingsTab.open(app, cloud.server, "13800000702");
        AlarmClockListActivity list = openList();
        for (int i = 0; i < 3; i++) {
            app.click(R.id.text_right);
            app.waitForScreen(AlarmClockEditorActivity.class);
            app.click(R.id.text_right);
            app.waitForScreen(AlarmClockListActivity.class);
        }
        assertEquals(3, rows(list).getChildCount());

        app.click(R.id.text_right);
        assertEquals("列表的闹钟个数已达上限，无法添加！", AppDriver.toast());
        assertEquals(list, app.current());

        SwitchCompat second = all(rows(list).getChildAt(1), SwitchCompat.class).get(0);
        assertTrue(second.isChecked());
        second.performClick();
        waitForToast("关闭闹钟");

        // A long press asks first: "Cancel" keeps the alarm, "OK" deletes it.
        rows(list).getChildAt(0).performLongClick();
        app.settle();
        assertTrue(app.screenTexts().contains("是否删除闹钟？"));
        app.click(R.id.btn_nag);
        assertEquals(3, rows(list).getChildCount());
        rows(list).getChildAt(0).performLongClick();
        app.settle();
        app.click(R.id.btn_pos);
        waitForToast("闹钟删除成功");
        assertEquals(2, rows(list).getChildCount());

        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals("2个闹钟", rowSub(app, "Alarm clocks"));

        list = openList();
        assertEquals(2, rows(list).getChildCount());
        assertFalse(all(rows(list).getChildAt(0), SwitchCompat.class).get(0).isChecked());
        assertTrue(all(rows(list).getChildAt(1), SwitchCompat.class).get(0).isChecked());
    }

    @Test
    public void withoutTheCloudTheSwitchAndTheDeleteAreUndone() {
        SettingsTab.open(app, cloud.server, "13800000703");
        AlarmClockListActivity list = openList();
        app.click(R.id.text_right);
        app.waitForScreen(AlarmClockEditorActivity.class);
        app.click(R.id.text_right);
        app.waitForScreen(AlarmClockListActivity.class);
        cloud.server.stop();

        SwitchCompat sw = all(rows(list).getChildAt(0), SwitchCompat.class).get(0);
        sw.performClick();
        waitForToast(list.getString(R.string.check_network));
        assertTrue(sw.isChecked());

        rows(list).getChildAt(0).performLongClick();
        app.settle();
        app.click(R.id.btn_pos);
        waitForToast(list.getString(R.string.check_network));
        assertEquals(1, rows(list).getChildCount());
        app.click(R.id.text_left);
        app.waitForScreen(MainActivity.class);
        assertEquals("1个闹钟", rowSub(app, "Alarm clocks"));
    }

    /** Waits for a toast that shows after the call the step made (earlier ones are cleared). */
    private void waitForToast(String text) {
        app.waitFor("the toast " + text, () -> text.equals(AppDriver.toast()));
        ShadowToast.reset();
    }

    /** Taps the settings row and waits until the list has its cloud copy. */
    private AlarmClockListActivity openList() {
        tap(app, "Alarm clocks");
        AlarmClockListActivity list = app.waitForScreen(AlarmClockListActivity.class);
        MySwipeRefreshLayout srl = list.findViewById(R.id.srl);
        app.waitFor("the alarms from the cloud", () -> !srl.isRefreshing());
        app.settle();
        return list;
    }

    private static RecyclerView rows(AlarmClockListActivity list) {
        return all(list.findViewById(R.id.srl), RecyclerView.class).get(0);
    }
}
