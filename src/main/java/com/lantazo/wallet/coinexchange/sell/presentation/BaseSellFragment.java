/*
 * Shared base for the coin-sell form fragments. initUI binds the form views from a root view and
 * sets up the vertical payment-method list. Its text watchers colour the price and amount hint
 * labels red while those inputs are invalid. showProgressDialog and hideProgressDialog manage one
 * wait dialog kept in a field. A subclass must assign activity before the user types, because the
 * watchers read colours through it, and must call initUI before using any bound view field.
 */
package com.lantazo.wallet.coinexchange.sell.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinsell.CoinSellConfigHolder;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.currency.AmountInputFilter;
import com.lantazo.wallet.exchange.sale.SaleInfo;

import java.util.List;

public abstract class BaseSellFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view bound by subclasses; nothing in this class reads it.
     */
    protected View rootView;
    protected ImageView paymentMethodIcon;
    protected LinearLayout countryHolder;
    protected LinearLayout currencyHolder;
    protected TextView countryNameText;
    protected TextView currencyText;
    private TextView priceEssentialText;
    private TextView amountEssentialText;
    private TextView minimumAmountText;
    protected EditText coinAmountEdit;
    protected EditText salePriceEdit;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected List<PaymentMethod> paymentMethods;
    protected SaleInfo saleInfo;
    protected CountryInfo countryInfo;
    protected Bundle savedArguments;
    protected String searchText = "";
    /**
     * Starts as "BDT"; nothing in this class changes it.
     */
    protected String currencyCode = "BDT";
    protected int selectedPosition = 0;
    protected Activity activity;
    /**
     * The wait dialog currently owned by this fragment, or null after hideProgressDialog has
     * dismissed it.
     */
    private ProgressDialog progressDialog;

    private void applyTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    /**
     * The field is cleared only when the dialog was still showing. A dialog that the timer already
     * cancelled stays referenced, and showProgressDialog still replaces it because it checks
     * isShowing.
     */
    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // failures while dismissing are ignored
        }
    }

    /**
     * Must run before any other use of the view fields. It reads
     * CoinSellConfigHolder.coinSellConfig statically, so that config must already be loaded or the
     * minimum-amount label cannot be built.
     */
    protected void initUI(View view) {
        paymentMethodIcon = (ImageView) view.findViewById(R.id.payment_method_selection_alert);
        countryHolder = (LinearLayout) view.findViewById(R.id.coin_sell_country_holder);
        currencyHolder = (LinearLayout) view.findViewById(R.id.coin_sell_currency_holder);
        currencyHolder.setOnClickListener(this);
        countryNameText = (TextView) view.findViewById(R.id.txt_view_country_name);
        currencyText = (TextView) view.findViewById(R.id.text_view_currency);
        priceEssentialText = (TextView) view.findViewById(R.id.coin_sell_price_essential_tv);
        amountEssentialText = (TextView) view.findViewById(R.id.coin_sell_amount_essential_tv);
        minimumAmountText = (TextView) view.findViewById(R.id.coin_sell_minimum_amount);
        // Label text is built from the configured minimum, for example a minimum of 50 shows
        // "Minimum 50 Coins".
        minimumAmountText.setText("Minimum " + CoinSellConfigHolder.coinSellConfig.getMinCoinAmountForSale() + " Coins");
        salePriceEdit = (EditText) view.findViewById(R.id.sale_price_edit_text);
        salePriceEdit.setFilters(new InputFilter[]{new AmountInputFilter(7, 3)});
        salePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text that parses to a positive double turns the hint normal: "0.5" becomes
                // normal, while "0" is red. Empty text or "." throws NumberFormatException, which
                // the catch below also turns red.
                try {
                    if (Double.parseDouble(s.toString()) <= 0) {
                        applyTextColor(priceEssentialText, activity.getResources().getColor(R.color.red));
                    } else {
                        applyTextColor(priceEssentialText, activity.getResources().getColor(R.color.call_log_incoming_text_color));
                    }
                } catch (Exception e) {
                    applyTextColor(priceEssentialText, activity.getResources().getColor(R.color.red));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        coinAmountEdit = (EditText) view.findViewById(R.id.coin_amount_edit_text);
        coinAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only whole numbers parse with Long.parseLong, so "12.5" or empty text falls to
                // the catch and shows red. With a minimum of 50, "49" is red and "50" is normal,
                // because the comparison is strictly less-than.
                try {
                    if (Long.parseLong(s.toString()) < CoinSellConfigHolder.coinSellConfig.getMinCoinAmountForSale()) {
                        applyTextColor(amountEssentialText, activity.getResources().getColor(R.color.red));
                    } else {
                        applyTextColor(amountEssentialText, activity.getResources().getColor(R.color.call_log_incoming_text_color));
                    }
                } catch (Exception e) {
                    applyTextColor(amountEssentialText, activity.getResources().getColor(R.color.red));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.coin_exchange_recycler);
        layoutManager = new CustomLinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // A null animator means list updates redraw items without change animations.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Empty hook; subclasses override it to fill the list with payment methods.
     */
    protected void setupRecycler(List<PaymentMethod> methods) {
    }

    /**
     * A new dialog is opened only when none is showing, so repeated calls while waiting do
     * nothing. Each dialog can be dismissed by the user and is also cancelled by a timer after
     * 10000 ms.
     */
    protected void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "", getString(R.string.please_wait), true, true);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
            final ProgressDialog shownDialog = progressDialog;
            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {
                    // This reads the dialog that scheduled the cancel, not the current field, so
                    // an earlier timer cannot cancel a dialog opened later.
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.cancel();
                    }
                }
            };
            // A Handler built with no arguments posts to the calling thread's looper, so this
            // method must be called on a thread that has one, normally the main thread.
            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 10000);
        }
    }
}
