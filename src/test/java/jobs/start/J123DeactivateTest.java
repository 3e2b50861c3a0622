package jobs.start;

import static org.junit.Assert.assertEquals;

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

import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J123: closing the account (AccountDeactivateActivity, which nothing in the tree opens; started
 * here by name). The screen lists the reasons the server gives (321); the user picks one,
 * confirms, proves the own number with the code sent to it (RingOTPActivity, 315) and the server
 * closes the account (316).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J123DeactivateTest {
    @Rule
    public SignedIn me = new SignedIn("J123");

    @Test
    public void pickReasonProveNumberAccountClosed() throws Exception {
        StartHandlers.deactivateReason(me.server, "I have another account");
        Activity deactivate = me.launcher.launch("com.lantazo.ring.settings.AccountDeactivateActivity");
        RecyclerView reasons = deactivate.findViewById(R.id.deactivate_rv);
        me.launcher.until("the reasons", 10000, () -> reasons.getChildCount() == 1);
        TextView reason = reasons.getChildAt(0).findViewById(R.id.deact_title_TV);
        assertEquals("I have another account", reason.getText().toString());
        reason.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick(); // "Deactivate"

        Activity otp = me.launcher.untilShown("com.lantazo.ringme.RingOTPActivity", 10000);
        otp.findViewById(R.id.a_r_otp_SendCode_BTN).performClick();
        me.launcher.until("the code", 10000, () -> me.server.codeFor(me.dialingCode + me.mobile) != null);
        me.launcher.run(500);
        ((EditText) otp.findViewById(R.id.a_r_otp_vc_ET)).setText(me.server.codeFor(me.dialingCode + me.mobile));
        otp.findViewById(R.id.a_r_otp_done_BTN).performClick();

        me.launcher.untilShown("com.lantazo.ring.settings.AccountDeactivateActivity", 10000);
        me.launcher.until("the account closed", 10000, () -> Settings.server(me).optBoolean("deactivated"));
    }
}
