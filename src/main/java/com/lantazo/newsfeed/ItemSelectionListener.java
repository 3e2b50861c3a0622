/*
 * Callback reporting that the item at a given position was selected.
 */
package com.lantazo.newsfeed;

public interface ItemSelectionListener {
	void onItemSelected(int position);
}
