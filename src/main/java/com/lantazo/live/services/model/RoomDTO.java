/*
 * Describes a room (id, name, background image path, details text, voting times, profile type and
 * owning utId) and builds one from a JSON object. roomBackground holds a path that is written
 * through either setRoomBackground or setRoomBanner. The two path getters prefix it with the image
 * server base URL at read time. The utId accessors and the roomUtId accessors read and write the
 * same field.
 */
package com.lantazo.live.services.model;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class RoomDTO implements Serializable
{
    private long roomId;
    private String roomName;
    private String roomBackground;
    private String roomDetails;

    private long votingStartTime;

    private int profileType;

    /**
     * Filled from "vt" by the factory; votingStartTime below comes from "vst".
     */
    private long time;

    /**
     * The factory never sets roomType, so it stays 0 unless setRoomType is called.
     */
    private int roomType;
    private long roomUtId;

    /**
     * "rmid" is read with getLong, which throws when the key is missing or not numeric. Because it
     * is read first, the exception is logged and a RoomDTO with roomId 0 and every field at its
     * default is returned. The remaining keys use opt getters: missing text becomes "", missing
     * numbers become 0, and a missing "pType" becomes 3. "utId" is applied only when present, so
     * roomUtId otherwise stays 0.
     */
    public static RoomDTO getStreamDtoFromJson(JSONObject obj)
    {
        RoomDTO roomDTO = new RoomDTO();

        try
        {
            roomDTO.setRoomId(obj.getLong("rmid"));
            roomDTO.setRoomName(obj.optString("rn"));
            roomDTO.setRoomBanner(obj.optString("bn"));
            roomDTO.setRoomDetails(obj.optString(ApiKeys.description));
            roomDTO.setTime(obj.optLong("vt"));
            roomDTO.setVotingStartTime(obj.optLong("vst"));
            roomDTO.setProfileType(obj.optInt("pType", 3));

            if (obj.has("utId"))
            {
                roomDTO.setUtId(obj.optLong("utId"));
            }
        } catch (Exception e)
        {
            ShareHelper.errorLog("", e.toString());
        }

        return roomDTO;
    }

    public int getProfileType()
    {
        return profileType;
    }

    /**
     * Joins the base URL and the stored path, then replaces every space with %20. For example, a
     * path "room a.png" becomes the base URL followed by "room%20a.png". getRoomBannerPath returns
     * the same join without that replacement.
     */
    public String getRoomBackground()
    {
        return (ServerUrls.getImageServerBaseUrl() + roomBackground).replaceAll(" ", "%20");
    }

    public String getRoomBannerPath()
    {
        return ServerUrls.getImageServerBaseUrl() + roomBackground;
    }

    public String getRoomDetails()
    {
        return roomDetails;
    }

    public long getRoomId()
    {
        return roomId;
    }

    public String getRoomName()
    {
        return roomName;
    }

    public int getRoomType()
    {
        return roomType;
    }

    public long getRoomUtId()
    {
        return roomUtId;
    }

    public long getTime()
    {
        return time;
    }

    /**
     * Returns roomUtId, the same value as getRoomUtId.
     */
    public long getUtId()
    {
        return roomUtId;
    }

    public long getVotingStartTime()
    {
        return votingStartTime;
    }

    public void setProfileType(int profileType)
    {
        this.profileType = profileType;
    }

    public void setRoomBackground(String roomBackground)
    {
        this.roomBackground = roomBackground;
    }

    /**
     * Writes roomBackground, the same field that setRoomBackground writes.
     */
    public void setRoomBanner(String roomBanner)
    {
        this.roomBackground = roomBanner;
    }

    public void setRoomDetails(String roomDetails)
    {
        this.roomDetails = roomDetails;
    }

    public void setRoomId(long roomId)
    {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }

    public void setRoomType(int roomType)
    {
        this.roomType = roomType;
    }

    public void setRoomUtId(long roomUtId)
    {
        this.roomUtId = roomUtId;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    /**
     * Writes roomUtId, so setUtId and setRoomUtId are interchangeable.
     */
    public void setUtId(long roomUtId)
    {
        this.roomUtId = roomUtId;
    }

    public void setVotingStartTime(long votingStartTime)
    {
        this.votingStartTime = votingStartTime;
    }

    /**
     * Leaves out the voting times, profile type, room type and utId.
     */
    @Override
    public String toString()
    {
        return "RoomDTO{" +
                "roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", roomBackground='" + roomBackground + '\'' +
                ", roomDetails='" + roomDetails + '\'' +
                '}';
    }
}
