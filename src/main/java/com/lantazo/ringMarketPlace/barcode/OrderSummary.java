/*
 * Serializable pair of an order identifier and its amount, kept as a float.
 */
package com.lantazo.ringMarketPlace.barcode;

import java.io.Serializable;

public class OrderSummary implements Serializable {
    private String orderId;
    private float amount;

    public float getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
