/*
 * Lists the agent's purchase summary for one coin type, taken from the launch intent, and loads it
 * page by page. The first request asks from offset 0; each later one, sent when a downward scroll
 * comes near the end, uses the adapter's item count as the offset. A 2115 reply may arrive in
 * several sequence parts. SequenceTracker records the request's packet id and its parts, and
 * scroll paging waits until they are complete. The loading and noMoreData flags also gate paging,
 * and swipe-to-refresh resets all this state through initViews. A 15-second timer hides the
 * first-page spinner if no reply clears it first.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.adapter.WalletSummaryAdapter;
import com.lantazo.ringagent.model.PurchaseSummaryDTO;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentSummaryActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private TextView titleText;
    private ImageView backButton;
    /**
     * How many rows from the end a downward scroll may get before the next page is asked for.
     */
    private int pageThreshold = 10;
    /**
     * Set when a request is sent and cleared by a successful 2115 reply; while true, scrolling
     * sends nothing.
     */
    private boolean loading = false;
    private WalletSummaryAdapter summaryAdapter;
    private RecyclerView summaryList;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private TextView noListMessage;
    private CountDownTimer timer;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by an empty page or a failed reply to stop scroll paging; only initViews, run again on
     * swipe refresh, clears it.
     */
    private boolean noMoreData = false;
    private int[] actions = { 2115 };
    /**
     * Stays 0 when the launch intent has no "extra_coin_type" extra; then no title branch matches.
     */
    private int coinType;
    /**
     * Holds the packet id of the outstanding request and the sequence parts received for it;
     * replaced by a new instance on each initViews.
     */
    private SequenceTracker sequenceManager;

    /**
     * Hides the spinner and ends the timer; calling onFinish directly hides the bar even when the
     * timer never ran. Errors are swallowed so that onDestroy can call it safely.
     */
    private void stopTimer() {
        try {
            progressBar.setVisibility(View.GONE);
            if (timer != null) {
                timer.onFinish();
                timer.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void readCoinTypeExtra() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_coin_type")) {
            coinType = intent.getIntExtra("extra_coin_type", 0);
        }
    }

    /**
     * Initialize the Action Bar
     */
    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);

        // Only coin types 1, 2, 4 and 5 get a title; for example, type 2 gives the gold-coins,
        // coins and summary strings joined by spaces, and any other type leaves it empty.
        String title = "";
        if (coinType == 1) {
            title = App.getContext().getString(R.string.coins_text) + " "
                    + App.getContext().getString(R.string.summary);
        } else if (coinType == 2) {
            title = App.getContext().getString(R.string.gold_coins) + " "
                    + App.getContext().getString(R.string.coins_text) + " "
                    + App.getContext().getString(R.string.summary);
        } else if (coinType == 4) {
            title = App.getContext().getString(R.string.investment_text) + " "
                    + App.getContext().getString(R.string.summary);
        } else if (coinType == 5) {
            title = App.getContext().getString(R.string.cash_balace) + " "
                    + App.getContext().getString(R.string.summary);
        }

        titleText.setText(title);
    }

    /**
     * Sends server request for Agent Purchase Summary
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            // Clears the tracked packet id so scroll paging is not left waiting for a reply to a
            // request that was never sent.
            sequenceManager.resetSequencesWithPacketId();
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before sending so that scroll events during the request do not send another.
        loading = true;
        // A null adapter means the first page, from onCreate or a swipe refresh: show the spinner
        // and start at offset 0. Otherwise the offset is the item count, so with 20 rows loaded
        // the next request starts at 20.
        if (summaryAdapter == null) {
            progressBar.setVisibility(View.VISIBLE);
            // The timer is created in initViews, so initViews must run before the first request,
            // as it does in onCreate.
            timer.start();
            sequenceManager.setPacketId(AgentRequests.getAgentPurchaseSummary(coinType, 0));
        } else {
            sequenceManager.setPacketId(AgentRequests.getAgentPurchaseSummary(coinType, summaryAdapter.getItemCount()));
        }
    }

    /**
     * CLEAR_TOP clears activities above an existing instance in the task; the slide animation
     * replaces the default transition.
     */
    public static void startSummaryActivity(Activity activuty, int coinType) {
        Intent intent = new Intent(activuty, AgentSummaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_coin_type", coinType);
        activuty.startActivity(intent);
        activuty.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Initialize the views of the layout
     */
    private void initViews() {
        // Runs again on every swipe refresh, so the flags and the sequence tracker are reset here
        // rather than only at their declarations.
        noMoreData = false;
        loading = false;
        progressBar = findViewById(R.id.progressBar);
        sequenceManager = new SequenceTracker();

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        summaryList = findViewById(R.id.summary_list);
        noListMessage = findViewById(R.id.no_list_found_msg);
        layoutManager = new LinearLayoutManager(this);
        summaryList.setLayoutManager(layoutManager);
        // A refresh resets state and drops the adapter, so the next request starts at offset 0 and
        // a new adapter is built when the first page arrives. The swipe indicator is hidden at
        // once, and the progress bar stands in for it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initViews();
                summaryAdapter = null;
                sendServerRequest();
                swipeRefresh.setRefreshing(false);
            }
        });

        // Runs for 15 s and ticks every 5 s; a tick while offline hides the spinner and stops the
        // timer early, and otherwise onFinish hides it at the end.
        timer = new CountDownTimer(1000 * 15, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        cancel();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFinish() {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        };

        // initViews runs again on refresh; clearing first keeps scroll listeners from stacking up.
        summaryList.clearOnScrollListeners();
        summaryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (loading) {
                    return;
                }

                // Waits until every sequence part of the last request has arrived and the tracker
                // has been reset.
                if (!sequenceManager.isPackedIdReseted()) {
                    return;
                }

                // Only downward scrolling triggers paging.
                if (dy > 0) {
                    // Check for scroll down
                    if (noMoreData) {
                        return;
                    }

                    // For example, with 30 rows and row 20 as the last visible one, 30 <= 20 + 10,
                    // so the next page is requested.
                    if (layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition()
                            + pageThreshold)) {
                        sendServerRequest();
                    }
                }
            }
        });

    }

    /**
     * A null or empty list adds nothing but still updates the spinner and visibility.
     * runOnUiThread either runs each runnable at once or posts it, so the add always happens
     * before the visibility check.
     */
    private void showSummaryList(ArrayList<PurchaseSummaryDTO> list) {
        if (list != null && list.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (summaryAdapter == null) {
                        // The adapter is created lazily on the first non-empty page; later pages
                        // are appended to it.
                        summaryAdapter = new WalletSummaryAdapter(coinType);
                        summaryList.setAdapter(summaryAdapter);
                    }
                    summaryAdapter.addSummaryList(list);
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    stopTimer();
                    // Visibility depends on the total row count, so an empty later page keeps the
                    // rows already loaded on screen.
                    if (summaryAdapter != null && summaryAdapter.getItemCount() > 0) {
                        summaryList.setVisibility(View.VISIBLE);
                        noListMessage.setVisibility(View.GONE);

                    } else {
                        noListMessage.setVisibility(View.VISIBLE);
                        summaryList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_back_selectionIV: {
            finish();
            break;
        }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_summary);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        // Must come before initActionBar and sendServerRequest, which both read coinType.
        readCoinTypeExtra();
        initActionBar();
        initViews();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
            // Cancelling the timer here stops its ticks from touching views after the activity is
            // gone.
            stopTimer();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLocalDataReceived(int status, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
            String msg = "" + jsonObject.optString("mg");
            if (action == 2115) {
                if (isSuccess) {
                    // The coin type is read from the reply, default 0, and handed to the parser
                    // for each entry rather than using the field.
                    final int cnTyp = jsonObject.optInt("cnTyp", 0);
                    sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(),
                            jsonObject.optString(ApiKeys.sequence, "1/1"));
                    // Once every part of this packet has arrived, the tracker is reset so that
                    // scroll paging can resume.
                    if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
                        sequenceManager.resetSequencesWithPacketId();
                    }
                    loading = false;

                    JSONArray jArray = jsonObject.optJSONArray("transLst");
                    if (jArray != null && jArray.length() > 0) {
                        ArrayList<PurchaseSummaryDTO> list = new ArrayList<PurchaseSummaryDTO>();
                        for (int i = 0; i < jArray.length(); i++) {
                            // Entries that are not JSON objects are skipped.
                            if (jArray.optJSONObject(i) != null) {
                                PurchaseSummaryDTO purchaseSummary = PurchaseSummaryDTO
                                        .parsePurchaseSummaryDTO(jArray.optJSONObject(i), cnTyp);
                                list.add(purchaseSummary);
                            }
                        }
                        showSummaryList(list);
                    } else {
                        // An empty page marks the end of the data; showSummaryList(null) still
                        // hides the spinner and chooses between the list and the empty message.
                        noMoreData = true;
                        showSummaryList(null);
                    }
                } else {
                    // A failed reply also ends paging; the reset and the toast run on the UI
                    // thread before the visibility update.
                    noMoreData = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sequenceManager.resetSequencesWithPacketId();
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                            showSummaryList(null);
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("AgentSummaryActivity", e);
        }

    }

}
