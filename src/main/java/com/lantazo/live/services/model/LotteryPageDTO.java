/*
 * Holds one page's display and funding figures with plain accessors: name, utId, banner URL,
 * profile type, a default flag, cash and coin amounts, contributor count, currency, event type and
 * lottery id. Its static factory reads a JSON object into a DonationPageDTO, not into this class,
 * and fills comparable fields through that type's setters.
 */
package com.lantazo.live.services.model;

import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class LotteryPageDTO implements Serializable
{
    private String name;
    private long utId;
    private String bannerImageUrl;
    private int profileType;

    private boolean isDefault;

    private double donationAmount;

    /**
     * Exposed as getContributorCount and setContributorCount rather than through accessors named
     * after the field.
     */
    private int contributors;
    private long coinAmount;

    /**
     * Starts empty rather than null, so getCurrency returns "" until a setter runs.
     */
    private String currency = "";

    private int eventType;
    private long lotteryId;

    /**
     * Fills a new DonationPageDTO through org.json opt getters, which fall back to 0 for missing
     * numeric keys, NaN for optDouble, and "" for missing strings. Only these eight keys are read.
     * A null obj throws at the first call; the empty catch then lets the method return the DTO
     * with none of these fields set. Any exception part-way keeps the fields set before it.
     */
    public static DonationPageDTO getDonationDtoFromJson(JSONObject obj)
    {
        DonationPageDTO donation_DTO = new DonationPageDTO();
        try
        {
            donation_DTO.setUtId(obj.optLong("utId"));
            donation_DTO.setName(obj.optString(ApiKeys.firstName));
            // The image server base URL and "bn" are joined with no separator added; for example,
            // a missing "bn" leaves the base URL alone.
            donation_DTO.setBannerImageUrl(ServerUrls.getImageServerBaseUrl() + obj.optString("bn"));
            donation_DTO.setProfileType(obj.optInt("pType"));
            donation_DTO.setDonationAmount(obj.optDouble(ApiKeys.cashAmount));
            donation_DTO.setCoinAmount(obj.optLong(ApiKeys.coinAmountValue));
            donation_DTO.setContributorCount(obj.optInt("cntrbtrCnt"));
            donation_DTO.setCurrency(obj.optString(ApiKeys.currentIso));
        } catch (Exception e)
        {
        }
        return donation_DTO;
    }

    public String getBannerImageUrl()
    {
        return bannerImageUrl;
    }

    public long getCoinAmount()
    {
        return coinAmount;
    }

    public int getContributorCount()
    {
        return contributors;
    }

    public String getCurrency()
    {
        return currency;
    }

    public double getDonationAmount()
    {
        return donationAmount;
    }

    public int getEventType()
    {
        return eventType;
    }

    public long getLotteryId()
    {
        return lotteryId;
    }

    public String getName()
    {
        return name;
    }

    public int getProfileType()
    {
        return profileType;
    }

    public long getUtId()
    {
        return utId;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setBannerImageUrl(String bannerImageUrl)
    {
        this.bannerImageUrl = bannerImageUrl;
    }

    public void setCoinAmount(long coinAmount)
    {
        this.coinAmount = coinAmount;
    }

    public void setContributorCount(int contributors)
    {
        this.contributors = contributors;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setDefault(boolean aDefault)
    {
        isDefault = aDefault;
    }

    public void setDonationAmount(double donationAmount)
    {
        this.donationAmount = donationAmount;
    }

    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }

    public void setLotteryId(long lotteryId)
    {
        this.lotteryId = lotteryId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProfileType(int profileType)
    {
        this.profileType = profileType;
    }

    public void setUtId(long utId)
    {
        this.utId = utId;
    }

    /**
     * Prints only name, utId, bannerImageUrl and profileType, under the label DonationPageDTO.
     */
    @Override
    public String toString()
    {
        return "DonationPageDTO{" +
                "name='" + name + '\'' +
                ", utId=" + utId +
                ", bannerImageUrl='" + bannerImageUrl + '\'' +
                ", profileType=" + profileType +
                '}';
    }
}
