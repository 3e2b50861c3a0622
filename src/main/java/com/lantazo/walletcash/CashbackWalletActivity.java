/*
 * Shows the cashback wallet screen. It registers for three packet actions on creation, asks for
 * wallet info on each resume and on pull-to-refresh, and draws the action-3030 reply into balance
 * labels and an optional HTML info card. The cashout button opens a progress dialog and asks a
 * PaymentPresenter for cashout methods; that presenter is built with this activity as its view.
 * Its PaymentView callbacks open a PaymentMethodDialog, show success text or report errors. The
 * parsed info sits in the walletInfo field, which the display, the method dialog and the success
 * and error paths all read, and packet and presenter callbacks move to the UI thread before
 * touching views.
 */
package com.lantazo.walletcash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.cashout.CashoutTimerDialog;
import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.cashout2.ServerCashOutGateway;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.payment2.PaymentPresenter;
import com.lantazo.wallet.payment2.PaymentView;
import com.lantazo.wallet.request.WalletRequests;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONObject;

public class CashbackWalletActivity extends LocalizedActivity implements View.OnClickListener, PaymentView,PacketListener {
    private static final String TAG = CashbackWalletActivity.class.getSimpleName();

    private TextView  totalMatureCashView, currencyMatureCashView, currencyLockedCashView, totalLockedCashView, totalBalanceView,cashoutButton;
    private CardView continueShoppingCard, webCard;
    private ImageView backIcon;
    private TextView titleView;
    private RelativeLayout accountSummaryLayout;
    private SwipeRefreshLayout swipeRefresh;
    private WebView infoWebView;
    private FloatingActionButton addButton;
    private PaymentMethodDialog paymentDialog;
    private PaymentPresenter presenter;
    private CashOutGateway cashOutGateway;
    private ProgressDialog progressDialog;
    /**
     * Built together with the activity, so its delayed runnables run on the thread that created
     * it; onDestroy drops every one still pending.
     */
    private final Handler pdCanceller = new Handler();
    /**
     * The same array is used to register the packet listener in onCreate, to remove it in
     * onDestroy and to build the cashout gateway, so editing it changes all three.
     */
    private int[] actionIds = new int[]{3030, 1097, 1098};
    /**
     * Stays null until a successful 3030 reply is parsed; while null, paymentMethods opens no
     * dialog, and the success and 1098 error paths behave as if there were no chat forward id.
     */
    private CashWalletInfo walletInfo = null;

    /**
     * Maps WalletUtils.isOTPVerified() to a prompt: 2 opens the mobile verification dialog with
     * code 1001, 1 opens the OTP dialog with code 1002, and both return false; any other value
     * returns true with no dialog.
     */
    private boolean checkOtpVerified() {
        int verificationStatus = WalletUtils.isOTPVerified();
        ShareHelper.debugLog(TAG, "checkOTPVerification == " + verificationStatus);
        if (verificationStatus == 2) {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
            return false;
        } else if (verificationStatus == 1) {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clearing the field after dismissing lets the next showProgressDialog build a fresh dialog;
     * any exception thrown while dismissing is swallowed.
     */
    private void hideProgressBar() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The presenter and the cashOutGateway field share one gateway built from actionIds. The
     * presenter only exists once onCreate has run, which is before any click can reach onClick.
     */
    private void initPresenter() {
        ServerCashOutGateway gateway = new ServerCashOutGateway(actionIds);
        cashOutGateway = gateway;
        presenter = new PaymentPresenter(this, gateway);
    }

    private void initActionBar()
    {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.cash_wallet);
    }

    private void initViews() {

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        addButton = findViewById(R.id.btn_add);
        totalMatureCashView = findViewById(R.id.total_mature_cash_tv_cashback);
        currencyMatureCashView = findViewById(R.id.currency_mature_cash_tv_cashback);
        continueShoppingCard = findViewById(R.id.card_continue_shopping);
        accountSummaryLayout = findViewById(R.id.account_summary_rl);
        accountSummaryLayout.setOnClickListener(this);


        webCard = findViewById(R.id.card_view_web);
        // Stays hidden until displayWalletInfo finds a non-empty info message.
        webCard.setVisibility(View.GONE);

        currencyLockedCashView = findViewById(R.id.currency_locked_cash_tv_cashback);
        totalLockedCashView = findViewById(R.id.total_locked_cash_tv_cashback);

        totalBalanceView = findViewById(R.id.txt_total_cash_balance);
        cashoutButton = findViewById(R.id.cashout_btn);
        cashoutButton.setOnClickListener(this);


        infoWebView = findViewById(R.id.webview_info);
        infoWebView.setBackgroundColor(Color.TRANSPARENT);
        infoWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        infoWebView.getSettings().setLoadsImagesAutomatically(true);
        infoWebView.setVisibility(View.GONE);
        android.webkit.WebSettings webSetting = infoWebView.getSettings();
        // JavaScript is enabled for the server-supplied HTML that displayWalletInfo loads into
        // this view.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setTextSize(WebSettings.TextSize.SMALLER);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);

        continueShoppingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashbackWalletActivity.this.finish();
            }
        });
        // Sends a new wallet request and stops the spinner at once. The new figures come later
        // through onReceivedMessage; when offline, only a toast appears.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendServerRequest();
                swipeRefresh.setRefreshing(false);
            }
        });

        // The add button opens the coupon list screen; this activity stays open under it.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponListActivity.start(CashbackWalletActivity.this);
            }
        });

    }

    /**
     * A dialog opens only when none is showing, so repeated taps neither stack dialogs nor add
     * extra timers. The dialog is built non-cancelable and ignores outside touches, so only
     * hideProgressBar, the 10000 ms timeout below or onDestroy removes it.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", "Processing.....", true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

            // Cancel the dialog if it is still showing after ten seconds
            final ProgressDialog shownDialog = progressDialog;
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Fires ten seconds later and cancels only the dialog shown here, not one
                    // opened since.
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.cancel();
                    }
                }
            };

            pdCanceller.postDelayed(progressRunnable, 10000);
        }
    }

    /**
     * A null argument leaves every view unchanged. The matured and locked balances are shown as
     * plain numbers and the currency fills its own two labels. The total label joins currency and
     * balance with a space: currency EUR with balance 250 gives "EUR 250".
     */
    private void displayWalletInfo(CashWalletInfo cashWalletInfo)
    {
        if (cashWalletInfo == null) {
            return;
        }

        totalMatureCashView.setText(cashWalletInfo.getCashBackMaturedBalance()+"");
        totalLockedCashView.setText(cashWalletInfo.getLockedBalace()+"") ;
        currencyMatureCashView.setText(cashWalletInfo.getmMyCashCurr()+"");
        currencyLockedCashView.setText(cashWalletInfo.getmMyCashCurr());

        long totalBalance = cashWalletInfo.getmMyCashBalance();
        totalBalanceView.setText(cashWalletInfo.getmMyCashCurr()+" "+totalBalance);

        // A non-empty message shows both the card and the web view with the HTML. Otherwise both
        // are hidden again, so an earlier message disappears once a reply carries none.
        if (!TextUtils.isEmpty(cashWalletInfo.getInfoMsg())) {
            webCard.setVisibility(View.VISIBLE);
            infoWebView.loadData(cashWalletInfo.getInfoMsg(), "text/html; charset=utf-8", null);
            infoWebView.setVisibility(View.VISIBLE);
        }
        else {
            infoWebView.setVisibility(View.GONE);
            webCard.setVisibility(View.GONE);
        }
    }

    /**
     * When offline, a toast is shown and nothing is sent. The screen only changes when a
     * successful action-3030 packet reaches onReceivedMessage.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequests.sendCashBackWalletInfoRequest();
    }

    public static void start(Context context){
        Intent intent = new Intent(context,CashbackWalletActivity.class);
        context.startActivity(intent);
    }

    /**
     * Cashout shows the progress dialog before asking the presenter for methods with argument 0.
     * The dialog is later cleared by hideProgressBar in onError or successPayment, by its
     * ten-second timeout, or on destroy. The account summary row opens CashSummaryActvity.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.actionbar_back_selectionIV){
            this.finish();
        }else if(id == R.id.cashout_btn){
            showProgressDialog();
            presenter.requestMethods(0);
        }else if(id == R.id.account_summary_rl){
            startActivity(new Intent(this, CashSummaryActvity.class));
        }
    }

    /**
     * The listener registered here is removed in onDestroy using the same array. The first wallet
     * request is sent from onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback_wallet);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        initViews();
        initPresenter();
    }

    /**
     * Pending timeout runnables are removed before the dialog is dismissed, so none runs once the
     * activity is gone. The packet listener is then removed so later packets no longer reach this
     * instance.
     */
    @Override
    public void onDestroy() {
        pdCanceller.removeCallbacksAndMessages(null);
        hideProgressBar();
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    /**
     * Runs on the UI thread after hiding the progress dialog and notifying any open method dialog.
     * A positive timer takes priority and shows a CashoutTimerDialog with the server message.
     * Otherwise an action-1098 error shows a single-button dialog only when no wallet info is
     * loaded or its chat forward id is at most 0, and stays silent in other cases. Every other
     * error becomes a long toast. Exceptions from posting are swallowed.
     */
    @Override
    public void onError(final WalletException error) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();

                    if(paymentDialog != null){
                        paymentDialog.onPaymentSuccess();
                    }

                    if(error.getTimer() > 0){
                        CashoutTimerDialog dia = new CashoutTimerDialog(CashbackWalletActivity.this,error.getServerMessage(), error.getTimer());
                        dia.show();
                    }else if(error!= null && error.getAction() == 1098){
                        if (walletInfo == null || walletInfo.getChatForwardUtid() <= 0) {
                            String okString = getResources().getString(R.string.ok);

                            DialogUtils.showDialogWithSingleBtnNoTitle(CashbackWalletActivity.this,
                                    error.getServerMessage(),
                                    okString,
                                    null,
                                    false);
                        }
                    }else{
                        Toast.makeText(App.getContext(), error.getServerMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception ignored) {

        }
    }

    /**
     * Only successful 3030 packets are handled; other registered actions and failed replies fall
     * through. The first entry of the wallet list fills a new CashWalletInfo, and optLong and
     * optString read missing keys as 0 or an empty string. A missing or empty list sets every
     * amount to 0. Parse errors are logged, and no display update is posted for them.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jSonOb = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = jSonOb.optBoolean(ApiKeys.SUCCESS, false);
            if (action == 3030 && isSuccess) {


                final CashWalletInfo walletInfo = new CashWalletInfo();
                this.walletInfo = walletInfo;
                if (jSonOb.has(ApiKeys.WALLET_LIST) && jSonOb.getJSONArray(ApiKeys.WALLET_LIST).length() > 0) {
                    JSONObject data = jSonOb.getJSONArray(ApiKeys.WALLET_LIST).getJSONObject(0);
                    walletInfo.setmMyCashBalance(data.optLong(ApiKeys.CASH_BALANCE));
                    walletInfo.setmMyCashLimit(data.optLong(ApiKeys.CASH_LIMIT));
                    walletInfo.setMinCashLimit(data.optLong(ApiKeys.MIN_CASH_LIMIT));
                    walletInfo.setmMyCashCurr(data.optString(ApiKeys.CURRENCY));
                    walletInfo.setLockedBalace(data.optLong(ApiKeys.LOCKED_BALANCE));
                    walletInfo.setCashBackMaturedBalance(data.optLong(ApiKeys.MATURED_BALANCE));
                }
                else {
                    walletInfo.setmMyCashBalance(0);
                    walletInfo.setmMyCashLimit(0);
                    walletInfo.setMinCashLimit(0);
                    walletInfo.setmMyCashCurr("");
                    walletInfo.setLockedBalace(0);
                    walletInfo.setCashBackMaturedBalance(0);
                }
                walletInfo.setInfoMsg(jSonOb.optString(ApiKeys.INFO_MESSAGE));
                // The runnable reads the field, not the local, so it shows whichever info was
                // stored last by the time it runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayWalletInfo(CashbackWalletActivity.this.walletInfo);
                    }
                });
            }

        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    /**
     * Each resume prompts for mobile or OTP verification when needed and then asks for fresh
     * wallet info. The request goes out whatever checkOtpVerified returns.
     */
    @Override
    protected void onResume() {

        super.onResume();
        checkOtpVerified();
        sendServerRequest();
    }



    /**
     * An empty list only shows a toast saying cashout isn't supported. A non-empty list opens a
     * PaymentMethodDialog only when none is open and wallet info has loaded; otherwise nothing
     * visible happens.
     */
    @Override
    public void paymentMethods(final ArrayList<CashoutMethod> methods) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.errorLog(TAG, "sam Payment method come..: "+methods.size());
                if (methods.size() > 0) {
                    if (paymentDialog == null && walletInfo != null) {
                        paymentDialog = PaymentMethodDialog.getDialog(new PaymentMethodDialog.PaymentActionHost() {
                            @Override
                            public void dispose() {
                                paymentDialog = null;
                            }

                            @Override
                            public Activity getActivityContext() {
                                return CashbackWalletActivity.this;
                            }

                            @Override
                            public void send(CashoutMethod method) {
                                // Each chosen method is marked with cashout type 0 before the
                                // presenter sends it, overwriting any type it already had.
                                method.setCashoutType(0);
                                presenter.sendPaymentRequest(method);
                            }
                        }, methods, walletInfo, false);
                        paymentDialog.show();
                    }
                }else{
                    Toast.makeText(App.getContext(), getResources().getString(R.string.cashout_not_supported), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Left empty: local data callbacks change nothing on this screen.
     */
    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * Goes through showProgressDialog, whose showing check stops a second dialog from stacking on
     * the one the cashout click already opened.
     */
    @Override
    public void showProgress() {
        showProgressDialog();
    }

    /**
     * On the UI thread, hides the progress dialog and notifies any open method dialog. It then
     * shows the message in a single-button dialog only when the message is non-empty and either no
     * wallet info is loaded or its chat forward id is at most 0. Exceptions from posting are
     * swallowed.
     */
    @Override
    public void successPayment(final String message) {

        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();

                    if(paymentDialog != null){
                        paymentDialog.onPaymentSuccess();
                    }
                    if (walletInfo == null || walletInfo.getChatForwardUtid() <= 0) {
                        if (!TextUtils.isEmpty(message)) {
                            String okString = getResources().getString(R.string.ok);
                            DialogUtils.showDialogWithSingleBtnNoTitle(CashbackWalletActivity.this,
                                    message,
                                    okString,
                                    null,
                                    false);
                        }
                    }
                }
            });


        }catch (Exception e){

        }
    }
}
