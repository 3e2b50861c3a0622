package jobs.feed;

import android.app.Activity;

import com.lantazo.ringagent.R;

import org.junit.Test;

/**
 * J041: a friend's wall (NewProfileRecycle's FriendProfileFragment, 110), reached from Home's
 * search, shows what the friend posted; the friend and the post were made by another client of
 * the stand-in. (The home feed, FeedsActivity, has no starter in this build: README.)
 */
public class J041ReadFeedTest extends FeedJob {

    @Test
    public void aFriendsPostShowsOnTheirWall() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904101", "Farhana Akter"); Member self = self()) {
            self.befriend(friend);
            friend.post("Fresh mangoes at Karwan Bazar today");
        }
        me.signIn();
        Activity wall = Routes.profile(me, "Farhana Akter");
        Ui.scrollTo(me.launcher, wall, wall.findViewById(R.id.rvfeedList), "Fresh mangoes at Karwan Bazar today");
        me.launcher.until("its poster", 5000, () -> Ui.text(Ui.row(wall, "Fresh mangoes"), "Farhana Akter") != null);
    }
}
