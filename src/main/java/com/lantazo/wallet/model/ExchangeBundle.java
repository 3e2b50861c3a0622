/*
 * Holds one exchange bundle, made up of an id, an amount, its equivalent price and that price's
 * currency, and identifies bundles by bundleId alone. AmountComparator orders bundles by amount,
 * smallest first.
 */
package com.lantazo.wallet.model;

import java.util.Comparator;

public class ExchangeBundle {

    private int bundleId;
    private long amount;
    private double equivalentPrice;
    private String priceCurrency = "";

    @Override
    public boolean equals(Object o) {
        if (super.equals(0)) {
            return true;
        } else if (o instanceof ExchangeBundle) {
            return bundleId == ((ExchangeBundle) o).bundleId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns bundleId so that bundles equal by id share a hash, as HashSet and HashMap
        // require.
        return bundleId;
    }

    public long getAmount() {
        return amount;
    }

    public int getBundleId() {
        return bundleId;
    }

    public double getEquivalentPrice() {
        return equivalentPrice;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBundleId(int bundleId) {
        this.bundleId = bundleId;
    }

    public void setEquivalentPrice(double equivalentPrice) {
        this.equivalentPrice = equivalentPrice;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    /**
     * Compares by amount only: for amounts 100 and 500 it returns -1, so 100 comes first, and
     * equal amounts give 0.
     */
    public static class AmountComparator implements Comparator<ExchangeBundle> {
        @Override
        public int compare(ExchangeBundle lhs, ExchangeBundle rhs) {
            if (lhs.getAmount() < rhs.getAmount()) {
                return -1;
            } else if (lhs.getAmount() > rhs.getAmount()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
