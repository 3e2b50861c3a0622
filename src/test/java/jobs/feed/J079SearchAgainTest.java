package jobs.feed;

import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ring.pages.PagesListSearchActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J079 (search again): on PagesListSearchActivity a word typed finds the portal (34); after the
 * field is cleared, the same word typed again finds it again.
 */
public class J079SearchAgainTest extends FeedJob {

    @Test
    public void findTheSamePortalAfterClearingTheField() throws Exception {
        try (Member editor = Member.join(server, "+44", "7700907902", "Search Desk")) {
            editor.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 15)
                    .put("fn", "Rangpur Rice Report").put("owner", editor.utId)));
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 11, 0, "News portals", "");
            jobs.money.Wallet.banner(me);
            PageBaseActivity pages = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
            me.launcher.tap(pages.findViewById(R.id.page_search));

            PagesListSearchActivity search = me.launcher.untilShown(PagesListSearchActivity.class.getName(), 10000);
            android.widget.EditText field = Ui.find(search.findViewById(R.id.pages_search_view), android.widget.EditText.class);
            me.launcher.type(field, "rice");
            me.launcher.until("the portal found", 15000, () -> Ui.shows(search, "Rangpur Rice Report"));
            me.launcher.type(field, "");
            me.launcher.until("the list cleared", 10000, () -> !Ui.shows(search, "Rangpur Rice Report"));
            me.launcher.type(field, "rice");
            me.launcher.until("the portal found again", 15000, () -> Ui.shows(search, "Rangpur Rice Report"));
            me.launcher.screenshot(search, "found again");
        }
    }
}
