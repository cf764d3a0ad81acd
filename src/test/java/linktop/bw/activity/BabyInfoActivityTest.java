package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.util.List;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.fragment.SettingsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.common.BitmapUtil;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /** From the settings tab's header to the child's profile. */
    private BabyInfoActivity openFromHeader() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.open(app);
        SettingsTab.header(app).performClick();
        return app.waitForScreen(BabyInfoActivity.class);
    }

    /** Types as a keyboard does: into the field's own text, which its watchers see change. */
    private void keyIn(int id, String text) {
        EditText field = (EditText) app.find(id);
        field.getText().replace(0, field.getText().length(), text);
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The date picker starts at the framework's "now": let that be the real now. */
    private static void clockToRealTime() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void savingTheProfileUploadsItAndTheHeaderShowsIt() {
        openFromHeader();
        clockToRealTime();

        app.click(R.id.babyinfo_nicknamelayout);
        keyIn(R.id.et_name, "Lily123");
        app.click(R.id.btn_pos);
        assertEquals("Lily1", text(R.id.babyinfo_tv_nickname)); // at most 5 characters

        app.click(R.id.babyinfo_sex_layout);
        SettingsTab.clickPopup(app, R.id.tv_item_2);
        assertEquals(app.current().getString(R.string.girl), text(R.id.babyinfo_tv_sex));

        app.click(R.id.babyinfo_birthdaylayout);
        ((DatePicker) app.find(R.id.baby_birthday_datePicker)).updateDate(2019, 4, 6);
        app.click(R.id.btn_pos);
        assertEquals("2019-05-6", text(R.id.babyinfo_tv_birthday));

        app.click(R.id.babyinfo_gradelayout);
        ((Spinner) app.find(R.id.baby_grade_edt)).setSelection(5);
        app.settle();
        app.click(R.id.btn_pos);
        assertEquals("一年级", text(R.id.babyinfo_tv_grade));

        // the portrait from the camera (the test plays the camera app)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BearApplication.NEEDED_PERMISSIONS);
        app.click(R.id.babyinfo_image_headimage);
        SettingsTab.clickPopup(app, R.id.babyhead_btn_camera);
        Intent camera = app.outsideIntents.get(app.outsideIntents.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(app.current()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        app.settle();

        app.click(R.id.babyinfo_btn_save);
        app.waitForScreen(MainActivity.class);
        assertEquals(app.current().getString(R.string.baby_info_save_succ), AppDriver.toast());

        ViewGroup header = SettingsTab.header(app);
        List<String> texts = AppDriver.texts(header);
        assertTrue(texts.toString(), texts.contains("Lily1"));
        ImageView portrait = (ImageView) header.getChildAt(0);
        assertTrue(portrait.getDrawable() instanceof BitmapDrawable);
        Bitmap saved = BitmapUtil.getBitmapFromSdCard(Journeys.FIRST_WATCH);
        assertNotNull(saved);
        assertEquals(300, saved.getWidth()); // the centred square of the photo

        // the profile came back from the cloud: a new visit shows it
        SettingsTab.header(app).performClick();
        app.waitForScreen(BabyInfoActivity.class);
        assertEquals("Lily1", text(R.id.babyinfo_tv_nickname));
        assertEquals("2019-05-6", text(R.id.babyinfo_tv_birthday));
        assertEquals("一年级", text(R.id.babyinfo_tv_grade));
    }

    @Test
    public void aChangedGradeIsNotLostToTheBackKey() {
        BabyInfoActivity baby = openFromHeader();
        app.click(R.id.babyinfo_gradelayout);
        ((Spinner) app.find(R.id.baby_grade_edt)).setSelection(5);
        app.settle();
        app.click(R.id.btn_pos);

        app.pressBackKey();
        assertTrue(app.screenTexts().contains(baby.getString(R.string.is_save)));
        assertFalse(baby.isFinishing());
    }

    @Test
    public void wrongInputIsRefusedWithTheScreensOwnMessage() {
        BabyInfoActivity baby = openFromHeader();
        clockToRealTime();
        Resources res = baby.getResources();

        app.click(R.id.babyinfo_nicknamelayout);
        keyIn(R.id.et_name, "");
        app.click(R.id.btn_pos);
        assertEquals(res.getString(R.string.is_nickName), AppDriver.toast());
        app.click(R.id.btn_nag);

        app.click(R.id.babyinfo_birthdaylayout);
        ((DatePicker) app.find(R.id.baby_birthday_datePicker)).updateDate(2099, 0, 1);
        app.click(R.id.btn_pos);
        assertEquals(res.getString(R.string.baby_birthday_pass), AppDriver.toast());
        assertEquals(res.getString(R.string.not_set), text(R.id.babyinfo_tv_birthday));
        app.click(R.id.btn_nag);

        app.click(R.id.babyinfo_phone);
        keyIn(R.id.editText1, "1390000000");
        app.click(R.id.btn_pos);
        assertEquals(res.getString(R.string.input_not_11phone), AppDriver.toast());
        keyIn(R.id.editText1, "23900000000");
        app.click(R.id.btn_pos);
        assertEquals(res.getString(R.string.input_not_11phone), AppDriver.toast());
        assertEquals("14700000001", text(R.id.babyinfo_tv_phonenum));

        keyIn(R.id.editText1, "13900000009");
        app.click(R.id.btn_pos);
        app.waitFor("the new number", () -> "13900000009".equals(text(R.id.babyinfo_tv_phonenum)));
    }

    @Test
    public void powerSavingShutdownAndSleepModeFromTheTrackMenu() {
        Journeys.homeWithWatch(app, cloud.server, "13800000001");
        SettingsTab.openTrackMenu(app);
        SettingsTab.clickPopup(app, R.id.tv_dev_info);
        BabyInfoActivity baby = app.waitForScreen(BabyInfoActivity.class);
        Resources res = baby.getResources();

        assertEquals(res.getString(R.string.mode_psm_op), text(R.id.babyinfo_tv_psm));
        app.click(R.id.babyinfo_psm);
        app.click(R.id.btn_pos);
        app.waitFor("power saving off", () -> res.getString(R.string.mode_psm_cl).equals(text(R.id.babyinfo_tv_psm)));

        app.click(R.id.babyinfo_shut_down);
        app.click(R.id.btn_pos);
        app.waitFor("the shutdown command", () -> cloud.server.lastCommand(Journeys.FIRST_WATCH, "shutdown") != null);

        app.click(R.id.babyinfo_power_save);
        app.waitForScreen(SleepingModeActivity.class);
    }
}
