package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    @Test
    public void firstStartAsksForPrivacyConsentThenOpensLogin() {
        WelcomeActivity welcome = app.launch(WelcomeActivity.class);
        app.waitFor("the privacy dialog", () -> AppDriver.dialog() != null);
        assertTrue(app.screenTexts().contains(welcome.getString(R.string.private_title)));

        app.click(R.id.btn_pos);

        SMSLoginActivity login = app.waitForScreen(SMSLoginActivity.class);
        assertTrue((boolean) SPUtils.get(login, "privacy_agreement", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterStartsSkipTheDialog() {
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "privacy_agreement", true);
        app.launch(WelcomeActivity.class);
        app.waitForScreen(SMSLoginActivity.class);
    }

    @Test
    public void leavingDuringTheWaitOpensNothing() {
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "privacy_agreement", true);
        WelcomeActivity welcome = app.launch(WelcomeActivity.class);
        welcome.finish();
        app.settle();
        app.settle();
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void disagreeingClosesTheApp() {
        WelcomeActivity welcome = app.launch(WelcomeActivity.class);
        app.waitFor("the privacy dialog", () -> AppDriver.dialog() != null);

        app.click(R.id.btn_nag);

        assertTrue(welcome.isFinishing());
        assertNull(app.current());
        assertEquals(false, SPUtils.get(welcome, "privacy_agreement", false));
    }
}
