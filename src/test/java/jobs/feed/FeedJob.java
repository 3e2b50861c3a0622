package jobs.feed;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AppServer;
import start.AppTestRunner;
import start.SignedIn;

/**
 * The start of each feed job test: a stand-in server of its own and a new account on it
 * ({@link #me}); the test lets other accounts ({@link Member}) do their part, then signs the
 * account in through the app's screens ({@code me.signIn()}). Screenshots: target/jobs/&lt;job&gt;.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public abstract class FeedJob {
    protected AppServer server;
    protected SignedIn me;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, 0);
        me = new SignedIn(getClass().getSimpleName().substring(0, 4), server).account();
    }

    @After
    public void stopServer() throws Exception {
        try {
            if (me.launcher != null)
                me.launcher.finish();
        } finally {
            server.stop();
        }
    }

    /** This account as another client of the stand-in sees it (to befriend others before signing in). */
    protected Member self() throws Exception {
        return Member.logIn(server, me.dialingCode, me.mobile);
    }
}
