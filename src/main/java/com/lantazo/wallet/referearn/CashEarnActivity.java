/*
 * Shows the user's cash-earning wallet and lets them exchange cash, cash out, open the market, or
 * add a referrer. onCreate registers the activity for the packet actions in actionCodes and builds
 * a PaymentPresenter over a ServerCashOutGateway that uses the same codes. onResume sends the
 * wallet-info and referral-summary requests, and their replies reach onReceivedMessage, which
 * updates the views through runOnUiThread. The parsed wallet state is kept in myCoinInfo, which
 * the button handlers and payment callbacks read. Cash-out runs from the click to requestMethods,
 * then paymentMethods opens a PaymentMethodDialog, whose choice goes to sendPaymentRequest and
 * ends in successPayment or onError.
 */
package com.lantazo.wallet.referearn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletCashExchangeActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.cashout.CashoutTimerDialog;
import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.cashout2.ServerCashOutGateway;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.CoinBalance;
import com.lantazo.wallet.model.MyCoinInfo;
import com.lantazo.wallet.payment2.PaymentPresenter;
import com.lantazo.wallet.payment2.PaymentView;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class CashEarnActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, PaymentView {

    private TextView currencyCashText;
    private TextView totalCashText;
    private LinearLayout exchangeButton;
    private LinearLayout cashOutButton;
    private LinearLayout buyProductButton;
    /**
     * Latest wallet state built from a successful 1026 reply. It stays null until the first such
     * reply arrives, so exchange and cash-out do nothing before then.
     */
    private MyCoinInfo myCoinInfo;
    private PaymentPresenter walletPresenter;
    private CashOutGateway walletRequestSender;
    /**
     * The current progress dialog, or null once dismissProgressDialog has closed it.
     * showProgressDialog creates a new dialog only when none is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null while a payment-method dialog is open. Its dispose callback resets it to null, and
     * paymentMethods won't open a second dialog while it is set.
     */
    private PaymentMethodDialog paymentMethodDialog;
    /**
     * Set from ApiKeys.ADD_PERMITTED on each successful 1041 reply. Together with isReferrerAdded
     * it decides whether referrerLayout is shown.
     */
    private boolean isReferrerRequired = false;
    private RelativeLayout referrerLayout;
    // true while the server allows adding a referrer and none has been set yet
    private boolean isReferrerAdded;
    private Button addReferrerButton;
    private ImageView backButton;
    private TextView actionbarTitle;
    private TextView coinTitle;
    /**
     * The same array registers the packet listener in onCreate, unregisters it in onDestroy, and
     * builds the ServerCashOutGateway, so editing it changes all three together.
     */
    private int[] actionCodes = {1026, 1097, 1098, 1049, 1041};


    /**
     * Reads the OTP state. A value of 2 opens the mobile-verification dialog with request code
     * 1001, a value of 1 opens the OTP dialog with code 1002, and any other value returns true
     * with no dialog. onResume ignores the result, so the wallet requests are sent whichever
     * dialog appears.
     */
    private boolean checkOtpVerified() {
        int otpState = WalletUtils.isOTPVerified();
        ShareHelper.debugLog(CashEarnActivity.class.getName(), "checkOTPVerification == " + otpState);
        if (otpState == 2) {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
            return false;
        } else if (otpState == 1) {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
            return false;
        }
        return true;
    }

    /**
     * Clearing the field after dismiss lets the next showProgressDialog build a fresh dialog. Any
     * exception from dismiss is swallowed.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {}
    }

    /**
     * One gateway instance is stored as walletRequestSender and also passed to the presenter as
     * its transport.
     */
    private void initPresenter() {
        ServerCashOutGateway gateway = new ServerCashOutGateway(actionCodes);
        walletRequestSender = gateway;
        walletPresenter = new PaymentPresenter(this, gateway);
    }

    private void initButtons() {
        totalCashText = findViewById(R.id.total_cash_tv);
        currencyCashText = findViewById(R.id.currency_cash_tv);
        exchangeButton = findViewById(R.id.btn_exchange);
        cashOutButton = findViewById(R.id.btn_cashout);
        buyProductButton = findViewById(R.id.btn_buy_product);

        buyProductButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        cashOutButton.setOnClickListener(this);
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText(R.string.cash_earn_txt);
    }

    private void initReferrerViews() {

        coinTitle = findViewById(R.id.tv_coin_title);
        coinTitle.setText(R.string.cash_earning_txt);

        referrerLayout = findViewById(R.id.referrer_layout);
        addReferrerButton = findViewById(R.id.add_referrer_btn);
        addReferrerButton.setOnClickListener(this);

    }

    /**
     * Calls made while a dialog is already showing do nothing, so repeated showProgress callbacks
     * don't stack dialogs.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "","Processing.....",
                    true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

            // cancel the dialog automatically after 10 seconds
            final ProgressDialog shownDialog = progressDialog;
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.cancel();
                    }
                }
            };

            // A Handler built with no arguments posts to the Looper of the thread that calls this
            // method.
            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 10000);
        }
    }

    /**
     * Leaves the text views unchanged when there is no cash wallet. The balance is a long turned
     * into text by concatenation, so a balance of 1250 shows as "1250".
     */
    private void showWalletInfo(MyCoinInfo coinInfo) {
        if (coinInfo != null && coinInfo.getCashWallet() != null) {
            currencyCashText.setText(coinInfo.getCashWallet().getmMyCashCurr());
            totalCashText.setText(coinInfo.getCashWallet().getmMyCashBalance() + "");
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CashEarnActivity.class));
    }


    /**
     * Exchange needs both myCoinInfo and its cash wallet. Cash-out needs the same, then either
     * opens a chat or shows progress and asks the presenter for methods with argument 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exchange:
                if (myCoinInfo != null) {
                    CashWalletInfo cashWalletInfo = myCoinInfo.getCashWallet();
                    if (cashWalletInfo != null) {
                        WalletCashExchangeActivity.startActivity(this, cashWalletInfo);
                    }
                }
                break;
            case R.id.btn_cashout:
                if (myCoinInfo != null && myCoinInfo.getCashWallet() != null) {

                    // A positive chat-forward id sends cash-out into a chat with that user instead
                    // of requesting payment methods. The id comes from the optional ApiKeys.CHAT_USER
                    // object of the 1026 reply.
                    if (myCoinInfo.getCashWallet().getChatForwardUtid() > 0) {
                        ChatLauncher.startSingleFriendChatActivity(this,
                                myCoinInfo.getCashWallet().getChatForwardUtid(),
                                myCoinInfo.getCashWallet().getChatForwardName(),
                                false, false,
                                UserHelper.getInstance(App.getContext()).getUserTableId(),
                                myCoinInfo.getCashWallet().getChatForwardProfileType());
                    } else {
                        // The dialog opened here is closed by paymentMethods, onError or its own
                        // 10-second timeout.
                        showProgressDialog();
                        walletPresenter.requestMethods(0);
                    }
                }
                break;
            case R.id.btn_buy_product:
                NewMarketHomeActivity.startForMegaSale(this, 0L, false);
                break;
            case R.id.add_referrer_btn:
                AddReferrerActivity.start(this);
                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_earn);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initPresenter();
        initActionBar();
        initReferrerViews();
        // initButtons runs last, so the click handlers are attached only after the presenter they
        // call has been built.
        initButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same registration that onCreate added, so packets for these codes stop
        // reaching this destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        dismissProgressDialog();
        walletPresenter.dispose();
    }

    @Override
    public void onError(final WalletException walletException) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (paymentMethodDialog != null) {
                        paymentMethodDialog.onPaymentSuccess();
                    }
                    if (walletException.getTimer() > 0) {
                        CashoutTimerDialog cashoutTimerDialog = new CashoutTimerDialog(CashEarnActivity.this,
                                walletException.getServerMessage(), walletException.getTimer());
                        cashoutTimerDialog.show();
                    } else {
                        if (walletException != null && walletException.getAction() == 1098) {
                            if (myCoinInfo != null && myCoinInfo.getCashWallet() != null && myCoinInfo.getCashWallet().getChatForwardUtid() > 0) {
                                return;
                            }
                            DialogUtils.showDialogWithSingleBtnNoTitle(CashEarnActivity.this, walletException.getServerMessage(),
                                    getResources().getString(R.string.ok), null, false);

                        } else {
                            Toast.makeText(App.getContext(), walletException.getServerMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception ignored) { }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jObj = packet.getJsonObject();
            int action = packet.getAction();
            // Defaults to false, so a reply with no ApiKeys.SUCCESS_FLAG counts as a failure and
            // changes nothing.
            boolean success = jObj.optBoolean(ApiKeys.SUCCESS_FLAG, false);
            switch (action) {
                case 1026:
                    if (jObj.optBoolean(ApiKeys.SUCCESS_FLAG)) {
                        // Every successful reply replaces the previous info. A reply with no
                        // ApiKeys.CASH_LIST entries leaves no cash wallet, so exchange and cash-out stop
                        // responding.
                        final MyCoinInfo coinInfo = new MyCoinInfo();
                        coinInfo.setmCoinConversionMinVal(jObj.optLong(ApiKeys.CONVERSION_MIN_VALUE));
                        JSONObject cObj = jObj.getJSONObject(ApiKeys.INFORMATION);

                        CoinBalance coinBalance = new CoinBalance();
                        coinBalance.setmMyCoinAmount(cObj.optLong(ApiKeys.KEY_MY_COIN));
                        coinBalance.setmGiftCoinAmount(cObj.optLong(ApiKeys.KEY_GIFT_COIN));
                        coinBalance.setmTotalCoinAmount(cObj.optLong(ApiKeys.KEY_TOTAL_COIN));
                        coinBalance.setmCashOutLimit(cObj.optLong(ApiKeys.CASH_OUT_LIMIT_KEY));
                        coinBalance.setmCashOutState(cObj.optInt(ApiKeys.CHARGE_RATE));
                        coinBalance.setTransferCharge(jObj.optDouble(ApiKeys.KEY_TRANSFER_CHARGE, 0.0));
                        coinInfo.setWalletInfo(coinBalance);

                        // "banner" is required on every successful reply. Its "cash" object is
                        // read only when ApiKeys.CASH_LIST has entries.
                        JSONObject bannerObj = jObj.getJSONObject("banner");
                        if (jObj.has(ApiKeys.CASH_LIST) && jObj.getJSONArray(ApiKeys.CASH_LIST).length() > 0) {
                            JSONObject cjObj = bannerObj.getJSONObject("cash");

                            // Only the first ApiKeys.CASH_LIST entry is used.
                            JSONObject walletCashJObj = jObj.getJSONArray(ApiKeys.CASH_LIST).getJSONObject(0);
                            CashWalletInfo cashWalletInfo = new CashWalletInfo();
                            cashWalletInfo.setmMyCashBalance(walletCashJObj.optLong(ApiKeys.KEY_BALANCE));
                            cashWalletInfo.setmMyCashLimit(walletCashJObj.optLong(ApiKeys.KEY_CASH_OUT_LIMIT));
                            cashWalletInfo.setMinCashLimit(walletCashJObj.optLong(ApiKeys.MIN_CASH_OUT_LIMIT));
                            cashWalletInfo.setmMyCashCurr(walletCashJObj.optString(ApiKeys.KEY_CURRENCY));
                            cashWalletInfo.setHeaderImageUrl(cjObj.optString("img"));
                            cashWalletInfo.setHeaderText(cjObj.optString("header"));
                            cashWalletInfo.setHeaderBody(cjObj.optString("body"));
                            // Without ApiKeys.CHAT_USER, no chat-forward fields are set on the wallet.
                            if (jObj.has(ApiKeys.CHAT_USER)) {
                                JSONObject cObject = jObj.getJSONObject(ApiKeys.CHAT_USER);
                                cashWalletInfo.setChatForwardUtid(cObject.optLong("utId"));
                                cashWalletInfo.setChatForwardName(cObject.optString("nm"));
                                cashWalletInfo.setChatForwardProfileType(cObject.optInt("pType"));
                            }
                            coinInfo.setCashWallet(cashWalletInfo);
                        }

                        // The field is assigned before the UI post, so click handlers can see the
                        // new wallet slightly before the text views change.
                        myCoinInfo = coinInfo;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showWalletInfo(coinInfo);

                            }
                        });

                    }

                    break;
                case 1041:
                    if (success) {
                        // Starts as "may add"; the status check below turns it off when a referrer
                        // is already set.
                        isReferrerAdded = true;
                        isReferrerRequired = jObj.optBoolean(ApiKeys.ADD_PERMITTED, false);
                        // The way value is stored as 0 when the reply omits ApiKeys.KEY_REFERRAL_WAY.
                        PrefsManager.putInt("prefRefWay", jObj.optInt(ApiKeys.KEY_REFERRAL_WAY, 0));
                        PrefsManager.putString("prefEditTextReferHint",jObj.optString("referFieldHintMsg"));
                        JSONObject jsonObject = null;
                        if (jObj.has(ApiKeys.MY_REFERRAL_STATUS)) {
                            jsonObject = jObj.getJSONObject(ApiKeys.MY_REFERRAL_STATUS);
                        }
                        // a referrer is already set
                        if (jsonObject != null && jsonObject.optLong(ApiKeys.REFERENCE_ID) != 0) {
                            isReferrerAdded = false;
                            PrefsManager.putBoolean("prefHaveAddedReferrer", true);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Hiding first and then showing on one condition lets each reply
                                // fully decide visibility. ADD_PERMITTED true with REFERENCE_ID 0,
                                // or with no status object, shows the layout. A REFERENCE_ID of
                                // 42, or ADD_PERMITTED false, hides it. A failed 1041 reply leaves
                                // the layout as it was.
                                referrerLayout.setVisibility(View.GONE);
                                if (isReferrerAdded && isReferrerRequired) {
                                    referrerLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(CashEarnActivity.class.getName(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        checkOtpVerified();
        requestWalletInfo();
    }

    @Override
    public void paymentMethods(final ArrayList<CashoutMethod> methods) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                if (methods.size() > 0) {
                    if (paymentMethodDialog == null) {
                        if (myCoinInfo == null) return;
                        paymentMethodDialog = PaymentMethodDialog.getDialog(new PaymentMethodDialog.PaymentActionHost() {
                            @Override
                            public void send(CashoutMethod method) {
                                method.setCashoutType(0);
                                walletPresenter.sendPaymentRequest(method);
                            }

                            @Override
                            public Activity getActivityContext() {
                                return CashEarnActivity.this;
                            }

                            @Override
                            public void dispose() {
                                paymentMethodDialog = null;
                            }
                        }, methods, myCoinInfo.getCashWallet(), false);

                        paymentMethodDialog.show();
                    }
                } else {
                    Toast.makeText(App.getContext(), getResources().getString(R.string.cashout_not_supported),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When offline, only a toast is shown and neither request goes out. When online, the two
     * requests are sent back to back and their replies arrive through onReceivedMessage.
     */
    void requestWalletInfo() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(App.getContext(), R.string.check_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        WalletRequests.sendWalletInfoRequest();
        WalletRequests.sendMyReferralNetworkSummaryRequest();
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void successPayment(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (paymentMethodDialog != null) {
                        paymentMethodDialog.onPaymentSuccess();
                    }

                    if (myCoinInfo != null && myCoinInfo.getCashWallet() != null && myCoinInfo.getCashWallet().getChatForwardUtid() > 0) {
                        return;
                    }

                    if (!TextUtils.isEmpty(message)) {
                        DialogUtils.showDialogWithSingleBtnNoTitle(CashEarnActivity.this, message,
                                getResources().getString(R.string.ok), null, false);
                    }

                }
            });
        } catch (Exception ignored) {

        }
    }
}
