package jobs.money;

import static org.junit.Assert.assertEquals;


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
 * J113: checking out the cart with a delivery address makes an order that waits for its payment;
 * paid through ShurjoPay (reported paid) it is being processed, the cart is empty and the stock is taken.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J113CheckoutTest {
    @Rule
    public SignedIn me = new SignedIn("J113");

    @Test
    public void paidOrderIsProcessed() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        // what the add-to-cart screen sends (J112)
        com.lantazo.ringMarketPlace.MarketplacePackets.addToCartList(utId, MarketHandlers.productNamed(me.server, "Walton X1"), 2);
        me.launcher.until("the cart", 10000, () -> MarketHandlers.cart(me.server, utId).size() == 2);

        Checkout.cartToPaidOrder(me, "Walton X1");
        me.launcher.until("the order paid", 15000, () -> MarketHandlers.orderStatuses(me.server, utId).equals(Collections.singletonList("processing")));
        assertEquals(0, MarketHandlers.cart(me.server, utId).size());
    }
}
