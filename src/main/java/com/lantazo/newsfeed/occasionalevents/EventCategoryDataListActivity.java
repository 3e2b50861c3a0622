/*
 * Shows the weighted messages of one occasional-event category in a paged list. The category comes
 * in as a serializable extra written by start. onCreate registers the activity as a packet
 * listener, builds the action bar and list, then sends the first request. Each request stores its
 * client packet id in requestId, and onReceivedMessage accepts only a matching reply, parses its
 * "ntLst" array and hands the messages to the adapter on the UI thread. Further pages are
 * requested from the scroll listener's onLoadMore, and onDestroy unregisters the listener.
 */
package com.lantazo.newsfeed.occasionalevents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.occasionalevents.adapters.EventDataAdapter;
import com.lantazo.newsfeed.occasionalevents.items.OccasionalEvent;
import com.lantazo.newsfeed.occasionalevents.items.WeightedMessage;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCategoryDataListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private RecyclerView recyclerView;
    private EventDataAdapter adapter;
    private ImageView backButton;
    private TextView titleTv;
    private LinearLayoutManager layoutManager;
    /**
     * Read from the intent in initActionBar; its id goes into every data request, so initActionBar
     * must run before loadEventData.
     */
    private OccasionalEvent category;
    private EndlessScrollListener scrollListener;
    /**
     * Client packet id of the latest request; replies carrying any other id are ignored, so only
     * the newest request's reply is applied.
     */
    private String requestId;
    private ProgressBar progressBar;
    private TextView noDataTv;
    private boolean scrolledToEnd;

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleTv = findViewById(R.id.actionbar_title);
        // The key matches the one start writes, so the activity has to be opened through start or
        // an intent built the same way.
        category = (OccasionalEvent) getIntent().getSerializableExtra(OccasionalEvent.class.getName());
        titleTv.setText(category.getName());
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.event_data_list_recycler);
        adapter = new EventDataAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The page number handed to onLoadMore is not used; the offset is taken from the adapter's
        // item count instead.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadEventData();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolledToEnd = true;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        progressBar = findViewById(com.facebook.R.id.progress_bar);
        noDataTv = findViewById(R.id.no_data_tv);
    }

    private void loadEventData() {
        // When offline, nothing is sent and requestId keeps its old value, so a reply to an
        // earlier request can still be matched.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The offset is the number of messages already shown: with 20 loaded, the next request
        // starts at 20. The returned id replaces requestId, so a slower reply to an older request
        // is dropped.
        requestId = RequestSender.getOccasionalEventDataList(category.getId(), adapter.getItemCount());
    }

    public static void start(Context context, OccasionalEvent category) {
        Intent intent = new Intent(context, EventCategoryDataListActivity.class);
        intent.putExtra(OccasionalEvent.class.getName(), category);
        // An instance already at the top of the task is reused instead of a second copy being
        // stacked on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    // action id of the event data list response
    private int[] actionIds = {545};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_category_data_list);

        // Registered before the first request is sent, so the reply cannot arrive before a
        // listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        // Order matters: initActionBar sets category, and initRecyclerView creates the adapter and
        // progress bar, all of which loadEventData uses.
        initActionBar();
        initRecyclerView();
        loadEventData();
    }

    @Override
    protected void onDestroy() {
        // Removed with the same id array, so the processor stops delivering packets to the
        // destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int id, Object obj) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Parsing runs on the thread that delivers the packet; only view and adapter changes
            // are posted to the UI thread.
            JSONObject messageObj = packet.getJsonObject();
            int event = packet.getAction();
            switch (event) {
                case 545:
                    // The isEmpty check also covers a null requestId, which happens when no
                    // request has been sent yet, for example because the device was offline at
                    // start.
                    if (!TextUtils.isEmpty(requestId) && requestId.equals(packet.getClientPacketID())) {
                        final ArrayList<WeightedMessage> events = new ArrayList<>();
                        // optJSONArray gives null for a missing or non-array key. The empty list
                        // still reaches the adapter, so the progress bar hides and, if nothing was
                        // loaded before, the no-data text appears.
                        JSONArray eventList = messageObj.optJSONArray("ntLst");
                        if (eventList != null) {
                            for (int i = 0; i < eventList.length(); i++) {
                                JSONObject eventObj = eventList.getJSONObject(i);
                                WeightedMessage weightedMessage = new WeightedMessage();
                                // A missing "lvNt" becomes an empty string, and a missing "wgt"
                                // becomes 0.
                                weightedMessage.setMessage(eventObj.optString("lvNt"));
                                weightedMessage.setWeight(eventObj.optInt("wgt"));
                                events.add(weightedMessage);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                adapter.addEventData(events);
                                // Checked after merging, so the no-data text depends on everything
                                // loaded so far, not only on this page.
                                if (adapter.getItemCount() == 0) {
                                    noDataTv.setVisibility(View.VISIBLE);
                                } else {
                                    noDataTv.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            // A JSONException from getJSONObject, or any other failure, is logged and the packet
            // is dropped.
            ShareHelper.printStackTrace(EventCategoryDataListActivity.class.getName(), e);
        }
    }
}
