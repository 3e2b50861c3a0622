package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investmentnew.NewInvestmentBundleListActivity;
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

/** J103: an investment bundle bought through a gateway (ShurjoPay, reported paid) books its units for the user. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J103InvestmentTest {
    @Rule
    public SignedIn me = new SignedIn("J103");

    @Test
    public void paidBundleBooksUnits() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorInvestmentBundle(me.server, 1, "Growth bundle", 10, 500.0);
        NewInvestmentBundleListActivity.start(me.home, 1);
        Activity bundles = me.launcher.untilShown(NewInvestmentBundleListActivity.class.getName(), 10000);
        RecyclerView list = bundles.findViewById(R.id.purchase_rate_recycler_view);
        me.launcher.until("the bundles", 10000, () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.relative_buy_btn).performClick();

        Activity buy = me.launcher.untilShown("com.lantazo.investmentnew.BuyNewInvestmentActivity", 10000);
        RecyclerView methods = buy.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);
        View shurjoPay = methods.getChildAt(0);
        assertEquals("ShurjoPay", ((TextView) shurjoPay.findViewById(R.id.gateway_name_tv)).getText().toString());
        PaymentActivity.payNextRequestedForTest(); // the gateway reports the transaction it is asked to charge paid
        (shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay).performClick();
        me.launcher.untilShown("com.lantazo.investmentnew.InvestmenrPurchaseResultActivity", 15000);
        assertEquals(10, MoneyHandlers.balance(me.server, utId, MoneyHandlers.INVESTMENT), 0);
    }
}
