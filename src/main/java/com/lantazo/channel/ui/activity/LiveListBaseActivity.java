/*
 * Base screen for live channel lists: onCreate inflates the shared layout, creates the channel
 * lists, wires the views in initLayout and then hands control to the subclass through
 * onCreateActivity. A swipe-to-refresh gesture calls makeInitialRequest, which marks a load as
 * running, starts a 10-second timeout and asks the subclass to send its request. The timeout (or a
 * subclass finishing its load) calls noDataFoundOnServer, which stops the spinner, clears the
 * loading flag, resets the sequence tracker and lets the subclass decide whether to show the empty
 * view.
 */
package com.lantazo.channel.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class LiveListBaseActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    protected RecyclerView listRecyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected TextView emptyView;
    protected ProgressBar loadingBar;
    protected TextView titleText;

    protected int pageCount;
    protected ArrayList<ChannelDTO> channels;
    protected ArrayList<ChannelDTO> pendingChannels;
    protected HashSet<String> seenChannelIds;

    /**
     * Guards makeInitialRequest so only one initial load runs at a time; noDataFoundOnServer
     * clears it again.
     */
    protected boolean loading = false;
    protected boolean initialLoad = false;
    protected Handler handler = new Handler();
    protected boolean refreshing = false;

    protected SequenceTracker packetIdHelper = new SequenceTracker();
    // Stops the refresh indicator when the server does not answer in time
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            noDataFoundOnServer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_common_activity);

        channels = new ArrayList<>();
        pendingChannels = new ArrayList<>();
        seenChannelIds = new HashSet<>();

        // initLayout must run before onCreateActivity so the subclass finds the views already
        // assigned.
        initLayout();
        onCreateActivity();
    }

    protected void initLayout() {
        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        titleText = findViewById(R.id.live_title_text);
        findViewById(R.id.discover_back).setOnClickListener(this);

        emptyView = findViewById(R.id.noDataView);
        loadingBar = findViewById(R.id.live_data_loading);

        listRecyclerView = findViewById(R.id.live_streamers_rv);
        listRecyclerView.setHasFixedSize(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeInitialRequest();
            }
        });
    }

    /**
     * A refresh gesture that arrives while a load is running is ignored; otherwise the flags and
     * spinner are set and the timeout is started before the subclass sends its request.
     */
    protected void makeInitialRequest() {
        if (!loading) {
            loading = true;
            initialLoad = true;
            refreshing = true;
            refreshLayout.setRefreshing(true);
            refreshHandler();
            makeInitialServerRequest();
        }
    }

    /**
     * Shared end point for a load, reached by the timeout or by a subclass. Resetting the tracker
     * drops any partly received sequence, and checkNoData then lets the subclass react to whatever
     * list it holds.
     */
    protected void noDataFoundOnServer() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        loading = false;
        packetIdHelper.resetSequencesWithPacketId();
        checkNoData();
    }

    protected void refreshHandler() {
        if (handler != null) {
            // Removing first keeps only one pending timeout, so each new request gets a fresh
            // 10000 ms (10 s) window.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 10000);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot touch the views after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }

    protected abstract void checkNoData();

    protected abstract void makeInitialServerRequest();

    protected abstract void onCreateActivity();
}
