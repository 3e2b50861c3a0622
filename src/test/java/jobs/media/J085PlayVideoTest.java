package jobs.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;


import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J085: a video found by search (its row naming its album) opens in the player screen, which
 * prepares the app's ExoPlayer with the video's stream on the video server, a file the other
 * account uploaded (no codec here: the test stops at the prepared player and its media).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J085PlayVideoTest {
    @Rule public SignedIn me = new SignedIn("J085").first(jobs.feed.Routes::ownPost);

    @Test
    public void playAVideo() throws Exception {
        Other.framesByClock();
        try (Other crew = Other.join(me.server, "Boat Crew")) {
            String path = Other.upload(me.server, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}, true);
            crew.addMedia("Sea Trips", 2, "Boat Race", "Boat Crew", path);
            Activity search = Other.mediaSearch(me);
            Other.searchFor(me.launcher, search, "boat race");
            me.launcher.until("the video in the results", 10000,
                    () -> Other.inRow(search.findViewById(R.id.search_recyclerView), "Boat Race", R.id.media_search_SingleItemRL) != null
                            && Other.shows(search, R.id.search_recyclerView, "Boat Race", "Album: Sea Trips"));
            me.launcher.tap(Other.inRow(search.findViewById(R.id.search_recyclerView), "Boat Race", R.id.media_search_SingleItemRL));

            me.launcher.untilShown("com.lantazo.mediaplayer.player.ui.activity.ExoPlayerContainerActivity", 10000);
            String url = ServerUrls.getVodResServerBaseUrl() + path;
            me.launcher.until("the player prepared with the video", 10000, () -> {
                SimpleExoPlayer player = ExoPlayerManager.getInstance().getPlayer();
                // prepared: loading, or stopped by the few bytes that are no real video
                return player.getCurrentMediaItem() != null && (player.getPlaybackState() != SimpleExoPlayer.STATE_IDLE || player.getPlayerError() != null)
                        && url.equals(player.getCurrentMediaItem().playbackProperties.uri.toString());
            });
        }
    }
}
