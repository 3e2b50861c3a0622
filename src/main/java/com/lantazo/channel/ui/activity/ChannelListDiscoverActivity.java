/*
 * Lists channels from one of three sources chosen by the "type" extra: 0 for featured channels, 1
 * for one room, 2 for one country. Inherited fields from LiveListBaseActivity hold the displayed
 * list, a pending buffer, the packet tracker and loading flags. onCreateActivity loads the extras,
 * builds the list and calls makeInitialRequest, and later pages are requested when the load-more
 * adapter reaches the end. Reply parts for actions 2030 and 2032 collect in pendingChannels and
 * join the displayed list only after every part has arrived, while action 2022 updates one
 * channel's follow state in place.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.gift.LoadMoreListener;
import app.messages.Packet;
import channel.ui.adapter.ChannelLoadMoreAdapter;

import java.util.UUID;

import org.json.JSONObject;

public class ChannelListDiscoverActivity extends LiveListBaseActivity {

    private ChannelLoadMoreAdapter adapter;
    private int roomId = -1;
    private String roomName = "";
    private int listType;
    private String country = "";

    /**
     * 2030 and 2032 carry channel lists, 2022 a follow or unfollow result.
     */
    private int[] actionIds = new int[]{
            2030,
            2032,
            2022
    };


    private void loadIntentExtras() {

        // Bundle.getInt returns 0 when the key is absent, so a missing type shows the featured
        // list.
        listType = getIntent().getExtras().getInt("type");

        switch (listType) {
            case 1: {
                // Room id falls back to 1 when the extra is absent.
                roomId = getIntent().getIntExtra("rmid", 1);
                roomName = getIntent().getStringExtra("rn");
                break;
            }
            case 2: {
                country = getIntent().getExtras().getString("country");
                break;
            }
        }
    }

    /**
     * Builds the request for the current type and records its packet id so reply parts can be
     * tracked. The featured list pages by the UUID cursor and ignores loadFrom, while room and
     * country searches page by offset; any other type records an empty packet id.
     */
    private void requestChannels(UUID uuid, int loadFrom, int loadLimit) {
        String packetId = "";
        switch (listType) {
            case 0:
                packetId = ChannelRequests.getFeaturedChannelListForCassandra(uuid, loadLimit);
                break;
            case 1:
                packetId = ChannelRequests.getChannelSearchList(loadFrom, loadLimit, null, null, roomId);
                break;
            case 2:
                packetId = ChannelRequests.getChannelSearchList(loadFrom, loadLimit, null, country, -1);
                break;
        }

        packetIdHelper.setPacketId(packetId);
    }

    /**
     * setLoaded(false) lets the adapter trigger load-more again; the redraw comes before
     * noDataFoundOnServer ends the request.
     */
    private void onDataLoaded() {
        if (adapter != null) {
            adapter.setLoaded(false);
            adapter.notifyDataSetChanged();
        }
        noDataFoundOnServer();
    }


    /**
     * The offset is the current list size, the cursor is the UUID of the last channel merged, and
     * the page size is LiveUtils.maxChatLines; loading stays true so onLoadMore will not fire
     * again meanwhile.
     */
    private void loadMoreChannels() {
        this.loading = true;
        refreshHandler();
        requestChannels(LiveUtils.SessionIds.callUuid, channels.size(), LiveUtils.maxChatLines);
    }


    private void initLayoutData() {
        if (listType == 0) {
            titleText.setText(getResources().getString(R.string.featured_text));
            // pageCount takes the reply action code for the type and is handed to the adapter.
            pageCount = 2030;
        } else if (listType == 1) {
            titleText.setText(roomName);
            pageCount = 2032;
        } else if (listType == 2) {
            titleText.setText(country);
            pageCount = 2032;
        }

        listRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ChannelLoadMoreAdapter(this, channels, pageCount, listRecyclerView);
        listRecyclerView.setAdapter(adapter);


        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fetches more only when no page is loading, the first load has not failed and no
                // request is outstanding; setLoaded(true) marks the adapter busy until
                // onDataLoaded resets it.
                if (!loading && initialLoad && packetIdHelper.isPackedIdReseted()) {
                    adapter.setLoaded(true);
                    loadMoreChannels();
                }
            }
        });

    }


    @Override
    protected void checkNoData() {
        // The empty view shows whenever the adapter reports no items.
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void makeInitialServerRequest() {
        // Buffers and seen ids are cleared so the first page is built from scratch; a null cursor
        // and offset 0 start at the top, sized by LiveUtils.maxMessageCount.
        pendingChannels.clear();
        seenChannelIds.clear();
        requestChannels(null, 0, LiveUtils.maxMessageCount);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.discover_back) {
            ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
        }
    }

    @Override
    protected void onCreateActivity() {
        // The listener is registered before any request so no reply is missed, and extras load
        // before initLayoutData because it switches on listType.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        loadIntentExtras();
        initLayoutData();
        checkNoData();
        makeInitialRequest();
    }

    @Override
    protected void onDestroy() {
        refreshLayout.removeCallbacks(null);
        // Passing null removes every pending callback and message on this handler, timeouts
        // included.
        handler.removeCallbacksAndMessages(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes this screen's country and room id into shared static fields of LiveUtils whenever
        // it leaves the foreground.
        LiveUtils.currentRoomName = "";
        LiveUtils.currentUserName = country;
        LiveUtils.maxViewerCount = roomId;
    }


    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                case 2022:
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        // On success subVal and chnlId go to the adapter on the main thread to
                        // update that channel's follow state; on failure the server's msg, if
                        // present, is shown as a toast.
                        if (jsonObject.has("chnlId")) {
                            int status = jsonObject.optInt("subVal");
                            String channelId = jsonObject.optString("chnlId");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.updateFollowUnFollow(channelId,status);
                                }
                            });
                        }

                    } else {
                        if (jsonObject.has("msg")) {
                            final String msg = jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ChannelListDiscoverActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;

                case 2032:
                case 2030:
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        // Each part is parsed straight into pendingChannels with seenChannelIds
                        // passed along; the displayed list is untouched until every part has
                        // arrived, so "1/2" only buffers and "2/2" triggers the merge.
                        pendingChannels.addAll(ChannelParser.parseChannelData(jsonObject, seenChannelIds));
                        String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                        packetIdHelper.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                        if (packetIdHelper.checkIfAllSequenceAvailableWithPackedId()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A refresh drops both the cursor and the old list before the
                                    // new channels are appended.
                                    if (refreshing) {

                                        LiveUtils.SessionIds.callUuid = null;
                                        channels.clear();
                                        refreshing = false;
                                    }

                                    if (pendingChannels != null && pendingChannels.size() > 0) {
                                        // The UUID of the last buffered channel becomes the cursor
                                        // for the next featured page.
                                        LiveUtils.SessionIds.callUuid = pendingChannels.get(pendingChannels.size() - 1).getChannelUUID();
                                        channels.addAll(pendingChannels);
                                        pendingChannels.clear();
                                    }
                                    onDataLoaded();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing initialLoad makes onLoadMore stop requesting further
                                // pages after a failed reply.
                                initialLoad = false;
                                if (refreshing) {
                                    channels.clear();
                                    refreshing = false;
                                }
                                onDataLoaded();
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ChannelListDiscoverActivity", e);
        }
    }

    @Override
    public void onLocalDataReceived(int requestType, Object object) {

    }

    /**
     * Opens the country list (type 2) for the given country name.
     */
    public static void start(Activity activity, String countryName) {
        Intent activity_intent = new Intent(activity, ChannelListDiscoverActivity.class);
        activity_intent.putExtra("type", 2);
        activity_intent.putExtra("country", countryName);
        ActivityHelper.startAnim(activity, activity_intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Passes only the type extra; loadIntentExtras reads rmid and rn only for type 1, with rmid
     * falling back to 1.
     */
    public static void start(Activity activity, int type) {
        Intent activity_intent = new Intent(activity, ChannelListDiscoverActivity.class);
        activity_intent.putExtra("type", type);
        ActivityHelper.startAnim(activity, activity_intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }
}
