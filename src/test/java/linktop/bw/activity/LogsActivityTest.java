package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.zendatro.jdkids.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.LogsLocateFragment;
import linktop.bw.fragment.LogsSysMessFragment;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.db.Geofence;
import utils.db.SQLiteDBHelper;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /**
     * A safe zone round the watch, then "Locate" on the map panel: the watch's report enters the
     * zone (an event for the message centre) and LocNormal stores the result in the location log.
     */
    /** The app's database singletons outlive a test (earlier tests log the same watch); a fresh
     * install opens its own, empty database. The earlier ones come back afterwards, so the tests
     * that follow see what they would have without this class. */
    private final java.util.Map<Field, Object> earlier = new java.util.HashMap<>();

    @Before
    public void freshDatabase() throws Exception {
        for (Class<?> c : new Class<?>[]{SQLiteDBHelper.class, StoreMonitorLog.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    earlier.put(f, f.get(null));
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void earlierDatabase() throws Exception {
        for (java.util.Map.Entry<Field, Object> e : earlier.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    @Test
    public void aLocateFillsBothLogsWhoseRowsOpenTheirMapsAndMessagesAreDeleted() {
        Journeys.homeWithWatch(app, cloud.server, "13800001001");
        Context ctx = RuntimeEnvironment.getApplication();
        Geofence zone = new Geofence.Builder(ctx).geofenceName("School").geofenceAddr("School Street")
                .latitude(39.908722).longitude(116.397496).radius(500).enterTime(0).leaveTime(2359)
                .workDay(127).safeLevel(6).build();
        assertEquals(200, (int) HttpUtils.newInstance(ctx)
                .setSafeZone(Journeys.FIRST_WATCH, zone.packHashMapData(Geofence.ACTION_ADD)).getStatus());
        SettingsTab.selectFirstWatch(app);
        app.click(R.id.view_once);
        // LocNormal asks for the result on a timer 25 s (wall clock) after the command.
        app.waitFor("the locate result", Duration.ofMinutes(30),
                () -> !linktop.bw.fragment.RealTimeTrackFragment.isStartCmd());

        app.click(R.id.ll_menu);
        SettingsTab.clickPopup(app, R.id.tv_message);
        LogsActivity logs = app.waitForScreen(LogsActivity.class);
        ViewPager pager = logs.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        // Page 0, the location log: a date header and the locate row.
        ListView locate = list(page(logs, 0));
        app.waitFor("the locate row", () -> locate.getAdapter().getCount() == 2);
        assertTrue(AppDriver.texts(locate).toString(), AppDriver.texts(locate).get(1).endsWith("设备定位"));
        // Its Edit works from the start: edit mode hides the page switcher, Cancel brings it back.
        app.click(R.id.text_right);
        assertEquals(logs.getString(R.string.cancel), text(R.id.text_right));
        assertEquals(View.GONE, app.find(R.id.rb_group).getVisibility());
        app.click(R.id.text_right);
        assertEquals(View.VISIBLE, app.find(R.id.rb_group).getVisibility());
        clickRow(locate, 1);
        LogsLocateMapsActivity locateMap = app.waitForScreen(LogsLocateMapsActivity.class);
        AMap amap = ((MapView) locateMap.findViewById(R.id.maps)).getMap();
        assertEquals(1, amap.getMapScreenMarkers().size());
        View window = amap.getMapScreenMarkers().get(0).getInfoWindow();
        assertTrue(AppDriver.texts(window).toString(), AppDriver.texts(window).contains(logs.getString(R.string.gps_loc)));
        locateMap.finish();
        app.waitForScreen(LogsActivity.class);

        // Page 1, the message centre: the zone event under its date header.
        pager.setCurrentItem(1);
        app.settle();
        ListView messages = list(page(logs, 1));
        app.waitFor("the event row", () -> messages.getAdapter().getCount() == 2);
        List<String> texts = AppDriver.texts(messages);
        assertTrue(String.join("|", texts).contains("Arrived at School"));
        clickRow(messages, 1);
        LogsSysMapsActivity sysMap = app.waitForScreen(LogsSysMapsActivity.class);
        AMap map = ((MapView) sysMap.findViewById(R.id.maps)).getMap();
        app.waitFor("the address", () -> text(R.id.map_locate).startsWith("Lat "));
        assertEquals(1, map.getMapScreenMarkers().size());
        assertTrue(map.getShapes().get(0) instanceof Circle);
        assertEquals("Arrived at School", text(R.id.map_addr));
        sysMap.finish();
        app.waitForScreen(LogsActivity.class);

        // Edit, pick the row, delete, confirm: the list is empty and edit mode ends.
        app.click(R.id.text_right);
        assertEquals(logs.getString(R.string.cancel), text(R.id.text_right));
        messages.getChildAt(1).findViewById(R.id.linearlayout).performClick();
        // Both pages hold a delete button: the message page's.
        page(logs, 1).findViewById(R.id.btn_del).performClick();
        app.settle();
        app.click(R.id.btn_pos);
        assertEquals(0, messages.getAdapter().getCount());
        assertEquals(logs.getString(R.string.edit), text(R.id.text_right));
        assertEquals(View.VISIBLE, page(logs, 1).findViewById(R.id.iv_empty_prompt).getVisibility());
    }

    /** With no events and no locate results for the watch, both pages show the empty prompt and refuse edit. */
    @Test
    public void emptyLogsRefuseEdit() {
        // The second watch: the app's database outlives a test, and the other test logs the first.
        Journeys.register(app, cloud.server, "13800001002");
        Journeys.scanQr(app, "WATCH:c1f0a2000002:H4T8P1");
        Journeys.chooseDad(app);
        app.settle();
        SettingsTab.openRow(app, SettingFragment.ITEM_LOG);
        LogsActivity logs = app.waitForScreen(LogsActivity.class);
        ViewPager pager = logs.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, page(logs, 0).findViewById(R.id.iv_empty_prompt).getVisibility());
        // The toolbar names both pages, and the first page's Edit is there from the start.
        assertEquals(View.VISIBLE, app.find(R.id.rb_group).getVisibility());
        assertEquals(logs.getString(R.string.loc), text(R.id.rb_left));
        assertEquals(logs.getString(R.string.message_management), text(R.id.rb_right));
        assertEquals(logs.getString(R.string.edit), text(R.id.text_right));
        app.click(R.id.text_right);
        assertEquals("没有可编辑的数据", AppDriver.toast());
        assertFalse(page(logs, 0).findViewById(R.id.btn_del).getVisibility() == View.VISIBLE);

        app.click(R.id.rb_right);
        assertEquals(1, pager.getCurrentItem());
        app.waitFor("the empty prompt", () -> page(logs, 1).findViewById(R.id.iv_empty_prompt).getVisibility() == View.VISIBLE);
        app.click(R.id.text_right);
        assertEquals("没有可编辑的数据", AppDriver.toast());
        assertEquals(logs.getString(R.string.edit), text(R.id.text_right));

        app.click(R.id.rb_left);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((android.widget.RadioButton) app.find(R.id.rb_left)).isChecked());
    }

    /**
     * "Listen" on the map panel records; the location log lists the recording, which plays from
     * the phone or, when the file is not there, downloads ("录音下载中...").
     */
    @Test
    public void aRecordingIsDownloadedThenPlayedFromTheLocationLog() {
        // The third watch: the app's database outlives a test.
        Journeys.register(app, cloud.server, "13800001003");
        Journeys.scanQr(app, "WATCH:c3e0a2000003:Z2W6R5");
        Journeys.chooseDad(app);
        app.settle();
        SettingsTab.selectFirstWatch(app);
        app.click(R.id.view_linsten);
        // CmdWatchedTimerTaskRecord asks for the recording 35 s (wall clock) after the command.
        app.waitFor("the recording", Duration.ofMinutes(30),
                () -> !linktop.bw.fragment.RealTimeTrackFragment.isStartCmd());

        app.click(R.id.ll_menu);
        SettingsTab.clickPopup(app, R.id.tv_message);
        LogsActivity logs = app.waitForScreen(LogsActivity.class);
        ListView locate = list(page(logs, 0));
        app.waitFor("the recording row", () -> locate.getAdapter().getCount() == 2);
        linktop.bw.adapters.LogsLocateAdapter adapter = (linktop.bw.adapters.LogsLocateAdapter) locate.getAdapter();
        View play = locate.getChildAt(1).findViewById(R.id.logs_image);
        assertEquals(View.VISIBLE, play.getVisibility());

        // The record task fetched the file with the result: a tap plays it, the next stops it.
        play.performClick();
        assertTrue(adapter.isPlaying());
        play.performClick();
        app.settle();

        // Without the file on the phone, a tap downloads it from the cloud.
        java.io.File file = new java.io.File(utils.common.Config.getAppFilePath(utils.common.Config.recordPath,
                adapter.getItem(1).getAudioList().get(0).getPath()));
        assertTrue(file.delete());
        locate.getChildAt(1).findViewById(R.id.logs_image).performClick();
        assertEquals("录音下载中...", AppDriver.toast());
        app.waitFor("the downloaded recording", Duration.ofMinutes(5), () -> file.length() > 0);
    }

    private static View page(LogsActivity logs, int index) {
        List<Fragment> fragments = logs.getSupportFragmentManager().getFragments();
        Class<?> cls = index == 0 ? LogsLocateFragment.class : LogsSysMessFragment.class;
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static ListView list(View page) {
        return page.findViewById(R.id.pinnedSectionListView);
    }

    private void clickRow(ListView list, int position) {
        View row = list.getChildAt(position);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        app.settle();
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
