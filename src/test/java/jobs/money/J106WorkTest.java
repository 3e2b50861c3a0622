package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.lantazo.communitywork.CommunityWorkMainActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J106: a member sees the work on offer; the work is watching a rewarded ad, and the ad stand-in
 * has none to show, so tapping the work earns nothing (the ad SDK is outside this machine).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J106WorkTest {
    @Rule
    public SignedIn me = new SignedIn("J106");

    @Test
    public void workListedButNoAdNoPay() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorGrantMembership(me.server, utId, 2, "Silver member");
        MoneyHandlers.operatorWork(me.server, "Watch a video", 5);
        CommunityWorkMainActivity.start(me.home, 0);
        Activity main = me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        me.launcher.until("the work row", 10000, () -> main.findViewById(R.id.work_container) != null
                && main.findViewById(R.id.work_container).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.earn_btn).performClick();

        Activity work = me.launcher.untilShown("com.lantazo.communitywork.ComWoWorkListActivity", 10000);
        View root = work.getWindow().getDecorView();
        me.launcher.until("the work", 10000, () -> Screens.text(root, R.id.earn_title, "Watch a video") != null);
        View start = Screens.rowWith(Screens.text(root, R.id.earn_title, "Watch a video"), R.id.earn_btn);
        assertNotNull(start);
        start.performClick();
        me.launcher.run(2000);
        assertEquals(0, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COMMUNITY_CASH), 0);
    }
}
