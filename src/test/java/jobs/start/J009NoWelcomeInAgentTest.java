package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lantazo.utils.PrefsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J009: the welcome carousel is skipped in the agent build. A signed-in user who starts the app
 * again goes from the launcher (which hands over to WelcomeActivity.startActivity) straight to the
 * main screen; the carousel never shows and its "viewed" flags are reset.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J009NoWelcomeInAgentTest {
    @Rule
    public SignedIn me = new SignedIn("J009");

    @Test
    public void startAgainGoesStraightHome() throws Exception {
        me.launcher.launch("com.lantazo.ring.SplashScreen");
        me.launcher.untilShown("com.lantazo.ring.SplashScreen", 5000);
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 20000);
        me.launcher.untilQuiet(1000, 5000);
        assertEquals("com.lantazo.ringme.HomeActivity", me.launcher.current().getClass().getName());

        String shown = new String(Files.readAllBytes(new File("target/jobs/J009/activities.txt").toPath()));
        assertFalse(shown, shown.contains("WelcomeActivity"));
        assertFalse(PrefsManager.getBoolean("prefWelcomeViewed", true));
    }
}
