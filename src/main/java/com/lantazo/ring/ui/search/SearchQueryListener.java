/*
 * Callback for changed search text and for a cancelled search.
 */
package com.lantazo.ring.ui.search;

public interface SearchQueryListener {
    public void onQueryChanged(String query);
    public void onQueryCanceled();
}
