/*
 * Maps an AdType to a new FeedAdDisplay renderer, with a fresh instance on each call.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.newsfeed.menu.AdType;

public class ArticleDisplayFactory {

    public static FeedAdDisplay getArticleDisplay(AdType at) {
        FeedAdDisplay articleDisplay;
        switch (at) {
            case SINGLE_ADS:
                articleDisplay = new TextWithAdRenderer();
                break;
            case WITHOUT_ADS:
                articleDisplay = new PlainTextRenderer();
                break;
            case MULTIPLE_ADS:
                articleDisplay = new ArticleDetailsAdDisplay();
                break;
            // Any AdType without a case here gives null, so callers must check the result. A null
            // argument throws before reaching the switch.
            default:
                articleDisplay = null;
                break;
        }
        return articleDisplay;
    }
}
