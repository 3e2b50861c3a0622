package jobs.feed;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.lantazo.newsfeed.FeedsActivity;

import org.junit.Test;

/**
 * J041: the home feed (FeedsActivity, its BookFragment asking for the feed with 88) shows what the
 * user's friends posted, each with its poster, and not what a stranger posted; the friends, the
 * stranger and the posts were made by other clients of the stand-in.
 */
public class J041ReadFeedTest extends FeedJob {

    @Test
    public void friendsPostsShowInTheHomeFeed() throws Exception {
        try (Member farhana = Member.join(server, "+44", "7700904101", "Farhana Akter");
             Member rafiq = Member.join(server, "+44", "7700904102", "Rafiq Islam");
             Member stranger = Member.join(server, "+44", "7700904103", "Nobody Known"); Member self = self()) {
            self.befriend(farhana);
            self.befriend(rafiq);
            farhana.post("Fresh mangoes at Karwan Bazar today");
            rafiq.post("Rain all day in Sylhet");
            stranger.post("Selling a used bicycle");
        }
        me.signIn();
        // the home feed has no caller in the program: started as its own intent would
        me.home.startActivity(new Intent(me.home, FeedsActivity.class));
        FeedsActivity feed = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
        me.launcher.until("both friends' posts", 15000, () -> Ui.row(feed, "Fresh mangoes") != null && Ui.row(feed, "Rain all day") != null);
        me.launcher.until("their posters", 5000, () -> Ui.text(Ui.row(feed, "Fresh mangoes"), "Farhana Akter") != null
                && Ui.text(Ui.row(feed, "Rain all day"), "Rafiq Islam") != null);
        // the stranger posted last: served with them, the post would stand first, above theirs
        assertFalse(Ui.shows(feed, "Selling a used bicycle"));
    }
}
