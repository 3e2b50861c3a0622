package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.EasyWalletActivity;
import com.lantazo.wallet.ReferAndEarnActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J099: the bit wallet shows the ledger's bits; bits sent to another account (from the bit home,
 * where the transfer opens while there are bits) move between the ledgers and the transfer screen
 * shows the answer and the bits left; bits converted to coins book the coins at the operator's rate.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J099BitWalletTest {
    @Rule
    public SignedIn me = new SignedIn("J099").first(jobs.feed.Routes::ownPost);

    @Test
    public void bitsShownSentAndConverted() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.BIT, 75);
        MoneyHandlers.operatorBitConversion(me.server, 2, 10, 5, 50);
        try (Party bob = Party.join(me.server, "Bob Bits")) {
            jobs.feed.Routes.feature(me, 34, "Bit wallet");
            Activity wallet = me.launcher.untilShown(EasyWalletActivity.class.getName(), 10000);
            TextView owned = wallet.findViewById(R.id.abwm_cc_holder).findViewById(R.id.ccdv_owned_ammount_TV);
            me.launcher.until("the bits", 10000, () -> owned.getText().toString().equals("75.00"));

            // the refer-and-earn screen has no caller in the program: started as its own intent would
            me.home.startActivity(new Intent(me.home, ReferAndEarnActivity.class));
            Activity earn = me.launcher.untilShown(ReferAndEarnActivity.class.getName(), 10000);
            me.launcher.until("the bits", 10000, () -> ((TextView) earn.findViewById(R.id.txt_my_ringbit_amount)).getText().toString().equals("75.0"));
            me.launcher.tap(earn.findViewById(R.id.linear_ringbit));
            Activity bits = me.launcher.untilShown("com.lantazo.wallet.RingbitHomeActivity", 10000);
            me.launcher.until("the conversion", 10000, () -> bits.findViewById(R.id.btnConversion).isShown());
            me.launcher.tap(bits.findViewById(R.id.btn_transfer));

            Activity transfer = me.launcher.untilShown("com.lantazo.wallet.RingbitTransferActivity", 10000);
            Screens.pickPerson(me, transfer.findViewById(R.id.edt_txt_ringid), "Bob");
            me.launcher.type(transfer.findViewById(R.id.edt_txt_transfer_amount), "30");
            me.launcher.tap(transfer.findViewById(R.id.btn_send_gold_coin));
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
            Screens.dialog(me, "30.0 bits are sent to Bob Bits.");
            assertEquals("45.00", ((TextView) transfer.findViewById(R.id.total_goldcoin_tv)).getText().toString());
            assertEquals(30, MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.BIT), 0);
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_single));

            me.launcher.untilShown("com.lantazo.wallet.RingbitHomeActivity", 10000);
            me.launcher.tap(bits.findViewById(R.id.btnConversion));
            Activity convert = me.launcher.untilShown("com.lantazo.wallet.activity.RingBitConvertActivity", 10000);
            // a lone decimal point, as a person types before the digits
            me.launcher.type(convert.findViewById(R.id.convertAmountEditText), ".");
            me.launcher.type(convert.findViewById(R.id.convertAmountEditText), "20");
            assertEquals("36", ((TextView) convert.findViewById(R.id.equalCoin)).getText().toString());
            me.launcher.tap(convert.findViewById(R.id.convertBtn));
            me.launcher.until("the coins", 10000, () -> MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN) == 36);
            assertEquals(25, MoneyHandlers.balance(me.server, utId, MoneyHandlers.BIT), 0);
        }
    }
}
