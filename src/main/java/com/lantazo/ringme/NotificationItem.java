/*
 * Holds the data for one notification row: the actor's profile, the ids of the related post, image
 * or media, the seen state, the actor count and two timestamps. It also carries a view type that
 * tells the adapter whether it is a real notification or the loading placeholder. compareTo orders
 * items by updateTime, newest first.
 */
package com.lantazo.ringme;

import android.text.TextUtils;

import com.lantazo.baseclasses.BasicProfile;

import java.util.UUID;

/**
 * Implements the raw Comparable type, so compareTo casts its argument and throws
 * ClassCastException for any object that is not a NotificationItem.
 */
public class NotificationItem implements Comparable
{

    private String uuidString;
    /**
     * Actor profile; the adapter reads its full name and user table id on every bind, so it must
     * be set on every regular item.
     */
    private BasicProfile frndDto;
    private String userIdentity;
    private String firstName;
    private String lastName;
    private String message;

    private int notificationType;
    private int messageType;
    private long updateTime;
    private long activityId;
    private int totalNotification;
    private long contntOnrID;
    private String newsfeedId;
    private String imageId;
    private String commentId;
    private String groupName;
    private String contentID;
    private boolean seen;
    /**
     * Actor count behind the "and N others" text, where N is loc minus 1.
     */
    private int loc;
    /**
     * Timestamp shown in the row's date text, kept apart from updateTime, which only drives
     * ordering.
     */
    private long updateTimeToShowInView;

    /**
     * Set only by the constructor; no setter exists.
     */
    private int viewType;

    public NotificationItem(int viewType)
    {
        this.viewType = viewType;
    }

    public boolean isSeen()
    {
        return seen;
    }

    public void setSeen(boolean seen)
    {
        this.seen = seen;
    }

    public void setNotificationType(int notificationType)
    {
        this.notificationType = notificationType;
    }

    public void setUuIdString(String uuid)
    {
        uuidString = uuid;

        // Null or empty input skips parsing; a malformed non-empty string makes UUID.fromString
        // throw IllegalArgumentException after uuidString has already been stored.
        if (!TextUtils.isEmpty(uuid))
        {
            setUuid(UUID.fromString(uuid));
        }
    }

    public String getUuIdString()
    {
        return uuidString;
    }

    public void setUuid(UUID uuid)
    {
    }

    public long getUpdateTime_toshowinview()
    {
        return updateTimeToShowInView;
    }

    public void setupdateTime_toshowinview(long updateTime)
    {
        this.updateTimeToShowInView = updateTime;
    }

    public int getViewType()
    {
        return viewType;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    @Override
    public int compareTo(Object o)
    {
        NotificationItem item = (NotificationItem) o;
        // The operands are swapped so newer items sort first: with this item at 200 and the other
        // at 100, Long.compare(100, 200) returns -1.
        return Long.compare(item.updateTime, updateTime);

    }

    public String getImageId()
    {
        return imageId;
    }

    public void setImageId(String imageId)
    {
        this.imageId = imageId;
    }

    public long getContntOnrID()
    {
        return contntOnrID;
    }

    public void setContntOnrID(long contntOnrID)
    {
        this.contntOnrID = contntOnrID;
    }

    public int getLoc()
    {
        return loc;
    }

    public void setLoc(int loc)
    {
        this.loc = loc;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public long getActivityId()
    {
        return activityId;
    }

    public void setActivityId(long activityId)
    {
        this.activityId = activityId;
    }

    public String getNewsfeedId()
    {
        return newsfeedId;
    }

    public void setNewsfeedId(String newsfeedId)
    {
        this.newsfeedId = newsfeedId;
    }

    public String getUserIdentity()
    {
        return userIdentity;
    }

    public void setFrndDto(BasicProfile frndDto)
    {
        this.frndDto = frndDto;
    }

    public BasicProfile getFrndDto()
    {
        return frndDto;
    }

    @Override
    public String toString()
    {
        return "[ id=" + uuidString + ", userIdentity=" + userIdentity + ", firstName=" + firstName + ", lastName=" + lastName + ", message=" + message + ", notificationType=" + notificationType + ", messageType=" + messageType + ", updateTime=" + updateTime + ", activityId=" + activityId + ", totalNotification=" + totalNotification + ", newsfeedId=" + newsfeedId + ", imageId=" + imageId + ", commentId=" + commentId + ", loc=" + loc + "]";
    }

    public void setContentID(String contentID)
    {
        this.contentID = contentID;
    }

    public String getContentID()
    {
        return contentID;
    }

    public void setMessageType(int messageType)
    {
        this.messageType = messageType;
    }

    public int getMessageType()
    {
        return messageType;
    }

    public void setCommentId(String commentId)
    {
        this.commentId = commentId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }
}
