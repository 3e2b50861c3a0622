package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lantazo.ringMarketPlace.buy.presentation.MarketPaymentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MarketHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J113: the order's payment screen, turned sideways, still shows one list of payment methods. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J113PaymentTurnedTest {
    @Rule
    public SignedIn me = new SignedIn("J113");

    @Test
    public void turnedPaymentShowsOneMethodList() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        Activity walton = Screens.product(me, "Phones", "Walton X1");
        Screens.addToCart(me, walton, 0);
        me.launcher.until("the cart", 10000, () -> MarketHandlers.cart(me.server, utId).size() == 1);
        me.launcher.tap(walton.findViewById(R.id.toolbar_back));
        me.launcher.tap(me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity", 10000).findViewById(R.id.toolbar_back));
        Activity payment = Checkout.cartToPayment(me, "Walton X1");
        android.view.ViewGroup methods = payment.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);

        MarketPaymentActivity screen = (MarketPaymentActivity) me.launcher.turn();
        android.view.ViewGroup turned = screen.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways again", 10000, () -> turned != null && turned.getChildCount() > 0);
        assertEquals("payment method lists", 1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PaymentMethodsFragment).count());
        me.launcher.screenshot(screen, "turned");
    }
}
