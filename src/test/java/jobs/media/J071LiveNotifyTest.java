package jobs.media;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.lantazo.live.ui.activity.LiveNotificationActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J071: the user follows a streamer from its short profile while watching (1063); when the
 * streamer goes live again the server tells the app (2006), and the followed list (2013) shows it,
 * not another streamer who is live too.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J071LiveNotifyTest {
    @Rule public SignedIn me = new SignedIn("J071").first(jobs.feed.Routes::ownPost);

    @Test
    public void followAndGetToldOfTheNextLive() throws Exception {
        Other.framesByClock();
        Other.allowLive();
        try (Other host = Other.join(me.server, "Lena Sings"); Other other = Other.join(me.server, "Max Juggles")) {
            String first = host.goLive("Warm-up");
            other.goLive("Three balls");
            jobs.feed.Routes.offer(me, 9, "Live notifications");
            Activity discover = Other.liveDiscover(me, "Lena Sings", "Max Juggles");
            me.launcher.until("the streams", 15000, () -> Other.shows(discover, R.id.popular_live_rv, "Lena Sings", "Max Juggles"));
            me.launcher.tap(Other.reveal(me.launcher, Other.withText(discover.findViewById(R.id.popular_live_rv), "Lena Sings")));
            Activity viewer = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveViewerActivity", 10000);
            me.launcher.until("the viewer joined", 10000, () -> viewer.findViewById(R.id.streamer) != null && viewers(host) == 1);
            me.launcher.tap(viewer.findViewById(R.id.streamer));
            me.launcher.until("the follow button", 10000, () -> followButton(viewer) != null && followButton(viewer).isShown());
            me.launcher.tap(followButton(viewer));
            me.launcher.until("the follow", 10000, () -> followers(host) == 1);

            host.endLive(first);
            host.goLive("Second set");
            me.launcher.until("the news of the live", 10000, () -> PrefsManager.getInt("sPrefLiveCount", 0) == 1);
            // the followed streamers' list: back to the feature hub, and its live notifications
            jobs.feed.Routes.back(me, a -> a.getClass().getSimpleName().equals("GeneralSubCatFMActivity"));
            jobs.feed.Routes.pick(me, "Live notifications");
            Activity followed = me.launcher.untilShown(LiveNotificationActivity.class.getName(), 10000);
            me.launcher.until("the followed streamer listed", 10000, () -> Other.shows(followed, R.id.live_streamers_rv, "Lena Sings"));
            Other.spinnerGone(me.launcher, followed.findViewById(R.id.swiperefresh));
            me.launcher.screenshot(followed, "listed");
            assertFalse(Other.texts(followed.findViewById(R.id.live_streamers_rv)).contains("Max Juggles"));
        }
    }

    /** The follow button of the short profile (a platform DialogFragment). */
    private static View followButton(Activity viewer) {
        for (android.app.Fragment f : viewer.getFragmentManager().getFragments())
            if (f.getView() != null && f.getView().findViewById(R.id.btn_follow) != null)
                return f.getView().findViewById(R.id.btn_follow);
        return null;
    }

    private static int viewers(Other host) {
        org.json.JSONArray streams = host.ask(2008, new JSONObject()).optJSONArray("streamList");
        for (int i = 0; i < streams.length(); i++)
            if (streams.optJSONObject(i).optLong("utId") == host.utId)
                return streams.optJSONObject(i).optInt("vwc");
        return 0;
    }

    private static int followers(Other host) {
        try {
            return host.call(2011, new JSONObject().put("utId", host.utId)).getJSONObject("user").getInt("followerCount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
