// Stand-in for com.sm.shurjopaysdk.payment.PaymentActivity (ShurjoPay Android SDK), which no registry
// serves. There is no payment gateway here, so it answers unpaid: PaymentManager's callback hears
// onFailed and the screen closes. Only a test's own call to payNextForTest makes the next payment
// report onSuccess with the TransactionInfo the test gives.
package com.sm.shurjopaysdk.payment;

import android.app.Activity;
import android.os.Bundle;

import com.sm.shurjopaysdk.callback.PaymentCallback;
import com.sm.shurjopaysdk.model.TransactionInfo;

public class PaymentActivity extends Activity {
    private static TransactionInfo paidForTest;

    /** For tests only: the next payment is reported paid with this transaction. */
    public static synchronized void payNextForTest(TransactionInfo transactionInfo) {
        paidForTest = transactionInfo;
    }

    private static synchronized TransactionInfo takePaidForTest() {
        TransactionInfo info = paidForTest;
        paidForTest = null;
        return info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentCallback callback = PaymentManager.listener;
        TransactionInfo paid = takePaidForTest();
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
