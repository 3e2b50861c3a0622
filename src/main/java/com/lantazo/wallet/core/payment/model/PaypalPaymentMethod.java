/*
 * Carries the PayPal details entered for a payment method. PaypalPresenter validates the PayPal
 * address as an email and the inherited verified phone number, and leaves emailAddress and
 * alternatePhoneNumber unchecked.
 */
package com.lantazo.wallet.core.payment.model;

import java.io.Serializable;

public class PaypalPaymentMethod extends PaymentMethod implements Serializable {
    private String alternatePhoneNumber;
    private String emailAddress;
    private String paypalEmailAddress;

    public String getAlternatePhoneNumber() {
        return alternatePhoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPaypalEmailAddress() {
        return paypalEmailAddress;
    }

    public void setAlternatePhoneNumber(String alternatePhoneNumber) {
        this.alternatePhoneNumber = alternatePhoneNumber;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPaypalEmailAddress(String paypalEmailAddress) {
        this.paypalEmailAddress = paypalEmailAddress;
    }
}
