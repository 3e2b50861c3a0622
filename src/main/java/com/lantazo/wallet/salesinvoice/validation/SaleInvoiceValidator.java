/*
 * Checks a sale invoice before it is sent and reports each failure to the SellView. Subclasses
 * must set activity and sellView before calling isValid. isValid runs the coin amount, price and
 * connection checks in order and stops at the first failure, so only one error is shown.
 * isEqualsTwoSaleInvoiceDTO lets a subclass tell whether an edit changed anything compared with a
 * stored history entry.
 */
package com.lantazo.wallet.salesinvoice.validation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.coinexchange.sell.presentation.SellView;
import com.lantazo.wallet.coinsell.CoinSellConfigHolder;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.exchange.sale.SaleInfo;

public abstract class SaleInvoiceValidator {

    protected Activity activity;
    protected @NonNull
    SellView sellView;

    private boolean checkInternetConnected() {
        boolean isConnected = NetworkUtils.isConnectedToInternet(activity);
        if (!isConnected) {
            sellView.showErrorMessage(4, activity.getResources().getString(R.string.no_internet));
        }
        return isConnected;
    }

    private boolean isCoinAmountValid(long coinAmount) {
        boolean isValid;
        // -404 marks an amount that was not entered, which gets the "required" message instead of
        // the minimum message.
        if (coinAmount == -404L) {
            isValid = false;
            sellView.showErrorMessage(1, SaleInfo.requiredMessage);
        } else if (coinAmount < CoinSellConfigHolder.coinSellConfig.getMinCoinAmountForSale()) {
            isValid = false;
            sellView.showErrorMessage(1, SaleInfo.minimumAmountMessage);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private boolean isProductPriceValid(double productPrice) {
        boolean isValid;
        // -404.0 marks a price that was not entered; any other zero or negative price gets the
        // positive-value message.
        if (productPrice == -404.0) {
            sellView.showErrorMessage(2, SaleInfo.requiredMessage);
            isValid = false;
        } else if (productPrice <= 0) {
            sellView.showErrorMessage(2, SaleInfo.positiveValueMessage);
            isValid = false;
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns true only when all five fields match exactly; prices are compared with ==, so 10.0
     * and 10.000001 count as different.
     */
    protected boolean isEqualsTwoSaleInvoiceDTO(@NonNull SaleInfo saleInfo, @NonNull ExchangeHistory exchangeHistory) {

        boolean isEquals = true;

        isEquals &= saleInfo.getCoinAmount() == exchangeHistory.getCoinAmount();
        isEquals &= saleInfo.getCountryIso().equals(exchangeHistory.getCountryIso());
        isEquals &= saleInfo.getCurrencyIso().equals(exchangeHistory.getCurrencyIso());
        isEquals &= saleInfo.getType()== exchangeHistory.getType();
        isEquals &= saleInfo.getProductPrice()== exchangeHistory.getProductPrice();

        return isEquals;
    }

    protected boolean isValid(@NonNull SaleInfo saleInfo) {

        boolean isValid = true;

        isValid = isValid && isCoinAmountValid(saleInfo.getCoinAmount());

        isValid = isValid && isProductPriceValid(saleInfo.getProductPrice());

        // The connection check runs last, so the offline error only appears once both fields are
        // valid.
        isValid = isValid && checkInternetConnected();

        return isValid;
    }
}
