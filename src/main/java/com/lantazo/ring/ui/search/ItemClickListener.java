/*
 * Callback for a tapped call-rate item, passing the rate and an id.
 */
package com.lantazo.ring.ui.search;

import com.lantazo.ring.ui.callrate.CallRate;

public interface ItemClickListener {
    public void onItemClick(CallRate callRate, int id);
}
