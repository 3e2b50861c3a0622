/*
 * Provides the shared machinery for a channel screen that loads its most-viewed list from a server
 * page by page, with pull-to-refresh and a bottom loader. Subclasses supply the two request
 * methods. makeInitialRequest runs the first load when the fragment first becomes visible or on a
 * refresh, and scrolling near the bottom asks for the next page. Each request arms a 10 second
 * timeout through refreshHandler. Either that timeout or notifyMostViewedChannelAdapter ends in
 * noDataFoundOnServer, which clears the loading state. initLayout must run before any method that
 * touches views.
 */
package app.channel.ui;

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
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import channel.ui.adapter.ChannelLoadMoreAdapter;
import actions.PacketListener;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class BaseChannelStreamingFragment extends VisibleHintFragment implements PacketListener, View.OnClickListener {

    protected TextView noDataView, noDataBottomView;
    protected ProgressBar loadingProgress;
    protected View rootView;
    protected NestedScrollView scrollView;
    protected RelativeLayout mostViewedLayout, searchToolbar;
    protected RecyclerView mostViewedRecyclerView;
    protected ChannelLoadMoreAdapter mostViewedAdapter;
    protected Handler handler = new Handler();
    /**
     * True while a load is in flight; the scroll listener sends no page request until
     * noDataFoundOnServer clears it.
     */
    protected boolean loadingMore = false;
    protected SwipeRefreshLayout swipeRefresh;
    protected Activity activity;
    protected ArrayList<ChannelDTO> mostViewedChannels = new ArrayList<>();
    protected HashSet<String> mostViewedChannelIds = new HashSet<>();
    protected int adapterMode;
    protected boolean requestStarted = false;
    /**
     * Must be true for the scroll listener to request another page; when false and items exist,
     * the end-of-list text is shown.
     */
    protected boolean hasMorePages = false;
    protected boolean scrollLoadEnabled = false;
    /**
     * Scroll position from the previous scroll event, so only downward movement counts; reset to 0
     * on each initial request.
     */
    protected int lastScrollY = 0;
    protected SequenceTracker packetSequencer = new SequenceTracker();
    /**
     * Timeout action posted by refreshHandler; it runs the same cleanup as a finished response, so
     * a request that never gets an answer still stops the loaders.
     */
    private Runnable noDataRunnable = new Runnable() {
        @Override
        public void run() {
            noDataFoundOnServer();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so it is inflated once per fragment
        // instance and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.channel_streaming_list_layout, null);
        }
        return rootView;
    }

    protected void checkNoData() {
        if ((mostViewedAdapter != null && mostViewedAdapter.getItemCount() > 0)) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses must call this after rootView exists and after adapterMode is set, because the
     * adapter reads adapterMode only here, when it is constructed.
     */
    protected void initLayout() {
        searchToolbar = rootView.findViewById(R.id.live_streaming_search_toolbar);
        searchToolbar.setVisibility(View.GONE);
        loadingProgress = rootView.findViewById(R.id.live_data_loading);
        noDataView = rootView.findViewById(R.id.noDataViewLSF);
        noDataBottomView = rootView.findViewById(R.id.no_data_bottom_text);
        scrollView = rootView.findViewById(R.id.fragment_scrollview);
        scrollView.setSmoothScrollingEnabled(true);
        mostViewedLayout = rootView.findViewById(R.id.most_viewed_layout);

        mostViewedRecyclerView = rootView.findViewById(R.id.most_viewed_rv);
        mostViewedAdapter = new ChannelLoadMoreAdapter(activity, mostViewedChannels,
                adapterMode, mostViewedRecyclerView);

        mostViewedRecyclerView.setNestedScrollingEnabled(false);
        mostViewedRecyclerView.setHasFixedSize(true);
        mostViewedRecyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        mostViewedRecyclerView.setAdapter(mostViewedAdapter);

        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeInitialRequest();
            }
        });


        // request the next page when scrolling down close to the bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() > lastScrollY) {
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Distance in pixels from the bottom of the visible area to the bottom of the
                    // content; e.g. content bottom 3000, height 1000, scrollY 1800 gives diff 200.
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                    // A page is requested only while diff lies in the inclusive range bounded by
                    // LiveUtils.reconnectDelay and LiveUtils.tokenExpirySeconds.
                    if (diff >= LiveUtils.reconnectDelay && diff <= LiveUtils.tokenExpirySeconds) {
                        if (!loadingMore && hasMorePages) {
                            // Set before sending so further scroll events in the same range do not
                            // send duplicate page requests.
                            loadingMore = true;
                            loadingProgress.setVisibility(View.VISIBLE);
                            noDataBottomView.setVisibility(View.GONE);
                            refreshHandler();
                            makeServerRequestForMore();
                        }
                    }
                }
                lastScrollY = scrollView.getScrollY();
            }
        });
    }

    /**
     * loadingMore is set so that scrolling sends no page request until this first load ends or
     * times out.
     */
    protected void makeInitialRequest() {
        makeInitServerRequest();
        swipeRefresh.setRefreshing(true);
        refreshHandler();
        loadingMore = true;
        hasMorePages = true;
        lastScrollY = 0;
    }

    /**
     * Shared end point for a finished load and for the timeout. The end-of-list text appears only
     * when items exist and hasMorePages is false; an empty list is left to the checkNoData empty
     * view instead.
     */
    protected void noDataFoundOnServer() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
        if (mostViewedChannels.size() > 0 && !hasMorePages) {
            noDataBottomView.setVisibility(View.VISIBLE);
        } else {
            noDataBottomView.setVisibility(View.GONE);
        }
        loadingProgress.setVisibility(View.GONE);
        loadingMore = false;
        packetSequencer.resetSequencesWithPacketId();
        checkNoData();

    }

    protected abstract void makeInitServerRequest();

    protected abstract void makeServerRequestForMore();


    /**
     * The pending timeout is not cancelled here, so noDataFoundOnServer runs again when it fires.
     */
    protected void notifyMostViewedChannelAdapter() {

        if (mostViewedChannels.size() > 0) {
            mostViewedLayout.setVisibility(View.VISIBLE);
        } else {
            mostViewedLayout.setVisibility(View.GONE);
        }

        if (mostViewedAdapter != null) {
            mostViewedAdapter.notifyDataSetChanged();
        }
        noDataFoundOnServer();
    }


    @Override
    protected void onVisible() {
        // requestStarted limits the automatic first load to once per fragment instance; later
        // loads come from pull-to-refresh.
        if (!requestStarted) {
            requestStarted = true;
            makeInitialRequest();
        }
    }

    /**
     * Only noDataRunnable is removed, so each call restarts the 10000 ms timeout instead of
     * stacking another one.
     */
    protected void refreshHandler() {
        if (handler != null) {
            handler.removeCallbacks(noDataRunnable);
            handler.postDelayed(noDataRunnable, 10000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    protected void onInvisible() {
    }

    @Override
    public void onClick(View v) {

    }
}
