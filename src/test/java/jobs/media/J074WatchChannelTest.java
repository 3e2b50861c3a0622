package jobs.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * J074: of two channels on the discover screen, the one tapped opens in the channel viewer, which
 * asks what it plays (2034: that channel, not the other, counts the viewer) and shows it; the
 * stream itself goes to the native library, whose stand-in is not connected.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J074WatchChannelTest {
    @Rule public SignedIn me = new SignedIn("J074").first(jobs.feed.Routes::ownPost);

    @Test
    public void watchAChannel() throws Exception {
        Other.framesByClock();
        Other.allowLive();
        try (Other cook = Other.join(me.server, "Cook"); Other gardener = Other.join(me.server, "Gardener")) {
            cook.createPage("Tasty TV");
            gardener.createPage("Green Fingers");
            Activity discover = Other.channelDiscover(me);
            me.launcher.until("the featured channels", 15000, () -> Other.shows(discover, R.id.featured_nearest_rv, "Tasty TV", "Green Fingers"));
            me.launcher.tap(Other.reveal(me.launcher, Other.withText(discover.findViewById(R.id.featured_nearest_rv), "Tasty TV")));
            Activity viewer = me.launcher.untilShown("com.lantazo.channel.ui.activity.ChannelViewerActivityNew", 10000);
            // the channel playing is the tapped one, not the other
            me.launcher.until("the channel's name", 10000, () -> titled(viewer.getWindow().getDecorView(), "Tasty TV"));
            me.launcher.screenshot(viewer, "playing");
            me.launcher.until("the viewer counted", 10000, () -> viewers(cook, "Tasty TV") == 1);
            assertEquals(0, viewers(cook, "Green Fingers"));
        }
    }

    /** Whether a channel title shown under this view (there is one on each page and one on the bar below) is this. */
    private static boolean titled(View v, String title) {
        if (v.getId() == R.id.channel_title_text && v.isShown() && ((TextView) v).getText().toString().equals(title))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (titled(((ViewGroup) v).getChildAt(i), title))
                    return true;
        return false;
    }

    /** The viewers of the channel with this name, as the most viewed list (2020) gives them. */
    private static int viewers(Other asker, String channel) {
        JSONArray list = asker.ask(2020, new JSONObject()).optJSONArray("chnlList");
        for (int i = 0; i < list.length(); i++)
            if (list.optJSONObject(i).optString("ttl").equals(channel))
                return list.optJSONObject(i).optInt("vwc");
        throw new AssertionError("no channel " + channel);
    }
}
