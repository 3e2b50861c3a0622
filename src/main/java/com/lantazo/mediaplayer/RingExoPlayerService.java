/*
 * Plays items from a PlaybackQueue through one ExoMediaPlayer, either as video onto a
 * caller-supplied Surface (playMode 2, via playMedia) or as audio (playMode 1, via playAudio).
 * Clients bind through LocalBinder and hand over the queue with setMusicRetriever;
 * createRendererBuilder returns null until then, so no player is built before that call. Control
 * requests arrive from the PlaybackActions callbacks, from notification-button and headset
 * broadcasts handled by controlReceiver, and from CallReceiverHub codes. When the activity leaves
 * the foreground, activityGoingBackground posts a foreground notification and starts a short
 * Handler-driven position check. stopMedia, activityAskedToClose and onDestroy tear down the
 * player, notification, receiver and image targets.
 */
package com.lantazo.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.chat.notify.ChatNotificationHelper;
import actions.PacketQueueProcessor;
import com.google.android.exoplayer2.util.Util;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.AudioPlayer.PlaybackQueue;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.voicecall.receiver.CallReceiverHub;

public class RingExoPlayerService extends Service implements CallReceiverHub.ReceiverListener,
        MediaNotificationManager.PlaybackActions {

    /**
     * Told to stop first in stopMedia, before any teardown, so the bound client can react while
     * the player still exists.
     */
    private ServiceStateListener stateListener;
    /**
     * The only player; playAudio, playMedia and the catch blocks replace it, and stopMedia and
     * onDestroy set it to null after release.
     */
    private ExoMediaPlayer player;
    /**
     * When present, it is re-laid out on every video size change and destroyed whenever a new
     * video surface starts or the service closes.
     */
    private VideoHeader videoAdjuster;
    /**
     * Surface currently attached in video mode; released and cleared when the texture is rebuilt
     * and in activityAskedToClose.
     */
    private Surface surface;
    /**
     * Supplies the current item, its URL and its index; next and previous are allowed only while
     * the index stays within 0 to getTotalMediaCount() - 1.
     */
    public PlaybackQueue mediaPlaylist;
    /**
     * Passed with accountId to getCurrentVideoUrl each time a renderer builder is created.
     */
    private FriendsDatabaseFacade userSession;
    private String accountId;
    public boolean autoPlay = true;
    /**
     * Video width over height, swapped for 90 or 270 degree rotation; 1 when the reported height
     * is 0.
     */
    private float aspectRatio;
    private int rotation;
    private boolean isLiveStream = false;
    /**
     * Created in onStartCommand and reused by startPositionPolling; activityAskedToClose clears
     * its queue so no poll outlives the player.
     */
    private Handler handler;
    /**
     * 1 after playAudio, 2 after playMedia, 0 before either; passed to prepare and decides which
     * notification and which end-of-track path is used.
     */
    private int playMode;
    private final IBinder binder = new LocalBinder();
    /**
     * Static, so it is shared by every instance; counts how many more times the poll runnable
     * re-posts itself.
     */
    private static int remainingPollTicks;
    /**
     * PendingIntent that reopens the player activity; set in activityGoingBackground, and its
     * presence makes onDestroy call stopForeground.
     */
    public PendingIntent contentIntent;
    /**
     * Media-session notification for audio on Lollipop and later; null in video mode, on older
     * releases, and after it is stopped.
     */
    private MediaNotificationManager notificationController;
    /**
     * Static flag, true from onStartCommand until onDestroy.
     */
    public static boolean serviceRunning= false;

    /**
     * Returns false when no player exists, so the caller knows nothing was paused.
     */
    @Override
    public boolean pauseMedia() {
        if (player != null) {
            player.setPlayWhenReady(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean playMedia() {
        if (player != null) {
            player.setPlayWhenReady(true);
            return true;
        }
        return false;
    }

    /**
     * Reports true even at the end of the queue, where handlePrevNext does nothing.
     */
    @Override
    public boolean playNextMedia() {
        handlePrevNext(1);
        return true;
    }

    @Override
    public boolean playPreviousMedia() {
        handlePrevNext(0);
        return true;
    }

    /**
     * Tears down in order: listener, receiver (only audio mode registers it), notification, image
     * targets, player, then stopSelf. Clearing the Glide targets before the player keeps a late
     * image load from reposting notification 1111 after it was removed.
     */
    @Override
    public boolean stopMedia() {
        if (stateListener != null)
            stateListener.stop();

        if (playMode == 1) {
            unregisterControlReceiver(this);
        }

        if (lollipop()) {
            if (notificationController != null) {
                notificationController.stopNotification();
                notificationController = null;
            }
        } else {
            stopForeground(true);
        }

        if (albumArtTarget != null) {
            com.bumptech.glide.Glide.clear(albumArtTarget);
            albumArtTarget = null;
        }

        if (bigAlbumArtTarget != null) {
            com.bumptech.glide.Glide.clear(bigAlbumArtTarget);
            bigAlbumArtTarget = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
        stopSelf();
        return true;
    }

    /**
     * Codes 11, 420 and 425 pause, 421 resumes, and 423 removes the audio notification, stops the
     * service and sends 6017 to PacketQueueProcessor; any other code is ignored. For 423 the
     * player itself is released later in onDestroy.
     */
    @Override
    public void receiverCallBack(int type) {
        switch (type) {
            case 11:
            case 420:
            case 425:
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                break;
            case 421:
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
                break;
            case 423:
                if (playMode == 1) {
					if (lollipop()) {
						if (notificationController != null) {
							notificationController.stopNotification();
						}
					} else {
						stopForeground(true);
					}
                }
                stopSelf();
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6017, null);
                break;

        }
    }

    /**
     * Needs setMusicRetriever to have run, since it dereferences the queue directly.
     */
    public MediaDTO getCurrentMediaDTO() {
        return mediaPlaylist.getCurrentMedia();
    }

    public interface ServiceStateListener {
        void stop();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getRotation() {
        return rotation;
    }

    public ExoMediaPlayer getPlayer() {
        return player;
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getPlayBackState() {
        if (player != null) {
            return player.getPlaybackState();
        }
        return 0;
    }

    /**
     * Joins CallReceiverHub on every start request, so pause and resume codes reach this service.
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CallReceiverHub.getInstance().addReceiverListener(this);
        serviceRunning = true;
        handler = new Handler();
        return START_NOT_STICKY;
    }

    public boolean lollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Registered only from playAudio. stopMedia unregisters it in playMode 1; onDestroy always does.
     */
    private void registerControlReceiver(Context context) {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.lantazo.ring.ExoPlayer.finish");
        itFilter.addAction("com.lantazo.ring.ExoPlayer.next");
        itFilter.addAction("com.lantazo.ring.ExoPlayer.pause");
        itFilter.addAction("com.lantazo.ring.ExoPlayer.previous");
        itFilter.addAction("com.lantazo.ring.ExoPlayer.play");
        itFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        itFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
        registerReceiver(controlReceiver, itFilter);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; swallowing that lets
     * playAudio, stopMedia and onDestroy call this unconditionally.
     */
    private void unregisterControlReceiver(Context context) {
        try {
            if (controlReceiver != null) {
                unregisterReceiver(controlReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Play, pause, next and previous go through the media-session transport controls when a
     * controller exists, otherwise directly to the player. Headset unplug and Bluetooth disconnect
     * pause only a ready player; other states are left alone.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lantazo.ring.ExoPlayer.play")) {
                resumePlayback();
            } else if (intent.getAction().equals("com.lantazo.ring.ExoPlayer.pause")) {
                pausePlayback();
            } else if (intent.getAction().equals("com.lantazo.ring.ExoPlayer.next")) {
                skipToNext2();
            } else if (intent.getAction().equals("com.lantazo.ring.ExoPlayer.previous")) {
                skipToPrevious2();
            } else if (intent.getAction().equals("com.lantazo.ring.ExoPlayer.finish")) {
                // Without a controller (pre-Lollipop) the service stops directly. The finish
                // button is wired only in the notification built by updateNotification.
                if (notificationController != null) {
                    notificationController.getTransPortControl().stop();
                } else {
                    stopMedia();
                }
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The plug broadcast's "state" extra is 0 on unplug; -1 when the extra is missing,
                // which is ignored.
                int state = intent.getIntExtra("state", -1);
                if (state == 0 && player != null) {
                    // 4: player is ready
                    if (player.getPlaybackState() == 4) {
                        player.setPlayWhenReady(false);
                    }
                }
            } else if (intent.getAction().equals("android.bluetooth.headset.action.STATE_CHANGED")) {
                // Defaults to STATE_DISCONNECTED when the extra is absent, so such a broadcast
                // pauses a ready player.
                int state = intent.getIntExtra("android.bluetooth.headset.extra.STATE", BluetoothHeadset.STATE_DISCONNECTED);
                if (state == BluetoothHeadset.STATE_DISCONNECTED && player != null) {
                    if (player.getPlaybackState() == 4) {
                        player.setPlayWhenReady(false);
                    }
                }
            }
        }
    };

    /**
     * With a controller, the session handles playback and its own notification. Below Lollipop the
     * player is resumed directly and the RemoteViews notification is rebuilt so the play and pause
     * buttons swap.
     */
    private void resumePlayback() {
        if (player != null) {
            if (lollipop()) {
                if (notificationController != null) {
                    notificationController.getTransPortControl().play();
                }
            } else {
                player.setPlayWhenReady(true);
                updateNotification(contentIntent);
            }
        }
    }

    private void pausePlayback() {
        if (player != null) {
            if (lollipop()) {
                if (notificationController != null) {
                    notificationController.getTransPortControl().pause();
                }
            }else {
                player.setPlayWhenReady(false);
                updateNotification(contentIntent);
            }
        }
    }

    /**
     * Unlike skipToPrevious2, this falls back to handlePrevNext on Lollipop and later when no
     * controller exists. That fallback lets the end-of-track handler advance audio while the
     * activity is still in the foreground.
     */
    private void skipToNext2() {
        if (player != null) {
            if (lollipop()) {
                if (notificationController != null) {
                    notificationController.getTransPortControl().skipToNext();
                }else{
                    handlePrevNext(1);
                }
            } else {
                handlePrevNext(1);
                updateNotification(contentIntent);
            }
        }
    }

    /**
     * On Lollipop and later without a controller, previous is ignored.
     */
    private void skipToPrevious2() {
        if (player != null) {
            if (lollipop()) {
                if (notificationController != null) {
                    notificationController.getTransPortControl().skipToPrevious();
                }
            } else {
                handlePrevNext(0);
                updateNotification(contentIntent);
            }
        }
    }

    /**
     * Video path. A new player is built when none exists or the texture was destroyed; the old one
     * first has its surface cleared synchronously and is released. createRendererBuilder is called
     * twice, once as a null check and once for the builder that is used.
     */
    public void playMedia(Surface surface, boolean isTextureDestroyed) {

        playMode = 2;
        if (player == null || isTextureDestroyed) {

            if (player != null) {
                player.blockingClearSurface();
                player.release();
            }

            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }

            if (createRendererBuilder() != null) {
                player = new ExoMediaPlayer(createRendererBuilder());
                player.prepare(2);
                player.addListener(playerListener);
            }
        }

        // The activity is showing video again, so any background notification is removed.
        stopForeground(true);

        // If starting fails, for example because no player was built above, a fresh player is
        // prepared in video mode.
        try {
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            if (createRendererBuilder() != null) {
                if (player != null) {
                    player.release();
                }
                player = new ExoMediaPlayer(createRendererBuilder());
                player.prepare(2);
                player.addListener(playerListener);
            }
        }

        if (videoAdjuster != null) {
            videoAdjuster.destroy();
            videoAdjuster = null;
        }

        // The new surface is attached only when none is held or the held one is no longer valid.
        // After a texture rebuild this.surface was set to null above, so the new surface is always
        // taken.
        if (this.surface == null || (this.surface != null && !this.surface.isValid())) {
            this.surface = surface;
            player.setSurface(surface);
            player.setPlayWhenReady(true);
        }
        // Three checks, at 2, 4 and 6 seconds; see startPositionPolling.
        startPositionPolling(3);
    }

    /**
     * Audio path. The receiver is re-registered each time, and the preceding unregister is
     * harmless when nothing is registered. When isAudioTrackChanged is false, the existing player
     * and its source are reused.
     */
    public void playAudio(boolean isAudioTrackChanged) {
        playMode = 1;
        unregisterControlReceiver(this);
        registerControlReceiver(this);

        if (isAudioTrackChanged) {
            if (player != null) {
                player.release();
            }

            if (createRendererBuilder() != null) {
                player = new ExoMediaPlayer(createRendererBuilder());
                player.prepare(1);
                player.addListener(playerListener);
            }
        }
        // Drops any background notification; activityGoingBackground builds a new one when the
        // activity leaves again.
        if (lollipop()) {
			if (notificationController != null) {
                notificationController.stopNotification();
            }
			notificationController = null;
        } else {
            stopForeground(true);
        }
        try {
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            if (createRendererBuilder() != null) {
                if (player != null) {
                    player.release();
                }
                player = new ExoMediaPlayer(createRendererBuilder());
                player.prepare(1);
                player.addListener(playerListener);
            }
        }
    }

    public void setServiceStateListener(ServiceStateListener listener) {
        stateListener = listener;
    }


    /**
     * On playback end, advances when the current item is not the last. Video calls handlePrevNext
     * directly; audio goes through skipToNext2 so the notification follows. At the last item
     * (index 2 of 3, since 2 < 2 is false) it pauses and rewinds to 0.
     */
    ExoMediaPlayer.PlayerStateListener playerListener = new ExoMediaPlayer.PlayerStateListener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {

            // 5: playback ended
            if (playbackState == 5) {
                if ((mediaPlaylist.getCurrentPosition() < mediaPlaylist.getTotalMediaCount() - 1)) {
                    if (playMode == 2) {
                        handlePrevNext(1);
                    } else if (playMode == 1) {
                        skipToNext2();
                    }
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.seekTo(0);
                    }
                }
            }
        }

        @Override
        public void onError(Exception e) {

        }

        // Example: 1920x1080 with 90 degrees gives 1080/1920 = 0.5625, and with 0 degrees gives
        // 1920/1080 ≈ 1.78.
        @Override
        public void onVideoSizeChanged(int width, int height,
                                       int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                aspectRatio = height == 0 ? 1 : (height * 1.0f)/width;
            } else {
                aspectRatio = height == 0 ? 1 : (width * 1.0f)/height;
            }
            rotation = unappliedRotationDegrees;
            if (videoAdjuster != null) {
                videoAdjuster.adjustVideo();
            }
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * True until setMusicRetriever supplies a queue.
     */
    public boolean isMusicRetieverNull() {
        if (mediaPlaylist == null) {
            return true;
        }
        return false;
    }

    /**
     * Only stores the values; the current player keeps its source until the next renderer builder
     * is created.
     */
    public void setMusicRetriever(PlaybackQueue mediaPlaylist, FriendsDatabaseFacade userSession, String accountId) {
        this.mediaPlaylist = mediaPlaylist;
        this.userSession = userSession;
        this.accountId = accountId;
    }

    /**
     * Read only by updateNotification, where it hides previous and next and shows the delete
     * button.
     */
    public void setIsMediaLiveStream(boolean isLiveStream){
        this.isLiveStream = isLiveStream;
    }

    public boolean isMediaLiveStream(){
        return isLiveStream;
    }

    /**
     * Toggles playWhenReady, so a paused player resumes and a playing one pauses.
     */
    public void pausePlay() {
        if (player != null) {
            player.setPlayWhenReady(!(getPlayer().getPlayWhenReady()));
        }
    }

    /**
     * Jelly Bean is the first release that shows bigContentView.
     */
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * type 1 moves forward and type 0 moves back; any other value does nothing. Example with 5
     * items: next from index 4 and previous from index 0 are refused. Otherwise the queue moves
     * first, then the same player is stopped, rewound, given a builder for the new URL and
     * prepared in the current playMode. With no player the queue still moves but nothing plays.
     */
    public void handlePrevNext(int type) {
        boolean canNavigate = false;
        if (type == 1 && mediaPlaylist.getCurrentPosition() < mediaPlaylist.getTotalMediaCount() - 1) {
            canNavigate = true;
        }
        if (type == 0 && mediaPlaylist.getCurrentPosition() > 0) {
            canNavigate = true;
        }
        if (canNavigate) {
            mediaPlaylist.getNextMediaShouldPlay(type);
            if (createRendererBuilder() != null) {
                if (player != null) {
                    player.getPlayerControl().setDuration(getCurrentMediaDTO().getDuration());
                    player.stop();
                    player.seekTo(0);
                    player.setRendererBuilder(createRendererBuilder());
                    player.prepare(playMode);
                    player.setPlayWhenReady(true);
                }
            }
        }
    }

	/**
	 * Builds the RemoteViews notification with id 1111 and makes the service foreground with it.
	 * The layouts differ by release, both views get the same button broadcasts, and the second
	 * line shows the album name.
	 */
	@SuppressLint("NewApi")
	private void updateNotification(PendingIntent contentIntent) {
    	RemoteViews contentView = null;
        RemoteViews contentViewBig = null;
	    String songText = mediaPlaylist.getCurrentMedia().getTitle();
	    String artist = mediaPlaylist.getCurrentMedia().getAlbumName();
        if (lollipop()) {
            contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_layout_notification_audio_lollipop);
            contentViewBig = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification_audio_lollipop);
        } else {
            contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_small_audio);
            contentViewBig = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification_audio);
        }
        
	    long when = System.currentTimeMillis();

        Notification notification = new NotificationCompat.Builder(this)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_music)
                .setContentTitle(songText).build();

	    // create controller notification
	    setListeners(contentView);
        setListeners(contentViewBig);
        notification.contentView = contentView;

        contentView.setTextViewText(R.id.textSongName, songText);
        notification.contentView.setTextViewText(R.id.textAlbumName, artist);

        if(currentVersionSupportBigNotification()) {
            notification.bigContentView = contentViewBig;
            contentViewBig.setTextViewText(R.id.textSongName, songText);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, artist);
        }

		// Each old target holds the previous Notification, so it is cleared before new targets
		// bound to this notification replace it.
		try{
			if (albumArtTarget != null) {
				com.bumptech.glide.Glide.clear(albumArtTarget);
				albumArtTarget = null;
			}
	
			if (bigAlbumArtTarget != null) {
				com.bumptech.glide.Glide.clear(bigAlbumArtTarget);
				bigAlbumArtTarget = null;
			}
		}catch(Exception e){
            ShareHelper.printStackTrace(RingExoPlayerService.class.getSimpleName(), e);
		}
	
		// Targets use id 1111, the same id passed to startForeground below, so a finished image
		// load updates this notification.
		albumArtTarget = new com.bumptech.glide.request.target.NotificationTarget(this, notification.contentView, R.id.album_img, notification, 1111);
	    bigAlbumArtTarget = new com.bumptech.glide.request.target.NotificationTarget(this, notification.bigContentView,
	            R.id.album_img, notification, 1111);
	    
	    // Only one of play and pause is visible, matching whether the player is playing right now.
	    if ((player != null) && player.isPlaying()) {
	        notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
	        notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (currentVersionSupportBigNotification()) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
	    } else {
	        notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
	        notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification()) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
	    }
	    
	    if(isLiveStream){
	        notification.contentView.setViewVisibility(R.id.btnPrevious, View.GONE);
		    notification.contentView.setViewVisibility(R.id.btnNext, View.GONE);
		    notification.contentView.setViewVisibility(R.id.btnDelete, View.VISIBLE);
            if (currentVersionSupportBigNotification()) {
                notification.bigContentView.setViewVisibility(R.id.btnDelete, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPrevious, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnNext, View.GONE);
            }
	    }
	    
	    try {
			String thumbUrl = "";
			MediaDTO mediaDTO = mediaPlaylist.getCurrentMedia();
			if (mediaDTO != null) {
				// Local items use the raw thumbnail path, and remote ones the prefixed URL.
				if (mediaDTO.isLocal()) {
					thumbUrl = mediaDTO.getThumbImageUrl();
				} else {
					thumbUrl = mediaDTO.getThumbImageUrlWithPrefix();
				}
			}
			// An empty or missing URL shows a fixed drawable instead of loading an image;
			// otherwise each view gets its own Glide load with that drawable as placeholder.
			if (TextUtils.isEmpty(thumbUrl)) {
				contentView.setImageViewResource(R.id.album_img, 2131232556);
				contentViewBig.setImageViewResource(R.id.album_img, 2131232556);
			} else {
	
				com.bumptech.glide.BitmapTypeRequest<String> builder = com.bumptech.glide.Glide.with(this)
						.load(thumbUrl).asBitmap();
				builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
				builder.placeholder(2131232556);
				builder.into(albumArtTarget);
	
				builder = com.bumptech.glide.Glide.with(getApplicationContext())
						.load(thumbUrl).asBitmap();
				builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
				builder.placeholder(2131232556);
				builder.into(bigAlbumArtTarget);
			}
		} catch (Exception e) {
		}
	    
	    // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the service
	    // is foreground.
	    notification.flags |= Notification.FLAG_ONGOING_EVENT;
	    startForeground(1111, notification);
	}

    /**
     * Every PendingIntent uses request code 0, but the actions differ, so each button gets its own
     * broadcast. These implicit broadcasts reach controlReceiver only while playAudio's
     * registration is active.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent("com.lantazo.ring.ExoPlayer.previous");
        Intent finish = new Intent("com.lantazo.ring.ExoPlayer.finish");
        Intent pause = new Intent("com.lantazo.ring.ExoPlayer.pause");
        Intent next = new Intent("com.lantazo.ring.ExoPlayer.next");
        Intent play = new Intent("com.lantazo.ring.ExoPlayer.play");

        view.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnDelete, PendingIntent.getBroadcast(getApplicationContext(), 0, finish, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Each call builds a fresh builder from the queue's current URL, so it must run after the
     * queue position changes. It returns null when no queue is set.
     */
    private ExoMediaPlayer.RendererBuilder createRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "RingExoPlayer");
        if (mediaPlaylist != null) {
            String url = mediaPlaylist.getCurrentVideoUrl(userSession, accountId);
            return new ExoRendererBuilder(this, userAgent, Uri.parse(url));
        }
        return null;
    }

    /**
     * getService is package-private, so only classes in this package can reach the instance
     * through the binder.
     */
    public class LocalBinder extends Binder {
        RingExoPlayerService getService() {
            return RingExoPlayerService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * First removes the floating video view held in RingExoPlayerActivity.videoTexture from the
     * window manager; a failure there, such as a view not attached, is only logged. It then
     * releases the player, the foreground state, the running player activity, the call listener,
     * the receiver, the notification and the image targets.
     */
    @Override
    public void onDestroy() {
        serviceRunning = false;
        if (RingExoPlayerActivity.videoTexture != null){
            View view = RingExoPlayerActivity.videoTexture.getRootView();
            try{
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(view);
            }catch(Exception e){
                ShareHelper.errorLog(RingExoPlayerService.class.getSimpleName(), e.toString());
            }
        }
        RingExoPlayerActivity.videoTexture = null;

        if (videoAdjuster != null) {
            videoAdjuster.destroy();
            videoAdjuster = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }

        if (contentIntent != null) {
            stopForeground(true);
            contentIntent = null;
        }

        try {
            // Finishes the player activity only if one is running; any error is logged and
            // teardown continues.
            Activity activity = AndroidAppUtils.getRunningActivity(this, RingExoPlayerActivity.class.getName());
            if (activity != null) {
                activity = (RingExoPlayerActivity) activity;
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(RingExoPlayerService.class.getSimpleName(), "" + e.toString());
        }
        CallReceiverHub.getInstance().removeReceiverListener(this);

        unregisterControlReceiver(this);

		if (lollipop() && notificationController != null) {
            notificationController.stopNotification();
            notificationController = null;
        }

        if (albumArtTarget != null) {
            com.bumptech.glide.Glide.clear(albumArtTarget);
            albumArtTarget = null;
        }

        if (bigAlbumArtTarget != null) {
            com.bumptech.glide.Glide.clear(bigAlbumArtTarget);
            bigAlbumArtTarget = null;
        }

        super.onDestroy();
    }

    /**
     * Called when the activity leaves the foreground; expects a player to exist. An ended player
     * (state 5) closes the service instead. Video uses a plain notification with id 999, audio a
     * session notification on Lollipop and later, or the RemoteViews notification with id 1111
     * below that. The PendingIntent request code matches the notification id. Polling then runs
     * twice, at 2 and 4 seconds.
     */
    public void activityGoingBackground(Bundle bundle) {

        if (player.getPlaybackState() == 5) {
            activityAskedToClose();
        } else {
            if (playMode == 2) {
                contentIntent = createActivityPendingIntent(bundle, 999);
                startForeground(999, buildMediaNotification(contentIntent));
            }

            if (playMode == 1) {
                if (lollipop()) {
                    notificationController = new MediaNotificationManager(this, bundle);
                    notificationController.startNotification();
                } else {
                    contentIntent = createActivityPendingIntent(bundle, 1111);
                    updateNotification(contentIntent);
                }
            }
            startPositionPolling(2);
        }
    }

    /**
     * Cancels every pending poll so none touches the released player. stopSelf ends the service
     * only once no client is still bound, and then onDestroy finishes the teardown.
     */
    public void activityAskedToClose() {

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (player != null) {
            player.blockingClearSurface();
            player.release();
        }

        if (videoAdjuster != null) {
            videoAdjuster.destroy();
            videoAdjuster = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        stopSelf();
    }

    /**
     * Video background notification on the media-play channel.
     * ChatNotificationHelper.updateForOreo is given the channel id and name before building. The
     * icon depends on the release, a failed color lookup is ignored, and the text is the current
     * item's title.
     */
    private Notification buildMediaNotification(PendingIntent contentIntent) {

        String CHANNEL_ID = getString(R.string.notification_media_play_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getContext(), CHANNEL_ID);
        ChatNotificationHelper.updateForOreo(null, CHANNEL_ID, getString(R.string.notification_media_play));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(2131232644);
            try {
                builder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
            } catch (Exception e) {
            }
        } else {
            builder.setSmallIcon(2131232641);
        }
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentTitle("Ring Video Player");
        builder.setContentText(mediaPlaylist.getCurrentMedia().getTitle());

        return builder.build();
    }

    /**
     * The current-time action makes each Intent distinct under Intent.filterEquals, so a new
     * PendingIntent is made instead of matching an older one. The caller's bundle is copied before
     * the service flag is added, so it is not modified.
     */
    private PendingIntent createActivityPendingIntent(Bundle bundle, int randomNo) {
        Intent nc = new Intent(App.getContext(), RingExoPlayerActivity.class);
        nc.setAction(Long.toString(System.currentTimeMillis()));
        Bundle bundle2 = new Bundle(bundle);
        bundle2.putBoolean("is_intent_from_service", true);
        nc.putExtras(bundle2);

        PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), randomNo, nc,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Glide targets for the small and big album art; kept so they can be cleared before the next
     * notification or at teardown.
     */
    com.bumptech.glide.request.target.NotificationTarget albumArtTarget;
    com.bumptech.glide.request.target.NotificationTarget bigAlbumArtTarget;

    /**
     * Removes all earlier callbacks from the handler, then checks every 2 seconds. Example with
     * maxSecond 3: the counter starts at 2, the runs at 2 s and 4 s re-post, and the run at 6 s
     * stops. If a run throws, for example with no player, the error is logged and no re-post
     * happens, so polling ends.
     */
    private void startPositionPolling(int maxSecond) {

        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacksAndMessages(null);
        }

        remainingPollTicks = maxSecond - 1;

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // skip ahead when the position ran past the duration while not preparing (state 2)
                    if ((player.getPlaybackState() != 2)
                            && (player.getCurrentPosition() > player.getDuration())) {
                        // handlePrevNext refuses to move past the last item, so an overrun there
                        // is left as is.
                        handlePrevNext(1);
                    }
                    // Re-posts while ticks remain; a new startPositionPolling call resets the
                    // shared counter.
                    if (remainingPollTicks > 0) {
                        remainingPollTicks--;
                        handler.postDelayed(this, 2000);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(RingExoPlayerService.class.getSimpleName(), e);
                }
            }
        };
        
        handler.postDelayed(runnable, 2000);
    }
}
