package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J123: closing the account (AccountDeactivateActivity, which nothing in the tree opens; started
 * here by name). The screen lists the reasons the server gives (321); the user picks one,
 * confirms, proves the own number with the code sent to it (RingOTPActivity, 315) and the server
 * closes the account (316): the app signs out with the server's message. Signing in again with
 * the number is refused (comports), and the app shows why.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J123DeactivateTest {
    @Rule
    public SignedIn me = new SignedIn("J123");

    @Test
    public void pickReasonProveNumberSignedOutAndRefused() throws Exception {
        StartHandlers.deactivateReason(me.server, "I have another account");
        Activity deactivate = me.launcher.launch("com.lantazo.ring.settings.AccountDeactivateActivity");
        RecyclerView reasons = deactivate.findViewById(R.id.deactivate_rv);
        me.launcher.until("the reasons", 10000, () -> reasons.getChildCount() == 1);
        TextView reason = reasons.getChildAt(0).findViewById(R.id.deact_title_TV);
        assertEquals("I have another account", reason.getText().toString());
        me.launcher.tap(reason);
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // "Deactivate"

        Activity otp = me.launcher.untilShown("com.lantazo.ringme.RingOTPActivity", 10000);
        me.launcher.tap(otp.findViewById(R.id.a_r_otp_SendCode_BTN));
        me.launcher.until("the code", 10000, () -> me.server.codeFor(me.dialingCode + me.mobile) != null);
        me.launcher.run(500);
        me.launcher.type(otp.findViewById(R.id.a_r_otp_vc_ET), me.server.codeFor(me.dialingCode + me.mobile));
        me.launcher.tap(otp.findViewById(R.id.a_r_otp_done_BTN));

        // signed out, with the server's word, on the sign-in screen
        Activity signIn = me.launcher.untilShown("com.lantazo.ring.PasswordLessSignInActivity", 20000);
        assertTrue(ShadowToast.showedToast("Your account is closed."));
        assertFalse(Settings.server(me).optBoolean("session"));

        // the number's code is sent, but the closed account gets no session
        me.launcher.type(signIn.findViewById(R.id.rng_new_signin_LoginCountryDialCode), me.dialingCode);
        me.launcher.type(signIn.findViewById(R.id.rng_new_signin_LoginPhoneEditText), me.mobile);
        me.launcher.tap(signIn.findViewById(R.id.btn_phn_user_next));
        me.launcher.until("the new code", 20000, () -> me.server.codeFor(me.dialingCode + me.mobile) != null);
        me.launcher.run(500);
        EditText code = signIn.findViewById(R.id.edt_txt_password_phn_no);
        me.launcher.type(code, me.server.codeFor(me.dialingCode + me.mobile));
        me.launcher.tap(signIn.findViewById(R.id.btn_phn_user_done));
        me.launcher.until("the refusal", 20000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null
                && "This account was closed by its owner.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()));
        assertEquals("com.lantazo.ring.PasswordLessSignInActivity", me.launcher.current().getClass().getName());
        assertFalse(Settings.server(me).optBoolean("session"));
    }
}
