package jobs.start;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.ring.settings.AccountSettingsFragment;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.PinEntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J121: account settings show the account's number; the user adds an e-mail address, gets a code
 * at that address (221) and proves it; the server keeps the address as the account's and the
 * screen shows it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J121AccountSettingsTest {
    @Rule
    public SignedIn me = new SignedIn("J121").first(jobs.feed.Routes::ownPost);

    @Test
    public void numberShownAndEmailVerified() throws Exception {
        View account = Settings.open(me, 1, AccountSettingsFragment.class).getView();
        me.launcher.screenshot(me.launcher.current(), "account");
        assertEquals(me.dialingCode + me.mobile, ((TextView) account.findViewById(R.id.NumberTV)).getText().toString().replace(" ", ""));

        String email = "user" + me.mobile + "@example.org";
        me.launcher.type(account.findViewById(R.id.emailET), email);
        me.launcher.tap(account.findViewById(R.id.rng_rec_pass_SendCode_email_TV));
        me.launcher.until("the e-mail code", 10000, () -> StartHandlers.emailCodeFor(me.server, email) != null);
        me.launcher.run(500);
        PinEntryView pin = account.findViewById(R.id.emailVerifyET);
        me.launcher.tap(pin); // the code cells take the keyboard's input in their hidden field (the last child)
        // the fourth digit sends the code by itself; on success the form closes
        me.launcher.type((EditText) pin.getChildAt(pin.getChildCount() - 1), StartHandlers.emailCodeFor(me.server, email));

        me.launcher.until("the e-mail on the server", 10000, () -> email.equals(Settings.server(me).optString("email")));
        me.launcher.run(500);
        assertEquals(email, ((TextView) account.findViewById(R.id.emailTV)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.addEmailLl).getVisibility());
    }
}
