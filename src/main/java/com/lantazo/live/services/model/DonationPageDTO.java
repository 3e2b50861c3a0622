/*
 * Serializable record holding a name, user id, banner URL, profile type, cash and coin amounts,
 * currency and contributor count. The static factory fills it from a JSON object using org.json
 * opt accessors, so absent keys give defaults instead of exceptions, and the factory returns an
 * object in every case.
 */
package com.lantazo.live.services.model;

import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class DonationPageDTO implements Serializable {

    private String name;
    private long utId;
    private String bannerImageUrl;
    private int profileType;
    private double donationAmount;
    private long coinAmount;
    /**
     * Empty string by default; the factory overwrites it with optString, which also gives an empty
     * string for a missing key.
     */
    private String currency = "";
    private int contributors;


    /**
     * Never returns null: a null jsonObject throws inside the try and the still-empty object is
     * returned; otherwise missing numbers read as 0, a missing cash amount as NaN through
     * optDouble, and missing strings as empty.
     */
    public static DonationPageDTO getDonationDtoFromJson(JSONObject jsonObject) {
        DonationPageDTO dto = new DonationPageDTO();
        try {
            dto.setUtId(jsonObject.optLong("utId"));
            dto.setName(jsonObject.optString(ApiKeys.firstName));
            // The base URL is always prepended, so a missing bn key leaves just the base URL
            // rather than an empty string.
            dto.setBannerImageUrl(ServerUrls.getImageServerBaseUrl() + jsonObject.optString("bn"));
            dto.setProfileType(jsonObject.optInt("pType"));
            dto.setDonationAmount(jsonObject.optDouble(ApiKeys.cashAmount));
            dto.setCoinAmount(jsonObject.optLong(ApiKeys.coinAmountValue));
            dto.setContributorCount(jsonObject.optInt("cntrbtrCnt"));
            dto.setCurrency(jsonObject.optString(ApiKeys.currentIso));

        } catch (Exception e) {
            // Fields set before the exception keep their values.
            return dto;
        }
        return dto;
    }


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

    public String getName() {
        return name;
    }

    public int getProfileType() {
        return profileType;
    }

    public long getUtId() {
        return utId;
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

    public void setDonationAmount(double donationAmount) {
        this.donationAmount = donationAmount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    @Override
    public String toString() {
        // Prints only name, id, banner URL and profile type; amounts, currency and contributor
        // count are left out.
        return "DonationPageDTO{" +
                "name='" + name + '\'' +
                ", utId=" + utId +
                ", bannerImageUrl='" + bannerImageUrl + '\'' +
                ", profileType=" + profileType +
                '}';
    }
}
