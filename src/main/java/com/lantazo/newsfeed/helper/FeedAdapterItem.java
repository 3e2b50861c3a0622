/*
 * Feed list entry that carries a RecyclerView adapter, a position and a view height for a nested
 * list row. It reports view type 2001, base type 3 and an added time of 0.
 */
package com.lantazo.newsfeed.helper;

import androidx.recyclerview.widget.RecyclerView;

public class FeedAdapterItem implements FeedListItem {

	private RecyclerView.Adapter adapter;
	private int position;
	private int viewHeight;

	public FeedAdapterItem(int position, int lapseCount, RecyclerView.Adapter adapter, int viewHeight) {
		this.position = position;
		this.adapter = adapter;
		this.viewHeight = viewHeight;
	}

	public RecyclerView.Adapter getAdapter() {
		return adapter;
	}

	public int getPosition() {
		return position;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	@Override
	public int getItemViewType() {
		return 2001;
	}

	@Override
	public int getItemBaseType() {
		return 3;
	}

	@Override
	public long getItemAddedTime() {
		return 0;
	}
}
