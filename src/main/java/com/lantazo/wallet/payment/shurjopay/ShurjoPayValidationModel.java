/*
 * Holds one ShurjoPay payment as it moves from checkout to validation: amount, transaction id with
 * an optional prefix, the validation id returned by the SDK, payment type and interface, and
 * donation page id. The constructor picks test or live mode by comparing its argument with the
 * static testMode, and ShurjoPayHelper reads isTest to choose the SDK environment.
 */
package com.lantazo.wallet.payment.shurjopay;

import android.text.TextUtils;

import com.lantazo.ring.ShareHelper;
import com.lantazo.wallet.WalletUtils.PaymentType;
import com.lantazo.wallet.transaction.TransactionType;

public class ShurjoPayValidationModel {
    private String validationID = "";
    private PaymentType paymentAPIType = null;
    private TransactionType paymentInterface = TransactionType.COIN_PAYMENT;
    private long donationPageID = 0;
    private String transactionId = "";
    private String uniqIDPrefix = "";
    private double totalAmount = 0;
    private boolean marketServerPayment = false;
    private boolean isTest = true;

    /**
     * Static and shared by every instance, and it is read only in the constructor, so it must be
     * set before models are built. It starts at 0, so a model built with 1, as the helpers here
     * do, is live unless testMode has been set to 1.
     */
    public static int testMode;

    public ShurjoPayValidationModel(int buildType) {
        ShareHelper.debugLog("ShurjoPayServerValidati", "Mode: " + buildType);
        if (buildType == testMode) {
            isTest = true;
        } else {
            isTest = false;
        }
    }

    /**
     * Plain concatenation: prefix "ORD" and id "42" give "ORD42", and an empty prefix returns the
     * id unchanged.
     */
    public String formatUniqID(String uniqID) {
        return uniqIDPrefix + uniqID;
    }

    public long getDonationPageID() {
        return donationPageID;
    }

    public void setDonationPageID(long donationPageID) {
        this.donationPageID = donationPageID;
    }

    public PaymentType getPaymentAPIType() {
        return paymentAPIType;
    }

    public void setPaymentAPIType(PaymentType paymentAPIType) {
        this.paymentAPIType = paymentAPIType;
    }

    public TransactionType getPaymentInterface() {
        return paymentInterface;
    }

    public void setPaymentInterface(TransactionType paymentInterface) {
        this.paymentInterface = paymentInterface;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Does nothing when either part is empty. Each call prepends the prefix again, so two calls
     * with "ORD" turn "42" into "ORDORD42".
     */
    public void setTransactionIdWithPrefix() {
        if (!TextUtils.isEmpty(transactionId) && !TextUtils.isEmpty(uniqIDPrefix)) {
            transactionId = formatUniqID(transactionId);
        }
    }

    public String getValidationID() {
        return validationID;
    }

    public void setValidationID(String validationID) {
        this.validationID = validationID;
    }

    public boolean isMarketServerPayment() {
        return marketServerPayment;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setUniqIDPrefix(String uniqIDPrefix) {
        this.uniqIDPrefix = uniqIDPrefix;
    }



    /**
     * Used by the debug logs in both helpers; uniqIDPrefix is left out.
     */
    @Override
    public String toString() {
        return "ShurjoPayServerValidationModel{" +
                "validationID='" + validationID + '\'' +
                ", paymentAPIType=" + paymentAPIType +
                ", paymentInterface=" + paymentInterface +
                ", DonationPageID=" + donationPageID +
                ", transactionId='" + transactionId + '\'' +
                ", totalAmount=" + totalAmount +
                ", isMarketServerPayment=" + marketServerPayment +
                ", isTest=" + isTest +
                '}';
    }
}
