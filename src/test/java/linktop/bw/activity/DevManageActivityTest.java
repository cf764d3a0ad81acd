package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import java.util.Collections;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.fragment.SettingsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import utils.common.DevListUtil;
import utils.common.SPUtils;
import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class DevManageActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /** The phone's notification sounds. */
    public static class Sounds extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.toString().contains("internal")) return cursor;
            String[] titles = {"Bell", "Chime"};
            for (int n = 0; n < titles.length; n++) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? (Object) (n + 1)
                            : projection[i].startsWith(MediaStore.MediaColumns.TITLE) ? titles[n]
                            : MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private DevManageActivity openDeviceManagement() {
        return openDeviceManagement("13800000001", Journeys.FIRST_WATCH_QR);
    }

    private DevManageActivity openDeviceManagement(String phone, String qrText) {
        Journeys.homeWithWatch(app, cloud.server, phone, qrText);
        return enterDeviceManagement();
    }

    /** From the home screen, the settings tab's device management row. */
    private DevManageActivity enterDeviceManagement() {
        SettingsTab.openRow(app, SettingFragment.ITEM_DEV_MANAGEMENT);
        return app.waitForScreen(DevManageActivity.class);
    }

    private void waitForMenu() {
        app.waitFor("the menu", () -> {
            try {
                return SettingsTab.popup() != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private boolean setting(String key) {
        return SPUtils.getSysSetting(app.current(), SPUtils.getAccountString(app.current(), "_userI"), key);
    }

    @Test
    public void relationLocalSwitchesAndRingtone() {
        Robolectric.buildContentProvider(Sounds.class).create(MediaStore.AUTHORITY);
        Resources res = openDeviceManagement().getResources();

        app.click(R.id.dev_layout_who);
        app.waitForScreen(SetRelationActivity.class);
        app.click(R.id.cb_mom);
        app.click(R.id.btn_other);
        app.waitForScreen(DevManageActivity.class);
        app.waitFor("the new relation", () -> res.getString(R.string.mom).equals(text(R.id.dev_manage_who)));

        // sound: off makes the ringtone row inert, on opens the ringtone list
        CompoundButton voice = (CompoundButton) app.find(R.id.dev_manage_voice);
        assertTrue(voice.isChecked());
        app.click(R.id.dev_manage_voice);
        assertFalse(setting("voice"));
        assertFalse(app.find(R.id.item_voice).hasOnClickListeners());
        app.click(R.id.dev_manage_voice);
        assertTrue(setting("voice"));
        app.click(R.id.item_voice);
        app.waitForScreen(SelectRingsActivity.class);
        RecyclerView rings = (RecyclerView) app.find(R.id.recyclerView);
        app.waitFor("the ringtones", () -> rings.findViewHolderForAdapterPosition(2) != null);
        View chime = rings.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Chime", ((TextView) chime.findViewById(R.id.tv_ring_name)).getText().toString());
        chime.performClick();
        app.settle();
        app.click(R.id.text_right);
        app.waitForScreen(DevManageActivity.class);
        assertEquals("Chime", text(R.id.tv_ring_name));

        app.click(R.id.dev_manage_vibrate);
        assertFalse(setting("vibrate"));
        app.click(R.id.dev_manage_line);
        assertFalse(setting("trajectory"));
        assertEquals(res.getString(R.string.close_trajectory), AppDriver.toast());
    }

    @Test
    public void timeFormatAndWatchModeGoToTheWatch() {
        Resources res = openDeviceManagement().getResources();
        assertEquals(res.getString(R.string.time_24), text(R.id.dev_manage_time));
        assertEquals(View.GONE, app.find(R.id.dev_change_volume).getVisibility()); // not by SMS

        app.click(R.id.dev_time_layout);
        waitForMenu();
        SettingsTab.clickPopup(app, R.id.tv_item_2); // 12 hours
        app.waitFor("the 12-hour clock", () -> cloud.server.lastCommand(Journeys.FIRST_WATCH, "time_format") != null);
        assertTrue(cloud.server.lastCommand(Journeys.FIRST_WATCH, "time_format").contains("\"12\""));
        app.waitFor("the label", () -> text(R.id.dev_manage_time).startsWith("12"));

        app.click(R.id.dev_manage_mors);
        SettingsTab.clickPopup(app, R.id.tv_item_2); // saving mode
        app.waitFor("saving mode", () -> res.getString(R.string.nors_s).equals(text(R.id.tv_nors_mode)));

        // both hold when the screen is opened again
        app.current().finish();
        app.waitForScreen(MainActivity.class);
        SettingsTab.row(app, res.getStringArray(R.array.setting_list)[SettingFragment.ITEM_DEV_MANAGEMENT]);
        app.waitForScreen(DevManageActivity.class);
        assertEquals(res.getString(R.string.nors_s), text(R.id.tv_nors_mode));
        assertEquals(res.getString(R.string.time_12), text(R.id.dev_manage_time));
    }

    @Test
    public void unbindingTheOnlyWatchLeadsToTheGuestScreen() {
        Resources res = openDeviceManagement().getResources();

        app.click(R.id.dev_manage_unbind);
        assertTrue(app.screenTexts().contains(res.getString(R.string.clear_all)));
        app.click(R.id.btn_pos);
        app.waitForScreen(GuestActivity.class);
        assertEquals(res.getString(R.string.Unbind_ok), AppDriver.toast());
    }

    @Test
    public void unbindingOneOfTwoWatchesLeavesTheOtherCurrent() {
        Journeys.homeWithWatch(app, cloud.server, "13800000003");
        app.click(R.id.iv_add_item);
        app.waitForScreen(AddNewDeviceActivity.class);
        Journeys.scanQr(app, "WATCH:c1f0a2000002:H4T8P1");
        Journeys.chooseDad(app);
        app.settle();
        assertEquals("c1f0a2000002", BearApplication.deviceId);
        enterDeviceManagement();

        app.click(R.id.dev_manage_unbind);
        app.click(R.id.btn_pos);
        app.waitForScreen(MainActivity.class);
        assertEquals(app.current().getString(R.string.Unbind_ok), AppDriver.toast());
        assertEquals(Journeys.FIRST_WATCH, BearApplication.deviceId);
        assertEquals(Collections.singletonList(Journeys.FIRST_WATCH), DevListUtil.getInstance().pidList);
    }

    /** A follower's button unfollows, at the cloud too. */
    @Test
    public void unfollowingTheOnlyWatchLeadsToTheGuestScreen() throws Exception {
        Journeys.binderThenFollower(app, cloud.server, "13800000004", "13800000005");
        Journeys.scanQr(app, Journeys.FIRST_WATCH_QR);
        Journeys.followWithTheBindersCode(app, cloud.server, "13800000004");
        Journeys.chooseDad(app);
        app.settle();
        enterDeviceManagement();
        assertEquals("解除关注", text(R.id.dev_manage_unbind));

        app.click(R.id.dev_manage_unbind);
        assertTrue(app.screenTexts().contains(app.current().getString(R.string.release_attention)));
        app.click(R.id.btn_pos);
        app.waitForScreen(GuestActivity.class);
        assertEquals(app.current().getString(R.string.abolish_concern), AppDriver.toast());
        assertEquals("[]", HttpUtils.newInstance(app.current()).deviceListSync().getResp());
    }

    /** A watch that takes its commands by SMS, with no connection: the volume goes by text. */
    @Test
    public void volumeOfAnSmsWatchGoesByText() {
        Resources res = openDeviceManagement("13800000002", Journeys.SMS_WATCH_QR).getResources();

        app.click(R.id.dev_change_volume);
        waitForMenu();
        assertTrue(AppDriver.texts(SettingsTab.popup()).contains(res.getString(R.string.change_volume_notify)));
        SettingsTab.clickPopup(app, R.id.tv_item_1); // louder
        ShadowSmsManager.TextSmsParams sms = Journeys.radioReports(app, Activity.RESULT_OK);
        assertEquals("14700000005", sms.getDestinationAddress());
        assertEquals("Volume:Add", sms.getText());
        assertEquals("指令发送成功", AppDriver.toast());
    }

    /** A volume text keeps the 12-hour clock, also after the time menu was opened and closed. */
    @Test
    public void aVolumeTextKeepsTheTimeFormat() {
        openDeviceManagement("13800000002", Journeys.SMS_WATCH_QR);
        app.click(R.id.dev_time_layout);
        waitForMenu();
        SettingsTab.clickPopup(app, R.id.tv_item_2); // 12 hours, by text after a warning
        app.click(R.id.btn_pos);
        Journeys.radioReports(app, Activity.RESULT_OK);
        app.click(R.id.dev_time_layout);
        waitForMenu();
        SettingsTab.clickPopup(app, R.id.tv_cancel);

        app.click(R.id.dev_change_volume);
        waitForMenu();
        SettingsTab.clickPopup(app, R.id.tv_item_1); // louder
        assertEquals("Volume:Add", Journeys.radioReports(app, Activity.RESULT_OK).getText());
        assertEquals("12小时", text(R.id.dev_manage_time));
        assertEquals("12", DevListUtil.getInstance().deviceMap.get(BearApplication.deviceId).getTimeFormat());
    }
}
