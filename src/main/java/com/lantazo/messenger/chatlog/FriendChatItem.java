/*
 * Plain holder for one row in NoChatAdapter: name, friend id, profile image path and profile
 * color. Each is read and written through its own getter and setter, and the fields are
 * package-private.
 */
package com.lantazo.messenger.chatlog;

public class FriendChatItem {

    String name;
    long friendId;
    String imagePath;
    int profileColor;

    public long getFriendId() {
        return friendId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public int getProfileColor() {
        return profileColor;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileColor(int profileColor) {
        this.profileColor = profileColor;
    }
}
