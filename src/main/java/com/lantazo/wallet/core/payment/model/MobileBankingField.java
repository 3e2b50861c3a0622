/*
 * Keys a view uses to mark which mobile-banking form field failed validation.
 */
package com.lantazo.wallet.core.payment.model;

public enum MobileBankingField {
    ACCOUNT_NUMBER, PAYMENT_SYSTEM, COUNTRY
}
