package com.lantazo.imsdk;

/**
 * A group the user belongs to, as listed by the my-group-list callbacks.
 */
public class GroupDTO {
    long groupId;

    public long getGroupId() {
        return groupId;
    }
}
