/*
 * Holds one group's id, name, member count, super admin and members map keyed by string, each read
 * and written through plain accessors; the member map is created lazily.
 */
package com.lantazo.ring.ui.group;

import java.util.HashMap;

public class  GroupInfo {
    private long groupId;
    private String groupName;
    /**
     * Stored apart from members; nothing here derives it from the map's size.
     */
    private int memberCount;
    private String superAdmin;
    private HashMap<String, GroupMember> members = null;

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Creates an empty map on first use, so callers never receive null; synchronized together with
     * setMembers.
     */
    public synchronized HashMap<String, GroupMember> getMembers() {
        if (members == null) {
            members = new HashMap<String, GroupMember>();
        }
        return members;
    }

    /**
     * Passing null makes the next getMembers call create a fresh empty map.
     */
    public synchronized void setMembers(HashMap<String, GroupMember> members) {
        this.members = members;
    }

    public String getSuperAdmin() {
        return superAdmin;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setSuperAdmin(String superAdmin) {
        this.superAdmin = superAdmin;
    }

    public void setUpdateTime(long updateTime) {
    }

    public void setStatus(int status) {
    }
}
