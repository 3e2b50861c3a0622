package com.lantazo.ring.link;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a web page: title, description, images, the page's address (mainUrl), the address
 * it was asked for (url) and its site (cannonicalUrl). linkType is 0 for a page and 1 for a video.
 */
public class LinkPreviewDto {

    private String url = "";
    private String mainUrl = "";
    private String cannonicalUrl = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();
    private int linkType = 0;
    private int currentItem = 0;
    private boolean noThumb = false;
    private boolean isNull = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setCurrenItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public void setNoThumb(boolean noThumb) {
        this.noThumb = noThumb;
    }

    /**
     * The chosen image, or "" when there is none or the user chose no thumbnail.
     */
    public String getImageUrl() {
        if (noThumb || images == null || currentItem < 0 || currentItem >= images.size()) {
            return "";
        }
        return images.get(currentItem);
    }

    /**
     * True while nothing was read from the page.
     */
    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }
}
