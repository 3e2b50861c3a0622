/*
 * Serializable bean with the same name, id, banner, amount, currency and contributor fields as
 * DonationPageDTO plus a package id, event type, default flag and lottery id. It has no parser, so
 * every value comes through a setter; until then strings other than currency are null, numbers 0
 * and the flag false.
 */
package com.lantazo.live.services.model;

import java.io.Serializable;

public class EventCampaignDTO implements Serializable {

    private String name;
    private long utId;
    private String bannerImageUrl;
    private int profileType;
    private double donationAmount;
    private long coinAmount;
    /**
     * Defaults to an empty string, so it is null only if setCurrency(null) is called.
     */
    private String currency = "";
    /**
     * Read and written through getContributorCount and setContributorCount.
     */
    private int contributors;
    private int packageId;
    /**
     * Stored as a bare int; nothing in this class limits its range.
     */
    private int eventType;
    private boolean isDefault;
    private long lotteryId;

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public long getCoinAmount() {
        return coinAmount;
    }

    public int getContributorCount() {
        return contributors;
    }

    public String getCurrency() {
        return currency;
    }

    public double getDonationAmount() {
        return donationAmount;
    }

    public int getEventType() {
        return eventType;
    }

    public long getLotteryId() {
        return lotteryId;
    }

    public String getName() {
        return name;
    }

    public int getPackageId() {
        return packageId;
    }

    public int getProfileType() {
        return profileType;
    }

    public long getUtId() {
        return utId;
    }

    /**
     * Stays false until setDefault(true) is called.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public void setCoinAmount(long coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setContributorCount(int contributors) {
        this.contributors = contributors;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setDonationAmount(double donationAmount) {
        this.donationAmount = donationAmount;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setLotteryId(long lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    @Override
    public String toString() {
        // Unlike DonationPageDTO.toString, this lists every field, including amounts, currency and
        // the four extra ones.
        return "EventCampaignDTO{" +
                "name='" + name + '\'' +
                ", utId=" + utId +
                ", bannerImageUrl='" + bannerImageUrl + '\'' +
                ", profileType=" + profileType +
                ", donationAmount=" + donationAmount +
                ", coinAmount=" + coinAmount +
                ", currency='" + currency + '\'' +
                ", contributors=" + contributors +
                ", packageId=" + packageId +
                ", eventType=" + eventType +
                ", isDefault=" + isDefault +
                ", lotteryId=" + lotteryId +
                '}';
    }
}
