/*
 * Shows the payment details of one coin sale and lets the user mark it paid or put it off.
 * onCreate runs in a fixed order: the icon and label maps and the views must exist before
 * bindPaymentDetails fills them from the SaleDetails extra, and the presenter must exist before
 * requestPaymentDetails asks it for the sale's payment methods. The presenter reports back through
 * the PaymentDetailsView methods, and each of these posts its work with runOnUiThread. Complete
 * opens a confirm dialog whose OK sends the completion request. Skip offers pay now, which leads
 * to that dialog, or pay later, which opens the exchange history and finishes.
 */
package com.lantazo.wallet.coinexchange.buy.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.coinexchange.buy.presentation.view.PaymentMethodViewFactory;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.MyExchangeHistoryActivity;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.core.payment.usecase.PaymentDetailsFetcher;
import com.lantazo.wallet.core.payment.usecase.PurchaseRemoteDataSource;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.model.ProductStatus;

import java.util.HashMap;

public class PaymentDetailsActivity extends LocalizedActivity implements View.OnClickListener, PaymentDetailsView {

    private TextView priceText;
    private TextView amountText;
    private Button completeButton;
    private Button skipButton;
    private SaleDetails purchase;
    private TextView paymentMethodText;
    private LinearLayout paymentMethodContainer;
    private PaymentDetailsPresenter presenter;
    /**
     * Keyed by the toString() of the payment method type. The values are drawable ids, with 0
     * where getIdentifier found no drawable of that name.
     */
    private HashMap<String, Integer> paymentIcons;
    private HashMap<String, String> paymentTexts;

    /**
     * Builds both maps once per instance; the null check turns repeat calls into no-ops.
     */
    private void loadPaymentMethodResources() {
        if (paymentIcons != null) {
            return;
        }

        paymentIcons = new HashMap<>();
        paymentTexts = new HashMap<>();

        String[] icons = getResources().getStringArray(R.array.payment_method_icons);
        String[] texts = getResources().getStringArray(R.array.payment_method_texts);

        // Array entries are "key=value" pairs.
        for (int i = 0; i < icons.length; i++) {
            String[] pair = icons[i].split("=");
            String[] txtPair = texts[i].split("=");

            if (pair.length > 1) {
                int id = getResources().getIdentifier(pair[1], "drawable", getPackageName());
                paymentIcons.put(pair[0], id);
            }


            if (txtPair.length > 1) {
                paymentTexts.put(txtPair[0], txtPair[1]);
            }
        }
    }

    /**
     * The presenter keeps this activity as its view, so the PaymentDetailsView methods below are
     * what it calls.
     */
    private void initPresenter() {
        PaymentDetailsFetcher paymentFetcher = new PaymentDetailsFetcher();
        PurchaseRemoteDataSource purchaseUseCase = new PurchaseRemoteDataSource();
        presenter = new PaymentDetailsPresenter(this, paymentFetcher, purchaseUseCase);
    }

    private void setupActionBar() {
        ImageView backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PaymentDetailsActivity.this.finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.payment_details));
    }

    private void setupViews() {
        int SCREEN_HEIGHT = AppUtils.ScreenInfo.getInstance(this).realHeight;

        priceText = findViewById(R.id.coin_purchase_price_tv);
        amountText = findViewById(R.id.coin_purchage_amount_tv);
        paymentMethodText = findViewById(R.id.paymentIconWithTitle);
        paymentMethodContainer = findViewById(R.id.payment_method_view_holder);
        completeButton = findViewById(R.id.coin_request_complete_btn);
        completeButton.setOnClickListener(this);
        skipButton = findViewById(R.id.coin_request_skip_btn);
        skipButton.setOnClickListener(this);
    }

    /**
     * Uses the same key that startActivity writes. purchase stays null when the Intent carries no
     * extras.
     */
    private void readPurchaseExtra() {
        Bundle data = this.getIntent().getExtras();

        if (data != null) {
            purchase = (SaleDetails) data.getSerializable(SaleDetails.class.getName());
        }
    }

    private void requestPaymentDetails() {
        presenter.requestPaymentMethodDetails(purchase);
    }

    /**
     * Confirming sends the completion request for the purchase. The screen stays open until
     * onTransactionSuccess or onError reports back.
     */
    private void showCompleteDialog() {
        DialogUtils.showDialogWithSingleBtn(PaymentDetailsActivity.this,
                getString(R.string.payment_completed),
                getString(R.string.pay_complete_msg),
                getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.sendCompleteRequest(purchase);
                    }
                }, true);
    }

    /**
     * Pay now does not complete directly but goes through the completion dialog, so both routes
     * ask for the same confirmation.
     */
    private void showSkipDialog() {
        DialogUtils.showDialogWithDoubleBtn(PaymentDetailsActivity.this,
                getString(R.string.skip_payment_confirm),
                getString(R.string.skip_payment_msg),
                getString(R.string.pay_now),
                getString(R.string.pay_later),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCompleteDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyExchangeHistoryActivity.startActivity(PaymentDetailsActivity.this, null, 0);
                        PaymentDetailsActivity.this.finish();
                    }
                }, true);
    }

    /**
     * Looks up the icon and label by the sale's payment method type. It then fills the amount and
     * price the same way CoinPurchaseActivity does: the explicit ISO string wins and the currency
     * type's code is the fallback. The value from paymentIcons is unboxed into an int, so the
     * type's key must be present in that map.
     */
    private void bindPaymentDetails() {
        int iconId = paymentIcons.get(purchase.getPaymentMethodType().toString());
        String text = paymentTexts.get(purchase.getPaymentMethodType().toString());
        paymentMethodText.setText(text);
        paymentMethodText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        amountText.setText("" + FeedActions.coolFormat(purchase.getAmount(), 0));
        String currency;

        if (!TextUtils.isEmpty(purchase.getCurrencyISo())) {
            currency = purchase.getCurrencyISo();
        } else {
            currency = purchase.getCurrencyType().getCurrencyIso();
        }

        priceText.setText(FeedActions.coolFormatFroWallet(purchase.getPrice(), 0) + " " + currency);

        // A sale already marked PAYMENT_COMPLETED hides both actions, so it cannot be completed or
        // skipped again from here; any other status shows them.
        if (purchase.getStatus() == ProductStatus.PAYMENT_COMPLETED) {
            completeButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        } else {
            completeButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The extra is stored under the argument's runtime class name, which readPurchaseExtra matches
     * when a plain SaleDetails is passed.
     */
    public static void startActivity(Context context, SaleDetails purchase) {
        Intent intent = new Intent(context, PaymentDetailsActivity.class);
        intent.putExtra(purchase.getClass().getName(), purchase);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coin_request_complete_btn: {
                showCompleteDialog();
            }
            break;
            case R.id.coin_request_skip_btn: {
                showSkipDialog();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_payment_details_main);
        loadPaymentMethodResources();
        setupActionBar();
        setupViews();
        initPresenter();
        // Must run before bindPaymentDetails and requestPaymentDetails, because both read
        // purchase.
        readPurchaseExtra();
        bindPaymentDetails();
        requestPaymentDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // PaymentDetailsView
    @Override
    public void onError(final WalletException ex) {
        // runOnUiThread shows the toast on the main thread whichever thread the presenter calls
        // from, and runs it at once if already on the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PaymentDetailsActivity.this, ex.getServerMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPaymentDetails(final PaymentMethod paymentMethod) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call appends another view to the container, and nothing clears the
                // container first.
                View view = PaymentMethodViewFactory.getView(paymentMethod, PaymentDetailsActivity.this);
                paymentMethodContainer.addView(view);
            }
        });
    }

    @Override
    public void onTransactionSuccess(final String details) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a successful completion the screen moves to the exchange history and
                // finishes, like the pay later path.
                Toast.makeText(PaymentDetailsActivity.this, details, Toast.LENGTH_SHORT).show();
                MyExchangeHistoryActivity.startActivity(PaymentDetailsActivity.this, null, 0);
                PaymentDetailsActivity.this.finish();
            }
        });
    }
}
