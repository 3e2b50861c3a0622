/*
 * Shows the total of a marketplace order and hosts the wallet's payment method screen for it.
 * startActivity checks the network and passes an OrderSummary; readIntentExtras also accepts a
 * separate amount and order id, which an OrderSummary overrides. onCreate adds or reuses a
 * PaymentMethodsFragment in content_frame only when an order id is known, and a successful payment
 * opens the orders screen and closes this one.
 */
package com.lantazo.ringMarketPlace.buy.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.OrderSummary;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.transaction.TransactionType;

public class MarketPaymentActivity extends LocalizedActivity implements View.OnClickListener {

    /**
     * Extra keys read by readIntentExtras; startActivity itself sends only the OrderSummary.
     */
    public static String AMOUNT_EXTRA = "tAmount";
    public static String ORDER_ID_EXTRA = "orderId";
    private String TAG = "MarketPaymentActivity";
    private OrderSummary order;
    private Intent intent;
    private ImageView backButton;
    private ImageView searchButton;

    private TextView titleText;
    private TextView totalAmountText;
    private double amount;
    /**
     * Stays empty when no order id was supplied, and onCreate then shows the total without any
     * payment fragment.
     */
    private String orderId = "";
    private PaymentMethodsFragment paymentFragment;
    /**
     * Read once per activity instance and used both as the prefix of the shown total and as the
     * payment currency.
     */
    private String currency = MarketUtils.getCurrency();

    /**
     * Reads the amount, then the order id, then the OrderSummary, so an OrderSummary wins over
     * both, e.g. tAmount 50 with an order of amount 80 shows and charges 80.
     */
    private void readIntentExtras() {
        if (intent == null) {
            intent = getIntent();
        }
        if (intent.hasExtra(AMOUNT_EXTRA)) {
            amount = intent.getDoubleExtra(AMOUNT_EXTRA, 0);
        }

        if (intent.hasExtra(ORDER_ID_EXTRA)) {
            orderId = intent.getStringExtra(ORDER_ID_EXTRA);
            ShareHelper.debugLog(TAG, "orderId: " + orderId);
        }

        if (intent.hasExtra(OrderSummary.class.getName())) {
            order = (OrderSummary) intent.getSerializableExtra(OrderSummary.class.getName());
            amount = order.getAmount();
            orderId = order.getOrderId();
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, in which case the fragment may be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);

        searchButton = (ImageView) findViewById(R.id.action_bar_search_img);
        searchButton.setVisibility(View.GONE);

        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.payment));
    }

    private void setupTotalAmount() {
        totalAmountText = findViewById(R.id.total_amount_text);
        totalAmountText.setText(currency + ProductDto.formatNumber(amount));
    }

    public static void startActivity(Activity callerActivity, OrderSummary order) {
        if (NetworkUtils.isConnectedToInternet(callerActivity)) {
            Intent intent = new Intent(callerActivity, MarketPaymentActivity.class);
            // With FLAG_ACTIVITY_SINGLE_TOP an instance already on top of the task is reused
            // instead of a second one being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(OrderSummary.class.getName(), order);
            callerActivity.startActivity(intent);
        } else {
            Toast.makeText(callerActivity, callerActivity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selection_img:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_payment_activity);
        setupActionBar();
        readIntentExtras();
        setupTotalAmount();
        // Any non-empty order id here must parse as a long for createInstance.
        if (!TextUtils.isEmpty(orderId)) {
            // After recreation the fragment manager brings back the earlier fragment; reusing it
            // avoids adding a second one to content_frame, while the listener is attached again on
            // every onCreate so it reports to this activity.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (restored instanceof PaymentMethodsFragment) {
                paymentFragment = (PaymentMethodsFragment) restored;
            } else {
                paymentFragment = PaymentMethodsFragment.createInstance(
                        Long.parseLong(orderId),
                        PaymentPurpose.MARKET_PLACE,
                        WalletUtils.PaymentType.MARKET_PLACE_PAYMENT,
                        TransactionType.DEFAULT,
                        amount, currency, 30, true);
            }
            paymentFragment.setPaymentCompleteListenter(new PaymentResultHandler());
            if (restored != paymentFragment) {
                showFragment(paymentFragment);
            }
        }
    }

    private class PaymentResultHandler implements PaymentCompleteListener {

        @Override
        public void onSuccess(PaymentResult result) {
            // Navigation is posted to the UI thread because the wallet callback may come on
            // another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyOrdersActivity.start(MarketPaymentActivity.this);
                    finish();
                }
            });
        }

        @Override
        public void onFailure(WalletException exception) {

        }
    }
}
