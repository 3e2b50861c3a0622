// Stand-in for com.sm.shurjopaysdk.model.PaymentRequest (ShurjoPay Android SDK), which no registry
// serves: what PaymentManager.makePayment is asked to charge; it travels to PaymentActivity as an extra.
package com.sm.shurjopaysdk.model;

import java.io.Serializable;

public class PaymentRequest implements Serializable {
    private final String merchantName;
    private final String merchantPassword;
    private final String uniqueTxnId;
    private final double totalAmount;
    private final String ipnToken;

    public PaymentRequest(String merchantName, String merchantPassword, String uniqueTxnId, double totalAmount,
                          String ipnToken) {
        this.merchantName = merchantName;
        this.merchantPassword = merchantPassword;
        this.uniqueTxnId = uniqueTxnId;
        this.totalAmount = totalAmount;
        this.ipnToken = ipnToken;
    }

    public String getUniqueTxnId() {
        return uniqueTxnId;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    @Override
    public String toString() {
        return "PaymentRequest{merchantName=" + merchantName + ", uniqueTxnId=" + uniqueTxnId
                + ", totalAmount=" + totalAmount + "}";
    }
}
