/*
 * Builds and drives the header of a channel screen: the static factory inflates the header layout,
 * and the constructor binds two horizontal RecyclerViews, one for category menu items and one for
 * channels, plus a clickable "more" row. Category data arrives as a map, is copied into the list
 * given to the category adapter, sorted by weight and shown or hidden as a block. A slider inside
 * parentLayout is created only on first use, and is fed, updated, shown or hidden and torn down
 * through the hodge-podge methods. Pause and resume calls are passed on to the category adapter.
 */
package channel.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelHeader;
import com.lantazo.channel.ui.activity.TVChannelActivity;
import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.slider.SliderView;
import com.lantazo.ringagent.R;

import channel.ui.adapter.ChannelListAdapter;
import channel.ui.adapter.LiveFloatingMenuAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelHeaderView extends ChannelHeader implements View.OnClickListener {

	private LinearLayout parentLayout;
	private RecyclerView categoryRecyclerView;
	private LiveFloatingMenuAdapter categoryAdapter;
	private RelativeLayout tvChannelContainer, categoryMoreLayout;
	private TextView categoryNameView;
	private LinearLayout containerLayout;
	private RecyclerView channelRecyclerView;
	private ChannelListAdapter channelAdapter;
	SliderView hodgePodge;
	private Activity activity;
	/**
	 * Handed to categoryAdapter in the constructor; notifyHeaderAdapter refills this same list in
	 * place rather than assigning a new one, so the adapter can be told to redraw without being
	 * rebuilt.
	 */
	private ArrayList<LiveFloatingMenuDto> headerItems = new ArrayList<LiveFloatingMenuDto>();
	private ArrayList<ChannelDTO> channelList = new ArrayList<ChannelDTO>();
	private ChannelCategoryDTODummy channelCategory;

	/**
	 * Views are looked up from the inflated header, so the layout must contain every id used here,
	 * or the casts and calls on a missing view fail.
	 */
	public ChannelHeaderView(Activity activity, View headerContainerInflated, int type) {
		super(headerContainerInflated, type);
		this.activity = activity;
		parentLayout = (LinearLayout) headerContainerInflated.findViewById(R.id.channel_header_parent_ll);
		containerLayout = (LinearLayout) headerContainerInflated.findViewById(R.id.channel_header_view_container);

		categoryRecyclerView = (RecyclerView) headerContainerInflated.findViewById(R.id.channel_category_rv);
		categoryRecyclerView.setHasFixedSize(true);
		categoryRecyclerView.setNestedScrollingEnabled(false);
		categoryRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		categoryAdapter = new LiveFloatingMenuAdapter(activity, headerItems);
		categoryRecyclerView.setAdapter(categoryAdapter);

		tvChannelContainer = (RelativeLayout) headerContainerInflated.findViewById(R.id.tv_channel_view_container);
		categoryMoreLayout = (RelativeLayout) headerContainerInflated.findViewById(R.id.channel_category_more_layout);
		categoryMoreLayout.setOnClickListener(this);
		categoryNameView = (TextView) headerContainerInflated.findViewById(R.id.channel_category_name);

		channelRecyclerView = (RecyclerView) headerContainerInflated.findViewById(R.id.channel_rv);
		channelRecyclerView.setHasFixedSize(true);
		channelRecyclerView.setNestedScrollingEnabled(false);
		channelRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		channelAdapter = new ChannelListAdapter(activity, channelList, 1);
		channelRecyclerView.setAdapter(channelAdapter);

	}

	/**
	 * Sorts in place by horizontal weight, highest first: weights 1, 5, 3 end up as 5, 3, 1. Null
	 * or empty lists are left untouched.
	 */
	private void sortByWeight(ArrayList<LiveFloatingMenuDto> itemsToSort) {
		if (itemsToSort != null && itemsToSort.size() > 0) {
			Collections.sort(itemsToSort, new Comparator<LiveFloatingMenuDto>() {
				@Override
				public int compare(LiveFloatingMenuDto lhs, LiveFloatingMenuDto rhs) {
					// Returning 1 when lhs is lighter is what reverses the natural order into a
					// descending one.
					if (lhs.getHorizontalWeight() < rhs.getHorizontalWeight()) {
						return 1;
					} else if (lhs.getHorizontalWeight() > rhs.getHorizontalWeight()) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}
	}

	/**
	 * Inflates without a parent and passes type 1 to the constructor.
	 */
	public static ChannelHeaderView getChannelFragmentHeader(Activity activity) {
		View headerContainerInflated = activity.getLayoutInflater().inflate(R.layout.channel_header_layout, null, false);
		return new ChannelHeaderView(activity, headerContainerInflated, 1);
	}

	/**
	 * The slider is built once and reused; removeHodgePodgeLayoutWithData resets it so a later
	 * call builds a new one.
	 */
	public void addHodgePodgePagerItem(ArrayList<FeedHeaderItem> headerItems) {
		if (activity != null && parentLayout != null) {
			if (hodgePodge == null) {
				hodgePodge = new SliderView(activity, parentLayout, 1);
				hodgePodge.setAutoScrollable(true);
			}
			// Old slides are cleared only when new ones arrive, so an empty list keeps the current
			// slides on screen. A null list throws here.
			if (headerItems.size() > 0) {
				hodgePodge.clearData();
			}
			hodgePodge.addData(headerItems);
		}
	}

	/**
	 * Values from the map come in no set order, so the sort afterwards is what fixes the order on
	 * screen.
	 */
	public void notifyHeaderAdapter(ConcurrentHashMap<Long, LiveFloatingMenuDto> itemMaps) {
		headerItems.clear();
		headerItems.addAll(itemMaps.values());
		sortByWeight(headerItems);

		if (headerItems.size() > 0) {
			if (containerLayout.getVisibility() != View.VISIBLE) {
				containerLayout.setVisibility(View.VISIBLE);
			}
			if (categoryAdapter != null) {
				categoryAdapter.notifyDataSetChanged();
			}
		} else {
			// With no categories, the whole container is hidden; the next call with items makes it
			// visible again.
			containerLayout.setVisibility(View.GONE);
		}
	}

	public void notifyToHodgePodgeViewAboutVisibility(boolean isShowing) {
		if (hodgePodge != null) {
			hodgePodge.setViewVisibility(isShowing);
		}
	}

	@Override
	public void onClick(View v) {
		// Does nothing while channelCategory is null, because the category name and id are read
		// from it.
		if (v.getId() == R.id.channel_category_more_layout && channelCategory != null) {
			TVChannelActivity.startTVChannelActivity(activity, channelList, channelCategory.getCategory(), channelCategory.getCategoryId());
		}
	}

	public void pauseImageChanger() {
		if (categoryAdapter != null) {
			categoryAdapter.pauseImageChanger();
		}
	}

	public void removeHodgePodgeLayoutWithData() {
		if (parentLayout != null && hodgePodge != null) {
			hodgePodge.clearData();
			hodgePodge.removeView(parentLayout);
			// Dropping the reference lets the next addHodgePodgePagerItem create a fresh slider.
			hodgePodge = null;
		}
	}

	public void resumeImagechanger() {
		if (categoryAdapter != null) {
			categoryAdapter.resumeImagechanger();
		}
	}

	public void updateData(FeedHeaderItem headerItem) {
		if (hodgePodge != null) {
			hodgePodge.updateData(headerItem);
		}
	}
}
