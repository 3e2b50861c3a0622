/*
 * Shows one coin sale offered for purchase, lets the user pick a payment method and sends the
 * purchase request. onCreate builds a PurchasePresenter over a PurchaseUseCase and a
 * PurchaseRemoteDataSource, reads the SaleDetails from the intent extras and passes it to
 * presenter.processData. The PurchaseView callback showCoinPurchaseInfo fills in the amount, price
 * and method list. The adapter reports the chosen method through onItemSelect, which writes it
 * into the shared coinForSale, and the send button acts on that method and the sale status. Four
 * of the callbacks post their work through runOnUiThread, while showCoinPurchaseInfo sets its
 * views directly.
 */
package com.lantazo.wallet.coinexchange.buy.presentation.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.coinexchange.buy.presentation.PaymentDetailsActivity;
import com.lantazo.wallet.coinexchange.buy.presentation.PurchasePresenter;
import com.lantazo.wallet.coinexchange.buy.presentation.PurchaseView;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.coinsell.CoinSellConfigHolder;
import com.lantazo.wallet.core.payment.usecase.PurchaseRemoteDataSource;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.core.purchase.usecase.PurchaseUseCase;
import com.lantazo.wallet.model.ProductStatus;

public class CoinPurchaseRequestActivity extends LocalizedActivity implements View.OnClickListener, PurchaseView, PaymentMethodAdapter.SelectionListener {

    /**
     * The sale being bought, read once from the intent; onItemSelect and onError change its
     * payment method type and status in place, and onClick branches on both.
     */
    private SaleDetails coinForSale;
    private ImageView backButton;
    private TextView titleView;
    private Button sendButton;
    private PaymentMethodAdapter paymentMethodAdapter;
    private RecyclerView paymentMethodsView;

    /**
     * Set only while a dialog is shown; hideProgressDialog clears it, so a second hide does
     * nothing.
     */
    private ProgressDialog progressDialog;
    private TextView priceView;
    private TextView amountView;
    private LinearLayoutManager layoutManager;
    private PurchasePresenter presenter;

    /**
     * Any exception thrown while dismissing is caught and dropped, so a failure here never reaches
     * the caller.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    private void initActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.purchase_request));
    }

    private void initViews() {
        sendButton = findViewById(R.id.coin_send_request_btn);
        sendButton.setOnClickListener(this);
        priceView = findViewById(R.id.coin_purchase_price_tv);
        amountView = findViewById(R.id.coin_purchage_amount_tv);

        paymentMethodsView = findViewById(R.id.paymentMethodsRecycleView);

        layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        paymentMethodsView.setLayoutManager(layoutManager);

        // Passing this activity as the listener makes it both the adapter's Context source and the
        // receiver of onItemSelect.
        paymentMethodAdapter = new PaymentMethodAdapter(this);
        paymentMethodsView.setAdapter(paymentMethodAdapter);
    }

    /**
     * Returns null for a null bundle or one without "coin_for_sale"; an extra of another
     * Serializable type makes the cast throw ClassCastException.
     */
    private SaleDetails getCoinFromBundle(Bundle bundle) {
        SaleDetails sale = null;
        if (bundle != null) {
            sale = (SaleDetails) bundle.getSerializable("coin_for_sale");
        }
        return sale;
    }

    /**
     * Cancel does nothing; only Confirm calls presenter.sendRequest, with coinForSale carrying the
     * method chosen in the list. The message embeds the buyer-locked percentage from
     * CoinSellConfigHolder.
     */
    private void showConfirmationDialog() {
        String title = getResources().getString(R.string.wallet_coin_purchase_confirmation);
        String message = getString(R.string.wallet_coin_purchase_confirmation_message, CoinSellConfigHolder.coinSellConfig.getBuyerLockedCoinAmountInPercentage());
        // Turns markup in the localized string into styled text for the dialog body.
        CharSequence styledMessage = Html.fromHtml(message);
        DialogUtils.showDialogWithDoubleBtn(this, title, styledMessage, getString(R.string.cancel), getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                presenter.sendRequest(coinForSale);
            }
        }, false);
    }


    private void showProgressDialog() {

        // Shown with an empty title and an indeterminate indicator; the next call lets a touch
        // outside the dialog cancel it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.response_waiting), true, false);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
    }


    /**
     * Statuses are compared by their code field: PURCHASE_REQUESTED gets the payment-details
     * label, matching what onClick then does; any other status, or no sale, gets the send-request
     * label.
     */
    private void updateSendButtonText() {
        if (coinForSale != null && coinForSale.getStatus().code == ProductStatus.PURCHASE_REQUESTED.code) {
            sendButton.setText(getString(R.string.payment_details));
        }
        else {
            sendButton.setText(getString(R.string.wallet_coin_send_request));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// OVERRIDE ////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.coin_send_request_btn) {
            // This branch needs a method and a status other than PURCHASE_REQUESTED. An already
            // requested sale opens payment details whatever its method. A missing sale or method
            // gets the toast. Example: status NONE with a null method lands in the toast branch.
            if (coinForSale != null && coinForSale.getPaymentMethodType() != null && coinForSale.getStatus().code !=  ProductStatus.PURCHASE_REQUESTED.code) {
                showConfirmationDialog();
            }
            else if (coinForSale != null && coinForSale.getStatus().code == ProductStatus.PURCHASE_REQUESTED.code) {
                PaymentDetailsActivity.startActivity(this, coinForSale);
                // Finishing removes this screen from the back stack, so going back from payment
                // details does not return here.
                finish();
            }
            else {
                Toast.makeText(this, getResources().getString(R.string.payment_method_select_req), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_purchase_request_main);

        // The dependency chain is built by hand, with a fresh set for each activity instance.
        PurchaseRemoteDataSource dataSource = new PurchaseRemoteDataSource();
        PurchaseUseCase purchaseRequestUseCase = new PurchaseUseCase(dataSource);
        presenter = new PurchasePresenter(purchaseRequestUseCase, this);

        initActionBar();
        initViews();
        if (getIntent() != null) {
            Intent intent = getIntent();
            Bundle arguments = intent.getExtras();
            coinForSale = getCoinFromBundle(arguments);
        }

        // Without a sale the presenter is not called and the list stays empty, but the button
        // label is still set below.
        if (coinForSale != null) {
            presenter.processData(coinForSale);
        }
        updateSendButtonText();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// PRESENTER ///////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onError(final WalletException error) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Resetting to NONE sends the next button press back to the confirmation branch,
                // not to payment details, as long as a method is still selected.
                coinForSale.setStatus(ProductStatus.NONE);
                Toast.makeText(CoinPurchaseRequestActivity.this, error.getServerMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPaymentResponse(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(CoinPurchaseRequestActivity.this, message, Toast.LENGTH_SHORT).show();
                // Passes the same coinForSale object, including the method picked on this screen.
                PaymentDetailsActivity.startActivity(CoinPurchaseRequestActivity.this, coinForSale);
                finish();
            }
        });
    }

    @Override
    public void removeDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void showCoinPurchaseInfo(SaleDetails coinPurchase) {
        // Concatenating with "" yields a String whatever type coolFormat returns.
        amountView.setText("" + FeedActions.coolFormat(coinPurchase.getAmount(), 0));
        // Uses the sale's own currency ISO string and falls back to the currency type's ISO code
        // only when that string is null or empty.
        String currency = !TextUtils.isEmpty(coinPurchase.getCurrencyISo()) ? coinPurchase.getCurrencyISo() : coinPurchase.getCurrencyType().getCurrencyIso();
        priceView.setText(FeedActions.coolFormatFroWallet(coinPurchase.getPrice(), 0) + " " + currency);
        // addItems appends to the existing list and ignores an empty one.
        paymentMethodAdapter.addItems(coinPurchase.getPaymentMethodTypes());
    }

    @Override
    public void showDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////// LISTENER //////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemSelect(PaymentMethodType type) {
        // Receives the chosen type, or null when a radio is unchecked; a null here sends the next
        // send-button press to the select-a-method toast.
        coinForSale.setPaymentMethodType(type);
    }
}
