package jobs.feed;

import android.app.Dialog;
import android.view.View;

import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.BannerHandlers;

/**
 * J078: a suggested news portal's card (PageListDialogFragment, opened from the portals screen)
 * shows its name and slogan; its follow button follows the portal (296) and the card says so,
 * and after the confirmation the same button unfollows it again (296); the stand-in's follower
 * count (204) follows each step.
 */
public class J078PageProfileTest extends FeedJob {

    @Test
    public void followAndUnfollowAPortalOnItsCard() throws Exception {
        try (Member editor = Member.join(server, "+44", "7700907801", "Port Desk")) {
            long portal = editor.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 15)
                    .put("fn", "Chittagong Chronicle").put("nPslgn", "News of the port city").put("owner", editor.utId))).getJSONObject("item").getLong("utId");
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 11, 0, "News portals", "");
            jobs.money.Wallet.banner(me);
            PageBaseActivity pages = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
            Routes.tab(me, pages.findViewById(R.id.page_TabLayout), 1);
            me.launcher.until("the suggested portal", 15000, () -> Ui.shows(pages, "Chittagong Chronicle"));
            me.launcher.tap(Ui.row(pages, "Chittagong Chronicle").findViewById(R.id.page_item_card_view));

            me.launcher.until("the portal's card", 10000, () -> card() != null && Ui.text(card(), "News of the port city") != null);
            View card = card();
            me.launcher.tap(card.findViewById(R.id.newsFollowButton));
            me.launcher.until("the follow", 10000, () -> followers(editor, portal) == 1 && Ui.text(card, pages.getString(R.string.following_txt)) != null);

            me.launcher.tap(card.findViewById(R.id.newsFollowButton));
            me.launcher.until("the confirmation", 10000, () -> Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pages.getString(R.string.yes)) != null);
            me.launcher.tap(Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pages.getString(R.string.yes)));
            me.launcher.until("the unfollow", 10000, () -> followers(editor, portal) == 0);
        }
    }

    /** The shown card of the page dialog. */
    private static View card() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    private static int followers(Member m, long page) {
        return m.ask(204, "utId", page).optJSONObject("userDetails").optJSONObject("npDTO").optInt("subCount");
    }
}
