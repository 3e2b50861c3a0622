/*
 * Plain holder for a gift-coin conversion bundle: how many gift coins it covers, the conversion
 * rate applied and the bundle id. Each value is read and written through direct accessors with no
 * checks or derived values.
 */
package com.lantazo.wallet.model;

public class CoinConversion {

    private long giftCoin;
    private double conversionRate;
    private int conversionBundleId;

    public int getConversionBundleId() {
        return conversionBundleId;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public long getGiftCoin() {
        return giftCoin;
    }

    public void setActive(boolean active) {
    }

    public void setCoinId(int coinId) {
    }

    public void setConversionBundleId(int conversionBundleId) {
        this.conversionBundleId = conversionBundleId;
    }

    public void setConversionRate(double conversionRate) {
        this.conversionRate = conversionRate;
    }

    public void setGiftCoin(long giftCoin) {
        this.giftCoin = giftCoin;
    }


}
