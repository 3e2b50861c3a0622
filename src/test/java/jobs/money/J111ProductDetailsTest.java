package jobs.money;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J111: a product opened from its category shows its details and, below, the other products of
 * its category; shared to Facebook it says the agent app cannot (a check of the app), shared to
 * the feed it opens the post with the product's link.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J111ProductDetailsTest {
    @Rule
    public SignedIn me = new SignedIn("J111");

    @Test
    public void detailsRecommendationsAndSharing() throws Exception {
        String walton = MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Symphony Z9", 9000, 5);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Nokia 105", 2000, 5);
        MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Gitanjali", 300, 9);
        Activity details = Screens.product(me, "Phones", "Walton X1");
        View root = details.getWindow().getDecorView();

        me.launcher.tap(details.findViewById(R.id.menu_media_share_on_facebook));
        me.launcher.tap(Screens.dialog(me, "Feature unavailable").findViewById(R.id.tv_single));
        me.launcher.tap(details.findViewById(R.id.menu_media_share_on_feed));
        Activity post = me.launcher.untilShown("com.lantazo.newsfeed.MyBookActivity", 10000);
        String link = me.server.baseUrl() + "web/product/" + walton.toLowerCase();
        me.launcher.until("the product's link in the post", 10000, () -> Screens.text(post.getWindow().getDecorView(), 0, link) != null);
        post.onBackPressed(); // the system back key
        me.launcher.until("the discard question", 10000, () -> Screens.dialogMessage().startsWith("Your changes will be lost"));
        me.launcher.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));

        RecyclerView rows = me.launcher.untilShown(details.getClass().getName(), 10000).findViewById(R.id.details_recyclerView);
        me.launcher.until("the recommendations", 10000, () -> {
            rows.scrollBy(0, 400); // the user scrolls down to the recommendations
            return Screens.text(root, R.id.item_name, "Symphony Z9") != null && Screens.text(root, R.id.item_name, "Nokia 105") != null;
        });
        assertNull(Screens.text(root, R.id.item_name, "Gitanjali"));
    }
}
