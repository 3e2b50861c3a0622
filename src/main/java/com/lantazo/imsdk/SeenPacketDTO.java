package com.lantazo.imsdk;

/**
 * The status (delivered 2, seen 3, viewed 4) of one message, with the time it reached that status.
 */
public class SeenPacketDTO {
    String packetId;
    long messageDate;
    int messageStatus;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }
}
