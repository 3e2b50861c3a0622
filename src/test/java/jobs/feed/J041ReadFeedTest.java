package jobs.feed;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.Test;

/**
 * J041: a friend's wall (FriendProfileFragment, 110) shows what the friend posted, newest first;
 * the friend and the posts were made by another client of the stand-in. The home feed
 * (FeedsActivity with BookFragment) has no starter in this build, so the test reads the wall that
 * the program reaches from Home.
 */
public class J041ReadFeedTest extends FeedJob {

    @Test
    public void aFriendsPostsShowOnTheirWall() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904101", "Farhana Akter"); Member self = self()) {
            self.befriend(friend);
            friend.post("Fresh mangoes at Karwan Bazar today");
            friend.post("Rickshaw art fair this weekend");
        }
        me.signIn();
        Activity wall = Routes.profile(me, "Farhana Akter");
        me.launcher.until("the wall's posts", 15000, () -> ((RecyclerView) wall.findViewById(R.id.rvfeedList)).getAdapter().getItemCount() > 2);
        Ui.scrollTo(me.launcher, wall, wall.findViewById(R.id.rvfeedList), "Rickshaw art fair this weekend");
        Ui.scrollTo(me.launcher, wall, wall.findViewById(R.id.rvfeedList), "Fresh mangoes at Karwan Bazar today");
        org.junit.Assert.assertTrue("newest first", Ui.row(wall, "Rickshaw art fair").getTop() < Ui.row(wall, "Fresh mangoes").getTop());
    }
}
