/*
 * Lists recent purchases made with the cash wallet gateway, page by page, from packets with action
 * 4170. Creating the view registers the listener, sets up the list and sends the first request for
 * 20 items starting at the adapter's count. A scroll listener asks for more when the last visible
 * row comes within prefetchThreshold rows of the end. Three pieces of state gate requests: loading
 * blocks scroll requests while a reply is pending, loadFailed stops scroll paging after a failed
 * reply, and the SequenceTracker allows a new request only once its packet id has been reset.
 * Replies become RecentPurchaseItem objects, which the UI thread merges before switching between
 * the list and the empty text.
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
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.request.WalletRequests;
import com.unity3d.services.core.misc.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

public class RecentPurchasedFragment extends VisibleHintFragment implements PacketListener {

    /**
     * Must match the 4170 that onReceivedMessage checks for.
     */
    private int[] actionIds = {4170};
    private View rootView;
    private TextView noDataView;
    private RecyclerView recyclerView;
    private RecentPurchaseAdapter adapter;
    private SequenceTracker packetTracker;
    private ProgressListener progressListener;

    public static RecentPurchasedFragment newInstance() {
        return new RecentPurchasedFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProgressListener)
            progressListener = (ProgressListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that replies arriving after detachment make no calls into the old host.
        progressListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Registered before initViews sends the first request, so that reply is not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);


        rootView = inflater.inflate(R.layout.fragment_recent_purchased, container, false);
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
        recyclerView = rootView.findViewById(R.id.recycler_recent_purchased);

        // A fresh tracker for each created view, so no packet id carries over.
        packetTracker = new SequenceTracker();
        final LinearLayoutManager linkedLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linkedLayoutManager);
        adapter = new RecentPurchaseAdapter(getActivity());
        // The first page is requested before the adapter is attached; the posted runnable reads an
        // item count of 0 as the offset.
        loadRecentPurchases();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While a request is pending no other is sent from scrolling; loading is set
                // inside the posted runnable and cleared when a 4170 reply arrives.
                if (loading) return;

                // Only downward scrolls, where dy is greater than 0, can trigger a page.
                if (dy > 0) {
                    // With 20 items and the last visible position at 15, 20 <= 15 + 5 holds and a
                    // request goes out; at position 14 it does not. Once a failed reply has set
                    // loadFailed, this branch sends nothing more.
                    if (!loadFailed && (linkedLayoutManager.getItemCount() <= linkedLayoutManager.findLastVisibleItemPosition() + prefetchThreshold)) {
                        if (adapter != null)
                            loadRecentPurchases();
                    }
                }
            }
        });
    }

    private void loadRecentPurchases() {
        // Offline: a toast is shown, the tracker's sequence state is reset and nothing is sent.
        if (!NetworkUtils.isConnectedToInternet(rootView.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            packetTracker.resetSequencesWithPacketId();
            return;
        }

        if (progressListener != null)
            progressListener.onProgressShow(true);

        // A new request goes out only once the previous packet id has been reset. That happens
        // when all parts of a reply have arrived, when a failure reply comes in, or when the
        // network check fails.
        if (packetTracker.isPackedIdReseted()) {
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set on the UI thread just before sending. With 40 rows loaded, the request
                    // asks for 20 items from offset 40 for the cash wallet gateway value.
                    loading = true;
                    packetTracker.setPacketId(WalletRequests.getRecentPurchasedList(
                            PaymentGateway.CASH_WALLET.getValue(),
                            adapter.getItemCount(), 20));
                }
            });
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject pjData = packet.getJsonObject();

            if (action == 4170) {
                // Cleared for any 4170 reply, success or failure, so scrolling can request again.
                loading = false;
                if (progressListener != null)
                    progressListener.onProgressShow(false);

                // A missing "sucs" key reads as false, which leads to the failure branch.
                if (pjData.optBoolean("sucs")) {
                    // The sequence defaults to "1/1" when absent. When every part for the packet
                    // id is in, the tracker is reset so the next page may be sent.
                    packetTracker.processSequenceWithPacketId(packet.getClientPacketID(),
                            pjData.optString(ApiKeys.sequence, "1/1"));
                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId())
                        packetTracker.resetSequencesWithPacketId();

                    ArrayList<RecentPurchaseItem> paymentArrayList = new ArrayList<>();
                    JSONArray jArr = pjData.optJSONArray("items");
                    if (jArr != null) {
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject js = jArr.getJSONObject(i);
                            if (js != null) {
                                RecentPurchaseItem item = new RecentPurchaseItem();
                                item.setUtId(js.optLong("utId"));
                                item.setUserId(js.optString(ApiKeys.uniqueUserId));
                                item.setName(js.optString(ApiKeys.fileName));
                                item.setAmount(js.optDouble("Prc"));
                                // Currency is taken from the top level of the reply rather than
                                // from each entry, so every item on a page shares it.
                                item.setCurrency(pjData.optString("curnIso"));
                                // The image is set only when the key is present, as the image
                                // server base URL followed by the returned path; otherwise it
                                // stays null.
                                if (js.has(ApiKeys.profileImage)) {
                                    String url = ServerUrls.getImageServerBaseUrl() + js.optString(ApiKeys.profileImage);
                                    item.setProfileImage(url);
                                }
                                // A missing create time gives 0, which the adapter shows as an
                                // empty date.
                                item.setTransactionTime(js.optLong(ApiKeys.createTime));
                                item.setOrderId(js.optString("ordrId"));
                                // This id drives equality and therefore de-duplication in the
                                // adapter.
                                item.setId(js.optInt("id"));

                                paymentArrayList.add(item);
                            }
                        }
                    }
                    // An empty list still reaches showItems, so the empty-state text can appear.
                    showItems(paymentArrayList);
                } else {
                    // A failed reply sets loadFailed, posts the tracker reset, and calls
                    // showItems(null) only to refresh visibility.
                    loadFailed = true;
                    Utilities.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            packetTracker.resetSequencesWithPacketId();
                        }
                    });
                    showItems(null);
                }
            }
        } catch (Exception e) {
            // An exception, such as a non-object entry in "items", drops the whole reply; loading
            // has already been cleared by then.
            ShareHelper.printStackTrace(RecentPurchasedFragment.class.getName(), e);
        }
    }

    /**
     * A null argument adds nothing. The empty text shows only when the adapter has zero rows, so
     * earlier pages stay visible after a failure.
     */
    private void showItems(final ArrayList<RecentPurchaseItem> paymentArrayList) {
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paymentArrayList != null) {
                    adapter.setAddItems(paymentArrayList);
                }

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

    /**
     * How many rows from the end a downward scroll must reach before the next page is requested.
     */
    private int prefetchThreshold = 5;
    private boolean loading = false;
    private boolean loadFailed = false;

}
