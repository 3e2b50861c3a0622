package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J042: writing a post. A friend's wall (reached from Home's search) has "Write something to
 * ..."; MyBookActivity opens, the text typed there is posted on that wall (177); the screen
 * closes, the post shows on the wall under "... posted on Tanvir Hasan's
 * timeline", and the friend (another client of the stand-in) finds it
 * on their wall (110). The post's picture opens the user's own profile, whose wall (94) shows
 * what the user posted there before.
 */
public class J042WritePostTest extends FeedJob {

    @Test
    public void aWrittenPostReachesTheWallAndItsOwner() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904201", "Tanvir Hasan"); Member self = self()) {
            self.befriend(friend);
            self.post("Back from the Sundarbans, photos soon");
            me.signIn();
            Activity wall = Routes.profile(me, "Tanvir Hasan");
            me.launcher.until("the write box", 10000, () -> Ui.shows(wall, "Write something to Tanvir Hasan"));
            me.launcher.tap(wall.findViewById(R.id.write_post_panel));
            MyBookActivity write = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
            me.launcher.until("the text box", 5000, () -> Ui.find(write, EditText.class) != null);
            me.launcher.type(Ui.find(write, EditText.class), "Rain again in Sylhet, stay dry everyone");
            me.launcher.tap(write.findViewById(R.id.post_status));

            me.launcher.untilShown(wall.getClass().getName(), 10000);
            Ui.scrollTo(me.launcher, wall, wall.findViewById(R.id.rvfeedList), "Rain again in Sylhet, stay dry everyone");
            // its header reads with its spaces (a no-break space shows as one)
            String header = ((TextView) Ui.row(wall, "Rain again in Sylhet").findViewById(R.id.bookHomeProfileName)).getText().toString().replace('\u00A0', ' ');
            assertTrue(header, header.matches(".*\\S posted on Tanvir Hasan's timeline"));
            JSONObject seen = friend.call(110, new JSONObject().put("wOnrId", friend.utId).put("wOnrT", 1).put("scl", 2).put("lmt", 10));
            assertEquals("Rain again in Sylhet, stay dry everyone", seen.getJSONArray("newsFeedList").getJSONObject(0).getString("sts"));

            me.launcher.tap(Ui.row(wall, "Rain again in Sylhet").findViewById(R.id.bookHomeProfileImage));
            me.launcher.until("the own profile", 10000, () -> me.launcher.current() != wall && me.launcher.current().getClass() == wall.getClass());
            Activity own = me.launcher.current();
            me.launcher.until("the own wall", 10000, () -> own.findViewById(R.id.rvfeedList) != null);
            androidx.recyclerview.widget.RecyclerView list = own.findViewById(R.id.rvfeedList);
            me.launcher.untilStill("the own wall loaded", 20000, list, list::isShown);
            Ui.scrollTo(me.launcher, own, list, "Back from the Sundarbans, photos soon");
            me.launcher.untilStill("the own post drawn", 10000, list, () -> !list.isAnimating());
        }
    }
}
