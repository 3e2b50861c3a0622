/*
 * Drives the agent dashboard end to end against the test server. The SignedIn rule's before hook
 * builds the server's data through three protocol Clients and then signs the app in. The test
 * polls the dashboard tiles until the separate answers have arrived, then opens the waiting-orders
 * screen and checks its first row. All data exists before signIn, so the app's first requests
 * already see it.
 */
package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J012: the agent dashboard (HomeActivity tab 0) shows the agent's programme and status (2100),
 * cash balance (2102), customers' cash-out requests (632) and the product orders customers placed
 * through the agent (4197) by state (4199): two waiting, one the agent took the payment for, one a
 * customer canceled. The tile of the waiting orders opens them (OrderRequestListActivity, 4198).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J012AgentDashboardTest {
    @Rule
    public SignedIn me = new SignedIn("J012") {
        @Override
        protected void before() throws Throwable {
            // The account must exist before Client.of, which signs in as the app's user ahead of
            // the app.
            account();
            // Try-with-resources closes all three protocol connections before the app itself signs
            // in.
            try (Client agent = Client.of(this); Client rahim = Client.join(server, "Rahim"); Client salma = Client.join(server, "Salma")) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                AgentHandlers.programme(server, AgentHandlers.COUNTRYWIDE, "Countrywide agent");
                AgentHandlers.credit(server, agent.utId, AgentHandlers.CASH, 2500);
                rahim.cashout(agent.utId, 1200, "01711000000");
                String rice = MarketHandlers.operatorProduct(server, "Food", "Green Grocer", "Rice 5 kg", 450, 10);
                // Four orders of the 450 rice: Rahim's first is paid below, Rahim's second and
                // Salma's first stay waiting, and Salma's second is canceled through 4143. That
                // gives the tile counts 2 waiting, 1 paid and 1 canceled.
                String paid = rahim.order(agent.utId, rice);
                rahim.order(agent.utId, rice);
                salma.order(agent.utId, rice);
                salma.call(4143, new JSONObject().put("ordrId", Long.parseLong(salma.order(agent.utId, rice))));
                // The agent takes payment for Rahim's first order, passing the order id both as
                // text and as a number. The expected balance 2500 - 450 = 2,050.00 shows that this
                // order is deducted while Rahim's 1200 cash-out request is not.
                agent.call(530, new JSONObject().put("paymentMethodTypeId", 29).put("pmntIntrfc", 8).put("ordrId", paid)
                        .put("id", Long.parseLong(paid)).put("agentId", agent.utId));
            }
            signIn();
        }
    };

    @Test
    public void dashboardShowsStatusBalanceAndOrders() throws Exception {
        View root = Screen.dashboard(me);
        // the status (2100) and the counts (632, 4199) come in separate answers, in any order
        me.launcher.until("the status and the orders counted", 20000, () -> "Countrywide agent".equals(Screen.text(root, R.id.agent_cat_name))
                && "2".equals(Screen.text(root, R.id.txt_total_order)) && "1".equals(Screen.text(root, R.id.txt_total_order_cashout)));
        // Read without polling: by now the poll above has seen the 4199 counts.
        assertEquals("1", Screen.text(root, R.id.txt_payment_completed));
        assertEquals("1", Screen.text(root, R.id.txt_canceled_order));
        me.launcher.until("the cash balance less the paid order", 10000, () -> Screen.text(root, R.id.txt_cash_balance).equals("2,050.00 BDT"));

        // The waiting tile is brought into view before the tap.
        me.launcher.tap(Screen.reveal(me.launcher, Screen.find(root, R.id.pending_layout)));
        Activity orders = me.launcher.untilShown("com.lantazo.ringagent.activities.OrderRequestListActivity", 10000);
        ViewPager pager = orders.findViewById(R.id.viewpager);
        // The tab's list exists only once the pager has created the first fragment's view, so the
        // poll waits for two rows that are also shown.
        me.launcher.until("the waiting orders", 10000, () -> Screen.rows(list(pager)) == 2 && Screen.shown(list(pager)));
        View first = Screen.row(list(pager), 0);
        assertEquals("ORDERED", Screen.text(first, R.id.order_status));
        // The price is shown as a decimal number, and trim drops any spaces around it.
        assertEquals("450.0", Screen.text(first, R.id.order_price).trim());
    }

    /** The first ("current") tab's list. */
    private static RecyclerView list(ViewPager pager) {
        // Gives null while the first tab's fragment has no view yet.
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        return tab == null ? null : tab.findViewById(R.id.recycler_order_list);
    }
}
