package jobs.feed;

import android.content.Intent;

import com.lantazo.ring.ui.group.CircleParentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J052: a friend made a circle with this account in it (50) and posted there (177 with the
 * circle); the circles screen (CircleParentActivity) shows the post on its circle feeds tab (198).
 */
public class J052CircleFeedTest extends FeedJob {

    @Test
    public void aPostInMyCircleShowsInCircleFeeds() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700905201", "Jannat Ara"); Member self = self()) {
            self.befriend(friend);
            JSONObject circle = friend.call(50, new JSONObject().put("gNm", "Cousins")
                    .put("groupMembers", new JSONArray().put(new JSONObject().put("utId", self.utId).put("admin", false))));
            friend.call(177, new JSONObject().put("sts", "Picnic at Nana's on Friday, bring snacks").put("fdTyp", 1)
                    .put("groupId", circle.getLong("grpId")).put("gNm", "Cousins").put("fpvc", 15));
        }
        me.signIn();
        // the circle screens open only from one another (README, Jobs): no tap from Home reaches them
        me.home.startActivity(new Intent(me.home, CircleParentActivity.class));
        CircleParentActivity circles = me.launcher.untilShown(CircleParentActivity.class.getName(), 10000);
        me.launcher.until("the circle's post", 15000, () -> Ui.shows(circles, "Picnic at Nana's on Friday"));
    }
}
