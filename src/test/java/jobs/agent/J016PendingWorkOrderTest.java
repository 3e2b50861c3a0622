package jobs.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J016: the user bought two social investment bundles through an agent (530, agent gateway), which
 * wait with that agent at the bundles' prices. The pending list (PendingOrderListByAgentActivity,
 * from the pending entry of the investment home that the store's banner opens, 619) shows them
 * with the agent; the user taps cancel on one and says no, then cancels it after the confirmation
 * (631), and the other one is left.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J016PendingWorkOrderTest {
    private long kept, canceled;

    @Rule
    public SignedIn me = new SignedIn("J016") {
        @Override
        protected void before() throws Throwable {
            account();
            jobs.feed.Routes.ownPost(this);
            try (Client agent = Client.join(server, "Karim"); Client user = Client.of(this)) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                kept = user.invest(agent.utId, MoneyHandlers.operatorInvestmentBundle(server, 1, "Growth bundle", 10, 500));
                canceled = user.invest(agent.utId, MoneyHandlers.operatorInvestmentBundle(server, 1, "Small bundle", 2, 120));
            }
            signIn();
        }
    };

    @Test
    public void cancelPendingOrderWithAgent() throws Exception {
        BannerHandlers.operatorBanner(me.server, 3, 46, 0, "Social investment", "");
        jobs.money.Wallet.banner(me);
        Activity investment = me.launcher.untilShown("com.lantazo.investmentnew.NewInvestmentHomeActivity", 10000);
        me.launcher.until("the pending orders' entry", 15000, () -> investment.findViewById(R.id.txt_pending_order) != null
                && investment.findViewById(R.id.txt_pending_order).isShown());
        me.launcher.tap(investment.findViewById(R.id.txt_pending_order));
        Activity pending = me.launcher.untilShown("com.lantazo.ringagent.PendingOrderListByAgentActivity", 10000);
        RecyclerView list = pending.findViewById(R.id.recycler_order_list);
        me.launcher.until("the pending orders", 10000, () -> Screen.row(list, 1) != null && Screen.shown(list));
        // a swipe up at the list's end asks for the next page (619 from 2), which has none: the orders stay listed
        android.graphics.Rect r = me.launcher.onScreen(list);
        me.launcher.swipe(list, r.exactCenterX(), r.top + r.height() * 0.75f, r.exactCenterX(), r.top + r.height() * 0.25f);
        me.launcher.untilStill("the next page's answer", 10000, list.getRootView(), () -> true);
        me.launcher.screenshot(pending, "after the last page");
        assertTrue("the orders stay listed after an empty next page", list.isShown() && Screen.row(list, 1) != null);
        View small = row(list, canceled);
        assertEquals("Karim", Screen.text(small, R.id.order_by_name));
        assertEquals("120.0 BDT", Screen.text(small, R.id.order_price).trim());
        assertEquals("500.0 BDT", Screen.text(row(list, kept), R.id.order_price).trim());

        me.launcher.tap(small.findViewById(R.id.btn_cancel_order));
        me.launcher.until("the confirmation", 5000, () -> Screen.dialog() != null);
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_cancel));
        me.launcher.tap(small.findViewById(R.id.btn_cancel_order));
        me.launcher.until("the confirmation", 5000, () -> Screen.dialog() != null);
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_turn_on));
        me.launcher.until("the order canceled", 10000, () -> AgentHandlers.orderStatus(me.server, canceled) == 1);
        me.launcher.until("one order left", 10000, () -> Screen.rows(list) == 1 && row(list, kept) != null);
        assertEquals(0, AgentHandlers.orderStatus(me.server, kept));
    }

    /** The shown row of the order with this id. */
    private static View row(RecyclerView list, long id) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (("" + id).equals(Screen.text(list.getChildAt(i), R.id.oder_txt)))
                return list.getChildAt(i);
        return null;
    }
}
