package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * J013: from the dashboard's cash tile the agent opens the cash balance (CashBalanceHomeActivity,
 * 2106 coin type 5), then cash-in (AgentPaymentActivity: the same balance) and the account summary
 * (AgentSummaryActivity, 2115), which lists the deposit the back office booked.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J013CashBalanceTest {
    @Rule
    public SignedIn me = new SignedIn("J013") {
        @Override
        protected void before() throws Throwable {
            account();
            try (Client agent = Client.of(this)) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                AgentHandlers.credit(server, agent.utId, AgentHandlers.CASH, 2500);
            }
            signIn();
        }
    };

    @Test
    public void cashBalanceCashInAndSummary() throws Exception {
        View dashboard = Screen.fragment(me, AgentDashboardFragment.class).getView();
        me.launcher.until("the dashboard", 20000, () -> Screen.find(dashboard, R.id.linear_cash_balance) != null);
        Screen.find(dashboard, R.id.linear_cash_balance).performClick();

        Activity cash = me.launcher.untilShown("com.lantazo.ringagent.activities.CashBalanceHomeActivity", 10000);
        TextView balance = cash.findViewById(R.id.txt_cash_balance);
        me.launcher.until("the cash balance", 10000, () -> balance.getText().toString().equals("2,500.00 BDT"));

        cash.findViewById(R.id.btn_cash_in).performClick();
        Activity cashIn = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentPaymentActivity", 10000);
        TextView total = cashIn.findViewById(R.id.total_amount_text);
        me.launcher.until("the balance to add to", 10000, () -> total.getText().toString().equals("2,500.00 BDT"));
        cashIn.findViewById(R.id.actionbar_back_selection_img).performClick();

        me.launcher.untilShown("com.lantazo.ringagent.activities.CashBalanceHomeActivity", 10000);
        cash.findViewById(R.id.account_summary_rl).performClick();
        Activity summary = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentSummaryActivity", 10000);
        RecyclerView rows = summary.findViewById(R.id.summary_list);
        me.launcher.until("the deposit in the summary", 10000, () -> Screen.row(rows, 1) != null);
        assertEquals(2, Screen.rows(rows));
        assertEquals("2500.0 BDT", Screen.text(Screen.row(rows, 1), R.id.account_summary_amount_tv));
    }
}
