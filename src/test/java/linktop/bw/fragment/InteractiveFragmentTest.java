package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;
import linktop.bw.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractiveFragmentTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    @Test
    public void sendsATextToTheWatch() {
        MainActivity main = Journeys.homeWithWatch(app, cloud.server, "13800000091");
        app.click(R.id.tab1);
        System.out.println("SCREEN " + app.screenTexts());
        app.type(R.id.edit_input, "hello watch");
        app.click(R.id.send_text);
        app.settle();
        app.settle();
        System.out.println("SCREEN " + app.screenTexts() + " toast " + AppDriver.toast());
    }
}
