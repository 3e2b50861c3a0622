/*
 * Shows a summary of one coin sale passed in the launching Intent and lets the user pay now or
 * later. onCreate inflates the layout and wires the action bar, then setupViews finds the views
 * before bindPurchaseData fills them from the SaleDetails extra. Pay now passes the same
 * SaleDetails to WalletCoinExchangePaymentActivity, and pay later opens MyExchangeHistoryActivity.
 * Either way this screen finishes, so Back does not return to it.
 */
package com.lantazo.wallet.coinexchange.buy.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.MyExchangeHistoryActivity;
import com.lantazo.wallet.coinexchange.paymentmethod.views.WalletCoinExchangePaymentActivity;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoinPurchaseActivity extends LocalizedActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView titleView;

    /**
     * Read from the Intent extras. It stays null when no extra is present; the text views then
     * keep their layout values and pay now passes null on.
     */
    SaleDetails purchase = null;
    private TextView amountText;
    private TextView priceText;
    private TextView timeText;
    private Button payNowButton;
    private Button payLaterButton;

    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CoinPurchaseActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.wallet_purchase));
    }

    private void setupViews(){
        amountText = findViewById(R.id.coin_purchage_amount_tv);
        priceText = findViewById(R.id.coin_purchage_price_tv);
        timeText = findViewById(R.id.coin_purchage_time_tv);
        payNowButton = findViewById(R.id.pay_now_btn);
        payLaterButton = findViewById(R.id.pay_later_btn);
        payNowButton.setOnClickListener(this);
        payLaterButton.setOnClickListener(this);

        bindPurchaseData();
    }

    private void bindPurchaseData(){
        if(getIntent() != null) {
            Bundle data = getIntent().getExtras();
            if (data != null)
                purchase = (SaleDetails) data.getSerializable(SaleDetails.class.getName());
        }

        if(purchase != null){
            amountText.setText("" + FeedActions.coolFormat(purchase.getAmount(), 0));
            String iso;
            // TextUtils.isEmpty treats null and zero length alike, so either one falls back to the
            // ISO code of the currency type.
            if (!TextUtils.isEmpty(purchase.getCurrencyISo())) {
                iso = purchase.getCurrencyISo();
            } else {
                iso = purchase.getCurrencyType().getCurrencyIso();
            }
            priceText.setText( FeedActions.coolFormatFroWallet(purchase.getPrice(), 0) + " " + iso);
            // The timestamp goes to Date(long), so it is read as milliseconds since the epoch, and
            // SimpleDateFormat renders it in the device's default locale and time zone.
            Date date = new Date(purchase.getRequestTimestamp());
            SimpleDateFormat sdf = new SimpleDateFormat(WalletConstants.dateFormat);
            timeText.setText(sdf.format(date));
        }
    }

    /**
     * The extra key is the runtime class name of the argument. bindPurchaseData reads it under
     * SaleDetails.class.getName(), so the two keys match when a plain SaleDetails is passed.
     */
    public static void startActivity(Context context, SaleDetails purchase){
        Intent intent = new Intent(context, CoinPurchaseActivity.class);
        intent.putExtra(purchase.getClass().getName(), purchase);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.pay_now_btn:{
                WalletCoinExchangePaymentActivity.startActivity(this, purchase);
                // Finishing here keeps this summary off the back stack once the payment screen
                // opens.
                this.finish();
            }break;
            case R.id.pay_later_btn:{
                MyExchangeHistoryActivity.startActivity(this, null, 0);
                this.finish();
            }break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_coin_purchage_activity);
        setupActionBar();
        setupViews();
    }
}
