/*
 * Read-only holder for an ad's id, title, duration text, coin amount and image URL; the class
 * itself declares no way to set these fields.
 */
package com.lantazo.wallet.model;

public class AdInfo2 {
    private String adId;

    public String getAdId() {
        return adId;
    }

    public int getCoinAmount() {
        return coinAmount;
    }

    public String getDuration() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    private String title;
    private String duration;
    private int coinAmount;
    private String imageUrl;
}
