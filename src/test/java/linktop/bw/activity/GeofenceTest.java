package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import utils.db.Geofence;
import utils.nets.HttpUtils;
import utils.objects.GeofenceBean;

/** Safe zones: the list, placing a zone on the map, the address search and the details. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void addsAZoneFromTheSettingsTab() throws Exception {
        GeofenceListActivity list = openListFromSettings("13800000801");
        assertTrue(app.screenTexts().contains(list.getString(R.string.lb_no_geofence)));

        app.click(R.id.btn_addgeofence);
        GeofenceMapSetActivity map = waitForAddress();
        // located once, at the phone's position
        app.settle();
        assertEquals(1, map.getAmap().getMapScreenMarkers().size());
        assertEquals(1, map.getAmap().getShapes().size());
        Marker centre = map.getAmap().getMapScreenMarkers().get(0);
        assertEquals(AMapLocationClient.latitude, centre.getPosition().latitude, 1e-9);
        assertEquals(AMapLocationClient.longitude, centre.getPosition().longitude, 1e-9);
        assertEquals(address(centre.getPosition()), text(R.id.tv_addr));

        // a tap moves the centre and asks for the new address
        tapMap(map, 60, -80);
        LatLng moved = centre.getPosition();
        assertNotEquals(AMapLocationClient.latitude, moved.latitude, 1e-6);
        app.waitFor("the new address", () -> address(moved).equals(text(R.id.tv_addr)));
        Circle circle = (Circle) map.getAmap().getShapes().get(0);
        assertEquals(moved, circle.getOptions().getCenter());

        // the radius is the progress plus 100 m
        ((SeekBar) app.find(R.id.seekBar_radius)).setProgress(200);
        assertEquals(map.getString(R.string.georadius, 300), text(R.id.tv_radius));
        assertEquals(300, circle.getOptions().getRadius(), 0.001);

        app.click(R.id.btn_set_geofence);
        GeofenceEditActivity edit = app.waitForScreen(GeofenceEditActivity.class);
        app.click(R.id.rl_geoName);
        app.click(R.id.school);
        app.click(R.id.btn_pos);
        setTime(R.id.rl_into_geo_time, 7, 5);
        setTime(R.id.rl_out_geo_time, 16, 30);
        app.click(R.id.tv_sat);
        app.click(R.id.tv_sun);
        assertEquals(edit.getString(R.string.weekday), text(R.id.avail_time));
        assertEquals("07:05", text(R.id.into_time));
        app.click(R.id.btn_ok);

        app.waitForScreen(GeofenceListActivity.class);
        app.waitFor("the new zone in the list", () -> count() == 1);
        assertEquals(edit.getString(R.string.school) + " | " + address(moved), rows().get(0));

        JSONObject zone = onlyZone(zonesOnCloud());
        assertEquals(edit.getString(R.string.school), zone.getString("alias"));
        assertEquals(address(moved), zone.getString("addr"));
        assertEquals(31, zone.getInt("days"));
        assertEquals(705, zone.getInt("in_ts"));
        assertEquals(1630, zone.getInt("out_ts"));
        assertEquals(300, zone.getInt("radius"));
        assertEquals(moved.latitude, zone.getDouble("latitude"), 1e-9);
        assertEquals(moved.longitude, zone.getDouble("longitude"), 1e-9);
    }

    @Test
    public void addingTwoEditingOneAndDeletingTheOtherLeavesListAndCloudAgreeing() throws Exception {
        openListFromSettings("13800000802");
        addZone("Home");
        addZone("Park");
        assertEquals(2, zonesOnCloud().length());

        // show "Home" on the map, then Edit, move it, widen it, End
        clickRow("Home");
        GeofenceMapSetActivity map = waitForAddress();
        assertEquals(View.GONE, app.find(R.id.seekBar_radius).getVisibility());
        LatLng before = map.getAmap().getMapScreenMarkers().get(0).getPosition();
        tapMap(map, 40, 40);
        assertEquals("a zone that only shows doesn't move", before,
                map.getAmap().getMapScreenMarkers().get(0).getPosition());
        // its details only show
        app.click(R.id.btn_set_geofence);
        app.waitForScreen(GeofenceEditActivity.class);
        assertEquals("Home", text(R.id.geofence_name));
        assertEquals(View.INVISIBLE, app.find(R.id.btn_ok).getVisibility());
        assertFalse(app.find(R.id.rl_geoName).isClickable());
        app.current().finish();
        app.waitForScreen(GeofenceMapSetActivity.class);
        app.click(R.id.text_right);
        assertEquals(View.VISIBLE, app.find(R.id.seekBar_radius).getVisibility());
        tapMap(map, 40, 40);
        LatLng moved = map.getAmap().getMapScreenMarkers().get(0).getPosition();
        app.waitFor("the new address", () -> address(moved).equals(text(R.id.tv_addr)));
        ((SeekBar) app.find(R.id.seekBar_radius)).setProgress(700);
        app.click(R.id.text_right);
        app.waitFor("the update", () -> map.getString(R.string.updategeo_suc).equals(AppDriver.toast()));
        JSONObject home = zoneNamed(zonesOnCloud(), "Home");
        assertEquals(800, home.getInt("radius"));
        assertEquals(moved.latitude, home.getDouble("latitude"), 1e-9);
        assertEquals(address(moved), home.getString("addr"));

        // Edit again, then the details: a new name, saved with OK
        app.click(R.id.text_right);
        app.click(R.id.btn_set_geofence);
        app.waitForScreen(GeofenceEditActivity.class);
        app.click(R.id.rl_geoName);
        app.type(R.id.editText1, "Home 2");
        app.click(R.id.btn_pos);
        app.click(R.id.btn_ok);
        app.waitForScreen(GeofenceListActivity.class);
        app.waitFor("the new name in the list", () -> names().contains("Home 2"));

        // long press deletes "Park"
        rowView("Park").performLongClick();
        app.settle();
        assertTrue(app.screenTexts().contains(ctx.getString(R.string.delete_hint)));
        app.click(R.id.btn_pos);
        app.waitFor("the row to go", () -> !names().contains("Park"));

        JSONObject zones = zonesOnCloud();
        assertEquals(1, zones.length());
        assertEquals(names(), List.of(onlyZone(zones).getString("alias")));
        assertEquals(List.of("Home 2"), names());
        JSONObject left = onlyZone(zones);
        assertEquals(800, left.getInt("radius"));
        // and the cache holds what the cloud holds
        List<GeofenceBean> cached = new Geofence.Builder(ctx).build().queryGeofenceList(Journeys.FIRST_WATCH);
        assertEquals(1, cached.size());
        assertEquals("Home 2", cached.get(0).getGeofenceName());
    }

    @Test
    public void addressSearchShowsTipsAndMovesTheCentreToThePickedOne() {
        openListFromSettings("13800000803");
        app.click(R.id.btn_addgeofence);
        GeofenceMapSetActivity map = waitForAddress();
        app.click(R.id.search_ll);
        GeofencePoiSerachActivity search = app.waitForScreen(GeofencePoiSerachActivity.class);

        app.type(R.id.poiserach_keyWord, "Harbour");
        ListView tips = (ListView) app.find(R.id.listView1);
        app.waitFor("the tips", () -> tips.getVisibility() == View.VISIBLE && tips.getAdapter().getCount() == 3);
        View second = tips.getAdapter().getView(1, null, tips);
        assertEquals(List.of("Harbour Road", "Harbour District"), AppDriver.texts(second));

        // blank input hides the list and asks for an address again
        app.type(R.id.poiserach_keyWord, "  ");
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(search.getString(R.string.input_search_addr), text(R.id.poiSearch_show_info));

        app.type(R.id.poiserach_keyWord, "Harbour");
        app.waitFor("the tips", () -> tips.getVisibility() == View.VISIBLE);
        tips.performItemClick(second, 1, 1);
        app.waitForScreen(GeofenceMapSetActivity.class);
        LatLng picked = map.getAmap().getMapScreenMarkers().get(0).getPosition();
        assertNotEquals(AMapLocationClient.latitude, picked.latitude, 1e-6);
        assertEquals(picked, map.getAmap().getCameraPosition().target);
        app.waitFor("the picked place's address", () -> address(picked).equals(text(R.id.tv_addr)));
    }

    @Test
    public void zoneNamesMustBeGivenShortAndAreConfirmedWhenTaken() throws Exception {
        home("13800000804");
        addOnCloud("Home");
        openList();
        app.waitFor("the cloud's zone", () -> count() == 1);
        app.click(R.id.btn_addgeofence);
        waitForAddress();
        app.click(R.id.btn_set_geofence);
        app.waitForScreen(GeofenceEditActivity.class);

        app.click(R.id.btn_ok);
        assertEquals(ctx.getString(R.string.null_geoname), AppDriver.toast());
        app.click(R.id.rl_geoName);
        app.click(R.id.btn_pos);
        assertEquals(ctx.getString(R.string.geo_name_empty), AppDriver.toast());
        app.type(R.id.editText1, "ABCDEFGHIJK");
        app.click(R.id.btn_pos);
        assertEquals(ctx.getString(R.string.geo_name_max_length), AppDriver.toast());
        assertNotNull("the name dialog stays", AppDriver.dialog());
        app.click(R.id.home);
        assertEquals("Home", text(R.id.editText1));
        app.click(R.id.btn_pos);

        app.click(R.id.btn_ok);
        assertTrue(app.screenTexts().contains(ctx.getString(R.string.geofence_name_exists)));
        assertEquals(1, zonesOnCloud().length());
        app.click(R.id.btn_pos);
        app.waitForScreen(GeofenceListActivity.class);
        app.waitFor("both zones", () -> count() == 2);
        assertEquals(List.of("Home", "Home"), names());
        assertEquals(2, zonesOnCloud().length());
    }

    @Test
    public void withoutTheCloudTheListShowsTheCacheOnceAndCannotDelete() throws Exception {
        home("13800000805");
        addOnCloud("School");
        addOnCloud("Park");
        openList();
        app.waitFor("the cloud's zones", () -> count() == 2);
        // come back to the list twice: each return downloads again
        for (int i = 0; i < 2; i++) {
            clickRow("Park");
            waitForAddress();
            app.current().finish();
            app.waitForScreen(GeofenceListActivity.class);
            app.settle();
        }

        cloud.server.stop();
        clickRow("Park");
        waitForAddress();
        app.current().finish();
        app.waitForScreen(GeofenceListActivity.class);
        app.waitFor("the offline answer", () -> ctx.getString(R.string.check_net).equals(AppDriver.toast()));
        app.settle();
        assertEquals(List.of("School", "Park"), names());

        rowView("School").performLongClick();
        app.settle();
        app.click(R.id.btn_pos);
        app.waitFor("the delete to fail", () -> AppDriver.dialog() == null);
        assertEquals(ctx.getString(R.string.check_net), AppDriver.toast());
        assertEquals(List.of("School", "Park"), names());
    }

    @Test
    public void aZoneDeletedElsewhereLeavesTheList() throws Exception {
        home("13800000808");
        addOnCloud("Park");
        openList();
        app.waitFor("the cloud's zone", () -> count() == 1);
        // another phone of the family deletes it
        int id = Integer.parseInt(zonesOnCloud().keys().next());
        assertEquals(200, (int) HttpUtils.newInstance(ctx).setSafeZone(Journeys.FIRST_WATCH,
                new Geofence.Builder(ctx).geofenceID(id).build().packHashMapData(Geofence.ACTION_DEL)).getStatus());

        clickRow("Park");
        waitForAddress();
        app.current().finish();
        app.waitForScreen(GeofenceListActivity.class);
        app.waitFor("the list to empty", () -> count() == 0);
        assertEquals(View.VISIBLE, app.find(R.id.img_empty_hint).getVisibility());
    }

    @Test
    public void aSixthZoneIsRefused() throws Exception {
        home("13800000806");
        for (int i = 1; i <= 5; i++) {
            addOnCloud("Zone " + i);
        }
        openList();
        app.waitFor("five zones", () -> count() == 5);
        app.click(R.id.btn_addgeofence);
        assertEquals(ctx.getString(R.string.max_geofence), AppDriver.toast());
        app.current(GeofenceListActivity.class);
    }

    @Test
    public void theTrackTabsMenuOpensTheListAndAddingWaitsForThePermissions() {
        // a user who has not granted the permissions yet
        MainActivity main = Journeys.homeWithWatch(app, cloud.server, "13800000807");
        app.click(R.id.ll_menu);
        View entry = null;
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (root.findViewById(R.id.tv_safe_zone) != null) {
                entry = root.findViewById(R.id.tv_safe_zone);
            }
        }
        assertNotNull("the menu's safe zone entry", entry);
        entry.performClick();
        GeofenceListActivity list = app.waitForScreen(GeofenceListActivity.class);
        app.settle();

        app.click(R.id.btn_addgeofence);
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(List.of(BearApplication.NEEDED_PERMISSIONS), List.of(asked.requestedPermissions));
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        app.settle();
        assertTrue(app.screenTexts().contains(list.getString(R.string.permission_msg)));
        app.current(GeofenceListActivity.class);
        ((AlertDialog) AppDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        Intent settings = app.outsideIntents.get(app.outsideIntents.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + list.getPackageName(), settings.getDataString());
    }

    // ---- steps ----

    /** Home with the watch, the settings tab, its "Safe zones" row. */
    private GeofenceListActivity openListFromSettings(String phone) {
        home(phone);
        return openList();
    }

    private MainActivity home(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BearApplication.NEEDED_PERMISSIONS);
        return Journeys.homeWithWatch(app, cloud.server, phone);
    }

    private GeofenceListActivity openList() {
        SettingsTab.openRow(app, SettingFragment.ITEM_SAFE_ZONE);
        GeofenceListActivity list = app.waitForScreen(GeofenceListActivity.class);
        app.settle();
        return list;
    }

    /** From the list: "+", the map as located, Next, a typed name, OK; ends on the list. */
    private void addZone(String name) {
        int before = count();
        app.click(R.id.btn_addgeofence);
        waitForAddress();
        app.click(R.id.btn_set_geofence);
        app.waitForScreen(GeofenceEditActivity.class);
        app.click(R.id.rl_geoName);
        app.type(R.id.editText1, name);
        app.click(R.id.btn_pos);
        app.click(R.id.btn_ok);
        app.waitForScreen(GeofenceListActivity.class);
        app.waitFor("zone " + name + " in the list", () -> count() == before + 1);
    }

    private GeofenceMapSetActivity waitForAddress() {
        GeofenceMapSetActivity map = app.waitForScreen(GeofenceMapSetActivity.class);
        app.waitFor("the address", () -> text(R.id.tv_addr).startsWith("Lat "));
        return map;
    }

    private void setTime(int row, int hour, int minute) {
        app.click(row);
        TimePicker picker = (TimePicker) app.find(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        app.click(R.id.btn_pos);
    }

    /** A finger tap on the map view, dx/dy pixels off its centre. */
    private void tapMap(Activity map, float dx, float dy) {
        View view = app.find(R.id.maps);
        assertTrue("the map has a size", view.getWidth() > 0 && view.getHeight() > 0);
        float x = view.getWidth() / 2f + dx;
        float y = view.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        app.settle();
    }

    private void clickRow(String name) {
        rowView(name).performClick();
        app.settle();
    }

    private View rowView(String name) {
        RecyclerView list = (RecyclerView) app.find(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** The list's rows as "name | address". */
    private List<String> rows() {
        RecyclerView list = (RecyclerView) app.find(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.textView1)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.textView2)).getText());
        }
        return out;
    }

    /** How many zones the list holds (rows off the screen included). */
    private int count() {
        RecyclerView list = (RecyclerView) app.find(R.id.recyclerView);
        return list.getAdapter().getItemCount();
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (String row : rows()) {
            out.add(row.substring(0, row.indexOf(" | ")));
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** How the geocoder names a point. */
    private static String address(LatLng p) {
        return String.format(Locale.US, "Lat %.5f, Lng %.5f", p.latitude, p.longitude);
    }

    // ---- the cloud's side, through the app's own client ----

    /** Adds a zone for the first watch the way AddOrUpdateGeofenceAsync sends one. */
    private void addOnCloud(String name) {
        Geofence zone = new Geofence.Builder(ctx).geofenceName(name).geofenceAddr(name + " Street")
                .latitude(22.5).longitude(114.1).radius(500).enterTime(0).leaveTime(2359).workDay(127)
                .safeLevel(6).build();
        assertEquals(200, (int) HttpUtils.newInstance(ctx)
                .setSafeZone(Journeys.FIRST_WATCH, zone.packHashMapData(Geofence.ACTION_ADD)).getStatus());
    }

    private JSONObject zonesOnCloud() throws Exception {
        return new JSONObject(HttpUtils.newInstance(ctx).getSafeZone(Journeys.FIRST_WATCH).getResp());
    }

    private static JSONObject onlyZone(JSONObject zones) throws Exception {
        assertEquals(1, zones.length());
        return zones.getJSONObject(zones.keys().next()).getJSONObject("p");
    }

    private static JSONObject zoneNamed(JSONObject zones, String name) throws Exception {
        Iterator<String> keys = zones.keys();
        while (keys.hasNext()) {
            JSONObject p = zones.getJSONObject(keys.next()).getJSONObject("p");
            if (name.equals(p.optString("alias"))) {
                return p;
            }
        }
        throw new AssertionError("no zone " + name + " on the cloud: " + zones);
    }
}
