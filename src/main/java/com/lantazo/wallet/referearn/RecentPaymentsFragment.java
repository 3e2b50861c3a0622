/*
 * Shows a paged list of recent payments that arrive as packets with action 543. Creating the view
 * registers this fragment for that action, builds the list and sends the first request, and each
 * scroll to the end asks for the next page. Every request passes the adapter's current item count
 * as the offset and a page size of 10, and the packet id it returns is stored in a SequenceTracker
 * so that multi-part replies can be matched. onReceivedMessage parses each reply into TopEarner
 * objects and passes them to showPayments, which appends them on the UI thread and switches
 * between the list and the empty-state text. The listener is removed again in onDestroyView.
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
import com.lantazo.wallet.model.TopEarner;
import com.lantazo.wallet.request.WalletRequests;
import com.unity3d.services.core.misc.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

public class RecentPaymentsFragment extends VisibleHintFragment implements PacketListener {

    /**
     * Action codes this fragment listens for; the same array is passed to both add and remove so
     * that registering and unregistering match.
     */
    private int[] actionIds = {543};
    private View rootView;
    private TextView noDataView;
    private RecyclerView recyclerView;
    private RecentPaymentAdapter adapter;
    private SequenceTracker packetTracker;
    /**
     * Set only when the host context implements ProgressListener and null otherwise, so every use
     * checks for null first.
     */
    private ProgressListener progressListener;


    public static RecentPaymentsFragment newInstance() {
        return new RecentPaymentsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without ProgressListener gets no progress callbacks, but the list still loads.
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
        // Registered before initViews sends the first request, so the reply to that request can
        // reach onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        rootView = inflater.inflate(R.layout.refer_earn_fragments_layout, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no further replies are delivered to this
        // fragment once its views go away.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    private void initViews() {
        noDataView = rootView.findViewById(R.id.no_data_tv);
        recyclerView = rootView.findViewById(R.id.refer_earn_recycler);

        // A new tracker is made for each created view, so a recreated view starts with no stored
        // packet id.
        packetTracker = new SequenceTracker();

        LinearLayoutManager linkedLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linkedLayoutManager);
        adapter = new RecentPaymentAdapter(getActivity());
        // The adapter already exists at this point, so the posted request reads an item count of 0
        // and asks for the first page.
        loadRecentPayments();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(linkedLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (adapter != null) {
                    // Each page request uses the adapter size as its offset; after 10 rows have
                    // loaded, the next request starts at offset 10.
                    loadRecentPayments();
                }
            }
        });
    }

    private void loadRecentPayments() {
        // Without a connection no request is sent: a short toast is shown and the tracker's
        // sequence state is reset before returning.
        if (!NetworkUtils.isConnectedToInternet(rootView.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            packetTracker.resetSequencesWithPacketId();
            return;
        }

        if (progressListener != null)
            progressListener.onProgressShow(true);

        // The request is posted to the UI thread. With 20 rows shown it asks for 10 items starting
        // at offset 20, and the id it returns becomes the tracker's packet id.
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packetTracker.setPacketId(WalletRequests.getRecentPaymentList(adapter.getItemCount(), 10));
            }
        });
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject pjData = packet.getJsonObject();

            if (action == 543) {
                if (progressListener != null)
                    progressListener.onProgressShow(false);

                // optBoolean reads a missing "sucs" key as false, so such a reply takes the
                // failure branch.
                if (pjData.optBoolean("sucs")) {

                    // The sequence value defaults to "1/1" when absent. Once every part for the
                    // packet id has arrived, the tracker is reset so the next page can be tracked.
                    packetTracker.processSequenceWithPacketId(packet.getClientPacketID(),
                            pjData.optString(ApiKeys.sequence, "1/1"));
                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId())
                        packetTracker.resetSequencesWithPacketId();

                    ArrayList<TopEarner> paymentArrayList = new ArrayList<>();
                    JSONArray jArr = pjData.optJSONArray("usrLst");
                    // A missing "usrLst" array leaves the list empty; that empty list still goes
                    // to showPayments, so the empty-state check runs.
                    if (jArr != null) {
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject js = jArr.getJSONObject(i);
                            // getJSONObject throws for an entry that is not an object; the catch
                            // below then drops the whole reply.
                            if (js != null) {
                                TopEarner topEarner = TopEarner.parseTopEarner(js);
                                paymentArrayList.add(topEarner);
                            }
                        }
                    }

                    showPayments(paymentArrayList);
                } else {
                    // On failure the tracker reset is posted to the UI thread, and
                    // showPayments(null) adds nothing but still refreshes which view is visible.
                    Utilities.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            packetTracker.resetSequencesWithPacketId();
                        }
                    });
                    showPayments(null);
                }
            }
        } catch (Exception e) {
            // Any exception in parsing ends here, and the list keeps the rows it already had.
            ShareHelper.printStackTrace(RecentPaymentsFragment.class.getName(), e);
        }
    }

    /**
     * A null argument adds no rows. The empty-state text appears only when the adapter holds zero
     * items, so a failed later page leaves earlier rows on screen.
     */
    private void showPayments(final ArrayList<TopEarner> payments) {
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (payments != null)
                    adapter.setAddItems(payments);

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
