package jobs.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J125: the about screen (AboutRingActivity, which nothing in the agent build opens; started here
 * by name) asks the server for the newest version (298): with none newer it shows the installed
 * version, once a newer one is out it says so; the version row opens the version page.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J125AboutVersionTest {
    @Rule
    public SignedIn me = new SignedIn("J125");

    @Test
    public void aboutShowsVersionAndOpensVersionPage() throws Exception {
        Activity about = me.launcher.launch("com.lantazo.ring.ui.AboutRingActivity");
        TextView version = about.findViewById(R.id.ring_new_version);
        me.launcher.until("the installed version", 10000, () -> "1.1.3".equals(version.getText().toString()));

        StartHandlers.release(me.server, 14);
        me.launcher.tap(about.findViewById(R.id.ring_version));
        me.launcher.untilShown("com.lantazo.ring.ui.VersionActivity", 10000).onBackPressed();
        me.launcher.untilShown("com.lantazo.ring.ui.AboutRingActivity", 10000);
        me.launcher.until("a newer version", 10000, () -> "New Available!".equals(version.getText().toString()));
    }
}
