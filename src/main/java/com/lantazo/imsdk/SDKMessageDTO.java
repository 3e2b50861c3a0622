/*
 * Holds one chat message as read-only data: its fields are package-private with getters only, so
 * only code in com.lantazo.imsdk can fill them and apps read them through the getters. One class
 * serves friend and group messages, with senderId, receiverId and groupId side by side.
 */
package com.lantazo.imsdk;

/**
 * A chat message as the SDK delivers it in history, sync and conversation-list callbacks.
 */
public class SDKMessageDTO {
    String packetId;
    long senderId;
    long receiverId;
    long groupId;
    int messageType;
    String message;
    long messageDate;
    int messageStatus;
    int timeOut;
    boolean isSecretVisible;
    boolean isEdited;
    int unreadCount;

    public String getPacketId() {
        return packetId;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /**
     * Under bean introspection, isIsSecretVisible and getIsEdited give the property names
     * isSecretVisible and isEdited, matching the field names.
     */
    public boolean isIsSecretVisible() {
        return isSecretVisible;
    }

    public boolean getIsEdited() {
        return isEdited;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
