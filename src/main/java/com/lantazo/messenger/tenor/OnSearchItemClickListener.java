/*
 * Reports a tapped search suggestion with its view and adapter position.
 */
package com.lantazo.messenger.tenor;

import android.view.View;

public interface OnSearchItemClickListener {
    void onSearchItemClick(View view, int position);
}
