package com.lantazo.messenger.helpdesc;

/**
 * Holds a help desk contact's display name and the id that is passed to open a chat with them,
 * filled from the server's user list.
 */
public class HelpDescUser {
    private String name;
    private long utId;

    public String getName() {
        return name;
    }

    public long getUtId() {
        return utId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    public void setCatgoryId(int catId) {
    }

    public void setuId(String uniqueUserId) {
    }
}
