package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
 * J015: a customer asked the agent to pay out 1200 in cash (607). The agent opens the pending
 * cash-out requests from the dashboard (OrderRequestListActivity, 630), opens the request
 * (AgentOrderDeatilsActivity: amount, customer from 204), confirms the payment (631 "accepted"),
 * and the server holds the request as accepted.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J015CustomerRequestTest {
    private long requestId;

    @Rule
    public SignedIn me = new SignedIn("J015") {
        @Override
        protected void before() throws Throwable {
            account();
            try (Client agent = Client.of(this); Client customer = Client.join(server, "Rahim")) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                requestId = customer.cashout(agent.utId, 1200, "01711000000").getLong("id");
            }
            signIn();
        }
    };

    @Test
    public void acceptCashoutRequest() throws Exception {
        View dashboard = Screen.fragment(me, AgentDashboardFragment.class).getView();
        me.launcher.until("the pending cash-out", 20000, () -> "1".equals(Screen.text(dashboard, R.id.txt_total_order_cashout)));
        Screen.find(dashboard, R.id.pending_layout_cashout).performClick();

        Activity list = me.launcher.untilShown("com.lantazo.ringagent.activities.OrderRequestListActivity", 10000);
        me.launcher.until("the request in the list", 10000, () -> rowOfPendingTab(list) != null);
        assertEquals(requestId + "", Screen.text(rowOfPendingTab(list), R.id.oder_txt));
        rowOfPendingTab(list).performClick();

        Activity details = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentOrderDeatilsActivity", 10000);
        me.launcher.until("the customer", 10000, () -> Screen.shows(details.getWindow().getDecorView(), "Rahim"));
        assertEquals("1200.0 BDT", Screen.text(details.getWindow().getDecorView(), R.id.order_price).trim());
        details.findViewById(R.id.btn_payment_complete).performClick();
        me.launcher.until("the confirmation", 5000, () -> Screen.dialog() != null);
        Screen.dialog().findViewById(R.id.tv_turn_on).performClick();

        me.launcher.until("the request accepted", 10000, () -> AgentHandlers.orderStatus(me.server, requestId) == 2);
        me.launcher.until("the buttons gone", 10000, () -> !details.findViewById(R.id.btn_payment_complete).isShown());
    }

    /** The first row of the pending ("current") tab's list. */
    private static View rowOfPendingTab(Activity list) {
        ViewPager pager = list.findViewById(R.id.viewpager);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        return tab == null ? null : Screen.row(tab.findViewById(R.id.recycler_order_list), 0);
    }
}
