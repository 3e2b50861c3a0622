/*
 * Marks a position in a feed with a timestamp plus a string id, built either from a UUID or from a
 * plain long. The static helpers give the widest bounds, Long.MAX_VALUE and 0.
 */
package com.lantazo.newsfeed.helper;

import java.util.UUID;

public class FeedPivot {
    private long timestamp;
    private String pivotId;

    /**
     * UUID.timestamp works only for time-based (version 1) UUIDs and throws
     * UnsupportedOperationException for any other kind.
     */
    public FeedPivot(UUID uuid) {
        timestamp = uuid.timestamp();
        pivotId = uuid.toString();
    }

    public FeedPivot(long timestamp){
        this.timestamp = timestamp;
        pivotId = ""+timestamp;
    }

    public static FeedPivot getMaxPivot(){
        return new FeedPivot(Long.MAX_VALUE);
    }

    public static FeedPivot getMinPivot(){
        return new FeedPivot(0);
    }

    public String getPivotId() {
        return pivotId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override public String toString() {
        return "FeedPivot{"
            + "timestamp="
            + timestamp
            + ", pivotId='"
            + pivotId
            + '\''
            + '}';
    }
}
