/*
 * Shows either news portal cards or trending media cards in a RecyclerView, chosen once by the
 * viewType given to the constructor: 1 or 3 selects portals, 2 selects media. getItemViewType,
 * onCreateViewHolder, onBindViewHolder, getItemCount and the data setters all branch on that same
 * field, so they agree on which of the two lists is in use. Data arrives through setDataToNotify
 * or addItem. Binding fills a card and wires clicks that open the category picker, send a follow
 * request, start the media player or open the owner's page profile.
 */
package com.lantazo.newsfeed.media2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.RequestSender;
import com.lantazo.baseclasses.Profile;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.news.portal.NewsPortalItem;
import com.lantazo.ring.pages.PageCategoryListActivity;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * View types: 1 and 3 show news portals, 2 shows trending media.
 */
public class TrendingMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity             activity;
    private ArrayList<MediaDTO>  trendingMediaList;
    private ArrayList<NewsPortalItem> breakingNewsList;
    /**
     * Fixed for the adapter's lifetime; it picks both the row layout and which of the two lists
     * backs the rows.
     */
    private int                     viewType;
    /**
     * Taken from the parent in onCreateViewHolder, so it is set only once a holder has been
     * created; loadImage relies on this, which holds because a holder is always created before it
     * is bound.
     */
    private Context                 context;
    private String logTag = "TrendingMediaAdapter";
    private UserRoleDto userRole;

    public TrendingMediaAdapter(Activity activity, int viewType, UserRoleDto userRole) {
        this.activity = activity;
        this.breakingNewsList = new ArrayList<>();
        this.trendingMediaList = new ArrayList<>();
        this.viewType = viewType;
        this.userRole = userRole;
    }

    /**
     * Returns the same type for every position, so all rows use one layout and the two holder
     * kinds are never mixed.
     */
    @Override public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Holds one news portal card; the constructor also fixes the description height and the card
     * width once per inflated view.
     */
    public class BreakingNewsViewHolder extends RecyclerView.ViewHolder {
        private TextView       titleView;
        private ImageView      thumbnailView;
        private TextView       descriptionView;
        private Button         followButton;
        private RelativeLayout containerLayout;

        private View containerView;

        public BreakingNewsViewHolder(View itemView) {
            super(itemView);
            this.containerView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.news_title);
            thumbnailView = (ImageView) containerView.findViewById(R.id.news_portal_img);
            descriptionView = (TextView) containerView.findViewById(R.id.news_mini_description);
            int maxLineCount = activity.getResources().getInteger(R.integer.news_portal_max_lines);
            ShareHelper.errorLog(logTag, " maxLines Count" + maxLineCount);
            // Gives a fixed height of line height times the configured line count, e.g. 40 px
            // lines and 3 lines give 120 px, so cards keep the same height whatever the
            // description length.
            descriptionView.setHeight(descriptionView.getLineHeight() * maxLineCount);
            followButton = (Button) containerView.findViewById(R.id.media_follow_btn);
            containerLayout = (RelativeLayout) containerView.findViewById(R.id.horizontal_single_item_container);
            // Sets the card to 70 percent of the real screen width, e.g. 1080 px gives 756 px; the
            // params exist because inflate was given the parent, which builds layout params even
            // without attaching.
            ViewGroup.LayoutParams lp = containerView.getLayoutParams();
            lp.width = (int) (AppUtils.ScreenInfo.getInstance(activity).realWidth * 0.70);
        }

        public void setBreakingDataToView(PageInfo obj, int pos) {
            final PageInfo item = obj;

            titleView.setText(item.getPageName());
            descriptionView.setText(item.getPageShortDsCrtn());
            // Pages of profile type PAGE_TYPE_15 use the media default drawable as placeholder;
            // every other type uses a separate resource id.
            if (item.getPageProfileType() == PageInfo.PAGE_TYPE_15) {
                MediaHelper.setImage(activity, thumbnailView, item.getPageProImageWithPrefix(), R.drawable.media_image_default);
            } else {
                MediaHelper.setImage(activity, thumbnailView, item.getPageProImageWithPrefix(), 2131232694);
            }
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Hidden here, but the click listener below is still attached and acts as soon as the
            // button is made visible.
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // view type 3 sends a follow request, view type 1 opens the category selection
                    if (viewType == 3) {
                        RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null,
                                item.getPageId(), 2, 20);
                    }
                    if (viewType == 1)
                        PageCategoryListActivity.startCatagorySelectionForResult(activity,
                                1, item);
                }
            });

        }
    }

    /**
     * Holds one trending media card with two tap areas: the first half plays the media and the
     * second half opens the owner's profile.
     */
    public class TrendingMediaViewHolder extends RecyclerView.ViewHolder {
        private TextView       ownerNameView;
        private TextView       titleView;
        private ImageView      thumbnailView, plusIcon, playView;
        private TextView       artistView, buttonTextView, albumView, viewCountView, durationView;
        private CardView       cardView;
        private LinearLayout   secondHalfLayout, firstHalfLayout;

        public TrendingMediaViewHolder(View itemView) {
            super(itemView);
            secondHalfLayout = (LinearLayout) itemView.findViewById(R.id.second_half);
            firstHalfLayout = (LinearLayout) itemView.findViewById(R.id.first_half);
            ownerNameView = (TextView) itemView.findViewById(R.id.mediaOwner_name);
            titleView = (TextView) itemView.findViewById(R.id.recentMediaTitle);
            artistView = (TextView) itemView.findViewById(R.id.mediaItemArtistTV);
            albumView = (TextView) itemView.findViewById(R.id.media_album_name_TV);
            durationView = (TextView) itemView.findViewById(R.id.media_duration_TV);
            thumbnailView = (ImageView) itemView.findViewById(R.id.mediaThumbIV);
            plusIcon = (ImageView) itemView.findViewById(R.id.plus_icon);
            buttonTextView = (TextView) itemView.findViewById(R.id.btn_text);
            viewCountView = (TextView) itemView.findViewById(R.id.media_view_count_TV);
            cardView = (CardView) itemView.findViewById(R.id.card_view_media);
            playView = (ImageView) itemView.findViewById(R.id.mediaPlayIV);
        }

        /**
         * Loads the URL through Glide with a half-size thumbnail pass first, a cross-fade and the
         * given placeholder, caching on disk with DiskCacheStrategy.ALL; it uses the adapter's
         * context field set in onCreateViewHolder.
         */
        private void loadImage(ImageView img, String url, int emptyResource) {
            com.bumptech.glide.DrawableRequestBuilder request = Glide.with(context).load(url);
            request.thumbnail(0.5f);
            request.crossFade();
            request.placeholder(emptyResource);
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            request.into(img);
        }

        public void setDataToView(MediaDTO obj, int pos) {
            // Card width is set again on each bind to 70 percent of the real screen width, the
            // same rule the portal cards use.
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
            lp.width = (int) (AppUtils.ScreenInfo.getInstance(activity).realWidth * 0.70);
            final MediaDTO item = obj;

            if (item != null) {
                int emptyImg = 0;
                String emptyImgTxt = null;

                // Audio gets the audio default thumbnail and video a dark gray placeholder; other
                // media types pass 0 as the placeholder id.
                if (item.getMediaType() == 1) {
                    emptyImg = R.drawable.media_audio_default_thumb;
                    emptyImgTxt = activity.getResources().getString(R.string.added_audio);
                } else if (item.getMediaType() == 2) {
                    emptyImg = R.color.dark_gray;
                    emptyImgTxt = activity.getResources().getString(R.string.added_video);
                }

                loadImage(thumbnailView, item.getThumbImageUrlWithPrefix(), emptyImg);

            }
            ownerNameView.setText(item.getEllipsizedName());
            titleView.setText(item.getTitle());
            // The selected state is what lets a TextView marquee-scroll when its layout sets
            // marquee ellipsizing.
            titleView.setSelected(true);
            // Missing artist, album or duration fall back to fixed text, so a recycled holder
            // never keeps the previous item's value.
            if (!TextUtils.isEmpty(item.getArtist())) {
                artistView.setText(item.getArtist());
            } else {
                artistView.setText("<unknown>");
            }
            if (!TextUtils.isEmpty(item.getAlbumName())) {
                albumView.setText(item.getAlbumName());
            } else {
                albumView.setText("N/A");
            }
            String duration = DateUtils.getShowableDurationString(item.getDuration());
            if (!TextUtils.isEmpty(duration)) {
                durationView.setText(duration);
            } else {
                durationView.setText("N/A");
            }
            viewCountView.setText(FeedActions.getViewCountString(item.getTotalViews(), activity));

            firstHalfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player receives a one-element list holding only this item, so it plays
                    // this media alone.
                    ArrayList<MediaDTO> singleMediaElement = new ArrayList<MediaDTO>();
                    singleMediaElement.add(item);
                    RingExoPlayerActivity.startPlayer(
                            7,
                            activity,
                            item.getUtid(),
                            "",
                            singleMediaElement,
                            0,
                            0,
                            0,
                            item.getMediaPrivacy(),
                            userRole,
                            "");
                }
            });

            secondHalfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a Profile with type 20 and the owner's name, id and image, then
                    // starts the page profile screen for a result with REQUEST_PROFILE.
                    Profile profile = new Profile();
                    profile.setProfileType(20);
                    profile.setFirstName(item.getFullName());
                    profile.setUserTableId(item.getUtid());
                    profile.setImagePath(item.getOwnerProfileImage());
                    ProfileLauncher.startPageProfileActivityForResult(activity, profile, ProfileLauncher.REQUEST_PROFILE,
                            userRole);
                }
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stores the parent's context for loadImage; the viewType argument is not used, but it
        // equals the field since getItemViewType returns that field for every position.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        if (this.viewType == 3 ||
                this.viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.breaking_news_single_item_layout, parent, false);
            viewHolder = new BreakingNewsViewHolder(view);
        }
        if (this.viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.media_trending_single_item, parent, false);
            viewHolder = new TrendingMediaViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The casts match the holder built in onCreateViewHolder because both methods branch on
        // the same field.
        if (viewType == 2) {
            ((TrendingMediaViewHolder) holder).setDataToView(trendingMediaList.get(position), position);
        }
        if (viewType == 3
                || viewType == 1) {
            ((BreakingNewsViewHolder) holder).setBreakingDataToView(breakingNewsList.get(position), position);
        }

    }

    /**
     * Counts only the list that matches the view type; for any other type the count stays 0 and no
     * rows are shown.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (viewType == 3 ||
                viewType == 1) {
            count = breakingNewsList.size();
        } else if (viewType == 2) {
            count = trendingMediaList.size();
        }
        return count;
    }

    /**
     * The list is stored by reference with an unchecked cast, so its elements must match the view
     * type (MediaDTO for 2, NewsPortalItem for 1 or 3), or a ClassCastException is thrown when a
     * row is bound.
     */
    public void setDataToNotify(ArrayList<? extends Object> list) {
        if (viewType == 2) {
            trendingMediaList = (ArrayList<MediaDTO>) list;
        }
        if (viewType == 1
                || viewType == 3) {
            breakingNewsList = (ArrayList<NewsPortalItem>) list;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one item and announces only its slot, e.g. a list of 4 grows to 5 and position 4 is
     * notified, so existing rows keep their views.
     */
    public void addItem(Object item) {
        if (viewType == 2) {
            trendingMediaList.add((MediaDTO) item);
            notifyItemInserted(trendingMediaList.size() - 1);
        }
        if (viewType == 1
                || viewType == 3) {
            breakingNewsList.add((NewsPortalItem) item);
            notifyItemInserted(breakingNewsList.size() - 1);
        }
        ShareHelper.debugLog(logTag, "TrendingFeed Size " + trendingMediaList.size());
    }

    /**
     * Clears the trending media list when it has entries, then redraws every row.
     */
    public void clearData() {
        if (trendingMediaList != null && trendingMediaList.size() > 0) {
            trendingMediaList.clear();
        }
        notifyDataSetChanged();
    }

}
