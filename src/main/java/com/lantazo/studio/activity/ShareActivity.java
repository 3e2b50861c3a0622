/*
 * Shows a full-screen preview of a recorded video or captured image whose file path arrives in the
 * launching intent, and lets the user share it. For a video, the share button first runs
 * MediaLoadTask, which hands the file to ImageUploaderService. When packet action 177 reports
 * success, a link is built from the first returned media id and a chooser limited to the Facebook
 * app is opened. For an image, the same upload starts while the bitmap is also posted through the
 * Facebook ShareDialog. The controlsVisible flag, set by hideControls and show, decides both the
 * control animations and whether a tap plays or stops the video. The packet listener is added in
 * onCreate and removed in onDestroy with the same action codes.
 */
package com.lantazo.studio.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.MediaUploadProgressInfo;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.UserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.errorLog;

public class ShareActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {
    /**
     * Intent extra key for the file path. loadIntentData copies its value into sharedFilePath.
     */
    public static String videoPathExtraKey = "RECORDED_VIDEO_PATH";
    /**
     * Static, so the value outlives any one instance. It is only overwritten when the extra is
     * present, so a path left by an earlier launch stays in place otherwise.
     */
    public static String sharedFilePath;
    public static String isImageShareExtraKey = "is_image_share";
    private final static String TAG = "ShareActivity";
    /**
     * The same array is passed to both addActionReceiveListener and removeActionReceiveListener,
     * so the listener is removed for exactly the codes it was added for. 177 is handled in
     * onReceivedMessage and 5011 in onLocalDataReceived.
     */
    private int actionCodes[] = {
            177,
            5011
    };
    private VideoView videoView;
    private ImageView previewImage;
    /**
     * Starts true because the controls are on screen at launch. In onClick it also means "not
     * playing", so tapping play hides the controls and starts the video.
     */
    private boolean controlsVisible = true;
    private RecyclerView shareRecyclerView;
    private Activity activity;
    private ImageView playButton;
    private ImageView closeButton;
    /**
     * Stays null until a successful 177 reply arrives. While it is empty, the share button uploads
     * first; once it is set, the button shares the link directly.
     */
    private String shareLink;
    private Handler handler;
    private boolean isImageShare;
    private ShareDialog shareDialog;
    private RelativeLayout loadingLayout;
    private ImageView shareAllButton;
    private RelativeLayout shareHolder;
    private HomeFeed feedDto;
    private CallbackManager callbackManager;
    /**
     * Passed unchanged as the upload mode argument of ImageUploaderService.startUploadService.
     */
    int uploadMode = 0;

    /**
     * Binds the views and sets the preview for the current mode, which loadIntentData has already
     * resolved. It must run after setContentView. For images it shows the ImageView through Glide.
     * For videos it paints a thumbnail behind the VideoView and wires the prepare, seek and
     * completion listeners.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init() {

        videoView = findViewById(R.id.ViewVideo);
        playButton = findViewById(R.id.imageView);
        playButton.setOnClickListener(this);
        previewImage = findViewById(R.id.capture_image_preview);
        previewImage.setOnClickListener(this);
        loadingLayout = findViewById(R.id.relative_loading);
        shareAllButton = findViewById(R.id.all_share);
        shareAllButton.setOnClickListener(this);
        shareHolder = findViewById(R.id.share_holder);
        closeButton = findViewById(R.id.closeBtn);

        if (isImageShare) {
            loadingLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            // The extra holds a bare filesystem path, so the file scheme is added to give Glide a
            // URI it can load.
            loadImage("file://" + sharedFilePath, previewImage);
        } else {
            loadingLayout.setVisibility(View.GONE);
            // The thumbnail becomes the VideoView background so a still frame shows before
            // playback. The play branch of onClick clears it, otherwise it would cover the video.
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(sharedFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bmThumbnail);
            videoView.setBackground(bitmapDrawable);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button deletes the shared file before finishing, and the result of
                // delete is not checked. The file is removed even if an upload was started from
                // it.
                File sharedFile = new File(sharedFilePath);
                sharedFile.delete();
                finish();
            }
        });

        shareRecyclerView = findViewById(R.id.shareRV);
        // The list stays hidden, but hideControls and show still animate its translationY.
        shareRecyclerView.setVisibility(View.GONE);

        if (!isImageShare) {
            prepareVideo();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The seek-complete listener clears itself first. Its own seekTo(150) ends in
                    // another seek completion, and without the clearing it would re-enter
                    // repeatedly.
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mp.setOnSeekCompleteListener(null);
                            try {
                                if (videoView != null) {
                                    videoView.seekTo(150);
                                    videoView.requestFocus();
                                }
                            } catch (Exception ignored) {
                            }

                        }
                    });
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends with the controls hidden, show brings them back and
                    // resets controlsVisible, so the next tap plays again.
                    if (!controlsVisible)
                        show();
                }
            });
        }

    }

    private void hideControls() {
        if (controlsVisible) {
            // Passing true selects the slide-out branch of animateControls before the flag is
            // cleared below.
            animateControls(controlsVisible);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            controlsVisible = false;
            playButton.setImageDrawable(null);

            // Moves the list down by its own height, from 0 to getHeight(), which takes it below
            // its laid-out position.
            ObjectAnimator hideRecylcerviewAnimation = ObjectAnimator.ofFloat(shareRecyclerView, "translationY", 0, shareRecyclerView.getHeight());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(hideRecylcerviewAnimation);
            animatorSet.setDuration(500);
            animatorSet.start();
        }
    }

    /**
     * Asks the package manager for every text/plain ACTION_SEND activity and keeps those whose
     * package starts with one of the given prefixes. For each match it builds a fresh intent
     * carrying the shareLink field and pins it to that activity. If no handler exists at all, a
     * toast is shown instead.
     */
    private void shareWithApps(ArrayList<String> packageNames) {
        try {
            List<Intent> intentArray = new ArrayList<>();


            Intent baseIntent = new Intent(Intent.ACTION_SEND);
            baseIntent.setType("text/plain");

            List<ResolveInfo> shared = getResolveInfos(baseIntent);
            ArrayList<ResolveInfo> shareList = new ArrayList<>(shared);

            errorLog(TAG, " shareList IsEmpty " + shareList.isEmpty());
            if (!shareList.isEmpty()) {

                for (ResolveInfo resolveInfo : shareList) {
                    ActivityInfo activity = resolveInfo.activityInfo;
                    String pkgName = activity.packageName;
                    String cls = activity.name;

                    for (String currentPackage : packageNames) {
                        // This is a prefix test, so the prefix "com.facebook.katana" also matches
                        // any package whose name begins with it.
                        if (pkgName.startsWith(currentPackage)) {
                            // using getShareIntent() method we getting Intent function with shareLink which containing the actual intent for sharing
                            Intent intent = getShareIntent(shareLink);
                            // The component pairs the prefix with the resolved class name; for an
                            // exact package match the prefix and pkgName are the same string.
                            intent.setComponent(new ComponentName(currentPackage, cls));
                            intent.setPackage(pkgName);
                            errorLog(TAG, " shareList pkgName " + cls + " " + pkgName);
                            if (pkgName.contains("facebook")) {
                                // Facebook activities whose class name contains "saved" are left
                                // out, so only the other Facebook send targets reach the chooser.
                                if (!cls.contains("saved"))
                                    intentArray.add(intent);
                            } else {
                                intentArray.add(intent);
                            }

                        }
                    }


                }

                errorLog(TAG, " shareList intentArraySize" + intentArray.size());
                // The first collected intent becomes the chooser's main target, and the rest go in
                // as extra initial intents. Removing it first stops the same target from being
                // listed twice.
                Intent chooserIntent = Intent.createChooser(intentArray.remove(0), "Share with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            } else {
                Toast.makeText(ShareActivity.this, getResources().getString(R.string.no_sharable_app), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any failure while resolving or starting the chooser is only logged; the user sees
            // nothing.
            errorLog(TAG, e.toString());
        }
    }

    /**
     * Reads the extras, creates the Facebook dialog and callback manager only in image mode, then
     * calls init. When the boolean extra is absent the field keeps its default of false, so the
     * video path is taken.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void loadIntentData() {
        if (getIntent().hasExtra(videoPathExtraKey)) {
            sharedFilePath = getIntent().getStringExtra(videoPathExtraKey);
            debugLog(TAG, "" + sharedFilePath);
        }
        if (getIntent().hasExtra(isImageShareExtraKey)) {
            isImageShare = getIntent().getBooleanExtra(isImageShareExtraKey, false);
        }

        if (isImageShare) {
            shareDialog = new ShareDialog(this);
            callbackManager = CallbackManager.Factory.create();
            registerFacebookCallback();
        }
        init();
    }

    /**
     * Seeks to 150 ms so a frame is ready to show. The seek is wrapped in a try because it is
     * issued right after setVideoURI, before the player has finished preparing.
     */
    private void prepareVideo() {
        videoView.setVideoURI(Uri.parse(sharedFilePath));
        try {
            videoView.seekTo(150);
        } catch (Exception ignored) {
        }
        videoView.requestFocus();
    }

    /**
     * Limits the chooser to the Facebook app package. The text placed in each intent comes from
     * the shareLink field that shareWithApps reads.
     */
    private void shareToFacebook(String shareLink) {
        ArrayList<String> packages = new ArrayList<>();
        packages.add("com.facebook.katana");
        shareWithApps(packages);
    }

    /**
     * Uses a custom ViewTarget so that only onResourceReady touches the view; start and failure
     * leave whatever was already shown. The request is built on the application context, so it is
     * not bound to this activity's lifecycle. SOURCE caches the original file data rather than the
     * resized result.
     */
    private void loadImage(final String url, final ImageView imageView) {
        debugLog(TAG, "url:" + url);

        ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable> target = new ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable animatedImage, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                // Sets the drawable's current state directly; nothing here calls start on it.
                imageView.setImageDrawable(animatedImage.getCurrent());
            }
        };

        DrawableTypeRequest<String> builder = Glide.with(App.getContext()).load(url);
        builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        builder.into(target);

    }

    private void prepareRingIdShare() {
        setRingIDShareType();
    }

    /**
     * Shows a toast for each dialog outcome. The activity field used for the toasts is assigned in
     * onCreate before loadIntentData runs, so it is set by the time this callback is registered.
     */
    private void registerFacebookCallback() {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onCancel() {

                Toast.makeText(activity, "Share Canceled", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onError(FacebookException error) {

                error.printStackTrace();
                Toast.makeText(activity, "Share Unsuccessful", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onSuccess(Sharer.Result result) {

                Toast.makeText(activity, "Shared", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Shows the loading overlay, decodes the image and opens the Facebook share dialog on a
     * background thread, then hides the overlay in onPostExecute. This happens whether or not the
     * share succeeded.
     */
    private void shareImageToFacebook() {
        AsyncTask<Void, Void, Void> shareImageAsync = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Prepares a Looper only when the worker thread has none, because Looper.prepare
                // throws if the thread already has one.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                try {
                    // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the
                    // full-resolution bitmap is decoded. get() blocks this worker thread until
                    // decoding finishes.
                    Bitmap bitmapOriginal = Glide.with(activity)
                            .load("file://" + sharedFilePath)
                            .asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();

                    SharePhoto photo_share = new SharePhoto.Builder()
                            .setBitmap(bitmapOriginal).build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo_share).build();

                    shareDialog.show(content);
                } catch (Exception e) {
                    // A failed decode or dialog call is only logged, and the overlay is still
                    // hidden afterward.
                    errorLog(TAG, e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loadingLayout.setVisibility(View.GONE);
            }
        };

        shareImageAsync.execute();

    }

    /**
     * The reverse of hideControls: it slides the list back from its height to 0, restores the
     * pause icon, and marks the controls as visible.
     */
    public void show() {
        if (!controlsVisible) {
            animateControls(controlsVisible);

            ObjectAnimator showRecylcerviewAnimation = ObjectAnimator.ofFloat(shareRecyclerView, "translationY", shareRecyclerView.getHeight(), 0);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(showRecylcerviewAnimation);
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_white_24dp));
            animatorSet.setDuration(500);
            animatorSet.start();
            controlsVisible = true;
        }

    }

    /**
     * The parameter shadows the field. True slides shareHolder down by its height and the close
     * button up past the top edge; false plays both moves back to 0. These run in 200 ms, while
     * the list animation in the callers runs in 500 ms.
     */
    private void animateControls(boolean controlsVisible) {
        if (controlsVisible) {
            ObjectAnimator hideShareHolderAnimation = ObjectAnimator.ofFloat(shareHolder, "translationY", 0, shareHolder.getHeight());
            // The close button moves up by its height plus a 10 dp margin. For example, a 48-pixel
            // button with a 30-pixel margin ends at -78.
            ObjectAnimator hideCloseButtonAnimation = ObjectAnimator.ofFloat(closeButton, "translationY", 0, -(closeButton.getHeight() + AppUtils.dpToPx(10)));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(hideCloseButtonAnimation);
            animatorSet.playTogether(hideShareHolderAnimation);
            animatorSet.setDuration(200);
            animatorSet.start();
        } else {
            ObjectAnimator hideShareHolderAnimation = ObjectAnimator.ofFloat(shareHolder, "translationY", shareHolder.getHeight(), 0);
            ObjectAnimator hideCloseButtonAnimation = ObjectAnimator.ofFloat(closeButton, "translationY", -(closeButton.getHeight() + AppUtils.dpToPx(10)), 0);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(hideShareHolderAnimation);
            animatorSet.playTogether(hideCloseButtonAnimation);
            animatorSet.setDuration(200);
            animatorSet.start();
        }
    }

    public List<ResolveInfo> getResolveInfos(Intent baseIntent) {
        final PackageManager pManager = getPackageManager();
        // Flags of 0 return every matching activity without the default-category filter, which is
        // the list that shareWithApps filters.
        return pManager.queryIntentActivities(baseIntent, 0);
    }

    /**
     * Builds a new intent on each call, so the component and package set on one chooser entry
     * never carry over to another.
     */
    public Intent getShareIntent(String shareLink) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "RingStudio");
        intent.putExtra(Intent.EXTRA_TITLE, "RingStudio");
        intent.putExtra(Intent.EXTRA_TEXT, shareLink);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only Facebook SDK request codes, and only to the callback manager kept in
        // AppUtils.
        if (AppUtils.facebookCallbackManager != null) {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Handles taps from three views: the play button, the share button and the image preview.
        int id = v.getId();
        if (id == R.id.imageView) {
            // While the controls are visible the video is not playing, so this clears the
            // thumbnail background, reloads the URI and starts playback. The else branch calls
            // stopPlayback, which releases the player; that is why the URI is set again before
            // every start.
            if (controlsVisible) {
                hideControls();
                videoView.setBackground(null);
                videoView.setVideoURI(Uri.parse(sharedFilePath));
                videoView.start();
            } else {
                show();
                videoView.stopPlayback();
            }

        } else if (id == R.id.all_share) {
            if (!isImageShare) {
                // With no link yet, a video must be uploaded first, but only when no upload
                // service instance exists. Once a link is known, this tap shares it at once
                // without uploading again.
                if (TextUtils.isEmpty(shareLink)) {
                    if (ImageUploaderService.instance == null) {
                        playButton.setVisibility(View.GONE);
                        // The overlay stays until a 177 reply arrives or a 5011 progress event
                        // reports that the upload has ended without success.
                        loadingLayout.setVisibility(View.VISIBLE);
                        prepareRingIdShare();
                    } else {
                        FeedActions.toast(ShareActivity.this, getResources().getString(R.string.img_upload_ongoing));
                    }
                } else {
                    shareToFacebook(shareLink);
                }
            } else {
                if (ImageUploaderService.instance == null) {
                    // In image mode the upload and the Facebook dialog share start together, and
                    // both are refused while an upload service instance is still active.
                    prepareRingIdShare();
                    shareImageToFacebook();
                } else {
                    FeedActions.toast(ShareActivity.this, getResources().getString(R.string.img_upload_ongoing));
                }

            }

        } else if (id == R.id.capture_image_preview) {
            if (controlsVisible) {
                hideControls();
            } else {
                show();
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        activity = this;

        // Registration happens here and is undone in onDestroy, so replies are only received while
        // the activity exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);

    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
        // Hides the overlay only when the upload is neither ongoing nor succeeded. On success the
        // overlay waits for the 177 reply instead, which then opens the chooser.
        if (action == 5011) {
            MediaUploadProgressInfo uploadProgressInfo = (MediaUploadProgressInfo) data;
            if (!uploadProgressInfo.isUploadOngoing() && !uploadProgressInfo.isUploadSucceed()) {
                // View changes are posted to the UI thread here, as they are in onReceivedMessage.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet p) {
        try {
            JSONObject jObj = p.getJsonObject();

            if (p.getAction() == 177) {
                // On success, the link is built from the user table id and the id of the first
                // media item, and the chooser opens on the UI thread. If the media list is null or
                // empty, nothing changes and the overlay stays.
                if (jObj.getBoolean(ApiKeys.success)) {
                    feedDto = FeedParser.getFeedFromJson(TAG, jObj.getJSONObject("newsFeed"));
                    ArrayList<MediaDTO> mediaDtos = feedDto.getAlbumDetail().getMediaDTOs();
                    if (mediaDtos != null && mediaDtos.size() > 0) {
                        MediaDTO mediaDto = mediaDtos.get(0);
                        shareLink = AppUtils.getFbShareLinkWithPrefix(UserHelper.getInstance(App.getContext()).getUserTableId(), mediaDto.getMediaId());
                        errorLog(TAG, feedDto + " HomeFeed MediaDto linkWithPrefix  " + shareLink + " " + mediaDto.getMediaId());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                playButton.setVisibility(View.VISIBLE);
                                shareToFacebook(shareLink);
                            }
                        });
                    }
                } else {
                    // On failure, the play button, the share button and the controls come back and
                    // the overlay is hidden, so the user can try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            shareAllButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Parse errors, including a missing newsFeed object, are only logged; the overlay then
            // stays as it was.
            errorLog(TAG, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (videoView != null) {
                // Seeks back to 150 ms on each resume to repaint the preview frame. In image mode
                // the VideoView is gone but not null, so the seek runs there too.
                videoView.seekTo(150);
                videoView.requestFocus();
            }
        } catch (Exception ignored) {
        }

    }

    public void setRingIDShareType() {
        if (Build.VERSION.SDK_INT >= 11) {
            // From API 11, plain execute() runs tasks one at a time. The thread pool lets this
            // task run beside the serial Facebook bitmap task started in the same tap instead of
            // waiting for it.
            new MediaLoadTask(sharedFilePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new MediaLoadTask(sharedFilePath).execute();
        }
    }

    // Collects the recorded video (or the captured image) and starts its upload
    public class MediaLoadTask extends AsyncTask<Void, Void, ArrayList<UploadingMedia>> {
        /**
         * Filled in doInBackground and returned to onPostExecute. Its size is 0 or 1 in image
         * mode, and one entry per matching MediaStore row for video.
         */
        ArrayList<UploadingMedia> mediaList;
        private String videoPath;

        /**
         * The path is captured when the task is created, so later changes to sharedFilePath do not
         * affect a running task.
         */
        public MediaLoadTask(String recorderFilePath) {
            this.videoPath = recorderFilePath;
            mediaList = new ArrayList<>();

        }

        @Override
        protected ArrayList<UploadingMedia> doInBackground(Void... params) {
            errorLog(TAG, "videoRecorderFilePath " + videoPath + " isImageShare " + isImageShare);
            if (!isImageShare) {
                // DATA comes first so that getString(0) is the file path used as both upload URL
                // and main URL.
                String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.ARTIST};
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                // Matches rows whose stored path equals this exact path. A file that MediaStore
                // has not indexed yields no rows and an empty list.
                String selection = MediaStore.Video.Media.DATA + " = ?";
                Cursor cursor = App.getContext().getContentResolver().query(
                        uri,
                        projection,
                        selection,
                        new String[]{String.valueOf(videoPath)},
                        null);

                debugLog(TAG, "Total Cursor: " + cursor.getCount() + " videoRecorderFilePath:" + videoPath);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            UploadingVideoDto uploadingMedia = new UploadingVideoDto();
                            uploadingMedia.setUrl(cursor.getString(0));
                            uploadingMedia.setMainUrl(cursor.getString(0));
                            uploadingMedia.setVideoSize(MediaHelper.getVideoSize(cursor.getString(0)));
                            // Argument 0 goes to the height setter and 1 to the width setter, both
                            // read from the file at the row's path.
                            uploadingMedia.setVideoHieght(MediaHelper.getVideoResolution(0, cursor.getString(0)));
                            uploadingMedia.setVideoWidth(MediaHelper.getVideoResolution(1, cursor.getString(0)));

                            int title = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                            int duration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                            int artist = cursor.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST);
                            String videoTitle = cursor.getString(title);
                            String videoArtist = cursor.getString(artist);
                            // When MediaStore has no artist, the current user's full name is used
                            // instead.
                            if (videoArtist == null)
                                videoArtist = UserHelper.getInstance(App.getContext()).getUserFullName();
                            long videoDuration = cursor.getLong(duration);
                            uploadingMedia.setTitle("ringID Frame");
                            uploadingMedia.setArtist(videoArtist);
                            // MediaStore duration is in milliseconds, and integer division turns
                            // it into whole seconds; for example, 65432 becomes 65.
                            uploadingMedia.setDuration(videoDuration / 1000);
                            mediaList.add(uploadingMedia);
                        }
                        while (cursor.moveToNext());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorLog("MediaHelper", e.toString());

                } finally {
                    // The cursor is closed on both the normal and the exception path.
                    if (cursor != null)
                        cursor.close();
                }
            } else if (isImageShare) {
                // Image mode takes its upload entry from ImageUtils; a null result leaves the list
                // empty.
                UploadingMedia uploadingImage = ImageUtils.getRotatedImagePathForUpload1(videoPath, "fd");
                if (uploadingImage != null) {
                    // The main URL is reset to the original capture path.
                    uploadingImage.setMainUrl(videoPath);
                    mediaList.add(uploadingImage);
                }
            }
            return mediaList;
        }

        @Override
        protected void onPostExecute(ArrayList<UploadingMedia> uploadingVideoDtos) {
            super.onPostExecute(uploadingVideoDtos);
            // The list may be empty here, and it is still passed to the upload service.
            debugLog(TAG, "uploadingVideoDtos.size() " + uploadingVideoDtos.size());

            // Starts the upload with the collected media and the literal arguments as written.
            // Progress and result come back through the 5011 and 177 listener paths.
            ImageUploaderService.startUploadService(
                    ShareActivity.this,
                    StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(""),
                    null,
                    0L,
                    "",
                    "",
                    uploadingVideoDtos,
                    new HashMap<>(),
                    null,
                    3,
                    1,
                    uploadMode,
                    null,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    25,
                    null,
                    new UserRoleDto()
            );


        }
    }
}
