/*
 * Shows a full-screen comment and like dialog for a feed post, a single image or a media item, and
 * sends the user's comments, edits, deletes, likes and reports for it. Each static show method
 * packs a Bundle, passes a shared one-second throttle and shows a new instance. onCreateView then
 * sets up the window, reads the Bundle into inherited fields, builds the views and a
 * CommentsController, and asks for either the feed details or the comment list. Requests are
 * routed by sourceType (2 media, 3 image, any other value a status), and returned packet ids are
 * stored in the controller's post-comment map. Upload callbacks turn finished media uploads into
 * comment requests, while performAction carries out the item actions the comment list reports.
 */
package com.lantazo.newsfeed.likecomment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FeedItem;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.MyAudioListActivity;
import com.lantazo.newsfeed.ReportActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.newsfeed.UploadingImageDto;
import com.lantazo.newsfeed.adapters.CommentAdapter;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.newsfeed.helper.FeedEventListener;
import com.lantazo.newsfeed.likecomment.listener.CommentActionListener;
import com.lantazo.newsfeed.likecomment.listener.UploadListener;
import com.lantazo.newsfeed.likecomment.model.MediaItem;
import com.lantazo.newsfeed.likecomment.model.SelectedPreview;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.photolab.CustomViews.CommentBottomPanel;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.UserRoleLoader;

import app.chat.listener.StickerItem;
import app.chat.listener.ActivityListenerRegistry.ActionListener;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import app.sticker.StickerUtils;
import actions.PacketQueueProcessor;
import com.bumptech.glide.Glide;

import java.io.File;

public class RingCommentFragment extends BaseLikeCommentFragment implements FeedEventListener, ActionListener, CommentActionListener, View.OnTouchListener, UploadListener {

    /**
     * Used as the fragment-manager tag in every show method, as the log tag, and as the first
     * argument of most outgoing requests.
     */
    public static String TAG="RingCommentsFragment";
    public static String UPLOAD_TAG = "onUploadCommentMedia";
    /**
     * Static, so the throttle and the last show time are shared by every instance and every show
     * method.
     */
    private static int MIN_SHOW_INTERVAL_MS = 1000;
    /**
     * Starts at zero, so the first show always passes; finishFragment sets it back to zero.
     */
    private static long lastShowTime;

    private LinearLayout likeListHolder;
    private RelativeLayout likeRecyclerHolder;
    private RecyclerView likeRecyclerView;
    private TextView beFirstLikerText;
    private ImageView commentCancelSelection;
    private RelativeLayout relativeArrowBtn;
    private TextView likeCountText;
    private TextView titleTextView;
    private LinearLayout backBtn;
    /**
     * Holds the comment a like or edit action was started on; cleared after an edit is sent and
     * after a delete is confirmed.
     */
    private FeedItem selectedComment=null;
    private SimpleDownloadMediaEventListener commentDataHelper;
    /**
     * Built in initUI and started after each send; its onFinish is what turns the bottom panel
     * back on.
     */
    private CountDownTimer sendCountdownTimer;
    private RelativeLayout bookCommentBottomLayout;
    private LinearLayout rootLayout;
    private LinearLayout noContentHolder;
    private LinearLayout commentDataHolder;

    /**
     * Handed to bottomPanel.setFrameLayout in onCreateView. Its media callbacks only fill
     * previewInfo and show a preview; nothing is sent until onClickSendBtn.
     */
    CommentBottomPanel.CommentActionListener bottomPanelListener = new CommentBottomPanel.CommentActionListener() {
        @Override
        public void onTextChange(boolean hasText) {
            // The send button also stays visible with empty text while a media preview is showing,
            // so a media-only comment can still be sent.
            if (hasText) {
                bottomPanel.sendBtnVisibility(true);
            } else {
                if (previewLayout.getVisibility() == View.VISIBLE) {
                    bottomPanel.sendBtnVisibility(true);
                } else {
                    bottomPanel.sendBtnVisibility(false);
                }
            }
        }

        @Override
        public void onRemoveView() {
            showPreviewForMediaComment(false);
        }

        @Override
        public void onClickSendBtn(StatusAndTaggedFriendsDto andTaggedFriendsDto, boolean isVisiblePreview, final String uniqueKey) {
            // The connectivity check comes first, so when offline nothing is sent and the preview
            // and timer are left untouched.
            if (!NetworkUtils.isConnectedToInternet(activity)) {
                commentFeedAdapter.toast(activity, activity.getResources().getString(R.string.no_internet));
                return;
            }
            // No text typed: without a preview there is nothing to send; with one, a sticker is
            // sent at once and any other media is handed to addUploadingDummyView with the panel's
            // unique key, so the comment is sent later from onUploadState.
            if (andTaggedFriendsDto.isEmpty()) {
                if (previewInfo == null) {
                    commentFeedAdapter.toast(activity, activity.getResources().getString(R.string.nothing_to_comment));
                } else {
                    // preview type 8 is a sticker, sent directly without upload
                    if (previewInfo.getPreviewType() == 8) {
                        sendPreviewComment(andTaggedFriendsDto, isVisiblePreview);
                    } else {
                        addUploadingDummyView(RingCommentFragment.this, uniqueKey, andTaggedFriendsDto);
                    }
                    sendCountdownTimer.start();
                }
            } else {
                // Any exception from the send path is swallowed; in that case the countdown start
                // and the panel disable below are skipped.
                try {
                    if (previewInfo == null) {
                        sendPostComment(andTaggedFriendsDto);
                    } else {
                        if (previewInfo.getPreviewType() == 8) {
                            sendPreviewComment(andTaggedFriendsDto, isVisiblePreview);
                        } else {
                            addUploadingDummyView(RingCommentFragment.this, uniqueKey, andTaggedFriendsDto);
                        }
                    }
                    sendCountdownTimer.start();
                    // Pairs with setEnableAfterCountdown in the timer's onFinish, so the panel
                    // stays disabled for one countdown after a text send.
                    bottomPanel.setDisableBeforeCountdown();
                    bottomPanel.operateKeybCameraEmoPopupStatus();
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void onClickGalleryBtn() {
            openGallery();
        }

        @Override
        public void onClickVideoBtn() {
            openVideoUpload();
        }

        @Override
        public void onSendImageFromGallery(UploadingImageDto image, String uniqueKey, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto) {
            // An existing previewInfo is reused and its fields overwritten, but each pick gets a
            // fresh random preview id.
            if (previewInfo == null) {
                previewInfo = new SelectedPreview();
            }
            previewInfo.setPreviewId(SettingsState.getRandromPacketId());
            previewInfo.setPreviewType(1);
            previewInfo.setDuration(0l);
            previewInfo.setFilePath(image.getUrl());
            previewInfo.setImageWidth(image.getImageWidth());
            previewInfo.setImageHeight(image.getImageHeight());
            previewInfo.setThumbImageAudioVideo("");
            LikeCommentUtils.loadPreviewImage(previewImage, "file://" + previewInfo.getFilePath(), R.color.transparent);
            // The play overlay is shown only for audio and video previews.
            playIcon.setVisibility(View.GONE);
            showPreviewForMediaComment(true);
        }

        @Override
        public void onPressSticker(String stickerId, boolean withData) {
            // With withData the sticker is first fetched through getStickerData; otherwise a
            // sticker comment (type 8) with no text, thumbnail, duration or comment id is sent
            // immediately.
            if (withData) {
                getStickerData(stickerId);
            } else {
                sendMultiMediaComment(null, stickerId, 8, "", 0, null);
            }
        }

        @Override
        public void onCLickAudioBtn() {
            openAudioList();
        }

        @Override
        public void onSendRecordedAudio(StickerItem stickerItem) {
            getRecordedAudio(stickerItem);
        }

        @Override
        public void onSendAudioFromGallery(UploadingAudioItem audio, String uniqueKey, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto) {
            if (previewInfo == null) {
                previewInfo = new SelectedPreview();
            }
            previewInfo.setPreviewId(SettingsState.getRandromPacketId());
            // Type 5 marks audio. Its preview size is fixed to CommentAdapter.MAX_WIDTH by
            // MAX_HEIGHT, and the thumbnail load passes R.drawable.ic_audio_call where the image
            // path passes R.color.transparent.
            previewInfo.setPreviewType(5);
            previewInfo.setDuration(audio.getDuration());
            previewInfo.setFilePath(audio.getUrl());
            previewInfo.setThumbImageAudioVideo(audio.getThumbImageUrl());
            previewInfo.setImageWidth(CommentAdapter.MAX_WIDTH);
            previewInfo.setImageHeight(CommentAdapter.MAX_HEIGHT);
            playIcon.setVisibility(View.VISIBLE);
            LikeCommentUtils.loadPreviewImage(previewImage, "file://" + previewInfo.getThumbImageAudioVideo(), R.drawable.ic_audio_call);
            showPreviewForMediaComment(true);
        }

        @Override
        public void onSendVideoFromGallery(UploadingVideoDto video, String uniqueKey, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto) {
            if (previewInfo == null) {
                previewInfo = new SelectedPreview();
            }
            previewInfo.setPreviewId(SettingsState.getRandromPacketId());
            // Type 6 marks video; the thumbnail bitmap is built from the local file with
            // MINI_KIND, and ThumbnailUtils returns null when it cannot decode one.
            previewInfo.setPreviewType(6);
            previewInfo.setDuration(video.getDuration());
            previewInfo.setFilePath(video.getUrl());
            previewInfo.setThumbImageAudioVideo(video.getThumbImageUrl());
            previewInfo.setThumbBitmap(ThumbnailUtils.createVideoThumbnail(previewInfo.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND));
            // Video dimensions come from the thumbnail generated from the local file when one can
            // be made, not from the upload DTO.
            if (previewInfo.getThumbBitmap() != null) {
                previewInfo.setImageWidth(previewInfo.getThumbBitmap().getWidth());
                previewInfo.setImageHeight(previewInfo.getThumbBitmap().getHeight());
            } else {
                previewInfo.setImageWidth(CommentAdapter.MAX_WIDTH);
                previewInfo.setImageHeight(CommentAdapter.MAX_HEIGHT);
            }
            // Setting a null bitmap here simply leaves the preview image empty, while the play
            // icon is still shown.
            previewImage.setImageBitmap(previewInfo.getThumbBitmap());
            playIcon.setVisibility(View.VISIBLE);
            showPreviewForMediaComment(true);
        }
    };

    // prevents opening the fragment twice within a short interval
    private static boolean canShowFragment(){
        // The gap must be strictly greater than the interval: with lastShowTime at 5000 ms, a call
        // at 5800 ms gives 800 and is refused, while a call at 6001 ms passes and becomes the new
        // lastShowTime.
        long nowShowTime = System.currentTimeMillis();
        if ((nowShowTime - lastShowTime) > MIN_SHOW_INTERVAL_MS) {
            lastShowTime = nowShowTime;
            return true;
        }
        return false;
    }

    /**
     * activeInstance is set in onCreateView. Resetting lastShowTime lets a show call made right
     * after this dismissal go through without waiting out the throttle.
     */
    public static void finishFragment() {
        if (BaseLikeCommentFragment.activeInstance != null) {
            lastShowTime = 0;
            BaseLikeCommentFragment.activeInstance.dismiss();
            BaseLikeCommentFragment.activeInstance = null;
        }
    }

    /**
     * Opens comments for a feed post with actType 1. When feed is null only the role and actType
     * are packed. ctx must be a FragmentActivity; a failed cast or a failing show is swallowed and
     * nothing appears.
     */
    public static void showCommentFragment(Activity ctx, HomeFeed feed, UserRoleDto userRoleDto) {
        if (!canShowFragment()) {
            return;
        }

        RingCommentFragment fragment = new RingCommentFragment();

        Bundle bnd = new Bundle();
        if (feed != null) {
            bnd.putString("extStatusIdForBook", feed.getStatusId());
            bnd.putLong("extwallOwnerId", feed.getWallOwner().getUserTableId());
            bnd.putSerializable("extHomeFeed", feed);
        }
        bnd.putParcelable("extRoleDto", userRoleDto);
        bnd.putInt("actType", 1);

        fragment.setArguments(bnd);

        try {
            fragment.show(((FragmentActivity) ctx).getSupportFragmentManager(), TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Opens comments for one image: "whichactivity" 3 makes readArguments treat it as an image
     * source. The image's owner id is preferred over wallOwnerTableId when it is non-zero, and the
     * image's like and comment totals travel in the Bundle. needServerFetch is only logged.
     */
    public static void showCommentFragmentFromImage(Activity ctx, long wallOwnerTableId, String statusId, String albumId, ImageDto image, int wallOwnerType, int feedType, int activityType, int privacyType, UserRoleDto userRoleDto, String needServerFetch) {
        ShareHelper.debugLog(TAG, "fromWhere: " + needServerFetch);
        if (!canShowFragment()) {
            return;
        }

        RingCommentFragment fragment = new RingCommentFragment();
        Bundle bnd = new Bundle();

        bnd.putLong("utid", wallOwnerTableId);
        if (image.getOwnerUtID() != 0) {
            bnd.putLong("extwallOwnerId", image.getOwnerUtID());
        } else {
            bnd.putLong("extwallOwnerId", wallOwnerTableId);
        }

        bnd.putString("extStatusIdForBook", statusId);
        bnd.putInt("extWallOwnerType", wallOwnerType);
        bnd.putInt("extFeedType", feedType);
        bnd.putString("albumId", albumId);
        bnd.putString("contentId", image.getImageId());
        bnd.putInt("totalLikes", image.getNumberOfLikes());
        bnd.putInt("totalComments", image.getNumberOfComments());
        bnd.putInt("rootContentType", activityType);
        bnd.putInt("pvcType", privacyType);
        bnd.putInt("whichactivity", 3);//feed-source
        bnd.putInt("actType", 2);
        bnd.putParcelable("extRoleDto", userRoleDto);
        fragment.setArguments(bnd);

        try {
            fragment.show(((FragmentActivity) ctx).getSupportFragmentManager(), TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Opens comments for a media item ("whichactivity" 2, actType 3). "utid" is packed only when
     * non-zero, so with zero readArguments leaves lastSyncTime as it was, while "extwallOwnerId"
     * is always packed. The MediaDTO is optional but is needed later for media like, delete and
     * edit requests.
     */
    public static void showCommentFragmentFromMedia(Activity ctx, long wallOwnerTableId, String contentId, int privacyType, int rootContentType, int wallOwnerType, int feedType, String statusId, MediaDTO selectedMedia, UserRoleDto userRoleDto) {
        if (!canShowFragment()) {
            return;
        }

        RingCommentFragment fragment = new RingCommentFragment();
        Bundle bnd = new Bundle();

        if (wallOwnerTableId != 0) {
            bnd.putLong("utid", wallOwnerTableId);
        }
        bnd.putLong("extwallOwnerId", wallOwnerTableId);
        bnd.putString("contentId", contentId);
        bnd.putInt("pvcType", privacyType);
        bnd.putInt("rootContentType", rootContentType);
        bnd.putInt("extWallOwnerType", wallOwnerType);
        bnd.putInt("extFeedType", feedType);
        bnd.putString("extStatusIdForBook", statusId);
        bnd.putInt("whichactivity", 2);//feed-source
        bnd.putInt("actType", 3);
        bnd.putParcelable("extRoleDto", userRoleDto);

        if (selectedMedia != null) {
            bnd.putSerializable("media_dto", selectedMedia);
        }

        fragment.setArguments(bnd);

        try {
            fragment.show(((FragmentActivity) ctx).getSupportFragmentManager(), TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Opened from a notification ("whichactivity" 4). forceFeedFetch lands in isUploading, which
     * makes onCreateView request the newsfeed details and hide the comment list instead of
     * requesting comments directly.
     */
    public static void showCommentFragmentFromNotification(Activity ctx, String statusId, long wallOwnerTableId, boolean forceFeedFetch, boolean showStatus, UserRoleDto userRoleDto) {
        if (!canShowFragment()) {
            return;
        }

        RingCommentFragment fragment = new RingCommentFragment();
        Bundle bnd = new Bundle();

        bnd.putString("extStatusIdForBook", statusId);
        bnd.putLong("extwallOwnerId", wallOwnerTableId);
        bnd.putBoolean("extFrcFdFtch", forceFeedFetch);
        bnd.putBoolean("SHOW_STATUS", showStatus);
        bnd.putInt("actType", 1);
        bnd.putInt("whichactivity", 4);//feed-source
        bnd.putParcelable("extRoleDto", userRoleDto);
        fragment.setArguments(bnd);

        try {
            fragment.show(((FragmentActivity) ctx).getSupportFragmentManager(), TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Like showCommentFragment but always forces a feed fetch and sets SHOW_STATUS; feed must be
     * non-null because it is read immediately. No "whichactivity" is packed, so readArguments
     * leaves sourceType untouched.
     */
    public static void showCommentFragmentWithShowStatus(Activity ctx, HomeFeed feed, UserRoleDto userRoleDto) {
        if (!canShowFragment()) {
            return;
        }

        RingCommentFragment fragment = new RingCommentFragment();
        Bundle bnd = new Bundle();

        bnd.putString("extStatusIdForBook", feed.getStatusId());
        bnd.putLong("extwallOwnerId", feed.getWallOwner().getUserTableId());
        bnd.putBoolean("extFrcFdFtch", true);
        bnd.putBoolean("SHOW_STATUS", true);
        bnd.putSerializable("extHomeFeed", feed);
        bnd.putInt("actType", 1);
        bnd.putParcelable("extRoleDto", userRoleDto);

        fragment.setArguments(bnd);

        try {
            fragment.show(((FragmentActivity) ctx).getSupportFragmentManager(), TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Must run after readArguments: updateTitle, updateDeleteFlag and the CommentsController
     * constructor all read the fields it fills, and the CommentsController takes several of them
     * as constructor arguments.
     */
    private void initUI() {
        likeListHolder = rootView.findViewById(R.id.like_list_holder);
        likeRecyclerHolder = rootView.findViewById(R.id.like_recycler_holder);
        relativeArrowBtn = rootView.findViewById(R.id.relative_arrow_btn);
        commentDataHolder = rootView.findViewById(R.id.comment_data_holder);
        bottomPanel = rootView.findViewById(R.id.comment_bottom_panel);
        noContentHolder = rootView.findViewById(R.id.no_content_holder);
        noContentHolder.setVisibility(View.GONE);

        bookCommentBottomLayout = rootView.findViewById(R.id.book_comment_bottom_layout);
        commentDataHelper = new SimpleDownloadMediaEventListener();

        backBtn = rootView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        titleTextView = rootView.findViewById(R.id.commentDialogTopTitle);
        updateTitle();

        likeCountText = rootView.findViewById(R.id.likeCommentNumber);
        previewImage = rootView.findViewById(R.id.comment_preview_img);
        playIcon = rootView.findViewById(R.id.preview_thumb_play_icon);
        previewFrame = rootView.findViewById(R.id.comment_preview_cross_holder);

        previewLayout = rootView.findViewById(R.id.comment_preview_layer);
        previewLayout.setVisibility(View.GONE);

        commentCancelSelection = rootView.findViewById(R.id.comment_cancel_selection);
        commentCancelSelection.setOnClickListener(this);

        //Touch event panel init
        AppUtils.ScreenInfo screenInfo = AppUtils.ScreenInfo.getInstance(getActivity());
        // The real screen height in pixels, used by onTouch both to scale the fade while dragging
        // and as the dismiss threshold.
        pendingCount=screenInfo.realHeight;

        rootLayout = rootView.findViewById(R.id.root_view);
        rootLayout.setOnTouchListener(this);

        commentList = rootView.findViewById(R.id.comment_recyclerView);
        // Auto-measure is off, the size is fixed and item animations are disabled on the comment
        // RecyclerView.
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        commentList.setLayoutManager(layoutManager);
        commentList.setHasFixedSize(true);
        commentList.setItemAnimator(null);

        selectMediaFrame = rootView.findViewById(R.id.fragment_layout);

        beFirstLikerText = rootView.findViewById(R.id.be_first_liker);

        likeRecyclerView = rootView.findViewById(R.id.ring_like_recycler_view);

        // The controller is created once here; onReceivedMessage only builds its own when a packet
        // arrives before this point.
        commentFeedAdapter = new CommentsController(activity, commentList, feed, feedId,
                contentId, isLoading, this, commentDataHelper, this, mediaPosition, mediaUrl, userRole, isUploading);
        commentFeedAdapter.setRequiredView(likeCountText);
        updateDeleteFlag();

        commentFeedAdapter.setLike();
        commentFeedAdapter.setLikeShowingView(beFirstLikerText, likeRecyclerView, likeRecyclerHolder, relativeArrowBtn);
        likeRecyclerHolder.setOnClickListener(this);

        // millisInFuture is 100 and the interval 500, so onFinish fires about 100 ms after start
        // and onTick never does real work.
        sendCountdownTimer = new CountDownTimer(100, 500) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                bottomPanel.setEnableAfterCountdown();
            }
        };
        // Back key: on ACTION_DOWN the dialog is dismissed only when bottomPanel.onBackPress()
        // returns true, otherwise the event falls through to the default handling; the matching
        // ACTION_UP is always consumed. Other keys are not consumed.
        this.getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (handleBackPress()) {
                            ShareHelper.debugLog("BOOK_COMMENT", "onBackPressed true");
                            dismiss();
                            return true;
                        } else {
                            ShareHelper.debugLog("BOOK_COMMENT", "onBackPressed elseeeeeeee");
                        }
                    } else {
                        return true;
                    }

                }
                return false;
            }
        });
    }

    private void updateDeleteFlag() {
        // The "utid" value in lastSyncTime is checked first and ownerTableId only when that is 0
        // or -1. When the viewer is that user or their page, every comment may be deleted; when
        // both values are 0 or -1 the flag is left as it was.
        if (lastSyncTime != 0 && lastSyncTime != -1) {
            if (UserHelper.getInstance(this.activity).isMySelfOrPage(lastSyncTime)) {
                commentFeedAdapter.setAnyCommentDeleteFlag(true);
            } else {
                commentFeedAdapter.setAnyCommentDeleteFlag(false);
            }
        } else if (ownerTableId != 0 && ownerTableId != -1) {
            if (UserHelper.getInstance(this.activity).isMySelfOrPage(ownerTableId)) {
                commentFeedAdapter.setAnyCommentDeleteFlag(true);
            } else {
                commentFeedAdapter.setAnyCommentDeleteFlag(false);
            }
        }
    }

    /**
     * Only the right-hand OK button sends the delete and clears selectedComment; Cancel does
     * nothing. sourceType is passed through to the dialog helper.
     */
    private void showDeleteConfirm(final String commentId) {
        if (activity == null) {
            return;
        }
        DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener() {

            @Override
            public void onRightButtonClick(View v) {
                sendDeleteComment(commentId);
                selectedComment = null;
            }

            @Override
            public void onLeftButtonClick(View v) {

            }
        };

        DialogUtils.showDialogWithDoubleBtn(activity,
                activity.getString(R.string.delete_comment),
                activity.getString(R.string.delete_comment_message),
                activity.getString(R.string.cancel),
                activity.getString(R.string.ok),
                listener, false, sourceType).show();

    }

    private void readArguments() {
        // Every key is read only when present, so a missing key leaves the inherited field
        // unchanged. Later reads override earlier ones: mediaPosition starts as the feed's comment
        // count, is replaced by "totalComments" for image and media sources, and is replaced again
        // by the MediaDTO's total.
        savedArguments = getArguments();
        userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, savedArguments);
        ShareHelper.debugLog(TAG, "ROLEID: "+userRole.toString());

        if (savedArguments.containsKey("extStatusIdForBook")) {
            feedId = savedArguments.getString("extStatusIdForBook");
            ShareHelper.debugLog(TAG, "statusId: " + feedId);
        }
        if (savedArguments.containsKey("extwallOwnerId")) {
            ownerTableId = savedArguments.getLong("extwallOwnerId", -1);
            ShareHelper.debugLog(TAG, "wallOwnerId: " + ownerTableId);
        }
        if (savedArguments.containsKey("actType")) {
            activityType = savedArguments.getInt("actType", 1);
            ShareHelper.debugLog(TAG, "activityType: " + activityType);
        }
        if (savedArguments.containsKey("extFrcFdFtch")) {
            // "extFrcFdFtch" is stored in isUploading and "SHOW_STATUS" in isLoading; onCreateView
            // and updateTitle branch on these two.
            isUploading = savedArguments.getBoolean("extFrcFdFtch", false);
            ShareHelper.debugLog(TAG, "forceFeedFetch: " + isUploading);
        }
        if (savedArguments.containsKey("SHOW_STATUS")) {
            isLoading = savedArguments.getBoolean("SHOW_STATUS", false);
            ShareHelper.debugLog(TAG, "isShowStatus: " + isLoading);
        }
        if (savedArguments.containsKey("extHomeFeed")) {
            feed = (HomeFeed) savedArguments.getSerializable("extHomeFeed");
            mediaPosition = feed.getNumberOfComments();
        }
        if (savedArguments.containsKey("whichactivity")) {
            sourceType = savedArguments.getInt("whichactivity", 0);
        }

        // source 2: media content, source 3: image
        if (sourceType == 2 || sourceType == 3) {
            if (savedArguments.containsKey("utid")) {
                // "utid" goes into lastSyncTime, "totalLikes" into nextPage, "rootContentType"
                // into lastPosition and "albumId" into mediaUrl; the delete, edit, like and send
                // requests below read them from those fields.
                lastSyncTime = savedArguments.getLong("utid", -1);
            }
            if (savedArguments.containsKey("contentId")) {
                contentId = savedArguments.getString("contentId");
                ShareHelper.debugLog(TAG, "contentId: " + contentId);
            }

            if (savedArguments.containsKey("totalComments")) {
                mediaPosition =  savedArguments.getInt("totalComments");
            }

            if (savedArguments.containsKey("pvcType")) {
                privacyType = savedArguments.getInt("pvcType", 25);
                ShareHelper.debugLog(TAG, "privacyType: " + privacyType);
            }

            if (savedArguments.containsKey("totalLikes")) {
                nextPage =  savedArguments.getInt("totalLikes", 0);
                ShareHelper.debugLog(TAG, "total likes: " + nextPage);
            }

            if (savedArguments.containsKey("rootContentType")) {
                lastPosition = savedArguments.getInt("rootContentType", 1002);
            }

            if (savedArguments.containsKey("extWallOwnerType")) {
                wallOwnerType = savedArguments.getInt("extWallOwnerType", 0);
            }

            if (savedArguments.containsKey("extFeedType")) {
                feedType = savedArguments.getInt("extFeedType", 0);
            }

            if (savedArguments.containsKey("albumId")) {
                mediaUrl = savedArguments.getString("albumId");
            }
            if (savedArguments.containsKey("media_dto")) {
                // A null or mistyped "media_dto" throws here and is caught, so selectedMedia,
                // mediaUrl and mediaPosition may keep their earlier values.
                try {
                    selectedMedia = (MediaDTO) savedArguments.getSerializable("media_dto");
                    mediaUrl = selectedMedia.getAlbumId();
                    mediaPosition = selectedMedia.getTotalComments();
                    // The media's own privacy replaces pvcType only when lastPosition equals 1002
                    // and that privacy is positive.
                    if (lastPosition == 1002 && selectedMedia.getMediaPrivacy() > 0) {
                        privacyType = selectedMedia.getMediaPrivacy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean handleBackPress() {
        // The bottom panel decides the result; the key listener in initUI dismisses the dialog
        // only on true.
        return bottomPanel.onBackPress();
    }

    private void sendDeleteComment(String commentId) {
        // Image sources always send content type 3; media sources use the MediaDTO's type and send
        // nothing without one. Status comments use activity type 0 and the getter values from the
        // base class.
        if (sourceType == 3) {
            RequestSender.sendDeleteCommentUpdate(TAG, activityType, lastSyncTime, commentId, 3L, lastPosition,
                    feedId, feedType, privacyType, contentId, mediaUrl, userRole.getRoleId());
        } else if (sourceType == 2) {
            if (selectedMedia != null) {
                RequestSender.sendDeleteCommentUpdate(TAG, FeedParser.getActivityType(selectedMedia.getMediaType()),
                        lastSyncTime, commentId, selectedMedia.getMediaType(), lastPosition, feedId, feedType,
                        privacyType, contentId, mediaUrl, userRole.getRoleId());
            }
        } else {
            RequestSender.sendDeleteCommentUpdate(TAG, FeedParser.getActivityType(0),
                    getUserTableId(), commentId, 0, 0, feedId, getFeedType(), getPrivacyType(), getContentId(), null, userRole.getRoleId());
        }
    }

    private void sendEditComment(String commentId, StatusAndTaggedFriendsDto andTaggedFriendsDto) {
        // The edited text is recorded in the controller's edited-comment map, keyed by comment id,
        // before the request goes out.
        commentFeedAdapter.getEditedCommentMap().put(commentId, andTaggedFriendsDto);

        if (sourceType == 2) {
            if (selectedMedia != null) {
                MediaRequests.sendMediaCommentEditRequest(TAG, andTaggedFriendsDto, feedId, contentId, commentId, selectedMedia.getAlbumId(),
                        lastPosition, feedType, wallOwnerType, selectedMedia.getMediaType(), privacyType, userRole.getRoleId(), ownerTableId);
            }
        } else if (sourceType == 3) {
            RequestSender.sendEditImageCommentUpdate(andTaggedFriendsDto, feedId, contentId, mediaUrl, commentId, lastPosition, feedType, wallOwnerType, 3, privacyType, userRole.getRoleId(), ownerTableId);
        } else {
            RequestSender.sendEditStatusCommentUpdate(TAG, feedId, commentId, andTaggedFriendsDto, getContentId(), getWallOwnerType(), getFeedType(), getPrivacyType(), userRole.getRoleId(), getUserTableId());
        }
        selectedComment = null;
    }

    private void sendPostComment(StatusAndTaggedFriendsDto andTaggedFriendsDto) {
        // Text-only comment: the media path, type, thumbnail, duration and comment id are all
        // empty or zero. A media source reads selectedMedia without a null check. A non-null
        // packet id maps to the text in the controller's post-comment map.
        String packetId = null;
        if (sourceType == 2) {
            packetId = MediaRequests.sendMediaCommentRequest(TAG, feedId, selectedMedia.getAlbumId(), andTaggedFriendsDto, contentId, "", 0,
                    "", 0L, wallOwnerType, feedType, lastPosition, selectedMedia.getMediaType(), getPrivacyType(), selectedMedia.getOwnerId(), null, userRole.getRoleId());
            if (packetId != null) {
                commentFeedAdapter.getPostCommentMap().put(packetId, andTaggedFriendsDto);
            }
        } else if (sourceType == 3) {
            packetId = RequestSender.sendPostImageCommentUpdate(andTaggedFriendsDto, feedId, contentId, mediaUrl, "",
                    0, "", 0L, wallOwnerType, feedType, lastPosition, getPrivacyType(), lastSyncTime, null, userRole.getRoleId());
            if (packetId != null) {
                commentFeedAdapter.getPostCommentMap().put(packetId, andTaggedFriendsDto);
            }
        } else {
            packetId = RequestSender.sendPostCommentRequest(TAG, feedId, andTaggedFriendsDto, "", 0, "", 0L, getWallOwnerType(),
                    getFeedType(), getContentId(), getPrivacyType(), getUserTableId(), null, userRole.getRoleId());
            if (packetId != null) {
                commentFeedAdapter.getPostCommentMap().put(packetId, andTaggedFriendsDto);
            }
        }
    }

    private void sendPreviewComment(StatusAndTaggedFriendsDto andTaggedFriendsDto, boolean isVisiblePreview) {
        // isVisiblePreview decides whether the typed text goes along with the sticker. Clearing
        // the preview and nulling previewInfo afterwards makes the next send text-only again.
        if (isVisiblePreview) {
            sendMultiMediaComment(andTaggedFriendsDto, previewInfo.getFilePath(), 8, "", 0, null);

        } else {
            sendMultiMediaComment(null, previewInfo.getFilePath(), 8, "", 0, null);
        }
        previewFrame.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        Glide.clear(previewImage);
        previewInfo = null;
    }

    private void openAudioList() {
        // The player flag is set only when hosted in RingExoPlayerActivity, and onActivityResult
        // clears it again only on RESULT_OK.
        if (videoPlayer != null) {
            RingExoPlayerActivity.isCallFromComment = true;
        }
        Intent intent = new Intent(activity, RingCommentsMediaListActivity.class);
        intent.putExtra(MediaSelectBaseActivity.extraMediaType, 1);
        // Request code 11 matches the audio case in onActivityResult; extraMediaType 1 is passed
        // to the media list activity.
        startActivityForResult(intent, 11);
    }

    private void openGallery() {
        if (videoPlayer != null) {
            RingExoPlayerActivity.isCallFromComment = true;
        }
        setUpCustomImageGalleryForComment();
    }

    private void openVideoUpload() {
        if (videoPlayer != null) {
            RingExoPlayerActivity.isCallFromComment = true;
        }
        startActivityForSingleUpload();
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    private void updateTitle() {
        // Title and like-list visibility by case: with SHOW_STATUS set and a feed on a status
        // source, the title names the post owner and the like list is hidden. Otherwise, with
        // SHOW_STATUS set, the title is likes-and-comments and the like list shows unless the
        // source is 4. Without SHOW_STATUS, image and media sources show likes-and-comments with
        // the like list, and every other source shows comments without it.
        if (activity == null) {
            return;
        }

        if (isLoading) {
            if (feed != null && sourceType != 3 && sourceType != 2) {
                titleTextView.setText(activity.getResources().getString(R.string.userName_post, feed.getPostOwner().getEllipsizedName()));
                likeListHolder.setVisibility(View.GONE);
                feed.getShowContinue();
                return;
            }

            titleTextView.setText(activity.getResources().getString(R.string.likesAndcomments));
            if (sourceType == 4) {
                likeListHolder.setVisibility(View.GONE);
            } else {
                likeListHolder.setVisibility(View.VISIBLE);
            }

        } else {
            if (sourceType == 3 || sourceType == 2) {
                titleTextView.setText(activity.getResources().getString(R.string.likesAndcomments));
                likeListHolder.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setText(activity.getResources().getString(R.string.comments));
                likeListHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces everything from the last dot with ".jpg", for example "media/clip.mp4" becomes
     * "media/clip.jpg"; a path with no dot gives "".
     */
    public String getVideoThumbImage(String path) {
        String vidImgUrl = "";
        int dotPos = path.lastIndexOf('.');
        if (dotPos != -1) {
            StringBuilder sb = new StringBuilder(path);
            sb.replace(dotPos, sb.length(), ".jpg");
            vidImgUrl = sb.toString();
            ShareHelper.debugLog(TAG, "vidImgUrl " + vidImgUrl);
        }
        return vidImgUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(TAG, "requestCode " + requestCode);
        if (activity == null) {
            return;
        }

        // Results other than RESULT_OK are ignored, and then isCallFromComment stays set.
        if (resultCode == Activity.RESULT_OK) {
            ShareHelper.debugLog(TAG, "requestCode " + requestCode);
            if (videoPlayer != null) {
                RingExoPlayerActivity.isCallFromComment = false;
            }
            switch (requestCode) {
                case 11:
                    if (data != null) {
                        String audios = getAudiosFromIntentData(data, MyAudioListActivity.SONG_LIST_KEY);
                        bottomPanel.resetMusicView();
                        bottomPanel.setAudioPathFromOutSide(audios);
                    }
                    break;
                case 1112:
                    // Case 1112 reads the extras without a null check, and its paths are passed on
                    // only when "whichSource" is not 1.
                    int whichSource = data.getExtras().getInt("whichSource");
                    if (whichSource != 1) {
                        ShareHelper.debugLog(TAG, "onActivity from GET_IMAGE_PATH_IDS");
                        String images = getImagesFromIntentData(data, "imgPaths");
                        bottomPanel.resetGalleryView();
                        bottomPanel.setImagePathFromOutSide(images);
                    }
                    break;
                case 1120:
                    if (data == null) {
                        return;
                    }
                    String path = getVideosFromIntentData(data, "vdo_list");
                    bottomPanel.resetVideoView();
                    bottomPanel.setVideoPathFromOutSide(path);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                dismiss();
                break;
            case R.id.comment_cancel_selection:
                previewFrame.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                bottomPanel.setVisibilityMultimedia(true);
                if (previewInfo.getPreviewType() == 5 && previewInfo.isRecordedAudio()) {
                    File file = new File(previewInfo.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                previewInfo = null;
                Glide.clear(previewImage);
                bottomPanel.resetView();
                break;
            case R.id.like_recycler_holder:
                if (sourceType == 2) {
                    if (selectedMedia != null) {
                        LikeFragment.showLikeFragmentFromExoPlayer(activity, feedId, "", contentId, selectedMedia.getTotalLikes(),
                                userRole, wallOwnerType, feedType, lastPosition);
                    }
                } else if (sourceType == 3) {
                    FeedActions.startLikeActivityFullScreen(activity, feedId, null, contentId, nextPage, 0, true, userRole);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClickMultimedia(int type, Object object) {
        ShareHelper.debugLog(TAG, "onClickMultimedia action: " + type);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ring_comment_base_layout, container, false);
        activity = getActivity();
        // Hide Dialog Title Bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        try {
            // Inside the player activity the dialog gets its window type by platform level:
            // TYPE_SYSTEM_ERROR below 21, TYPE_PRIORITY_PHONE from 21 to 25, and
            // TYPE_APPLICATION_OVERLAY from 26 on, where the older types are no longer allowed for
            // apps.
            if (activity instanceof RingExoPlayerActivity) {
                dialog = getDialog();
                videoPlayer = (RingExoPlayerActivity) getActivity();
                if (videoPlayer != null) {
                    if (Build.VERSION.SDK_INT < 21) {
                        getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                    } else {
                        int type;
                        if (Build.VERSION.SDK_INT < 26) {
                            type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        }
                        getDialog().getWindow().setType(type);
                    }
                    videoPlayer.showDialog(getDialog().toString());
                }
            }
        } catch (ClassCastException e) {
        }

        // Recorded so that the static finishFragment can dismiss this dialog.
        activeInstance = this;

        // Order matters: the arguments must be in the fields before initUI builds the views and
        // the controller, and bottomPanel is first assigned in initUI, before setFrameLayout uses
        // it.
        readArguments();
        initUI();

        bottomPanel.setFrameLayout(activity, rootView.findViewById(R.id.content), selectMediaFrame, bottomPanelListener, getChildFragmentManager());
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll while the touch closes the keyboard
                // and popups.
                bottomPanel.operateKeybCameraEmoPopupStatus();
                return false;
            }
        });

        // isUploading comes from "extFrcFdFtch". When set, the details of the feed are requested
        // first and the comment list stays hidden; otherwise the comment list is requested
        // straight away.
        if (isUploading) {
            RequestSender.sendNewsfeedDetailsRequest(feedId, ownerTableId, userRole.getRoleId());
            commentList.setVisibility(View.GONE);
        } else {
            sendProperCommentListRequest(null, 2);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Relies on initUI having created the controller.
        commentFeedAdapter.getCommentAdapter().dispose();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard and emoji or camera popups whenever the dialog loses focus.
        bottomPanel.operateKeybCameraEmoPopupStatus();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        if (activity == null) {
            return;
        }
        // A packet can arrive before initUI has built the controller; it is then built from
        // whatever the fields hold at that moment.
        if (commentFeedAdapter == null) {
            commentFeedAdapter = new CommentsController(activity, commentList, feed, feedId,
                    contentId, isLoading, this, commentDataHelper, this, mediaPosition, mediaUrl, userRole, isUploading);
        }
        commentFeedAdapter.onReceivedMessage(packet);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ShareHelper.debugLog(TAG, "requestCode:" + requestCode + " permissions:" + permissions);
        // Codes 5, 10 and 22 reopen the gallery, audio list and video upload once the permissions
        // are granted. Audio and video need both requested permissions, and an empty result array
        // shows no message.
        switch (requestCode) {
            case 5:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        Toast.makeText(activity, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 10:
                if (grantResults != null && grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openAudioList();
                    } else {
                        Toast.makeText(activity, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 22:
                if (grantResults != null && grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openVideoUpload();
                    } else {
                        Toast.makeText(activity, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for packets with the ids in actionReceiveIds; these arrive through
        // onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionReceiveIds, this);
    }

    @Override
    public void onRetryToUpload(Object object) {
        // instanceof already rules out null, so only MediaItem objects are retried.
        if (object != null && object instanceof MediaItem) {
            retryToUpload((MediaItem) object, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to the full screen each time the fragment starts.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    // drag the panel down to fade it out and dismiss the dialog
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        FrameLayout.LayoutParams lp = null;
        // DOWN stores the finger's raw Y in pendingOffset, and MOVE shifts the view by the
        // distance from it. Upward drags snap back to zero. Every event is consumed, since the
        // method returns true.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                int yCord = (int) event.getRawY();
                pendingOffset=yCord;

                break;
            case MotionEvent.ACTION_UP:
                lp = (FrameLayout.LayoutParams) view.getLayoutParams();

                // Dismiss threshold uses integer division: with pendingCount 2000 it is 1000 - 250
                // = 750 px, so releasing at topMargin 750 or more dismisses and anything less
                // snaps back fully opaque.
                if (lp.topMargin>=(pendingCount/2)-(pendingCount/8)){
                    getDialog().dismiss();
                }
                else {
                    lp.topMargin = 0;
                    lp.bottomMargin = 5;

                    view.setAlpha(1f);
                    view.setLayoutParams(lp);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                lp = (FrameLayout.LayoutParams) view.getLayoutParams();

                int yCord2 = (int)event.getRawY();

                int posY = (yCord2-pendingOffset);
                lp.topMargin=posY;
                if(posY>0) {
                    // Alpha falls by 1.4 times the dragged share of the screen: with pendingCount
                    // 2000, a 500 px drag gives 1 - 0.35 = 0.65, and alpha reaches 0 near 1429 px.
                    float alfa = ((float) posY / (float)pendingCount);
                    alfa=(alfa*-1.4f)+1;
                    // The negative bottom margin offsets the top margin, so the view slides down
                    // rather than shrinking.
                    lp.bottomMargin = -posY;

                    view.setAlpha(alfa);

                    if (getDialog().isShowing()) {
                        bottomPanel.operateKeybCameraEmoPopupStatus();
                    }
                    view.setLayoutParams(lp);
                }
                else {
                    lp.topMargin=0;
                    view.setAlpha(1f);
                    view.setLayoutParams(lp);
                }

                break;
        }

        return true;
    }

    @Override
    public void onUploadProgress(Object object) {
        if (object != null && object instanceof MediaItem) {
            MediaItem mediaUploadDto = (MediaItem) object;
            if (commentFeedAdapter != null) {
                // Only the comment id is passed on; the controller refreshes that placeholder's
                // progress.
                commentFeedAdapter.updateUploadProgress(mediaUploadDto.getCommentId());
            }
        }
    }

    // update list after upload complete
    @Override
    public void onUploadState(Object object) {
        if (object != null && object instanceof MediaItem) {
            MediaItem mediaUploadDto = (MediaItem) object;
            if (mediaUploadDto != null) {
                ShareHelper.debugLog(UPLOAD_TAG, " mediaUploadDto != null  ");
                // A finished upload with a server URL becomes a comment request that reuses the
                // placeholder's comment id. Audio keeps its own thumbnail URL, video gets one from
                // getVideoThumbImage, and other types get none.
                if (mediaUploadDto.getUploadingState()==MediaItem.STATE_UPLOADED) {
                    if (!TextUtils.isEmpty(mediaUploadDto.getMediaServerUrl())) {
                        ShareHelper.debugLog(UPLOAD_TAG, " getPathUrl  " + mediaUploadDto.getMediaServerUrl());

                        if (mediaUploadDto.getuType() == 5) {
                            sendMultiMediaComment(mediaUploadDto.getAndTaggedFriendsDto(), mediaUploadDto.getMediaServerUrl(), mediaUploadDto.getuType(),
                                    mediaUploadDto.getMediaImageThumbUrl(), mediaUploadDto.getDuration(), mediaUploadDto.getCommentId());
                            // A recorded audio clip is only a temporary local file, so it is
                            // deleted once its comment has been sent.
                            if (mediaUploadDto.isRecordedAudio()) {
                                File file = new File(mediaUploadDto.getMediaLocalUrl());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } else if (mediaUploadDto.getuType() == 6) {
                            sendMultiMediaComment(mediaUploadDto.getAndTaggedFriendsDto(), mediaUploadDto.getMediaServerUrl(), mediaUploadDto.getuType(),
                                    getVideoThumbImage(mediaUploadDto.getMediaServerUrl()), mediaUploadDto.getDuration(), mediaUploadDto.getCommentId());
                        } else {
                            sendMultiMediaComment(mediaUploadDto.getAndTaggedFriendsDto(), mediaUploadDto.getMediaServerUrl(), mediaUploadDto.getuType(),
                                    "", mediaUploadDto.getDuration(), mediaUploadDto.getCommentId());
                        }
                    }
                    // Runs for every finished upload, even one without a server URL, so the media
                    // buttons come back either way.
                    bottomPanel.setVisibilityMultimedia(true);
                } else if (mediaUploadDto.getUploadingState()==MediaItem.STATE_FAILED) {
                    // A failed upload only marks its placeholder as failed, so it can later be
                    // retried through onRetryToUpload.
                    commentFeedAdapter.updateFailedUIStatusComment(mediaUploadDto.getCommentId());
                }
            } else {
                ShareHelper.debugLog(UPLOAD_TAG, " mediaUploadDto == null  ");
            }
        } else {
            ShareHelper.debugLog(UPLOAD_TAG, " another instance");
        }
    }

    @Override
    public void performAction(int action, String packetId, Object object, boolean retry) {
        switch (action) {
            case 5:
                selectedComment = (FeedItem) object;
                if (selectedComment != null) {
                    // Toggles the like: a comment not yet liked sends 1 and a liked one sends 0.
                    int likeType = !selectedComment.getiLike() ? 1 : 0;
                    sendProperLikeUnlikeCommentRequest(selectedComment.getCmnId(), selectedComment.getUserTableId(), likeType);
                }
                break;
            case 9:
                selectedComment = (FeedItem) object;
                if (selectedComment != null) {
                    sendEditComment(selectedComment.getCmnId(), selectedComment.getComment());
                }
                break;
            case 10:
                if (object == null) {
                    return;
                }
                if (object instanceof FeedItem) {
                    showDeleteConfirm(((FeedItem) object).getCmnId());
                } else if (object instanceof MediaItem) {
                    // A MediaItem here is a local placeholder whose upload never finished, so it
                    // is removed from the list without any request or confirmation.
                    MediaItem mediaUploadDto = (MediaItem) object;
                    commentFeedAdapter.deleteUIStatusComment(mediaUploadDto.getCommentId());
                }
                break;
            case 8:
                // The like list opened for the comment depends on the source: media, image, or
                // status (which passes no content id).
                if (sourceType == 2) {
                    FeedActions.startLikeActivityForMedia(activity, packetId, ((FeedItem) object).getCmnId(), contentId, ((FeedItem) object).getTotalLikes(), userRole);
                } else if (sourceType == 3) {
                    FeedActions.startLikeActivity(activity, packetId, ((FeedItem) object).getCmnId(), contentId, ((FeedItem) object).getTotalLikes(), 0, 2, userRole);
                } else {
                    FeedActions.startLikeActivity(activity, packetId, ((FeedItem) object).getCmnId(), null, ((FeedItem) object).getTotalLikes(), 0, 1, userRole);
                }

                break;
            case 7:
                if (packetId != null) {
                    // Loads more comments using the packet id the controller passes, and does
                    // nothing when that id is null.
                    sendProperCommentListRequest(packetId, 2);
                }
                break;
            case 12:
                if (object instanceof FeedItem) {
                    FeedItem feedItem = (FeedItem) object;
                    // Content id for the report: the contentId field when set; otherwise, for a
                    // feed, the first image for type 2, the first media for types 5 and 8, or the
                    // status id for other types. When none is found, the report goes out without a
                    // content id.
                    String cntnId = contentId;
                    String commentContentId = null;
                    if (cntnId == null) {
                        if (feed != null) {
                            if (feed.getType() == 2) {
                                if (feed.getAlbumDetail().getImageList() != null) {
                                    commentContentId = feed.getAlbumDetail().getImageList().get(0).getImageId();
                                }
                            } else if (feed.getType() == 5 || feed.getType() == 8) {
                                if (feed.getAlbumDetail().getMediaDTOs() != null) {
                                    commentContentId = feed.getAlbumDetail().getMediaDTOs().get(0).getMediaId();
                                }
                            } else {
                                commentContentId = feedId;
                            }
                        }
                    } else {
                        commentContentId = cntnId;
                    }
                    ShareHelper.errorLog(TAG, "cmntCntnID " + commentContentId + " contentId " + contentId + " statusId " + feedId);
                    if (TextUtils.isEmpty(commentContentId)) {
                        ReportActivity.startActivityForReport(activity, 8, feedItem.getCmnId());
                    } else {
                        ReportActivity.startActivityForReportComment(activity, 8, feedItem.getCmnId(), commentContentId);
                    }
                }
                break;
        }
    }

    /**
     * Called from updateUI case 1 once a post completes.
     */
    public synchronized void resetViewAfterPost() {
        bottomPanel.setVisibilityMultimedia(true);
    }

    protected void sendMultiMediaComment(StatusAndTaggedFriendsDto statusAndTaggedFriendsDto, String mediaPath, int type, String mediaImageThumbUrl, long duration, String commentId) {
        // type 8 is a sticker
        if (type == 8 && !mediaPath.contains(StickerUtils.STICKER_SUFFIX)) {
            mediaPath = mediaPath + StickerUtils.STICKER_SUFFIX;
        }
        String packetId = "";
        if (statusAndTaggedFriendsDto == null) {
            // A null text becomes an empty status object, so every request below receives one.
            statusAndTaggedFriendsDto = StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto("");
        }
        mediaPath = mediaPath.trim();
        // A blank path sends nothing. Media requests use mediaUrl (the album id) and require
        // selectedMedia, image requests send type 3, and a status comment is sent only when a feed
        // is loaded, using its privacy and post owner.
        if (mediaPath != null && mediaPath.trim().length() > 0) {
            if (sourceType == 2) {
                packetId = MediaRequests.sendMediaCommentRequest(TAG, feedId, mediaUrl, statusAndTaggedFriendsDto, contentId,
                        mediaPath, type, mediaImageThumbUrl, duration, wallOwnerType, feedType, lastPosition, selectedMedia.getMediaType(), privacyType,
                        lastSyncTime, commentId, userRole.getRoleId());
            } else if (sourceType == 3) {
                packetId = MediaRequests.sendImageCommentRequest(TAG, feedId, mediaUrl, statusAndTaggedFriendsDto, contentId,
                        mediaPath, type, mediaImageThumbUrl, duration, wallOwnerType, feedType, lastPosition, 3, privacyType,
                        lastSyncTime, commentId, userRole.getRoleId());
            } else {
                if (feed != null) {
                    packetId = RequestSender.sendPostCommentRequest(TAG, feedId, statusAndTaggedFriendsDto, mediaPath, type, mediaImageThumbUrl, duration,
                            getWallOwnerType(), getFeedType(), getContentId(), feed.getFeedPrivacy(), feed.getPostOwner().getUserTableId(),
                            commentId, userRole.getRoleId());
                }
            }
            if (packetId != null) {
                // Maps the packet id to the text in the controller's post-comment map, as
                // sendPostComment does.
                commentFeedAdapter.postCommentMap.put(packetId, statusAndTaggedFriendsDto);
            }
        }
    }

    public void sendProperLikeUnlikeCommentRequest(String commentId, long userTableId, int likeStatus) {
        // Media sources need selectedMedia. Image sources send type 3, and status sources use the
        // feed's post owner and privacy and send nothing without a feed.
        if (sourceType == 2) {
            if (selectedMedia != null) {
                RequestSender.sendLikeUnlikeCommentUpdate(TAG, likeStatus, activityType, lastSyncTime, userTableId, commentId, selectedMedia.getMediaType(), lastPosition, feedId, privacyType, mediaUrl, userRole.getRoleId(), contentId);
            }
        } else if (sourceType == 3) {
            RequestSender.sendLikeUnlikeCommentUpdate(TAG, likeStatus, activityType, lastSyncTime, userTableId, commentId, 3L, lastPosition, feedId, privacyType, mediaUrl, userRole.getRoleId(), contentId);
        } else if (feed != null) {
            RequestSender.sendLikeUnlikeCommentUpdate(TAG, likeStatus, FeedParser.getActivityType(0),
                    feed.getPostOwner().getUserTableId(), userTableId, commentId, 0, 0, feedId, feed.getFeedPrivacy(), null, userRole.getRoleId(), contentId);
        }
    }

    @Override
    public int onFeedEvent(int packetId, Object object) {
        return 0;
    }

    @Override
    public void onLocalDataReceived(int packetId, Object jsonValue) {
    }

    @Override
    public void onReceivedAction(int action, Object object) {
    }

    @Override
    public void updateUI(int action) {
        // Action 3 reloads the comment list, 2 copies the feed and its comment count back from the
        // controller before refreshing the title, and 1 re-enables the media buttons. Action 11
        // swaps the comments for the not-found view and hides the bottom panel and any preview.
        switch (action) {
            case 3:
                sendProperCommentListRequest(null, 2);
                break;
            case 2:
                if (commentFeedAdapter != null) {
                    feed = commentFeedAdapter.getHomeFeed();
                    mediaPosition = feed.getNumberOfComments();
                }
                updateTitle();
                break;
            case 1:
                resetViewAfterPost();
                break;
            case 11:
                if (activity == null) {
                    return;
                }
                titleTextView.setText(activity.getResources().getString(R.string.content_not_found));
                noContentHolder.setVisibility(View.VISIBLE);
                commentDataHolder.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                if (previewFrame.getVisibility() == View.VISIBLE) {
                    previewFrame.setVisibility(View.GONE);
                }
                break;
        }
    }

}
