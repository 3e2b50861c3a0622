/*
 * Carries the bank details entered for a bank-account payment method, on top of the type, verified
 * phone and update flag inherited from PaymentMethod. BankAccountPresenter reads it from its view
 * and sends it on only when account name, account number, SWIFT or routing number, bank name, bank
 * address, country and IBAN all pass the isEmptyString check.
 */
package com.lantazo.wallet.core.payment.model;

public class BankAccountPaymentMethod extends PaymentMethod {
    private String accountName;
    private String accountNumber;
    /**
     * BankAccountPresenter does not check this field or emailAddress, so either may reach the use
     * case unfilled.
     */
    private String alternatePhoneNumber;
    private String bankAddress;
    private String bankName;
    private String country;
    private String emailAddress;
    private String ibanNumber;
    /**
     * Validated under the SWIFT_NUMBER key of BankAccountField.
     */
    private String swiftOrRoutingNumber;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAlternatePhoneNumber() {
        return alternatePhoneNumber;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCountry() {
        return country;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getIbanNumber() {
        return ibanNumber;
    }

    public String getSwiftOrRoutingNumber() {
        return swiftOrRoutingNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAlternatePhoneNumber(String alternatePhoneNumber) {
        this.alternatePhoneNumber = alternatePhoneNumber;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setIbanNumber(String ibanNumber) {
        this.ibanNumber = ibanNumber;
    }

    public void setSwiftOrRoutingNumber(String swiftOrRoutingNumber) {
        this.swiftOrRoutingNumber = swiftOrRoutingNumber;
    }
}
