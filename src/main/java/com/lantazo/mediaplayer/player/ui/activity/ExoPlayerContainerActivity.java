/*
 * The static starters fill in the extras and send the intent, adding a new-task flag when the
 * caller is not an activity. onCreate builds a vertical layout in code from three containers with
 * generated ids, listens to the shared view model's click events, and on first creation adds the
 * header, player and list fragments, each with its own copy of the extras. On recreation the
 * fragment manager restores the fragments itself. onUserLeaveHint checks the shared
 * ExoPlayerManager player and, if it is set to play, starts the overlay service and closes this
 * screen.
 */
package com.lantazo.mediaplayer.player.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.mediaplayer.fragment.MediaListFragment;
import com.lantazo.mediaplayer.fragment.PlayerFragment;
import com.lantazo.mediaplayer.fragment.ProfileHeaderFragment;
import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerManager;
import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerOverlayService;
import com.lantazo.mediaplayer.viewmodel.SharedPlayerViewModel;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.utils.localization.LocalizedActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The video player screen: the owner's header, the player and the list of the other videos, one
 * fragment each, sharing SharedPlayerViewModel. Opened with a list and a position, or from the
 * floating player with neither, in which case the fragments restore the media last played. Left
 * with the video playing (home key, another app) and overlays allowed, the video goes on in the
 * floating player.
 */
public class ExoPlayerContainerActivity extends LocalizedActivity {
    private static final String EXTRA_VIDEO_LIST = "extra_video_list";
    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_BASIC_PROFILE = "extra_basic_profile";
    private static final String EXTRA_IS_FROM_SERVICE = "extra_is_from_service";

    public static void startExoPlayerContainerActivity(Context context, List<MediaDTO> mediaList, BasicProfile profile, int position) {
        Intent intent = new Intent(context, ExoPlayerContainerActivity.class);
        // A list that is not Serializable is copied into an ArrayList so it can be put in the
        // intent.
        intent.putExtra(EXTRA_VIDEO_LIST, mediaList instanceof Serializable ? (Serializable) mediaList : new ArrayList<>(mediaList));
        intent.putExtra(EXTRA_BASIC_PROFILE, profile);
        intent.putExtra(EXTRA_POSITION, position);
        start(context, intent);
    }

    public static void startExoPlayerContainerActivity(Context context, boolean isFromService) {
        Intent intent = new Intent(context, ExoPlayerContainerActivity.class);
        intent.putExtra(EXTRA_IS_FROM_SERVICE, isFromService);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as a service.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The header and player containers wrap their content; the list container has height 0 and
        // weight 1, so it takes the rest of the height.
        FrameLayout header = addContainer(root, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        FrameLayout player = addContainer(root, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        FrameLayout list = addContainer(root, 0, 1);
        setContentView(root);

        // Event 1 is the header's back button.
        ViewModelProviders.of(this).get(SharedPlayerViewModel.class).getClickEvent().observe(this, event -> {
            // The null check guards the unboxing of the event when it is compared with 1.
            if (event != null && event == 1) {
                onBackPressed();
            }
        });

        // Fragments are added only on first creation; after recreation the fragment manager has
        // already restored them, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            // Both starters put extras, but an empty Bundle is used if the intent has none, so the
            // fragments always get arguments.
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            ProfileHeaderFragment headerFragment = new ProfileHeaderFragment();
            // Each fragment gets its own Bundle, so changing one fragment's arguments leaves the
            // others' untouched.
            headerFragment.setArguments(new Bundle(args));
            PlayerFragment playerFragment = new PlayerFragment();
            playerFragment.setArguments(new Bundle(args));
            MediaListFragment listFragment = new MediaListFragment();
            listFragment.setArguments(new Bundle(args));
            getSupportFragmentManager().beginTransaction()
                    .add(header.getId(), headerFragment)
                    .add(player.getId(), playerFragment)
                    .add(list.getId(), listFragment)
                    .commit();
        }
    }

    private FrameLayout addContainer(LinearLayout root, int height, float weight) {
        FrameLayout container = new FrameLayout(this);
        // Fragments are added by container id, so each container needs a unique id.
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, weight));
        return container;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        SimpleExoPlayer player = ExoPlayerManager.getInstance().getPlayer();
        // Below API 23 the overlay permission is granted at install time, so it is treated as
        // allowed.
        boolean canDrawOverlays = Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this);
        // The service is started only when a player exists and is set to play, overlays are
        // allowed, and the service's own flag shows it is not already running.
        if (player != null && player.getPlayWhenReady() && canDrawOverlays && !ExoPlayerOverlayService.isRunning) {
            startService(new Intent(this, ExoPlayerOverlayService.class));
            // The screen is closed once playback continues in the floating player.
            finish();
        }
    }
}
