/*
 * Enumerates a product's sale and payment states, each with a fixed int code from 0 to 5.
 */
package com.lantazo.wallet.model;

public enum ProductStatus {
    NONE(0),
    ON_SALE(1),
    PURCHASE_REQUESTED(2),
    PAYMENT_COMPLETED(3),
    PAYMENT_RECEIVED(4),
    CANCELLED(5);

    public final int code;

    ProductStatus(int code) {
        this.code = code;
    }
}
