/*
 * Builds and manages the header block of the live home list: a self-scrolling celebrity pager, a
 * special-room card, and horizontal rows for floating menu items, channels, hodge-podge sliders
 * and categories. The constructor binds every view and attaches each RecyclerView to an adapter
 * that wraps one of this class's lists. The add methods later change those same list objects in
 * place and call notifyDataSetChanged, so the lists must not be replaced. The owner drives the
 * celebrity auto-scroll by pairing celebrityPagerAutoSiderPostDelayed with
 * celebrityPagerAutoSiderRemoveCallbacks. Clicks on the header rows open the matching activities.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelHomeActivity;
import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.live.services.model.LiveHeader;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.RoomDTO;
import com.lantazo.live.ui.activity.CountryRegionActivity;
import com.lantazo.live.ui.activity.LiveDiscoverActivity;
import com.lantazo.live.ui.activity.LiveRoomListActivity;
import com.lantazo.live.ui.customviews.CircleIndicator;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.SpecialEventActivity;
import com.lantazo.newsfeed.adapters.HodgePodgeAdapter;
import com.lantazo.newsfeed.slider.SliderView;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.MediaHelper;

import channel.ui.adapter.ChannelListAdapter2;
import live.home.adapter.LiveFloatingMenuAdapter;
import live.home.adapter.LiveRoomsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class LiveHomeHeader extends LiveHeader implements View.OnClickListener {
    static String TAG = "LiveHomeFragmentHeader";
    private Activity activity;

    private ViewPager celebrityPager;
    private CircleIndicator pagerIndicator;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the header must be built
     * on the main thread for the scroll runnable to move the pager.
     */
    private Handler handler = new Handler();
    /**
     * Current target page of the auto-scroll; only autoScrollRunnable changes it, keeping it
     * between 0 and the celebrity count.
     */
    private int pageIndex = 0;
    /**
     * Milliseconds between automatic page turns.
     */
    private int autoScrollDelay = 5_000;
    private ArrayList<LiveStreamingUserDTO> celebrityList;
    private RelativeLayout specialRoomContainer;
    private CardView specialRoomHolder;
    private TextView specialTitle;
    private ImageView specialBannerImg;
    private RelativeLayout mostViewedLayout;
    /**
     * Sent to the country screen as the "cnty" extra.
     */
    private ArrayList<String> selectedCountries = new ArrayList<String>();
    private ArrayList<LiveStreamCategoryDTO> categories = new ArrayList<>();
    private ArrayList<LiveFloatingMenuDto> floatingMenuItems = new ArrayList<>();
    private LinearLayout floatingMenuHolder;
    private LinearLayout channelListHolder;
    private RecyclerView channelListView;
    private RecyclerView floatingMenuView;
    private LiveFloatingMenuAdapter floatingMenuAdapter;
    private ChannelListAdapter2 channelAdapter;
    /**
     * Channel ids already in channelList, used to skip duplicates; it is cleared together with
     * channelList so the two stay in step.
     */
    private HashSet<String> channelIds = new HashSet<>();
    /**
     * Shared with channelAdapter, so this list is changed in place and never reassigned.
     */
    private ArrayList<LiveItem> channelList = new ArrayList<>();
    private LinearLayout dynamicHodgePodgeLayout;
    private RecyclerView dynamicListView;
    private HodgePodgeAdapter dynamicAdapter;
    private LinearLayout categoryLayout;
    private RelativeLayout categoryMore;
    private RecyclerView categoryView;
    private LiveRoomsAdapter categoryAdapter;
    private ArrayList<SliderView> hodgePodgeItems = new ArrayList<>();
    private RelativeLayout channelHeader;

    public LiveHomeHeader(Activity activity, View view, ArrayList<LiveStreamingUserDTO> celebrityList) {
        // The second argument is passed to the LiveHeader constructor.
        super(view, 1);
        this.activity = activity;
        this.celebrityList = celebrityList;
        specialRoomContainer = view.findViewById(R.id.live_room_celebrity_container);
        celebrityPager = view.findViewById(R.id.live_celebrity_pager);
        pagerIndicator = view.findViewById(R.id.indicator);
        specialRoomHolder = view.findViewById(R.id.special_room_holder);
        specialTitle = view.findViewById(R.id.special_title);
        specialBannerImg = view.findViewById(R.id.special_banner_img);
        channelHeader = view.findViewById(R.id.relative_channel_header);
        channelHeader.setOnClickListener(this);
        mostViewedLayout = view.findViewById(R.id.most_viewed_text_layout);
        mostViewedLayout.setOnClickListener(this);
        updateBroadcasterText(View.VISIBLE);

        floatingMenuHolder = view.findViewById(R.id.live_floating_menu_holder);
        channelListHolder = view.findViewById(R.id.live_channel_list_holder);
        channelListView = view.findViewById(R.id.live_channel_list);
        floatingMenuView = view.findViewById(R.id.live_floating_menu_rv);
        floatingMenuView.setNestedScrollingEnabled(false);
        floatingMenuView.setHasFixedSize(true);

        floatingMenuView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        floatingMenuAdapter = new LiveFloatingMenuAdapter(activity, floatingMenuItems);
        floatingMenuView.setAdapter(floatingMenuAdapter);

        channelListView.setNestedScrollingEnabled(false);
        channelListView.setHasFixedSize(true);
        channelListView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        channelAdapter = new ChannelListAdapter2(activity, channelList);
        channelAdapter.setIsHorizontalList(true);
        channelListView.setAdapter(channelAdapter);

        dynamicHodgePodgeLayout = view.findViewById(R.id.dynamic_hodghpodgh_layout);
        dynamicListView = view.findViewById(R.id.rv_dyanamic_list);
        dynamicListView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        dynamicAdapter = new HodgePodgeAdapter(activity);
        dynamicListView.setAdapter(dynamicAdapter);

        categoryLayout = view.findViewById(R.id.category_layout);
        categoryMore = view.findViewById(R.id.category_more);
        categoryMore.setOnClickListener(this);
        categoryView = view.findViewById(R.id.category_rv);
        categoryView.setNestedScrollingEnabled(false);
        categoryView.setHasFixedSize(true);
        categoryView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The category adapter wraps the categories list, which is empty at this point.
        categoryAdapter = new LiveRoomsAdapter(activity, categories, 2);
        categoryView.setAdapter(categoryAdapter);
    }

    public static LiveHomeHeader getLiveRoomHomeHeader(Activity activity, ArrayList<LiveStreamingUserDTO> celebrityList) {
        // Inflated with no parent, so the header is attached later by whoever takes the returned
        // view.
        View view = activity.getLayoutInflater().inflate(R.layout.live_home_fragment_header_layout, null, false);
        return new LiveHomeHeader(activity, view, celebrityList);
    }

    private void openLiveRoomList() {
        Intent intent = new Intent(activity, LiveRoomListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    private void startActivityForCountry() {
        Intent intent = new Intent(activity, CountryRegionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isLive", "VAR_IS_LIVE");
        intent.putExtra("cnty", selectedCountries);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * With isRefresh the old rows and ids are dropped first. Otherwise incoming channels are
     * appended unless their id was seen. For example, ids {a, b} plus incoming [b, c] add only c.
     * The row is shown only when at least one channel remains.
     */
    public void addChannelList(ArrayList<ChannelDTO> channelList, boolean isRefresh) {

        if (isRefresh) {
            this.channelList.clear();
            channelIds.clear();
        }
        if (channelList != null && channelList.size() > 0) {
            for (int i = 0; i < channelList.size(); i++) {
                if (!channelIds.contains(channelList.get(i).getChannelId())) {
                    channelIds.add(channelList.get(i).getChannelId());
                    this.channelList.add(channelList.get(i));
                }
            }
        }

        if (this.channelList.size() > 0) {
            channelListHolder.setVisibility(View.VISIBLE);
        } else {
            channelListHolder.setVisibility(View.GONE);
        }
        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the menu contents and sorts them by their natural order. The argument must not be
     * null because ArrayList.addAll rejects null.
     */
    public void addFloatingMenu(ArrayList<LiveFloatingMenuDto> floatingMenuItems) {
        this.floatingMenuItems.clear();
        this.floatingMenuItems.addAll(floatingMenuItems);
        if (this.floatingMenuItems.size() > 0) {
            floatingMenuHolder.setVisibility(View.VISIBLE);
            Collections.sort(this.floatingMenuItems);
        } else {
            floatingMenuHolder.setVisibility(View.GONE);
        }
        if (floatingMenuAdapter != null) {
            floatingMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates one auto-scrolling SliderView inside the dynamic layout for each inner list of
     * items. The list of sliders is replaced by a fresh one on each call. Any exception is logged
     * rather than thrown.
     */
    public void addHodgePodgePagerItem(ArrayList<ArrayList<FeedHeaderItem>> hodgePodgeItems) {
        try {
            this.hodgePodgeItems = new ArrayList<>();
            if (activity != null && dynamicHodgePodgeLayout != null && hodgePodgeItems != null && hodgePodgeItems.size() > 0) {
                for (int i = 0; i < hodgePodgeItems.size(); i++) {
                    SliderView pagerView = new SliderView(activity, dynamicHodgePodgeLayout, 3);
                    pagerView.setAutoScrollable(true);
                    pagerView.addData(hodgePodgeItems.get(i));
                    this.hodgePodgeItems.add(pagerView);
                }
            }
            dynamicHodgePodgeLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * A null room hides the card. Otherwise the card opens the special event screen for that room,
     * shows the title only for a non-empty name, and loads the banner image.
     */
    public void addSpecialRoom(final RoomDTO room) {
        if (room == null) {
            specialRoomHolder.setVisibility(View.GONE);
        } else {
            specialRoomHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpecialEventActivity.startSpecialEventActivity(activity, room);
                }
            });

            specialRoomHolder.setVisibility(View.VISIBLE);
            if (room != null && room.getRoomName() != null && room.getRoomName().length() > 0) {
                specialTitle.setText(room.getRoomName());
                specialTitle.setVisibility(View.VISIBLE);
            } else {
                specialTitle.setVisibility(View.GONE);
            }
            MediaHelper.setImage(activity, specialBannerImg, room.getRoomBannerPath(), 0);
        }

    }

    /**
     * Does nothing with one or no celebrities. Each call queues another run, and
     * Handler.removeCallbacks clears every pending copy.
     */
    public void celebrityPagerAutoSiderPostDelayed() {
        if (celebrityList.size() > 1) {
            if (handler != null) {
                handler.postDelayed(autoScrollRunnable, autoScrollDelay);
            }
        }
    }

    /**
     * Stops the self-rescheduling chain started by autoScrollRunnable.
     */
    public void celebrityPagerAutoSiderRemoveCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    private ScrollDirection scrollDirection = ScrollDirection.RIGHT;

    // slides the celebrity pager back and forth, turning around at either end
    private Runnable autoScrollRunnable = new Runnable() {
        // Each run schedules the next one before checking for a turn. With three celebrities,
        // pageIndex climbs 1, 2, 3, the direction flips, and then it falls 2, 1, 0 and flips
        // again.
        public void run() {
            if (scrollDirection == ScrollDirection.RIGHT) {
                pageIndex++;
                celebrityPager.setCurrentItem(pageIndex, true);
                handler.postDelayed(autoScrollRunnable, autoScrollDelay);
                if (pageIndex == celebrityList.size()) {
                    scrollDirection = ScrollDirection.LEFT;
                }
            } else {
                pageIndex--;
                celebrityPager.setCurrentItem(pageIndex, true);
                handler.postDelayed(autoScrollRunnable, autoScrollDelay);
                if (pageIndex == 0) {
                    scrollDirection = ScrollDirection.RIGHT;
                }
            }
        }
    };

    public enum ScrollDirection {
        RIGHT,
        LEFT
    }

    /**
     * Passes the request to the floating menu adapter if it exists.
     */
    public void changePeriodicImage() {
        if (floatingMenuAdapter != null) {
            floatingMenuAdapter.changePeriodicImage();
        }
    }

    /**
     * Each destination is started with FLAG_ACTIVITY_SINGLE_TOP and a right-to-left transition;
     * the channel header instead passes the live TV title string to ChannelHomeActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_region_more:
                startActivityForCountry();
                break;
            case R.id.category_more:
                openLiveRoomList();
                break;
            case R.id.most_viewed_text_layout:
                Intent intent = new Intent(activity, LiveDiscoverActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case R.id.relative_channel_header:
                ChannelHomeActivity.startActivity(activity, activity.getResources().getString(R.string.live_tv_txt));
                break;
            default:
                break;
        }
    }

    /**
     * Hides the dynamic block, detaches its RecyclerView and sets the field to null, so later
     * calls skip the detach, and then clears the slider data.
     */
    public void removeDynamicListHeaders() {
        try {
            if (dynamicHodgePodgeLayout != null) {
                dynamicHodgePodgeLayout.setVisibility(View.GONE);
                if (dynamicListView != null) {
                    dynamicHodgePodgeLayout.removeView(dynamicListView);
                    dynamicListView = null;
                }
                removeHodgePodgeLayoutWithData();
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }
    }

    /**
     * Clears each slider's data; the hodgePodgeItems list itself is kept, so a later call visits
     * the same sliders again.
     */
    public void removeHodgePodgeLayoutWithData() {
        try {
            if (hodgePodgeItems != null && hodgePodgeItems.size() > 0) {
                for (int i = 0; i < hodgePodgeItems.size(); i++) {
                    SliderView sliderView = hodgePodgeItems.get(i);
                    if (dynamicHodgePodgeLayout != null && sliderView != null) {
                        sliderView.clearData();
                        sliderView.removeView(dynamicHodgePodgeLayout);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * The constructor calls this with VISIBLE; callers pass a View visibility constant to show or
     * hide the most-viewed link.
     */
    public void updateBroadcasterText(int visibility) {
        mostViewedLayout.setVisibility(visibility);
    }
}
