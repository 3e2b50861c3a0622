/*
 * Shows a checkout screen for one coin exchange sale. It reads a SaleDetails object from the
 * launching intent, shows the sale's amount, its price with currency and its request time, and
 * hosts a PaymentMethodsFragment that carries out the payment. onCreate fixes the order: set the
 * layout, wire the action bar, load the sale, build the fragment from the sale's id, price and
 * currency, then fill the detail views. After a successful payment the exchange history screen
 * opens and this one closes.
 */
package com.lantazo.wallet.coinexchange.paymentmethod.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.MyExchangeHistoryActivity;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WalletCoinExchangePaymentActivity extends LocalizedActivity {

    private ImageView backButton;
    private TextView titleView;

    private TextView amountView;
    private TextView priceView;
    private TextView timeView;

    private FrameLayout paymentMethodsContainer;

    private PaymentMethodsFragment paymentFragment;


    /**
     * Stays null when the intent has no extras, and populateDetails then leaves the detail views
     * empty.
     */
    SaleDetails exchangeData=null;

    /**
     * Show Intent
     *
     * @param context
     */
    public static void startActivity(Context context, SaleDetails exchangeData) {
        Intent intent = new Intent(context, WalletCoinExchangePaymentActivity.class);
        // The extra key is the runtime class name of the object passed. loadExchangeFromIntent
        // reads it back under SaleDetails' own class name, so the two keys agree when a plain
        // SaleDetails is passed.
        intent.putExtra(exchangeData.getClass().getName(), exchangeData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_coin_exchange_payment_activity);
        setupActionBar();
        // Must run before setupPaymentFragment, because a new fragment is built from
        // exchangeData's sell id, price and currency.
        loadExchangeFromIntent();
        setupPaymentFragment();
        populateDetails();

    }

    private void loadExchangeFromIntent() {
        if (getIntent() != null) {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                exchangeData = (SaleDetails) args.getSerializable(SaleDetails.class.getName());
            }
        }
    }


    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.wallet_payment));
    }

    private void setupPaymentFragment() {
        amountView = (TextView) findViewById(R.id.coin_purchage_amount_tv);
        priceView = (TextView) findViewById(R.id.coin_purchage_price_tv);
        timeView = (TextView) findViewById(R.id.coin_purchage_time_tv);

        paymentMethodsContainer = (FrameLayout) findViewById(R.id.payment_methods_fl);
        //show payment methods view; after a recreation the restored fragment is reused
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.payment_methods_fl);
        // After a configuration change the FragmentManager has already put the old fragment back
        // in the container, so it is reused rather than a second one being created.
        if (restored instanceof PaymentMethodsFragment) {
            paymentFragment = (PaymentMethodsFragment) restored;
        } else {
            paymentFragment = PaymentMethodsFragment.createInstance(exchangeData.getSellId(), PaymentPurpose.EXCHANGE,
                    WalletUtils.PaymentType.COIN_EXCHANGE_PAYMENT, TransactionType.DEFAULT, exchangeData.getPrice(),
                    exchangeData.getCurrencyISo(), 0, true);
        }
        // Set on both paths so that a restored fragment also reports to this new activity
        // instance.
        paymentFragment.setPaymentCompleteListenter(new ExchangePaymentListener());

        // Only a newly created fragment is added, because the restored one is already attached to
        // the container.
        if (restored != paymentFragment) {
            getSupportFragmentManager().beginTransaction().add(R.id.payment_methods_fl, paymentFragment).commit();
        }

    }

    private void populateDetails() {
        if (exchangeData != null) {
            amountView.setText("" + FeedActions.coolFormat(exchangeData.getAmount(), 0));
            // Uses the sale's own ISO string, and falls back to the ISO of its currency type when
            // that string is null or empty.
            String currencyIso = !TextUtils.isEmpty(exchangeData.getCurrencyISo()) ? exchangeData.getCurrencyISo() : exchangeData.getCurrencyType().getCurrencyIso();
            priceView.setText(FeedActions.coolFormatFroWallet(exchangeData.getPrice(), 0)+" "+currencyIso);
            // The timestamp is read as epoch milliseconds and formatted with the
            // WalletConstants.dateFormat pattern in the device's default locale and time zone.
            Date startDate = new Date(exchangeData.getRequestTimestamp());
            SimpleDateFormat simpleDate = new SimpleDateFormat(WalletConstants.dateFormat);
            timeView.setText(simpleDate.format(startDate));
        }
    }

    private class ExchangePaymentListener implements PaymentCompleteListener {

        @Override
        public void onSuccess(PaymentResult paymentResult) {
            // Opens the exchange history, then finishes so this payment screen is not left in the
            // back stack behind it.
            MyExchangeHistoryActivity.startActivity(WalletCoinExchangePaymentActivity.this,null,0);
            finish();
        }

        @Override
        public void onFailure(WalletException e) {}

    }
}
