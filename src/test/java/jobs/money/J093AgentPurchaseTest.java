package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletPaymentGatewayActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J093: coins ordered through an agent (who applied over the protocol) appear in the agent order history. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J093AgentPurchaseTest {
    @Rule
    public SignedIn me = new SignedIn("J093").first(jobs.feed.Routes::ownPost);

    @Test
    public void orderReachesTheAgentAndIsListed() throws Exception {
        MoneyHandlers.operatorOfferBundle(me.server, MoneyHandlers.COIN, 100, 50.0);
        int[] area = AgentHandlers.area(me.server, "Dhaka", "Gulshan");
        try (Party alice = Party.join(me.server, "Alice Agent")) {
            alice.call(508, new JSONObject().put("agntTyp", 1).put("nm", "Alice Agent").put("mblDc", "+880").put("mbl", "1711000000")
                    .put("distId", area[0]).put("subDistId", area[1]));
            Activity wallet = Wallet.open(me);
            me.launcher.until("the balance", 10000, () -> ((TextView) wallet.findViewById(R.id.total_coin_tv)).getText().toString().equals("0"));
            me.launcher.tap(wallet.findViewById(R.id.coin_buy_button));
            Activity gateways = me.launcher.untilShown(WalletPaymentGatewayActivity.class.getName(), 10000);
            RecyclerView list = gateways.findViewById(R.id.payment_gateway_rv);
            me.launcher.until("the gateways", 10000, () -> list.getChildCount() == 3);
            me.launcher.tap(list.getChildAt(2));

            Activity purchase = me.launcher.untilShown("com.lantazo.wallet.WalletPurchaseThroughAgentActivity", 10000);
            me.launcher.tap(purchase.findViewById(R.id.searchEt));
            Activity agents = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity", 10000);
            RecyclerView found = agents.findViewById(R.id.recycler_agent_list);
            me.launcher.until("the agent", 10000, () -> found.getChildCount() > 0);
            me.launcher.tap(found.getChildAt(0));
            me.launcher.tap(agents.findViewById(R.id.confirm_btn));
            me.launcher.until("the order button", 10000, () -> purchase.findViewById(R.id.next_btn).isEnabled());
            me.launcher.tap(purchase.findViewById(R.id.next_btn));
            me.launcher.tap(purchase.findViewById(R.id.txt_view_cancel));

            Activity history = me.launcher.untilShown("com.lantazo.wallet.AgentCoinPurchaseHistoryActivity", 10000);
            RecyclerView orders = history.findViewById(R.id.purchase_list_recycler);
            me.launcher.until("the order", 10000, () -> orders.getChildCount() > 0);
            assertEquals("Alice Agent", ((TextView) orders.getChildAt(0).findViewById(R.id.agent_name_tv)).getText().toString());
            assertEquals("Pending", ((TextView) orders.getChildAt(0).findViewById(R.id.txt_status)).getText().toString());
        }
    }
}
