package jobs.money;

import static org.junit.Assert.assertNull;

import android.view.View;

import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J110: a product search lists the catalogue's products whose names match, and only those. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J110SearchTest {
    @Rule
    public SignedIn me = new SignedIn("J110");

    @Test
    public void matchingProductsListed() throws Exception {
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Symphony Z9", 9000, 5);
        // the search screen as the program opens it with a query (in the store's own shop)
        MarketProductSearchActivity.start((androidx.appcompat.app.AppCompatActivity) me.home, "walton", 343597635699L);
        View root = me.launcher.untilShown(MarketProductSearchActivity.class.getName(), 10000).getWindow().getDecorView();
        me.launcher.until("the match", 10000, () -> Screens.text(root, R.id.grid_item_product_name, "Walton X1") != null);
        assertNull(Screens.text(root, R.id.grid_item_product_name, "Symphony Z9"));
    }
}
