/*
 * Shows two channel lists, a horizontal featured list and a vertical, paged most-viewed list,
 * filled from packets delivered by PacketQueueProcessor. onCreate registers for three action
 * codes, builds the views and sends the first request for both lists. Swipe-to-refresh repeats
 * that request, and scrolling down near the bottom asks for the next most-viewed page using the
 * pvtUuid and lastListType cursor saved from the last complete response. onReceivedMessage changes
 * the shared lists and id sets on the UI thread and refreshes the views. The loadingMore flag
 * blocks overlapping requests and is cleared by a complete response or by a 10-second timeout
 * posted in refreshHandler.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import channel.ui.adapter.ChannelLoadMoreAdapter;
import channel.ui.adapter.FeaturedChannelAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONObject;

public class ChannelStreamingListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private Activity activity;
    private String logTag = "ChannelStreamingListActivity";
    /**
     * Registered in onCreate and removed in onDestroy with the same array; onReceivedMessage
     * switches on these three values, so any code added here needs a matching case there.
     */
    private int[] actionCodes = new int[]{2030, 2050, 2022};
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private RecyclerView featuredRecycler, mostViewedRecycler;
    private FeaturedChannelAdapter featuredAdapter;
    private ChannelLoadMoreAdapter mostViewedAdapter;
    private ArrayList<ChannelDTO> featuredChannels, mostViewedChannels;
    /**
     * Passed to ChannelParser.parseChannelData with each response and cleared together with their
     * lists, so each set must stay paired with its list.
     */
    private HashSet<String> featuredChannelIds, mostViewedChannelIds;
    private Handler handler;
    private FrameLayout backLayout;
    private TextView titleText, noDataView, noDataBottomText;
    private ProgressBar loadingBar;
    private RelativeLayout featuredLayout, mostViewedLayout;

    /**
     * True while a request is in flight; it blocks both makeInitialRequest and scroll paging until
     * a complete most-viewed response or the refreshHandler timeout clears it.
     */
    private boolean loadingMore = false;
    private boolean initialRequestSent = false;
    /**
     * Set true by each initial request and false when a most-viewed response reports no success,
     * which stops scroll paging until the next refresh.
     */
    private boolean hasMorePages = false;
    /**
     * Paging cursor sent with next-page requests; taken from the last complete most-viewed
     * response and reset to null and 0 when the first response after a refresh arrives.
     */
    private UUID pvtUuid = null;
    private int lastListType = 0;
    /**
     * Set by fetchChannels and consumed by the first matching response, so old items stay on
     * screen until new data replaces them instead of being cleared when the request is sent.
     */
    private boolean featuredReset = false;
    private boolean mostViewedReset = false;

    /**
     * Previous scroll offset, compared on each scroll event so that only downward scrolling can
     * trigger paging.
     */
    private int lastScrollY = 0;

    /**
     * Collects the "n/m" sequence parts of multi-part most-viewed responses so the cursor is only
     * read once every part has arrived.
     */
    private SequenceTracker sequenceTracker = new SequenceTracker();


    /**
     * The framework constructs activities on the main thread, so this Handler's delayed runnables
     * run on the UI thread and may touch views.
     */
    public ChannelStreamingListActivity() {
        handler = new Handler();
    }

    /**
     * Must run after setContentView and after the lists are allocated, as in onCreate, because
     * both adapters are built from featuredChannels and mostViewedChannels.
     */
    private void initLayout() {
        loadingBar = findViewById(R.id.live_data_loading);

        noDataView = findViewById(R.id.noDataViewLSF);
        noDataBottomText = findViewById(R.id.no_data_bottom_text);

        scrollView = findViewById(R.id.fragment_scrollview);
        scrollView.setSmoothScrollingEnabled(true);

        featuredLayout = findViewById(R.id.featured_layout);
        mostViewedLayout = findViewById(R.id.most_viewed_layout);

        backLayout = findViewById(R.id.discover_back);
        titleText = findViewById(R.id.live_title_text);
        titleText.setText(getResources().getString(R.string.channel_room_name));

        backLayout.setOnClickListener(this);

        featuredRecycler = findViewById(R.id.featured_rv);
        featuredAdapter = new FeaturedChannelAdapter(activity, featuredChannels, true);
        featuredRecycler.setNestedScrollingEnabled(false);
        featuredRecycler.setHasFixedSize(true);
        featuredRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, 0, false));
        featuredRecycler.setAdapter(featuredAdapter);

        mostViewedRecycler = findViewById(R.id.most_viewed_rv);
        mostViewedAdapter = new ChannelLoadMoreAdapter(activity, mostViewedChannels, 0, mostViewedRecycler);
        mostViewedRecycler.setNestedScrollingEnabled(false);
        mostViewedRecycler.setHasFixedSize(true);
        mostViewedRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, 1, false));
        mostViewedRecycler.setAdapter(mostViewedAdapter);

        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeInitialRequest();
            }
        });

        // Requests the next page when scrolling down near the end of the content
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() > lastScrollY) {
                    // Pixels left between the bottom of the last child and the bottom of the
                    // viewport; for example a child bottom of 3000, a height of 1800 and scrollY
                    // 900 leave 300.
                    int distanceToEnd = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
                    // Paging fires only while that distance lies between LiveUtils.reconnectDelay
                    // and LiveUtils.tokenExpirySeconds, so a fast scroll that jumps past the band
                    // sends nothing.
                    if (distanceToEnd >= LiveUtils.reconnectDelay && distanceToEnd <= LiveUtils.tokenExpirySeconds) {
                        if (!loadingMore && hasMorePages) {
                            loadingMore = true;
                            loadingBar.setVisibility(View.VISIBLE);
                            noDataBottomText.setVisibility(View.GONE);

                            // The timeout is posted before the request so a lost response still
                            // clears loadingMore and the loader after 10 seconds.
                            refreshHandler();

                            ChannelRequests.getHomePageChannels(pvtUuid, lastListType, LiveUtils.maxChatLines);

                        }
                    }
                }
                // Updated on every event, upward ones included, so direction is always judged
                // against the immediately preceding offset.
                lastScrollY = scrollView.getScrollY();
            }
        });
    }

    /**
     * Does nothing while a load is in flight; a swipe made during paging leaves the spinner
     * showing until the pending timeout calls setRefreshing(false).
     */
    private void makeInitialRequest() {
        if (!loadingMore) {
            fetchChannels();
            refreshLayout.setRefreshing(true);
            refreshHandler();
            loadingMore = true;
            // Re-enables paging and zeroes the scroll baseline so the refreshed list can page
            // again from the top.
            hasMorePages = true;
            lastScrollY = 0;
        }
    }

    /**
     * Earlier posts are not cancelled, so each call's runnable fires 10 seconds after its own call
     * and ends whatever load is then running, discarding partial sequences.
     */
    private void refreshHandler() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The end-of-list text appears only when some most-viewed items exist and the
                    // server reported no more pages.
                    if (mostViewedChannels.size() > 0 && !hasMorePages) {
                        loadingBar.setVisibility(View.GONE);
                        noDataBottomText.setVisibility(View.VISIBLE);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        noDataBottomText.setVisibility(View.GONE);
                    }
                    loadingMore = false;
                    refreshLayout.setRefreshing(false);

                    sequenceTracker.resetSequencesWithPacketId();
                }
            }, 10 * 1000);
        }
    }

    /**
     * Sets both reset flags before sending, then asks for the featured list and the first
     * most-viewed page with a null cursor and list type -1.
     */
    private void fetchChannels() {
        featuredReset = true;
        mostViewedReset = true;
        ChannelRequests.getFeaturedChannelListForCassandra(null, LiveUtils.maxMessageCount);
        ChannelRequests.getHomePageChannels(null, -1, LiveUtils.maxMessageCount);
    }

    private void updateFeaturedList() {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // The featured section is hidden entirely while empty, and checkNoData runs last because
        // it reads the adapters' counts after notifyDataSetChanged.
        if (featuredChannels.size() > 0) {
            featuredLayout.setVisibility(View.VISIBLE);
        } else {
            featuredLayout.setVisibility(View.GONE);
        }

        if (featuredAdapter != null) {
            featuredAdapter.notifyDataSetChanged();
        }

        checkNoData();

    }

    private void updateMostViewedList() {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (mostViewedChannels.size() > 0) {
            mostViewedLayout.setVisibility(View.VISIBLE);
        } else {
            mostViewedLayout.setVisibility(View.GONE);
        }

        if (mostViewedAdapter != null) {
            mostViewedAdapter.notifyDataSetChanged();
        }

        // Same footer rule as the timeout in refreshHandler, applied as soon as data arrives.
        if (mostViewedChannels.size() > 0 && !hasMorePages) {
            loadingBar.setVisibility(View.GONE);
            noDataBottomText.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
            noDataBottomText.setVisibility(View.GONE);
        }

        checkNoData();
    }

    public void checkNoData() {
        // The empty view shows only when both adapters are missing or hold no items; either list
        // alone is enough to hide it.
        if ((mostViewedAdapter == null || mostViewedAdapter.getItemCount() <= 0) && (featuredAdapter == null || featuredAdapter.getItemCount() <= 0)) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.discover_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channel_streaming_list_layout);
        activity = this;

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        featuredChannels = new ArrayList<>();
        mostViewedChannels = new ArrayList<>();
        featuredChannelIds = new HashSet<>();
        mostViewedChannelIds = new HashSet<>();

        initLayout();
        checkNoData();

        if (!initialRequestSent) {
            initialRequestSent = true;

            makeInitialRequest();
        }
    }

    @Override
    protected void onDestroy() {
        refreshLayout.removeCallbacks(null);
        // Drops pending timeouts so they cannot touch views or flags after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        // Unregisters with the same codes used in onCreate so the queue stops delivering to this
        // destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        // All handling runs on the UI thread, so the lists and flags are only changed on the
        // thread where the adapters and scroll listener read them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        try {
            JSONObject responseObject = packet.getJsonObject();
            ArrayList<ChannelDTO> list;
            switch (packet.getAction()) {
                case 2030:
                    if (featuredReset) {
                        featuredChannels.clear();
                        featuredChannelIds.clear();
                        featuredReset = false;
                    }
                    // Once 10 or more featured items are held, later packets are ignored; the
                    // return leaves this runnable, so no view refresh happens for them.
                    if (featuredChannels.size() >= 10) {
                        return;
                    }
                    list = ChannelParser.parseChannelData(responseObject, featuredChannelIds);
                    if (list != null && list.size() > 0) {
                        featuredChannels.addAll(list);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFeaturedList();
                        }
                    });
                    break;
                case 2050:
                    // The first response after a refresh also clears the paging cursor, so a stale
                    // pvtUuid is never sent with the new list.
                    if (mostViewedReset) {
                        pvtUuid = null;
                        lastListType = 0;
                        mostViewedChannels.clear();
                        mostViewedChannelIds.clear();
                        mostViewedReset = false;
                    }
                    // An unsuccessful response ends paging; loadingMore is left set here and is
                    // cleared by the pending timeout.
                    if (responseObject.optBoolean(ApiKeys.success)) {
                        list = ChannelParser.parseChannelData(responseObject, mostViewedChannelIds);
                        if (list != null && list.size() > 0) {
                            mostViewedChannels.addAll(list);
                        }

                        // A response without a sequence counts as "1/1", a single complete part;
                        // parts such as "1/2" and "2/2" are recorded under their client packet id,
                        // and the cursor is read and loadingMore cleared only after the last one.
                        String sequence = responseObject.optString(ApiKeys.sequence, "1/1");
                        sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                        if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            if (responseObject.has("pvtUUID")) {
                                // UUID.fromString throws on a malformed value; the outer catch
                                // then skips updateMostViewedList for this packet and loadingMore
                                // stays set until the timeout.
                                pvtUuid = UUID.fromString(responseObject.optString("pvtUUID"));
                            }
                            if (responseObject.has("prvLstTp")) {
                                lastListType = responseObject.optInt("prvLstTp");
                            }

                            sequenceTracker.resetSequencesWithPacketId();
                            loadingMore = false;
                        }
                    } else {
                        hasMorePages = false;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateMostViewedList();
                        }
                    });
                    break;
                case 2022:
                    try {
                        // Matches the channel id case-insensitively; subVal 2 sets the
                        // subscription time to 0, 1 stamps the current time and any other value
                        // leaves it unchanged.
                        if (responseObject.has(ApiKeys.success) && mostViewedChannels != null) {
                            if (responseObject.getBoolean(ApiKeys.success)) {
                                if (responseObject.has("chnlId")) {
                                    String channelId = responseObject.optString("chnlId");
                                    int subValue = responseObject.optInt("subVal");
                                    for (int i = 0; i < mostViewedChannels.size(); i++) {
                                        if (mostViewedChannels.get(i).getChannelId().equalsIgnoreCase(channelId)) {
                                            if (subValue == 2) {
                                                mostViewedChannels.get(i).setSubscriptionTime(0);
                                            } else if (subValue == 1) {
                                                mostViewedChannels.get(i).setSubscriptionTime(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                                // The adapter is refreshed on every successful response, even one
                                // without chnlId.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mostViewedAdapter != null) {
                                            mostViewedAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else if (responseObject.has("msg")) {
                                // On failure the server's msg text is shown as a short toast;
                                // without msg nothing is shown.
                                final String message = responseObject.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
            }
        });
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }

}
