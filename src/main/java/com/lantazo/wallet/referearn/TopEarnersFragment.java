/*
 * Shows a paged list of top earners from packets with action 542. Creating the view registers for
 * its action ids, attaches the adapter and an end-of-list scroll listener, then sends the first
 * request for 10 entries at offset 0; each time the end is reached, it asks for 10 more starting
 * from the current count. Each request's packet id is stored in a SequenceTracker. Each successful
 * reply is parsed into TopEarner objects and merged on the UI thread, which also toggles the
 * empty-state text.
 */
package com.lantazo.wallet.referearn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.adapter.TopEarnerAdapter;
import com.lantazo.wallet.model.TopEarner;
import com.lantazo.wallet.request.WalletRequests;
import com.unity3d.services.core.misc.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

public class TopEarnersFragment extends VisibleHintFragment implements PacketListener {
    /**
     * Passed unchanged to both add and remove so that registration and unregistration match.
     */
    private int[] actionIds = {542, 3000};
    private View rootView;
    private TextView noDataView;
    private RecyclerView recyclerView;
    private TopEarnerAdapter adapter;
    private SequenceTracker packetTracker;
    /**
     * Null unless the host context implements ProgressListener; every use checks for null.
     */
    private ProgressListener progressListener;


    public static TopEarnersFragment newInstance() {
        return new TopEarnersFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProgressListener)
            progressListener = (ProgressListener) context;
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    public void onLocalDataReceived(int dataId, Object data) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before initViews sends the first request, so its reply can arrive here.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        rootView = inflater.inflate(R.layout.refer_earn_fragments_layout, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    private void initViews() {
        noDataView = rootView.findViewById(R.id.no_data_tv);
        recyclerView = rootView.findViewById(R.id.refer_earn_recycler);

        // A fresh tracker for each created view, so no packet id carries over.
        packetTracker = new SequenceTracker();

        LinearLayoutManager linkedLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linkedLayoutManager);
        adapter = new TopEarnerAdapter(getActivity());
        // The adapter and scroll listener are in place before the first request at the end of this
        // method.
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(linkedLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (adapter != null) {
                    loadTopEarners();
                }
            }
        });
        // The posted request reads an adapter count of 0 here, so the first page starts at offset
        // 0.
        loadTopEarners();
    }

    private void loadTopEarners() {
        // Offline: a toast is shown, the tracker's sequence state is reset and nothing is sent.
        if (!NetworkUtils.isConnectedToInternet(rootView.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            packetTracker.resetSequencesWithPacketId();
            return;
        }

        if (progressListener != null)
            progressListener.onProgressShow(true);

        // Posted to the UI thread; with 30 rows shown, it asks for 10 entries from offset 30 and
        // stores the returned packet id.
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packetTracker.setPacketId(WalletRequests.getTopEarnerList(adapter.getItemCount(), 10));
            }
        });
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject pjData = packet.getJsonObject();

            if (action == 542) {
                if (progressListener != null)
                    progressListener.onProgressShow(false);

                // A missing "sucs" key reads as false and goes to the failure branch.
                if (pjData.optBoolean("sucs")) {
                    // The sequence defaults to "1/1" when absent, and the tracker is reset once
                    // every part for the packet id has arrived.
                    packetTracker.processSequenceWithPacketId(packet.getClientPacketID(),
                            pjData.optString(ApiKeys.sequence, "1/1"));
                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId())
                        packetTracker.resetSequencesWithPacketId();

                    ArrayList<TopEarner> earnersArrayList = new ArrayList<>();
                    // A missing "usrLst" gives an empty list, which still reaches showEarners so
                    // the empty-state check runs.
                    JSONArray jArr = pjData.optJSONArray("usrLst");
                    if (jArr != null) {
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject js = jArr.getJSONObject(i);
                            // getJSONObject throws for a non-object entry, and the catch below
                            // drops the whole reply.
                            if (js != null) {
                                TopEarner topEarner = TopEarner.parseTopEarner(js);
                                earnersArrayList.add(topEarner);
                            }
                        }
                    }

                    showEarners(earnersArrayList);
                } else {
                    // On failure the tracker reset is posted, and showEarners(null) refreshes only
                    // which view is visible.
                    Utilities.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            packetTracker.resetSequencesWithPacketId();
                        }
                    });
                    showEarners(null);
                }
            }
        } catch (Exception e) {
            // The error is logged with an empty tag, and rows already shown stay as they were.
            ShareHelper.printStackTrace("", e);
        }
    }

    /**
     * A null argument adds no rows. The empty text shows only when the adapter has zero items, so
     * a failed later page keeps earlier rows.
     */
    private void showEarners(final ArrayList<TopEarner> earners) {
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (earners != null)
                    adapter.setAddItems(earners);

                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        });
    }
}
