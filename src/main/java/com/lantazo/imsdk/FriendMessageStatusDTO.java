package com.lantazo.imsdk;

/**
 * The current status of one sent friend message, as answered to Chat.getFriendMessageStatus.
 */
public class FriendMessageStatusDTO {
    String packetId;
    int messageStatus;
    long updateDate;

    public String getPacketId() {
        return packetId;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public long getUpdateDate() {
        return updateDate;
    }
}
