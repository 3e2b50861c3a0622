package jobs.media;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import com.lantazo.channel.ui.activity.ChannelDiscoverActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J073: channels made by other accounts (their pages, 311) show on the channel discover screen:
 * among the featured (2030) and the most viewed (2020), and a search by name (2032) finds one.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J073DiscoverChannelsTest {
    @Rule public SignedIn me = new SignedIn("J073");

    @Test
    public void discoverAndSearchChannels() throws Exception {
        Other.framesByClock();
        try (Other cook = Other.join(me.server, "Cook"); Other gardener = Other.join(me.server, "Gardener")) {
            cook.createPage("Tasty TV");
            gardener.createPage("Green Fingers");
            me.home.startActivity(new Intent(me.home, ChannelDiscoverActivity.class));
            Activity discover = me.launcher.untilShown(ChannelDiscoverActivity.class.getName(), 10000);
            me.launcher.until("the featured channels", 15000, () -> discover.findViewById(R.id.featured_nearest_rv) != null
                    && Other.texts(discover.findViewById(R.id.featured_nearest_rv)).containsAll(java.util.Arrays.asList("Tasty TV", "Green Fingers")));
            me.launcher.until("the most viewed channels", 15000, () -> Other.texts(discover.findViewById(R.id.most_viewed_rv)).contains("Green Fingers"));

            discover.findViewById(R.id.show_search_layout).performClick();
            ((SearchView) discover.findViewById(R.id.liveListSearchView)).setQuery("tasty", true);
            me.launcher.until("the channel found by name", 15000, () -> Other.texts(discover.findViewById(R.id.live_search_streamers_rv)).contains("Tasty TV")
                    && !Other.texts(discover.findViewById(R.id.live_search_streamers_rv)).contains("Green Fingers"));
        }
    }
}
