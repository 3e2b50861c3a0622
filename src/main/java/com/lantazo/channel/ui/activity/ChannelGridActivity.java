/*
 * Shows the channels of one category in a two-column grid. The grid starts from a list passed in
 * the launching intent and is then refreshed from the server. onCreate registers for two packet
 * actions, reads the extras, builds the views and sends the first request. Replies come back
 * through onReceivedMessage, are matched to the packet id held by the sequence tracker, and are
 * merged on the UI thread into the shared channel list and id set. A complete reply, a failure or
 * a ten-second timeout each end loading through noDataFoundOnServer, which frees the tracker so
 * the next request, such as a scroll page for category 99, can be sent.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import channel.ui.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelGridActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private static String TAG = "ChannelGridActivity";

    /**
     * Intent extra keys; startChannelGridActivity writes them and loadIntentExtras reads them
     * back, so both sides must use these same keys.
     */
    public static String EXTRA_CHANNEL_LIST = "channel_dto_list";
    public static String EXTRA_CATEGORY_NAME = "category_name";
    public static String EXTRA_CAT_ID = "extra_cat_id";

    private RecyclerView recyclerView;
    private ChannelListAdapter adapter;
    private FrameLayout backLayout;
    private TextView titleText;
    private FloatingActionButton fabButton;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Kept as a field so the scroll listener can read the last visible position and the item
     * count.
     */
    GridLayoutManager layoutManager;

    /**
     * Registered with the packet queue in onCreate and removed in onDestroy with this same array,
     * so the listener is removed for exactly the actions it was added for; each value has a
     * matching case in onReceivedMessage.
     */
    private int[] actionIds = {2077, 2019};
    /**
     * Backing list of the adapter, which is given this reference, so it is changed in place and
     * the adapter is notified afterwards.
     */
    private ArrayList<ChannelDTO> channels = new ArrayList<>();
    /**
     * Overwritten in loadIntentExtras by the category name extra, which is null when the extra is
     * absent.
     */
    private String categoryName = "ALl";
    /**
     * Requests are sent only when this is positive; the default -1 disables pull to refresh.
     */
    private int categoryId = -1;
    /**
     * Holds the packet id of the request in flight; isPackedIdReseted returning true means none is
     * pending, which gates both requestChannels and scroll paging.
     */
    private SequenceTracker sequenceTracker = new SequenceTracker();
    /**
     * Created with the activity, so it posts to the looper of the thread that constructs it, the
     * main thread.
     */
    private Handler handler = new Handler();

    /**
     * Mirrors the ids in channels so overlapping pages and intent-supplied channels are not added
     * twice.
     */
    private HashSet<String> channelIds = new HashSet<>();
    /**
     * Set by pull to refresh; the next successful reply clears the list before merging, so a
     * refresh replaces the grid instead of appending to it.
     */
    private boolean isRefreshing = false;
    /**
     * Paging cursor for the followed list, taken from the last piece of a 2019 reply; null and -1
     * ask for the first page.
     */
    private UUID pvtUuid = null;
    private int prvListType = -1;

    /**
     * Timeout posted by refreshHandler; if no complete reply cancels it within ten seconds, it
     * stops the spinner and frees the tracker.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            noDataFoundOnServer();
        }
    };


    private void initLayout() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // Clearing the cursor makes the followed list restart from its first page.
                pvtUuid = null;
                prvListType = -1;
                requestChannels();
            }
        });
        fabButton = (FloatingActionButton) findViewById(R.id.discover_floating_btn);
        fabButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.channel_rv);
        backLayout = (FrameLayout) findViewById(R.id.discover_back);
        titleText = (TextView) findViewById(R.id.live_title_text);
        titleText.setText(categoryName);
        backLayout.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);

        // Two columns, scrolling vertically, not reversed.
        layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false
        );

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelListAdapter(this, channels, 3);

        recyclerView.setAdapter(adapter);

        // category 99 is the followed channel list, which is paged while scrolling
        if (categoryId == 99) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pages only while scrolling down with no request pending. With 20 items and
                    // last visible position 12, scrolledItem is 13, which is above 0.6 × 20 = 12,
                    // so the next page is requested.
                    if (sequenceTracker.isPackedIdReseted() && dy > 0) {
                        int scrolledItem = layoutManager.findLastVisibleItemPosition() + 1;
                        int totalItemCount = layoutManager.getItemCount();
                        if (scrolledItem > 0.6 * totalItemCount) {
                            requestChannels();
                        }
                    }
                }
            });
        }


    }

    private void loadIntentExtras() {
        // getSerializableExtra returns null when the extra is absent, which the size check below
        // tolerates.
        ArrayList<ChannelDTO> listChannels = (ArrayList<ChannelDTO>) getIntent().getSerializableExtra(EXTRA_CHANNEL_LIST);
        if (listChannels != null && listChannels.size() > 0) {
            this.channels.addAll(listChannels);
        }
        this.categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        this.categoryId = getIntent().getIntExtra(EXTRA_CAT_ID, -1);

        // Seeds the id set from the intent list so server replies do not duplicate those channels.
        if (this.channels != null && this.channels.size() > 0) {
            for (ChannelDTO channel : this.channels) {
                this.channelIds.add(channel.getChannelId());
            }
        }

    }


    private void requestChannels() {
        // A missing category extra leaves -1, so no request is sent and pull to refresh is
        // disabled.
        if (this.categoryId > 0) {
            if (NetworkUtils.isConnectedToInternet(this)) {
                // When a request is still pending the call does nothing, so repeated scroll events
                // cannot send duplicates.
                if (sequenceTracker.isPackedIdReseted()) {
                    if (this.categoryId == 99) {
                        // The followed list sends the saved cursor, so each call after the first
                        // asks for the page after the last one received.
                        String packetId = ChannelRequests.getFollowingChannelListForCassandra(pvtUuid, prvListType, LiveUtils.refreshIntervalSeconds);
                        sequenceTracker.setPacketId(packetId);
                    } else {
                        String packetId = ChannelRequests.getChannelsByCategoryOrType(ChannelHelper.ChannelRole.modeThree, this.categoryId);
                        sequenceTracker.setPacketId(packetId);
                    }
                    // The spinner and the ten-second timeout are armed only after a packet is
                    // actually sent.
                    swipeRefresh.setRefreshing(true);
                    refreshHandler();
                }
            } else {
                ThrottledToast.showShort(this, getResources().getString(R.string.check_network));
            }
        } else {
            swipeRefresh.setEnabled(false);
        }
    }


    /**
     * Shared end of loading, reached on timeout, on a complete reply and on failure; swipeRefresh
     * is null only before initLayout has run.
     */
    private void noDataFoundOnServer() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        isRefreshing = false;
        // Freeing the tracker lets isPackedIdReseted return true, so requestChannels and scroll
        // paging can send again.
        sequenceTracker.resetSequencesWithPacketId();
    }

    /**
     * Notifies the adapter whenever the list changes, including when it is left empty.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshHandler() {
        if (handler != null) {
            // 10 * 1000 ms is the ten-second reply timeout.
            handler.postDelayed(refreshRunnable, 10 * 1000);
        }
    }

    /**
     * Static launcher; passing 99 as cat_id turns on scroll paging of the followed list.
     */
    public static void startChannelGridActivity(Activity activity, ArrayList<ChannelDTO> channelArray, String categoryName, int cat_id) {
        Intent activity_intent = new Intent(activity, ChannelGridActivity.class);
        activity_intent.putExtra(EXTRA_CHANNEL_LIST, channelArray);
        activity_intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        activity_intent.putExtra(EXTRA_CAT_ID, cat_id);
        ActivityHelper.startAnim(activity, activity_intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right exit transition after the default back handling.
        ActivityHelper.stopAnim(ChannelGridActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.discover_back:
                // The on-screen back control uses the same exit transition as the back key.
                ActivityHelper.stopAnim(ChannelGridActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;

            case R.id.discover_floating_btn:
                Intent activityIntent = new Intent(this, ChannelDiscoverActivity.class);
                activityIntent.putExtra("FROM_ROOM_SEARCH", true);
                // FLAG_ACTIVITY_SINGLE_TOP reuses a discover screen already at the top of the task
                // instead of stacking a second one.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                ActivityHelper.startAnim(ChannelGridActivity.this, activityIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_grid_activity);

        // Registering before the first request means its reply cannot arrive unheard;
        // loadIntentExtras must precede initLayout, which reads the category fields, and
        // initLayout must precede requestChannels, which uses swipeRefresh.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        loadIntentExtras();
        initLayout();
        requestChannels();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the queue from delivering packets to a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }


    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                case 2019:
                    if (sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                        if (jsonObject.optBoolean(ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing inside the UI runnable empties and refills the list
                                    // in one step before the adapter is notified.
                                    if (isRefreshing) {
                                        isRefreshing = false;
                                        channels.clear();
                                        channelIds.clear();
                                    }
                                    try {
                                        JSONArray jsonArray = jsonObject.optJSONArray("chnlList");

                                        // Duplicates are skipped by id: if ids A and B are already
                                        // shown and the page holds B and C, only C is appended.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ChannelDTO channelDTO = ChannelParser.getSingleChannelDTONew(jsonArray.optJSONObject(i));
                                            if (!channelIds.contains(channelDTO.getChannelId())) {
                                                channelIds.add(channelDTO.getChannelId());
                                                channels.add(channelDTO);
                                            }
                                        }
                                        refreshAdapter();

                                        // A reply without a sequence defaults to "1/1", so it
                                        // counts as a single complete piece.
                                        String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                                        String[] sequenceParts = sequence.split("/");
                                        // the last part of the sequence carries the cursor for the next page
                                        if (Integer.parseInt(sequenceParts[0]) == Integer.parseInt(sequenceParts[1])) {
                                            if (jsonObject.has("pvtUUID")) {
                                                pvtUuid = UUID.fromString(jsonObject.optString("pvtUUID"));
                                            }
                                            if (jsonObject.has("prvLstTp")) {
                                                prvListType = jsonObject.optInt("prvLstTp");
                                            }
                                        }
                                        // Records this piece; once every piece of the packet has
                                        // arrived, the timeout is cancelled and loading ends.
                                        sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                        if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                            handler.removeCallbacks(refreshRunnable);
                                            noDataFoundOnServer();
                                        }
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(TAG, e);
                                    }
                                }
                            });
                        } else {
                            // On failure the tracker is freed and the timeout is cancelled on
                            // the UI thread where it was posted.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sequenceTracker.resetSequencesWithPacketId();
                                    handler.removeCallbacks(refreshRunnable);
                                    noDataFoundOnServer();
                                }
                            });
                        }
                    }
                    break;


                // Same merge as above, but no cursor is read, since the category request is not
                // paged.
                case 2077:
                    if (sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                        if (jsonObject.optBoolean(ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isRefreshing) {
                                            isRefreshing = false;
                                            channels.clear();
                                            channelIds.clear();
                                        }
                                        JSONArray jsonArray = jsonObject.optJSONArray("chnlList");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ChannelDTO channelDTO = ChannelParser.getSingleChannelDTONew(jsonArray.optJSONObject(i));
                                            if (!channelIds.contains(channelDTO.getChannelId())) {
                                                channelIds.add(channelDTO.getChannelId());
                                                channels.add(channelDTO);
                                            }
                                        }
                                        refreshAdapter();

                                        String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                                        sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                        if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                            noDataFoundOnServer();
                                            handler.removeCallbacks(refreshRunnable);
                                        }
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(TAG, e);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed reply cancels the timeout and frees the tracker at
                                    // once, so the user can retry without waiting ten seconds.
                                    handler.removeCallbacks(refreshRunnable);
                                    noDataFoundOnServer();
                                }
                            });
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            // Exceptions from reading the packet are logged here so they are not thrown back into
            // the packet queue.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onLocalDataReceived(int requestType, Object object) {

    }
}
