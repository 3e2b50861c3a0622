package com.lantazo.imsdk;

/**
 * What the SDK knows of a registered friend conversation: the friend's presence status (2 online) and device type.
 */
public class FriendInformation {
    long friendId;
    int friendStatus;
    int friendDeviceType;

    public int getFriendStatus() {
        return friendStatus;
    }

    public int getFriendDeviceType() {
        return friendDeviceType;
    }
}
