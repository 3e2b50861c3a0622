package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.fragment.IncomeFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J017: the income tab (HomeActivity tab 2) shows the agent's commissions (2117) at the operator's
 * rates (2% of cash-outs, 1% of investments) of what customers did through the agent: a cash-out
 * of 1200 that the customer received, not one of 800 still on its way, and two investments of 500
 * and 120 that the agent accepted. A tap on a card opens IncomeSummaryActivity titled with its label.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J017IncomeTest {
    @Rule
    public SignedIn me = new SignedIn("J017") {
        @Override
        protected void before() throws Throwable {
            account();
            AgentHandlers.commission(server, "cshOutCom", 2);
            AgentHandlers.commission(server, "invstmentCom", 1);
            try (Client agent = Client.of(this); Client rahim = Client.join(server, "Rahim"); Client salma = Client.join(server, "Salma")) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                long received = rahim.cashout(agent.utId, 1200, "01711000000").getLong("id");
                long onItsWay = salma.cashout(agent.utId, 800, "01811000000").getLong("id");
                long growth = salma.invest(agent.utId, MoneyHandlers.operatorInvestmentBundle(server, 1, "Growth bundle", 10, 500));
                long small = salma.invest(agent.utId, MoneyHandlers.operatorInvestmentBundle(server, 1, "Small bundle", 2, 120));
                for (long id : new long[]{received, onItsWay, growth, small})
                    agent.call(631, new JSONObject().put("ut", 2).put("id", id).put("rmk", "accepted"));
                rahim.call(631, new JSONObject().put("ut", 3).put("id", received));
            }
            signIn();
        }
    };

    @Test
    public void incomeTabShowsCommissionsAndOpensSummary() throws Exception {
        me.launcher.tap(((TabLayout) me.home.findViewById(R.id.tabLayout)).getTabAt(2).view);
        View income = Screen.fragment(me, IncomeFragment.class).getView();
        me.launcher.until("the commissions", 20000, () -> "30.2 BDT".equals(Screen.text(income, R.id.txt_coin_balance)));
        assertEquals("24.0 BDT", Screen.text(income, R.id.cashout_txt_amount));
        assertEquals("6.2 BDT", Screen.text(income, R.id.investment_txt_amount));
        assertEquals("0.0 BDT", Screen.text(income, R.id.coin_sale_amount_tv));

        me.launcher.tap(income.findViewById(R.id.cashout_container));
        Activity summary = me.launcher.untilShown("com.lantazo.ringagent.activities.IncomeSummaryActivity", 10000);
        assertEquals(Screen.text(income, R.id.cashout_txt), ((TextView) summary.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
