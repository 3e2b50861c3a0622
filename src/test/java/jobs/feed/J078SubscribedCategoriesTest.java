package jobs.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.BannerHandlers;

/**
 * J078 (subscribed categories): following a news portal that has categories opens the category
 * list (PageCategoryListDialog, 294); with one category unticked, Done follows the portal with the
 * other (296). Its row on the following tab, menu "Edit page", shows the choice the stand-in
 * kept (294): the kept category ticked, the other not, also after a visit to its profile (204); the
 * menu opens from a tap on the word Settings too.
 */
public class J078SubscribedCategoriesTest extends FeedJob {

    @Test
    public void followAPortalForOneOfItsCategories() throws Exception {
        try (Member editor = Member.join(server, "+44", "7700907802", "Khulna Desk")) {
            editor.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 15).put("fn", "Khulna Herald")
                    .put("owner", editor.utId).put("nCatList", new JSONArray().put(new JSONObject().put("catName", "Politics")).put(new JSONObject().put("catName", "Cricket")))));
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 11, 0, "News portals", "");
            jobs.money.Wallet.banner(me);
            PageBaseActivity pages = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
            Routes.tab(me, pages.findViewById(R.id.page_TabLayout), 1);
            me.launcher.until("the suggested portal", 15000, () -> Ui.shows(pages, "Khulna Herald"));
            me.launcher.tap(Ui.row(pages, "Khulna Herald").findViewById(R.id.page_follow_RL));
            me.launcher.until("the categories", 10000, () -> shows("Politics") && shows("Cricket"));
            me.launcher.tap(box("Cricket"));
            me.launcher.tap(dialog().findViewById(R.id.btn_done));

            Routes.tab(me, pages.findViewById(R.id.page_TabLayout), 2);
            me.launcher.until("the followed portal", 15000, () -> Ui.shows(pages, "Khulna Herald"));
            me.launcher.until("its row faded in, with its Settings", 10000, () -> settled(Ui.row(pages, "Khulna Herald"))
                    && Ui.onScreen(Ui.row(pages, "Khulna Herald").findViewById(R.id.page_update_setting)));
            me.launcher.screenshot(pages, "following");
            // a visit to its profile and Back leave the row's menu with Edit page; the word Settings opens that menu
            me.launcher.tap(Ui.row(pages, "Khulna Herald").findViewById(R.id.page_item_card_view));
            me.launcher.until("the portal's profile", 10000, () -> me.launcher.current() != pages);
            android.app.Activity profile = me.launcher.current();
            me.launcher.until("its name and follower", 15000, () -> Ui.shows(profile, "Khulna Herald") && Ui.shows(profile, pages.getString(R.string.follower_single)));
            Routes.back(me, a -> a == pages);
            me.launcher.tap(Ui.text(Ui.row(pages, "Khulna Herald"), pages.getString(R.string.settings)));
            me.launcher.until("the page menu", 10000, () -> shows(pages.getString(R.string.menu_title_edit_page)));
            me.launcher.tap(Ui.text(dialog(), pages.getString(R.string.menu_title_edit_page)));
            me.launcher.until("the chosen categories", 10000, () -> shows("Politics") && box("Politics").isChecked());
            assertTrue(box("Politics").isChecked());
            assertFalse(box("Cricket").isChecked());
        }
    }

    /** Whether a list row is in place: fully faded in, its list not animating. */
    private static boolean settled(View row) {
        if (row == null || row.getAlpha() != 1f)
            return false;
        if (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            return true;
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) row.getParent();
        return list.getItemAnimator() == null || !list.getItemAnimator().isRunning();
    }

    private static View dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    private static boolean shows(String text) {
        return dialog() != null && Ui.text(dialog(), text) != null;
    }

    private static CheckBox box(String category) {
        return Ui.row(Ui.text(dialog(), category)).findViewById(R.id.checkBox);
    }
}
