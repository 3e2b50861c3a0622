package jobs.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J015: customers' requests to the agent. Two customers bought rice through the agent, to pay in
 * cash (4197). The agent opens the waiting product orders from the dashboard
 * (OrderRequestListActivity, 4198), opens one (AgentOrderDeatilsActivity, its item from 4131) and
 * takes the payment from the cash balance (530): with too little cash the answer says so; after a
 * deposit the order is paid. A customer asked the agent to pay out 1200 in cash (607): the agent
 * opens the pending cash-out (630), confirms paying it (631), and the server holds it as accepted.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J015CustomerRequestTest {
    private long requestId, agentUtId;

    @Rule
    public SignedIn me = new SignedIn("J015") {
        @Override
        protected void before() throws Throwable {
            account();
            try (Client agent = Client.of(this); Client rahim = Client.join(server, "Rahim"); Client salma = Client.join(server, "Salma")) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                AgentHandlers.credit(server, agentUtId = agent.utId, AgentHandlers.CASH, 300);
                String rice = MarketHandlers.operatorProduct(server, "Food", "Green Grocer", "Rice 5 kg", 450, 10);
                rahim.order(agent.utId, rice);
                salma.order(agent.utId, rice);
                requestId = rahim.cashout(agent.utId, 1200, "01711000000").getLong("id");
            }
            signIn();
        }
    };

    @Test
    public void payProductOrderAndAcceptCashout() throws Exception {
        View dashboard = Screen.dashboard(me);
        me.launcher.until("the waiting orders", 20000, () -> "2".equals(Screen.text(dashboard, R.id.txt_total_order))
                && "1".equals(Screen.text(dashboard, R.id.txt_total_order_cashout)));
        me.launcher.tap(Screen.reveal(me.launcher, Screen.find(dashboard, R.id.pending_layout)));
        Activity products = me.launcher.untilShown("com.lantazo.ringagent.activities.OrderRequestListActivity", 10000);
        me.launcher.until("the two orders", 10000, () -> firstTabRow(products, 1) != null && Screen.shown(firstTabList(products)));
        assertEquals("ORDERED", Screen.text(firstTabRow(products, 0), R.id.order_status));
        // a swipe up at the list's end asks for the next page (4198 from 2), which has none: the orders stay listed
        android.graphics.Rect r = me.launcher.onScreen(firstTabList(products));
        me.launcher.swipe(firstTabList(products), r.exactCenterX(), r.top + r.height() * 0.75f, r.exactCenterX(), r.top + r.height() * 0.25f);
        me.launcher.untilStill("the next page's answer", 10000, products.getWindow().getDecorView(), () -> true);
        assertTrue("the orders stay listed after an empty next page", firstTabList(products).isShown() && firstTabRow(products, 1) != null);
        me.launcher.tap(firstTabRow(products, 0).findViewById(R.id.oder_txt));

        Activity order = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentOrderDeatilsActivity", 10000);
        View screen = order.getWindow().getDecorView();
        me.launcher.until("the item", 10000, () -> Screen.shows(screen, "Rice 5 kg"));
        assertEquals("450.0", Screen.text(screen, R.id.order_price).trim());
        assertEquals("Your cash balance is not enough.", confirm(order));
        AgentHandlers.credit(me.server, agentUtId, AgentHandlers.CASH, 500); // the back office books a deposit
        assertEquals("The order " + Screen.text(screen, R.id.oder_txt) + " is paid.", confirm(order));
        me.launcher.until("the order paid", 10000, () -> "PAYMENT COMPLETE".equals(Screen.text(screen, R.id.order_status)));
        assertEquals(350, AgentHandlers.balance(me.server, agentUtId, AgentHandlers.CASH), 0.001);
        me.launcher.tap(order.findViewById(R.id.actionbar_back_selectionIV));
        me.launcher.untilShown("com.lantazo.ringagent.activities.OrderRequestListActivity", 10000);
        me.launcher.tap(products.findViewById(R.id.actionbar_back_selectionIV));
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);

        me.launcher.tap(Screen.reveal(me.launcher, Screen.find(dashboard, R.id.pending_layout_cashout)));
        Activity cashouts = me.launcher.untilShown("com.lantazo.ringagent.activities.OrderRequestListActivity", 10000);
        me.launcher.until("the cash-out in the list", 10000, () -> Screen.shown(firstTabList(cashouts)));
        assertEquals(requestId + "", Screen.text(firstTabRow(cashouts, 0), R.id.oder_txt));
        me.launcher.tap(firstTabRow(cashouts, 0).findViewById(R.id.oder_txt));

        Activity details = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentOrderDeatilsActivity", 10000);
        me.launcher.until("the customer", 10000, () -> Screen.shows(details.getWindow().getDecorView(), "Rahim"));
        assertEquals("1200.0 BDT", Screen.text(details.getWindow().getDecorView(), R.id.order_price).trim());
        me.launcher.tap(details.findViewById(R.id.btn_payment_complete));
        me.launcher.until("the confirmation", 5000, () -> Screen.dialog() != null);
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_turn_on));
        me.launcher.until("the request accepted", 10000, () -> AgentHandlers.orderStatus(me.server, requestId) == 2);
        me.launcher.until("the buttons gone", 10000, () -> !details.findViewById(R.id.btn_payment_complete).isShown());
    }

    /** Taps "payment complete" and confirms it; returns the answer's message once the agent has closed it. */
    private String confirm(Activity order) throws Exception {
        me.launcher.tap(order.findViewById(R.id.btn_payment_complete));
        me.launcher.until("the confirmation", 5000, () -> Screen.dialog() != null);
        Dialog confirmation = Screen.dialog();
        me.launcher.tap(confirmation.findViewById(R.id.tv_turn_on));
        me.launcher.until("the answer", 10000, () -> Screen.dialog() != null && Screen.dialog() != confirmation);
        String message = Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message);
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_single));
        return message;
    }

    /** The first ("current") tab's list. */
    private static RecyclerView firstTabList(Activity list) {
        ViewPager pager = list.findViewById(R.id.viewpager);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        return tab == null ? null : tab.findViewById(R.id.recycler_order_list);
    }

    /** A row of the first ("current") tab's list. */
    private static View firstTabRow(Activity list, int position) {
        return Screen.row(firstTabList(list), position);
    }
}
