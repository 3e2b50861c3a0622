/*
 * Hosts the payment-method screen for one invoice. Callers use the static startActivity, which
 * checks connectivity and packs the invoice, purpose, API type, interface type, amount, currency
 * and profile type into intent extras. onCreate lays out the toolbar, reads those extras back
 * under the same keys, shows the total, and attaches a PaymentMethodsFragment built from them.
 * When the fragment reports success, the nested handler returns the PaymentResult to the caller as
 * RESULT_OK and closes the screen. The extras must be read before the total view or the fragment
 * is built, since both use the fields they fill.
 */
package com.lantazo.wallet.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;

public class PaymentActivity extends LocalizedActivity implements View.OnClickListener {
    public static String productIdExtra = "productId";
    WalletUtils.PaymentType paymentApiType;
    TransactionType paymentInterfaceType;
    private ImageView backButton, searchButton;
    private TextView titleView;
    private TextView totalAmountView;
    private long invoiceId;
    private PaymentPurpose paymentType;
    private double creditedAmount;
    private String currency;
    private PaymentMethodsFragment paymentFragment;
    private int profileType;
    private String logTag = PaymentActivity.class.getName();
    private Intent intent;

    /**
     * Copies the launch extras into fields, using the keys startActivity writes. An absent numeric
     * extra becomes 0 and an absent object extra becomes null, and a serialized extra of another
     * type fails its cast.
     */
    private void readIntentExtras() {
        // The intent is cached on first use, so later calls reuse it rather than calling getIntent
        // again.
        if (intent == null) {
            intent = getIntent();
        }
        invoiceId = intent.getLongExtra(productIdExtra, 0);
        paymentType = (PaymentPurpose) intent.getSerializableExtra("coin_bundle_type");
        paymentApiType = (WalletUtils.PaymentType) intent.getSerializableExtra("payment_api_type");
        paymentInterfaceType = (TransactionType) intent.getSerializableExtra("payment_interface_type");
        invoiceId = intent.getLongExtra("invoice_id", 0);
        creditedAmount = intent.getDoubleExtra("credited_amount", 0);
        currency = intent.getStringExtra("currency_iso");
        profileType = intent.getIntExtra("profile_type", 0);
        ShareHelper.debugLog(logTag, "productId: " + invoiceId + ", price: " + creditedAmount
                + ", payment type: " + paymentType
                + ", currency: " + currency);
    }

    /**
     * Adds the fragment into content_frame. commitAllowingStateLoss lets the commit run even after
     * the activity state was saved, and in that case the addition may not survive a later restore.
     */
    private void addFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.content_frame, fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Needs the layout from setContentView. The search icon is hidden, and only the back icon gets
     * a click handler, which is routed through onClick.
     */
    private void setupToolbar() {
        backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);
        searchButton = findViewById(R.id.action_bar_search_img);
        searchButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.payment));
    }

    private void setupTotalAmountView() {
        totalAmountView = findViewById(R.id.total_amount_text);
        // The currency code is prefixed with no separator, so BDT and 250.5 give BDT followed
        // directly by the formatted number; a missing currency extra prints as null.
        totalAmountView.setText(currency + ProductDto.formatNumber(creditedAmount));
    }

    /**
     * Launches the screen only when the device is online; otherwise it shows a short no-internet
     * toast and starts nothing.
     */
    public static void startActivity(Activity activity, long invoiceId,
                                     PaymentPurpose paymentType,
                                     WalletUtils.PaymentType paymentApiType,
                                     TransactionType paymentInterfaceType,
                                     double totalPrice,
                                     String currencyIso,
                                     int profileType
    ) {

        if (NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, PaymentActivity.class);
            // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("coin_bundle_type", paymentType);
            intent.putExtra("payment_api_type", paymentApiType);
            intent.putExtra("payment_interface_type", paymentInterfaceType);
            intent.putExtra("invoice_id", invoiceId);
            intent.putExtra("credited_amount", totalPrice);
            intent.putExtra("currency_iso", currencyIso);
            intent.putExtra("profile_type", profileType);
            // Request code 540 identifies this launch in the caller's onActivityResult, where a
            // successful payment arrives as RESULT_OK with the PaymentResult stored under
            // PaymentResult's class name.
            activity.startActivityForResult(intent, 540);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {

        // Only the back icon is handled; it closes the screen without setting a result, so the
        // caller sees the default canceled result.
        switch (v.getId()) {
            case R.id.actionbar_back_selection_img:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_ringid);
        setupToolbar();
        // Must run before setupTotalAmountView and the fragment creation, which both read the
        // fields it sets.
        readIntentExtras();
        setupTotalAmountView();
        // After a recreation the restored fragment is reused rather than a second one added.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (restored instanceof PaymentMethodsFragment) {
            paymentFragment = (PaymentMethodsFragment) restored;
        } else {
            paymentFragment = PaymentMethodsFragment.createInstance(invoiceId,
                    paymentType,
                    paymentApiType,
                    paymentInterfaceType,
                    creditedAmount,
                    currency,
                    profileType,
                    true);
        }
        // Set on both paths so that a restored fragment also reports to this activity instance.
        paymentFragment.setPaymentCompleteListenter(new PaymentResultHandler());
        // True only when the fragment was just created, since a restored one is already in
        // content_frame.
        if (restored != paymentFragment) {
            addFragment(paymentFragment);
        }
    }

    /**
     * Turns the fragment's payment outcome into this activity's result for the caller that started
     * it with request code 540.
     */
    private class PaymentResultHandler implements PaymentCompleteListener {
        @Override
        public void onSuccess(PaymentResult result) {
            Intent intent = new Intent();
            // The caller must use this class-name key to read the result back.
            intent.putExtra(PaymentResult.class.getName(), result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailure(WalletException exception) {

        }
    }

}
