/*
 * Shows live streamers as vertical list rows, followed by one footer row that reports loading
 * progress, and asks for more data when the user scrolls down. The constructor hooks a scroll
 * listener onto the RecyclerView that calls the LoadMoreListener on downward scrolls once the last
 * visible row passes 60% of the item count. Binding is split between the adapter and
 * StreamerHolder.setLiveData. The adapter decides between a streamer row and the footer by
 * position, and setLiveData resets and fills every view of a row. Values stored through the
 * setters (pvt, room id, donation page id, activity type) are read when a row is tapped and passed
 * in StreamViewingParams, together with the whole list, to the viewer activity.
 */
package live.home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import app.gift.LoadMoreListener;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;

public class LiveStreamersAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<LiveStreamingUserDTO> streamers;
    private int viewMode;
    private RecyclerView recyclerView;
    private LoadMoreListener loadMoreListener;
    /**
     * Nothing here sets it to true, so a non-empty list always gets one extra footer row.
     */
    private boolean footerHidden = false;
    /**
     * Footer mode read in onBindViewHolder; starting at 1 keeps the footer blank until
     * setScrollState changes it.
     */
    private int scrollState = 1;
    private long pvt = 0;
    private long donationPageId = 0;
    private long roomId = 0;

    /**
     * No constructor parameter sets this; it stays 0 until setActivityType is called, and the tap
     * handler reads it through getActivityType.
     */
    private int activityType;

    CustomLinearLayoutManager layoutManager;

    public LiveStreamersAdapter2(Activity activity, ArrayList<LiveStreamingUserDTO> streamers,
                                 int viewMode, boolean isRed, RecyclerView mRecyclerView) {
        this.activity = activity;
        this.viewMode = viewMode;
        this.streamers = streamers;
        this.recyclerView = mRecyclerView;
        // The cast requires the RecyclerView's layout manager to be a CustomLinearLayoutManager,
        // otherwise it throws ClassCastException.
        this.layoutManager = (CustomLinearLayoutManager) mRecyclerView.getLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                {
                    // Only downward movement counts, so upward scrolls and the dy of 0 reported
                    // after layout changes never trigger loading.
                    if (dy > 0) //check for scroll down
                    {
                        int visiblePosition = layoutManager.findLastVisibleItemPosition() + 1;

                        // Example: 10 streamers plus the footer make 11 items; last visible index
                        // 6 gives 7 > 6.6, so onLoadMore fires. It fires again on every further
                        // downward scroll event past that point until the list grows.
                        if ((double) (visiblePosition) > layoutManager.getItemCount() * 0.60) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    public int getActivityType() {
        return activityType;
    }

    @Override
    public int getItemCount() {
        if (streamers != null) {
            // Example: 10 streamers give 11 rows, with the footer at position 10. An empty list
            // gets no footer, so neither the spinner nor the no-data text can show.
            if (streamers.size() > 0 && !footerHidden) {
                return streamers.size() + 1;
            }
            return streamers.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the extra row added by getItemCount, that is, the
        // footer.
        if (position == streamers.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    public long getPVT() {
        return pvt;
    }

    public long getRoomId() {
        return roomId;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                if (streamers != null) {
                    StreamerHolder memberHolder = (StreamerHolder) holder;

                    final LiveStreamingUserDTO streamer = streamers.get(position);

                    // All per-row display state is set in the holder, which resets visibilities
                    // first so recycled rows carry nothing over.
                    memberHolder.setLiveData(activity, streamer, position);

                    memberHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second int is viewMode and the last is getActivityType(); query
                            // and country go in empty. Because pvt, donationPageId and roomId are
                            // read at tap time, later setter calls take effect without rebinding.
                            StreamViewingParams mParams = new StreamViewingParams(streamer, position,
                                    viewMode, pvt, donationPageId, "", "", roomId,
                                    false, getActivityType());
                            LiveViewerActivity.startLiveStreamingViewerActivity(activity, mParams, streamers);
                        }
                    });
                }
                break;

            case 1:
                LoadingFooterHolder footerHolder = (LoadingFooterHolder) holder;
                // 1: nothing shown, 2: loading more, 3: no more data
                switch (scrollState) {
                    case 1:
                        footerHolder.noDataText.setVisibility(View.GONE);
                        footerHolder.loadingBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        footerHolder.noDataText.setVisibility(View.GONE);
                        footerHolder.loadingBar.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        footerHolder.noDataText.setVisibility(View.VISIBLE);
                        footerHolder.loadingBar.setVisibility(View.GONE);
                        break;
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.live_footer_item, parent, false);
            return new LoadingFooterHolder(view);
        } else {
            // Every non-footer row uses the vertical layout; viewMode only travels to the viewer
            // on tap.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.live_streamers_vertical, parent, false);
            return new StreamerHolder(view);
        }
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setDonationPageId(long donationPageId) {
        this.donationPageId = donationPageId;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setPVT(long pvt) {
        this.pvt = pvt;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Only stored. The footer shows the new state once it is rebound, for example after the caller
     * notifies a change at the footer position (the list size).
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Holds a row's views and fills them in setLiveData; the special banner is hidden once here
     * and is not changed during binding.
     */
    public static class StreamerHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private LinearLayout itemHolder;
        private ImageView profileImage;
        private ImageView verifiedIcon;
        private TextView liveOnText;
        private TextView nameText;
        private TextView titleText;
        private TextView addressText;
        private TextView roomNameText;
        private TextView viewerCountText;
        private LinearLayout viewerLayout;
        private LinearLayout countryLayout;
        private TextView liveStatusText;

        private ImageView specialIcon;
        private RelativeLayout specialBanner;
        private ImageView fullBanner;

        private LinearLayout pulseHolder;
        private CircularPulseLayout pulseLayout;
        private CardView cardView;


        public StreamerHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            profileImage = (ImageView) rootView.findViewById(R.id.live_user_profile_img);
            nameText = (TextView) rootView.findViewById(R.id.streamingUserName);
            titleText = (TextView) rootView.findViewById(R.id.streamingUserTitle);
            addressText = (TextView) rootView.findViewById(R.id.streamingUserAddress);
            viewerCountText = (TextView) rootView.findViewById(R.id.streamingUserViewerCnt);
            roomNameText = (TextView) rootView.findViewById(R.id.room_name);

            pulseHolder = (LinearLayout) rootView.findViewById(R.id.pulse_view_holder);
            pulseLayout = (CircularPulseLayout) rootView.findViewById(R.id.live_cele_pulse_view);
            itemHolder = (LinearLayout) rootView.findViewById(R.id.item_holder);

            liveOnText = (TextView) rootView.findViewById(R.id.live_on_txt);
            liveStatusText = (TextView) rootView.findViewById(R.id.streamingUserIsLive);
            verifiedIcon = (ImageView) rootView.findViewById(R.id.verified_icon);

            specialIcon = (ImageView) rootView.findViewById(R.id.img_view_special_icon);
            specialBanner = (RelativeLayout) rootView.findViewById(R.id.relative_special_banner);
            fullBanner = (ImageView) rootView.findViewById(R.id.live_user_full_banner);
            specialBanner.setVisibility(View.GONE);

            viewerLayout = (LinearLayout) rootView.findViewById(R.id.streamingUserViewerLayout);
            countryLayout = (LinearLayout) rootView.findViewById(R.id.liveStreamersCountryLayout);

            // Below API 21 the card's corner-overlap padding and radius are removed; the layout
            // must contain card_view for this to run without a null failure.
            if (Build.VERSION.SDK_INT < 21) {
                cardView = (CardView) rootView.findViewById(R.id.card_view);
                cardView.setPreventCornerOverlap(false);
                cardView.setRadius(0);
            }

        }

        /**
         * Every view whose visibility one of the branches changes is set again on each call,
         * because the holder is reused for different streamers.
         */
        public void setLiveData(Activity activity, LiveStreamingUserDTO streamer, int position) {
            String largeImage = "";

            if (streamer.getProfileImgUrl() != null) {
                // Spaces are encoded as %20 so the URL loads; no other characters are escaped.
                largeImage = streamer.getProfileImgUrl().replaceAll(" ", "%20");
            }

            if (streamer.isVerified()) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
            // Per-bind defaults: pulse, title, room name, live status and viewer count hidden,
            // live-on label and country shown. The branches below and the title check then adjust
            // them.
            pulseHolder.setVisibility(View.GONE);
            pulseLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            roomNameText.setVisibility(View.GONE);
            liveOnText.setVisibility(View.VISIBLE);
            liveStatusText.setVisibility(View.GONE);
            viewerLayout.setVisibility(View.GONE);
            countryLayout.setVisibility(View.VISIBLE);

            // The first matching branch wins. A help-desk type above 0 is checked before profile
            // type 10 and special user types 2 to 5, so a help-desk streamer never shows a
            // special-user icon.
            if (streamer.getHelpDeskType() > 0) {
                // The country row is hidden only when a category icon is loaded; without one, the
                // icon is hidden and the country stays visible.
                if (streamer.getHelpDeskCategoryDTO() != null && !TextUtils.isEmpty(streamer.getHelpDeskCategoryDTO().getImg())) {
                    // The category image is a path relative to the image server's base URL.
                    ImageLoader.loadNormalWay(ServerUrls.getImageServerBaseUrl() + streamer.getHelpDeskCategoryDTO().getImg(), specialIcon, Priority.NORMAL);
                    specialIcon.setVisibility(View.VISIBLE);
                    countryLayout.setVisibility(View.GONE);
                } else {
                    specialIcon.setVisibility(View.GONE);
                }
                itemHolder.setBackgroundColor(Color.WHITE);
            } else if (streamer.getProfileType() == 10) {
                // Each of these branches shows its own fixed icon resource on a white background.
                specialIcon.setImageResource(2131233216);
                specialIcon.setVisibility(View.VISIBLE);
                itemHolder.setBackgroundColor(Color.WHITE);
            } else if (streamer.getSpecialUserType() == 2) {
                specialIcon.setImageResource(2131233472);
                specialIcon.setVisibility(View.VISIBLE);
                itemHolder.setBackgroundColor(Color.WHITE);
            } else if (streamer.getSpecialUserType() == 3) {
                specialIcon.setImageResource(2131233489);
                specialIcon.setVisibility(View.VISIBLE);
                itemHolder.setBackgroundColor(Color.WHITE);
            } else if (streamer.getSpecialUserType() == 4) {
                specialIcon.setImageResource(2131233169);
                specialIcon.setVisibility(View.VISIBLE);
                itemHolder.setBackgroundColor(Color.WHITE);
            } else if (streamer.getSpecialUserType() == 5) {
                specialIcon.setImageResource(2131231072);
                specialIcon.setVisibility(View.VISIBLE);
                itemHolder.setBackgroundColor(Color.WHITE);
            } else {
                // Resource 0 clears a white background left on this holder by a special streamer
                // it showed before.
                specialIcon.setVisibility(View.GONE);
                itemHolder.setBackgroundResource(0);
            }

            nameText.setText(streamer.getName());
            // Uses the same one-character rule as the search adapter, but shows "Not Set" instead
            // of hiding the line.
            addressText.setText(streamer.getCountry() == null || streamer.getCountry().length() <= 1 ? "Not Set" : streamer.getCountry());

            String title = streamer.getTitle();
            if (title != null && title.length() > 0) {
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
            // viewerLayout was hidden above, so this text is filled but not visible.
            viewerCountText.setText(NumberFormatter.getTotalCount(streamer.getViewCount()));

            // An empty string is passed when the streamer has no profile image URL.
            ImageLoader.loadNormalWay(largeImage, profileImage, Priority.HIGH);
        }
    }

    /**
     * Holds the footer's spinner and no-data text, which onBindViewHolder toggles by scrollState.
     */
    public static class LoadingFooterHolder extends RecyclerView.ViewHolder {

        private ProgressBar loadingBar;
        private TextView noDataText;

        public LoadingFooterHolder(View rootView) {
            super(rootView);

            loadingBar = (ProgressBar) rootView.findViewById(R.id.live_data_loading);
            noDataText = (TextView) rootView.findViewById(R.id.no_data_bottom_text);
        }
    }
}
