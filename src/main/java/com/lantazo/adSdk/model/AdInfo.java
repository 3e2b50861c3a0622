/*
 * Plain data holder for one ad's ids, size, orientation, URLs, media details and app info. Each
 * getter returns its field, and each setter stores its argument unchanged with no validation.
 */
package com.lantazo.adSdk.model;

public class AdInfo
{
    /**
     * The int fields stay 0 and the object fields stay null until set. Callers must treat 0 and
     * null as "not provided".
     */
    private int adId;
    private int type;
    private int campaignId;
    private int orientation;
    private int width;
    private int height;
    private String logImpressionURL;
    private String callbackUrl;
    private String logClickURL;
    private String clickUrl;
    /**
     * Duration is kept as text, not a number, so any parsing or unit handling is up to the reader.
     */
    private String duration;
    private String fileName;
    private String videoUrl;
    private String secretKey;
    private String content;
    /**
     * A reference to a separate AppInfo object; setAppInfo stores the given object itself.
     */
    private AppInfo appInfo;

    public int getAdId()
    {
        return adId;
    }

    public AppInfo getAppInfo()
    {
        return appInfo;
    }

    public String getCallbackUrl()
    {
        return callbackUrl;
    }

    public int getCampaignId()
    {
        return campaignId;
    }

    public String getClickUrl()
    {
        return clickUrl;
    }

    public String getContent()
    {
        return content;
    }

    public String getDuration()
    {
        return duration;
    }

    public String getFileName()
    {
        return fileName;
    }

    public int getHeight()
    {
        return height;
    }

    public String getLogClickURL()
    {
        return logClickURL;
    }

    public String getLogImpressionURL()
    {
        return logImpressionURL;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    public int getType()
    {
        return type;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public int getWidth()
    {
        return width;
    }

    public void setAdId(int adId)
    {
        this.adId = adId;
    }

    public void setAppInfo(AppInfo appInfo)
    {
        this.appInfo = appInfo;
    }

    public void setCallbackUrl(String callbackUrl)
    {
        this.callbackUrl = callbackUrl;
    }

    public void setCampaignId(int campaignId)
    {
        this.campaignId = campaignId;
    }

    public void setClickUrl(String clickUrl)
    {
        this.clickUrl = clickUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setLogClickURL(String logClickURL)
    {
        this.logClickURL = logClickURL;
    }

    public void setLogImpressionURL(String logImpressionURL)
    {
        this.logImpressionURL = logImpressionURL;
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public void setSecretKey(String secretKey)
    {
        this.secretKey = secretKey;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

}
