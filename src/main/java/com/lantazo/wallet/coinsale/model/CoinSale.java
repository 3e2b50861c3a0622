/*
 * Holds one coin sale offer as a serializable bean: its sale id, accepted payment methods, coin
 * amount, currency and price, and request timestamp, each set and read through plain accessors.
 * Equality and hashing depend only on the sale id.
 */
package com.lantazo.wallet.coinsale.model;

import com.lantazo.wallet.currency.CountryCurrency;

import java.io.Serializable;
import java.util.List;

public class CoinSale implements Serializable {
    private long sellId;
    /**
     * The setter stores the caller's list object itself, so later changes to that list show
     * through the getter.
     */
    private List<PaymentMethodType> paymentMethodTypes;
    private long coinAmount;
    private CountryCurrency currencyType;
    /**
     * Nothing here keeps this code consistent with currencyType, because each setter writes its
     * own field.
     */
    private String currencyISO;
    private double price;
    private long requestTimestamp;

    public long getCoinAmount() {
        return coinAmount;
    }

    public void setCoinAmount(long coinAmount) {
        this.coinAmount = coinAmount;
    }

    public CountryCurrency getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(CountryCurrency currencyType) {
        this.currencyType = currencyType;
    }

    public List<PaymentMethodType> getPaymentMethodTypes() {
        return paymentMethodTypes;
    }

    public void setPaymentMethodTypes(List<PaymentMethodType> paymentMethodTypes) {
        this.paymentMethodTypes = paymentMethodTypes;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public long getSellId() {
        return sellId;
    }

    public void setSellId(long sellId) {
        this.sellId = sellId;
    }

    // The country is not kept.
    public void setCountryIOS(String s) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CoinSale))
            return false;
        CoinSale sale = (CoinSale) obj;
        // Two sales with the same sellId are equal even when their price or amount differ.
        return this.sellId == sale.sellId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, so sellId 4294967297 hashes to 1
        // ^ 1 = 0.
        return (int) (sellId ^ (sellId >>> 32));
    }
}
