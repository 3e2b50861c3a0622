/*
 * Runs background audio playback for a queue of media items as an Android service, driving one
 * MediaPlayer through its own PlaybackState machine. Work arrives from several entry points:
 * start-command actions (START, NEW_SESSION, PLAY, PAUSE, STOP), notification-button and headset
 * broadcasts handled by actionReceiver, call events from CallReceiverHub, and direct calls from
 * clients bound through LocalBinder. playMedia prepares the player asynchronously, then onPrepared
 * moves to Playing. updatePlaybackForFocus starts, ducks or pauses the player according to the
 * focus state that the focus callbacks keep. Each state change rebuilds the foreground
 * notification and sends a local broadcast whose extra key names the event. The player, queue,
 * focus state and Wi-Fi lock are mutable fields shared by all these entry points.
 */
package com.lantazo.ring.AudioPlayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import app.friends.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        AudioFocusCallback, CallReceiverHub.ReceiverListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Holds the last focus result. NoFocusCanDuck plays at reduced volume, NoFocusNoDuck pauses,
     * and Focused plays at full volume.
     */
    static enum AudioFocusState {
        NoFocusNoDuck, NoFocusCanDuck, Focused
    };

    /**
     * Service-side state, kept apart from MediaPlayer's internal state. Preparing covers the gap
     * between prepareAsync and onPrepared, and Error is set only briefly inside onError.
     */
    static enum PlaybackState {
        Stopped, Preparing, Playing, Paused, Error
    };

    /**
     * Records why playback was last paused; only a FocusLoss pause is resumed automatically when
     * focus returns.
     */
    static enum PauseReason {
        UserRequest, FocusLoss,
    };
    /**
     * Acquired only while a network stream is being prepared or played. It is released on every
     * releaseMediaPlayer call and before non-streaming playback.
     */
    WifiManager.WifiLock wifiLock;
    /**
     * Null until the first prepareMediaPlayer and again after releaseMediaPlayer(true); pause
     * keeps the instance so that play can resume it.
     */
    MediaPlayer mediaPlayer = null;
    AudioFocusHelper audioFocusHelper = null;
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    PlaybackState playbackState = PlaybackState.Stopped;
    PauseReason pauseReason = PauseReason.UserRequest;

    /**
     * Replaced by loadMediaList only when a non-empty list arrives; the getters below return
     * defaults while it is null.
     */
    PlaybackQueue mediaQueue;

    /**
     * True when the current source starts with http: or https:; playMedia uses it to decide
     * whether to take the Wi-Fi lock.
     */
    boolean streamingSource = false;
    /**
     * Fixed id, so every startForeground call replaces the same notification rather than adding a
     * new one.
     */
    int notificationId = 1111;
    /**
     * Last percentage reported by the buffering callback; reset to 0 whenever the player is
     * created or reset.
     */
    private int bufferPercentage;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    /**
     * Computed once in onCreate; when false, the expanded layout is never attached to the
     * notification.
     */
    private static boolean bigNotificationSupported;

    public AudioPlayerService() {
        new Random();
    }

    /**
     * API 16 is the first level whose notifications accept expanded content views.
     */
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * Gives up focus, removes the notification and player, and asks the system to stop the
     * service. State ends in Stopped, so a later play() would start the queue's current item
     * afresh.
     */
    void terminate() {
        abandonAudioFocus();
        if (playbackState == PlaybackState.Preparing)
            stopForeground(true);
        releaseMediaPlayer(true);
        stopSelf();
        playbackState = PlaybackState.Stopped;
    }

    /**
     * Applies the current focus state to a player that must be non-null. With no focus and no
     * ducking, it pauses, records FocusLoss so onGainedAudioFocus can resume, and returns.
     * Otherwise it sets volume to 0.1 when ducking or 1.0 when focused, then starts the player if
     * it is idle. Both onPrepared and resume-from-pause produce sound through this path.
     */
    void updatePlaybackForFocus() {
        if (audioFocusState == AudioFocusState.NoFocusNoDuck) {
            if (mediaPlayer.isPlaying()) {
                playbackState = PlaybackState.Paused;
                mediaPlayer.pause();
                pauseReason = PauseReason.FocusLoss;
                // With false, this only drops the Wi-Fi lock; the player instance stays for a
                // later resume.
                releaseMediaPlayer(false);
                updateNotification();
                broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PAUSE", true);
            }
            return;
        } else if (audioFocusState == AudioFocusState.NoFocusCanDuck)
            mediaPlayer.setVolume(0.1f, 0.1f);
        else
            mediaPlayer.setVolume(1.0f, 1.0f);

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playbackState = PlaybackState.Playing;
            updateNotification();
            broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PLAY", true);
        }
    }

    /**
     * Listeners are attached only when the player is created. A reused player is reset to its idle
     * state, so either path is ready for setDataSource, with the buffer percentage back at 0.
     */
    void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The partial wake lock keeps the CPU running during playback with the screen off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(this);
            bufferPercentage = 0;
        } else {
            mediaPlayer.reset();
            bufferPercentage = 0;
        }
    }

    /**
     * Clears the state only when focus was held and the helper reports success; otherwise the
     * state is left unchanged.
     */
    void abandonAudioFocus() {
        if (audioFocusState == AudioFocusState.Focused && audioFocusHelper != null
                && audioFocusHelper.abandonFocus())
            audioFocusState = AudioFocusState.NoFocusNoDuck;
    }

    /**
     * Returns 0 when no player exists, regardless of the last buffered value.
     */
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        } else
            return 0;
    }

    public MediaDTO getCurrentMedia() {
        return mediaQueue != null ? mediaQueue.getCurrentMedia() : null;
    }

    /**
     * The player is queried only in Playing or Paused, where it has been prepared. Other states
     * return 0 here and -1 from getDuration.
     */
    public int getCurrentPosition() {
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    public int getDuration() {
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)
            return mediaPlayer.getDuration();
        else
            return -1;
    }

    public int getFeedType(){
        return mediaQueue!=null?mediaQueue.getFeedType():0;
    }
    public int getPvcType () {return mediaQueue!=null?mediaQueue.getPvcType():0;}

    /**
     * Without a queue, returns 1002, the same default that loadMediaList uses for
     * extRootContentType.
     */
    public int getRootCntntType(){
        return mediaQueue!=null?mediaQueue.getRootContentType():1002;
    }
    public int getSpecial(){
        // Without a queue, returns -1, whereas loadMediaList stores 0 when special_feed is absent.
        return mediaQueue!=null?mediaQueue.getSpecialFeedFlag():-1;
    }
    public String getStatusId(){
        return mediaQueue!=null?mediaQueue.getStatusId():"";
    }
    public long getUtId(){
        return mediaQueue!=null?mediaQueue.getUtID():0;
    }
    public int getWallOwnerType(){
        return mediaQueue!=null?mediaQueue.getWallOwnerType():0;
    }

    /**
     * Prepares either the given media or, when it is null, the queue's current item, and returns
     * before preparation finishes.
     */
    void playMedia(MediaDTO media) {
        playbackState = PlaybackState.Stopped;
        releaseMediaPlayer(false);
        try {
            if (media != null) {
                prepareMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // An explicit media item goes through resolveDataSource. A stream with a completed
                // local copy therefore yields a file path, so streamingSource becomes false and no
                // Wi-Fi lock is taken.
                String url = resolveDataSource(media);
                mediaPlayer.setDataSource(url);
                streamingSource = (url.startsWith("http:") || url.startsWith("https:")) ? true : false;
            } else {
                media = mediaQueue.getCurrentMedia();

                // An empty queue position ends in a forced stop, which also stops the service.
                if (media == null) {
                    Toast.makeText(
                            this,
                            "No available music to play. Place some music on your external storage "
                                    + "device (e.g. your SD card) and try again.",
                            Toast.LENGTH_LONG
                    ).show();
                    stopSession(true, false, false);
                    return;
                }
                ShareHelper.errorLog("RingAudioPlayer", "URL: " + media.getStreamUrlWithPrefix());

                streamingSource = (media.getStreamUrlWithPrefix().startsWith("http:") || media.getStreamUrlWithPrefix().startsWith("https:")) ? true : false;

                prepareMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // For queue items, local sources are parsed as a URI without the offline lookup;
                // only streams consult resolveDataSource, and they are passed with no headers.
                if (!streamingSource) {
                    ShareHelper.errorLog("RingAudioPlayer", "URL: LOCAL " + Uri.parse(media.getStreamUrlWithPrefix()));
                    mediaPlayer.setDataSource(getApplicationContext(),
                            Uri.parse(media.getStreamUrlWithPrefix()));
                } else {
                    String url = resolveDataSource(media);
                    mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url), null);
                }
            }

            media.getTitle();
            // Preparing is set and announced before prepareAsync, so listeners see it at once. The
            // notification reads the queue's current item, not the media argument.
            playbackState = PlaybackState.Preparing;
            broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.START", true);
            updateNotification();

            // Returns immediately; onPrepared or onError continues the flow on the player's
            // callbacks.
            mediaPlayer.prepareAsync();
            if (streamingSource) {
                wifiLock.acquire();
            } else if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (IOException e) {
            ShareHelper.errorLog("MusicService", "IOException playing next song: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True for Playing and Paused, and also for Stopped while a player instance exists. False with
     * no player, in Error, or while Preparing. It gates seeking, skipping and headset pauses.
     */
    public boolean isInPlaybackState() {
        if (mediaPlayer != null && playbackState != PlaybackState.Error && playbackState != PlaybackState.Preparing)  {
            return true;
        }
        return false;
    }

    /**
     * Acts only from Playing, so it does nothing in Preparing, Paused or Stopped. It keeps the
     * player for resume but drops the Wi-Fi lock.
     */
    void pause() {
        if (playbackState == PlaybackState.Playing) {
            playbackState = PlaybackState.Paused;
            mediaPlayer.pause();
            pauseReason = PauseReason.UserRequest;
            releaseMediaPlayer(false);
            updateNotification();
            broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PAUSE", true);
        }
    }

    /**
     * Focus is requested in every state. From Stopped, it begins the queue's current item. From
     * Paused, it marks Playing and lets updatePlaybackForFocus start the player. Playing and
     * Preparing are otherwise unchanged.
     */
    void play() {
        requestAudioFocus();

        if (playbackState == PlaybackState.Stopped) {
            playMedia(null);
        } else if (playbackState == PlaybackState.Paused) {
            playbackState = PlaybackState.Playing;
            updateNotification();
            updatePlaybackForFocus();
            broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PLAY", true);

        }
    }

    /**
     * Reads the session extras with defaults (0 for most ints, 1002 for the root content type). It
     * replaces the queue only when media_list holds a non-empty list; otherwise nothing changes.
     * play() starts only from Stopped or Paused, so a START during playback installs the new queue
     * without restarting it. startNewSession forces a stop first, so there play() takes the
     * Stopped branch.
     */
    void loadMediaList(Intent passedIntent) {
        Bundle data = passedIntent.getExtras();
        if (data != null) {
            String extStatusId = data.getString("extStatusId");
            int extWallOwnerType = data.getInt("extWallOwnerType", 0);
            int pvcType = data.getInt("pvcType", 0);
            int extFeedType = data.getInt("extFeedType", 0);
            int extRootContentType= data.getInt("extRootContentType", 1002);
            if (data.containsKey("media_list")) {
                ArrayList<MediaDTO> mediaList = (ArrayList<MediaDTO>) data.getSerializable("media_list");
                // A missing position defaults to 0.
                int position = data.getInt("media_list_position");
                long utId = 0;
                int specialFeed = 0;
                if(data.containsKey("utid")){
                    utId=data.getLong("utid");
                }
                if(data.containsKey("special_feed")){
                    specialFeed=data.getInt("special_feed");
                }
                if (mediaList != null && mediaList.size() > 0) {
                    mediaQueue = new PlaybackQueue(mediaList, position, utId, extStatusId, specialFeed, extWallOwnerType, extFeedType, extRootContentType, pvcType);
                    play();
                    // After play, the current item is also stored in SettingsState.pendingMedia.
                    publishCurrentMedia();
                }
            }
        }
    }


    /**
     * API 21 or later selects the alternate notification layouts.
     */
    public boolean lollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * A non-forced stop acts only in Playing, Paused or Preparing.
     */
    void stopPlayback(boolean notifyListeners) {
        stopSession(false, false, notifyListeners);
    }

    /**
     * With force, the full stop runs from any state. keepNotification only decides whether
     * stopSelf is called, because releaseMediaPlayer(true) removes the foreground notification in
     * this branch either way. broadCastCancelled becomes the value of the STOP extra.
     */
    void stopSession(boolean force, boolean keepNotification, boolean broadCastCancelled) {

        ShareHelper.errorLog("RingAudioPlayer", "ProcessNewSession_process_stop" + playbackState + " " + force);
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused || force) {
            abandonAudioFocus();
            ShareHelper.errorLog("RingAudioPlayer", "ProcessNewSession_process_stop");
            playbackState = PlaybackState.Stopped;
            broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.STOP", broadCastCancelled);
            releaseMediaPlayer(true);
            if (!keepNotification) {
                ShareHelper.errorLog("RingAudioPlayer", "ProcessNewSession_stop service");
                stopSelf();
            }

        } else if (playbackState == PlaybackState.Preparing) {
            abandonAudioFocus();
            stopForeground(true);
            playbackState = PlaybackState.Stopped;
            broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.STOP", broadCastCancelled);
        }
    }

    /**
     * Preparing and Error fall through to pause(), which ignores them.
     */
    void togglePlayPause() {
        if (playbackState == PlaybackState.Paused || playbackState == PlaybackState.Stopped)
            play();
        else
            pause();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ShareHelper.errorLog("RingAudioPlayer", "Completed");
        // Passing true advances the queue even when isInPlaybackState is false; on the last item
        // it pauses instead.
        processNextRequest(true);
    }

    @Override
    public void onCreate() {
        ShareHelper.errorLog("RingAudioPlayer", "debug: Creating service");
        registerActionReceiver(this);
        CallReceiverHub.getInstance().addReceiverListener(this);
        // One lock per service instance, created before any playback can request it.
        wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "mylock");
        bigNotificationSupported = currentVersionSupportBigNotification();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AudioManager mAudioManager =
                (AudioManager) getSystemService(AUDIO_SERVICE);

        // Static, so it is created once per process and reused by later service instances.
        if (offlineMediaStore == null)
            offlineMediaStore = new FriendsDatabaseFacade(App.getContext());

        // Before API 8 there is no audio focus API, so focus is treated as permanently held.
        if (Build.VERSION.SDK_INT >= 8)
            audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        else
            audioFocusState = AudioFocusState.Focused;
        ComponentName mediaButtonComponentName = new ComponentName(this,
                MediaButtonReceiver.class);
    }

    @Override
    public void onDestroy() {
        ShareHelper.errorLog("RingAudioPlayer", "On Destroy");
        unregisterActionReceiver(this);
        CallReceiverHub.getInstance().removeReceiverListener(this);
        if (App.isServiceRunning(AudioPlayerService.class)) {
            // A forced stop here flags the STOP broadcast true.
            stopSession(true, false, true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion. The player is released and the state ends in Stopped, so play() restarts
        // the queue's current item.
        playbackState = PlaybackState.Error;
        Toast.makeText(getApplicationContext(), "Media player error! Resetting.",
                Toast.LENGTH_SHORT).show();
        releaseMediaPlayer(true);
        playbackState = PlaybackState.Stopped;
        return true;
    }

    @Override
    public void onGainedAudioFocus() {
        ShareHelper.errorLog("RingAudioPlayer", "Gained audio focus");
        audioFocusState = AudioFocusState.Focused;
        // Only pauses caused by focus loss resume here; user pauses stay paused. While Playing,
        // only the volume is restored from the ducked level.
        if (playbackState == PlaybackState.Paused && pauseReason == PauseReason.FocusLoss) {
            updatePlaybackForFocus();
        } else if (playbackState == PlaybackState.Playing) {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        ShareHelper.errorLog("RingAudioPlayer", "Lost audio focus");
        // Acts only if the player is currently sounding. A paused or preparing player just records
        // the new state, which onPrepared applies later.
        audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck
                : AudioFocusState.NoFocusNoDuck;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            updatePlaybackForFocus();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ShareHelper.errorLog("RingAudioPlayer", "Prepared called");
        // Stopped here means stopSession ran during preparation, so the prepared player is
        // discarded.
        if (playbackState == PlaybackState.Stopped) {
            releaseMediaPlayer(true);
        } else {
            playbackState = PlaybackState.Playing;
            broadcastAction("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PREPARED", true);
            updateNotification();
            // updatePlaybackForFocus decides whether the player starts, at ducked or full volume,
            // from the current focus state.
            updatePlaybackForFocus();
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        ShareHelper.errorLog("RingAudioPlayer", "onSeekComplete");
        broadcastAction("com.lantazo.ring.AudioPlayer.seek_complete", true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions other than the five below are ignored.
        String action = intent.getAction();
        if (action.equals("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.START")) {
            loadMediaList(intent);
        } else if (action.equals("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.NEW_SESSION")) {
            startNewSession(intent);
        } else if (action.equals("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PLAY")) {
            play();
        } else if (action.equals("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PAUSE")) {
            pause();
        } else if (action.equals("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.STOP")) {
            stopPlayback(false);
        }

        return START_NOT_STICKY; // Means we started the service, but don't
        // want it to
        // restart in case it's killed.
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Example with three items: at position 1, it broadcasts next and plays
     * getNextMediaShouldPlay(1). At position 2, the last, completion skips that branch and reaches
     * the pause below. A manual next at the last item changes nothing.
     */
    public void processNextRequest(boolean isAutomatic) {
        if (isInPlaybackState() || isAutomatic) {
            if (mediaQueue.getCurrentPosition() < (mediaQueue.getTotalMediaCount() - 1)) {
                broadcastAction("com.lantazo.ring.AudioPlayer.next", true);
                playMedia(mediaQueue.getNextMediaShouldPlay(1));

            }
            // This check runs after the first branch. Because playMedia leaves the state at
            // Preparing, pause() only triggers when no new item was started.
            if (mediaQueue.getCurrentPosition() == mediaQueue.getTotalMediaCount() - 1) {
                ShareHelper.errorLog("RingAudioPlayer", " onPause in AUdio " + mediaQueue.getCurrentPosition() + " mState " + playbackState + " force " + isAutomatic);
                if (isAutomatic && playbackState == PlaybackState.Playing) {
                    pause();
                }
            }
        }
    }

    /**
     * Requires a playable state and a position above 0, and passes 0 where processNextRequest
     * passes 1.
     */
    public void processPreviousRequest() {
        if (isInPlaybackState()) {
            ShareHelper.errorLog("RingAudioPlayer", " position " + mediaQueue.getCurrentPosition());
            if (mediaQueue.getCurrentPosition() > 0) {
                broadcastAction("com.lantazo.ring.AudioPlayer.previous", true);
                playMedia(mediaQueue.getNextMediaShouldPlay(0));
            }
        }
    }

    /**
     * With true, it removes the notification, resets and releases the player, and nulls the field.
     * If reset or release throws, the exception is only logged and the field keeps its value. With
     * false, only the Wi-Fi lock is touched, and the lock is released in both cases, even with no
     * player.
     */
    void releaseMediaPlayer(boolean releaseMediaPlayer) {
        if (mediaPlayer != null) {
            if (releaseMediaPlayer == true) {
                stopForeground(true);
                try {
                    mediaPlayer.reset();
                    ShareHelper.errorLog("RingAudioPlayer", "On Release");
                    mediaPlayer.release();
                    ShareHelper.errorLog("RingAudioPlayer", "On Release");
                    mediaPlayer = null;
                } catch (Exception ex) {
                    ShareHelper.errorLog("RingAudioPlayer", "Error" + ex.getMessage());
                }
            }
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public void receiverCallBack(int command) {
        switch (command) {

            case 11:
            case 420:
            case 425:
                pause();
                break;
            case 424:
                stopPlayback(true);
                break;
        }
    }

    /**
     * Ignored unless isInPlaybackState is true; completion is reported later through the
     * onSeekComplete broadcast.
     */
    public void seekTo(int position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * All five buttons share request code 0 but differ by action, so each gets its own
     * PendingIntent. The broadcasts go through the normal system path to actionReceiver, not
     * through LocalBroadcastManager.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent("com.lantazo.ring.AudioPlayer.previous");
        Intent delete = new Intent("com.lantazo.ring.AudioPlayer.delete");
        Intent pause = new Intent("com.lantazo.ring.AudioPlayer.pause");
        Intent next = new Intent("com.lantazo.ring.AudioPlayer.next");
        Intent play = new Intent("com.lantazo.ring.AudioPlayer.play");

        PendingIntent pendingPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0,
                previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pendingPrevious);

        PendingIntent pendingDelete = PendingIntent.getBroadcast(getApplicationContext(), 0,
                delete, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pendingDelete);

        PendingIntent pendingPause = PendingIntent.getBroadcast(getApplicationContext(), 0,
                pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pendingPause);

        PendingIntent pendingNext = PendingIntent.getBroadcast(getApplicationContext(), 0,
                next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pendingNext);

        PendingIntent pendingPlay = PendingIntent.getBroadcast(getApplicationContext(), 0,
                play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pendingPlay);

    }

    /**
     * Requests only when not already Focused. A refused request leaves the state unchanged, and
     * play() continues regardless.
     */
    void requestAudioFocus() {
        if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null
                && audioFocusHelper.requestFocus())
            audioFocusState = AudioFocusState.Focused;
    }

    // Prefers a completed offline download of the media over its stream URL.
    private String resolveDataSource(MediaDTO mediaDTO) {
        // The lookup uses the current user's table id and the unprefixed stream URL. The local
        // path replaces the prefixed URL only if the file exists and the download state is 2.
        String url = mediaDTO.getStreamUrlWithPrefix();
        if (offlineMediaStore != null) {
            MediaDTO offlineDTO = offlineMediaStore.getSingleOfflineMediaDto(UserHelper.getInstance(App.getContext())
                    .getUserProfile().getUserTableId(), mediaDTO.getStreamUrl());
            if (offlineDTO != null && AppUtils.isFileExists(offlineDTO.getDowloadedLocalFilePath()) && offlineDTO.getDownloadState() == 2) {
                url = offlineDTO.getDowloadedLocalFilePath();
            }
        }
        return url;
    }

    @SuppressLint("NewApi")
    private void updateNotification() {
        Intent pausIntent = new Intent(getApplicationContext(), RingAudioPlayerActivity.class);
        pausIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        String trackTitle = mediaQueue.getCurrentMedia().getTitle();

        String albumName = mediaQueue.getCurrentMedia().getAlbumName();
        RemoteViews small;
        RemoteViews big;
        if (lollipop()) {
            small = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.custom_layout_notification_audio_lollipop);
            big = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.big_notification_audio_lollipop);

        } else {
            small = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.custom_notification_small_audio);
            big = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.big_notification_audio);

        }
        // The request code keeps the low 28 bits of the clock, so it is never negative. For
        // example, 0x18A2B3C4D5E becomes 0xB3C4D5E, and each call yields a fresh PendingIntent.
        PendingIntent pt = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), pausIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder supplies only the icon, title and tap intent; the custom views are assigned
        // directly to the built Notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setContentIntent(pt)
                        .setSmallIcon(R.drawable.ic_music)
                        .setContentTitle(trackTitle);
        Notification notification = mBuilder.build();

        setListeners(small);
        setListeners(big);

        notification.contentView = small;

        if (bigNotificationSupported)
            notification.bigContentView = big;

        // Only Playing shows Pause; every other state shows Play.
        if (playbackState == PlaybackState.Playing) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (bigNotificationSupported) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (bigNotificationSupported) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        }
        // Fallback album art when the media has no thumbnail
        Bitmap bitmap = null;
        try {
            // A non-empty thumbnail URL leaves bitmap null, so the image views keep whatever their
            // layout defines.
            if (mediaQueue.getCurrentMedia().getThumbImageUrlWithPrefix() != null) {
                if (mediaQueue.getCurrentMedia().getThumbImageUrlWithPrefix().equalsIgnoreCase("")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), 2131232556);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), 2131232556);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap != null) {
            try {
                notification.contentView.setImageViewBitmap(R.id.album_img, bitmap);
            } catch (Exception e) {
            }
        }

        notification.contentView.setTextViewText(R.id.textSongName, trackTitle);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);

        if (bigNotificationSupported) {
            notification.bigContentView.setTextViewText(R.id.textSongName, trackTitle);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
            if (bitmap != null) {
                try {
                    notification.bigContentView.setImageViewBitmap(R.id.album_img, bitmap);
                } catch (Exception e) {

                }
            }
        }
        // The ongoing flag keeps the notification from being dismissed by swiping.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(notificationId, notification);
    }

    private void startNewSession(Intent passedIntent) {

        ShareHelper.errorLog("RingAudioPlayer", "ProcessNewSession");

        // keepNotification true skips stopSelf, so the service survives to load the new list; the
        // STOP broadcast is flagged false.
        stopSession(true, true, false);
        loadMediaList(passedIntent);
    }

    /**
     * Returned from onBind; getService hands the service instance itself to clients in the same
     * process.
     */
    public class LocalBinder extends Binder {

        AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Created with the instance, so it exists before any bind arrives.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Registered in onCreate and unregistered in onDestroy. It covers notification buttons, in-app
     * interupt and clear actions, and wired and Bluetooth headset changes.
     */
    private void registerActionReceiver(Context context) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.lantazo.ring.AudioPlayer.delete");
        actionFilter.addAction("com.lantazo.ring.AudioPlayer.next");
        actionFilter.addAction("com.lantazo.ring.AudioPlayer.pause");
        actionFilter.addAction("com.lantazo.ring.AudioPlayer.previous");
        actionFilter.addAction("com.lantazo.ring.AudioPlayer.play");
        actionFilter.addAction("com.lantazo.ring.AudioPlayer.interupt");
        actionFilter.addAction("com.lantazo.ring.AudioPlayer.clear");
        actionFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        actionFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
        registerReceiver(actionReceiver, actionFilter);
    }

    /**
     * Does nothing without a queue.
     */
    private void publishCurrentMedia() {
        if (mediaQueue != null) {
            SettingsState.pendingMedia = mediaQueue.getCurrentMedia();
        }
    }

    /**
     * play and clear call play(), and pause and interupt call pause(). delete forces a full stop
     * that ends the service and flags the STOP broadcast true.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.lantazo.ring.AudioPlayer.play")) {
                play();
            } else if (intent.getAction().equals("com.lantazo.ring.AudioPlayer.pause")) {
                pause();
            } else if (intent.getAction().equals("com.lantazo.ring.AudioPlayer.next")) {
                processNextRequest(false);
            } else if (intent.getAction().equals("com.lantazo.ring.AudioPlayer.delete")) {
                stopSession(true, false, true);
            } else if (intent.getAction().equals("com.lantazo.ring.AudioPlayer.previous")) {
                processPreviousRequest();
            } else if (intent.getAction().equals("com.lantazo.ring.AudioPlayer.interupt")) {
                pause();
            } else if (intent.getAction().equals("com.lantazo.ring.AudioPlayer.clear")) {
                play();
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A wired headset state of 0 pauses playback; the -1 default for a missing extra
                // is ignored.
                int headsetState = intent.getIntExtra("state", -1);
                ShareHelper.debugLog("AudioService", " headset Connection State " + headsetState);
                if (headsetState == 0) {
                    if (isInPlaybackState())
                        pause();
                }
            } else if (intent.getAction().equals("android.bluetooth.headset.action.STATE_CHANGED")) {
                // A missing extra also defaults to 0, so it is treated as a disconnect.
                int headsetState = intent.getIntExtra("android.bluetooth.headset.extra.STATE", 0);
                // 0 means the headset got disconnected
                if (headsetState == 0) {

                    if (isInPlaybackState())
                        pause();
                }
            }
        }
    };

    private void unregisterActionReceiver(Context context) {
        unregisterReceiver(actionReceiver);
    }

    /**
     * Every event uses the same action, with the event name as the extra key and the flag as its
     * value, so receivers tell events apart by which key is present. Local delivery reaches only
     * receivers in this process.
     */
    private void broadcastAction(String extra, boolean cancelled) {

        Intent intentBrodcast = new Intent();
        intentBrodcast.putExtra(extra, cancelled);
        intentBrodcast.setAction(BROADCAST_INTENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBrodcast);
    }

    /**
     * Static and shared across service instances; created lazily in onCreate.
     */
    private static FriendsDatabaseFacade offlineMediaStore;
    /**
     * The single action carried by every outgoing callback broadcast.
     */
    private static final String BROADCAST_INTENT = "com.lantazo.ring.audioplayer.callback";
}
