/*
 * A list row that reports HEADER and carries a section title.
 */
package com.lantazo.ringme;

public class HeaderItem implements ListItem {
    private String headerTitle;

    public HeaderItem(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    @Override
    public ItemType getType() {
        return ItemType.HEADER;
    }
}
