package jobs.feed;

import com.lantazo.newsfeed.occasionalevents.OccationalEventsHomeActivity;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J050: the occasions screen (OccationalEventsHomeActivity, from the store's banner of type 32)
 * lists the occasion categories (544) and the greetings to share (545) that the service
 * offers, here added by a stand-in admin call.
 */
public class J050GreetingsTest extends FeedJob {

    @Test
    public void occasionsAndGreetingsAreListed() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700905001", "Service Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "occasion").put("item", new JSONObject().put("catId", 7).put("catNm", "Pohela Boishakh")));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "greeting")
                    .put("item", new JSONObject().put("catId", 7).put("lvNt", "Shubho Noboborsho to you and yours")));
        }
        Routes.ownPost(me);
        me.signIn();
        BannerHandlers.operatorBanner(server, 3, 32, 0, "Greetings", "");
        jobs.money.Wallet.banner(me);
        OccationalEventsHomeActivity occasions = me.launcher.untilShown(OccationalEventsHomeActivity.class.getName(), 10000);
        me.launcher.until("the greeting", 15000, () -> Ui.shows(occasions, "Shubho Noboborsho to you and yours"));
    }
}
