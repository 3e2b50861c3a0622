/*
 * Base for event list tab fragments: it wires a swipe-to-refresh layout and a vertical
 * RecyclerView and forwards pull-to-refresh and near-bottom scrolling to an EventPageListener,
 * tagged with the tab's page type. sendServerRequest marks the fragment as loading and records the
 * request id. When a response arrives, a subclass fills events and calls setupRecyclerView, which
 * creates or extends the adapter, updates loadedCount and toggles the no-data view.
 * showSwipeProgress starts a 10-second timeout that stops the spinner and shows the no-data state
 * if no response ends it first.
 */
package com.lantazo.newsfeed.event.tabs;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.newsfeed.event.adapter.EventAdapter;
import com.lantazo.newsfeed.event.dto.EventDto;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;

import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseEventFragment extends VisibleHintFragment implements PacketListener
{
    protected Activity activity;
    protected View rootView;
    protected TextView noDataView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected EventAdapter adapter;

    /**
     * loadedCount mirrors the adapter's item count. totalCount is compared against the layout's
     * item count to decide whether more pages remain.
     */
    protected int loadedCount = 0, totalCount = 0;
    protected boolean isLoading = false;
    private int lastVisibleItem, itemCount;
    /**
     * Load-more fires once the last visible position is within this many items of the end of the
     * list.
     */
    private int visibleThreshold = 2;
    private CountDownTimer timer;

    protected ArrayList<EventDto> events = new ArrayList<>();
    protected HashMap<String, EventDto> eventsById = new HashMap<>();
    // action code of the event list response
    protected int[] actionTypes = {
            506
    };
    /**
     * Holds the id returned by RequestSender for the most recent request sent.
     */
    protected String pendingRequestId = "";

    private void createTimer()
    {
        // Runs for 10 seconds with 1-second ticks. Only onFinish acts, so the timer works purely
        // as a response timeout.
        timer = new CountDownTimer(10 * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                // Guarded because swipeRefreshLayout is assigned only in initBaseView.
                if (swipeRefreshLayout != null)
                {
                    swipeRefreshLayout.setRefreshing(false);
                }

                showNoDataView();
            }
        };
    }

    /**
     * rootView and activity must already be assigned, since every view lookup and the layout
     * manager depend on them.
     */
    protected void initBaseView(final BaseEventFragment.EventPageListener listener, final int pageType)
    {
        noDataView = rootView.findViewById(R.id.event_no_data);
        swipeRefreshLayout = rootView.findViewById(R.id.event_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        recyclerView = rootView.findViewById(R.id.event_list_recycler_view);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // For example, with totalCount 25, itemCount 10 and lastVisibleItem 8, 10 <= 8 + 2
                // holds and one load-more request is made. isLoading blocks repeats while that
                // request is outstanding.
                if (!isLoading && totalCount > itemCount && itemCount <= (lastVisibleItem + visibleThreshold))
                {
                    if (listener != null)
                    {
                        listener.onLoadMoreRequest(pageType);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (listener != null)
                {
                    listener.onSwipeRefreshRequest(pageType);
                }
            }
        });

    }

    protected void sendServerRequest(int offset, int pageType)
    {
        // When offline, nothing is sent and isLoading stays unchanged. A spinner started by
        // showSwipeProgress then ends only when the timer runs out.
        if (NetworkUtils.isConnectedToInternet(getContext()))
        {
            isLoading = true;
            // Requests a fixed page of 10 events starting at offset.
            pendingRequestId = RequestSender.sendCelebrityEventListRequest(offset, 10, pageType);
        }
    }

    /**
     * Must run on the UI thread. The first batch creates the adapter, and later batches are
     * appended. loadedCount then equals the adapter's item count, since subclasses replace events
     * with each response's new items.
     */
    protected void setupRecyclerView()
    {
        swipeRefreshLayout.setRefreshing(false);

        stopTimer();

        if (adapter == null)
        {
            adapter = new EventAdapter(events, activity);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.addItems(events);
        }

        loadedCount = adapter.getItemCount();

        showNoDataView();
    }

    protected void showNoDataView()
    {
        if (adapter != null)
        {
            if (adapter.getItemCount() <= 0)
            {
                noDataView.setVisibility(View.VISIBLE);
            }
            else
            {
                noDataView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Before any adapter exists, the view is only ever shown here, never hidden.
            if (events == null || events.size() == 0)
            {
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        // Both the timeout and setupRecyclerView end the refresh spinner through this call.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Cancels any previous timer, then builds a new one and replaces the stored reference.
     */
    protected void showSwipeProgress()
    {
        swipeRefreshLayout.setRefreshing(true);

        // The old timer must be cancelled before its reference is replaced. Left running, it would
        // still fire onFinish and end the newer request's spinner early.
        stopTimer();
        createTimer();
        startTimer();
    }

    protected void startTimer()
    {
        if (timer != null)
        {
            timer.start();
        }
    }

    protected void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
        }
    }


    /**
     * Implemented by the host, which decides how to refresh or page. pageType is passed back
     * exactly as given to initBaseView.
     */
    public interface EventPageListener
    {
        void onSwipeRefreshRequest(int pageType);

        void onLoadMoreRequest(int pageType);
    }

}
