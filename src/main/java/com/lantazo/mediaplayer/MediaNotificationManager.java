/*
 * Builds and keeps up to date the media notification and the MediaSessionCompat for the player
 * service, which also serves as the PlaybackActions that receive session commands. The constructor
 * sets up the session, and startNotification posts the first notification. After that, each
 * session callback whose action returns true calls updateNotification again. That method builds
 * the notification from the session metadata and sets the playback state. When playing, it loads
 * artwork with Glide and posts from the load callback; when paused, it posts right away. Every
 * post uses notification id 1515, and stopNotification releases the session and cancels all of the
 * app's notifications.
 */
package com.lantazo.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

public class MediaNotificationManager {

    /**
     * Holds the same object as actions; it is used for the current media, the live-stream check,
     * the player and resources.
     */
    private RingExoPlayerService playerService;
    private NotificationManager notificationManager;
    private MediaSessionCompat mediaSession;
    private PlaybackActions actions;
    private Bundle extras;
    /**
     * Created when this object is constructed, so it runs on that thread's looper; it only carries
     * the delayed repost, and that repost is removed before each new one is scheduled.
     */
    final Handler handler = new Handler();
    private static String logTag = "MediaNotificationManager";

    /**
     * Any exception during setup is logged and swallowed. If that happens, fields set after the
     * failing step, such as mediaSession, stay null.
     */
    public MediaNotificationManager(RingExoPlayerService playerService, Bundle extras) {
        try {
            this.playerService = playerService;
            // The service doubles as the PlaybackActions implementation that MediaSessionCallback
            // delegates to.
            this.actions = playerService;
            this.extras = extras;
            this.notificationManager = getNotificationManager();
            setupMediaSession();
            int backGroundColor = ContextCompat.getColor(playerService, R.color.ring_id_with_fifty_percent_transparent);
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    /**
     * The order of the actions matters, because MediaStyle's compact view picks buttons by index.
     * A normal item gets Previous, Pause/Play and Next at indices 0, 1 and 2. A live stream gets
     * Pause/Play and Stop at indices 0 and 1. A true dismiss shows Play, meaning playback is
     * paused, and false shows Pause.
     */
    private void addActions(NotificationCompat.Builder builder, boolean dismiss) {
        Intent intent_prev = new Intent("com.lantazo.ring.ExoPlayer.previous"),
                intent_stop = new Intent("com.lantazo.ring.ExoPlayer.finish"),
                intent_pause = new Intent("com.lantazo.ring.ExoPlayer.pause"),
                intent_next = new Intent("com.lantazo.ring.ExoPlayer.next"),
                intent_play = new Intent("com.lantazo.ring.ExoPlayer.play");

        if (!playerService.isMediaLiveStream()) {
            // Every action uses request code 0. The broadcasts stay separate PendingIntents only
            // because their Intent actions differ.
            builder.addAction(R.drawable.player_rewind_selector, "Previous", PendingIntent.getBroadcast(App.getContext().getApplicationContext(), 0, intent_prev, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (!dismiss) {
            builder.addAction(R.drawable.player_pause_selector, "Pause", PendingIntent.getBroadcast(App.getContext().getApplicationContext(), 0, intent_pause, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            builder.addAction(R.drawable.player_play_selector, "Play", PendingIntent.getBroadcast(App.getContext().getApplicationContext(), 0, intent_play, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (!playerService.isMediaLiveStream()) {
            builder.addAction(R.drawable.player_forward_selector, "Next", PendingIntent.getBroadcast(App.getContext().getApplicationContext(), 0, intent_next, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (playerService.isMediaLiveStream()) {
            builder.addAction(R.drawable.player_stop_selector, "Stop", PendingIntent.getBroadcast(App.getContext().getApplicationContext(), 0, intent_stop, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * A timestamp is used as the action so each call builds an Intent that differs from earlier
     * ones. The incoming extras are copied before the service marker is added, so the caller's
     * Bundle is left unchanged.
     */
    private PendingIntent createContentIntent(Bundle extra, int requestCode) {
        Intent openUI = new Intent(App.getContext(), RingExoPlayerActivity.class);
        openUI.setAction(Long.toString(System.currentTimeMillis()));
        Bundle extraToSend = new Bundle(extra);
        extraToSend.putBoolean("is_intent_from_service", true);
        openUI.putExtras(extraToSend);
        return PendingIntent.getActivity(App.getContext(), requestCode,
                openUI, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Routes media-button and transport-control commands to PlaybackActions. The notification is
     * rebuilt only when the action reports success. onStop ignores the result and does not touch
     * the notification.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {

            // Change playback state to pause
            ShareHelper.errorLog(logTag, "MediaSession Pause");
            if (actions.pauseMedia()) {
                updateNotification();
            }
        }

        @Override
        public void onPlay() {

            // Change playback state to play
            ShareHelper.errorLog(logTag, "MediaSession Play");
            if (actions.playMedia()) {
                updateNotification();
            }
        }

        @Override
        public void onSkipToNext() {

            ShareHelper.errorLog(logTag, "MediaSession Next");
            if (actions.playNextMedia()) {
                updateNotification();
            }
        }

        @Override
        public void onSkipToPrevious() {

            ShareHelper.errorLog(logTag, "MediaSession Prev");
            if (actions.playPreviousMedia()) {
                updateNotification();
            }
        }

        @Override
        public void onStop() {
            actions.stopMedia();
        }
    }

    /**
     * Keeps the session's current metadata, which may already hold artwork, unless the current
     * media has a non-empty id that differs from the stored one. For example, a stored id "A" and
     * a current id "B" make it rebuild. An empty current id keeps whatever is stored. A rebuilt
     * entry holds only the id, title and artist, with no bitmap.
     */
    private MediaMetadataCompat buildMediaMetadata() {

        MediaDTO curMediaDTO = playerService.getCurrentMediaDTO();

        MediaMetadataCompat metaData = mediaSession.getController().getMetadata();
        if (metaData != null) {
            ShareHelper.errorLog(logTag, "mediaId " + curMediaDTO.getMediaId() + " metaDataId " + metaData.getDescription().getMediaId());
        }

        // The session's metadata is reused only while it still belongs to the current media
        if (metaData != null && (metaData != null && !TextUtils.isEmpty(curMediaDTO.getMediaId())
                && !curMediaDTO.getMediaId().equals(metaData.getDescription().getMediaId()))) {
            metaData = null;
        }

        if (metaData == null) {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, curMediaDTO.getMediaId())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, curMediaDTO.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, curMediaDTO.getArtist());
            metaData = metadataBuilder.build();

        }
        return metaData;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private MediaDTO getCurrentMedia() {
        if (playerService != null) {
            return playerService.getCurrentMediaDTO();
        }
        // Fallback used when no service is set, so callers always get a non-null MediaDTO.
        return new MediaDTO(1);
    }

    /**
     * Metadata must be set here before any notification is built, because
     * generateNotificationBuilder reads the description from getMetadata(). The content intent
     * registered as the session activity becomes the notification's tap action.
     */
    private void setupMediaSession() {

        mediaSession = new MediaSessionCompat(playerService, logTag);
        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setActive(true);
        mediaSession.setMetadata(buildMediaMetadata());
        mediaSession.setSessionActivity(createContentIntent(extras, 1515));

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Starts in the playing state; updateNotification later corrects it from the player's
        // playWhenReady.
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Asynchronous: the notification is posted from one of the two callbacks, not from this
     * method. A failed load falls back to the no_image resource so a notification is still posted.
     */
    private void loadArtwork(final NotificationCompat.Builder builder) {
        com.bumptech.glide.BitmapTypeRequest<String> target = com.bumptech.glide.Glide.with(playerService)
                .load(getCurrentMedia().getThumbImageUrlWithPrefix())
                .asBitmap();
        target.placeholder(R.drawable.no_image);
        target.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ShareHelper.errorLog(logTag, " NotifiatinBitmap onLoadFailed  imgURL " + getCurrentMedia().getThumbImageUrlWithPrefix());
                Bitmap icon = BitmapFactory.decodeResource(playerService.getResources(), R.drawable.no_image);
                postNotificationWithBitmap(builder, icon);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                ShareHelper.errorLog(logTag, " NotifiatinBitmap " + bitmap + " imgURL " + getCurrentMedia().getThumbImageUrlWithPrefix());
                postNotificationWithBitmap(builder, bitmap);

            }
        });

    }

    /**
     * Play, pause, skip and stop actions are advertised. Position is unknown and speed is 0. Metadata is refreshed
     * with every state change.
     */
    private void updatePlaybackState(int state) {
        PlaybackStateCompat.Builder playbackStatebuilder = new PlaybackStateCompat.Builder();
        playbackStatebuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP);
        playbackStatebuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mediaSession.setPlaybackState(playbackStatebuilder.build());
        // Because buildMediaMetadata keeps matching metadata, artwork stored earlier by
        // postNotificationWithBitmap survives state changes for the same media.
        mediaSession.setMetadata(buildMediaMetadata());
    }

    /**
     * Does nothing without a service. The compact-view indices passed to MediaStyle line up with
     * the button order that addActions produces for the live and non-live cases.
     */
    private void updateNotification() {
        if (playerService != null) {
            NotificationCompat.Builder builder = generateNotificationBuilder(App.getContext(), mediaSession);

            if (builder == null) {
                return;
            }
            if (playerService.isMediaLiveStream()) {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1)
                        .setMediaSession(mediaSession.getSessionToken()));

            } else {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setMediaSession(mediaSession.getSessionToken()));

            }

            // A missing player counts as paused. The playing path defers posting to loadArtwork;
            // the paused path posts immediately with the bitmap already held in metadata.
            if (playerService.getPlayer() != null && playerService.getPlayer().getPlayWhenReady()) {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                addActions(builder, false);
                loadArtwork(builder);
            } else if (builder != null) {
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                addActions(builder, true);
                getNotificationManager().notify(1515, builder.build());
            }
        }
    }

    /**
     * Copies the existing session metadata when there is any, so the media id is kept. It then
     * overwrites title, subtitle and both bitmap keys with the current media's values and stores
     * the result back on the session.
     */
    private void postNotificationWithBitmap(NotificationCompat.Builder builder, Bitmap bitmap) {
        MediaMetadataCompat metaData = mediaSession.getController().getMetadata();
        MediaMetadataCompat.Builder metadataBuilder = null;

        if (metaData != null) {
            metadataBuilder = new MediaMetadataCompat.Builder(mediaSession.getController().getMetadata());
        } else {
            metadataBuilder = new MediaMetadataCompat.Builder();
        }

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, getCurrentMedia().getTitle());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, getCurrentMedia().getArtist());

        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);

        mediaSession.setMetadata(metadataBuilder.build());

        ShareHelper.errorLog(logTag, " NotifiatinBitmap builder" + builder + " Bitmap " + bitmap);
        if (builder != null) {
            builder.setLargeIcon(bitmap);
            // metaData is the snapshot read before setMetadata, so the title and subtitle shown
            // here come from the metadata as it was on entry.
            builder.setContentTitle(metaData.getDescription().getTitle());
            builder.setContentText(metaData.getDescription().getSubtitle());
            getNotificationManager().notify(1515, builder.build());
            try {
                if (handler != null) {
                    // Dropping pending callbacks first keeps at most one delayed repost queued,
                    // even when artwork loads finish in quick succession.
                    handler.removeCallbacksAndMessages(null);
                    // Post the notification once more shortly after the first one
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getNotificationManager().notify(1515, builder.build());
                        }
                    }, 400);
                }
            } catch (Exception e) {
                ShareHelper.errorLog(logTag, e.toString());
            }
        }

    }

    /**
     * Reads title, subtitle and icon from the given session's metadata, which must already be set,
     * and uses no_image when no icon bitmap is stored. The tap intent is always taken from this
     * object's own session, whatever session is passed in.
     */
    public NotificationCompat.Builder generateNotificationBuilder(Context context, MediaSessionCompat mediaSession) {
        String CHANNEL_ID = context.getString(R.string.notification_media_play_id);
        MediaDescriptionCompat description = mediaSession.getController().getMetadata().getDescription();
        Bitmap art = description.getIconBitmap();
        if (art == null) {
            art = BitmapFactory.decodeResource(playerService.getResources(), R.drawable.no_image);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Channels exist only from Android O on. The channel is created once with low importance,
        // and an existing channel with this id is reused as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = playerService.getResources().getString(R.string.app_name);

            NotificationChannel mNotificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                mNotificationChannel.setDescription(name);


                // The description keeps the app name, while the user-visible channel name is
                // replaced by the media-play string before the channel is created.
                name = playerService.getResources().getString(R.string.notification_media_play);
                mNotificationChannel.setName(name);
                notificationManager.createNotificationChannel(mNotificationChannel);
            }

            builder.setContentTitle(description.getTitle())
                    .setSmallIcon(R.drawable.no_image)
                    .setContentText(description.getSubtitle())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setOnlyAlertOnce(true)
                    .setLargeIcon(art)
                    .setOngoing(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(this.mediaSession.getController().getSessionActivity());
        } else {

            // On older versions setWhen(0) is set, and no defaults or alert-once flag are applied.
            builder.setWhen(0)
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setOngoing(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.no_image)
                    .setLargeIcon(art)
                    .setContentIntent(this.mediaSession.getController().getSessionActivity());
        }
        return builder;
    }


    /**
     * Commands sent through these controls go to MediaSessionCallback, just like media buttons and
     * notification controls.
     */
    public MediaControllerCompat.TransportControls getTransPortControl() {
        return mediaSession.getController().getTransportControls();
    }

    /**
     * Public entry point; it posts the notification according to the player's current play state.
     */
    public void startNotification() {
        updateNotification();
    }

    /**
     * The session is released and never recreated in this class, so the instance is not meant to
     * be used again afterwards. cancelAll removes every notification posted through this manager,
     * not only id 1515.
     */
    public void stopNotification() {

        if (mediaSession != null) {
            mediaSession.release();
        }

        // Stops a pending delayed repost from bringing the notification back after it has been
        // cancelled.
        handler.removeCallbacksAndMessages(null);
        getNotificationManager().cancelAll();
        ShareHelper.errorLog(logTag, " stopNotification " + playerService);
    }

    /**
     * Implemented by the player service. For play, pause, next and previous, the boolean result
     * decides whether MediaSessionCallback refreshes the notification.
     */
    public interface PlaybackActions {

        boolean playMedia();

        boolean pauseMedia();

        boolean stopMedia();

        boolean playNextMedia();

        boolean playPreviousMedia();

    }
}
