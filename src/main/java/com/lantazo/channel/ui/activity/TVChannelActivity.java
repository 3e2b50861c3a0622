/*
 * Shows a list of channel categories, each holding its channels, loaded from the server through
 * packet action 2090. onCreate registers this activity for that action, reads the title from the
 * intent, builds the views and sends the first grouped-channel request; swipe-to-refresh sends it
 * again. Replies come in through onReceivedMessage, are matched to the current request by client
 * packet id, parsed into categoryMap keyed by category id, and copied into the adapter's list on
 * the UI thread. The SequenceTracker counts the reply parts. When all parts have arrived, on a
 * failure reply or after a 10-second timeout, the spinner stops and the tracker is reset, which is
 * what allows the next request.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.ring.ShareHelper;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import channel.ui.adapter.ChannelCategoryAdapter2;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVChannelActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    public static String TAG = "TVChannelActivity";
    public static String EXTRA_CHANNEL_DTO_LIST = "channel_dto_list";
    public static String EXTRA_CATEGORY_NAME = "category_name";

    public static String EXTRA_CATEGORY_ID = "category_id";

    private FrameLayout discoverBackLayout;
    private TextView titleText;
    private RecyclerView channelRecyclerView;
    private ArrayList<ChannelCategoryDTODummy> channelCategories = new ArrayList<>();
    /**
     * Keyed by category id, so a category that arrives twice keeps only its last version; cleared
     * before each new request.
     */
    private ConcurrentHashMap<Integer, ChannelCategoryDTODummy> categoryMap = new ConcurrentHashMap<>();
    private ChannelCategoryAdapter2 channelAdapter;
    private String categoryName;
    private FloatingActionButton floatingButton;
    /**
     * The same array is used to register and unregister, so both calls cover the same action.
     */
    private int[] actionIds = {2090};
    private SequenceTracker packetIdHelper = new SequenceTracker();

    private SwipeRefreshLayout refreshLayout;
    private Handler handler = new Handler();
    // Stops the refresh indicator when the server does not answer in time
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            noDataFoundOnServer();
        }
    };

    public static void startTVChannelActivity(Activity activity, ArrayList<ChannelDTO> lstChannelDTOs, String categoryName) {
        Intent intent = new Intent(activity, TVChannelActivity.class);
        intent.putExtra(EXTRA_CHANNEL_DTO_LIST, lstChannelDTOs);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Same as the overload above, but it also puts the category id into the intent.
     */
    public static void startTVChannelActivity(Activity activity, ArrayList<ChannelDTO> lstChannelDTOs, String categoryName, int categoryID) {
        Intent intent = new Intent(activity, TVChannelActivity.class);
        intent.putExtra(EXTRA_CHANNEL_DTO_LIST, lstChannelDTOs);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryID);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }


    private void readExtras() {
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        getIntent().getIntExtra(EXTRA_CATEGORY_ID, -1);
    }

    /**
     * When offline, this only stops the spinner and shows a throttled toast. When online, it sends
     * a request only if the tracker is reset, meaning no request is in flight; a refresh during a
     * running load therefore does nothing.
     */
    private void loadChannels() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            refreshLayout.setRefreshing(false);
            ThrottledToast.showShort(this, getResources().getString(R.string.check_network));
        } else {
            if (packetIdHelper.isPackedIdReseted()) {
                categoryMap.clear();
                // The returned packet id is stored so that onReceivedMessage can discard replies
                // to older requests.
                packetIdHelper.setPacketId(ChannelRequests.getGroupedChannels(1, -1, ChannelHelper.ChannelRole.modeThree));
                refreshLayout.setRefreshing(true);
                // Starts the 10-second timeout that ends the load if not every part of the reply
                // arrives.
                refreshHandler();
            }
        }
    }

    private void refreshAdapter() {
        // With an empty list no notification is sent, so rows already shown stay until data
        // arrives.
        if (channelAdapter != null && channelCategories.size() > 0) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    private void initLayout() {
        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChannels();
            }
        });

        floatingButton = findViewById(R.id.discover_floating_btn);
        floatingButton.setOnClickListener(this);

        discoverBackLayout = findViewById(R.id.discover_back);
        discoverBackLayout.setOnClickListener(this);

        titleText = findViewById(R.id.live_title_text);
        titleText.setText(categoryName);

        channelRecyclerView = findViewById(R.id.channel_rv);
        channelRecyclerView.setHasFixedSize(true);

        final LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        channelRecyclerView.setLayoutManager(llm);

        channelAdapter = new ChannelCategoryAdapter2(this, channelCategories);
        channelRecyclerView.setAdapter(channelAdapter);
    }

    /**
     * Rebuilds the adapter's list from the map on the UI thread, because the adapter reads this
     * list there. The order follows the map's iteration order, not the order in the reply.
     */
    private void updateChannelList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelCategories.clear();
                channelCategories.addAll(categoryMap.values());
                refreshAdapter();
            }
        });

    }

    /**
     * Resetting the tracker ends the current request, so the next loadChannels call is allowed to
     * send a new one.
     */
    private void noDataFoundOnServer() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        packetIdHelper.resetSequencesWithPacketId();
    }

    private void refreshHandler() {
        if (handler != null) {
            // Unlike a completed load, this does not cancel an earlier pending timeout before
            // posting a new one.
            handler.postDelayed(timeoutRunnable, 10000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View view) {
        // Back runs the left-to-right exit transition; the floating button opens the discover
        // screen with the room-search flag and single-top launch.
        switch (view.getId()) {
            case R.id.discover_back:
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
            case R.id.discover_floating_btn:
                Intent intent = new Intent(this, ChannelDiscoverActivity.class);
                intent.putExtra("FROM_ROOM_SEARCH", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityHelper.startAnim(this, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channel_grid_activity);

        // Registration happens before loadChannels so the reply to the first request cannot arrive
        // unheard.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        readExtras();
        initLayout();
        loadChannels();
    }

    @Override
    protected void onDestroy() {
        // Unregisters and cancels the timeout, so no reply or timeout reaches this activity after
        // it is destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int type, Object data) {

    }

    /**
     * UI work is wrapped in runOnUiThread, so this can be called off the UI thread. Parsing fills
     * categoryMap, and the sequence bookkeeping runs on the UI thread.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {

        try {
            final JSONObject json = packet.getJsonObject();

            // Only action 2090 is handled; other packets are ignored.
            if (packet.getAction() == 2090) {

                // Ignore answers to requests other than the current one
                if (!packetIdHelper.getPacketId().equals(packet.getClientPacketID())) return;

                if (json.optBoolean(ApiKeys.success)) {

                    JSONArray jArray_chnlCats = json.optJSONArray("chnlCats");

                    for (int i = 0; i < jArray_chnlCats.length(); i++) {

                        JSONObject jObject_channels = jArray_chnlCats.optJSONObject(i);
                        ChannelCategoryDTODummy channelCategoryDTODummy = new ChannelCategoryDTODummy();
                        channelCategoryDTODummy.setCategory(jObject_channels.optString("cat", ""));
                        channelCategoryDTODummy.setCategoryId(jObject_channels.optInt("catId"));
                        channelCategoryDTODummy.setVerticleWeight(jObject_channels.optInt("vwt"));
                        channelCategoryDTODummy.setHorizontalWeight(jObject_channels.optInt("hwt"));


                        JSONArray jArray_channelList = jObject_channels.optJSONArray("chnlList");
                        // Channels are de-duplicated by channel id within one category, so an id
                        // that appears twice in chnlList is added once.
                        for (int j = 0; j < jArray_channelList.length(); j++) {
                            JSONObject jObject_channelList = jArray_channelList.optJSONObject(j);
                            ChannelDTO channelDTO = ChannelParser.getSingleChannelDTONew(jObject_channelList);
                            if (!channelCategoryDTODummy.getDuplicateChannelDTOs().contains(channelDTO.getChannelId())) {
                                channelCategoryDTODummy.getDuplicateChannelDTOs().add(channelDTO.getChannelId());
                                channelCategoryDTODummy.getChannelDTOs().add(channelDTO);
                            }
                        }

                        // Because put replaces by id, a category repeated in a later part
                        // overwrites the earlier one. For example, two parts that both carry catId
                        // 5 leave only the second part's channels.
                        categoryMap.put(channelCategoryDTODummy.getCategoryId(), channelCategoryDTODummy);
                        // The list is rebuilt after each category, so categories appear one at a
                        // time while a reply is parsed.
                        updateChannelList();

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without a sequence field counts as "1/1", a single complete
                            // part, so it finishes the request at once.
                            String sequence = json.optString(ApiKeys.sequence, "1/1");
                            packetIdHelper.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                            // Only after every part is recorded is the load ended and the timeout
                            // cancelled; earlier parts leave the spinner running.
                            if (packetIdHelper.checkIfAllSequenceAvailableWithPackedId()) {
                                noDataFoundOnServer();
                                handler.removeCallbacks(timeoutRunnable);
                            }
                        }
                    });

                } else {
                    // A reply with success false ends the load at once and cancels the timeout.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noDataFoundOnServer();
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception while parsing is logged and the packet is dropped, for example when
            // chnlCats is absent and optJSONArray returns null. The spinner then stays on until
            // the timeout fires.
            ShareHelper.printStackTrace(TAG, e);
        }
    }
}
