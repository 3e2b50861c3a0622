/*
 * Hands a transaction result or an error message back to the caller.
 */
package com.sm.shurjopaysdk.callback;

import com.sm.shurjopaysdk.model.TransactionInfo;

public interface PaymentCallback {
    void onSuccess(TransactionInfo transactionInfo);
    void onFailed(String errorMessage);
}
