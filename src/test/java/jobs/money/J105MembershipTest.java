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

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J105: from the store's community-work banner, a plan (of two) is paid through ShurjoPay (the
 * gateway answers unpaid first, and reports the second try on the same screen paid); the referral
 * page takes the code of the member who referred the user (an unknown code first, which is
 * refused); the member sees the plan, its upgrade at the difference of the fees, and cancels the membership.
 * Each plan shows the description the operator gave it, on the plan list, the plan's page and the upgrades.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J105MembershipTest {
    @Rule
    public SignedIn me = new SignedIn("J105").first(jobs.feed.Routes::ownPost);

    @Test
    public void planPaidReferredUpgradedCanceled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        String silver = "Watch five ads a day and earn community cash.", gold = "Watch twenty ads a day and install suggested apps.";
        MoneyHandlers.operatorMembershipPlan(me.server, 2, "Silver member", silver, 200.0);
        MoneyHandlers.operatorMembershipPlan(me.server, 3, "Gold member", gold, 500.0);
        BannerHandlers.operatorBanner(me.server, 3, 43, 0, "Community work", "");
        String nadiasCode;
        try (Party nadia = Party.join(me.server, "Nadia Member")) {
            MoneyHandlers.operatorGrantMembership(me.server, nadia.utId, 2, "Silver member");
            nadiasCode = nadia.call(601, new JSONObject().put("comWoTyp", 0)).getJSONObject("dtls").getString("rfrncCd");
        }
        Wallet.banner(me);

        Activity main = me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        View root = main.getWindow().getDecorView();
        me.launcher.until("be a member", 10000, () -> main.findViewById(R.id.card_be_member) != null && main.findViewById(R.id.card_be_member).isShown()
                && ((RecyclerView) main.findViewById(R.id.recycleview_membership_plan)).getAdapter().getItemCount() == 2);
        me.launcher.tap(main.findViewById(R.id.card_be_member));
        me.launcher.until("the plans", 10000, () -> Screens.text(root, R.id.member_title, "Gold member") != null
                && Screens.text(root, R.id.member_title, "Silver member") != null && Screens.text(root, R.id.member_title, "Silver member").isShown());
        me.launcher.until("the plans' descriptions", 10000, () -> Screens.visible(root, R.id.member_desc, silver) != null
                && Screens.text(root, R.id.member_desc, gold) != null);
        me.launcher.tap(Screens.rowWith(Screens.text(root, R.id.member_title, "Silver member"), R.id.relative_buy_btn));
        Activity details = me.launcher.untilShown("com.lantazo.communitywork.CommunityMemberDetailsActivity", 10000);
        me.launcher.until("the plan's description", 10000, () -> Screens.visible(details.getWindow().getDecorView(), R.id.txt_desc_msg, silver) != null);
        me.launcher.screenshot(details, "plan");
        me.launcher.tap(details.findViewById(R.id.btn_purchase));

        Activity buy = me.launcher.untilShown("com.lantazo.communitywork.BuyCommunityMembershipActivity", 10000);
        RecyclerView methods = buy.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);
        View shurjoPay = methods.getChildAt(0);
        assertEquals("ShurjoPay", ((TextView) shurjoPay.findViewById(R.id.gateway_name_tv)).getText().toString());
        // the gateway answers unpaid first; the user tries again on the same screen
        me.launcher.tap(shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay);
        me.launcher.until("the unpaid answer", 10000, () -> me.launcher.shown.contains(PaymentActivity.class.getName()) && me.launcher.current() == buy);
        assertEquals(0, MoneyHandlers.membership(me.server, utId));
        // the gateway's own screens are outside this machine: its SDK stand-in reports the transaction it is asked to charge paid
        PaymentActivity.payNextRequestedForTest();
        me.launcher.tap(shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay);
        me.launcher.tap(Screens.dialog(me, "Your payment is received.").findViewById(R.id.tv_single));

        Activity refer = me.launcher.untilShown("com.lantazo.communitywork.CommunityReferActivity", 15000);
        assertEquals(2, MoneyHandlers.membership(me.server, utId));
        me.launcher.type(refer.findViewById(R.id.edt_txt_refer_code), "M1");
        me.launcher.tap(refer.findViewById(R.id.btn_continue));
        me.launcher.tap(Screens.dialog(me, "There is no member with the code M1.").findViewById(R.id.tv_single));
        me.launcher.type(refer.findViewById(R.id.edt_txt_refer_code), nadiasCode);
        me.launcher.tap(refer.findViewById(R.id.btn_continue));
        me.launcher.tap(Screens.dialog(me, "Nadia Member is your referrer now.").findViewById(R.id.tv_single));
        Activity result = me.launcher.untilShown("com.lantazo.communitywork.CommunityPaymentResultActivity", 10000);
        me.launcher.tap(result.findViewById(R.id.btn_go_to_community_page));

        Activity member = me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        View memberRoot = member.getWindow().getDecorView();
        me.launcher.until("the membership", 10000, () -> Screens.text(memberRoot, R.id.txt_membership_status, "Silver member") != null);
        me.launcher.tap(member.findViewById(R.id.linear_status_container));
        Activity plan = me.launcher.untilShown("com.lantazo.communitywork.ActivatedComMemDetailActivity", 10000);
        me.launcher.tap(plan.findViewById(R.id.linear_status_container));
        Activity upgrade = me.launcher.untilShown("com.lantazo.communitywork.ComWoMemberTypeListActivity", 10000);
        View upgrades = upgrade.getWindow().getDecorView();
        me.launcher.until("the upgrade", 10000, () -> Screens.text(upgrades, R.id.member_title, "Gold member") != null
                && Screens.visible(upgrades, R.id.member_desc, gold) != null);
        me.launcher.screenshot(upgrade, "upgrade");
        me.launcher.current().onBackPressed(); // the system back key

        me.launcher.untilShown(plan.getClass().getName(), 10000);
        me.launcher.tap(plan.findViewById(R.id.btn_cancel));
        me.launcher.tap(Screens.dialog(me, "Do you want to cancel your membership request?").findViewById(R.id.tv_turn_on));
        me.launcher.tap(Screens.dialog(me, "Your Silver member membership is canceled.").findViewById(R.id.tv_single));
        me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        assertEquals(0, MoneyHandlers.membership(me.server, utId));
    }
}
