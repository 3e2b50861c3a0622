/*
 * Backs a RecyclerView feed screen with one flat list, displayItems, that holds header rows, feed
 * entries, dynamic items, ad rows, more-items rows and two footer rows. The item count, view types
 * and binding all read from that list. The add methods scan it by base type, and by time where
 * sorting applies, to pick an index. addItemWithNotify then inserts the row and may add ad and
 * more-items rows by spacing rules. Most changes edit displayItems in place and send fine-grained
 * notify events. A full rebuild happens only in the constructor and setFeedData.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.newsfeed.AdFeedItem;
import com.lantazo.newsfeed.FeedItemBinder;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.MoreItem;
import com.lantazo.newsfeed.UrlMeta;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.newsfeed.helper.FeedViewTypeItem;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.media.MediaAlbumListener;
import com.lantazo.newsfeed.widgets.MoreItemsView;
import com.lantazo.photolab.CustomViews.UrlMetaPreview;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class BookHomeRecyclerAdapter extends RecyclerView.Adapter<FeedItemBinder.BaseFeedHolder> {

	private String logTag = "BookHomeRecyclerAdapter";
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Set by showLoadingView and cleared by hideLoadingView, so rebuildDisplayList can re-append
	 * the loading row after a rebuild; noMoreDataShown does the same for its row.
	 */
	private boolean loadingShown = false;
	private boolean noMoreDataShown = false;
	private boolean showAdFeedItems = false;
	private boolean showMoreItems = true;

	private MediaAlbumListener feedDataSource;
	/**
	 * Feed entries kept apart from the display list; new entries are appended here whatever
	 * display index they get, so its order need not match the screen.
	 */
	private ArrayList<HomeFeed> homeFeed;
	/**
	 * The one list getItemCount, getItemViewType and onBindViewHolder index into; every structural
	 * change must keep it in step with the notify calls sent.
	 */
	private ArrayList<FeedListItem> displayItems;
	private ArrayList<HeaderViewItem> feedHeaders;
	/**
	 * Keyed by each item's own position, and iterated in ascending key order by
	 * rebuildDisplayList.
	 */
	private TreeMap<Integer, FeedAdapterItem> dynamicItems;
	/**
	 * Tracks every ad row created, so disposeAllAds can release their views.
	 */
	private ArrayList<AdFeedItem> adItems;

	private FeedViewTypeItem loadingItem;
	private FeedViewTypeItem noMoreDataItem;
	private FeedTargetIds feedParams;

	public BookHomeRecyclerAdapter(Activity activity, MediaAlbumListener feedDataSource, ArrayList<HomeFeed> homeFeed, long friendId, int healerOrPageOrgId, long time, boolean active, boolean showAdFeedItems, boolean showMoreItems) {
		ShareHelper.debugLog(logTag, "BookHomeRecyclerAdapter Called....");
		this.activity = activity;
		this.showAdFeedItems = showAdFeedItems;
		this.showMoreItems = showMoreItems;
		this.feedDataSource = feedDataSource;
		this.feedParams = new FeedTargetIds();
		displayItems = new ArrayList<>();
		this.homeFeed = new ArrayList<>();
		this.adItems = new ArrayList<>();
		if (homeFeed != null) {
			this.homeFeed.addAll(homeFeed);
		}
		// The inflater is taken from the activity, so the rows it creates use that activity's
		// theme.
		this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.feedParams.active = active;
		this.feedParams.friendId = friendId;
		this.feedParams.priority = healerOrPageOrgId;
		// A priority of 1 uses the given time as the cursor; any other value uses the current
		// user's table id instead.
		if (healerOrPageOrgId == 1) {
			this.feedParams.cursorTime = time;
		} else {
			this.feedParams.cursorTime = UserHelper.getInstance(App.getContext()).getUserTableId();
		}
		feedHeaders = new ArrayList<>();
		dynamicItems = new TreeMap<>();
		// The ids 1001 and 1002 are the view types onCreateViewHolder maps to the footer and
		// no-more-feed layouts.
		loadingItem = new FeedViewTypeItem(1001);
		noMoreDataItem = new FeedViewTypeItem(1002);
		rebuildDisplayList();
	}

	/**
	 * Lays out headers first, then feeds, then dynamic items, then the footer rows. Ad and
	 * more-items rows are not re-created here. It sends no notify event itself.
	 */
	private void rebuildDisplayList() {
		displayItems.clear();

		displayItems.addAll(feedHeaders);
		displayItems.addAll(homeFeed);

		if (dynamicItems.size() > 0) {
			int position = feedHeaders.size();
			for (Map.Entry<Integer, FeedAdapterItem> entry : dynamicItems.entrySet()) {
				// The offset grows by one for each dynamic item already placed. With 2 headers and
				// keys 0 and 3, the first goes to index 2 and the second to 3 + 3 = 6. A target
				// past the end is appended.
				int pos = entry.getKey() + position;
				if (pos < displayItems.size()) {
					displayItems.add(pos, entry.getValue());
				} else {
					displayItems.add(entry.getValue());
				}
				position++;
			}
		}

		if (loadingShown) {
			displayItems.add(loadingItem);
		}
		if (noMoreDataShown) {
			displayItems.add(noMoreDataItem);
		}

	}


	/**
	 * Replaces the feed contents with a copy of the given list, or empties it on null, then
	 * rebuilds the whole display list.
	 */
	public void setFeedData(ArrayList<HomeFeed> homeFeed) {
		this.homeFeed.clear();

		if (homeFeed != null) {
			this.homeFeed.addAll(homeFeed);
		}
		rebuildDisplayList();
	}

	/**
	 * feedParams goes into every feed bind, so a full refresh is needed for rows to pick up the
	 * new id.
	 */
	public void setGroupId(long groupId) {
		feedParams.groupId = groupId;
		notifyDataSetChanged();
	}

	public void setPageId(long pageId) {
		feedParams.pageId = pageId;
		notifyDataSetChanged();
	}

	public void showLoadingView() {
		loadingShown = true;
		// The contains check keeps a second loading row from being added when this is called
		// twice.
		if (!displayItems.contains(loadingItem)) {
			displayItems.add(loadingItem);
			notifyItemInserted(displayItems.size() - 1);
		}
	}

	public void hideLoadingView() {
		loadingShown = false;
		int position = displayItems.indexOf(loadingItem);
		if (position != -1) {
			displayItems.remove(position);
			notifyItemRemoved(position);
		}
	}

	public void showNoMoreDataView() {
		noMoreDataShown = true;
		int position = displayItems.indexOf(noMoreDataItem);
		// If the no-more row is missing or already last, nothing is removed. Otherwise it is
		// removed so it can be re-added as the last row, for example after a loading row was
		// appended behind it.
		if (position == -1 || position == displayItems.size() - 1) {
		} else {
			displayItems.remove(position);
			notifyItemRemoved(position);
		}
		if (!displayItems.contains(noMoreDataItem)) {
			displayItems.add(noMoreDataItem);
			notifyItemInserted(displayItems.size() - 1);
		}
	}

	public void hideNoMoreDataView() {
		noMoreDataShown = false;
		int position = displayItems.indexOf(noMoreDataItem);
		if (position != -1) {
			displayItems.remove(position);
			notifyItemRemoved(position);
		}
	}

	// Item base types: 1 is a feed, 4 an ad row, 5 a more-items row.
	public int addFeedItemWithNotifyWithoutSort(HomeFeed homeFeed, int sortType) {
		// For sortType 1, the new feed goes before the first feed, ad, more-items or base-type-10
		// row, which puts it right after any leading headers. The ad and more-items rows count
		// only when those features are on. Other sortType values place it after the last such row.
		int position = 0;
		if (sortType == 1) {
			position = -1;
			for (int i = 0; i < displayItems.size(); i++) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					position = i;
					break;
				} else if (feedListItem.getItemBaseType() == 10) {
					position = i;
					break;
				} else if (showAdFeedItems && feedListItem.getItemBaseType() == 4) {
					position = i;
					break;
				} else if (showMoreItems && feedListItem.getItemBaseType() == 5) {
					position = i;
					break;
				}
			}

			if (position == -1) {
				position = displayItems.size();
			}

		} else {
			position = -1;
			// Scanning from the end, the last row sets the position to size. A feed, ad or
			// more-items row found further up overrides it with its index + 1, and type-10 rows
			// are passed over. With [header, feed, feed, loading], loading gives 4, then the feed
			// at 2 gives 3, so the new feed lands before the loading row.
			for (int i = displayItems.size() - 1; i > -1; i--) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					position = i + 1;
					break;
				} else if (feedListItem.getItemBaseType() == 10) {
				} else if (showAdFeedItems && feedListItem.getItemBaseType() == 4) {
					position = i + 1;
					break;
				} else if (showMoreItems && feedListItem.getItemBaseType() == 5) {
					position = i + 1;
					break;
				} else if (position == -1) {
					position = i + 1;

				}
			}
			if (position == -1) {
				position = 0;
			}
		}
		this.homeFeed.add(homeFeed);
		// The returned index is where the feed was inserted. An ad or more-items row that
		// addItemWithNotify then places before it can move the feed down by one or more.
		addItemWithNotify(position, homeFeed);
		return position;
	}


	/**
	 * Keeps feeds in newest-first order by added time. For view type 23, both the new feed and
	 * each compared feed use the first entry of getWhoshared(), which must not be empty.
	 */
	public int addFeedItemWithNotifyAndSortedWithAddedTime(HomeFeed homeFeed, int sortType) {
		long feedTime = homeFeed.getAddedTime();
		if (homeFeed.getItemViewType() == 23) {
			feedTime = homeFeed.getWhoshared().get(0).getAddedTime();
		}

		int position = 0;

		if (sortType == 1) {
			position = -1;
			// Inserts before the first feed with an older time, or before a type-10 row. Ad and
			// more-items rows are not stop points in this forward scan. With times 500, 300, 100
			// and a new feed at 400, it lands at the index of 300.
			for (int i = 0; i < displayItems.size(); i++) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					HomeFeed feed = (HomeFeed) feedListItem;
					if (feed.getItemViewType() == 23) {
						feed = feed.getWhoshared().get(0);
					}
					if (feed.getAddedTime() < feedTime) {
						position = i;
						break;
					}
				} else if (feedListItem.getItemBaseType() == 10) {
					position = i;
					break;
				}
			}

			if (position == -1) {
				position = displayItems.size();
			}

		} else {
			position = -1;
			// The backward scan places the feed right after the last feed with a newer time. Ad
			// and more-items rows also stop it. With the same 500, 300, 100 and 400, 100 and 300
			// fail the test and 500 passes, giving its index + 1, the same slot as the forward
			// scan.
			for (int i = displayItems.size() - 1; i > -1; i--) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					HomeFeed feed = (HomeFeed) feedListItem;
					if (feed.getItemViewType() == 23) {
						feed = feed.getWhoshared().get(0);
					}
					if (feed.getAddedTime() > feedTime) {
						position = i + 1;
						break;
					}
				} else if (feedListItem.getItemBaseType() == 10) {
				} else if (showAdFeedItems && feedListItem.getItemBaseType() == 4) {
					position = i + 1;
					break;
				} else if (showMoreItems && feedListItem.getItemBaseType() == 5) {
					position = i + 1;
					break;
				} else if (position == -1) {
					position = i + 1;
				}
			}
			if (position == -1) {
				position = 0;
			}
		}
		this.homeFeed.add(homeFeed);
		addItemWithNotify(position, homeFeed);
		return position;
	}

	/**
	 * Same placement rules as the added-time version, but compares saved times, again using the
	 * first entry of getWhoshared() for view type 23.
	 */
	public int addFeedItemWithNotifyAndSortedWithSavedTime(HomeFeed homeFeed, int sortType) {
		long feedTime = homeFeed.getSavedTime();
		if (homeFeed.getItemViewType() == 23) {
			feedTime = homeFeed.getWhoshared().get(0).getSavedTime();
		}

		int position = 0;

		if (sortType == 1) {
			position = -1;
			for (int i = 0; i < displayItems.size(); i++) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					HomeFeed feed = (HomeFeed) feedListItem;
					if (feed.getItemViewType() == 23) {
						feed = feed.getWhoshared().get(0);
					}
					if (feed.getSavedTime() < feedTime) {
						position = i;
						break;
					}
				} else if (feedListItem.getItemBaseType() == 10) {
					position = i;
					break;
				}
			}

			if (position == -1) {
				position = displayItems.size();
			}

		} else {
			position = -1;
			for (int i = displayItems.size() - 1; i > -1; i--) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					HomeFeed feed = (HomeFeed) feedListItem;
					if (feed.getItemViewType() == 23) {
						feed = feed.getWhoshared().get(0);
					}
					if (feed.getSavedTime() > feedTime) {
						position = i + 1;
						break;
					}
				} else if (feedListItem.getItemBaseType() == 10) {
				} else if (showAdFeedItems && feedListItem.getItemBaseType() == 4) {
					position = i + 1;
					break;
				} else if (showMoreItems && feedListItem.getItemBaseType() == 5) {
					position = i + 1;
					break;
				} else if (position == -1) {
					position = i + 1;
				}
			}
			if (position == -1) {
				position = 0;
			}
		}
		this.homeFeed.add(homeFeed);
		addItemWithNotify(position, homeFeed);
		return position;
	}

	/**
	 * Orders feeds oldest-first by live time: the forward scan inserts before the first feed
	 * scheduled later, and the backward scan inserts after the last one scheduled earlier. The new
	 * feed and every feed row scanned must have a live DTO.
	 */
	public int addFeedItemWithNotifyAndSortedWithScheduleTime(HomeFeed homeFeed, int sortType) {
		int position = 0;
		long scheduleLiveTime = homeFeed.getLiveDto().getLiveTime();

		if (sortType == 1) {
			position = -1;
			for (int i = 0; i < displayItems.size(); i++) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					if (((HomeFeed) feedListItem).getLiveDto().getLiveTime() > scheduleLiveTime) {
						position = i;
						break;
					}
				} else if (feedListItem.getItemBaseType() == 10) {
					position = i;
					break;
				}
			}

			if (position == -1) {
				position = displayItems.size();
			}

		} else {
			position = -1;
			for (int i = displayItems.size() - 1; i > -1; i--) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 1) {
					if (((HomeFeed) feedListItem).getLiveDto().getLiveTime() < scheduleLiveTime) {
						position = i + 1;
						break;
					}
				} else if (feedListItem.getItemBaseType() == 10) {
				} else if (showAdFeedItems && feedListItem.getItemBaseType() == 4) {
					position = i + 1;
					break;
				} else if (showMoreItems && feedListItem.getItemBaseType() == 5) {
					position = i + 1;
					break;
				} else if (position == -1) {
					position = i + 1;
				}
			}
			if (position == -1) {
				position = 0;
			}
		}
		this.homeFeed.add(homeFeed);
		addItemWithNotify(position, homeFeed);
		return position;
	}

	/**
	 * Returns the adapter's own list, not a copy, so a caller that changes it must send the
	 * matching notify events itself.
	 */
	public ArrayList<FeedListItem> getFeedItem() {
		return displayItems;
	}

	public ArrayList<HomeFeed> getHomeFeed() {
		return homeFeed;
	}

	/**
	 * The row is inserted and announced before the ad and more-items checks run, because those
	 * checks count and index the list including the new row.
	 */
	private void addItemWithNotify(int position, FeedListItem item) {
		displayItems.add(position, item);
		notifyItemInserted(position);
		if (showAdFeedItems) {
			maybeInsertAdFeed(position);
		}
		if(showMoreItems){
			maybeInsertMoreItem(position);
		}


	}

	private void addAdItem(int position, boolean isRotate) {

		AdFeedItem adFeedItem = new AdFeedItem();
		// The view is built before the row is inserted. With isRotate true it starts loading at
		// once; otherwise the first bind starts it.
		adFeedItem.setAdView(createAdView(adFeedItem, isRotate));
		displayItems.add(position, adFeedItem);
		adItems.add(adFeedItem);
		notifyItemInserted(position);
	}

	private void addMoreItem(int position) {

		MoreItem moreItem = new MoreItem();
		// A fresh view is made for each row and stored on the item, so every more-items row keeps
		// its own view.
		MoreItemsView moreItemsView = new MoreItemsView(activity);
		moreItem.setMoreView(moreItemsView);
		displayItems.add(position, moreItem);
		notifyItemInserted(position);
	}

	/**
	 * Mirrors the ad spacing rules using the MoreItem counts. If the first more-items row sits
	 * past default plus max visible, another is added at max + 1. If none exists and the list
	 * holds exactly max rows, one is added at max.
	 */
	private void maybeInsertMoreItem(int position) {
		int lastAdItemPosition = -1;
		for (int i = 0; i < displayItems.size(); i++) {
			FeedListItem feedListItem = displayItems.get(i);
			if (feedListItem.getItemBaseType() == 5) {
				lastAdItemPosition = i;
				break;
			}
		}

		if (lastAdItemPosition > MoreItem.defaultVisibleCount + MoreItem.maxVisibleCount) {
			addMoreItem(MoreItem.maxVisibleCount + 1);
		} else if (lastAdItemPosition == -1 && displayItems.size() == MoreItem.maxVisibleCount) {
			addMoreItem(MoreItem.maxVisibleCount);
		} else {
			// Otherwise, once the list holds at least the default count, a row is appended in two
			// cases. One is when no more-items row exists. The other is when more than the default
			// count of rows follow the last one.
			lastAdItemPosition = displayItems.size();
			for (int i = displayItems.size() - 1; i > -1; i--) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 5) {
					lastAdItemPosition = i;
					break;
				}
			}
			if (displayItems.size() >= MoreItem.defaultVisibleCount) {
				if (lastAdItemPosition == displayItems.size()) {
					addMoreItem(lastAdItemPosition);
				} else if ((displayItems.size() - lastAdItemPosition) > MoreItem.defaultVisibleCount) {
					addMoreItem(displayItems.size());
				}
			}
		}
	}

	public void notifySpecificHomeFeed(String statusId) {

		for (int i = 0; i < homeFeed.size(); i++) {
			HomeFeed feed = homeFeed.get(i);
			// getStatusId() must be non-null for each feed checked before a match. Only the first
			// matching feed is refreshed, and only if it is on screen.
			if (feed.getStatusId().equals(statusId)) {
				int position = displayItems.indexOf(feed);
				if (position != -1) {
					notifyItemChanged(position);
				}
				break;
			}
		}
	}

	/**
	 * Removes the first feed with this status id from both lists. It returns the feed, or null
	 * when none matches.
	 */
	public HomeFeed removeSpecificHomeFeed(String statusId) {
		for (int i = 0; i < homeFeed.size(); i++) {
			HomeFeed feed = homeFeed.get(i);
			if (feed.getStatusId().equals(statusId)) {
				int position = displayItems.indexOf(feed);
				homeFeed.remove(i);
				if (position != -1) {
					displayItems.remove(position);
					notifyItemRemoved(position);
				}

				return feed;
			}
		}
		return null;

	}

	/**
	 * Removes every base-type-1 row, including any not tracked in homeFeed. Headers, ads,
	 * more-items rows, dynamic items and footers stay, and a full refresh follows.
	 */
	public synchronized void removeAllHomeFeed() {
		Iterator<FeedListItem> iterator = displayItems.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getItemBaseType() == 1) {
				iterator.remove();
			}
		}
		homeFeed.clear();
		notifyDataSetChanged();
	}


	/**
	 * Finds the first displayed feed of local type 21 whose URL meta starts with the live-link
	 * prefix and whose wall owner matches the given feed's. It removes that feed and returns its
	 * status id, or null if there is none. Type-21 feeds must carry URL meta.
	 */
	public String findSameLiveLinkTypeFeedOfSameUserAndRemove(HomeFeed homeFeed) {
		for (int i = 0; i < displayItems.size(); i++) {
			FeedListItem feedListItem = displayItems.get(i);
			if (feedListItem.getItemBaseType() == 1) {
				HomeFeed feed = (HomeFeed) feedListItem;
				if (feed.getLocalFeedType() == 21) {
					UrlMeta urlMeta = feed.getUrlMetaDto();
					if (!TextUtils.isEmpty(urlMeta.getMainUrl()) && urlMeta.getMainUrl().startsWith(UrlMetaPreview.LIVE_LINK_PREFIX)) {
						if (feed.getWallOwner().getUserTableId() == homeFeed.getWallOwner().getUserTableId()) {
							this.homeFeed.remove(feed);
							removeItemWithNotify(feed);
							return feed.getStatusId();
						}
					}
				}
			}

		}
		return null;
	}

	/**
	 * The lookup uses indexOf, so it depends on the items' equals. It returns whether a row was
	 * actually removed.
	 */
	private boolean removeItemWithNotify(FeedListItem item) {
		int position = displayItems.indexOf(item);
		if (position != -1) {
			displayItems.remove(position);
			notifyItemRemoved(position);
			return true;
		}
		return false;
	}

	/**
	 * The header count is used as the display index, which holds while headers lead the list. It
	 * returns -1 if the header is already present. The insert can also trigger an ad or more-items
	 * row.
	 */
	public int addFeedHeader(HeaderViewItem headerViewItem) {
		int position = -1;
		if (!feedHeaders.contains(headerViewItem)) {
			position = feedHeaders.size();
			feedHeaders.add(headerViewItem);
			addItemWithNotify(position, headerViewItem);
		}
		return position;
	}

	public boolean removeFeedHeader(HeaderViewItem headerViewItem) {
		if (feedHeaders.contains(headerViewItem)) {
			feedHeaders.remove(headerViewItem);
			return removeItemWithNotify(headerViewItem);
		}
		return false;
	}

	public int getFeedHeadersCount() {
		return feedHeaders.size();
	}

	public int addDynamicItemWithNotifyChanged(FeedAdapterItem dynamicFeedAdapterItem) {

		// The map entry is stored even when the item is already shown, which then returns -1. Here
		// the position is used as a direct display index, clamped to the list size, while
		// rebuildDisplayList also adds the header count.
		int position = dynamicFeedAdapterItem.getPosition();
		dynamicItems.put(position, dynamicFeedAdapterItem);
		if (displayItems.contains(dynamicFeedAdapterItem)) {
			position = -1;
		} else {
			if (position > displayItems.size()) {
				position = displayItems.size();
			}
			addItemWithNotify(position, dynamicFeedAdapterItem);
		}
		return position;
	}

	public void removeDynamicItemWithNotify(FeedAdapterItem dynamicFeedAdapterItem) {
		// The map is keyed by getPosition(), so the item must report the same position it was
		// added with for its map entry to be removed.
		dynamicItems.remove(dynamicFeedAdapterItem.getPosition());
		removeItemWithNotify(dynamicFeedAdapterItem);
	}

	@Override
	public int getItemViewType(int position) {
		return displayItems.get(position).getItemViewType();
	}

	@Override
	public void onViewRecycled(FeedItemBinder.BaseFeedHolder holder) {
		holder.onViewRecycled();
	}

	@Override
	public int getItemCount() {
		return displayItems.size();
	}

	@Override
	public FeedItemBinder.BaseFeedHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Known view types get fixed layouts: 175 ad, 176 more-items, 1001 loading, 1002 no more
		// data, 3001 header, 2001 dynamic list. Every other view type goes to FeedItemBinder's
		// feed holder factory.
		View itemView;
		FeedItemBinder.BaseFeedHolder baseFeedHolder = null;
		switch (viewType) {
			case 175:
				itemView = inflater.inflate(R.layout.book_home_ad_feed, viewGroup, false);
				baseFeedHolder = new FeedItemBinder.AdViewHolder(itemView, viewType);
				break;
			case 176:
				itemView = inflater.inflate(R.layout.book_home_more_items, viewGroup, false);
				baseFeedHolder = new FeedItemBinder.MoreViewHolder(itemView, viewType);
				break;
			case 1001:
				itemView = inflater.inflate(R.layout.book_home_footer_view, viewGroup, false);
				baseFeedHolder = new FeedItemBinder.PlaceholderHolder(itemView, viewType);
				break;
			case 1002:
				itemView = inflater.inflate(R.layout.no_more_feed_to_show, viewGroup, false);
				baseFeedHolder = new FeedItemBinder.PlaceholderHolder(itemView, viewType);
				break;
			case 3001:
				itemView = inflater.inflate(R.layout.book_home_header_view, viewGroup, false);
				baseFeedHolder = new FeedItemBinder.HeaderHolder(itemView, viewType);
				break;

			case 2001:
				ShareHelper.debugLog(logTag, "onCreateViewHolder " + viewType);
				itemView = inflater.inflate(R.layout.feed_dynamic_recycler_item, viewGroup, false);
				baseFeedHolder = new FeedItemBinder.DynamicRecyclerHolder(itemView, viewType);
				break;
			default:
				baseFeedHolder = FeedItemBinder.initProperViewHolder(logTag, viewGroup, viewType,inflater);
		}
		return baseFeedHolder;
	}

	@Override
	public void onBindViewHolder(FeedItemBinder.BaseFeedHolder baseFeedHolder, int position) {

		// Switches on the holder's view type, which onCreateViewHolder chose from the same row, so
		// each cast matches the item at that position.
		switch (baseFeedHolder.getItemViewType()) {
			case 175:

				final FeedItemBinder.AdViewHolder adHolder = (FeedItemBinder.AdViewHolder) baseFeedHolder;
				AdFeedItem item = (AdFeedItem) displayItems.get(position);
				// The ad row starts hidden and is shown only once an ad has loaded.
				adHolder.setVisibility(View.GONE);

				// The listener is set on every bind, so it always targets the holder now showing this item.
				item.setListener(new AdFeedItem.AdLoadListener() {
					@Override
					public void onAdLoaded() {
						ShareHelper.errorLog("Ads Event:", "onAdLoaded from onbind");
						adHolder.setVisibility(View.VISIBLE);

					}

					@Override
					public void onAdLoadedError() {
						ShareHelper.errorLog("Ads Event:", "onAdLoadedError onbind");
					}
				});
				if (!item.getAdView().isRunning()) {
					ShareHelper.errorLog("Ads Event: isRunning", "setAdEventListener isrunnning:" + item.getAdView().isRunning());
					// An ad created with isRotate false first starts loading here, on its first
					// bind.
					item.getAdView().runAd();
				} else {
					ShareHelper.errorLog("Ads Event: isRunning", "setAdEventListener isrunnning:" + item.getAdView().isRunning());
					// load status: 0 loading, 1 loaded, 2 failed
					if (item.getAdLoadStatus() == 0 || item.getAdLoadStatus() == 2) {
						adHolder.setVisibility(View.GONE);
					} else if (item.getAdLoadStatus() == 1) {
						adHolder.setVisibility(View.VISIBLE);
					}

				}
				adHolder.updateData(item);
				break;
			case 176:
				final FeedItemBinder.MoreViewHolder moreViewHolder = (FeedItemBinder.MoreViewHolder) baseFeedHolder;
				MoreItem moreItem = (MoreItem) displayItems.get(position);
				moreViewHolder.setVisibility(View.VISIBLE);
				moreViewHolder.updateData(moreItem);
				break;

			case 1001:
				break;
			case 1002:

				break;
			case 3001:
				final FeedItemBinder.HeaderHolder headerHolder = (FeedItemBinder.HeaderHolder) baseFeedHolder;

				final HeaderViewItem feedHeader = (HeaderViewItem) displayItems.get(position);
				FeedItemBinder.setFeedHeaderHolderData(logTag, headerHolder, feedHeader, activity);
				break;
			case 2001:

				final FeedItemBinder.DynamicRecyclerHolder dynamicRecyclerHolder = (FeedItemBinder.DynamicRecyclerHolder) baseFeedHolder;

				FeedAdapterItem dynamicFeedAdapterItem = (FeedAdapterItem) displayItems.get(position);
				FeedItemBinder.setFeedDynamicRecyclerHolderData(logTag, dynamicRecyclerHolder, dynamicFeedAdapterItem, activity);
				break;
			default:
				// Any view type not listed above must belong to a HomeFeed row bound through a
				// FeedHolder.
				final FeedItemBinder.FeedHolder feedHolder = (FeedItemBinder.FeedHolder) baseFeedHolder;
				HomeFeed feed = (HomeFeed) displayItems.get(position);
				FeedItemBinder.setDataToViewHolder(feedHolder, feed, logTag, activity, feedParams, feedDataSource, 0, 0, false);
		}


	}

	private void maybeInsertAdFeed(int currentInserted) {
		int lastAdItemPosition = -1;
		for (int i = 0; i < displayItems.size(); i++) {
			FeedListItem feedListItem = displayItems.get(i);
			if (feedListItem.getItemBaseType() == 4) {
				lastAdItemPosition = i;
				break;
			}
		}

		// If the first ad row sits past index 8, for example pushed down by headers, a new running
		// ad is added at 4. If there is no ad yet and the list holds exactly 3 rows, one is
		// appended at 3 and started on its first bind.
		if (lastAdItemPosition > 8) {
			addAdItem(4, true);
		} else if (lastAdItemPosition == -1 && displayItems.size() == 3) {
			addAdItem(3, false);
		} else {
			lastAdItemPosition = displayItems.size();
			for (int i = displayItems.size() - 1; i > -1; i--) {
				FeedListItem feedListItem = displayItems.get(i);
				if (feedListItem.getItemBaseType() == 4) {
					lastAdItemPosition = i;
					break;
				}
			}
			// Otherwise, once there are at least 5 rows, an ad is appended when none exists or
			// when more than 5 rows follow the last one. With 11 rows and the last ad at 5, 6 > 5
			// adds one at 11. With 10 rows, 5 is not more than 5, so none is added.
			if (displayItems.size() >= 5) {
				if (lastAdItemPosition == displayItems.size()) {
					addAdItem(lastAdItemPosition, true);
				} else if ((displayItems.size() - lastAdItemPosition) > 5) {
					addAdItem(displayItems.size(), true);
				}
			}
		}
	}

	private MediationAdView createAdView(final AdFeedItem adItem, boolean isRotated) {
		ShareHelper.errorLog("Ads Event:", "should run:" + isRotated);
		MediationAdView mediationAdView = new MediationAdView(activity);
		mediationAdView.setAdType(9);
		mediationAdView.setGravity(1);
		AdAuthServerRepository adRepository = new AdAuthServerRepository(497);
		AuthServerMediationRepository mediationRepository = new AuthServerMediationRepository();
		mediationAdView.setAdRepository(adRepository);
		mediationAdView.setMediationRepository(mediationRepository);
		// The listener records the load status on the item (1 loaded, 2 failed) for
		// onBindViewHolder to read later.
		mediationAdView.setAdEventListener(new AdEventListener() {
			@Override
			public void onAdLoaded() {
				ShareHelper.errorLog("Ads Event:", "onAdLoaded");
				adItem.setAdLoadStatus(1);
			}

			@Override
			public void onAdFailedToLoad(AdsException adsException) {
				ShareHelper.errorLog("Ads Event:", "onAdFailedToLoad ");
				adItem.setAdLoadStatus(2);
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onLeavingApplication() {
			}
		});
		if (isRotated) {
			ShareHelper.errorLog("Ads Event:", "adView.runAd()");
			mediationAdView.runAd();
		}
		return mediationAdView;
	}

	/**
	 * Only works when ads are enabled. It disposes each tracked ad view and clears the tracking
	 * list; the ad rows themselves stay in displayItems.
	 */
	public void disposeAllAds() {
		if (showAdFeedItems) {
			for (AdFeedItem adFeedItem : adItems) {
				adFeedItem.disposeAdView();
			}
			adItems.clear();
		}

	}

}
