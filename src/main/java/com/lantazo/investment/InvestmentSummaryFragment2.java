/*
 * Shows the withdrawal history of one investment as a paged list in a RecyclerView, fetched
 * through the packet queue with action 539. requestHistory sends a request and stores the returned
 * packet id in one of two sequence trackers: the primary tracker for paging requests of type 2,
 * the secondary one for any other type. onReceivedMessage matches each response to a pending
 * packet id, parses it into Transaction objects and hands them to SummaryUpdater on the UI thread.
 * A 15-second timer per tracker resets the pending id so that a lost response does not block
 * loading forever.
 */
package com.lantazo.investment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.investment.model.Investment;
import com.lantazo.investment.model.Transaction;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.ring.profile.ui.EndlessScrollListener;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestmentSummaryFragment2 extends VisibleHintFragment implements PacketListener {

    private final static String TAG = InvestmentSummaryFragment2.class.getName();
    InvestmentSummaryAdapter adapter;
    List<Transaction> summaryItems;
    /**
     * Only action 539 is registered with PacketQueueProcessor, and onReceivedMessage checks the
     * same number, so the two must change together.
     */
    protected int[] supportedActions = new int[]{539};
    private EndlessScrollListener scrollListener;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Investment investment;
    /**
     * primaryTimer guards type 2 requests and secondaryTimer guards all other types; each waits up
     * to 15 seconds and checks the network about every 5 seconds.
     */
    CountDownTimer primaryTimer;
    CountDownTimer secondaryTimer;
    SequenceTracker primarySequences;
    SequenceTracker secondarySequences;
    /**
     * Cleared by requestHistory for either type, and set again by the primary timer, by a failed
     * primary response or when scrolling goes idle.
     */
    boolean canLoad = true;
    /**
     * Set only when a primary request fails with result code 304; onVisible and onLoadMore then
     * stop requesting, until initViews clears it again.
     */
    private boolean noMoreData = false;

    /**
     * Builds the list, trackers, timers and scroll listener; onVisible, requestHistory and
     * onReceivedMessage all use these fields, so this must run first.
     */
    private void initViews(View view) {
        noMoreData = false;
        recyclerView = view.findViewById(R.id.investment_summary_recycler);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        summaryItems = new ArrayList<Transaction>();
        adapter = new InvestmentSummaryAdapter(summaryItems, false);
        recyclerView.setAdapter(adapter);

        primarySequences = new SequenceTracker();
        secondarySequences = new SequenceTracker();

        // If the device is offline on a tick, the timer does the same reset as onFinish and
        // cancels itself, so the pending request is dropped after about 5 seconds instead of 15.
        primaryTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    // scrollListener is assigned later in this method, but the timer only starts
                    // from requestHistory, which is reached after initViews has returned.
                    scrollListener.clearPreviousData();
                    primarySequences.resetSequencesWithPacketId();
                    canLoad = true;
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                scrollListener.clearPreviousData();
                primarySequences.resetSequencesWithPacketId();
                canLoad = true;
            }
        };

        // Unlike the primary timer, this one resets only the secondary tracker and leaves canLoad
        // and the scroll listener alone.
        secondaryTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    secondarySequences.resetSequencesWithPacketId();
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                secondarySequences.resetSequencesWithPacketId();
            }
        };

        // A new page is requested only when online, when no primary request is pending (its packet
        // id has been reset) and when the server has not signalled the end with 304.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    if (primarySequences.isPackedIdReseted() && !noMoreData) {
                        requestHistory(2);
                    } else {
                        clearPreviousData();
                    }
                } else {
                    clearPreviousData();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle re-enables requestHistory even if the last response has not arrived;
                // onLoadMore still checks the primary tracker before sending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    canLoad = true;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        if (getArguments() != null) {
            // Read under the same key that newInstance writes; without arguments the adapter gets
            // no investment.
            investment = (Investment) getArguments().getSerializable(Investment.class.getName());
        }

        if (investment != null) {
            adapter.setInvestmentDTO(investment);
        }
    }

    /**
     * Type 2 anchors on the last item's id and uses the current item count as offset; other types
     * anchor on the first item's id with offset 0. For example, with 40 items a type 2 call sends
     * the id of item 39, limit 20, offset 40. An empty list sends a null id.
     */
    final void requestHistory(int type) {
        if (canLoad) {
            UUID id = null;
            // Cleared before sending, so repeated scroll callbacks cannot queue duplicate page
            // requests while this one is pending.
            canLoad = false;
            if (summaryItems.size() != 0) {
                id = type == 2 ? summaryItems.get(summaryItems.size() - 1).getTransactionID() : summaryItems.get(0).getTransactionID();
            }

            if (type == 2) {
                // The packet id returned by the sender is what onReceivedMessage later compares
                // against.
                primarySequences.setPacketId(WalletRequestSender.getWithdrawalHistory(id, type, 20, summaryItems.size()));
                primaryTimer.start();
            } else {
                secondarySequences.setPacketId(WalletRequestSender.getWithdrawalHistory(id, type, 20, 0));
                secondaryTimer.start();
            }
        }
    }

    public static InvestmentSummaryFragment2 newInstance(Investment investment) {
        InvestmentSummaryFragment2 fragment = new InvestmentSummaryFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Investment.class.getName(), investment);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Before onCreateView has built the adapter, the list is silently ignored.
     */
    public void addSummaryList(ArrayList<Transaction> transactionList) {
        if (adapter != null) {
            adapter.addSummaryList(transactionList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_investment_summary, container, false);
        // Registered here and removed in onDestroyView, so responses are only handled while the
        // view exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(supportedActions, this);
        initViews(view);
        return view;
    }

    @Override
    protected void onVisible() {
        // The first page is requested only for an empty list that the server has not marked as
        // finished.
        if (summaryItems.size() == 0 && !noMoreData) {
            requestHistory(2);
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onLocalDataReceived(int sourceID, Object object) {
    }

    /**
     * All list and flag changes from a response are posted with runOnUiThread; only the trackers
     * are read and updated on the calling thread.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jObj = packet.getJsonObject();
            int pckAction = packet.getAction();
            String packetId = packet.getClientPacketID();

            // Responses whose client packet id matches neither pending id are ignored, including
            // late ones that arrive after a timer reset.
            if (pckAction == 539 && (packetId.equalsIgnoreCase(primarySequences.getPacketId()) || packetId.equalsIgnoreCase(secondarySequences.getPacketId()))) {
                if (jObj.optBoolean(JsonKeys.SUCCESS)) {
                    if (packetId.equalsIgnoreCase(primarySequences.getPacketId())) {
                        // A response without a sequence field is processed as "1/1".
                        primarySequences.processSequenceWithPacketId(packet.getClientPacketID(), jObj.optString(JsonKeys.SEQUENCE, "1/1"));
                    } else {
                        secondarySequences.processSequenceWithPacketId(packet.getClientPacketID(), jObj.optString(JsonKeys.SEQUENCE, "1/1"));
                    }
                    // A missing history list throws JSONException, which is only logged below, so
                    // no rows are added and the pending state is left for the timer to clear.
                    JSONArray historyArray = jObj.getJSONArray(JsonKeys.HISTORY_LIST);
                    ArrayList<Transaction> transactions = new ArrayList<>();
                    if(historyArray != null) {
                        for (int i = 0; i < historyArray.length(); i++) {
                            JSONObject jsonObject = historyArray.getJSONObject(i);
                            Transaction transaction = new Transaction();
                            transaction.setDetails(jsonObject.optString(JsonKeys.DETAILS));
                            transaction.setUnits(jsonObject.optInt(JsonKeys.UNITS, 0));
                            // Entries without units are skipped
                            if (transaction.getUnits() != 0) {
                                if (jsonObject.has(JsonKeys.TRANSACTION_ID)) {
                                    // UUID.fromString throws IllegalArgumentException on a
                                    // malformed id, which the JSONException handler below does not
                                    // catch.
                                    transaction.setTransactionID(UUID.fromString(jsonObject.optString(JsonKeys.TRANSACTION_ID)));
                                }
                                transaction.setTransactionTime(jsonObject.optLong(JsonKeys.TRANSACTION_TIME));
                                transaction.setStsDescription(jsonObject.optString("stsDsc"));
                                transaction.setToOrFrom(jsonObject.optInt(JsonKeys.TO_OR_FROM));
                                transaction.setRate(jsonObject.optDouble("rate", 0.0));
                                transaction.setType(jsonObject.optInt("type"));
                                transactions.add(transaction);
                            }
                        }
                    }

                    // The server's total record count is passed on with the parsed rows; it is 0
                    // when absent.
                    int transactionRef = jObj.optInt(JsonKeys.TOTAL_RECORDS);
                    getActivity().runOnUiThread(new SummaryUpdater(this, transactions, transactionRef));
                } else {
                    // A response without "rc" is treated as code 0, which never sets noMoreData.
                    int resultCode = jObj.optInt("rc", 0);
                    if (packetId.equalsIgnoreCase(primarySequences.getPacketId())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed primary response frees the request slot at once instead
                                // of waiting for the timer.
                                primarySequences.resetSequencesWithPacketId();
                                primaryTimer.cancel();
                                canLoad = true;
                                // Result code 304 stops further history requests
                                if (resultCode == 304) {
                                    noMoreData = true;
                                }
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed secondary response resets only its own tracker; canLoad
                                // is not touched here.
                                secondarySequences.resetSequencesWithPacketId();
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
    public void onDestroyView() {
        // The catch covers timers that were never created when initViews has not run, so the
        // listener is still removed.
        try {
            primaryTimer.cancel();
            secondaryTimer.cancel();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(supportedActions, this);
        super.onDestroyView();
    }
}
