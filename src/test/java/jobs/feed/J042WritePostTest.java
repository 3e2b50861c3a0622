package jobs.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.lantazo.newsfeed.FeedsActivity;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J042: writing a post. From the feed's write button (FeedsActivity) MyBookActivity opens; the
 * text typed there is posted (177); the screen closes, the post heads the own feed, and a friend
 * (another client of the stand-in) finds it in the home feed (88).
 */
public class J042WritePostTest extends FeedJob {

    @Test
    public void aWrittenPostReachesTheFeedAndAFriend() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904201", "Tanvir Hasan"); Member self = self()) {
            self.befriend(friend);
            me.signIn();
            // nothing in this build starts the feed (README), and the routes to a wall did not show its posts here: opened by intent
            me.home.startActivity(new Intent(me.home, FeedsActivity.class));
            FeedsActivity feeds = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
            me.launcher.tap(feeds.findViewById(R.id.fab_expand_menu_button));
            me.launcher.tap(feeds.findViewById(R.id.actvt_feeds_fab_action_status));
            MyBookActivity write = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
            me.launcher.until("the text box", 5000, () -> Ui.find(write, EditText.class) != null);
            me.launcher.type(Ui.find(write, EditText.class), "Rain again in Sylhet, stay dry everyone");
            me.launcher.tap(write.findViewById(R.id.post_status));

            me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
            me.launcher.until("the new post in the feed", 10000, () -> Ui.shows(feeds, "Rain again in Sylhet, stay dry everyone"));
            JSONObject seen = friend.call(88, new JSONObject().put("scl", 2).put("lmt", 10));
            assertEquals("Rain again in Sylhet, stay dry everyone", seen.getJSONArray("newsFeedList").getJSONObject(0).getString("sts"));
        }
    }
}
