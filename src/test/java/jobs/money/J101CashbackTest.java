package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J101: the cashback wallet (from the marketplace tab) shows the ledger's cashback and its summary lists the booking. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J101CashbackTest {
    @Rule
    public SignedIn me = new SignedIn("J101");

    @Test
    public void cashbackShownAndListed() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.CASHBACK, 120, "Cashback on an order");
        ((ViewPager) me.home.findViewById(R.id.viewpager)).setCurrentItem(3);
        me.launcher.until("the wallet tab", 10000, () -> me.home.findViewById(R.id.txt_view_cash_wallet) != null);
        me.home.findViewById(R.id.txt_view_cash_wallet).performClick();

        Activity wallet = me.launcher.untilShown("com.lantazo.walletcash.CashbackWalletActivity", 10000);
        TextView total = wallet.findViewById(R.id.txt_total_cash_balance);
        me.launcher.until("the cashback", 10000, () -> total.getText().toString().equals("BDT 120"));
        wallet.findViewById(R.id.account_summary_rl).performClick();

        Activity summary = me.launcher.untilShown("com.lantazo.walletcash.CashSummaryActvity", 10000);
        RecyclerView rows = summary.findViewById(R.id.recyclerView);
        me.launcher.until("the bookings", 10000, () -> rows.getChildCount() > 0);
        assertEquals("Cashback on an order", ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.transaction_title)).getText().toString());
    }
}
