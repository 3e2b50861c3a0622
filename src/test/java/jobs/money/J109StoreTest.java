package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J109: the store tab shows the current offer (its banner and the time left) over the catalogue's
 * categories; the offer's banner opens its category's products; the store's brands list its
 * shops, and a shop's page shows its own products.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J109StoreTest {
    @Rule
    public SignedIn me = new SignedIn("J109");

    @Test
    public void offerCategoriesBrandsAndShops() throws Exception {
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Gitanjali", 300, 9);
        MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Sonar Tori", 250, 9);
        MarketHandlers.operatorCurrentOffer(me.server, "Books", "Book fair", "offer/bookfair.jpg",
                System.currentTimeMillis() + 2 * 24 * 3600 * 1000L, "Book fair ends in", false);

        View home = Screens.storeTab(me);
        me.launcher.until("the offer and the categories", 10000, () -> Screens.visible(home, R.id.txt_timer_msg, "Book fair ends in") != null
                && Screens.visible(home, R.id.grid_item_cat_name, "Phones") != null && Screens.visible(home, R.id.grid_item_cat_name, "Books") != null);
        // the offer's countdown, each figure with its unit
        me.launcher.until("the countdown", 10000, () -> shown(home, R.id.agent_sale_mins).matches("\\d\\d"));
        me.launcher.screenshot(me.home, "offer countdown");
        me.launcher.tap(me.home.findViewById(R.id.wallet_header_holder));
        Activity offer = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity", 10000);
        View offerRoot = offer.getWindow().getDecorView();
        assertEquals("Book fair", ((TextView) offer.findViewById(R.id.tool_bar_title)).getText().toString());
        me.launcher.until("the offer's products", 10000, () -> Screens.visible(offerRoot, R.id.grid_item_product_name, "Gitanjali") != null
                && Screens.visible(offerRoot, R.id.grid_item_product_name, "Sonar Tori") != null);
        assertNull(Screens.text(offerRoot, R.id.grid_item_product_name, "Walton X1"));

        me.launcher.tap(offer.findViewById(R.id.btn_more));
        View brands = me.launcher.untilShown("com.lantazo.ringMarketPlace.homeMore.presentation.MarketHomeMoreActivity", 10000).getWindow().getDecorView();
        me.launcher.until("the brands", 10000, () -> Screens.visible(brands, R.id.market_item_celebrity_name, "Gadget Shop") != null
                && Screens.visible(brands, R.id.market_item_celebrity_name, "Book Corner") != null);
        // a brand with an id keeps it whatever its code; one without an id takes its code's number
        List<MarketBrandPage> parsed = MarketBrandPage.getMarketMarketBrandPageDTOList(new HashMap<>(), 8,
                new JSONArray("[{\"id\":7,\"code\":\"B7\",\"name\":\"Aarong\"},{\"code\":\"S8\",\"name\":\"Bata\"}]"));
        assertEquals(2, parsed.size());
        assertEquals(7, parsed.get(0).getId());
        assertEquals(8, parsed.get(1).getId());
        me.launcher.tap(Screens.visible(brands, R.id.market_item_celebrity_name, "Gadget Shop"));
        Activity shop = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.MarketStoreActivity", 10000);
        View shopRoot = shop.getWindow().getDecorView();
        me.launcher.until("the shop's category", 10000, () -> Screens.text(shopRoot, 0, "Phones") != null);
        assertNull(Screens.text(shopRoot, 0, "Books"));
        me.launcher.until("the shop's product", 10000, () -> Screens.visible(shopRoot, R.id.grid_item_product_name, "Walton X1") != null);
        assertNotNull(Screens.text(shopRoot, R.id.tv_shop_name, "Gadget Shop"));
    }

    /** The text of the shown view of this id under this view ("" if none is shown). */
    private static String shown(View v, int id) {
        if (v.getId() == id && v.isShown())
            return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = shown(((android.view.ViewGroup) v).getChildAt(i), id);
                if (!t.isEmpty())
                    return t;
            }
        return "";
    }
}
