/*
 * Defines integer item-type codes and one method through which an implementing item reports its
 * code, so items of different kinds can be told apart.
 */
package com.lantazo.live.services.model;

public interface BaseItem {

    /**
     * Interface fields are implicitly public static final; the codes skip numbers and are out of
     * order, but each is distinct.
     */
    static final int ITEM_PAGER = 3;
    static final int ITEM_DATA = 4;
    static final int ITEM_ICON_LIVE = 5;
    static final int ITEM_ICON_STUDIO = 6;
    static final int ITEM_SPORTS = 7;
    static final int ITEM_CELEBRITY_HIGHLIGHTS = 8;
    static final int ITEM_CELEBRITY = 10;
    static final int ITEM_PAGE_PROFILE = 11;
    static final int ITEM_TOP_LIVE = 13;
    static final int ITEM_CHANNEL = 12;
    static final int ITEM_NEWS_PORTAL = 15;
    static final int ITEM_ICON_MORE = 77;

    int getItemType();
}
