/*
 * Serializable set of public fields describing a feed post and its paging state: text, privacy,
 * tagged friends, groups and pages, location, media waiting to upload, live schedule details and
 * offset and limit values. Callers read and write the fields directly; only the old live schedule
 * has accessors.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.UrlMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FeedPostInfo implements Serializable {
    public int feedType = 0;
    public String feedId;
    public StatusAndTaggedFriendsDto privacy;
    public String message;
    public UrlMeta source;

    public ArrayList<Long> friendIds;
    public ArrayList<Long> groupIds;
    public ArrayList<Long> pageIds;
    public ArrayList<Integer> tagIds;
    public GeoPoint location;

    public LiveScheduleDateDto oldLiveTimeDto = null;
    /**
     * Only these three collections start non-null; the other lists stay null until a caller
     * assigns them.
     */
    public ArrayList<UploadingMedia> pendingMedia = new ArrayList<>();
    public ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * LinkedHashMap keeps extra entries in insertion order.
     */
    public LinkedHashMap<String, String> extraData = new LinkedHashMap<>();
    public int pageSize;
    public ArrayList<ImageDto> feedItems;
    public ArrayList<UploadingMedia> attachments;
    public int offset = 0;
    public int limit = 0;

    public int pageIndex;
    public LiveScheduleDateDto liveSchedule = null;

    public LiveScheduleDateDto getOldLiveTimeDto() {
        return oldLiveTimeDto;
    }

    public void setOldLiveTimeDto(LiveScheduleDateDto oldLiveTimeDto) {
        this.oldLiveTimeDto = oldLiveTimeDto;
    }
}
