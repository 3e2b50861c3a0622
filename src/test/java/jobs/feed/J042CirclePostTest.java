package jobs.feed;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J042 (circle): MyBookActivity opened for one's circle (50), as the circle page's write button
 * opens it; the text typed there is posted into the circle (177 with its id, members-only privacy
 * 15), and another member (another client) finds it in the circle's feed (198).
 */
public class J042CirclePostTest extends FeedJob {

    @Test
    public void aPostWrittenInMyCircleReachesItsMembers() throws Exception {
        try (Member nadia = Member.join(server, "+44", "7700904205", "Nadia Islam"); Member self = self()) {
            self.befriend(nadia);
            long circle = self.call(50, new JSONObject().put("gNm", "Book Club")
                    .put("groupMembers", new JSONArray().put(new JSONObject().put("utId", nadia.utId)))).getLong("grpId");
            me.signIn();
            // the circle page's write button (GroupMainActivity) is laid out off the screen: open the post
            // screen for the circle as that button does
            MyBookActivity.startActivityForGroupPost(me.home, circle, "Book Club");
            MyBookActivity write = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
            me.launcher.until("the text box", 5000, () -> Ui.find(write, EditText.class) != null);
            me.launcher.type(Ui.find(write, EditText.class), "Next book: The Shadow Lines, chapter one by Sunday");
            me.launcher.screenshot(write, "circle post");
            me.launcher.tap(write.findViewById(R.id.post_status));

            me.launcher.until("the post sent", 10000, () -> write.isFinishing() || write.isDestroyed());
            me.launcher.until("the post in the circle", 10000, () -> {
                JSONArray seen = nadia.ask(198, "wOnrId", circle, "scl", 2, "lmt", 10).optJSONArray("newsFeedList");
                return seen != null && seen.length() > 0;
            });
            JSONArray seen = nadia.ask(198, "wOnrId", circle, "scl", 2, "lmt", 10).getJSONArray("newsFeedList");
            assertEquals("Next book: The Shadow Lines, chapter one by Sunday", seen.getJSONObject(0).getString("sts"));
            // a circle post is seen by its members only (privacy 15), not public (25)
            assertEquals(15, seen.getJSONObject(0).getInt("fpvc"));
        }
    }
}
