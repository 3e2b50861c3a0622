/*
 * Lists agent orders for one status in a RecyclerView, paging them in from server requests and
 * appending each reply. Fragment arguments choose regular orders (reply action 4198) or service
 * orders (reply action 630), plus the status and product type. The search query is sent only with
 * service-order requests. loadOrders sends a request whose offset is the adapter's current count
 * and records the request's packet id in the SequenceTracker. Replies whose client packet id
 * differs are ignored, so each newer request supersedes older ones. A refresh, a query change,
 * becoming visible with a pending query, and a local order change each clear ordersById and the
 * adapter, so the reload starts from offset zero.
 */
package com.lantazo.ringagent.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.search.SearchQueryListener;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.activities.AgentOrderDeatilsActivity;
import com.lantazo.ringagent.adapter.AgentOrderAdapter;
import com.lantazo.ringagent.model.AgentOrder;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.AgentListParser;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class AgentOrderListFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener, SearchQueryListener {

    private static String TAG = "AgentOrderListFragment";
    private static String orderStatusKey = "orderStatus";
    private static String orderStatusIdKey = "orderStatusId";
    private View rootView;
    /**
     * Status string sent only with regular-order requests and used in log lines.
     */
    private String orderStatus;
    /**
     * Status id sent only with service-order requests; a value of 0 makes a local order change
     * remove just that order rather than reload the list.
     */
    private int orderStatusId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AgentOrderAdapter adapter;
    /**
     * Caps how long the spinner shows after a request: it is hidden after 3 seconds, on a tick
     * that finds no network, or earlier by hideProgress when a reply arrives.
     */
    private CountDownTimer countDownTimer;
    private boolean isServiceOrder;
    private int productType = 0;
    // 4198: order list, 630: service order list, 4155: local order change
    private int[] actions = {
            4198, 630,
            4155
    };
    private SequenceTracker sequenceManager;
    /**
     * Handed to the list parser on every reply and emptied whenever the list restarts from zero;
     * both happen under this fragment's monitor.
     */
    private HashMap<Long, AgentOrder> ordersById = new HashMap<>();
    /**
     * Held while the fragment is invisible and sent with every later service-order request until
     * it is changed or cancelled.
     */
    private String query = "";
    private boolean isVisibleToUser = false;
    /**
     * Set when the query changes while the fragment is hidden; onVisible then performs the
     * deferred reload.
     */
    private boolean queryPending = false;
    private CustomLinearLayoutManager layoutManager;

    public AgentOrderListFragment() {
    }

    /**
     * The four arguments go into the Bundle under the keys onCreate reads back, so the fragment
     * can be recreated from its arguments alone.
     */
    public static AgentOrderListFragment newInstance(String orderStatus, int orderStatusId, boolean isServiceOrder, int productType) {
        AgentOrderListFragment fragment = new AgentOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(orderStatusKey, orderStatus);
        bundle.putInt(orderStatusIdKey, orderStatusId);
        bundle.putBoolean("extra_is_service_order", isServiceOrder);
        bundle.putInt("extra_product_type", productType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with removal in onDestroy, so replies keep arriving across view
        // recreation.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        if (getArguments() != null) {
            orderStatus = getArguments().getString(orderStatusKey);
            orderStatusId = getArguments().getInt(orderStatusIdKey);
            isServiceOrder = getArguments().getBoolean("extra_is_service_order");
            productType = getArguments().getInt("extra_product_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, but initUI still runs again,
        // creating a new tracker, map and empty adapter, so loadOrders starts from offset zero.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_agent_order_list, null, false);
        initUI(rootView);
        loadOrders();
        return rootView;
    }

    private void initUI(View view) {
        // A fresh tracker means no packet id from an earlier view is still matched.
        sequenceManager = new SequenceTracker();
        ordersById = new HashMap<>();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_order_list);
        emptyView = (TextView) view.findViewById(R.id.noDataView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        progressBar.setVisibility(View.GONE);
        adapter = new AgentOrderAdapter(getActivity(), new ArrayList<>(), new AgentOrderAdapter.OrderItemListener() {
            @Override
            public void onItemClick(AgentOrder item) {
                AgentOrderDeatilsActivity.start(getActivity(), item);
            }
        });
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 3000 ms total with 1000 ms ticks, as the spinner timeout described on the field.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the adapter first makes loadOrders send offset 0 rather than the old
                // item count.
                clearOrdersById();
                if (adapter != null) adapter.removeAll();
                loadOrders();
                // The pull-to-refresh indicator is stopped right away because progressBar shows
                // the load instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down; when
                // scrolling stops there, the next page is requested. For example, with 20 orders
                // shown, the request carries offset 20.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadOrders();
                }
            }
        });
    }

    private void loadOrders() {
        // While offline, no request is sent and the tracked packet id stays unchanged.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Discards sequence state for any earlier request before the new packet id is recorded.
        sequenceManager.resetSequencesWithPacketId();
        if (isServiceOrder) {
            // The offset is the number of orders already listed; orderStatusId, productType and
            // the current query go with it.
            sequenceManager.setPacketId(AgentRequests.getAgentServiceOrderList(adapter.getItemCount(), 0, orderStatusId, productType, query));
        } else {
            // Regular orders are requested by the user's table id and the status string; the query
            // is not sent.
            sequenceManager.setPacketId(MarketplacePackets.getAgentOrderList(
                    UserHelper.getInstance(App.getContext()).getUserTableId(), adapter.getItemCount(), 0, orderStatus));
        }
        progressBar.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    /**
     * Synchronized on the same monitor as the parse blocks in onReceivedMessage, so the map is
     * never cleared in the middle of a parse.
     */
    private synchronized void clearOrdersById() {
        ordersById.clear();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
    }

    @Override
    protected void onInvisible() {
        isVisibleToUser = false;
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
        switch (action) {
            case 4155:
                // Posted to the UI thread because it touches the adapter and views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data instanceof AgentOrder && null != adapter) {
                            AgentOrder order = (AgentOrder) data;
                            // With status id 0 only this order is removed; for any other status
                            // the whole list is cleared and reloaded from offset zero.
                            if (orderStatusId == 0) {
                                adapter.removeItem(order);
                            } else {
                                clearOrdersById();
                                adapter.removeAll();
                                loadOrders();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onQueryCanceled() {
        // When visible, the cleared query applies at once; otherwise it waits for onVisible
        // through queryPending.
        if (isVisibleToUser) {
            try {
                query = "";
                clearOrdersById();
                queryPending = false;
                if (adapter != null) adapter.removeAll();
                loadOrders();
            } catch (Exception ignored) {
            }
        } else {
            queryPending = true;
            query = "";
        }
    }

    @Override
    public void onQueryChanged(String queryTxt) {
        // When visible, the new query triggers a full reload from offset zero; when hidden, it is
        // stored and applied on the next onVisible.
        if (isVisibleToUser) {
            try {
                ShareHelper.debugLog(TAG, "onQueryChanged == " + queryTxt);
                query = queryTxt;
                clearOrdersById();
                queryPending = false;
                if (adapter != null) adapter.removeAll();
                loadOrders();
            } catch (Exception ignored) {
            }
        } else {
            queryPending = true;
            query = queryTxt;
        }
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject json = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = json.optBoolean(ApiKeys.success, false);

            switch (action) {
                case 4198:
                    // Hidden before the packet-id check, so even an ignored stale reply stops the
                    // spinner.
                    hideProgress();
                    if (!sequenceManager.getPacketId().equals(packet.getClientPacketID())) {
                        ShareHelper.debugLog(TAG, "RETURNED from: " + orderStatus);
                        return;
                    }
                    if (isSuccess) {
                        final ArrayList<AgentOrder> orders;
                        synchronized (this) {
                            // Parsing under the lock keeps clearOrdersById from emptying the map
                            // mid-parse.
                            orders = AgentListParser.parseAgentOrderList(json, ordersById);
                        }
                        if (orders.size() > 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because a newer loadOrders
                                    // may have changed the packet id after this task was posted.
                                    if (!packet.getClientPacketID().equals(sequenceManager.getPacketId())) return;
                                    // "1/1" is used when the reply carries no sequence; once the
                                    // tracker reports every part of this packet id received, it is
                                    // reset.
                                    String sequence = json.optString(ApiKeys.sequence, "1/1");
                                    sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                    if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
                                        sequenceManager.resetSequencesWithPacketId();
                                    }
                                    if (adapter != null) {
                                        // Only this batch is sorted, by AgentOrder's own ordering,
                                        // before it is passed to the adapter.
                                        Collections.sort(orders);
                                        adapter.setAddItems(orders);
                                        if (adapter.getItemCount() > 0) {
                                            emptyView.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty page shows the empty view only when nothing is
                                    // listed yet, so reaching the end of a loaded list keeps the
                                    // list visible.
                                    if (adapter == null || adapter.getItemCount() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed reply resets the tracker; existing orders stay and the
                                // empty view appears only if none are listed.
                                sequenceManager.resetSequencesWithPacketId();
                                if (adapter != null && adapter.getItemCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
                // Same flow as 4198, using the service-order parser.
                case 630:
                    hideProgress();
                    if (!sequenceManager.getPacketId().equals(packet.getClientPacketID())) {
                        ShareHelper.debugLog(TAG, "RETURNED from: " + orderStatus);
                        return;
                    }
                    if (isSuccess) {
                        final ArrayList<AgentOrder> serviceOrders;
                        synchronized (this) {
                            serviceOrders = AgentListParser.parseAgentServiceOrderList(json, ordersById);
                        }
                        if (serviceOrders.size() > 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!packet.getClientPacketID().equals(sequenceManager.getPacketId())) return;
                                    String sequence = json.optString(ApiKeys.sequence, "1/1");
                                    sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                    if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
                                        sequenceManager.resetSequencesWithPacketId();
                                    }
                                    if (adapter != null) {
                                        Collections.sort(serviceOrders);
                                        adapter.setAddItems(serviceOrders);
                                        if (adapter.getItemCount() > 0) {
                                            emptyView.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter == null || adapter.getItemCount() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sequenceManager.resetSequencesWithPacketId();
                                if (adapter != null && adapter.getItemCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure here, including a reply with no JSON body, is only logged.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    protected void onVisible() {
        isVisibleToUser = true;
        ShareHelper.debugLog(TAG, "onVisible lastQueryString " + query);
        if (queryPending) {
            try {
                clearOrdersById();
                queryPending = false;
                if (adapter != null) adapter.removeAll();
                loadOrders();
            } catch (Exception ignored) {
            }
        }
    }

    private void hideProgress() {
        // Runs on the UI thread because replies call it before their own UI work is posted.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
                if (countDownTimer != null) countDownTimer.cancel();
            }
        });
    }
}
