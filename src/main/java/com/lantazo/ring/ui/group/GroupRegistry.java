/*
 * Holds one lazily created concurrent map from group id to GroupInfo.
 */
package com.lantazo.ring.ui.group;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupRegistry {

    private Map<Long, GroupInfo> groupList = null;

    /**
     * The synchronized check gives every caller the same map instance.
     */
    public synchronized Map<Long, GroupInfo> getGrouplist() {
        if (groupList == null) {
            groupList = new ConcurrentHashMap<Long, GroupInfo>();
        }
        return groupList;
    }
}
