package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J045: the share button on a friend's public post on their wall opens MyBookActivity for the
 * share; posting it sends 191, and the friend (another client of the stand-in) sees the post
 * shared once. The "Send to" item of the menu of the friend's video post hands the video's web
 * link to other apps (a chooser of ACTION_SEND); its "Share on Facebook" hands the link to the
 * Facebook SDK, which opens its own share screen (FacebookActivity) with it.
 */
public class J045SharePostTest extends FeedJob {

    @Test
    public void shareAFriendsPostInsideTheAppAndToOtherApps() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904501", "Rafiq Uddin"); Member self = self()) {
            self.befriend(friend);
            friend.call(177, new JSONObject().put("sts", "Our river trip").put("fdTyp", 8).put("fpvc", 25).put("albmDtls", new JSONObject().put("mdaT", 2)
                    .put("mdaLst", new JSONArray().put(new JSONObject().put("strmURL", "cloud/river.mp4").put("thmbURL", "").put("drtn", 95).put("ttl", "River trip")))));
            String post = friend.post("Free eye camp at the community centre on Saturday");
            // the permissions the manifest asks for, which a device grants at install
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                    android.Manifest.permission.ACCESS_NETWORK_STATE);
            me.signIn();
            Activity feed = Routes.wall(me, "Rafiq Uddin", "Free eye camp");
            me.launcher.tap(Ui.row(feed, "Free eye camp").findViewById(R.id.newBookHomeShareLL));

            MyBookActivity share = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
            me.launcher.tap(share.findViewById(R.id.post_status));
            me.launcher.untilShown(feed.getClass().getName(), 10000);
            me.launcher.until("the share on the stand-in", 10000, () -> friend.ask(114, "nfId", post).optJSONArray("newsFeedList").optJSONObject(0).optInt("ns") == 1);

            Ui.scrollUntil(me.launcher, feed, feed.findViewById(R.id.rvfeedList), "the video's More", () -> Ui.shows(feed, "Our river trip")
                    && Ui.onScreen(Ui.row(feed, "Our river trip").findViewById(R.id.bookSingleVideoAddToAlbumLL)));
            menu(feed, "Our river trip", feed.getString(R.string.menu_title_send_to));
            Intent chooser = shadowOf(feed).peekNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("River trip", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.baseUrl()) && send.getStringExtra(Intent.EXTRA_TEXT).contains("player/embed?id="));

            // "Share on Facebook": the SDK's share dialog takes the video's link to its own screen
            // (a web dialog, as no Facebook app is installed); past it, Facebook's servers answer
            menu(feed, "Our river trip", feed.getString(R.string.menu_title_share_facebook));
            Activity facebook = me.launcher.untilShown("com.facebook.FacebookActivity", 10000);
            assertTrue(String.valueOf(facebook.getIntent().getExtras()).contains("player/embed?id="));
        }
    }

    /** Opens the media menu of the post that shows this text and taps the item of this title. */
    private void menu(Activity feed, String post, String title) throws Exception {
        // the feed reloads after the share: the row is taken once it has settled on screen
        me.launcher.until("the post's media button", 10000, () -> {
            View row = Ui.row(feed, post);
            return row != null && Ui.onScreen(row.findViewById(R.id.bookSingleVideoAddToAlbumLL));
        });
        me.launcher.tap(Ui.row(feed, post).findViewById(R.id.bookSingleVideoAddToAlbumLL));
        me.launcher.until("the media menu", 10000, () -> menuItem(title) != null);
        me.launcher.tap(menuItem(title));
    }

    private static View menuItem(String title) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : Ui.text(d.getWindow().getDecorView(), title);
    }
}
