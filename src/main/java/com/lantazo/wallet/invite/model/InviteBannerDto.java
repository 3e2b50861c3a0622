/*
 * Serializable holder for twelve URL strings, with a getter and setter per field and a toString
 * listing them all. The fields form a grid: banner versus data, each for refer, follow and add,
 * and each once plain and once with an Other suffix. No method derives or checks a value, so every
 * getter returns exactly what its setter last stored, or null if never set.
 */
package com.lantazo.wallet.invite.model;

import java.io.Serializable;

/**
 * Implements Serializable so an instance can be written with Java serialization; every field is a
 * String, which serializes as well.
 */
public class InviteBannerDto implements Serializable {

    /**
     * Banner URLs for the refer, follow and add cases.
     */
    private String bannerReferUrl;
    private String bannerFollowUrl;
    private String bannerAddUrl;

    /**
     * Data URLs paired with the three banner URLs above.
     */
    private String dataReferUrl;
    private String dataFollowUrl;
    private String dataAddUrl;

    /**
     * Other-suffixed banner URLs, kept separate from the plain set.
     */
    private String bannerReferUrlOther;
    private String bannerFollowUrlOther;
    private String bannerAddUrlOther;

    /**
     * Other-suffixed data URLs, matching the group above.
     */
    private String dataReferUrlOther;
    private String dataFollowUrlOther;
    private String dataAddUrlOther;

    /**
     * The accessors below only read or write their own field, with no null or format check.
     */
    public String getBannerAddUrl() {
        return bannerAddUrl;
    }

    public String getBannerAddUrlOther() {
        return bannerAddUrlOther;
    }

    public String getBannerFollowUrl() {
        return bannerFollowUrl;
    }

    public String getBannerFollowUrlOther() {
        return bannerFollowUrlOther;
    }

    public String getBannerReferUrl() {
        return bannerReferUrl;
    }

    public String getBannerReferUrlOther() {
        return bannerReferUrlOther;
    }

    public String getDataAddUrl() {
        return dataAddUrl;
    }

    public String getDataAddUrlOther() {
        return dataAddUrlOther;
    }

    public String getDataFollowUrl() {
        return dataFollowUrl;
    }

    public String getDataFollowUrlOther() {
        return dataFollowUrlOther;
    }

    public String getDataReferUrl() {
        return dataReferUrl;
    }

    public String getDataReferUrlOther() {
        return dataReferUrlOther;
    }

    public void setBannerAddUrl(String bannerAddUrl) {
        this.bannerAddUrl = bannerAddUrl;
    }

    public void setBannerAddUrlOther(String bannerAddUrlOther) {
        this.bannerAddUrlOther = bannerAddUrlOther;
    }

    public void setBannerFollowUrl(String bannerFollowUrl) {
        this.bannerFollowUrl = bannerFollowUrl;
    }

    public void setBannerFollowUrlOther(String bannerFollowUrlOther) {
        this.bannerFollowUrlOther = bannerFollowUrlOther;
    }

    public void setBannerReferUrl(String bannerReferUrl) {
        this.bannerReferUrl = bannerReferUrl;
    }

    public void setBannerReferUrlOther(String bannerReferUrlOther) {
        this.bannerReferUrlOther = bannerReferUrlOther;
    }

    public void setDataAddUrl(String dataAddUrl) {
        this.dataAddUrl = dataAddUrl;
    }

    public void setDataAddUrlOther(String dataAddUrlOther) {
        this.dataAddUrlOther = dataAddUrlOther;
    }

    public void setDataFollowUrl(String dataFollowUrl) {
        this.dataFollowUrl = dataFollowUrl;
    }

    public void setDataFollowUrlOther(String dataFollowUrlOther) {
        this.dataFollowUrlOther = dataFollowUrlOther;
    }

    public void setDataReferUrl(String dataReferUrl) {
        this.dataReferUrl = dataReferUrl;
    }

    public void setDataReferUrlOther(String dataReferUrlOther) {
        this.dataReferUrlOther = dataReferUrlOther;
    }

    /**
     * Builds a debug string of all twelve fields, plain group first and Other group second; unset
     * fields print as null.
     */
    @Override
    public String toString() {
        return "InviteBannerDto{" +
                "bannerReferUrl='" + bannerReferUrl + '\'' +
                ", bannerFollowUrl='" + bannerFollowUrl + '\'' +
                ", bannerAddUrl='" + bannerAddUrl + '\'' +
                ", dataReferUrl='" + dataReferUrl + '\'' +
                ", dataFollowUrl='" + dataFollowUrl + '\'' +
                ", dataAddUrl='" + dataAddUrl + '\'' +

                "bannerReferUrlOther='" + bannerReferUrlOther + '\'' +
                ", bannerFollowUrlOther='" + bannerFollowUrlOther + '\'' +
                ", bannerAddUrlOther='" + bannerAddUrlOther + '\'' +
                ", dataReferUrlOther='" + dataReferUrlOther + '\'' +
                ", dataFollowUrlOther='" + dataFollowUrlOther + '\'' +
                ", dataAddUrlOther='" + dataAddUrlOther + '\'' +
                '}';
    }
}
