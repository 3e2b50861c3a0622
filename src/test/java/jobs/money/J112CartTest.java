package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.MarketHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J112: a product added to the cart from its details is in the server's cart and listed in the shopping cart. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J112CartTest {
    @Rule
    public SignedIn me = new SignedIn("J112");

    @Test
    public void addedProductIsInTheCart() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        String walton = MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketProductSearchActivity.start((androidx.appcompat.app.AppCompatActivity) me.home, "walton", 343597635699L);
        View list = me.launcher.untilShown(MarketProductSearchActivity.class.getName(), 10000).getWindow().getDecorView();
        me.launcher.until("the product", 10000, () -> Screens.text(list, R.id.grid_item_product_name, "Walton X1") != null);
        ((View) Screens.text(list, R.id.grid_item_product_name, "Walton X1").getParent()).performClick();
        Activity details = me.launcher.untilShown("com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity", 10000);
        View addToCart = details.findViewById(R.id.floating_button_FL).findViewById(R.id.add_to_cart);
        me.launcher.until("the details", 10000, () -> Screens.text(details.getWindow().getDecorView(), R.id.product_name, "Walton X1") != null
                && addToCart.isEnabled());
        addToCart.performClick();

        Activity add = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.ProductAddToCartActivity", 10000);
        add.findViewById(R.id.continue_btn).performClick();
        me.launcher.until("the cart", 10000, () -> !MarketHandlers.cart(me.server, utId).isEmpty());
        assertEquals(Collections.singletonList(walton), MarketHandlers.cart(me.server, utId));
        me.launcher.until("the added-to-cart message", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_single) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_single).performClick();

        me.home.findViewById(R.id.floating_action_menu_add_to_cart).performClick();
        View cart = me.launcher.untilShown("com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity", 10000)
                .getWindow().getDecorView();
        me.launcher.until("the cart list", 10000, () -> Screens.text(cart, R.id.item_title, "Walton X1") != null);
    }
}
