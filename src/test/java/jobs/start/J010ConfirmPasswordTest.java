package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.lantazo.ring.ui.AccountConfimationActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.SimpleEncryption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppTestRunner;

/**
 * J010: a signed-in user confirms a sensitive action by typing the password again
 * (AccountConfimationActivity, which nothing in the tree opens; started here as a caller would).
 * A wrong password is refused with a message; the right one returns RESULT_OK with the encrypted
 * password.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J010ConfirmPasswordTest {
    private FirstRun run;

    @Test
    public void wrongPasswordRefusedRightOneConfirms() throws Exception {
        run = new FirstRun("J010");
        run.passwordSignIn("Kamal Hossain", "Confirm-55");

        Activity confirm = run.launcher.launch("com.lantazo.ring.ui.AccountConfimationActivity");
        EditText password = confirm.findViewById(R.id.edt_txt_password);
        run.launcher.type(password, "Confirm-56");
        assertTrue(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        run.launcher.screenshot(confirm, "typed");
        run.launcher.tap(confirm.findViewById(R.id.btn_password_next));
        run.launcher.run(300);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals(confirm.getString(R.string.pass_change_old_password), shadowOf(refused).getMessage().toString());
        assertFalse(confirm.isFinishing());

        refused.dismiss();
        run.launcher.type(password, "Confirm-55");
        run.launcher.tap(confirm.findViewById(R.id.btn_password_next));
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(SimpleEncryption.getEncryptedPassword("Confirm-55"),
                shadowOf(confirm).getResultIntent().getStringExtra(AccountConfimationActivity.EXTRA_PASS));
    }

    @After
    public void stop() {
        if (run != null)
            run.server.stop();
    }
}
