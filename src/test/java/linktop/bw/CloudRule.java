package linktop.bw;

import org.junit.rules.ExternalResource;

import standin.cloud.CloudServer;

/** Starts the stand-in cloud on a free port of 127.0.0.1 for one test and points the app at it. */
public class CloudRule extends ExternalResource {
    public CloudServer server;

    @Override
    protected void before() throws Exception {
        server = CloudServer.start();
        server.pointAppAt();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
