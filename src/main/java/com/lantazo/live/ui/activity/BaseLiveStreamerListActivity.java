/*
 * Base for screens that show live streamers in a pull-to-refresh list fed by server packets.
 * onCreate inflates the common layout, binds views in initLayout, then calls the subclass hook
 * onCreateActivity. A pull goes through makeInitialRequest, which sends only when the packet
 * sequencer reports its packet id reset. It then flags the load, arms a 10-second timeout and
 * calls makeInitialServerRequest. If the timeout fires, timeoutTask resets the sequencer and
 * noDataFoundOnServer stops the indicators and lets checkNoData decide what to show.
 */
package com.lantazo.live.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import live.home.adapter.LiveStreamersAdapter2;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseLiveStreamerListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    protected TextView noDataTextView;
    protected RecyclerView streamersRecyclerView;
    protected boolean loadingInitial = false;
    protected TextView titleText;
    protected ProgressBar loadingProgressBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ArrayList<LiveStreamingUserDTO> streamers;
    protected LiveStreamersAdapter2 adapter;
    protected int currentPage;
    protected Handler handler = new Handler();
    protected boolean requestInProgress = false;
    protected SequenceTracker packetSequencer = new SequenceTracker();
    /**
     * Resetting the sequencer here is what lets a later makeInitialRequest pass its guard again
     * after a timed-out request.
     */
    protected Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            packetSequencer.resetSequencesWithPacketId();
            noDataFoundOnServer();
        }
    };
    /**
     * Package-private request parameters, created empty in onCreate.
     */
    HashMap<String, String> params;

    protected void initLayout() {
        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        // The same colour is given for every step, so the refresh spinner does not change colour
        // as it cycles.
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        titleText = findViewById(R.id.live_title_text);
        findViewById(R.id.discover_back).setOnClickListener(this);
        noDataTextView = findViewById(R.id.noDataView);
        loadingProgressBar = findViewById(R.id.live_data_loading);
        streamersRecyclerView = findViewById(R.id.live_streamers_rv);
        streamersRecyclerView.setHasFixedSize(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeInitialRequest();
            }
        });
    }

    protected abstract void checkNoData();

    protected void makeInitialRequest() {
        // While a request is still tracked, its packet id is not reset, and a further pull does
        // nothing.
        if (packetSequencer.isPackedIdReseted()) {
            loadingInitial = true;
            requestInProgress = true;
            swipeRefreshLayout.setRefreshing(true);
            // The timeout is armed before the request is sent, so a reply that never comes still
            // ends the loading state.
            refreshHandler();
            makeInitialServerRequest();
        }
    }

    protected abstract void makeInitialServerRequest();

    protected void noDataFoundOnServer() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        loadingProgressBar.setVisibility(View.GONE);
        if (adapter != null) {
            // Sets the adapter's scroll state and refreshes the item at index streamers.size(),
            // one past the last streamer. With 5 streamers, that is position 5.
            adapter.setScrollState(3);

            adapter.notifyItemChanged(streamers.size());
        }
        checkNoData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_common_activity);
        streamers = new ArrayList<>();
        params = new HashMap<>();
        initLayout();
        onCreateActivity();
    }

    protected abstract void onCreateActivity();

    /**
     * Removing the pending task first makes each call restart the 10_000 ms countdown instead of
     * queueing a second timeout.
     */
    protected void refreshHandler() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 10_000);
        }
    }

}
