/*
 * Carries an image URL, a title, a redirect URL and a flag for showing a live cell, with plain
 * getters and setters and no logic of its own.
 */
package com.lantazo.live.services.model;

import java.io.Serializable;

public class ServerLiveProperties implements Serializable
{
    private String imgUrl;
    private String title;
    private String redirectUrl;
    /**
     * Starts false, so isShouldShowLiveCell returns false until setShouldShowLiveCell(true) is
     * called.
     */
    private boolean shouldShowLiveCell;

    public String getImgUrl()
    {
        return imgUrl;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isShouldShowLiveCell()
    {
        return shouldShowLiveCell;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    public void setShouldShowLiveCell(boolean shouldShowLiveCell)
    {
        this.shouldShowLiveCell = shouldShowLiveCell;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
