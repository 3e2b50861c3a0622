package jobs.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.friends.UserHelper;

import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.SimpleEncryption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.StartHandlers;
import start.AppTestRunner;

/**
 * J007: from the sign-in screen the user chooses to sign in with an ID and password
 * (SignInPasswordActivity), gives the ring id and password of an existing account (comports lt 1,
 * then 20) and reaches the main screen with a live session.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J007PasswordSignInTest {
    private FirstRun run;

    @Test
    public void signInWithIdAndPassword() throws Exception {
        run = new FirstRun("J007");
        String ringId = FirstRun.account(run.server, "+44", FirstRun.newMobile(), "Omar Faruk", "Secret-2024");
        run.launcher.tap(run.signIn.findViewById(R.id.tv_signin_password));

        Activity password = run.launcher.untilShown("com.lantazo.ring.SignInPasswordActivity", 10000);
        run.launcher.type(password.findViewById(R.id.et_ringid), ringId);
        run.launcher.type(password.findViewById(R.id.et_password), "Secret-2024");
        run.launcher.tap(password.findViewById(R.id.btn_phn_user_next));

        Activity home = run.launcher.untilShown("com.lantazo.ringme.HomeActivity", 30000);
        assertEquals(ringId, UserHelper.getInstance(home).getUserIdentity());
        assertEquals(SimpleEncryption.getEncryptedPassword("Secret-2024"), PrefsManager.getString("encrpt_password", ""));
        run.launcher.until("online", 10000, () -> {
            try {
                return StartHandlers.account(run.server, ringId).getInt("presence") == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @After
    public void stop() {
        if (run != null)
            run.server.stop();
    }
}
