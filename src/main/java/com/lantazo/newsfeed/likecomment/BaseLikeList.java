/*
 * Keeps user ids already added to a like list in sorted order; getPivotId returns the smallest for
 * type 2, otherwise the largest, or 0 when empty.
 */
package com.lantazo.newsfeed.likecomment;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class BaseLikeList {
    protected TreeSet<Long> sortedIds = new TreeSet<>();
    protected Set<String> knownIds = new HashSet<>();

    protected long getPivotId(int type) {
        if (sortedIds == null)
            sortedIds = new TreeSet<>();

        if (sortedIds.isEmpty()) {
            return 0;
        } else if (type == 2) {
            return sortedIds.first();
        } else
            return sortedIds.last();
    }
}
