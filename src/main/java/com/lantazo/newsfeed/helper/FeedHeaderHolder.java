/*
 * Builds and manages the header area above a feed: a cloud-channel strip backed by
 * HodgePodgeAdapter, shortcut and write-post headers, auto-scrolling slider pages, a live
 * celebrity pager and a sports match header, all placed in one header container. Instances come
 * only from getBookFragmentHeader, which inflates the layout and runs the private constructor.
 * Each optional header is created lazily by its add method and kept in a field. Its remove method
 * nulls that field, so the next add builds a fresh view. Most methods do nothing when the activity
 * or the header container is missing.
 */
package com.lantazo.newsfeed.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.adapters.HodgePodgeAdapter;
import com.lantazo.newsfeed.celebrity.view.CelebrityPagerView;
import com.lantazo.newsfeed.celebrity.view.WillBeLiveView;
import com.lantazo.newsfeed.menu.MenuConfig;
import com.lantazo.newsfeed.slider.SliderView;
import com.lantazo.newsfeed.widgets.ChannelHeaderView;
import com.lantazo.newsfeed.widgets.WritePostHeaderView;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.SportsHeaderView;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class FeedHeaderHolder extends HeaderViewItem {

	public static int counter;
	private View firstHeaderView, secondHeaderView, thirdHeaderView, fourthHeaderView, fifthHeaderView;
	private static String logTag = "BookFragmentHeader";
	private CelebrityPagerView celebrityHeader;
	private ChannelHeaderView shortcutHeader;
	private SportsHeaderView sportsHeader;
	private WritePostHeaderView pageHeader;
	private RecyclerView channelRecycler;
	private Activity activity;

	private HodgePodgeAdapter hodgePodgeAdapter;

	private ViewGroup headerContainer;
	private ArrayList<SliderView> pagerItems = new ArrayList<>();

	/**
	 * When isShowCloudChannels is false, the parent layout is hidden and hodgePodgeAdapter stays
	 * null. Later hodge-podge data calls and interval updates then do nothing.
	 */
	private FeedHeaderHolder(View view, Activity activity, ArrayList<LiveStreamingUserDTO> liveUsers, boolean isShowCloudChannels) {
		super(view);

		this.activity = activity;

		headerContainer = (ViewGroup) view.findViewById(R.id.feed_header_container);

		channelRecycler = (RecyclerView) view.findViewById(R.id.newChannelRV);

		/* rest of all header viwes such as celebrity header, sports header, snm shortcut/write header view */
		if (isShowCloudChannels) {
			channelRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
			hodgePodgeAdapter = new HodgePodgeAdapter(activity);
			channelRecycler.setAdapter(hodgePodgeAdapter);

			// The channel strip's grandparent stays hidden until addHodgePodgeHeaderData receives
			// a non-empty list and shows it again.
			View recChannelLayout = (View) channelRecycler.getParent().getParent();
			if (recChannelLayout != null) {
				recChannelLayout.setVisibility(View.GONE);
			}

			addHeaderViews();
		} else {
			LinearLayout parentLL = (LinearLayout) view.findViewById(R.id.feedParentLayoutLL);
			parentLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Each header is removed before it is re-added, because Android rejects adding a view that
	 * already has a parent. The shortcut header goes first, then the page header, which starts
	 * hidden.
	 */
	private void addHeaderViews() {
		if (headerContainer != null) {
			/* add header view for status and livechannel shortcut */
			if (shortcutHeader == null) {
				shortcutHeader = new ChannelHeaderView(activity);
			} else {
				headerContainer.removeView(shortcutHeader);
			}
			headerContainer.addView(shortcutHeader);

			/* add header view for pages shortcut */
			if (pageHeader == null) {
				pageHeader = new WritePostHeaderView(activity);
				pageHeader.setVisibility(View.GONE);
			} else {
				headerContainer.removeView(pageHeader);
			}
			headerContainer.addView(pageHeader);
		}
	}

	private void setCelebrityHeaderVisible(boolean visible) {
		if (celebrityHeader != null)
			celebrityHeader.setViewVisibility(visible);
	}

	/**
	 * An exception from any slider is logged and ends the loop, so the remaining sliders are
	 * skipped.
	 */
	private void setPagerItemsVisible(boolean visible) {
		try {
			if (pagerItems != null && pagerItems.size() > 0) {
				for (int i = 0; i < pagerItems.size(); i++) {
					SliderView item = pagerItems.get(i);
					if (item != null) {
						item.setViewVisibility(visible);
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static FeedHeaderHolder getBookFragmentHeader(Activity activity, ArrayList<LiveStreamingUserDTO> liveUsers, boolean isShowCloudChannels) {
		// The layout is inflated with no parent, so the holder's root is attached only when the
		// caller adds it somewhere.
		View headerLayoutView = activity.getLayoutInflater().inflate(R.layout.bookfragment_header, null, false);
		FeedHeaderHolder feedHeader = new FeedHeaderHolder(headerLayoutView, activity, liveUsers, isShowCloudChannels);
		return feedHeader;
	}

	/* start hodge podge data manage */
	public void addHodgePodgeHeaderData(ArrayList<HodgePodgeItem> items) {
		// items must not be null. An empty list leaves the strip hidden and the adapter unchanged.
		if (hodgePodgeAdapter != null && items.size() > 0) {
			View recChannelLayout = (View) channelRecycler.getParent().getParent();
			if (recChannelLayout != null) {
				recChannelLayout.setVisibility(View.VISIBLE);
			}
			hodgePodgeAdapter.addItems(items);
		}
	}
	/* end hodge podge data manage */

	public void notifyHomeFeedHeaderLiveAdapterWithDataRemove(LiveStreamingUserDTO item) {
	}

	/* start feed header cloud management */
	public void addHodgePodgePagerItem(ArrayList<ArrayList<FeedHeaderItem>> feedHeaderItems) {
		try {
			// The list is replaced before building, so later visibility, update and remove calls
			// reach only the sliders from the latest call. Each inner list becomes one
			// auto-scrolling SliderView on the header container.
			pagerItems = new ArrayList<SliderView>();
			if (activity != null && headerContainer != null) {
				if (feedHeaderItems != null && feedHeaderItems.size() > 0) {
					for (int i = 0; i < feedHeaderItems.size(); i++) {
						SliderView sliderView = new SliderView(activity, headerContainer, 1);
						sliderView.setAutoScrollable(true);
						sliderView.addData(feedHeaderItems.get(i));
						pagerItems.add(sliderView);
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Clears and detaches every current slider but keeps them in pagerItems, so visibility and
	 * update calls still reach them.
	 */
	public void removeHodgePodgeLayoutWithData() {
		try {
			if (pagerItems != null && pagerItems.size() > 0) {
				for (int i = 0; i < pagerItems.size(); i++) {
					SliderView item = pagerItems.get(i);
					if (headerContainer != null && item != null) {
						item.clearData();
						item.removeView(headerContainer);
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * The same header item is passed to every slider.
	 */
	public void updateMatchInfo(FeedHeaderItem headerItem) {
		try {
			if (pagerItems != null && pagerItems.size() > 0) {
				for (int i = 0; i < pagerItems.size(); i++) {
					SliderView item = pagerItems.get(i);
					if (item != null) {
						item.updateData(headerItem);
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public void updateHeaderWithInterval() {
		if (hodgePodgeAdapter != null) {
			hodgePodgeAdapter.updateItemsWihInterval();
		}
	}

	public void updatePageView(boolean selected, int currentPosition) {
		try {
			if (pagerItems != null && pagerItems.size() > 0) {
				for (int i = 0; i < pagerItems.size(); i++) {
					SliderView item = pagerItems.get(i);
					if (item != null) {
						// Sliders are shown only when the page is selected and the position is 0.
						// For example, (true, 1) or (false, 0) hides all of them.
						if (currentPosition == 0 && selected) {
							item.setViewVisibility(true);
						} else {
							item.setViewVisibility(false);
						}
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/* end feed header cloud management */

	/* start header views management */
	public void addWriteStatusOrLiveChannelHeader(MenuConfig config) {
		// config must not be null. With shortcut menus, the shortcut header and both channel
		// buttons are shown and the page header is hidden. Without them, both headers are hidden,
		// so this method never shows the page header. A null header ends the method early.
		if (headerContainer != null) {
			/* show header view for status and livechannel shortcut */
			if (config.isHasShortCutMenus()) {
				if (shortcutHeader == null) return;

				shortcutHeader.setVisibility(View.VISIBLE);
				shortcutHeader.setBtnText(config.getShortCutMenus());
				// Failures while showing the channel buttons are ignored, so the page header still
				// gets hidden.
				try {
					if (shortcutHeader.liveChannelButton != null && shortcutHeader.tvChannelButton != null) {
						shortcutHeader.liveChannelButton.setVisibility(View.VISIBLE);
						shortcutHeader.tvChannelButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// do nothing.
				}

				/* hide header view for pages shortcut */
				if (pageHeader == null) return;

				pageHeader.setVisibility(View.GONE);
			} else {
				if (shortcutHeader == null) return;

				shortcutHeader.setVisibility(View.GONE);
				if (pageHeader == null) return;

				pageHeader.setVisibility(View.GONE);
			}
		}
	}

	public void changeProfileImageWorks() {
		if (pageHeader != null) {
			pageHeader.updateProfilePhoto();
		}
	}
	/* end header views management */

	/* start celebrity - header view management */
	public void addLiveHeaderForCelebrityFeed(WillBeLiveView.TimeExpireListener timeExpireListener, ArrayList<LiveStreamingUserDTO> liveUserDtos, boolean liveOneByOne, boolean clearData) {

		if (activity != null && headerContainer != null) {

			// The pager is built once with mode 0 and value 10, and later calls reuse it, so their
			// liveOneByOne value is not applied. The field is shared with
			// addLiveHeaderForPageFeed, so whichever method runs first fixes the pager's setup
			// until a remove method nulls it.
			if (celebrityHeader == null) {
				celebrityHeader = new CelebrityPagerView(activity, headerContainer, 0, timeExpireListener, 10);
				celebrityHeader.setAutoScrollable(liveOneByOne);
			}

			// Old data is cleared only when replacement users exist. With clearData true and an
			// empty list, the previous users stay and addData adds nothing.
			if (clearData) {
				if (liveUserDtos.size() > 0)
					celebrityHeader.clearData();
			}
			celebrityHeader.addData(liveUserDtos);
		}
	}

	/**
	 * Same flow as the celebrity variant, except that a new pager is built with mode 1 and the
	 * caller's header value.
	 */
	public void addLiveHeaderForPageFeed(WillBeLiveView.TimeExpireListener timeExpireListener, ArrayList<LiveStreamingUserDTO> liveUserDtos, boolean liveOneByOne, boolean clearData, int header) {
		if (activity != null && headerContainer != null) {
			if (celebrityHeader == null) {
				celebrityHeader = new CelebrityPagerView(activity, headerContainer, 1, timeExpireListener, header);
				celebrityHeader.setAutoScrollable(liveOneByOne);
			}

			if (clearData) {
				if (liveUserDtos.size() > 0)
					celebrityHeader.clearData();
			}
			celebrityHeader.addData(liveUserDtos);
		}
	}

	/**
	 * Does the same as removeLiveHeaderFromCelebrityFeed: either one clears the shared pager,
	 * detaches it and nulls the field.
	 */
	public void removeLiveHeaderFromPageFeed() {
		if (headerContainer != null && celebrityHeader != null) {
			celebrityHeader.clearData();
			celebrityHeader.removeView(headerContainer);
			celebrityHeader = null;
		}
	}

	public void removeLiveHeaderFromCelebrityFeed() {
		if (headerContainer != null && celebrityHeader != null) {
			celebrityHeader.clearData();
			celebrityHeader.removeView(headerContainer);
			celebrityHeader = null;
		}
	}
	/* end celebrity - header view management */

	public void addLiveSportsHeader(ArrayList<Match> matchList) {
		// matchList must not be null. A non-empty list creates the sports header on first use and
		// adds the matches. An empty list only clears data from an existing header and leaves it
		// in the container. A non-empty list with no activity or container does nothing.
		if (activity != null && headerContainer != null && matchList.size() > 0) {
			if (sportsHeader == null) {
				sportsHeader = new SportsHeaderView(activity, headerContainer);
				sportsHeader.shouldShowOverUpdate(true);
			}
			sportsHeader.addData(matchList);
		} else if (matchList.size() == 0) {
			if (sportsHeader != null) {
				sportsHeader.removeData();
			}
		}
	}

	/**
	 * Ignored until addLiveSportsHeader has created the sports header.
	 */
	public void updateMatch(Match match) {
		if (sportsHeader != null) {
			sportsHeader.updateData(match);
		}
	}

	/**
	 * Unlike an empty addLiveSportsHeader call, this also detaches the view and nulls the field,
	 * so the next add rebuilds it.
	 */
	public void removeSportsHeader() {
		if (headerContainer != null && sportsHeader != null) {
			sportsHeader.removeData();
			headerContainer.removeView(sportsHeader);
			sportsHeader = null;
		}
	}

	/**
	 * Passes fragment visibility on to the slider pages and the celebrity pager. The shortcut,
	 * page and sports headers are left as they are.
	 */
	public void setFragmentVisibility(boolean isFragmentVisible) {
		setPagerItemsVisible(isFragmentVisible);
		setCelebrityHeaderVisible(isFragmentVisible);
	}

	/**
	 * Removes whichever of the five numbered header slots are set, then clears and detaches the
	 * sliders. The celebrity, sports, shortcut and page headers remain. Exceptions are logged as
	 * an error message rather than a stack trace.
	 */
	public void removeFeedHeaders() {
		try {
			if (headerContainer != null) {
				if (firstHeaderView != null) {
					headerContainer.removeView(firstHeaderView);
					firstHeaderView = null;
				}
				if (secondHeaderView != null) {
					headerContainer.removeView(secondHeaderView);
					secondHeaderView = null;
				}
				if (thirdHeaderView != null) {
					headerContainer.removeView(thirdHeaderView);
					thirdHeaderView = null;
				}
				if (fourthHeaderView != null) {
					headerContainer.removeView(fourthHeaderView);
					fourthHeaderView = null;
				}
				if (fifthHeaderView != null) {
					headerContainer.removeView(fifthHeaderView);
					fifthHeaderView = null;
				}
				removeHodgePodgeLayoutWithData();
			}
		} catch (Exception e) {
			ShareHelper.errorLog(logTag, e.toString());
		}
	}
}
