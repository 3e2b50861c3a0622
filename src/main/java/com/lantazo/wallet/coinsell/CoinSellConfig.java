/*
 * Holds coin-sale settings as plain mutable values: a conversion percentage, a minimum coin amount
 * for a sale and a buyer-locked percentage, each with a getter and setter. The one derived value,
 * the minimum raised by the locked percentage, is computed on each call from the current fields,
 * so it follows any later setter call.
 */
package com.lantazo.wallet.coinsell;

public class CoinSellConfig {

    double coinSellConversionInPercentage;
    int minCoinAmountForSale;
    double buyerLockedCoinAmountInPercentage;

    public double getBuyerLockedCoinAmountInPercentage() {
        return buyerLockedCoinAmountInPercentage;
    }

    public double getCoinSellConversionInPercentage() {
        return coinSellConversionInPercentage;
    }

    public int getMinCoinAmountForSale() {
        return minCoinAmountForSale;
    }

    /**
     * Adds the locked percentage on top of the minimum and truncates toward zero. A minimum of 100
     * at 5 percent gives 105, and a minimum of 10 at 15 percent gives 11.5, which returns 11.
     */
    public int getMinCoinAmountForSaleWithPercentage() {
        return (int) (getMinCoinAmountForSale() + getMinCoinAmountForSale() * (getBuyerLockedCoinAmountInPercentage() / 100));
    }

    public void setSellCoinCanceledInPercentage(double sellCoinCanceledInPercentage) {

    }

    public void setBuyerLockedCoinAmountInPercentage(double buyerLockedCoinAmountInPercentage) {
        this.buyerLockedCoinAmountInPercentage = buyerLockedCoinAmountInPercentage;
    }

    public void setCoinSellConversionInPercentage(double coinSellConversionInPercentage) {
        this.coinSellConversionInPercentage = coinSellConversionInPercentage;
    }

    public void setMinCoinAmountForSale(int minCoinAmountForSale) {
        this.minCoinAmountForSale = minCoinAmountForSale;
    }

    public void setPenaltyForCoinLockingInPercentage(double penaltyForCoinLockingInPercentage) {

    }

    public void setMaxSellsRequestLimit(int maxSellsRequestLimit) {

    }
}
