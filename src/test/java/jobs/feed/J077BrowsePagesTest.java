package jobs.feed;

import android.view.View;

import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J077: the news portals screen (PageBaseActivity for page type 15, from the store's banner) suggests the portals one
 * does not follow (299); following one there (296) makes its owner's news appear in the
 * portals' feed (295) and moves it to the following list.
 */
public class J077BrowsePagesTest extends FeedJob {

    @Test
    public void followAPortalFromSuggestionsAndReadItsNews() throws Exception {
        try (Member editor = Member.join(server, "+44", "7700907701", "Desk Editor")) {
            JSONObject page = editor.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page")
                    .put("item", new JSONObject().put("pType", 15).put("fn", "Dhaka Daily").put("owner", editor.utId)));
            long portal = page.getJSONObject("item").getLong("utId");
            editor.call(177, new JSONObject().put("wOnrT", 15).put("wOnrId", portal).put("fdTyp", 1).put("fpvc", 25).put("npFeedInfo",
                    new JSONObject().put("nCatId", "city").put("nTtl", "Metro rail extends to Kamalapur").put("nSDctn", "Service starts next month")));
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 11, 0, "News portals", "");
            jobs.money.Wallet.banner(me);
            PageBaseActivity pages = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
            Routes.tab(me, pages.findViewById(R.id.page_TabLayout), 1);
            me.launcher.until("the suggested portal", 15000, () -> Ui.shows(pages, "Dhaka Daily"));
            View row = Ui.row(pages, "Dhaka Daily");
            me.launcher.tap(row.findViewById(R.id.page_follow_RL));
            // the app has the answer (296) when the portal leaves the suggestions; then the feeds tab reloads
            me.launcher.until("the portal to leave the suggestions", 10000, () -> !row.isAttachedToWindow());

            Routes.tab(me, pages.findViewById(R.id.page_TabLayout), 0);
            me.launcher.until("the portal's news", 15000, () -> Ui.shows(pages, "Metro rail extends to Kamalapur"));
        }
    }
}
