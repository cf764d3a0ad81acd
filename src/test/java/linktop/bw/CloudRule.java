package linktop.bw;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

import standin.cloud.CloudServer;
import utils.nets.HttpUtils;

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
    }
}
