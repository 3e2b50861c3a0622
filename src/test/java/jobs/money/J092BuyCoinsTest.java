package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J092: buying a coin bundle through a gateway (ShurjoPay) books the coins once the gateway reports
 * it paid, and the screen confirms it and shows the new balance; a purchase the gateway was not
 * paid for (another account asks 570 for it) books nothing.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J092BuyCoinsTest {
    @Rule
    public SignedIn me = new SignedIn("J092").first(jobs.feed.Routes::ownPost);

    @Test
    public void paidBundleIsBooked() throws Exception {
        // granted at install on a device (normal permissions of the manifest); the gateway's SDK checks them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        long bundle = MoneyHandlers.operatorOfferBundle(me.server, MoneyHandlers.COIN, 100, 50.0);
        MoneyHandlers.operatorOfferBundle(me.server, MoneyHandlers.COIN, 300, 140.0);
        Activity wallet = Wallet.open(me);
        TextView coins = wallet.findViewById(R.id.total_coin_tv);
        me.launcher.until("the balance", 10000, () -> coins.getText().toString().equals("0"));
        me.launcher.tap(wallet.findViewById(R.id.coin_buy_button));

        Activity gateways = me.launcher.untilShown("com.lantazo.wallet.WalletPaymentGatewayActivity", 10000);
        RecyclerView list = gateways.findViewById(R.id.payment_gateway_rv);
        me.launcher.until("the gateways", 10000, () -> list.getChildCount() > 0);
        assertEquals("ShurjoPay", ((TextView) list.getChildAt(0).findViewById(R.id.gateway_name_tv)).getText().toString());
        me.launcher.tap(list.getChildAt(0));

        Activity purchase = me.launcher.untilShown("com.lantazo.wallet.WalletPurchaseActivity", 10000);
        me.launcher.until("a bundle", 10000, () -> purchase.findViewById(R.id.next_btn).isEnabled());
        PaymentActivity.payNextRequestedForTest(); // the gateway reports the transaction it is asked to charge paid
        me.launcher.tap(purchase.findViewById(R.id.next_btn));
        me.launcher.tap(Screens.dialog(me, "Your payment is received.").findViewById(R.id.tv_single));
        assertEquals(100, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN), 0);
        TextView balance = purchase.findViewById(R.id.total_balance);
        me.launcher.until("the new balance", 10000, () -> balance.getText().toString().equals("100"));

        try (Party eve = Party.join(me.server, "Eve Unpaid")) {
            String tranId = eve.call(1043, new JSONObject().put("cnReBnId", bundle).put("pmntGtwyType", 33)).getString("tranId");
            JSONObject answer = eve.call(570, new JSONObject().put("valId", tranId));
            assertFalse(answer.getBoolean("sucs"));
            assertEquals(0, MoneyHandlers.balance(me.server, eve.utId, MoneyHandlers.COIN), 0);
        }
    }
}
