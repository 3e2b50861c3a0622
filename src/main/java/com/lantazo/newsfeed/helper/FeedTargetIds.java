/*
 * Mutable feed target holding a friend, group or page id (0 when unset), a listener, an active
 * flag, a priority and a cursor time.
 */
package com.lantazo.newsfeed.helper;

public class FeedTargetIds {
    public long friendId = 0;
    public long groupId = 0;
    public long pageId = 0;
    public FeedEventListener listener;
    public boolean active = true;
    public int priority = 0;
    public long cursorTime;

    @Override
    public String toString() {
        return "friendutId-> " + friendId + " groupId-> " + groupId + "pageId-> " + pageId;
    }
}
