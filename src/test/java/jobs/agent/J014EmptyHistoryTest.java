package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J014: a new agent, with no customer orders and no stock bought yet, opens the sell history
 * (SellHistoryActivity, 2114) and the coin summary (AgentSummaryActivity, 2115): each answers an
 * empty list, and each screen says so instead of spinning on.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J014EmptyHistoryTest {
    @Rule
    public SignedIn me = new SignedIn("J014") {
        @Override
        protected void before() throws Throwable {
            account();
            try (Client agent = Client.of(this)) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
            }
            signIn();
        }
    };

    @Test
    public void emptyListsSaySo() throws Exception {
        View dashboard = Screen.dashboard(me);
        me.launcher.tap(Screen.find(dashboard, R.id.linear_coin));
        Activity coins = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentCoinActivity", 10000);

        me.launcher.tap(coins.findViewById(R.id.btn_sell));
        Activity sales = me.launcher.untilShown("com.lantazo.ringagent.activities.SellHistoryActivity", 10000);
        View salesEmpty = sales.findViewById(R.id.no_list_found_msg);
        me.launcher.until("the empty sell history", 10000, salesEmpty::isShown);
        assertEquals(View.GONE, sales.findViewById(R.id.progressBar).getVisibility());
        me.launcher.tap(sales.findViewById(R.id.actionbar_back_selectionIV));

        me.launcher.untilShown("com.lantazo.ringagent.activities.AgentCoinActivity", 10000);
        me.launcher.tap(coins.findViewById(R.id.account_summary_rl));
        Activity summary = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentSummaryActivity", 10000);
        View summaryEmpty = summary.findViewById(R.id.no_list_found_msg);
        me.launcher.until("the empty summary", 10000, summaryEmpty::isShown);
        assertEquals(View.GONE, summary.findViewById(R.id.progressBar).getVisibility());
    }
}
