package jobs.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import app.friends.UserHelper;

import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.SimpleEncryption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;

/**
 * J008: a user who forgot the password asks for recovery on the password sign-in screen (222),
 * picks the phone number, proves it with the code the server "sent" (RingOTPActivity, 217/218),
 * sets a new password (RecoverPasswordActivity, 219) and is signed in with it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J008RecoverPasswordTest {
    private FirstRun run;

    @Test
    public void recoverByPhoneCodeAndSignIn() throws Exception {
        run = new FirstRun("J008");
        String mobile = FirstRun.newMobile();
        String ringId = FirstRun.account(run.server, "+44", mobile, "Rina Akter", "Forgotten-1");
        run.launcher.tap(run.signIn.findViewById(R.id.tv_signin_password));
        Activity password = run.launcher.untilShown("com.lantazo.ring.SignInPasswordActivity", 10000);
        run.launcher.type(password.findViewById(R.id.et_ringid), ringId);
        run.launcher.tap(password.findViewById(R.id.tv_set_password));

        run.launcher.untilShown("com.lantazo.ring.RecoverPasswordActivity", 15000);
        android.widget.ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        run.launcher.layout(choices.getRootView()); // the dialog's rows come with its first layout
        run.launcher.tap(choices.getChildAt(0));
        Activity otp = run.launcher.untilShown("com.lantazo.ringme.RingOTPActivity", 10000);
        run.launcher.type(otp.findViewById(R.id.a_r_otp_LoginCountryDialCode), "+44");
        run.launcher.type(otp.findViewById(R.id.a_r_otp_phone_ET), mobile);
        run.launcher.tap(otp.findViewById(R.id.a_r_otp_SendCode_BTN));
        run.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
        run.launcher.until("the code", 10000, () -> run.server.codeFor("+44" + mobile) != null);
        run.launcher.run(300);
        run.launcher.type(otp.findViewById(R.id.a_r_otp_vc_ET), run.server.codeFor("+44" + mobile));
        run.launcher.tap(otp.findViewById(R.id.a_r_otp_done_BTN));

        Activity recover = run.launcher.untilShown("com.lantazo.ring.RecoverPasswordActivity", 10000);
        run.launcher.until("change enabled", 5000, () -> recover.findViewById(R.id.btn_change_pass).isEnabled());
        run.launcher.screenshot(recover, "new password");
        // a retype that differs from the new password is told as such
        run.launcher.type(recover.findViewById(R.id.pwd_reset_ET), "Remembered-2");
        run.launcher.type(recover.findViewById(R.id.pwd_retype_ET), "Remembered-3");
        run.launcher.tap(recover.findViewById(R.id.btn_change_pass));
        run.launcher.until("the mismatch told", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "The retyped password does not match the new password.".equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        run.launcher.screenshot(recover, "mismatch");
        run.launcher.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        run.launcher.type(recover.findViewById(R.id.pwd_retype_ET), "Remembered-2");
        run.launcher.screenshot(recover, "rules");
        run.launcher.tap(recover.findViewById(R.id.btn_change_pass));

        Activity home = run.launcher.untilShown("com.lantazo.ringme.HomeActivity", 30000);
        assertEquals(ringId, UserHelper.getInstance(home).getUserIdentity());
        assertEquals(SimpleEncryption.getEncryptedPassword("Remembered-2"), PrefsManager.getString("encrpt_password", ""));
    }

    @After
    public void stop() {
        if (run != null)
            run.server.stop();
    }
}
