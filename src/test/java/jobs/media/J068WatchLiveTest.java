package jobs.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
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
 * J068: of two streams on the discover screen, the one tapped opens in the viewer, which joins it
 * (2003: that stream, not the other, counts the viewer) and shows its host; the media itself goes
 * to the native library, whose stand-in is not connected.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J068WatchLiveTest {
    @Rule public SignedIn me = new SignedIn("J068").first(jobs.feed.Routes::ownPost);

    @Test
    public void watchALiveStream() throws Exception {
        Other.framesByClock();
        try (Other omar = Other.join(me.server, "Omar Streams"); Other zoe = Other.join(me.server, "Zoe Paints")) {
            omar.goLive("Cooking together");
            zoe.goLive("Painting hour");
            Activity discover = Other.liveDiscover(me, "Omar Streams", "Zoe Paints");
            me.launcher.until("the live streams among the popular", 15000,
                    () -> Other.shows(discover, R.id.popular_live_rv, "Omar Streams", "Zoe Paints"));
            me.launcher.tap(Other.reveal(me.launcher, Other.withText(discover.findViewById(R.id.popular_live_rv), "Omar Streams")));

            Activity viewer = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveViewerActivity", 10000);
            me.launcher.until("the host's name on the viewer", 10000, () -> viewer.findViewById(R.id.live_streaming_publisher_name) != null
                    && ((TextView) viewer.findViewById(R.id.live_streaming_publisher_name)).getText().toString().equals("Omar Streams"));
            // the stream tapped counts the viewer who joined it (2003), the other does not
            me.launcher.until("the viewer counted", 10000, () -> viewers(omar) == 1);
            assertEquals(0, viewers(zoe));

            // an end time, a millisecond timestamp (endTm), reads back whole from an entry
            long end = 1798000000123L;
            LiveStreamingUserDTO entry = new LiveStreamingUserDTO();
            entry.setEndTime(end);
            assertEquals(end, (long) entry.getEndTime());
            // and from the shared live state the viewer copies it into
            LiveStreamingHelper.getInstance().setEndTime(end);
            assertEquals(end, (long) LiveStreamingHelper.getInstance().getEndTime());
        }
    }

    /** The viewers of this host's stream, as the popular list (2008) gives them. */
    private static int viewers(Other host) {
        JSONArray streams = host.ask(2008, new JSONObject()).optJSONArray("streamList");
        for (int i = 0; i < streams.length(); i++)
            if (streams.optJSONObject(i).optLong("utId") == host.utId)
                return streams.optJSONObject(i).optInt("vwc");
        throw new AssertionError("no stream of " + host.name);
    }
}
