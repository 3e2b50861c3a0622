package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J004: the account signs in on another phone; the server ends the session here (76, rc 21), the
 * app signs the user out (LogoutActivity: the stored login is cleared, the multiple-login message
 * is shown) and OK leads back to the sign-in screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J004SignedOutElsewhereTest {
    @Rule
    public SignedIn me = new SignedIn("J004");

    @Test
    public void signedOutWhenSignedInOnAnotherPhone() throws Exception {
        try (Device other = Device.signIn(me.server, me.dialingCode, me.mobile, me.ringId, "another-phone")) {
            Activity logout = me.launcher.untilShown("com.lantazo.ring.ui.LogoutActivity", 15000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(logout.getString(R.string.multiple_login_message),
                    ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
            assertFalse(PrefsManager.getBoolean("autologin", false));
            assertEquals("", PrefsManager.getString("sessionid", ""));

            me.launcher.tap(dialog.findViewById(R.id.tv_single));
            me.launcher.untilShown("com.lantazo.ring.PasswordLessSignInActivity", 10000);
        }
    }
}
