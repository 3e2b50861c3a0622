/*
 * Payment outcome returned to callers; it is Serializable so PaymentActivity can place it in its
 * result Intent.
 */
package com.lantazo.wallet.payment.model;

import java.io.Serializable;

public class PaymentResult implements Serializable {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setInvoiceId(long invoiceId) {

    }

    public void setBuyerId(long buyer) {

    }
}
