/*
 * Base for the bank-account, mobile-banking and PayPal methods, holding a type, a verified phone
 * number and an update flag. It is Serializable, so a subclass instance can travel as an Intent
 * extra.
 */
package com.lantazo.wallet.core.payment.model;

import com.lantazo.wallet.coinsale.model.PaymentMethodType;

import java.io.Serializable;

public class PaymentMethod implements Serializable {
    private PaymentMethodType paymentMethodType;
    private String verifiedPhoneNumber;
    private boolean isUpdate;

    /**
     * Two payment methods are equal when they are the same object or share a PaymentMethodType,
     * whatever their other fields. This lets PaymentMethodListPresenter keep one entry per type.
     * The receiver's type must be set, because equals is called on it.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof PaymentMethod) {
            return getPaymentMethodType().equals(((PaymentMethod) obj).getPaymentMethodType());
        }
        return false;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getVerifiedPhoneNumber() {
        return verifiedPhoneNumber;
    }

    public void setPaymentMethodType(PaymentMethodType paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public void setVerifiedPhoneNumber(String verifiedPhoneNumber) {
        this.verifiedPhoneNumber = verifiedPhoneNumber;
    }
}
