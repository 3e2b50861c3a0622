package jobs.media;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.lantazo.live.ui.activity.LiveDiscoverActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J069: another account is live; the discover screen lists its stream among the popular ones
 * (2008), and a search by the stream's title (2010) finds it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J069DiscoverLiveTest {
    @Rule public SignedIn me = new SignedIn("J069");

    @Test
    public void discoverAndSearchLiveStreams() throws Exception {
        try (Other host = Other.join(me.server, "Rina Live")) {
            host.goLive("Evening rooftop music");
            me.home.startActivity(new Intent(me.home, LiveDiscoverActivity.class));
            Activity discover = me.launcher.untilShown(LiveDiscoverActivity.class.getName(), 10000);
            me.launcher.until("the live stream among the popular", 15000, () -> discover.findViewById(R.id.popular_live_rv) != null
                    && Other.texts(discover.findViewById(R.id.popular_live_rv)).contains("Rina Live"));

            discover.findViewById(R.id.show_search_layout).performClick();
            ((SearchView) discover.findViewById(R.id.liveListSearchView)).setQuery("rooftop", true);
            View found = discover.findViewById(R.id.live_search_streamers_rv);
            me.launcher.until("the stream found by its title", 15000, () -> Other.texts(found).contains("Rina Live"));
            assertTrue(found.isShown());
        }
    }
}
