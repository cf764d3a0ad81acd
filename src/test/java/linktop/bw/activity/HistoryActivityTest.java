package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.zendatro.jdkids.R;

import linktop.bw.AppDriver;
import linktop.bw.CloudRule;
import linktop.bw.Journeys;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule public final CloudRule cloud = new CloudRule();
    private final AppDriver app = new AppDriver();

    /** On the track tab, taps the first watch of the list, then the map panel's footprints. */
    static HistoryActivity openHistory(AppDriver app) {
        selectFirstWatch(app);
        app.click(R.id.rl_foot);
        return app.waitForScreen(HistoryActivity.class);
    }

    /** On the track tab, taps the first watch of the list: the map panel opens. */
    static void selectFirstWatch(AppDriver app) {
        RecyclerView list = (RecyclerView) app.find(R.id.rvc_baby);
        app.waitFor("the watch list", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        app.settle();
    }

    @Test
    public void probe() {
        Journeys.homeWithWatch(app, cloud.server, "13800000101");
        HistoryActivity history = openHistory(app);
        app.settle();
        app.settle();
        AMap map = ((com.amap.api.maps.MapView) history.findViewById(R.id.maps)).getMap();
        System.out.println("MARKERS " + map.getMapScreenMarkers().size() + " SHAPES " + map.getShapes());
        System.out.println("TEXTS " + app.screenTexts() + " toast " + AppDriver.toast());
    }
}
