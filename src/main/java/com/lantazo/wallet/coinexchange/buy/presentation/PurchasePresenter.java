/*
 * Drives a purchase request screen through PurchaseUseCase. The constructor registers the result
 * callback at once, so it is in place before sendRequest runs. sendRequest shows a progress
 * dialog, marks the sale PURCHASE_REQUESTED, sets the request and executes it. Either outcome
 * removes the dialog first and is then passed to the view.
 */
package com.lantazo.wallet.coinexchange.buy.presentation;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.core.purchase.usecase.PurchaseUseCase;
import com.lantazo.wallet.coinsale.usecase.UseCase;
import com.lantazo.wallet.model.ProductStatus;

public class PurchasePresenter {

    private PurchaseUseCase useCase;
    private PurchaseView view;

    public PurchasePresenter(PurchaseUseCase purchase, PurchaseView view) {
        this.useCase = purchase;
        this.view = view;
        bindUseCase();
    }

    private void bindUseCase() {
        useCase.setUseCaseCallback(new PurchaseCallback());
    }

    private class PurchaseCallback implements UseCase.UseCaseCallback<PurchaseUseCase.Result, WalletException> {

        @Override
        public void onSuccess(PurchaseUseCase.Result response) {
            view.removeDialog();
            view.onPaymentResponse(response.getResult());
        }

        @Override
        public void onError(WalletException exception) {
            view.removeDialog();
            view.onError(exception);
        }
    }

    public void onDestroy() {
        useCase.dispose();
    }

    /**
     * Only forwards the sale to the view; nothing is sent.
     */
    public void processData(SaleDetails purchase) {
        this.view.showCoinPurchaseInfo(purchase);
    }

    public void sendRequest(SaleDetails purchase) {
        this.view.showDialog();
        purchase.setStatus(ProductStatus.PURCHASE_REQUESTED);
        useCase.setRequestValues(new PurchaseUseCase.Request(purchase));
        useCase.executeUseCase();
    }
}
