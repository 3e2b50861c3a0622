/*
 * Holds the details of one live stream, such as its URL, id, viewer count and start time. It also
 * builds display strings from them: date and time text through DateUtils, and the server image URL
 * with a p600 prefix.
 */
package com.lantazo.newsfeed;

import com.lantazo.ring.DateUtils;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

public class LiveStream implements Serializable {

    private long duration;
    private int liveMediaType;
    private long viewerCount;
    private String streamUrl;
    private String streamId;
    private String location;
    private int liveType;
    private long liveTime;
    private String imageUrl;
    private String ttl;

    public long getDuration() {
        return duration;
    }

    public int getLiveMediaType() {
        return liveMediaType;
    }

    public long getLiveTime() {
        return liveTime;
    }

    public int getLiveType() {
        return liveType;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Formats liveTime as day, short month name and year. The "hh:mm a" pattern in the next method
     * gives a 12-hour time with an AM/PM marker.
     */
    public String getOnlyDate() {
        return DateUtils.getDate(liveTime, "dd MMM yyyy");
    }

    public String getOnlyTime() {
        return DateUtils.getDate(liveTime, "hh:mm a");
    }

    /**
     * Returns "" when no image is set. Otherwise the prefix goes after the last slash of the full
     * URL. For example, "u1/x.jpg" gives the base URL followed by "u1/p600x.jpg".
     */
    public String getP600ProfileImage() {

        if (imageUrl == null || imageUrl.length() <= 0)
            return "";

        String imageUrlWithoutPrefix = ServerUrls.getImageServerBaseUrl() + imageUrl;

        StringBuilder sbForSmall = new StringBuilder(imageUrlWithoutPrefix);

        int lastIndex = sbForSmall.lastIndexOf("/") + 1;
        sbForSmall.insert(lastIndex, "p600");


        return sbForSmall.toString();
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getTtl() {
        return ttl;
    }

    public long getViewerCount() {
        return viewerCount;
    }

    public void setDuration(long d) {
        this.duration = d;
    }

    public void setEndTime(long endTime) {
    }

    public void setFormatedLiveTime(String formatedLiveTime) {
    }

    public void setImgUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setiHeight(int ih) {

    }

    public void setiWidth(int iw) {

    }

    public void setLiveMediaType(int liveMediaType) {
        this.liveMediaType = liveMediaType;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
        if (liveTime > 0)
            setFormatedLiveTime(DateUtils.getDate(liveTime, "dd MMM yyyy 'at'  hh:mm a"));
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The start time is stored as liveTime, so getLiveTime and the date getters reflect it.
     */
    public void setStartTime(long startTime) {
        setLiveTime(startTime);
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public void setViewerCount(long viewerCount) {
        this.viewerCount = viewerCount;
    }
}
