package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerManager;
import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerOverlayService;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import start.AppTestRunner;
import start.Launcher;
import start.SignedIn;

/**
 * J085: a playing video left with the home key goes on in the floating player; a tap toggles its
 * open and stop buttons, and the player keeps the floating player's width once they are hidden,
 * by a second tap or by their timeout.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J085OverlayWidthTest {
    @Rule public SignedIn me = new SignedIn("J085").first(jobs.feed.Routes::ownPost);

    @Test
    public void floatingPlayerKeepsItsWidth() throws Exception {
        Other.framesByClock();
        try (Other crew = Other.join(me.server, "Boat Crew")) {
            String path = Other.upload(me.server, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}, true);
            crew.addMedia("Sea Trips", 2, "Boat Race", "Boat Crew", path);
            Activity search = Other.mediaSearch(me);
            Other.searchFor(me.launcher, search, "boat race");
            me.launcher.until("the video in the results", 10000,
                    () -> Other.inRow(search.findViewById(R.id.search_recyclerView), "Boat Race", R.id.media_search_SingleItemRL) != null);
            me.launcher.tap(Other.inRow(search.findViewById(R.id.search_recyclerView), "Boat Race", R.id.media_search_SingleItemRL));
            Activity screen = me.launcher.untilShown("com.lantazo.mediaplayer.player.ui.activity.ExoPlayerContainerActivity", 10000);
            me.launcher.until("the player prepared with the video", 10000, () -> {
                SimpleExoPlayer player = ExoPlayerManager.getInstance().getPlayer();
                return player.getCurrentMediaItem() != null && player.getPlayWhenReady();
            });

            // overlays allowed; the home key
            ShadowSettings.setCanDrawOverlays(true);
            InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(screen);
            Intent started = Launcher.nextAppService();
            assertNotNull(started);
            assertEquals(ExoPlayerOverlayService.class.getName(), started.getComponent().getClassName());
            // the system's part: the service made and started as the screen asks
            ServiceController<ExoPlayerOverlayService> overlay = Robolectric.buildService(ExoPlayerOverlayService.class, started).create().startCommand(0, 1);
            me.launcher.run(500);

            View playerView = ExoPlayerManager.getInstance().getPlayerView();
            View container = (View) playerView.getParent();
            View open = container.getRootView().findViewById(R.id.openActivityBtn);
            int width = ExoPlayerManager.getInstance().getOverlayVideoWidth();
            assertEquals(width, container.getLayoutParams().width);

            // a tap hides the buttons shown at the start
            quickTap(playerView);
            me.launcher.until("the buttons hidden by the tap", 5000, () -> open.getVisibility() == View.GONE);
            assertEquals(width, container.getLayoutParams().width);

            // a tap shows them; they hide by themselves after 3 s
            quickTap(playerView);
            me.launcher.until("the buttons shown", 5000, () -> open.getVisibility() == View.VISIBLE);
            me.launcher.until("the buttons hidden by their timeout", 10000, () -> open.getVisibility() == View.GONE);
            assertEquals(width, container.getLayoutParams().width);
            overlay.destroy();
        }
    }

    /** A short tap (well under the 150 ms the floating player counts as a tap) at the view's middle. */
    private static void quickTap(View v) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
