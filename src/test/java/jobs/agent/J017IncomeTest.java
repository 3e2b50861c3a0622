package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.fragment.IncomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J017: the income tab (HomeActivity tab 2) shows the commission breakdown of the 2117 answer (this
 * stand-in books no commission, so every amount is 0 in the answer's currency), and a tap on a card
 * opens IncomeSummaryActivity titled with that card's label.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J017IncomeTest {
    @Rule
    public SignedIn me = new SignedIn("J017");

    @Test
    public void incomeTabShowsCommissionsAndOpensSummary() throws Exception {
        ((TabLayout) me.home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        View income = Screen.fragment(me, IncomeFragment.class).getView();
        me.launcher.until("the commissions", 20000, () -> "0.0 BDT".equals(Screen.text(income, R.id.txt_coin_balance)));
        assertEquals("0.0 BDT", Screen.text(income, R.id.cashout_txt_amount));
        assertEquals("0.0 BDT", Screen.text(income, R.id.service_comission_amount_tv));

        income.findViewById(R.id.cashout_container).performClick();
        Activity summary = me.launcher.untilShown("com.lantazo.ringagent.activities.IncomeSummaryActivity", 10000);
        assertEquals(Screen.text(income, R.id.cashout_txt), ((TextView) summary.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
