/*
 * Runs the agent app through a coin round trip against a server seeded in before(): 2500 in cash,
 * a bundle of 400 coins for 2000, and two customer orders for 300 and 500 coins. The test buys the
 * bundle from the coin stock and returns to it. It then prices the orders from the sell history
 * and checks both screen text and server balances. Views captured early are read again later, so
 * the same activity instances must stay in use.
 */
package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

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
 * Two customers ordered coins from the agent (2110): the sell history (SellHistoryActivity, 2114)
 * asks the agent's price of each; the app refuses the order larger than the stock, and the agent
 * names the price of the other (ConfirmSellRateDialog, 2111), which then waits for the payment.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J014CoinStockTest {
    /**
     * Set in before() so the test can read this agent's server balances after sign-in.
     */
    private long agentUtId;

    @Rule
    public SignedIn me = new SignedIn("J014") {
        @Override
        protected void before() throws Throwable {
            account();
            // Try-with-resources closes all three clients before signIn() runs; the orders come
            // from separate customer clients, so they reach the agent as requests from others.
            try (Client agent = Client.of(this); Client rahim = Client.join(server, "Rahim"); Client salma = Client.join(server, "Salma")) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                // The assignment inside the call both records the id and credits it: 2500 cash
                // covers the 2000 bundle and leaves 500.
                AgentHandlers.credit(server, agentUtId = agent.utId, AgentHandlers.CASH, 2500);
                AgentHandlers.bundle(server, AgentHandlers.COIN, 400, 2000);
                // 300 fits in the 400 coins bought later, but the 500 order on the next line does
                // not, so the app refuses that one.
                rahim.coinOrder(agent.utId, 300);
                salma.coinOrder(agent.utId, 500);
            }
            signIn();
        }
    };

    @Test
    public void buyCoinStockAndPriceAnOrder() throws Exception {
        View dashboard = Screen.dashboard(me);
        me.launcher.tap(Screen.find(dashboard, R.id.linear_coin));
        Activity coins = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentCoinActivity", 10000);
        TextView stock = coins.findViewById(R.id.txt_cash_balance);
        me.launcher.until("no stock yet", 10000, () -> stock.getText().toString().equals("0.00"));

        me.launcher.tap(coins.findViewById(R.id.btn_buy));
        Activity buy = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentWalletPurchaseActivity", 10000);
        RecyclerView bundles = buy.findViewById(R.id.purchase_rate_recycler_view);
        TextView cash = buy.findViewById(R.id.total_balance);
        // Also requires that no dialog is on screen, so the tap on row 0 below reaches the list.
        me.launcher.until("the bundle and the cash balance", 10000,
                () -> Screen.shown(bundles) && cash.getText().toString().equals("2,500.00 BDT") && Screen.dialog() == null);
        assertEquals("400", Screen.text(Screen.row(bundles, 0), R.id.coin_quantity_tv));
        me.launcher.tap(Screen.row(bundles, 0).findViewById(R.id.coin_quantity_tv));

        me.launcher.until("the purchase answer", 10000, () -> Screen.dialog() != null);
        Dialog done = Screen.dialog();
        assertEquals("You bought 400 coins.", ((TextView) done.findViewById(R.id.tv_message)).getText().toString());
        me.launcher.tap(done.findViewById(R.id.tv_single));
        me.launcher.untilShown("com.lantazo.ringagent.activities.AgentCoinActivity", 10000);
        // Reads the stock view taken from the first coin activity, which works only because that
        // same instance is shown again after the dialog closes.
        me.launcher.until("the new stock", 10000, () -> stock.getText().toString().equals("400.00"));
        // The 2500 credited minus the 2000 bundle price leaves 500.
        assertEquals(500, AgentHandlers.balance(me.server, agentUtId, AgentHandlers.CASH), 0.001);

        me.launcher.tap(coins.findViewById(R.id.btn_sell));
        Activity sales = me.launcher.untilShown("com.lantazo.ringagent.activities.SellHistoryActivity", 10000);
        RecyclerView orders = sales.findViewById(R.id.sell_list_recycler);
        // A non-null row 1 means both orders are bound.
        me.launcher.until("the two orders", 10000, () -> Screen.row(orders, 1) != null && Screen.shown(orders));
        // Rows are found by customer name, so the test does not depend on the order of the list.
        View salma = row(orders, "Salma"), rahim = row(orders, "Rahim");
        me.launcher.tap(salma.findViewById(R.id.btn_confirm_rate));
        me.launcher.until("the stock check", 5000, () -> Screen.dialog() != null);
        // The 500-coin order is larger than the 400 coins in stock.
        assertEquals("Insufficient balance", Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message));
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_single));

        me.launcher.tap(rahim.findViewById(R.id.btn_confirm_rate));
        // Checking for the price field tells this dialog apart from the refusal alert that was
        // just closed.
        me.launcher.until("the price dialog", 5000, () -> Screen.dialog() != null && Screen.dialog().findViewById(R.id.edt_txt_price) != null);
        Dialog rate = Screen.dialog();
        me.launcher.type(rate.findViewById(R.id.edt_txt_price), "700");
        me.launcher.tap(rate.findViewById(R.id.btn_ok));
        // Any dialog other than the price dialog is the confirmation that replaces it.
        me.launcher.until("the confirmation", 5000, () -> Screen.dialog() != rate);
        assertEquals("Sell 300.0 coins for 700.0 BDT?", Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message));
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_turn_on));
        // The row is looked up again because the list may rebind its rows after the update.
        me.launcher.until("the price named", 10000, () -> "700.0 BDT".equals(Screen.text(row(orders, "Rahim"), R.id.price_txt)));
        assertEquals("Waiting for payment", Screen.text(row(orders, "Rahim"), R.id.txt_status));
        // Naming the price already takes the coins from stock: 400 bought minus 300 ordered leaves
        // 100.
        assertEquals(100, AgentHandlers.balance(me.server, agentUtId, AgentHandlers.COIN), 0.001);
    }

    /** The shown row of the customer with this name. */
    private static View row(RecyclerView list, String customer) {
        // Scans only the children currently attached, so a row scrolled off screen is not found
        // and null is returned.
        for (int i = 0; i < list.getChildCount(); i++)
            if (customer.equals(Screen.text(list.getChildAt(i), R.id.friend_visible_name)))
                return list.getChildAt(i);
        return null;
    }
}
