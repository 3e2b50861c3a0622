// Stand-in for the SSLCommerz SDK's IntegrateSSLCommerz (obfuscated in the app as
// com.torriren.sslcommerzlibrary.k.c.a), which no registry serves. There is no payment gateway here, so
// it answers unpaid: without store credentials merchantValidationError, else transactionFail. Only a
// test's own call to payNextForTest makes the next payment end in transactionSuccess with the model the
// test gives; that payment is written to the gateway's books (server.PaymentGateways) under its valId,
// for the transaction and amount the app asked to charge, which the server's check asks. The listener
// hears it on the main thread.
package com.torriren.sslcommerzlibrary.view.singleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torriren.sslcommerzlibrary.model.initializer.SSLCCustomerInfoInitializer;
import com.torriren.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.torriren.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;
import com.torriren.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;

public class IntegrateSSLCommerz {
    private static IntegrateSSLCommerz instance;
    private static SSLCTransactionInfoModel paidForTest;

    private SSLCommerzInitialization initialization;
    private SSLCCustomerInfoInitializer customerInfo;

    private IntegrateSSLCommerz() {
    }

    public static synchronized IntegrateSSLCommerz getInstance(Context context) {
        if (instance == null) {
            instance = new IntegrateSSLCommerz();
        }
        return instance;
    }

    /** For tests only: the next payment is reported paid with this transaction. */
    public static synchronized void payNextForTest(SSLCTransactionInfoModel transactionInfo) {
        paidForTest = transactionInfo;
    }

    public IntegrateSSLCommerz addSSLCommerzInitialization(SSLCommerzInitialization initialization) {
        this.initialization = initialization;
        return this;
    }

    public IntegrateSSLCommerz addCustomerInfoInitializer(SSLCCustomerInfoInitializer customerInfo) {
        this.customerInfo = customerInfo;
        return this;
    }

    public void buildApiCall(final SSLCTransactionResponseListener listener) {
        final SSLCommerzInitialization payment = initialization;
        final SSLCTransactionInfoModel paid;
        synchronized (IntegrateSSLCommerz.class) {
            paid = paidForTest;
            paidForTest = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payment == null || TextUtils.isEmpty(payment.getStoreId())
                        || TextUtils.isEmpty(payment.getStorePassword())) {
                    listener.merchantValidationError("Store id or password missing");
                } else if (paid != null) {
                    server.PaymentGateways.reportPaid(paid.getValId(), payment.getTransactionId(), payment.getTotalAmount());
                    listener.transactionSuccess(paid);
                } else {
                    listener.transactionFail("No payment gateway on this build: not paid");
                }
            }
        });
    }
}
