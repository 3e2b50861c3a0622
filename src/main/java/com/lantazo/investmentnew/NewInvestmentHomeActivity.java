/*
 * Runs the investment home screen, which gathers wallet, investment and pending-order data from
 * several server replies into one list adapter. onCreate subscribes the activity to a fixed set of
 * packet actions, reads the investment type and builds the views, so onResume can reset the list
 * and send every request through sendServerRequest. Replies arrive in onReceivedMessage, which
 * parses each packet on the calling thread and posts the adapter update to the UI thread. The
 * owned-investment list is paged: investmentRequestSent keeps one page request in flight,
 * investmentMap removes duplicate ids under a lock on the activity, and sequenceTracker follows
 * the multi-part reply of each page request.
 */
package com.lantazo.investmentnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.lantazo.communitywork.OnlyCashActivity;
import com.lantazo.communitywork.OnlyGoldCoinActivity;
import com.lantazo.investment.InvestmentHomeActivity;
import com.lantazo.investment.model.Investment;
import com.lantazo.investmentnew.adapter.InvestmentHeaderAdapter;
import com.lantazo.investmentnew.listener.InvestmentListener;
import com.lantazo.investmentnew.model.InvestmentQuote;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.PendingOrderListByAgentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.GoldWalletInfo;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewInvestmentHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, InvestmentListener {

    private static final String TAG = NewInvestmentHomeActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private InvestmentHeaderAdapter adapter;
    private TextView noDataView;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    private ProgressDialog progressDialog;
    private Investment oldInvestment;
    private GoldWalletInfo goldCoinData;
    private CashWalletInfo cashWallet;
    private InvestmentQuote investmentInfo;
    private boolean investmentRequestSent;
    private SequenceTracker sequenceTracker;
    private HashMap<Long, Investment> investmentMap;
    /**
     * Packet actions this screen listens for; the same array is passed when unsubscribing in
     * onDestroy, so an action added here is removed there as well.
     */
    private int[] actionIds = {613, 535, 612, 603, 3050, 619, 602, 4159};
    /**
     * Defaults to 1 when the launching intent has no type extra; the title and onReferAdd only
     * branch on 1 and 2.
     */
    private int investmentType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_investment_home);
        // The listener is registered before the views exist, so any reply handled before initViews
        // finishes finds no adapter; several handlers below check adapter for null for this
        // reason.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        // Must run before setupActionBar and initViews, since the title and the adapter both
        // depend on investmentType.
        readIntentExtras();
        setupActionBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The boolean result is not used here; the dialog is shown and the data requests still go
        // out below.
        checkOTPVerification();
        // Clears the old pages before sendServerRequest asks for the list again, so each return to
        // the screen rebuilds the list from scratch.
        resetInvestmentList();
        sendServerRequest();
    }

    /**
     * Reads the wallet verification state: 2 opens the mobile-number dialog with request code
     * 1001, 1 opens the OTP dialog with request code 1002, and any other value returns true
     * without a dialog.
     */
    private boolean checkOTPVerification() {
        int verification = WalletUtils.isOTPVerified();
        ShareHelper.debugLog(TAG, "checkOTPVerification == " + verification);
        if (verification == 2) {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
            return false;
        } else if (verification == 1) {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops later replies from posting work to an activity that is being
        // destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        hideProgressAndStopTimer();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
        // Action 4159 arrives as local data, not as a server packet, and triggers the same full
        // reload as onResume. The reload is posted to the UI thread because it touches views and
        // the adapter.
        if (action == 4159) {
            try {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetInvestmentList();
                        sendServerRequest();
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        JSONObject packetData;
        try {
            packetData = packet.getJsonObject();
            final int action = packet.getAction();
            // The shared success flag is read once here; cases 535, 613 and 612 test the literal
            // "sucs" key instead.
            boolean success = packetData.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 3050:
                    if (success) {
                        // A fresh object is built on each successful reply, so values from an
                        // earlier reply are not carried over.
                        goldCoinData = new GoldWalletInfo();
                        JSONArray jsonArray = packetData.optJSONArray("rate");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // If the first rate entry lacks "val" or "curnIso", the exception is
                            // swallowed and the coin value or currency is simply left unset; the
                            // balance fields below are still filled.
                            try {
                                goldCoinData.setGoldCoinValue(jsonArray.getJSONObject(0).getDouble("val"));
                                goldCoinData.setCurrency(jsonArray.getJSONObject(0).getString("curnIso"));
                            } catch (Exception ignored) {
                            }
                        }
                        // getJSONObject throws when the information object is missing; the outer
                        // catch then logs the error and no update reaches the adapter.
                        JSONObject goldInfo = packetData.getJSONObject(ApiKeys.information);
                        goldCoinData.setGoldCoinBalance(goldInfo.optDouble(ApiKeys.totalCoin));
                        // Falls back to 10 when the packet has no transfer charge.
                        goldCoinData.setTransferCharge(packetData.optDouble(ApiKeys.transferCharge, 10));
                        CashWalletInfo cashWalletInfo = new CashWalletInfo();
                        // The gold coin balance is cut to a whole number for the cash wallet view,
                        // e.g. 12.75 coins becomes a cash balance of 12.
                        cashWalletInfo.setmMyCashBalance((long) goldCoinData.getGoldCoinBalance());
                        cashWalletInfo.setmMyCashLimit(goldInfo.optLong(ApiKeys.maxCashOutLimit));
                        cashWalletInfo.setMinCashLimit(goldInfo.optLong(ApiKeys.minCashOutLimit));
                        goldCoinData.setCashWallet(cashWalletInfo);
                        goldCoinData.setCashOutState(goldInfo.optInt(ApiKeys.chargeRate));
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (goldCoinData != null) {
                                    if (adapter != null) {
                                        adapter.setGoldCoinData(goldCoinData);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 603:
                    if (success) {
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetInvestmentList();
                                sendServerRequest();
                            }
                        });
                    }
                    // The server message is shown whether or not the request succeeded, in a
                    // single-button dialog whose OK handler does nothing beyond closing.
                    final String message = packetData.optString("mg");
                    if (!TextUtils.isEmpty(message)) {
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialogWithSingleBtnNoTitle(NewInvestmentHomeActivity.this, message, getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }, true);
                            }
                        });
                    }
                    break;
                case 602:
                    if (success) {
                        if (packetData.has("cmntyWltLst")) {
                            JSONArray jsonArray = packetData.getJSONArray("cmntyWltLst");
                            if (jsonArray.length() > 0) {
                                // Only the first wallet in the list is used; any further entries
                                // are ignored.
                                JSONObject cashInfo = packetData.getJSONArray("cmntyWltLst").getJSONObject(0);
                                cashWallet = new CashWalletInfo();
                                cashWallet.setmMyCashBalance(cashInfo.optLong(ApiKeys.balance));
                                cashWallet.setmMyCashLimit(cashInfo.optLong(ApiKeys.cashOutLimit));
                                cashWallet.setMinCashLimit(cashInfo.optLong(ApiKeys.minCashOutLimit));
                                cashWallet.setmMyCashCurr(cashInfo.optString(ApiKeys.currency));
                            }
                        }
                        // Runs even when the list was missing or empty, in which case the adapter
                        // receives the cashWallet value from an earlier reply, or null if none was
                        // ever built.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (adapter != null) {
                                    adapter.setCashWallet(cashWallet);
                                }
                            }
                        });
                    } else {
                        // On failure the adapter gets an empty wallet object, but only when the
                        // reply carries a message; without one, the field is replaced and the
                        // adapter is not told.
                        cashWallet = new CashWalletInfo();
                        final String errorMessage = packetData.optString("mg");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(App.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                    if (adapter != null) {
                                        adapter.setCashWallet(cashWallet);
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 619:
                    if (success) {
                        final JSONArray pendingList = packetData.optJSONArray("list");
                        final String pendingMessage = packetData.optString(ApiKeys.pendingMessage);
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty pending list marks the quote as having a pending
                                // request; a null or empty list, or a failed reply below, clears
                                // the mark.
                                if (pendingList != null && pendingList.length() > 0) {
                                    // investmentInfo is created in initViews and replaced only in
                                    // case 613 when it is null, so it is set by the time this
                                    // runs.
                                    investmentInfo.setHasPendingRequest(true);
                                } else {
                                    investmentInfo.setHasPendingRequest(false);
                                }
                                investmentInfo.setPendingOrderMsg(pendingMessage);
                                adapter.setInvestmentInfo(investmentInfo);
                            }
                        });
                    } else {
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                investmentInfo.setHasPendingRequest(false);
                                adapter.setInvestmentInfo(investmentInfo);
                            }
                        });
                    }
                    break;
                case 535:
                    if (packetData.optBoolean("sucs")) {
                        oldInvestment = Investment.parseInvestmentDTO(packetData);
                        try {
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.setOldInvestment(oldInvestment);
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case 613:
                    if (packetData.optBoolean("sucs")) {
                        // Fields are written onto the existing quote rather than a new one, which
                        // keeps the pending-request state set by case 619.
                        if (investmentInfo == null) {
                            investmentInfo = new InvestmentQuote();
                        }
                        investmentInfo.setWebUrl(packetData.optString("webUrl"));
                        investmentInfo.setCurnIso(packetData.optString("curnIso"));
                        investmentInfo.setCanExchange(packetData.optBoolean(ApiKeys.coinExchange));
                        investmentInfo.setCnvrtMsg(packetData.optString("cnvrtMsg"));
                        investmentInfo.setRateToday(packetData.optDouble("rt2day"));
                        investmentInfo.setInitialPrice(packetData.optDouble("intlPrc"));
                        investmentInfo.setInvestmentName(packetData.optString("nm"));
                    }
                    // The adapter is refreshed even on a failed reply, showing whatever the quote
                    // already held.
                    try {
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setInvestmentInfo(investmentInfo);
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                    break;
                case 612:
                    // Cleared on every page reply, success or not, so sendMyInvestmentRequest can
                    // ask for the next page.
                    investmentRequestSent = false;
                    final ArrayList<Investment> investmentArray = new ArrayList<Investment>();
                    if (packetData.optBoolean("sucs")) {
                        JSONArray listArray = packetData.optJSONArray("list");
                        // Locks on the activity, as resetInvestmentList and the UI-thread copy
                        // below do, because this loop runs on the packet thread while those run on
                        // the UI thread.
                        synchronized (this) {
                        if (listArray != null && listArray.length() > 0) {
                            for (int x = 0; x < listArray.length(); x++) {
                                JSONObject object = listArray.optJSONObject(x);
                                if (object != null) {
                                    Investment myInvestment = Investment.parseNewInvestmentDTO(object);
                                    if (investmentMap == null) {
                                        investmentMap = new HashMap<>();
                                    }
                                    // Items whose id is already in the map are skipped, so a page
                                    // that repeats id 7 adds nothing new for it; investmentArray
                                    // collects only the new items and is not used afterwards.
                                    if (!investmentMap.containsKey(myInvestment.getInvestmentID())) {
                                        investmentMap.put(myInvestment.getInvestmentID(), myInvestment);
                                        investmentArray.add(myInvestment);
                                    }
                                }
                            }
                        }
                        }
                        try {
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply with no sequence field is treated as "1/1", a
                                    // complete single-part reply.
                                    String sequenceStr = packetData.optString(ApiKeys.sequence, "1/1");
                                    ShareHelper.debugLog(TAG, "SEQ " + sequenceStr);
                                    sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequenceStr);
                                    // Once the tracker reports that every part of the sequence for
                                    // this packet id has arrived, it is cleared for the next page
                                    // request.
                                    if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        sequenceTracker.resetSequencesWithPacketId();
                                    }
                                    if (adapter != null) {
                                        ArrayList<Investment> investmentArray;
                                        synchronized (NewInvestmentHomeActivity.this) {
                                            // The adapter is given a copy of every investment held
                                            // so far, not just this page, in HashMap iteration
                                            // order rather than arrival order.
                                            investmentArray = new ArrayList(investmentMap.values());
                                        }
                                        adapter.setInvestmentData(investmentArray);
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onReferAdd(String num, long refer) {
        // Without a connection the user gets a toast and no request is sent.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Type 1 sends 2 and type 2 sends 3 as the fourth argument; any other type sends nothing.
        if (investmentType == 1) {
            RequestSender.getComWoReferAdd(0L, 0, num.trim(), 2, refer, investmentType, "");
        } else if (investmentType == 2) {
            RequestSender.getComWoReferAdd(0L, 0, num.trim(), 3, refer, investmentType, "");
        }

    }

    @Override
    public void onBuyClick() {
        NewInvestmentBundleListActivity.start(this, investmentType);
    }

    @Override
    public void onCashBalanceClick() {
        OnlyCashActivity.start(this);
    }

    @Override
    public void onGoldCoinClick() {
        OnlyGoldCoinActivity.start(this);
    }


    @Override
    public void onInvestmentInfoClick() {
        InvestmentInfoActivity.start(this);
    }

    @Override
    public void onOwnInvestmentClick(Investment investment) {
        // A null item is ignored rather than opening the details screen.
        if (investment != null) {
            NewMyInvestmentDetailsActivity.start(this, investment);
        }
    }

    @Override
    public void onOldInvestmentClick() {
        InvestmentHomeActivity.startInvestmentActivity(this, App.getContext().getString(R.string.my_investmet_title), "");
    }

    @Override
    public void onSummeryClick() {
        // Passes an empty button label and a null listener.
        DialogUtils.showDialogWithSingleBtnNoTitle(NewInvestmentHomeActivity.this, App.getContext().getResources().getString(R.string.coming_soon), "", null, true);
    }

    @Override
    public void onPendingInvestmentClick() {
        PendingOrderListByAgentActivity.startActivity(NewInvestmentHomeActivity.this, investmentType);
    }

    @Override
    public void sendMyInvestmentRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            // Clearing the sequences here keeps a half-tracked page from blocking the next attempt
            // once the network is back.
            sequenceTracker.resetSequencesWithPacketId();
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only one page request is in flight at a time; repeated calls do nothing until case 612
        // clears the flag or resetInvestmentList runs.
        if (!investmentRequestSent) {
            investmentRequestSent = true;
            // Asks for 20 items starting at the adapter's current item count, e.g. after 40 loaded
            // items the next request starts at 40. The returned packet id is stored so the reply
            // sequences can be matched to it.
            sequenceTracker.setPacketId(WalletRequestSender.sendAllInvestmentRequest(adapter.getInvestmentListItemCount(), 20, investmentType));
        }
    }

    public void sendServerRequest() {
        // Without a connection nothing is sent and the spinner and timer are not started.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends five requests, then the first investment page through sendMyInvestmentRequest;
        // their replies come back through onReceivedMessage in any order.
        WalletRequestSender.sendWalletInfoRequest();
        WalletRequestSender.getInvestmentDetailsRequest();
        WalletRequests.getCommunityWalletRequest(0);
        WalletRequestSender.getInvestmentInfoRequest(investmentType);
        WalletRequestSender.getPendingInvestmentDetails(investmentType, 0, 5);
        sendMyInvestmentRequest();
        // The reply handlers in this class do not hide the spinner; the 20-second timer hides it,
        // or hideProgressAndStopTimer on destroy.
        progressBar.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_investment_type")) {
                investmentType = intent.getIntExtra("extra_investment_type", 1);
            }
        }
    }

    private void hideProgressAndStopTimer() {
        // Posted to the UI thread so it can be called from any thread; cancel on a timer that is
        // not running has no effect.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
                countDownTimer.cancel();
            }
        });
    }

    private void dismissProgressDialog() {
        try {
            // Null is set only after a successful dismiss, so a dialog that is not showing keeps
            // its reference.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }

    }

    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        // Types other than 1 and 2 get an empty title.
        if (investmentType == 1) {
            titleView.setText(R.string.investment_text);
        } else if (investmentType == 2) {
            titleView.setText(R.string.probashi_ay);
        } else {
            titleView.setText("");
        }
    }

    private void initViews() {
        // These shared objects are created before the adapter and before onResume first calls
        // sendServerRequest, which relies on sequenceTracker, progressBar and countDownTimer being
        // set.
        investmentInfo = new InvestmentQuote();
        sequenceTracker = new SequenceTracker();
        investmentRequestSent = false;
        investmentMap = new HashMap<>();
        recyclerView = findViewById(R.id.recycler_list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = (TextView) findViewById(R.id.noDataView);
        noDataView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(NewInvestmentHomeActivity.this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is only switched on for API level 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        // The activity is passed both as context and as the listener that receives the adapter's
        // click and paging callbacks.
        adapter = new InvestmentHeaderAdapter(this, this, investmentType);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        // Lasts 20 seconds with a tick every 5 seconds; ticks do nothing, and only the finish
        // hides the spinner.
        countDownTimer = new CountDownTimer(20000L, 5000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetInvestmentList();
                sendServerRequest();
                // The pull-to-refresh indicator stops straight away; the progress bar shown by
                // sendServerRequest reports loading instead.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void resetInvestmentList() {
        // A new tracker drops any sequence state left from an earlier page request.
        sequenceTracker = new SequenceTracker();
        investmentRequestSent = false;
        synchronized (this) {
            // Replaced under the same lock that case 612 uses, so a page being parsed on the
            // packet thread does not write into a map that is being swapped.
            investmentMap = new HashMap<>();
        }
        if (adapter != null)
            adapter.removeInvestmentList();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NewInvestmentHomeActivity.class);
        // CLEAR_TOP clears any activities above an existing instance of this screen in the task
        // instead of stacking a second copy; no type extra is sent, so the screen opens with type
        // 1.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    public static void startWithInvestmentType(Context context, int type) {
        Intent intent = new Intent(context, NewInvestmentHomeActivity.class);
        // The extra key must match the one read in readIntentExtras.
        intent.putExtra("extra_investment_type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }
}
