package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investmentnew.NewInvestmentBundleListActivity;
import com.lantazo.investmentnew.NewInvestmentHomeActivity;
import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.payment.PaymentActivity;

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
 * J103: an investment bundle (of the type with bonuses, from the investment home that the store's
 * banner opens) bought through a gateway (ShurjoPay, reported paid) books its units for the user;
 * the investment is listed as the user's, with its bonuses paid.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J103InvestmentTest {
    @Rule
    public SignedIn me = new SignedIn("J103").first(jobs.feed.Routes::ownPost);

    @Test
    public void paidBundleBooksUnits() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        long bundle = MoneyHandlers.operatorInvestmentBundle(me.server, 2, "Growth bundle", 10, 500.0);
        MoneyHandlers.operatorInvestmentBundle(me.server, 2, "Starter bundle", 4, 220.0);
        BannerHandlers.operatorBanner(me.server, 3, 47, 0, "Investment", "");
        Wallet.banner(me);
        Activity home = me.launcher.untilShown(NewInvestmentHomeActivity.class.getName(), 10000);
        me.launcher.until("the buy button", 10000, () -> home.findViewById(R.id.txt_buy_investment) != null);
        me.launcher.tap(home.findViewById(R.id.txt_buy_investment));
        Activity bundles = me.launcher.untilShown(NewInvestmentBundleListActivity.class.getName(), 10000);
        RecyclerView list = bundles.findViewById(R.id.purchase_rate_recycler_view);
        me.launcher.until("the bundles", 10000, () -> list.getChildCount() == 2);
        TextView growth = Screens.text(list, 0, "Growth bundle") != null ? Screens.text(list, 0, "Growth bundle") : Screens.text(list, 0, "10 units");
        me.launcher.tap(Screens.rowWith(growth, R.id.relative_buy_btn));

        Activity buy = me.launcher.untilShown("com.lantazo.investmentnew.BuyNewInvestmentActivity", 10000);
        RecyclerView methods = buy.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);
        View shurjoPay = methods.getChildAt(0);
        assertEquals("ShurjoPay", ((TextView) shurjoPay.findViewById(R.id.gateway_name_tv)).getText().toString());
        PaymentActivity.payNextRequestedForTest(); // the gateway reports the transaction it is asked to charge paid
        me.launcher.tap(shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay);
        me.launcher.untilShown("com.lantazo.investmentnew.InvestmenrPurchaseResultActivity", 15000);
        assertEquals(10, MoneyHandlers.balance(me.server, utId, MoneyHandlers.INVESTMENT), 0);

        // the back office pays two months of the bundle's bonus
        MoneyHandlers.operatorBonusPlan(me.server, bundle, 50, 12);
        MoneyHandlers.operatorPayBonus(me.server, utId, bundle);
        MoneyHandlers.operatorPayBonus(me.server, utId, bundle);
        // back to the investment home: the system back key on the result and on the bundles
        me.launcher.current().onBackPressed();
        me.launcher.untilShown(bundles.getClass().getName(), 10000).onBackPressed();
        me.launcher.untilShown(NewInvestmentHomeActivity.class.getName(), 10000);
        RecyclerView mine = home.findViewById(R.id.recycler_list);
        // the header is bound again on each answer (the wallets, the quote, the list): tap once all are in
        me.launcher.until("my investment", 10000, () -> Screens.text(mine, R.id.txt_investment_unit, "10.0 BDT") != null
                && filled(home.findViewById(R.id.balance)) && filled(home.findViewById(R.id.total_gold)));
        me.launcher.tap(Screens.rowWith(Screens.text(mine, R.id.txt_investment_unit, "10.0 BDT"), R.id.relative_my_investment));
        Activity details = me.launcher.untilShown("com.lantazo.investmentnew.NewMyInvestmentDetailsActivity", 10000);
        me.launcher.until("the bonuses", 10000, () -> ((TextView) details.findViewById(R.id.txt_total_given)).getText().toString()
                .equals("Total given: 100.00 BDT"));
        assertEquals(12, ((RecyclerView) details.findViewById(R.id.recycleview_bonus_list)).getAdapter().getItemCount());
    }

    private static boolean filled(TextView text) {
        return text != null && text.length() > 0;
    }
}
