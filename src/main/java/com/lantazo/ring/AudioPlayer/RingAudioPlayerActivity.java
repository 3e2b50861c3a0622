/*
 * Drives a full-screen audio player that sits in front of AudioPlayerService. It reads the media
 * list and feed context from the launching intent, starts the service with the same extras and
 * binds to it. After that it mirrors the service's state through a local broadcast receiver and a
 * once-a-second progress loop. Server packets for the registered action codes update view, like,
 * comment and album data on currentMedia, and the view changes they cause are posted to the main
 * thread. Call order matters: views exist before the receiver is registered, the service is bound
 * in onResume and unbound in onStop, and all listeners are removed in onDestroy.
 */
package com.lantazo.ring.AudioPlayer;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.AlbumListDialog;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.ReportActivity;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.likecomment.LikeFragment;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.newsfeed.media.MediaAlbumListener;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media.view.MediaSearchHistory;
import com.lantazo.ring.App;
import com.lantazo.ring.AlbumMediaDialog;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ring.videoplayer.RingTouchRoot;
import com.lantazo.ring.videoplayer.RingVideoPlayerActivity;
import com.lantazo.ring.videoplayer.VolumeSeekBar;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.MediaPlayerUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONObject;

/**
 * The activity is its own touch, volume, packet, click and album listener, so one instance
 * receives callbacks from the controller views, the VolumeSeekBar and PacketQueueProcessor. The
 * packet registration lasts until onDestroy removes it.
 */
public class RingAudioPlayerActivity extends LocalizedActivity implements RingTouchRoot.TouchListener, VolumeSeekBar.VolumeListener, PacketListener, View.OnClickListener, MediaAlbumListener {

    /**
     * The same array instance goes to PacketQueueProcessor when listening starts in onCreate and
     * when it stops in onDestroy. Packets for these actions arrive in onReceivedMessage. 6010 is
     * the identifier handled in onLocalDataReceived.
     */
    private final int[] actionCodes = new int[]{92, 272, 472, 1381, 1384, 184, 256, 259, 253, 181, 1183, 1383, 262, 258, 177, 140, 6010};

    ////////////////////////////////////
    ////////////Media Info    //////////
    private boolean isLocal = false;
    /**
     * Index into mediaList chosen by the launcher. readIntentExtras passes it straight to get, so
     * it must lie within the list bounds whenever the list is non-empty. It is forwarded to the
     * service as media_list_position.
     */
    private int mediaListPosition;
    private int mediaLimit = 5;
    /**
     * Serializable list taken from the intent or from the home feed's album. Extra pages arriving
     * under action 140 are appended here and to the service's queue.
     */
    private ArrayList<MediaDTO> mediaList;
    /**
     * Media whose details the screen shows. It starts from the intent and is replaced from the
     * service in preProcessServerRequest. Packet handlers change its counters and flags in place
     * before the views are refreshed.
     */
    private MediaDTO currentMedia;

    /**
     * Feed post id, empty until an intent or the service supplies one. More-media replies are
     * accepted only when their nfId equals it.
     */
    private String statusId = "";
    private String mediaId;
    private HomeFeed homeFeed;
    /**
     * Owner id used for detail requests, comments and the media menu. preProcessServerRequest
     * takes the service's value only while this is still 0, so an id from the intent wins.
     */
    private long userTableId;
    private int wallOwnerType;
    private int pvcType;
    private int feedType;
    /**
     * A value of 1 hides download, social counters and report. A value of 0 enables detail
     * requests and recent-history recording.
     */
    private int specialFeed;
    private int rootContentType;

    /**
     * Guards hide and show so each slide animation runs only on a real change. It starts true
     * because the panels are laid out in place.
     */
    private boolean isControlsVisible = true;
    /**
     * Set in onServiceConnected and cleared on disconnect, in onStop and on a STOP broadcast.
     * Calls into audioService are guarded by this flag together with a null check.
     */
    boolean isServiceBound = false;

    private int lastSecond = -1;
    /**
     * True while the user drags the seek bar. updateProgress returns early during that time, so
     * the periodic refresh does not move the thumb under the finger.
     */
    private boolean isSeeking;
    /**
     * Set by initState and onResume and cleared by onPause. It gates toasts and replayed activity
     * results so they only happen while the screen is in front.
     */
    private boolean isResumed = false;
    /**
     * Once the activity has paused, a later bind skips preProcessServerRequest unless the service
     * is still preparing. Returning to the screen mid-playback therefore keeps the current labels
     * and sends no new detail requests.
     */
    private boolean wasPaused = false;
    /**
     * 0 for a new download; 2 when the download menu should offer pause and cancel. The menu's
     * cancel action sets it back to 0.
     */
    private int downloadState = 0;
    Activity hostActivity;
    private String newAlbumName = "";

    /**
     * timeFormatter writes into timeBuilder, so formatTime must clear the builder before every
     * format call.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    /**
     * Assigned in bindViews and used by both receiver registration methods. This is why
     * registerPlaybackReceiver must run after bindViews.
     */
    private Context context;

    /**
     * Created while the activity is constructed, so progressUpdater runs on that thread's looper.
     * Every removal on this handler clears all its callbacks, not just progressUpdater.
     */
    private Handler progressHandler = new Handler();
    /**
     * Created in initState. It receives album-list requests, album picker results and the client
     * packet ids of album requests made before a download.
     */
    private SimpleDownloadMediaEventListener downloadListener;
    AudioPlayerService audioService;
    private RingTouchRoot touchRoot;
    private View upArea;
    private View controlsRoot;
    private View topPanel;
    private View bottomControllers;
    private ImageView thumbImage;
    private ImageButton pauseButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton stopButton;
    private ImageButton backButton;
    private ImageButton downloadButton;
    private ImageButton volumeUpButton;
    private ImageButton volumeDownButton;
    private ImageButton fullScreenButton;
    private ProgressBar playbackProgress;
    private ProgressBar loadingView;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView currentTimeText;
    private TextView songNameText, albumNameText;
    private LinearLayout volumeLayout;
    LinearLayout likeCommentLayout;
    private RelativeLayout parentPanel, likeCommentViewLayout;
    private VolumeSeekBar volumeSeekBar;

    /**
     * Only the 262 detail reply adds to it, after clearing it, so it holds the latest media.
     * Without a comparator ConcurrentSkipListSet orders elements naturally, so MediaDTO values
     * added here must be Comparable.
     */
    private ConcurrentSkipListSet<MediaDTO> mediaSet;
    private TextView likesText, commentsText, viewsText, sharedText;
    private ImageView addToAlbumIcon, shareIcon, likeIcon, commentIcon, playlistIcon;
    private RelativeLayout likeNumberLayout;
    private FireWorksView fireWorksView;

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps made before the connection completes are dropped, because nothing happens
            // unless bound.
            if (isServiceBound) {
                if (audioService != null) {
                    // The spinner stays up until a PREPARED broadcast with true hides it.
                    if (loadingView != null)
                        loadingView.setVisibility(View.VISIBLE);
                    audioService.processNextRequest(false);
                }
            }

        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isServiceBound) {
                if (audioService != null) {
                    if (loadingView != null)
                        loadingView.setVisibility(View.VISIBLE);
                    // Same flow as next: show the spinner and let the service pick the item, then
                    // wait for its broadcasts.
                    audioService.processPreviousRequest();
                }
            }

        }
    };

    private View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // finish is called before terminate. The binding is still alive at that point because
            // onStop, which unbinds, runs later.
            finish();
            if (isServiceBound) {
                if (audioService != null) {
                    audioService.terminate();
                }
            }

        }
    };


    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without storage permission the tap only requests read and write external storage
            // under request code 5. The user has to tap again after granting.
            if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(RingAudioPlayerActivity.this)) {
                // Offline media are keyed by stream URL, so any entry with the same URL counts as
                // this track.
                ConcurrentHashMap<String, MediaDTO> offlineMedias = DownloadManager.getInstance().getOfflineMediaMap();
                if (offlineMedias.containsKey(currentMedia.getStreamUrl())) {
                    MediaDTO media = offlineMedias.get(currentMedia.getStreamUrl());
                    // Stored state 2 only shows a toast. States 5 and 0 set downloadState to 2, so
                    // the menu offers pause and cancel. State 1 puts the media straight back into
                    // the download queue. Any other stored state does nothing.
                    if (media.getDownloadState() == 2) {
                        Toast.makeText(hostActivity, "You have downloaded this media previously", Toast.LENGTH_SHORT).show();
                    } else if ((media.getDownloadState() == 5) || (media.getDownloadState() == 0)) {
                        downloadState = 2;
                        showDownloadMenu(hostActivity, v, downloadState);
                    } else if (media.getDownloadState() == 1) {
                        DownloadManager.getInstance().addToDownloadQueue(currentMedia, hostActivity);
                    }
                } else {
                    // Media missing from the offline map get the album-choice menu.
                    downloadState = 0; //new Download
                    showDownloadMenu(hostActivity, v, downloadState);

                }
            } else {
                ActivityCompat.requestPermissions(RingAudioPlayerActivity.this, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);

            }
        }
    };


    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When bound, the tap only toggles the service and returns.
            if (isServiceBound) {
                if (audioService != null) {
                    audioService.togglePlayPause();
                    return;
                }
            }
            ShareHelper.errorLog("RingAudioPlayerActivity", "mPauseListener");
            // With no live binding, the tap restarts the service and binds again.
            // onServiceConnected then pulls the current media.
            startPlaybackService();
            bindPlayerService();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Last position the user dragged to, in the bar's 0 to 1000 range. A tap with no drag
        // leaves the previous value, so the seek reuses it.
        private int seekProgress = 0;

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // updateProgress sets the bar in code, and those changes arrive with fromUser false.
            // They must not overwrite the pending seek target.
            if (!fromUser) {
                return;
            }
            seekProgress = progress;
            ShareHelper.errorLog("RingAudioPlayerActivity", "onProgressChanged");
        }

        public void onStartTrackingTouch(SeekBar bar) {
            isSeeking = true;
        }

        public void onStopTrackingTouch(SeekBar bar) {
            ShareHelper.errorLog("RingAudioPlayerActivity", "onStopTrackingTouch");
            isSeeking = false;
            if (isServiceBound) {
                if (audioService != null) {
                    if (loadingView != null)
                        loadingView.setVisibility(View.VISIBLE);
                    // Converts per-mille progress to milliseconds with long arithmetic so the
                    // product cannot overflow int. For a 200000 ms track at progress 250 the seek
                    // goes to 50000 ms and the label shows 00:50.
                    long position = ((long) audioService.getDuration() * seekProgress) / 1000L;
                    audioService.seekTo((int) position);
                    if (currentTimeText != null) {
                        currentTimeText.setText(formatTime((int) position));
                    }
                }
            }
            // Runs after isSeeking is cleared so the bar follows the service position again. The
            // play icon is then resynced from the service state.
            updateProgress();
            refreshPlayPauseIcon();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service runs in this process and returns its LocalBinder.
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
            audioService = binder.getService();
            isServiceBound = true;
            // The first connection after creation, or any connection while the service is still
            // preparing, pulls media and feed context from the service. After a pause with
            // playback already under way, the existing labels are kept.
            if (!wasPaused || audioService.playbackState == AudioPlayerService.PlaybackState.Preparing) {
                ShareHelper.errorLog("RingAudioPlayerActivity", "OnServiceConnected preProcessServerRequest " + currentMedia);
                preProcessServerRequest();
            }
            // A playing service restarts the progress loop. A paused one gets a single progress
            // refresh, so the bar shows where playback stopped.
            if (audioService.playbackState == AudioPlayerService.PlaybackState.Playing) {
                loadingView.setVisibility(View.GONE);
                startProgressUpdates();
            }
            if (audioService.playbackState == AudioPlayerService.PlaybackState.Paused) {
                loadingView.setVisibility(View.GONE);
                updateProgress();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            ShareHelper.errorLog("RingAudioPlayerActivity", "OnServiceDisConnected");
            // Only the flag is cleared and audioService keeps its old reference. The
            // isServiceBound guards are what stop further calls.
            isServiceBound = false;
        }
    };

    /**
     * Auto-hide for the panels. Message 1 hides them only while audio plays; otherwise it re-posts
     * itself every 5000 ms until playback resumes, so paused audio keeps the controls on screen.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isPlaying()) {
                    hide();
                } else {
                    // Removing pending messages of type 1 before re-posting keeps at most one
                    // check scheduled.
                    Message nmsg = obtainMessage(1);
                    removeMessages(1);
                    sendMessageDelayed(nmsg, 5000);
                }
            }
        }
    };

    /**
     * The service signals through one local broadcast action and each event is identified by which
     * extra key the bundle holds. Keys are tested in this order, so a bundle with several keys is
     * handled only by the first match.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();
            if (b == null)
                return;

            if (b.containsKey("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PREPARED")) {
                show();
                // PREPARED with true clears the spinner, starts the progress loop and shows the
                // playing icon. A false value leaves the spinner up.
                if (b.getBoolean("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PREPARED", false)) {
                    loadingView.setVisibility(View.GONE);
                    startProgressUpdates();
                    updatePlayPauseIcon(AudioPlayerService.PlaybackState.Playing);
                }

            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.START")) {
                // START makes the screen reload media and feed context from the service, but only
                // while bound.
                ShareHelper.errorLog("RingAudioPlayerActivity", "OnServiceConnected StartHERE " + currentMedia);
                if (isServiceBound) {
                    if (audioService != null) {
                        preProcessServerRequest();
                    }
                }
            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PLAYBACK_COMPLETE")) {
                ShareHelper.errorLog("RingAudioPlayerActivity", "CompleteHoise");
                // On completion the loop stops and the icon follows the service state. The bar
                // keeps its last position.
                refreshPlayPauseIcon();
                stopProgressUpdates();
            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.seek_complete")) {
                ShareHelper.errorLog("RingAudioPlayerActivity", "Seek CompleteHoise");
                // Hides the spinner that onStopTrackingTouch showed for the seek.
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
                    loadingView.setVisibility(View.GONE);
            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PAUSE")) {
                updatePlayPauseIcon(AudioPlayerService.PlaybackState.Paused);
            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PLAY")) {
                startProgressUpdates();
                updatePlayPauseIcon(AudioPlayerService.PlaybackState.Playing);
            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.STOP")) {
                // The boolean says whether the stop came from the notification. In that case the
                // screen also finishes.
                boolean isFromNotification = b.getBoolean("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.STOP");
                ShareHelper.errorLog("RingAudioPlayerActivity", "" + isFromNotification);
                // When a new session was requested, the binding survives this STOP; otherwise the
                // screen unbinds. isNewSession is cleared either way, so only the first STOP after
                // a new-session launch keeps the binding.
                if (isServiceBound && !isNewSession) {
                    unbindService(serviceConnection);
                    isServiceBound = false;
                }
                stopProgressUpdates();
                updatePlayPauseIcon(AudioPlayerService.PlaybackState.Stopped);
                // Only the bar and the elapsed-time label reset. The duration label keeps its
                // value.
                resetProgress();
                isNewSession = false;
                if (isFromNotification) {
                    finish();
                }
            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.next")) {

            } else if (b.containsKey("com.lantazo.ring.AudioPlayer.previous")) {

            }


        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Re-posts itself every 1000 ms. The loop ends only when a handler removal clears it.
            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Read from the new_session extra. It makes startPlaybackService send NEW_SESSION instead of
     * START and makes onResume restart a service that is already running.
     */
    private boolean isNewSession = false;

    @Override
    public void requestedDownloadMedia(String clientPacketId, MediaDTO media_) {
        ShareHelper.errorLog("RingAudioPlayerActivity", "Aise");
        // A null packet id means no album request went out, so nothing is stored. Otherwise the
        // media is tagged with the signed-in user's id and kept until the reply for that id.
        if (clientPacketId != null) {
            media_.setUtid(UserHelper.getInstance(getApplicationContext()).getUserProfile().getUserTableId());
            pendingDownloadMap.put(clientPacketId, media_);
        }
    }

    /**
     * Recreated in initState before any callback can call requestedDownloadMedia.
     */
    private ConcurrentHashMap<String, MediaDTO> pendingDownloadMap;

    private void bindPlayerService() {
        Intent intent = new Intent(this, AudioPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection arrives asynchronously in
        // serviceConnection, so audioService is still unset right after this call.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_audio_player);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        hostActivity = this;
        getResources().getString(R.string.add_to_exist_album);
        getResources().getString(R.string.add_to_new_album);
        getResources().getString(R.string.cancel);

        UserHelper.getInstance(getApplicationContext()).getUserProfile().getUserTableId();
        UserHelper.getInstance(getApplicationContext()).getUserProfile().getUserIdentity();

        // initState must come first because it creates mediaSet and pendingDownloadMap.
        // handleIntent sets currentMedia and isLocal, which bindViews reads to hide controls.
        // bindViews assigns context, which registerPlaybackReceiver needs.
        initState();
        loadRecentSearchHistory();
        handleIntent();
        bindViews();
        registerPlaybackReceiver();
    }

    private void handleIntent() {
        readIntentExtras(getIntent());
    }

    private void updateControlsVisibility(int specialFeedOfMedia) {

        // Special feed 1 hides download and social views. Other values restore them only for
        // non-local media, so local tracks stay hidden as updateLayoutForLocal left them.
        if (specialFeedOfMedia == 1) {
            downloadButton.setVisibility(View.GONE);
            likeCommentLayout.setVisibility(View.INVISIBLE);
            likeCommentViewLayout.setVisibility(View.GONE);
            likesText.setVisibility(View.GONE);
            viewsText.setVisibility(View.GONE);
        } else {
            if (!isLocal) {
                downloadButton.setVisibility(View.VISIBLE);
                likeCommentLayout.setVisibility(View.VISIBLE);
                likeCommentViewLayout.setVisibility(View.VISIBLE);
                likesText.setVisibility(View.VISIBLE);
                viewsText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindViews() {

        context = this;

        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(downloadClickListener);
        pauseButton = (ImageButton) findViewById(R.id.media_controller_pause);
        pauseButton.requestFocus();
        pauseButton.setOnClickListener(pauseClickListener);
        thumbImage = (ImageView) findViewById(R.id.play_audio_texture);
        backButton = findViewById(R.id.palyerBackIB);
        backButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.media_controller_next);
        nextButton.setOnClickListener(nextClickListener);
        previousButton = (ImageButton) findViewById(R.id.media_controller_previous);
        previousButton.setOnClickListener(previousClickListener);
        stopButton = (ImageButton) findViewById(R.id.media_controller_stop);
        stopButton.setOnClickListener(stopClickListener);
        playbackProgress = (ProgressBar) findViewById(R.id.media_controller_progress);
        // The progress view is a SeekBar, so both fields refer to one widget. A max of 1000 makes
        // progress a per-mille fraction of the track.
        seekBar = (SeekBar) playbackProgress;
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playbackProgress.setMax(1000);
        durationText = (TextView) findViewById(R.id.media_controller_time);
        currentTimeText = (TextView) findViewById(R.id.media_controller_time_current);
        timeBuilder = new StringBuilder();
        // Time labels use the default locale's digits.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        touchRoot = (RingTouchRoot) findViewById(R.id.media_controller_touch_root);
        touchRoot.setOnTouchReceiver(this);
        parentPanel = (RelativeLayout) findViewById(R.id.parent_panel);
        parentPanel.setOnClickListener(this);
        upArea = findViewById(R.id.media_controller_up_area);
        controlsRoot = findViewById(R.id.media_controller_controls_root);
        volumeLayout = (LinearLayout) findViewById(R.id.audio_volume_controllerLL);
        bottomControllers = findViewById(R.id.bottom_controllers);
        topPanel = findViewById(R.id.top_controller_panel);
        volumeSeekBar = (VolumeSeekBar) findViewById(R.id.media_controller_volume);
        volumeSeekBar.initialise(this);
        volumeUpButton = (ImageButton) findViewById(R.id.media_controller_volumn_up);
        volumeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeSeekBar.increaseVolumn();
            }
        });
        volumeDownButton = (ImageButton) findViewById(R.id.media_controller_volumn_down);
        volumeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeSeekBar.decreaseVolumn();
            }
        });
        loadingView = (ProgressBar) findViewById(R.id.media_controller_loading_view);
        fullScreenButton = findViewById(R.id.full_screen_btn);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between portrait and landscape based on the current configuration and
                // changes the button background with each switch.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenButton.setBackgroundResource(2131231833);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreenButton.setBackgroundResource(2131231834);
                }

            }
        });

        commentsText = findViewById(R.id.comments);
        likesText = findViewById(R.id.likes);
        likeCommentLayout = findViewById(R.id.likeCommentRL);
        likeCommentViewLayout = findViewById(R.id.likeCommentViewRL);


        // Without media from the intent there is nothing to download, like or comment on until the
        // service supplies one.
        if (currentMedia == null) {
            downloadButton.setVisibility(View.GONE);
            likeCommentLayout.setVisibility(View.GONE);
            likeCommentViewLayout.setVisibility(View.GONE);
        }


        viewsText = findViewById(R.id.views);

        commentIcon = findViewById(R.id.commentIV);
        likeNumberLayout = findViewById(R.id.mediaPlayerLikeNumberRL);
        likeIcon = findViewById(R.id.mediaPlayerLikeImage);
        fireWorksView = findViewById(R.id.playerLikeFireWorksView);
        playlistIcon = findViewById(R.id.video_playlistsIV);
        addToAlbumIcon = findViewById(R.id.addToAlbumIV);
        shareIcon = findViewById(R.id.shareMedia);
        shareIcon.setVisibility(View.GONE);
        sharedText = findViewById(R.id.shared);

        addToAlbumIcon.setEnabled(true);
        addToAlbumIcon.setOnClickListener(this);

        playlistIcon.setOnClickListener(this);
        likeNumberLayout.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        likesText.setOnClickListener(this);
        commentsText.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        songNameText = (TextView) findViewById(R.id.textSongName);
        // If the layout uses marquee ellipsizing, the selected state is what lets long titles
        // scroll.
        songNameText.setSelected(true);

        albumNameText = (TextView) findViewById(R.id.textAlbumName);


        // First applied with the intent's isLocal. preProcessServerRequest applies it again once
        // the service's media is known.
        updateLayoutForLocal();
    }

    private void initState() {

        // isResumed starts true, so the first onResume after creation skips updateMediaCounts,
        // which would otherwise run before any details arrive.
        isResumed = true;
        if (mediaSet == null) {
            mediaSet = new ConcurrentSkipListSet<>();
        }
        pendingDownloadMap = new ConcurrentHashMap<>();
        downloadListener = new SimpleDownloadMediaEventListener();
    }


    private void loadRecentSearchHistory() {
        MediaSearchHistory.getInstance().getRecentSearchHistoryList(MediaSearchHistory.recentMediaKey);
    }

    /**
     * Syncs the screen with the service's playback. It copies the current media and feed context,
     * sets local mode, rebinds labels and thumbnail, then decides whether to ask the server for
     * fresh counters.
     */
    private void preProcessServerRequest() {
        if (isServiceBound) {
            if (audioService != null) {
                currentMedia = audioService.getCurrentMedia();
                if (currentMedia != null) {
                    if (userTableId == 0) {
                        userTableId = audioService.getUtId();
                    }
                    specialFeed = audioService.getSpecial();
                    statusId = audioService.getStatusId();
                    wallOwnerType = audioService.getWallOwnerType();
                    feedType = audioService.getFeedType();
                    pvcType = audioService.getPvcType();
                    rootContentType = audioService.getRootCntntType();

                    if (currentMedia.isLocal()) {
                        isLocal = true;
                    } else {
                        isLocal = false;
                    }

                    // Visibility is applied on both sides of updateLayoutForLocal, because that
                    // method shows download and social views for any non-local media. The second
                    // call re-hides them for special feed 1.
                    updateControlsVisibility(specialFeed);
                    refreshPlayPauseIcon();
                    bindMediaInfo(currentMedia);
                    updateLayoutForLocal();
                    updateControlsVisibility(specialFeed);

                    // Server counters only matter for remote media in an ordinary feed. While the
                    // service is still preparing, view-count and detail requests are sent;
                    // otherwise the counters already on currentMedia are shown.
                    if (!isLocal && specialFeed == 0) {
                        mediaId = currentMedia.getMediaId();
                        ShareHelper.errorLog("RingAudioPlayerActivity", " mService.mState AUdio " + audioService.playbackState);
                        if (audioService != null && audioService.playbackState == AudioPlayerService.PlaybackState.Preparing) {
                            requestMediaDetails();
                        } else {
                            updateMediaCounts(null);
                        }


                    }
                } else {
                    // With no current media the service has nothing to show, so the activity
                    // closes.
                    finish();
                }

            }

        }
    }

    /**
     * Accepts two intent shapes: a serialized HomeFeed carrying the album and its owner, or loose
     * extras using the keys startPlaybackService writes. Either way currentMedia comes from
     * mediaList at mediaListPosition, and the new_session flag is read last.
     */
    private void readIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("home_feed")) {
                homeFeed = (HomeFeed) extras.getSerializable("home_feed");
                statusId = homeFeed.getStatusId();
                wallOwnerType = homeFeed.getWallOwnerType();
                pvcType = homeFeed.getFeedPrivacy();
                feedType = homeFeed.getType();
                mediaList = homeFeed.getAlbumDetail().getMediaDTOs();
                // A HomeFeed launch fixes the root content type to 1001. Loose extras fall back to
                // 1002 when the key is missing.
                rootContentType = 1001;
                mediaListPosition = extras.getInt("media_list_position");
                userTableId = homeFeed.getPostOwner().getUserTableId();
                specialFeed = homeFeed.getCustomFeedCatagoryWithRingIdOfficialCheck();
                if (mediaList != null && mediaList.size() > 0) {
                    currentMedia = mediaList.get(mediaListPosition);
                    mediaId = currentMedia.getMediaId();
                    if (currentMedia.isLocal()) {
                        isLocal = true;
                    }
                }
                // When the feed reports more media than the list carries, the rest is requested.
                // With 10 total and 4 loaded, the call passes offset 3 and count 6, and the reply
                // is merged under action 140.
                if (mediaList != null && homeFeed.getTotalMediaCount() > mediaList.size()) {
                    RequestSender.sendMoreFeedMediaRequest(statusId, mediaList.size() - 1, 2, (homeFeed.getTotalMediaCount() - mediaList.size()));
                }
            } else {
                statusId = extras.getString("extStatusId");
                wallOwnerType = extras.getInt("extWallOwnerType", 0);
                feedType = extras.getInt("extFeedType", 0);
                pvcType = extras.getInt("extFeedType", 0);
                rootContentType = extras.getInt("extRootContentType", 1002);
                pvcType = extras.getInt("pvcType", 0);
                userTableId = extras.getLong("utid");
                ShareHelper.debugLog("RingAudioPlayerActivity", "mediaPrivacy " + pvcType);
                if (extras.containsKey("media_list")) {
                    mediaList = (ArrayList<MediaDTO>) extras.getSerializable("media_list");
                    mediaListPosition = extras.getInt("media_list_position");
                    if (mediaList != null && mediaList.size() > 0) {
                        currentMedia = mediaList.get(mediaListPosition);
                        mediaId = currentMedia.getMediaId();
                        if (currentMedia.isLocal()) {
                            isLocal = true;
                        }
                    }
                }

                if (extras.containsKey("special_feed")) {
                    specialFeed = extras.getInt("special_feed");
                }
            }
            if (extras.containsKey("new_session"))
                isNewSession = extras.getBoolean("new_session");
        }

    }


    private void registerPlaybackReceiver() {
        // LocalBroadcastManager delivers only inside this process and on the main thread, so the
        // receiver can touch views directly.
        LocalBroadcastManager.getInstance(context).registerReceiver(playbackReceiver, new IntentFilter("com.lantazo.ring.audioplayer.callback"));
    }

    ///////////////////////////////////////////////////////////////////
    //////////////      Server Requests       /////////////////////////
    /////////////////////////////////////////////////////////////////
    private void requestMediaDetails() {
        // Both requests read mediaId, statusId and userTableId as they are now, so
        // preProcessServerRequest sets mediaId before calling this.
        MediaRequests.sendMediaViewCountRequest("RingAudioPlayerActivity", statusId, mediaId, 0L);
        MediaRequests.sendMediaContentDetailsRequest("RingAudioPlayerActivity", mediaId, userTableId, 0L);
    }

    private int updateProgress() {
        // Returns the service position in milliseconds, or 0 when there is no service or the user
        // is seeking.
        if (audioService == null || isSeeking) {
            return 0;
        }
        int currentPosition = audioService.getCurrentPosition();
        // The media duration is multiplied by 1000, so it is held in seconds. The bar is scaled
        // against this value, not against the service's duration.
        int duration = (int) (currentMedia.getDuration() * 1000L);
        if (playbackProgress != null) {
            // With 30000 ms played of a 120 s track the bar shows 250 of 1000. A zero duration
            // leaves the bar untouched, which avoids dividing by zero.
            if (duration > 0) {
                long pos = 1000L * currentPosition / duration;
                playbackProgress.setProgress((int) pos);
            }
            int percent = audioService.getBufferPercentage();
            // Buffer percent times 10 fits the 0 to 1000 scale, so 40 percent becomes 400.
            playbackProgress.setSecondaryProgress(percent * 10);
        }
        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }

        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(currentPosition));
        }

        int secs = currentPosition / 1000;
        if (lastSecond != secs) {
            lastSecond = secs;
        }
        return currentPosition;

    }

    private void resetProgress() {
        playbackProgress.setProgress(0);
        currentTimeText.setText(formatTime(0));
    }

    private void showAddToNewAlbumDialog() {

        // Opens a name dialog and sends an album update for currentMedia. There is no trimming and
        // no network check, and the dialog stays open until a non-empty name is sent or cancel is
        // pressed.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater.from(getApplicationContext());
        View dialogView = li.inflate(R.layout.add_to_new_album_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);

        final EditText albumInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        Button ok = (Button) dialogView.findViewById(R.id.dialogOkBtn);
        Button cancel = (Button) dialogView.findViewById(R.id.dialogCancelBtn);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("RingAudioPlayerActivity", "CLICK userInput" + albumInput.getText().toString() + " " + albumInput.getText().length());
                if (albumInput.getText().toString().length() > 0) {
                    MediaRequests.sendUpdateMediaAlbumRequest("RingAudioPlayerActivity", currentMedia, "", albumInput.getText().toString(), 0L);
                    dialog.dismiss();
                } else {
                    Toast.makeText(RingAudioPlayerActivity.this, getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
                }
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("RingAudioPlayerActivity", "CLICK");
                dialog.dismiss();
            }

        });
        dialog.show();

    }

    private void showNewAlbumDialog(boolean isBySaveMedia) {

        // isBySaveMedia switches the title and button to download wording. After the album request
        // it also hands a copy of the media to downloadListener with the request's client packet
        // id, so the download can follow the album reply carrying that id.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = li.inflate(R.layout.add_to_new_album_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);

        final EditText albumInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        Button ok = (Button) dialogView.findViewById(R.id.dialogOkBtn);
        Button cancel = (Button) dialogView.findViewById(R.id.dialogCancelBtn);
        TextView addAlbumTitle = (TextView) dialogView.findViewById(R.id.addAlbumTitle);

        if (isBySaveMedia) {
            addAlbumTitle.setText(getResources().getString(R.string.download_to_new_album));
            ok.setText(getResources().getString(R.string.download));
        }

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK userInput " + albumInput.getText().toString() + " currentMedia " + currentMedia);
                // Trimming makes a name of only spaces count as empty.
                newAlbumName = albumInput.getText().toString().trim();
                if (!TextUtils.isEmpty(newAlbumName)) {

                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        // The returned client packet id links this request to its reply in case
                        // 258.
                        String clientPacketID = MediaRequests.sendUpdateMediaAlbumRequest("RingAudioPlayerActivity", currentMedia, "", newAlbumName, 0L);

                        if (isBySaveMedia) {
                            try {
                                // The clone carries the new album name, so currentMedia keeps its
                                // own album name.
                                MediaDTO mdtodownloadMedia = (MediaDTO) currentMedia.clone();
                                mdtodownloadMedia.setAlbumName(newAlbumName);
                                if (downloadListener != null) {
                                    downloadListener.requestedDownloadMedia(clientPacketID, mdtodownloadMedia);
                                }
                            } catch (CloneNotSupportedException e) {
                                ShareHelper.errorLog("RingAudioPlayerActivity", e.toString());
                            }
                        }
                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                    }
                    // The dialog closes after a send or after the offline toast, but not after an
                    // empty name.
                    dialog.dismiss();
                } else {
                    Toast.makeText(RingAudioPlayerActivity.this, getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
                }
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK");
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    private void showDownloadMenu(Activity activity, View anchor, int downloadState) {
        // The same two items mean different things by mode. In mode 2 they pause or cancel the
        // running download for the stream URL; otherwise they choose an existing album or create a
        // new one.
        BottomSheet.BottomSheetBuilder menuBuilder = new BottomSheet.BottomSheetBuilder(activity);
        menuBuilder.sheet(R.menu.menu_media_download_popup);
        menuBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_media_download_to_album:
                        // This parameter shadows the field, so the cancel branch writes the field
                        // through RingAudioPlayerActivity.this.
                        if (downloadState == 2) {
                            DownloadManager.getInstance().pauseDownload(currentMedia.getStreamUrl());
                        } else {
                            downloadListener.requestServerForAlbumList(currentMedia);
                            AlbumListDialog.show(RingAudioPlayerActivity.this, 1, true, new UserRoleDto());
                        }
                        break;
                    case R.id.menu_media_download_to_new_album:
                        if (downloadState == 2) {
                            DownloadManager.getInstance().cancelDownload(currentMedia.getStreamUrl());
                            RingAudioPlayerActivity.this.downloadState = 0;
                        } else {
                            showNewAlbumDialog(true);
                        }
                        break;
                }
            }
        });

        BottomSheet menu = menuBuilder.build();
        Menu mnu = menu.getMenu();
        MenuItem downloadItem = mnu.findItem(R.id.menu_media_download_to_album);
        MenuItem downloadNewItem = mnu.findItem(R.id.menu_media_download_to_new_album);
        if (downloadState == 2) {
            downloadItem.setTitle(activity.getResources().getString(R.string.pause_download));
            downloadNewItem.setTitle(activity.getResources().getString(R.string.cancel_download));
        } else {
            downloadItem.setTitle(activity.getResources().getString(R.string.download_to_existing_album));
            downloadNewItem.setTitle(activity.getResources().getString(R.string.download_to_new_album));
        }

        // The sheet is built either way but shown only when currentMedia's privacy is 25.
        if (currentMedia != null && currentMedia.getMediaPrivacy() == 25) {
            menu.show();
        }
    }


    private void showMediaMenu(View anchor, Activity activity) {
        // Item visibility is set in layers, and each later block overwrites the earlier ones.
        // Ownership and special feed decide report, the privacy check decides both album items,
        // and share, delete and rename are always hidden.
        BottomSheet.BottomSheetBuilder menuBuilder = new BottomSheet.BottomSheetBuilder(this);
        menuBuilder.sheet(R.menu.menu_media_popup);
        menuBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String copyLinkMessage;

                switch (which) {
                    case R.id.menu_copy_link:
                        // Media without an owner id fall back to the signed-in user's id when the
                        // link is built.
                        long utid = currentMedia.getUtid() == 0 ? UserHelper.getInstance(hostActivity).getUserTableId() : currentMedia.getUtid();
                        String copyLink = currentMedia.getFbShareLinkWithPrefix(utid, currentMedia.getMediaId());
                        copyLinkMessage = hostActivity.getResources().getString(R.string.link_copied);
                        AppUtils.copyTextToClipboard(hostActivity, copyLinkMessage, "" + copyLink);
                        break;
                    case R.id.menu_media_share_on_facebook:
                        ShareHelper.debugLog("RingAudioPlayerActivity", "MEDIA BODY " + currentMedia.getStreamUrl() + " -----------   " + currentMedia.getStreamUrlWithPrefix());
                        ShareContent shareContent = new ShareLinkContent.Builder()
                                .setContentTitle("" + currentMedia.getTitle())
                                .setContentUrl(Uri.parse(("" + currentMedia.getFbShareLinkWithPrefix(currentMedia.getUtid() == 0 ? UserHelper.getInstance(RingAudioPlayerActivity.this).getUserTableId() : currentMedia.getUtid(), currentMedia.getMediaId()))))
                                .build();
                        // The callback manager is kept on AppUtils so onActivityResult can forward
                        // Facebook results. It is created on first use.
                        if (AppUtils.facebookCallbackManager != null)
                            AppUtils.initFacebookSDK(hostActivity, AppUtils.facebookCallbackManager, currentMedia.getfbShareLinkCntntIdHs(), currentMedia.getMediaType()).show(shareContent);
                        else {
                            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
                            AppUtils.initFacebookSDK(hostActivity, AppUtils.facebookCallbackManager, currentMedia.getfbShareLinkCntntIdHs(), currentMedia.getMediaType()).show(shareContent);
                        }
                        break;
                    case R.id.menu_media_add_to_album:

                        downloadListener.requestServerForAlbumList(currentMedia);
                        AlbumListDialog.show(RingAudioPlayerActivity.this, 1, false, new UserRoleDto());
                        break;
                    case R.id.menu_media_add_to_new_album:
                        showAddToNewAlbumDialog();
                        break;
                    case R.id.menu_media_report:
                        ReportActivity.startActivityForReport(hostActivity, 4, currentMedia.getMediaId());
                        break;
                    case R.id.menu_media_send_to_friend:
                        ChatUtils.startFriendOrGroupInformationPickerForAudioVideo(hostActivity, currentMedia, UserHelper.getInstance(App.getContext()).getUserTableId());
                        break;
                    case R.id.menu_send_to:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentMedia.getTitle());
                        shareIntent.putExtra(Intent.EXTRA_TEXT, currentMedia.getFbShareLinkWithPrefix(currentMedia.getUtid() == 0 ? UserHelper.getInstance(RingAudioPlayerActivity.this).getUserTableId() : currentMedia.getUtid(), currentMedia.getMediaId()));
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_link_via)));
                        break;
                }
            }
        });

        BottomSheet menu = menuBuilder.build();
        Menu mnu = menu.getMenu();
        MenuItem delItem = mnu.findItem(R.id.menu_media_delete);
        MenuItem shareItem = mnu.findItem(R.id.menu_media_share);
        MenuItem reportMenu = mnu.findItem(R.id.menu_media_report);
        MenuItem addToAlbumItem = mnu.findItem(R.id.menu_media_add_to_album);
        addToAlbumItem.setVisible(false);
        MenuItem addToNewAlbumItem = mnu.findItem(R.id.menu_media_add_to_new_album);
        addToNewAlbumItem.setVisible(false);
        if (UserHelper.getInstance(getApplicationContext()).isMySelf(userTableId)) {
            addToAlbumItem.setVisible(false);
            reportMenu.setVisible(false);
        } else {
            addToAlbumItem.setVisible(true);
            reportMenu.setVisible(true);
        }
        ShareHelper.debugLog("RingAudioPlayerActivity", "TYPE " + specialFeed);
        if (specialFeed == 1) {
            reportMenu.setVisible(false);
        } else {
            // currentMedia is refreshed from the service first, since the track may have changed
            // since the last preProcessServerRequest.
            if (isServiceBound) {
                if (audioService != null) {
                    currentMedia = audioService.getCurrentMedia();
                }
            }

            // Media owned by the signed-in user cannot be reported.
            if (UserHelper.getInstance(App.getContext()).isMySelf(currentMedia.getUtid())) {
                ShareHelper.debugLog("RingAudioPlayerActivity", "MYSELF UTIDHERE " + currentMedia.getUtid());
                reportMenu.setVisible(false);
                addToAlbumItem.setVisible(false);
            } else {
                ShareHelper.debugLog("RingAudioPlayerActivity", "oTHERS UTIDHERE " + currentMedia.getUtid());
                addToAlbumItem.setVisible(true);
                reportMenu.setVisible(true);
            }

        }


        // This check runs last, so privacy alone decides whether both album items appear.
        if (currentMedia != null && currentMedia.getMediaPrivacy() == 25) {
            addToAlbumItem.setVisible(true);
            addToNewAlbumItem.setVisible(true);
        } else {
            addToAlbumItem.setVisible(false);
            addToNewAlbumItem.setVisible(false);
        }

        shareItem.setVisible(false);
        delItem.setVisible(false);


        MenuItem renameItem = mnu.findItem(R.id.menu_media_rename);
        renameItem.setVisible(false);

        menu.show();
    }


    ////////////////////////////////////////
    ////////    Service Controller ////////
    ////////////////////////////////////////

    private void startPlaybackService() {
        // Starts the service with an explicit package and the full feed context, using the keys
        // readIntentExtras reads. NEW_SESSION is sent when the launch asked for a new session,
        // START otherwise.
        Intent newIntent;
        if (isNewSession) {
            newIntent = new Intent("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.NEW_SESSION");
        } else {
            newIntent = new Intent("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.START");
        }
        newIntent.setPackage("com.lantazo.ringagent");
        newIntent.putExtra("extStatusId", statusId);
        newIntent.putExtra("extWallOwnerType", wallOwnerType);
        newIntent.putExtra("extFeedType", feedType);
        newIntent.putExtra("pvcType", pvcType);
        newIntent.putExtra("extRootContentType", rootContentType);
        newIntent.putExtra("media_list_position", mediaListPosition);
        newIntent.putExtra("media_list", mediaList);
        newIntent.putExtra("utid", userTableId);
        newIntent.putExtra("special_feed", specialFeed);
        startService(newIntent);
    }


    ////////////////////////////////////////
    ////////        Progress Bar  ///////////
    ////////////////////////////////////////

    private void startProgressUpdates() {
        // Clearing first prevents two progressUpdater loops, which would refresh twice a second. A
        // delay of 0 runs the first update on the next pass of the looper.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.postDelayed(progressUpdater, 0);
    }

    private void stopProgressUpdates() {
        progressHandler.removeCallbacksAndMessages(null);
    }

    private String formatTime(int timeMs) {
        // Splits milliseconds into h:mm:ss, or mm:ss under an hour. 3725000 ms gives 1:02:05 and
        // 65000 ms gives 01:05. Integer division drops sub-second parts.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to timeBuilder, so without this reset each label would contain all
        // the earlier times.
        timeBuilder.setLength(0);
        if (hours > 0) {
            return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    private void unregisterPlaybackReceiver() {
        // Relies on context from bindViews, matching the registration.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(playbackReceiver);
    }

    private void updateLayoutForLocal() {
        // Local files have no server counters or download, so those views are hidden, and
        // INVISIBLE keeps the counters' space. For remote media the download and social layouts
        // come back, but the likes and views text keep their last visibility.
        if (isLocal) {
            downloadButton.setVisibility(View.GONE);
            likeCommentLayout.setVisibility(View.GONE);
            likeCommentViewLayout.setVisibility(View.INVISIBLE);
            likesText.setVisibility(View.INVISIBLE);
            viewsText.setVisibility(View.INVISIBLE);

        } else {
            downloadButton.setVisibility(View.VISIBLE);
            likeCommentLayout.setVisibility(View.VISIBLE);
            likeCommentViewLayout.setVisibility(View.VISIBLE);
            bottomControllers.setVisibility(View.VISIBLE);
        }
    }

    private void updateCounterText(int type) {

        // Refreshes one counter from currentMedia: 1 for likes and the like icon, 2 for comments
        // and the comment icon, 3 for views; other values do nothing. Counts of 0 and 1 use the
        // singular, so 0 reads "0 Like" and 2 reads "2 Likes".
        switch (type) {
            case 1:
                int like = currentMedia.getTotalLikes();
                if (like > 1) {
                    likesText.setText(currentMedia.getTotalLikes() + " " + "Likes");
                } else {
                    likesText.setText(currentMedia.getTotalLikes() + " " + "Like");
                }

                if (currentMedia.isILike()) {
                    likeIcon.setImageResource(2131232175);
                } else {
                    likeIcon.setImageResource(2131232174);
                }
                break;

            case 2:
                int comment = currentMedia.getTotalComments();
                if (comment > 1) {
                    commentsText.setText(currentMedia.getTotalComments() + " " + "Comments");

                } else {
                    commentsText.setText(currentMedia.getTotalComments() + " " + "Comment");

                }
                if (currentMedia.isIComment()) {
                    commentIcon.setImageResource(2131231434);
                } else {
                    commentIcon.setImageResource(2131231433);
                }
                break;
            case 3:
                int totalViews = currentMedia.getTotalViews();
                if (totalViews > 1) {
                    viewsText.setText(currentMedia.getTotalViews() + " " + "Views");
                } else {
                    viewsText.setText(currentMedia.getTotalViews() + " " + "View");
                }
                break;
        }

    }

    private void refreshPlayPauseIcon() {
        // Does nothing while unbound, leaving the icon as it was last set.
        if (isServiceBound) {
            if (audioService != null) {
                updatePlayPauseIcon(audioService.playbackState);
            }
        }
    }

    private void updatePlayPauseIcon(AudioPlayerService.PlaybackState mState) {

        // Preparing counts as playing, so the icon does not flip while a track loads.
        if (mState == AudioPlayerService.PlaybackState.Playing || mState == AudioPlayerService.PlaybackState.Preparing) {
            pauseButton.setImageResource(2131232737);
        } else {
            pauseButton.setImageResource(2131232738);
        }

    }

    private void bindMediaInfo(MediaDTO media) {

        // A null or empty title shows a hint string instead.
        if (media.getTitle() != null && !media.getTitle().equals("")) {
            songNameText.setText(media.getTitle());
        } else {
            songNameText.setText(getResources().getString(R.string.updateFeedAudioTitleHint));
        }
        albumNameText.setText(media.getAlbumName());
        // The multiplication happens after the int cast, so fractional seconds are dropped before
        // converting to milliseconds.
        durationText.setText(formatTime((int) media.getDuration() * 1000));
        currentTimeText.setText(formatTime(0));

        String url;
        if (isLocal) {
            url = "file://" + media.getThumbImageUrl();
        } else {
            url = media.getThumbImageUrlWithPrefix();
        }
        ShareHelper.debugLog("RingAudioPlayerActivity", "Audio Url " + url + " duration " + media.getDuration() + " " + media.getStreamUrl());
        MediaHelper.loadImage(url, thumbImage, 1);

    }

    private void updateMediaCounts(ConcurrentSkipListSet<MediaDTO> mediaList) {
        // Writes all four counters and three icons from currentMedia. When it is null the views
        // stay as they are. Shares always use the word Shared, whatever the count.
        if (currentMedia != null) {
            int comments = currentMedia.getTotalComments();
            int likes = currentMedia.getTotalLikes();
            int views = currentMedia.getTotalViews();
            int sharedNumber = currentMedia.getTotalShares();


            if (comments > 1) {
                commentsText.setText(comments + " " + "Comments");
            } else {
                commentsText.setText(comments + " " + "Comment");
            }

            if (likes > 1) {
                likesText.setText(likes + " " + "Likes");
            } else {
                likesText.setText(likes + " " + "Like");
            }


            if (views > 1) {
                viewsText.setText(views + " " + "Views");
            } else {
                viewsText.setText(views + " " + "View");
            }

            sharedText.setText(sharedNumber + " " + "Shared");

            if (currentMedia.isIComment()) {
                commentIcon.setImageResource(2131231434);
            } else {
                commentIcon.setImageResource(2131231433);
            }

            if (currentMedia.isIShare()) {
                shareIcon.setImageResource(2131233139);
            } else {
                shareIcon.setImageResource(2131233138);
            }

            ShareHelper.debugLog("RingAudioPlayerActivity", " isILike " + currentMedia.isILike());
            if (currentMedia.isILike()) {
                likeIcon.setImageResource(2131232175);
            } else {
                likeIcon.setImageResource(2131232174);
            }
        }
    }

    ///////////////////////////////////
    ///////////Touch Controls /////////
    ///////////////////////////////////


    public void hide() {
        ShareHelper.errorLog("RingAudioPlayerActivity", "hide called");
        // Slides the top panel up and the bottom controls down by their own heights over 500 ms.
        // Heights are read at call time, so before layout they are 0 and nothing moves.
        if (isControlsVisible) {
            isControlsVisible = false;

            ObjectAnimator hideToTop = ObjectAnimator.ofFloat(topPanel, "translationY", 0, -topPanel.getHeight());
            hideToTop.setDuration(500);
            hideToTop.start();

            ObjectAnimator hideToDown = ObjectAnimator.ofFloat(bottomControllers, "translationY", 0, bottomControllers.getHeight());
            hideToDown.setDuration(500);
            hideToDown.start();
        }

    }

    private void show() {

    }

    public boolean isPlaying() {
        // False while unbound, which keeps hideHandler re-checking instead of hiding.
        if (isServiceBound) {
            if (audioService != null) {
                return audioService.isInPlaybackState();
            }
        }
        return false;
    }


    ////////////////////////////////////////
    ///////////////Life Cycle //////////////
    ////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook request codes go to the shared callback manager first. The same result still
        // passes through the checks below.
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        }
        ShareHelper.debugLog("RingAudioPlayerActivity", "data " + data + " " + requestCode + " " + resultCode);
        if (resultCode == RESULT_OK && data != null) {

            // Album picks under request codes 1126 and 1127 get an empty UserRoleDto attached
            // before downloadListener processes them.
            if (requestCode == 1127 || requestCode == 1126) {
                AlbumDTO album = data.getParcelableExtra("rtrnAlbm");
                ShareHelper.debugLog("RingAudioPlayerActivity", "onActivityResult " + data + " AlbumName " + album.getAlbn() + " AlbumID " + album.getAlbId());
                UserRoleDto admInfoInAlbumDTO = new UserRoleDto();
                data.putExtra("extRoleDto", admInfoInAlbumDTO);
                downloadListener.processOnActivityResult(requestCode, data);
            }

            // A chat target chosen from the send-to-friend picker opens the chat screen.
            if (requestCode == 1131) {
                ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }

        }
    }

    ///////////////////////////////////////
    ////////////////Interface /////////////
    ///////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {

        // Tapping the background either shows the panels with no auto-hide timer (timeout 0) or
        // asks hideHandler to hide them, which happens only while audio plays.
        if (v.getId() == R.id.parent_panel) {
            ShareHelper.debugLog("RingAudioPlayerActivity", "CLICK HOISE");
            if (!isControlsVisible) {
                ShareHelper.errorLog("RingAudioPlayerActivity", "show");
                show(0);
            } else {
                ShareHelper.errorLog("RingAudioPlayerActivity", "hide");
                hideHandler.sendEmptyMessage(1);
            }
        }

        if (v.getId() == R.id.commentIV) {
            RingCommentFragment.showCommentFragmentFromMedia(this, userTableId, mediaId, pvcType, rootContentType, wallOwnerType, feedType, statusId, currentMedia, new UserRoleDto());
        }
        if (v.getId() == R.id.comments) {
            RingCommentFragment.showCommentFragmentFromMedia(this, userTableId, mediaId, pvcType, rootContentType, wallOwnerType, feedType, statusId, currentMedia, new UserRoleDto());
        }
        if (v.getId() == R.id.likes) {
            LikeFragment.showLikeFragmentFromExoPlayer(hostActivity, statusId, "", mediaId, currentMedia.getTotalLikes(), new UserRoleDto(), wallOwnerType, feedType, rootContentType);
        }

        if (v.getId() == R.id.mediaPlayerLikeNumberRL) {
            // Offline taps return early with a toast, so the inner network checks repeat one that
            // has already passed.
            if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                RingVideoPlayerActivity.toast(this, getResources().getString(R.string.no_internet));
                return;
            }
            MediaPlayerUtils.playSound(this, R.raw.love_tone);
            // Removing a like swaps the icon at once. Adding one plays fireworks, and the counts
            // change only when the like reply arrives.
            if (currentMedia != null && currentMedia.isILike()) {
                likeIcon.setImageResource(2131232174);
                if (NetworkUtils.isConnectedToInternet(App.getContext()))
                    MediaRequests.sendLikeRequest("RingAudioPlayerActivity", statusId, currentMedia.getAlbumId(), mediaId, 0,
                            wallOwnerType, feedType, rootContentType, currentMedia.getMediaType(), 0L);
                else
                    AppUtils.checkNetworkToast(App.getContext());
            } else {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    MediaRequests.sendLikeRequest("RingAudioPlayerActivity", statusId, currentMedia.getAlbumId(), mediaId, 1,
                            wallOwnerType, feedType, rootContentType, currentMedia.getMediaType(), 0L);
                    fireWorksView.showFireWorks();
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
            }
        }
        if (v.getId() == R.id.video_playlistsIV) {
            // Builds an album descriptor from currentMedia and this screen's privacy, then opens
            // the album's media dialog with downloadListener as its listener.
            if (currentMedia != null) {
                AlbumDTO albumContainterDTO = new AlbumDTO(currentMedia.getMediaType());
                albumContainterDTO.setAlbn(currentMedia.getAlbumName());
                albumContainterDTO.setAlbId(currentMedia.getAlbumId());
                albumContainterDTO.setMediaCount(currentMedia.getTotalMediaCount());
                albumContainterDTO.setAlbumOwnerId(currentMedia.getUtid());
                albumContainterDTO.setAlbumType(currentMedia.getMediaType());
                albumContainterDTO.setPrivacy(pvcType);
                AlbumMediaDialog.newInstance(downloadListener, albumContainterDTO, new UserRoleDto()).show(getFragmentManager(), "Diag");
            }
        }
        if (v.getId() == R.id.addToAlbumIV) {
            showMediaMenu(v, this);
        }
        if (v.getId() == R.id.shareMedia) {
            // Media the user has already shared get a toast instead of the share screen.
            if (!currentMedia.isIShare()) {
                MyBookActivity.startActivityForSingleMediaShare(this, currentMedia);
            } else {
                Toast.makeText(this, getResources().getString(R.string.already_shared_media), Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == R.id.palyerBackIB) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reaching this callback means the activity handles configuration changes itself. The
        // locale is reapplied and the icon resynced, and an unbound screen shows the stopped icon.
        super.onConfigurationChanged(newConfig);
        LocaleHelper.onCreate(this);
        if (isServiceBound) {
            if (audioService != null) {
                updatePlayPauseIcon(audioService.playbackState);
                return;
            }
        }
        updatePlayPauseIcon(AudioPlayerService.PlaybackState.Stopped);
    }

    @Override
    public void onLocalDataReceived(int identifier, Object localData) {
        // Activity results delivered through the packet processor under 6010 are replayed into
        // onActivityResult, but only while resumed. Any exception from a malformed bundle is
        // logged.
        try {
            ShareHelper.debugLog("RingAudioPlayerActivity", "local Action " + identifier);
            switch (identifier) {
                case 6010:
                    Bundle bundle = (Bundle) localData;
                    int requestCode = bundle.getInt("requestCode");
                    int resultCode = bundle.getInt("resultCode");
                    Intent data = bundle.getParcelable("intentData");
                    if (isResumed)
                        onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } catch (Exception e) {
            ShareHelper.errorLog("RingAudioPlayerActivity", e.toString());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the extras are re-read here. Android calls onResume next, which restarts the
        // service when a new session was asked for and rebinds, and onServiceConnected then
        // refreshes the views.
        readIntentExtras(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Marks that the activity has left the foreground, which changes how the next connection
        // behaves.
        wasPaused = true;

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        ShareHelper.debugLog("RingAudioPlayerActivity", action + " " + packet.getJsonObject().toString());
        try {
            JSONObject jObject = packet.getJsonObject();
            switch (action) {
                case 140: {
                    // Additional pages for this post are appended locally and to the service's
                    // queue, so next and previous can reach them.
                    if (jObject.getBoolean(ApiKeys.SUCCESS) && jObject.getString("nfId").equals(statusId)) {
                        ArrayList<MediaDTO> moreMedia = FeedParser.getMediaDTOList(jObject.getJSONArray("mdaCntntLst"), 1, statusId, homeFeed.getAlbumDetail());
                        mediaList.addAll(moreMedia);
                        if (isServiceBound && audioService != null) {
                            audioService.mediaQueue.addMedia(moreMedia);
                        }
                    }
                }
                break;
                case 177: {
                    // After a successful reply the content details are requested again to refresh
                    // the counters.
                    if (jObject.getBoolean(ApiKeys.SUCCESS)) {
                        MediaRequests.sendMediaContentDetailsRequest("RingAudioPlayerActivity", mediaId, userTableId, 0L);
                    }
                }
                break;
                case 272:
                case 472: {
                    boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
                    if (success) {
                        final String videoId = jObject.getString("cntntId");
                        // The new view total comes from loc. The model changes right away and the
                        // text refresh is posted.
                        final int totalViews = jObject.getInt("loc");
                        if (mediaId.equals(videoId) && currentMedia != null) {
                            currentMedia.setTotalViews(totalViews);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaId.equals(videoId) && currentMedia != null) {
                                    updateCounterText(3);
                                }
                            }
                        });
                    }
                }
                break;
                case 181:
                case 1183:
                case 1381:
                case 1383: {
                    boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
                    if (success) {
                        int key = jObject.getInt("actT");
                        // Only actT 3 is handled. The comment total comes from loc and whether the
                        // user commented is an int flag.
                        if (key == 3) {
                            final String videoId = jObject.getString("cntntId");
                            final int totalComment = jObject.getInt("loc");
                            final int commentByMySelf = jObject.getInt(ApiKeys.IMAGE_COUNT);
                            if (mediaId.equals(videoId) && currentMedia != null) {
                                currentMedia.setTotalComments(totalComment);
                                currentMedia.setIsIComment(commentByMySelf);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaId.equals(videoId) && currentMedia != null) {
                                        updateCounterText(2);
                                    }

                                }
                            });

                        }
                    }
                }
                break;
                case 184:
                case 1384: {
                    boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
                    if (success) {
                        int key = jObject.getInt("actT");
                        // Like replies update the flag and total first, and the post to the UI
                        // happens only when the ids match.
                        if (key == 3) {
                            final String videoId = jObject.getString("cntntId");
                            final int totalLike = jObject.getInt("loc");
                            final int likedByMySelf = jObject.getInt("lkd");
                            if (mediaId.equals(videoId) && currentMedia != null) {
                                currentMedia.setIsILike(likedByMySelf);
                                currentMedia.setTotalLikes(totalLike);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        updateCounterText(1);

                                    }
                                });

                            }
                        }
                    }
                }
                break;
                case 253: {
                    boolean success = jObject.getBoolean(ApiKeys.SUCCESS);

                    jObject.getString("albId");
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaDTO media = currentMedia;
                            }
                        });
                    }
                }
                break;
                case 258: {
                    // Album-add reply. On success downloadListener is handed the client packet id
                    // and the new content id and a toast confirms while resumed. On failure with
                    // rc 5009 it is called with an empty id, and any mg message is toasted while
                    // resumed.
                    boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
                    ShareHelper.debugLog("RingAudioPlayerActivity", " Media Added ");
                    if (success) {
                        final String cntntId = jObject.getString("cntntId");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadListener != null) {
                                    downloadListener.processOnReceive(packet.getClientPacketID(), cntntId, getApplicationContext());
                                    if (isResumed)
                                        AppUtils.toast(RingAudioPlayerActivity.this, getString(R.string.media_add_to_album_success));
                                }
                            }
                        });

                    } else {
                        if (jObject.has("rc")) {
                            int reason = jObject.getInt("rc");
                            if (reason == 5009) {
                                if (downloadListener != null)
                                    downloadListener.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                            }
                        }
                        if (jObject.has("mg")) {
                            final String msg = jObject.getString("mg");
                            if (isResumed)
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.toast(RingAudioPlayerActivity.this, msg);
                                    }
                                });
                        }
                    }
                }
                break;
                case 262: {
                    boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
                    if (success) {
                        if (jObject.has("utId")) {
                            ShareHelper.errorLog("RingAudioPlayerActivity", "Utid-->" + jObject.getLong("utId"));
                        }
                        JSONObject mediaCntntDTO = jObject.getJSONObject("mdaCntntDTO");
                        // The reply's album name and id only fill empty fields, but title,
                        // thumbnail, counters and own flags are overwritten. Privacy and owner
                        // come from this screen's context, not from the reply.
                        if (jObject.getString("cntntId").equals(currentMedia.getMediaId())) {

                            if (currentMedia == null) {
                                currentMedia = new MediaDTO(1);
                            }
                            if (TextUtils.isEmpty(currentMedia.getAlbumName())) {
                                currentMedia.setAlbumName(mediaCntntDTO.optString(ApiKeys.AN));
                            }
                            if (TextUtils.isEmpty(currentMedia.getAlbumId())) {
                                currentMedia.setAlbumId(mediaCntntDTO.optString("albId"));
                            }
                            currentMedia.setTitle(mediaCntntDTO.optString("ttl", getString(R.string.title_untitled)));
                            currentMedia.setThumbImageUrl(mediaCntntDTO.optString("thmbURL"));
                            currentMedia.setTotalComments(mediaCntntDTO.optInt(ApiKeys.CC));
                            currentMedia.setTotalLikes(mediaCntntDTO.optInt(ApiKeys.LC));
                            currentMedia.setTotalViews(mediaCntntDTO.optInt(ApiKeys.ACCOUNT_ID));
                            currentMedia.setTotalShares(mediaCntntDTO.optInt(ApiKeys.NEWS_STATUS));
                            currentMedia.setIsIShare(mediaCntntDTO.optInt(ApiKeys.IS_ENABLED));
                            currentMedia.setIsIComment(mediaCntntDTO.optInt(ApiKeys.IMAGE_COUNT));
                            currentMedia.setIsILike(mediaCntntDTO.optInt(ApiKeys.ITEM_LIST));
                            currentMedia.setMediaPrivacy(pvcType);
                            currentMedia.setUtid(userTableId);
                        }

                        // Emptied before adding, so the set holds just the latest media.
                        if (mediaSet != null && mediaSet.size() > 0) {
                            mediaSet.clear();
                        }

                        mediaSet.add(currentMedia);
                        ShareHelper.debugLog("RingAudioPlayerActivity", "MediaDetails Call mUtId " + userTableId);


                        // Only ordinary-feed media go into recent history. A failed detail reply
                        // that carries a message still records the media.
                        if (specialFeed == 0)
                            MediaSearchHistory.getInstance().addHistoryData(currentMedia, MediaSearchHistory.recentMediaKey);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Layout is reapplied before the counters so the counter views are
                                // visible for remote media.
                                updateLayoutForLocal();
                                updateMediaCounts(mediaSet);
                            }
                        });
                    } else {
                        if (jObject.has("mg")) {
                            if (specialFeed == 0)
                                MediaSearchHistory.getInstance().addHistoryData(currentMedia, MediaSearchHistory.recentMediaKey);
                        }
                    }
                }

                break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("RingAudioPlayerActivity", e);
        }

    }


    @Override
    public void onControllerUiTouched() {

    }

    @Override
    public void onVolumeFinishedDragging() {

    }


    @Override
    public void onVolumeStartedDragging() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Binds every time the screen returns. The service is started first when it is not running
        // or when a new session was requested, and onStop undoes the binding.
        if (App.isServiceRunning(AudioPlayerService.class)) {


            if (isNewSession) {
                startPlaybackService();
            }
            bindPlayerService();

        } else {
            startPlaybackService();
            bindPlayerService();

        }

        // Counters are redrawn only when returning from a pause, since initState leaves isResumed
        // true after creation.
        if (!isResumed) {
            updateMediaCounts(mediaSet);
        }
        isResumed = true;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding here rather than in onPause keeps updates flowing while the screen is partly
        // covered. The flag must be cleared by hand because onServiceDisconnected is not called
        // for a voluntary unbind.
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handlers are cleared so no queued progress or hide message touches views after
        // destruction. The packet listener is removed with the same action array used to add it.
        unregisterPlaybackReceiver();
        progressHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    public void show(int timeout) {
        // Slides the panels back. A non-zero timeout replaces any pending hide check with one
        // after that many milliseconds; show(0) leaves no timer.
        if (!isControlsVisible) {
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            isControlsVisible = true;

            ObjectAnimator showToTop = ObjectAnimator.ofFloat(topPanel, "translationY", -topPanel.getHeight(), 0);
            showToTop.setDuration(500);
            showToTop.start();

            ObjectAnimator showToBottom = ObjectAnimator.ofFloat(bottomControllers, "translationY", bottomControllers.getHeight(), 0);
            showToBottom.setDuration(500);
            showToBottom.start();

        }
        Message msg = hideHandler.obtainMessage(1);
        if (timeout != 0) {
            hideHandler.removeMessages(1);
            hideHandler.sendMessageDelayed(msg, timeout);
        }
    }


    @Override
    public void requestServerForAlbumList(MediaDTO media) {

    }

}
