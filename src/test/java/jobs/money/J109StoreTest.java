package jobs.money;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AppServer;
import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J109: the store tab lists the catalogue's categories and the products of the category shown. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J109StoreTest {
    private final AppServer server;

    public J109StoreTest() throws Exception {
        server = AppServer.start(0, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void categoryAndItsProductsShown() throws Exception {
        MarketHandlers.operatorProduct(server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketHandlers.operatorProduct(server, "Books", "Book Corner", "Gitanjali", 300, 9);
        SignedIn me = new SignedIn("J109", server).signIn();
        ((ViewPager) me.home.findViewById(R.id.viewpager)).setCurrentItem(3);
        View home = me.home.getWindow().getDecorView();
        me.launcher.until("the categories", 10000, () -> Screens.text(home, R.id.grid_item_cat_name, "Phones") != null);
        assertNotNull(Screens.text(home, R.id.grid_item_cat_name, "Books"));
        ((View) Screens.text(home, R.id.grid_item_cat_name, "Phones").getParent()).performClick();

        View category = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity", 10000).getWindow().getDecorView();
        me.launcher.until("the products", 10000, () -> Screens.text(category, R.id.grid_item_product_name, "Walton X1") != null);
        assertNull(Screens.text(category, R.id.grid_item_product_name, "Gitanjali"));
        me.launcher.finish();
    }
}
