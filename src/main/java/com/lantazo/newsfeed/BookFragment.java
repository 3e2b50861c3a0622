/*
 * Shows the home news feed as a scrolling list with a header strip above it and a bottom bar
 * overlaid on it; the header strip holds live users, slider rows and match cards, and the bottom
 * bar holds write-post, notifications and a "new stories" pill. onCreateView first fills the list
 * from the shared SettingsState.feedCacheByKey cache or from a saved file, and then requests feeds
 * from the server. Server packets arrive in onReceivedMessage and local events in
 * onLocalDataReceived, both registered for actionIds through PacketQueueProcessor. Feeds are kept
 * by status id in the shared cache, which feedsByStatusId also points to, while sharer entries are
 * indexed in sharedFeedsByStatusId. updateUI merges paged responses and updateUIAfterUpdateAddFeed
 * merges single posts as new stories. A RefreshTicker refreshes the header while the fragment is
 * visible, and onStop writes up to 20 feeds back to the file when the list changed.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.FeedHeaderHolder;
import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.helper.MediaUploadProgressInfo;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.newsfeed.media.DownloadListenerProvider;
import com.lantazo.newsfeed.menu.MenuConfig;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.newsfeed.widgets.model.StreamEntry;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.ring.sports.scorecard.TossDecision;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.NotificationActivity;
import com.lantazo.utils.ActionBarUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.FileObjectStore;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookFragment extends FeedFragmentBase implements ItemSelectionListener {
    /**
     * Feeds read from the "savedFeed" object file in onCreateView, or collected by saveFeedData
     * before being written back under that same key; a fresh list is built on each save.
     */
    private ArrayList<HomeFeed> savedFeeds;
    RelativeLayout photoLabLayout, mainLayout;
    LinearLayout writePostLayout, newStoryHolder;
    private LinearLayout bottomMenuBar;
    TextView newStoryTextView, notificationCountView;
    /**
     * Number of posts added through updateUIAfterUpdateAddFeed since the last resetNewStory; it
     * drives the pill text, and resetNewStory sets it back to 0.
     */
    private int newStoryCount = 0;
    /**
     * notificationPending is cleared when the notifications button is tapped. popupShowing stops
     * showPopupDialog from opening a second dialog; it becomes true when the dialog is shown on
     * the UI thread and false again on dismiss or cancel.
     */
    private boolean notificationPending = false, popupShowing = false;
    /**
     * The last popup built from a successful action 15 response; it is set to null by a failed
     * action 15 response and by local action 6007.
     */
    private PopupInfo popupMessage;
    /**
     * feedRequestPending is true when onCreateView has already sent the first feed request, so the
     * first onVisible does not send another. feedChanged marks additions not yet written to the
     * file for onStop. headerShown is set once in onVisible. needsFeedReload is set by local
     * action 6007 and makes sendFeedReq reload from the start.
     */
    private boolean feedRequestPending = false, feedChanged = false, headerShown = false, needsFeedReload = false;
    private FeedHeaderHolder feedHeaderAdapter;
    /**
     * The same list object handed to FeedHeaderHolder.getBookFragmentHeader; case 6016 removes a
     * user from it and then passes the removed user to the header adapter.
     */
    private ArrayList<LiveStreamingUserDTO> liveUsers = new ArrayList<>();
    /**
     * Case 6016 removes a live user only when its id string is in this set, and takes the id out
     * once it has been handled.
     */
    private HashSet<String> removedLiveUserIds = new HashSet<>();
    /**
     * Slider rows built from the "lstofLst" array of action 145, each row sorted by order. Pull
     * refresh clears it, and actions 716, 717 and 718 scan it for match items to update.
     */
    private ArrayList<ArrayList<FeedHeaderItem>> hodgePodgeRows = new ArrayList<>();
    /**
     * The row currently being built in case 145; it is reassigned for every inner array, so each
     * entry of hodgePodgeRows is a separate list.
     */
    ArrayList<FeedHeaderItem> headerItems = new ArrayList<>();
    /**
     * Match objects by id, in insertion order, behind a synchronized wrapper. It is filled from
     * type 5 header items and looked up by actions 716 to 718. An id not found here makes those
     * actions send a new banner request.
     */
    private Map<String, Match> matchesById;

    /**
     * Client packet id of the latest banner settings request. Action 145 is parsed only when its
     * packet id equals this value and it reports success; any other 145 packet goes to the failure
     * branch.
     */
    private String bannerRequestId = "";
    /**
     * Reset together with footerSequence when pullRefreshTimer finishes.
     */
    private SequenceTracker pendingRequestSequence = new SequenceTracker();
    /**
     * A 15-second timeout started on pull-to-refresh; when it ends it stops the spinner and resets
     * the sequences whether or not any response came back.
     */
    private CountDownTimer pullRefreshTimer;
    View bottomMenuView;
    private View uploadHeaderView;
    private TextView uploadStatusText;
    private ProgressBar uploadProgressBar;
    /**
     * Wraps uploadHeaderView so updateUploadProgress can add it to the feed adapter's headers and
     * remove it again.
     */
    private HeaderViewItem uploadHeader;
    /**
     * Ticks once per second; it runs only between start (from onVisible or action 46) and cancel
     * (from onInvisible, onDestroy or pull refresh).
     */
    private RefreshTicker refreshTicker = new RefreshTicker(1000);

    /**
     * For each sharer of feedItem, drops its status id from sharedFeedsByStatusId; nothing happens
     * when there are no sharers or the map is null. updateUIAfterUpdateAddFeed calls this before
     * updating a cached feed, so stale sharer entries go away and are then re-added from the
     * incoming item.
     */
    private void removeSharedFeedFromMap(HomeFeed feedItem) {
        if (feedItem.getWhoshared() != null && feedItem.getWhoshared().size() > 0 && sharedFeedsByStatusId != null) {
            for (HomeFeed sharedItem : feedItem.getWhoshared()) {
                if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(sharedItem.getStatusId())) {
                    sharedFeedsByStatusId.remove(sharedItem.getStatusId());
                }
            }
        }
    }

    /**
     * One of the requests repeated on view creation, on pull refresh and on a forced reload in
     * sendFeedReq.
     */
    private void sendHomeMessageRequest() {
        ShareHelper.errorLog("BookFragment", "sendDynamicHomeMessageReq");
        RequestSender.getHomeMessage();
    }

    /**
     * Shows popupMessage as a cancel/action dialog on the UI thread when no popup is already
     * showing and an activity is attached; any exception is logged and swallowed.
     */
    private void showPopupDialog() {
        try {
            if (this.popupMessage != null) {
                if (!popupShowing && activity != null) {
                    // Each field is turned into a String by concatenation with ""; a null value
                    // becomes the text "null". These locals are effectively final, which lets the
                    // anonymous listeners capture them.
                    String ttl = "" + popupMessage.getTitle();
                    final String msg = "" + popupMessage.getMessage();
                    String btnText = "" + popupMessage.getBtnText();
                    final String url = "" + popupMessage.getUrl();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popupShowing = true;
                            DialogUtils.showDialogWithDoubleBtnWithCancelListener(activity, ttl, msg, App.getContext().getResources().getString(R.string.cancel), btnText,
                                    null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The action button opens the url with ACTION_VIEW
                                            // when it is not empty. An exception from
                                            // startActivity, such as ActivityNotFoundException
                                            // when no app handles the link, is ignored.
                                            if (!TextUtils.isEmpty(url) && activity != null) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                try {
                                                    activity.startActivity(intent);
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }, true, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            // Both dismiss and cancel clear the flag, so a later
                                            // action 15 popup can be shown again.
                                            popupShowing = false;
                                        }
                                    }, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            popupShowing = false;
                                        }
                                    });
                        }
                    });

                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("BookFragment", ex);
        }
    }

    @Override
    public int getFeedPivotType() {
        // This fragment reports pivot type 0.
        return 0;
    }

    /**
     * Position last reported to onItemSelected, -1 until the first call. A value of 0 or less
     * counts as the header page being visible, both here and in the ticker.
     */
    private int currentPagePosition = -1;

    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int requestType, int feedpivotType) {
        // feedpivotType is not used; the returned value is the client packet id from
        // RequestSender.
        return RequestSender.sendNewsfeedRequest("BookFragment", feedPivot, requestType);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Passes menu visibility to the header together with the current page position, so the
        // header can take both into account.
        ShareHelper.debugLog("BookFragment", "setMenuVisibility " + menuVisible);
        if (feedHeaderAdapter != null) {
            feedHeaderAdapter.updatePageView(menuVisible, currentPagePosition);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Action codes this fragment listens for. They are registered in onCreateView and onResume and
     * removed in onDestroy, and matching packets and local events are routed to onReceivedMessage
     * and onLocalDataReceived.
     */
    private int[] actionIds = {119, 88, 377, 391, 177, 1971, 6007, 6009, 5011, 6016, 2063, 145, 46, 716, 717, 718, 15};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the match map only when it does not exist yet, so match objects already held are
        // kept.
        if (matchesById == null)
            matchesById = Collections.synchronizedMap(new LinkedHashMap<String, Match>());
    }

    /**
     * Tick observer that counts elapsed time. After 35 ticks it re-registers for match updates,
     * and on each tick it posts a header refresh to the UI thread while the fragment is resumed
     * and visible on page 0 or less.
     */
    private class RefreshTicker implements TickObserver {
        private long intervalMillis;
        private long elapsedMillis;
        private Runnable headerTask;

        public RefreshTicker(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        /**
         * Registers with TickScheduler; the header task is created on the first start and reused
         * after that.
         */
        public void start() {
            TickScheduler.start(this);
            if (headerTask == null) {
                headerTask = new HeaderRefreshTask();
            }
        }

        /**
         * Unregisters and sets the elapsed time to zero, so the 35-second count starts over on the
         * next start.
         */
        public void cancel() {
            TickScheduler.removeObserver(this);
            elapsedMillis = 0;
        }

        @Override
        public long getInterval() {
            return intervalMillis;
        }

        @Override
        public void onTick() {
            // Adds a fixed 1000 ms per tick, which matches the 1000 ms interval the field is built
            // with.
            elapsedMillis += 1000; //adding to base elapsed time
            tickAndRefresh();
        }

        private void tickAndRefresh() {
            // Because the counter moves in steps of 1000 from 0, it reaches exactly 35000 on the
            // 35th tick. It then sends the match update registration and starts again, so this
            // equality test fires once every 35 ticks.
            if (elapsedMillis == 35000) {
                RequestSender.forMatchUpdateRegister("BookFragment");
                elapsedMillis = 0;
            }
            if (isResumedAndVisible() && currentPagePosition <= 0) {
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise.
                activity.runOnUiThread(headerTask);
            }
        }

        private class HeaderRefreshTask implements Runnable {

            @Override
            public void run() {
                if (feedHeaderAdapter != null) {
                    feedHeaderAdapter.updateHeaderWithInterval();
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = activity;
        // The listener is registered before any of the requests below are sent, so their responses
        // reach this fragment.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        rootView = inflater.inflate(R.layout.book_fragment, null, false);
        mainLayout = rootView.findViewById(R.id.bookLayoutMainRLayout);

        // The bottom menu is added as a child of the main layout on top of the list. Clipping is
        // turned off so children can draw outside their bounds.
        bottomMenuView = inflater.inflate(R.layout.book_layout_bottom_menu, null, false);
        mainLayout.addView(bottomMenuView);
        mainLayout.setClipChildren(false);
        mainLayout.setClipToPadding(false);
        writePostLayout = bottomMenuView.findViewById(R.id.write_post_LL);
        photoLabLayout = bottomMenuView.findViewById(R.id.photo_lab_RL);
        notificationCountView = bottomMenuView.findViewById(R.id.notification_counter);

        writePostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the own-post composer with the privacy value shown.
                MyBookActivity.startActivityForOwnPost(activity, new PrivacyDTO(25));
            }
        });

        photoLabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping notifications hides the counter and clears the pending flag before
                // opening the notification screen for the current user's table id.
                notificationPending = false;
                notificationCountView.setVisibility(View.GONE);
                NotificationActivity.startNotificationActivity(activity, new UserRoleDto(0, UserHelper.getInstance(App.getContext()).getUserTableId()));
            }
        });

        newStoryHolder = bottomMenuView.findViewById(R.id.bookNewStoryHolder);
        // Pins the new-story pill 10 dp below the top edge, centred horizontally, inside its
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.dpToPx(10);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        newStoryHolder.setLayoutParams(layoutParams);

        newStoryTextView = bottomMenuView.findViewById(R.id.bookNewStoryTextBox);
        // The text stays visible while the whole holder is hidden until updateUIAfterUpdateAddFeed
        // has new stories to show.
        newStoryTextView.setVisibility(View.VISIBLE);
        newStoryHolder.setVisibility(View.GONE);
        bottomMenuBar = bottomMenuView.findViewById(R.id.bottom_menu_bar);

        // The activity must implement DownloadListenerProvider; otherwise this cast throws
        // ClassCastException and the view is not created.
        initBase("BookFragment", this, R.id.bookSwipeRefreshLayout, R.id.bookHomeList,
                ((DownloadListenerProvider) activity).getSimpleDownloadMediaEventListener(), 0, false, 0, 0, this, false,true);
        removeItemDecorator();

        // When no header is returned, the list has no header strip, and the pull-refresh listener
        // and timer below are not set up.
        feedHeaderAdapter = FeedHeaderHolder.getBookFragmentHeader(activity, liveUsers, true);
        if (feedHeaderAdapter != null) {
            feedAdapter.addFeedHeader(feedHeaderAdapter);
        }

        initUploadHeader(inflater);

        // A freshly created view has no pending reload request.
        needsFeedReload = false;
        // A null cache means this is the first view of the process, or onDestroyView cleared it.
        // The saved file is loaded into the new cache and shown, then the server is asked for
        // feeds. useFeedPivot is false, so the first updateUI discards the file data and replaces
        // it with the server result.
        if (SettingsState.feedCacheByKey == null) {
            feedsByStatusId = SettingsState.feedCacheByKey = new HashMap<>();
            try {
                savedFeeds = (ArrayList<HomeFeed>) FileObjectStore.readObject(activity, "savedFeed");
                useFeedPivot = false;
                if (savedFeeds != null) {
                    for (HomeFeed feed : savedFeeds) {
                        SettingsState.feedCacheByKey.put(feed.getStatusId(), feed);
                    }
                    showBookFeeds();
                    // Showing file data is not counted as a change, so onStop will not write the
                    // same feeds back.
                    feedChanged = false;
                }
            } catch (Exception ex) {
                ShareHelper.printStackTrace("BookFragment", ex);
            }

            try {
                // When offline, a toast is shown and the flag stays false so onVisible calls
                // sendFeedReq. That call sends a request only when the cache is empty; for
                // example, after 20 feeds were restored from the file it sends nothing unless
                // needsFeedReload is set.
                if (!NetworkUtils.isConnectedToInternet(getContext())) {
                    noNetworkToast();
                    feedRequestPending = false;
                } else {
                    feedRequestPending = true;
                    // The first page is requested from the minimum pivot with request type 2.
                    FeedPivot feedPivot = FeedPivot.getMinPivot();
                    sendProperFeedRequest(feedPivot, 2);
                }
            } catch (Exception e) {

            }
        } else {
            // The view was recreated while the static cache was still alive, so the cache is
            // reused. An empty cache triggers a new request, and a filled cache is shown without
            // one.
            feedsByStatusId = SettingsState.feedCacheByKey;
            if (SettingsState.feedCacheByKey.size() == 0) {
                try {
                    feedRequestPending = true;
                    FeedPivot feedPivot = FeedPivot.getMinPivot();
                    sendProperFeedRequest(feedPivot, 2);
                } catch (Exception e) {

                }
            } else {
                feedRequestPending = false;
                showBookFeeds();
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with the first visible position at or above the header
                // count, the top of the feed is on screen, so new stories are cleared without
                // scrolling.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem <= feedAdapter.getFeedHeadersCount()) {
                    if (newStoryCount > 0) {
                        resetNewStory(false);
                    }
                }
            }
        });
        newStoryHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the pill clears the count and jumps to the top of the list.
                resetNewStory(true);
            }
        });

        if (feedHeaderAdapter != null) {
            setChildOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        // pullRefreshTimer is created in createRefreshTimer, called just after this
                        // listener is set. Both happen only when feedHeaderAdapter exists, so the
                        // timer exists whenever this listener can run.
                        pullRefreshTimer.start();
                        // Pull refresh clears the slider rows and sends the feature, monetization,
                        // banner, floating menu and home message requests; this listener itself
                        // sends no feed request. The ticker is stopped and starts again when an
                        // action 46 response arrives or on the next onVisible.
                        hodgePodgeRows.clear();
                        RequestSender.moreFeatureRequest("BookFragment", 401);
                        RequestSender.getMonetizationList("BookFragment");
                        // Stores the new packet id, so only the response to this request is
                        // accepted in case 145.
                        bannerRequestId = RequestSender.sendHomeFeedBannerSettings();
                        refreshTicker.cancel();
                        RequestSender.forFloatingHeaderMenu();
                        sendHomeMessageRequest();
                    }
                }
            });
            createRefreshTimer();
        }

        // These three requests are sent on every view creation, whether or not a header exists.
        bannerRequestId = RequestSender.sendHomeFeedBannerSettings();
        RequestSender.forFloatingHeaderMenu();
        sendHomeMessageRequest();
        return rootView;
    }

    private void createRefreshTimer(){
        // 15-second countdown with a 5-second tick interval; onTick does nothing, so only onFinish
        // has an effect.
        pullRefreshTimer = new CountDownTimer(15000L, 5000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Clears the refresh spinner and packet sequences when the timeout ends, even if
                // no response has come.
                swipeRefresh.setRefreshing(false);
                footerSequence.resetSequencesWithPacketId();
                pendingRequestSequence.resetSequencesWithPacketId();
            }
        };
    }

    private void initUploadHeader(LayoutInflater inflater) {
        // The upload header is inflated once and reused. The visibility of its progress bar is the
        // state updateUploadProgress uses to tell whether the header is already in the list.
        uploadHeaderView = inflater.inflate(R.layout.upload_media_header_view, null, false);
        uploadStatusText = uploadHeaderView.findViewById(R.id.upload_media_header_view_TV);
        uploadProgressBar = uploadHeaderView.findViewById(R.id.upload_media_header_view_PB);
        uploadHeader = new HeaderViewItem(uploadHeaderView);
        uploadProgressBar.setVisibility(View.GONE);
        uploadHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header removes it only while no upload is running, for example to
                // dismiss an "Upload failed" message.
                if (uploadProgressBar.getVisibility() != View.VISIBLE) {
                    feedAdapter.removeFeedHeader(uploadHeader);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Header data is cleared, the ticker is cancelled and the listeners are removed before the
        // base class tears down.
        if (feedHeaderAdapter != null) {
            feedHeaderAdapter.removeHodgePodgeLayoutWithData();
        }
        if (refreshTicker != null) {
            refreshTicker.cancel();
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Listeners are registered again on every resume, and the notification state is
            // updated; exceptions here are ignored.
            PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
            updateNotificationCount();
        } catch (Exception e) {

        }
    }


    @Override
    public void onInvisible() {
        // While another page is shown, the header is told it is hidden and the ticker stops, so
        // neither header refresh nor match registration runs.
        if (feedHeaderAdapter != null) {
            feedHeaderAdapter.setFragmentVisibility(false);
        }
        if (refreshTicker != null) {
            refreshTicker.cancel();
        }
    }

    @Override
    public void onVisible() {
        if (feedHeaderAdapter != null) {
            feedHeaderAdapter.setFragmentVisibility(true);
        }
        // The first onVisible after onCreateView has sent a request is skipped. Clearing the flag
        // makes every later onVisible call sendFeedReq, which does nothing unless the cache is
        // empty or a reload was flagged.
        if (!feedRequestPending) {
            sendFeedReq();
        }
        feedRequestPending = false;
        if (feedHeaderAdapter != null && !headerShown) {
            headerShown = true;
        }
        updateNotificationCount();
        if (refreshTicker != null) {
            refreshTicker.start();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the shared static cache, so the next onCreateView restores from the saved file
        // and asks the server again.
        SettingsState.feedCacheByKey = null;
        super.onDestroyView();
    }

    public void sendFeedReq() {
        // A missing or empty cache leads to a plain request of type 2.
        if (SettingsState.feedCacheByKey == null || SettingsState.feedCacheByKey.size() == 0) {
            sendProperFeedRequest(2);
        } else if (needsFeedReload) {
            // A forced reload resets the scroll pivots and clears useFeedPivot, so the next
            // updateUI replaces the whole cache. It then scrolls to the top and repeats the
            // banner, floating menu and home message requests.
            reInitScrollPivots();
            useFeedPivot = false;
            sendProperFeedRequest(2);
            needsFeedReload = false;
            resetNewStory(true);
            bannerRequestId = RequestSender.sendHomeFeedBannerSettings();
            RequestSender.forFloatingHeaderMenu();
            sendHomeMessageRequest();
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object objects) {
        boolean defaultActionConsumption = false;
        switch (action) {
            case 1971:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list's top padding is set to the header height from ActionBarUtils;
                        // the list is disabled while the padding changes.
                        recyclerView.setEnabled(false);
                        recyclerView.setPadding(0, ActionBarUtils.getTotalHeaderViewHeightWithoutOfflinePanel(activity), 0, 0);
                        recyclerView.setEnabled(true);
                    }
                });
                break;
            case 6009:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (feedHeaderAdapter != null) {
                            // After a profile image change, the header is updated and the whole
                            // list is redrawn.
                            feedHeaderAdapter.changeProfileImageWorks();
                        }
                        feedAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case 6016:
                try {
                    if (feedHeaderAdapter != null) {
                        // The payload must be a JSONObject; any other type throws and is logged by
                        // the catch below. The id is compared as a string against
                        // removedLiveUserIds and as a long against liveUsers.
                        long liveUserId = ((JSONObject) objects).optLong("utId");
                        String utId = String.valueOf(liveUserId);
                        if (removedLiveUserIds.contains(utId)) {
                            ShareHelper.errorLog("BookFragment", " remove at position Book " + utId);
                            removedLiveUserIds.remove(utId);
                            for (int pos = 0; pos < liveUsers.size(); pos++) {
                                if (liveUserId == liveUsers.get(pos).getUtId()) {
                                    LiveStreamingUserDTO removedLiveUser = liveUsers.get(pos);
                                    // Only the first user with that id is removed; the loop stops
                                    // right after posting the header notification.
                                    liveUsers.remove(removedLiveUser);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            feedHeaderAdapter.notifyHomeFeedHeaderLiveAdapterWithDataRemove(removedLiveUser);
                                        }
                                    });
                                    break;

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog("BookFragment", "onLocalDataReceived " + e.getMessage());
                }
                break;
            case 6006:
                if (objects instanceof HomeFeed) {
                    final HomeFeed feedItem = (HomeFeed) objects;
                    // A HomeFeed is merged as a new story only when its wall owner is the current
                    // user or one of their pages, or when it has sharers.
                    if (UserHelper.getInstance(activity).isMySelfOrPage(feedItem.getWallOwner().getUserTableId()) || (feedItem.getWhoshared() != null && feedItem.getWhoshared().size() > 0)) {
                        final ArrayList<HomeFeed> feedItems = new ArrayList<>();
                        feedItems.add(feedItem);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUIAfterUpdateAddFeed(feedItems);
                            }
                        });
                    }
                }
                break;
            case 6007:
                // Flags a full reload for the next sendFeedReq and drops any pending popup.
                needsFeedReload = true;
                popupMessage = null;
                break;
            case 5011:
                // The payload is cast to MediaUploadProgressInfo, and the views are updated on the
                // UI thread.
                final MediaUploadProgressInfo progressInfo = (MediaUploadProgressInfo) objects;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUploadProgress(progressInfo);
                    }
                });
                break;
            default:
                defaultActionConsumption = true;
                break;
        }
        if (defaultActionConsumption) {
            super.onLocalDataReceived(action, objects);
        }
    }

    /**
     * While an upload runs, shows its percentage and progress. For example, 30 of 120 gives 25 and
     * the text "Media Upload Ongoing 25%". A max of 0 gives percent 0 and no percentage text. The
     * header is added once, when the bar first becomes visible. When the upload ends the bar is
     * hidden; on success the header is removed, and on failure it stays with "Upload failed" until
     * tapped.
     */
    private void updateUploadProgress(MediaUploadProgressInfo progressInfo) {
        if (progressInfo.isUploadOngoing()) {
            // The float cast avoids integer division; with plain ints, 30 / 120 would be 0 before
            // multiplying by 100.
            int progressPercent = progressInfo.getMaxProgress() == 0 ? 0 : (int) ((float) progressInfo.getUploadedProgress() / progressInfo.getMaxProgress() * 100);
            uploadStatusText.setText("Media Upload Ongoing " + ((progressInfo.getMaxProgress() == 0) ? "" : (progressPercent + "%")));
            uploadProgressBar.setMax(progressInfo.getMaxProgress());
            uploadProgressBar.setProgress(progressInfo.getUploadedProgress());
            if (uploadProgressBar.getVisibility() != View.VISIBLE) {
                uploadProgressBar.setVisibility(View.VISIBLE);
                feedAdapter.addFeedHeader(uploadHeader);
            }
        } else {
            uploadProgressBar.setVisibility(View.GONE);
            if (progressInfo.isUploadSucceed()) {
                uploadStatusText.setText("Upload Succeed");
                feedAdapter.removeFeedHeader(uploadHeader);
            } else {
                uploadStatusText.setText("Upload failed");
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        boolean defaultConsumption = false;
        try {
            // Shared by the feed cases and captured by their UI runnables.
            final ArrayList<HomeFeed> feedItems = new ArrayList<>();
            JSONObject objects = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 15:
                    try {
                        // A missing success key throws and is caught here. Missing text fields
                        // become "" through optString. The referral start time is stored whether
                        // or not the popup succeeded.
                        boolean success = objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS);
                        if (success) {
                            popupMessage = new PopupInfo();
                            popupMessage.setBtnText(objects.optString("btnTxt", ""));
                            popupMessage.setMessage(objects.optString("mg", ""));
                            popupMessage.setTitle(objects.optString("ttl", ""));
                            popupMessage.setUrl(objects.optString("url", ""));
                            showPopupDialog();
                        } else {
                            popupMessage = null;
                        }

                        if (objects.has("rfrStTm")) {
                            PrefsManager.putLong("referStartTime", objects.optLong("rfrStTm"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 88:
                    ShareHelper.errorLog("BookFragment", "Newsfeed response comes here..");
                    if (objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS)) {
                        // scale defaults to 2 when absent. Scale 1 goes through refreshSequence
                        // and any other value through footerSequence.
                        int scale = objects.optInt(ApiKeys.SCALE, 2);
                        // Feeds are parsed only when a sequence string is present; otherwise only
                        // the rc check below applies.
                        if (!TextUtils.isEmpty(objects.optString(ApiKeys.FRAGMENT_SEQUENCE, ""))) {
                            JSONArray feeds = objects.getJSONArray(ApiKeys.NEWS_FEED_LIST);
                            for (int i = 0; i < feeds.length(); i++) {
                                JSONObject feedJSON = feeds.getJSONObject(i);
                                HomeFeed feedItem = FeedParser.getFeedFromJson("BookFragment", feedJSON);
                                // The pivot uses the feed's UUID, or the first sharer's UUID for a
                                // shared item. When parsing fails, the status id is read straight
                                // from the JSON, so the pivot still moves past entries that cannot
                                // be shown.
                                UUID uuid;
                                if (feedItem != null) {
                                    uuid = feedItem.getStUUID();
                                    if (feedItem.getWhoshared() != null && feedItem.getWhoshared().size() > 0) {
                                        uuid = feedItem.getWhoshared().get(0).getStUUID();
                                    }
                                    feedItems.add(feedItem);
                                } else {
                                    uuid = FeedParser.getStatusIdOnlyFromJson("BookFragment", feedJSON);
                                }

                                if (uuid != null) {
                                    setFallBackFeedPivot(uuid);
                                }
                            }


                            // The client packet id, sequence string and reference UUID are passed
                            // to the matching sequence tracker; when npuuid is absent, an error is
                            // logged and 0L is used instead.
                            if (objects.has("npuuid")) {
                                UUID refUUID = UUID.fromString(objects.getString("npuuid"));
                                if (scale == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), objects.getString(ApiKeys.FRAGMENT_SEQUENCE), refUUID);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), objects.getString(ApiKeys.FRAGMENT_SEQUENCE), refUUID);
                                }
                            } else {
                                ShareHelper.errorLog("BookFragment", "missing npuuid at action " + action);
                                if (scale == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), objects.getString(ApiKeys.FRAGMENT_SEQUENCE), 0L);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), objects.getString(ApiKeys.FRAGMENT_SEQUENCE), 0L);
                                }
                            }

                            // Stops the refresh spinner, hides footers and merges the parsed feeds
                            // on the UI thread, using the same scale that picked the sequence
                            // tracker.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        updateUI(feedItems, scale);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace("BookFragment", e);
                                    }
                                }
                            });
                        }
                        // rc 18 is checked even after a successful page. Scale 2 shows the
                        // no-more-data state, and scale 1 only completes the refresh.
                        if (objects.has("rc") && objects.getInt("rc") == 18) {
                            if (scale == 2) {
                                updateUIOnNoMoreData();
                            } else if (scale == 1) {
                                updateUIWithCallOnrefreshComplete();
                            }
                        }

                    } else {
                        // On failure, the refresh sequence is marked failed when this packet
                        // belongs to it. rc 18 shows the no-more-feed footer. Any other code marks
                        // the footer sequence failed if it matches, shows the server's "mg" text
                        // as a toast when present, and hides the footers.
                        if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                            refreshSequence.setSuccessFalse();
                        }
                        if (objects.has("rc") && objects.getInt("rc") == 18) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showNoMoreFeedFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.setSuccessFalse();
                            }
                            String mg = "";
                            if (objects.has("mg")) {
                                mg = objects.getString("mg");
                            }
                            if (mg.length() > 0) {
                                runOnUiToast(mg);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideAllFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 377:
                case 391:
                    // Runs only while the fragment is attached. For 391, the parsed item is the
                    // sharer: its shared feed becomes the list entry, with whoshared set to a
                    // one-item list holding the sharer.
                    if (isAdded()) {
                        boolean success = objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS);
                        if (success) {
                            HomeFeed feedItem = FeedParser.getFeedFromJsonUpdate("BookFragment", objects);
                            if (feedItem != null) {
                                if (action == 391) {
                                    HomeFeed sharedFeed = feedItem.getSharedFeed();
                                    ArrayList<HomeFeed> sharedFeedItems = new ArrayList<>();
                                    sharedFeedItems.add(feedItem);
                                    sharedFeed.setWhoshared(sharedFeedItems);
                                    feedItems.add(sharedFeed);
                                } else {
                                    feedItems.add(feedItem);
                                }
                            }
                            // Posted even when parsing returned null; updateUIAfterUpdateAddFeed
                            // then receives an empty list and changes nothing.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIAfterUpdateAddFeed(feedItems);
                                }
                            });
                        }
                    }
                    break;
                case 177:
                    if (isAdded()) {
                        boolean success = objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS);
                        if (success) {
                            // Only a status added by the current user, matched on user table id,
                            // is merged.
                            long uid = objects.getLong("utId");
                            UserHelper userHelper = UserHelper.getInstance(activity);
                            if (uid == userHelper.getUserTableId()) {
                                HomeFeed feedItem = FeedParser.getFeedFromJsonAddStatusType1("BookFragment", objects);
                                if (feedItem != null) {
                                    feedItems.add(feedItem);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUIAfterUpdateAddFeed(feedItems);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
                case 46:
                    try {
                        boolean isSuccess = objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS);
                        if (isSuccess) {
                            // A non-empty update url is stored. Entries of type 12 in "lst" have
                            // their url broadcast locally as action 6019. The header menu and
                            // slider data are then set on the UI thread, and the ticker starts.
                            String udtUrl = objects.optString("udtUrl", "");
                            if (TextUtils.isEmpty(udtUrl) == false) {
                                ServerUrls.setAppUpdateUrl(udtUrl);
                            }
                            final MenuConfig menuConfig = HodgePodgeItem.convertJsonToData(objects, "lst", 1);
                            TreeMap hodgePodgeItemTreeMap = (TreeMap) menuConfig.getHodgePodgeItemMap();
                            final ArrayList<HodgePodgeItem> hodgeList = new ArrayList<>(hodgePodgeItemTreeMap.values());
                            JSONArray dataArray;
                            try {
                                dataArray = objects.getJSONArray("lst");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    // A missing "type" or "data" throws into the inner catch,
                                    // which stops the loop but lets the rest of this case
                                    // continue.
                                    if (obj.getInt("type") == 12) {
                                        JSONObject infoObj = obj.getJSONObject("data");
                                        String accountInfoUrl = infoObj.getString("url");
                                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(6019, accountInfoUrl);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (hodgePodgeItemTreeMap != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (feedHeaderAdapter != null) {
                                            feedHeaderAdapter.addWriteStatusOrLiveChannelHeader(menuConfig);
                                            feedHeaderAdapter.addHodgePodgeHeaderData(hodgeList);
                                            refreshTicker.start();
                                        }

                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("BookFragment", e.toString());
                    }
                    break;
                case 145:
                    try {
                        // Only the response to the latest banner request with success is parsed. A
                        // non-zero banner location returns from the whole method, so the base
                        // class is not called either.
                        if (bannerRequestId.equalsIgnoreCase(packet.getClientPacketID()) && objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS)) {
                            int bnrLctn = objects.optInt("bnrLctn", 0);
                            if (bnrLctn != 0) {
                                return;
                            }
                            // Each inner array of "lstofLst" becomes one row, and invalid types
                            // are skipped. Type 2 items expand to one item per live user, type 5
                            // to one per match and type 6 to one per stream entry; any other valid
                            // type is added as it is. The order comes from the user or entry
                            // unless it is -1, in which case the parent's order is used.
                            if (objects.has("lstofLst")) {
                                hodgePodgeRows = new ArrayList<>();
                                FeedHeaderItem feedHeaderItemFromJson;
                                JSONArray itemArrays = objects.optJSONArray("lstofLst");
                                if (itemArrays != null && itemArrays.length() > 0) {
                                    for (int j = 0; j < itemArrays.length(); j++) {
                                        headerItems = new ArrayList<>();
                                        JSONArray dataArrays = itemArrays.optJSONArray(j);
                                        if (dataArrays != null && dataArrays.length() > 0) {
                                            for (int i = 0; i < dataArrays.length(); i++) {
                                                JSONObject jsonObject = dataArrays.getJSONObject(i);
                                                feedHeaderItemFromJson = FeedHeaderItem.getfeedheaderitemfromjson(jsonObject);
                                                if (FeedHeaderItem.isValidType(feedHeaderItemFromJson.getType())) {
                                                    FeedHeaderItem itemToAdd = null;
                                                    if (feedHeaderItemFromJson.getType() == 2 && feedHeaderItemFromJson.getLiveStreamingUserDTOs() != null) {
                                                        for (int k = 0; k < feedHeaderItemFromJson.getLiveStreamingUserDTOs().size(); k++) {
                                                            LiveStreamingUserDTO liveStreamingUserDTO = feedHeaderItemFromJson.getLiveStreamingUserDTOs().get(k);
                                                            itemToAdd = new FeedHeaderItem();
                                                            itemToAdd.setType(feedHeaderItemFromJson.getType());
                                                            if (liveStreamingUserDTO.getOrder() != -1) {
                                                                itemToAdd.setOrder(liveStreamingUserDTO.getOrder());
                                                            } else {
                                                                itemToAdd.setOrder(feedHeaderItemFromJson.getOrder());
                                                            }
                                                            itemToAdd.setShouldDisplayInFloatingMenu(feedHeaderItemFromJson.isShouldDisplayInFloatingMenu());
                                                            itemToAdd.setShouldDisplayInList(feedHeaderItemFromJson.isShouldDisplayInList());
                                                            itemToAdd.setLiveStreamDTO(liveStreamingUserDTO);
                                                            itemToAdd.setHomeSlider(true);
                                                            headerItems.add(itemToAdd);
                                                        }
                                                    } else if (feedHeaderItemFromJson.getType() == 5 && feedHeaderItemFromJson.getMatches() != null && feedHeaderItemFromJson.getMatches().size() > 0) {
                                                        // Cleared each time a type 5 item is met, so
                                                        // afterwards the map holds only the matches of the
                                                        // last such item. A repeated id within that item
                                                        // updates the stored Match, and every row item
                                                        // points to that one object.
                                                        matchesById.clear();
                                                        for (int k = 0; k < feedHeaderItemFromJson.getMatches().size(); k++) {
                                                            Match match = feedHeaderItemFromJson.getMatches().get(k);
                                                            itemToAdd = new FeedHeaderItem();
                                                            itemToAdd.setType(feedHeaderItemFromJson.getType());
                                                            itemToAdd.setOrder(feedHeaderItemFromJson.getOrder());
                                                            itemToAdd.setShouldDisplayInFloatingMenu(feedHeaderItemFromJson.isShouldDisplayInFloatingMenu());
                                                            itemToAdd.setShouldDisplayInList(feedHeaderItemFromJson.isShouldDisplayInList());
                                                            if (matchesById.containsKey(match.getId()) == false) {
                                                                matchesById.put(match.getId(), match);
                                                                itemToAdd.setMatch(match);
                                                            } else {
                                                                Match existing = matchesById.get(match.getId());
                                                                existing.updateMatch(match);
                                                                itemToAdd.setMatch(existing);
                                                            }
                                                            itemToAdd.setHomeSlider(true);
                                                            headerItems.add(itemToAdd);
                                                        }
                                                    } else if (feedHeaderItemFromJson.getType() == 6 && feedHeaderItemFromJson.getLiveToChannelDtos() != null) {
                                                        for (int k = 0; k < feedHeaderItemFromJson.getLiveToChannelDtos().size(); k++) {
                                                            StreamEntry streamEntry = feedHeaderItemFromJson.getLiveToChannelDtos().get(k);
                                                            itemToAdd = new FeedHeaderItem();
                                                            itemToAdd.setType(feedHeaderItemFromJson.getType());
                                                            if (streamEntry.getDisplayOrder() != -1) {
                                                                itemToAdd.setOrder(streamEntry.getDisplayOrder());
                                                            } else {
                                                                itemToAdd.setOrder(feedHeaderItemFromJson.getOrder());
                                                            }
                                                            itemToAdd.setShouldDisplayInFloatingMenu(feedHeaderItemFromJson.isShouldDisplayInFloatingMenu());
                                                            itemToAdd.setShouldDisplayInList(feedHeaderItemFromJson.isShouldDisplayInList());
                                                            itemToAdd.setLiveToChannelDTO(streamEntry);
                                                            itemToAdd.setHomeSlider(true);
                                                            headerItems.add(itemToAdd);
                                                        }
                                                    } else {
                                                        itemToAdd = feedHeaderItemFromJson;
                                                        itemToAdd.setHomeSlider(true);
                                                        headerItems.add(itemToAdd);
                                                    }


                                                }

                                            }
                                        }
                                        // Sorts by order, ascending; Collections.sort is stable,
                                        // so items with equal order keep their server order. For
                                        // example, orders 3, 1, 1 become 1, 1, 3.
                                        Collections.sort(headerItems, new Comparator<FeedHeaderItem>() {
                                            @Override
                                            public int compare(FeedHeaderItem feedHeaderItem1, FeedHeaderItem feedHeaderItem2) {
                                                if (feedHeaderItem1.getOrder() > feedHeaderItem2.getOrder()) {
                                                    return 1;
                                                } else if (feedHeaderItem1.getOrder() < feedHeaderItem2.getOrder()) {
                                                    return -1;
                                                }
                                                return 0;
                                            }
                                        });
                                        ShareHelper.debugLog("BookFragment", "feedHeaderItemArrayList size " + headerItems.size());
                                        // A row is added even when its inner array was null or
                                        // empty, in which case it is an empty list.
                                        hodgePodgeRows.add(headerItems);
                                    }

                                    // Runs only when "lstofLst" had at least one row. The old
                                    // slider data is removed before the new rows are added, so
                                    // rows are not stacked on top of earlier ones.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (feedHeaderAdapter != null) {
                                                feedHeaderAdapter.removeHodgePodgeLayoutWithData();
                                            }
                                            addHodgePodgeRows(hodgePodgeRows);
                                        }
                                    });

                                }

                            } else {
                                // A successful response without "lstofLst" removes the feed
                                // headers.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (feedHeaderAdapter != null) {
                                            feedHeaderAdapter.removeFeedHeaders();
                                        }
                                    }
                                });
                            }
                        } else {
                            // In the failure branch only rc 304 removes the headers; other codes
                            // leave the header as it was.
                            final int reason = objects.optInt("rc");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (feedHeaderAdapter != null) {
                                        if (reason == 304) {
                                            feedHeaderAdapter.removeFeedHeaders();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("BookFragment", e.toString());
                    }
                    break;
                case 716:
                    try {
                        boolean success = objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS);
                        if (success) {
                            // For each update, a known match is parsed into the shared Match, and
                            // every type 5 row item with that id is pushed to the header. An
                            // unknown non-empty id triggers a new banner request so the match can
                            // be loaded.
                            JSONArray mtUpdates = objects.getJSONArray("mtUpdates");
                            for (int i = 0; i < mtUpdates.length(); i++) {
                                JSONObject updateObj = mtUpdates.getJSONObject(i);
                                String matchID = updateObj.optString("matchID");
                                if (matchesById.containsKey(matchID)) {
                                    Match match = matchesById.get(matchID);
                                    SportApiParser.parseUpdateMatch("BookFragment",match, updateObj);
                                    for (int j = 0; j < hodgePodgeRows.size(); j++) {
                                        for (int k = 0; k < hodgePodgeRows.get(j).size(); k++) {
                                            FeedHeaderItem item = hodgePodgeRows.get(j).get(k);
                                            if (item.getType() == 5 && item.getMatch().getId().equals(match.getId())) {
                                                item.setMatch(match);
                                                final FeedHeaderItem finalItem = item;
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (feedHeaderAdapter != null)
                                                            feedHeaderAdapter.updateMatchInfo(finalItem);
                                                    }
                                                });

                                            }
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(matchID))
                                        bannerRequestId = RequestSender.sendHomeFeedBannerSettings();
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("BookFragment", e.toString());
                    }
                    break;
                case 717:
                    try {
                        boolean success = objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS);
                        if (success) {
                            // getString throws when an entry has no matchID; the catch then ends
                            // the whole case, and later entries are not processed.
                            JSONArray jsonArray = objects.getJSONArray("sttsList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject updateObj = jsonArray.getJSONObject(i);
                                    String matchID = updateObj.getString("matchID");
                                    if (!TextUtils.isEmpty(matchID) && matchesById.containsKey(matchID)) {
                                        Match match = matchesById.get(matchID);
                                        SportApiParser.parseUpdateMatchStatus(match, updateObj);
                                        for (int j = 0; j < hodgePodgeRows.size(); j++) {
                                            for (int k = 0; k < hodgePodgeRows.get(j).size(); k++) {
                                                FeedHeaderItem item = hodgePodgeRows.get(j).get(k);
                                                if (item.getType() == 5 && item.getMatch().getId().equals(match.getId())) {
                                                    item.setMatch(match);
                                                    final FeedHeaderItem finalItem = item;
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (feedHeaderAdapter != null)
                                                                feedHeaderAdapter.updateMatchInfo(finalItem);
                                                        }
                                                    });

                                                }
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(matchID))
                                            bannerRequestId = RequestSender.sendHomeFeedBannerSettings();
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        ShareHelper.printStackTrace("BookFragment", e);
                    }
                    break;
                case 718:
                    try {
                        boolean success = objects.getBoolean(ApiKeys.FRAGMENT_SUCCESS);
                        if (success) {
                            // Toss info is set only when the match has none yet, so the first toss
                            // received is kept. The break leaves only the inner loop, so at most
                            // the first matching item in each row is updated.
                            String matchID = objects.getString("matchID");
                            if (!TextUtils.isEmpty(matchID) && matchesById.containsKey(matchID)) {
                                Match match = matchesById.get(matchID);
                                TossDecision tossDecision = SportApiParser.parseTossInfo(objects);
                                if (tossDecision != null && match.getTossInfo() == null) {
                                    match.setTossInfo(tossDecision);
                                    for (int j = 0; j < hodgePodgeRows.size(); j++) {
                                        for (int k = 0; k < hodgePodgeRows.get(j).size(); k++) {
                                            FeedHeaderItem item = hodgePodgeRows.get(j).get(k);
                                            if (item.getType() == 5 && item.getMatch().getId().equals(match.getId())) {
                                                item.setMatch(match);
                                                final FeedHeaderItem finalItem = item;
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (feedHeaderAdapter != null)
                                                            feedHeaderAdapter.updateMatchInfo(finalItem);
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("BookFragment", e);
                    }
                    break;
                case 2063:
                    // Consumed without any action, so it is not passed to the base class.
                    break;


                default:
                    defaultConsumption = true;
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("BookFragment", e);
        }
        if (defaultConsumption) {
            super.onReceivedMessage(packet);
        }
    }

    /**
     * Null or empty row lists are ignored.
     */
    private void addHodgePodgeRows(ArrayList<ArrayList<FeedHeaderItem>> feedHeaderItemArrayList) {
        if (feedHeaderItemArrayList != null && feedHeaderItemArrayList.size() > 0) {
            feedHeaderAdapter.addHodgePodgePagerItem(feedHeaderItemArrayList);
        }
    }


    @Override
    public void onStop() {
        ShareHelper.errorLog("BookFragment", "onStop called");
        // Writes feeds to the file only when something was added since the last save or restore.
        if (feedChanged) {
            ShareHelper.errorLog("BookFragment", "onStop feedSaved");
            saveFeedData();
            feedChanged = false;
        }
        super.onStop();
    }

    /**
     * Collects the first 20 list entries of base type 1, in adapter order, and writes them under
     * "savedFeed", the key onCreateView reads. For example, a list of 5 headers and 30 feeds stops
     * at the 20th feed. Nothing is written when no such entries exist, and errors are logged.
     */
    public void saveFeedData() {
        try {
            if (feedAdapter.getFeedItem() != null && feedAdapter.getFeedItem().size() > 0) {
                savedFeeds = new ArrayList<>();
                for (FeedListItem feedListItem : feedAdapter.getFeedItem()) {
                    if (feedListItem.getItemBaseType() == 1) {
                        savedFeeds.add((HomeFeed) feedListItem);
                        if (savedFeeds.size() == 20) {
                            break;
                        }
                    }
                }

                if (savedFeeds.size() > 0) {
                    FileObjectStore.saveObject(activity, savedFeeds, "savedFeed");
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("BookFragment", ex);
        }
    }

    /**
     * Rebuilds the whole list from the cache, sorted with FeedTimeComparator, and re-creates the
     * sharer index from scratch. It locks on the fragment, the same lock as updateUI and
     * updateUIAfterUpdateAddFeed.
     */
    public synchronized void showBookFeeds() {
        ArrayList<HomeFeed> sortedFeedList = new ArrayList<HomeFeed>();
        sharedFeedsByStatusId = new HashMap<>();
        for (String key : SettingsState.feedCacheByKey.keySet()) {
            HomeFeed feedItem = SettingsState.feedCacheByKey.get(key);
            sortedFeedList.add(feedItem);
            if (feedItem.getWhoshared() != null && feedItem.getWhoshared().size() > 0) {
                for (HomeFeed sharedItem : feedItem.getWhoshared()) {
                    sharedFeedsByStatusId.put(sharedItem.getStatusId(), sharedItem);
                }
            }
        }

        Collections.sort(sortedFeedList, new HomeFeed.FeedTimeComparator());
        feedAdapter.setFeedData(sortedFeedList);
        feedAdapter.notifyDataSetChanged();
    }

    public void updateNotificationCount() {
        // Only clears the pending flag.
        if (notificationPending) {
            notificationPending = false;
        }
    }

    @Override
    public synchronized void updateUI(ArrayList<HomeFeed> feedItems, int request) {
        if (!useFeedPivot) {
            useFeedPivot = true;
            feedsByStatusId = SettingsState.feedCacheByKey = new HashMap<>();
            feedAdapter.setFeedData(null);
            feedAdapter.notifyDataSetChanged();
        } else if (SettingsState.feedCacheByKey == null) {
            feedsByStatusId = SettingsState.feedCacheByKey = new HashMap<>();
            feedAdapter.setFeedData(null);
            feedAdapter.notifyDataSetChanged();
        }
        int feedListSize = feedItems.size();
        boolean anyFeedAdded = false;

        // Tracks the smallest insert position; for example, inserts at 4, 2 and 7 leave 2.
        // MAX_VALUE means nothing was inserted.
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < feedListSize; i++) {
            HomeFeed feedItem = feedItems.get(i);
            // A status id repeated within one response is inserted once and then updated from its
            // later copies.
            if (!SettingsState.feedCacheByKey.containsKey(feedItem.getStatusId())) {
                SettingsState.feedCacheByKey.put(feedItem.getStatusId(), feedItem);
                int position = feedAdapter.addFeedItemWithNotifyWithoutSort(feedItem, request);
                if (position < minPosition) {
                    minPosition = position;
                }
                anyFeedAdded = true;
            } else {
                HomeFeed cachedFeed = SettingsState.feedCacheByKey.get(feedItem.getStatusId());
                if (cachedFeed.getWhoshared() != null && cachedFeed.getWhoshared().size() > 0) {
                    cachedFeed.updateChangeableFeedVars(feedItem, 1);
                } else {
                    cachedFeed.updateChangeableFeedVars(feedItem, 0);
                }
                feedAdapter.notifySpecificHomeFeed(feedItem.getStatusId());
                feedItem = cachedFeed;
            }
            if (feedItem.getWhoshared() != null && feedItem.getWhoshared().size() > 0 && sharedFeedsByStatusId != null) {
                for (HomeFeed sharedItem : feedItem.getWhoshared()) {
                    sharedFeedsByStatusId.put(sharedItem.getStatusId(), sharedItem);
                }
            }
        }

        if (anyFeedAdded) {
            feedChanged = true;
        }
        if (minPosition != Integer.MAX_VALUE) {
            // Scroll correction uses only the highest insert point of the page.
            updateScrollPositionIfPositionInUp(minPosition);
        }

    }

    @Override
    public void onItemSelected(int position) {
        if (feedHeaderAdapter != null) {
            if (currentPagePosition != position) {
                currentPagePosition = position;
                boolean isVisible = currentPagePosition <= 0;
                feedHeaderAdapter.updatePageView(isVisible, currentPagePosition);
                ShareHelper.errorLog("BookFragment", " onItemSelected ItemPosition " + currentPagePosition + " isVisible " + isVisible);
            }


        }
    }

    @Override
    public boolean onSelectedTabClicked() {
        ShareHelper.debugLog("BookFragment", "onSelectedTabClicked");
        if (recyclerView != null) {
            ShareHelper.debugLog("BookFragment", "onSelectedTabClicked scroll");
            resetNewStory(true);
        }
        return true;
    }

    /**
     * Merges single posts at the top as new stories. An older live-link feed from the same user is
     * removed from the list and both maps first. A new id is inserted with request 1 and counted
     * in newStoryCount. A cached id has its sharers removed from the map, is updated with mode 0,
     * and then gets sharers re-added from the incoming item.
     */
    public synchronized void updateUIAfterUpdateAddFeed(ArrayList<HomeFeed> feedItems) {
        ShareHelper.debugLog("BookFragment","updateUIAfterUpdateAddFeed");
        if (SettingsState.feedCacheByKey == null) {
            feedsByStatusId = SettingsState.feedCacheByKey = new HashMap<>();
            feedAdapter.setFeedData(null);
            feedAdapter.notifyDataSetChanged();
        }
        int feedListSize = feedItems.size();
        boolean anyFeedAdded = false;
        for (int i = 0; i < feedListSize; i++) {
            HomeFeed feedItem = feedItems.get(i);

            //checking live to profile type feed to remove rows for removing immediately.
            String removedFeedId = feedAdapter.findSameLiveLinkTypeFeedOfSameUserAndRemove(feedItem);
            if (removedFeedId != null) {
                SettingsState.feedCacheByKey.remove(removedFeedId);
                feedsByStatusId.remove(removedFeedId);
            }

            if (!SettingsState.feedCacheByKey.containsKey(feedItem.getStatusId())) {
                SettingsState.feedCacheByKey.put(feedItem.getStatusId(), feedItem);
                feedAdapter.addFeedItemWithNotifyWithoutSort(feedItem, 1);
                newStoryCount++;
                anyFeedAdded = true;
            } else {
                HomeFeed cachedFeed = SettingsState.feedCacheByKey.get(feedItem.getStatusId());
                removeSharedFeedFromMap(cachedFeed);
                cachedFeed.updateChangeableFeedVars(feedItem, 0);
                feedAdapter.notifySpecificHomeFeed(feedItem.getStatusId());
            }
            if (feedItem.getWhoshared() != null && feedItem.getWhoshared().size() > 0 && sharedFeedsByStatusId != null) {
                for (HomeFeed sharedItem : feedItem.getWhoshared()) {
                    sharedFeedsByStatusId.put(sharedItem.getStatusId(), sharedItem);
                }
            }
        }

        if (anyFeedAdded) {
            feedChanged = true;
            if (newStoryCount > 0) {
                int fvp = layoutManager.findFirstVisibleItemPosition();
                ShareHelper.debugLog("BookFragment", " fvp " + fvp);
                // The pill is shown only when the list has not been laid out (-1) or the first
                // visible position is past the headers. For example, with 2 headers, position 5
                // and 3 new stories the pill reads the plural text for 3; at position 0 the count
                // is cleared instead.
                if (fvp == -1 || fvp >= feedAdapter.getFeedHeadersCount()) {
                    try {
                        // The count is both the plural quantity and the format argument.
                        // getResources throws IllegalStateException when the fragment is detached,
                        // and that exception is ignored here.
                        newStoryTextView.setText(getResources().getQuantityString(R.plurals.book_number_of_new_stories, newStoryCount, newStoryCount));
                        newStoryHolder.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {

                    }
                } else {
                    resetNewStory(false);
                }
            }

        }

    }

    /**
     * Sets the count to 0, hides the pill and puts back its placeholder text; it scrolls to
     * position 0 only when asked to.
     */
    public void resetNewStory(boolean needToScroll) {
        newStoryCount = 0;
        newStoryHolder.setVisibility(View.GONE);
        newStoryTextView.setText(activity.getResources().getString(R.string.no_new_story));
        if (needToScroll) {
            layoutManager.scrollToPosition(0);
        }
    }
}
