/*
 * Shows an agent's pending work orders, either one order passed in by the caller or a list paged
 * in from the server, and lets the user cancel an order or chat with its agent. newInstance stores
 * either the order or an investment type in the arguments, onCreate reads them back and registers
 * for two packet actions, and onCreateView hands the view to initUI, which builds the adapter and
 * timer and picks the mode. In list mode loadOrders asks for 20 orders from the current item count
 * and records the request's packet id, and onReceivedMessage drops replies with any other id, then
 * merges, sorts and shows the rest. A confirmed cancel sends an update whose reply either reloads
 * the list or notifies listeners and can close the host activity.
 */
package com.lantazo.ringagent.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.adapter.AgentOrderListAdapter;
import com.lantazo.ringagent.helpers.PendingAgentHelper;
import com.lantazo.ringagent.model.AgentWorkOrder;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class PendingOrderListByAgentFragment extends Fragment implements View.OnClickListener, PacketListener {

    /**
     * Kept across onCreateView calls so the layout is inflated only once, but initUI still runs
     * each time and rebuilds the tracker, map, adapter and timer.
     */
    private View rootView;
    private RecyclerView orderList;
    private SwipeRefreshLayout swipeRefresh;
    private TextView noDataView;
    private AgentOrderListAdapter adapter;
    /**
     * Created in onCreate and given to the adapter; refresh, paging replies and update replies all
     * change it, and the adapter is notified after list changes.
     */
    ArrayList<AgentWorkOrder> orders;
    /**
     * Holds the packet id of the latest page request so onReceivedMessage can drop replies to
     * older requests.
     */
    private SequenceTracker sequenceManager;
    /**
     * Registered in onCreate and removed in onDestroy with this same array; onReceivedMessage
     * branches on exactly these two values.
     */
    private int[] actionIds = {619, 631};

    /**
     * Stays 0 when the arguments carry a single order instead of a type.
     */
    private int investmentType;
    /**
     * Hides the progress bar if no reply arrives; loadOrders and the cancel confirmation both
     * start it, and hideProgress cancels it.
     */
    private CountDownTimer timeoutTimer;
    private ProgressBar progressBar;
    /**
     * When non-null the fragment shows only this order, with no paging, refresh or page requests.
     */
    private AgentWorkOrder agentOrder;
    private LinearLayoutManager layoutManager;
    /**
     * Passed to the parser with every page reply and cleared whenever orders is cleared, so both
     * are reset together.
     */
    private HashMap<Long, AgentWorkOrder> ordersById = new HashMap<>();

    /**
     * Called from onReceivedMessage, so the view change is posted to the UI thread; cancelling the
     * timer stops a later onFinish from acting on a finished request.
     */
    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
            }
        });
    }

    private void initUI(View rootView) {
        this.sequenceManager = new SequenceTracker();
        ordersById = new HashMap<>();
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        orderList = rootView.findViewById(R.id.recycler_order_list);
        noDataView = rootView.findViewById(R.id.noDataView);
        progressBar = rootView.findViewById(R.id.progressbar);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        progressBar.setVisibility(View.GONE);
        // Item clicks do nothing; cancel asks for confirmation first, and chat opens a
        // conversation with the order's agent.
        adapter = new AgentOrderListAdapter(getActivity(), orders, new AgentOrderListAdapter.OrderActionListener() {
            @Override
            public void onItemClick(AgentWorkOrder agentOrder) {

            }

            @Override
            public void onCancelClick(final AgentWorkOrder agentOrder) {
                // The left button (no) only dismisses; the right button (yes) sends the cancel.
                DialogUtils.DoubleButtonListener listnerDialog = new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onLeftButtonClick(View v) {

                    }

                    @Override
                    public void onRightButtonClick(View v) {
                        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The reply to this update arrives as action 631, which hides the progress
                        // bar and reloads or closes.
                        RequestSender.updateServiceOrderList(1, agentOrder.getId(), "", "");
                        progressBar.setVisibility(View.VISIBLE);
                        timeoutTimer.start();
                    }
                };
                DialogUtils.showDialogWithDoubleBtnHtmlFormattedMessage(getActivity(), getResources().getString(R.string.cancel_order), getResources().getString(R.string.cancel_order_confirm, "" + agentOrder.getId()), getResources().getString(R.string.no), getResources().getString(R.string.yes), listnerDialog, true).show();
            }

            @Override
            public void onChatClick(AgentWorkOrder agentOrder) {
                // An agent id of 0 or below opens no chat.
                if(agentOrder.getAgentId() > 0) {
                    ChatLauncher.startSingleFriendChatActivity(getActivity(), agentOrder.getAgentId(),agentOrder.getAgentName(),false,false, UserHelper.getInstance(App.getContext()).getUserTableId(), agentOrder.getAgentProfileType());
                }
            }
        });
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        orderList.setLayoutManager(layoutManager);
        orderList.setAdapter(adapter);

        // Runs 3000 ms with a tick every 1000 ms; at each tick it stops early and hides the bar if
        // the device is offline, otherwise onFinish hides it at 3 s.
        timeoutTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
                if(!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    cancel();
                }
            }

            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

        // Single-order mode: the list holds just the passed order, and no listeners or requests
        // are set up.
        if (this.agentOrder != null) {
            this.orders.clear();
            this.orders.add(this.agentOrder);
            this.adapter.notifyDataSetChanged();
            this.noDataView.setVisibility(View.GONE);
            this.orderList.setVisibility(View.VISIBLE);
        } else {

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Both collections are emptied before loading so the adapter count is 0 and
                    // the request starts at offset 0; the refresh spinner stops at once because
                    // the progress bar shows the load.
                    ordersById.clear();
                    orders.clear();
                    adapter.notifyDataSetChanged();
                    loadOrders();
                    swipeRefresh.setRefreshing(false);
                }
            });
            orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // load the next page once the list rests at its bottom
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Each time the list rests at its bottom a new request goes out from the
                        // current count, and its packet id replaces the earlier one, so replies to
                        // the earlier request are dropped.
                        loadOrders();
                    }
                }
            });
            loadOrders();
        }
    }

    /**
     * When offline only a toast is shown and no request or timer is started.
     */
    private void loadOrders() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        this.sequenceManager.resetSequencesWithPacketId();
        // Offset is the number of shown items and the page size 20, so with 40 orders listed the
        // next request asks for items from 40; the returned packet id is what replies are matched
        // against.
        this.sequenceManager.setPacketId(WalletRequestSender.getPendingInvestmentDetails(investmentType, adapter.getItemCount(), 20));
        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
    }

    /**
     * Only one key is written, so onCreate's containsKey checks decide the mode: an order wins and
     * the investment type is then left out.
     */
    public static PendingOrderListByAgentFragment newInstance(int investmentType, AgentWorkOrder agentOrder) {
        PendingOrderListByAgentFragment fragment = new PendingOrderListByAgentFragment();
        Bundle args = new Bundle();
        if (agentOrder != null) {
            // This key, spelled as it is, must match the lookup in onCreate.
            args.putSerializable("agnet_order_dto", agentOrder);
        } else {
            args.putInt("extra_investment_type", investmentType);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.orders = new ArrayList<>();
        // Registered here rather than with the view, so replies are received for the whole
        // fragment lifetime until onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actionIds, this);
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_investment_type")) {
                investmentType = getArguments().getInt("extra_investment_type");
            }
            if (getArguments().containsKey("agnet_order_dto")) {
                agentOrder = (AgentWorkOrder) getArguments().getSerializable("agnet_order_dto");
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent; the fragment manager attaches the returned view.
            rootView = inflater.inflate(R.layout.fragment_pending_order_list, null, false);
        }
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actionIds, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jSon = packet.getJsonObject();
            final int action = packet.getAction();
            final boolean success = jSon.optBoolean(ApiKeys.success, false);
            // Progress is hidden before the packet id check, so even a stale reply stops the
            // spinner.
            if (action == 619) {
                hideProgress();
                if (sequenceManager.getPacketId().equals(packet.getClientPacketID()) == false) {
                    return;
                }
                if (success) {
                    // Parsing runs on the receiving thread; list and view changes are posted to
                    // the UI thread below.
                    final ArrayList<AgentWorkOrder> pendingAgentOrder = PendingAgentHelper.parseAgentServiceOrderList(jSon, ordersById);
                    if (pendingAgentOrder.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A reply without a sequence is treated as "1/1"; once the tracker
                                // has every part for this packet id it is reset.
                                String sequence = jSon.optString(ApiKeys.sequence, "1/1");
                                sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
                                    sequenceManager.resetSequencesWithPacketId();
                                }
                                if (adapter != null) {
                                    orders.addAll(pendingAgentOrder);
                                    // Each page is appended and the whole list re-sorted by
                                    // AgentWorkOrder's natural order, so a new page can interleave
                                    // with earlier ones.
                                    Collections.sort(orders);
                                    if (orders.size() > 0) {
                                        noDataView.setVisibility(View.GONE);
                                        orderList.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataView.setVisibility(View.VISIBLE);
                                        orderList.setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        });
                    } else {
                        // A reply with no orders shows the no-data view only when no earlier
                        // pages are listed.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (orders.isEmpty()) {
                                    noDataView.setVisibility(View.VISIBLE);
                                    orderList.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the tracker is reset and the empty view shows only when
                            // nothing is listed yet.
                            sequenceManager.resetSequencesWithPacketId();
                            if (adapter != null && adapter.getItemCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                orderList.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else if (action == 631) {
                //update order
                hideProgress();
                // Server message shown in a dialog below; an empty message shows no dialog.
                final String message = jSon.optString("mg", "");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Single-order mode notifies other listeners with code 4160; list mode
                        // clears everything and reloads from offset 0.
                        if (agentOrder != null) {
                            PacketQueueProcessor.getInstance().notifyDataReceiveListener(4160, null);
                        } else {
                            ordersById.clear();
                            orders.clear();
                            loadOrders();
                        }
                    }
                });
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(message)) {
                            DialogUtils.showDialogWithSingleBtnNoTitle(getActivity(), message, getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // OK closes the host activity only after a successful
                                        // update in single-order mode; an exception here, such as
                                        // a detached fragment with no activity, is ignored.
                                        if (success && agentOrder != null) {
                                            getActivity().finish();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }, false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while handling a reply is logged under this tag and the reply is
            // dropped.
            ShareHelper.printStackTrace("PendingOrderListByAgentFragment", e);
        }
    }
}
