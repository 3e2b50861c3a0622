/*
 * Holds one channel media item as a serializable value and builds full stream and thumbnail
 * addresses from relative paths when those paths are set. The stream address uses whichever server
 * base URL the media type selects. So mediaType must be set before setMediaStreamUrl, or
 * setMediaStreamUrlWithPrefix must be called again after the type changes. Items order by media
 * start time, earliest first.
 */
package com.lantazo.channel.services.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

public class ChannelMediaDTO implements Serializable, Comparable<ChannelMediaDTO>{

    private String channelId;
    private long channelOwnerId;
    private String mediaTitle;
    private String mediaArtistName;
    private String mediaId;
    private int mediaType;

    private String mediaStreamUrl;
    /**
     * Defaults to an empty string so the prefixed getters do not return null before the matching
     * setter runs.
     */
    private String mediaStreamUrlWithPrefix="";
    private String mediaThumbImageUrl;
    private String mediaThumbImageUrlWithPrefix="";
    private int mediaThumbImageHeight;
    private int mediaThumbImageWidth;

    private long mediaDurationInMs;
    private int mediaStatus;
    private int channelType;
    private String channelDescription;
    private long mediaStartTime;

    /**
     * This flag is not printed by toString and plays no part in the ordering.
     */
    private boolean isNowPlaying=false;

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getChannelOwnerId() {
        return channelOwnerId;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getMediaArtistName() {
        return mediaArtistName;
    }

    public long getMediaDurationInMs() {
        return mediaDurationInMs;
    }

    public String getMediaId() {
        return mediaId;
    }

    public long getMediaStartTime() {
        return mediaStartTime;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public String getMediaStreamUrl() {
        return mediaStreamUrl;
    }

    public String getMediaStreamUrlWithPrefix() {
        return mediaStreamUrlWithPrefix;
    }

    public int getMediaThumbImageHeight() {
        return mediaThumbImageHeight;
    }

    public String getMediaThumbImageUrl() {
        return mediaThumbImageUrl;
    }

    public String getMediaThumbImageUrlWithPrefix() {
        return mediaThumbImageUrlWithPrefix;
    }

    public int getMediaThumbImageWidth() {
        return mediaThumbImageWidth;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isNowPlaying() {
        return isNowPlaying;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelOwnerId(long channelOwnerId) {
        this.channelOwnerId = channelOwnerId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setMediaArtistName(String mediaArtistName) {
        this.mediaArtistName = mediaArtistName;
    }

    public void setMediaDurationInMs(long mediaDurationInMs) {
        this.mediaDurationInMs = mediaDurationInMs;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaStartTime(long mediaStartTime) {
        this.mediaStartTime = mediaStartTime;
    }

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    /**
     * Rebuilds the prefixed form at once from the current mediaType; setting the type afterwards
     * leaves the prefix built from the old type.
     */
    public void setMediaStreamUrl(String mediaStreamUrl) {
        this.mediaStreamUrl = mediaStreamUrl;
        setMediaStreamUrlWithPrefix();
    }

    /**
     * Public so callers can rebuild the prefix after changing mediaType. A null or empty path
     * gives an empty string rather than a bare base URL. For example, the path "a.mp3" with type 1
     * becomes the audio base URL followed by "a.mp3", while any other type, including the default
     * 0, uses the video base.
     */
    public void setMediaStreamUrlWithPrefix() {
        if(TextUtils.isEmpty(mediaStreamUrl)){
            this.mediaStreamUrlWithPrefix="";
        }else{
            // media type 1 is audio
            if(mediaType == 1){
                this.mediaStreamUrlWithPrefix = ServerUrls.getAudioServerBaseUrl() + mediaStreamUrl;
            }else{
                this.mediaStreamUrlWithPrefix = ServerUrls.getVideoServerBaseUrl() + mediaStreamUrl;
            }
        }
    }

    public void setMediaThumbImageHeight(int mediaThumbImageHeight) {
        this.mediaThumbImageHeight = mediaThumbImageHeight;
    }

    /**
     * Unlike the stream URL, the thumbnail prefix does not depend on mediaType, so the order of
     * setter calls does not matter here.
     */
    public void setMediaThumbImageUrl(String mediaThumbImageUrl) {
        this.mediaThumbImageUrl = mediaThumbImageUrl;
        setMediaThumbImageUrlWithPrefix();
    }

    public void setMediaThumbImageWidth(int mediaThumbImageWidth) {
        this.mediaThumbImageWidth = mediaThumbImageWidth;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    /**
     * Does not rebuild mediaStreamUrlWithPrefix.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setNowPlaying(boolean nowPlaying) {
        isNowPlaying = nowPlaying;
    }

    /**
     * A null or empty path yields an empty string; otherwise the path is appended to the base URL
     * from getVodResServerBaseUrl.
     */
    private void setMediaThumbImageUrlWithPrefix() {
        if(TextUtils.isEmpty(mediaThumbImageUrl)){
            this.mediaThumbImageUrlWithPrefix="";
        }else{
            this.mediaThumbImageUrlWithPrefix = ServerUrls.getVodResServerBaseUrl() + mediaThumbImageUrl;
        }
    }

    /**
     * isNowPlaying is left out of this output.
     */
    @Override
    public String toString() {
        return "ChannelMediaDTO{" +
                "channelId='" + channelId + '\'' +
                ", channelOwnerId=" + channelOwnerId +
                ", mediaTitle='" + mediaTitle + '\'' +
                ", mediaArtistName='" + mediaArtistName + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", mediaType=" + mediaType +
                ", mediaStreamUrl='" + mediaStreamUrl + '\'' +
                ", mediaStreamUrlWithPrefix='" + mediaStreamUrlWithPrefix + '\'' +
                ", mediaThumbImageUrl='" + mediaThumbImageUrl + '\'' +
                ", mediaThumbImageUrlWithPrefix='" + mediaThumbImageUrlWithPrefix + '\'' +
                ", mediaThumbImageHeight=" + mediaThumbImageHeight +
                ", mediaThumbImageWidth=" + mediaThumbImageWidth +
                ", mediaDurationInMs=" + mediaDurationInMs +
                ", mediaStatus=" + mediaStatus +
                ", channelType=" + channelType +
                ", channelDescription='" + channelDescription + '\'' +
                ", mediaStartTime=" + mediaStartTime +
                '}';
    }

    /**
     * Orders by mediaStartTime ascending. If this item starts at 5000 and the other at 3000, the
     * other value is smaller, so 1 is returned and this item sorts after it. Equal start times
     * give 0, so a stable sort such as Collections.sort keeps such items in their existing order.
     * Comparing with < and > instead of subtracting avoids a long difference overflowing or losing
     * its sign when narrowed to int.
     */
    @Override
    public int compareTo(@NonNull ChannelMediaDTO channelMediaDTO) {
        if(channelMediaDTO.getMediaStartTime() < this.mediaStartTime){
            return 1;
        }else if(channelMediaDTO.getMediaStartTime() > this.mediaStartTime){
            return -1;
        }else{
            return 0;
        }
    }
}
