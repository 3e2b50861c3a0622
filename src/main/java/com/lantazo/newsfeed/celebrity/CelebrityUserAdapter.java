/*
 * Lists live-streaming users in a RecyclerView, with each row's view chosen by the user's
 * live-state code. CelebrityItemViewFactory builds a view for each type and the holder wraps it.
 * Binding forwards the position, the adapter's layout mode, the user and the pivot type to that
 * view. Will-be-live views get the adapter's time-expire listener when created. Items are only
 * appended in batches or cleared all at once.
 */
package com.lantazo.newsfeed.celebrity;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.newsfeed.celebrity.view.CelebrityItemView;
import com.lantazo.newsfeed.celebrity.view.CelebrityItemViewFactory;
import com.lantazo.newsfeed.celebrity.view.WillBeLiveView;

import java.util.ArrayList;

public class CelebrityUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<LiveStreamingUserDTO> items;
	private int layoutMode;
	private WillBeLiveView.TimeExpireListener listener;
	private int pivotType;

	public CelebrityUserAdapter(WillBeLiveView.TimeExpireListener listener, int mode, int pivotType) {
		this.listener = listener;
		items = new ArrayList<>();
		this.layoutMode = mode;
		this.pivotType = pivotType;
	}

	/**
	 * Appends after the current items and reports only that range, e.g. 5 existing plus 3 new
	 * inserts positions 5 to 7; an empty batch triggers nothing.
	 */
	public void addItem(ArrayList<LiveStreamingUserDTO> items) {
		if (items.size() > 0) {
			int itemCount = this.items.size();
			this.items.addAll(items);
			notifyItemRangeInserted(itemCount, items.size());
		}
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The live-state code also serves as the view type passed to onCreateViewHolder, so each
		// state gets its own row view.
		return items.get(position).getLiveState().code;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LiveStreamingUserDTO item = items.get(position);
		((UserViewHolder) holder).updateUI(position, layoutMode, item, pivotType);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CelebrityItemView itemView = CelebrityItemViewFactory.getProperView(parent.getContext(), viewType);

		UserViewHolder viewHolder = new UserViewHolder(itemView);
		// Only will-be-live views get the listener, set once at creation rather than on every
		// bind.
		if (itemView instanceof WillBeLiveView) {
			((WillBeLiveView) itemView).setTimeExpireListener(listener);
		}
		return viewHolder;
	}

	/**
	 * Wraps a CelebrityItemView, which is not itself a View, by passing its getView() to the
	 * holder and forwarding binding to it.
	 */
	private class UserViewHolder extends RecyclerView.ViewHolder {
		private CelebrityItemView content;

		public UserViewHolder(CelebrityItemView view) {
			super(view.getView());
			content = view;
		}

		public void updateUI(int position, int mode, LiveStreamingUserDTO item, int pivotType) {
			content.updateUI(position, mode, item, pivotType);
		}
	}
}
