/*
 * Carries the account number, country name and payment system entered for a mobile-banking payment
 * method, on top of the fields inherited from PaymentMethod.
 */
package com.lantazo.wallet.core.payment.model;

public class MobileBankingPaymentMethod extends PaymentMethod {
    /**
     * MobileBankingPresenter checks this with isValidPhoneNumber rather than for emptiness.
     */
    private String accountNumber;
    private String countryName;
    private String paymentSystem;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }
}
