package jobs.feed;

import android.view.View;

import com.lantazo.newsfeed.celebrity.RingCelebrityMainActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J080: the celebrities screen (RingCelebrityMainActivity, from the store's banner) suggests a celebrity one does not
 * follow (286), with its category; its follow button (1063) takes it out of the suggestions,
 * and the following tab then lists it from the stand-in (286 of the followed ones).
 */
public class J080CelebritiesTest extends FeedJob {

    @Test
    public void followASuggestedCelebrity() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700908001", "Page Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 10)
                    .put("fn", "Rupa Chowdhury").put("cat", new JSONArray().put("Singer")).put("owner", staff.utId)));
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 12, 0, "Celebrities", "");
            jobs.money.Wallet.banner(me);
            RingCelebrityMainActivity celebrities = me.launcher.untilShown(RingCelebrityMainActivity.class.getName(), 10000);
            Routes.tab(me, celebrities.findViewById(R.id.celebrity_tab_layout), 1);
            me.launcher.until("the suggested celebrity", 15000, () -> Ui.shows(celebrities, "Rupa Chowdhury") && Ui.shows(celebrities, "Singer"));
            View row = Ui.row(celebrities, "Rupa Chowdhury");
            me.launcher.tap(row.findViewById(R.id.news_portal_follow_btn));
            me.launcher.until("the celebrity to leave the suggestions", 10000, () -> !row.isAttachedToWindow());

            Routes.tab(me, celebrities.findViewById(R.id.celebrity_tab_layout), 2);
            me.launcher.until("the followed celebrity", 15000, () -> Ui.shows(celebrities, "Rupa Chowdhury"));
        }
    }
}
