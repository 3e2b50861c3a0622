/*
 * Keys a view uses to mark which bank-account form field failed validation.
 */
package com.lantazo.wallet.core.payment.model;

public enum BankAccountField {
    BANK_NAME, ACCOUNT_NAME, ACCOUNT_NUMBER, BANK_ADDRESS, COUNTRY, VERIFIED_PHONE_NO, SWIFT_NUMBER, IBAN_NUMBER
}
