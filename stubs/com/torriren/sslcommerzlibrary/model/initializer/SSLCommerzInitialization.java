// Stand-in for the SSLCommerz SDK's SSLCommerzInitialization (obfuscated in the app as
// com.torriren.sslcommerzlibrary.j.b.e_2), which no registry serves: the store and the amount to charge.
package com.torriren.sslcommerzlibrary.model.initializer;

public class SSLCommerzInitialization {
    private final String storeId;
    private final String storePassword;
    private final double totalAmount;
    private final String currency;
    private final String transactionId;
    private final String productCategory;
    private final String sdkType;
    private String multiCardName;

    public SSLCommerzInitialization(String storeId, String storePassword, double totalAmount, String currency,
                                    String transactionId, String productCategory, String sdkType) {
        this.storeId = storeId;
        this.storePassword = storePassword;
        this.totalAmount = totalAmount;
        this.currency = currency;
        this.transactionId = transactionId;
        this.productCategory = productCategory;
        this.sdkType = sdkType;
    }

    /**
     * This stub stores the card name but never reads it; the SSLCommerz SDK sends it as
     * multi_card_name to narrow the gateways offered.
     */
    public void setMulti_card_name(String multiCardName) {
        this.multiCardName = multiCardName;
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
}
