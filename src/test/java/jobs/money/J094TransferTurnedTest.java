package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J094: coins sent after the transfer screen was turned sideways still reach the person picked before. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J094TransferTurnedTest {
    @Rule
    public SignedIn me = new SignedIn("J094").first(jobs.feed.Routes::ownPost);

    @Test
    public void turnedTransferReachesThePickedPerson() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.COIN, 300);
        try (Party bob = Party.join(me.server, "Bob Payee")) {
            Activity wallet = Wallet.open(me);
            me.launcher.until("the balance", 10000, () -> ((TextView) wallet.findViewById(R.id.total_coin_tv)).getText().toString().equals("300"));
            me.launcher.tap(wallet.findViewById(R.id.coin_transfer_button));
            Activity transfer = me.launcher.untilShown("com.lantazo.wallet.TransferCoinActivity", 10000);
            Screens.pickPerson(me, transfer.findViewById(R.id.edt_txt_ringid), "Bob");
            me.launcher.type(transfer.findViewById(R.id.edt_txt_transfer_amount), "120");

            Activity turned = me.launcher.turn();
            me.launcher.tap(turned.findViewById(R.id.btn_send_gold_coin));
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
            Screens.dialog(me, "120 coins are sent to Bob Payee.");
            assertEquals(120, MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.COIN), 0);
            me.launcher.screenshot(turned, "sent");
        }
    }
}
