/*
 * Holds one chat-log row: sender and conversation ids, packet id, message text, date, several
 * integer type codes and selection flags, all read and written through getters and setters as a
 * ChatLogItem. updateLogDto copies a fresher row into an existing instance. Code that keeps a
 * reference to that instance, such as the fragment's cached list, then sees the new values without
 * the object being replaced.
 */
package com.lantazo.messenger.chatlog;

public class ChatLogDto extends ChatLogItem {

    private long senderId;
    /**
     * Conversation key: the fragment matches rows on it against a friend, user or group tag id,
     * and typing entries store the typist or group id here.
     */
    private long displayNameId;
    private String packetId;
    private String message;
    /**
     * Compared numerically to sort rows newest first.
     */
    private long date;
    private int chatSendingType;
    private int chatType;
    private boolean selected;
    private int messageType;
    private boolean conversationType;

    public int getChatSendingType() {
        return chatSendingType;
    }

    public int getChatType() {
        return chatType;
    }

    public long getDate() {
        return date;
    }

    public long getDisplayNameId() {
        return displayNameId;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getPacketId() {
        return packetId;
    }

    public long getSenderId() {
        return senderId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChatSendingType(int chatSendingType) {
        this.chatSendingType = chatSendingType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDisplayNameId(long displayNameId) {
        this.displayNameId = displayNameId;
    }

    public void setIsConversationType(boolean conversationType) {
        this.conversationType = conversationType;
    }

    public void setIsSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    @Override
    public String toString() {
        return getMessage() + ",id:" + getDisplayNameId();
    }

    /**
     * Copies all ten fields in place, keeping this object's identity; a null logDto throws
     * NullPointerException.
     */
    public void updateLogDto(ChatLogDto logDto) {
        this.senderId = logDto.senderId;
        this.displayNameId = logDto.displayNameId;
        this.packetId = logDto.packetId;
        this.message = logDto.message;
        this.date = logDto.date;
        this.chatSendingType = logDto.chatSendingType;
        this.chatType = logDto.chatType;
        this.selected = logDto.selected;
        this.messageType = logDto.messageType;
        this.conversationType = logDto.conversationType;
    }

    @Override
    public int getItemType() {
        // Fixed view-type value 1 for every chat-log row, whatever its chat or message type.
        return 1;
    }
}
