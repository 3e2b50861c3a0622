/*
 * Holds one follower row for the invite list: a display name, a screen name, a profile image URL
 * and a selection flag. The adapter toggles the flag, and the activity reads it when it builds the
 * tags.
 */
package com.lantazo.ring.twitterinvite;

public class TwitterUser {
    private String fullName;
    private String twitterUserName = "";
    private String proImage;
    private boolean selected = false;

    public TwitterUser() {

    }

    public String getFullName() {
        return fullName;
    }

    public String getProImage() {
        return proImage;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProImage(String proImage) {
        this.proImage = proImage;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    // The id is not kept.
    public void setTwitterId(String twitterId) {
    }
}
