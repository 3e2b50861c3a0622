/*
 * Shared state and helpers for a dialog fragment that shows the comments on a feed item or piece
 * of content and lets the user attach one media item to a new comment. Picker results (images,
 * videos, audios), recorded audio and stickers each fill the single previewInfo object and show it
 * in the preview area. addUploadingDummyView then turns that preview into a pending MediaItem row,
 * clears the preview and starts a background upload. Content id, feed type, privacy and wall owner
 * type come from the plain fields when sourceType is 2 or 3, and from the HomeFeed otherwise. The
 * view and adapter fields are used without null checks, so they must be set before any helper here
 * runs.
 */
package com.lantazo.newsfeed.likecomment;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import app.chat.listener.StickerItem;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.MyAudioListActivity;
import com.lantazo.newsfeed.UploadingImageDto;
import com.lantazo.newsfeed.adapters.CommentAdapter;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.newsfeed.likecomment.listener.UploadListener;
import com.lantazo.newsfeed.likecomment.model.MediaItem;
import com.lantazo.newsfeed.likecomment.model.SelectedPreview;
import com.lantazo.newsfeed.likecomment.picker.MediaUploadTask;
import com.lantazo.newsfeed.videoupload.VideoUploadActivity;
import com.lantazo.photolab.CustomViews.CommentBottomPanel;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

public abstract class BaseLikeCommentFragment extends DialogFragment implements PacketListener,View.OnClickListener {
    public static String logTag = "LikeCommentBaseFragment";
    public static String commentFeedName = "commentFeed";
    /**
     * Static reference to one live comment fragment; both onDestroy and onDetach set it to null so
     * it does not outlive the fragment.
     */
    protected static RingCommentFragment activeInstance;
    protected RingExoPlayerActivity videoPlayer;
    protected Dialog dialog;
    protected View rootView;
    protected LinearLayout bottomLayout;
    protected Bundle savedArguments;
    protected RecyclerView commentList;
    protected CommentsController commentFeedAdapter;
    protected LinearLayout previewLayout;
    protected FrameLayout previewFrame;
    protected ImageView previewImage;
    protected ImageView playIcon;
    /**
     * The one media item currently staged for a comment. The picker helpers create it on demand,
     * and addUploadingDummyView sets it back to null once its data is handed to the upload.
     */
    protected SelectedPreview previewInfo;
    protected CommentBottomPanel bottomPanel;
    protected FrameLayout selectMediaFrame;
    protected int pendingCount;
    protected int pendingOffset;
    protected int commentPageSize = 10;
    protected int nextPage = 0;
    protected long lastFetchTime = 0;
    protected int activityType = 1;
    protected int sourceType = 0;
    protected String feedId;
    protected int feedType;
    protected String contentId;
    protected String defaultText;
    protected String caption;
    protected String titleText;
    protected String subtitleText;
    protected MediaDTO selectedMedia;
    protected String mediaUrl;
    protected int mediaPosition;
    protected long lastSyncTime = 0;
    protected int privacyType = 0;
    protected int lastPosition = 0;
    protected long ownerTableId;
    protected int wallOwnerType = 0;
    protected boolean isUploading;
    protected LinearLayoutManager layoutManager;

    protected boolean isLoading = false;
    protected Activity activity;
    protected HomeFeed feed = null;
    protected Handler handler = new Handler();

    protected UserRoleDto userRole = new UserRoleDto();

    /**
     * onDestroy passes this same array to removeActionReceiveListener, so exactly these action ids
     * stop reaching this fragment.
     */
    protected int[] actionReceiveIds = new int[]{1116, 92, 127, 128, 129, 327, 328, 329, 296, 1381, 1323, 1383, 1183,
            1123, 1084, 181, 178, 379, 179, 187, 114, 184, 258, 138, 140, 139, 300, 1384, 378, 1063, 1384, 115, 250,
            1189, 1389};

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops every callback still posted to this handler, so none runs after the fragment
            // is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if (activeInstance != null) {
            activeInstance = null;
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionReceiveIds, this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activeInstance != null) {
            activeInstance = null;
        }
        // If the hosting activity is not a RingExoPlayerActivity, the cast throws and the dismiss
        // notification is skipped.
        try {
            ShareHelper.errorLog(logTag, "DisMissDialog");
            if (videoPlayer != null) {
                videoPlayer = (RingExoPlayerActivity) getActivity();
                videoPlayer.dialogDismiss(dialog.toString());
            }
        } catch (ClassCastException e) {

        }


    }

    /**
     * Turns the staged preview into a pending comment row. It hides the preview and send button,
     * then builds a MediaItem of view type 201 from the preview's path, id, size, duration and
     * thumbnail plus the current user's name and profile image. It adds that item to the adapter
     * and starts the upload. previewInfo must be non-null on entry and is null on return. The
     * preview id becomes the comment id, which retryToUpload later passes to the adapter to find
     * the row.
     */
    protected void addUploadingDummyView(final UploadListener uploadListener, final String commentText,StatusAndTaggedFriendsDto andTaggedFriendsDto) {
        previewFrame.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        bottomPanel.sendBtnVisibility(false);
        ArrayList<MediaItem> mediaItemList = new ArrayList<>();
        MediaItem mediaItem = new MediaItem();
        mediaItem.setViewType(201);
        mediaItem.setMediaLocalUrl(previewInfo.getFilePath());
        mediaItem.setUploadingState(MediaItem.STATE_PENDING);
        mediaItem.setCommentId(previewInfo.getPreviewId());
        mediaItem.setName(UserHelper.getInstance(App.getContext()).getUserFullName());
        mediaItem.setProfileUrl(UserHelper.getInstance(App.getContext()).getUserProfile().getProfileImagePathMain());
        mediaItem.setCommentText(commentText);
        mediaItem.setDuration(previewInfo.getDuration());
        mediaItem.setRecordedAudio(previewInfo.isRecordedAudio());
        mediaItem.setImageHeight(previewInfo.getImageHeight());
        mediaItem.setImageWidth(previewInfo.getImageWidth());
        // Timestamp is the local creation time, since the server has not seen this comment yet.
        mediaItem.setTm(System.currentTimeMillis());
        mediaItem.setuType(previewInfo.getPreviewType());
        mediaItem.setAndTaggedFriendsDto(andTaggedFriendsDto);
        mediaItem.setMediaImageThumbUrl(previewInfo.getThumbImageAudioVideo());
        mediaItem.setThumbBitmap(previewInfo.getThumbBitmap());

        ShareHelper.debugLog(logTag, "width: " + mediaItem.getImageWidth() + " height:" + mediaItem.getImageHeight());
        mediaItemList.add(mediaItem);
        commentFeedAdapter.updateUIOnMediaUploading(mediaItemList);
        com.bumptech.glide.Glide.clear(previewImage);
        // Reset so the next picker call builds a fresh SelectedPreview; mediaItem already holds
        // everything it needs from it.
        previewInfo = null;
        // Scrolls to the last row after 500 ms so the adapter has added the new item first. It
        // uses a new Handler rather than the field, so onDestroy does not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentList.getLayoutManager().scrollToPosition(commentFeedAdapter.getCommentAdapter().getItemCount() - 1);
            }
        }, 500);
        // Started only after the row exists in the adapter.
        uploadMedia(mediaItem, uploadListener);
    }

    /**
     * Reads the audio picker result. If the intent carries the record flag, it only opens the
     * panel's audio fragment and returns null. Otherwise it stages the first audio as preview type
     * 5, with a fresh random id, the fixed maximum size and the audio's thumbnail, shows the
     * preview with the play icon, and returns that audio's main url. Audios after the first are
     * ignored, and a missing or empty list returns null.
     */
    protected String getAudiosFromIntentData(Intent data, String key) {
        if (data.hasExtra(MyAudioListActivity.IS_RECORD_KEY)) {
            if (bottomPanel != null) bottomPanel.openAudioFragment();

        } else {
            ArrayList<UploadingAudioItem> audios = (ArrayList<UploadingAudioItem>) data.getSerializableExtra(key);
            if (audios != null && audios.size() > 0) {
                if (previewInfo == null) {
                    previewInfo = new SelectedPreview();
                }

                UploadingAudioItem tempDto = audios.get(0);
                previewInfo.setPreviewId(SettingsState.getRandromPacketId());
                previewInfo.setPreviewType(5);
                previewInfo.setDuration(tempDto.getDuration());
                previewInfo.setFilePath(tempDto.getUrl());

                previewInfo.setThumbImageAudioVideo(tempDto.getThumbImageUrl());
                previewInfo.setImageWidth(CommentAdapter.MAX_WIDTH);
                previewInfo.setImageHeight(CommentAdapter.MAX_HEIGHT);

                playIcon.setVisibility(View.VISIBLE);

                LikeCommentUtils.loadPreviewImage(previewImage, "file://" + previewInfo.getThumbImageAudioVideo(), 2131232486);
                showPreviewForMediaComment(true);

                ShareHelper.debugLog(logTag, "tempDto.getMainUrl(): " + tempDto.getMainUrl());
                return tempDto.getMainUrl();
            }
        }
        return null;
    }

    /**
     * Used to return content id of the media, based on the context calling this
     */
    protected String getContentId() {
        // sourceType 2 or 3 means the value was set directly on the field; any other source reads
        // it from feed, giving an empty string when feed is null.
        if (sourceType == 3 || sourceType == 2) {
            return contentId;
        }
        return (feed == null ? "" : feed.getProperContentIdOrAlbumId());
    }

    /**
     * Used to return feed type of the media, based on the context calling this
     */
    protected int getFeedType() {
        if (sourceType == 3 || sourceType == 2) {
            return feedType;
        }
        // Feed type 0 when there is no feed.
        return (feed == null ? 0 : feed.getType());
    }

    /**
     * Stages the first picked image as preview type 1 with duration 0, the image's own size and no
     * separate thumbnail. It loads the local file into the preview with the play icon hidden and
     * returns the image's original path, or null when the extra is missing or empty.
     */
    protected String getImagesFromIntentData(Intent data, String key) {


        ArrayList<UploadingImageDto> images = (ArrayList<UploadingImageDto>) data.getSerializableExtra(key);

        if (images != null && images.size() > 0) {
            if (previewInfo == null) {
                previewInfo = new SelectedPreview();
            }

            UploadingImageDto tempDto = images.get(0);
            previewInfo.setPreviewId(SettingsState.getRandromPacketId());
            previewInfo.setPreviewType(1);
            previewInfo.setDuration(0);
            previewInfo.setFilePath(tempDto.getUrl());
            previewInfo.setImageWidth(tempDto.getImageWidth());
            previewInfo.setImageHeight(tempDto.getImageHeight());
            previewInfo.setThumbImageAudioVideo("");

            ShareHelper.debugLog("pathUri 11", previewInfo.getFilePath());
            LikeCommentUtils.loadPreviewImage(previewImage, "file://" + previewInfo.getFilePath(), R.color.transparent);

            playIcon.setVisibility(View.GONE);
            showPreviewForMediaComment(true);

            return tempDto.getOriginalPath();
        }
        return null;
    }

    /**
     * Used to return privacy of the media, based on the context calling this
     */
    protected int getPrivacyType() {
        if (sourceType == 3 || sourceType == 2) {
            ShareHelper.errorLog(logTag, "privacyType:" + privacyType);
            return privacyType;
        }
        // Falls back to privacy 25 when there is no feed.
        return (feed == null ? 25 : feed.getFeedPrivacy());
    }


    /**
     * Stages a recorded clip as preview type 5. Duration is the sticker item's time difference
     * divided by 1000 with integer division, so 4500 becomes 4. The file path also serves as the
     * thumbnail source, and the recorded flag is carried into the upload row. A null item is
     * ignored.
     */
    protected void getRecordedAudio(StickerItem stickerItem) {
        if (stickerItem == null) {
            return;
        }

        if (previewInfo == null) {
            previewInfo = new SelectedPreview();
        }
        int duration = (int) stickerItem.getTimeDiff() / 1000;

        previewInfo.setPreviewId(SettingsState.getRandromPacketId());
        previewInfo.setPreviewType(5);
        previewInfo.setDuration(duration);
        previewInfo.setFilePath(stickerItem.getFilePath().toString().trim());

        previewInfo.setThumbImageAudioVideo(stickerItem.getFilePath());
        previewInfo.setImageWidth(CommentAdapter.MAX_WIDTH);
        previewInfo.setImageHeight(CommentAdapter.MAX_HEIGHT);
        previewInfo.setRecordedAudio(true);

        playIcon.setVisibility(View.VISIBLE);

        LikeCommentUtils.loadPreviewImage(previewImage, "file://" + previewInfo.getThumbImageAudioVideo(), 2131232486);
        showPreviewForMediaComment(true);
    }

    /**
     * Stages a sticker as preview type 8 with only the file path set. Because the path is
     * relative, the preview is loaded from the sticker root directory joined with it. Id, size and
     * duration keep what an earlier staged item left, or the new object's initial values.
     */
    protected void getStickerData(String filePath) {
        if (previewInfo == null) {
            previewInfo = new SelectedPreview();
        }

        previewInfo.setPreviewType(8);

        previewInfo.setFilePath(filePath);
        String roodPath = ChatUtils.getStickerRootPath(App.getContext());
        String pathUri = roodPath + "/" + previewInfo.getFilePath();
        LikeCommentUtils.loadPreviewImage(previewImage, "file://" + pathUri, R.color.transparent);

        playIcon.setVisibility(View.GONE);
        showPreviewForMediaComment(true);
    }


    /**
     * Returns the post owner of the feed, or ownerTableId when there is no feed.
     */
    protected long getUserTableId() {
        if (feed == null) {
            return ownerTableId;
        }
        return feed.getPostOwner().getUserTableId();
    }

    /**
     * Empty here. showPreviewForMediaComment calls it with the opposite of its flag, so an
     * override can turn off media selection while a preview is shown.
     */
    protected void enableSelectMediaButton(boolean enable) {

    }

    /**
     * Stages the first picked video as preview type 6 and builds its thumbnail from the file on
     * the calling thread. Returns the video's original path, or null when nothing was picked.
     */
    protected String getVideosFromIntentData(Intent data, String key) {
        ArrayList<UploadingVideoDto> videos = (ArrayList<UploadingVideoDto>) data.getSerializableExtra(key);
        if (videos != null && videos.size() > 0) {
            if (previewInfo == null) {
                previewInfo = new SelectedPreview();
            }

            UploadingVideoDto tempDto = videos.get(0);
            previewInfo.setPreviewId(SettingsState.getRandromPacketId());
            previewInfo.setPreviewType(6);
            previewInfo.setDuration(tempDto.getDuration());

            previewInfo.setFilePath(tempDto.getUrl());

            previewInfo.setThumbImageAudioVideo(tempDto.getThumbImageUrl());

            // Width and height come from the generated MINI_KIND thumbnail, not from the dto, or
            // the fixed max size when no thumbnail could be made.
            previewInfo.setThumbBitmap(ThumbnailUtils.createVideoThumbnail(previewInfo.getFilePath(),
                    MediaStore.Images.Thumbnails.MINI_KIND));

            if (previewInfo.getThumbBitmap() != null) {
                previewInfo.setImageWidth(previewInfo.getThumbBitmap().getWidth());
                previewInfo.setImageHeight(previewInfo.getThumbBitmap().getHeight());
            } else {
                previewInfo.setImageWidth(CommentAdapter.MAX_WIDTH);
                previewInfo.setImageHeight(CommentAdapter.MAX_HEIGHT);
            }

            // A null thumbnail leaves the preview image empty, though the play icon still shows.
            previewImage.setImageBitmap(previewInfo.getThumbBitmap());
            playIcon.setVisibility(View.VISIBLE);

            showPreviewForMediaComment(true);

            return tempDto.getOriginalPath();

        }
        return null;

    }

    protected int getWallOwnerType() {
        if (sourceType == 3 || sourceType == 2) {
            return wallOwnerType;
        }

        // With no feed, the field value is returned for every source type.
        return (feed == null ? wallOwnerType : feed.getWallOwnerType());
    }

    /**
     * Resets a failed item to pending, starts a new upload task for it and tells the adapter to
     * refresh the row with the same comment id. Calls are synchronized on the fragment, so retries
     * from different threads run one at a time.
     */
    protected synchronized void retryToUpload(final MediaItem mediaItem, final UploadListener uploadListener) {
        if (previewFrame.getVisibility() == View.VISIBLE) {
            previewFrame.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
        }
        mediaItem.setUploadingState(MediaItem.STATE_PENDING);
        uploadMedia(mediaItem, uploadListener);
        commentFeedAdapter.retryToUpload(mediaItem.getCommentId());

    }

    /**
     * For feed-backed sources it sends the comment request with this.feedId and the derived
     * content id and feed type. For sources 2 and 3 it sends an empty first id, the contentId
     * field and feed type 0, then also asks for the likes on that content; any exception from that
     * second request is swallowed. The parameter feedId hides the field, so both values are
     * passed.
     */
    protected void sendProperCommentListRequest(String feedId, int totalComments) {
        if (sourceType != 2 && sourceType != 3) {
            RequestSender.sendCommentFeedRequest(logTag, this.feedId, feedId, totalComments, getContentId(),
                    getFeedType(), activityType, userRole.getRoleId());
        } else {
            ShareHelper.debugLog(logTag, "activityType == " + activityType);
            RequestSender.sendCommentFeedRequest(logTag, "", feedId, totalComments, contentId, 0, activityType,
                    userRole.getRoleId());
            try {
                RequestSender.sendStatusLikeFetchRequest(this.feedId, contentId, feedType, 0L, 2, activityType,
                        userRole.getRoleId());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the gallery for a single pick with request code 1112, so the result returns to this
     * fragment's onActivityResult. Without storage it shows a toast instead.
     */
    protected void setUpCustomImageGalleryForComment() {
        if (AppUtils.checkMemoryCardAvailability()) {
            Intent commentMediaPicker = new Intent(activity, CustomImageGalleryActivityForFeed.class);
            commentMediaPicker.putExtra("workId", 1);
            commentMediaPicker.putExtra("maxImages", 1);// 1 is max select
            startActivityForResult(commentMediaPicker, 1112);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else {
            FeedActions.toast(activity, "This feature require memory card availability");
        }
    }

    protected void showPreviewForMediaComment(boolean isShow) {
        if (isShow) {
            previewLayout.setVisibility(View.VISIBLE);
            previewFrame.setVisibility(View.VISIBLE);
            bottomPanel.sendBtnVisibility(true);
        } else {
            previewLayout.setVisibility(View.GONE);
            bottomPanel.sendBtnVisibility(false);
        }
        enableSelectMediaButton(!isShow);
    }

    protected void startActivityForSingleUpload() {
        // Opens the upload work screen with request code 1120 only while no ImageUploaderService
        // instance exists; otherwise it shows the upload-ongoing toast.
        if (ImageUploaderService.instance == null) {
            Intent selectWorkActivity = new Intent(activity, VideoUploadActivity.class);
            selectWorkActivity.putExtra("extWorkId", VideoUploadActivity.singleWorkId);
            startActivityForResult(selectWorkActivity, 1120);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * On Honeycomb and later, the task runs on the thread pool executor so several uploads run in
     * parallel instead of queuing on the default serial executor. Older versions use plain
     * execute.
     */
    private void uploadMedia(MediaItem mediaItem, UploadListener uploadListener) {
        AsyncTask<String, Integer, String> uploadAsyncTask = new MediaUploadTask(mediaItem, uploadListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            uploadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            uploadAsyncTask.execute();
        }
    }
}
