/*
 * Bundles a LiveStreamingUserDTO with the values passed along with it: selected index, action
 * code, PVT, donation page id, query and country strings, room id, a top flag and an activity
 * type. Three constructors fill different subsets and leave the rest at Java defaults; the full
 * constructor also logs the action code. Setters let any field change after construction.
 */
package com.lantazo.live.services.model;

import com.lantazo.ring.ShareHelper;

import java.io.Serializable;

public class StreamViewingParams implements Serializable
{
    private LiveStreamingUserDTO liveStreamingUserDTO;
    private int selectedIndex;
    private int action;
    private long PVT;
    private long donationPageId;
    private String currentQuery;
    private String currentCountry;


    private long roomId;
    private boolean isTop;
    private int activityType;

    /**
     * Leaves every field at its Java default: null for the DTO and strings, 0 for numbers, and
     * false for isTop.
     */
    public StreamViewingParams()
    {

    }

    public int getAction()
    {
        return action;
    }

    public int getActivityType()
    {
        return activityType;
    }

    public String getCurrentCountry()
    {
        return currentCountry;
    }

    public String getCurrentQuery()
    {
        return currentQuery;
    }

    public long getDonationPageId()
    {
        return donationPageId;
    }

    public LiveStreamingUserDTO getLiveStreamingUserDTO()
    {
        return liveStreamingUserDTO;
    }

    public long getPVT()
    {
        return PVT;
    }

    public long getRoomId()
    {
        return roomId;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public boolean isTop()
    {
        return isTop;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    public void setActivityType(int activityType)
    {
        this.activityType = activityType;
    }

    public void setCurrentCountry(String currentCountry)
    {
        this.currentCountry = currentCountry;
    }

    public void setCurrentQuery(String currentQuery)
    {
        this.currentQuery = currentQuery;
    }

    public void setDonationPageId(long donationPageId)
    {
        this.donationPageId = donationPageId;
    }

    public void setLiveStreamingUserDTO(LiveStreamingUserDTO liveStreamingUserDTO)
    {
        this.liveStreamingUserDTO = liveStreamingUserDTO;
    }

    public void setPVT(long PVT)
    {
        this.PVT = PVT;
    }

    public void setRoomId(long roomId)
    {
        this.roomId = roomId;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public void setTop(boolean top)
    {
        isTop = top;
    }

    /**
     * Prints the numeric fields and isTop only; the user DTO, currentQuery and currentCountry are
     * left out.
     */
    @Override
    public String toString()
    {
        return "StreamViewingParams{" +
                ", selectedIndex=" + selectedIndex +
                ", action=" + action +
                ", PVT=" + PVT +
                ", donationPageId=" + donationPageId +
                ", roomId=" + roomId +
                ", isTop=" + isTop +
                ", activityType=" + activityType +
                '}';
    }

    /**
     * Copies all ten arguments into the fields in the same order, then writes the action code
     * through ShareHelper.errorLog under the tag "temp".
     */
    public StreamViewingParams(LiveStreamingUserDTO liveStreamingUserDTO, int selectedIndex, int action, long PVT,
                               long donationPageId, String currentQuery, String currentCountry, long roomId, boolean isTop, int activityType)
    {
        this.liveStreamingUserDTO = liveStreamingUserDTO;
        this.selectedIndex = selectedIndex;
        this.action = action;
        this.PVT = PVT;
        this.donationPageId = donationPageId;
        this.currentQuery = currentQuery;
        this.currentCountry = currentCountry;
        this.roomId = roomId;
        this.isTop = isTop;
        this.activityType = activityType;
        ShareHelper.errorLog("temp", "Action: " + action);
    }

    /**
     * Sets only the DTO; action, roomId, PVT and the other numbers stay 0, isTop stays false, and
     * the strings stay null.
     */
    public StreamViewingParams(LiveStreamingUserDTO liveStreamingUserDTO)
    {
        this.liveStreamingUserDTO = liveStreamingUserDTO;
    }

    /**
     * Sets the DTO, action and roomId; selectedIndex, PVT, donationPageId and activityType stay 0,
     * and the query and country stay null.
     */
    public StreamViewingParams(LiveStreamingUserDTO liveStreamingUserDTO, int action, long roomId)
    {
        this.liveStreamingUserDTO = liveStreamingUserDTO;
        this.action = action;
        this.roomId = roomId;
    }

}
