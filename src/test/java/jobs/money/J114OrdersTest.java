package jobs.money;


import android.view.View;

import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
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

/** J114: a paid order is listed in My Orders with its product. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J114OrdersTest {
    @Rule
    public SignedIn me = new SignedIn("J114");

    @Test
    public void paidOrderListed() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Gitanjali", 300, 9);
        com.lantazo.ringMarketPlace.MarketplacePackets.addToCartList(utId, MarketHandlers.productNamed(me.server, "Gitanjali"), 1);
        me.launcher.until("the cart", 10000, () -> MarketHandlers.cart(me.server, utId).size() == 1);
        Checkout.cartToPaidOrder(me, "Gitanjali");
        me.launcher.until("the order paid", 15000, () -> MarketHandlers.orderStatuses(me.server, utId).equals(Collections.singletonList("processing")));

        // as the home screen's "my orders" menu opens it
        MyOrdersActivity.start(me.home);
        View orders = me.launcher.untilShown(MyOrdersActivity.class.getName(), 10000).getWindow().getDecorView();
        me.launcher.until("the order", 10000, () -> Screens.text(orders, R.id.item_name, "Gitanjali") != null
                || Screens.text(orders, R.id.product_name, "Gitanjali") != null);
    }
}
