/*
 * Row kind constants shared by list items, plus the one method each item uses to report its kind.
 */
package com.lantazo.live.services.model;

public interface LiveItem {
    int BASE_TYPE_HEADER = 1;
    int BASE_TYPE_ITEM = 2;
    int TYPE_ITEM_LOADINIG = 3;
    int TYPE_ITEM_AD = 4;
    int TYPE_ITEM_COUNTRY = 5;

    int getLiveItemType();
}
