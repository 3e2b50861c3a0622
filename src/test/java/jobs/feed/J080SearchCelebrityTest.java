package jobs.feed;

import static org.junit.Assert.assertFalse;

import com.lantazo.newsfeed.celebrity.CelebritySearchActivity;
import com.lantazo.newsfeed.celebrity.RingCelebrityMainActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J080 (search): the search button of the celebrities screen opens CelebritySearchActivity; a
 * name typed there (34 with page type 10) lists the celebrity of that name with its category,
 * and not the other one.
 */
public class J080SearchCelebrityTest extends FeedJob {

    @Test
    public void findACelebrityByName() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700908002", "Page Staff")) {
            celebrity(staff, "Tahsan Rahman", "Singer");
            celebrity(staff, "Mithila Ahmed", "Actor");
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 12, 0, "Celebrities", "");
            jobs.money.Wallet.banner(me);
            me.launcher.tap(me.launcher.untilShown(RingCelebrityMainActivity.class.getName(), 10000).findViewById(R.id.media_global_search));

            CelebritySearchActivity search = me.launcher.untilShown(CelebritySearchActivity.class.getName(), 10000);
            me.launcher.type(Ui.find(search.findViewById(R.id.mediaSearchView), android.widget.EditText.class), "tahsan");
            me.launcher.until("the celebrity found", 15000, () -> Ui.shows(search, "Tahsan Rahman") && Ui.shows(search, "Singer"));
            assertFalse(Ui.shows(search, "Mithila Ahmed"));
        }
    }

    private static void celebrity(Member staff, String name, String category) throws Exception {
        staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 10)
                .put("fn", name).put("cat", new JSONArray().put(category)).put("owner", staff.utId)));
    }
}
