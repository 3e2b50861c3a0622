package jobs.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lantazo.ring.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.friends.PreferenceStore;
import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J003: while a screen is in use the app keeps its session (keep-alive) and the server sees the
 * user online; 30 s after the last screen pauses (not before) the app shuts its connection down
 * and the server sees the user away; when a screen comes back it connects again (keep-alive) and
 * the server sees it online.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J003StayConnectedTest {
    @Rule
    public SignedIn me = new SignedIn("J003");

    @Test
    public void shutDownAfterLastScreenPausesOnlineOnResume() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        me.launcher.until("online", 10000, () -> presence() == 2);
        assertTrue(App.isAppRunning);

        instrumentation.callActivityOnPause(me.home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(App.isAppRunning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // shut down: the app tells the server it is away (190)
        assertFalse(App.isAppRunning);
        me.launcher.until("away", 10000, () -> presence() == 3);
        // a resume before the user's id is stored starts nothing, so the next resume still does
        PreferenceStore prefs = PreferenceStore.getInstance(me.home);
        long utId = prefs.getLong("pref_utId", 0);
        prefs.setLong("pref_utId", 0);
        instrumentation.callActivityOnResume(me.home);
        prefs.setLong("pref_utId", utId);
        instrumentation.callActivityOnPause(me.home);

        instrumentation.callActivityOnResume(me.home);
        me.launcher.until("online again", 20000, () -> presence() == 2);
        assertTrue(App.isAppRunning);
        assertTrue(shadowOf(me.home.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_CHANGED)));
    }

    private int presence() {
        try {
            return StartHandlers.account(me.server, me.ringId).getInt("presence");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
