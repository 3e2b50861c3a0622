package jobs.feed;

import android.app.Activity;

import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J078 (page profile): a followed news portal's row on the following tab opens its profile
 * (NewProfileRecycle with PageProfileFragment), which shows the portal's name and slogan and the
 * news on its wall (110).
 */
public class J078OpenPageProfileTest extends FeedJob {

    @Test
    public void openAFollowedPortalsProfile() throws Exception {
        try (Member editor = Member.join(server, "+44", "7700907803", "Sylhet Desk"); Member self = self()) {
            long portal = editor.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 15)
                    .put("fn", "Sylhet Sun").put("nPslgn", "Tea country every morning").put("owner", editor.utId))).getJSONObject("item").getLong("utId");
            editor.call(177, new JSONObject().put("wOnrT", 15).put("wOnrId", portal).put("fdTyp", 1).put("fpvc", 25)
                    .put("npFeedInfo", new JSONObject().put("nCatId", "city").put("nTtl", "Tea auction prices rise")));
            self.call(296, new JSONObject().put("utId", portal).put("subscType", 2).put("pType", 15));
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 11, 0, "News portals", "");
            jobs.money.Wallet.banner(me);
            PageBaseActivity pages = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
            Routes.tab(me, pages.findViewById(R.id.page_TabLayout), 2);
            me.launcher.until("the followed portal", 15000, () -> Ui.shows(pages, "Sylhet Sun"));
            me.launcher.tap(Ui.row(pages, "Sylhet Sun").findViewById(R.id.page_item_card_view));

            me.launcher.until("the portal's profile", 10000, () -> me.launcher.current() != pages);
            Activity profile = me.launcher.current();
            me.launcher.until("the portal's name and slogan", 15000, () -> Ui.shows(profile, "Sylhet Sun") && Ui.shows(profile, "Tea country every morning"));
            me.launcher.until("the portal's news", 15000, () -> Ui.shows(profile, "Tea auction prices rise"));
        }
    }
}
