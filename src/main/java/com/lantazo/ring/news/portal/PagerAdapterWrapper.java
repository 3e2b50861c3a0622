/*
 * Wraps another RecyclerView adapter so it can serve as the adapter of a RecyclerViewPager: item
 * count, ids, view types and holder creation all come straight from the inner adapter. After the
 * inner adapter binds a holder, the wrapper resizes that item view to the pager's inner size along
 * the axis the layout manager scrolls. Data observers and the stable-ids flag are applied to both
 * the wrapper and the inner adapter, so changes the inner adapter announces reach the RecyclerView
 * directly.
 */
package com.lantazo.ring.news.portal;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.recycleviewPager.RecyclerViewPager;

public class PagerAdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	
	public RecyclerView.Adapter<VH> adapter;
	private final RecyclerViewPager pager;
	
	public PagerAdapterWrapper(RecyclerViewPager pager, RecyclerView.Adapter<VH> adapter) {
		this.adapter = adapter;
		this.pager = pager;
		// The inner adapter's flag is copied during construction, before any observer is
		// registered; RecyclerView rejects changing stable ids once observers exist.
		setHasStableIds(adapter.hasStableIds());
	}
	
	@Override
	public int getItemCount() {
		return adapter.getItemCount();
	}
	
	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}
	
	@Override
	public void onBindViewHolder(VH holder, final int position) {
		adapter.onBindViewHolder(holder, position);
		
		// Example: a horizontal pager measured at 1080 px wide with 24 px left and right padding
		// gives each page a width of 1032 px. The other dimension keeps whatever the view already
		// had.
		View view = holder.itemView;
		ViewGroup.LayoutParams params;
		// Views without layout params get match-parent width and wrap-content height before one
		// dimension is overwritten below.
		if (view.getLayoutParams() == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			params = view.getLayoutParams();
		}
		// Each page fills the pager along its scroll direction
		if (pager.getLayoutManager().canScrollHorizontally()) {
			params.width = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
		} else {
			params.height = pager.getMeasuredHeight() - pager.getPaddingTop() - pager.getPaddingBottom();
		}
		view.setLayoutParams(params);
	}
	
	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		return adapter.onCreateViewHolder(parent, viewType);
	}
	
	@Override
	public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		super.registerAdapterDataObserver(observer);
		adapter.registerAdapterDataObserver(observer);
	}
	
	@Override
	public void setHasStableIds(boolean hasStableIds) {
		super.setHasStableIds(hasStableIds);
		adapter.setHasStableIds(hasStableIds);
	}
	
	@Override
	public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		super.unregisterAdapterDataObserver(observer);
		adapter.unregisterAdapterDataObserver(observer);
	}
}
