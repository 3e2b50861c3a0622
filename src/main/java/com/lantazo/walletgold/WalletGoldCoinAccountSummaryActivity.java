/*
 * Shows the gold coin transaction history in a RecyclerView and pages it from the server through
 * WalletRequestSender. Pull-to-refresh uses the first list item's id as the anchor, and reaching
 * the end of the scroll uses the last item's id with the list size as offset. Each kind of request
 * keeps its client packet id in its own SequenceTracker. Matching 3064 replies, possibly split
 * into several sequence parts, are parsed into WalletTransaction objects and handed to the
 * adapter. For each request kind, a 15-second timer clears the pending state if the reply is
 * incomplete or the device goes offline.
 */
package com.lantazo.walletgold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.walletgold.adapters.WalletSummaryAdapter;
import com.lantazo.walletgold.model.GoldWalletInfo;
import com.lantazo.walletgold.model.WalletTransaction;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletGoldCoinAccountSummaryActivity extends LocalizedActivity implements PacketListener {

    public TextView titleTextView;
    private View bottomLineView;
    private ImageView backImageView;
    /**
     * Public static tag used for the error log in onReceivedMessage.
     */
    public static String logTag = WalletGoldCoinAccountSummaryActivity.class.getName();
    private ImageView searchImageView;
    private RecyclerView summaryRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayoutManager layoutManager;

    private List<WalletTransaction> summaryList;
    private WalletSummaryAdapter summaryAdapter;

    /**
     * Each tracker holds the packet id of one outstanding request. Load-more is only sent while
     * its tracker reports isPackedIdReseted, which keeps to one pending page at a time.
     */
    private SequenceTracker loadMoreRequestTracker, refreshRequestTracker;
    private CountDownTimer loadMoreTimer, refreshTimer;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Set when a load-more reply fails with result code 304 and never cleared here, so later
     * scroll-end events stop requesting.
     */
    private boolean noMoreData;

    // 3064: transaction history response
    protected int[] responseActions = {3064};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_goldcoin_account_summary);

        PacketQueueProcessor.getInstance().addActionReceiveListener(responseActions, this);

        setupActionBar();
        setupViews();
    }

    private void setupActionBar() {
        backImageView = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottomLineView = findViewById(R.id.bottom_line);
        bottomLineView.setVisibility(View.VISIBLE);

        titleTextView = (TextView) findViewById(R.id.actionbar_title);
        titleTextView.setText(getString(R.string.account_summary));

        searchImageView = (ImageView) findViewById(R.id.walletSearchIconIV);
        searchImageView.setImageResource(R.drawable.ic_info_black_24dp);
        searchImageView.setVisibility(View.VISIBLE);

        searchImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = LayoutInflater.from(WalletGoldCoinAccountSummaryActivity.this).inflate(R.layout.dialog_golcoin_account_summary_icon_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(WalletGoldCoinAccountSummaryActivity.this);
                builder.setCancelable(true);
                builder.setView(view);
                final Dialog dialog = builder.create();
                // A transparent window background lets the inflated layout's own shape show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // Looked up on the dialog after show(), since the AlertDialog installs its content
                // view only then.
                TextView okTextView = (TextView) dialog.findViewById(R.id.tv_got_it);

                okTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    private void setupViews() {

        noMoreData = false;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.goldcoin_account_summary_SRL);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        summaryRecyclerView = (RecyclerView) findViewById(R.id.goldcoin_account_summary_recycler);
        layoutManager = new LinearLayoutManager(this);
        summaryRecyclerView.setLayoutManager(layoutManager);

        summaryList = new ArrayList<>();
        summaryAdapter = new WalletSummaryAdapter(summaryList);

        summaryRecyclerView.setAdapter(summaryAdapter);

        loadMoreRequestTracker = new SequenceTracker();
        refreshRequestTracker = new SequenceTracker();

        // Guards one load-more request. It ticks every 5 seconds, the first tick right at start.
        // If the device goes offline, or after 15 seconds, it clears the scroll listener's pending
        // state and the tracker so the next scroll can request again.
        loadMoreTimer = new CountDownTimer(15000, 5000) {

            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);

                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    endlessScrollListener.clearPreviousData();
                    loadMoreRequestTracker.resetSequencesWithPacketId();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");

                endlessScrollListener.clearPreviousData();
                loadMoreRequestTracker.resetSequencesWithPacketId();
            }
        };

        // Same guard for refresh, which also stops the swipe spinner.
        refreshTimer = new CountDownTimer(15000, 5000) {

            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);

                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshRequestTracker.resetSequencesWithPacketId();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");

                swipeRefreshLayout.setRefreshing(false);
                refreshRequestTracker.resetSequencesWithPacketId();
            }
        };

        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (NetworkUtils.isConnectedToInternet(App.getContext()) && loadMoreRequestTracker.isPackedIdReseted() && !noMoreData) {
                    requestTransactionHistory(2);
                } else {
                    this.clearPreviousData();
                }
            }
        };

        summaryRecyclerView.addOnScrollListener(endlessScrollListener);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh checks neither the network nor a pending request; an offline device is
                // handled by refreshTimer's first tick.
                requestTransactionHistory(1);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // The balance from the launching intent is given to the adapter; without the extra,
            // setCoin is not called.
            GoldWalletInfo goldWalletInfo = (GoldWalletInfo) intent.getSerializableExtra(HomeWalletActivity.coinInfoKey);
            if (goldWalletInfo != null)
                summaryAdapter.setCoin(goldWalletInfo.getGoldCoinBalance());
        }
    }

    /**
     * type 2 loads more, any other value refreshes. With 40 items, load-more sends item 39's id
     * and offset 40, and refresh sends item 0's id and offset 0. An empty list sends a null id for
     * both. Both kinds pass the fixed values 2 and 20.
     */
    private void requestTransactionHistory(int type) {
        UUID transactionId = null;
        if (summaryList.size() != 0) {
            transactionId = (type == 2 ? summaryList.get(summaryList.size() - 1) : summaryList.get(0)).getTransactionID();
        }

        if (type == 2) { //Load More
            loadMoreRequestTracker.setPacketId(WalletRequestSender.getTransactionHistory(transactionId, 2, type, 20, summaryList.size()));
            loadMoreTimer.start();
        } else {
            refreshRequestTracker.setPacketId(WalletRequestSender.getTransactionHistory(transactionId, 2, type, 20, 0));
            refreshTimer.start();
        }
    }

    /**
     * The null check covers calls made before setupViews has created the adapter.
     */
    public void addSummaryList(ArrayList<WalletTransaction> list) {
        if (summaryAdapter != null) {
            summaryAdapter.addSummaryList(list);
        }
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(responseActions, this);
        if (loadMoreTimer != null) {
            loadMoreTimer.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject object = packet.getJsonObject();

            // Replies whose client packet id matches neither tracker, such as those for requests
            // already reset, are ignored.
            if (packet.getAction() == 3064 && (packet.getClientPacketID().equalsIgnoreCase(loadMoreRequestTracker.getPacketId()) || packet.getClientPacketID().equalsIgnoreCase(refreshRequestTracker.getPacketId()))) {
                if (object.optBoolean(ApiKeys.success)) {

                    if (packet.getClientPacketID().equalsIgnoreCase(loadMoreRequestTracker.getPacketId())) {
                        // The default "1/1" treats a reply without a sequence field as a single,
                        // complete part.
                        loadMoreRequestTracker.processSequenceWithPacketId(packet.getClientPacketID(), object.optString(ApiKeys.sequence, "1/1"));
                    } else {
                        refreshRequestTracker.processSequenceWithPacketId(packet.getClientPacketID(), object.optString(ApiKeys.sequence, "1/1"));
                    }

                    // A missing transactions array throws JSONException, so the packet is only
                    // logged.
                    JSONArray transactions = object.getJSONArray(ApiKeys.transactions);
                    ArrayList<WalletTransaction> transactionList = new ArrayList<>();

                    if (transactions != null) {
                        for (int i = 0; i < transactions.length(); i++) {

                            JSONObject transactionObject = transactions.getJSONObject(i);
                            WalletTransaction transaction = new WalletTransaction();
                            transaction.setName(transactionObject.optString(ApiKeys.fileName));
                            transaction.setAmount(transactionObject.optDouble("coinAmount", 0));
                            transaction.setProfileType(transactionObject.optInt("pType"));
                            // logId, timestamp and direction are required: a missing one throws
                            // JSONException and drops the whole packet. The other fields fall back
                            // to defaults, for example coinAmount to 0.
                            transaction.setTransactionID(UUID.fromString(transactionObject.getString(ApiKeys.logId)));
                            transaction.setTransactionTime(transactionObject.getLong(ApiKeys.timestamp));
                            transaction.setUserTableID(transactionObject.optLong("utId"));
                            transaction.setToOrFrom(transactionObject.getInt(ApiKeys.direction));
                            transaction.setGift(transactionObject.optBoolean(ApiKeys.isGift, false));
                            transactionList.add(transaction);
                        }
                    }
                    // Adapter and tracker work runs on the UI thread. Both trackers are checked,
                    // not only the one this packet matched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            addSummaryList(transactionList);
                            // Once every part for the tracked id has arrived, the tracker is reset
                            // and the timer stopped, which allows the next load-more.
                            if (loadMoreRequestTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                loadMoreRequestTracker.resetSequencesWithPacketId();
                                loadMoreTimer.cancel();
                            }
                            if (refreshRequestTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                refreshRequestTracker.resetSequencesWithPacketId();
                                refreshTimer.cancel();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });

                } else {
                    // A missing rc is read as 0.
                    final int resultCode = object.optInt("rc", 0);

                    if (packet.getClientPacketID().equalsIgnoreCase(loadMoreRequestTracker.getPacketId())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreRequestTracker.resetSequencesWithPacketId();
                                loadMoreTimer.cancel();

                                // Only a load-more failure with rc 304 ends paging; other failures
                                // just free the tracker for another try.
                                if (resultCode == 304) {
                                    noMoreData = true;
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRequestTracker.resetSequencesWithPacketId();
                                refreshTimer.cancel();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }

            }

        } catch (JSONException e) {
            // Only JSONException is caught here.
            ShareHelper.errorLog(logTag, "onReceivedMessage Exception" + e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object extras) {

    }
}
