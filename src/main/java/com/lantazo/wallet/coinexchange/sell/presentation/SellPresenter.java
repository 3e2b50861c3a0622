/*
 * Presenter between the sell view and its data sources. Sale data is checked with the inherited
 * validator, and then it either asks the view to confirm or sends a create or update request
 * through ExchangeInvoiceApi. Results come back through the InvoiceCallback methods implemented
 * here, which forward to the view. Payment methods and the currency list are fetched through their
 * repositories, with inner callbacks that pass the lists to the view. onDestroy releases all three
 * sources through dispose.
 */
package com.lantazo.wallet.coinexchange.sell.presentation;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.common.base.util.NullChecks;

import java.util.List;

import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.coinsale.repository.CurrencyListRepository;
import com.lantazo.wallet.coinsell.PendingCoinRequests;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.currency.CountryCurrency;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApi;
import com.lantazo.wallet.exchange.sale.SaleInfo;
import com.lantazo.wallet.payment.request.PaymentMethodRepository;
import com.lantazo.wallet.salesinvoice.validation.SaleInvoiceValidator;

public class SellPresenter extends SaleInvoiceValidator implements ExchangeInvoiceApi.InvoiceCallback {
    private ExchangeInvoiceApi interactor;
    PaymentMethodRepository paymentMethodRepository;
    PaymentMethodsCallback paymentMethodsCallback;
    private CurrencyListRepository currencyRepository;
    /**
     * Stays null until setUserWalletInfo is called; while null, the balance check in
     * verifySaleInfo is skipped.
     */
    private UserWalletInfo userWalletInfo;

    public SellPresenter(@NonNull ExchangeInvoiceApi interactor, @NonNull PaymentMethodRepository paymentMethodRepository,
                         @NonNull CurrencyListRepository currencyRepository, @NonNull SellView view, Activity activity) {
        this.interactor = interactor;
        NullChecks.checkNotNull(view);
        this.sellView = view;
        this.activity = activity;
        this.paymentMethodRepository = paymentMethodRepository;
        paymentMethodsCallback = new PaymentMethodsCallback();
        this.currencyRepository = currencyRepository;
    }

    public void initialize() {

    }

    public void onPause() {

    }

    public void loadCurrencyList() {
        currencyRepository.getCurrencyList(new CurrencyListCallback());
    }

    public void setUserWalletInfo(UserWalletInfo userWalletInfo) {
        this.userWalletInfo = userWalletInfo;
    }

    /**
     * Unlike updateSale and verifySaleInfo, this runs no isValid check and sends the SaleInfo as
     * given. The progress indicator is switched on before the request is sent.
     */
    public void saveSale(@NonNull SaleInfo saleInfo) {
        sellView.setProgressIndicator(true);
        interactor.saveSaleInfo(saleInfo, this);
    }

    /**
     * Invalid input returns silently here. If the edited data equals the existing history entry,
     * no request is sent and the view is told the update is done straight away.
     */
    public void updateSale(@NonNull SaleInfo saleInfo,@NonNull ExchangeHistory historyDTO) {
        if (!isValid(saleInfo)) {
            return;
        }
        if (isEqualsTwoSaleInvoiceDTO(saleInfo, historyDTO)) {
            sellView.updateSalesInvoice();
        } else {
            sellView.setProgressIndicator(true);
            interactor.updateSalesInvoice(saleInfo, this);
        }
    }

    public void verifySaleInfo(@NonNull SaleInfo saleInfo) {
        if (!isValid(saleInfo)) {
            return;
        }
        // Requesting more coins than are available is rejected with error code 5. For example, 500
        // requested against 300 available fails, while exactly 300 passes to the confirmation
        // step.
        if (userWalletInfo != null && ((saleInfo.getCoinAmount()) > userWalletInfo.getAvailableCoins())){
            sellView.showErrorMessage(5, SaleInfo.exceededCoinMessage);
        } else {
            sellView.showConfirmation(saleInfo);
        }
    }


    @Override
    public void onCreateInvoice(String invoiceId) {
        if (sellView != null) {
            sellView.createSaleInvoice(invoiceId);
        }
    }

    @Override
    public void onUpdateInvoice(SaleInfo saleInfoDTO) {
        if (sellView != null) {
            sellView.updateSalesInvoice();
        }
    }

    @Override
    public void onError(WalletException exception) {
        if (sellView != null) {
            sellView.error(exception);
        }
    }

    public void onDestroy() {
        interactor.dispose();
        paymentMethodRepository.dispose();
        currencyRepository.dispose();
    }

    public void loadPaymentMethods() {
        paymentMethodRepository.getPaymentMethods(paymentMethodsCallback);
    }

    private class PaymentMethodsCallback implements PaymentMethodRepository.PaymentMethodsCallback {

        @Override
        public void onSuccess(List<PaymentMethod> methodList) {
            sellView.showUserPaymentMethods(methodList);
        }

        @Override
        public void onError(WalletException exception) {
            if (sellView != null) {
                sellView.error(exception);
            }
        }
    }

    private class CurrencyListCallback implements CurrencyListRepository.CurrencyListCallback {

        @Override
        public void onSuccess(List<CountryCurrency> currencies) {
            // The list is stored in a static field as well as shown, so other screens can read the
            // last loaded currencies.
            PendingCoinRequests.pendingCoinRequests = currencies;
            sellView.showCurrency(currencies);
        }
    }
}
