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

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J108: choosing a member type in the member zone shows that type's benefits. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J108MemberZoneTest {
    @Rule
    public SignedIn me = new SignedIn("J108");

    @Test
    public void memberTypeShowsItsBenefits() throws Exception {
        MoneyHandlers.operatorMemberBenefit(me.server, 3, "Silver", "Free delivery");
        MoneyHandlers.operatorMemberBenefit(me.server, 1, "VIP", "Personal agent");
        MemberZoneHomeActivity.startMemberZoneActivity(me.home, "Member zone");
        Activity zone = me.launcher.untilShown(MemberZoneHomeActivity.class.getName(), 10000);
        me.launcher.until("the member types", 10000, () -> zone.findViewById(R.id.initial_membership_selection_layout).getVisibility() == View.VISIBLE);
        zone.findViewById(R.id.card_view_silver).performClick();
        View root = zone.getWindow().getDecorView();
        me.launcher.until("the benefits", 10000, () -> Screens.text(root, R.id.txt_view_benefits, "Free delivery") != null);
        assertNotNull(Screens.text(root, R.id.txt_view_benefits, "Free delivery"));
        assertNull(Screens.text(root, R.id.txt_view_benefits, "Personal agent"));
    }
}
