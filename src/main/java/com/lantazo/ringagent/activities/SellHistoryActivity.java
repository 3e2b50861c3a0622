/*
 * Shows an agent's sell history for one coin type, loads it page by page over the packet queue,
 * and lets the agent confirm a sell rate for an entry. onCreate registers for three packet actions
 * before sending the first request, and onDestroy removes that registration. Each request asks for
 * the coin balance and for a history page starting at the number of rows already shown. The
 * history response is accepted only when its packet id matches the last request, and
 * isRequestPending, requestFailed and the sequence tracker together decide when scrolling may
 * fetch another page. A rate confirmation checks the cached balance, asks twice, sends the price,
 * and updates the row when the reply carrying the same packet id arrives.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.adapter.CoinSellAdapter;
import com.lantazo.ringagent.dialog.ConfirmSellRateDialog;
import com.lantazo.ringagent.listeners.RateConfirmListener;
import com.lantazo.ringagent.model.AgentBalanceDetailDTO;
import com.lantazo.ringagent.model.SellItemDTO;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellHistoryActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, RateConfirmListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView emptyMessageView;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private CoinSellAdapter sellAdapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CountDownTimer loadingTimer;
    private Dialog confirmDialog;

    /**
     * Another page is requested when the last visible row is within this many rows of the end.
     */
    private int scrollThreshold = 5;
    private int coinType;
    /**
     * Set only from successful balance replies for this coin type; while it is null
     * onConfirmRateClick does nothing.
     */
    private AgentBalanceDetailDTO agentBalance;

    /**
     * Tracks the parts of a multi-part history reply; scrolling may page again only after it has
     * been reset.
     */
    private SequenceTracker packetSequencer;
    /**
     * Maps the packet id returned by setSellCoinPrice to the item it was sent for, so the reply
     * can find the row to update.
     */
    private HashMap<String, SellItemDTO> pendingSales = new HashMap<>();
    private boolean isRequestPending = false;
    private boolean requestFailed = false;
    private String historyPacketId;

    // coin balance, sell history, set sell coin price
    private int[] actions = new int[]{
            2106,
            2114,
            2111
    };

    /**
     * CLEAR_TOP removes activities stacked above an existing instance, and the slide animation is
     * applied to this start.
     */
    public static void startSellHistoryActivity(Activity activity, int coinType) {
        Intent intent = new Intent(activity, SellHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_coin_type", coinType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Calls onFinish directly to hide the progress bar immediately, then cancels the timer so it
     * does not fire again.
     */
    private void hideLoading() {
        try {
            progressBar.setVisibility(View.GONE);
            if (loadingTimer != null) {
                loadingTimer.onFinish();
                loadingTimer.cancel();
            }
        } catch (Exception ignored) {

        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_coin_type")) {
            coinType = intent.getIntExtra("extra_coin_type", 0);
        }
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(App.getContext().getString(R.string.sale_txt_agent));
    }

    /**
     * Also resets the paging state and rebuilds the adapter, tracker and timer, so a
     * pull-to-refresh starts over from an empty list at offset 0.
     */
    private void setupViews() {
        requestFailed = false;
        isRequestPending = false;
        historyPacketId = null;
        pendingSales = new HashMap<>();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        packetSequencer = new SequenceTracker();

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        recyclerView = (RecyclerView) findViewById(R.id.sell_list_recycler);
        emptyMessageView = findViewById(R.id.no_list_found_msg);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        sellAdapter = new CoinSellAdapter(this, SellHistoryActivity.this, coinType);
        recyclerView.setAdapter(sellAdapter);

        // The progress bar shows the load, so the refresh spinner is stopped right after the new
        // request is sent.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setupViews();

                sendServerRequest();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Runs for 15 seconds with a tick every 5 seconds; a tick that finds no connection hides
        // the progress bar and cancels, otherwise the bar is hidden when the time runs out.
        loadingTimer = new CountDownTimer(15 * 1000, 5000) {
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

        // Removes the listener added by an earlier setupViews call, since a refresh calls
        // setupViews again.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (sellAdapter != null && !isRequestPending && !requestFailed && packetSequencer.isPackedIdReseted()) {
                    // Only downward scrolls count; for example, with 20 rows and the last visible
                    // at position 15, 20 <= 15 + 5 triggers the next page.
                    if (dy > 0 && layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + scrollThreshold)) {
                        sendServerRequest();
                    }
                }
                if (isRequestPending) return;
                if (packetSequencer.isPackedIdReseted()) {
                    if (!requestFailed && dy > 0 && layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + scrollThreshold)) {
                        sendServerRequest();
                    }
                }
            }
        });
    }

    /**
     * Offline, the tracker is reset so that scrolling can try again later, and a toast is shown;
     * nothing is sent.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            packetSequencer.resetSequencesWithPacketId();
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress bar is shown only for the first page; later pages load without it.
        if (sellAdapter.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            loadingTimer.start();
        }
        AgentRequests.getCoinBalanceDetails(coinType);
        isRequestPending = true;
        // The offset is the current row count, so with 20 rows loaded the next page starts at 20;
        // the returned packet id is kept so only this reply is accepted.
        String data = AgentRequests.getSellHistory(coinType, sellAdapter.getItemCount());
        packetSequencer.setPacketId(data);
        historyPacketId = data;
    }

    private void submitSellPrice(SellItemDTO dto) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The returned packet id keys the pending item until the 2111 reply arrives.
        String packetId = AgentRequests.setSellCoinPrice(dto.getTransactionId(), dto.getCoinPrice(), coinType, dto.getBuyerId());
        pendingSales.put(packetId, dto);
    }

    /**
     * Can be called off the UI thread, so the rows are appended and the visibility is switched
     * inside runOnUiThread; null or an empty list only refreshes the visibility.
     */
    private void showSellHistory(final ArrayList<SellItemDTO> items) {
        if (items != null && items.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    sellAdapter.setAddItems(items);

                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideLoading();
                    if (sellAdapter != null && sellAdapter.getItemCount() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                    } else {
                        emptyMessageView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_history);
        // Registering before sendServerRequest means the replies to the first request are not
        // missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, SellHistoryActivity.this);
        readIntentExtras();
        setupActionBar();
        setupViews();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
            hideLoading();
        } catch (Exception e) {
        }

    }

    @Override
    public void onConfirmRateClick(final SellItemDTO dto) {
        if (dto != null && agentBalance != null) {
            if (agentBalance.getTotalBalance() < dto.getCoinAmount()) {
                DialogUtils.showDialogWithSingleBtnNoTitle(SellHistoryActivity.this, App.getContext().getString(R.string.insufficient_balance),
                        App.getContext().getResources().getString(R.string.ok), null, true);
                return;
            }
            try {
                if (confirmDialog == null) {
                    confirmDialog = ConfirmSellRateDialog.getDialog(new ConfirmSellRateDialog.ConfirmRateListener() {

                        @Override
                        public void dispose() {
                            confirmDialog = null;
                        }

                        @Override
                        public Activity getActivityContext() {
                            return SellHistoryActivity.this;
                        }

                        @Override
                        public void onConfirmRate(final SellItemDTO confirmedDTO) {
                            // The unit label depends on the coin type; for any type other than 1,
                            // 2 or 4 only the number is shown.
                            String coins = confirmedDTO.getCoinAmount() + "";
                            if (coinType == 1) {
                                coins = coins + " " + App.getContext().getString(R.string.coins);
                            } else if (coinType == 2) {
                                coins = coins + " " + App.getContext().getString(R.string.gold_coins) + " " + App.getContext().getString(R.string.coins);
                            } else if (coinType == 4) {
                                coins = coins + " " + App.getContext().getString(R.string.one_unit_investment_text);
                            }
                            String price = confirmedDTO.getCoinPrice() + " " + confirmedDTO.getCurrencyIso();
                            String message = String.format(App.getContext().getString(R.string.sell_rate_confirmation),
                                    coins, price);
                            // A second dialog asks for confirmation; only its OK button sends the
                            // price, and cancel just closes it.
                            DialogUtils.showDialogWithDoubleBtnNoTitle(SellHistoryActivity.this, message,
                                    App.getContext().getString(R.string.cancel),
                                    App.getContext().getString(R.string.ok), null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            submitSellPrice(confirmedDTO);
                                        }
                                    }, false);
                        }

                    }, dto);
                    confirmDialog.show();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onLocalDataReceived(int viewID, Object object) {

    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject data = packet.getJsonObject();
            final int action = packet.getAction();
            final boolean success = data.optBoolean(ApiKeys.success, false);
            final String message = "" + data.optString("mg");
            switch (action) {
                // agent coin balance
                case 2106: {
                    if (success) {
                        AgentBalanceDetailDTO balance = AgentBalanceDetailDTO.parseAgentBalanceDTO(data);
                        // Balance replies for other coin types are ignored, so agentBalance always
                        // matches this screen's coinType.
                        if (balance.getCoinType() == coinType) {
                            agentBalance = balance;
                        }
                    }
                }
                break;
                // sell history page
                case 2114: {
                    // Replies to older or unrelated history requests are dropped, so a refresh is
                    // not mixed with an earlier page.
                    if (historyPacketId == null || !historyPacketId.equals(packet.getClientPacketID())) break;
                    if (success) {
                        // A missing sequence counts as "1/1", a single part; once every part has
                        // arrived the tracker is reset, which lets scrolling request the next
                        // page.
                        packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), data.optString(ApiKeys.sequence, "1/1"));
                        if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            packetSequencer.resetSequencesWithPacketId();
                        }
                        isRequestPending = false;
                        JSONArray jsonArray = data.optJSONArray("transLst");
                        // An empty page only refreshes visibility, which hides the progress bar and
                        // shows the empty message when no rows exist.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<SellItemDTO> sells = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Entries that are not JSON objects are skipped rather than
                                // parsed.
                                if (jsonArray.optJSONObject(i) != null) {
                                    sells.add(SellItemDTO.parseSellItemDTO(jsonArray.optJSONObject(i)));
                                }
                            }
                            showSellHistory(sells);
                        } else {
                            showSellHistory(null);
                        }
                    } else {
                        // Set so that scrolling stops requesting pages; only a refresh, through
                        // setupViews, clears it.
                        requestFailed = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                packetSequencer.resetSequencesWithPacketId();
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                                showSellHistory(null);
                            }
                        });
                    }
                }
                break;
                // sell coin price response
                case 2111: {
                    final int tranStatus = data.optInt("tranSts");
                    final String tranMessage = data.optString("transState");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row is updated only after a successful reply whose packet id was
                            // recorded by submitSellPrice, using the item's transaction id to find
                            // it.
                            if (success && sellAdapter != null) {
                                if (confirmDialog != null)
                                    confirmDialog.dismiss();
                                if (pendingSales != null && pendingSales.containsKey(packet.getClientPacketID())) {
                                    SellItemDTO dto = pendingSales.get(packet.getClientPacketID());
                                    dto.setStatusTxt(tranMessage);
                                    dto.setSellStatus(tranStatus);
                                    sellAdapter.updateItems(dto.getTransactionId(), dto);
                                }
                            }
                            // Any server message is shown, whether or not the request succeeded.
                            if (!TextUtils.isEmpty(message)) {
                                DialogUtils.showDialogWithSingleBtnNoTitle(SellHistoryActivity.this, message,
                                        App.getContext().getString(R.string.ok), null, true);
                            }
                        }
                    });
                }

                break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("SellHistoryActivity", e);
        }
    }
}
