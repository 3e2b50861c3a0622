/*
 * Connects the payment details screen to two data sources. requestPaymentMethodDetails stores the
 * sale and asks PaymentDetailsFetcher for its payment methods by sell id. The answer comes back to
 * onPaymentMethodDetails, which picks the method that matches the sale. sendCompleteRequest marks
 * the sale completed and passes it to PurchaseRemoteDataSource, whose onSuccess and onError are
 * forwarded to the view.
 */
package com.lantazo.wallet.coinexchange.buy.presentation;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.core.payment.usecase.PaymentDetailsFetcher;
import com.lantazo.wallet.core.payment.usecase.PurchaseDataSource;
import com.lantazo.wallet.core.payment.usecase.PurchaseRemoteDataSource;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.model.ProductStatus;

import java.util.ArrayList;

public class PaymentDetailsPresenter implements PaymentDetailsCallbacks,
        PurchaseDataSource.Callback {

    private PaymentDetailsView view;
    private PaymentDetailsFetcher paymentDetailsUseCase;
    private PurchaseRemoteDataSource purchaseUseCase;
    /**
     * Set by requestPaymentMethodDetails and read in onPaymentMethodDetails, so the request must
     * come first.
     */
    private SaleDetails purchase;

    public PaymentDetailsPresenter(PaymentDetailsView view,
                                   PaymentDetailsFetcher paymentDetailsUseCase,
                                   PurchaseRemoteDataSource purchaseUseCase) {
        this.view = view;
        this.paymentDetailsUseCase = paymentDetailsUseCase;
        this.purchaseUseCase = purchaseUseCase;
    }

    @Override
    public void onPaymentMethodDetails(PaymentMethodsResponse response) {
        ArrayList<PaymentMethod> methods = response.getBasePaymentMethods();
        PaymentMethod method = null;

        // Types are compared by getValue(), and the first method whose value equals the sale's
        // wins. If none matches, the view is told nothing, not even an error.
        for (int i = 0; i < methods.size(); i++) {
            PaymentMethod m = methods.get(i);
            if (purchase.getPaymentMethodType().getValue() == m.getPaymentMethodType().getValue()) {
                method = m;
                break;
            }
        }

        if (method != null) {
            view.onPaymentDetails(method);
        }
    }

    @Override
    public void detailsFetchError(WalletException ex) {
        view.onError(ex);
    }

    public void requestPaymentMethodDetails(SaleDetails purchase) {
        this.purchase = purchase;
        paymentDetailsUseCase.getPaymentDetails(purchase.getSellId(), this);
    }

    /**
     * A null sale is ignored. The status is changed on the caller's object before sending, so the
     * activity's copy shows PAYMENT_COMPLETED even if the request then fails.
     */
    public void sendCompleteRequest(SaleDetails purchase) {
        if (purchase != null) {
            purchase.setStatus(ProductStatus.PAYMENT_COMPLETED);
            purchaseUseCase.getPurchaseResponse(purchase, this);
        }
    }

    @Override
    public void onSuccess(String message) {
        view.onTransactionSuccess(message);
    }

    @Override
    public void onError(WalletException exception) {
        view.onError(exception);
    }

    /**
     * Plain holder for the list of payment methods the fetcher answers with.
     */
    public static final class PaymentMethodsResponse {
        private ArrayList<PaymentMethod> basePaymentMethods;

        public ArrayList<PaymentMethod> getBasePaymentMethods() {
            return basePaymentMethods;
        }

        public void setBasePaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
            this.basePaymentMethods = paymentMethods;
        }
    }
}
