package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.ReferAndEarnActivity;
import com.lantazo.wallet.activity.RingbitActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J098: a referrer added from the cash earnings (1036) is the user's; the users who named the user their
 * referrer are listed; refer and earn shows the top earners, the recent payments and the recent
 * purchases with cash of other accounts (over the protocol).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J098ReferAndEarnTest {
    @Rule
    public SignedIn me = new SignedIn("J098");

    @Test
    public void referralsEarnersPaymentsAndPurchases() throws Exception {
        long bundle = MoneyHandlers.operatorOfferBundle(me.server, MoneyHandlers.COIN, 100, 50.0);
        MoneyHandlers.operatorCashoutMethod(me.server, 21, "bKash", 1);
        try (Party rita = Party.join(me.server, "Rita Referrer"); Party ken = Party.join(me.server, "Ken Kabir"); Party lia = Party.join(me.server, "Lia Islam")) {
            MoneyHandlers.operatorCredit(me.server, rita.utId, MoneyHandlers.CASH, 300);
            MoneyHandlers.operatorCredit(me.server, ken.utId, MoneyHandlers.CASH, 200);
            MoneyHandlers.operatorCredit(me.server, lia.utId, MoneyHandlers.CASH, 60);
            for (Party p : new Party[]{ken, lia}) {
                p.call(1036, new JSONObject().put("rfrrId", me.ringId.substring(2)));
                p.call(1073, new JSONObject().put("cnBnId", bundle));
            }
            ken.call(1098, new JSONObject().put("paymentMethodId", 21).put("type", 0).put("fields", new org.json.JSONArray()
                    .put(new JSONObject().put("fieldId", 1).put("value", "01911000000")).put(new JSONObject().put("fieldId", 2).put("value", "70"))));

            // refer and earn has no caller in the program: started as its own intent would
            me.home.startActivity(new Intent(me.home, ReferAndEarnActivity.class));
            Activity earn = me.launcher.untilShown(ReferAndEarnActivity.class.getName(), 10000);
            me.launcher.tap(earn.findViewById(R.id.linear_cash_amount));
            Activity cash = me.launcher.untilShown("com.lantazo.wallet.referearn.CashEarnActivity", 10000);
            me.launcher.until("adding a referrer", 10000, () -> cash.findViewById(R.id.add_referrer_btn).isShown());
            me.launcher.tap(cash.findViewById(R.id.add_referrer_btn));
            Activity add = me.launcher.untilShown("com.lantazo.wallet.referearn.AddReferrerActivity", 10000);
            me.launcher.type(add.findViewById(R.id.edttxt_enter_refer_id), rita.ringId.substring(2));
            me.launcher.tap(add.findViewById(R.id.add_referrer_submit_btn));
            Screens.dialog(me, "Rita Referrer is your referrer now.");
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_single));
            me.launcher.untilShown("com.lantazo.wallet.referearn.CashEarnActivity", 10000);
            me.launcher.until("the referrer added", 10000, () -> !cash.findViewById(R.id.add_referrer_btn).isShown());
            me.launcher.tap(cash.findViewById(R.id.actionbar_back_selectionIV));
            me.launcher.untilShown(ReferAndEarnActivity.class.getName(), 10000);

            // its openers are the sliders' ringbit tile (RingbitSliderItem), whose data the stand-in's banners do not carry
            RingbitActivity.startRingbitActivityWithRef(me.launcher.current(), "");
            Activity bits = me.launcher.untilShown(RingbitActivity.class.getName(), 10000);
            me.launcher.tap(bits.findViewById(R.id.rl_mining_list));
            Activity referrals = me.launcher.untilShown("com.lantazo.wallet.MyReferralListActivity", 10000);
            View list = referrals.findViewById(R.id.referralRecyclerView);
            me.launcher.until("my referrals", 10000, () -> Screens.text(list, R.id.friend_visible_name, "Ken Kabir") != null
                    && Screens.text(list, R.id.friend_visible_name, "Lia Islam") != null);
            me.launcher.screenshot(referrals, "referrals");

            // again by its own intent: it has no caller in the program
            me.home.startActivity(new Intent(me.home, ReferAndEarnActivity.class));
            earn = me.launcher.untilShown(ReferAndEarnActivity.class.getName(), 10000);
            View pages = earn.findViewById(R.id.earning_view_pager);
            me.launcher.until("the top earners", 10000, () -> Screens.text(pages, R.id.friend_visible_name, "Rita Referrer") != null
                    && Screens.text(pages, R.id.friend_visible_name, "Ken Kabir") != null);
            assertEquals("300.0", ((TextView) Screens.rowWith(Screens.text(pages, R.id.friend_visible_name, "Rita Referrer"), R.id.amount_txt))
                    .getText().toString());
            TabLayout tabs = earn.findViewById(R.id.earning_tab_layout);
            me.launcher.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
            me.launcher.until("the recent payment", 10000, () -> Screens.text(pages, R.id.amount_txt, "70.0") != null);
            me.launcher.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
            String price = com.lantazo.utils.AppUtils.formatNumber(50.0);
            me.launcher.until("the recent purchases", 10000, () -> Screens.rowWith(Screens.text(pages, R.id.amount_txt, price), R.id.friend_visible_name) != null
                    && "Lia Islam".contentEquals(((TextView) Screens.rowWith(Screens.text(pages, R.id.amount_txt, price), R.id.friend_visible_name)).getText()));
        }
    }
}
