package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.zendatro.jdkids.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.InteractiveFragment;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.fragment.SettingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import utils.common.Config;
import utils.common.GpsCorrect;
import utils.common.SPUtils;
import utils.nets.HttpUtils;

/** The home screen: the watch list, the map panel and its commands, the device menu and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();


    /** The commands poll the cloud on java.util.Timer, in wall-clock time (the first poll of a
     * locate comes 25 s after the command); this much app time lets more than that pass. */
    private static final Duration COMMAND_TIME = Duration.ofMinutes(30);

    private MainActivity home() {
        return Journeys.homeWithWatch(app, cloud.server, "13800000005");
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.rvc_baby);
    }

    private static AMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.map)).getMap();
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void selectWatch(MainActivity main) {
        app.waitFor("the watch's row", () -> list(main).getChildCount() == 1);
        list(main).getChildAt(0).performClick();
        app.settle();
    }

    /** The marker stands on the first watch's position in the data file: a GPS fix corrected
     * once for the map, a Wi-Fi fix (a row tap asks the watch for one) as reported. */
    private static void assertMarkerAtTheWatch(MainActivity main) {
        double[] at = {39.908722, 116.397496};
        if (main.getString(R.string.gps_loc).equals(text(main, R.id.info_s_c))) {
            at = new GpsCorrect().transform(at[0], at[1]);
        }
        LatLng drawn = map(main).getMapScreenMarkers().get(0).getPosition();
        assertEquals(at[0], drawn.latitude, 1e-9);
        assertEquals(at[1], drawn.longitude, 1e-9);
    }

    @Test
    public void theListShowsTheWatchPullToRefreshFetchesTheListAndPlusOpensAddDevice() throws Exception {
        MainActivity main = home();
        app.waitFor("the watch's row", () -> list(main).getChildCount() == 1);
        View row = list(main).getChildAt(0);
        assertEquals("86%", ((TextView) row.findViewById(R.id.tv_power)).getText().toString());
        // The address is the reverse geocode of the watch's (corrected) GPS position.
        String addr = ((TextView) row.findViewById(R.id.tv_addr)).getText().toString();
        assertTrue(addr, addr.startsWith(main.getString(R.string.loc_addr)) && addr.contains("Lat 39.91"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tl_power).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_mode).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_kidslist).getVisibility());

        // A second watch bound elsewhere shows after a pull to refresh (GetDevIDList).
        Context ctx = RuntimeEnvironment.getApplication();
        HashMap<String, String> qr = new HashMap<>();
        qr.put("code", "WATCH:c1f0a2000002:H4T8P1");
        assertEquals(200, (int) HttpUtils.newInstance(ctx).bindDevice(qr).getStatus());
        SwipeRefreshLayout srl = main.findViewById(R.id.srl);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        app.waitFor("two rows", () -> list(main).getAdapter().getItemCount() == 2);
        app.settle();
        assertEquals(2, list(main).getChildCount());

        app.click(R.id.iv_add_item);
        app.waitForScreen(AddNewDeviceActivity.class);
    }

    @Test
    public void tappingTheWatchShowsItsLastPositionAndBackReturnsToTheList() {
        AMapLocationClient.latitude = 31.2304;
        AMapLocationClient.longitude = 121.4737;
        try {
            MainActivity main = home();
            selectWatch(main);

            assertEquals(View.VISIBLE, main.findViewById(R.id.fl_location).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.rl_kidslist).getVisibility());
            AMap map = map(main);
            assertEquals(1, map.getMapScreenMarkers().size());
            assertMarkerAtTheWatch(main);
            Circle circle = (Circle) map.getShapes().get(0);
            // A GPS fix shows a fixed accuracy of 10 m.
            assertEquals(10, circle.getOptions().getRadius(), 0.001);
            assertEquals(main.getString(R.string.loc_accuracy, 10), text(main, R.id.info_s_s));
            assertEquals(main.getString(R.string.gps_loc), text(main, R.id.info_s_c));
            assertTrue(text(main, R.id.info_address).startsWith("Lat 39.91"));
            assertFalse(text(main, R.id.info_time).isEmpty());
            assertEquals("86%", text(main, R.id.tv_power));

            // The phone's own position, the blue dot, comes from the location client.
            Location me = map.getMyLocation();
            assertNotNull(me);
            assertEquals(31.2304, me.getLatitude(), 1e-9);
            assertEquals(121.4737, me.getLongitude(), 1e-9);

            assertEquals(View.GONE, main.findViewById(R.id.view_tab_bar).getVisibility());
            app.click(R.id.text_left);
            assertEquals(View.VISIBLE, main.findViewById(R.id.rl_kidslist).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.fl_location).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.view_tab_bar).getVisibility());

            // Drawn again from the same row, the fix is not corrected a second time.
            selectWatch(main);
            assertMarkerAtTheWatch(main);
        } finally {
            AMapLocationClient.latitude = Double.parseDouble(System.getProperty("standin.phone.lat", "22.54321"));
            AMapLocationClient.longitude = Double.parseDouble(System.getProperty("standin.phone.lng", "114.05432"));
        }
    }

    @Test
    public void locateOnceDrawsTheNewPositionAndBlocksTheButtonsMeanwhile() {
        MainActivity main = home();
        selectWatch(main);
        Marker before = map(main).getMapScreenMarkers().get(0);

        app.click(R.id.view_once);
        assertTrue(RealTimeTrackFragment.isStartCmd());
        app.click(R.id.view_more); // ignored while the command runs: no picker
        assertEquals(null, AppDriver.dialog());
        app.click(R.id.text_left); // and the panel stays until the answer comes
        assertEquals(main.getString(R.string.wait), AppDriver.toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_location).getVisibility());

        app.waitFor("the located position", COMMAND_TIME, () -> !RealTimeTrackFragment.isStartCmd());
        assertEquals(1, map(main).getMapScreenMarkers().size());
        assertNotSame(before, map(main).getMapScreenMarkers().get(0));
        assertMarkerAtTheWatch(main);
        assertTrue(text(main, R.id.info_address).startsWith("Lat 39.91"));
        assertEquals(main.getString(R.string.gps_loc), text(main, R.id.info_s_c));
        assertFalse(String.valueOf(AppDriver.toast()), main.getString(R.string.timeout1).equals(AppDriver.toast()));
    }

    @Test
    public void aCommandTheCloudCannotTakeShowsTheNetworkErrorAndFreesTheButtons() {
        MainActivity main = home();
        selectWatch(main);
        com.zendatro.API.LTConfig.HOST = "127.0.0.1:1"; // the cloud is out of reach

        app.click(R.id.view_once);
        app.waitFor("the answer", () -> !RealTimeTrackFragment.isStartCmd());
        assertEquals(main.getString(R.string.netError1), AppDriver.toast());
        app.click(R.id.view_more); // the buttons take commands again
        assertNotNull(AppDriver.dialog());
    }

    @Test
    public void trackingForOneMinuteDrawsEachPointAsItComes() {
        MainActivity main = home();
        selectWatch(main);

        app.click(R.id.view_more);
        NumberPicker wheel = AppDriver.dialog().findViewById(R.id.options1);
        assertEquals(9, wheel.getMaxValue());
        assertEquals("1 min", wheel.getDisplayedValues()[0]);
        assertEquals("10 min", wheel.getDisplayedValues()[9]);
        wheel.setValue(0);
        app.click(R.id.tv_finish);
        assertTrue(RealTimeTrackFragment.isStartCmd());

        Set<Marker> drawn = new HashSet<>();
        app.waitFor("the end of the track", COMMAND_TIME, () -> {
            drawn.addAll(map(main).getMapScreenMarkers());
            return !RealTimeTrackFragment.isStartCmd();
        });
        // LocUrgent polls until the minute is over and it holds four points, each drawn.
        assertTrue("points drawn: " + drawn.size(), drawn.size() >= 1 + 4);
    }

    @Test
    public void remoteListenFetchesTheRecordingAndShowsItOnTheMap() {
        MainActivity main = home();
        selectWatch(main);

        app.click(R.id.view_linsten);
        assertTrue(RealTimeTrackFragment.isStartCmd());
        app.waitFor("the recording", COMMAND_TIME, () -> !RealTimeTrackFragment.isStartCmd());

        assertEquals(main.getString(R.string.cmd_record_success), text(main, R.id.info_s_c));
        assertTrue(main.findViewById(R.id.play_record).isClickable());
        File[] records = new File(Config.getAppFilePath(Config.audioPath)).listFiles();
        assertNotNull(records);
        assertEquals(1, records.length);
        assertTrue(records[0].length() > 6);
        // The player has no codec here: the recording is taken as three seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        app.click(R.id.play_record);
        Drawable playing = ((android.widget.ImageView) main.findViewById(R.id.s_f)).getDrawable();
        assertTrue(((android.graphics.drawable.AnimationDrawable) playing).isRunning());
    }

    @Test
    public void theDeviceMenuOpensEachOfItsScreens() {
        MainActivity main = home();
        selectWatch(main);
        int[] items = {R.id.tv_safe_zone, R.id.tv_mode_location, R.id.tv_mode_net, R.id.tv_message,
                R.id.tv_dev_info, R.id.tv_dev_qrcode, R.id.tv_dev_member};
        Class<?>[] screens = {GeofenceListActivity.class, LocationModeActivity.class, PriorityNetActivity.class,
                LogsActivity.class, BabyInfoActivity.class, DevInfoActivity.class, MemberActivity.class};
        for (int i = 0; i < items.length; i++) {
            app.click(R.id.ll_menu);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            assertTrue(menu.getContentView().findViewById(items[i]).performClick());
            app.settle();
            assertFalse(menu.isShowing());
            @SuppressWarnings("unchecked")
            Activity screen = app.waitForScreen((Class<Activity>) screens[i]);
            screen.finish();
            app.waitForScreen(MainActivity.class);
        }
    }

    @Test
    public void theChatAndSettingsTabsShowTheirFragments() {
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.tabs_viewPager);
        assertNotNull(main.findViewById(R.id.iv_tab1_dot));

        app.click(R.id.tab1);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof InteractiveFragment && f.isResumed() && f.getView().isShown()));
        assertEquals(main.getString(R.string.interactive), text(main, R.id.text_center));
        // Clear, confirmed, empties the chat list.
        app.type(R.id.edit_input, "hello watch");
        app.click(R.id.send_text);
        app.waitFor("the sent text", () -> app.screenTexts().contains("hello watch"));
        app.click(R.id.text_right);
        app.click(R.id.btn_pos);
        app.waitFor("an empty chat", () -> !app.screenTexts().contains("hello watch"));

        app.click(R.id.tab2);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SettingFragment && f.isResumed() && f.getView().isShown()));
        assertEquals(main.getString(R.string.menu_settings), text(main, R.id.text_center));
        assertEquals("", text(main, R.id.text_right));

        app.click(R.id.tab1);
        app.click(R.id.tab0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.loc), text(main, R.id.text_center));
        assertEquals("", text(main, R.id.text_right));
    }

    @Test
    public void startBindsThePushIdAndThePollMarksUnreadMessages() {
        MainActivity main = home();
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(SPUtils.getBindPushBoolean(ctx));
        String key = "key_has_unread_dynamic_msg";
        assertFalse((boolean) SPUtils.get(ctx, Journeys.FIRST_WATCH, key, false));

        // A listen command started from another phone of the family puts a record in the timeline.
        assertEquals(200, (int) HttpUtils.newInstance(ctx).startRecord(Journeys.FIRST_WATCH, 10, true).getStatus());
        app.waitFor("the 30-second poll", Duration.ofSeconds(45),
                () -> (boolean) SPUtils.get(ctx, Journeys.FIRST_WATCH, key, false));

        selectWatch(main);
        app.click(R.id.ll_menu);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView messages = menu.getContentView().findViewById(R.id.tv_message);
        assertNotNull("the unread dot", messages.getCompoundDrawables()[2]);
    }
}
