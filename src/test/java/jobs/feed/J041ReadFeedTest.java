package jobs.feed;

import android.content.Intent;

import com.lantazo.newsfeed.FeedsActivity;

import org.junit.Test;

/**
 * J041: the news feed (FeedsActivity with its BookFragment, action 88) shows what a friend
 * posted; the friend and the post were made by another client of the stand-in.
 */
public class J041ReadFeedTest extends FeedJob {

    @Test
    public void aFriendsPostShowsInTheHomeFeed() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904101", "Farhana Akter"); Member self = self()) {
            self.befriend(friend);
            friend.post("Fresh mangoes at Karwan Bazar today");
        }
        me.signIn();
        // nothing in this build starts the feed (README), and the routes to a wall did not show its posts here: opened by intent
        me.home.startActivity(new Intent(me.home, FeedsActivity.class));
        FeedsActivity feeds = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
        me.launcher.until("the friend's post", 15000, () -> Ui.shows(feeds, "Fresh mangoes at Karwan Bazar today"));
        me.launcher.until("its poster", 5000, () -> Ui.shows(feeds, "Farhana Akter"));
    }
}
