/*
 * Serializable holder for one video ad's URLs, tracking lists, ids, orientation, media files and
 * title. Several getters write a debug log line tagged "VASTModel" on each call, while the others
 * just return the field. All fields start null or 0 until their setters run.
 */
package com.lantazo.adSdk.model;

import com.lantazo.ring.ShareHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdModel implements Serializable
{
    private static String TAG = "VASTModel";
    private String durationString = null;
    private List<String> impressionList;
    private String videoURL = null;
    private String clickThroughUrl = null;
    private List<String> errorList;
    private String callBackUrl = null;
    /**
     * Maps each tracking event type to its URL list. Both the setter and the getter pass the map
     * reference itself, so changes made through either side are shared.
     */
    private HashMap<TRACKING_EVENTS_TYPE, List<String>> trackings;
    private String campaignId = null;
    private String secretKey = null;
    private int orientation;
    private ArrayList<MediaFile> mediaFiles;
    private String title;
    /**
     * The ad id is kept as a String, unlike the int id in AdInfo.
     */
    private String adIdString = null;

    public String getAdId()
    {
        ShareHelper.debugLog(TAG, "getAdId");
        return adIdString;
    }

    public String getCallBackUrl()
    {
        ShareHelper.debugLog(TAG, "getCallBackUrl");
        return callBackUrl;
    }

    public String getCampaignId()
    {
        ShareHelper.debugLog(TAG, "getCampaignId");
        return campaignId;
    }

    public String getClickThroughUrl()
    {
        ShareHelper.debugLog(TAG, "getClickThroughUrl");
        return clickThroughUrl;
    }

    public String getDuration()
    {
        ShareHelper.debugLog(TAG, "getDuration");
        return durationString;
    }

    /**
     * Returns the list stored by setErrorList.
     */
    public List<String> getErrorUrl()
    {
        ShareHelper.debugLog(TAG, "getErrorUrl");
        return errorList;
    }

    /**
     * Returns the list reference stored by setImpressions, not a copy.
     */
    public List<String> getImpressions()
    {
        ShareHelper.debugLog(TAG, "getImpressions");
        return impressionList;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    public String getTitle()
    {
        return title;
    }

    public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls()
    {
        ShareHelper.debugLog(TAG, "getTrackingUrls");
        return trackings;
    }

    public String getVideoURL()
    {
        return videoURL;
    }

    public void setAdId(String adId)
    {
        this.adIdString = adId;
    }

    public void setCallBackUrl(String callBackUrl)
    {
        this.callBackUrl = callBackUrl;
    }

    public void setCampaignId(String campaignId)
    {
        this.campaignId = campaignId;
    }

    public void setClickThroughUrl(String clickThroughUrl)
    {
        this.clickThroughUrl = clickThroughUrl;
    }

    public void setDuration(String duration)
    {
        this.durationString = duration;
    }

    public void setErrorList(List<String> errorList)
    {
        this.errorList = errorList;
    }

    public void setImpressions(List<String> impressionList)
    {
        this.impressionList = impressionList;
    }

    /**
     * Stores media files; no getter for them is present in this class.
     */
    public void setMediaFiles(ArrayList<MediaFile> mediaFiles)
    {
        this.mediaFiles = mediaFiles;
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public void setSecretKey(String secretKey)
    {
        this.secretKey = secretKey;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTrackings(HashMap<TRACKING_EVENTS_TYPE, List<String>> trackings)
    {
        this.trackings = trackings;
    }

    public void setVideoURL(String videoURL)
    {
        this.videoURL = videoURL;
    }

}
