/*
 * Drives a paged discovery feed of live channels. The item list may begin with a header item that
 * wraps a prebuilt view, followed by channel items; once the list is non-empty, it gets one extra
 * footer position that shows a loading or end-of-data state. A scroll listener registered in the
 * constructor calls the LoadMoreListener when the user scrolls down past 60% of the list, and
 * setScrollState sets which state the footer shows when next bound. updateFollowUnFollow lets
 * outside code mark a channel as subscribed or unsubscribed and refresh its row. Taps open the
 * channel viewer or the channel profile, or send a follow request.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import app.gift.LoadMoreListener;
import app.ui.common.ImageLoader;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelDiscoverHeader;
import com.lantazo.channel.ui.activity.ChannelProfileActivity;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.services.model.LiveHeader;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;

public class LiveDiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static String TAG = "LiveDiscoverAdapter";
    CustomLinearLayoutManager layoutManager;
    private Activity activity;
    /**
     * Passed unchanged to the channel viewer when a channel is tapped.
     */
    private int sourceType;
    private ArrayList<LiveItem> items;
    private RecyclerView recyclerView;
    /**
     * Optional; with none set, crossing the scroll threshold does nothing.
     */
    private LoadMoreListener loadMoreListener;
    // footer state: 1 done, 2 loading, 3 no more data
    private int scrollState = 1;


    public LiveDiscoverAdapter(Activity activity, ArrayList<LiveItem> items, int sourceType, RecyclerView recyclerView) {
        this.activity = activity;
        this.sourceType = sourceType;
        this.items = items;
        this.recyclerView = recyclerView;

        // The RecyclerView must already have a CustomLinearLayoutManager set before this adapter
        // is built, or this cast throws.
        layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // request more items once 60% of the list has been scrolled past
                if (dy > 0) {
                    // Compares the count of items up to the last visible one with 60% of the
                    // layout manager's count, which includes the footer. With 20 channels plus the
                    // footer (21), 0.6 × 21 = 12.6, so the call is made once the last visible
                    // position reaches 12. It repeats on every downward scroll event past that
                    // point, so the listener can be called many times in a row.
                    if ((layoutManager.findLastVisibleItemPosition() + 1) > layoutManager.getItemCount() * 0.6) {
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
            // A non-empty list gets one extra position for the footer: 10 items give 11 positions,
            // with the footer at 10. An empty list gets no footer.
            if (items.size() > 0) {
                return items.size() + 1;
            }
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the extra last position is the footer (3)
        if (items.size() == position) {
            return 3;
        } else {
            // Other positions use the item's own type, and the binder handles 1 as a header and 2
            // as a channel.
            return items.get(position).getLiveItemType();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Uses the type the holder was created with instead of recomputing it from the position.
        int type = holder.getItemViewType();
        switch (type) {
            case 1:
                final LiveHeaderViewHolder liveHeaderViewHolder = (LiveHeaderViewHolder) holder;
                // An item of type 1 must be a ChannelDiscoverHeader, or this cast throws.
                final LiveHeader header = (ChannelDiscoverHeader) items.get(position);
                //notifydatasetchange also rebinds viewholder so remove previous view if any
                if (liveHeaderViewHolder.headerContainer.getChildCount() > 0) {
                    liveHeaderViewHolder.headerContainer.removeView(header.getHeaderView());
                }
                //removing the view from it's parent in case it's being used already
                if (header.getHeaderView().getParent() != null)
                    ((ViewGroup) header.getHeaderView().getParent()).removeView(header.getHeaderView());

                // addView throws if the view still has a parent, which is why both removals above
                // come first; the header's single view object is moved into this container on each
                // bind.
                liveHeaderViewHolder.headerContainer.addView(header.getHeaderView());
                break;

            case 2:
                if (items != null) {
                    final LiveChannelViewHolder channelViewHolder = (LiveChannelViewHolder) holder;
                    final ChannelDTO dto = (ChannelDTO) items.get(position);


                    // Only null is checked here; a non-null path gets spaces encoded as %20 and
                    // the image server base prefixed.
                    if (dto.getProfileImageUrl() != null) {
                        String url = ServerUrls.getImageServerBaseUrl() + dto.getProfileImageUrl().replaceAll(" ", "%20");
                        ImageLoader.loadRatioImage(url, channelViewHolder.profileImage);
                    } else {
                        channelViewHolder.profileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_profile_image));

                    }

                    channelViewHolder.channelName.setText(dto.getChannelTitle());
                    channelViewHolder.viewerCount.setText(dto.getTotalViewerCount() + "");


                    // The follow button is hidden when the channel is subscribed or when its owner
                    // id equals the user table id from UserHelper.
                    if (dto.isSubscribed() || dto.getChannelOwnerId() == UserHelper.getInstance(activity).getUserTableId()) {
                        channelViewHolder.followLayout.setVisibility(View.GONE);
                    } else {
                        channelViewHolder.followLayout.setVisibility(View.VISIBLE);
                    }

                    channelViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Copies the list so that dropping the header does not touch the
                                // adapter's own items.
                                ArrayList items = new ArrayList<>(LiveDiscoverAdapter.this.items);
                                if (items.get(0) instanceof ChannelDiscoverHeader) {
                                    items.remove(0); // the header is not a channel
                                }
                                // position - 1 lines up with the copied list when a header was
                                // removed from its front; a tap at adapter position 3 opens index
                                // 2. Any exception here is logged instead of escaping the click.
                                ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, items, position - 1, sourceType);
                            } catch (Exception e) {
                                ShareHelper.errorLog(TAG, " Onclick error " + e.toString());
                            }

                        }
                    });

                    channelViewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChannelProfileActivity.startChannelProfileActivity(activity, dto);
                        }
                    });

                    channelViewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends only the subscribe code 1; the button itself stays until a
                            // later bind finds the channel subscribed.
                            ChannelRequests.sendChannelFollowUnFollow(dto.getChannelId(), 1);
                        }
                    });

                }
                break;

            case 3:
                final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // State 1 shows nothing, 2 only the spinner, 3 only the end text; any other value
                // leaves both views as they were.
                switch (scrollState) {
                    case 1:
                        footerViewHolder.noDataText.setVisibility(View.GONE);
                        footerViewHolder.loadingBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        footerViewHolder.noDataText.setVisibility(View.GONE);
                        footerViewHolder.loadingBar.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        footerViewHolder.noDataText.setVisibility(View.VISIBLE);
                        footerViewHolder.loadingBar.setVisibility(View.GONE);
                        break;
                }

                break;

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the header layout, 3 the footer, and any other type the large channel card.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_home_fragment_header, parent, false);
            return new LiveHeaderViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_footer_item, parent, false);
            return new FooterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_big_item, parent, false);
            return new LiveChannelViewHolder(itemView);
        }

    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Only stores the state and does not notify; the footer shows it the next time that position
     * is bound.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Skips header items and matches ids case-insensitively, and every other item must be a
     * ChannelDTO for the cast. Type 1 sets the subscription time to now, 2 sets it to zero, and
     * any other type changes nothing but still refreshes each matching row. channelId must not be
     * null.
     */
    public void updateFollowUnFollow(String channelId, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof ChannelDiscoverHeader) {
                    continue;
                }
                ChannelDTO dto = (ChannelDTO) items.get(i);
                if (channelId.equalsIgnoreCase(dto.getChannelId())) {
                    // 1 subscribed, 2 unsubscribed
                    if (type == 1) {
                        dto.setSubscriptionTime(System.currentTimeMillis());
                    } else if (type == 2) {
                        dto.setSubscriptionTime(0);
                    }
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * The container receives the header item's view on each bind.
     */
    public class LiveHeaderViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout headerContainer;

        public LiveHeaderViewHolder(View view) {
            super(view);
            headerContainer = (FrameLayout) view.findViewById(R.id.live_header_item_parent_ll);
        }
    }

    public class LiveChannelViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private RelativeLayout itemHolder;
        private View rootView;
        private ImageView profileImage;
        private TextView channelName;
        private TextView viewerCount;
        private ImageView infoButton;
        private RelativeLayout followLayout;

        public LiveChannelViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            profileImage = (ImageView) itemView.findViewById(R.id.channel_fragment_profile_img);
            channelName = (TextView) itemView.findViewById(R.id.streamingChannelName);
            viewerCount = (TextView) itemView.findViewById(R.id.streamingViewerCount);
            infoButton = (ImageView) itemView.findViewById(R.id.img_view_channel_info);
            followLayout = (RelativeLayout) itemView.findViewById(R.id.relative_follow_channel);
            // Below API 21, the card's corner-overlap padding is switched off.
            if (Build.VERSION.SDK_INT < 21) {
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                itemHolder = (RelativeLayout) itemView.findViewById(R.id.item_holder);
                cardView.setPreventCornerOverlap(false);
            }
        }
    }

    /**
     * Static because it reads nothing from the adapter.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadingBar;
        private TextView noDataText;

        public FooterViewHolder(View view) {
            super(view);
            loadingBar = (ProgressBar) view.findViewById(R.id.live_data_loading);
            noDataText = (TextView) view.findViewById(R.id.no_data_bottom_text);
        }
    }

}
