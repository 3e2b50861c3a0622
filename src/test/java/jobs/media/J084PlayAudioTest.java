package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerManager;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.AudioPlayer.AudioPlayerService;
import com.lantazo.ring.AudioPlayer.RingAudioPlayerActivity;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J084: after a video played (found by the media search), the audio player screen hands two songs
 * to its background service (the START intent, which reaches the service by its intent filter),
 * which prepares the platform player with the first song's stream on the audio server (a file
 * another account uploaded) and plays it once prepared (Robolectric's player stands in for the
 * codec), in the foreground with a notification that names the song. "Next" plays the second
 * song, and the headset's pause key (MediaButtonReceiver) pauses it. The play button resumes it, and
 * after a player error (the player reset) plays the song again. No screen of the app opens
 * the player (only the service's own notification does), so the test starts it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = J084PlayAudioTest.Services.class)
public class J084PlayAudioTest {
    @Rule public SignedIn me = new SignedIn("J084").first(jobs.feed.Routes::ownPost);

    @Test
    public void playSongsInTheBackground() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            ArrayList<MediaDTO> list = new ArrayList<>();
            String[] urls = new String[2];
            String[] titles = {"Fog Horn", "Pier Lights"};
            for (int i = 0; i < 2; i++) {
                String path = Other.upload(me.server, new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) i}, false);
                String id = band.addMedia("Harbour Nights", 1, titles[i], "Blue Harbour", path).getString("cntntId");
                list.add(MediaRequests.processMediaContentJSON(band.call(262, new JSONObject().put("cntntId", id))));
                urls[i] = ServerUrls.getAudioServerBaseUrl() + path;
            }
            // a video played before, as a person may: found by the media search, opened in the player
            String video = Other.upload(me.server, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}, true);
            band.addMedia("Harbour Videos", 2, "Harbour Film", "Blue Harbour", video);
            Activity search = Other.mediaSearch(me);
            Other.searchFor(me.launcher, search, "harbour film");
            me.launcher.until("the video in the results", 10000,
                    () -> Other.inRow(search.findViewById(R.id.search_recyclerView), "Harbour Film", R.id.media_search_SingleItemRL) != null);
            me.launcher.tap(Other.inRow(search.findViewById(R.id.search_recyclerView), "Harbour Film", R.id.media_search_SingleItemRL));
            Activity film = me.launcher.untilShown("com.lantazo.mediaplayer.player.ui.activity.ExoPlayerContainerActivity", 10000);
            me.launcher.until("the video prepared", 10000, () -> ExoPlayerManager.getInstance().getPlayer().getCurrentMediaItem() != null);
            film.onBackPressed();   // the device's back key
            me.launcher.untilShown(search.getClass().getName(), 10000);

            ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(me.home, AudioPlayerService.class), service.get().onBind(new Intent()));
            Services.player = service;

            // no screen of the app opens the player (only the service's own notification does)
            me.home.startActivity(new Intent(me.home, RingAudioPlayerActivity.class).putExtra("media_list", list)
                    .putExtra("media_list_position", 0).putExtra("utid", band.utId));
            Activity player = me.launcher.untilShown(RingAudioPlayerActivity.class.getName(), 10000);

            me.launcher.until("the first song playing", 10000, () -> playing(service, urls[0]));
            // it plays in the foreground, its notification naming the song
            assertEquals("Fog Horn", String.valueOf(shadowOf(service.get()).getLastForegroundNotification().extras
                    .getCharSequence(android.app.Notification.EXTRA_TITLE)));
            TextView song = player.findViewById(R.id.textSongName);
            me.launcher.until("the song's name", 10000, () -> song.isShown() && song.getText().toString().equals("Fog Horn"));

            me.launcher.tap(player.findViewById(R.id.media_controller_next));
            me.launcher.until("the second song playing", 10000, () -> playing(service, urls[1]));
            me.launcher.until("the second song's name", 10000, () -> song.getText().toString().equals("Pier Lights"));
            assertEquals(player, me.launcher.current());

            // the headset's pause key: the receiver asks the service to pause
            Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
            RuntimeEnvironment.getApplication().sendBroadcast(key);
            me.launcher.until("the pause asked of the service", 10000, () -> started(PAUSE) != null);
            assertEquals(new ComponentName(me.home, AudioPlayerService.class), started(PAUSE).getComponent());
            me.launcher.until("the song paused", 10000,
                    () -> shadowOf(platform(service)).getState() == ShadowMediaPlayer.State.PAUSED);

            // the play button resumes it; after a player error (the player is reset) it plays the song again
            me.launcher.tap(player.findViewById(R.id.media_controller_pause));
            me.launcher.until("the song playing again", 10000, () -> playing(service, urls[1]));
            shadowOf(platform(service)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            me.launcher.tap(player.findViewById(R.id.media_controller_pause));
            me.launcher.until("the song playing after the error", 10000, () -> playing(service, urls[1]));
        }
    }

    private static final String PAUSE = "com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PAUSE";

    /** The intent with this action that the app started a service with (null when none). */
    private static Intent started(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            if (action.equals(i.getAction()))
                return i;
        return null;
    }

    /**
     * The system's part for the player's service (built by the test): a start the app asks for
     * reaches the service its intent resolves to by the manifest, at once, before the callback of
     * the bind that follows it, as on a device.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {
        static ServiceController<AudioPlayerService> player;
        private static int starts;

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName asked = super.startService(intent);
            ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (player != null && to != null && AudioPlayerService.class.getName().equals(to.serviceInfo.name))
                player.withIntent(intent).startCommand(0, ++starts);
            return asked;
        }
    }

    private static boolean playing(ServiceController<AudioPlayerService> service, String url) {
        MediaPlayer p = platform(service);
        return p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(url).equals(shadowOf(p).getDataSource());
    }

    private static MediaPlayer platform(ServiceController<AudioPlayerService> service) {
        try {
            java.lang.reflect.Field f = AudioPlayerService.class.getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(service.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
