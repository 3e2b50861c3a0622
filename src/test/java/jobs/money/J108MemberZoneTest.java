package jobs.money;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.lantazo.ring.monetization.MemberZoneHomeActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J108: the member zone, opened from the store's banner: choosing a member type shows that type's benefits, and only those. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J108MemberZoneTest {
    @Rule
    public SignedIn me = new SignedIn("J108").first(jobs.feed.Routes::ownPost);

    @Test
    public void memberTypeShowsItsBenefits() throws Exception {
        MoneyHandlers.operatorMemberBenefit(me.server, 3, "Silver", "Free delivery");
        MoneyHandlers.operatorMemberBenefit(me.server, 1, "VIP", "Personal agent");
        MoneyHandlers.operatorMemberBenefit(me.server, 3, "Silver", "Cashback on orders");
        BannerHandlers.operatorBanner(me.server, 3, 23, 0, "Member zone", "");
        Wallet.banner(me);
        Activity zone = me.launcher.untilShown(MemberZoneHomeActivity.class.getName(), 10000);
        me.launcher.until("the member types", 10000, () -> zone.findViewById(R.id.initial_membership_selection_layout).getVisibility() == View.VISIBLE);
        me.launcher.screenshot(zone, "types");
        me.launcher.tap(zone.findViewById(R.id.card_view_silver));
        View root = zone.getWindow().getDecorView();
        me.launcher.until("the benefits", 10000, () -> Screens.visible(root, R.id.txt_view_benefits, "Free delivery") != null
                && Screens.text(root, R.id.txt_view_benefits, "Cashback on orders") != null);
        assertNotNull(Screens.text(root, R.id.txt_view_benefits, "Free delivery"));
        assertNull(Screens.text(root, R.id.txt_view_benefits, "Personal agent"));
    }
}
