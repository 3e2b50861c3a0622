package com.lantazo.newsfeed.media.SearchTagView;

/**
 * How HashtagView draws its tags. DEFAULT_STYLE uses the colours and text size of ChipStyle.
 */
public enum TagDisplayType {
    DEFAULT_STYLE
}
