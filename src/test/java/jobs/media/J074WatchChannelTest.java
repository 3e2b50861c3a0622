package jobs.media;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lantazo.channel.ui.activity.ChannelDiscoverActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J074: a channel tapped on the discover screen opens the channel viewer, which asks for its
 * details (2023: the channel counts the viewer) and shows it; the stream itself goes to the native
 * library, whose stand-in is not connected.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J074WatchChannelTest {
    @Rule public SignedIn me = new SignedIn("J074");

    @Test
    public void watchAChannel() throws Exception {
        Other.framesByClock();
        Other.allowLive();
        try (Other cook = Other.join(me.server, "Cook")) {
            cook.createPage("Tasty TV");
            me.home.startActivity(new Intent(me.home, ChannelDiscoverActivity.class));
            Activity discover = me.launcher.untilShown(ChannelDiscoverActivity.class.getName(), 10000);
            me.launcher.until("the featured channel", 15000, () -> discover.findViewById(R.id.featured_nearest_rv) != null
                    && Other.texts(discover.findViewById(R.id.featured_nearest_rv)).contains("Tasty TV"));
            ((ViewGroup) discover.findViewById(R.id.featured_nearest_rv)).getChildAt(0).performClick();
            Activity viewer = me.launcher.untilShown("com.lantazo.channel.ui.activity.ChannelViewerActivityNew", 10000);
            me.launcher.until("the channel's name", 10000, () -> viewer.findViewById(R.id.channel_name) != null
                    && Other.texts(viewer.findViewById(R.id.channel_name)).contains("Tasty TV"));
            me.launcher.until("the viewer counted", 10000, () -> viewers(cook) == 1);
        }
    }

    private static int viewers(Other owner) {
        try {
            return owner.call(2020, new JSONObject()).getJSONArray("chnlList").getJSONObject(0).getInt("vwc");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
