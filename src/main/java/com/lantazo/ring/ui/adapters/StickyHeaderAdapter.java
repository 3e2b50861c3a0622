/*
 * Contract for adapters that supply header views: a header id for each position, plus header
 * creation and binding.
 */
package com.lantazo.ring.ui.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);
    T onCreateHeaderViewHolder(ViewGroup parent);
    void onBindHeaderViewHolder(T viewholder, int position);

}
