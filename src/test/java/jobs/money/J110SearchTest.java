/*
 * Checks that the store tab's product search lists only the products whose names match the query.
 * Three phones are seeded, two of them named Walton. One search screen is reused for three queries
 * in turn, each typed and submitted with the keyboard's search key through search. The queries
 * test a match of two, no match (empty view shown), and a match again (empty view hidden).
 */
package jobs.money;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MarketHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J110: the product search of the store tab lists the catalogue's products whose names match, and
 * only those; a search with no match empties the list and says there is nothing.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J110SearchTest {
    @Rule
    public SignedIn me = new SignedIn("J110");

    @Test
    public void matchingProductsListed() throws Exception {
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Walton Z2", 12000, 5);
        MarketHandlers.operatorProduct(me.server, "Phones", "Gadget Shop", "Symphony Z9", 9000, 5);
        Screens.storeTab(me);
        me.launcher.tap(me.home.findViewById(R.id.linear_product_search));
        Activity search = me.launcher.untilShown(MarketProductSearchActivity.class.getName(), 10000);
        View root = search.getWindow().getDecorView();

        // A lowercase query against capitalised names: both Walton products are expected, so
        // matching ignores case.
        search(search, "walton");
        me.launcher.until("the matches", 10000, () -> Screens.text(root, R.id.grid_item_product_name, "Walton X1") != null
                && Screens.text(root, R.id.grid_item_product_name, "Walton Z2") != null);
        // Symphony Z9 shares no part of its name with "walton" and must not be listed.
        assertNull(Screens.text(root, R.id.grid_item_product_name, "Symphony Z9"));

        search(search, "nokia");
        // Held once and reused, so the later check sees the same view hide again.
        View nothing = search.findViewById(R.id.no_data_yet);
        // Requires both the empty view and the Walton results to be gone, so a list left over from
        // "walton" fails the wait.
        me.launcher.until("no match", 10000, () -> nothing.isShown() && Screens.visible(root, R.id.grid_item_product_name, "Walton X1") == null);

        // "z9" is found inside the name, not at its start, so matching is not by prefix.
        search(search, "z9");
        me.launcher.until("the match", 10000, () -> Screens.text(root, R.id.grid_item_product_name, "Symphony Z9") != null);
        // A search with results hides the no-data view that the previous query showed.
        assertFalse(nothing.isShown());
    }

    /** Types a search in the search box and presses the keyboard's search key. */
    private void search(Activity search, String words) throws Exception {
        // The search field is reached through the search_src_text id in the com.facebook R class.
        EditText box = search.findViewById(com.facebook.R.id.search_src_text);
        me.launcher.type(box, words);
        // Typing alone submits nothing; the search is sent as the keyboard's search action through
        // the field's input connection.
        box.onCreateInputConnection(new EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_SEARCH);
        me.launcher.step();
    }
}
