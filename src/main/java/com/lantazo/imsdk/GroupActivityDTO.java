package com.lantazo.imsdk;

/**
 * One change to a group (member added, removed or left, member type changed, name or picture changed), as delivered with group history and activity callbacks.
 */
public class GroupActivityDTO {
    String packetId;
    long groupId;
    int activityType;
    long changedByUserId;
    long memberIdentity;
    long ringId;
    int memberType;
    String groupNameOrUrlString;
    long updateTime;

    public String getPacketId() {
        return packetId;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getActivityType() {
        return activityType;
    }

    public long getChangedByUserId() {
        return changedByUserId;
    }

    public long getMemberIdentity() {
        return memberIdentity;
    }

    public long getRingId() {
        return ringId;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getGroupNameOrUrlString() {
        return groupNameOrUrlString;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
