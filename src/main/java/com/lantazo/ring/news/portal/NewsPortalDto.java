/*
 * Holds one news portal as a serializable value object. getNewsPortalDtoFromJson fills part of its
 * fields from a JSON object using opt getters, so missing keys give 0, "" or false instead of
 * throwing. A null input, or an exception while reading, returns an instance that keeps its
 * defaults or the fields set so far. getNewsImagePathWithPrefix turns the stored image path into a
 * full address based on the image server URL.
 */
package com.lantazo.ring.news.portal;

import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsPortalDto implements Serializable {

    /**
     * Every string field starts as "" and every number as 0, so getters return non-null strings
     * unless a setter is given null.
     */
    private String nameOfNewsPortal = "";
    private long numberOfFollowers = 0L;
    private long newsPortalId = 0L;
    private String newsType = "";
    private String sourceOfNews = "";
    private String newsImagePath = "";
    private String newsCountry = "";
    private String newsTitle = "";
    private long utid = 0L;
    private String npSlogan = "";
    private boolean subscribed = false;
    private long pageId = 0L;

    /**
     * Always returns a new object and never null. For example, a JSON object without pId gives
     * pageId 0 and one without subsc gives subscribed false.
     */
    public static NewsPortalDto getNewsPortalDtoFromJson(JSONObject jsonObject) {
        NewsPortalDto newsPortalDto = new NewsPortalDto();

        try {
            if (jsonObject != null) {
                newsPortalDto.setPageId(jsonObject.optLong("pId"));
                newsPortalDto.setUtid(jsonObject.optLong("utId"));
                newsPortalDto.setFriendId(jsonObject.optString(ApiKeys.U_ID));
                newsPortalDto.setNameofNewsPortal(jsonObject.optString(ApiKeys.FULL_NAME));
                newsPortalDto.setNumberOfFollowers(jsonObject.optLong("subCount"));
                newsPortalDto.setNewsImagePath(jsonObject.optString(ApiKeys.PROFILE_IMAGE));
                newsPortalDto.setNpSlogan(jsonObject.optString("nPslgn"));
                newsPortalDto.setSubscribed(jsonObject.optBoolean("subsc"));
            }
        } catch (Exception e) {
        }
        return newsPortalDto;
    }

    public String getNameofNewsPortal() {
        return nameOfNewsPortal;
    }

    public String getNewsCountry() {
        return newsCountry;
    }

    /**
     * The base URL is prepended unless the path already contains it anywhere. With base B, the
     * path x.jpg becomes Bx.jpg, while Bx.jpg is returned unchanged.
     */
    public String getNewsImagePathWithPrefix() {
        if (newsImagePath.contains(ServerUrls.getImageServerBaseUrl()))
            return newsImagePath;
        else
            return ServerUrls.getImageServerBaseUrl() + newsImagePath;
    }

    public long getNewsPortalID() {
        return newsPortalId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsType() {
        return newsType;
    }

    public String getNpSlogan() {
        return npSlogan;
    }

    public long getNumberOfFollowers() {
        return numberOfFollowers;
    }

    public long getPageId() {
        return pageId;
    }

    public long getUtid() {
        return utid;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setFriendId(String friendId) {
    }

    public void setNameofNewsPortal(String nameofNewsPortal) {
        this.nameOfNewsPortal = nameofNewsPortal;
    }

    public void setNewsImagePath(String newsImagePath) {
        this.newsImagePath = newsImagePath;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public void setNpSlogan(String npSlogan) {
        this.npSlogan = npSlogan;
    }

    public void setNumberOfFollowers(long numberOfFollowers) {
        this.numberOfFollowers = numberOfFollowers;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setUtid(long utid) {
        this.utid = utid;
    }

    /**
     * Only the name, follower count, news type and news source appear in the output.
     */
    @Override
    public String toString() {
        return "NewsPortal{"
                +
                "nameofNewsPortal='"
                + nameOfNewsPortal
                + '\''
                +
                ", numberOfFollowers="
                + numberOfFollowers
                +
                ", newsType='"
                + newsType
                + '\''
                +
                ", sourceOfNews='"
                + sourceOfNews
                + '\''
                +
                '}';
    }
}
