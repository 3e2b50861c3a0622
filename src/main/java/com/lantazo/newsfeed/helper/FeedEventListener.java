/*
 * Callback that receives a feed event type and payload and returns an int result.
 */
package com.lantazo.newsfeed.helper;

public interface FeedEventListener {
    public int onFeedEvent(int eventType, Object data);
}
