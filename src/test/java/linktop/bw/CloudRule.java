package linktop.bw;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.rules.ExternalResource;

import standin.cloud.CloudServer;
import utils.db.BillInfoDBManager;
import utils.db.DeviceDBManager;
import utils.db.GoodsInfoDBManager;
import utils.db.PedometerDBManager;
import utils.db.ProfileDBManager;
import utils.db.SQLiteDBHelper;
import utils.db.StoreMonitorLog;
import utils.db.StudyDBManager;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.objects.CmdTimer;

/**
 * Starts the stand-in cloud on a free port of 127.0.0.1 for one test and points the app at it.
 * Each test is a fresh install of the app, but HttpUtils and the database managers keep
 * process-wide instances (holding the first test's context, account and database file): they are
 * dropped, as a new process would.
 */
public class CloudRule extends ExternalResource {
    public CloudServer server;

    @Override
    protected void before() throws Exception {
        for (Class<?> c : new Class<?>[]{HttpUtils.class, SQLiteDBHelper.class, StoreMonitorLog.class,
                DeviceDBManager.class, ProfileDBManager.class, TimeLineDBManager.class, PedometerDBManager.class,
                StudyDBManager.class, BillInfoDBManager.class, GoodsInfoDBManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server = CloudServer.start();
        server.pointAppAt();
    }

    @Override
    protected void after() {
        server.stop();
        // The home screen's location poll (every 5 minutes on the shared CmdTimer) is stopped only
        // when the screen stops; a test ends with it showing. Left running, it would fire in the
        // next test, on that test's fresh HttpUtils, with no account: the process is gone.
        CmdTimer.getInstanse().cancel();
    }
}
