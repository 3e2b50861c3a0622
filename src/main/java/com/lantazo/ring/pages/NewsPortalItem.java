package com.lantazo.ring.pages;

import android.text.TextUtils;

import com.lantazo.utils.ServerUrls;

/**
 * Keeps its own image path, so the parent's image path field is never used by its getter.
 */
public class NewsPortalItem extends com.lantazo.ring.news.portal.NewsPortalDto {
    private String newsTitle2 = "";
    private String newsImagePath2 = "";


    @Override
    public String getNewsImagePathWithPrefix() {
        // A path that already contains the server base URL is returned as is, which avoids
        // prefixing it twice.
        if(newsImagePath2.contains(ServerUrls.getImageServerBaseUrl()))
            return newsImagePath2;
        return ServerUrls.getImageServerBaseUrl() + newsImagePath2;
    }

    @Override
    public String getNewsTitle() {
        return super.getNewsTitle();
    }

    @Override
    public void setNewsImagePath(String newsImagePath) {
        TextUtils.isEmpty(newsImagePath);
        this.newsImagePath2 = newsImagePath;
    }
}
