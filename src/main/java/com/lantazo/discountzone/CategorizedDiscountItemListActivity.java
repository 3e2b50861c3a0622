/*
 * Shows a paged list of discounts for either a category id or a map location, requesting pages
 * from the marketplace packet service and appending each reply to the list. onCreate registers for
 * the reply action, reads the launch extras, builds the views and asks for the first page.
 * Scrolling down near the end asks for the next page, using the adapter's current item count as
 * the offset. Replies are matched by client packet id and tracked by sequence. Parsed items are
 * then added on the UI thread. The listener is removed in onDestroy.
 */
package com.lantazo.discountzone;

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

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.discountzone.adapter.DiscountListAdapter;
import com.lantazo.discountzone.model.Discount;
import com.lantazo.discountzone.model.DiscountCategory;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringagent.R;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ringplacepicker.PlaceResult;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorizedDiscountItemListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Extra key for the screen title; start writes it and readIntentExtras reads it back.
     */
    public static String TITLE_KEY = "title";
    private ImageView backIcon;
    private ProgressBar progressBar;
    private TextView titleView, noDataView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int packetId;
    private PlaceResult location;
    private SequenceTracker packetHandler;
    /**
     * Actions this screen registers for with the packet queue; onReceivedMessage handles only this
     * same action.
     */
    private int[] actionIds = new int[]{4186};
    /**
     * Set when a page request is sent and cleared only by a successful reply, so scrolling cannot
     * send overlapping requests.
     */
    private boolean isLoading = false;
    /**
     * Set by an unsuccessful reply; once true, scrolling no longer asks for pages.
     */
    private boolean isLastPage = false;
    /**
     * Number of items before the end at which the next page is fetched.
     */
    private int loadThreshold = 3;
    private String title;
    private DiscountListAdapter adapter;

    public CategorizedDiscountItemListActivity() {
        // Created here so the tracker exists before onCreate sends the first request.
        packetHandler = new SequenceTracker();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing category extra gives 0, which makes requestDiscountItems use the location
            // instead.
            packetId = intent.getIntExtra(DiscountCategory.class.getName(), 0);
            location = (PlaceResult) intent.getSerializableExtra(PlaceResult.class.getName());
            title = intent.getStringExtra(TITLE_KEY);
        }
    }

    private void initActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        // A null or empty title falls back to the default discount zone text.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.discount_zone);
        } else {
            titleView.setText(title);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.discount_list_recycler);
        adapter = new DiscountListAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page when scrolling down close to the end of the list
                if (!isLoading && dy > 0) {
                    if (!isLastPage) {
                        int visibleItemCount = layoutManager.getItemCount();
                        // With 20 items and last visible position 17, 17 + 3 = 20 is at least 20,
                        // so a page is requested; at position 16 the sum is 19 and nothing is
                        // sent.
                        if (visibleItemCount <= (layoutManager.findLastVisibleItemPosition() + loadThreshold)) {
                            requestDiscountItems();
                        }
                    }
                }
            }
        });
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        noDataView = findViewById(R.id.no_data_tv);
    }


    /**
     * When offline, shows a toast and returns without touching isLoading. A request goes out only
     * while the tracker reports its packet id as reset, so a reply still arriving in parts blocks
     * a new request. A category id above 0 is sent with zero coordinates; otherwise the location's
     * coordinates are sent with category 0. If both are absent, no packet is sent.
     */
    private void requestDiscountItems() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (packetHandler.isPackedIdReseted()) {
            progressBar.setVisibility(View.VISIBLE);
            isLoading = true;
            if (packetId > 0) {
                packetHandler.setPacketId(MarketplacePackets.getDiscountZoneList(adapter.getItemCount(), 0, 0, packetId));
            } else {
                if (location != null) {
                    packetHandler.setPacketId(MarketplacePackets.getDiscountZoneList(adapter.getItemCount(), location.getLat(), location.getLon(), 0));
                }
            }
        }


    }


    /**
     * Uses the same extra keys that readIntentExtras reads, so both must change together.
     */
    public static void start(Context context, int packetId, PlaceResult location, String title) {
        Intent intent = new Intent(context, CategorizedDiscountItemListActivity.class);
        intent.putExtra(DiscountCategory.class.getName(), packetId);
        intent.putExtra(PlaceResult.class.getName(), location);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorized_discount_item_list);
        // Registered before the first request so its reply has a listener.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        readIntentExtras();
        initActionBar();
        initRecyclerView();
        requestDiscountItems();

    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the queue stops delivering packets to a destroyed screen.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int taskType, Object packet) {

    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {

            final JSONObject jsonObject = packet.getJsonObject();
            if (packet.getAction() == 4186) {
                // Ignores replies whose client packet id differs from the last request sent by
                // this screen.
                if (packetHandler != null && packetHandler.getPacketId().equals(packet.getClientPacketID())) {
                    // A reply without a sequence key is treated as a single part, "1/1".
                    String sequence = jsonObject.optString(JsonKeys.sequence, "1/1");
                    packetHandler.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                    // Once every part has arrived the tracker is reset, which lets
                    // requestDiscountItems send the next page request.
                    if (packetHandler.checkIfAllSequenceAvailableWithPackedId()) {
                        packetHandler.resetSequencesWithPacketId();
                    }

                    final ArrayList<Discount> discounts = new ArrayList<>();

                    // A successful reply clears isLoading. Any other reply marks the last page and
                    // leaves isLoading set, so paging stops.
                    if (jsonObject.optBoolean(JsonKeys.success)) {
                        isLoading = false;
                        JSONArray itemArray = jsonObject.optJSONArray("items");
                        // A missing items array leaves the list empty, and only the no-data check
                        // below runs.
                        if (itemArray != null) {
                            for (int j = 0; j < itemArray.length(); j++) {
                                JSONObject itemJO = itemArray.getJSONObject(j);
                                Discount discount = new Discount();
                                discount.setName(itemJO.optString("nm"));
                                discount.setCategory(itemJO.optString("catNm"));
                                discount.setDescription(itemJO.optString("desc"));
                                discount.setImageUrl(itemJO.optString("pIm"));
                                discount.setId(itemJO.optLong("id"));
                                discount.setDiscountPercent(itemJO.optInt("dscnt"));
                                discount.setLattitude(itemJO.optDouble("lat"));
                                discount.setLattitude(itemJO.optDouble("lon"));
                                discount.setActive(itemJO.optBoolean("is_active"));

                                discounts.add(discount);
                            }
                        }
                    } else {
                        isLastPage = true;
                    }

                    // View updates are posted to the UI thread with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (discounts != null && discounts.size() > 0) {
                                adapter.addDiscountList(discounts);
                            }
                            // The no-data text shows only when the adapter still holds no items
                            // after this reply.
                            if (adapter.getItemCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            // A parse error such as a non-object array element is logged, and this reply's view
            // update is skipped.
            ShareHelper.printStackTrace(DiscountHomeActivity.class.getName(), e);
        }
    }


}
