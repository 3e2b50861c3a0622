package jobs.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager2.widget.ViewPager2;

import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelHelper;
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
 * J074: a channel opened by its link (?chnlId=) comes first in the viewer, with the other channel
 * after it to swipe to: the viewer asks the channel's details (2023, whose "cdto" here lists no
 * categories) and all channels (2032), and builds its pages once both have answered.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J074ChannelLinkTest {
    @Rule public SignedIn me = new SignedIn("J074link");

    @Test
    public void openAChannelByItsLink() throws Exception {
        Other.framesByClock();
        Other.allowLive();
        try (Other cook = Other.join(me.server, "Cook"); Other gardener = Other.join(me.server, "Gardener")) {
            cook.createPage("Tasty TV");
            gardener.createPage("Green Fingers");
            String id = idOf(cook, "Tasty TV");
            Activity from = me.launcher.current();
            from.startActivity(new Intent(from, ChannelViewerActivityNew.class).setData(Uri.parse("https://example.com/liveChannel?chnlId=" + id)));
            Activity viewer = me.launcher.untilShown(ChannelViewerActivityNew.class.getName(), 10000);
            ViewPager2 pager = viewer.findViewById(R.id.view_pager);
            me.launcher.until("both channels in the viewer", 15000, () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2);
            me.launcher.screenshot(viewer, "linked");
            assertEquals(id, ChannelHelper.channelDtoList.get(0).getChannelId());
        }
    }

    /** The id of the channel with this name, as the most viewed list (2020) gives it. */
    private static String idOf(Other asker, String channel) {
        JSONArray list = asker.ask(2020, new JSONObject()).optJSONArray("chnlList");
        for (int i = 0; i < list.length(); i++)
            if (list.optJSONObject(i).optString("ttl").equals(channel))
                return list.optJSONObject(i).optString("chnlId");
        throw new AssertionError("no channel " + channel);
    }
}
