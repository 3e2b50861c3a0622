package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.discountzone.adapter.DiscountCategoryAdapter;
import com.lantazo.discountzone.model.DiscountCategory;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.R;
import com.google.zxing.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import server.BannerHandlers;
import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J117: the discount zone, opened from the store's banner, lists its categories and the stores'
 * discounts; a category shows only its own stores; a search finds stores by name; a store's code,
 * scanned, gives its discount (a code that is no store's is refused). The camera is outside this
 * machine: the test hands the scanner the text it would have decoded.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J117DiscountZoneTest {
    @Rule
    public SignedIn me = new SignedIn("J117").first(jobs.feed.Routes::ownPost);

    @Test
    public void discountsFoundAndTaken() throws Exception {
        long kabab = MarketHandlers.operatorDiscount(me.server, "Restaurants", "Star Kabab", 15, 23.75, 90.39);
        MarketHandlers.operatorDiscount(me.server, "Restaurants", "Sultan's Dine", 20, 23.74, 90.38);
        MarketHandlers.operatorDiscount(me.server, "Fashion", "Aarong", 10, 23.78, 90.41);
        BannerHandlers.operatorBanner(me.server, 3, 31, 0, "Discount zone", "");
        Wallet.banner(me);

        Activity zone = me.launcher.untilShown("com.lantazo.discountzone.DiscountHomeActivity", 10000);
        View home = zone.getWindow().getDecorView();
        me.launcher.until("the discounts", 10000, () -> Screens.text(home, R.id.store_name_tv, "Aarong") != null
                && Screens.text(home, R.id.name_tv, "Restaurants") != null);
        // a later page of categories: the new row is told to the list as inserted
        DiscountCategoryAdapter categories = (DiscountCategoryAdapter) ((RecyclerView) zone.findViewById(R.id.discount_category_rl)).getAdapter();
        int held = categories.getItemCount();
        int[] inserted = {-1, -1};
        categories.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        DiscountCategory books = new DiscountCategory();
        books.setId(999);
        books.setName("Books");
        ArrayList<DiscountCategory> page = new ArrayList<>();
        page.add(books);
        categories.addCategories(page);
        assertEquals(held + 1, categories.getItemCount());
        assertEquals(held, inserted[0]);
        assertEquals(1, inserted[1]);
        me.launcher.until("the new category", 10000, () -> Screens.text(home, R.id.name_tv, "Books") != null);
        me.launcher.tap(Screens.text(home, R.id.name_tv, "Restaurants"));
        View category = me.launcher.untilShown("com.lantazo.discountzone.CategorizedDiscountItemListActivity", 10000).getWindow().getDecorView();
        me.launcher.until("the category's stores", 10000, () -> Screens.text(category, R.id.store_name_tv, "Star Kabab") != null
                && Screens.text(category, R.id.store_name_tv, "Sultan's Dine") != null);
        assertNull(Screens.text(category, R.id.store_name_tv, "Aarong"));
        me.launcher.current().onBackPressed(); // the system back key

        me.launcher.untilShown(zone.getClass().getName(), 10000);
        me.launcher.type(zone.findViewById(R.id.edt_txt_search_field), "kabab");
        me.launcher.until("the store found", 10000, () -> Screens.text(home, R.id.store_name_tv, "Star Kabab") != null
                && Screens.text(home, R.id.store_name_tv, "Aarong") == null);

        me.launcher.tap(zone.findViewById(R.id.scan_code));
        scan("12");
        Activity refused = me.launcher.untilShown("com.lantazo.discountzone.DiscountSuccessActivity", 10000);
        assertEquals("This is not a store's code.", ((TextView) refused.findViewById(R.id.success_message_tv)).getText().toString());
        me.launcher.tap(refused.findViewById(R.id.ok_btn));
        me.launcher.untilShown(zone.getClass().getName(), 10000);
        me.launcher.tap(zone.findViewById(R.id.scan_code));
        scan("" + kabab);
        Activity taken = me.launcher.untilShown("com.lantazo.discountzone.DiscountSuccessActivity", 10000);
        assertEquals("You got a discount of 15 at Star Kabab.", ((TextView) taken.findViewById(R.id.success_message_tv)).getText().toString());
    }

    /** The scanner in front is handed the text its camera would have decoded. */
    private void scan(String text) throws Exception {
        BarcodeScanningActivity scanner = me.launcher.untilShown(BarcodeScanningActivity.class.getName(), 10000);
        scanner.handleResult(new Result(text, null, null, null));
    }
}
