package jobs.feed;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.lantazo.newsfeed.NewsPortalFullImageActivity;
import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J046 (news images): a followed portal's news with a photo (177 with an image album) shows in
 * the portals' feed (295); tapped, the news opens with its photo, and tapping the photo opens
 * NewsPortalFullImageActivity with it.
 */
public class J046NewsImageTest extends FeedJob {

    @Test
    public void aNewsPhotoOpensFullScreen() throws Exception {
        try (Member editor = Member.join(server, "+44", "7700904602", "Photo Desk"); Member self = self()) {
            long portal = editor.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 15)
                    .put("fn", "Rajshahi Post").put("owner", editor.utId))).getJSONObject("item").getLong("utId");
            editor.call(177, new JSONObject().put("wOnrT", 15).put("wOnrId", portal).put("fdTyp", 2).put("fpvc", 25)
                    .put("npFeedInfo", new JSONObject().put("nCatId", "city").put("nTtl", "Mango market opens early"))
                    .put("albmDtls", new JSONObject().put("imT", "1").put("mdaUrls", new JSONArray()
                            .put(new JSONObject().put("iurl", "cloud/news/mangoes.jpg").put("cptn", "Mangoes").put("ih", 600).put("iw", 800)))));
            self.call(296, new JSONObject().put("utId", portal).put("subscType", 2).put("pType", 15));
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 11, 0, "News portals", "");
            jobs.money.Wallet.banner(me);
            PageBaseActivity pages = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
            me.launcher.until("the news", 15000, () -> Ui.shows(pages, "Mango market opens early"));
            // the feed shows the news short; tapped, the news with its photo opens (RingCommentFragment)
            me.launcher.tap(Ui.row(pages, "Mango market opens early").findViewById(R.id.newsPortalShortViewMainLL));
            me.launcher.until("the news with its photo", 10000, () -> photo(pages) != null);
            me.launcher.tap(photo(pages));

            NewsPortalFullImageActivity image = me.launcher.untilShown(NewsPortalFullImageActivity.class.getName(), 10000);
            assertEquals(1, ((ViewPager) image.findViewById(R.id.newsportalFullImageEVP)).getAdapter().getCount());
        }
    }

    private static android.view.View photo(PageBaseActivity pages) {
        androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) pages.getSupportFragmentManager().findFragmentByTag("RingCommentsFragment");
        android.view.View v = f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView().findViewById(R.id.bookHomeNewsPortalIV);
        return v != null && Ui.onScreen(v) ? v : null;
    }
}
