package com.lantazo.imsdk;

/**
 * A registered group conversation: its chat server address and the time of its last activity.
 */
public class GroupInformation {
    long groupId;
    String registerServerIp;
    int registerServerPort;
    long lastActivityTime;

    public long getGroupId() {
        return groupId;
    }

    public String getRegisterServerIp() {
        return registerServerIp;
    }

    public int getRegisterServerPort() {
        return registerServerPort;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }
}
