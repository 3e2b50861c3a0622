/*
 * Shows a paged news feed in a swipe-to-refresh list, sends feed requests upward and downward, and
 * applies server packets, local events and download changes to the feeds already shown. A subclass
 * sets rootView and then calls an initBase overload, which builds the adapter, trackers, timers
 * and listeners and registers the packet codes that onDestroyView later unregisters. Each request
 * stores its packet id in refreshSequence or footerSequence and starts a 15-second timer. The
 * completion methods move upPivot or downPivot from the tracker. Packets are parsed on the
 * receiving thread and posted to the UI thread, where synchronized methods change feeds found in
 * the two status-id maps and refresh their rows.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.PacketSequenceTracker;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.AppConstants;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.widgets.SlowScrollRecylerView;

import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply getFeedPivotType and the three-argument sendProperFeedRequest, assign
 * rootView, and call an initBase overload. Packet handling through PacketListener and download
 * refreshes through Observer are done here.
 */
public abstract class FeedFragmentBase extends VisibleHintFragment implements PacketListener, Observer {
    /**
     * Both onAttach overloads set this. Every UI-thread post and toast goes through it, so it must
     * be set before initBase runs or any packet arrives.
     */
    public Activity activity;
    /**
     * The subclass must assign this before initBase, which finds the refresh layout and the list
     * inside it and posts the first request on it.
     */
    public View rootView;
    /**
     * Only the initBase overload that takes a listener sets this. onScrolled reports first-visible
     * positions to it and skips the report when it is null.
     */
    private ItemSelectionListener itemSelectionListener;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayoutManager layoutManager;
    public SlowScrollRecylerView recyclerView;
    public BookHomeRecyclerAdapter feedAdapter;
    /**
     * The listener that initBase registers for the codes. onDestroyView passes this same object to
     * removeActionReceiveListener, so the removal matches the registration.
     */
    private PacketListener actionListener;
    /**
     * These codes are registered in initBase and removed in onDestroyView, and both calls must
     * receive the same array. 6006 arrives through onLocalDataReceived and every other code
     * through onReceivedMessage. The array is set to null in onDestroyView and restored by
     * initBase before it is registered again.
     */
    private static final int[] ACTION_CODES = {179, 128, 181, 184, 1384, 1183, 379, 1381, 1383, 328, 178, 378, 300, 187, 203, 114, 6006};
    /**
     * Working copy of the codes. It is nulled in onDestroyView after unregistering and reset to
     * ACTION_CODES in initBase, so a rebuilt view registers and later removes the same array.
     */
    private int[] actionCodes = ACTION_CODES;
    /**
     * The identity compared with each response's user id through
     * UserRoleLoader.shouldHandleResponse, which chooses between the own-action update and the
     * count-only update. initBase takes it from customUserTableId when userIdSource is 1, and from
     * UserHelper otherwise.
     */
    private long userTableId;
    /**
     * Only updateUIOnNoMoreData clears this, and reInitScrollPivots sets it back to true. While it
     * is false, the scroll listener sends no downward request and hideAllFooter leaves the
     * no-more-data footer showing.
     */
    public boolean hasMoreData = true;
    /**
     * Both timers run 15 seconds with a 5-second tick. sendProperFeedRequest starts the refresh
     * timer for direction 1 and the footer timer for any other direction. Each timer is cancelled
     * once its tracker reports a complete answer, and its onFinish clears the tracker so a stalled
     * request stops blocking the next one.
     */
    public CountDownTimer refreshTimer;
    public CountDownTimer footerTimer;
    /**
     * Each tracker holds the packet id of the open request for its direction. The scroll listener
     * sends a downward request only when footerSequence reports its packet id reset.
     */
    public PacketSequenceTracker refreshSequence;
    public PacketSequenceTracker footerSequence;
    /**
     * Maps a status id to the feed object the adapter shows, so packets can change that object in
     * place and then refresh its row. updateUI and updateUIAfterUpdateAddFeed fill it, the delete
     * methods prune it, and onDestroyView nulls it. It is accessed in synchronized methods or a
     * synchronized block.
     */
    public HashMap<String, HomeFeed> feedsByStatusId = null;
    /**
     * Maps the status ids of entries in the loaded feeds' whoshared lists to those entries.
     * Updates found here refresh the row by getSharedFeedId, and deleteUIStatus reaches the
     * listing row through getSharedFeed.
     */
    public HashMap<String, HomeFeed> sharedFeedsByStatusId = null;
    /**
     * Pivot for upward (direction 1) requests. It starts at the min pivot and moves when a refresh
     * answer is complete. If its timestamp is still 0 when a refresh is sent on a non-empty list,
     * fallbackUpPivot replaces it.
     */
    private FeedPivot upPivot = FeedPivot.getMinPivot();
    /**
     * Pivot for downward requests. It is taken from footerSequence after a complete successful
     * answer, or when the footer timer ends without one. While its timestamp is Long.MAX_VALUE,
     * sendProperFeedRequest sends direction 2 from the min pivot instead.
     */
    private FeedPivot downPivot = FeedPivot.getMaxPivot();
    /**
     * The fallbacks track the widest range of feed times passed to setFallBackFeedPivot, with the
     * newest in fallbackUpPivot and the oldest in fallbackDownPivot. They are given to the
     * tracker's pivot getters as the value to use when the answer has none.
     */
    private FeedPivot fallbackUpPivot = FeedPivot.getMinPivot();
    private FeedPivot fallbackDownPivot = FeedPivot.getMaxPivot();
    /**
     * The last first-visible position reported to itemSelectionListener. onScrolled compares
     * against it so that, away from the top, the listener hears only of changes.
     */
    private int firstVisiblePosition = 0;
    /**
     * When this is false, sendProperFeedRequest ignores the pivot and direction it gets and always
     * asks for a direction-2 page from the min pivot.
     */
    public boolean useFeedPivot = true;

    /**
     * Kept so removeItemDecorator removes the same instance that initBase added.
     */
    private TopSpacingDecoration itemDecoration;
    /**
     * Called at the end of the base onRefresh handling, whether or not a request was sent.
     */
    private SwipeRefreshLayout.OnRefreshListener childRefreshListener;
    /**
     * Built once and reused, so repeated no-network calls do not stack up new toasts.
     */
    private Toast noInternetToast;


    @Override
    public void onVisible() {
    }


    @Override
    public void onInvisible() {
    }

    public void onStop() {
        super.onStop();

    }

    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes a downward load. Once footerSequence reports all sequences, a successful answer
     * moves downPivot through setDownScrollMinTime, then the tracker is reset and the footer timer
     * cancelled. The loading view is always hidden. The no-more-data view is hidden only while
     * hasMoreData is true, so it stays after updateUIOnNoMoreData.
     */
    public void hideAllFooter() {
        if (footerSequence.checkIfAllSequenceAvailableWithPackedId()) {
            if (footerSequence.isSuccess()) {
                setDownScrollMinTime();
            }
            footerSequence.resetSequencesWithPacketId();
            footerTimer.cancel();
        }
        feedAdapter.hideLoadingView();
        if (hasMoreData) {
            feedAdapter.hideNoMoreDataView();
        }
    }
    public void setSwipeToRefresh(boolean setSwipeToRefresh) {
        swipeRefresh.setEnabled(setSwipeToRefresh);
    }

    /**
     * Runs the same completion steps as hideAllFooter, with the pivot code inline, but ends by
     * showing the no-more-data footer instead of hiding it.
     */
    public void showNoMoreFeedFooter() {
        if (footerSequence.checkIfAllSequenceAvailableWithPackedId()) {
            if (footerSequence.isSuccess()) {
                if (getFeedPivotType() == 0) {
                    downPivot = footerSequence.getPivotUUID(fallbackDownPivot);
                } else {
                    downPivot = footerSequence.getPivotLongSmall(fallbackDownPivot);
                }
            }
            footerSequence.resetSequencesWithPacketId();
            footerTimer.cancel();
        }
        feedAdapter.hideLoadingView();
        feedAdapter.showNoMoreDataView();
    }

    /**
     * Hides the no-more-data view first, so the two footers never show together.
     */
    public void showLoadingFooter() {
        feedAdapter.hideNoMoreDataView();
        feedAdapter.showLoadingView();
    }

    public void setChildOnRefreshListener(SwipeRefreshLayout.OnRefreshListener childRefreshListener) {
        this.childRefreshListener = childRefreshListener;
    }

    /**
     * The toast is built once from the application context and the string resource. It is shown
     * only when getView() is null or its view is not on screen, so calls made while it is visible
     * are dropped.
     */
    public void noNetworkToast() {
        if (noInternetToast == null) {
            noInternetToast = Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
        }
        if (noInternetToast.getView() == null || !noInternetToast.getView().isShown()) {
            noInternetToast.show();
        }

    }

    /**
     * Shortest overload. It passes userTableId 0, initial load on, userIdSource 0 (so the identity
     * comes from UserHelper), custom id 0 and the comment view on.
     */
    public void initBase(String calssName, PacketListener packetListener, int mySwipeRefreshLayout, int mySlowScrollRecylerView, SimpleDownloadMediaEventListener simpleDownloadMediaEventListener, boolean showSharedStatus, boolean changetextColor) {
        initBase(calssName, packetListener, mySwipeRefreshLayout, mySlowScrollRecylerView, simpleDownloadMediaEventListener, 0L, true, 0, 0L, true, showSharedStatus, changetextColor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the context is an Activity and throws ClassCastException otherwise.
        // Both overloads store the host in the same field.
        activity = (Activity) context;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Jumps to the first item when the list exists, and reports the tab click as handled either
     * way.
     */
    @Override
    public boolean onSelectedTabClicked() {
        if (recyclerView != null) {
            layoutManager.scrollToPosition(0);
        }
        return true;
    }

    public void removeItemDecorator() {
        recyclerView.removeItemDecoration(itemDecoration);
    }
    /**
     * Moves downPivot from footerSequence. It uses getPivotUUID for pivot type 0 and
     * getPivotLongSmall for any other type, each given fallbackDownPivot for when the answer has
     * no pivot.
     */
    public void setDownScrollMinTime() {
        if (getFeedPivotType() == 0) {
            downPivot = footerSequence.getPivotUUID(fallbackDownPivot);
        } else {
            downPivot = footerSequence.getPivotLongSmall(fallbackDownPivot);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Puts all four pivots back to their starting values and re-enables downward loading. initBase
     * calls it, so a rebuilt view sends its first request from the first page.
     */
    public void reInitScrollPivots() {
        upPivot = FeedPivot.getMinPivot();
        downPivot = FeedPivot.getMaxPivot();
        fallbackUpPivot = FeedPivot.getMinPivot();
        fallbackDownPivot = FeedPivot.getMaxPivot();
        hasMoreData = true;
    }

    /**
     * Chooses the pivot form. 0 reads UUID pivots from the trackers. Any other value reads long
     * pivots: getPivotLongHigh upward and getPivotLongSmall downward.
     */
    public abstract int getFeedPivotType();

    /**
     * Widens the fallback range with one feed's UUID time: fallbackUpPivot is raised if the time
     * is newer and fallbackDownPivot is lowered if it is older. UUID.timestamp() throws
     * UnsupportedOperationException unless the UUID is time-based (version 1).
     */
    public void setFallBackFeedPivot(UUID statusNewsFeedId) {
        if (statusNewsFeedId.timestamp() > fallbackUpPivot.getTimestamp()) {
            fallbackUpPivot = new FeedPivot(statusNewsFeedId);
        }
        if (statusNewsFeedId.timestamp() < fallbackDownPivot.getTimestamp()) {
            fallbackDownPivot = new FeedPivot(statusNewsFeedId);
        }
    }

    /**
     * Long-time form of the same widening. Example: with both fallbacks at 100, a call with 150
     * raises up to 150 and leaves down at 100. A later call with 50 lowers down to 50, giving the
     * range 50 to 150.
     */
    public void setFallBackFeedPivot(long addedTime) {
        if (addedTime > fallbackUpPivot.getTimestamp()) {
            fallbackUpPivot = new FeedPivot(addedTime);
        }
        if (addedTime < fallbackDownPivot.getTimestamp()) {
            fallbackDownPivot = new FeedPivot(addedTime);
        }
    }

    /**
     * Finishes an upward load. When refreshSequence reports all sequences, a successful answer
     * moves upPivot (UUID form or getPivotLongHigh, with fallbackUpPivot), then the tracker is
     * reset and the refresh timer cancelled. The spinner stops even when the answer is incomplete,
     * and in that case the timer keeps running.
     */
    public void callOnrefreshComplete() {
        if (refreshSequence.checkIfAllSequenceAvailableWithPackedId()) {
            if (refreshSequence.isSuccess()) {
                if (getFeedPivotType() == 0) {
                    upPivot = refreshSequence.getPivotUUID(fallbackUpPivot);
                } else {
                    upPivot = refreshSequence.getPivotLongHigh(fallbackUpPivot);
                }
            }
            refreshSequence.resetSequencesWithPacketId();
            refreshTimer.cancel();
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Posts callOnrefreshComplete to the UI thread for callers on the packet thread, because that
     * method touches the refresh view and the timer.
     */
    public void updateUIWithCallOnrefreshComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callOnrefreshComplete();
            }
        });
    }

    /**
     * Scrolls pos to the top when pos is at or above the first visible row. Example: first visible
     * 5 and pos 2 scrolls to row 2 with offset 0. Pos 8 does nothing, and so does pos -1 or a list
     * with no visible row (first visible -1).
     */
    public void updateScrollPositionIfPositionInUp(int pos) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (pos > -1 && firstVisibleItemPosition != -1 && pos <= firstVisibleItemPosition) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Both toast helpers pass duration 1, which is Toast.LENGTH_LONG, and must run on the UI
     * thread. runOnUiToast posts there first.
     */
    public void toastS(String str) {
        Toast.makeText(activity, str, 1).show();
    }

    public void toast(String str) {
        Toast.makeText(activity, str, 1).show();
    }

    public void runOnUiToast(final String str) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(str);
            }
        });
    }

    /**
     * Posts a full adapter refresh, which redraws every row from the current feed objects, and
     * toasts str only when it has non-blank text. The lock is held only while posting, and the
     * runnable runs later on the UI thread.
     */
    public synchronized void notifyFalse(final String str) {
        activity.runOnUiThread(new Runnable() {

            public void run() {
                if (feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                }
                if (str != null && str.trim().length() > 0) {
                    toastS(str);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {

        // The removal must use actionCodes before it is nulled below, with the same listener that
        // initBase registered. Otherwise packets would keep arriving at a fragment whose view and
        // maps are gone.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this.actionListener);
        DownloadManager.getInstance().deleteObserver(this);
        refreshTimer.cancel();
        footerTimer.cancel();
        // Nulling the map and the codes lets the feed objects go. initBase makes a new map and
        // restores the codes when the view is rebuilt.
        feedsByStatusId = null;
        actionCodes = null;
        feedAdapter.disposeAllAds();
        super.onDestroyView();
    }

    /**
     * Subclasses build and send the request for this pivot and direction and return its packet id,
     * which is stored in a tracker to match the answer. feedPosition receives the number of feeds
     * currently in the adapter.
     */
    public abstract String sendProperFeedRequest(FeedPivot feedPivot, int directionType, int feedPosition);

    /**
     * Normalizes and sends one request. When pivots are off or the pivot is at Long.MAX_VALUE, the
     * request becomes direction 2 from the min pivot. Direction 1 stores the id in refreshSequence
     * and starts refreshTimer; any other direction uses footerSequence and footerTimer. Example:
     * the initial load passes the max pivot with direction 2, which becomes the min pivot with
     * direction 2 on the footer tracker.
     */
    public String sendProperFeedRequest(FeedPivot pivotToUse, int directionType) {
        if (!useFeedPivot || pivotToUse.getTimestamp() == Long.MAX_VALUE) {
            pivotToUse = FeedPivot.getMinPivot();
            directionType = 2;
        }
        String packetId = sendProperFeedRequest(pivotToUse, directionType, feedAdapter.getHomeFeed().size());
        if (directionType == 1) {
            refreshSequence.setPacketId(packetId);
            refreshTimer.start();
        } else {
            footerSequence.setPacketId(packetId);
            footerTimer.start();
        }
        return packetId;
    }

    /**
     * Picks the pivot for a direction. An empty list always asks downward from downPivot. A
     * refresh uses upPivot, replaced by fallbackUpPivot while upPivot's timestamp is 0. Any other
     * direction uses downPivot. Example: a refresh on an empty list becomes a direction-2 request,
     * watched by the footer timer and not the refresh timer.
     */
    public String sendProperFeedRequest(int directionType) {
        FeedPivot pivotToUse = FeedPivot.getMinPivot();
        if (feedAdapter.getHomeFeed().size() == 0) {
            pivotToUse = downPivot;
            directionType = 2;
        } else if (directionType == 1) {
            if (upPivot.getTimestamp() == 0 && feedAdapter.getHomeFeed().size() > 0) {
                upPivot = fallbackUpPivot;
            }
            pivotToUse = upPivot;
        } else {
            pivotToUse = downPivot;
        }

        return sendProperFeedRequest(pivotToUse, directionType);
    }

    /**
     * Only action 6006 with a HomeFeed payload is handled, and the share update is posted to the
     * UI thread. Any other local event is ignored.
     */
    @Override
    public void onLocalDataReceived(int actionType, final Object object) {
        //updated share status
        if (actionType == 6006 && object instanceof HomeFeed) {
            final HomeFeed feed = (HomeFeed) object;
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    updateUIOnStatusShare(feed);
                }
            });
        }
    }

    /**
     * Dispatches on the packet's action code. JSON is read on the receiving thread and each UI
     * change is posted with runOnUiThread. A missing required field makes getBoolean, getString or
     * getLong throw, and the outer catch logs it and drops the packet. Most branches act only when
     * the success flag is true.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int checkByte = packet.getCheckByte();
            // Packets with a check byte above 1 are ignored before any JSON is read.
            if (checkByte > 1) {
                return;
            }
            final JSONObject job = packet.getJsonObject();
            int action = packet.getAction();

            // Details for one feed. They are applied only if the id is in either map. The lookup
            // holds the fragment lock because synchronized methods on the UI thread change the
            // maps. Only the first element of the list is parsed.
            if (action == 114) {
                if ((job.getBoolean(AppConstants.success)) == false) {
                    return;
                }
                final String statusId = job.getString(AppConstants.newsFeedId);
                final boolean isShown;
                synchronized (this) {
                    isShown = feedsByStatusId.containsKey(statusId) || sharedFeedsByStatusId.containsKey(statusId);
                }
                if (isShown) {
                    final HomeFeed feed = FeedParser.getFeedFromJson("FeedFragmentBase", job.getJSONArray(AppConstants.newsFeedList).getJSONObject(0));
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            updateFeedFromDetails(feed);
                        }
                    });
                }
            } else if (action == 128) {
                // the response is applied only when the flag is set
                if (!job.getBoolean(AppConstants.success)) {
                    return;
                }
                // Removes every direct feed whose post owner has this user table id. Actions 328
                // and 203 call the same handler.
                final long uutId = job.getLong("utId");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateUIOnFreindDelete(uutId);
                    }
                });
            } else if (action == 181) {
                // Comment counters, split by actT: 1 for a status, 2 for an image, 3 for media. In
                // each case the user id is svcutId, or auId when svcutId is missing or 0.
                final int actionType = job.getInt("actT");
                if (job.getBoolean(AppConstants.success)) {
                    if (actionType == 1) {
                        final String statusId = job.getString("nfId");
                        final int locationId = job.optInt("loc", 0);
                        long tmpUserId = job.optLong("svcutId", 0);
                        if (tmpUserId == 0) {
                            tmpUserId = job.optLong("auId", 0);
                        }
                        final long uutId = tmpUserId;
                        // Java evaluates the fallback argument before optString runs, so the
                        // profile lookup happens even when the packet carries a name.
                        final String uName = job.optString(AppConstants.fileName, UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(uutId).getFullName());
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                // For the current identity the update uses action byte 1 through
                                // updateCommentVars. Otherwise -1 makes updateUIComment set the
                                // count directly with setNc. In both cases the loc value is passed
                                // in the count position.
                                if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                                    updateUIComment(statusId, 1, locationId, uutId, uName);
                                } else {
                                    updateUIComment(statusId, -1, locationId, uutId, uName);
                                }
                            }
                        });
                    } else if (actionType == 2) {
                        final String statusId = job.getString("nfId");
                        final String contentId = job.getString("cntntId");
                        final int locationId = job.optInt("loc", 0);
                        // imageCount is read with default 1 and passed to
                        // updateUIImageCommentCounter as its action byte.
                        final int imageCount = job.optInt(AppConstants.imageCount, 1);
                        long tmpUserId = job.optLong("svcutId", 0);
                        if (tmpUserId == 0) {
                            tmpUserId = job.optLong("auId", 0);
                        }
                        final long uutId = tmpUserId;
                        final String uName = job.optString(AppConstants.fileName, UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(uutId).getFullName());
                        // The timestamp defaults to 0. A value of 0 makes the counter update
                        // remove this user's comment activity instead of recording it.
                        final long timeUUId = job.optLong(AppConstants.timestamp);
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                updateUIImageCommentCounter(statusId, contentId, imageCount, locationId, uutId, timeUUId, uName);
                            }
                        });
                    } else if (actionType == 3) {
                        final String statusId = job.getString("nfId");
                        final String contentId = job.getString("cntntId");
                        final int locationId = job.optInt("loc", 0);
                        final int imageCount = job.optInt(AppConstants.imageCount, 1);
                        long tmpUserId = job.optLong("svcutId", 0);
                        if (tmpUserId == 0) {
                            tmpUserId = job.optLong("auId", 0);
                        }
                        final long uutId = tmpUserId;
                        final String uName = job.optString(AppConstants.fileName, UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(uutId).getFullName());
                        final long timeUUId = job.optLong(AppConstants.timestamp, 0);
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                updateUIMediaCommentCount(statusId, contentId, imageCount, locationId, uutId, timeUUId, uName);
                            }
                        });
                    }
                }
            } else if (action == 184) {
                // Like results for the user's own actions: actT 1 for a status, 2 for an image, 3
                // for media. On success, lkd 1 means liked. For images and media an unlike passes
                // a null name, which removes the like activity if it belongs to this user.
                boolean isSuccess = job.getBoolean(AppConstants.success);
                final int actionType = job.getInt("actT");
                if (isSuccess) {
                    final String statusId = job.getString("nfId");
                    final int likeFlag = job.getInt("lkd");
                    final int locationId = job.optInt("loc", 0);
                    long tmpUserId = job.optLong("svcutId", 0);
                    if (tmpUserId == 0) {
                        tmpUserId = job.optLong("auId", 0);
                    }
                    final long userId = tmpUserId;
                    if (actionType == 1) {
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                // Exceptions from the status like updates are caught and dropped
                                // inside the runnable. The outer catch cannot see them because it
                                // runs on the receiving thread.
                                try {
                                    if (likeFlag == 1) {
                                        updateUIStatusLike(statusId, locationId, userId);
                                    } else {
                                        updateUIUnlike(statusId, userId, locationId);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else if (actionType == 2) {
                        final String contentId = job.getString("cntntId");
                        final String whoLikedThePost;
                        if (likeFlag == 1) {
                            whoLikedThePost = job.optString(AppConstants.fileName, UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(userId).getFullName());
                        } else {
                            whoLikedThePost = null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                updateUIImageLikeUnLike(statusId, contentId, likeFlag, locationId, userId, whoLikedThePost);
                            }
                        });
                    } else if (actionType == 3) {
                        final String contentId = job.getString("cntntId");
                        final String whoLikedThePost;
                        if (likeFlag == 1) {
                            whoLikedThePost = job.optString(AppConstants.fileName, UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(userId).getFullName());
                        } else {
                            whoLikedThePost = null;
                        }
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                updateUIMediaLikeCount(statusId, contentId, likeFlag, locationId, userId, whoLikedThePost);
                            }
                        });
                    }
                    // Successful answers return here, so the code below handles failures only.
                    return;
                }

                // A status like that fails with rc 34 is still applied as a like. An image failure
                // refreshes that feed's row and toasts mg. A media failure toasts mg when present.
                // Every other case, including a status failure with another rc, gets a full
                // refresh and an optional toast through notifyFalse.
                int rc = job.optInt("rc", 0);
                if (actionType == 1 && rc == 34) {
                    final String statusId = job.getString("nfId");
                    final int locationId = job.optInt("loc", 0);
                    long tmpUserId = job.optLong("svcutId", 0);
                    final long userId = tmpUserId == 0 ? job.optLong("auId", 0) : tmpUserId;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                updateUIStatusLike(statusId, locationId, userId);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else if (actionType == 2) {
                    final String statusId = job.getString("nfId");
                    final String contentId = job.getString("cntntId");
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            updateUIImageLikeUnLikeSucsFalse(statusId, contentId);
                        }
                    });
                    // getString throws when mg is absent. The row refresh was already posted, and
                    // the outer catch logs the exception.
                    FeedActions.runOnUiToast(activity, job.getString("mg"));
                } else if (actionType == 3) {
                    if (job.has("mg")) {
                        FeedActions.runOnUiToast(activity, job.getString("mg"));
                    }
                } else {
                    final String failMessage;
                    if (job.has("mg")) {
                        failMessage = job.getString("mg");
                    } else {
                        failMessage = null;
                    }
                    notifyFalse(failMessage);
                }
            } else if (action == 187) {
                // A successful 187, a successful 379, and a 179 that succeeds or fails with rc 36
                // all remove the status through deleteUIStatus.
                if ((job.getBoolean(AppConstants.success)) == false) {
                    return;
                }
                try {
                    final String statusId = job.getString(AppConstants.newsFeedId);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            deleteUIStatus(statusId);
                        }
                    });
                } catch (Exception e) {
                    ShareHelper.printStackTrace("FeedFragmentBase", e);
                }
            } else if (action == 203) {
                if ((job.getBoolean(AppConstants.success)) == false) {
                    return;
                }
                final long uutId = job.getLong("utId");
                // The HIDEID flag is read before posting. The user's feeds are removed only when
                // it is true; otherwise the posted runnable does nothing.
                final boolean deleteAction = job.getBoolean(AppConstants.HIDEID);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (deleteAction) {
                            updateUIOnFreindDelete(uutId);
                        }
                    }
                });

            } else if (action == 300) {
                if ((job.getBoolean(AppConstants.success)) == false) {
                    return;
                }
                // Save state for one post: optn 1 marks it saved and any other value unsaved. Only
                // the first id in feedIds is used, and nothing happens when the array is empty or
                // that id is empty. The confirmation toast shows only while the fragment is
                // resumed and visible.
                final int saveOption = job.getInt("optn");
                JSONArray jArray = job.getJSONArray("feedIds");
                final String feedId;

                if (jArray != null && jArray.length() > 0) {
                    feedId = jArray.getString(0);
                } else {
                    feedId = null;
                }

                if (!TextUtils.isEmpty(feedId)) {
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            updateUISaveUnsavePost(feedId, saveOption);
                            if (isResumedAndVisible()) {

                                final String msg;
                                if (saveOption == 1) {
                                    msg = activity.getResources().getString(R.string.saved);
                                } else {
                                    msg = activity.getResources().getString(R.string.unsaved);
                                }
                                ShareHelper.toastShort(activity, msg);
                            }
                        }
                    });
                }

            } else if (action == 328) {
                if ((job.getBoolean(AppConstants.success)) == false) {
                    return;
                }
                final long uutId = job.getLong("utId");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateUIOnFreindDelete(uutId);
                    }
                });
            } else if (action == 1183 || action == 1381 || action == 1383) {
                // Comment updates, split by actT, with the user id taken only from auId. Only 1381
                // reads a name and only 1183 reads an action byte from imageCount (default -1).
                // For actT 1, a null name removes this user's comment activity and -1 makes
                // updateUIComment set the count from the loc value. For actT 2 and 3, a null name
                // records nothing.
                boolean isSuccess = job.getBoolean(AppConstants.success);
                if (job.getInt("actT") == 1) {
                    if (isSuccess) {
                        final String statusId = job.getString("nfId");
                        final long userId = job.optLong("auId", 0);
                        final int locationId = job.optInt("loc", 0);
                        final String userName;
                        if (action == 1381) {
                            userName = job.optString(AppConstants.fileName, null);
                        } else {
                            userName = null;
                        }
                        final int commentActionByte = action == 1183 ? job.optInt(AppConstants.imageCount, -1) : -1;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                updateUIComment(statusId, commentActionByte, locationId, userId, userName);
                            }
                        });
                    } else {
                        if (job.has("mg")) {
                            runOnUiToast(job.getString("mg"));
                        }
                    }
                } else if (job.getInt("actT") == 2) {
                    if (isSuccess) {
                        if (job.getBoolean(AppConstants.success)) {
                            final String statusId = job.getString("nfId");
                            final String contentId = job.getString("cntntId");
                            final int locationId = job.optInt("loc", 0);
                            final long userId = job.optLong("auId", 0);
                            final long timeUUId = job.optLong(AppConstants.timestamp);
                            final String commentNotification;
                            if (action == 1381) {
                                commentNotification = job.optString(AppConstants.fileName, null);
                            } else {
                                commentNotification = null;
                            }
                            final int imageCount = action == 1183 ? job.optInt(AppConstants.imageCount, -1) : -1;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    updateUIImageCommentCounter(statusId, contentId, imageCount, locationId, userId, timeUUId, commentNotification);
                                }
                            });
                        } else if (job.has("mg") && isResumedAndVisible()) {
                            FeedActions.runOnUiToast(activity, job.getString("mg"));
                        }
                    }
                } else if (job.getInt("actT") == 3) {
                    if (isSuccess) {
                        final String statusId = job.getString("nfId");
                        final String contentId = job.getString("cntntId");
                        final int locationId = job.optInt("loc", 0);
                        final long userId = job.optLong("auId", 0);
                        final long timeUUId = job.optLong(AppConstants.timestamp, 0);
                        final String commentNotification;
                        if (action == 1381) {
                            commentNotification = job.optString(AppConstants.fileName, null);
                        } else {
                            commentNotification = null;
                        }
                        final int imageCount = action == 1183 ? job.optInt(AppConstants.imageCount, -1) : -1;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                updateUIMediaCommentCount(statusId, contentId, imageCount, locationId, userId, timeUUId, commentNotification);
                            }
                        });
                    } else {
                        if (job.has("mg")) {
                            FeedActions.runOnUiToast(activity, job.getString("mg"));
                        }
                    }
                }
            } else if (action == 178 || action == 378) {
                // Edited status. The newsFeed object is parsed; if its id differs from nfId, the
                // first whoshared entry is used when its id matches, and otherwise the edit is
                // dropped. The matching feed is merged in through updateUIOnStatusEdit.
                if ((job.getBoolean(AppConstants.success)) == false) {
                    return;
                }
                JSONObject feedJobj = job.getJSONObject("newsFeed");
                final String statusId = feedJobj.getString("nfId");
                HomeFeed feed = FeedParser.getFeedFromJson("FeedFragmentBase", feedJobj);
                if (!feed.getStatusId().equals(statusId)) {
                    if (ArrayListUtils.isNotEmpty(feed.getWhoshared()) && feed.getWhoshared().get(0).getStatusId().equals(statusId)) {
                        feed = feed.getWhoshared().get(0);
                    } else {
                        feed = null;
                    }
                }

                if (feed != null) {
                    final HomeFeed feedToSend = feed;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            updateUIOnStatusEdit(statusId, feedToSend);
                        }
                    });
                }
            } else if (action == 179) {
                // A success or rc 36 removes the status. Any other failure only toasts mg when it
                // is present.
                if (job.getBoolean(AppConstants.success)) {
                    final String statusId = job.getString("nfId");
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            deleteUIStatus(statusId);
                        }
                    });
                } else if (job.optInt("rc", 0) == 36) {
                    final String statusId = job.getString("nfId");
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            deleteUIStatus(statusId);
                        }
                    });
                } else if (job.has("mg")) {
                    runOnUiToast(job.getString("mg"));
                }
            } else if (action == 379) {
                if ((job.getBoolean(AppConstants.success)) == false) {
                    return;
                }
                final String statusId = job.getString("nfId");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        deleteUIStatus(statusId);
                    }
                });
            } else if (action == 1384) {
                // Like updates for statuses, images and media, split by actT. lkd 1 reads a name
                // that defaults to an empty string, and any other value gives null. For status
                // likes, the loc value is passed as the like total that setNl stores. Images and
                // media get -1 as the action byte, and there an empty name leaves the like
                // activity unchanged while null removes it for the same user.
                boolean isSuccess = job.getBoolean(AppConstants.success);
                if (job.getInt("actT") == 1) {//status like/unlike
                    if (isSuccess) {
                        final String statusId = job.getString("nfId");
                        final int locationId = job.optInt("loc", 0);
                        final long userId = job.getLong("auId");
                        final int likeFlag = job.getInt("lkd");
                        final String commentNotification;
                        if (likeFlag == 1) {
                            commentNotification = job.optString(AppConstants.fileName, "");
                        } else {
                            commentNotification = null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (likeFlag == 1) {
                                    updateUIOnLikeUpdate(statusId, userId, commentNotification, locationId);
                                } else {
                                    updateUIOnUnlikeUpdate(statusId, userId, locationId);
                                }
                            }
                        });
                    } else {
                        if (job.has("mg")) {
                            runOnUiToast(job.getString("mg"));
                        }
                    }
                } else if (job.getInt("actT") == 2) {
                    if (isSuccess) {
                        if (job.getBoolean(AppConstants.success)) {
                            final String statusId = job.getString("nfId");
                            final String contentId = job.getString("cntntId");
                            int likeFlag = job.getInt("lkd");
                            final int locationId = job.optInt("loc", 0);
                            final long userId = job.optLong("auId", 0);
                            final String commentNotification;

                            if (likeFlag == 1) {
                                commentNotification = job.optString(AppConstants.fileName, "");
                            } else {
                                commentNotification = null;
                            }

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    updateUIImageLikeUnLike(statusId, contentId, -1, locationId, userId, commentNotification);
                                }
                            });
                        } else if (job.has("mg")) {
                            FeedActions.runOnUiToast(activity, job.getString("mg"));
                        }
                    }
                } else if (job.getInt("actT") == 3) {
                    if (isSuccess) {
                        final String statusId = job.getString("nfId");
                        final String contentId = job.getString("cntntId");
                        int likeFlag = job.getInt("lkd");
                        final int locationId = job.optInt("loc", 0);
                        final long userId = job.optLong("auId", 0);
                        final String commentNotification;

                        if (likeFlag == 1) {
                            commentNotification = job.optString(AppConstants.fileName, "");
                        } else {
                            commentNotification = null;
                        }

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                updateUIMediaLikeCount(statusId, contentId, -1, locationId, userId, commentNotification);
                            }
                        });
                    } else {
                        if (job.has("mg")) {
                            FeedActions.runOnUiToast(activity, job.getString("mg"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("FeedFragmentBase", e);
        }

    }

    /**
     * The userTableId value goes only to the adapter. The field still comes from UserHelper
     * because userIdSource is 0.
     */
    public void initBase(String calssName, PacketListener packetListener, int mySwipeRefreshLayout, int mySlowScrollRecylerView, SimpleDownloadMediaEventListener simpleDownloadMediaEventListener,
                         long userTableId, boolean showSharedStatus, boolean changetextColor) {

        initBase(calssName, packetListener, mySwipeRefreshLayout, mySlowScrollRecylerView, simpleDownloadMediaEventListener, userTableId, true, 0, 0L, true, showSharedStatus, changetextColor);
    }

    /**
     * Stores the item selection listener before delegating, so onScrolled can report first-visible
     * positions. No other overload sets it.
     */
    public void initBase(String calssName, PacketListener packetListener, int mySwipeRefreshLayout, int mySlowScrollRecylerView, SimpleDownloadMediaEventListener simpleDownloadMediaEventListener,
                         long userTableId, boolean loadFeedsOnInit, int userIdSource, long customUserTableId, ItemSelectionListener itemSelectionListener, boolean showSharedStatus, boolean changetextColor) {
        this.itemSelectionListener = itemSelectionListener;
        initBase(calssName, packetListener, mySwipeRefreshLayout, mySlowScrollRecylerView, simpleDownloadMediaEventListener, userTableId, loadFeedsOnInit, userIdSource, customUserTableId, true, showSharedStatus, changetextColor);
    }

    /**
     * userIdSource 1 makes customUserTableId the identity that shouldHandleResponse compares
     * against.
     */
    public void initBase(String calssName, PacketListener packetListener, int mySwipeRefreshLayout, int mySlowScrollRecylerView, SimpleDownloadMediaEventListener simpleDownloadMediaEventListener,
                         int userIdSource, long customUserTableId, boolean showSharedStatus, boolean changetextColor) {
        initBase(calssName, packetListener, mySwipeRefreshLayout, mySlowScrollRecylerView, simpleDownloadMediaEventListener, 0L, true, userIdSource, customUserTableId, true, showSharedStatus, changetextColor);
    }

    /**
     * Builds the whole feed screen and must run after rootView and activity are set. The trackers,
     * maps and adapter are created before any listener is attached, and the packet listener is
     * registered near the end, so a packet that arrives early finds the maps it updates.
     */
    public void initBase(String calssName, PacketListener packetListener, int mySwipeRefreshLayout, int mySlowScrollRecylerView,
                         SimpleDownloadMediaEventListener simpleDownloadMediaEventListener, long userTableId, boolean loadFeedsOnInit,
                         int userIdSource, long customUserTableId, boolean showCommentView, boolean showSharedStatus, boolean changetextColor) {
        DownloadManager.getInstance().addObserver(this);

        // userIdSource 1 takes the identity from customUserTableId, and any other value reads it
        // from UserHelper. The userTableId parameter itself goes only to the adapter.
        if (userIdSource == 1) {
            this.userTableId = customUserTableId;
        } else {
            this.userTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
        }

        this.actionListener = packetListener;
        refreshSequence = new PacketSequenceTracker();
        footerSequence = new PacketSequenceTracker();
        sharedFeedsByStatusId = new HashMap<>();
        feedsByStatusId = new HashMap<>();
        feedAdapter = new BookHomeRecyclerAdapter(activity, simpleDownloadMediaEventListener, null, userTableId, userIdSource, customUserTableId, showCommentView, showSharedStatus, changetextColor);
        reInitScrollPivots();
        // Refresh watchdog: it ticks every 5 seconds for 15 seconds, with the first tick right
        // after start(). If any tick finds no connection, it clears the tracker, stops the spinner
        // and cancels itself. Reaching the end clears the tracker and stops the spinner, so a lost
        // answer no longer blocks refreshing.
        refreshTimer = new CountDownTimer(15000, 5000) {

            public void onTick(long millisUntilFinished) {
                if (NetworkUtils.isConnectedToInternet(getContext()) == false) {
                    refreshSequence.resetSequencesWithPacketId();
                    swipeRefresh.setRefreshing(false);
                    cancel();
                }
            }

            public void onFinish() {
                refreshSequence.resetSequencesWithPacketId();
                swipeRefresh.setRefreshing(false);
            }
        };

        // Footer watchdog with no work on ticks. If it ends without a complete answer, downPivot
        // is still moved from the tracker with its fallback. The tracker is then cleared so the
        // scroll listener can send again. The spinner stops only if downPivot is still at
        // Long.MAX_VALUE.
        footerTimer = new CountDownTimer(15000, 5000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (footerSequence.checkIfAllSequenceAvailableWithPackedId() == false) {
                    setDownScrollMinTime();
                }
                footerSequence.resetSequencesWithPacketId();
                if (downPivot.getTimestamp() == Long.MAX_VALUE) {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        };
        // rootView must already contain both ids. Otherwise findViewById returns null and the
        // calls that follow throw.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(mySwipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        recyclerView = (SlowScrollRecylerView) rootView.findViewById(mySlowScrollRecylerView);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSpeed(0.5f);
        recyclerView.setClipChildren(false);
        registerForContextMenu(recyclerView);
        // Pull to refresh sends a direction-1 request when online. When offline, starting
        // refreshTimer makes its first tick find no connection and stop the spinner, and the toast
        // is shown.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                if (NetworkUtils.isConnectedToInternet(getContext())) {
                    sendProperFeedRequest(1);
                } else {
                    refreshTimer.start();
                    noNetworkToast();
                }
                if (childRefreshListener != null) {
                    childRefreshListener.onRefresh();
                }
            }

        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Checked when scrolling starts or stops. A downward page is requested once the last
            // visible row passes 70% of the feeds. Example: with 20 feeds the limit is 14; last
            // visible index 14 gives 15 > 14 and loads, while index 13 gives 14 and does not.
            // footerSequence must be reset, so only one downward request is open at a time.
            public void onScrollStateChanged(RecyclerView recyclerView, int t) {
                double pos = (double) (layoutManager.findLastVisibleItemPosition() + 1);
                double size = (double) feedAdapter.getHomeFeed().size();
                double LIMIT_TO_LOAD_NEW_PAGE = 0.7;
                boolean checkIfNeedToDownScroll = (pos > LIMIT_TO_LOAD_NEW_PAGE *  size);

                if (checkIfNeedToDownScroll && footerSequence.isPackedIdReseted()) {
                    footerTimer.cancel();
                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        if (hasMoreData) {
                            sendProperFeedRequest(2);
                            showLoadingFooter();
                        }
                    } else {
                        noNetworkToast();
                    }
                }
            }

            // At the top, while not scrolling down (dy <= 0), the listener gets 0 on every
            // callback. Elsewhere, only a change in the first visible position is reported.
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy <= 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (itemSelectionListener != null) {
                        itemSelectionListener.onItemSelected(firstVisiblePosition);
                    }
                } else if (itemSelectionListener != null && firstVisiblePosition != layoutManager.findFirstVisibleItemPosition()) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    itemSelectionListener.onItemSelected(firstVisiblePosition);
                }
            }
        });
        // The decoration and adapter are attached before showLoadingFooter, which works on the
        // adapter.
        itemDecoration = new TopSpacingDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(feedAdapter);
        showLoadingFooter();
        actionCodes = ACTION_CODES;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, packetListener);
        if (loadFeedsOnInit) {
            if (NetworkUtils.isConnectedToInternet(activity)) {
                // The max pivot is turned into a min-pivot downward first page by
                // sendProperFeedRequest. It is sent once the list is in its window (post waits
                // for the attach), as the feed screens drop an answer that comes while they are
                // not visible.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        sendProperFeedRequest(FeedPivot.getMaxPivot(), 2);
                    }
                });
            } else {
                noNetworkToast();
            }
        }
    }

    /**
     * Merges a detail answer into the shown copies. For the direct and the shared entry with this
     * status id, the incoming object first takes the shown object's status-and-tagged-friends DTO
     * and its showContinue value, so the mode-1 merge keeps them. The row is then refreshed. Both
     * branches refresh by the status id itself.
     */
    public synchronized void updateFeedFromDetails(HomeFeed feedFromUpdate) {
        if (feedsByStatusId != null) {
            String icon = feedFromUpdate.getStatusId();
            // for direct feed
            if (feedsByStatusId.containsKey(icon)) {
                HomeFeed homeFeedFromAdapter = feedsByStatusId.get(icon);
                feedFromUpdate.setStatusAndTaggedFriendsDto(homeFeedFromAdapter.getStatusAndTaggedFriendsDto());
                feedFromUpdate.setShowContinue(homeFeedFromAdapter.getShowContinue());
                homeFeedFromAdapter.updateChangeableFeedVars(feedFromUpdate, 1);
                updateUIbasic(feedFromUpdate.getStatusId());
            }
        }
        if (sharedFeedsByStatusId != null) {
            String icon = feedFromUpdate.getStatusId();
            // from shared feed
            if (sharedFeedsByStatusId.containsKey(icon)) {
                HomeFeed sharedFeedHomeFeedFromAdapter = sharedFeedsByStatusId.get(icon);
                feedFromUpdate.setStatusAndTaggedFriendsDto(sharedFeedHomeFeedFromAdapter.getStatusAndTaggedFriendsDto());
                feedFromUpdate.setShowContinue(sharedFeedHomeFeedFromAdapter.getShowContinue());
                sharedFeedHomeFeedFromAdapter.updateChangeableFeedVars(feedFromUpdate, 1);
                updateUIbasic(feedFromUpdate.getStatusId());
            }
        }


    }

    /**
     * Matching ids are collected first and removed after the loop, because removing from
     * feedsByStatusId while iterating its keySet would throw ConcurrentModificationException. Only
     * the direct map and adapter rows change; shared entries stay. The map must not be null here.
     */
    public synchronized void updateUIOnFreindDelete(long userId) {
        ArrayList<String> idsToRemove = new ArrayList<>();
        for (String statusId : feedsByStatusId.keySet()) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            if (feed.getPostOwner().getUserTableId() == userId) {
                idsToRemove.add(statusId);
            }
        }
        if (idsToRemove.size() > 0) {
            for (String id : idsToRemove) {
                feedsByStatusId.remove(id);
                feedAdapter.removeSpecificHomeFeed(id);
            }
        }
    }


    /**
     * Sets the like total (Nl) to the given number and drops the like activity (type 1) when it
     * names this user. A user id of 0 or less never removes it. Direct feeds refresh by statusId
     * and shared ones by getSharedFeedId.
     */
    public synchronized void updateUIOnUnlikeUpdate(String statusId, long userId, int totalLike) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            feed.setNl(totalLike);
            if (userId > 0 && userId == feed.getActivityUserTableId(1)) {
                feed.removeActivityInfo(1);
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            feed.setNl(totalLike);
            if (userId > 0 && userId == feed.getActivityUserTableId(1)) {
                feed.removeActivityInfo(1);
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Sets the like total and records the user as the like activity (type 1) on both copies. An
     * empty name from the 1384 branch is passed through as it is.
     */
    public synchronized void updateUIOnLikeUpdate(String statusId, long uutId, String userName, int totalLike) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            feed.setNl(totalLike);
            feed.updateActivityInfo(1, userName, uutId);
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            feed.setNl(totalLike);
            feed.updateActivityInfo(1, userName, uutId);
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Own-like path. The profile for uutId supplies the activity name and id. When
     * shouldHandleResponse is true, updateLikeVars(1, locId) sets the like state; otherwise only
     * updateLikeCount(locId) runs. The activity is recorded in both cases.
     */
    public synchronized void updateUIStatusLike(String statusId, int locId, long uutId) {
        Profile profileDTO = UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(uutId);
        if (feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                feed.updateLikeVars(1, locId);
                feed.updateActivityInfo(1, profileDTO.getFullName(), profileDTO.getUserTableId());
            } else {
                feed.updateLikeCount(locId);
                feed.updateActivityInfo(1, profileDTO.getFullName(), profileDTO.getUserTableId());
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                feed.updateLikeVars(1, locId);
                feed.updateActivityInfo(1, profileDTO.getFullName(), profileDTO.getUserTableId());
            } else {
                feed.updateLikeCount(locId);
                feed.updateActivityInfo(1, profileDTO.getFullName(), profileDTO.getUserTableId());
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Counterpart of updateUIStatusLike for unlikes: updateLikeVars(0, locId) for the current
     * identity and updateLikeCount otherwise. The like activity is then removed if it names uutId.
     */
    public synchronized void updateUIUnlike(String statusId, long uutId, int locId) {
        if (feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                feed.updateLikeVars(0, locId);
            } else {
                feed.updateLikeCount(locId);
            }
            if (uutId > 0 && uutId == feed.getActivityUserTableId(1)) {
                feed.removeActivityInfo(1);
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                feed.updateLikeVars(0, locId);
            } else {
                feed.updateLikeCount(locId);
            }
            if (uutId > 0 && uutId == feed.getActivityUserTableId(1)) {
                feed.removeActivityInfo(1);
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * A commentActionByte of -1 means commentCount is a total for setNc; any other byte goes to
     * updateCommentVars with the count. A null userName removes the comment activity (type 2) for
     * the same positive uutId, and a non-null name records it even when empty.
     */
    public synchronized void updateUIComment(String statusId, int commentActionByte, int commentCount, long uutId, String userName) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            if (commentActionByte == -1) {
                feed.setNc(commentCount);
            } else {
                feed.updateCommentVars(commentActionByte, commentCount);
            }
            if (userName == null) {
                if ((uutId > 0) && uutId == feed.getActivityUserTableId(2)) {
                    feed.removeActivityInfo(2);
                }
            } else if (uutId > 0) {
                feed.updateActivityInfo(2, userName, uutId);
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            if (commentActionByte == -1) {
                feed.setNc(commentCount);
            } else {
                feed.updateCommentVars(commentActionByte, commentCount);
            }
            if (userName == null) {
                if ((uutId > 0) && uutId == feed.getActivityUserTableId(2)) {
                    feed.removeActivityInfo(2);
                }
            } else if (uutId > 0) {
                feed.updateActivityInfo(2, userName, uutId);
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * shouldHandleResponse chooses the update method, which returns the changed image item or
     * null. The activity changes only when that item was found, the variable feed type is 2 and
     * uutId is positive. Then a positive timeUUId with a non-empty name records comment activity,
     * and a zero timeUUId removes it for the same user. The row is refreshed even when nothing
     * matched.
     */
    public synchronized void updateUIImageCommentCounter(String statusId, String contentId, int commentActionByte, int locationId, long uutId, long timeUUId, String userName) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            Object dto = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                dto = feed.updateImageCommentCount(contentId, commentActionByte, locationId);
            } else {
                dto = feed.updateImageCommentCountNotCurrentRole(contentId, locationId);
            }
            if (dto != null) {
                if (feed.getVariableFeedType() == 2 && uutId > 0) {
                    if (timeUUId > 0) {
                        if (!TextUtils.isEmpty(userName)) {
                            feed.updateActivityInfo(2, userName, uutId);
                        }
                    } else {
                        if (uutId == feed.getActivityUserTableId(2)) {
                            feed.removeActivityInfo(2);
                        }
                    }
                }
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            Object dto = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                dto = feed.updateImageCommentCount(contentId, commentActionByte, locationId);
            } else {
                dto = feed.updateImageCommentCountNotCurrentRole(contentId, locationId);
            }
            if (dto != null) {
                if (feed.getVariableFeedType() == 2 && uutId > 0) {
                    if (timeUUId > 0) {
                        if (!TextUtils.isEmpty(userName)) {
                            feed.updateActivityInfo(2, userName, uutId);
                        }
                    } else {
                        if (uutId == feed.getActivityUserTableId(2)) {
                            feed.removeActivityInfo(2);
                        }
                    }
                }
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Uses the same found-item and type-2 checks as the comment counter. The name decides the
     * activity step: null removes the like activity for the same user, empty leaves it, and any
     * other text records it. Example: a 1384 unlike gives null and removes it; a 1384 like without
     * a name gives an empty string and keeps the current activity.
     */
    public synchronized void updateUIImageLikeUnLike(String statusId, String commentId, int commentActionByte, int locationId, long uutId, String userName) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            Object dto = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                dto = feed.setImageLikeUnlike(commentId, commentActionByte, locationId);
            } else {
                dto = feed.setImageLikeUnlikeNotCurrentRole(commentId, locationId);
            }
            if (dto != null) {
                if (feed.getVariableFeedType() == 2 && uutId > 0) {
                    if (userName == null) {
                        if (uutId == feed.getActivityUserTableId(1)) {
                            feed.removeActivityInfo(1);
                        }
                    } else if (userName.length() == 0) {
                        //do nothing
                    } else {
                        feed.updateActivityInfo(1, userName, uutId);
                    }
                }
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            Object dto = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                dto = feed.setImageLikeUnlike(commentId, commentActionByte, locationId);
            } else {
                dto = feed.setImageLikeUnlikeNotCurrentRole(commentId, locationId);
            }
            if (dto != null) {
                if (feed.getVariableFeedType() == 2 && uutId > 0) {
                    if (userName == null) {
                        if (uutId == feed.getActivityUserTableId(1)) {
                            feed.removeActivityInfo(1);
                        }
                    } else if (userName.length() == 0) {
                        //do nothing
                    } else {
                        feed.updateActivityInfo(1, userName, uutId);
                    }
                }
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Nothing is changed here. The direct feed's row is refreshed only when the image id is found,
     * so the view redraws from the unchanged state. Shared copies are not touched.
     */
    public synchronized void updateUIImageLikeUnLikeSucsFalse(String statusIdTemp, String commentIdTemp) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusIdTemp)) {
            HomeFeed feed = feedsByStatusId.get(statusIdTemp);
            Object dto = null;
            dto = feed.getImageDtoWithImageID(commentIdTemp);
            if (dto != null) {
                feedAdapter.notifySpecificHomeFeed(statusIdTemp);
            }
        }
    }

    /**
     * Media form of updateUIImageCommentCounter; the activity check needs variable feed type 3
     * instead of 2.
     */
    public synchronized void updateUIMediaCommentCount(String statusId, String commentId, int commentActionByte, int locationId, long uutId, long timeUUId, String userName) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            Object mediaContentDTO = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                mediaContentDTO = feed.updateMediaCommentCount(commentId, commentActionByte, locationId);
            } else {
                mediaContentDTO = feed.updateMediaCommentCountNotCurrentRole(commentId, locationId);
            }
            if (mediaContentDTO != null) {
                if (feed.getVariableFeedType() == 3 && uutId > 0) {
                    if (timeUUId > 0) {
                        if (!TextUtils.isEmpty(userName)) {
                            feed.updateActivityInfo(2, userName, uutId);
                        }
                    } else {
                        if (uutId == feed.getActivityUserTableId(2)) {
                            feed.removeActivityInfo(2);
                        }
                    }
                }
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            Object mediaContentDTO = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                mediaContentDTO = feed.updateMediaCommentCount(commentId, commentActionByte, locationId);
            } else {
                mediaContentDTO = feed.updateMediaCommentCountNotCurrentRole(commentId, locationId);
            }
            if (mediaContentDTO != null) {
                if (feed.getVariableFeedType() == 3 && uutId > 0) {
                    if (timeUUId > 0) {
                        if (!TextUtils.isEmpty(userName)) {
                            feed.updateActivityInfo(2, userName, uutId);
                        }
                    } else {
                        if (uutId == feed.getActivityUserTableId(2)) {
                            feed.removeActivityInfo(2);
                        }
                    }
                }
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Media form of updateUIImageLikeUnLike, checked on variable feed type 3, with the same null,
     * empty and named-name cases.
     */
    public synchronized void updateUIMediaLikeCount(String statusId, String contentId, int commentActionByte, int locationId, long uutId, String userName) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            Object mediaContentDTO = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                mediaContentDTO = feed.updateMediaLikeCount(contentId, commentActionByte, locationId);
            } else {
                mediaContentDTO = feed.updateMediaLikeCountWithNotCurrentRole(contentId, locationId);
            }
            if (mediaContentDTO != null) {
                if (feed.getVariableFeedType() == 3 && uutId > 0) {
                    if (userName == null) {
                        if (uutId == feed.getActivityUserTableId(1)) {
                            feed.removeActivityInfo(1);
                        }
                    } else if (userName.length() == 0) {
                        //do nothing
                    } else {
                        feed.updateActivityInfo(1, userName, uutId);
                    }
                }
            }
            updateUIbasic(statusId);
        }
        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            Object mediaContentDTO = null;
            if (UserRoleLoader.shouldHandleResponse(userTableId, uutId)) {
                mediaContentDTO = feed.updateMediaLikeCount(contentId, commentActionByte, locationId);
            } else {
                mediaContentDTO = feed.updateMediaLikeCountWithNotCurrentRole(contentId, locationId);
            }
            if (mediaContentDTO != null) {
                if (feed.getVariableFeedType() == 3 && uutId > 0) {
                    if (userName == null) {
                        if (uutId == feed.getActivityUserTableId(1)) {
                            feed.removeActivityInfo(1);
                        }
                    } else if (userName.length() == 0) {
                        //do nothing
                    } else {
                        feed.updateActivityInfo(1, userName, uutId);
                    }
                }
            }
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Copies only the share flag and share count from the event's feed onto the direct copy.
     * feedsByStatusId must be non-null, and shared copies are not updated.
     */
    public synchronized void updateUIOnStatusShare(HomeFeed updateFeed) {
        HomeFeed oldFeed = feedsByStatusId.get(updateFeed.getStatusId());
        if (oldFeed != null) {
            oldFeed.setiShare(updateFeed.getiShare());
            oldFeed.setNumberOfShare(updateFeed.getNumberOfShare());
            updateUIbasic(oldFeed.getStatusId());
        }
    }

    /**
     * Merges the edit into both copies with mode 1 and refreshes their rows.
     */
    public synchronized void updateUIOnStatusEdit(String statusId, HomeFeed newFeed) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            feed.updateChangeableFeedVars(newFeed, 1);
            updateUIbasic(statusId);
        }

        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            feed.updateChangeableFeedVars(newFeed, 1);
            updateUIbasic(feed.getSharedFeedId());
        }
    }

    /**
     * Uses timeType 0, so new feeds are sorted by added time.
     */
    public synchronized void updateUI(ArrayList<HomeFeed> list, int sortType) {
        updateUI(list, sortType, 0);
    }

    /**
     * Adds a page of feeds without duplicates. New ids go into the map and are inserted by added
     * time (timeType 0), schedule time (2) or saved time (any other value). Known ids are merged
     * with mode 0 and their rows refreshed, and a repeated id within the list merges onto the
     * first copy. Example: first visible row 3, new feeds land at rows 0 and 12, topPosition is 0,
     * and the list scrolls to row 0.
     */
    public synchronized void updateUI(ArrayList<HomeFeed> list, int sortType, int timeType) {
        if (feedsByStatusId == null) {
            feedsByStatusId = new HashMap<>();
        }

        int size = list.size();
        // smallest adapter position of the newly added feeds
        int topPosition = Integer.MAX_VALUE;

        for (int i = 0; i < size; i++) {
            HomeFeed homefeed = list.get(i);

            if (!feedsByStatusId.containsKey(homefeed.getStatusId())) {
                feedsByStatusId.put(homefeed.getStatusId(), homefeed);
                int adapterIndex;
                if (timeType == 0) {
                    adapterIndex = feedAdapter.addFeedItemWithNotifyAndSortedWithAddedTime(homefeed, sortType);
                } else if (timeType == 2) {
                    adapterIndex = feedAdapter.addFeedItemWithNotifyAndSortedWithScheduleTime(homefeed, sortType);
                } else {
                    adapterIndex = feedAdapter.addFeedItemWithNotifyAndSortedWithSavedTime(homefeed, sortType);
                }
                if (adapterIndex < topPosition) {
                    topPosition = adapterIndex;
                }
            } else {
                HomeFeed oldFeed = feedsByStatusId.get(homefeed.getStatusId());
                oldFeed.updateChangeableFeedVars(homefeed, 0);
                feedAdapter.notifySpecificHomeFeed(homefeed.getStatusId());
            }

            // Sharer entries are registered even when their feed was already known, and each
            // replaces any earlier entry with the same id.
            if (homefeed.getWhoshared() != null && homefeed.getWhoshared().size() > 0) {
                if (sharedFeedsByStatusId != null) {
                    for (HomeFeed fd : homefeed.getWhoshared()) {
                        sharedFeedsByStatusId.put(fd.getStatusId(), fd);
                    }
                }
            }
        }

        if (topPosition != Integer.MAX_VALUE) {
            updateScrollPositionIfPositionInUp(topPosition);
        }
    }

    /**
     * Works like updateUI, but sortType picks the time key (0 for added time, anything else for
     * saved time), the adapter always gets sort type 1, and the scroll position is not adjusted.
     */
    public synchronized void updateUIAfterUpdateAddFeed(ArrayList<HomeFeed> feeds, int sortType) {

        if (feedsByStatusId == null) {
            feedsByStatusId = new HashMap<>();
        }

        HomeFeed homefeed;
        int size = feeds.size();

        for (int i = 0; i < size; i ++) {
            homefeed = feeds.get(i);

            if (!feedsByStatusId.containsKey(homefeed.getStatusId())) {
                feedsByStatusId.put(homefeed.getStatusId(), homefeed);
                if (sortType == 0) {
                    feedAdapter.addFeedItemWithNotifyAndSortedWithAddedTime(homefeed, 1);
                } else {
                    feedAdapter.addFeedItemWithNotifyAndSortedWithSavedTime(homefeed, 1);
                }
            } else {
                HomeFeed oldFeed = feedsByStatusId.get(homefeed.getStatusId());
                oldFeed.updateChangeableFeedVars(homefeed, 0);
                feedAdapter.notifySpecificHomeFeed(homefeed.getStatusId());
            }

            if (homefeed.getWhoshared() != null && homefeed.getWhoshared().size() > 0) {
                if(sharedFeedsByStatusId != null) {
                    for(HomeFeed fd: homefeed.getWhoshared()) {
                        sharedFeedsByStatusId.put(fd.getStatusId(), fd);
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread in this order. hasMoreData is cleared first, so the footer is shown
     * after any pending down pivot is taken and no later hideAllFooter hides it. The refresh is
     * then completed and its spinner stopped.
     */
    public void updateUIOnNoMoreData() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                hasMoreData = false;
                showNoMoreFeedFooter();
                callOnrefreshComplete();
            }
        });
    }

    /**
     * Removes the status from the direct map and asks the adapter to remove its row even when it
     * was not in the map. If it is a sharer entry that is first in its parent's whoshared list, it
     * is removed from that list and from the shared map. The parent row is then removed when no
     * sharers remain, and refreshed otherwise.
     */
    public synchronized void deleteUIStatus(String deletedStatusId) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(deletedStatusId)) {
            feedsByStatusId.remove(deletedStatusId);
        }
        feedAdapter.removeSpecificHomeFeed(deletedStatusId);

        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(deletedStatusId)) {
            HomeFeed feedToDelete = sharedFeedsByStatusId.get(deletedStatusId);
            if (feedToDelete != null && feedToDelete.getSharedFeed() != null && feedToDelete.getSharedFeed().getWhoshared() != null) {
                // only the first sharer entry is checked
                Iterator<HomeFeed> iterator = feedToDelete.getSharedFeed().getWhoshared().iterator();
                if (iterator.hasNext()) {
                    HomeFeed whoShare = iterator.next();
                    if (whoShare.getStatusId().equals(deletedStatusId)) {
                        feedToDelete.getSharedFeed().getWhoshared().remove(whoShare);
                        if (feedToDelete.getSharedFeed().getWhoshared().size() == 0) {//last one deleted
                            feedAdapter.removeSpecificHomeFeed(feedToDelete.getSharedFeed().getStatusId());
                        } else {
                            feedAdapter.notifySpecificHomeFeed(feedToDelete.getSharedFeed().getStatusId());
                        }
                        sharedFeedsByStatusId.remove(deletedStatusId);
                    }
                }
            }
        }
    }

    /**
     * optn 1 sets the saved flag and any other value clears it, on both copies.
     */
    public synchronized void updateUISaveUnsavePost(String statusId, int saveOption) {
        if (feedsByStatusId != null && feedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = feedsByStatusId.get(statusId);
            if (saveOption == 1) {
                feed.setSaved(true);
            } else {
                feed.setSaved(false);
            }
            updateUIbasic(statusId);
        }

        if (sharedFeedsByStatusId != null && sharedFeedsByStatusId.containsKey(statusId)) {
            HomeFeed feed = sharedFeedsByStatusId.get(statusId);
            if (saveOption == 1) {
                feed.setSaved(true);
            } else {
                feed.setSaved(false);
            }
            updateUIbasic(feed.getSharedFeedId());
        }

    }

    /**
     * The row refresh by status id that the update methods above call.
     */
    public synchronized void updateUIbasic(String statusId) {
        feedAdapter.notifySpecificHomeFeed(statusId);
    }

    /**
     * Observer of DownloadManager, added in initBase and removed in onDestroyView. A MediaDTO
     * whose download state changed causes a full adapter refresh on the UI thread; other
     * notifications are ignored.
     */
    @Override
    public void update(Observable observable, Object media) {
        if (observable instanceof DownloadManager && media instanceof MediaDTO) {
            if (((MediaDTO) media).isDownloadStateChanged()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        feedAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


}
