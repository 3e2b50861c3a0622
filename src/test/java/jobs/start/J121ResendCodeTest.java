package jobs.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lantazo.ring.settings.AccountSettingsFragment;
import com.lantazo.ringagent.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J121: once an e-mail code is sent, send-code counts down its minute and takes no tap meanwhile;
 * leaving the settings within that minute ends the count with the screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J121ResendCodeTest {
    @Rule
    public SignedIn me = new SignedIn("J121").first(jobs.feed.Routes::ownPost);

    @Test
    public void sendCodeWaitsItsMinuteAndStopsWithTheScreen() throws Exception {
        AccountSettingsFragment account = Settings.open(me, 1, AccountSettingsFragment.class);
        String email = "user" + me.mobile + "@example.org";
        me.launcher.type(account.getView().findViewById(R.id.emailET), email);
        TextView sendCode = account.getView().findViewById(R.id.rng_rec_pass_SendCode_email_TV);
        me.launcher.tap(sendCode);
        me.launcher.until("the e-mail code", 10000, () -> StartHandlers.emailCodeFor(me.server, email) != null);
        me.launcher.until("the countdown", 10000, () -> sendCode.getText().toString().matches("\\d+"));
        assertFalse("send-code takes taps during its countdown", sendCode.isEnabled());

        Activity settings = account.getActivity();
        settings.onBackPressed();
        me.launcher.until("the profile again", 10000, () -> me.launcher.current() != settings);
        Activity profile = me.launcher.current();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the rest of the minute
        me.launcher.step();
        assertSame(profile, me.launcher.current());
    }
}
