// Stand-in for the SSLCommerz SDK's SSLCTransactionResponseListener (obfuscated in the app as
// com.torriren.sslcommerzlibrary.l.n.r), which no registry serves: how a payment ends.
package com.torriren.sslcommerzlibrary.viewmodel.listener;

import com.torriren.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;

public interface SSLCTransactionResponseListener {
    void transactionSuccess(SSLCTransactionInfoModel transactionInfo);

    void transactionFail(String error);

    void merchantValidationError(String error);
}
