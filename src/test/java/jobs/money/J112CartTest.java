package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import server.MarketHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J112: three products go into the cart from their details (one twice, one as the variant chosen of
 * two, after the app refused to go on without a choice); in the cart one's quantity is lowered and
 * the others are deleted; "buy now" goes straight to the shipping of that one product; the wish
 * list, for a user without a page, asks first for a page (a check of the app).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J112CartTest {
    @Rule
    public SignedIn me = new SignedIn("J112");

    @Test
    public void cartManagedBuyNowAndWishList() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        String walton = MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        String symphony = MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Symphony Z9", 9000, 5);
        String nokia = MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Nokia G21", 12000, 5);
        MarketHandlers.operatorVariant(me.server, nokia, "Size", "64 GB", 3);
        String nokia128 = MarketHandlers.operatorVariant(me.server, nokia, "Size", "128 GB", 2);
        Activity details = Screens.product(me, "Phones", "Walton X1");
        Screens.addToCart(me, details, 1);
        me.launcher.tap(details.findViewById(R.id.toolbar_back));
        Activity list = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity", 10000);

        // a variant: continuing before one is chosen is refused; the one chosen goes into the cart
        details = Screens.pick(me, list, "Nokia G21");
        View add = Screens.detailsButton(details, R.id.add_to_cart);
        me.launcher.until("add to cart", 10000, add::isEnabled);
        me.launcher.tap(add);
        Activity options = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.ProductAddToCartActivity", 10000);
        View optionsRoot = options.getWindow().getDecorView();
        me.launcher.until("the sizes", 10000, () -> Screens.visible(optionsRoot, R.id.attribute_name, "128 GB") != null
                && Screens.visible(optionsRoot, R.id.attribute_name, "64 GB") != null);
        me.launcher.tap(options.findViewById(R.id.continue_btn));
        me.launcher.tap(Screens.dialog(me, "Please select all product options.").findViewById(R.id.tv_single));
        me.launcher.tap(Screens.visible(optionsRoot, R.id.attribute_name, "128 GB"));
        me.launcher.until("the variant's details", 10000, () -> Screens.text(optionsRoot, 0, "Nokia G21 128 GB") != null);
        me.launcher.tap(options.findViewById(R.id.continue_btn));
        me.launcher.until("the added-to-cart message", 10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_single) != null;
        });
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_single));
        me.launcher.tap(me.launcher.untilShown(details.getClass().getName(), 10000).findViewById(R.id.toolbar_back));

        details = Screens.pick(me, me.launcher.untilShown(list.getClass().getName(), 10000), "Symphony Z9");
        Screens.addToCart(me, details, 0);
        me.launcher.until("the cart", 10000, () -> MarketHandlers.cart(me.server, utId).equals(Arrays.asList(walton, walton, nokia128, symphony)));

        // buy now: the shipping of this product alone
        me.launcher.tap(Screens.detailsButton(details, R.id.product_buy));
        Activity buyNow = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.ProductAddToCartActivity", 10000);
        me.launcher.tap(buyNow.findViewById(R.id.continue_btn));
        View shipping = me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity", 10000).getWindow().getDecorView();
        me.launcher.until("the product to ship", 10000, () -> Screens.text(shipping, 0, "Symphony Z9") != null);
        me.launcher.current().onBackPressed(); // the system back key, to the quantity screen that stays under the shipping
        me.launcher.untilShown(buyNow.getClass().getName(), 10000).onBackPressed();
        me.launcher.untilShown(details.getClass().getName(), 10000);

        // the wish list needs a page of one's own
        me.launcher.tap(Screens.detailsButton(details, R.id.btn_add_to_wish_list));
        me.launcher.untilShown("com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity", 10000);
        me.launcher.current().onBackPressed(); // the system back key
        me.launcher.tap(me.launcher.untilShown(details.getClass().getName(), 10000).findViewById(R.id.toolbar_back));
        me.launcher.tap(me.launcher.untilShown(list.getClass().getName(), 10000).findViewById(R.id.toolbar_back));

        Screens.storeTab(me);
        Screens.menu(me, me.home, R.id.floating_action_menu_add_to_cart);
        Activity cart = me.launcher.untilShown("com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity", 10000);
        View root = cart.getWindow().getDecorView();
        me.launcher.until("the cart list", 10000, () -> Screens.text(root, R.id.item_title, "Walton X1") != null
                && Screens.text(root, R.id.item_title, "Symphony Z9") != null && Screens.text(root, R.id.item_title, "Nokia G21 128 GB") != null);
        View waltonRow = Screens.rowWith(Screens.text(root, R.id.item_title, "Walton X1"), R.id.item_count_minus);
        me.launcher.untilStill("the cart standing still", 10000, root, waltonRow::isShown); // each answer redraws the list
        me.launcher.tap(waltonRow);
        me.launcher.until("one Walton X1", 10000, () -> MarketHandlers.cart(me.server, utId).equals(Arrays.asList(walton, nokia128, symphony)));
        me.launcher.until("the count shown", 10000, () -> "1".equals(((TextView) Screens.rowWith(Screens.text(root, R.id.item_title, "Walton X1"),
                R.id.item_count)).getText().toString()));
        // every item of the cart starts selected: the user keeps Walton X1 out of the deletion
        me.launcher.tap(Screens.rowWith(Screens.text(root, R.id.item_title, "Walton X1"), R.id.item_check_uncheck));
        me.launcher.tap(cart.findViewById(R.id.action_bar_search_img));
        me.launcher.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        me.launcher.until("Symphony Z9 and Nokia G21 deleted", 10000, () -> MarketHandlers.cart(me.server, utId).equals(Collections.singletonList(walton)));
        me.launcher.until("the cart shown", 10000, () -> Screens.text(root, R.id.item_title, "Symphony Z9") == null
                && Screens.text(root, R.id.item_title, "Nokia G21 128 GB") == null);
        assertEquals(1, MarketHandlers.cart(me.server, utId).size());
    }
}
