package com.lantazo.imsdk;

/**
 * One conversation in a mark-seen or delete request: type 3 is a friend conversation, 4 a group one.
 */
public class ConversationDTO {
    int conversationType;
    long friendId;
    long groupId;

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
