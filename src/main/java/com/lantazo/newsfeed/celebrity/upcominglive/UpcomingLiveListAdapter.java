/*
 * Fills a RecyclerView with upcoming live celebrities from a HomeFeed list. Each item's local feed
 * type is used as its view type: 1 binds a celebrity card and 2 a see-all tile, which the
 * constructor can add at the end. When fixed width is on, celebrity cards are set to 80% of the
 * screen width. Tapping a card opens the wall owner's profile, and tapping the see-all tile opens
 * the full live celebrity list with the adapter's userId and pageType.
 */
package com.lantazo.newsfeed.celebrity.upcominglive;

import android.app.Activity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.ui.activity.AllLiveCelebrityListActivity;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class UpcomingLiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so that the static CelebrityViewHolder can use it when it loads images.
     */
    private static String logTag = "UpcomingLiveListAdapter";
    private ArrayList<HomeFeed> feeds;
    private Activity activity;
    private long userId;
    private int pageType;
    private boolean fixedWidth;
    private int widthPercent = 80;

    public UpcomingLiveListAdapter(ArrayList<HomeFeed> feeds, Activity activity, long userId, boolean hasSeeAllButton, boolean fixedWidth, int pageType) {
        this.feeds = feeds;
        this.activity = activity;
        this.userId = userId;
        this.pageType = pageType;
        // fixedWidth is kept only when the list has more than one item before the see-all tile is
        // added. With a single item it stays false, so that card keeps its layout width.
        if (feeds != null && feeds.size() > 1) {
            this.fixedWidth = fixedWidth;
        }

        // This changes the caller's list, adding a type-2 item at the end. feeds must not be null
        // here, or size() throws.
        if (hasSeeAllButton) {
            HomeFeed feedItem = new HomeFeed();
            feedItem.setLocalFeedType(2);
            feeds.add(feeds.size(), feedItem);
        }

        // The value is used only for the debug log.
        int screenWidth = getScreenWidthPercent(activity);
        ShareHelper.debugLog(logTag, "80%:" + screenWidth);
    }

    private int getScreenWidthPercent(Activity activity) {
        try {
            int screenWidth = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            // Integer math. For example, a 1080-pixel-wide display gives 1080 * 80 / 100 = 864.
            screenWidth = (screenWidth * widthPercent) / 100;
            return screenWidth;
        } catch (Exception e) {
            // On any error 0 is returned, and onCreateViewHolder then leaves the layout width
            // unchanged.
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's local feed type, so onCreateViewHolder and onBindViewHolder
        // switch on the same value.
        return feeds.get(position).getLocalFeedType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeFeed feedItem = feeds.get(position);
        int viewType = feedItem.getLocalFeedType();
        switch (viewType) {
            case 1: {
                ((CelebrityViewHolder) holder).updateUI(feedItem, pageType);
                break;
            }
            // The see-all tile needs no binding, because its click handler is set when the holder
            // is created.
            case 2: {
                SeeAllViewHolder seeAllHolder = (SeeAllViewHolder) holder;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_upcoming_live_celebrity_list, parent, false);
                try {
                    // This replaces the width from the layout file with 80% of the screen width.
                    if (fixedWidth && getScreenWidthPercent(activity) > 0) {
                        view.getLayoutParams().width = getScreenWidthPercent(activity);
                    }
                } catch (Exception e) {
                }
                viewHolder = new CelebrityViewHolder(view, activity);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_upcoming_live_see_all, parent, false);
                viewHolder = new SeeAllViewHolder(view, activity, userId, pageType);
                break;
            }
        }
        return viewHolder;
    }

    private static class CelebrityViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView nameView;
        private TextView titleView;
        private TextView timeView;
        private ImageView photoView;
        private Activity activity;

        public CelebrityViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.itemView = itemView;
            this.activity = activity;

            nameView = itemView.findViewById(R.id.live_celebrity_name);
            titleView = itemView.findViewById(R.id.item_live_on_title);
            timeView = itemView.findViewById(R.id.celebrity_live_time);
            photoView = itemView.findViewById(R.id.celeb_item_broadcaster_image);

        }

        public void goToProfile(Activity activity, HomeFeed feedItem, int pageType) {
            // Opens the main profile using the wall owner's user table id.
            ProfileLauncher.startMainProfile(activity, feedItem.getWallOwner().getUserTableId());
        }

        public void updateUI(final HomeFeed feedItem, int pageType) {
            nameView.setText(feedItem.getWallOwner().getEllipsizedName());
            titleView.setText(Html.fromHtml(activity.getString(R.string.will_be_live)));
            timeView.setText(DateUtils.getDate(feedItem.getLiveDto().getLiveTime(), "dd MMM', 'hh:mm aa"));

            FeedParser.loadImageToImageView(logTag, ImageUtils.getP600ProfileImage(feedItem.getWallOwner().getProfileImageWithoutPrefix()), photoView, R.drawable.default_cover_image);

            // The listener is set again on every bind, so a recycled view opens the profile of the
            // item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToProfile(activity, feedItem, pageType);
                }
            });
        }


    }

    private static class SeeAllViewHolder extends RecyclerView.ViewHolder {

        public SeeAllViewHolder(View itemView, Activity activity, long userId, int pageType) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag true, userId and pageType are fixed when the holder is created, so
                    // every tap on the tile opens the list with the same values.
                    AllLiveCelebrityListActivity.startAllLiveCelebrityListActivity(activity, true, userId, pageType);
                }
            });
        }
    }
}
