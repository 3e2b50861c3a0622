package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lantazo.newsfeed.FeedsActivity;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J045: the share button on a friend's public post in the feed opens MyBookActivity for the
 * share; posting it sends 191, and the friend (another client of the stand-in) sees the post
 * shared once. The "Send to" item of the menu of the friend's video post hands the video's web
 * link to other apps (a chooser of ACTION_SEND). (Facebook's share dialog is left out: the SDK
 * would call Facebook's servers.)
 */
public class J045SharePostTest extends FeedJob {

    @Test
    public void shareAFriendsPostInsideTheAppAndToOtherApps() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904501", "Rafiq Uddin"); Member self = self()) {
            self.befriend(friend);
            friend.call(177, new JSONObject().put("sts", "Our river trip").put("fdTyp", 8).put("fpvc", 25).put("albmDtls", new JSONObject().put("mdaT", 2)
                    .put("mdaLst", new JSONArray().put(new JSONObject().put("strmURL", "cloud/river.mp4").put("thmbURL", "").put("drtn", 95000).put("ttl", "River trip")))));
            String post = friend.post("Free eye camp at the community centre on Saturday");
            me.signIn();
            me.home.startActivity(new Intent(me.home, FeedsActivity.class));
            FeedsActivity feeds = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
            me.launcher.until("the friend's post", 15000, () -> Ui.shows(feeds, "Free eye camp"));
            Ui.row(Ui.text(feeds.getWindow().getDecorView(), "Free eye camp")).findViewById(R.id.newBookHomeShareLL).performClick();

            MyBookActivity share = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
            share.findViewById(R.id.post_status).performClick();
            me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
            me.launcher.until("the share on the stand-in", 10000, () -> friend.ask(114, "nfId", post).optJSONArray("newsFeedList").optJSONObject(0).optInt("ns") == 1);

            Activity feed = me.launcher.current();
            me.launcher.until("the video post", 15000, () -> Ui.shows(feed, "Our river trip"));
            Ui.row(Ui.text(feed.getWindow().getDecorView(), "Our river trip")).findViewById(R.id.bookSingleVideoAddToAlbumLL).performClick();
            me.launcher.until("the media menu", 10000, () -> menuItem(feed.getString(R.string.menu_title_send_to)) != null);
            menuItem(feed.getString(R.string.menu_title_send_to)).performClick();
            Intent chooser = shadowOf(feed).peekNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("River trip", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.baseUrl()) && send.getStringExtra(Intent.EXTRA_TEXT).contains("player/embed?id="));
        }
    }

    private static View menuItem(String title) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : Ui.text(d.getWindow().getDecorView(), title);
    }
}
