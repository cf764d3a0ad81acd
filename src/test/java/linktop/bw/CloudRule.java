package linktop.bw;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

import standin.cloud.CloudServer;
import utils.nets.HttpUtils;
import utils.objects.CmdTimer;

/**
 * Starts the stand-in cloud on a free port of 127.0.0.1 for one test and points the app at it.
 * Each test is a fresh start of the app, but HttpUtils keeps a process-wide instance (holding the
 * first test's context and account): it is dropped, as a new process would.
 */
public class CloudRule extends ExternalResource {
    public CloudServer server;

    @Override
    protected void before() throws Exception {
        Field instance = HttpUtils.class.getDeclaredField("httpUtils");
        instance.setAccessible(true);
        instance.set(null, null);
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
