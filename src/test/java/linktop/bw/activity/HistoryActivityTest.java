package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zendatro.jdkids.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /**
     * Today's points (the watch's report before binding, the Wi-Fi fix the home screen asks for)
     * come from the cloud: a source marker each, the line and the avatar. A tap on the avatar
     * shows its point's address, time, source and accuracy.
     */
    @Test
    public void todaysTrackIsDrawnAndATapShowsThePointsSourceTimeAndAddress() {
        Journeys.homeWithWatch(app, cloud.server, "13800001101");
        HistoryActivity history = openHistory(app);
        AMap map = map(history);
        app.waitFor("today's track", () -> lines(map) == 1);
        List<Marker> markers = map.getMapScreenMarkers();
        assertTrue("source markers and the avatar: " + markers.size(), markers.size() >= 3);
        SeekBar pb = history.findViewById(R.id.pb);
        assertEquals(markers.size() - 1, pb.getMax());

        tapCentre(history);
        Marker avatar = markers.get(markers.size() - 1);
        assertTrue(avatar.isInfoWindowShown());
        List<String> window = AppDriver.texts(avatar.getInfoWindow());
        assertTrue(window.toString(), window.contains(history.getString(R.string.gps_loc)));
        assertTrue(window.toString(), window.contains(String.format(history.getString(R.string.loc_accuracy), 30)));
        assertTrue(window.toString(), window.get(1).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The point's address from the cloud, or the geocoder's once its lookup (an AsyncTask
        // queued behind the app's others) has come back.
        assertTrue(window.toString(), window.get(0).equals("East Chang'an Avenue, Dongcheng")
                || window.get(0).startsWith("Lat "));
    }

    /**
     * Moving the SeekBar replays the track to that point: the avatar moves from the point before,
     * and a tap on it while it moves shows the point it goes to.
     */
    @Test
    public void theSeekBarReplaysAndTheMovingAvatarCanBeTapped() {
        Journeys.homeWithWatch(app, cloud.server, "13800001102");
        HistoryActivity history = openHistory(app);
        AMap map = map(history);
        app.waitFor("today's track", () -> lines(map) == 1);
        int points = map.getMapScreenMarkers().size() - 1;
        SeekBar pb = history.findViewById(R.id.pb);

        pb.setProgress(2);
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals("the sources and the moving avatar", points + 1, markers.size());
        Marker moving = markers.get(markers.size() - 1);

        tapCentre(history);
        assertTrue(moving.isInfoWindowShown());
        assertNotNull(moving.getInfoWindow());
        app.settle();
        assertTrue(history == app.current());
    }

    /**
     * A day the cloud has no points for: the code's "no data" toast, an empty map, and the
     * calendar open again to pick another day.
     */
    @Test
    public void aDayWithoutPointsSaysSoAndReopensTheCalendar() throws Exception {
        Journeys.homeWithWatch(app, cloud.server, "13800001103");
        HistoryActivity history = openHistory(app);
        AMap map = map(history);
        app.waitFor("today's track", () -> lines(map) == 1);

        app.click(R.id.text_right);
        MaterialCalendarView calendar = history.findViewById(R.id.calendarView);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        Calendar day = Calendar.getInstance();
        // Another day of this month, before today where there is one.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) > 1 ? 1 : 2);
        dayView(calendar, CalendarDay.from(day)).performClick();
        app.waitFor("the no-data toast", () -> history.getString(R.string.nodata).equals(AppDriver.toast()));
        assertEquals(0, map.getMapScreenMarkers().size());
        assertEquals(View.VISIBLE, calendar.getVisibility());
    }

    /**
     * Yesterday's points (the data file's, for the second watch) come from the cloud the first
     * time, and the phone keeps the day: with the cloud gone, today fails and yesterday is drawn
     * again from the phone.
     */
    @Test
    public void aPastDayIsDownloadedOnceThenReadFromThePhone() throws Exception {
        Journeys.homeWithWatch(app, cloud.server, "13800001104", "WATCH:c1f0a2000002:H4T8P1");
        HistoryActivity history = openHistory(app);
        AMap map = map(history);
        app.waitFor("today's track", () -> lines(map) == 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        pick(history, yesterday);
        app.waitFor("yesterday's track", () -> lines(map) == 1 && showsEveningPoint(map));
        int markers = map.getMapScreenMarkers().size();
        assertEquals("three points and the avatar", 4, markers);

        cloud.server.stop();
        pick(history, Calendar.getInstance());
        app.waitFor("the network error", () -> lines(map) == 0);
        pick(history, yesterday);
        app.waitFor("yesterday's track from the phone", () -> lines(map) == 1 && showsEveningPoint(map));
        assertEquals(markers, map.getMapScreenMarkers().size());
    }

    /** A marker at yesterday's 17:45 point, which today's track doesn't come near. */
    private static boolean showsEveningPoint(AMap map) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (Math.abs(m.getPosition().latitude - 39.999705) < 0.004) return true;
        }
        return false;
    }

    /** Opens the calendar where it is closed, turns to the day's month and taps the day. */
    private void pick(HistoryActivity history, Calendar day) throws Exception {
        MaterialCalendarView calendar = history.findViewById(R.id.calendarView);
        if (calendar.getVisibility() != View.VISIBLE) app.click(R.id.text_right);
        calendar.setCurrentDate(CalendarDay.from(day));
        app.settle();
        dayView(calendar, CalendarDay.from(day)).performClick();
        app.settle();
    }

    /** On the track tab, taps the first watch, then the map panel's footprints. */
    static HistoryActivity openHistory(AppDriver app) {
        SettingsTab.selectFirstWatch(app);
        app.click(R.id.rl_foot);
        return app.waitForScreen(HistoryActivity.class);
    }

    private static AMap map(HistoryActivity history) {
        return ((MapView) history.findViewById(R.id.maps)).getMap();
    }

    private static int lines(AMap map) {
        int n = 0;
        for (Object shape : map.getShapes()) {
            if (shape instanceof Polyline) {
                n++;
            }
        }
        return n;
    }

    /**
     * A finger tap just above the middle of the map, where the camera looks: on the icon of a
     * marker standing there (its foot on the point) or centred there.
     */
    private void tapCentre(HistoryActivity history) {
        View view = history.findViewById(R.id.maps);
        assertTrue("the map has a size", view.getWidth() > 0 && view.getHeight() > 0);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f - 4;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    /** The calendar's cell for this day in the month it shows. */
    private static View dayView(MaterialCalendarView calendar, CalendarDay day) throws Exception {
        List<View> cells = new ArrayList<>();
        collect(calendar, cells);
        for (View cell : cells) {
            Method getDate = cell.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(cell)) && cell.isShown()) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private static void collect(View view, List<View> out) {
        if (view.getClass().getSimpleName().equals("DayView")) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
