package jobs.media;

import android.app.Activity;

import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J081: the music hub opens on its media feed, whose trending row (308) shows the songs another
 * account put into its album.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J081MediaHubTest {
    @Rule public SignedIn me = new SignedIn("J081");

    @Test
    public void theHubShowsTrendingMedia() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Summer Hits", 1, "Tide Song", "Blue Harbour", "cloud/tide.mp3");
            band.addMedia("Summer Hits", 1, "Pier Lights", "Blue Harbour", "cloud/pier.mp3");
            MediaMainActivity.startMusicActivity(me.home);
            Activity hub = me.launcher.untilShown(MediaMainActivity.class.getName(), 10000);
            me.launcher.until("the trending songs on the media feed", 15000, () -> hub.findViewById(R.id.feed_dynamic_item_recylerView) != null
                    && Other.texts(hub.findViewById(R.id.feed_dynamic_item_recylerView)).containsAll(Arrays.asList("Tide Song", "Pier Lights")));
        }
    }
}
