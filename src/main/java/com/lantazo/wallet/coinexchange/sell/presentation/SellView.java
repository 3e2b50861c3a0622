/*
 * Callbacks through which SellPresenter drives the sell screen: progress, validation errors and
 * confirmation, loaded payment methods and currencies, and the outcome of creating or updating a
 * sale invoice.
 */
package com.lantazo.wallet.coinexchange.sell.presentation;

import androidx.annotation.NonNull;

import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.currency.CountryCurrency;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.sale.SaleInfo;

import java.util.List;

public interface SellView {

    void showUserPaymentMethods(List<PaymentMethod> paymentMethods);

    void showCurrency(List<CountryCurrency> currencies);

    void createSaleInvoice(String invoiceId);

    /**
     * SellPresenter passes type 5 with the exceeded-coins message.
     */
    void showErrorMessage(int messageType, String errorMessage);

    void error(WalletException exception);

    void setProgressIndicator(boolean isActive);

    void updateSalesInvoice();

    void showConfirmation(@NonNull SaleInfo saleInfoDTO);
}
