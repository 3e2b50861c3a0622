/*
 * Wraps a page of type PAGE_TYPE_15 as a BaseItem whose item type is 15, so it can sit in lists
 * built from BaseItem.
 */
package com.lantazo.ring.news.portal;

import com.lantazo.live.services.model.BaseItem;
import com.lantazo.ring.pages.PageInfo;

public class NewsPortalItem extends PageInfo implements BaseItem {
    public NewsPortalItem() {
        super(PAGE_TYPE_15);
    }

    @Override
    public int getItemType() {
        return 15;
    }

    public void setNews(boolean news) {
    }

    public void setPageTitle(String title) {

    }
}
