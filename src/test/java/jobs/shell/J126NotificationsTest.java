package jobs.shell;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedsActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.NotificationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J126: in-app notifications. Another user likes and comments on the user's status (184, 181),
 * which makes the server note both for the user; the
 * notification screen (from the feed's notifications button) lists both from the server (111, newest first, unseen), "mark all seen"
 * (195) turns every row seen, and tapping the comment's row opens that post's comments (RingCommentFragment),
 * whose like line counts the post's like.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J126NotificationsTest {
    private final SignedIn me = new SignedIn("J126");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void readMarkAllSeenAndOpen() throws Exception {
        me.account();
        String post;
        try (Peer self = Peer.of(me.server, me.ringId, me.dialingCode, me.mobile); Peer nadia = Peer.join(me.server, "Nadia Rahman")) {
            post = self.call(177, new JSONObject().put("wOnrT", 1).put("sts", "Stall opens at nine").put("fdTyp", 1)
                    .put("vldt", "0").put("fpvc", 25)).getJSONObject("newsFeed").getString("nfId");
            nadia.call(184, new JSONObject().put("nfId", post).put("lkd", 1));
            nadia.call(181, new JSONObject().put("nfId", post).put("sts", "See you there!"));
        }
        me.signIn();
        // the home feed, whose button opens the notifications, has no starter in this build (README)
        me.home.startActivity(new Intent(me.home, FeedsActivity.class));
        FeedsActivity feeds = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
        me.launcher.until("the feed's notifications button", 10000, () -> feeds.findViewById(R.id.photo_lab_RL) != null);
        me.launcher.tap(feeds.findViewById(R.id.photo_lab_RL));
        NotificationActivity screen = me.launcher.untilShown(NotificationActivity.class.getName(), 10000);
        RecyclerView list = screen.findViewById(R.id.refreshLayout);
        me.launcher.until("both notifications", 15000, () -> Views.rows(list, 2));
        assertEquals("Nadia Rahman commented on your status", Views.plain(text(list, 0)));
        assertEquals("Nadia Rahman liked your status", Views.plain(text(list, 1)));
        int unseen = ContextCompat.getColor(screen, R.color.notification_text_color_unseen);
        int seen = ContextCompat.getColor(screen, R.color.notification_text_color_seen);
        assertEquals(unseen, text(list, 1).getCurrentTextColor());

        me.launcher.tap(screen.findViewById(R.id.notification_all_seen_btn));
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
        me.launcher.until("all seen", 10000, () -> text(list, 0).getCurrentTextColor() == seen && text(list, 1).getCurrentTextColor() == seen);

        me.launcher.tap(list.getChildAt(0).findViewById(R.id.parent_layout_notification_row));
        me.launcher.until("the post's comments", 15000, () -> sheet(screen) != null
                && post.equals(sheet(screen).requireArguments().getString("extStatusIdForBook")));
        // the like line over the post counts as the post does: Nadia's like
        android.view.View sheet = sheet(screen).requireView();
        me.launcher.until("the post's likes", 10000, () -> sheet.findViewById(R.id.bookHomeLikeNumber) != null
                && "1 Like".equals(Views.plain(sheet.findViewById(R.id.bookHomeLikeNumber))));
        assertEquals("1 people like this.", Views.plain(sheet.findViewById(R.id.likeCommentNumber)));
    }

    private static DialogFragment sheet(NotificationActivity screen) {
        DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("RingCommentsFragment");
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f;
    }

    private static TextView text(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.message);
    }
}
