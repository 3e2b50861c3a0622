package jobs.money;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;

import org.robolectric.shadows.ShadowDialog;

import start.SignedIn;

/** Finds what the user sees on a screen: a text view of an id (0: any) showing a text, anywhere in a view tree (lists in lists). */
final class Screens {
    private Screens() {
    }

    static TextView text(View root, int id, String text) {
        if ((id == 0 || root.getId() == id) && root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The same, once a person can see it: shown, and with a part of it on the screen. */
    static TextView visible(View root, int id, String text) {
        TextView v = text(root, id, text);
        return v != null && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()) ? v : null;
    }

    /** The nearest enclosing view (the row) of a view that holds a view of this id. */
    static View rowWith(View view, int id) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.findViewById(id) != null)
                return v.findViewById(id);
        return null;
    }

    /** Scrolls a view into sight, as a person scrolls its list or page to it, and returns it. */
    static View reveal(SignedIn me, View v) throws Exception {
        me.launcher.layout(v.getRootView());
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        me.launcher.step();
        return v;
    }

    /** The message of the app's dialog in front (tv_message) once a person can read it (shown, with a size, on the screen), or "" when none is. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_message);
        return message == null || !message.isShown() || message.getWidth() == 0 || message.getHeight() == 0
                || !message.getGlobalVisibleRect(new android.graphics.Rect()) ? "" : message.getText().toString();
    }

    /** Waits for the app's dialog to show this message, and returns the dialog (its screenshot: the screen's name with "dialog"). */
    static Dialog dialog(SignedIn me, String message) throws Exception {
        me.launcher.until("the message \"" + message + "\"", 10000, () -> message.equals(dialogMessage()));
        me.launcher.screenshot(me.launcher.current(), "dialog");
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a person by name on the people search that a recipient field opens (ReferrerSearchActivity), as the user does. */
    static void pickPerson(SignedIn me, View field, String name) throws Exception {
        Activity from = me.launcher.current();
        me.launcher.tap(field);
        Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
        me.launcher.type(search.findViewById(R.id.searchEt), name);
        RecyclerView found = search.findViewById(R.id.add_contact_recyclerview);
        me.launcher.until(name + " found", 10000, () -> found.getChildCount() > 0);
        me.launcher.tap(found.getChildAt(0).findViewById(R.id.friend_visible_layout));
        me.launcher.untilShown(from.getClass().getName(), 10000);
    }

    /** Home's store tab (the fourth), tapped as the user does; returns Home's window. */
    static View storeTab(SignedIn me) throws Exception {
        TabLayout tabs = me.home.findViewById(R.id.tabLayout);
        ViewPager pager = me.home.findViewById(R.id.viewpager);
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);
        page(me, me.home, tabs, pager, 3);
        return me.home.getWindow().getDecorView();
    }

    /** Taps a screen's tab and waits for its pager to stand on the tab's page: the pager slides to the page as frames are drawn. */
    static void page(SignedIn me, Activity screen, TabLayout tabs, ViewPager pager, int index) throws Exception {
        me.launcher.tap(tabs.getTabAt(index).view);
        View window = screen.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        me.launcher.until("page " + index, 10000, () -> {
            window.draw(new android.graphics.Canvas(frame));
            return pager.getCurrentItem() == index && pager.getScrollX() == index * pager.getWidth();
        });
    }

    /** Opens a category of the store tab and, in it, a product; returns the product's details screen. */
    static Activity product(SignedIn me, String category, String product) throws Exception {
        View home = storeTab(me);
        me.launcher.until("the category " + category, 10000, () -> visible(home, R.id.grid_item_cat_name, category) != null);
        me.launcher.tap(visible(home, R.id.grid_item_cat_name, category));
        return pick(me, me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity", 10000), product);
    }

    /** Taps a product of a product list screen; returns its details screen once it shows the product. */
    static Activity pick(SignedIn me, Activity list, String product) throws Exception {
        View root = list.getWindow().getDecorView();
        me.launcher.until("the product " + product, 10000, () -> visible(root, R.id.grid_item_product_name, product) != null);
        me.launcher.tap(visible(root, R.id.grid_item_product_name, product));
        Activity details = me.launcher.untilShown("com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity", 10000);
        me.launcher.until("the details of " + product, 10000, () -> text(details.getWindow().getDecorView(), R.id.product_name, product) != null);
        return details;
    }

    /** A control of the product's details (in its list's first row), not the copy of the buttons that floats over the list once it scrolls. */
    static View detailsButton(Activity details, int id) {
        return details.findViewById(R.id.details_recyclerView).findViewById(id);
    }

    /** Puts a product in the cart from its details: add to cart, the quantity raised "more" times, continue, and the message's OK. */
    static void addToCart(SignedIn me, Activity details, int more) throws Exception {
        View add = detailsButton(details, R.id.add_to_cart);
        me.launcher.until("add to cart", 10000, add::isEnabled);
        me.launcher.tap(add);
        Activity quantity = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.ProductAddToCartActivity", 10000);
        for (int i = 0; i < more; i++)
            me.launcher.tap(quantity.findViewById(R.id.item_count_plus));
        me.launcher.tap(quantity.findViewById(R.id.continue_btn));
        me.launcher.until("the added-to-cart message", 10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_single) != null;
        });
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_single));
        me.launcher.untilShown(details.getClass().getName(), 10000);
    }

    /** Taps an item of a screen's floating market menu (Home's, the store's), opening the menu first. */
    static void menu(SignedIn me, Activity screen, int item) throws Exception {
        View menu = screen.findViewById(R.id.floating_action_menu_marketplace);
        me.launcher.tap(menu.findViewById(R.id.fab_expand_menu_button));
        me.launcher.tap(screen.findViewById(item));
    }

    /**
     * Taps a place field (district, upazila) and the place in the picker it opens (CountryPicker's
     * list). The app opens the picker once its list has arrived, so, as a user would, it taps again
     * (closing an empty picker) until the place is there.
     */
    static void pickPlace(SignedIn me, View field, String name) throws Exception {
        for (int tries = 0; place(name) == null; tries++) {
            if (tries == 60)
                throw new AssertionError(name + " is not in the picker");
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing())
                d.dismiss();
            me.launcher.tap(field);
            for (int i = 0; i < 10 && place(name) == null; i++)
                me.launcher.step();
        }
        me.launcher.tap(place(name));
    }

    private static View place(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d == null || !d.isShowing() ? null : d.findViewById(R.id.countryRecycleView);
        TextView row = list == null ? null : text(list, R.id.rngCounrtrytxtViewCountryName, name);
        return row == null ? null : rowWith(row, R.id.country_single_item);
    }
}
