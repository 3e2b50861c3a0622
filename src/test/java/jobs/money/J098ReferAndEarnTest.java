package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.HomeWalletActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/** J098: a referrer added from the wallet (1036) sees the user among their referrals (1042 over the protocol). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J098ReferAndEarnTest {
    @Rule
    public SignedIn me = new SignedIn("J098");

    @Test
    public void referrerSeesTheReferral() throws Exception {
        try (Party rita = Party.join(me.server, "Rita Referrer")) {
            HomeWalletActivity.startActivity(me.home);
            Activity wallet = me.launcher.untilShown(HomeWalletActivity.class.getName(), 10000);
            wallet.findViewById(R.id.add_referrer_btn).performClick();
            Activity add = me.launcher.untilShown("com.lantazo.wallet.referearn.AddReferrerActivity", 10000);
            ((EditText) add.findViewById(R.id.edttxt_enter_refer_id)).setText(rita.ringId.substring(2));
            add.findViewById(R.id.add_referrer_submit_btn).performClick();
            me.launcher.until("the answer", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Rita Referrer is your referrer now.",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());

            JSONArray referrals = rita.call(1042, new JSONObject().put("lmt", 10).put("st", 0)).getJSONArray("reflist");
            assertEquals(1, referrals.length());
            assertEquals(me.name, referrals.getJSONObject(0).getString("fn"));
        }
    }
}
