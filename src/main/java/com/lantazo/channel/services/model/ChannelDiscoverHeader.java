/*
 * Builds and drives the header shown above a channel discover list. A factory inflates the shared
 * live discover header layout, and the constructor relabels its sections for channels, wires three
 * horizontal lists and makes itself the click handler. Callers then feed data through the three
 * notify methods. Each one appends to the list its section's adapter was built with, or replaces
 * that list on refresh, then shows or hides the section and asks the adapter to redraw. Search-bar
 * clicks go to a callback set through setOnclickListener, and the "more" rows open the category,
 * featured-channel and country screens.
 */
package com.lantazo.channel.services.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.ui.activity.ChannelCategoryActivity;
import com.lantazo.channel.ui.activity.ChannelListDiscoverActivity;
import channel.ui.adapter.FeaturedChannelAdapter;
import channel.ui.adapter.LiveRoomAdapter;
import live.home.adapter.CountryAdapter;
import com.lantazo.live.services.model.LiveHeader;
import com.lantazo.live.ui.activity.BaseLiveDiscoverActivity;
import com.lantazo.live.ui.activity.CountryRegionActivity;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;

import java.util.ArrayList;

public class ChannelDiscoverHeader extends LiveHeader implements View.OnClickListener {

    public String TAG = ChannelDiscoverHeader.class.getSimpleName();
    /**
     * Inflating with a null parent and attachToRoot false returns the layout's root without
     * attaching it anywhere; the header then wraps that root.
     */
    public static ChannelDiscoverHeader getChannelDiscoverHeader(Activity mActivity) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.live_discover_header_layout, null, false);
        return new ChannelDiscoverHeader(mActivity, view);
    }

    private Activity mActivity;

    private LinearLayout show_search_layout, live_new_streamers_layout, featured_nearest_layout, country_region_layout;
    private RelativeLayout live_new_streamers_more, featured_nearest_more, country_region_more, most_viewed_text_layout;
    private RecyclerView live_new_streamers_rv, featured_nearest_rv, country_region_rv;
    private TextView featured_channel_text,channel_category_text, most_viewed_text;

    private LinearLayout category_layout;
    private LinearLayout category_more;
    private RecyclerView category_rv;

    private LiveRoomAdapter channelCategoryAdapter;
    private FeaturedChannelAdapter featuredChannelAdapter;

    ArrayList<ChannelDTO> featuredChannelDTOs;
    private CountryAdapter countryRegionAdapter;
    private ArrayList<String> countryList;
    private ArrayList<ChannelCategoryDTODummy> channelCategoryDTOs;

    /**
     * Receives search-bar clicks; it stays null until setOnclickListener is called, and clicks are
     * ignored while it is null.
     */
    private BaseLiveDiscoverActivity.ClickCallback onclickListener;

    public ChannelDiscoverHeader(Activity mActivity, View view) {
        super(view, 1);
        this.mActivity = mActivity;
        featuredChannelDTOs = new ArrayList<>();
        countryList = new ArrayList<>();
        channelCategoryDTOs = new ArrayList<>();

        // The layout's ids are named for live streamers and nearby content. Here the new-streamers
        // section is relabelled to show channel categories and the featured-nearest section to
        // show featured channels.
        channel_category_text=view.findViewById(R.id.new_streamers_text);
        channel_category_text.setText(mActivity.getResources().getString(R.string.channel_category));
        featured_channel_text = view.findViewById(R.id.featured_nearest_text);
        featured_channel_text.setText(mActivity.getResources().getString(R.string.featured_channel));
        most_viewed_text = view.findViewById(R.id.most_viewed_text);
        most_viewed_text.setText(mActivity.getResources().getString(R.string.top_channel));
        most_viewed_text_layout = view.findViewById(R.id.most_viewed_text_layout);
        show_search_layout = view.findViewById(R.id.show_search_layout);
        // The search row and all three "more" rows send their clicks to onClick, which tells them
        // apart by view id.
        show_search_layout.setOnClickListener(this);
        live_new_streamers_layout = view.findViewById(R.id.live_new_streamers_layout);
        featured_nearest_layout = view.findViewById(R.id.featured_nearest_layout);
        country_region_layout = view.findViewById(R.id.country_region_layout);
        live_new_streamers_more = view.findViewById(R.id.live_new_streamers_more);
        live_new_streamers_more.setOnClickListener(this);
        featured_nearest_more = view.findViewById(R.id.featured_nearest_more);
        featured_nearest_more.setOnClickListener(this);
        country_region_more = view.findViewById(R.id.country_region_more);
        country_region_more.setOnClickListener(this);

        live_new_streamers_rv=view.findViewById(R.id.live_new_streamers_rv);
        // Nested scrolling is turned off so these horizontal lists do not join in nested vertical
        // scrolling. Fixed size tells each list that its bounds do not depend on its adapter's
        // content.
        live_new_streamers_rv.setNestedScrollingEnabled(false);
        live_new_streamers_rv.setHasFixedSize(true);
        live_new_streamers_rv.setLayoutManager(new CustomLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built once, over the list that notifyCategoryAdapter later fills; the
        // section keeps its layout visibility until a notify call sets it.
        channelCategoryAdapter=new LiveRoomAdapter(mActivity,channelCategoryDTOs,0);
        live_new_streamers_rv.setAdapter(channelCategoryAdapter);


        country_region_rv = view.findViewById(R.id.country_region_rv);
        country_region_rv.setNestedScrollingEnabled(false);
        country_region_rv.setHasFixedSize(true);
        // With horizontal orientation, the span count of 2 gives two rows of countries that scroll
        // sideways.
        country_region_rv.setLayoutManager(new GridLayoutManager(mActivity, 2, LinearLayoutManager.HORIZONTAL, false));
        countryRegionAdapter = new CountryAdapter(mActivity,countryList,0,false);
        country_region_rv.setAdapter(countryRegionAdapter);

        featured_nearest_rv = view.findViewById(R.id.featured_nearest_rv);
        featured_nearest_rv.setNestedScrollingEnabled(false);
        featured_nearest_rv.setHasFixedSize(true);
        featured_nearest_rv.setLayoutManager(new CustomLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        featuredChannelAdapter=new FeaturedChannelAdapter(mActivity,featuredChannelDTOs,false);
        featured_nearest_rv.setAdapter(featuredChannelAdapter);
    }


    /**
     * Passes the whole current country list under the "cnty" key. Single-top means an instance
     * already on top of the task is reused instead of stacking a second one.
     */
    private void startActivityForCountry() {
        Intent countryIntent=new Intent(mActivity,CountryRegionActivity.class);
        countryIntent.putExtra("cnty",countryList);
        countryIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(mActivity, countryIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }
    /**
     * channelCategoryDTOList must not be null, because its size is read without a check. With
     * isRefresh false, new items are appended, so two calls with the same 3 items leave 6 entries.
     * The section is hidden only when the stored list ends up empty, for example after a refresh
     * with an empty list.
     */
    public void notifyCategoryAdapter(ArrayList<ChannelCategoryDTODummy> channelCategoryDTOList, boolean isRefresh){
        if(isRefresh){
            channelCategoryDTOs.clear();
        }
        if(channelCategoryDTOList.size()>0){

            channelCategoryDTOs.addAll(channelCategoryDTOList);
        }
        if(channelCategoryDTOs.size()>0){
            live_new_streamers_layout.setVisibility(View.VISIBLE);
        }else{
            live_new_streamers_layout.setVisibility(View.GONE);
        }
        if(channelCategoryAdapter!=null) {
            channelCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input adds nothing, but on refresh the stored list is still cleared, which
     * then hides the country section.
     */
    public void notifyCountryAdapter(final ArrayList<String> mCountryList, boolean isRefresh) {

        if (isRefresh) {
            countryList.clear();
        }
        if (mCountryList != null && mCountryList.size() > 0) {
            countryList.addAll(mCountryList);
        }
        if (countryList.size() > 0) {
            country_region_layout.setVisibility(View.VISIBLE);
        } else {
            country_region_layout.setVisibility(View.GONE);
        }
        if (countryRegionAdapter != null) {
            countryRegionAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Follows the same append-or-replace rule: a refresh with 4 channels leaves exactly those 4
     * and shows the section, and a later non-refresh call with 2 more makes 6.
     */
    public void notifyFeaturedChannelAdapter(final ArrayList<ChannelDTO> channelInfoDTOS, boolean isRefresh) {

        if (isRefresh) {
            featuredChannelDTOs.clear();
        }
        if (channelInfoDTOS != null && channelInfoDTOS.size() > 0) {
            featuredChannelDTOs.addAll(channelInfoDTOS);
        }
        if (featuredChannelDTOs.size() > 0) {
            featured_nearest_layout.setVisibility(View.VISIBLE);
        } else {
            featured_nearest_layout.setVisibility(View.GONE);
        }
        if (featuredChannelAdapter != null) {
            featuredChannelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Any id not listed here falls through with no action.
        switch (v.getId()) {
            case R.id.show_search_layout:
                if(onclickListener!=null){
                    // Opening search is left to the host through the callback rather than started
                    // here.
                    onclickListener.onclick();
                }
                break;
            case R.id.live_new_streamers_more:
                ChannelCategoryActivity.start(mActivity);
                break;
            case R.id.country_region_more:
                startActivityForCountry();
                break;
            case R.id.featured_nearest_more:
                ChannelListDiscoverActivity.start(mActivity, 0);
                break;
        }
    }
    public void setOnclickListener(BaseLiveDiscoverActivity.ClickCallback onclickListener) {
        this.onclickListener = onclickListener;
    }
    /**
     * Only ever shows the most-viewed heading; nothing in this class hides it again.
     */
    public void showMostViewedLayout() {
        most_viewed_text_layout.setVisibility(View.VISIBLE);
    }
    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and applies it
     * unchanged.
     */
    public void showSearchLayoutVisibility(int visibility) {
        show_search_layout.setVisibility(visibility);

    }
}
