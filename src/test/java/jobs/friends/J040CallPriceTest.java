package jobs.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.FriendHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J040: the call charge of the user's own profile header opens CallChargeBottomSheetFragment; its
 * friends' charge opens CallChargeSelectionActivity with the rates the server offers (1017);
 * choosing one and saving (1019) makes it the price friends pay: the header shows it, and the
 * account's settings (28) give it back.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J040CallPriceTest {

    @Test
    public void setThePriceFriendsPayToCall() throws Exception {
        SignedIn me = new SignedIn("J040").first(jobs.feed.Routes::ownPost).account();
        try {
            FriendHandlers.callRates(me.server, "Star Coin", 0, 2, 5);
            me.signIn();
            FragmentActivity profile = Screens.ownProfile(me);
            me.launcher.until("the call charge", 10000, () -> profile.findViewById(R.id.p_ring_my_call_charge) != null);
            me.launcher.tap(profile.findViewById(R.id.p_ring_my_call_charge));
            AtomicReference<View> sheet = new AtomicReference<>();
            me.launcher.until("the call charge sheet", 10000, () -> {
                for (Fragment f : profile.getSupportFragmentManager().getFragments())
                    if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                        sheet.set(((DialogFragment) f).getDialog().getWindow().getDecorView());
                return sheet.get() != null;
            });
            me.launcher.tap(sheet.get().findViewById(R.id.linear_call_charge));

            Activity rates = me.launcher.untilShown("com.lantazo.ring.ui.CallChargeSelectionActivity", 10000);
            ViewGroup list = rates.findViewById(R.id.recyclerCallChargeList);
            // the rates in the server's currency
            me.launcher.until("the rates", 10000, () -> Views.row(list, "Free") != null
                    && Views.row(list, "2.0 Star Coin / min") != null && Views.row(list, "5.0 Star Coin / min") != null);
            me.launcher.tap(Screens.row(me, list, "2.0 Star Coin / min"));
            me.launcher.tap(rates.findViewById(R.id.btn_call_charge_save));

            me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileRecycle", 10000);
            TextView friendsPay = profile.findViewById(R.id.friend_call_charge_tv);
            // the header keeps the rate alone and names it in the app's own coin (CallRate)
            me.launcher.until("the new price on the header", 10000, () -> "2.0 Gold Coin / min".equals(friendsPay.getText().toString()));
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                JSONObject settings = meElsewhere.call(28, new JSONObject());
                assertEquals(2.0, settings.getJSONObject("tariff").getJSONObject("frndTrf").getDouble("gcn"), 0);
            }
        } finally {
            me.stop();
        }
    }
}
