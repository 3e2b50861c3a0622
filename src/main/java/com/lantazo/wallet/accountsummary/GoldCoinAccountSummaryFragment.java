/*
 * Shows a gold-coin wallet's balance and a paged list of its transactions, filled from server
 * replies to two actions. The views are built in initViews from onCreateView. A first page is
 * requested when the fragment becomes visible with an empty list, scrolling to the end requests
 * older entries (type 2) and swipe-to-refresh requests newer ones (type 1). Each request stores
 * its returned packet id in its own SequenceTracker and starts a 15-second CountDownTimer.
 * onReceivedMessage matches replies against those ids, parses them into WalletTransaction objects,
 * hands them to the adapter on the UI thread, and resets the tracker and cancels the timer once
 * the tracker reports every sequence part, on failure, or on timeout. Balance replies rebuild
 * walletInfo and push the coin balance to the adapter.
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
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.walletgold.adapters.WalletSummaryAdapter;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.GoldWalletInfo;
import com.lantazo.walletgold.model.WalletTransaction;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldCoinAccountSummaryFragment extends VisibleHintFragment implements PacketListener {

    private View rootView;
    private GoldWalletInfo walletInfo;
    public static String TAG = GoldCoinAccountSummaryFragment.class.getName();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WalletSummaryAdapter adapter;
    /**
     * Each tracker holds the client packet id of the pending request for one direction, so that
     * replies can be told apart. onLoadMore sends only when loadMoreTracker reports its id as
     * reset, which keeps a new page from being requested while one is pending.
     */
    private SequenceTracker refreshTracker, loadMoreTracker;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set only by a load-more failure with result code 304. While it is true, onLoadMore and
     * onVisible stop requesting older pages; initViews clears it again when a new view is built.
     */
    private boolean noMoreData;
    private EndlessScrollListener scrollListener;
    private List<WalletTransaction> summaryList;
    /**
     * Both timers are created in initViews and act as timeouts for the pending request in their
     * direction.
     */
    private CountDownTimer loadMoreTimer, refreshTimer;
    /**
     * The actions this fragment registers for in onCreateView: onReceivedMessage treats 3064 as
     * transaction-history replies and 3050 as balance replies.
     */
    protected int[] actionIds = {3064, 3050};

    private void initViews() {
        // The fragment instance can outlive its view, so the end-of-data flag is cleared whenever
        // the view is built again.
        noMoreData = false;

        refreshLayout = rootView.findViewById(R.id.goldcoin_account_summary_SRL);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        recyclerView = rootView.findViewById(R.id.goldcoin_account_summary_recycler);
        layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // This is the list given to the adapter, and loadTransactions reads its first and last
        // entries as paging anchors.
        summaryList = new ArrayList<>();
        adapter = new WalletSummaryAdapter(summaryList);
        recyclerView.setAdapter(adapter);

        loadMoreTracker = new SequenceTracker();
        refreshTracker = new SequenceTracker();

        // The timer runs for 15 seconds and ticks about every 5 seconds. A tick that finds no
        // connection gives up early, and running out of time gives up as well. Either way,
        // resetting the tracker lets onLoadMore send again.
        loadMoreTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    scrollListener.clearPreviousData();
                    loadMoreTracker.resetSequencesWithPacketId();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                scrollListener.clearPreviousData();
                loadMoreTracker.resetSequencesWithPacketId();
            }
        };
        // Mirrors the load-more timer for pull-to-refresh and also stops the spinner, so it cannot
        // stay on when a reply never arrives.
        refreshTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    refreshLayout.setRefreshing(false);
                    refreshTracker.resetSequencesWithPacketId();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                refreshLayout.setRefreshing(false);
                refreshTracker.resetSequencesWithPacketId();
            }
        };
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int total) {
                // A page is requested only when online, with no load-more pending, and before a
                // 304 has marked the end of the data; otherwise the listener's paging state is
                // cleared.
                if (NetworkUtils.isConnectedToInternet(App.getContext()) && loadMoreTracker.isPackedIdReseted() && (!noMoreData)) {
                    loadTransactions(2);
                } else {
                    clearPreviousData();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTransactions(1);
            }
        });

        // The arguments come from newInstance. When a balance was passed it is shown at once;
        // otherwise a wallet-info request is sent and its reply arrives as action 3050. With no
        // arguments bundle, neither happens.
        Bundle bundle = getArguments();
        if (bundle != null) {
            GoldWalletInfo walletInfo = (GoldWalletInfo) bundle.getSerializable(HomeWalletActivity.goldCoinInfoKey);
            this.walletInfo = walletInfo;
            if (walletInfo != null && adapter != null) {
                adapter.setCoin(walletInfo.getGoldCoinBalance());
            } else {
                WalletRequestSender.sendWalletInfoRequest();
            }
        }
    }

    // refreshType 2 pages older entries after the last item; otherwise newer entries before the first are fetched
    private void loadTransactions(final int refreshType) {
        UUID logId;
        // With an empty list both directions send a null anchor. With entries [A, B, C], type 2
        // anchors on C (older after the last) and type 1 anchors on A (newer before the first).
        if (summaryList.size() == 0) {
            logId = null;
        } else {
            logId = (refreshType == 2) ? summaryList.get(summaryList.size() - 1).getTransactionID() : summaryList.get(0).getTransactionID();
        }
        if (refreshType == 2) {
            // Load-more passes the current list size as the last argument, while refresh passes 0.
            // The returned id is what onReceivedMessage compares replies against.
            loadMoreTracker.setPacketId(WalletRequestSender.getTransactionHistory(logId, 2, refreshType, 20, summaryList.size()));
            loadMoreTimer.start();
        } else {
            refreshTracker.setPacketId(WalletRequestSender.getTransactionHistory(logId, 2, refreshType, 20, 0));
            refreshTimer.start();
        }
    }

    /**
     * The wallet info travels through the arguments bundle so initViews can read it back; passing
     * null makes initViews send a wallet-info request instead.
     */
    public static GoldCoinAccountSummaryFragment newInstance(GoldWalletInfo walletInfo) {
        GoldCoinAccountSummaryFragment fragment = new GoldCoinAccountSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(HomeWalletActivity.goldCoinInfoKey, walletInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The adapter exists only after initViews has run, so calls made before the view is built are
     * dropped.
     */
    public void addSummaryList(ArrayList<WalletTransaction> summaryList) {
        if (adapter != null) {
            adapter.addSummaryList(summaryList);
        }
    }

    public void setCoin(double coin) {
        if (adapter != null) {
            adapter.setCoin(coin);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered per view and removed in onDestroyView, so a view made again (back from the
        // back stack) hears the replies too.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        rootView = inflater.inflate(R.layout.fragment_wallet_gold_coin_account_summary, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            loadMoreTimer.cancel();
            refreshTimer.cancel();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        // The timers are cancelled before the listener is removed, so neither can fire against a
        // view that no longer receives replies.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }


    /**
     * View and adapter work is posted through runOnUiThread, as this callback may be called on a
     * thread other than the UI thread. A JSONException anywhere in a reply drops the whole reply
     * and only logs it.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject _Jdata = packet.getJsonObject();
            switch (packet.getAction()) {
                case 3050:
                    if (_Jdata.optBoolean(ApiKeys.success)) {
                        walletInfo = new GoldWalletInfo();

                        // Only the first rate entry is read. A missing field there is swallowed so
                        // the balance still gets parsed, but a missing rate array is caught below
                        // and drops the reply.
                        JSONArray rateArray = _Jdata.getJSONArray("rate");
                        if (rateArray.length() > 0) {
                            try {
                                walletInfo.setGoldCoinValue(rateArray.getJSONObject(0).getDouble("val"));
                                walletInfo.setCurrency(rateArray.getJSONObject(0).getString("curnIso"));
                            } catch (Exception e) {
                            }
                        }

                        JSONObject _info = _Jdata.getJSONObject(ApiKeys.information);
                        walletInfo.setGoldCoinBalance(_info.optDouble(ApiKeys.totalCoin));
                        // When the reply has no transferCharge, 10 is used.
                        walletInfo.setTransferCharge(_Jdata.optDouble(ApiKeys.transferCharge, 10));

                        CashWalletInfo cashWalletInfo = new CashWalletInfo();
                        // The cash balance is the coin balance cast to long, which truncates, so
                        // 12.9 coins becomes 12.
                        cashWalletInfo.setmMyCashBalance((long) walletInfo.getGoldCoinBalance());
                        cashWalletInfo.setmMyCashLimit(_info.optLong(ApiKeys.maximumCashOutLimit));
                        cashWalletInfo.setMinCashLimit(_info.optLong(ApiKeys.minimumCashOutLimit));

                        walletInfo.setCashWallet(cashWalletInfo);
                        walletInfo.setCashOutState(_info.optInt(ApiKeys.cashoutStatus));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (walletInfo != null && adapter != null) {
                                    adapter.setCoin(walletInfo.getGoldCoinBalance());
                                }
                            }
                        });
                    }
                    break;
                case 3064:
                    // Replies whose client id matches neither pending request, for example late
                    // replies after a timeout reset, are ignored.
                    if (packet.getClientPacketID().equalsIgnoreCase(loadMoreTracker.getPacketId()) ||
                            packet.getClientPacketID().equalsIgnoreCase(refreshTracker.getPacketId())) {
                        if (_Jdata.optBoolean(ApiKeys.success)) {
                            if (packet.getClientPacketID().equalsIgnoreCase(loadMoreTracker.getPacketId())) {
                                // A reply without a sequence field counts as a single-part reply,
                                // "1/1".
                                loadMoreTracker.processSequenceWithPacketId(packet.getClientPacketID(), _Jdata.optString(ApiKeys.sequence, "1/1"));
                            } else {
                                refreshTracker.processSequenceWithPacketId(packet.getClientPacketID(), _Jdata.optString(ApiKeys.sequence, "1/1"));
                            }
                            JSONArray _inner_array = _Jdata.getJSONArray(ApiKeys.transactions);
                            final ArrayList<WalletTransaction> transactions = new ArrayList<>();
                            if (_inner_array != null) {
                                for (int i = 0; i < _inner_array.length(); i++) {
                                    JSONObject _temp_data = _inner_array.getJSONObject(i);
                                    WalletTransaction transaction = new WalletTransaction();
                                    transaction.setName(_temp_data.optString(ApiKeys.fileName));
                                    transaction.setAmount(_temp_data.optDouble("coinAmount", 0));
                                    // Entries with a zero or missing coinAmount are skipped
                                    // without reading their other fields. For kept entries, a
                                    // missing logId, timestamp or direction throws and drops the
                                    // whole reply.
                                    if (transaction.getAmount() != 0) {
                                        transaction.setProfileType(_temp_data.optInt("pType"));
                                        transaction.setTransactionID(UUID.fromString(_temp_data.getString(ApiKeys.logId)));
                                        transaction.setTransactionTime(_temp_data.getLong(ApiKeys.timestamp));
                                        transaction.setUserTableID(_temp_data.optLong("utId"));
                                        transaction.setToOrFrom(_temp_data.getInt(ApiKeys.direction));
                                        transaction.setGift(_temp_data.optBoolean(ApiKeys.isGift, false));
                                        transactions.add(transaction);
                                    }
                                }
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addSummaryList(transactions);
                                    // Both trackers are checked whichever one matched, so
                                    // finishing one request does not touch the other while it is
                                    // still incomplete.
                                    if (loadMoreTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        loadMoreTracker.resetSequencesWithPacketId();
                                        loadMoreTimer.cancel();
                                    }
                                    if (refreshTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        refreshTracker.resetSequencesWithPacketId();
                                        refreshTimer.cancel();
                                        refreshLayout.setRefreshing(false);
                                    }
                                }
                            });

                        } else {
                            // A missing result code reads as 0, which does not set the end-of-data
                            // flag.
                            final int resultCode = _Jdata.optInt("rc", 0);
                            if (packet.getClientPacketID().equalsIgnoreCase(loadMoreTracker.getPacketId())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreTracker.resetSequencesWithPacketId();
                                        loadMoreTimer.cancel();
                                        // 304: no older entries left to page in
                                        if (resultCode == 304) {
                                            noMoreData = true;
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshTracker.resetSequencesWithPacketId();
                                        refreshTimer.cancel();
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            ShareHelper.errorLog(TAG, "onReceivedMessage Exception" + e.toString());
        }
    }

    /**
     * Local data is not used by this fragment.
     */
    @Override
    public void onLocalDataReceived(int requestId, Object object) {

    }

    @Override
    protected void onVisible() {
        // The first page is fetched only once: later visits with entries present, or after a 304,
        // send nothing. It uses type 2 with a null anchor.
        if ((summaryList.size() == 0) && (!noMoreData)) {
            loadTransactions(2);
        }
    }

    @Override
    protected void onInvisible() {

    }
}
