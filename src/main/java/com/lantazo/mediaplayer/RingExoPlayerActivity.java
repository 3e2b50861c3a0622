/*
 * Plays feed media in a full-screen player whose video surface, top controller and bottom
 * like/comment strip are separate overlay windows added through the WindowManager, with playback
 * run by a bound RingExoPlayerService. onCreate calls init, which checks storage and overlay
 * permission, starts the service if needed and runs setupPlayer to read the intent, build the
 * overlays and register for server packets. onResume binds the service; once it is connected and
 * the texture has a surface, startPlayback hands it the playlist and wires the controller to its
 * player. Server replies in onReceivedMessage update currentMedia's counts and post view updates
 * to the UI thread, while onStateChanged refreshes the spinner, thumbnail and media info as the
 * player changes state. On pause, with a ready player and no connected call, the video window
 * shrinks into a draggable floating window that stays after the activity finishes; otherwise the
 * overlays are removed and the service is asked to close.
 */
package com.lantazo.mediaplayer;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.mediaplayer.player.ui.activity.ExoPlayerContainerActivity;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.AlbumListDialog;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.ReportActivity;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.likecomment.LikeFragment;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.newsfeed.media.view.MediaSearchHistory;
import com.lantazo.ring.AlbumMediaDialog;
import com.lantazo.ring.App;
import com.lantazo.ring.AudioPlayer.PlaybackQueue;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ring.videoplayer.VolumeSeekBar;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.KeyboardPaddingHelper;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.MediaPlayerUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicesdk.CallProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import com.bumptech.glide.Glide;

public class RingExoPlayerActivity extends LocalizedActivity implements PacketListener, View.OnSystemUiVisibilityChangeListener,
        VideoController.VisibilityListener, View.OnClickListener, ExoMediaPlayer.PlayerStateListener {
    /**
     * Shrinks the player into the floating window. It refuses while a call is connected; otherwise
     * it acts only when isPlayerReady is true or the service reports state 5, and does nothing in
     * other states. It clears closedByUser so onPause takes the background path, hides the window
     * root holding the button so it vanishes at once, and sets finishedByCall before finish() so
     * convertToSmallTexture and the audio branch of onPause do not call finish() again. Exceptions
     * are swallowed.
     */
    View.OnClickListener minimizeListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (CallProperty.getInstance().isConnected()) {
                Toast.makeText(App.getContext(), "Cannot minimize while call is active", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (isPlayerReady()) {
                    closedByUser = false;
                    View root = v.getRootView().getRootView();
                    if (root != null) {
                        root.setVisibility(View.GONE);
                    }
                    finishedByCall = true;
                    finish();
                } else if (playerService != null && playerService.getPlayBackState() == 5) {
                    closedByUser = false;
                    View root = v.getRootView().getRootView();
                    if (root != null) {
                        root.setVisibility(View.GONE);
                    }
                    finishedByCall = true;
                    finish();
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Moves to the next playlist item through handlePrevNext(1), and does nothing when the
     * playlist holds one item or fewer. The current video position is saved to history first so it
     * can be resumed later, and autoPlay is set so that state 3 in onStateChanged sends the view
     * and detail requests for the new item. For video the texture is made transparent until
     * onVideoSizeChanged reveals the next picture.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerService != null) {
                if (playerService.mediaPlaylist.getTotalMediaCount() > 1) {
                    playerService.autoPlay = true;
                    saveSeekPosition();
                    playerService.handlePrevNext(1);
                    if (currentMedia.getMediaType() == 2) {
                        videoTexture.setAlpha(0f);
                    }
                }
            }

        }
    };
    /**
     * Mirror of nextListener stepping back with handlePrevNext(0); it has the same count check,
     * position save and texture hiding.
     */
    View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerService != null) {
                if (playerService.mediaPlaylist.getTotalMediaCount() > 1) {
                    playerService.autoPlay = true;
                    saveSeekPosition();
                    playerService.handlePrevNext(0);
                    if (currentMedia.getMediaType() == 2) {
                        videoTexture.setAlpha(0f);
                    }

                }
            }

        }
    };
    /**
     * Routes a download tap by the current stream URL's entry in the download manager's offline
     * map. State 2 only shows a toast, 5 or 0 opens the menu in mode 2 with pause and cancel
     * entries, 1 queues the media again, and other states do nothing. A URL absent from the map
     * opens the menu in mode 0 with the two album choices. Without storage permission it asks for
     * read and write access under request code 5 and returns.
     */
    View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(RingExoPlayerActivity.this)) {
                ConcurrentHashMap<String, MediaDTO> offLineList = DownloadManager.getInstance().getOfflineMediaMap();
                if (offLineList.containsKey(currentMedia.getStreamUrl())) {
                    MediaDTO dto = offLineList.get(currentMedia.getStreamUrl());
                    ShareHelper.debugLog(TAG, " getDownloadState " + dto.getDownloadState());
                    if (dto.getDownloadState() == 2) {
                        Toast.makeText(RingExoPlayerActivity.this, "You have downloaded this media previously", Toast.LENGTH_SHORT).show();
                    } else if (dto.getDownloadState() == 5 || dto.getDownloadState() == 0) {
                        downloadMode = 2;
                        showDownloadMenu(RingExoPlayerActivity.this, v, downloadMode);
                    } else if (dto.getDownloadState() == 1) {
                        DownloadManager.getInstance().addToDownloadQueue(currentMedia, RingExoPlayerActivity.this);
                        Toast.makeText(RingExoPlayerActivity.this, "Download has started again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    downloadMode = 0;
                    showDownloadMenu(RingExoPlayerActivity.this, v, downloadMode);
                }
            } else {
                ActivityCompat.requestPermissions(RingExoPlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        }
    };
    private static final String TAG = "RingExoPlayerActivity";
    public static boolean isCallFromComment;
    /**
     * Static so the overlay window built by one instance can outlive it as the floating player and
     * be taken back by the next instance; removeTextureView clears it. bindViews reuses it when
     * the start came from the service or carried no extras, and builds a new one otherwise.
     */
    public static VideoTextureView videoTexture;
    /**
     * View modes passed to applyVideoLayout, which acts only on VIEW_MODE_FULL.
     */
    public static int VIEW_MODE_FULL = 2;
    public static int VIEW_MODE_SMALL = 3;
    /**
     * Type of the media picked from the intent: 2 takes the surface path through playMedia and the
     * video layout branches, 1 takes playAudio. Being static, it keeps the last value across
     * instances.
     */
    private static int mediaType;
    private static Activity sInstance;
    private String statusId;
    private ImageButton backButton;
    private TextView mediaNameText;
    private TextView albumNameText;
    private ImageButton volumeUpButton;
    private ImageButton volumeDownButton;
    private VolumeSeekBar volumeSeekBar;
    private ProgressBar bufferingProgress;
    private FrameLayout placeHolder;
    private View rootView;
    private ExoPlayerControllerView controller;
    private View bottomController;
    /**
     * Taken from the application context rather than the activity, and used to add, move and
     * remove the overlay windows; removeOverlayView falls back to the activity's own manager when
     * it is null.
     */
    public WindowManager windowManager;
    private boolean isLocalMedia;
    private HomeFeed feedItem;
    private int wallOwnerType;
    /**
     * Window layout of the full-size video overlay, built in createVideoOverlay.
     */
    WindowManager.LayoutParams overlayParams;
    private long postOwnerId;
    /**
     * True between onResume and onPause; packet replies show toasts, and forwarded activity
     * results in onLocalDataReceived are handled, only while it is set.
     */
    private boolean resumed = false;
    private String newAlbumName;
    private int pageSize = 5;
    /**
     * When true, onPause tears the player down instead of shrinking it; set by the back button, a
     * denied storage permission, request 320 results and local action 6017, and cleared by the
     * minimize button.
     */
    private boolean closedByUser;
    /**
     * Tracks album-list and add-to-album requests; its processOnReceive is fed from the 258 reply
     * and processOnActivityResult from album picker results.
     */
    private SimpleDownloadMediaEventListener mediaHelper;
    private PopupMenu popupMenu;
    private UserRoleDto userRole = new UserRoleDto();
    private boolean statusBarVisible = true;
    /**
     * Kept so onPause can pass the starting extras to the service when playback goes to the
     * background.
     */
    private Bundle extras;
    /**
     * Packet actions registered with the queue processor in setupPlayer and removed in onDestroy;
     * onReceivedMessage handles the server ones and onLocalDataReceived the 6010 and 6017 local
     * ones.
     */
    private int[] actionCodes = new int[]{472, 272, 1381, 1384, 184, 253, 181, 1183, 1383, 262, 177, 258, 6010, 6017, 140};
    private int screenWidth;
    private int screenHeight;
    /**
     * A value of 1 hides the download button, like and comment bars and counts, hides the report
     * menu item and stops the view and detail requests; 0 lets those run.
     */
    private int specialFeed;
    private ArrayList<MediaDTO> mediaList;
    private ImageView thumbImage;
    private RingExoPlayerService playerService;
    private int feedType;
    private int rootContentType;
    /**
     * Item the views describe; it is reassigned from the service's playlist in isDifferentMedia,
     * updateMediaInfo and state 3, and packet handlers change its counts in place.
     */
    private MediaDTO currentMedia;
    /**
     * Wraps the texture's SurfaceTexture once the service is connected, and is handed to playMedia
     * for video.
     */
    private Surface surface;
    /**
     * Matched against cntntId in packet replies so counts for other items are ignored; state 3
     * refreshes it when playback moves on.
     */
    private String mediaId;
    /**
     * Stream URL for which updateMediaInfo last seeked to a saved position, so repeated state
     * callbacks for the same item do not seek again.
     */
    private String resumedStreamUrl;
    private int privacy;
    private boolean fromService;
    /**
     * Set whenever intent extras exist. Together with fromService false it marks a fresh start:
     * bindViews builds a new overlay and startPlayback gives the service a new queue, after which
     * it is cleared.
     */
    private boolean pendingInit;
    /**
     * Index of the starting item; readIntentExtras passes it straight to get(), so it must lie
     * within mediaList.
     */
    private int mediaPosition;
    /**
     * Holds the one media copy from the last detail reply or offline lookup; it is cleared before
     * each add.
     */
    private ConcurrentSkipListSet<MediaDTO> mediaSet;
    private String userIdentity;
    /**
     * Offline media store, read for counts when there is no connection and written from the detail
     * reply when the download state is 1, 2 or 5.
     */
    private FriendsDatabaseFacade offlineMediaStore;
    /**
     * Emptied in setupPlayer on each start; the packet exception path clears likerIdsLong and
     * draws its size as the like count.
     */
    private ConcurrentSkipListSet<Long> likerIds;
    private ConcurrentSkipListSet<Long> likerIdsLong;
    /**
     * Read by updateLikeInfo, which marks the comment icon orange when the signed-in identity is
     * present.
     */
    private ConcurrentSkipListSet<String> commenterIds;

    // Drag state of the minimized video window
    int touchOffsetX;
    int touchOffsetY;
    float touchDownX;
    float touchDownY;
    /**
     * Set once a move passes 50 px from the down point; an ACTION_UP without it counts as a tap
     * and calls sendErrorIntent.
     */
    private boolean isDragged;

    private TextView likeCountText;
    private TextView commentCountText;
    private ImageView commentIcon;
    private RelativeLayout likeNumberLayout;
    private ImageView likeIcon;
    private FireWorksView fireworksView;
    private ImageView playlistIcon;
    private ImageView addToAlbumIcon;
    private ImageView shareIcon;
    private TextView shareCountText;
    private TextView viewCountText;
    private LinearLayout likeCommentLayout;
    private RelativeLayout likeCommentViewLayout;
    private int downloadMode;
    /**
     * Set just before finish() by the minimize button so later steps in onPause and
     * convertToSmallTexture skip their own finish().
     */
    private boolean finishedByCall = false;
    /**
     * Keys, each a dialog's toString(), of dialogs now open; while any remain, the overlay windows
     * are made to ignore touches so they reach the dialog.
     */
    private Set<String> dialogNames;

    /**
     * Adds an empty full-width window pinned to the bottom and inflates the like, comment and
     * volume strip into it. Below Android O it uses TYPE_PRIORITY_PHONE; from O apps must use
     * TYPE_APPLICATION_OVERLAY. NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the strip
     * reach windows behind it and keeps key focus off it.
     */
    private View createBottomController() {
        FrameLayout frameLayout = new FrameLayout(this);
        int overlayType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.BOTTOM;

        // The window is added before inflating, so the content attaches to a window that is
        // already live.
        windowManager.addView(frameLayout, params);

        LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a parent given, inflate attaches the layout and returns that parent, so
        // bottomController is the FrameLayout window root and findViewById on it reaches the
        // inflated children.
        bottomController = inflater.inflate(R.layout.exo_bottom_controller, frameLayout);

        bottomController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        return bottomController;
    }

    /**
     * Builds the top controller the same way at TOP gravity; the controller is anchored to the new
     * window's frame rather than added to the activity layout, and tapping it toggles both bars.
     */
    private ExoPlayerControllerView createControllerView() {
        FrameLayout frameLayout = new FrameLayout(this);
        int overlayType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager.addView(frameLayout, params);
        controller = new ExoPlayerControllerView(this, this);
        controller.setAnchorView(frameLayout);

        controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        return controller;
    }

    /**
     * Hands the service's ratio and rotation to the texture so it can size the picture; it does
     * nothing once the texture has been removed.
     */
    private void applyAspectRatio(int rotation, float pAspectRatio) {
        if (videoTexture != null) {
            if (rotation > 0) {
                videoTexture.setVideoWidthHeightRatio(pAspectRatio, false, rotation);
            } else {
                videoTexture.setVideoWidthHeightRatio(pAspectRatio, false, rotation);
            }
        }
    }

    /**
     * Turns the full-size video overlay into a floating window as the activity leaves the screen.
     * It finishes the activity unless finishedByCall is set, keeps the overlay window, and sizes
     * the texture and its placeholder to 40% of the screen width and 35% of its height; a 1080 by
     * 2340 screen gives 432 by 819 pixels. The window wraps that content at the bottom right,
     * gains a close button and becomes draggable.
     */
    public void convertToSmallTexture() {
        if (!finishedByCall) {
            finish();
        }

        // These are the live window params; the drag listener below captures and changes this same
        // object before each updateViewLayout.
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) videoTexture.getRootView().getLayoutParams();
        FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) videoTexture.getLayoutParams();

        textureParams.width = (int) (screenWidth * 0.40f);
        textureParams.height = (int) (screenHeight * 0.35f);

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        if (placeHolder != null) {
            placeHolder.setLayoutParams(textureParams);
        }

        final View root = videoTexture.getRootView();

        // Reacquired from the application context if missing, since the activity may already be
        // finishing.
        if (windowManager == null) {
            windowManager = (WindowManager) App.getContext().getSystemService(WINDOW_SERVICE);
        }

        windowManager.updateViewLayout(root, params);
        ShareHelper.errorLog(TAG, " textureView " + videoTexture + " " + playerService);

        // The close button appears only in this mode; it removes the window and tells the service
        // to close. applyVideoLayout hides it again.
        View closeButton = root.findViewById(R.id.closeBtn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTextureView();
                playerService.activityAskedToClose();
            }
        });

        // Drag and tap handling for the floating window. Down records the window size and the raw
        // touch point. Moves count only once the finger is more than 50 px from the down point on
        // either axis; the window is then placed so the finger sits at its centre, with top-left
        // gravity so x and y are absolute. A 432 by 819 window with the finger at (600, 1200)
        // lands at x 384, y 791. Up without a drag counts as a tap.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = v.getWidth();
                        touchOffsetY = v.getHeight();
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        isDragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int X = (int) Math.abs(touchDownX - event.getRawX());
                        int Y = (int) Math.abs(touchDownY - event.getRawY());
                        if (X > 50 || Y > 50) {
                            isDragged = true;
                            params.x = (int) event.getRawX() - (touchOffsetX / 2);
                            params.y = (int) event.getRawY() - (touchOffsetY / 2);
                            ShareHelper.errorLog(TAG, " action MOVE x " + params.x + " y " + params.y);
                            params.gravity = Gravity.LEFT | Gravity.TOP;
                            windowManager.updateViewLayout(root, params);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isDragged) {
                            sendErrorIntent();
                        }
                        break;
                }

                // Every event is consumed, so the tap and drag do not reach other listeners on the
                // window.
                return true;
            }

        });
    }

    /**
     * Stores where a video should resume. Positions are milliseconds while the media duration is
     * seconds, hence the factor 1000. A position in the first or last 10 seconds is stored as 0 so
     * playback restarts: a 300 s video left at 5 s or 295 s saves 0, at 120 s it saves 120000. The
     * item is then written to recent history, where updateMediaInfo reads it back. Items of other
     * types, or a missing player or media, are skipped.
     */
    private void saveSeekPosition() {
        if (playerService != null) {
            if (playerService.getPlayer() != null) {
                if (currentMedia != null && currentMedia.getMediaType() == 2) {
                    long currentPosition = playerService.getPlayer().getCurrentPosition();
                    long totalDuration = currentMedia.getDuration() * 1000L;
                    ShareHelper.errorLog(TAG, "onDestroy getLastSeekPosition " + currentPosition + " total  " + totalDuration);
                    if (currentPosition > 10 * 1000L && (totalDuration - currentPosition) > 10 * 1000L) {
                        currentMedia.setLastSeekPosition(currentPosition);
                    } else {
                        currentMedia.setLastSeekPosition(0L);
                    }
                    MediaSearchHistory.getInstance().addHistoryData(currentMedia, MediaSearchHistory.recentMediaKey);
                }

            }
        }
    }

    /**
     * Creates the full-size video window: a centred, full-width, translucent overlay holding the
     * video header layout, with window animation turned off. The texture starts transparent until
     * onVideoSizeChanged reports a size, and the close button is hidden because it belongs to the
     * floating mode. The header's touch listener is cleared, and a tap toggles the controls unless
     * the player reports state 2. The same manager is reused later to resize and move this window.
     */
    private void createVideoOverlay() {

        FrameLayout rootContainer = new FrameLayout(App.getContext());
        int overlayType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        overlayParams.gravity = Gravity.CENTER;
        disableWindowAnimations(overlayParams);
        windowManager = (WindowManager) App.getContext().getSystemService(WINDOW_SERVICE);

        ShareHelper.errorLog(TAG, " mWindowManager " + windowManager + " mWindowManager " + getWindow().getWindowManager());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager.addView(rootContainer, overlayParams);
        View videoHeader = inflater.inflate(R.layout.video_header, rootContainer);

        videoTexture = videoHeader.findViewById(R.id.surfaceView);
        videoTexture.setAlpha(0f);
        placeHolder = videoHeader.findViewById(R.id.place_holder);
        thumbImage = videoHeader.findViewById(R.id.video_image_thumb);
        bufferingProgress = videoHeader.findViewById(R.id.buffering_progress);

        videoHeader.findViewById(R.id.closeBtn).setVisibility(View.GONE);

        videoHeader.setOnTouchListener(null);
        videoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.errorLog(TAG, " mRingExoPlayerService " + playerService);
                if (playerService != null) {
                    if (playerService.getPlayer() != null) {
                        if (playerService.getPlayer().getPlaybackState() != 2) {
                            ShareHelper.errorLog(TAG, " mRingExoPlayerService playState " + playerService.getPlayer().getPlaybackState());
                            toggleControls();
                        }
                    }
                }
            }
        });
    }

    // Turns off the window animation through the hidden privateFlags field, falls back to no animation style
    private void disableWindowAnimations(final WindowManager.LayoutParams params) {
        try {
            Field mPrivateFlags = params.getClass().getField("privateFlags");
            final int noAnim = (int) mPrivateFlags.get(params);
            // The bit is ORed in so the other private flags keep their values; any reflection
            // failure lands in the catch.
            mPrivateFlags.set(params, noAnim | 0x00000040);
        } catch (final Exception e) {
            params.windowAnimations = 0;
        }
    }

    /**
     * Reads the start parameters from the intent. A serialized HomeFeed under home_feed supplies
     * status, privacy, owner, media list and special-feed value, with root content type 1001;
     * otherwise each value comes from its own extra, with defaults of 0, and 1002 for the root
     * content type. Either way the item at media_list_position becomes currentMedia, and an empty
     * or missing list leaves it null, which bindViews uses to hide the download and like bars.
     * Without extras nothing is set and pendingInit stays false.
     */
    private void readIntentExtras() {

        Intent startIntent = getIntent();
        extras = startIntent.getExtras();
        ShareHelper.errorLog("RingExoPlayerActivity", " ROLEID player before " + userRole.toString());

        // The role is merged from the intent into the default UserRoleDto and is sent with each
        // media request.
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, startIntent);

        ShareHelper.errorLog("RingExoPlayerActivity", " ROLEID player " + userRole.toString());

        if (extras != null) {
            if (extras.containsKey("home_feed")) {
                feedItem = (HomeFeed) extras.getSerializable("home_feed");
                statusId = feedItem.getStatusId();
                wallOwnerType = feedItem.getWallOwnerType();
                privacy = feedItem.getFeedPrivacy();
                feedType = feedItem.getType();
                mediaList = feedItem.getAlbumDetail().getMediaDTOs();
                rootContentType = 1001;
                mediaPosition = extras.getInt("media_list_position");
                postOwnerId = feedItem.getPostOwner().getUserTableId();
                specialFeed = feedItem.getCustomFeedCatagoryWithRingIdOfficialCheck();

                if (mediaList != null && mediaList.size() > 0) {
                    currentMedia = mediaList.get(mediaPosition);
                    mediaId = currentMedia.getMediaId();

                    // Local items hide the social and download controls in bindViews and take the
                    // file-path branch of updateThumbnail.
                    if (currentMedia.isLocal()) {
                        isLocalMedia = true;
                    }
                }

                // Asks for the rest of the album when the feed holds more media than were passed
                // in. The offset is the last loaded index and the count is the number not yet
                // loaded. With 3 of 12 loaded, that is offset 2 and count 9.
                if (feedItem.getTotalMediaCount() > mediaList.size()) {
                    RequestSender.sendMoreFeedMediaRequest(statusId, mediaList.size() - 1, 2, (feedItem.getTotalMediaCount() - mediaList.size()));
                }
            } else {
                statusId = extras.getString("extStatusId");
                wallOwnerType = extras.getInt("extWallOwnerType", 0);
                ShareHelper.debugLog(TAG, "wallOwnerType IS " + wallOwnerType);
                feedType = extras.getInt("extFeedType", 0);
                rootContentType = extras.getInt("extRootContentType", 1002);
                privacy = extras.getInt("pvcType", 0);
                ShareHelper.debugLog(TAG, " statusId get " + statusId + " pvc is " + privacy);

                if (extras.containsKey("media_list")) {
                    mediaList = (ArrayList<MediaDTO>) extras.getSerializable("media_list");
                    mediaPosition = extras.getInt("media_list_position");

                    if (mediaList != null && mediaList.size() > 0) {
                        currentMedia = mediaList.get(mediaPosition);
                        currentMedia.getAlbumName();
                        currentMedia.getAlbumId();
                        mediaId = currentMedia.getMediaId();
                        postOwnerId = extras.getLong("utid");

                        if (currentMedia.isLocal()) {
                            isLocalMedia = true;
                        }
                    }
                }

                if (extras.containsKey("special_feed")) {
                    specialFeed = extras.getInt("special_feed");
                }
            }

            // bindViews and startPlayback read this together with pendingInit to tell a fresh
            // start from a return to a service that is already playing.
            this.fromService = extras.getBoolean("is_intent_from_service");
            pendingInit = true;

            if (currentMedia != null) {
                mediaType = currentMedia.getMediaType();
            }
        }
    }

    /**
     * A specialFeed of 1 hides the download, like, comment and count views. Any other value shows
     * them again, but only for non-local media. setupPlayer calls it after bindViews, since the
     * views must exist first.
     */
    private void setControlsVisibility(int specialFeed) {
        if ((specialFeed) == 1) {
            controller.downloadButton.setVisibility(View.GONE);
            likeCommentLayout.setVisibility(View.INVISIBLE);
            likeCommentViewLayout.setVisibility(View.GONE);
            likeCountText.setVisibility(View.GONE);
            viewCountText.setVisibility(View.GONE);
        } else {
            if (!isLocalMedia) {
                controller.downloadButton.setVisibility(View.VISIBLE);
                likeCommentLayout.setVisibility(View.VISIBLE);
                likeCommentViewLayout.setVisibility(View.VISIBLE);
                likeCountText.setVisibility(View.VISIBLE);
                viewCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the system bars. Before Jelly Bean a window flag is enough; later versions use
     * immersive sticky flags, so bars swiped into view hide again by themselves, and the action
     * bar is hidden too. statusBarVisible is cleared here and afterwards kept by
     * onSystemUiVisibilityChange.
     */
    private void setFullscreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            ActionBar actionBar = getActionBar();
            ShareHelper.errorLog(TAG, " isHide actionBar " + actionBar + " ");
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        statusBarVisible = false;
    }

    /**
     * Starts or resumes playback once the service and a surface are both ready. On a fresh start
     * it gives the service a new PlaybackQueue built from the intent values, turns autoPlay on and
     * plays with true, then clears pendingInit so a later reconnect takes the other branch.
     * Otherwise it supplies a queue only when the service has none and plays with false. Audio
     * does not take the surface. The controller, media info and thumbnail are then refreshed from
     * the service.
     */
    private void startPlayback() {
        if ((!fromService && pendingInit)) {
            playerService.autoPlay = true;
            playerService.setMusicRetriever(new PlaybackQueue(mediaList, mediaPosition, postOwnerId, statusId, specialFeed, wallOwnerType, feedType, rootContentType, privacy), offlineMediaStore, userIdentity);
            if (mediaType == 2)//video
                playerService.playMedia(surface, true);
            if (mediaType == 1) {
                playerService.playAudio(true);
            }

            pendingInit = false;
        } else {
            if (playerService.isMusicRetieverNull()) {
                playerService.setMusicRetriever(new PlaybackQueue(mediaList, mediaPosition, postOwnerId, statusId, specialFeed, wallOwnerType, feedType, rootContentType, privacy), offlineMediaStore, userIdentity);
            }
            if (mediaType == 2) {
                playerService.playMedia(surface, false);
            }
            if (mediaType == 1) {
                playerService.playAudio(false);
            }
        }
        bindPlayerControl();
        updateMediaInfo();
        updateThumbnail();
    }

    /**
     * Prepares the activity once the permissions are in place. It registers for the packet
     * actions, reads the intent, then builds the views and overlays, since bindViews depends on
     * the values readIntentExtras sets. The real screen size taken here sizes the floating window.
     * Like and comment id sets are created or emptied, and the counts are drawn from currentMedia;
     * without a connection the stored offline copy for the stream URL is looked up, and any
     * failure there is ignored.
     */
    private void setupPlayer() {

        UserHelper.getInstance(this.getApplicationContext()).getUserProfile().getUserTableId();
        userIdentity = UserHelper.getInstance(this.getApplicationContext()).getUserProfile().getUserIdentity();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        mediaHelper = new SimpleDownloadMediaEventListener();
        screenWidth = AppUtils.ScreenInfo.getInstance(this).realWidth;
        screenHeight = AppUtils.ScreenInfo.getInstance(this).realHeight;
        dialogNames = new HashSet<>();

        readIntentExtras();
        bindViews();
        loadSearchHistory();

        new ConcurrentHashMap<>();

        if (likerIds == null) {
            likerIds = new ConcurrentSkipListSet<>();
        } else {
            likerIds.clear();
        }

        if (commenterIds == null) {
            commenterIds = new ConcurrentSkipListSet<>();
        } else {
            commenterIds.clear();
        }

        if (likerIdsLong == null) {
            likerIdsLong = new ConcurrentSkipListSet<>();
        } else {
            likerIdsLong.clear();
        }

        if (mediaSet == null)
            mediaSet = new ConcurrentSkipListSet<>();
        if (offlineMediaStore == null)
            offlineMediaStore = new FriendsDatabaseFacade(App.getContext());
        // Local media has no server counts, so this block is skipped for it.
        if (!isLocalMedia) {
            updateCounts(null);
            if (!NetworkUtils.isConnectedToInternet(getApplicationContext())
                    && offlineMediaStore != null) {
                try {
                    MediaDTO offlineMediaDTO = offlineMediaStore.getSingleOfflineMediaDto(UserHelper.getInstance(App.getContext()).getUserTableId(), currentMedia.getStreamUrl());
                    mediaSet.clear();
                    mediaSet.add(offlineMediaDTO);
                    updateCounts(mediaSet);
                } catch (Exception ignored) {

                }

            }
        }

        // Only the hiding case is applied here; bindViews has already set the shown state.
        if (specialFeed == 1)
            setControlsVisibility(specialFeed);

    }

    /**
     * Finds the activity views and builds the overlays. A touch-down on the root toggles the bars;
     * back, escape and menu keys are left to the activity, while other keys go to the controller
     * for seeking.
     */
    private void bindViews() {
        rootView = findViewById(R.id.root);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
                        || keyCode == KeyEvent.KEYCODE_MENU) {
                    return false;
                } else {
                    return controller.dispatchKeyEvent(event);
                }
            }
        });

        ShareHelper.errorLog(TAG, "" + videoTexture + " isIntentFromService " + (!fromService && pendingInit));

        // A fresh start, or no surviving texture, gets a new overlay, removing any floating window
        // left by an earlier instance. Otherwise the floating window is taken back and, for video,
        // restored to full size.
        if (videoTexture == null || (!fromService && pendingInit)) {
            if (videoTexture != null) {
                removeTextureView();
            }
            createVideoOverlay();
        } else {
            if (mediaType == 2) {
                applyVideoLayout(VIEW_MODE_FULL);
            }
        }

        // The bottom strip is created before the controller; both are separate overlay windows
        // that onPause removes.
        View bottomControllerView = createBottomController();
        controller = createControllerView();

        volumeSeekBar = bottomControllerView.findViewById(R.id.exo_controller_volume);
        // While the volume bar is dragged the controller is shown with the argument 600000 in
        // place of the default, so it does not hide mid-drag; release shows it with the default
        // again.
        volumeSeekBar.initialise(new VolumeSeekBar.VolumeListener() {
            @Override
            public void onVolumeFinishedDragging() {
                controller.show();
            }

            @Override
            public void onVolumeStartedDragging() {
                controller.show(600000);
            }
        });

        volumeUpButton = bottomControllerView.findViewById(R.id.media_controller_volumn_up);
        volumeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeSeekBar.increaseVolumn();
                controller.show();
            }
        });

        volumeDownButton = bottomControllerView.findViewById(R.id.media_controller_volumn_down);
        volumeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeSeekBar.decreaseVolumn();
                controller.show();
            }
        });

        controller.setListeners(nextListener, prevListener, downloadListener, minimizeListener);
        controller.show();

        commentCountText = bottomControllerView.findViewById(R.id.comments);
        likeCountText = bottomControllerView.findViewById(R.id.likes);
        likeCommentLayout = bottomControllerView.findViewById(R.id.likeCommentRL);
        likeCommentViewLayout = bottomControllerView.findViewById(R.id.likeCommentViewRL);

        backButton = controller.findViewById(R.id.palyerBackIB);
        // Back marks the close as made by the user, so onPause shuts playback down, and saves the
        // video position before finishing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closedByUser = true;
                saveSeekPosition();
                finish();
            }
        });

        mediaNameText = controller.findViewById(R.id.textMediaName);
        mediaNameText.setSelected(true);
        albumNameText = controller.findViewById(R.id.textAlbumName);

        // These visibility writes run in order and the last one wins: media presence sets the
        // bars, the privacy check then decides the download button alone (visible only for 25),
        // and the local-media block at the end hides them all.
        if (currentMedia == null) {
            controller.downloadButton.setVisibility(View.GONE);
            likeCommentLayout.setVisibility(View.GONE);
            likeCommentViewLayout.setVisibility(View.GONE);
        } else {
            controller.downloadButton.setVisibility(View.VISIBLE);
            likeCommentLayout.setVisibility(View.VISIBLE);
            likeCommentViewLayout.setVisibility(View.VISIBLE);
        }

        ShareHelper.errorLog(TAG, " mediaPrivacy " + privacy);
        if (privacy == 25) {
            controller.downloadButton.setVisibility(View.VISIBLE);
        } else {
            controller.downloadButton.setVisibility(View.GONE);
        }

        viewCountText = bottomControllerView.findViewById(R.id.views);
        commentIcon = bottomControllerView.findViewById(R.id.commentIV);
        likeNumberLayout = bottomControllerView.findViewById(R.id.mediaPlayerLikeNumberRL);
        likeIcon = bottomControllerView.findViewById(R.id.mediaPlayerLikeImage);
        fireworksView = bottomControllerView.findViewById(R.id.playerLikeFireWorksView);

        playlistIcon = bottomControllerView.findViewById(R.id.video_playlistsIV);
        addToAlbumIcon = bottomControllerView.findViewById(R.id.addToAlbumIV);

        shareIcon = bottomControllerView.findViewById(R.id.shareMedia);
        shareIcon.setVisibility(View.GONE);
        shareCountText = bottomControllerView.findViewById(R.id.shared);

        addToAlbumIcon.setEnabled(true);
        addToAlbumIcon.setOnClickListener(this);
        playlistIcon.setOnClickListener(this);
        likeNumberLayout.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        likeCountText.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        if (isLocalMedia) {
            controller.downloadButton.setVisibility(View.INVISIBLE);
            likeCommentLayout.setVisibility(View.INVISIBLE);
            likeCommentViewLayout.setVisibility(View.INVISIBLE);
            viewCountText.setVisibility(View.INVISIBLE);
            likeCountText.setVisibility(View.INVISIBLE);
        }
    }

    private boolean hasOpenDialogs() {
        return (dialogNames != null && dialogNames.size() > 0);
    }

    /**
     * Reports whether the service has moved to another item than lastPlayedMedia, and as a side
     * effect replaces currentMedia with the playlist's current item. A null argument compares an
     * empty id, so any item with a non-empty id counts as different; an argument whose id is null
     * returns false.
     */
    private boolean isDifferentMedia(MediaDTO lastPlayedMedia) {

        String serviceMediaId = "";
        if (lastPlayedMedia != null)
            serviceMediaId = lastPlayedMedia.getMediaId();
        if (playerService != null)
            currentMedia = playerService.mediaPlaylist.getCurrentMedia();

        if (serviceMediaId != null) {
            return currentMedia != null && !serviceMediaId.equals(currentMedia.getMediaId());
        }

        return false;
    }

    /**
     * Asks the history store for the recent-media list; the returned list is not kept here.
     */
    private void loadSearchHistory() {
        MediaSearchHistory.getInstance().getRecentSearchHistoryList(MediaSearchHistory.recentMediaKey);
    }

    /**
     * Returns true when write access is missing, after asking on Android M and above with code
     * 420, so init stops there; a denial of 420 closes the activity in onRequestPermissionsResult.
     * Returns false when the permission is held.
     */
    private boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 420);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the window holding the static texture and clears the field, so the next bindViews
     * builds a new overlay.
     */
    private void removeTextureView() {
        ShareHelper.errorLog(TAG, " removeTextureView ");
        if (videoTexture != null) {
            removeOverlayView(videoTexture.getRootView());
            videoTexture = null;
        }
    }

    /**
     * Uses the application-context manager when present and the activity's otherwise; removing a
     * view that is not attached throws, which is logged and ignored, so a second call is harmless.
     */
    private void removeOverlayView(View view) {
        try {
            if (windowManager != null)
                windowManager.removeView(view);
            else
                getWindowManager().removeView(view);
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }
    }

    /**
     * For ordinary feeds (specialFeed 0) it asks for the view count and content details of
     * mediaId; the replies come back through onReceivedMessage and update currentMedia.
     */
    private void sendMediaRequests() {
        if (specialFeed == 0) {
            MediaRequests.sendMediaViewCountRequest(TAG, statusId, mediaId, userRole.getRoleId());
            MediaRequests.sendMediaContentDetailsRequest(TAG, mediaId, postOwnerId, userRole.getRoleId());
            ShareHelper.debugLog(TAG, "MediaType " + currentMedia.getMediaType());
        }
    }

    /**
     * Reached by tapping the floating window. It sends the service's pending content intent when
     * the player exists and its position is not past its duration; a cancelled intent is only
     * logged.
     */
    private void sendErrorIntent() {
        try {
            if (playerService.getPlayer() != null
                    && playerService.getPlayer().getCurrentPosition() <= playerService.getPlayer().getDuration()) {
                ShareHelper.errorLog(TAG, "No error detected");
                playerService.contentIntent.send();
            }
        } catch (PendingIntent.CanceledException e) {
            ShareHelper.errorLog(TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Prompts for a new album name and sends an album update request for the current media. The
     * dialog window gets an overlay type so it is shown at overlay level alongside the player's
     * windows. It cannot be cancelled by tapping outside, and an empty name shows a toast and
     * keeps it open. Its toString() is registered with showDialog before show() and removed on
     * dismiss, so the overlays ignore touches only while it is up.
     */
    private void showNewAlbumDialog() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater.from(getApplicationContext());
        View promptsView = layoutInflater.inflate(R.layout.add_to_new_album_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(promptsView);
        new KeyboardPaddingHelper(this, promptsView);

        final EditText editText = promptsView.findViewById(R.id.editTextDialogUserInput);
        final Button okButton = promptsView.findViewById(R.id.dialogOkBtn);
        final Button cancel = promptsView.findViewById(R.id.dialogCancelBtn);

        final AlertDialog dialog = alertDialogBuilder.create();
        int overlayType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        dialog.getWindow().setType(overlayType);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog(TAG, "CLICK userInput" + editText.getText().toString() + " " + editText.getText().length());
                if (editText.getText().toString().length() > 0) {
                    MediaRequests.sendUpdateMediaAlbumRequest(TAG, currentMedia, "", editText.getText().toString(), userRole.getRoleId());
                    dialog.dismiss();
                } else {
                    Toast.makeText(RingExoPlayerActivity.this, getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog(TAG, "CLICK");
                dialog.dismiss();

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogDismiss(dialog.toString());

            }
        });

        showDialog(dialog.toString());
        dialog.show();
    }

    /**
     * Asks for a new album name to add, and with isDownload also download, the current media into.
     * The name is trimmed, so blank input only shows a toast. When online it sends the album
     * update request; for a download, a clone carrying the new album name is handed to mediaHelper
     * with the returned request id, leaving currentMedia's own album name unchanged. Offline it
     * shows the network toast. Either way a non-blank name closes the dialog, which, unlike the
     * new-album dialog, may be cancelled.
     */
    private void showAlbumDownloadDialog(final boolean isDownload) {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = layoutInflater.inflate(R.layout.add_to_new_album_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(promptsView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            promptsView.setBackgroundColor(getResources().getColor(R.color.transparent_color, alertDialogBuilder.getContext().getTheme()));
        } else
            promptsView.setBackgroundColor(getResources().getColor(R.color.transparent_color));

        final EditText editText = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        final Button okButton = (Button) promptsView.findViewById(R.id.dialogOkBtn);
        final Button cancel = (Button) promptsView.findViewById(R.id.dialogCancelBtn);
        final TextView addAldbumTitle = (TextView) promptsView.findViewById(R.id.addAlbumTitle);

        final AlertDialog dialog = alertDialogBuilder.create();

        if (isDownload) {
            addAldbumTitle.setText(getResources().getString(R.string.download_to_new_album));
            okButton.setText(getResources().getString(R.string.download));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK userInput" + editText.getText().toString() + " " + editText.getText().length());
                newAlbumName = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(newAlbumName)) {
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        final String requestID = MediaRequests.sendUpdateMediaAlbumRequest(TAG, currentMedia, "", newAlbumName, userRole.getRoleId());
                        try {
                            MediaDTO mediaDTO = (MediaDTO) currentMedia.clone();
                            mediaDTO.setAlbumName(newAlbumName);
                            if (isDownload && mediaHelper != null) {
                                mediaHelper.requestedDownloadMedia(requestID, mediaDTO);
                            }
                        } catch (CloneNotSupportedException e1) {
                            ShareHelper.errorLog(TAG, e1.toString());
                        }

                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(RingExoPlayerActivity.this, getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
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

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                dialogDismiss(dialog.toString());
            }
        });


        int overlayType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        dialog.getWindow().setType(overlayType);

        showDialog(dialog.toString());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Shows both bars through the visibility callback once the controller exists; it is used on
     * resume and in state 5.
     */
    private void refreshControls() {
        if (controller != null) {
            onVisibityChanged(true);
        }
    }

    /**
     * Builds the download sheet. With downloadState 2 its two items pause or cancel the running
     * download of the current stream URL; otherwise they download into an existing album, by
     * fetching the album list and opening the picker, or into a new one through
     * showAlbumDownloadDialog. The sheet is shown and registered with showDialog only when the
     * media privacy is 25.
     */
    private void showDownloadMenu(final Activity context, View v, final int downloadState) {

        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(context);
        builder.sheet(R.menu.menu_media_download_popup);

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case R.id.menu_media_download_to_album:
                        if (downloadState == 2) {
                            DownloadManager.getInstance().pauseDownload(currentMedia.getStreamUrl());
                        } else {
                            mediaHelper.requestServerForAlbumList(currentMedia);
                            AlbumListDialog.show(RingExoPlayerActivity.this, mediaType, true, userRole);
                        }
                        break;

                    case R.id.menu_media_download_to_new_album:
                        if (downloadState == 2) {
                            DownloadManager.getInstance().cancelDownload(currentMedia.getStreamUrl());
                        } else {
                            showAlbumDownloadDialog(true);
                        }
                        break;
                }
            }
        });
        final BottomSheet bottomSheet = builder.build();
        int overlayType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        bottomSheet.getWindow().setType(overlayType);
        Menu menu = bottomSheet.getMenu();
        MenuItem addToAlbumItem = menu.findItem(R.id.menu_media_download_to_album);
        MenuItem addToNewAlbumItem = menu.findItem(R.id.menu_media_download_to_new_album);
        if (downloadState == 2) {
            addToAlbumItem.setTitle(context.getResources().getString(R.string.pause_download));
            addToNewAlbumItem.setTitle(context.getResources().getString(R.string.cancel_download));
        } else {
            addToAlbumItem.setTitle(context.getResources().getString(R.string.download_to_existing_album));
            addToNewAlbumItem.setTitle(context.getResources().getString(R.string.download_to_new_album));

        }

        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismiss(bottomSheet.toString());
            }
        });
        if (currentMedia != null && currentMedia.getMediaPrivacy() == 25) {
            bottomSheet.show();
            showDialog(bottomSheet.toString());
        }
    }

    /**
     * Pulls the current item from the service and refreshes what depends on it: the buffering
     * spinner is shown for player states 2 and 3 and hidden otherwise, the counts and titles are
     * redrawn, and the controller gets the duration and a starting position.
     */
    private void updateMediaInfo() {
        if (playerService != null) {
            ExoMediaPlayer exoMediaPlayer = playerService.getPlayer();
            currentMedia = playerService.getCurrentMediaDTO();

            if (exoMediaPlayer != null && currentMedia != null) {
                if (bufferingProgress != null) {

                    if (exoMediaPlayer.getPlaybackState() == 2 || exoMediaPlayer.getPlaybackState() == 3) {
                        bufferingProgress.setVisibility(View.VISIBLE);
                    } else {
                        bufferingProgress.setVisibility(View.GONE);
                    }
                }
                updateCounts(null);
                if (mediaType == 2) {
                    // A video resumes from the position in the recent history for its stream URL,
                    // and seeks once per item, only when that position is above 0. Audio always starts the
                    // control at 0.
                    MediaDTO dto = MediaSearchHistory.getInstance().getDTOIfAvailable(currentMedia.getStreamUrl());
                    if (dto != null) {
                        long lastSeek = dto.getLastSeekPosition();
                        // Durations are kept in seconds, so a 240 s item gives the control 240000
                        // ms.
                        exoMediaPlayer.getPlayerControl().setDuration(currentMedia.getDuration() * 1000L);
                        exoMediaPlayer.getPlayerControl().setLastSeekPosition(lastSeek);
                        ShareHelper.errorLog(TAG, "serviceBind getLastSeekPosition " + lastSeek + " curr Duration "
                                + currentMedia.getDuration() + " saved duration " + dto.getDuration());
                        if (dto.getLastSeekPosition() > 0 && !TextUtils.equals(currentMedia.getStreamUrl(), resumedStreamUrl)) {
                            resumedStreamUrl = currentMedia.getStreamUrl();
                            exoMediaPlayer.seekTo(lastSeek);
                        }
                    } else {
                        // Without a history entry the item's own saved position goes to the
                        // control, but no seek is made.
                        exoMediaPlayer.getPlayerControl().setDuration(currentMedia.getDuration() * 1000L);
                        exoMediaPlayer.getPlayerControl().setLastSeekPosition(currentMedia.getLastSeekPosition());
                    }
                }
                if (mediaType == 1) {
                    exoMediaPlayer.getPlayerControl().setDuration(currentMedia.getDuration() * 1000L);
                    exoMediaPlayer.getPlayerControl().setLastSeekPosition(0);
                }
            }
        }
    }

    /**
     * Connects the controller to the service's player and registers this activity as its listener,
     * which is how onStateChanged and onVideoSizeChanged reach it. Nothing is bound while the
     * service has no player.
     */
    private void bindPlayerControl() {
        ExoMediaPlayer exoMediaPlayer = playerService.getPlayer();

        if (exoMediaPlayer != null) {
            if (controller != null) {
                controller.setMediaPlayer(exoMediaPlayer.getPlayerControl());
                controller.setEnabled(true);
                controller.show();
            }
            exoMediaPlayer.addListener(this);
        }
    }

    /**
     * Bound on each onResume and unbound in onPause; the connection below starts playback.
     */
    private void bindPlayerService() {
        // Bind the service: connect our component with the service
        Intent intent = new Intent(this, RingExoPlayerService.class);
        bindService(intent, serviceConnection, 1);

    }

    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The binder is cast to the service's local binder, so the service must run in this
            // process. If the texture already has a surface, playback starts now; otherwise it
            // starts from onSurfaceTextureAvailable. Without a texture nothing starts.
            RingExoPlayerService.LocalBinder mLocalBinder = (RingExoPlayerService.LocalBinder) binder;
            playerService = mLocalBinder.getService();

            ShareHelper.errorLog(TAG, " onServiceConnected mRingExoPlayerService " + playerService + " time " + System.currentTimeMillis() / 1000);
            if (videoTexture != null && videoTexture.isAvailable()) {
                surface = new Surface(videoTexture.getSurfaceTexture());
                if (playerService != null) {
                    startPlayback();
                }
            } else if (videoTexture != null) {
                videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceView, int width, int height) {
                        surface = new Surface(surfaceView);
                        if (playerService != null) {
                            startPlayback();
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    // Returning true lets the texture release its SurfaceTexture itself.
                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Builds the more-options sheet for the current media: copying or sending its share link,
     * adding it to an album, reporting it, sending it to a friend or sharing on Facebook. Share
     * links use the media owner's id, or the signed-in user's when the owner id is 0. The sheet is
     * registered with showDialog and shown.
     */
    private void showMoreMenu(View v, final Activity activity) {

        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(this);
        builder.sheet(R.menu.menu_media_popup);

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case R.id.menu_copy_link:
                        long utid = currentMedia.getUtid();
                        long userTableID = utid == 0 ? UserHelper.getInstance(activity).getUserTableId() : currentMedia.getUtid();
                        String fbShareExtrasUrl = currentMedia.getFbShareLinkWithPrefix(userTableID, currentMedia.getMediaId());
                        AppUtils.copyTextToClipboard(activity, activity.getResources().getString(R.string.link_copied), fbShareExtrasUrl + "");
                        break;

                    case R.id.menu_media_add_to_album:
                        mediaHelper.requestServerForAlbumList(currentMedia);
                        AlbumListDialog.show(RingExoPlayerActivity.this, mediaType, false, userRole);
                        break;

                    case R.id.menu_media_add_to_new_album:
                        showNewAlbumDialog();
                        break;

                    case R.id.menu_media_report:
                        ReportActivity.startActivityForReport(RingExoPlayerActivity.this, 4, currentMedia.getMediaId());
                        break;

                    case R.id.menu_media_send_to_friend:
                        ChatUtils.startFriendOrGroupInformationPickerForAudioVideo(RingExoPlayerActivity.this, currentMedia, UserHelper.getInstance(App.getContext()).getUserTableId());
                        break;

                    case R.id.menu_media_share_on_facebook:
                        ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(currentMedia.getTitle() + "").setContentUrl(Uri.parse(currentMedia.getFbShareLinkWithPrefix((currentMedia.getUtid() == 0 ? UserHelper.getInstance(RingExoPlayerActivity.this).getUserTableId() : currentMedia.getUtid()), currentMedia.getMediaId()) + "")).build();
                        // The Facebook callback manager is created on first use and kept in
                        // AppUtils for later shares and for onActivityResult.
                        if (AppUtils.facebookCallbackManager != null) {
                            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, currentMedia.getfbShareLinkCntntIdHs(), currentMedia.getMediaType()).show(content);
                        } else {
                            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
                            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, currentMedia.getfbShareLinkCntntIdHs(), currentMedia.getMediaType()).show(content);
                        }
                        break;

                    case R.id.menu_send_to:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.putExtra(Intent.EXTRA_SUBJECT, currentMedia.getTitle());
                        intent.putExtra(Intent.EXTRA_TEXT, currentMedia.getFbShareLinkWithPrefix((currentMedia.getUtid() == 0 ? UserHelper.getInstance(RingExoPlayerActivity.this).getUserTableId() : currentMedia.getUtid()), currentMedia.getMediaId()));
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_link_via)));
                        break;
                }
            }
        });
        final BottomSheet bottomSheet = builder.build();
        int overlayType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        bottomSheet.getWindow().setType(overlayType);
        Menu menu = bottomSheet.getMenu();
        // Delete, new-album, share and rename are hidden. The add-to-album and report items are
        // set by successive checks where the last write wins: report is hidden for special feeds
        // or the user's own media, and add-to-album finally depends on privacy 25 alone.
        menu.findItem(R.id.menu_media_delete).setVisible(false);
        menu.findItem(R.id.menu_media_add_to_new_album).setVisible(false);
        MenuItem addToAlbumItem = menu.findItem(R.id.menu_media_add_to_album);
        addToAlbumItem.setVisible(false);
        MenuItem reportItem = menu.findItem(R.id.menu_media_report);
        if (UserHelper.getInstance(getApplicationContext()).isMySelf(postOwnerId)) {
            addToAlbumItem.setVisible(false);
            reportItem.setVisible(false);
        } else {
            addToAlbumItem.setVisible(true);
            reportItem.setVisible(true);
        }
        if (specialFeed == 1) {
            reportItem.setVisible(false);
        } else {
            if (UserHelper.getInstance(App.getContext()).isMySelf(currentMedia.getUtid())) {
                addToAlbumItem.setVisible(false);
                reportItem.setVisible(false);
            } else {
                addToAlbumItem.setVisible(true);
                reportItem.setVisible(true);
            }
        }


        menu.findItem(R.id.menu_media_share).setVisible(false);
        menu.findItem(R.id.menu_media_rename).setVisible(false);
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismiss(bottomSheet.toString());

            }
        });
        if (currentMedia != null && currentMedia.getMediaPrivacy() == 25) {
            addToAlbumItem.setVisible(true);
        } else {
            addToAlbumItem.setVisible(false);
        }
        showDialog(bottomSheet.toString());
        bottomSheet.show();

    }

    /**
     * Chooses the thumbnail under the video. Local media decodes the thumbnail file path; a video
     * with autoPlay on shows the placeholder with the remote thumbnail over dark gray; audio shows
     * it with the album cover as fallback; anything else hides the placeholder. States 4 and 5 in
     * onStateChanged hide it again for video. Any exception, such as a missing service, is only
     * logged.
     */
    private void updateThumbnail() {
        try {
            if (currentMedia != null && currentMedia.isLocal()) {
                Drawable d = Drawable.createFromPath(currentMedia.getThumbImageUrl());
                thumbImage.setImageDrawable(d);
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (placeHolder != null && playerService.autoPlay && mediaType == 2) {
                thumbImage.setImageResource(0);
                placeHolder.setVisibility(View.VISIBLE);
                MediaHelper.setImage(App.getContext(), thumbImage, currentMedia.getThumbImageUrlWithPrefix(), R.color.dark_gray);
            } else if (placeHolder != null && mediaType == 1) {
                thumbImage.setImageResource(0);
                placeHolder.setVisibility(View.VISIBLE);
                MediaHelper.setImage(App.getContext(), thumbImage, currentMedia.getThumbImageUrlWithPrefix(), R.drawable.album_cover2);
            } else if (placeHolder != null) {
                placeHolder.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "showThumbOfVideo  " + e.toString());
        }
    }

    /**
     * Restores a reused overlay to full size: the texture fills its parent, the header views are
     * looked up again in the existing window, the close button and drag listener of the floating
     * mode are removed, a tap toggles the controls, and the window is recentred at full width.
     * Only VIEW_MODE_FULL is handled.
     */
    private void applyVideoLayout(int viewMode) {
        if (viewMode != VIEW_MODE_SMALL && viewMode == VIEW_MODE_FULL) {

            if (videoTexture != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoTexture.getLayoutParams();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;

                View text = videoTexture.getRootView();

                View closeButton = text.findViewById(R.id.closeBtn);

                placeHolder = text.findViewById(R.id.place_holder);
                thumbImage = text.findViewById(R.id.video_image_thumb);
                bufferingProgress = text.findViewById(R.id.buffering_progress);

                closeButton.setVisibility(View.GONE);

                text.setOnTouchListener(null);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleControls();
                    }
                });

                WindowManager.LayoutParams overlayParams;

                int overlayType;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    overlayType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                } else {
                    overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }

                overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        overlayType, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                overlayParams.gravity = Gravity.CENTER;
                try {
                    windowManager = (WindowManager) App.getContext().getSystemService(WINDOW_SERVICE);
                    windowManager.updateViewLayout(text, overlayParams);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, e.toString());
                }

            }
        }

    }

    /**
     * Hides the bars when the player is ready and the controller is showing, and shows them in
     * every other case, so the bars stay up while the player is not ready.
     */
    private void toggleControls() {
        ShareHelper.errorLog(TAG, "Change visibility");
        if (isPlayerReady()) {
            if (controller != null && controller.isShowing()) {
                onVisibityChanged(false);
                if (popupMenu != null && popupMenu.getMenu().hasVisibleItems()) {
                    return;
                }
                return;
            }
        }
        onVisibityChanged(true);
    }

    /**
     * Redraws one count from currentMedia: 1 the likes and like icon, 2 the comments and comment
     * icon, 3 the views. Counts above 1 take the plural, so 0 gives "0 Like" and 2 gives "2
     * Likes". It must run on the UI thread.
     */
    private void updateCountText(int eventType) {
        switch (eventType) {
            case 1: {
                if (currentMedia.getTotalLikes() > 1) {
                    likeCountText.setText(currentMedia.getTotalLikes() + " Likes");
                } else {
                    likeCountText.setText(currentMedia.getTotalLikes() + " Like");
                }
                if (currentMedia.isILike()) {
                    likeIcon.setImageResource(R.drawable.like_1);
                } else {
                    likeIcon.setImageResource(R.drawable.like);
                }

            }
            break;
            case 2: {
                if (currentMedia.getTotalComments() > 1) {
                    commentCountText.setText(currentMedia.getTotalComments() + " Comments");
                } else {
                    commentCountText.setText(currentMedia.getTotalComments() + " Comment");
                }
                if (currentMedia.isIComment()) {
                    commentIcon.setImageResource(R.drawable.feed_comment_orange);
                } else {
                    commentIcon.setImageResource(R.drawable.feed_comment);
                }
            }
            break;

            case 3: {
                if (currentMedia.getTotalViews() > 1) {
                    viewCountText.setText(currentMedia.getTotalViews() + " Views");
                } else {
                    viewCountText.setText(currentMedia.getTotalViews() + " View");
                }

            }
            break;
        }

    }

    /**
     * Redraws every count, the comment, share and like icons, and the title and album texts from
     * currentMedia, with the same singular rule as updateCountText. It does nothing when
     * currentMedia is null.
     */
    private void updateCounts(ConcurrentSkipListSet<MediaDTO> mediaSet) {
        if (currentMedia != null) {
            int totalComment = currentMedia.getTotalComments();
            int totalLike = currentMedia.getTotalLikes();
            int totalView = currentMedia.getTotalViews();
            int totalShare = currentMedia.getTotalShares();
            if (totalComment > 1) {
                commentCountText.setText(totalComment + " Comments");
            } else {
                commentCountText.setText(totalComment + " Comment");
            }
            if (totalLike > 1) {
                likeCountText.setText(totalLike + " Likes");
            } else {
                likeCountText.setText(totalLike + " Like");
            }
            if (totalView > 1) {
                viewCountText.setText(totalView + " Views");
            } else {
                viewCountText.setText(totalView + " View");
            }
            shareCountText.setText(totalShare + " Shared");
            if (currentMedia.isIComment()) {
                commentIcon.setImageResource(R.drawable.feed_comment_orange);
            } else {
                commentIcon.setImageResource(R.drawable.feed_comment);
            }
            if (currentMedia.isIShare()) {
                shareIcon.setImageResource(R.drawable.share_upload_bg_pressed);
            } else {
                shareIcon.setImageResource(R.drawable.share_upload_bg_normal);
            }

            ShareHelper.debugLog(TAG, " isILike " + currentMedia.isILike());
            if (currentMedia.isILike()) {
                likeIcon.setImageResource(R.drawable.like_1);
            } else {
                likeIcon.setImageResource(R.drawable.like);
            }

            mediaNameText.setText(currentMedia.getTitle());
            albumNameText.setText(currentMedia.getAlbumName());
        }
    }

    /**
     * With true it draws the set's size as the like count; with false it marks the comment icon by
     * whether the signed-in identity is in commenterIds and draws the set's size as the comment
     * count. A one-element set reads "1 Like".
     */
    private void updateLikeInfo(boolean notCommentLog, ConcurrentSkipListSet<Long> data) {

        if (notCommentLog) {
            if (data.size() > 1) {
                likeCountText.setText(data.size() + " Likes");
            } else {
                likeCountText.setText(data.size() + " Like");
            }
        } else {

            if (commenterIds.contains(userIdentity)) {
                commentIcon.setImageResource(R.drawable.feed_comment_orange);
            } else {
                commentIcon.setImageResource(R.drawable.feed_comment);
            }
            if (data.size() > 1) {
                commentCountText.setText(data.size() + " Comments");
            } else {
                commentCountText.setText(data.size() + " Comment");
            }
        }
    }

    /**
     * Opens the container player with the feed's media list, post owner and position; the version
     * is only logged and the role is not forwarded.
     */
    public static void startPlayer(int callingVersion, Activity activity, HomeFeed feedItem,
                                   int mediaPosition, UserRoleDto userRole) {

        ShareHelper.debugLog(TAG, " startPlayer  from " + callingVersion + "\n " + feedItem);

        ExoPlayerContainerActivity.startExoPlayerContainerActivity(activity, feedItem.getAlbumDetail().getMediaDTOs(), feedItem.getPostOwner(), mediaPosition);
    }


    /**
     * Wraps the owner id in a bare BasicProfile and forwards it with the list and position to the
     * container player; the remaining arguments are not forwarded.
     */
    public static void startPlayer(int callingVersion, Context context, long utid, String statusId,
                                   ArrayList<MediaDTO> mediaList, int mediaPosition, int wallOwnerType, int feedType,
                                   int rootContentType, int privacy, int specialFeed) {

        BasicProfile profile = new BasicProfile();
        profile.setUserTableId(utid);
        ExoPlayerContainerActivity.startExoPlayerContainerActivity(context, mediaList, profile, mediaPosition);
        ShareHelper.debugLog(TAG, "startPlayer: 1 from " + callingVersion);

    }

    /**
     * Same forwarding as the overload above, for callers holding a role and caption.
     */
    public static void startPlayer(int callingVersion, Activity activity, long utid, String statusId, ArrayList<MediaDTO> mediaList, int mediaPosition,
                                   int wallOwnerType, int feedType, int rootContentType, UserRoleDto userRole, String caption) {

        BasicProfile profile = new BasicProfile();
        profile.setUserTableId(utid);

        ExoPlayerContainerActivity.startExoPlayerContainerActivity(activity, mediaList, profile, mediaPosition);
        ShareHelper.debugLog(TAG, "startPlayer: 2 from" + callingVersion);
    }

    /**
     * Posts a short toast on the UI thread so it can be called from packet callbacks; errors are
     * swallowed.
     */
    public static void toast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Controller that keeps its own handle on the player control for readiness and media-key
     * seeking. Fast-forward jumps 15 s ahead and rewind 5 s back on key down; the matching key up
     * is consumed without action. setMediaPlayer must have been called before keys arrive, because
     * the handle is read directly.
     */
    private static final class ExoPlayerControllerView extends VideoController {

        private MediaPlayerControl playerControl;

        public ExoPlayerControllerView(Context con, VisibilityListener listener) {
            super(con, listener);
        }

        /**
         * False until a player control has been set.
         */
        public boolean isPlayerReady() {
            if (playerControl != null) {
                return playerControl.isPlayerReady();
            } else
                return false;
        }

        @Override
        public void setMediaPlayer(MediaPlayerControl player) {
            super.setMediaPlayer(player);
            playerControl = player;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();

            if (playerControl.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() + 15000); // milliseconds
                    show();
                }
                return true;
            } else if (playerControl.canSeekBackward() && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() - 5000); // milliseconds
                    show();
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    /**
     * Applies server replies to currentMedia and the views. Fields are updated on the calling
     * thread and the view changes are posted through runOnUiThread. Most replies are matched to
     * the current item, by cntntId against mediaId or by nfId against statusId, before they change
     * anything.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        ShareHelper.debugLog(TAG, packet.getAction() + " " + packet.getJsonObject().toString());

        try {
            final JSONObject packetJSON = packet.getJsonObject();

            switch (packet.getAction()) {
                case 140: {
                    // Extra media for this status are parsed and appended to mediaList.
                    if (packetJSON.getBoolean(ApiKeys.success) && packetJSON.getString("nfId").equals(statusId)) {
                        JSONArray mediaDtoList = packetJSON.getJSONArray("mdaCntntLst");
                        ArrayList<MediaDTO> mediaDTOs = FeedParser.getMediaDTOList(mediaDtoList, mediaType, statusId, feedItem.getAlbumDetail());
                        ShareHelper.errorLog(TAG, "LoadMoreData " + mediaList.size() + " " + mediaDTOs.size());
                        mediaList.addAll(mediaDTOs);
                    }
                }
                break;

                // On success the content details are requested again; the break leaves the case
                // before the network toast.
                case 177: {
                    if (packetJSON.getBoolean(ApiKeys.success)) {
                        if (NetworkUtils.isConnectedToInternet(this)) {
                            MediaRequests.sendMediaContentDetailsRequest(TAG, mediaId, postOwnerId, userRole.getRoleId());
                            break;
                        }
                        AppUtils.checkNetworkToast(this);
                    }
                }
                break;
                case 181:
                case 1183:
                case 1381:
                // Comment replies: with actT 3 and a matching content id, the comment count and
                // own-comment flag are stored and the comment text is redrawn.
                case 1383: {
                    if (packetJSON.getBoolean(ApiKeys.success)) {
                        int actionType = packetJSON.getInt("actT");
                        if (actionType == 3) {
                            final String mediaIdAction = packetJSON.getString("cntntId");
                            final int count = packetJSON.getInt("loc");
                            final int ilikeComment = packetJSON.getInt(ApiKeys.imageCount);

                            if (mediaId.equals(mediaIdAction) && currentMedia != null) {
                                currentMedia.setTotalComments(count);
                                currentMedia.setIsIComment(ilikeComment);

                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaId.equals(mediaIdAction) && currentMedia != null) {
                                        updateCountText(2);
                                    }
                                }
                            });

                        }
                    }
                }
                break;
                case 184:
                // Like replies follow the same pattern, storing the like flag and count and
                // redrawing the like text and icon.
                case 1384: {
                    if (packetJSON.getBoolean(ApiKeys.success)) {
                        int actionType = packetJSON.getInt("actT");
                        if (actionType == 3) {
                            final String mediaIdAction = packetJSON.getString("cntntId");
                            final int count = packetJSON.getInt("loc");
                            final int ilike = packetJSON.getInt("lkd");

                            if (mediaId.equals(mediaIdAction) && currentMedia != null) {
                                currentMedia.setIsILike((ilike));
                                currentMedia.setTotalLikes(count);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCountText(1);
                                    }
                                });

                            }

                        }
                    }
                }
                break;
                case 253: {
                    if (packetJSON.getBoolean(ApiKeys.success)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaDTO media = currentMedia;
                            }
                        });

                    }
                }
                break;

                // Album-add reply: success passes the packet's client id to mediaHelper and, while
                // resumed, shows a success toast; failure with rc 5009 passes an empty content id,
                // and any mg message is toasted while resumed.
                case 258: {
                    boolean isSuccess = packetJSON.getBoolean(ApiKeys.success);
                    ShareHelper.debugLog(TAG, " Media Added ");
                    if (isSuccess) {
                        final String mediaIdAction = packetJSON.getString("cntntId");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaHelper != null) {
                                    mediaHelper.processOnReceive(packet.getClientPacketID(), mediaIdAction, getApplicationContext());
                                    if (resumed)
                                        AppUtils.showCustomToast(RingExoPlayerActivity.this, getString(R.string.media_add_to_album_success));
                                }
                            }
                        });

                    } else {
                        if (packetJSON.has("rc") && packetJSON.getInt("rc") == 5009) {
                            if (mediaHelper != null) {
                                mediaHelper.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                            }
                        }
                        if (packetJSON.has("mg")) {
                            final String messages = packetJSON.getString("mg");
                            if (resumed) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showCustomToast(RingExoPlayerActivity.this, messages);
                                    }
                                });
                            }

                        }
                    }
                }
                break;
                // Content-detail reply for the current item. Album name and id are filled only
                // when empty, the title falls back to the untitled string, counts and own-action
                // flags are read from mdaCntntDTO under the ApiKeys names, and privacy and owner
                // come from this activity. The item then replaces mediaSet's content, is stored
                // offline when its download state is 1, 2 or 5, is added to history for ordinary
                // feeds, and the counts are redrawn.
                case 262: {
                    boolean isSuccess = packetJSON.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        if (packetJSON.has("utId")) {
                            packetJSON.getLong("utId");
                        }
                        String contentId = packetJSON.getString("cntntId");
                        ShareHelper.errorLog(TAG, "isSameID " + contentId.equals(currentMedia.getMediaId()));

                        if (contentId.equals(currentMedia.getMediaId())) {

                            if (currentMedia == null) {
                                currentMedia = new MediaDTO(mediaType);
                            }

                            JSONObject json = packetJSON.getJSONObject("mdaCntntDTO");
                            if (TextUtils.isEmpty(currentMedia.getAlbumName()))
                                currentMedia.setAlbumName(json.optString(ApiKeys.albumName));
                            if (TextUtils.isEmpty(currentMedia.getAlbumId()))
                                currentMedia.setAlbumId(json.optString("albId"));
                            currentMedia.setTitle(json.optString("ttl", getString(R.string.title_untitled)));
                            currentMedia.setThumbImageUrl(json.optString("thmbURL"));
                            currentMedia.setTotalComments(json.optInt(ApiKeys.countryCode));
                            currentMedia.setTotalLikes(json.optInt(ApiKeys.likeCount));
                            currentMedia.setTotalViews(json.optInt(ApiKeys.account));
                            currentMedia.setTotalShares(json.optInt(ApiKeys.newsStatus));
                            currentMedia.setIsIShare(json.optInt(ApiKeys.isEnabled));
                            currentMedia.setIsIComment(json.optInt(ApiKeys.imageCount));
                            currentMedia.setIsILike(json.optInt(ApiKeys.itemList));
                            currentMedia.setMediaPrivacy(privacy);
                            currentMedia.setUtid(postOwnerId);


                        }

                        if (mediaSet != null && mediaSet.size() > 0) {
                            mediaSet.clear();
                        }
                        mediaSet.add(currentMedia);
                        if (currentMedia.getDownloadState() == 2 ||
                                currentMedia.getDownloadState() == 5 ||
                                currentMedia.getDownloadState() == 1) {
                            offlineMediaStore.addOfflineMedia(currentMedia, UserHelper.getInstance(getApplicationContext()).getUserTableId());

                        }
                        if (specialFeed == 0) {
                            MediaSearchHistory.getInstance().addHistoryData(currentMedia, MediaSearchHistory.recentMediaKey);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCounts(mediaSet);
                            }
                        });
                    } else {
                        if (packetJSON.has("mg")) {
                            ShareHelper.errorLog(TAG, packetJSON.getString("mg"));
                        }
                    }
                }
                break;
                // View-count replies store the count for the matching item and redraw the view
                // text.
                case 272:
                case 472: {
                    boolean isSuccess = packetJSON.getBoolean(ApiKeys.success);

                    if (isSuccess) {
                        final String mediaIdAction = packetJSON.getString("cntntId");
                        int count = packetJSON.getInt("loc");

                        if (mediaId.equals(mediaIdAction) && currentMedia != null) {
                            currentMedia.setTotalViews(count);

                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaId.equals(mediaIdAction) && currentMedia != null) {
                                    updateCountText(3);
                                }
                            }
                        });

                    } else {
                        if (packetJSON.has("mg")) {
                            ShareHelper.errorLog(TAG, packetJSON.getString("mg"));
                        }
                    }
                }
                break;

            }
        } catch (Exception e) {
            // A missing "likes" value resets the like count to 0. Any other failure redraws the
            // comment count from the current media.
            if (e.getMessage() != null && e.getMessage().contains("No value for likes")) {
                likerIdsLong.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLikeInfo(true, likerIdsLong);
                    }
                });
            } else {
                if (likerIds != null) {
                    likerIds.clear();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentMedia != null) {
                            updateCountText(2);
                        }
                    }
                });

            }
            ShareHelper.printStackTrace(TAG, e);
        }

    }

    /**
     * Reacts to player state changes. States 1 and 2 refresh the info and thumbnail. State 3 syncs
     * currentMedia and mediaId with the playlist, sends the view and detail requests when the item
     * changed or autoPlay is on (a network toast when offline), and refreshes the info once the
     * spinner is hidden. States 4 and 5 hide the spinner and the video placeholder and update
     * play/pause; 4 clears autoPlay, 5 sets it and shows the bars.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        ShareHelper.debugLog(TAG, "playWhenReady " + playWhenReady + " playbackState " + playbackState + " stateBuff " + playerService.autoPlay);

        switch (playbackState) {

            case 1:
            case 2:
                updateMediaInfo();
                updateThumbnail();
                break;

            case 3: {
                boolean isDiffMedia = isDifferentMedia(currentMedia);
                ShareHelper.debugLog(TAG, "isDiffMedia " + isDiffMedia);
                // mediaId must follow the playing item, since packet replies are matched against
                // it.
                currentMedia = playerService.mediaPlaylist.getCurrentMedia();
                mediaId = currentMedia.getMediaId();

                if (isDiffMedia || playerService.autoPlay) {
                    if (NetworkUtils.isConnectedToInternet(App.getContext()))
                        sendMediaRequests();
                    else
                        AppUtils.checkNetworkToast(App.getContext());
                }

                if (bufferingProgress != null && bufferingProgress.getVisibility() == View.GONE) {
                    updateMediaInfo();
                }
            }
            break;

            case 4:
                if (bufferingProgress != null && bufferingProgress.getVisibility() == View.VISIBLE) {
                    bufferingProgress.setVisibility(View.GONE);
                }
                if (mediaType == 2)
                    placeHolder.setVisibility(View.GONE);
                controller.updatePausePlay();
                playerService.autoPlay = false;
                break;

            case 5:
                bufferingProgress.setVisibility(View.GONE);
                if (mediaType == 2)
                    placeHolder.setVisibility(View.GONE);
                controller.updatePausePlay();
                playerService.autoPlay = true;
                refreshControls();
                break;

        }
    }

    @Override
    public void onError(Exception e) {
    }

    /**
     * Reapplies the locale and fullscreen after a configuration change and hides the bars when the
     * player is ready; the texture is told about the orientation 300 ms later through a Handler on
     * this thread.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.onCreate(this);
        ShareHelper.errorLog(TAG, "Configuration->" + newConfig);
        setFullscreen();
        onVisibityChanged(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoTexture != null) {
                    videoTexture.orientationChanged();
                }
            }
        }, 300L);
    }

    /**
     * requestWindowFeature has to run before setContentView. The overlay manager is taken from the
     * application context before init builds any window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowManager = (WindowManager) App.getContext().getSystemService(WINDOW_SERVICE);
        setFullscreen();
        setContentView(R.layout.exo_player_activity);
        sInstance = this;


        init();
    }

    /**
     * Handles results, including those forwarded by local action 6010. Request 320 closes the
     * player as a user close on MIUI or Meizu devices, or on Android M and above. Facebook request
     * codes go to the shared callback manager. With RESULT_OK and data, 1131 opens the chosen chat
     * and finishes, and 1126 or 1127 hand the album choice, with the role attached, to
     * mediaHelper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ShareHelper.errorLog(TAG, "requestCode overlay" + requestCode + " " + resultCode);
        if (requestCode == 320) {
            if (FloatWindowPermissionHelper.isMIUI() || FloatWindowPermissionHelper.isMeizu()) {
                closedByUser = true;
                finish();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    closedByUser = true;
                    finish();
                }
            }
        }
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && data != null) {

            switch (requestCode) {
                case 1131: {
                    if (data != null) {
                        ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
                        finish();
                    }
                }
                finish();
                break;
                case 1126:
                case 1127: {
                    AlbumDTO selectedAlbum = data.getParcelableExtra("rtrnAlbm");
                    data.putExtra("extRoleDto", userRole);
                    ShareHelper.debugLog(TAG, "onActivityResult " + data + " AlbumName " + selectedAlbum.getAlbn() + " AlbumID " + selectedAlbum.getAlbId());
                    mediaHelper.processOnActivityResult(requestCode, data);
                }
                break;
            }
        }
    }

    /**
     * Stops packet delivery first so no reply reaches views being torn down, then removes the two
     * controller windows through the activity's manager, ignoring failures such as windows already
     * removed in onPause. The video window is left alone, so a floating player survives. Glide's
     * pending thumbnail load is cleared.
     */
    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, RingExoPlayerActivity.this);
        ShareHelper.errorLog(TAG, " onDestroy textureView  " + videoTexture + " bottomControllers " + bottomController);
        try {
            if (bottomController != null) {
                getWindowManager().removeView(bottomController.getRootView());
                getWindowManager().removeView(controller.getRootView());
            }
        } catch (Exception ignored) {

        }
        if (thumbImage != null) {
            Glide.clear(thumbImage);
        }

        super.onDestroy();
    }

    /**
     * Local actions: 6010 carries an activity result in a Bundle and is handled only while
     * resumed; 6017 marks the close as made by the user and saves the video position. Failures are
     * logged.
     */
    @Override
    public void onLocalDataReceived(int actionType, final Object object) {

        try {
            ShareHelper.debugLog(TAG, "local Action " + actionType);
            switch (actionType) {
                case 6010: {
                    Bundle dataBundle = (Bundle) object;
                    int requestCode = dataBundle.getInt("requestCode");
                    int resultCode = dataBundle.getInt("resultCode");
                    Intent data = dataBundle.getParcelable("intentData");
                    if (resumed) {
                        onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;

                case 6017: {
                    try {
                        closedByUser = true;
                        ShareHelper.debugLog(TAG, " isRunnging  player localAction " + (System.currentTimeMillis() / 1000));
                        saveSeekPosition();
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, e.toString());
                    }
                }
                break;

            }

        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }

    }

    /**
     * Only request 420, from requestStoragePermission, is handled: an empty or denied result shows
     * a toast and closes the player as a user close.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        ShareHelper.errorLog(TAG, "requestCode overlay" + requestCode + " " + (grantResults.length > 0 ? grantResults[0] : -1));
        switch (requestCode) {
            case 420: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Required", Toast.LENGTH_LONG).show();
                    closedByUser = true;
                    finish();

                }
                break;
            }
        }
    }

    /**
     * Decides what happens to playback when the activity leaves the screen. While
     * isCallFromComment is set, the overlays are only made transparent. Otherwise both controller
     * windows are removed and one of three paths runs: background playback, teardown through the
     * service, or stopping the service when none is bound. The service is then unbound, matching
     * the bind in onResume.
     */
    @Override
    protected void onPause() {
        resumed = false;
        ShareHelper.errorLog(TAG, "onPause Ring service " + playerService + " isCallFromComment " + isCallFromComment);
        ShareHelper.debugLog(TAG, " isRunnging  player onPause " + (System.currentTimeMillis() / 1000));
        if (!isCallFromComment) {

            if (bottomController != null) {
                bottomController.setVisibility(View.GONE);
                removeOverlayView(bottomController.getRootView());
            }

            if (controller != null) {
                controller.hide();
                removeOverlayView(controller.getRootView());

            }
            // Background path: the user did not close the player, the controller's player is ready
            // and no call is connected. The service gets the start extras; video shrinks to the
            // floating window, while audio drops the video window and finishes unless the minimize
            // button already did.
            if (!closedByUser && playerService != null && controller != null && controller.isPlayerReady() && !CallProperty.getInstance().isConnected()) {
                ShareHelper.errorLog(TAG, "onPause IF timeService " + videoTexture + " isCallActivityFinish " + finishedByCall);

                playerService.activityGoingBackground(extras);
                if (mediaType == 2)
                    convertToSmallTexture();

                if (mediaType == 1) {
                    removeTextureView();
                    if (!finishedByCall) {
                        finish();
                    }
                }


            } else if (playerService != null) {
                // A bound service that does not qualify for the background path is asked to close,
                // and its video window is removed.
                ShareHelper.errorLog(TAG, "onPause Else " + "  sss ");
                removeTextureView();
                playerService.activityAskedToClose();
            } else {
                // With no bound service the service is stopped outright and the activity closed.
                stopService(new Intent(this, RingExoPlayerService.class));
                finish();
            }

            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } else {
            // Nothing is unbound or removed on this path, and playback is left running.
            setAlpha(false);
        }


        super.onPause();
    }

    /**
     * Fades every overlay in or out together; the placeholder changes only when it is visible. All
     * overlays must exist, since the texture, bars and spinner are used directly.
     */
    public void setAlpha(boolean visible) {
        if (visible) {
            bufferingProgress.setAlpha(1.0f);
            if (placeHolder != null && placeHolder.getVisibility() == View.VISIBLE)
                placeHolder.setAlpha(1.0f);
            videoTexture.getRootView().setAlpha(1.0f);
            bottomController.setAlpha(1.0f);
            controller.setAlpha(1.0f);
        } else {
            bufferingProgress.setAlpha(0.0f);
            if (placeHolder != null && placeHolder.getVisibility() == View.VISIBLE)
                placeHolder.setAlpha(0.0f);
            videoTexture.getRootView().setAlpha(0.0f);
            bottomController.setAlpha(0.0f);
            controller.setAlpha(0.0f);
        }
    }

    /**
     * Clears isCallFromComment on a resume that follows a pause, binds the service, whose
     * connection starts or resumes playback, and shows the bars.
     */
    @Override
    protected void onResume() {
        if (!resumed && isCallFromComment) {
            isCallFromComment = false;
        }
        resumed = true;
        bindPlayerService();
        refreshControls();

        ShareHelper.errorLog(TAG, " onResume mRingExoPlayerService " + playerService + " time " + System.currentTimeMillis() / 1000);

        super.onResume();
    }

    /**
     * Ready means a service state above 2 and below 5, so only 3 and 4; with no service it is
     * false.
     */
    public boolean isPlayerReady() {
        if (playerService != null) {
            return playerService.getPlayBackState() > 2 && playerService.getPlayBackState() < 5;
        } else {
            return false;
        }

    }

    /**
     * Returns true when overlay permission is missing, after showing the dialog that asks for it;
     * dismissing that dialog stops the service and finishes, and init then skips setupPlayer.
     */
    public boolean requireOverlayPermission() {
        boolean show = ActivityHelper.requireOverlayPermission(this);

        if (show) {
            Dialog overlayDialog = ActivityHelper.enableOverlayPermission(TAG, this);

            if (overlayDialog != null) {
                overlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopService(new Intent(RingExoPlayerActivity.this, RingExoPlayerService.class));
                        finish();
                    }
                });
            }
        }
        return show;
    }

    /**
     * Storage permission comes first; if it is missing nothing else runs now. The player service
     * is then started unless it is already running.
     */
    public void init() {

        if (!requestStoragePermission()) {
            if (!RingExoPlayerService.serviceRunning) {
                startService(new Intent(App.getContext(), RingExoPlayerService.class));
            }

            // setup only when the overlay permission is already given
            if (!requireOverlayPermission()) {
                setupPlayer();
            }
        }
    }

    /**
     * A visibility of 0 means no hide flags are set, so the bars are on screen.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (visibility == 0)
            statusBarVisible = true;
        else
            statusBarVisible = false;
        ShareHelper.debugLog(TAG, " statusBar  visibility " + visibility);
    }

    /**
     * Rotation and ratio come from the service rather than the arguments; the texture hidden since
     * creation or a track change is shown now that a picture size is known.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int stretch, float pixelWidthHeight) {

        int rotation = playerService.getRotation();
        float ratio = playerService.getAspectRatio();
        applyAspectRatio(rotation, ratio);
        if (videoTexture != null) {
            videoTexture.setAlpha(1.0f);
        }
        ShareHelper.errorLog(TAG, "onVideoSizeChanged");
    }

    /**
     * Slides the bottom strip over 500 ms: showing moves it from its own height to 0, so a 200 px
     * strip rises 200 px, and hiding moves it back down. Hiding happens only while the player is
     * ready, so the bars stay up during loading.
     */
    @Override
    public void onVisibityChanged(boolean shown) {
        ShareHelper.errorLog(TAG, "Visibility->" + shown + " isStatusbarVisible " + statusBarVisible + " isPlayerReady " + isPlayerReady());
        if (shown) {
            if (bottomController != null) {
                ObjectAnimator animation = ObjectAnimator.ofFloat(bottomController, "translationY", bottomController.getHeight(), 0);
                animation.setDuration(500);
                animation.start();
            }
            if (controller != null && !controller.isShowing()) {
                controller.show();
            }
        } else {
            if (isPlayerReady()) {
                if (bottomController != null) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(bottomController, "translationY", 0, bottomController.getHeight());
                    animation.setDuration(500);
                    animation.start();
                }
                if (controller != null && controller.isShowing()) {
                    controller.hide();
                }
            }
        }

    }

    /**
     * Routes taps on the bottom strip. The comment icon and count open the comment screen, the
     * like count opens the liker list, the playlist icon opens the album's media, and the add icon
     * opens the more-options sheet.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commentIV) {
            RingCommentFragment.showCommentFragmentFromMedia(this, postOwnerId, mediaId, privacy, rootContentType, wallOwnerType, feedType, statusId, currentMedia, userRole);
        }
        if (v.getId() == R.id.comments) {
            RingCommentFragment.showCommentFragmentFromMedia(this, postOwnerId, mediaId, privacy, rootContentType, wallOwnerType, feedType, statusId, currentMedia, userRole);
        }

        if (v.getId() == R.id.likes) {
            LikeFragment.showLikeFragmentFromExoPlayer(this, statusId, "", mediaId, currentMedia.getTotalLikes(), userRole, wallOwnerType, feedType, rootContentType);
        }
        // Like toggling needs a connection. An existing like sends an unlike (0) and resets the
        // icon at once; otherwise a like (1) is sent with fireworks. The counts follow from the
        // like reply packets.
        if (v.getId() == R.id.mediaPlayerLikeNumberRL) {

            if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                toast(this, getResources().getString(R.string.no_internet));
                return;
            }
            MediaPlayerUtils.playSound(this, R.raw.love_tone);
            if (currentMedia != null && currentMedia.isILike()) {
                likeIcon.setImageResource(R.drawable.like);
                MediaRequests.sendLikeRequest(TAG, statusId,
                        playerService.getCurrentMediaDTO().getAlbumId(), mediaId, 0, wallOwnerType,
                        feedType, rootContentType, playerService.getCurrentMediaDTO().getMediaType(), userRole.getRoleId());
            } else {
                MediaRequests.sendLikeRequest(TAG, statusId,
                        playerService.getCurrentMediaDTO().getAlbumId(), mediaId, 1, wallOwnerType,
                        feedType, rootContentType, playerService.getCurrentMediaDTO().getMediaType(), userRole.getRoleId());

                fireworksView.showFireWorks();
            }
        }
        if (v.getId() == R.id.video_playlistsIV) {
            if (currentMedia != null) {
                AlbumDTO album = new AlbumDTO(currentMedia.getMediaType());
                album.setAlbn(currentMedia.getAlbumName());
                album.setAlbId(currentMedia.getAlbumId());
                album.setAlbumType(currentMedia.getMediaType());
                album.setMediaCount(currentMedia.getTotalMediaCount());
                album.setAlbumOwnerId(currentMedia.getUtid());
                album.setPrivacy(privacy);
                AlbumMediaDialog.newInstance(mediaHelper, album, userRole).show(getFragmentManager(), "Diag");
            }
        }
        if (v.getId() == R.id.addToAlbumIV) {
            showMoreMenu(v, this);
        }
        if (v.getId() == R.id.shareMedia) {

            // Unless the media is already shared, the share screen opens and the player finishes.
            if (!currentMedia.isIShare()) {
                MyBookActivity.startActivityForSingleMediaShare(RingExoPlayerActivity.this, currentMedia);
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.already_shared_media), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers an open dialog under its key, turns off the controller's shouldShowAlways, and
     * makes the texture and both bar windows ignore touches so they reach the dialog. The bar
     * windows are changed only when the texture exists.
     */
    public void showDialog(String dialogClass) {

        dialogNames.add(dialogClass);
        ShareHelper.errorLog(TAG, "showDialog " + dialogNames.size() + " dialogName " + dialogClass + " " + controller.isShowing());
        if (controller != null && controller.isShowing())
            controller.shouldShowAlways(false);
        if (hasOpenDialogs()) {
            if (videoTexture != null) {
                setWindowFlags(true, videoTexture.getRootView());
                setWindowFlags(true, controller.getRootView());
                setWindowFlags(true, bottomController.getRootView());
            }
        }
    }

    /**
     * Drops the key and turns shouldShowAlways back on; when no dialog remains, the overlay
     * windows take touches again.
     */
    public void dialogDismiss(String dialogClass) {
        dialogNames.remove(dialogClass);
        ShareHelper.errorLog(TAG, "DisMissDialog " + dialogNames.size() + " " + hasOpenDialogs() + " " + controller.isShowing());
        if (controller != null)
            controller.shouldShowAlways(true);

        if (!hasOpenDialogs()) {
            if (videoTexture != null) {
                setWindowFlags(false, videoTexture.getRootView());
                setWindowFlags(false, controller.getRootView());
                setWindowFlags(false, bottomController.getRootView());
            }
        }

    }

    // While a dialog is open the overlay windows stop taking touches
    private void setWindowFlags(boolean force, View view) {
        ShareHelper.errorLog(TAG, "view.getLayoutParams() " + view.getLayoutParams() + " " + view);
        if (windowManager != null && view != null) {
            try {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                // Both branches assign the whole flag value, swapping NOT_TOUCHABLE for
                // NOT_TOUCH_MODAL; flags set when the window was created and not listed here are
                // not kept.
                if (force) {
                    params.flags = (WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else
                    params.flags = (
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                windowManager.updateViewLayout(view, params);
            } catch (Exception e) {
                ShareHelper.errorLog(TAG, e.toString());
            }
        }
    }


    /**
     * Reads the platform status bar dimension, or 0 when the resource is absent.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
