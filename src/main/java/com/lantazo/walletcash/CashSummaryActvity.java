/*
 * Shows a paged list of cashback transactions fetched with action 994, ten items per request,
 * starting at the current list size. The first page is requested on create, the next each time the
 * list comes to rest at its end while no page is loading, and a swipe refresh empties the list and
 * requests again from offset 0. Each request's client packet id is kept so only replies to the
 * latest one are applied on the UI thread; a successful reply appends its items, and a failed one
 * shows the no-data view when nothing is loaded.
 */
package com.lantazo.walletcash;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.walletcash.adapter.TransactionListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashSummaryActvity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backIcon;
    private TextView titleView, noDataView;
    RecyclerView recyclerView;
    TransactionListAdapter adapter;
    ArrayList<TransactionItem> summaryItems;
    SwipeRefreshLayout swipeRefresh;
    private String tag = "CashSummaryActvity";
    /**
     * The only action handled; the same array registers and unregisters the listener.
     */
    private int[] actionIds = {994};
    // The latest page request: only its replies are used, so a refresh drops replies to older
    // requests. loadingPage stays true until that reply is handled, so the list end asks once.
    private String requestPacketId = "";
    private boolean loadingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_summary);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        summaryItems = new ArrayList<>();
        initActionBar();
        initViews();
        sendServerRequest();
    }

    private void initActionBar() {
        backIcon = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.summary);
    }

    private void initViews() {
        noDataView = findViewById(R.id.no_data_found);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new TransactionListAdapter(CashSummaryActvity.this, summaryItems);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the new request start at offset 0, because
                // sendServerRequest uses the list size as the offset.
                summaryItems.clear();
                adapter.notifyDataSetChanged();
                sendServerRequest();
                // The pull spinner stops at once; page loading is tracked by loadingPage instead.
                swipeRefresh.setRefreshing(false);
            }
        });

        // loads the next page once the list is scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means nothing more lies below, i.e. the
                // end of the list.
                boolean bottom = !recyclerView.canScrollVertically(1);
                // The loadingPage check keeps repeated idle events at the end from sending
                // duplicate page requests.
                if (bottom && newState == RecyclerView.SCROLL_STATE_IDLE && !loadingPage) {
                    sendServerRequest();
                }
            }
        });
    }

    private void sendServerRequest() {
        // With no connection loadingPage is left unchanged and only a toast is shown.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        } else {
            loadingPage = true;
            // The offset is the number of items shown, e.g. 20 after two full pages, with a page
            // size of 10; the returned id replaces the previous one, so replies to older requests
            // are ignored.
            requestPacketId = RequestSender.getCashbackTransactionSummary(summaryItems.size(), 10);
        }
    }

    /**
     * Runs on the UI thread. True for a reply to the latest request, which also ends the loading.
     */
    private boolean isCurrentReply(String packetId) {
        // A mismatch leaves loadingPage as it is, so a stale reply does not unblock paging.
        if (!requestPacketId.equals(packetId)) return false;
        loadingPage = false;
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // This flag picks the success or failure branch below.
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 994: {
                    // Captured here and compared on the UI thread, where requestPacketId is also
                    // written.
                    final String packetId = packet.getClientPacketID();
                    if (success) {
                        final boolean hasList = jsonObject.has("list");
                        final ArrayList<TransactionItem> pageItems = new ArrayList<>();
                        if (hasList) {
                            JSONArray mainArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < mainArray.length(); i++) {
                                // Items are parsed off the UI thread and appended on it, where
                                // the adapter is notified.
                                pageItems.add(TransactionItem.parseItem(mainArray.getJSONObject(i)));
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply without "list" ends loading but changes nothing; an
                                // empty "list" adds no items yet still hides the no-data view.
                                if (!isCurrentReply(packetId) || !hasList) return;
                                summaryItems.addAll(pageItems);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                noDataView.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // A failed reply shows the no-data view only when no items are loaded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stale replies and failures after items have loaded leave the
                                // screen unchanged.
                                if (!isCurrentReply(packetId) || !summaryItems.isEmpty()) return;
                                noDataView.setVisibility(View.VISIBLE);
                                swipeRefresh.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                break;
            }
        } catch (Exception e) {
            // Any parsing error is logged and the reply is dropped.
            ShareHelper.printStackTrace(tag, e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }
}
