package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.HomeWalletActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J094: coins sent from the wallet to an account found by name move from one ledger to the other. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J094SendCoinsTest {
    @Rule
    public SignedIn me = new SignedIn("J094");

    @Test
    public void coinsReachTheRecipient() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.COIN, 300);
        try (Party bob = Party.join(me.server, "Bob Payee")) {
            HomeWalletActivity.startActivity(me.home);
            Activity wallet = me.launcher.untilShown(HomeWalletActivity.class.getName(), 10000);
            me.launcher.until("the balance", 10000, () -> ((TextView) wallet.findViewById(R.id.total_coin_tv)).getText().toString().equals("300"));
            wallet.findViewById(R.id.coin_transfer_button).performClick();

            Activity transfer = me.launcher.untilShown("com.lantazo.wallet.TransferCoinActivity", 10000);
            transfer.findViewById(R.id.edt_txt_ringid).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
            ((EditText) search.findViewById(R.id.searchEt)).setText("Bob");
            RecyclerView found = search.findViewById(R.id.add_contact_recyclerview);
            me.launcher.until("Bob found", 10000, () -> found.getChildCount() > 0);
            found.getChildAt(0).findViewById(R.id.friend_visible_layout).performClick();

            me.launcher.untilShown("com.lantazo.wallet.TransferCoinActivity", 10000);
            ((EditText) transfer.findViewById(R.id.edt_txt_transfer_amount)).setText("120");
            transfer.findViewById(R.id.btn_send_gold_coin).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on).performClick();
            me.launcher.until("the coins sent", 10000, () -> MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.COIN) == 120);
            assertEquals(180, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN), 0);
        }
    }
}
