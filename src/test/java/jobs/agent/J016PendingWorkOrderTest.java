package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.PendingOrderListByAgentActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J016: the user bought a social investment through an agent (530, agent gateway), which waits
 * with that agent. The pending list (PendingOrderListByAgentActivity as the investment home starts
 * it, 619) shows it with the agent; the user cancels it after the confirmation (631), and the list
 * is empty.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J016PendingWorkOrderTest {
    private long orderId;

    @Rule
    public SignedIn me = new SignedIn("J016") {
        @Override
        protected void before() throws Throwable {
            account();
            try (Client agent = Client.join(server, "Karim"); Client user = Client.of(this)) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                orderId = user.call(530, new JSONObject().put("productId", 11).put("paymentMethodTypeId", 28).put("rmk", "SOCIAL_INVESTMENT")
                        .put("pmntIntrfc", 18).put("agentId", agent.utId)).getLong("id");
            }
            signIn();
        }
    };

    @Test
    public void cancelPendingOrderWithAgent() throws Exception {
        PendingOrderListByAgentActivity.startActivity(me.home, 1);
        Activity pending = me.launcher.untilShown("com.lantazo.ringagent.PendingOrderListByAgentActivity", 10000);
        RecyclerView list = pending.findViewById(R.id.recycler_order_list);
        me.launcher.until("the pending order", 10000, () -> Screen.row(list, 0) != null);
        assertEquals("" + orderId, Screen.text(Screen.row(list, 0), R.id.oder_txt));
        assertEquals("Karim", Screen.text(Screen.row(list, 0), R.id.order_by_name));

        Screen.row(list, 0).findViewById(R.id.btn_cancel_order).performClick();
        me.launcher.until("the confirmation", 5000, () -> Screen.dialog() != null);
        Screen.dialog().findViewById(R.id.tv_turn_on).performClick();
        me.launcher.until("the order canceled", 10000, () -> AgentHandlers.orderStatus(me.server, orderId) == 1);
        me.launcher.until("an empty list", 10000, () -> pending.findViewById(R.id.noDataView).isShown());
    }
}
