package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lantazo.communitywork.CommunityWorkMainActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J107: a member's community earnings (community work, from the store's banner) show, by work, in
 * the income statement, and in the community cash wallet.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J107EarningsTest {
    @Rule
    public SignedIn me = new SignedIn("J107").first(jobs.feed.Routes::ownPost);

    @Test
    public void earningsByWork() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorGrantMembership(me.server, utId, 2, "Silver member");
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.COMMUNITY_CASH, 5, "Watch a video");
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.COMMUNITY_CASH, 7, "Watch a video");
        BannerHandlers.operatorBanner(me.server, 3, 43, 0, "Community work", "");
        Wallet.banner(me);
        Activity main = me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        me.launcher.until("the statement card", 10000, () -> main.findViewById(R.id.card_view_income_statement) != null
                && main.findViewById(R.id.card_view_income_statement).getVisibility() == View.VISIBLE);
        me.launcher.tap(Screens.reveal(me, main.findViewById(R.id.card_view_income_statement)));

        Activity statement = me.launcher.untilShown("com.lantazo.communitywork.IncomeStatementActivity", 10000);
        View root = statement.getWindow().getDecorView();
        me.launcher.until("the earnings", 10000, () -> Screens.text(root, R.id.txt_income_name, "Watch a video") != null);
        TextView earned = (TextView) Screens.rowWith(Screens.text(root, R.id.txt_income_name, "Watch a video"), R.id.txt_income_balance);
        assertEquals("12.00 BDT", earned.getText().toString());
        assertEquals("12.00 BDT", ((TextView) statement.findViewById(R.id.txt_total_income)).getText().toString());
        me.launcher.screenshot(statement, "statement");

        statement.onBackPressed(); // the system back key
        me.launcher.untilShown(main.getClass().getName(), 10000);
        me.launcher.tap(Screens.reveal(me, main.findViewById(R.id.linear_cash)));
        Activity cash = me.launcher.untilShown("com.lantazo.communitywork.OnlyCashActivity", 10000);
        me.launcher.until("the cash wallet", 10000, () -> "12 BDT".equals(((TextView) cash.findViewById(R.id.txt_balance)).getText().toString()));
    }
}
