/*
 * Callback telling that the item at a position became selected or unselected.
 */
package com.lantazo.ringMarketPlace.repository;

public interface SelectionListener {
    void onSelectionChange(int position, boolean selected);
}
