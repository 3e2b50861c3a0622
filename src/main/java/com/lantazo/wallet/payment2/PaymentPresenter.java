/*
 * Connects a PaymentView to a CashOutGateway. The constructor registers the presenter as the
 * gateway's callback, method and payment requests go out through the gateway, and its callbacks
 * come back as view calls for methods, success messages and errors. dispose hands cleanup to the
 * gateway.
 */
package com.lantazo.wallet.payment2;

import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashoutMethod;

public class PaymentPresenter implements CashOutGateway.CashOutCallback {
    private PaymentView view;
    private CashOutGateway api;

    public PaymentPresenter(PaymentView view,  CashOutGateway api) {
       this.api = api;
       this.api.setCallback(this);
        this.view = view;
    }
    public void dispose() {
        this.api.dispose();
    }
    @Override
    public void onError(WalletException exception) {
        view.onError(exception);
    }

    @Override
    public void onPaymentSuccess(CashOutGateway.MethodsResult result) {
        view.successPayment(result.getMsg());
    }

    @Override
    public void onSuccessMethods(CashOutGateway.MethodsResult result) {
        view.paymentMethods(result.getPaymentMethodModels());
    }

    public void requestMethods(int payReq) {
        api.requestForMethods(payReq);
    }

    /**
     * Wraps the chosen method in a fresh PaymentRequest, sends it, then asks the view to show
     * progress; the result is reported through onPaymentSuccess or onError.
     */
    public void sendPaymentRequest(CashoutMethod pm) {
        CashOutGateway.PaymentRequest paymentRequest = new CashOutGateway.PaymentRequest();
        paymentRequest.setPaymentMethodModel(pm);
        api.paymentRequest(paymentRequest);
        view.showProgress();
    }
}
