/*
 * Shows a cash-out transaction list under a wallet balance header and fetches its pages from the
 * server as packets of action 608. Each request stores its client packet id in one of two
 * SequenceTracker instances: primary pages on from the records already received, and secondary
 * asks from offset zero. Each request also starts a 15-second CountDownTimer for its tracker.
 * onReceivedMessage matches incoming packets by that id and parses their transactions into
 * TransactionRecord objects. On the UI thread it adds them to the adapter and resets a tracker and
 * its timer once the tracker reports all sequences available. The loading and noMoreData flags
 * gate further requests. setupViews must run before any request because it creates the trackers
 * and timers. onCreateView registers for packets, and onDestroyView cancels the timers and
 * unregisters.
 */
package com.lantazo.communitywork;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.communitywork.adapter.WalletSummaryAdapter;
import com.lantazo.communitywork.model.TransactionRecord;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.model.CashWalletInfo;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashOutSummaryFragment extends  VisibleHintFragment implements PacketListener {
    private static final String TAG = CashOutSummaryFragment.class.getName();

    private RecyclerView recyclerView;
    private WalletSummaryAdapter conditionAdapter;
    List<TransactionRecord> summaryList;

    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;

    /**
     * Set when a request goes out. It is cleared by a response to a page request, on connection
     * loss or when a timer finishes, and blocks scroll-triggered requests in between.
     */
    private boolean loading = false;
    /**
     * Set only when a failed primary response carries result code 304; after that the scroll and
     * onVisible requests stop until setupViews runs again.
     */
    private boolean noMoreData = false;
    /**
     * Offset for the next page. It counts every record in each successful response, including ones
     * dropped for a zero amount, so it can exceed the number of rows shown.
     */
    private int receivedRecordCount = 0;
    private boolean userScrolled;
    /**
     * Action codes registered with PacketQueueProcessor; onReceivedMessage also checks for 608
     * itself.
     */
    protected int[] actions = {608};
    private CashWalletInfo walletDTO;
    private int mainJobType;
    /**
     * Holds the client packet id of the pending page request, so its response and timeout can be
     * matched to it.
     */
    private SequenceTracker primarySequencer;
    private SequenceTracker secondarySequencer;
    /**
     * Each timer gives its request 15 seconds and checks connectivity every 5 seconds; it is
     * cancelled when a response resets its tracker.
     */
    private CountDownTimer primaryTimer;
    private CountDownTimer secondaryTimer;

    /**
     * Resets paging state and rebuilds the list, trackers, timers and listeners each time a view
     * is created. The adapter is given summaryList itself, so the list checked in onVisible is the
     * one the adapter fills.
     */
    private void setupViews(View view) {
        noMoreData = false;
        receivedRecordCount = 0;
        recyclerView = (RecyclerView) view.findViewById(R.id.investment_summary_recycler);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        summaryList = new ArrayList<>();
        conditionAdapter = new WalletSummaryAdapter(summaryList);
        recyclerView.setAdapter(conditionAdapter);

        primarySequencer = new SequenceTracker();
        secondarySequencer = new SequenceTracker();

        primaryTimer = new CountDownTimer(15 * 1000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);

                // cancel() keeps onFinish from running, so loading is cleared here as well.
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    scrollListener.clearPreviousData();
                    primarySequencer.resetSequencesWithPacketId();
                    loading = false;
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                // On timeout the tracker and the endless-scroll state are reset and loading is
                // cleared, so the next scroll can send a new page request.
                scrollListener.clearPreviousData();
                primarySequencer.resetSequencesWithPacketId();
                loading = false;
            }
        };

        // Watches the secondary request like primaryTimer does, but leaves the
        // EndlessScrollListener state alone.
        secondaryTimer = new CountDownTimer(15 * 1000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);

                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    secondarySequencer.resetSequencesWithPacketId();
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                secondarySequencer.resetSequencesWithPacketId();
                loading = false;
            }
        };

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (NetworkUtils.isConnectedToInternet(App.getContext()) && primarySequencer.isPackedIdReseted() && !noMoreData) {
                    requestSummary(2);
                } else {
                    clearPreviousData();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    userScrolled = true;
                }
            }
        };

        recyclerView.addOnScrollListener(
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Asks for the next page when scrolling down comes within five items of the
                    // end. For example, with 21 items (header plus 20 records) and last visible
                    // position 16, 21 <= 21 triggers a request; loading keeps it to one at a time.
                    if (!loading) {
                        if ((dy > 0 && !noMoreData) && (layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + 5))) {
                            requestSummary(2);
                            ShareHelper.debugLog(TAG, "loadMoreData Called......");
                        }
                    }
                }
            }
        );

        // Arguments come from newInstance. Without them walletDTO stays null, so the header shows
        // no balance, and mainJobType stays 0.
        if (getArguments() != null) {
            walletDTO = (CashWalletInfo) getArguments().getSerializable(CashWalletInfo.class.getName());
            mainJobType = getArguments().getInt("extra_main_job_type");
        }

        if (walletDTO != null)
            conditionAdapter.setWalletDTO(walletDTO);
    }

    /**
     * Stores both values under the keys that setupViews reads back.
     */
    public static CashOutSummaryFragment newInstance(CashWalletInfo walletDTO, int mainJobType) {
        CashOutSummaryFragment fragment = new CashOutSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CashWalletInfo.class.getName(), walletDTO);
        bundle.putInt("extra_main_job_type", mainJobType);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Type 2 pages on from the items already loaded; any other type asks from the start.
    private void requestSummary(int them) {
        // Set before sending, so further scroll events do not start a second request while this
        // one is pending.
        loading = true;
        if (them == 2) {
            // 20 per page, starting at the number of records received. For example, after 40 records
            // it asks for 20 from offset 40.
            primarySequencer.setPacketId(RequestSender.getCommunityCashoutSummery(mainJobType, 20, them, receivedRecordCount));
            primaryTimer.start();
        } else {
            // Always offset 0, so this request starts from the first record whatever has been
            // loaded.
            secondarySequencer.setPacketId(RequestSender.getCommunityCashoutSummery(mainJobType, 20, them, 0));
            secondaryTimer.start();
        }
    }

    /**
     * Does nothing before setupViews has created the adapter; the adapter skips records its list
     * already contains.
     */
    public void addSummaryList(ArrayList<TransactionRecord> summaryList) {
        if (conditionAdapter != null)
            conditionAdapter.addSummaryList(summaryList);
    }

    public CashOutSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_investment_summary, container, false);
        // Paired with removeActionReceiveListener in onDestroyView, with the same action array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops pending ticks and onFinish for this view; the catch also covers timers
        // that were never created.
        try {
            primaryTimer.cancel();
            secondaryTimer.cancel();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            // Only responses whose client packet id matches one of the two stored ids are handled;
            // all others are ignored.
            if (packet.getAction() == 608 && (packet.getClientPacketID().equalsIgnoreCase(primarySequencer.getPacketId()) || packet.getClientPacketID().equalsIgnoreCase(secondarySequencer.getPacketId()))) {

                if (jsonObject.optBoolean(JsonKeys.success)) {
                    if (packet.getClientPacketID().equalsIgnoreCase(primarySequencer.getPacketId())) {
                        // A response without a sequence field counts as the single-part reply
                        // "1/1".
                        primarySequencer.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(JsonKeys.sequence, "1/1"));
                    } else {
                        secondarySequencer.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(JsonKeys.sequence, "1/1"));
                    }

                    // getJSONArray throws JSONException when the key is missing, so such a
                    // response is only logged by the catch below.
                    JSONArray transactionList = jsonObject.getJSONArray(JsonKeys.transactionList);

                    loading = false;

                    final ArrayList<TransactionRecord> summaryList = new ArrayList<>();
                    if (transactionList != null) {
                        for (int i = 0; i < transactionList.length(); i++) {
                            JSONObject js = transactionList.getJSONObject(i);

                            TransactionRecord sr = new TransactionRecord();
                            sr.setDetails(js.optString(JsonKeys.description));

                            sr.setAmount(js.optDouble("amnt", 0));
                            sr.setOperationType(js.optInt(JsonKeys.operationType));
                            sr.setType(js.optInt(JsonKeys.transactionType, 0));

                            // Records with a zero amount, including ones with no "amnt" field, are
                            // left out of the list.
                            if (sr.getAmount() != 0) {
                                if (js.has(JsonKeys.transactionId))
                                    sr.setTransactionID(js.optString(JsonKeys.transactionId));
                                sr.setTransactionTime(js.optLong(JsonKeys.timestamp));
                                summaryList.add(sr);
                            }
                        }
                    }
                    // The full array length, not the number kept, advances the offset. For
                    // example, 20 records with 2 zero amounts add 18 rows but move the next
                    // request's offset by 20.
                    final int received = transactionList != null ? transactionList.length() : 0;
                    int transactionRef = jsonObject.optInt(JsonKeys.transactionRef);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            receivedRecordCount += received;
                            addSummaryList(summaryList);
                            // Each tracker is reset and its timer cancelled only after it reports
                            // every sequence available, so a multi-part reply keeps adding records
                            // until then.
                            if (primarySequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                primarySequencer.resetSequencesWithPacketId();
                                primaryTimer.cancel();
                            }

                            if (secondarySequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                secondarySequencer.resetSequencesWithPacketId();
                                secondaryTimer.cancel();
                            }
                        }
                    });
                } else {
                    // On failure the matching tracker and timer are reset; for the primary
                    // request, rc 304 also stops further paging.
                    int rc = jsonObject.optInt("rc", 0);
                    if (packet.getClientPacketID().equalsIgnoreCase(primarySequencer.getPacketId())) {
                        int resultCode = rc;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                primarySequencer.resetSequencesWithPacketId();
                                primaryTimer.cancel();
                                loading = false;
                                if (resultCode == 304) {
                                    noMoreData = true;
                                }
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                secondarySequencer.resetSequencesWithPacketId();
                                secondaryTimer.cancel();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            ShareHelper.errorLog(TAG, "onReceivedMessage Exception" + e.toString());
        }
    }


    @Override
    public void onLocalDataReceived(final int actionType, Object dataObject) {
    }

    @Override
    protected void onVisible() {
        // Loads the first page when the list is still empty. requestSummary(2) pages from
        // receivedRecordCount, which setupViews reset to 0, so this request asks from offset 0.
        if (summaryList.size() == 0 && !noMoreData) {
            requestSummary(2);
        }

    }

    @Override
    protected void onInvisible() {

    }
}
