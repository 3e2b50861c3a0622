/*
 * Shows two lists of live streams, a horizontal featured row and a vertical recent list, filled
 * from server packets rather than direct call results. Requests go out through LiveStreamRequests
 * on first visibility, on swipe-to-refresh and when the scroll view reaches its bottom. Replies
 * arrive in onReceivedMessage, are parsed with each list's id set, and are merged into the lists
 * before the adapters are notified on the UI thread. A stop event in onLocalDataReceived removes
 * the matching stream from both lists. The loading flag, a ten-second timeout and a thirty-second
 * paging pause together limit how often the next page is asked for.
 */
package app.live.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;

import live.home.adapter.FeaturedStreamersAdapter;
import live.home.adapter.LiveStreamersAdapter2;

import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Listens for the action codes in actionTypes from the first onCreateView until onDestroy, not
 * just while the view exists.
 */
public class LiveStreamingFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener {

    public static String TAG = "LiveStreamingFragment";

    private View rootView;
    private Activity activity;
    private View noDataView;
    private ProgressBar loadingProgress;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout featuredLayout;
    private RelativeLayout mostViewedLayout;

    private RecyclerView featuredRecycler;
    private RecyclerView mostViewedRecycler;
    private FeaturedStreamersAdapter featuredAdapter;
    private LiveStreamersAdapter2 mostViewedAdapter;
    /**
     * Holds at most the one pending loading timeout, because refreshHandler() clears it before
     * posting a new one.
     */
    private Handler refreshHandler = new Handler();
    /**
     * True while a request is outstanding; it blocks both swipe refresh and scroll paging, and is
     * cleared by a recent-streams reply, a stop event, the timeout or the paging pause, but not by
     * a featured reply.
     */
    private boolean loading = false;
    /**
     * Makes onVisible start the first load only once per fragment instance.
     */
    private boolean initialRequested = false;
    // featured streams, recent streams, stream stopped
    private int[] actionTypes = {
            2051,
            2005,
            6016
    };
    /**
     * These list objects are handed to the adapters in initLayout and afterwards only changed in
     * place, followed by notifyDataSetChanged.
     */
    private ArrayList<LiveStreamingUserDTO> featuredList;
    private ArrayList<LiveStreamingUserDTO> mostViewedList;
    /**
     * Id strings of the streams in each list; they are passed to the parser, checked when a stream
     * stops, and cleared with the lists on refresh.
     */
    private HashSet<String> featuredIds;
    private HashSet<String> mostViewedIds;
    /**
     * Paging cursor: the start time of the item that sorts last in mostViewedList, sent with the
     * next recent-streams request and reset to 0 on refresh.
     */
    private long lastStartTime;

    /**
     * Gates scroll paging; set by makeInitialRequest and resetRunnable, cleared when a
     * recent-streams reply reports no success.
     */
    private boolean canLoadMore = false;
    Handler resetHandler = new Handler();
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            canLoadMore = true;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so inflating, registering the listener and creating
        // the lists happen once per fragment instance, and later calls return the same view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.streaming_fragment, null);
            PacketQueueProcessor.getInstance().addActionReceiveListener(this.actionTypes, this);
            this.featuredList = new ArrayList<>();
            this.mostViewedList = new ArrayList<>();
            this.featuredIds = new HashSet<>();
            this.mostViewedIds = new HashSet<>();
            // Must follow list creation, since the adapters are built with these lists.
            initLayout();
            checkNoData();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending loading timeout and paging pause so neither runs after the fragment
        // is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        resetHandler.removeCallbacks(resetRunnable);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actionTypes, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initLayout() {
        this.loadingProgress = (ProgressBar) this.rootView.findViewById(R.id.live_data_loading);
        this.noDataView = this.rootView.findViewById(R.id.noDataViewLSF);
        this.scrollView = (NestedScrollView) this.rootView.findViewById(R.id.fragment_scrollview);
        this.featuredLayout = (RelativeLayout) this.rootView.findViewById(R.id.featured_layout);
        this.mostViewedLayout = (RelativeLayout) this.rootView.findViewById(R.id.most_viewed_layout);
        this.featuredRecycler = (RecyclerView) this.rootView.findViewById(R.id.featured_rv);
        this.featuredAdapter = new FeaturedStreamersAdapter(activity, this.featuredList, false, true);
        featuredRecycler.setNestedScrollingEnabled(false);
        featuredRecycler.setHasFixedSize(true);
        featuredRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        featuredRecycler.setAdapter(this.featuredAdapter);

        this.mostViewedRecycler = (RecyclerView) this.rootView.findViewById(R.id.most_viewed_rv);
        this.mostViewedAdapter = new LiveStreamersAdapter2(activity, this.mostViewedList, 0, false, this.mostViewedRecycler);
        this.mostViewedRecycler.setNestedScrollingEnabled(false);
        this.mostViewedRecycler.setHasFixedSize(true);
        this.mostViewedRecycler.setLayoutManager(new CustomLinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        this.mostViewedRecycler.setAdapter(this.mostViewedAdapter);

        refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShareHelper.debugLog(TAG, "onRefresh() Called");
                // Does nothing while a load is pending; the spinner the gesture started is then
                // cleared by that load's reply or timeout.
                makeInitialRequest();
            }
        });

        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScaleY() > 0) {
                    // diff is the content bottom minus the viewport bottom, so it is 0 only at the
                    // very end, e.g. child bottom 2400, height 1800, scrollY 600 gives 0.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                            .getScrollY()));
                    // reached the bottom: load the next page of recent streams
                    if (diff == 0 && !loading && canLoadMore) {
                        loading = true;
                        loadingProgress.setVisibility(View.VISIBLE);
                        refreshHandler();
                        // Asks for the page after lastStartTime; the reply comes back as action
                        // 2005 in onReceivedMessage.
                        LiveStreamRequests.sendRecentStreamsRequest(LiveUtils.maxRetryCount, lastStartTime, LiveUtils.maxMessageCount);
                    }
                }
            }
        });
    }

    /**
     * Shows the featured section only when it has items, then updates the empty view; it leaves
     * loading unchanged.
     */
    private void refreshFeaturedList() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (this.featuredList.size() > 0) {
            this.featuredLayout.setVisibility(View.VISIBLE);
        } else {
            this.featuredLayout.setVisibility(View.GONE);
        }
        if (this.featuredAdapter != null) {
            this.featuredAdapter.notifyDataSetChanged();
        }
        checkNoData();
    }

    /**
     * Empties both lists, both id sets and the cursor before asking for the first page of each
     * list, so the replies rebuild from nothing.
     */
    private void makeInitServerRequest() {
        this.mostViewedIds.clear();
        this.featuredIds.clear();
        this.mostViewedList.clear();
        this.featuredList.clear();
        this.lastStartTime = 0;

        LiveStreamRequests.sendFeaturedStreamsRequest(0, LiveUtils.maxMessageCount);
        LiveStreamRequests.sendRecentStreamsRequest(LiveUtils.selectedTabIndex, 0, LiveUtils.maxMessageCount);
    }


    /**
     * Skipped while loading is true, so a swipe during a pending page sends no second batch;
     * setting canLoadMore also ends a paging pause early.
     */
    private void makeInitialRequest() {
        if (!loading) {
            makeInitServerRequest();
            refreshLayout.setRefreshing(true);
            refreshHandler();
            loading = true;
            canLoadMore = true;
        }
    }

    /**
     * Shared by recent-streams replies and stop events; it ends the load by clearing loading and
     * hiding the progress bar.
     */
    private void refreshMostViewedList() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (this.mostViewedAdapter != null) {
            this.mostViewedAdapter.notifyDataSetChanged();
        }
        loading = false;
        loadingProgress.setVisibility(View.GONE);
        checkNoData();
    }

    // resets the loading state if no response arrives within 10 seconds
    private void refreshHandler() {
        if (refreshHandler != null) {
            // Each call replaces the earlier timeout, so the ten seconds count from the latest
            // request.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingProgress.setVisibility(View.GONE);
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
            }, 10000);
        }
    }

    @Override
    protected void onVisible() {
        // Only the first time the fragment becomes visible starts a load; later loads come from
        // refresh or scrolling.
        if (!initialRequested) {
            initialRequested = true;
            makeInitialRequest();
        }
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The empty view shows only when neither adapter exists with at least one item.
     */
    public void checkNoData() {
        if (mostViewedAdapter != null && mostViewedAdapter.getItemCount() > 0) {
            noDataView.setVisibility(View.GONE);
        } else if (featuredAdapter != null && featuredAdapter.getItemCount() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
        // Only action 6016 is handled; the cast sits outside the try, so data must be a
        // JSONObject.
        JSONObject dataJSON = (JSONObject) data;
        if (action == 6016) {
            try {
                long utId = dataJSON.optLong("utId");
                // The id sets hold the numeric id as text, so utId 42 is looked up as "42"; each
                // list is then scanned by the numeric id and only the first match is removed.
                String linkOrMobile = String.valueOf(utId);

                if (mostViewedIds.contains(linkOrMobile)) {
                    mostViewedIds.remove(linkOrMobile);
                    for (int i = 0; i < mostViewedList.size(); i++) {
                        if (utId == mostViewedList.get(i).getUtId()) {
                            mostViewedList.remove(i);
                            break;
                        }
                    }
                }

                if (featuredIds.contains(linkOrMobile)) {
                    featuredIds.remove(linkOrMobile);

                    for (int i = 0; i < featuredList.size(); i++) {
                        if (utId == featuredList.get(i).getUtId()) {
                            featuredList.remove(i);
                            break;
                        }
                    }
                }

                // The lists are changed on the calling thread; only the notifications and
                // visibility updates are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshFeaturedList();
                        refreshMostViewedList();
                    }
                });
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            // Only actions 2051 and 2005 are handled; any other action falls through the switch.
            JSONObject data = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {

                case 2051:
                    // The UI update is posted even for an empty or null result, so
                    // refreshFeaturedList still stops the refresh spinner.
                    final ArrayList<LiveStreamingUserDTO> arrayList = LiveStreamingParser.parseLiveUserStreamsList(data, featuredIds);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (arrayList != null && arrayList.size() > 0) {
                                featuredList.addAll(arrayList);
                            }
                            refreshFeaturedList();
                        }
                    });
                    break;

                case 2005:
                    // The success flag decides between appending a page and pausing paging.
                    if (data.optBoolean(ApiKeys.success)) {

                        final ArrayList<LiveStreamingUserDTO> mostViewedRecentArrayList = LiveStreamingParser.parseLiveUserStreamsList(data, mostViewedIds);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mostViewedRecentArrayList != null && mostViewedRecentArrayList.size() > 0) {

                                    mostViewedList.addAll(mostViewedRecentArrayList);
                                    // After each append the merged list is re-sorted by its
                                    // natural order, and the item that sorts last supplies the
                                    // cursor; if three items sort with start times a, b, c, the
                                    // next request passes c.
                                    Collections.sort(mostViewedList);
                                    lastStartTime = mostViewedList.get(mostViewedList.size() - 1).getStartTime();
                                }
                                refreshMostViewedList();
                            }
                        });
                    } else {
                        // no more data: pause paging for 30 seconds
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                canLoadMore = false;
                                loading = false;
                                // Each such reply posts another reset without removing an earlier
                                // one; every reset only sets canLoadMore to true.
                                resetHandler.postDelayed(resetRunnable, 30 * 1000);
                                loadingProgress.setVisibility(View.GONE);
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }
}
