package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.AgentHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J101: the cashback wallet shows the ledger's cashback, its summary lists
 * the bookings, and a cash-out through a method the user picks takes its amount off the cashback.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J101CashbackTest {
    @Rule
    public SignedIn me = new SignedIn("J101");

    @Test
    public void cashbackShownAndListed() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.CASHBACK, 80, "Cashback on a phone");
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.CASHBACK, 40, "Cashback on an order");
        MoneyHandlers.operatorCashoutMethod(me.server, 21, "bKash", 1);
        MoneyHandlers.operatorCashoutMethod(me.server, 23, "Nagad", 1);
        AgentHandlers.cashoutLimits(me.server, 20, 100);
        me.launcher.tap(Screens.storeTab(me).findViewById(R.id.txt_view_cash_wallet));
        Activity wallet = me.launcher.untilShown("com.lantazo.walletcash.CashbackWalletActivity", 10000);
        TextView total = wallet.findViewById(R.id.txt_total_cash_balance);
        me.launcher.until("the cashback", 10000, () -> total.getText().toString().equals("BDT 120"));
        me.launcher.tap(wallet.findViewById(R.id.account_summary_rl));

        Activity summary = me.launcher.untilShown("com.lantazo.walletcash.CashSummaryActvity", 10000);
        RecyclerView rows = summary.findViewById(R.id.recyclerView);
        me.launcher.until("the bookings", 10000, () -> Screens.text(rows, R.id.transaction_title, "Cashback on an order") != null
                && Screens.text(rows, R.id.transaction_title, "Cashback on a phone") != null);
        me.launcher.tap(summary.findViewById(R.id.actionbar_back_selectionIV));

        me.launcher.untilShown("com.lantazo.walletcash.CashbackWalletActivity", 10000);
        me.launcher.tap(wallet.findViewById(R.id.cashout_btn));
        me.launcher.until("the methods", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.methods_recyclview) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.methods_recyclview)).getChildCount() == 2);
        Dialog methods = ShadowDialog.getLatestDialog();
        me.launcher.tap(((RecyclerView) methods.findViewById(R.id.methods_recyclview)).getChildAt(1));
        me.launcher.tap(methods.findViewById(R.id.next_btn));
        Dialog details = ShadowDialog.getLatestDialog();
        LinearLayout fields = details.findViewById(R.id.payment_item_holder);
        me.launcher.type((EditText) fields.getChildAt(0).findViewById(R.id.num_or_amount_edit_txt), "01811000000");
        String amount = ((EditText) fields.getChildAt(1).findViewById(R.id.num_or_amount_edit_txt)).getText().toString();
        assertEquals("the operator's least cash-out", "20", amount);
        me.launcher.tap(details.findViewById(R.id.send_btn));
        Screens.dialog(me, amount + " BDT will be paid to 01811000000 through Nagad.");
        assertEquals(120 - Integer.parseInt(amount), MoneyHandlers.balance(me.server, utId, MoneyHandlers.CASHBACK), 0);
    }
}
