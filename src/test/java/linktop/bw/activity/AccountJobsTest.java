package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.common.SPUtils;
import utils.nets.HttpUtils;

/** The account jobs, from the login screen against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    private void assertToast(int message) {
        assertEquals(context.getString(message), AppDriver.toast());
    }

    /** Clicks the view of the current screen that shows this text. */
    private void clickText(int text) {
        View view = AppDriver.findText(app.current().getWindow().getDecorView(), context.getString(text));
        assertNotNull("no view shows " + context.getString(text), view);
        assertTrue(view.performClick());
        app.settle();
    }

    /** From the login screen's register link to the password fields, with the code sent. */
    private void askForCode(String phone) {
        Journeys.openLogin(app);
        app.click(R.id.tv_regist);
        app.waitForScreen(SMSRegistActivity.class);
        app.type(R.id.edit_nr_number, phone);
        app.click(R.id.btn_nr_ms);
        app.waitFor("the registration code", () -> cloud.server.lastCode(phone) != null
                && context.getString(R.string.code_has_send).equals(AppDriver.toast()));
    }

    private void fillRegistration(String code, String password, String again) {
        app.type(R.id.edit_nr_code, code);
        app.type(R.id.ed_psw_1, password);
        app.type(R.id.ed_psw_2, again);
        app.click(R.id.bt_regist_ok);
    }

    @Test
    public void registerThenNicknameGoesUpAndLandsOnGuest() throws Exception {
        String phone = "13800000001";
        askForCode(phone);
        String code = cloud.server.lastCode(phone);

        fillRegistration(code.equals("111111") ? "222222" : "111111", Journeys.PASSWORD, Journeys.PASSWORD);
        app.waitFor("the wrong-code message", () -> context.getString(R.string.confirm_code).equals(AppDriver.toast()));
        app.current(SMSRegistActivity.class);

        fillRegistration(code, Journeys.PASSWORD, Journeys.PASSWORD + "x");
        assertToast(R.string.psw_not_match);

        fillRegistration(code, Journeys.PASSWORD, Journeys.PASSWORD);
        app.waitForScreen(SMSUserNameActivity.class);
        clickText(R.string.la_done); // nothing typed yet
        assertToast(R.string.empty);

        app.type(R.id.edit_name, "Lily's dad");
        clickText(R.string.la_done);
        app.waitForScreen(GuestActivity.class);

        byte[] doc = HttpUtils.newInstance(context).syncFromServer("c2000010", phone, null, 1).getResp();
        assertNotNull(doc);
        JSONObject account = new JSONObject(new String(doc, "UTF-8"));
        assertEquals("Lily's dad", account.getString("accName"));
    }

    @Test
    public void skippingTheNicknameAsksFirst() {
        String phone = "13800000002";
        askForCode(phone);
        fillRegistration(cloud.server.lastCode(phone), Journeys.PASSWORD, Journeys.PASSWORD);
        SMSUserNameActivity nickname = app.waitForScreen(SMSUserNameActivity.class);

        // Back asks, as skip does, and the screen stays until the question is answered.
        nickname.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertNotNull(AppDriver.dialog());
        app.click(R.id.btn_nag);
        app.current(SMSUserNameActivity.class);

        app.click(R.id.text_left);
        app.click(R.id.btn_pos);
        app.waitForScreen(GuestActivity.class);
    }

    @Test
    public void userWithoutWatchLogsInToGuest() {
        String phone = "13800000003";
        Journeys.register(app, cloud.server, phone);
        SPUtils.put(context, "isNewLogin", false); // signed out

        assertTrue(Journeys.logIn(app, phone, Journeys.PASSWORD) instanceof GuestActivity);
        assertTrue(app.current(GuestActivity.class).getIntent().getBooleanExtra("login_no_dev", false));
    }

    @Test
    public void userWithWatchLogsInToMainWithItCurrent() {
        String phone = "13800000004";
        Journeys.homeWithWatch(app, cloud.server, phone);
        BearApplication.deviceId = "";
        SPUtils.put(context, "isNewLogin", false); // signed out

        assertTrue(Journeys.logIn(app, phone, Journeys.PASSWORD) instanceof MainActivity);
        assertEquals(Journeys.FIRST_WATCH, BearApplication.deviceId);
    }

    @Test
    public void loginRefusesEmptyShortAndWrongInput() {
        String phone = "13800000005";
        Journeys.register(app, cloud.server, phone);
        SPUtils.put(context, "isNewLogin", false); // signed out
        Journeys.openLogin(app);

        app.type(R.id.edit_nr_number, "");
        app.type(R.id.edit_nr_psw, Journeys.PASSWORD);
        app.click(R.id.btn_nr_ms);
        assertToast(R.string.phone_psw_empty);

        app.type(R.id.edit_nr_number, phone);
        app.type(R.id.edit_nr_psw, "");
        app.click(R.id.btn_nr_ms);
        assertToast(R.string.phone_psw_empty);

        app.type(R.id.edit_nr_number, "1380000");
        app.type(R.id.edit_nr_psw, Journeys.PASSWORD);
        app.click(R.id.btn_nr_ms);
        assertToast(R.string.input_not_11phone);
        app.current(SMSLoginActivity.class);

        assertTrue(Journeys.logIn(app, phone, "wrong-password") instanceof SMSLoginActivity);
        assertToast(R.string.psw_error_again);
    }

    @Test
    public void unknownPhoneIsSentToRegistrationWithACode() {
        String phone = "13800000006";
        Journeys.openLogin(app);
        app.type(R.id.edit_nr_number, phone);
        app.type(R.id.edit_nr_psw, Journeys.PASSWORD);
        app.click(R.id.btn_nr_ms);

        app.waitForScreen(SMSRegistActivity.class);
        app.waitFor("the code-sent message", () -> context.getString(R.string.code_has_send).equals(AppDriver.toast()));
        assertEquals(phone, ((TextView) app.find(R.id.edit_nr_number)).getText().toString());
        assertNotNull(cloud.server.lastCode(phone));
    }

    @Test
    public void forgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() {
        String phone = "13800000007";
        String newPassword = "newpass34";
        Journeys.register(app, cloud.server, phone);
        SPUtils.put(context, "isNewLogin", false); // signed out
        String registrationCode = cloud.server.lastCode(phone);
        Journeys.openLogin(app);

        app.type(R.id.edit_nr_number, "");
        app.click(R.id.tv_forget_psw);
        assertToast(R.string.input_regist_phone);

        app.type(R.id.edit_nr_number, phone);
        app.click(R.id.tv_forget_psw);
        app.waitForScreen(SMSFogortActivity.class);
        app.click(R.id.btn_nrp_gn);
        app.waitFor("the password code", () -> !registrationCode.equals(cloud.server.lastCode(phone))
                && context.getString(R.string.code_succ).equals(AppDriver.toast()));
        String code = cloud.server.lastCode(phone);

        app.type(R.id.edit_nrp_num, code.equals("111111") ? "222222" : "111111");
        app.type(R.id.edit_nrp_psw1, newPassword);
        app.type(R.id.edit_nrp_psw2, newPassword);
        app.click(R.id.btn_nrp_gs);
        app.waitFor("the wrong-code message", () -> context.getString(R.string.error_verify_code).equals(AppDriver.toast()));

        app.type(R.id.edit_nrp_num, code);
        app.type(R.id.edit_nrp_psw2, newPassword + "x");
        app.click(R.id.btn_nrp_gs);
        assertToast(R.string.psw_not_match);

        app.type(R.id.edit_nrp_psw2, newPassword);
        app.click(R.id.btn_nrp_gs);
        app.waitForScreen(GuestActivity.class); // logged in with the new password
        SPUtils.put(context, "isNewLogin", false); // signed out

        assertTrue(Journeys.logIn(app, phone, Journeys.PASSWORD) instanceof SMSLoginActivity);
        assertToast(R.string.psw_error_again);
        assertTrue(Journeys.logIn(app, phone, newPassword) instanceof GuestActivity);
    }
}
