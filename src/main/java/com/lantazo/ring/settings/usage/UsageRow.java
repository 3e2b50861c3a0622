/*
 * One entry of the usage list, either a header or a title/value row depending on the row flag.
 * Only the fields for its kind are read: the header title for headers, and title and value for
 * rows. Since row defaults to false, a new instance is a header.
 */
package com.lantazo.ring.settings.usage;

public class UsageRow {
    private String headerTitle;
    private String rowTitle;
    private String rowValue;
    private boolean row;

    public String getHeaderTitle() {
        return headerTitle;
    }


    public String getRowTitle() {
        return rowTitle;
    }


    public String getRowValue() {
        return rowValue;
    }


    public boolean isRow() {
        return row;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setRow(boolean row) {
        this.row = row;
    }

    public void setRowTitle(String rowTitle) {
        this.rowTitle = rowTitle;
    }

    public void setRowValue(String rowValue) {
        this.rowValue = rowValue;
    }
}
