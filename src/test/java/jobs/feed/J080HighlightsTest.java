package jobs.feed;

import com.lantazo.newsfeed.celebrity.RingCelebrityMainActivity;
import com.lantazo.newsfeed.celebrity.RingHighLightActivity;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J080 (highlights): the celebrities' feeds tab shows the post of the celebrity one follows
 * (288) and the strip of top celebrities (286) that starts with the "Highlights" tile; the tile
 * opens RingHighLightActivity, whose list (290) shows, as it opens, the post of a celebrity one
 * does not follow.
 */
public class J080HighlightsTest extends FeedJob {

    @Test
    public void highlightsShowACelebritysPost() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700908003", "Page Staff"); Member self = self()) {
            long followed = star(staff, "Nusrat Jahan", "Studio day with the band");
            star(staff, "Arifin Shuvo", "Rehearsals for Friday's concert");
            self.call(1063, new JSONObject().put("utId", followed).put("follow", true));
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 12, 0, "Celebrities", "");
            jobs.money.Wallet.banner(me);
            RingCelebrityMainActivity celebrities = me.launcher.untilShown(RingCelebrityMainActivity.class.getName(), 10000);
            me.launcher.until("the followed star's post and the highlights tile", 15000,
                    () -> Ui.shows(celebrities, "Studio day with the band") && Ui.shows(celebrities, "Highlights"));
            me.launcher.tap(Ui.text(celebrities.getWindow().getDecorView(), "Highlights"));

            RingHighLightActivity highlights = me.launcher.untilShown(RingHighLightActivity.class.getName(), 10000);
            me.launcher.until("the other star's post", 15000, () -> Ui.shows(highlights, "Rehearsals for Friday's concert"));
        }
    }

    /** A celebrity page and a post on it; returns the page's id. */
    private static long star(Member staff, String name, String post) throws Exception {
        long star = staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 10)
                .put("fn", name).put("owner", staff.utId))).getJSONObject("item").getLong("utId");
        staff.call(177, new JSONObject().put("wOnrT", 10).put("wOnrId", star).put("fdTyp", 1).put("fpvc", 25).put("sts", post));
        return star;
    }
}
