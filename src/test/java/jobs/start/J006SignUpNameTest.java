package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import app.friends.UserHelper;

import com.lantazo.ringagent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.StartHandlers;
import start.AppTestRunner;

/**
 * J006: a number the server does not know proves its code and the app asks for a name
 * (PasswordlessSignUpConfirmationActivity); the user names the account, skips the password step,
 * the server makes the account (126) with that name and the new user reaches the main screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J006SignUpNameTest {
    private FirstRun run;

    @Test
    public void newNumberNamesItsAccount() throws Exception {
        run = new FirstRun("J006");
        String mobile = FirstRun.newMobile();
        run.codeFor("+44", mobile);

        Activity confirm = run.launcher.untilShown("com.lantazo.ring.PasswordlessSignUpConfirmationActivity", 20000);
        assertEquals("(+44) " + mobile, ((TextView) confirm.findViewById(R.id.conf_signup_mobile_TV)).getText().toString());
        run.launcher.type(confirm.findViewById(R.id.r_signup_name_ET), "Nadia Rahman");
        run.launcher.tap(confirm.findViewById(R.id.r_signup_next_BTN));
        run.launcher.screenshot(confirm, "password");
        run.launcher.tap(confirm.findViewById(R.id.btn_skip));
        // the system asks for the phone state and the user allows it
        shadowOf(confirm.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        confirm.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Activity home = run.launcher.untilShown("com.lantazo.ringme.HomeActivity", 30000);
        String ringId = UserHelper.getInstance(home).getUserIdentity();
        assertEquals("Nadia Rahman", StartHandlers.account(run.server, ringId).getString("name"));
        assertEquals("Nadia Rahman", UserHelper.getInstance(home).getUserProfile().getFullName());
    }

    @After
    public void stop() {
        if (run != null)
            run.server.stop();
    }
}
