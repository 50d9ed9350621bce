/*
 * JUnit calls before() ahead of the tests the rule wraps and after() once they end, so the server
 * lives exactly as long as that scope.
 */
package testing;

import org.junit.rules.ExternalResource;

import server.StandInServer;

/** Starts the stand-in server for a test class and points the app at it: a @ClassRule. */
public class ServerRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Exception {
        server = StandInServer.start(0).pointAppHere();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
