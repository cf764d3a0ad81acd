package linktop.bw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.zendatro.jdkids.R;

import linktop.bw.activity.GuestActivity;
import linktop.bw.activity.InputVerifyCodeActivity;
import linktop.bw.activity.LoadingActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.SetRelationActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.SMSRegistActivity;
import linktop.bw.activity.SMSUserNameActivity;
import linktop.bw.activity.WelcomeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.camera.CameraFeed;
import standin.cloud.CloudServer;
import utils.common.BarcodeImage;
import utils.common.SPUtils;

/** The steps that most jobs begin with, taken through the app's own screens. */
public final class Journeys {
    public static final String PASSWORD = "secret12";

    private Journeys() {
    }

    /** From the launcher (privacy already agreed) to the login screen. */
    public static SMSLoginActivity openLogin(AppDriver app) {
        SPUtils.put(RuntimeEnvironment.getApplication(), "privacy_agreement", true);
        app.launch(WelcomeActivity.class);
        return app.waitForScreen(SMSLoginActivity.class);
    }

    /** Registers the phone from the login screen's register link, skips the nickname; ends where
     * the app lands. */
    public static Activity register(AppDriver app, CloudServer cloud, String phone) {
        openLogin(app);
        app.click(R.id.tv_regist);
        app.waitForScreen(SMSRegistActivity.class);
        app.type(R.id.edit_nr_number, phone);
        app.click(R.id.btn_nr_ms);
        app.waitFor("the registration code", () -> cloud.lastCode(phone) != null);
        app.type(R.id.edit_nr_code, cloud.lastCode(phone));
        app.type(R.id.ed_psw_1, PASSWORD);
        app.type(R.id.ed_psw_2, PASSWORD);
        app.click(R.id.bt_regist_ok);
        app.waitForScreen(SMSUserNameActivity.class);
        app.click(R.id.text_left); // skip the nickname, and confirm
        app.click(R.id.btn_pos);
        return landed(app);
    }

    /** Logs in from the login screen; ends where the app lands. */
    public static Activity logIn(AppDriver app, String phone, String password) {
        if (!(app.current() instanceof SMSLoginActivity)) {
            openLogin(app);
        }
        app.type(R.id.edit_nr_number, phone);
        app.type(R.id.edit_nr_psw, password);
        app.click(R.id.btn_nr_ms);
        return landed(app);
    }

    /** Shows the watch's QR code to the camera and taps the screen's scan button. */
    public static void scanQr(AppDriver app, String qrText) {
        CameraFeed.setPicture(BarcodeImage.bitmap(app.current(), qrText));
        app.click(R.id.btn_scan_qrcode);
    }

    /** On the relation screen, picks "Dad" and confirms; ends on the home screen. */
    public static MainActivity chooseDad(AppDriver app) {
        app.waitForScreen(SetRelationActivity.class);
        app.click(R.id.cb_dad);
        app.click(R.id.btn_other);
        return app.waitForScreen(MainActivity.class);
    }

    /** A new user (registered through the app) who binds the first watch of the data file by QR
     * code from the guest screen and lands on the home screen with it current. */
    public static MainActivity homeWithWatch(AppDriver app, CloudServer cloud, String phone) {
        return homeWithWatch(app, cloud, phone, FIRST_WATCH_QR);
    }

    /** The same with the watch of this QR code. */
    public static MainActivity homeWithWatch(AppDriver app, CloudServer cloud, String phone, String qrText) {
        register(app, cloud, phone);
        scanQr(app, qrText);
        MainActivity main = chooseDad(app);
        app.settle();
        return main;
    }

    /** A binder with the first watch, signed out; then a new follower, on the guest screen. */
    public static void binderThenFollower(AppDriver app, CloudServer cloud, String binder, String follower) {
        homeWithWatch(app, cloud, binder);
        SPUtils.put(RuntimeEnvironment.getApplication(), "isNewLogin", false); // the binder signed out
        register(app, cloud, follower);
        app.current(GuestActivity.class);
    }

    /**
     * From the already-bound dialog, with the code texted to the binder (a wrong code first), to
     * the relation screen.
     */
    public static void followWithTheBindersCode(AppDriver app, CloudServer cloud, String binder) {
        Context context = RuntimeEnvironment.getApplication();
        String codeBefore = cloud.lastCode(binder);
        app.waitFor("the already-bound dialog", () -> AppDriver.dialog() != null
                && app.screenTexts().contains(context.getString(R.string.msg_follow_dev)));
        app.click(R.id.btn_pos);
        app.waitForScreen(InputVerifyCodeActivity.class);
        app.waitFor("the code texted to the binder", () -> !codeBefore.equals(cloud.lastCode(binder))
                && app.screenTexts().contains(context.getString(R.string.get_verify_code_from, binder)));
        String code = cloud.lastCode(binder);

        app.type(R.id.et_verify_code, code.equals("111111") ? "222222" : "111111");
        app.click(R.id.next);
        app.waitFor("the wrong-code message", () -> context.getString(R.string.error_verify_code).equals(AppDriver.toast()));
        app.current(InputVerifyCodeActivity.class);

        app.type(R.id.et_verify_code, code);
        app.click(R.id.next);
        app.waitForScreen(SetRelationActivity.class);
    }

    /** The first watch of stubs/standin/cloud/watches.json. */
    public static final String FIRST_WATCH = "c1f0a2000001";
    public static final String FIRST_WATCH_QR = "WATCH:c1f0a2000001:K7Q2M9";

    /** A watch of the data file that takes its commands by SMS and keeps no connection. */
    public static final String SMS_WATCH = "c1f0a2000005";
    public static final String SMS_WATCH_QR = "WATCH:c1f0a2000005:R8D4K6";

    /**
     * The phone's radio reports the last text the app sent (with resultCode, Activity.RESULT_OK
     * for sent) to the PendingIntent the app gave; returns that text.
     */
    public static ShadowSmsManager.TextSmsParams radioReports(AppDriver app, int resultCode) {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        app.settle();
        return sms;
    }

    private static Activity landed(AppDriver app) {
        app.waitFor("the screen after loading", () -> app.current() != null
                && !(app.current() instanceof LoadingActivity) && !(app.current() instanceof SMSRegistActivity));
        return app.current();
    }
}
