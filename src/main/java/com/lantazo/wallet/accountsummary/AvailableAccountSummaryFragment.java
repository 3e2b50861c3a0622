/*
 * Shows a pull-to-refresh, endlessly scrolling list of cash-wallet transactions together with the
 * wallet balance, filled from server packets of action 1088. Scrolling to the end, or first
 * becoming visible with an empty list, sends a type 2 request tracked by summarySequencer and
 * summaryTimer; a swipe sends a type 1 request tracked by refreshSequencer and refreshTimer.
 * onReceivedMessage matches each reply's client packet ID to one of the two sequencers and turns
 * the JSON entries into Transaction objects. On the UI thread it adds them to the adapter and,
 * once every sequence part has arrived, resets that sequencer and stops its timer. initViews
 * creates the list, sequencers and timers that onVisible and onReceivedMessage rely on, and the
 * packet listener added in onCreateView is removed in onDestroyView.
 */
package com.lantazo.wallet.accountsummary;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.adapter.AccountSummaryAdapter;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.Transaction;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableAccountSummaryFragment extends VisibleHintFragment implements PacketListener {

    public static String TAG = "WalletAvailableAccountSummaryFragment";
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Handed to the adapter at construction; requestTransactions and onVisible read its size and
     * its first or last entry to choose the anchor log ID.
     */
    List<Transaction> transactions;
    private AccountSummaryAdapter summaryAdapter;
    private EndlessScrollListener scrollListener;
    private SequenceTracker summarySequencer;
    private SequenceTracker refreshSequencer;
    private CountDownTimer summaryTimer;
    private CountDownTimer refreshTimer;
    private String currency;
    private CashWalletInfo cashWallet;
    /**
     * Set only by a 304 reply to a load-more request and cleared only in initViews; while true,
     * neither onLoadMore nor onVisible sends a load-more request.
     */
    private boolean noMoreData = false;
    /**
     * Action codes this fragment registers for with PacketQueueProcessor; onReceivedMessage
     * handles only these.
     */
    protected int[] listenedActions = new int[]{1088};

    public AvailableAccountSummaryFragment() {
    }

    private void initViews() {
        noMoreData = false;
        swipeRefresh = rootView.findViewById(R.id.available_account_summary_SRL);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        recyclerView = rootView.findViewById(R.id.available_account_summary_recycler);
        layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        transactions = new ArrayList<>();
        summaryAdapter = new AccountSummaryAdapter(transactions, true);
        recyclerView.setAdapter(summaryAdapter);
        summarySequencer = new SequenceTracker();
        refreshSequencer = new SequenceTracker();
        // Bounds the wait for a load-more reply to 15 seconds, checking connectivity every 5
        // seconds; a complete reply cancels it in onReceivedMessage.
        summaryTimer = new CountDownTimer(15 * 1000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
                // If the connection drops, the load-more is abandoned at this tick instead of
                // after the full 15 seconds: listener data and sequencer are reset and the timer
                // stops.
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    scrollListener.clearPreviousData();
                    summarySequencer.resetSequencesWithPacketId();
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                // Runs only when no complete reply cancelled the timer first, so the pending
                // load-more is dropped the same way as on loss of connection.
                scrollListener.clearPreviousData();
                summarySequencer.resetSequencesWithPacketId();
            }
        };

        refreshTimer = new CountDownTimer(15 * 1000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    // Same handling for the refresh, which also has to hide the swipe spinner;
                    // otherwise it would stay visible.
                    swipeRefresh.setRefreshing(false);
                    refreshSequencer.resetSequencesWithPacketId();
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                swipeRefresh.setRefreshing(false);
                refreshSequencer.resetSequencesWithPacketId();
            }
        };

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // A new page is asked for only when online, when the summary sequencer reports no
                // request pending, and when the server has not answered 304; in every other case
                // the listener's previous data is cleared instead.
                if (NetworkUtils.isConnectedToInternet(App.getContext()) &&
                        summarySequencer.isPackedIdReseted() &&
                        !noMoreData) {
                    requestTransactions(2);
                } else {
                    clearPreviousData();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestTransactions(1);
            }
        });
        // Arguments come from newInstance; the wallet is applied here, after the adapter exists,
        // so setCashWallet can pass the balance to it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            setCashWallet((CashWalletInfo) bundle.getSerializable(HomeWalletActivity.cashInfoKey));
        }
    }

    // type 2 loads older entries after the last one, any other type loads newer entries before the first one
    private void requestTransactions(int type) {
        UUID lastLogUUID;
        // With an empty list there is no anchor, so a null log ID is sent whatever the type.
        if (transactions.size() == 0) {
            lastLogUUID = null;
        } else {
            // Example: with three entries, type 2 anchors on the ID of entries[2] and type 1
            // anchors on entries[0].
            lastLogUUID = type == 2 ? transactions.get(transactions.size() - 1).getTransactionID() : transactions.get(0).getTransactionID();
        }
        if (type == 2) {
            // The returned packet ID is stored so onReceivedMessage can recognise the reply; the
            // current list size is passed along for load-more, while refresh below passes 0.
            summarySequencer.setPacketId(WalletRequests.getTransactionHistory(lastLogUUID, 1, type, 20, transactions.size()));
            summaryTimer.start();
        } else {
            refreshSequencer.setPacketId(WalletRequests.getTransactionHistory(lastLogUUID, 1, type, 20, 0));
            refreshTimer.start();
        }
    }


    /**
     * Stores the wallet in the arguments under cashInfoKey, where initViews reads it back.
     */
    public static AvailableAccountSummaryFragment newInstance(final CashWalletInfo info) {
        AvailableAccountSummaryFragment fragment = new AvailableAccountSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(HomeWalletActivity.cashInfoKey, info);
        fragment.setArguments(args);
        return fragment;
    }

    public void addSummaryList(ArrayList<Transaction> list) {
        // Before onCreateView the adapter is null, so lists passed in earlier are dropped.
        if (summaryAdapter != null) {
            summaryAdapter.addSummaryList(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for the listened actions before the view is built; onDestroyView removes this
        // same registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(listenedActions, this);
        rootView = inflater.inflate(R.layout.fragment_wallet_available_account_summary, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Both timers exist once initViews has run; any exception from cancelling is logged and
        // does not stop the unregistering below.
        try {
            summaryTimer.cancel();
            refreshTimer.cancel();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(listenedActions, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject objRoot = packet.getJsonObject();
            switch (packet.getAction()) {
                case 1088:
                    // Replies of this action that match neither pending request, such as old or
                    // foreign ones, are ignored.
                    if (packet.getClientPacketID().equalsIgnoreCase(summarySequencer.getPacketId()) || packet.getClientPacketID().equalsIgnoreCase(refreshSequencer.getPacketId())) {
                        if (objRoot.optBoolean(ApiKeys.success)) {
                            if (packet.getClientPacketID().equalsIgnoreCase(summarySequencer.getPacketId())) {
                                // A reply without a sequence field is treated as "1/1", a single
                                // complete part.
                                summarySequencer.processSequenceWithPacketId(packet.getClientPacketID(), objRoot.optString(ApiKeys.sequence, "1/1"));
                            } else {
                                refreshSequencer.processSequenceWithPacketId(packet.getClientPacketID(), objRoot.optString(ApiKeys.sequence, "1/1"));
                            }
                            // getJSONArray throws JSONException when the array is missing; the
                            // catch below then only logs, nothing reaches the UI, and the timer
                            // runs to onFinish.
                            final JSONArray jsonArray = objRoot.getJSONArray(ApiKeys.transactions);
                            final ArrayList<Transaction> transactionList = new ArrayList<>();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    final Transaction transaction = new Transaction();
                                    transaction.setName(jsonObject.optString(ApiKeys.fileName));
                                    transaction.setAmount(jsonObject.optInt("cashAmount", 0));
                                    // Entries with a zero or missing cashAmount are skipped.
                                    // Missing logId, timestamp or direction makes get* throw,
                                    // which discards the whole packet.
                                    if (transaction.getAmount() != 0) {
                                        // Falls back to the wallet currency set in setCashWallet.
                                        transaction.setCurrency(jsonObject.optString(ApiKeys.currency, currency));
                                        transaction.setProfileType(jsonObject.optInt("pType"));
                                        transaction.setTransactionID(UUID.fromString(jsonObject.getString(ApiKeys.logId)));
                                        transaction.setTransactionTime(jsonObject.getLong(ApiKeys.timestamp));
                                        transaction.setUserTableID(jsonObject.optLong("utId"));
                                        transaction.setToOrFrom(jsonObject.getInt(ApiKeys.direction));
                                        transaction.setGift(jsonObject.optBoolean(ApiKeys.isGift, false));
                                        transactionList.add(transaction);
                                    }
                                }
                            }
                            // Adapter and spinner changes are made on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addSummaryList(transactionList);
                                    // Both sequencers are checked, not just the matching one;
                                    // resetting and cancelling once all parts are in keeps
                                    // onFinish from clearing a finished request.
                                    if (summarySequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                        summarySequencer.resetSequencesWithPacketId();
                                        summaryTimer.cancel();
                                    }
                                    if (refreshSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                        refreshSequencer.resetSequencesWithPacketId();
                                        refreshTimer.cancel();
                                        swipeRefresh.setRefreshing(false);
                                    }
                                }
                            });

                        } else {
                            // A missing rc reads as 0 and so never counts as the 304 case.
                            final int responseCode = objRoot.optInt("rc", 0);
                            if (packet.getClientPacketID().equalsIgnoreCase(summarySequencer.getPacketId())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        summarySequencer.resetSequencesWithPacketId();
                                        summaryTimer.cancel();
                                        // 304: nothing more to load
                                        if (responseCode == 304) {
                                            noMoreData = true;
                                        }
                                    }
                                });

                            } else {
                                // Any failure that is not for the summary request belongs to the
                                // refresh, so its spinner is hidden.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshSequencer.resetSequencesWithPacketId();
                                        refreshTimer.cancel();
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            ShareHelper.errorLog(TAG, "onReceivedMessage Exception" + e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    protected void onVisible() {
        // Loads the first page only when nothing is listed yet and the end has not been reached.
        if (transactions.size() == 0 && !noMoreData) {
            requestTransactions(2);
        }
    }

    /**
     * A null wallet shows a zero balance with an empty currency. If the adapter does not exist
     * yet, only the wallet is stored and currency stays unset.
     */
    public void setCashWallet(CashWalletInfo cashWallet) {
        try {
            this.cashWallet = cashWallet;
            if (summaryAdapter != null) {
                if (cashWallet != null) {
                    // The wallet currency is turned into a string by concatenation.
                    currency = "" + this.cashWallet.getmMyCashCurr();
                    summaryAdapter.setCashAmount(this.cashWallet.getmMyCashBalance(), currency);
                } else {
                    summaryAdapter.setCashAmount(0, "");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onInvisible() {

    }
}
