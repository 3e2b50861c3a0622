/*
 * Lists channel categories for the category id passed in the intent, fetching the data as packets
 * from PacketQueueProcessor. onCreate registers for three action codes, reads the extras, builds
 * the list and then calls makeInitialRequest. Category id 1 shows ChannelHelper.categoryMap sorted
 * by weight and requests home page channels only when that map is empty; every other id requests
 * grouped channels. onReceivedMessage drops 2050 replies whose client packet id differs from the
 * one held in packetSequencer and posts list work with runOnUiThread. A completed sequence, a
 * failure or a 10-second timeout stops the spinner and clears requestInFlight.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import channel.ui.adapter.ChannelCategoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ChannelCategoryListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    /**
     * Intent extra keys, all written by startChannelCategoryListActivity.
     */
    public static String EXTRA_CATEGORY_NAME = "category_name";
    public static String EXTRA_CATEGORY_ID = "category_id";
    public static String EXTRA_CHANNEL_DTO = "channel_dto";
    private String logTag = "ChannelCategoryListActivity";

    private TextView titleText;
    private FrameLayout backLayout;
    private String categoryName;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView channelRecyclerView;
    private FloatingActionButton floatingButton;
    // single channels, subscription update, grouped channels
    private int[] actionCodes = new int[]{
            2050,
            2022,
            2090,
    };


    /**
     * Value 1 selects the categoryMap path in makeInitialRequest, and any id other than 99 or 1
     * switches the adapter to mode 3.
     */
    private int categoryId;
    /**
     * The adapter holds this same list instance, so the list is rebuilt in place with clear and
     * add, never reassigned, and then the adapter is notified.
     */
    private ArrayList<ChannelCategoryDTODummy> categories = new ArrayList<>();
    /**
     * The 2022 handler acts only when this object's channel list is non-empty.
     */
    private ChannelCategoryDTODummy categoryWithChannels = new ChannelCategoryDTODummy();
    private ChannelCategoryAdapter adapter;
    /**
     * Set when a request is sent and cleared in noDataFoundOnServer, so that a swipe refresh
     * cannot start a second request while one is pending.
     */
    private boolean requestInFlight = false;
    private Handler handler = new Handler();
    /**
     * Holds the packet id of the latest request, which onReceivedMessage compares with each
     * reply's client packet id.
     */
    private SequenceTracker packetSequencer = new SequenceTracker();
    /**
     * readIntentExtras may overwrite this before initLayout passes it to the adapter, so onCreate
     * must keep that order.
     */
    private int adapterMode = 1;


    private void readIntentExtras() {
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        // A missing extra gives 0, which is neither 99 nor 1, so the adapter uses mode 3 and
        // makeInitialRequest takes the grouped-channels path.
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);

        // Categories other than 99 and 1 use adapter mode 3
        if (categoryId != 99 && categoryId != 1) {
            // For example, id 99 or 1 keeps mode 1, while id 5 gives mode 3.
            adapterMode = 3;
        }


    }



    private void requestGroupedChannels(){
        // Empties the shared ChannelHelper map that populateSpecialCategories reads from, before a
        // new fetch starts.
        ChannelHelper.categoryMapTertiary.clear();
        //fetch the starting page
        packetSequencer.setPacketId(

                ChannelRequests.getGroupedChannels(2, categoryId, -1));

    }


    private void refreshAdapter(){
        // adapter is null until initLayout has run.
        if( adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initLayout(){


        View header = findViewById(R.id.header_layout);
        header.setVisibility(View.VISIBLE);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor,R.color.ringIDColor,R.color.ringIDColor);

        floatingButton = findViewById(R.id.discover_floating_btn);
        floatingButton.setVisibility(View.VISIBLE);
        floatingButton.setOnClickListener(this);

        backLayout = findViewById(R.id.discover_back);
        backLayout.setOnClickListener(this);

        titleText = findViewById(R.id.live_title_text);
        titleText.setText(categoryName);

        channelRecyclerView = findViewById(R.id.channel_category_rv);
        channelRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        channelRecyclerView.setLayoutManager(layoutManager);

        // The adapter gets the categories list itself, so later clear/add calls followed by
        // notifyDataSetChanged update the visible rows.
        adapter = new ChannelCategoryAdapter(ChannelCategoryListActivity.this, categories, adapterMode);
        channelRecyclerView.setAdapter(adapter);


        // A pull to refresh reruns makeInitialRequest, which does nothing while requestInFlight is
        // true.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeInitialRequest();
            }
        });


    }


    /**
     * Fills the list with the live category followed by the media category.
     */
    private void populateSpecialCategories() {
        // The list is cleared first, so only the live and media entries found now are shown, with
        // the live entry first.
        categories.clear();

        //put the live channel first
        ChannelCategoryDTODummy liveCategory = ChannelHelper.categoryMapTertiary
                .get(ChannelHelper.ChannelRole.modeThree);
        if (liveCategory != null) {
            // The live entry gets id 100, the id that loadSortedCategories treats as the live
            // category.
            liveCategory.setCategoryId(100);
            // A non-empty name is kept as is, and an empty name is replaced with the localized
            // default text.
            if (liveCategory.getCategory().length() > 0) {
                liveCategory.setCategory(liveCategory.getCategory());
            } else {
                liveCategory.setCategory(this.getResources().getString(
                        R.string.live_channel_txt));
            }
            categories.add(liveCategory);
        }

        //put the media channel next
        ChannelCategoryDTODummy mediaCategory = ChannelHelper.categoryMapTertiary
                .get(ChannelHelper.ChannelRole.modeTwo);
        if (mediaCategory != null) {
            mediaCategory
                    .setCategoryId(ChannelHelper.ChannelRole.modeTwo);
            if (mediaCategory.getCategory().length() > 0) {
                mediaCategory.setCategory(mediaCategory.getCategory());
            } else {
                mediaCategory.setCategory(this
                        .getString(R.string.media_channel_text));
            }
            categories.add(mediaCategory);
        }


        refreshAdapter();

    }

    private void loadSortedCategories(){

        categories.clear();

        // The live entry is added first, but sorting then orders all entries by weight.
        // Collections.sort is stable, so the live entry stays ahead only of entries with equal
        // weight.
        ChannelCategoryDTODummy liveCategory = ChannelHelper.categoryMap
                .get(100);
        if (liveCategory != null) {
            categories.add(liveCategory);
        }

        for (Integer keyValue : ChannelHelper.categoryMap.keySet()) {
            // Key 100 is skipped because that entry was already added above.
            if (keyValue != 100) {
                categories.add(ChannelHelper.categoryMap.get(keyValue));
            }
        }

        sortCategoriesByWeight(categories);
        refreshAdapter();

    }

    private void sortCategoriesByWeight(ArrayList<ChannelCategoryDTODummy> categories) {
        // A null or empty list is left untouched.
        if (categories != null && categories.size() > 0) {
            Collections.sort(categories, new Comparator<ChannelCategoryDTODummy>() {
                @Override
                public int compare(ChannelCategoryDTODummy obj1, ChannelCategoryDTODummy obj2) {
                    // Sorts by descending weight: comparing weight 2 with weight 5 returns 1, so
                    // the weight-5 entry comes first.
                    if (obj1.getVerticleWeight() < obj2.getVerticleWeight()) {
                        return 1;
                    } else if (obj1.getVerticleWeight() > obj2.getVerticleWeight()) {
                        return -1;
                    }
                    return 0;
                }
            });

        }
    }



    private void makeInitialRequest(){
        // While a request is pending, every call is ignored, including a swipe refresh, until a
        // reply or the timeout clears the flag.
        if( !requestInFlight) {

            // Only the grouped-channels path checks connectivity first. Offline, it shows a
            // throttled toast and neither sets the flag nor starts the timeout.
            if (categoryId != 1) {
                if (NetworkUtils.isConnectedToInternet(this)) {
                    requestGroupedChannels();
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(true);
                    refreshHandler();
                    requestInFlight = true;
                } else {
                    ThrottledToast.showShort(this, this.getResources().getString(R.string.check_network));
                }
            } else {

                // Cached categories are shown without a request, and swipe refresh is disabled on
                // this path.
                if (ChannelHelper.categoryMap.size() > 0) {
                    swipeRefreshLayout.setEnabled(false);
                    loadSortedCategories();
                } else {
                    // With no cached categories, home page channels are requested. Their replies
                    // arrive as action 2050 and refill categoryMap before loadSortedCategories
                    // runs.
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(true);
                    refreshHandler();
                    requestInFlight = true;
                    // this is for home page
                    packetSequencer.setPacketId(
                            ChannelRequests.getHomePageChannels(null, 0, 4));
                }
            }
        }
    }

    /**
     * Fires 10 seconds after refreshHandler if nothing has finished the request first.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            noDataFoundOnServer();
        }
    };

    /**
     * Shared end-of-request path for a complete reply, a failure and the timeout: it stops the
     * spinner, cancels the pending timeout, allows new requests and resets the sequencer.
     */
    private void noDataFoundOnServer(){
        if( swipeRefreshLayout != null )
        swipeRefreshLayout.setRefreshing(false);
        if( handler != null )
        handler.removeCallbacks(timeoutRunnable);
        requestInFlight = false;
        packetSequencer.resetSequencesWithPacketId();
    }
    private void refreshHandler(){

        if( handler != null ) {
            // Handler.removeCallbacks in noDataFoundOnServer removes every pending post of
            // timeoutRunnable, so repeated requests do not leave stray timeouts behind.
            handler.postDelayed(timeoutRunnable, 10000L);
        }

    }


    // This method will be used to open the layout
    public static void startChannelCategoryListActivity(Activity sourceActivity,
                                                    ArrayList<ChannelDTO> dto,
                                                    String title, int id){
        // The ArrayList of ChannelDTO is stored as a Serializable extra.
        final Intent intent = new Intent(sourceActivity, ChannelCategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_NAME, title);
        intent.putExtra(EXTRA_CHANNEL_DTO, dto);
        intent.putExtra(EXTRA_CATEGORY_ID,id);
        ActivityHelper.startAnim(sourceActivity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_floating_btn:
                Intent channelDiscoverIntent = new Intent(this, ChannelDiscoverActivity.class);
                // The discover screen is opened with FROM_ROOM_SEARCH set to true and
                // FLAG_ACTIVITY_SINGLE_TOP.
                channelDiscoverIntent.putExtra("FROM_ROOM_SEARCH", true);
                channelDiscoverIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityHelper.startAnim(this,channelDiscoverIntent,0,ActivityHelper.TransitionType.RIGHT_TO_LEFT);

                break;
            case R.id.discover_back:
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_streaming_fragment);

        // Registration happens before the first request is sent, and onDestroy removes the
        // listener with the same code array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes,this );

        readIntentExtras();

        initLayout();

        // This must come after initLayout, because makeInitialRequest uses swipeRefreshLayout.
        makeInitialRequest();
    }

    @Override
    protected void onDestroy() {

        swipeRefreshLayout.removeCallbacks(null);
        // Drops any pending timeoutRunnable, so it does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes,this );

        super.onDestroy();

    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        // Any exception, such as a reply without a JSON body, is logged here and the reply is
        // discarded.
        try {
            final JSONObject json = packet.getJsonObject();


            switch (packet.getAction()) {
                case 2050:{ // single channels
                    // A reply to an earlier or unrelated request is ignored.
                    if (!packetSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        break;
                    }
                    if (json.optBoolean(JsonKeys.success)) {
                        ChannelParser.parseChannelDataNewImplUpdate(json);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // The sequence defaults to "1/1" when the reply has no sequence
                                // field.
                                String sequence = json.optString(JsonKeys.sequence, "1/1");
                                packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                    noDataFoundOnServer();
                                }

                                // The list is rebuilt after every part, so it fills in as parts
                                // arrive.
                                loadSortedCategories();

                            }
                        });
                    } else {
                        // A failed reply clears the sequence state before the UI cleanup is
                        // posted.
                        packetSequencer.resetSequencesWithPacketId();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noDataFoundOnServer();
                            }
                        });
                    }
                }
                break;
                case 2090: { // grouped channels
                    // Here the success check comes before the packet id check, so a failure reply
                    // with any client packet id still runs noDataFoundOnServer.
                    if (json.optBoolean(JsonKeys.success)) {
                        if( !packetSequencer.getPacketId().equals(packet.getClientPacketID())){
                            break;
                        }
                        ChannelParser.parseGroupChannelDataNewImpl(json);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String sequence = json.optString(JsonKeys.sequence,"1/1");
                                packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(),sequence);
                                if( packetSequencer.checkIfAllSequenceAvailableWithPackedId() ){
                                    packetSequencer.resetSequencesWithPacketId();
                                    noDataFoundOnServer();
                                }
                                // The live and media entries are rebuilt after each part, not only
                                // after the last one.
                                populateSpecialCategories();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noDataFoundOnServer();
                            }
                        });
                    }

                }
                break;
                case 2022: { // subscription update
                    try {
                        // The reply is ignored unless it has a success field and the local channel
                        // list is non-empty.
                        if (json.has(JsonKeys.success) && categoryWithChannels != null &&
                                categoryWithChannels.getChannelDTOs().size() > 0) {
                            if (json.getBoolean(JsonKeys.success)) {
                                if (json.has("chnlId")) {
                                    String channelId = json.optString("chnlId");
                                    int subValue = json.optInt("subVal");
                                    for (int index = 0; index < categoryWithChannels.getChannelDTOs().size(); index++) {
                                        // Channel ids match without regard to case, and only the
                                        // first match is updated.
                                        if (categoryWithChannels.getChannelDTOs().get(index).getChannelId().equalsIgnoreCase(channelId)) {
                                            // subVal 2 clears the subscription time to 0, and
                                            // subVal 1 sets it to the current time. Other values
                                            // change nothing, but the adapter is still notified.
                                            if (subValue == 2) { // Unsubscribed
                                                categoryWithChannels.getChannelDTOs().get(index).setSubscriptionTime(0L);
                                            } else if (subValue == 1) { // Subscribed
                                                categoryWithChannels.getChannelDTOs().get(index).setSubscriptionTime(System.currentTimeMillis());
                                            }
                                            break;
                                        }
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                // A failure reply shows its msg text as a toast, and a failure
                                // without msg is silent.
                                if (json.has("msg")) {
                                    final String message = json.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ChannelCategoryListActivity.this, message + "", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The inner catch logs errors in the subscription handling without
                        // reaching the outer handler.
                        ShareHelper.printStackTrace(logTag, e);
                    }
                }
                break;

            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onLocalDataReceived(int localActionCode, Object obj) {

    }
}
