package jobs.feed;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.occasionalevents.OccationalEventsHomeActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J050: the occasions screen (OccationalEventsHomeActivity, from the store's banner of type 32)
 * lists the occasion categories (544) and the greetings to share (545) that the service
 * offers, here added by a stand-in admin call; a later page sorts among them by weight ("wgt").
 */
public class J050GreetingsTest extends FeedJob {

    @Test
    public void occasionsAndGreetingsAreListed() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700905001", "Service Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "occasion").put("item", new JSONObject().put("catId", 7).put("catNm", "Pohela Boishakh")));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "greeting")
                    .put("item", new JSONObject().put("catId", 7).put("lvNt", "Shubho Noboborsho to you and yours")));
            for (int i = 10; i < 19; i++)
                staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "greeting")
                        .put("item", new JSONObject().put("catId", 7).put("lvNt", "Greeting number " + i).put("wgt", i)));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "greeting")
                    .put("item", new JSONObject().put("catId", 7).put("lvNt", "The lightest greeting").put("wgt", 1)));
        }
        Routes.ownPost(me);
        me.signIn();
        BannerHandlers.operatorBanner(server, 3, 32, 0, "Greetings", "");
        jobs.money.Wallet.banner(me);
        OccationalEventsHomeActivity occasions = me.launcher.untilShown(OccationalEventsHomeActivity.class.getName(), 10000);
        me.launcher.until("the greeting", 15000, () -> Ui.shows(occasions, "Shubho Noboborsho to you and yours"));

        // the second page (545 from "st" 10) holds a greeting that weighs less than the first
        // page's but one: it stands second
        RecyclerView greetings = occasions.findViewById(R.id.event_data_list_recycler);
        NestedScrollView scroll = occasions.findViewById(R.id.nested_scrollview);
        me.launcher.until("the second page", 15000, () -> {
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            return greetings.getAdapter().getItemCount() == 11;
        });
        scroll.scrollTo(0, 0);
        me.launcher.until("the lightest greeting second", 10000, () -> Ui.shows(occasions, "The lightest greeting")
                && Ui.text(greetings.getLayoutManager().findViewByPosition(1), "The lightest greeting") != null);
    }
}
