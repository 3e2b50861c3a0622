/*
 * Holds one live-stream entry as a serializable value object: the broadcaster's identity and
 * profile, location, counters, the viewer, streaming and chat server endpoints, donation page
 * details, recorded-video details and a LiveState. Almost every member is a plain get/set pair
 * over a private field; the only derived value is liveState, which setHasRecordedLive and
 * setLiveState compute from streamId, hasRecordedLive and endTime. Neither setEndTime nor
 * setStreamId touches liveState, so endTime and streamId must be set before either state method
 * runs for WAS_LIVE to be picked. compareTo orders entries newest start first, and the interface
 * methods at the end return fixed type codes.
 */
package com.lantazo.live.services.model;

import com.lantazo.newsfeed.celebrity.model.LiveState;
import com.lantazo.ringMarketPlace.barcode.MarketItem;

import java.io.Serializable;

/**
 * Comparable is implemented on startTime alone, while the BaseItem, LiveItem and MarketItem
 * methods return constants that never depend on field values.
 */
public class LiveStreamingUserDTO implements Serializable, Comparable<LiveStreamingUserDTO>, BaseItem, LiveItem, MarketItem
{
    private String name;
    private long utId;

    /**
     * The viewer, streaming and chat endpoints are three independent host/port pairs; setting one
     * never fills in the others, and unset ports stay 0 while unset hosts stay null.
     */
    private int viewerServerPort;
    private String viewerServerIp;

    /**
     * Coordinates are floats defaulting to 0, so an entry with no location set reports 0,0 rather
     * than an absent value.
     */
    private float lon;
    private float lat;

    private long followerCount;
    private long coinCount;

    private long followingCount;

    private long viewCount;

    private String title;
    private String streamId;
    private String profileImgUrl;

    /**
     * startTime is the only sort key used by compareTo; endTime above 0 is one of the two
     * conditions for the WAS_LIVE state.
     */
    private long startTime;
    private long endTime;

    private String streamingServerIp;
    private String chatServerIp;

    private int streamingServerPort;
    private int chatServerPort;

    private boolean isFollowing;

    private String country;

    /**
     * Kept as an int rather than a boolean, defaulting to 0.
     */
    private int giftOn;

    private String ringID;

    private boolean isLiveNow;
    private boolean isIncomingCallOn;
    private int mediaType;
    private int regType;
    private boolean isIncomingCallChargable;

    /**
     * The explicit 0 matches the default for a long field.
     */
    private long roomID = 0;
    private long voteCount;
    private boolean isVoteEnable;
    private long starCount;

    private int level;

    private long giftCoin;

    private double weight;

    /**
     * Starts as an empty string rather than null, as does donation_page_name, so both print as
     * empty in toString until a setter stores something else.
     */
    private String strmBanner = "";

    private long donation_page_id;
    private String donation_page_name = "";
    private int profileType;
    private long donation_page_utid;
    /**
     * Set independently of the donation page id, name and utid; nothing here keeps the flag and
     * those fields in step.
     */
    private boolean isDonationPage = false;

    /**
     * Stays -1 until setOrder is called, which keeps an unset entry apart from one placed at
     * position 0.
     */
    private int order = -1;
    private int isTop = 0;
    private boolean isVerified;

    private String videoUrl;
    private int specialUserType;
    private int helpDeskType;
    /**
     * Null until assigned; toString then prints null for it.
     */
    private HelpDeskCategoryDTO helpDeskCategoryDTO;
    private long videoDuration;
    private boolean isPlayLiveVideo = false;
    private int eventType;
    private long lotteryId;

    /**
     * Starts as LIVE, so an entry that never passes through setLiveState or setHasRecordedLive
     * reports LIVE even when it has no streamId.
     */
    private LiveState liveState = LiveState.LIVE;

    private boolean hasRecordedLive;

    public String getChatServerIp()
    {
        return chatServerIp;
    }

    public int getChatServerPort()
    {
        return chatServerPort;
    }

    public long getCoinCount()
    {
        return coinCount;
    }

    public String getCountry()
    {
        return country;
    }

    public long getDonation_page_id()
    {
        return donation_page_id;
    }

    public String getDonation_page_name()
    {
        return donation_page_name;
    }

    public long getDonation_page_utid()
    {
        return donation_page_utid;
    }

    public long getEndTime()
    {
        return endTime;
    }
    
    public int getEventType() {
    	return eventType;
    }

    public long getFollowerCount()
    {
        return followerCount;
    }

    public long getFollowingCount()
    {
        return followingCount;
    }

    public long getGiftCoin()
    {
        return giftCoin;
    }

    public int getGiftOn()
    {
        return giftOn;
    }

    public HelpDeskCategoryDTO getHelpDeskCategoryDTO()
    {
        return helpDeskCategoryDTO;
    }

    public int getHelpDeskType()
    {
        return helpDeskType;
    }

    /**
     * Returns the int flag as stored, 0 unless setIsTop was called.
     */
    public int getIsTop()
    {
        return isTop;
    }

    public float getLat()
    {
        return lat;
    }

    public int getLevel()
    {
        return level;
    }

    /**
     * Returns the stored state; it is not recomputed on read, so it reflects only the last call to
     * setLiveState or setHasRecordedLive.
     */
    public LiveState getLiveState()
    {
        return liveState;
    }

    public float getLon()
    {
        return lon;
    }

    public long getLotteryId()
    {
        return lotteryId;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns -1 for an entry whose order was never set.
     */
    public int getOrder()
    {
        return order;
    }

    public String getProfileImgUrl()
    {
        return profileImgUrl;
    }

    public int getProfileType()
    {
        return profileType;
    }

    public int getRegType()
    {
        return regType;
    }

    public String getRingID()
    {
        return ringID;
    }

    public long getRoomID()
    {
        return roomID;
    }

    public int getSpecialUserType()
    {
        return specialUserType;
    }

    public long getStarCount()
    {
        return starCount;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public String getStreamId()
    {
        return streamId;
    }

    public String getStreamingServerIp()
    {
        return streamingServerIp;
    }

    public int getStreamingServerPort()
    {
        return streamingServerPort;
    }

    public String getStrmBanner()
    {
        return strmBanner;
    }

    public String getTitle()
    {
        return title;
    }

    public long getUtId()
    {
        return utId;
    }

    public long getVideoDuration()
    {
        return videoDuration;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public long getViewCount()
    {
        return viewCount;
    }

    public String getViewerServerIp()
    {
        return viewerServerIp;
    }

    public int getViewerServerPort()
    {
        return viewerServerPort;
    }

    public long getVoteCount()
    {
        return voteCount;
    }

    public double getWeight()
    {
        return weight;
    }

    public boolean hasRecordedLive()
    {
        return hasRecordedLive;
    }

    public boolean isDonationPage()
    {
        return isDonationPage;
    }

    public boolean isFollowing()
    {
        return isFollowing;
    }

    public boolean isIncomingCallChargable()
    {
        return isIncomingCallChargable;
    }

    public boolean isIncomingCallOn()
    {
        return isIncomingCallOn;
    }

    public boolean isLiveNow()
    {
        return isLiveNow;
    }

    public boolean isPlayLiveVideo()
    {
        return isPlayLiveVideo;
    }

    public boolean isVerified()
    {
        return isVerified;
    }

    public boolean isVoteEnable()
    {
        return isVoteEnable;
    }

    public void setChatServerIp(String chatServerIp)
    {
        this.chatServerIp = chatServerIp;
    }

    public void setChatServerPort(int chatServerPort)
    {
        this.chatServerPort = chatServerPort;
    }

    public void setCoinCount(long coinCount)
    {
        this.coinCount = coinCount;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setDonationPage(boolean donationPage)
    {
        isDonationPage = donationPage;
    }

    public void setDonation_page_id(long donation_page_id)
    {
        this.donation_page_id = donation_page_id;
    }

    public void setDonation_page_name(String donation_page_name)
    {
        this.donation_page_name = donation_page_name;
    }

    public void setDonation_page_utid(long donation_page_utid)
    {
        this.donation_page_utid = donation_page_utid;
    }

    /**
     * Does not refresh liveState; call setLiveState afterwards if the state depends on the new end
     * time.
     */
    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }

    public void setFollowerCount(long followerCount)
    {
        this.followerCount = followerCount;
    }

    /**
     * Writes the same field as setIsFollowing, so whichever of the two runs last decides the
     * value.
     */
    public void setFollowing(boolean following)
    {
        isFollowing = following;
    }

    public void setFollowingCount(long followingCount)
    {
        this.followingCount = followingCount;
    }

    public void setGiftCoin(long giftCoin)
    {
        this.giftCoin = giftCoin;
    }

    public void setGiftOn(int giftOn)
    {
        this.giftOn = giftOn;
    }

    /**
     * Stores the flag and can only move the state to WAS_LIVE, never away from it. Example: with
     * endTime 5, passing true sets WAS_LIVE, and a later call with false keeps WAS_LIVE. With
     * endTime 0, passing true leaves the state as it was.
     */
    public void setHasRecordedLive(boolean hasRecordedLive)
    {
        this.hasRecordedLive = hasRecordedLive;
        // Both conditions are needed because a recording flag alone, with no end time yet, does
        // not mark the stream as finished.
        if (hasRecordedLive && this.endTime > 0)
        {
            liveState = LiveState.WAS_LIVE;
        }
    }

    public void setHelpDeskCategoryDTO(HelpDeskCategoryDTO helpDeskCategoryDTO)
    {
        this.helpDeskCategoryDTO = helpDeskCategoryDTO;
    }

    public void setHelpDeskType(int helpDeskType)
    {
        this.helpDeskType = helpDeskType;
    }

    public void setIncomingCallChargable(boolean incomingCallChargable)
    {
        isIncomingCallChargable = incomingCallChargable;
    }

    public void setIncomingCallOn(boolean incomingCallOn)
    {
        isIncomingCallOn = incomingCallOn;
    }

    /**
     * Same field as setFollowing; the two are interchangeable.
     */
    public void setIsFollowing(boolean isFollowing)
    {
        this.isFollowing = isFollowing;
    }

    /**
     * Writes the same field as setLiveNow, so the last call wins. The isLiveNow flag is separate
     * from liveState, and neither setter affects the other.
     */
    public void setIsLiveNow(boolean isLiveNow)
    {
        this.isLiveNow = isLiveNow;
    }

    public void setIsTop(int isTop)
    {
        this.isTop = isTop;
    }

    public void setLat(float lat)
    {
        this.lat = lat;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setLiveNow(boolean liveNow)
    {
        isLiveNow = liveNow;
    }

    /**
     * Recomputes liveState from scratch, so unlike setHasRecordedLive it can move the state back
     * to LIVE or WILL_BE_LIVE. Example: streamId "abc", hasRecordedLive true and endTime 10 give
     * WAS_LIVE; the same with endTime 0 gives LIVE; a null or empty streamId gives WILL_BE_LIVE
     * whatever the recording flag says.
     */
    public void setLiveState()
    {
        // The null test runs first so length() is never called on null, and an empty id counts the
        // same as a missing one.
        if (this.getStreamId() != null && this.getStreamId().length() > 0)
        {
            // Repeats the test used in setHasRecordedLive so both paths agree on when a stream
            // counts as finished.
            if (this.hasRecordedLive() && this.endTime > 0)
            {
                this.liveState = LiveState.WAS_LIVE;
            } else
            {
                this.liveState = LiveState.LIVE;
            }
        } else
        {
            // Without a stream id the entry is treated as not yet started, even if endTime or
            // hasRecordedLive are set.
            this.liveState = LiveState.WILL_BE_LIVE;
        }
    }

    public void setLon(float lon)
    {
        this.lon = lon;
    }

    public void setLotteryId(long lotteryId)
    {
        this.lotteryId = lotteryId;
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setPlayLiveVideo(boolean playLiveVideo)
    {
        isPlayLiveVideo = playLiveVideo;
    }

    public void setProfileImgUrl(String profileImgUrl)
    {
        this.profileImgUrl = profileImgUrl;
    }

    public void setProfileType(int profileType)
    {
        this.profileType = profileType;
    }

    public void setRegType(int regType)
    {
        this.regType = regType;
    }

    public void setRingID(String ringID)
    {
        this.ringID = ringID;
    }

    public void setRoomID(long roomID)
    {
        this.roomID = roomID;
    }

    public void setSpecialUserType(int specialUserType)
    {
        this.specialUserType = specialUserType;
    }

    public void setStarCount(long starCount)
    {
        this.starCount = starCount;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Changing the id does not update liveState; call setLiveState after it.
     */
    public void setStreamId(String streamId)
    {
        this.streamId = streamId;
    }

    public void setStreamingServerIp(String streamingServerIp)
    {
        this.streamingServerIp = streamingServerIp;
    }

    public void setStreamingServerPort(int streamingServerPort)
    {
        this.streamingServerPort = streamingServerPort;
    }

    public void setStrmBanner(String strmBanner)
    {
        this.strmBanner = strmBanner;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUtId(long utId)
    {
        this.utId = utId;
    }

    public void setVerified(boolean verified)
    {
        isVerified = verified;
    }

    public void setVideoDuration(long videoDuration)
    {
        this.videoDuration = videoDuration;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public void setViewCount(long viewCount)
    {
        this.viewCount = viewCount;
    }

    public void setViewerServerIp(String viewerServerIp)
    {
        this.viewerServerIp = viewerServerIp;
    }

    public void setViewerServerPort(int viewerServerPort)
    {
        this.viewerServerPort = viewerServerPort;
    }

    public void setVoteCount(long voteCount)
    {
        this.voteCount = voteCount;
    }

    public void setVoteEnable(boolean voteEnable)
    {
        isVoteEnable = voteEnable;
    }

    public void setWeight(double weight)
    {
        this.weight = weight;
    }

    /**
     * Lists every field; string fields are wrapped in single quotes, so a null shows as 'null',
     * and the help-desk category is printed through its own toString.
     */
    @Override
    public String toString()
    {
        return "LiveStreamingUserDTO{" +
                "name='" + name + '\'' +
                ", utId=" + utId +
                ", viewerServerPort=" + viewerServerPort +
                ", viewerServerIp='" + viewerServerIp + '\'' +
                ", lon=" + lon +
                ", lat=" + lat +
                ", followerCount=" + followerCount +
                ", coinCount=" + coinCount +
                ", followingCount=" + followingCount +
                ", viewCount=" + viewCount +
                ", title='" + title + '\'' +
                ", streamId='" + streamId + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", streamingServerIp='" + streamingServerIp + '\'' +
                ", chatServerIp='" + chatServerIp + '\'' +
                ", streamingServerPort=" + streamingServerPort +
                ", chatServerPort=" + chatServerPort +
                ", isFollowing=" + isFollowing +
                ", country='" + country + '\'' +
                ", giftOn=" + giftOn +
                ", ringID='" + ringID + '\'' +
                ", isLiveNow=" + isLiveNow +
                ", isIncomingCallOn=" + isIncomingCallOn +
                ", mediaType=" + mediaType +
                ", regType=" + regType +
                ", isIncomingCallChargable=" + isIncomingCallChargable +
                ", roomID=" + roomID +
                ", voteCount=" + voteCount +
                ", isVoteEnable=" + isVoteEnable +
                ", starCount=" + starCount +
                ", level=" + level +
                ", giftCoin=" + giftCoin +
                ", weight=" + weight +
                ", strmBanner='" + strmBanner + '\'' +
                ", donation_page_id=" + donation_page_id +
                ", donation_page_name='" + donation_page_name + '\'' +
                ", profileType=" + profileType +
                ", donation_page_utid=" + donation_page_utid +
                ", isDonationPage=" + isDonationPage +
                ", order=" + order +
                ", isTop=" + isTop +
                ", isVerified=" + isVerified +
                ", videoUrl='" + videoUrl + '\'' +
                ", specialUserType=" + specialUserType +
                ", helpDeskType=" + helpDeskType +
                ", helpDeskCategoryDTO=" + helpDeskCategoryDTO +
                ", videoDuration=" + videoDuration +
                ", isPlayLiveVideo=" + isPlayLiveVideo +
                ", eventType=" + eventType +
                ", lotteryId=" + lotteryId +
                ", liveState=" + liveState +
                ", hasRecordedLive=" + hasRecordedLive +
                '}';
    }

    /**
     * The arguments are swapped, which makes the order descending. Example: a.startTime 100 and
     * b.startTime 200 give a.compareTo(b) = Long.compare(200, 100) = 1, so b sorts ahead of a.
     * Long.compare avoids the overflow a subtraction could hit. Two entries with equal startTime
     * compare as 0, so a sorted set using this order keeps only one of them.
     */
    @Override
    public int compareTo(LiveStreamingUserDTO o)
    {
        return Long.compare(o.getStartTime(), this.getStartTime());
    }

    /**
     * A constant 4 for every instance, regardless of field values.
     */
    @Override
    public int getItemType()
    {
        return 4;
    }

    /**
     * A constant 2 for every instance.
     */
    @Override
    public int getLiveItemType()
    {
        return 2;
    }

    public int getMarketItemType()
    {
        return 2;
    }

    /**
     * A constant 2, matching getLiveItemType and getMarketItemType.
     */
    @Override
    public int getMarketViewType()
    {
        return 2;
    }
}
