/*
 * Shows a full-screen dialog that lists who liked a status, comment or media item, or who shared a
 * status, and loads more of that list as the user scrolls. A static show method packs ids and
 * counts into a Bundle; onCreateView then styles the window, registers for incoming packets, reads
 * the Bundle into inherited fields and builds the LikeActionController adapter before the first
 * fetch. fetchData picks the share-list request when sourceType is 5, an empty-string-aware like
 * request when it is 6, and a null-aware like request otherwise. Incoming packets go to the
 * adapter, which reports loading state back through isLoading, while the share-list cursor
 * advances only once every sequence of the current request has arrived. Dragging the panel down
 * fades it and can dismiss the dialog.
 */
package com.lantazo.newsfeed.likecomment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketQueueProcessor;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.videoplayer.RingVideoPlayerActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the dialog, the touch handler of its own root panel and the adapter's loading callback;
 * most of its state lives in inherited fields that readArguments fills.
 */
public class LikeFragment extends BaseLikeCommentFragment implements View.OnTouchListener, LikeActionController.LikeListCallback {

    private String likeLogTag = "NewLikeFragment";
    private RelativeLayout likeRootLayout;
    /**
     * visibleThreshold is how many rows from the end trigger the next load, and pageNumber counts
     * scroll-triggered loads, starting at 0 for the first page requested by initUI.
     */
    private int totalItemCount, lastVisiblePosition, pageNumber = 0, visibleThreshold = 2;
    /**
     * True while a request is out, which stops the scroll listener from sending another;
     * fetchLikes sets it to the connectivity result, fetchShareList sets it to true when online,
     * and isLoading sets it from the adapter's report.
     */
    private boolean isLoadingContent;
    private ProgressBar progressBar, loadMoreProgressBar;
    private RecyclerView recyclerView;
    private TextView totalLikesTextView, moreTextView;
    /**
     * Holds the list rows and handles fetched packets; onReceivedMessage may also create it.
     */
    private LikeActionController adapter;
    /**
     * Share-list cursor: null for the first request, replaced only in processClientPacketId once a
     * whole response has arrived.
     */
    private String nextCursor = null;
    /**
     * Packet id of the latest share-list request, compared with responses in
     * processClientPacketId.
     */
    private String requestId;
    /**
     * Created fresh in onCreateView and reset after every share-list send, so it only counts
     * sequences of the newest response.
     */
    private SequenceTracker sequenceTracker;

    /**
     * Must run after readArguments, since it reads sourceType, nextPage, the ids and userRole to
     * set up the adapter and choose the first request.
     */
    private void initUI() {
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.book_like_btnCross);
        bottomLayout.setOnClickListener(this);

        totalLikesTextView = (TextView) rootView.findViewById(R.id.totalLikes);
        // For a share list the title changes and the share total from extTotalShares becomes the
        // paging limit; a total above Integer.MAX_VALUE wraps in the int cast.
        if (sourceType == 5) {
            totalLikesTextView.setText(activity.getString(R.string.shareListTitle));
            nextPage = (int) lastFetchTime;
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.like_recyclerView);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        moreTextView = (TextView) rootView.findViewById(R.id.book_like_more_textView);
        moreTextView.setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.like_comment_progressbar);
        progressBar.setVisibility(View.GONE);

        loadMoreProgressBar = (ProgressBar) rootView.findViewById(R.id.like_comment_load_more_progressbar);
        loadMoreProgressBar.setVisibility(View.GONE);

        // The real screen height in pixels scales the drag-to-dismiss gesture in onTouch.
        pendingCount = AppUtils.ScreenInfo.getInstance(getActivity()).realHeight;

        likeRootLayout = (RelativeLayout) rootView.findViewById(R.id.book_like_RL);
        // The root panel handles its own touches so it can be dragged down.
        likeRootLayout.setOnTouchListener(this);

        if (nextPage > commentPageSize) {
            moreTextView.setVisibility(View.GONE);
        } else {
            moreTextView.setVisibility(View.GONE);
        }
        adapter = new LikeActionController(activity, recyclerView, contentId, userRole, sourceType);
        // The adapter gets the ids, the total count, the more button, the load-more bar and this
        // fragment as its loading callback.
        adapter.setRequiredIdValue(feedId, caption, titleText, nextPage, subtitleText);
        adapter.setRequiredView(moreTextView, loadMoreProgressBar, this);
        // The first page is requested before the scroll listener is added, so pageNumber is still
        // 0.
        fetchData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = ((CustomLinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                ShareHelper.debugLog(likeLogTag, "isLoadingContent === " + isLoadingContent);
                // Loads more when the list has more than one row, no request is pending, the last
                // visible row is within two of the end and fewer rows are shown than the known
                // total. Example: 20 rows, last visible index 18 and total 50 give 20 <= 20 and 20
                // < 50, so a fetch starts; with a total of 20 it does not.
                if ((totalItemCount > 1) && (!isLoadingContent) && totalItemCount <= (lastVisiblePosition + visibleThreshold) && totalItemCount < nextPage) {
                    // The load-more bar stays hidden for the first scroll-triggered load and shows
                    // from the second on.
                    if (pageNumber > 0) {
                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                    }
                    pageNumber++;
                    fetchData();
                }
            }
        });
    }

    /**
     * Copies Bundle values into inherited fields, each only when its key is present, so absent
     * keys leave a field as it was. getArguments must return a Bundle, which holds when the dialog
     * comes from one of the static show methods.
     */
    private void readArguments() {
        savedArguments = getArguments();
        userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, savedArguments);
        if (savedArguments.containsKey("statusId")) {
            feedId = savedArguments.getString("statusId");
        }
        if (savedArguments.containsKey("rootContentType")) {
            // rootContentType is stored in lastPosition and extTotalShares in lastFetchTime;
            // initUI later reads lastFetchTime as the share total.
            lastPosition = savedArguments.getInt("rootContentType", 0);
        }
        if (savedArguments.containsKey("extFeedType")) {
            feedType = savedArguments.getInt("extFeedType", 0);
        }
        if (savedArguments.containsKey("extWallOwnerType")) {
            wallOwnerType = savedArguments.getInt("extWallOwnerType", 0);
        }
        if (savedArguments.containsKey("contentId")) {
            contentId = savedArguments.getString("contentId");
        }
        if (savedArguments.containsKey("commentId")) {
            // commentId goes to caption, imageId to titleText and mediaId to subtitleText; these
            // three fields decide which request fetchLikes sends.
            caption = savedArguments.getString("commentId");
        }
        if (savedArguments.containsKey("totalLikes")) {
            // totalLikes becomes nextPage, the upper bound the scroll listener checks before
            // loading more.
            nextPage = savedArguments.getInt("totalLikes", 0);
            ShareHelper.debugLog(likeLogTag, "total likes: " + nextPage);
        }

        if (savedArguments.containsKey("extTotalShares")) {
            lastFetchTime = savedArguments.getLong("extTotalShares", 0);
            ShareHelper.debugLog(likeLogTag, "total Shares: " + lastFetchTime);
        }
        if (savedArguments.containsKey("imageId")) {
            titleText = savedArguments.getString("imageId");
        }
        if (savedArguments.containsKey("mediaId")) {
            subtitleText = savedArguments.getString("mediaId");
        }

        if (savedArguments.containsKey("whichactivity")) {
            sourceType = savedArguments.getInt("whichactivity", 0);
        }

        if (savedArguments.containsKey("actType")) {
            activityType = savedArguments.getInt("actType", 0);
        }

        // Opened from the video player: the image id is treated as the media id
        if (sourceType == RingVideoPlayerActivity.retryLimit) {
            // After this swap only subtitleText is set, so the fetch methods take their media
            // branches.
            subtitleText = titleText;
            titleText = null;
        }

    }

    /**
     * Picks the request by which ids are non-null, and the first match wins. A non-null caption
     * means a comment-like fetch; otherwise a status-like fetch keyed by contentId, titleText or
     * subtitleText. isLoadingContent is set first when online and is cleared only through
     * isLoading(). If no branch matches, nothing is sent.
     */
    private void fetchLikes() {
        try {
            isLoadingContent = NetworkUtils.isConnectedToInternet(App.getContext());
            long pivotId = adapter.getPivotId(2);
            // With no comment, image or media id, the status's own likes are requested, keyed by
            // contentId; this branch and the next need feedId, so with every id null nothing is
            // sent.
            if (caption == null && titleText == null && subtitleText == null && feedId != null) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(feedId, contentId, feedType, pivotId, 2, activityType, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "one");
            } else if (caption != null && titleText == null && subtitleText == null && feedId != null) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(caption, pivotId, 2, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "two");
            } else if (caption == null && titleText != null && subtitleText == null) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(feedId, titleText, feedType, pivotId, 2, activityType, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "three");

            } else if (caption != null && titleText != null && subtitleText == null) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(caption, pivotId, 2, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "four");
            } else if (caption == null && subtitleText != null) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(feedId, subtitleText, feedType, pivotId, 2, 3, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
            } else if (caption != null && subtitleText != null) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(caption, pivotId, 2, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Same branch order as fetchLikes, but TextUtils.isEmpty treats an empty string like null, so
     * an empty id counts as absent. Used only when sourceType is 6, which
     * showLikeFragmentFromExoPlayer sets; unlike fetchLikes, its media branch passes activityType,
     * which that factory sets to 3.
     */
    private void fetchLikesByEmptyFields() {
        try {
            long pivotId = adapter.getPivotId(2);
            isLoadingContent = NetworkUtils.isConnectedToInternet(App.getContext());
            if (TextUtils.isEmpty(caption) && TextUtils.isEmpty(titleText) && TextUtils.isEmpty(subtitleText) && !TextUtils.isEmpty(feedId)) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(feedId, contentId, feedType, pivotId, 2, activityType, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "1111");
            } else if (!TextUtils.isEmpty(caption) && TextUtils.isEmpty(titleText) && TextUtils.isEmpty(subtitleText) && !TextUtils.isEmpty(feedId)) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(caption, pivotId, 2, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "2222");
            } else if (TextUtils.isEmpty(caption) && !TextUtils.isEmpty(titleText) && TextUtils.isEmpty(subtitleText)) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(feedId, titleText, feedType, pivotId, 2, activityType, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "3333");
            } else if (!TextUtils.isEmpty(caption) && !TextUtils.isEmpty(titleText) && TextUtils.isEmpty(subtitleText)) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(caption, pivotId, 2, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(likeLogTag, "4444");
            } else if (TextUtils.isEmpty(caption) && !TextUtils.isEmpty(subtitleText)) {
                ShareHelper.debugLog(likeLogTag, "5555");
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(feedId, subtitleText, feedType, pivotId, 2, activityType, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
            } else if (!TextUtils.isEmpty(caption) && !TextUtils.isEmpty(subtitleText)) {
                ShareHelper.debugLog(likeLogTag, "6666");
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(caption, pivotId, 2, userRole.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Asks for status shares when contentId is null, otherwise for media shares, passing 10 and
     * the current nextCursor. Offline it only shows the network toast and leaves isLoadingContent
     * as it was.
     */
    private void fetchShareList() {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            isLoadingContent = true;
            if (contentId == null) {
                requestId = RequestSender.sendShareListForStatusRequest(feedId, 2, 10, nextCursor, userRole.getRoleId());
                // Resetting after the send drops sequence counts from any earlier response, so
                // only packets of the new requestId can complete the set.
                sequenceTracker.resetSequences();
                ShareHelper.debugLog(likeLogTag, "one");
            } else {
                requestId = RequestSender.sendShareListForMediaRequest(feedId, contentId, 2, 10, nextCursor, userRole.getRoleId());
                sequenceTracker.resetSequences();
                ShareHelper.debugLog(likeLogTag, "two");
            }

        } else {
            AppUtils.checkNetworkToast(App.getContext());
            ShareHelper.debugLog(likeLogTag, "three");
        }
    }

    /**
     * Used for the first page and for scroll loads; the more button calls fetchLikes directly,
     * whatever sourceType is.
     */
    private void fetchData() {
        if (sourceType == 5) {
            fetchShareList();
        } else if (sourceType == 6) {
            fetchLikesByEmptyFields();
        } else {
            fetchLikes();
        }
    }

    /**
     * Each factory builds a new fragment, stores its values under the keys readArguments reads and
     * shows it through the support FragmentManager, so activity must be a FragmentActivity or the
     * cast throws ClassCastException. Here actionFlag becomes sourceType and albumId becomes
     * titleText.
     */
    public static void showLikeFragment(Activity activity, String statusId, String commentId, String albumId, int numberOfLike, int actionFlag, int activityType, UserRoleDto userRoleDto) {

        LikeFragment likeFragment = new LikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statusId", statusId);
        bundle.putString("commentId", commentId);
        bundle.putString("imageId", albumId);
        bundle.putInt("totalLikes", numberOfLike);
        bundle.putInt("whichactivity", actionFlag);
        bundle.putInt("actType", activityType);
        bundle.putParcelable("extRoleDto", userRoleDto);
        likeFragment.setArguments(bundle);
        likeFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Sets no whichactivity, so sourceType keeps the value it had before readArguments; mediaId
     * becomes subtitleText and actType is fixed at 3.
     */
    public static void showLikeFragmentForMedia(Activity activity, String statusId, String commentId, String mediaId, int numberOfLike, UserRoleDto userRoleDto) {

        LikeFragment likeFragment = new LikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statusId", statusId);
        bundle.putString("commentId", commentId);
        bundle.putInt("totalLikes", numberOfLike);
        bundle.putInt("actType", 3);
        bundle.putString("mediaId", mediaId);
        bundle.putParcelable("extRoleDto", userRoleDto);
        likeFragment.setArguments(bundle);
        likeFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Sends no commentId, imageId or mediaId, so fetchLikes takes its first branch and asks for
     * the status likes keyed by the feed's content or album id.
     */
    public static void showLikeFragmentForStatus(Activity activity, HomeFeed homeFeed, UserRoleDto userRoleDto) {

        LikeFragment likeFragment = new LikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statusId", homeFeed.getStatusId());
        bundle.putInt("extFeedType", homeFeed.getType());
        bundle.putString("contentId", homeFeed.getProperContentIdOrAlbumId());
        bundle.putInt("totalLikes", homeFeed.getNumberOfLikes());
        bundle.putInt("actType", 1);
        bundle.putParcelable("extRoleDto", userRoleDto);
        likeFragment.setArguments(bundle);
        likeFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }


    /**
     * whichactivity 6 routes fetching to fetchLikesByEmptyFields; timelineRootContentType is
     * stored under rootContentType.
     */
    public static void showLikeFragmentFromExoPlayer(Activity activity, String statusId, String commentId, String mediaId, int numberOfLike, UserRoleDto userRoleDto, int wallOwnerType, int feedType, int timelineRootContentType) {

        LikeFragment likeFragment = new LikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statusId", statusId);
        bundle.putString("commentId", commentId);
        bundle.putString("mediaId", mediaId);
        bundle.putInt("extWallOwnerType", wallOwnerType);
        bundle.putInt("extFeedType", feedType);
        bundle.putInt("actType", 3);
        bundle.putInt("rootContentType", timelineRootContentType);
        bundle.putInt("totalLikes", numberOfLike);
        bundle.putInt("whichactivity", 6);
        bundle.putParcelable("extRoleDto", userRoleDto);
        likeFragment.setArguments(bundle);
        likeFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * contentId is stored under commentId, so it becomes the caption and fetchLikes requests that
     * comment's likes; pathType becomes sourceType.
     */
    public static void showLikeFragmentFullScreen(Activity activity, String statusId, String contentId, String imageId, int totalLikes, int pathType, boolean isFullScreen, UserRoleDto userRoleDto) {
        LikeFragment likeFragment = new LikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statusId", statusId);
        bundle.putString("commentId", contentId);
        bundle.putString("imageId", imageId);
        bundle.putInt("totalLikes", totalLikes);
        bundle.putInt("whichactivity", pathType);
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putInt("actType", 2);
        bundle.putParcelable("extRoleDto", userRoleDto);
        likeFragment.setArguments(bundle);
        likeFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * whichactivity 5 switches the dialog to the share list, and the share total travels as a long
     * under extTotalShares.
     */
    public static void showShareListFragment(Activity activity, String statusId, long totalShares, UserRoleDto userRoleDto) {
        LikeFragment likeFragment = new LikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statusId", statusId);
        bundle.putLong("extTotalShares", totalShares);

        bundle.putInt("whichactivity", 5);

        bundle.putParcelable("extRoleDto", userRoleDto);
        likeFragment.setArguments(bundle);
        likeFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    @Override
    public void isLoading(boolean isLoading) {
        isLoadingContent = isLoading;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.book_like_btnCross:
                dismiss();
                break;
            case R.id.book_like_more_textView:
                fetchLikes();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the window is styled before content is attached, the packet listener and
        // sequenceTracker exist before any request, and readArguments runs before initUI, which
        // sends the first fetch.
        rootView = inflater.inflate(R.layout.book_like_layout, container, false);
        activity = getActivity();

        // requestFeature has to come before the dialog gets its content view, which DialogFragment
        // sets after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Registered before the adapter exists, which is why onReceivedMessage can create the
        // adapter itself.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionReceiveIds, this);
        sequenceTracker = new SequenceTracker();
        try {
            // Over the video player the dialog window gets an overlay type chosen by API level:
            // TYPE_SYSTEM_ALERT below Lollipop, TYPE_PRIORITY_PHONE below O,
            // TYPE_APPLICATION_OVERLAY from O on.
            if (activity instanceof RingExoPlayerActivity) {
                dialog = getDialog();
                videoPlayer = (RingExoPlayerActivity) getActivity();
                if (videoPlayer != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    } else {
                        int LAYOUT_FLAG;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        }
                        getDialog().getWindow().setType(LAYOUT_FLAG);
                    }
                    videoPlayer.showDialog(getDialog().toString());
                }
            }
        } catch (ClassCastException e) {
        }
        readArguments();
        initUI();
        return rootView;
    }

    @Override
    public void onLocalDataReceived(int action, Object localObject) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        if (adapter == null) {
            adapter = new LikeActionController(activity, recyclerView, contentId, userRole, sourceType);
        }
        adapter.onReceivedMessage(packet);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    // Drag the panel down to fade it out; releasing it far enough dismisses the dialog
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FrameLayout.LayoutParams params;
        int y;
        float movingAlpha;
        event.getRawX();
        event.getRawY();
        // ACTION_MASK strips the pointer index bits from the action code.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                params = (FrameLayout.LayoutParams) v.getLayoutParams();
                y = params.topMargin;
                // The finger's raw screen Y at touch-down is the zero point for the drag distance.
                pendingOffset = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_UP:
                params = (FrameLayout.LayoutParams) v.getLayoutParams();
                y = params.topMargin;
                // Dismisses once the panel has moved down at least 3/8 of the screen height.
                // Example: height 1920 gives 960 - 240 = 720 pixels; a shorter drag snaps back to
                // full opacity with margins reset.
                if (params.topMargin >= pendingCount / 2 - pendingCount / 8) {
                    getDialog().dismiss();
                } else {
                    params.topMargin = 0;
                    params.bottomMargin = 5;
                    v.setAlpha(1F);
                    v.setLayoutParams(params);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                params = (FrameLayout.LayoutParams) v.getLayoutParams();

                // Drag distance since touch-down; negative when the finger moved up.
                y = (int) event.getRawY() - pendingOffset;

                params.topMargin = y;

                if (y > 0) {
                    // Opacity falls linearly with distance and reaches 0 at height / 1.4. Example:
                    // height 1920 and y = 720 give 1 - 1.4 * 0.375 = 0.475.
                    movingAlpha = 1.0F + (-1.4F) * (y / (float) pendingCount);
                    // A negative bottom margin of the same size shifts the panel down without
                    // shrinking it.
                    params.bottomMargin = -y;

                    v.setAlpha(movingAlpha);
                    v.setLayoutParams(params);
                } else {
                    // Upward drags are clamped so the panel never rises above its starting place.
                    params.topMargin = 0;

                    v.setAlpha(1F);
                    v.setLayoutParams(params);
                }

                break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for the MOVE and UP events of the
        // same gesture to reach this listener.
        return true;
    }

    @Override
    public void processClientPacketId(String pakcketId, String responseCursor, JSONObject responseJson) {
        if (pakcketId != null) {
            if (pakcketId.equals(requestId)) {
                String sequence = responseJson.optString(ApiKeys.sequence);
                sequenceTracker.processSequence(sequence);
                if (sequenceTracker.checkIfAllSequenceAvailable()) {
                    this.nextCursor = responseCursor;
                }
            }
        }
    }
}
