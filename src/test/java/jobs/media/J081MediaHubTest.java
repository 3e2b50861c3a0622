package jobs.media;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J081: the music hub, opened from a banner (type 13) that the staff put up on the store's home,
 * opens on its media feed, whose trending row (308) shows the songs another
 * account put into its album, and whose posts (87) are the posts with songs or videos: another
 * account's song post, not its post of plain text.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J081MediaHubTest {
    @Rule public SignedIn me = new SignedIn("J081").first(jobs.feed.Routes::ownPost);

    @Test
    public void theHubShowsTrendingMedia() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Summer Hits", 1, "Tide Song", "Blue Harbour", "cloud/tide.mp3");
            band.addMedia("Summer Hits", 1, "Pier Lights", "Blue Harbour", "cloud/pier.mp3");
            band.call(177, new JSONObject().put("sts", "Our new single").put("fpvc", 25).put("albmDtls", new JSONObject().put("mdaT", 1)
                    .put("albn", "Singles").put("mdaLst", new JSONArray().put(new JSONObject().put("strmURL", "cloud/wave.mp3").put("ttl", "Wave")))));
            band.call(177, new JSONObject().put("sts", "Rehearsal tonight").put("fpvc", 25));
            Activity hub = Other.hub(me);
            me.launcher.until("the trending songs on the media feed", 15000,
                    () -> laidOut(hub) && Other.shows(hub, R.id.feed_dynamic_item_recylerView, "Tide Song", "Pier Lights"));
            me.launcher.until("the song post on the media feed", 15000, () -> laidOut(hub) && Other.shows(hub, R.id.bookHomeList, "Our new single"));
            assertFalse(Other.texts(hub.findViewById(R.id.bookHomeList)).contains("Rehearsal tonight"));
        }
    }

    /**
     * Tells the window's ViewRootImpl of a layout its views ask for, so that the next frame lays the
     * window out: now and then the list's request (the answers' rows) stops at views that already
     * ask for one while the ViewRootImpl has none scheduled, and the frames then only draw.
     */
    private static boolean laidOut(Activity a) {
        android.view.View window = a.getWindow().getDecorView();
        if (window.isLayoutRequested() && window.getParent() != null)
            window.getParent().requestLayout();
        return true;
    }
}
