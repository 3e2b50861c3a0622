package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.communitywork.CommunityWorkMainActivity;
import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J105: a community membership plan paid through a gateway (ShurjoPay, reported paid) makes the user a member of that plan. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J105MembershipTest {
    @Rule
    public SignedIn me = new SignedIn("J105");

    @Test
    public void paidPlanMakesAMember() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorMembershipPlan(me.server, 2, "Silver member", 200.0);
        CommunityWorkMainActivity.start(me.home, 0);
        Activity main = me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        View root = main.getWindow().getDecorView();
        me.launcher.until("the plans", 10000, () -> main.findViewById(R.id.recycleview_membership_plan) != null
                && ((RecyclerView) main.findViewById(R.id.recycleview_membership_plan)).getAdapter().getItemCount() > 0);
        // each later answer rebinds the header, which hides the plans again: tap "be a member" while it shows
        me.launcher.until("the plan", 10000, () -> {
            View beMember = main.findViewById(R.id.card_be_member);
            if (beMember.getVisibility() == View.VISIBLE)
                beMember.performClick();
            return Screens.text(root, R.id.member_title, "Silver member") != null;
        });
        Screens.rowWith(Screens.text(root, R.id.member_title, "Silver member"), R.id.relative_buy_btn).performClick();
        Activity details = me.launcher.untilShown("com.lantazo.communitywork.CommunityMemberDetailsActivity", 10000);
        details.findViewById(R.id.btn_purchase).performClick();

        Activity buy = me.launcher.untilShown("com.lantazo.communitywork.BuyCommunityMembershipActivity", 10000);
        RecyclerView methods = buy.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);
        View shurjoPay = methods.getChildAt(0);
        assertEquals("ShurjoPay", ((TextView) shurjoPay.findViewById(R.id.gateway_name_tv)).getText().toString());
        assertEquals(0, MoneyHandlers.membership(me.server, utId));
        // the gateway reports the transaction it is asked to charge paid; the server books it on the app's 570
        PaymentActivity.payNextRequestedForTest();
        (shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay).performClick();
        me.launcher.until("the membership", 15000, () -> MoneyHandlers.membership(me.server, utId) == 2);
    }
}
