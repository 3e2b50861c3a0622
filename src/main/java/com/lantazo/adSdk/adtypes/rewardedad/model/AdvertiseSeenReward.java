/*
 * Mutable holder for the result of a watched rewarded ad: coins granted, a message, an interval
 * before the next ad and a key string. Fields are package-private, and the public getters and
 * setters do no validation.
 */
package com.lantazo.adSdk.adtypes.rewardedad.model;

public class AdvertiseSeenReward {
    int coinAmount;
    String message;
    long nextAdsTimeInterval;
    String secretKey;

    public int getCoinAmount() {
        return coinAmount;
    }

    public String getMessage() {
        return message;
    }

    public long getNextAdsTimeInterval() {
        return nextAdsTimeInterval;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setCoinAmount(int coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextAdsTimeInterval(long nextAdsTimeInterval) {
        this.nextAdsTimeInterval = nextAdsTimeInterval;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
