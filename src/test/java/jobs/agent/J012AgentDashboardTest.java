package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
 * J012: the agent dashboard (HomeActivity tab 0) shows the agent's status (2100), balances (2102)
 * and customers' requests (632): the user applied as agent, the back office booked a cash
 * deposit, and a customer asked the agent for a cash-out before the app signed in.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J012AgentDashboardTest {
    @Rule
    public SignedIn me = new SignedIn("J012") {
        @Override
        protected void before() throws Throwable {
            account();
            try (Client agent = Client.of(this); Client customer = Client.join(server, "Rahim")) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                AgentHandlers.credit(server, agent.utId, AgentHandlers.CASH, 2500);
                customer.cashout(agent.utId, 1200, "01711000000");
            }
            signIn();
        }
    };

    @Test
    public void dashboardShowsStatusBalanceAndRequests() throws Exception {
        AgentDashboardFragment dashboard = Screen.fragment(me, AgentDashboardFragment.class);
        View root = dashboard.getView();
        // the status (2100) and the request counts (632) come in separate answers, in either order
        me.launcher.until("the status and the cash-out request counted", 20000, () -> "1".equals(Screen.text(root, R.id.txt_total_order_cashout))
                && "Karim Store".equals(Screen.text(root, R.id.agent_cat_name)));
        assertEquals("0", Screen.text(root, R.id.txt_canceled_order_cashout));
        me.launcher.until("the cash balance", 10000, () -> Screen.text(root, R.id.txt_cash_balance).startsWith("2,500"));
    }
}
