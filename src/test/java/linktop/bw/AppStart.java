package linktop.bw;

import android.app.Activity;

import com.zendatro.jdkids.R;

import java.io.File;
import java.util.List;

import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.cloud.CloudServer;

/**
 * The app's start (README: mvn test -Pstart): starts the stand-in cloud, creates the application,
 * launches the launcher activity and follows every screen that opens, printing its name and the
 * texts that show and writing a screenshot of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private int shot;
    private final AppDriver app = new AppDriver();

    @Test
    public void start() throws Exception {
        CloudServer cloud = CloudServer.start();
        cloud.pointAppAt();
        System.out.println("[start] stand-in cloud on 127.0.0.1:" + cloud.port());
        try {
            app.onScreen = activity -> System.out.println("[start] screen " + activity.getClass().getName());
            app.launch(WelcomeActivity.class);
            app.waitFor("the privacy dialog or the next screen",
                    () -> AppDriver.dialog() != null || !(app.current() instanceof WelcomeActivity));
            show();
            if (AppDriver.dialog() != null) {
                System.out.println("[start] tapping \"" + app.current().getString(R.string.agree) + "\"");
                app.click(R.id.btn_pos);
            }
            app.waitForScreen(SMSLoginActivity.class);
            show();
        } finally {
            cloud.stop();
        }
    }

    private void show() throws Exception {
        Activity activity = app.current();
        List<String> texts = app.screenTexts();
        System.out.println("[start] " + activity.getClass().getSimpleName()
                + (AppDriver.dialog() != null ? " with a dialog" : "") + " shows:");
        for (String text : texts) {
            System.out.println("[start]   " + text.replace('\n', ' '));
        }
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        app.screenshot(file);
        System.out.println("[start]   screenshot " + file);
    }
}
