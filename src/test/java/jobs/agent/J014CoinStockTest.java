package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.ringagent.fragment.AgentDashboardFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J014: from the dashboard's coin tile the agent opens the coin stock (AgentCoinActivity, 2106
 * coin type 1), buys a bundle the operator offers with the cash balance (AgentWalletPurchaseActivity:
 * 2102, 1038, 3071) and comes back to the new stock; the cash paid for it is gone from the balance.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J014CoinStockTest {
    private long agentUtId;

    @Rule
    public SignedIn me = new SignedIn("J014") {
        @Override
        protected void before() throws Throwable {
            account();
            try (Client agent = Client.of(this)) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                AgentHandlers.credit(server, agentUtId = agent.utId, AgentHandlers.CASH, 2500);
                AgentHandlers.bundle(server, AgentHandlers.COIN, 400, 2000);
            }
            signIn();
        }
    };

    @Test
    public void buyCoinStockWithCashBalance() throws Exception {
        View dashboard = Screen.fragment(me, AgentDashboardFragment.class).getView();
        me.launcher.until("the dashboard", 20000, () -> Screen.find(dashboard, R.id.linear_coin) != null);
        Screen.find(dashboard, R.id.linear_coin).performClick();
        Activity coins = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentCoinActivity", 10000);
        TextView stock = coins.findViewById(R.id.txt_cash_balance);
        me.launcher.until("no stock yet", 10000, () -> stock.getText().toString().equals("0.00"));

        coins.findViewById(R.id.btn_buy).performClick();
        Activity buy = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentWalletPurchaseActivity", 10000);
        RecyclerView bundles = buy.findViewById(R.id.purchase_rate_recycler_view);
        TextView cash = buy.findViewById(R.id.total_balance);
        me.launcher.until("the bundle and the cash balance", 10000,
                () -> Screen.row(bundles, 0) != null && cash.getText().toString().equals("2,500.00 BDT"));
        assertEquals("400", Screen.text(Screen.row(bundles, 0), R.id.coin_quantity_tv));
        Screen.row(bundles, 0).performClick();

        me.launcher.until("the purchase answer", 10000, () -> Screen.dialog() != null);
        Dialog done = Screen.dialog();
        assertEquals("You bought 400 coins.", ((TextView) done.findViewById(R.id.tv_message)).getText().toString());
        done.findViewById(R.id.tv_single).performClick();
        me.launcher.untilShown("com.lantazo.ringagent.activities.AgentCoinActivity", 10000);
        me.launcher.until("the new stock", 10000, () -> stock.getText().toString().equals("400.00"));
        assertEquals(500, AgentHandlers.balance(me.server, agentUtId, AgentHandlers.CASH), 0.001);
    }
}
