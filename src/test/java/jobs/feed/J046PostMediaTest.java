package jobs.feed;


import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lantazo.mediaplayer.player.ui.activity.ExoPlayerContainerActivity;
import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerManager;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J046 (songs and videos from a post): a friend's post of two songs (177 with an audio album)
 * shows both on their wall (found through Home's search); tapping the second opens the player
 * screen (ExoPlayerContainerActivity) with the post's songs, and the app's player takes that
 * song's stream (no codec here: the test stops at the prepared player). Back on the wall, the
 * picture of the friend's video post opens the player with the video.
 */
public class J046PostMediaTest extends FeedJob {

    @Test
    public void aSongAndAVideoOfPostsOpenThePlayer() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904611", "Rumana Haque"); Member self = self()) {
            self.befriend(friend);
            JSONArray songs = new JSONArray();
            for (String title : new String[]{"Boatman's Call", "Rain on Tin"})
                songs.put(new JSONObject().put("strmURL", "cloud/" + title.replaceAll("\\W", "_") + ".mp3").put("thmbURL", "").put("drtn", 200).put("ttl", title).put("artst", "Rumana"));
            friend.call(177, new JSONObject().put("sts", "Our boat race").put("fdTyp", 8).put("fpvc", 25).put("albmDtls", new JSONObject().put("mdaT", 2)
                    .put("mdaLst", new JSONArray().put(new JSONObject().put("strmURL", "cloud/boat-race.mp4").put("thmbURL", "").put("drtn", 95).put("ttl", "Boat race")))));
            friend.call(177, new JSONObject().put("sts", "Two songs for the rainy season").put("fdTyp", 5).put("fpvc", 25)
                    .put("albmDtls", new JSONObject().put("mdaT", 1).put("albn", "Monsoon").put("mdaLst", songs)));
            me.signIn();
            android.app.Activity feeds = Routes.wall(me, "Rumana Haque", "Two songs for the rainy season");
            me.launcher.until("the song post", 15000, () -> Ui.shows(feeds, "Two songs for the rainy season") && Ui.shows(feeds, "Rain on Tin"));
            me.launcher.tap(Ui.text(feeds.getWindow().getDecorView(), "Rain on Tin"));

            ExoPlayerContainerActivity player = me.launcher.untilShown(ExoPlayerContainerActivity.class.getName(), 10000);
            me.launcher.until("the player prepared with the song", 10000, () -> {
                SimpleExoPlayer p = ExoPlayerManager.getInstance().getPlayer();
                return p != null && p.getCurrentMediaItem() != null && p.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("cloud/Rain_on_Tin.mp3");
            });
            me.launcher.until("the post's songs", 10000, () -> Ui.shows(player, "Rain on Tin") && Ui.shows(player, "Boatman's Call"));

            me.launcher.tap(player.findViewById(R.id.back_img));
            me.launcher.untilShown(feeds.getClass().getName(), 10000);
            Ui.scrollTo(me.launcher, feeds, feeds.findViewById(R.id.rvfeedList), "Our boat race");
            me.launcher.until("the video's picture", 10000, () -> Ui.row(feeds, "Our boat race") != null
                    && Ui.onScreen(Ui.row(feeds, "Our boat race").findViewById(R.id.bookSingleVideo)));
            me.launcher.tap(Ui.row(feeds, "Our boat race").findViewById(R.id.bookSingleVideo));
            ExoPlayerContainerActivity videoPlayer = me.launcher.untilShown(ExoPlayerContainerActivity.class.getName(), 10000);
            me.launcher.until("the player prepared with the video", 10000, () -> {
                SimpleExoPlayer p = ExoPlayerManager.getInstance().getPlayer();
                return p != null && p.getCurrentMediaItem() != null && p.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("cloud/boat-race.mp4");
            });
            me.launcher.until("the video's title", 10000, () -> Ui.shows(videoPlayer, "Boat race"));
        }
    }
}
