package jobs.feed;

import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.occasionalevents.EventCategoryDataListActivity;
import com.lantazo.newsfeed.occasionalevents.OccationalEventsHomeActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J050 (an occasion): the occasions screen shows each occasion as a picture only (the adapter
 * binds no name); tapping the second one opens its greetings (EventCategoryDataListActivity, 545
 * with its "catId"), titled with the occasion's name and listing only that occasion's greetings.
 */
public class J050OccasionTest extends FeedJob {

    @Test
    public void anOccasionListsItsGreetings() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700905011", "Service Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "occasion").put("item", new JSONObject().put("catId", 7).put("catNm", "Pohela Boishakh")));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "occasion").put("item", new JSONObject().put("catId", 8).put("catNm", "Eid ul-Fitr")));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "greeting").put("item", new JSONObject().put("catId", 7).put("lvNt", "Shubho Noboborsho to you and yours")));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "greeting").put("item", new JSONObject().put("catId", 8).put("lvNt", "Eid Mubarak to the whole family")));
        }
        Routes.ownPost(me);
        me.signIn();
        BannerHandlers.operatorBanner(server, 3, 32, 0, "Greetings", "");
        jobs.money.Wallet.banner(me);
        OccationalEventsHomeActivity occasions = me.launcher.untilShown(OccationalEventsHomeActivity.class.getName(), 10000);
        RecyclerView cells = occasions.findViewById(R.id.category_rl);
        me.launcher.until("the two occasions", 15000, () -> cells.getChildCount() == 2 && Ui.onScreen(cells.getChildAt(1)));
        me.launcher.tap(cells.getChildAt(1));

        EventCategoryDataListActivity eid = me.launcher.untilShown(EventCategoryDataListActivity.class.getName(), 10000);
        me.launcher.until("the occasion's name and greeting", 15000, () -> Ui.shows(eid, "Eid ul-Fitr") && Ui.shows(eid, "Eid Mubarak to the whole family"));
        assertFalse(Ui.shows(eid, "Shubho Noboborsho"));
    }
}
