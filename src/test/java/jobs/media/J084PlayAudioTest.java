package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.AudioPlayer.AudioPlayerService;
import com.lantazo.ring.AudioPlayer.RingAudioPlayerActivity;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.utils.ServerUrls;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J084: the audio player screen hands the song to its background service (the START intent),
 * which prepares the platform player with the song's stream on the audio server (a file another
 * account uploaded) and plays it once prepared (Robolectric's player stands in for the codec), in
 * the foreground with a notification that names the song.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J084PlayAudioTest {
    @Rule public SignedIn me = new SignedIn("J084");

    @Test
    public void playASongInTheBackground() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            String path = Other.upload(me.server, new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0}, false);
            String id = band.addMedia("Harbour Nights", 1, "Fog Horn", "Blue Harbour", path).getString("cntntId");
            MediaDTO song = MediaRequests.processMediaContentJSON(band.call(262, new JSONObject().put("cntntId", id)));
            String url = ServerUrls.getAudioServerBaseUrl() + path;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 200));
            ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(me.home, AudioPlayerService.class), service.get().onBind(new Intent()));

            ArrayList<MediaDTO> list = new ArrayList<>();
            list.add(song);
            me.home.startActivity(new Intent(me.home, RingAudioPlayerActivity.class).putExtra("media_list", list)
                    .putExtra("media_list_position", 0).putExtra("utid", band.utId));
            Activity player = me.launcher.untilShown(RingAudioPlayerActivity.class.getName(), 10000);
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.START", start.getAction());
            service.withIntent(start).startCommand(0, 1);

            MediaPlayer platform = (MediaPlayer) field(service.get(), "mediaPlayer");
            me.launcher.until("the song playing", 10000, () -> shadowOf(platform).getState() == ShadowMediaPlayer.State.STARTED);
            assertEquals(DataSource.toDataSource(url), shadowOf(platform).getDataSource());
            // it plays in the foreground, its notification naming the song
            me.launcher.until("the player's notification", 10000, () -> shadowOf(service.get()).getLastForegroundNotification() != null);
            assertEquals("Fog Horn", String.valueOf(shadowOf(service.get()).getLastForegroundNotification().extras
                    .getCharSequence(android.app.Notification.EXTRA_TITLE)));
            // the screen, bound to the service, names the song
            me.launcher.until("the song's name", 10000, () -> Other.texts(player.getWindow().getDecorView()).contains("Fog Horn"));
        }
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
