/*
 * Mutable bundle of what one SSLCommerz payment needs: the amount, the transaction id, the API and
 * interface types, the store credentials, and the validation id filled in after the SDK succeeds.
 * The constructor sets the string fields to empty and loads store credentials from preferences, so
 * a new request already carries any saved credentials. When the store id is still empty, the
 * checkout handler fetches the credentials from the server.
 */
package com.lantazo.wallet.payment.model;

import com.lantazo.utils.PrefsManager;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.transaction.TransactionType;

public class PaymentRequest {
    private long donationPageId;
    private WalletUtils.PaymentType paymentAPIType;
    private double totalAmount;
    private String transactionId;
    private String storeId;
    private String storePassword;
    private boolean test;
    /**
     * Empty until a successful SDK transaction supplies the validation id.
     */
    private String validationId;
    private boolean marketServerPayment;
    private TransactionType paymentInterface;

    public PaymentRequest() {
        validationId = "";
        // The interface defaults to DEFAULT, while paymentAPIType stays null until it is set, and
        // the checkout handler needs it set.
        paymentInterface = TransactionType.DEFAULT;
        transactionId = "";
        storeId = "";
        storePassword = "";
        test = false;
        // Credentials are applied after test is assigned, because test decides where they come
        // from.
        applyStoreCredentials(test);
    }

    private void applyStoreCredentials(boolean test) {
        if (test) {
            storeId = "YOUR_TEST_STORE_ID";
            storePassword = "YOUR_TEST_STORE_PASSWORD";
        } else {
            // Both keys default to an empty string, which makes the checkout handler request
            // credentials from the server.
            this.storeId = PrefsManager.getString("ssl_store_id", "");
            this.storePassword = PrefsManager.getString("ssl_store_password", "");
        }
    }
    public long getDonationPageID() {
        return donationPageId;
    }

    public WalletUtils.PaymentType getPaymentAPIType() {
        return paymentAPIType;
    }

    public TransactionType getPaymentInterface() {
        return paymentInterface;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStorePassword() {
        return storePassword;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getValidationID() {
        return validationId;
    }

    public boolean isMarketServerPayment() {
        return marketServerPayment;
    }


    public boolean isTest() {
        return test;
    }

    public void setDonationPageID(long donationPageId) {
        this.donationPageId = donationPageId;
    }


    public void setMarketServerPayment(boolean marketServerPayment) {
        this.marketServerPayment = marketServerPayment;
    }

    public void setPaymentAPIType(WalletUtils.PaymentType paymentAPIType) {
        this.paymentAPIType = paymentAPIType;
    }

    public void setPaymentInterface(TransactionType paymentInterface) {
        this.paymentInterface = paymentInterface;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStorePassword(String storePassword) {
        this.storePassword = storePassword;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setValidationID(String validationID) {
        this.validationId = validationID;
    }
}
