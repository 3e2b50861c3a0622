package jobs.money;

import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J111: a product opened from a list shows its details and, below, the other products of its category. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J111ProductDetailsTest {
    @Rule
    public SignedIn me = new SignedIn("J111");

    @Test
    public void detailsAndRecommendations() throws Exception {
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Symphony Z9", 9000, 5);
        MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Gitanjali", 300, 9);
        MarketProductSearchActivity.start((androidx.appcompat.app.AppCompatActivity) me.home, "walton", 343597635699L);
        View list = me.launcher.untilShown(MarketProductSearchActivity.class.getName(), 10000).getWindow().getDecorView();
        me.launcher.until("the product", 10000, () -> Screens.text(list, R.id.grid_item_product_name, "Walton X1") != null);
        ((View) Screens.text(list, R.id.grid_item_product_name, "Walton X1").getParent()).performClick();

        View details = me.launcher.untilShown("com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity", 10000)
                .getWindow().getDecorView();
        me.launcher.until("the details", 10000, () -> Screens.text(details, R.id.product_name, "Walton X1") != null);
        RecyclerView rows = details.findViewById(R.id.details_recyclerView);
        me.launcher.until("the recommendation", 10000, () -> {
            rows.scrollBy(0, 400); // the user scrolls down to the recommendations
            return Screens.text(details, R.id.item_name, "Symphony Z9") != null;
        });
        assertNull(Screens.text(details, R.id.item_name, "Gitanjali"));
    }
}
