/*
 * Runs the screen where a user buys an investment passed in through the launching intent, paying
 * through a chosen payment method. onCreate registers for three server actions, reads the
 * investment, and builds the action bar and payment views. A PaymentMethodsFragment is picked by
 * investment type. It reads the amount from a read-only field through TotalAmountSource and
 * reports success to PaymentResultListener. A pick in the adapter goes through a confirmation
 * dialog, then handleGatewaySelection, then sendBuyRequest. Agent picks return through
 * onActivityResult. Server replies reach onReceivedMessage, whose handlers post UI work with
 * runOnUiThread, and onResume rechecks phone verification and shows a spinner until the payment
 * method list arrives.
 */
package com.lantazo.investmentnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lantazo.baseclasses.Profile;
import com.lantazo.investmentnew.model.InvestmentItem;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.monetization.adapters.PaymentMethodAdapter;
import com.lantazo.ring.monetization.listener.PaymentMethodListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyNewInvestmentActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    public String logTag = "BuyNewInvestmentActivity";
    private ImageView backButton;
    public TextView titleView;
    private ImageView moreOptionIcon;
    private ImageView searchIcon;
    private TextView unitLabel;
    private RelativeLayout paymentMethodContainer;
    private EditText amountInput;
    private ProgressBar progressBar;

    /**
     * The same array is passed to addActionReceiveListener in onCreate and
     * removeActionReceiveListener in onDestroy, and each code has a case in onReceivedMessage.
     * Keep all three in step when adding or removing a code.
     */
    private int[] actionCodes = new int[]{528, 530, 1067};

    private PaymentMethodAdapter paymentMethodAdapter;
    private PaymentMethodsFragment paymentFragment;
    private InvestmentItem investment;
    /**
     * Stays 0 when no investment was passed in. It is otherwise copied from the investment in
     * setupPaymentViews and handed to the payment fragment.
     */
    private int investmentId = 0;
    /**
     * Built in setupPaymentViews, started by showLoading and stopped by stopLoading. It bounds how
     * long the spinner can stay on screen.
     */
    private CountDownTimer timeoutTimer;

    /**
     * Hides the spinner, then calls onFinish directly, which hides it again, before cancelling the
     * timer. Any exception is swallowed, so a call from onDestroy before the views were set up
     * does not propagate.
     */
    private void stopLoading() {
        try {
            progressBar.setVisibility(View.GONE);
            if (timeoutTimer != null) {
                timeoutTimer.onFinish();
                timeoutTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Leaves investment null when there is no intent, the extra is absent or the cast fails. The
     * extra key must match the one written by startBuyInvestmentActivity.
     */
    private void loadIntentData() {

        if (getIntent() != null) {
            try {
                if (getIntent().hasExtra("extraInvestmentListDTO")) {
                    investment = (InvestmentItem) getIntent().getSerializableExtra("extraInvestmentListDTO");

                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * commitAllowingStateLoss lets the commit run even after the activity state was saved. The
     * transaction may then be lost if the activity is restored.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces any fragment in the frame, such as one restored after a recreation.
        ft.replace(R.id.content_frame, fragment);
        ft.commitAllowingStateLoss();
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.payment_methods));
        moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setVisibility(View.INVISIBLE);
        searchIcon = findViewById(R.id.walletSearchIconIV);
        searchIcon.setVisibility(View.GONE);
    }

    /**
     * Must run after loadIntentData, because it reads investment to fill the amount, the unit
     * label and the fragment choice.
     */
    private void setupPaymentViews() {
        unitLabel = findViewById(R.id.unit_txt);
        paymentMethodContainer = (RelativeLayout) findViewById(R.id.relative_payment_method_container);
        paymentMethodContainer.setVisibility(View.GONE);
        amountInput = (EditText) findViewById(R.id.edt_txt_buy_amount);
        new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        paymentMethodAdapter = new PaymentMethodAdapter(BuyNewInvestmentActivity.this);
        paymentMethodAdapter.setShowConfimationDialogLater(true);
        paymentMethodAdapter.addCallBackListener(new PaymentMethodListener() {
            @Override
            public void onPaymentMethodSelected(final PaymentGateway gateway) {
                if (gateway != null) {
                    if (investment != null) {
                        if (amountInput.getText().toString().trim().equalsIgnoreCase("")) {
                            amountInput.setError(getResources().getString(R.string.required_txt));
                            Toast.makeText(App.getContext(), getResources().getString(R.string.enter_amount_msg), Toast.LENGTH_SHORT).show();
                            return;

                        } else {
                            int giftVolume = Integer.parseInt(amountInput.getText().toString().trim());
                            if (giftVolume <= 0) {
                                amountInput.setError(getResources().getString(R.string.invalid_amount));
                                return;
                            } else {
                                amountInput.setError(null);
                                DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener() {
                                    @Override
                                    public void onLeftButtonClick(View v) {

                                    }

                                    @Override
                                    public void onRightButtonClick(View v) {
                                        handleGatewaySelection(gateway);
                                    }
                                };
                                DialogUtils.showDialogWithDoubleBtn(BuyNewInvestmentActivity.this,
                                        getResources().getString(R.string.buy_confirmation),
                                        getResources().getString(R.string.buy_investment_confirmation_msg,
                                                amountInput.getText().toString().trim(),
                                                gateway.getGatewayName()),
                                        getResources().getString(R.string.cancel),
                                        App.getContext().getResources().getString(R.string.yes),
                                        listener,
                                        true).show();
                                amountInput.setError(null);

                            }
                        }
                    }
                }
            }
        });
        // The amount is preset to the investment's unit count and made non-focusable, so the user
        // cannot edit it. Every later check tests this value, so a unit count of 0 always yields
        // the invalid-amount error.
        amountInput.setText(investment.getUnitCount() + "");
        amountInput.setClickable(false);
        amountInput.setFocusable(false);
        progressBar = (ProgressBar) findViewById(com.facebook.ads.R.id.progressBar);
        // The timer lasts 15 seconds and ticks every 5 seconds. On a tick with no connection it
        // hides the spinner and cancels itself, so onFinish is skipped. Otherwise onFinish hides
        // the spinner after 15 seconds.
        timeoutTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };
        investmentId = investment != null ? investment.getId() : 0;
        if (investment != null) {
            // Type 1 shows the generic unit label and pays for SOCIAL_INVESTMENT. Type 2 shows the
            // investment's currency and pays for NRB_INVESTMENT. Any other type, or a null
            // investment, leaves paymentFragment null, so no fragment is added.
            if (investment.getInvstmntTyp() == 1) {
                unitLabel.setText(App.getContext().getString(R.string.unit_txt));
                paymentFragment = PaymentMethodsFragment.createInstance(investmentId, PaymentPurpose.SOCIAL_INVESTMENT, WalletUtils.PaymentType.ANY_PRODUCT_PAYMENT, TransactionType.MAKE_ANY_INVESTMENT, 0, "", 1, false);
            } else if (investment.getInvstmntTyp() == 2) {
                unitLabel.setText(investment.getCurrency());
                paymentFragment = PaymentMethodsFragment.createInstance(investmentId, PaymentPurpose.NRB_INVESTMENT, WalletUtils.PaymentType.ANY_PRODUCT_PAYMENT, TransactionType.MAKE_ANY_INVESTMENT, 0, "", 1, false);

            }
        }
        if (paymentFragment != null) {
            paymentFragment.setPaymentCompleteListenter(new PaymentResultListener());
            // Uses the same checks as the adapter callback but returns 0 for a blank or
            // non-positive amount. Otherwise it returns the parsed integer widened to double, so
            // "5" gives 5.0.
            paymentFragment.setFetchTotalAmount(new PaymentMethodsFragment.TotalAmountSource() {
                @Override
                public double fetchAmount() {

                    if (amountInput.getText().toString().trim().equalsIgnoreCase("")) {
                        amountInput.setError(getResources().getString(R.string.required_txt));
                        Toast.makeText(App.getContext(), getResources().getString(R.string.enter_amount_msg), Toast.LENGTH_SHORT).show();
                        return 0;

                    } else {
                        int giftVolume = Integer.parseInt(amountInput.getText().toString().trim());
                        if (giftVolume <= 0) {
                            amountInput.setError(getResources().getString(R.string.invalid_amount));
                            return 0;
                        } else {
                            amountInput.setError(null);
                            return Integer.parseInt(amountInput.getText().toString().trim());
                        }
                    }

                }
            });
            addFragment(paymentFragment);
        }

    }

    /**
     * Sends nothing and shows a toast when offline, and sends nothing for a null gateway. The
     * investment type picks the purpose name, and types other than 1 and 2 send nothing. agentId
     * is 0 except on the agent path from onActivityResult.
     */
    private void sendBuyRequest(PaymentGateway gateway, int amount, long agentId) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (gateway != null) {
            if (investment.getInvstmntTyp() == 1) {
                WalletRequests.sendBuyAnyProducts(investment.getId(), gateway.getGatewayType(), TransactionType.MAKE_ANY_INVESTMENT.getValue(), PaymentPurpose.SOCIAL_INVESTMENT.name(), null, 0, agentId);
            } else if (investment.getInvstmntTyp() == 2) {
                WalletRequests.sendBuyAnyProducts(investment.getId(), gateway.getGatewayType(), TransactionType.MAKE_ANY_INVESTMENT.getValue(), PaymentPurpose.NRB_INVESTMENT.name(), null, 0, agentId);

            }
        }
    }

    /**
     * A verification state of 2 opens the mobile verification dialog with request code 1001. A
     * state of 1 opens the OTP dialog with code 1002, and both return false. Any other value
     * counts as verified. The dialogs' results come back to onActivityResult, which may close the
     * screen.
     */
    private boolean checkOtpVerified() {
        int otpType = WalletUtils.isOTPVerified();

        ShareHelper.debugLog(logTag, "checkOTPVerification == " + otpType);

        if (otpType == 2) {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);

            return false;

        } else if (otpType == 1) {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);

            return false;
        } else {
            return true;
        }
    }

    /**
     * On success, switches to the UI thread, opens the purchase result screen and finishes this
     * one. Failures are ignored, so the user stays on this screen.
     */
    private class PaymentResultListener implements PaymentCompleteListener {
        @Override
        public void onSuccess(PaymentResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InvestmenrPurchaseResultActivity.start(BuyNewInvestmentActivity.this);
                    BuyNewInvestmentActivity.this.finish();
                }
            });
        }

        @Override
        public void onFailure(WalletException error) {

        }
    }

    /**
     * Shows the spinner and starts the timeout only while the payment method container is hidden.
     * Once a successful 1067 reply makes it visible, later resumes show no spinner. When offline
     * it only shows a toast.
     */
    private void showLoading() {
        if (!NetworkUtils.isConnectedToInternet(BuyNewInvestmentActivity.this)) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        } else if (paymentMethodContainer.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            timeoutTimer.start();
        }
    }

    /**
     * Maps the gateway's numeric type to the payment model enum. Every case, including the three
     * named ones, falls through to default, so all gateways send the buy request with agentId 0.
     * The amount is parsed again from the field.
     */
    private void handleGatewaySelection(PaymentGateway gateway) {
        com.lantazo.wallet.payment.model.PaymentGateway selectedMethod = com.lantazo.wallet.payment.model.PaymentGateway.valueOf(gateway.getGatewayType());
        if (selectedMethod != null) {
            switch (selectedMethod) {
                case SSL_WIRELESS_BANGLADESH:
                case BANK_ACCOUNT:
                case BKASH:
                default:
                    sendBuyRequest(gateway, Integer.valueOf(amountInput.getText().toString().trim()), 0);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of stacking a new one.
     * The extra key must match loadIntentData.
     */
    public static void startBuyInvestmentActivity(Activity activity, InvestmentItem investmentItem) {
        Intent intent = new Intent(activity, BuyNewInvestmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extraInvestmentListDTO", investmentItem);

        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);

    }

    /**
     * Request 13 returns a selected agent. It builds a gateway typed AGENT and sends the buy
     * request with the agent's user table id. For 1001 and 1002, a result of OK with the verified
     * flag false closes the screen, as does a cancelled result. An OK without data leaves the
     * screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, "coin fragment onActivityResult -- " + requestCode + " res " + resultCode);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 13:
                    Profile agent = (Profile) data.getSerializableExtra(AgentSelectionActivity.EXTRA_SELECTED_AGENT);
                    if (agent != null) {
                        ShareHelper.debugLog(logTag, "selected agent id " + agent.getUserTableId());
                        PaymentGateway g = new PaymentGateway();
                        g.setGatewayType((com.lantazo.wallet.payment.model.PaymentGateway.AGENT.getValue()));
                        sendBuyRequest(g, Integer.valueOf(amountInput.getText().toString().trim()), agent.getUserTableId());
                    }
                    break;
                case 1001:
                case 1002:
                    if (data != null) {
                        boolean isVerified = data.getBooleanExtra("returnISVerified", false);
                        ShareHelper.debugLog(logTag, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVerified);
                        if (!isVerified) {
                            finish();
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1001:
                case 1002:
                    finish();
                    break;
            }
        }

    }

    /**
     * Only the action bar back button is handled, and it closes the screen. Other ids fall to
     * default.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.actionbar_back_selectionIV:
                    finish();
                    break;

                default:
                    break;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Order matters here: the packet listener is registered first, and loadIntentData must precede
     * setupPaymentViews, which reads investment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_investment);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        loadIntentData();
        initActionBar();
        setupPaymentViews();
    }

    /**
     * stopLoading cancels the timer so it cannot touch the spinner after destruction. The listener
     * is removed so this activity stops receiving packets.
     */
    @Override
    protected void onDestroy() {
        stopLoading();
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Dispatches on the packet's action code. Any exception from the dispatch is logged rather
     * than thrown back to the caller.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {

            int action = packet.getAction();
            final JSONObject json = packet.getJsonObject();

            switch (action) {
                // Brings this activity to the front. If the reply has "sucs" true, it opens the
                // purchase result screen and finishes; otherwise the screen stays.
                case 528:
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtils.moveToFront(BuyNewInvestmentActivity.this);
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace(logTag, e);
                                }

                                if (json.optBoolean("sucs")) {
                                    InvestmenrPurchaseResultActivity.start(BuyNewInvestmentActivity.this);
                                    finish();
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                    break;
                // Reacts only when the reply's payment type maps to AGENT. It shows the "mg"
                // message in a single-button dialog, and an empty message shows nothing. Pressing
                // OK on a successful reply notifies local listeners of action 4161 and closes the
                // screen.
                case 530:
                    try {
                        final String message = json.optString("mg");
                        int paymentType = json.optInt(ApiKeys.paymentMethodTypeId);
                        if (com.lantazo.wallet.payment.model.PaymentGateway.valueOf(paymentType) == com.lantazo.wallet.payment.model.PaymentGateway.AGENT) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(message)) {

                                        DialogUtils.showDialogWithSingleBtnNoTitle(BuyNewInvestmentActivity.this, message,
                                                App.getContext().getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (json.optBoolean("sucs")) {
                                                            PacketQueueProcessor.getInstance().notifyDataReceiveListener(4161, null);
                                                            finish();

                                                        }
                                                    }
                                                }, false);

                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }


                    break;
                // The spinner is always stopped, even on failure. On success the parsed method
                // list is added to the adapter and the container is shown, which also stops later
                // showLoading calls from showing the spinner.
                case 1067:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    });
                    if (json.optBoolean("sucs")) {
                        final ArrayList paymentMethods = new WalletCoinParser().parsePaymentMethodList(json);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                paymentMethodContainer.setVisibility(View.VISIBLE);
                                paymentMethodAdapter.setAddItems(paymentMethods);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace("", e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, final Object extras) {

    }

    /**
     * Runs on each resume, including returning from the verification or agent screens.
     * Verification is rechecked and the spinner shown again until the method list is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkOtpVerified();
        showLoading();
    }
}
