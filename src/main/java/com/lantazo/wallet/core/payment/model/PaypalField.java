/*
 * Keys a view uses to mark which PayPal form field failed validation.
 */
package com.lantazo.wallet.core.payment.model;

public enum PaypalField {
    PAYPAL_EMAIL_ADDRESS, VERIFIED_PHONE_NO
}
