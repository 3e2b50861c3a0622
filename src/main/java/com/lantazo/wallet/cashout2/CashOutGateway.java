/*
 * Defines the asynchronous contract for cash-out: an implementation fetches the available cash-out
 * methods for a wallet type or submits a payment, and reports back only through the
 * CashOutCallback stored here. Set the callback before issuing requests, since results are
 * delivered through getCallback(). PaymentRequest carries the chosen method out, and MethodsResult
 * carries either a method list or a message back.
 */
package com.lantazo.wallet.cashout2;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashoutMethod;

import java.util.ArrayList;

public abstract class CashOutGateway {

    private CashOutCallback callbackHandler;

    public CashOutCallback getCallback() {
        return callbackHandler;
    }

    public void setCallback(CashOutCallback callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public abstract void requestForMethods(int walletType);

    public abstract void paymentRequest(PaymentRequest request);

    public abstract void dispose();

    public interface CashOutCallback {

        void onSuccessMethods(MethodsResult result);

        /**
         * In ServerCashOutGateway the result passed here has only its message set, taken from the
         * reply's "mg" field, and no method list.
         */
        void onPaymentSuccess(MethodsResult result);

        void onError(WalletException error);
    }

    public static class PaymentRequest {
        private CashoutMethod paymentMethodModel;

        public CashoutMethod getPaymentMethodModel() {
            return paymentMethodModel;
        }

        public void setPaymentMethodModel(CashoutMethod paymentMethodModel) {
            this.paymentMethodModel = paymentMethodModel;
        }

    }


    public static class MethodsResult {
        private ArrayList<CashoutMethod> paymentMethodModels;
        /**
         * Starts as an empty string, so getMsg returns "" rather than null until it is set to
         * something else.
         */
        private String msg = "";

        public String getMsg() {
            return msg;
        }

        public ArrayList<CashoutMethod> getPaymentMethodModels() {
            return paymentMethodModels;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setPaymentMethodModels(ArrayList<CashoutMethod> paymentMethodModels) {
            this.paymentMethodModels = paymentMethodModels;
        }

    }
}
