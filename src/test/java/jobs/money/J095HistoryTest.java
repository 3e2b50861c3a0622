package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J095: the coin account summary lists the coins another account sent (1040 over the protocol), newest first. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J095HistoryTest {
    @Rule
    public SignedIn me = new SignedIn("J095").first(jobs.feed.Routes::ownPost);

    @Test
    public void receivedCoinsAreListed() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        try (Party bob = Party.join(me.server, "Bob Sender")) {
            MoneyHandlers.operatorCredit(me.server, bob.utId, MoneyHandlers.COIN, 50);
            assertEquals(true, bob.call(1040, new JSONObject().put("toUtId", utId).put("cnQntt", 30)).getBoolean("sucs"));
        }
        Activity wallet = Wallet.open(me);
        me.launcher.until("the balance", 10000, () -> ((TextView) wallet.findViewById(R.id.total_coin_tv)).getText().toString().equals("30"));
        me.launcher.tap(wallet.findViewById(R.id.account_summary_rl));

        Activity summary = me.launcher.untilShown("com.lantazo.wallet.WalletAccountSummaryActivity", 10000);
        TabLayout tabs = summary.findViewById(R.id.account_summary_tl);
        Screens.page(me, summary, tabs, summary.findViewById(R.id.account_summary_vp), 1); // the gold coin page on the way
        me.launcher.screenshot(summary, "gold");
        me.launcher.tap(tabs.getTabAt(2).view);
        // the pager makes the coins page (and its list) on a later layout pass
        me.launcher.until("the transactions", 10000, () -> summary.findViewById(R.id.gift_account_summary_recycler) != null
                && ((RecyclerView) summary.findViewById(R.id.gift_account_summary_recycler)).getChildCount() > 1);
        RecyclerView rows = summary.findViewById(R.id.gift_account_summary_recycler);
        assertEquals("Bob Sender", ((TextView) rows.getChildAt(1).findViewById(R.id.account_summary_from_tv)).getText().toString());
        assertEquals("30", ((TextView) rows.getChildAt(1).findViewById(R.id.account_summary_amount_tv)).getText().toString());
    }
}
