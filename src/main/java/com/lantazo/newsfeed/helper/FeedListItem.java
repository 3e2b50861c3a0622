/*
 * Contract for feed list rows, giving an added time, a base type and a view type.
 */
package com.lantazo.newsfeed.helper;

public interface FeedListItem {
    public long getItemAddedTime();

    public int getItemBaseType();

    public int getItemViewType();

}
