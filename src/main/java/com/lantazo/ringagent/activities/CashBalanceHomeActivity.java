/*
 * Shows the agent's cash balance and runs cash-out through a payment presenter. Each resume sends
 * a balance request, and replies come back as packets to onReceivedMessage. A successful reply
 * with coin type 5 updates the balance text and rebuilds cashoutRequest with the wallet's limits.
 * The cash-out button asks the presenter for methods, and paymentMethods opens a dialog whose send
 * callback checks the amount before asking the presenter to pay. The packet listener is registered
 * in onCreate and removed in onDestroy, and packet and presenter callbacks post their UI work
 * through runOnUiThread.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.AgentBalanceDetailDTO;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.AmountFormatter;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.cashout.PaymentMethodItem;
import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.cashout2.ServerCashOutGateway;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.payment2.PaymentPresenter;
import com.lantazo.wallet.payment2.PaymentView;

import actions.PacketListener;
import actions.PacketQueueProcessor;

import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class CashBalanceHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, PaymentView {
    /**
     * Used as the tag when onReceivedMessage logs a parsing exception.
     */
    public String logTag = CashBalanceHomeActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private TextView balanceView;
    private LinearLayout cashInButton;
    private LinearLayout cashOutButton;
    private RelativeLayout summaryLayout;
    private SwipeRefreshLayout refreshLayout;

    // actions registered with the packet processor and the cash-out gateway
    private int[] actionCodes = {2106, 1097, 541};
    /**
     * Holds the last successful balance reply with coin type 5; while it is null the cash-in
     * button does nothing.
     */
    private AgentBalanceDetailDTO agentBalance;

    /**
     * Built only while this is null, so at most one method dialog exists; the host's dispose
     * callback sets it back to null so a later method list can open a new dialog.
     */
    PaymentMethodDialog paymentDialog;
    private ProgressDialog progressDialog;
    /**
     * Created on the thread that builds the activity; it runs the delayed auto-cancel of the
     * progress dialog, and onDestroy clears its queue.
     */
    private final Handler pdCanceller = new Handler();

    //cashout gateway
    private CashOutGateway paymentModel;
    private PaymentPresenter paymentPresenter;
    /**
     * Stays null until the first balance reply, so the cash-out button and the method dialog do
     * nothing before the balance has loaded.
     */
    private PaymentMethodItem cashoutRequest;

    private void initPresenter() {
        // The gateway gets the same action codes that onCreate registers with the packet
        // processor.
        paymentModel = new ServerCashOutGateway(actionCodes);
        paymentPresenter = new PaymentPresenter(this, paymentModel);
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(App.getContext().getString(R.string.cash_balace));
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        balanceView = (TextView) findViewById(R.id.txt_cash_balance);
        cashInButton = (LinearLayout) findViewById(R.id.btn_cash_in);
        cashOutButton = (LinearLayout) findViewById(R.id.btn_cashout);
        summaryLayout = findViewById(R.id.account_summary_rl);
    }

    /**
     * Needs cashoutRequest to be set, which onClick checks; the method list arrives later through
     * paymentMethods, or failures arrive through onError, not as a return value.
     */
    private void requestCashout() {
        paymentPresenter.requestMethods(cashoutRequest.getType());
    }

    /**
     * Builds the cash-out description from a balance reply; the cast to long drops any fractional
     * part of the total balance, so 150.75 becomes 150.
     */
    private void setupCashWallet(AgentBalanceDetailDTO agentBalance, long maxLmt, long minLmt) {
        cashoutRequest = new PaymentMethodItem();
        cashoutRequest.setName(getString(R.string.security_bn));
        // This type is sent when requesting methods and is stamped on each method before a payment
        // is sent.
        cashoutRequest.setType(3);
        cashoutRequest.setShowDialingCode(true);
        CashWalletInfo cashWallet = new CashWalletInfo();
        cashWallet.setmMyCashBalance((long) agentBalance.getTotalBalance());
        cashWallet.setMinCashLimit(minLmt);
        cashWallet.setmMyCashLimit(maxLmt);
        cashoutRequest.setCashWallet(cashWallet);
    }

    /**
     * Shows a new dialog only when none exists or the current one is hidden, so repeated calls do
     * not stack dialogs.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", "Processing.....", true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(App.getContext().getResources().getDrawable(R.drawable.ringprogress));
            // Cancels whichever dialog progressDialog refers to when it runs, 10,000 ms later, so
            // a request with no reply does not block the screen forever.
            Runnable progressRunnable = new Runnable() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            };
            pdCanceller.postDelayed(progressRunnable, 10000);
        }
    }

    /**
     * With no connection it shows a toast and sends nothing; the reply to a sent request arrives
     * through onReceivedMessage.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        AgentRequests.getCoinBalanceDetails(5);
    }

    private void setListeners() {
        cashInButton.setOnClickListener(this);
        cashOutButton.setOnClickListener(this);
        summaryLayout.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendServerRequest();
                // Stops the refresh spinner right away instead of waiting for the reply.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public static void startCashBalanceHomeActivity(Activity context) {
        context.startActivity(new Intent(context, CashBalanceHomeActivity.class));
    }

    /**
     * Type 0 shows the insufficient-balance text and type 1 fills the limit message with the
     * minimum, then the maximum (for example 100 and 5000); any other type shows an empty message.
     */
    public void insufficientAmount(int type) {
        String message = "";
        switch (type) {
            case 0: {
                message = App.getContext().getResources().getString(R.string.insuff_balance_msg);
                break;
            }
            case 1: {
                // Needs cashoutRequest to be set; the only caller, send, runs only after it has
                // been checked.
                message = String.format(App.getContext().getResources().getString(R.string.min_max_limit_msg),
                        cashoutRequest.getCashWallet().getMinCashLimit(), cashoutRequest.getCashWallet().getmMyCashLimit());
                break;
            }
            default: {
                break;
            }
        }
        insufficientDialog(message);
    }

    public void insufficientDialog(String message) {

        DialogUtils.showDialogWithSingleBtnNoTitle(CashBalanceHomeActivity.this,
                message, App.getContext().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_cash_in:
                // Cash-in opens only after a balance has loaded.
                if (agentBalance != null) {
                    AgentPaymentActivity.startAgentPaymentActivity(this);
                }
                break;

            case R.id.btn_cashout:
                if (cashoutRequest != null) {
                    requestCashout();
                }
                break;
            case R.id.account_summary_rl:
                // Passes the same coin type 5 used for the balance request.
                AgentSummaryActivity.startSummaryActivity(this, 5);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_balance_home);

        // Registered in onCreate, before onResume sends the first request, so the first reply is
        // not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initActionBar();
        initViews();
        setListeners();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        // An exception in any step skips the rest of the cleanup, but super.onDestroy still runs
        // after the catch.
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
            // Removes the pending auto-cancel so it cannot touch the dialog after the activity is
            // gone.
            pdCanceller.removeCallbacksAndMessages(null);
            dismissProgress();
            if (paymentPresenter != null) {
                paymentPresenter.dispose();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onError(final WalletException e) {
        // The error is handled by PaymentErrorTask on the UI thread.
        runOnUiThread(new PaymentErrorTask(this, e));
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    public void onPaymentSuccess() {
        if (paymentDialog != null) {
            paymentDialog.onPaymentSuccess();
            paymentDialog.dismiss();
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject pakData = packet.getJsonObject();
            int action = packet.getAction();
            // A reply without the success key counts as a failure.
            boolean success = pakData.optBoolean(ApiKeys.success, false);

            switch (action) {
                case 2106: {
                    if(success) {
                        AgentBalanceDetailDTO balanceDetail = AgentBalanceDetailDTO.parseAgentBalanceDTO(pakData);
                        // Replies for other coin types are ignored and leave the previous balance
                        // in place.
                        if(balanceDetail.getCoinType() == 5){
                            agentBalance = balanceDetail;
                            // optLong gives 0 for a missing key; with a maximum of 0, send rejects
                            // every amount of 1 or more through the limit check.
                            final long maxLmt = pakData.optLong("maxCshLmt");
                            final long minLmt = pakData.optLong("minCshLmt");
                            // The send callback reads its limits from the current cashoutRequest,
                            // so a reply that arrives while the dialog is open changes the limits
                            // it enforces.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(balanceView!=null){
                                        // trim removes the trailing space left when the currency
                                        // code is empty.
                                        String balance = AmountFormatter.getFormattedAmount(agentBalance.getTotalBalance())+" "+agentBalance.getCurrencyISO();
                                        balanceView.setText(balance.trim());
                                    }
                                    setupCashWallet(agentBalance, maxLmt, minLmt);
                                }
                            });
                        }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    break;
                }

                default:
                    break;
            }

        } catch (Exception ex) {
            // Any exception while parsing the reply is logged and swallowed, so the screen keeps
            // its previous state.
            ShareHelper.printStackTrace(logTag, ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the balance on every resume, so it refreshes after returning from the cash-in
        // or summary screens.
        sendServerRequest();
    }

    @Override
    public void paymentMethods(final ArrayList<CashoutMethod> methods) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // An empty method list means cash-out is not offered, and a toast says so.
                    if (methods.size() > 0) {
                        // A method list that arrives while a dialog is already open is ignored.
                        if (paymentDialog == null && cashoutRequest != null) {
                            paymentDialog = PaymentMethodDialog.getDialog(new PaymentMethodDialog.PaymentActionHost() {
                                @Override
                                public void dispose() {
                                    paymentDialog = null;
                                }

                                @Override
                                public void send(CashoutMethod info) {
                                    // Checks run in order: contact info, amount of at least 1,
                                    // balance, then limits. With min 100, max 5000 and actual
                                    // amount 3000, an amount of 4000 gives insufficientAmount(0),
                                    // 50 gives insufficientAmount(1), and 2000 is sent.
                                    if (TextUtils.isEmpty(info.getMobileNumber()) && TextUtils.isEmpty(info.getEmail())) {
                                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.plz_fill_up_account_info), Toast.LENGTH_SHORT).show();
                                    } else if (info.getAmount() < 1) {
                                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
                                    } else if (cashoutRequest != null && info != null
                                            && paymentPresenter != null
                                            && (info.getAmount() != 0) &&
                                            (info.getAmount() <= 0 || !TextUtils.isEmpty(info.getEmail()) || !TextUtils.isEmpty(info.getMobileNumber()) || !TextUtils.isEmpty(info.getExtraField()))) {
                                        // Once the earlier branches pass, the amount is at least 1
                                        // and an email or mobile number is present, so this branch
                                        // mainly needs cashoutRequest and paymentPresenter to be
                                        // set.
                                        if (info.getActualAmount() < info.getAmount()) {
                                            insufficientAmount(0);
                                        } else if (info.getAmount() < cashoutRequest.getCashWallet().getMinCashLimit() ||
                                                info.getAmount() > cashoutRequest.getCashWallet().getmMyCashLimit()) {
                                            insufficientAmount(1);
                                        } else {
                                            // Stamps the cash-out type from cashoutRequest before
                                            // handing the method to the presenter.
                                            info.setCashoutType(cashoutRequest.getType());
                                            paymentPresenter.sendPaymentRequest(info);
                                        }
                                    }
                                }

                                @Override
                                public AppCompatActivity getActivityContext() {
                                    return CashBalanceHomeActivity.this;
                                }
                            }, methods, cashoutRequest.getCashWallet(), true, cashoutRequest.isShowDialingCode());
                            paymentDialog.show();
                        }
                    } else {
                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.cashout_not_supported), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void showProgress() {
        // The presenter calls this while a request is in progress; showProgressDialog sets the
        // 10-second auto-cancel.
        showProgressDialog();
    }

    @Override
    public void successPayment(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // First hides the progress dialog and tells the open dialog about the success,
                // then shows a message if one was given, and finally onPaymentSuccess notifies the
                // dialog and dismisses it.
                if (paymentDialog != null) {
                    paymentDialog.onPaymentSuccess();
                }

                if (!TextUtils.isEmpty(message)) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(CashBalanceHomeActivity.this,
                            message, App.getContext().getResources().getString(R.string.ok), null, false);
                }
                onPaymentSuccess();
            }
        });
    }

    /**
     * Clearing the field lets showProgressDialog build a fresh dialog next time; any exception
     * from dismissing is ignored.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
