package linktop.bw.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManager;

import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.activity.GuestActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.SleepingModeActivity;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import utils.common.SPUtils;
import utils.db.SQLiteDBHelper;
import utils.nets.TimeLineServerTaskNew;

/** Pushes delivered as the JPush stand-in delivers them, each family through its controller. */
@RunWith(RobolectricTestRunner.class)
public class JPushMessageReceiverTest {
    private static final String WATCH = Journeys.FIRST_WATCH;
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();
    private final Application ctx = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void home() {
        main = Journeys.homeWithWatch(app, cloud.server, "13800000092");
    }

    /** A push for the watch as the cloud sends it: extra {title, description, id, cb}. */
    private void push(String status, String operation, String tk, String description) throws JSONException {
        JSONObject extra = new JSONObject().put("title", operation).put("description", description)
                .put("id", WATCH).put("cb", status + ":" + operation + ":" + tk);
        ctx.sendBroadcast(cn.jpush.android.service.JPushMessageReceiver.newPushIntent(ctx, "", extra.toString()));
        app.settle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
    }

    private Notification notificationTitled(String title) {
        for (Notification n : notifications().getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    /** The texts of the app's overlay windows (MessageWindow, ModifySimCodeWindow). */
    private List<String> overlayTexts() {
        List<String> out = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(ctx.getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            out.addAll(AppDriver.texts(v));
        }
        return out;
    }

    private int rows(String table, String where, String... args) {
        try (Cursor c = SQLiteDBHelper.getInstance(ctx).getReadableDatabase()
                .rawQuery("select count(*) from " + table + " where " + where, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void locationAlertIsLoggedAndMovesTheMap() throws Exception {
        String tk = cloud.server.watchEvent(WATCH, "normal_loc");
        push("1", "normal_loc", tk, "");
        app.waitFor("the location log", () -> rows("remote_monitor_msg_table", "tk=?", tk) == 1);
        app.waitFor("the map's fix", () -> main.rlTimeFragment.mInitLocBean != null
                && "normal_loc".equals(main.rlTimeFragment.mInitLocBean.cmd));
        assertTrue(main.rlTimeFragment.mInitLocBean.getAddress().startsWith("Lat "));
    }

    @Test
    public void urgentTrackingFixReachesTheMapAsUrgent() throws Exception {
        String tk = cloud.server.watchEvent(WATCH, "urgent_loc");
        push("1", "urgent_loc", tk, "");
        app.waitFor("the urgent fix", () -> main.rlTimeFragment.mInitLocBean != null
                && "urgent_loc".equals(main.rlTimeFragment.mInitLocBean.cmd));
    }

    @Test
    public void zoneAlertShowsTheMessageWindowAndIsStored() throws Exception {
        String tk = cloud.server.watchEvent(WATCH, "arrive");
        push("1", "arrive", tk, WATCH + " arrived at School");
        app.waitFor("the alert window", () -> overlayTexts().contains("到达提醒"));
        String kid = linktop.bw.activity.BearApplication.getInstance().getNameOfkid(ctx, WATCH);
        assertTrue(overlayTexts().toString(), overlayTexts().contains(kid + " arrived at School"));
        assertEquals(1, rows("pushmsg_table", "type=?", "arrive"));
    }

    @Test
    public void paymentNoticeIsStoredAndNotified() throws Exception {
        push("1", "pay_order", "p1", "Order paid: 30 days of service");
        app.waitFor("the payment notice", () -> notifications().getAllNotifications().size() > 0);
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Order paid: 30 days of service", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, rows("pushmsg_table", "message=?", "Order paid: 30 days of service"));
    }

    @Test
    public void watchRecordingIsDownloadedIntoTheChat() throws Exception {
        String tk = cloud.server.watchEvent(WATCH, "hello_record");
        push("1", "hello_record", tk, "");
        java.io.File file = new java.io.File(utils.common.Config.getAppFilePath(utils.common.Config.recordPath, "rec_" + tk + ".amr"));
        app.waitFor("the recording's file", file::exists);
        app.click(R.id.tab1);
        app.waitFor("the recording in the chat", () -> shows(TimeLineServerTaskNew.getTextMsg("hello_record")));
    }

    @Test
    public void listeningResultShowsInTheChat() throws Exception {
        String tk = cloud.server.watchEvent(WATCH, "record");
        push("1", "record", tk, "");
        java.io.File file = new java.io.File(utils.common.Config.getAppFilePath(utils.common.Config.recordPath, "rec_" + tk + ".amr"));
        app.waitFor("the recording's file", file::exists);
        app.waitFor("the listening log", () -> rows("remote_monitor_msg_table", "tk=?", tk) == 1);
        app.click(R.id.tab1);
        app.waitFor("the recording in the chat", () -> shows(TimeLineServerTaskNew.getTextMsg("record")));
    }

    private boolean shows(String text) {
        for (String t : app.screenTexts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bindConfirmationIsBroadcast() throws Exception {
        push("1", "bind", "b1", "");
        boolean seen = false;
        for (Intent i : shadowOf(ctx).getBroadcastIntents()) {
            seen |= JPushMessageReceiver.ACTION_BIND_SUCCESS.equals(i.getAction())
                    && WATCH.equals(i.getStringExtra(JPushMessageReceiver.EXTRA_DEVID));
        }
        assertTrue(seen);
    }

    @Test
    public void readReceiptMarksTheSentTextRead() throws Exception {
        app.click(R.id.tab1);
        app.type(R.id.edit_input, "Dinner at six");
        app.click(R.id.send_text);
        app.waitFor("the text's token", () -> token("Dinner at six") != null);
        push("0", "cmd_report", token("Dinner at six"), "");
        app.waitFor("the read label", () -> app.screenTexts().contains(main.getString(R.string.had_read)));
    }

    private String token(String text) {
        try (Cursor c = SQLiteDBHelper.getInstance(ctx).getReadableDatabase()
                .rawQuery("select sms_tk from table_timeline where text_msg=?", new String[]{text})) {
            return c.moveToFirst() && c.getString(0) != null && !c.getString(0).isEmpty() ? c.getString(0) : null;
        }
    }

    @Test
    public void reportOfTheSleepModeCommandConfirmsIt() throws Exception {
        // The user sets "never sleep" in the settings tab's power-saving row.
        SettingsTab.openRow(app, SettingFragment.ITEM_POWER_SAVING);
        app.waitForScreen(SleepingModeActivity.class);
        app.click(R.id.sleeping_never);
        app.click(R.id.btn_pos);
        app.waitFor("the sleep-mode command's token", () -> SPUtils.getSleepMode(ctx, WATCH).split("-").length == 5);
        String tk = SPUtils.getSleepMode(ctx, WATCH).split("-")[4];

        push("0", "cmd_report", tk, "");
        app.waitFor("the sleep-mode notice", () -> notificationTitled("设置休眠成功") != null);
    }

    @Test
    public void remoteUnbindOfTheOnlyWatchLeadsToTheGuestScreen() throws Exception {
        String tk = cloud.server.watchEvent(WATCH, "unbind");
        push("1", "unbind", tk, WATCH + " was unbound");
        app.waitForScreen(GuestActivity.class);
        assertEquals(main.getString(R.string.Unbind_auto), AppDriver.toast());
    }

    @Test
    public void operatorMessageIsNotified() throws Exception {
        ctx.sendBroadcast(cn.jpush.android.service.JPushMessageReceiver.newPushIntent(ctx,
                "custom:{\"ver\":1,\"title\":\"Service\",\"text\":\"Maintenance\",\"event\":\"http://example.org\"}", null));
        app.waitFor("the operator notice", () -> notifications().getNotification(8) != null);
        assertEquals("Service", notifications().getNotification(8).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void simChangeAsksForTheNewNumber() throws Exception {
        push("1", "new_sim_loc", "n1", "");
        // the watch has no name yet, so the prompt names none
        assertTrue(overlayTexts().toString(), overlayTexts().contains(main.getString(R.string.sim_change_msg, "")));
    }

    @Test
    public void otherOperationsBecomeASystemNotice() throws Exception {
        push("1", "auto_loc", "a1", WATCH + " reports every 10 minutes");
        String kid = linktop.bw.activity.BearApplication.getInstance().getNameOfkid(ctx, WATCH);
        Notification n = notifications().getNotification(22);
        assertNotNull(n);
        assertEquals(kid + " reports every 10 minutes", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("1", n.getChannelId()); // the channel the app creates; without one it is not shown
    }

    @Test
    public void launcherBadgeCountsUnreadPushesUntilTheAppIsOpened() throws Exception {
        // A launcher that shows badges (ShortcutBadger's default protocol), asked afresh.
        android.content.pm.ResolveInfo home = new android.content.pm.ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "standin.launcher";
        home.activityInfo.name = "standin.launcher.Home";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        android.content.pm.ResolveInfo badges = new android.content.pm.ResolveInfo();
        badges.activityInfo = home.activityInfo;
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_UPDATE), badges);
        for (String name : new String[]{"sIsBadgeCounterSupported", "sShortcutBadger", "sComponentName"}) {
            java.lang.reflect.Field f = me.leolin.shortcutbadger.ShortcutBadger.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        linktop.bw.activity.BearApplication.badgeCount = 0;

        push("1", "auto_loc", "a1", "first");
        push("1", "sleep_mode", "a2", "second");
        assertEquals(2, lastBadge());

        // Back to the home screen from another screen: the pushes count as seen.
        SettingsTab.openRow(app, SettingFragment.ITEM_CONTACTS);
        app.waitForScreen(linktop.bw.activity.ContactsActivity.class).finish();
        app.waitForScreen(MainActivity.class);
        assertEquals(0, lastBadge());
    }

    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private int lastBadge() {
        int count = -1;
        for (Intent i : shadowOf(ctx).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(i.getAction()) && ctx.getPackageName().equals(i.getStringExtra("badge_count_package_name"))) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void aPushWithoutAFullCbIsDropped() throws Exception {
        JSONObject extra = new JSONObject().put("title", "t").put("description", "d").put("id", WATCH).put("cb", "1");
        ctx.sendBroadcast(cn.jpush.android.service.JPushMessageReceiver.newPushIntent(ctx, "", extra.toString()));
        app.settle();
        assertEquals(0, notifications().getAllNotifications().size());
    }
}
