package jobs.feed;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lantazo.ringagent.R;

import org.junit.Test;

/**
 * J044: on a friend's post on their wall, the like button likes it (184) and the comment button
 * opens the comment sheet (RingCommentFragment), where two comments are written one after the
 * other (181); the friend, another client of the stand-in, sees one like and both comments on the
 * post (114, 1084).
 */
public class J044LikeCommentTest extends FeedJob {

    @Test
    public void likeAndCommentOnAFriendsPost() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904401", "Sadia Islam"); Member self = self()) {
            self.befriend(friend);
            String post = friend.post("Our new bakery opens on Road 27");
            me.signIn();
            FragmentActivity feeds = Routes.wall(me, "Sadia Islam", "Our new bakery opens on Road 27");
            me.launcher.tap(Ui.row(feeds, "Our new bakery").findViewById(R.id.newBookHomeLikeLL));
            me.launcher.until("the like on the server", 10000,
                    () -> friend.ask(114, "nfId", post).optJSONArray("newsFeedList").optJSONObject(0).optInt("nl") == 1);

            // the row is drawn again with its new count
            me.launcher.until("the row again", 10000, () -> Ui.row(feeds, "Our new bakery") != null && Ui.onScreen(Ui.row(feeds, "Our new bakery").findViewById(R.id.newBookHomeCommentLL)));
            me.launcher.tap(Ui.row(feeds, "Our new bakery").findViewById(R.id.newBookHomeCommentLL));
            me.launcher.until("the comment sheet", 10000, () -> sheet(feeds) != null && Ui.find(sheet(feeds), EditText.class) != null);
            me.launcher.until("one like in the sheet", 10000, () -> Ui.text(sheet(feeds), "1 people like this.") != null);
            me.launcher.type(Ui.find(sheet(feeds), EditText.class), "Saving a croissant for me!");
            me.launcher.tap(sheet(feeds).findViewById(R.id.sendBtn));
            me.launcher.until("the comment on the server", 10000, () -> friend.ask(1084, "nfId", post).has("comments"));
            me.launcher.until("the comment in the sheet", 10000, () -> Ui.text(sheet(feeds), "Saving a croissant for me!") != null);

            // a second comment in the still open sheet, once its box takes text again
            me.launcher.until("the box again", 10000, () -> Ui.find(sheet(feeds), EditText.class).isEnabled());
            me.launcher.type(Ui.find(sheet(feeds), EditText.class), "And a cup of tea");
            me.launcher.tap(sheet(feeds).findViewById(R.id.sendBtn));
            me.launcher.until("both comments on the server", 10000, () -> friend.ask(1084, "nfId", post).optJSONArray("comments").length() == 2);
            me.launcher.until("the second comment in the sheet", 10000, () -> Ui.text(sheet(feeds), "And a cup of tea") != null);
            me.launcher.screenshot(feeds, "comments");
        }
    }

    private static View sheet(FragmentActivity feeds) {
        DialogFragment f = (DialogFragment) feeds.getSupportFragmentManager().findFragmentByTag("RingCommentsFragment");
        return f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
    }
}
