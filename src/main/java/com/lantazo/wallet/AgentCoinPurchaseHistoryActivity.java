/*
 * Shows the balance and a paged history of coin orders placed with agents, and lets the user
 * reject or pay an order. Requests go out through the wallet request helpers, and all answers
 * arrive asynchronously in onReceivedMessage as server packets. Depending on their action code,
 * those packets update the balance, append a history page, or refresh one transaction. Paging is
 * driven by scrolling to the bottom, and a SequenceTracker keeps one page request outstanding at a
 * time while collecting its multi-part reply. onCreate registers the packet listener before
 * reading extras, building views and asking for the first page, and onDestroy removes the
 * listener.
 */
package com.lantazo.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.PurchaseHistoryAdapter;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.AgentPurchase;
import com.lantazo.wallet.payment.PaymentSdkLauncher;
import com.lantazo.wallet.payment.repository.PaymentRepository;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentCoinPurchaseHistoryActivity extends LocalizedActivity
        implements View.OnClickListener, PacketListener, PurchaseHistoryAdapter.PayNowListener {

    private final static String logTag = AgentCoinPurchaseHistoryActivity.class.getName();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ImageView backButton, coinIcon;
    private TextView titleView, emptyMessageView, coinLabelView, balanceView;
    private ProgressBar progressBar;

    private PurchaseHistoryAdapter adapter;
    private HashMap<String, String> requestMap = new HashMap<>();
    /**
     * Holds the packet id of the page request in flight and gathers the parts of its reply. It
     * must be reset before another page can be requested.
     */
    private SequenceTracker requestSequencer;
    /**
     * Passed to the adapter and to each history page request.
     */
    private int coinType;

    private boolean isGoldCoin;
    private NestedScrollView scrollView;
    /**
     * Starts from the intent extra and is replaced by each successful wallet-info reply.
     */
    private double coinBalance;
    /**
     * Set when the user rejects or pays, so a later status-change reply knows which transaction's
     * details to fetch again.
     */
    private String selectedTransactionId;

    /**
     * Packet actions this screen listens for; onReceivedMessage's switch handles 2114, 1026, 3050,
     * 528, 2113 and 2112, and any other received action leaves the screen unchanged.
     */
    private int[] actionCodes = {2114, 1026, 3050, 540, 570, 528, 2113, 2112};


    /**
     * The keys match the ones start() writes; without an intent or extras, coin type 0, balance 0
     * and regular (non-gold) coins are used.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            coinType = intent.getIntExtra("extra_coin_type", 0);
            coinBalance = intent.getDoubleExtra("total_coin", 0);
            isGoldCoin = intent.getBooleanExtra("IS_GOLD_COIN", false);
        }
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(App.getContext().getString(R.string.history_toolbar_title));
    }

    /**
     * Must run after readIntentExtras because it reads isGoldCoin and coinType. It also creates
     * the sequencer that the first sendServerRequest in onCreate needs.
     */
    private void initViews() {

        coinIcon = findViewById(R.id.img_view_coin);

        coinLabelView = findViewById(R.id.gift_purchage_offer);
        if (isGoldCoin) {
            coinLabelView.setText(R.string.gold_coin_balance);
            coinIcon.setImageResource(R.drawable.gold_icon);
        } else {
            coinLabelView.setText(R.string.wallet_coin_balance);
            coinIcon.setImageResource(R.drawable.coin_icon);
        }
        balanceView = findViewById(R.id.total_balance);
        updateBalanceText();

        requestSequencer = new SequenceTracker();

        recyclerView = findViewById(R.id.purchase_list_recycler);
        emptyMessageView = findViewById(R.id.no_list_found_msg);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PurchaseHistoryAdapter(coinType, this);
        recyclerView.setAdapter(adapter);

        scrollView = findViewById(R.id.purchase_history_ns);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView scrollV, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page when scrolled down to the bottom
                if (scrollV.getChildAt(scrollV.getChildCount() - 1) != null) {
                    // Bottom is reached when scrollY is at least the content height minus the
                    // viewport height. For example, with 2000 px of content and an 800 px
                    // viewport, the condition holds from 1200 px while moving down. Scrolling up
                    // never triggers a request, and repeated triggers are limited by the
                    // sequencer.
                    if ((scrollY >= (scrollV.getChildAt(scrollV.getChildCount() - 1).getMeasuredHeight() - scrollV.getMeasuredHeight()))
                            && scrollY > oldScrollY) {
                        sendServerRequest();
                    }
                }
            }
        });
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Chooses the gold or regular wallet request. When online, the spinner stays up until a 1026
     * or 3050 packet hides it; when offline, only a toast is shown.
     */
    private void refreshWalletInfo() {
        if (NetworkUtils.isConnectedToInternet(this)) {
            showLoading(true);
            if (isGoldCoin) {
                WalletRequestSender.sendWalletInfoRequest();
            } else {
                WalletRequests.sendWalletInfoRequest();
            }
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posted to the UI thread because packet callbacks call it. A regular balance is truncated, so
     * 12.9 shows as 12, while a gold balance goes through the lottery formatter.
     */
    private void updateBalanceText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isGoldCoin) {
                    balanceView.setText(LotteryUtils.getFormattedAmount(coinBalance) + "");
                } else {
                    balanceView.setText((int) coinBalance + "");
                }
            }
        });
    }

    /**
     * Items are appended only when the page is non-empty. The visibility check is posted after the
     * append, so it counts the new items, and an empty first page shows the empty message.
     */
    private void showHistoryItems(final ArrayList<AgentPurchase> transactions) {

        if (transactions != null && transactions.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(transactions);
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                    } else {
                        emptyMessageView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * A page starts at the number of items already shown; for example, with 20 rows loaded the
     * request asks for items from offset 20.
     */
    private void sendServerRequest() {
        // A page asked for less than 15 s ago is still awaited; after that a scroll may ask again.
        if (!requestSequencer.checkIfCanRequestNext(15000)) {
            return;
        }
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            // Offline, the sequencer is cleared so that the next scroll can retry right away
            // instead of waiting out the 15 s.
            requestSequencer.resetSequencesWithPacketId();
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(true);
        String packet = WalletRequests.getOrderCoinFromAgentHistoryRequest(coinType, adapter.getItemCount());
        // Recorded so that reply parts can be matched to this request by their client packet id.
        requestSequencer.setPacketId(packet);
    }


    /**
     * SINGLE_TOP reuses the screen if it is already on top; the extras keys must match
     * readIntentExtras.
     */
    public static void start(Context context, boolean isGoldCoin, double totalCoin, int coinType) {
        Intent intent = new Intent(context, AgentCoinPurchaseHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("total_coin", totalCoin);
        intent.putExtra("IS_GOLD_COIN", isGoldCoin);
        intent.putExtra("extra_coin_type", coinType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    public void onConfirmPayNowClick(final AgentPurchase agentPurchase) {
        PaymentRepository.PaymentCompletionCallback callback = new PaymentRepository.PaymentCompletionCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
            }


            @Override
            public void onBuyProduct(int paymentType, String productId, double balance, String currencyIso) {
                showLoading(true);
                refreshWalletInfo();
            }

            @Override
            public void onCashBackPreRequisiteChecked(boolean isFormRequired, String formUrl) {
            }

            @Override
            public void onError(WalletException exception) {

            }
        };
        String msg = getString(R.string.amount_with_colon) + " " + agentPurchase.getCoinAmount() + "\n";
        msg += getString(R.string.agent_with_colon) + " " + agentPurchase.getAgentName() + "\n";
        msg += getString(R.string.rate_with_colon) + " " + agentPurchase.getCoinPrice() + " " + agentPurchase.getCurrencyIso();
        DialogUtils.ThreeButtonListener listener = new DialogUtils.ThreeButtonListener() {
            @Override
            public void onLeftButtonClick(View view) {
                // Stored before the request, so the reply under 528 or 2113 can fetch this
                // transaction again.
                selectedTransactionId = agentPurchase.getTransactionId();
                WalletRequests.sendRejectCoinOrderRequest(agentPurchase.getAgentId(), agentPurchase.getTransactionId());
            }

            @Override
            public void onRightButtonClick(View view) {
                selectedTransactionId = agentPurchase.getTransactionId();
                PaymentSdkLauncher.openSslSDKPaymentScreen(AgentCoinPurchaseHistoryActivity.this, agentPurchase.getTransactionId(), agentPurchase.getCoinPrice(), WalletUtils.PaymentType.COMMON_PRODUCT_PAYMENT, TransactionType.PURCHASE_FROM_AGENT, callback);
            }

            @Override
            public void onMiddleButtonClick(View view) {

            }
        };
        DialogUtils.showDialogWithThreeBtn(this, null, msg, getString(R.string.reject), getString(R.string.later), getString(R.string.pay_now), listener, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_coin_purchase_history);
        // Registered before the first request in this method, so an early reply cannot arrive
        // before the listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readIntentExtras();
        initActionBar();
        initViews();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Uses the same code array as the registration so that exactly this listener is
            // removed.
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        } catch (Exception e) {
        }
    }

    /**
     * Any exception while reading the packet, such as a missing information object in a wallet
     * reply, is logged and the packet is dropped. Screen updates are posted through runOnUiThread.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            // Prefixing with an empty string turns a null result into the text "null", so
            // serverMessage is never null.
            final String serverMessage = "" + jsonObject.optString("mg");

            switch (action) {
                // wallet info
                case 1026:
                case 3050: {
                    showLoading(false);
                    if (success) {
                        coinBalance = jsonObject.getJSONObject(ApiKeys.information).optDouble(ApiKeys.totalCoin);
                        ShareHelper.debugLog(logTag, " mMyCoinBalance = " + coinBalance);
                        updateBalanceText();
                    }

                    break;
                }

                // order status changed: reload the details of the selected transaction
                case 528:
                case 2113: {
                    if (success) {
                        // The refreshed transaction comes back as a 2112 packet and replaces the
                        // row in the adapter.
                        WalletRequests.getOrderCoinFromAgentTransactionDetailsRequest(selectedTransactionId);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(serverMessage))
                                Toast.makeText(App.getContext(), serverMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                }

                // purchase history page
                case 2114: {
                    showLoading(false);
                    if (success) {
                        // A reply without a sequence field is treated as "1/1", a single complete
                        // part, so it completes the request at once.
                        requestSequencer.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                        final boolean allReceived = requestSequencer.checkIfAllSequenceAvailableWithPackedId();
                        JSONArray array = jsonObject.optJSONArray("transLst");
                        if (array != null && array.length() > 0) {
                            ArrayList<AgentPurchase> transactionList = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {
                                if (array.optJSONObject(i) != null) {
                                    transactionList.add(AgentPurchase.parseAgentPurchaseHistoryDTO(array.optJSONObject(i)));
                                }
                            }
                            showHistoryItems(transactionList);
                        }
                        // The sequencer is reset only after the last part arrives; until then
                        // sendServerRequest refuses new pages, which keeps rows from being
                        // requested twice.
                        if (allReceived) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestSequencer.resetSequencesWithPacketId();
                                }
                            });
                        }
                    } else {
                        // On failure, the sequencer is reset so the next scroll can retry, the
                        // server text is shown if present, and the list/empty visibility is
                        // recomputed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestSequencer.resetSequencesWithPacketId();
                                if (!TextUtils.isEmpty(serverMessage))
                                    Toast.makeText(App.getContext(), serverMessage, Toast.LENGTH_SHORT).show();
                                try {
                                    if (adapter != null && adapter.getItemCount() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyMessageView.setVisibility(View.GONE);
                                    } else {
                                        emptyMessageView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    break;
                }
                // details of a single transaction
                case 2112: {
                    if (success) {
                        // The whole packet body is parsed as one transaction and handed to the
                        // adapter to update the matching row.
                        final AgentPurchase agentPurchase = AgentPurchase.parseAgentPurchaseHistoryDTO(jsonObject);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateTransaction(agentPurchase);
                            }
                        });
                    }
                    break;
                }

            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }


    }


    @Override
    public void onLocalDataReceived(int dataType, Object data) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the balance from the
        // extras is soon replaced by the server value.
        refreshWalletInfo();
    }

    /**
     * Posted to the UI thread so that packet callbacks and network paths can call it from any
     * thread.
     */
    void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

}
