/*
 * Builds a feed header view from the page_feed_header_banner layout and fills its vertical list of
 * more-feature sections. The static factory inflates the layout and passes it to the private
 * constructor. The constructor attaches a CustomLinearLayoutManager and a MoreFeatureAdapter to
 * the RecyclerView and starts the list hidden. addPageFeedHeaderItem later hands sections to that
 * adapter and reveals the list, so the list stays hidden until a non-empty list arrives.
 */
package com.lantazo.newsfeed.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.morefeature.adapter.MoreFeatureAdapter;
import com.lantazo.ring.morefeature.model.MoreFeatureSection;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class PageProfileFeedHeader extends HeaderViewItem {
	
	private Activity activity;
	private ViewGroup headerContainer;

	private RecyclerView moreListView;
	private MoreFeatureAdapter moreAdapter;
	
	private static String logTag = "PageProfileFeedHeader"; 

	private PageProfileFeedHeader(View headerView, Activity activity) {
		super(headerView);
		new ArrayList<>();
		this.activity = activity;
		headerContainer = (ViewGroup) headerView.findViewById(R.id.feed_header_container);


		final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);

		moreListView = (RecyclerView) headerView.findViewById(R.id.recycler_more_list);
		moreListView.setLayoutManager(layoutManager);
		moreAdapter = new MoreFeatureAdapter(activity);
		moreListView.setAdapter(moreAdapter);
		// Hidden here; only addPageFeedHeaderItem makes the list visible.
		moreListView.setVisibility(View.GONE);

	}

	public static PageProfileFeedHeader getPageProfileFeedHeader(Activity activity) {
		// The view is inflated with no parent and attachToRoot false, so it is returned detached
		// and the caller must place it.
		View headerView = activity.getLayoutInflater().inflate(R.layout.page_feed_header_banner, null, false);

		return new PageProfileFeedHeader(headerView, activity);
	}

	/**
	 * Adds the given header items and shows the list when it is not empty
	 */
	public void addPageFeedHeaderItem(ArrayList<MoreFeatureSection> featureList) {

		try {
			// An empty list changes nothing and leaves the list hidden. A null list throws a
			// NullPointerException, which the catch below only logs.
			if (moreAdapter != null && featureList.size() > 0) {
				moreAdapter.setAddItems(featureList);
				moreListView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {ShareHelper.printStackTrace(logTag, e);}
	}
	
}
