/*
 * Shows an agent dashboard as a three-column grid whose cells are filled one by one from
 * asynchronous server replies. When the view is created, the fragment registers with
 * PacketQueueProcessor for the action ids in actionIds, builds the grid and adapter, and then
 * sends a batch of requests through fetchDashboard. Each reply reaches onReceivedMessage, is
 * parsed into a model object there, and is handed to the adapter on the UI thread through the
 * matching setter. The adapter reports taps through the AgentClickListener callbacks, which open
 * the related screens using the activity captured in onAttach. The registration is removed in
 * onDestroy rather than when the view is destroyed, so it lasts as long as the fragment instance.
 */
package com.lantazo.ringagent.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.presentation.MyCodeActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.activities.AgentCoinActivity;
import com.lantazo.ringagent.activities.AgentGoldCoinActivity;
import com.lantazo.ringagent.activities.AgentStatusDetailActivity;
import com.lantazo.ringagent.activities.CashBalanceHomeActivity;
import com.lantazo.ringagent.activities.OrderRequestListActivity;
import com.lantazo.ringagent.adapter.DashboardAdapter;
import com.lantazo.ringagent.listeners.AgentClickListener;
import com.lantazo.ringagent.model.AgentBalanceDTO;
import com.lantazo.ringagent.model.AgentBalanceDetailDTO;
import com.lantazo.ringagent.model.AgentBenefitsDTO;
import com.lantazo.ringagent.model.AgentStatus;
import com.lantazo.ringagent.model.AgentVote;
import com.lantazo.ringagent.model.OrderCount;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;

import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentDashboardFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener, AgentClickListener {
    /**
     * Tag passed to ShareHelper for both stack traces and debug logs.
     */
    public String logTag = "DashboardFragment";
    /**
     * Set in onAttach; null until then, which is why most click callbacks check it before starting
     * an activity.
     */
    private Activity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView dashboardList;
    private GridLayoutManager gridLayoutManager;
    private DashboardAdapter dashboardAdapter;
    /**
     * Replaced with a fresh list on each successful 2103 reply and then handed to the adapter. It
     * is not the list initUI gives the adapter, because initUI uses a local variable of the same
     * name.
     */
    private ArrayList<AgentBenefitsDTO> benefitList;
    /**
     * Client id returned by the dashboard request. The 2100 branch of onReceivedMessage compares
     * it, ignoring case, so only replies to this fragment's own dashboard request are applied.
     */
    private String clientPacketId = "";

    // Packet actions this fragment listens for
    private int[] actionIds = new int[]{
            632
            , 4199
            , 2106
            , 2100
            , 2101
            , 2102
            , 2103
    };

    /**
     * Empty public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public AgentDashboardFragment() {

    }

    /**
     * Stops with a toast when there is no connection. Otherwise it fires five independent
     * requests, and their replies may arrive in any order, each updating only its own part of the
     * adapter.
     */
    private void fetchDashboard() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only this request's client id is kept. The other replies are matched by action id alone.
        clientPacketId = AgentRequests.getAgentDashboard();
        AgentRequests.getAgentVoteDetails();
        AgentRequests.getAgentBalanceDetails();
        AgentRequests.getServiceOrderCount();
        // The marketplace order count is requested for the current user's table id.
        MarketplacePackets.getAgentOrderCount(UserHelper.getInstance(App.getContext()).getUserTableId());
    }

    /**
     * Must run after initUI, because both swipeRefreshLayout and dashboardAdapter are assigned
     * there.
     */
    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDashboard();
                // The spinner is cleared at once because the requests are asynchronous. The grid
                // changes later, as each reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Sends the adapter's tile taps to this fragment's AgentClickListener methods.
        dashboardAdapter.setClickListenter(this);
    }

    /**
     * Needs rootView to be inflated already. It runs again on every onViewCreated, creating a new
     * adapter each time.
     */
    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        dashboardList = (RecyclerView) rootView.findViewById(R.id.recycleview_dashboard_list);
        // The grid uses three columns, and the same 3 is passed to the adapter below; keep the two
        // values in step.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        dashboardList.setLayoutManager(gridLayoutManager);

        // The grid starts empty and fills as replies arrive.
        ArrayList<AgentBenefitsDTO> benefitList = new ArrayList<>();

        dashboardAdapter = new DashboardAdapter(getActivity(), benefitList, gridLayoutManager, 3);
        dashboardList.setAdapter(dashboardAdapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the hosting activity for the click callbacks instead of keeping the context
        // argument.
        activity = getActivity();
    }

    @Override
    public void onBenefitsClick(AgentBenefitsDTO dto) {
        // Every benefit tile shows the same coming-soon dialog, whatever dto was tapped.
        DialogUtils.showDialogWithSingleBtnNoTitle(activity, activity.getResources().getString(R.string.coming_soon), "", null, true);
    }

    @Override
    public void onCashBalanceClick() {
        if (activity != null) {
            CashBalanceHomeActivity.startCashBalanceHomeActivity(activity);
        }
    }

    @Override
    public void onCashoutOrderDetailsClick(int type) {
        if (activity != null) {
            // The three order-list callbacks differ only in the flag and number passed here:
            // cash-out uses true and 100, service orders use true and 0, and plain orders use
            // false and 0.
            OrderRequestListActivity.start(activity, true, 100, type);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onCoinClick() {
        if (activity != null) {
            AgentCoinActivity.startAgentCoinHomeActivity(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is re-created. It is inflated with
        // no parent, so the container's layout parameters are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_agent_dashboard, null, false);
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the same actionIds array that onViewCreated registered, so the processor
            // stops calling onReceivedMessage.
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, AgentDashboardFragment.this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    public void onGoldCoinClick() {
        if (activity != null) {
            AgentGoldCoinActivity.startAgentGoldCoinHomeActivity(activity);
        }
    }

    @Override
    public void onOrderDetailsClick(int type) {
        if (activity != null) {
            OrderRequestListActivity.start(activity, false, 0, type);
        }
    }

    @Override
    public void onQRCodeBtnClick() {
        if (activity != null) {
            MyCodeActivity.startActivity(activity);
        }
    }

    @Override
    public void onReceivedMessage(Packet pakcet) {
        try {
            final JSONObject jsonObjectData = pakcet.getJsonObject();
            int pakcetId = pakcet.getAction();
            // The success flag is read under ApiKeys.SUCCESS_FLAG and defaults to false. Failed replies are
            // dropped, except for action 2100.
            boolean isSuccess = jsonObjectData.optBoolean(ApiKeys.SUCCESS_FLAG, false);

            switch (pakcetId) {
                case 632:
                    if (isSuccess) {
                        final OrderCount serviceOrderCountDTO = OrderCount.parseOrderCountDTO_forService(jsonObjectData);
                        // If the fragment is detached, getActivity returns null. The
                        // resulting exception is caught and logged below.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dashboardAdapter != null) {
                                    dashboardAdapter.setServiceOrderCountDTO(serviceOrderCountDTO);
                                }
                            }
                        });
                    }
                    break;
                case 4199:
                    if (isSuccess) {
                        final OrderCount orderCountDTO = OrderCount.parseOrderCountDTO(jsonObjectData);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dashboardAdapter != null) {
                                    dashboardAdapter.setOrderCountDTO(orderCountDTO);
                                }
                            }
                        });
                    }
                    break;
                case 2100:
                    // A 2100 reply with a different client id is ignored completely, whether it
                    // succeeded or failed.
                    if (clientPacketId.equalsIgnoreCase(pakcet.getClientPacketID())) {
                        JSONObject jsonObject;
                        if (isSuccess) {
                            // A successful reply with no "agntDtls" object changes nothing.
                            if ((jsonObject = jsonObjectData.optJSONObject("agntDtls")) != null) {
                                final AgentStatus statusDTO = AgentStatus.parseAgentStatusDTO(jsonObject);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dashboardAdapter != null) {
                                            dashboardAdapter.setStatusDTO(statusDTO);
                                        }
                                    }
                                });
                            }
                        } else {
                            // optInt returns 0 when "rc" is missing, so a failure without a code
                            // shows nothing. Only 404 brings up the update-required prompt.
                            int rc = jsonObjectData.optInt("rc");
                            if (rc == 404) {
                                AppUtils.showVersionUpdate(getActivity(), getString(R.string.update_required_for_further));
                            }
                        }
                    }
                    break;
                case 2101:
                    if (isSuccess) {
                        final AgentVote voteDTO = AgentVote.parseAgentVoteDTO(jsonObjectData);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dashboardAdapter != null) {
                                    dashboardAdapter.setVoteDTO(voteDTO);
                                }
                            }
                        });
                    }
                    break;
                case 2102:
                    if (isSuccess) {
                        final AgentBalanceDTO balanceDTO = AgentBalanceDTO.parseAgentBalanceDTO(jsonObjectData);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dashboardAdapter != null) {
                                    dashboardAdapter.setBlanceDTO(balanceDTO);
                                }
                            }
                        });
                    }
                    break;
                case 2106:
                    if (isSuccess) {
                        final AgentBalanceDetailDTO dto = AgentBalanceDetailDTO.parseAgentBalanceDTO(jsonObjectData);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dashboardAdapter != null) {
                                    dashboardAdapter.updateBalance(dto);
                                }
                            }
                        });
                    }

                    break;
                case 2103:
                    if (isSuccess) {

                        // optJSONArray returns null when "bnfts" is missing. Calling length() then
                        // throws inside the inner try, which swallows it, and the adapter still
                        // receives an empty list. A malformed element ends the loop early: with
                        // five entries and the third broken, two tiles are shown.
                        JSONArray benefitsArray = jsonObjectData.optJSONArray("bnfts");
                        benefitList = new ArrayList<AgentBenefitsDTO>();
                        try {
                            for (int i = 0; i < benefitsArray.length(); i++) {
                                AgentBenefitsDTO dto = AgentBenefitsDTO.parseAgentBenefitsDTO(benefitsArray.getJSONObject(i));
                                benefitList.add(dto);
                            }
                        } catch (Exception e) {

                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dashboardAdapter != null) {
                                    dashboardAdapter.setBenefitListData(benefitList);
                                }
                            }
                        });
                    }
                    break;

            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onResume() {
        // Only the balance details are requested again on every resume; the rest of the dashboard
        // refreshes only on pull or view creation. On first display, onViewCreated runs before
        // onResume, so balance details are requested twice.
        super.onResume();
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        AgentRequests.getAgentBalanceDetails();
    }

    @Override
    public boolean onSelectedTabClicked() {
        ShareHelper.debugLog(logTag, "onSelectedTabClicked");
        gridLayoutManager.scrollToPosition(0);
        return true;
    }

    @Override
    protected void onVisible() {

    }

    @Override
    public void onServiceOrderDetailsClick(int type) {
        if (activity != null) {
            OrderRequestListActivity.start(activity, true, 0, type);
        }
    }

    @Override
    public void onStatusClick(AgentStatus dto) {
        if (activity != null) {
            AgentStatusDetailActivity.start(activity);
        }
    }

    /**
     * The order matters. The listener is registered before any request is sent so no reply is
     * missed, initUI creates the views and adapter that setupListeners and the reply handlers use,
     * and fetchDashboard runs last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, AgentDashboardFragment.this);
        initUI();
        setupListeners();
        fetchDashboard();

    }
}
