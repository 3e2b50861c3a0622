package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.HomeWalletActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J096: buying coins with the cash wallet takes the bundle's price from the cash and books the coins. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J096CashWalletTest {
    @Rule
    public SignedIn me = new SignedIn("J096");

    @Test
    public void coinsBoughtWithCash() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.CASH, 500);
        MoneyHandlers.operatorOfferBundle(me.server, MoneyHandlers.COIN, 100, 50.0);
        HomeWalletActivity.startActivity(me.home);
        Activity wallet = me.launcher.untilShown(HomeWalletActivity.class.getName(), 10000);
        me.launcher.until("the cash", 10000, () -> ((TextView) wallet.findViewById(R.id.total_cash_tv)).getText().toString().equals("500"));
        wallet.findViewById(R.id.btn_exchange).performClick();

        Activity exchange = me.launcher.untilShown("com.lantazo.wallet.WalletCashExchangeActivity", 10000);
        RecyclerView bundles = exchange.findViewById(R.id.purchase_rate_recycler_view);
        me.launcher.until("the bundles", 10000, () -> bundles.getChildCount() > 0);
        bundles.getChildAt(0).performClick();
        TextView cash = exchange.findViewById(R.id.wallet_cash_balance_tv);
        me.launcher.until("the cash left", 10000, () -> cash.getText().toString().equals("450 BDT"));
        assertEquals(100, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN), 0);
    }
}
