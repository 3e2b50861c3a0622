/*
 * Mutable settings holder for ad-view rewards: a percentage, a buy rate and a currency ISO code,
 * exposed through setters that do no validation. The numeric fields read 0.0 and the code reads
 * null until they are set.
 */
package com.lantazo.adSdk.adtypes.rewardedad.model;

public class RewardSetting {
    private double adViewRewardPercentage;
    private double buyRate;
    private String currencyIsoCode;

    public double getAdViewRewardPercentage() {
        return adViewRewardPercentage;
    }

    public double getBuyRate() {
        return buyRate;
    }

    public String getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    public void setAdViewRewardPercentage(double adViewRewardPercentage) {
        this.adViewRewardPercentage = adViewRewardPercentage;
    }

    public void setBuyRate(double buyRate) {
        this.buyRate = buyRate;
    }

    public void setCurrencyIsoCode(String currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }
}
