/*
 * Builds the header of the live discover screen: a set of horizontal sections (celebrities, new,
 * nearest, popular and following streamers, countries, categories), each backed by a list this
 * class owns and an adapter bound to it in the constructor. Callers push data through the notify
 * methods, which edit those lists in place, show or hide the section and refresh its adapter.
 * Clicks on the "more" areas open full-screen activities, and the search area is passed to a
 * callback. removeUnavailablePublisher prunes one publisher from the nearest and new lists on the
 * UI thread. The lists are cleared and appended to but never reassigned.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveHeader;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.ui.activity.BaseLiveDiscoverActivity.ClickCallback;
import com.lantazo.live.ui.activity.CountryRegionActivity;
import com.lantazo.live.ui.activity.LiveRoomListActivity;
import com.lantazo.live.ui.activity.LiveStreamersGridActivity;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;

import live.home.adapter.CountryAdapter;
import live.home.adapter.LiveRoomsAdapter;
import live.home.adapter.LiveSearchAdapter;
import live.home.adapter.WasLiveReportAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class LiveDiscoverHeader extends LiveHeader implements View.OnClickListener {

    /**
     * Serves as the context for adapters and layout managers, as the launcher for every activity
     * opened here, and as the thread hop in removeUnavailablePublisher.
     */
    private Activity activity;

    private RelativeLayout nearestMore, countryMore, categoryMore, followingMore, celebritySectionMore, newStreamersMore, mostViewedLayout;
    private LinearLayout newStreamersLayout, nearestLayout, countryLayout, categoryLayout, followingLayout, celebrityLayout;
    private RecyclerView countryRecycler, nearestRecycler, categoryRecycler, celebrityRecycler, newStreamersRecycler, followingRecycler;
    /**
     * Created in the constructor before the adapters that receive them.
     */
    private ArrayList<LiveStreamingUserDTO> newStreamers, nearestStreamers;
    private ArrayList<String> countries;

    private WasLiveReportAdapter celebrityAdapter;
    private ArrayList<HomeFeed> celebrities;

    private LiveSearchAdapter newStreamersAdapter;

    private ArrayList<LiveStreamingUserDTO> popularStreamers, followingStreamers;
    private LinearLayout popularLayout;
    private RecyclerView popularRecycler;
    private CountryAdapter countryAdapter;
    private LiveSearchAdapter nearestAdapter, popularAdapter, followingAdapter;
    private LiveRoomsAdapter categoryAdapter;

    private LinearLayout showSearchLayout;

    private ArrayList<LiveStreamCategoryDTO> liveRoomsList;
    /**
     * Stays null until setOnclickListener is called, and until then a click on the search area
     * does nothing.
     */
    private ClickCallback onclickListener;

    /**
     * The lists are allocated first because each adapter below is built with one of them. Every
     * view lookup assumes rootView is inflated from the layout that holds these ids, since none of
     * the results is null-checked.
     */
    public LiveDiscoverHeader(Activity activity, View rootView) {
        super(rootView, 1);
        this.activity = activity;
        newStreamers = new ArrayList<>();
        nearestStreamers = new ArrayList<>();
        countries = new ArrayList<>();
        liveRoomsList = new ArrayList<>();
        popularStreamers = new ArrayList<>();
        followingStreamers = new ArrayList<>();
        celebrities = new ArrayList<>();


        newStreamersLayout = rootView.findViewById(R.id.live_new_streamers_layout);
        nearestLayout = rootView.findViewById(R.id.featured_nearest_layout);
        countryLayout = rootView.findViewById(R.id.country_region_layout);
        categoryLayout = rootView.findViewById(R.id.category_layout);
        popularLayout = rootView.findViewById(R.id.popular_live_linear);
        followingLayout = rootView.findViewById(R.id.following_live_linear);
        celebrityLayout = rootView.findViewById(R.id.celebrity_section_layout);

        newStreamersMore = rootView.findViewById(R.id.live_new_streamers_more);
        // Every "more" area, the most viewed area and the search area use this object as their
        // listener, and onClick tells them apart by view id.
        newStreamersMore.setOnClickListener(this);

        nearestMore = rootView.findViewById(R.id.featured_nearest_more);
        nearestMore.setOnClickListener(this);

        countryMore = rootView.findViewById(R.id.country_region_more);
        countryMore.setOnClickListener(this);

        categoryMore = rootView.findViewById(R.id.category_more);
        categoryMore.setOnClickListener(this);

        mostViewedLayout = rootView.findViewById(R.id.most_viewed_text_layout);
        mostViewedLayout.setOnClickListener(this);

        followingMore = rootView.findViewById(R.id.following_live_more);
        followingMore.setOnClickListener(this);

        celebritySectionMore = rootView.findViewById(R.id.celebrity_section_more);
        celebritySectionMore.setOnClickListener(this);


        celebrityRecycler = rootView.findViewById(R.id.celebrity_list_rv);
        celebrityAdapter = new WasLiveReportAdapter(activity, celebrities);
        // Nested scrolling is turned off, so the horizontal list does not take part in the
        // enclosing screen's vertical nested scroll.
        celebrityRecycler.setNestedScrollingEnabled(false);
        celebrityRecycler.setHasFixedSize(true);
        celebrityRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        celebrityRecycler.setAdapter(celebrityAdapter);


        newStreamersRecycler = rootView.findViewById(R.id.live_new_streamers_rv);
        newStreamersRecycler.setNestedScrollingEnabled(false);
        newStreamersRecycler.setHasFixedSize(true);
        newStreamersRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The LiveSearchAdapters differ only in their list, their recycler and their fourth
        // argument: 2005 here, 2009 for nearest, 2008 for popular and 2013 for following.
        newStreamersAdapter = new LiveSearchAdapter(activity, newStreamers, 2, 2005, newStreamersRecycler);
        newStreamersRecycler.setAdapter(newStreamersAdapter);
        // Starts at zero and is replaced only in notifyNewLiveStreamerAdapter, when the last part
        // of a sequence arrives. The nearest adapter never gets setPVT.
        newStreamersAdapter.setPVT(0L);

        countryRecycler = rootView.findViewById(R.id.country_region_rv);
        countryRecycler.setNestedScrollingEnabled(false);
        countryRecycler.setHasFixedSize(true);
        // Two spans with horizontal orientation lay the countries out in two rows that scroll
        // sideways, filling each column top to bottom.
        countryRecycler.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false));
        countryAdapter = new CountryAdapter(activity, countries, 0, true);
        countryRecycler.setAdapter(countryAdapter);

        nearestRecycler = rootView.findViewById(R.id.featured_nearest_rv);
        nearestRecycler.setNestedScrollingEnabled(false);
        nearestRecycler.setHasFixedSize(true);
        nearestRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        nearestAdapter = new LiveSearchAdapter(activity, nearestStreamers, 2, 2009, nearestRecycler);
        nearestRecycler.setAdapter(nearestAdapter);

        categoryRecycler = rootView.findViewById(R.id.category_rv);
        categoryRecycler.setNestedScrollingEnabled(false);
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new LiveRoomsAdapter(activity, liveRoomsList, 2);
        categoryRecycler.setAdapter(categoryAdapter);

        popularRecycler = rootView.findViewById(R.id.popular_live_rv);
        popularRecycler.setNestedScrollingEnabled(false);
        popularRecycler.setHasFixedSize(true);
        popularRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        popularAdapter = new LiveSearchAdapter(activity, popularStreamers, 2, 2008, popularRecycler);
        popularRecycler.setAdapter(popularAdapter);
        popularAdapter.setPVT(0L);

        followingRecycler = rootView.findViewById(R.id.following_live_rv);
        followingRecycler.setNestedScrollingEnabled(false);
        followingRecycler.setHasFixedSize(true);
        followingRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        followingAdapter = new LiveSearchAdapter(activity, followingStreamers, 2, 2013, followingRecycler);
        followingRecycler.setAdapter(followingAdapter);


        followingAdapter.setPVT(0L);

        showSearchLayout = rootView.findViewById(R.id.show_search_layout);
        showSearchLayout.setOnClickListener(this);

    }

    private void openLiveRoomList() {

        Intent intent = new Intent(activity, LiveRoomListActivity.class);
        // setFlags replaces all flags with SINGLE_TOP, so an instance already at the top of the
        // stack is reused instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);


    }

    private void openFollowingStreamers() {

        Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Following, nearest, new and popular all open the same grid activity, and the extra key
        // put here is the only thing that sets these launchers apart.
        intent.putExtra("LIVE_STREAMERS_FOLLOWING", "LIVE_STREAMERS_FOLLOWING");

        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);


    }

    private void openNearestStreamers() {
        Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LIVE_NEAREST_STREAMERS_MORE", "LIVE_NEAREST_STREAMERS_MORE");

        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    private void openNewStreamers() {
        Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LIVE_NEW_STREAMERS_MORE", "LIVE_NEW_STREAMERS_MORE");

        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    private void openPopularStreamers() {
        Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LIVE_STREAMERS_POPULAR", "LIVE_STREAMERS_POPULAR");

        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Inflates with no parent and attachToRoot false, so the caller must add the returned header's
     * view to a container itself.
     */
    public static LiveDiscoverHeader getLiveDiscoverHeader(Activity activity) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.live_discover_header_layout, null, false);
        return new LiveDiscoverHeader(activity, rootView);
    }

    private void startActivityForCountry() {
        Intent intent = new Intent(activity, CountryRegionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isLive", "VAR_IS_LIVE");
        // Sends the countries list as its contents stand at click time, so it holds whatever the
        // last notifyCountryAdapter calls left in it.
        intent.putExtra("cnty", countries);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Every notify method follows the same steps: clear on refresh, append, set the section's
     * visibility from the resulting size, then notify. A null or empty input keeps existing items.
     * For example, refresh with null empties the list and sets the section to GONE.
     */
    public void notifyCelebrityListAdapter(ArrayList<HomeFeed> _celebrities, boolean isRefresh) {

        if (isRefresh) {
            celebrities.clear();
        }
        if (_celebrities != null && _celebrities.size() > 0) {
            celebrities.addAll(_celebrities);
        }
        if (celebrities.size() > 0) {
            celebrityLayout.setVisibility(View.VISIBLE);
        } else {
            celebrityLayout.setVisibility(View.GONE);
        }
        if (celebrityAdapter != null) {
            celebrityAdapter.notifyDataSetChanged();
        }
    }
    public void notifyCountryAdapter(ArrayList<String> countryList, boolean isRefresh) {

        if (isRefresh) {
            countries.clear();
        }
        // Unlike the other notify methods, there is no null check here, so callers must pass a
        // non-null list or addAll throws.
        countries.addAll(countryList);
        if (countries.size() > 0) {
            countryLayout.setVisibility(View.VISIBLE);
        } else {
            countryLayout.setVisibility(View.GONE);
        }
        if (countryAdapter != null) {
            countryAdapter.notifyDataSetChanged();
        }
    }

    public void notifyFollowingLiveStreamerAdapter(ArrayList<LiveStreamingUserDTO> _followingStreamers, boolean isRefresh) {

        if (isRefresh) {
            followingStreamers.clear();
        }
        if (_followingStreamers != null && _followingStreamers.size() > 0) {
            followingStreamers.addAll(_followingStreamers);
        }
        if (followingStreamers.size() > 0) {
            followingLayout.setVisibility(View.VISIBLE);
        } else {
            followingLayout.setVisibility(View.GONE);
        }
        if (followingAdapter != null) {
            followingAdapter.notifyDataSetChanged();
        }
    }

    public void notifyNearestStreamerAdapter(ArrayList<LiveStreamingUserDTO> _nearestStreamers, boolean isRefresh) {

        if (isRefresh) {
            nearestStreamers.clear();
        }
        if (_nearestStreamers != null && _nearestStreamers.size() > 0) {
            nearestStreamers.addAll(_nearestStreamers);
        }
        if (nearestStreamers.size() > 0) {
            nearestLayout.setVisibility(View.VISIBLE);
        } else {
            nearestLayout.setVisibility(View.GONE);
        }
        if (nearestAdapter != null) {
            nearestAdapter.notifyDataSetChanged();

        }

    }

    /**
     * seqRef is expected as "offset/total". Only when both numbers are equal is the incoming batch
     * sorted and its last element's start time passed to setPVT. For example, "3/3" sorts the
     * batch and sets the PVT, while "1/3" leaves it unchanged.
     */
    public void notifyNewLiveStreamerAdapter(ArrayList<LiveStreamingUserDTO> _newStreamer, boolean isRefresh, String seqRef) {
        if (isRefresh) {
            newStreamers.clear();

        }
        try {
            // seqRef is "offset/total"; on the last part the adapter gets the start time of the last sorted streamer
            String[] split = seqRef.split("/");
            int offset = Integer.parseInt(split[0]);
            int totalCount = Integer.parseInt(split[1]);
            if (offset == totalCount) {
                // Sorts the caller's list in place by LiveStreamingUserDTO's natural ordering,
                // before it is appended, so only the final part is added in sorted order.
                Collections.sort(_newStreamer);
                newStreamersAdapter.setPVT(_newStreamer.get(_newStreamer.size() - 1).getStartTime());
            }

        } catch (Exception e) {
            // Any parse failure is caught and logged, and the batch is still appended. This covers
            // a null seqRef, a missing "/", a non-numeric part, or an empty final batch, where
            // get(-1) throws.
            ShareHelper.errorLog("LiveDiscoverHeader", "Error on parsing sequence");
        }

        // Must be non-null. This addAll sits outside the try block, so a null list throws here.
        newStreamers.addAll(_newStreamer);
        if (newStreamers.size() > 0) {
            newStreamersLayout.setVisibility(View.VISIBLE);
        } else {
            newStreamersLayout.setVisibility(View.GONE);
        }
        if (newStreamersAdapter != null) {
            newStreamersAdapter.notifyDataSetChanged();
        }
    }

    public void notifyPopularLiveStreamerAdapter(ArrayList<LiveStreamingUserDTO> _popularStreamers, boolean isRefresh) {

        if (isRefresh) {
            popularStreamers.clear();
        }
        if (_popularStreamers != null && _popularStreamers.size() > 0) {
            popularStreamers.addAll(_popularStreamers);
        }
        if (popularStreamers.size() > 0) {
            popularLayout.setVisibility(View.VISIBLE);
        } else {
            popularLayout.setVisibility(View.GONE);
        }
        if (popularAdapter != null) {
            popularAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id. Any id not listed falls through to the empty
        // default.
        switch (v.getId()) {

            case R.id.most_viewed_text_layout: {

                openPopularStreamers();
            }
            break;

            case R.id.live_new_streamers_more: {
                openNewStreamers();
            }
            break;

            case R.id.featured_nearest_more: {
                openNearestStreamers();
            }
            break;

            case R.id.country_region_more: {
                startActivityForCountry();
            }
            break;

            case R.id.category_more: {
                openLiveRoomList();
            }
            break;

            case R.id.following_live_more: {
                openFollowingStreamers();
            }
            break;

            case R.id.celebrity_section_more: {
                CelebrityPageActivity.startCelebrityPageActivity(activity);
            }
            break;


            // Search is not handled here. It is forwarded to the screen's callback when one has
            // been set.
            case R.id.show_search_layout: {
                if (null != onclickListener) {
                    onclickListener.onclick();
                }
            }
            break;

            default: {
            }
        }
    }

    /**
     * Removes only the first entry with a matching utId from the nearest list and from the new
     * list. Duplicates remain, and the popular, following and celebrity lists are untouched.
     * Section visibility is not recomputed, so a section emptied here stays visible.
     */
    public void removeUnavailablePublisher(final long removeUtId) {


        // runOnUiThread runs the removal and notify at once when already on the UI thread and
        // posts them otherwise, so callers may be on a background thread. The lists themselves are
        // changed on the UI thread, just before the notify.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < nearestStreamers.size(); i++) {
                    if (removeUtId == nearestStreamers.get(i).getUtId()) {
                        nearestStreamers.remove(i);
                        break;
                    }
                }

                for (int i = 0; i < newStreamers.size(); i++) {
                    if (removeUtId == newStreamers.get(i).getUtId()) {
                        newStreamers.remove(i);
                        break;
                    }
                }

                if (newStreamersAdapter != null) {
                    newStreamersAdapter.notifyDataSetChanged();
                }
                if (nearestAdapter != null) {

                    nearestAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Replaces any earlier callback, and null turns off the search click.
     */
    public void setOnclickListener(ClickCallback classinstanceClickCallback) {
        this.onclickListener = classinstanceClickCallback;

    }


    /**
     * Nothing in this class hides this area again once it is made visible.
     */
    public void showMostViewedLayout() {
        mostViewedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it directly.
     */
    public void showSearchLayoutVisibility(int visible) {
        showSearchLayout.setVisibility(visible);
    }
}
