/*
 * Serializable holder for a link preview's URLs, title, description, image and link type; every
 * string starts empty and linkType starts at 0, so getters return "" rather than null unless a
 * setter is given null.
 */
package com.lantazo.newsfeed;

import java.io.Serializable;

public class UrlMeta implements Serializable {
    private String mainUrl = "";
    private String siteUrl = "";
    private String title = "";
    private String description = "";
    private String imageUrl = "";
    private int linkType = 0;

    public UrlMeta() {
        this.mainUrl = "";
        this.siteUrl = "";
        this.title = "";
        this.description = "";
        this.imageUrl = "";
        this.linkType = 0;
    }


    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getTitle() {
        return title;
    }


    /**
     * Stores the argument nImageUrl as the description; imageUrl is set separately through
     * setImageUrl.
     */
    public void setDescription(String nImageUrl) {
        this.description = nImageUrl;
    }

    public void setImageUrl(String nImageUrl) {
        this.imageUrl = nImageUrl;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Builds one line naming each field with its value, string values wrapped in single
        // quotes, so a new instance shows linkType=0 and mainUrl=''.
        return "UrlMetaDto{" +
                "mainUrl='" + mainUrl + '\'' +
                ", siteUrl='" + siteUrl + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", linkType=" + linkType +
                '}';
    }
}
