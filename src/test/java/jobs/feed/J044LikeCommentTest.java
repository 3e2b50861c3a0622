package jobs.feed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lantazo.newsfeed.FeedsActivity;
import com.lantazo.ringagent.R;

import org.junit.Test;

/**
 * J044: on a friend's post in the feed, the like button likes it (184) and the comment button
 * opens the comment sheet (RingCommentFragment), where a written comment is sent (181); the
 * friend, another client of the stand-in, sees one like and the comment on the post (114, 1084).
 */
public class J044LikeCommentTest extends FeedJob {

    @Test
    public void likeAndCommentOnAFriendsPost() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904401", "Sadia Islam"); Member self = self()) {
            self.befriend(friend);
            String post = friend.post("Our new bakery opens on Road 27");
            me.signIn();
            // nothing in this build starts the feed (README), and the routes to a wall did not show its posts here: opened by intent
            me.home.startActivity(new Intent(me.home, FeedsActivity.class));
            FeedsActivity feeds = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
            me.launcher.until("the friend's post", 15000, () -> Ui.shows(feeds, "Our new bakery opens on Road 27"));
            View row = Ui.row(feeds, "Our new bakery opens on Road 27");

            me.launcher.tap(row.findViewById(R.id.newBookHomeLikeLL));
            me.launcher.until("the like on the server", 10000,
                    () -> friend.ask(114, "nfId", post).optJSONArray("newsFeedList").optJSONObject(0).optInt("nl") == 1);

            me.launcher.tap(row.findViewById(R.id.newBookHomeCommentLL));
            me.launcher.until("the comment sheet", 10000, () -> sheet(feeds) != null && Ui.find(sheet(feeds), EditText.class) != null);
            me.launcher.type(Ui.find(sheet(feeds), EditText.class), "Saving a croissant for me!");
            me.launcher.tap(sheet(feeds).findViewById(R.id.sendBtn));
            me.launcher.until("the comment on the server", 10000, () -> friend.ask(1084, "nfId", post).has("comments"));
            me.launcher.until("the comment in the sheet", 10000, () -> Ui.text(sheet(feeds), "Saving a croissant for me!") != null);
        }
    }

    private static View sheet(FeedsActivity feeds) {
        DialogFragment f = (DialogFragment) feeds.getSupportFragmentManager().findFragmentByTag("RingCommentsFragment");
        return f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
    }
}
