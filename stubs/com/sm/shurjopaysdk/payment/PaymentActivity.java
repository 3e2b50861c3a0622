// Stand-in for com.sm.shurjopaysdk.payment.PaymentActivity (ShurjoPay Android SDK), which no registry
// serves. There is no payment gateway here, so it answers unpaid: PaymentManager's callback hears
// onFailed and the screen closes. Only a test's own call to payNextRequestedForTest makes the next
// payment report onSuccess, with the transaction id and amount the payment request names, as a
// gateway reports them. A payment reported paid is written to the gateway's books
// (server.PaymentGateways), which the server's check asks.
package com.sm.shurjopaysdk.payment;

import android.app.Activity;
import android.os.Bundle;

import com.sm.shurjopaysdk.callback.PaymentCallback;
import com.sm.shurjopaysdk.model.PaymentRequest;
import com.sm.shurjopaysdk.model.TransactionInfo;

public class PaymentActivity extends Activity {
    private static boolean payRequestedForTest;

    /** For tests only: the next payment is reported paid for the transaction and amount it was asked to charge. */
    public static synchronized void payNextRequestedForTest() {
        payRequestedForTest = true;
    }

    private static synchronized TransactionInfo takePaidForTest(PaymentRequest request) {
        TransactionInfo info = null;
        if (payRequestedForTest && request != null)
            info = new TransactionInfo(request.getUniqueTxnId(), request.getTotalAmount());
        payRequestedForTest = false;
        return info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentCallback callback = PaymentManager.listener;
        PaymentRequest request = (PaymentRequest) getIntent().getSerializableExtra("data");
        TransactionInfo paid = takePaidForTest(request);
        if (paid != null)
            server.PaymentGateways.reportPaid(paid.getTxID(), request != null ? request.getUniqueTxnId() : paid.getTxID(),
                    request != null ? request.getTotalAmount() : paid.getTxnAmount());
        if (callback != null) {
            if (paid != null) {
                callback.onSuccess(paid);
            } else {
                callback.onFailed("No payment gateway on this build: not paid");
            }
        }
        finish();
    }
}
