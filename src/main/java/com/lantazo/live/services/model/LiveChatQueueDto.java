/*
 * Carries one chat queue entry, made of a message text, an int type, and two long ids, through
 * plain getters and setters with no checks.
 */
package com.lantazo.live.services.model;

public class LiveChatQueueDto {
    private long friendId;
    /**
     * Stays null until setMessage is called.
     */
    private String message;
    private long publisherId;
    private int type;

    public long getFriendId() {
        return this.friendId;
    }

    public String getMessage() {
        return this.message;
    }

    public long getPublisherId() {
        return this.publisherId;
    }

    public int getType() {
        return this.type;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
