package jobs.media;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.live.ui.activity.LiveDiscoverActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J068: a stream tapped on the discover screen opens the viewer, which joins the stream (2003:
 * the host's stream counts the viewer) and shows the host; the media itself goes to the native
 * library, whose stand-in is not connected.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J068WatchLiveTest {
    @Rule public SignedIn me = new SignedIn("J068");

    @Test
    public void watchALiveStream() throws Exception {
        Other.framesByClock();
        try (Other host = Other.join(me.server, "Omar Streams")) {
            host.goLive("Cooking together");
            me.home.startActivity(new Intent(me.home, LiveDiscoverActivity.class));
            Activity discover = me.launcher.untilShown(LiveDiscoverActivity.class.getName(), 10000);
            me.launcher.until("the live stream among the popular", 15000, () -> discover.findViewById(R.id.popular_live_rv) != null
                    && Other.texts(discover.findViewById(R.id.popular_live_rv)).contains("Omar Streams"));
            ((ViewGroup) discover.findViewById(R.id.popular_live_rv)).getChildAt(0).performClick();

            Activity viewer = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveViewerActivity", 10000);
            me.launcher.until("the host's name on the viewer", 10000, () -> viewer.findViewById(R.id.live_streaming_publisher_name) != null
                    && ((TextView) viewer.findViewById(R.id.live_streaming_publisher_name)).getText().toString().equals("Omar Streams"));
            // the host's stream counts the viewer who joined it (2003)
            me.launcher.until("the viewer counted", 10000, () -> viewers(host) == 1);
        }
    }

    private static int viewers(Other host) {
        try {
            return host.call(2008, new JSONObject()).getJSONArray("streamList").getJSONObject(0).getInt("vwc");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
