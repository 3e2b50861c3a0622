/*
 * Keeps one shared instance holding two maps from a Long key to LiveStreamingUserDTO, one for
 * featured streamers and one for recent ones. Each map is created on first request and the same
 * map is returned after that, so entries put in by any caller are seen by all.
 */
package com.lantazo.live.services.model;

import java.util.HashMap;

public class StreamerList
{
    private HashMap<Long,LiveStreamingUserDTO> featuredStreamersMap, recentStreamersMap;
    private static StreamerList streamerList= null;

    private StreamerList(){}

    /**
     * Creates the instance on the first call and returns that object afterwards; the private
     * constructor makes this the only way to get one.
     */
    public static StreamerList getInstance(){
        if(streamerList==null)
        {
            streamerList = new StreamerList();
        }
        return streamerList;
    }

    public HashMap< Long,LiveStreamingUserDTO> getFeaturedStreamersMap()
    {
        if (featuredStreamersMap == null)
        {
            featuredStreamersMap = new HashMap<>();
        }
        return featuredStreamersMap;
    }

    public HashMap< Long,LiveStreamingUserDTO> getRecentStreamersMap()
    {
        if (recentStreamersMap == null)
        {
            recentStreamersMap = new HashMap<>();
        }
        return recentStreamersMap;
    }


}
