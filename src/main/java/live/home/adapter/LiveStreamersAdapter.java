/*
 * Feeds a vertical live-discovery list made of LiveItem entries, either header items or streamer
 * items, followed by one footer row. The constructor hooks a scroll listener onto the given
 * RecyclerView that asks for more data once the user scrolls down past 60% of the rows. Callers
 * set the listener with setOnLoadMoreListener, then report loading progress through
 * setScrollState, which the footer reads on its next bind. Tapping a streamer opens the viewer
 * with a copy of the list, with any leading header removed, and the matching index in it.
 */
package live.home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveHeader;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.live.utils.LiveDiscoverHeader;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import app.gift.LoadMoreListener;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import com.bumptech.glide.Priority;

import java.util.ArrayList;

public class LiveStreamersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * The rows come from this list plus one footer. Header items must be LiveDiscoverHeader
     * instances, because the bind code casts them to that class.
     */
    private ArrayList<LiveItem> items;
    private RecyclerView recyclerView;
    /**
     * Taken from the RecyclerView in the constructor, so a CustomLinearLayoutManager must be set
     * on it before this adapter is built, or the cast fails.
     */
    CustomLinearLayoutManager layoutManager;
    /**
     * May be null; in that case scrolling past the threshold has no effect.
     */
    private LoadMoreListener loadMoreListener;

    /**
     * Read only when the footer binds. A value of 1 hides both footer views, 2 shows the progress
     * bar and 3 shows the no-data text; any other value leaves the footer views as they were.
     */
    private int scrollState = 1;

    public LiveStreamersAdapter(Activity activity,
                                ArrayList<LiveItem> items, int screenTopic, boolean showHorizontal, RecyclerView recyclerView) {
        this.activity = activity;
        this.items = items;
        this.recyclerView = recyclerView;
        layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) are checked, so scrolling back up never asks for
                // more.
                if (dy > 0) {
                    // The + 1 turns the last visible index into a count of rows seen. For example,
                    // with 20 items plus the footer, the layout manager reports 21 rows; at index
                    // 12 the value a is 13, which exceeds 12.6, so the listener fires. It fires
                    // again on each later downward scroll event past that point, so the listener
                    // must handle repeated calls.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;
                    double a = lastVisibleItem;
                    double b = layoutManager.getItemCount();

                    // Request more once the user has scrolled past 60% of the list
                    if ((a > b * 0.60)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // One extra row holds the footer. An empty list gives no rows at all, so no footer
            // shows either.
            return items.size() > 0 ? (items.size() + 1) : items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last item is the footer row (type 3). Every other row takes
        // its type from the item itself, 1 for a header or 2 for a streamer.
        if (items.size() == position) {
            return 3;
        } else {
            return items.get(position).getLiveItemType();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The holder's own type is used here, so the cast below always matches the holder that
        // onCreateViewHolder built.
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1: {


                HeaderHolder headerHolder = (HeaderHolder) holder;
                // The header item owns one View that is reused across binds rather than inflated
                // per holder.
                final LiveHeader header = (LiveDiscoverHeader) items.get(position);
                // A View can have only one parent, and addView throws if the view is still
                // attached. So the shared header view is first removed from this container and
                // then from any other parent it still has.
                if (headerHolder.headerContainer.getChildCount() > 0)
                    headerHolder.headerContainer.removeView(header.getHeaderView());
                if (header.getHeaderView().getParent() != null) {
                    ((ViewGroup) header.getHeaderView().getParent()).removeView(header.getHeaderView());
                }
                headerHolder.headerContainer.addView(header.getHeaderView());

            }

            break;
            case 2: {
                if (items != null) {
                    final StreamerHolder streamerHolder = (StreamerHolder) holder;
                    final LiveStreamingUserDTO streamer = (LiveStreamingUserDTO) items.get(position);

                    // A null image URL leaves the empty string for the image loader. Spaces in a
                    // URL are encoded as %20 so the address stays usable.
                    String profileImageUrl = "";
                    if (streamer.getProfileImgUrl() != null)
                        profileImageUrl = streamer.getProfileImgUrl().replaceAll(" ", "%20");

                        if (streamer.isVerified()) {
                            streamerHolder.verifiedIcon.setVisibility(View.VISIBLE);
                        } else {
                            streamerHolder.verifiedIcon.setVisibility(View.GONE);
                        }

                    // Holders are recycled, so every bind resets these views to a default state,
                    // and the streamer's own data then overrides them below.
                    streamerHolder.pulseHolder.setVisibility(View.GONE);
                    streamerHolder.pulseLayout.setVisibility(View.GONE);
                    streamerHolder.titleText.setVisibility(View.GONE);
                    streamerHolder.roomNameText.setVisibility(View.GONE);
                    streamerHolder.liveOnText.setVisibility(View.VISIBLE);
                    streamerHolder.isLiveText.setVisibility(View.GONE);
                    streamerHolder.viewerLayout.setVisibility(View.GONE);
                    streamerHolder.countryLayout.setVisibility(View.VISIBLE);

                    // The first match wins. A help-desk type above 0 is checked first, then
                    // profile type 10, then special user types 2 to 5; only the final else clears
                    // the icon and the background.
                    if (streamer.getHelpDeskType() > 0) {
                        if (streamer.getHelpDeskCategoryDTO() != null) {
                            if (!TextUtils.isEmpty(streamer.getHelpDeskCategoryDTO().getImg())) {
                                // The help-desk category image path is relative and is joined to
                                // the image server base URL. When it loads, it replaces the
                                // country row.
                                ImageLoader.loadNormalWay(ServerUrls.getImageServerBaseUrl() + streamer.getHelpDeskCategoryDTO().getImg(), streamerHolder.specialIcon, Priority.NORMAL);
                                streamerHolder.specialIcon.setVisibility(View.VISIBLE);
                                streamerHolder.countryLayout.setVisibility(View.GONE);
                            } else {
                                streamerHolder.specialIcon.setVisibility(View.GONE);
                            }
                        } else {
                            streamerHolder.specialIcon.setVisibility(View.GONE);
                        }
                        // The white background is set even when no help-desk image is found.
                        streamerHolder.itemHolder.setBackgroundColor(Color.WHITE);
                    }else if (streamer.getProfileType() == 10) {
                        streamerHolder.specialIcon.setImageResource(2131233216);
                        streamerHolder.specialIcon.setVisibility(View.VISIBLE);
                        streamerHolder.itemHolder.setBackgroundColor(Color.WHITE);
                    } else if (streamer.getSpecialUserType() == 2) {
                        streamerHolder.specialIcon.setImageResource(2131233472);
                        streamerHolder.specialIcon.setVisibility(View.VISIBLE);
                        streamerHolder.itemHolder.setBackgroundColor(Color.WHITE);
                    } else if (streamer.getSpecialUserType() == 3) {
                        streamerHolder.specialIcon.setImageResource(2131233489);
                        streamerHolder.specialIcon.setVisibility(View.VISIBLE);
                        streamerHolder.itemHolder.setBackgroundColor(Color.WHITE);
                    } else if (streamer.getSpecialUserType() == 4) {
                        streamerHolder.specialIcon.setImageResource(2131233169);
                        streamerHolder.specialIcon.setVisibility(View.VISIBLE);
                        streamerHolder.itemHolder.setBackgroundColor(Color.WHITE);
                    } else if (streamer.getSpecialUserType() == 5) {
                        streamerHolder.specialIcon.setImageResource(2131231072);
                        streamerHolder.specialIcon.setVisibility(View.VISIBLE);
                        streamerHolder.itemHolder.setBackgroundColor(Color.WHITE);
                    } else {
                        streamerHolder.specialIcon.setVisibility(View.GONE);
                        // Resource 0 clears any white background left from an earlier bind of a
                        // special streamer.
                        streamerHolder.itemHolder.setBackgroundResource(0);
                    }

                    streamerHolder.nameText.setText(streamer.getName());
                    // A null country, or one of at most one character, shows "Not Set".
                    streamerHolder.countryText.setText(streamer.getCountry() == null ||
                            streamer.getCountry().length() <= 1 ? "Not Set" : streamer.getCountry());
                    String title = streamer.getTitle();
                    if (title != null && title.length() > 0) {
                        streamerHolder.titleText.setText(title);
                        streamerHolder.titleText.setVisibility(View.VISIBLE);
                    } else {
                        streamerHolder.titleText.setVisibility(View.GONE);
                    }
                    // NumberFormatter.getTotalCount formats the count, but viewerLayout stays
                    // hidden, so the text is set while the row is not shown.
                    streamerHolder.viewerCountText.setText(NumberFormatter.getTotalCount(streamer.getViewCount()));
                    ImageLoader.loadNormalWay(profileImageUrl
                            , streamerHolder.profileImage, Priority.NORMAL);

                    streamerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The copy keeps the viewer's list apart from later edits to the
                                // adapter list. The footer is never in items, so only a header
                                // needs removing.
                                ArrayList<LiveItem> items2 = new ArrayList<>(items);
                                LiveItem item = items2.get(0);
                                int index = position;
                                // Only a header at index 0 is removed. For example, with a header
                                // first, tapping position 4 gives index 3 in the trimmed list,
                                // which points to the same streamer.
                                if (item instanceof LiveDiscoverHeader) {
                                    items2.remove(0);
                                    index = position - 1;
                                }


                                // The index is the one computed above for items2. The raw list is
                                // passed because the viewer takes a list typed differently from
                                // LiveItem.
                                StreamViewingParams params = new StreamViewingParams(streamer, index, 2008, 0L, 0L, "", "", 0L, false, 0);
                                LiveViewerActivity.startLiveStreamingViewerActivity(activity, params, (ArrayList) items2);
                            } catch (Exception ex) {
                                StreamViewingParams params = new StreamViewingParams(streamer, 0, 2008, 0L, 0L, "", "", 0L, false, 0);
                                LiveViewerActivity.startLiveStreamingViewerActivity(activity, params, null);
                            }
                        }
                    });
                }


            }
            break;
            case 3: {
                final FooterHolder footerHolder = (FooterHolder) holder;
                // Only values 1, 2 and 3 are handled; the footer shows the state most recently set
                // through setScrollState.
                switch (scrollState) {
                    case 1: {
                        footerHolder.loadingBar.setVisibility(View.GONE);
                        footerHolder.noDataText.setVisibility(View.GONE);
                    }
                    break;
                    case 3: {
                        footerHolder.loadingBar.setVisibility(View.GONE);
                        footerHolder.noDataText.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 2: {
                        footerHolder.loadingBar.setVisibility(View.VISIBLE);
                        footerHolder.noDataText.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            break;
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 or 3 is inflated as a streamer row. The views attach to the
        // parent's layout params, but the adapter does not add them yet.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_home_fragment_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_footer_item, parent, false);
            return new FooterHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_streamers_vertical, parent, false);
            return new StreamerHolder(v);
        }
    }


    public class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Empty frame that receives the header item's shared view on each bind.
         */
        private FrameLayout headerContainer;

        public HeaderHolder(View view) {
            super(view);
            headerContainer = view.findViewById(R.id.live_header_item_parent_ll);
        }

    }

    /**
     * Static because the footer needs nothing from the adapter; bind sets its two views from
     * scrollState.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {


        private ProgressBar loadingBar;
        private TextView noDataText;

        public FooterHolder(View view) {
            super(view);

            this.loadingBar = view.findViewById(R.id.live_data_loading);
            this.noDataText = view.findViewById(R.id.no_data_bottom_text);

        }
    }

    public class StreamerHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView profileImage;
        private TextView nameText;
        private TextView titleText;
        private TextView countryText;
        private TextView viewerCountText;
        private TextView roomNameText;
        private LinearLayout pulseHolder;
        private CircularPulseLayout pulseLayout;
        private LinearLayout itemHolder;
        private TextView liveOnText;
        private TextView isLiveText;
        private ImageView specialIcon;
        private LinearLayout countryLayout;
        private LinearLayout viewerLayout;
        private CardView cardView;
        private ImageView verifiedIcon;
        private RelativeLayout specialBanner;
        private ImageView fullBanner;

        public StreamerHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            profileImage = itemView.findViewById(R.id.live_user_profile_img);
            nameText = itemView.findViewById(R.id.streamingUserName);
            titleText = itemView.findViewById(R.id.streamingUserTitle);
            countryText = itemView.findViewById(R.id.streamingUserAddress);
            viewerCountText = itemView.findViewById(R.id.streamingUserViewerCnt);
            roomNameText = itemView.findViewById(R.id.room_name);
            pulseHolder = itemView.findViewById(R.id.pulse_view_holder);
            pulseLayout = itemView.findViewById(R.id.live_cele_pulse_view);
            itemHolder = itemView.findViewById(R.id.item_holder);
            liveOnText = itemView.findViewById(R.id.live_on_txt);
            isLiveText = itemView.findViewById(R.id.streamingUserIsLive);
            specialIcon = itemView.findViewById(R.id.img_view_special_icon);
            countryLayout = itemView.findViewById(R.id.liveStreamersCountryLayout);
            viewerLayout = itemView.findViewById(R.id.streamingUserViewerLayout);
            verifiedIcon = itemView.findViewById(R.id.verified_icon);
            specialBanner = itemView.findViewById(R.id.relative_special_banner);
            fullBanner = itemView.findViewById(R.id.live_user_full_banner);
            // The special banner is hidden once, when the holder is created; bind never changes
            // it.
            specialBanner.setVisibility(View.GONE);
            // Below API 21 the card's corner padding is turned off and its radius set to 0. The
            // card view is looked up only in that case, so cardView stays null on newer versions.
            if (Build.VERSION.SDK_INT < 21) {
                cardView = itemView.findViewById(R.id.card_view);
                cardView.setPreventCornerOverlap(false);
                cardView.setRadius(0f);
            }
        }
    }

    /**
     * Can be set any time after construction; the scroll listener reads the current value on each
     * qualifying scroll.
     */
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Does not refresh the list on its own. The footer shows the new state only when it is next
     * bound, so callers should notify the adapter afterwards.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }


}
