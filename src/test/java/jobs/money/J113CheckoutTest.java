package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Collections;

import server.MarketHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J113: two products put in the cart from the store tab (one twice) are checked out with a
 * delivery address (first without its postcode, which the form refuses) and paid through ShurjoPay
 * (reported paid): the order's payment is complete, the cart is empty, the stock is taken, and the
 * app shows My Orders with the order of both products and its total.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J113CheckoutTest {
    @Rule
    public SignedIn me = new SignedIn("J113");

    @Test
    public void paidOrderIsComplete() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Symphony Z9", 9000, 5);
        Activity walton = Screens.product(me, "Phones", "Walton X1");
        Screens.addToCart(me, walton, 1);
        me.launcher.tap(walton.findViewById(R.id.toolbar_back));
        Activity list = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity", 10000);
        Screens.addToCart(me, Screens.pick(me, list, "Symphony Z9"), 0);
        me.launcher.until("the cart", 10000, () -> MarketHandlers.cart(me.server, utId).size() == 3);
        me.launcher.tap(me.launcher.current().findViewById(R.id.toolbar_back));
        me.launcher.tap(me.launcher.untilShown(list.getClass().getName(), 10000).findViewById(R.id.toolbar_back));

        Checkout.cartToPaidOrder(me, "Walton X1", "Symphony Z9");
        me.launcher.until("the order paid", 15000, () -> MarketHandlers.orderStatuses(me.server, utId).equals(Collections.singletonList("payment_complete")));
        assertEquals(0, MarketHandlers.cart(me.server, utId).size());
        // after the payment the app shows My Orders
        View orders = me.launcher.current().getWindow().getDecorView();
        me.launcher.until("the order", 10000, () -> Screens.text(orders, R.id.total_amount, "BDT 39000.0") != null);
        assertEquals("2", ((TextView) Screens.rowWith(Screens.text(orders, R.id.total_amount, "BDT 39000.0"), R.id.quantity)).getText().toString());
        assertEquals(java.util.Arrays.asList(4L, 3L), java.util.Arrays.asList(MarketHandlers.stock(me.server, "Symphony Z9"), MarketHandlers.stock(me.server, "Walton X1")));
    }
}
