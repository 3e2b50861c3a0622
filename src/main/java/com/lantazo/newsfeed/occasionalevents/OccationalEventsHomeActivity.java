/*
 * Home screen for occasional events: a two-column grid of categories sits above a list of weighted
 * messages, both inside a NestedScrollView. onCreate registers for two response actions, builds
 * the views, then requests the first page of messages and the category list. Each request type
 * keeps its own client packet id. onReceivedMessage dispatches by action, parsing "catLst" into
 * OccasionalEvent tiles and "ntLst" into WeightedMessage rows, and applies the results on the UI
 * thread. Message paging uses the offset the server returns, and it is requested again when the
 * scroll view reaches its bottom while moving down.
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

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.occasionalevents.adapters.EventCategoryAdapter;
import com.lantazo.newsfeed.occasionalevents.adapters.EventDataAdapter;
import com.lantazo.newsfeed.occasionalevents.items.OccasionalEvent;
import com.lantazo.newsfeed.occasionalevents.items.WeightedMessage;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OccationalEventsHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private RecyclerView categoryRecyclerView;
    private EventCategoryAdapter categoryAdapter;
    private EventDataAdapter eventAdapter;
    private ImageView backButton;
    private TextView titleTv;
    private LinearLayoutManager categoryLayoutManager;
    private NestedScrollView scrollView;
    /**
     * Separate ids for the two request kinds, so the message and category replies are matched
     * independently and can arrive in either order.
     */
    private String eventRequestId;
    private String categoryRequestId;
    private ProgressBar progressBar;
    private TextView noDataTv;

    public static String EXTRA_TITLE = "title";
    private RecyclerView eventRecyclerView;

    private LinearLayoutManager eventLayoutManager;

    private void initViews() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleTv = findViewById(R.id.actionbar_title);
        // The title comes from the caller through start, not from server data.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleTv.setText(title);
    }

    private void initRecyclerViews() {
        categoryRecyclerView = findViewById(R.id.category_rl);
        categoryAdapter = new EventCategoryAdapter(this);

        // Two columns; the field's type shows that CustomGridLayoutManager is a
        // LinearLayoutManager subtype.
        categoryLayoutManager = new CustomGridLayoutManager(this, 2);
        categoryLayoutManager.setSmoothScrollbarEnabled(false);
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);

        // This list sits inside the NestedScrollView, so paging is driven by the scroll view's
        // listener rather than by a RecyclerView scroll listener.
        eventRecyclerView = findViewById(R.id.event_data_list_recycler);
        eventAdapter = new EventDataAdapter(this);
        eventLayoutManager = new LinearLayoutManager(this);
        eventRecyclerView.setLayoutManager(eventLayoutManager);
        eventRecyclerView.setAdapter(eventAdapter);

        scrollView = findViewById(R.id.nested_scrollview);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scroll view's content; it is null only when the scroll
                // view has no children.
                if ((v.getChildAt(v.getChildCount() - 1) != null)) {

                    // Bottom test: with content 3000 px tall and a scroll view 1000 px tall,
                    // scrollY must reach 2000. scrollY > oldScrollY limits this to downward
                    // movement, so scrolling back up near the bottom does not load.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY) {

                        //code to fetch more data for endless scrolling
                        loadMoreEvents();

                    }
                }
            }
        });

        progressBar = findViewById(com.facebook.R.id.progress_bar);
        noDataTv = findViewById(R.id.no_data_tv);
    }

    /**
     * Categories are fetched once, from onCreate, and have no paging.
     */
    private void loadCategories() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress bar is shared by both requests, and whichever reply arrives first hides it.
        progressBar.setVisibility(View.VISIBLE);
        categoryRequestId = RequestSender.getOccasionalEventCategoryList();
    }

    /**
     * Starts at 0 so the first request begins at the start of the list; after that it holds the
     * value the server sent in the latest message reply.
     */
    private int nextOffset = 0;

    private void loadMoreEvents() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Unlike the category screen, the offset comes from the last reply instead of the adapter
        // count, and the category id argument is fixed at 0.
        eventRequestId = RequestSender.getOccasionalEventDataList(0, nextOffset);
    }

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, OccationalEventsHomeActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    // action ids of the category list and event data list responses
    private int[] actionIds = {544, 545};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occational_events_home);

        // Registered before either request goes out, so neither reply can arrive before a listener
        // exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        initViews();
        initRecyclerViews();
        // Both requests go out back to back; their ids are stored in separate fields, so the order
        // of the replies does not matter.
        loadMoreEvents();
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int cmd, Object obj) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject messageObj = packet.getJsonObject();
            int event = packet.getAction();
            switch (event) {
                case 544:
                    if (!TextUtils.isEmpty(categoryRequestId) && categoryRequestId.equals(packet.getClientPacketID())) {
                        final ArrayList<OccasionalEvent> categories = new ArrayList<>();
                        JSONArray catLst = messageObj.optJSONArray("catLst");
                        if (catLst != null) {
                            for (int i = 0; i < catLst.length(); i++) {
                                JSONObject catObj = catLst.getJSONObject(i);
                                OccasionalEvent category = new OccasionalEvent();
                                category.setName(catObj.optString("catNm"));
                                category.setImageUrl(catObj.optString("img"));
                                // This id is what EventCategoryDataListActivity later sends with
                                // its data requests once the tile is tapped.
                                category.setId(catObj.optInt("catId"));
                                category.setWeight(catObj.optInt("wgt"));
                                categories.add(category);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Only the progress bar and grid change here; the no-data text
                                // reflects the message list alone.
                                categoryAdapter.addEventCategoryList(categories);
                            }
                        });
                    }
                    break;
                case 545:
                    if (!TextUtils.isEmpty(eventRequestId) && eventRequestId.equals(packet.getClientPacketID())) {
                        final ArrayList<WeightedMessage> events = new ArrayList<>();
                        JSONArray eventList = messageObj.optJSONArray("ntLst");
                        if (eventList != null) {
                            for (int i = 0; i < eventList.length(); i++) {
                                JSONObject eventObj = eventList.getJSONObject(i);
                                WeightedMessage weightedMessage = new WeightedMessage();
                                weightedMessage.setMessage(eventObj.optString("lvNt"));
                                weightedMessage.setWeight(eventObj.optInt("wgt"));
                                events.add(weightedMessage);
                            }
                        }

                        // optInt returns 0 when ApiKeys.state is missing, so the next
                        // scroll-triggered request starts from the beginning again, and the
                        // adapter's contains check then filters repeats.
                        nextOffset = messageObj.optInt(ApiKeys.state);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                eventAdapter.addEventData(events);
                                // Counts all messages merged so far, not just this page.
                                if (eventAdapter.getItemCount() == 0) {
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
            ShareHelper.printStackTrace(OccationalEventsHomeActivity.class.getName(), e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }
}
