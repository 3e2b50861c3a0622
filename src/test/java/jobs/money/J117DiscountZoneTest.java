package jobs.money;

import static org.junit.Assert.assertNull;

import android.view.View;

import com.lantazo.discountzone.DiscountHomeActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J117: the discount zone lists its categories and stores' discounts; a category shows only its own stores. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J117DiscountZoneTest {
    @Rule
    public SignedIn me = new SignedIn("J117");

    @Test
    public void discountsByCategory() throws Exception {
        MarketHandlers.operatorDiscount(me.server, "Restaurants", "Star Kabab", 15, 23.75, 90.39);
        MarketHandlers.operatorDiscount(me.server, "Fashion", "Aarong", 10, 23.78, 90.41);
        // as the feed's discount-zone banner opens it
        DiscountHomeActivity.start(me.home);
        View home = me.launcher.untilShown(DiscountHomeActivity.class.getName(), 10000).getWindow().getDecorView();
        me.launcher.until("the discounts", 10000, () -> Screens.text(home, R.id.store_name_tv, "Aarong") != null
                && Screens.text(home, R.id.name_tv, "Restaurants") != null);
        ((View) Screens.text(home, R.id.name_tv, "Restaurants").getParent()).performClick();

        View category = me.launcher.untilShown("com.lantazo.discountzone.CategorizedDiscountItemListActivity", 10000).getWindow().getDecorView();
        me.launcher.until("the category's stores", 10000, () -> Screens.text(category, R.id.store_name_tv, "Star Kabab") != null);
        assertNull(Screens.text(category, R.id.store_name_tv, "Aarong"));
    }
}
