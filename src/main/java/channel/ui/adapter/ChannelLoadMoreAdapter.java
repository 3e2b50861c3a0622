/*
 * Shows a paged list of channels as large cards, followed by one footer row while more pages may
 * follow. The constructor reads the given RecyclerView's layout manager and registers a scroll
 * listener on it. When the user scrolls down and the last visible row comes within ten rows of the
 * end, the listener calls the LoadMoreListener. The channel list is held by reference, so appended
 * items appear once the adapter is notified. setLoaded switches the footer between a progress bar
 * and a no-data text. updateFollowUnFollow changes the subscription time of matching channels and
 * redraws their rows.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import app.gift.LoadMoreListener;
import app.ui.common.ImageLoader;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelProfileActivity;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;

public class ChannelLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values taken from the layout manager on the latest downward scroll.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * How many rows before the end the next page is requested.
     */
    private int visibleThreshold = 10;

    private Activity activity;
    private ArrayList<ChannelDTO> channels;

    /**
     * loaded chooses what the footer shows. reachedEnd drops the footer from the item count when
     * it is true.
     */
    private boolean loaded = false, reachedEnd = false;
    private LoadMoreListener loadMoreListener;
    private int viewerSource;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    public ChannelLoadMoreAdapter(Activity activity, ArrayList<ChannelDTO> channels, int viewerSource, RecyclerView recyclerView) {
        this.activity = activity;
        this.channels = channels;
        this.viewerSource = viewerSource;
        this.recyclerView = recyclerView;

        // This cast requires a LinearLayoutManager to be set on the RecyclerView before the
        // adapter is constructed.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can request a page, so scrolling up near the end
                // requests nothing.
                if (dy > 0) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Example: 30 items (29 channels plus the footer) and last visible position 20
                    // give 30 <= 30, so onLoadMore fires. The check runs on every qualifying
                    // scroll event, so repeated calls can arrive while a page is still loading.
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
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
        if (channels != null) {
            // The loading footer takes one extra item at the end
            if (channels.size() > 0 && !reachedEnd) {
                return channels.size() + 1;
            }
            return channels.size();
        }

        return 0;

    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the channel count is the footer slot (type 1). Every earlier
        // position is a channel card (type 0).
        if (position == channels.size())
            return 1;
        return 0;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                if (channels != null) {
                    ChannelBigViewHolder bigViewHolder = (ChannelBigViewHolder) holder;
                    final ChannelDTO channelDTO = channels.get(position);

                    // Spaces in the image path are escaped as %20 before it is joined to the image
                    // server base URL. With no path, the card shows a fixed drawable instead.
                    if (channelDTO.getProfileImageUrl() != null)
                        ImageLoader.loadRatioImage(ServerUrls.getImageServerBaseUrl() + channelDTO.getProfileImageUrl().replaceAll(" ", "%20"), bigViewHolder.profileImage);
                    else
                        bigViewHolder.profileImage.setImageDrawable(activity.getResources().getDrawable(2131231244));

                    bigViewHolder.nameText.setText(channelDTO.getChannelTitle());
                    bigViewHolder.viewerCountText.setText(channelDTO.getTotalViewerCount() + "");

                    // The follow button is visible only for channels the user has not subscribed
                    // to and does not own. Both other branches hide it, which also resets recycled
                    // cards.
                    if (!channelDTO.isSubscribed()) {
                        if (channelDTO.getChannelOwnerId() != UserHelper.getInstance(activity).getUserTableId())
                            bigViewHolder.followLayout.setVisibility(View.VISIBLE);
                        else
                            bigViewHolder.followLayout.setVisibility(View.GONE);
                    } else
                        bigViewHolder.followLayout.setVisibility(View.GONE);


                    bigViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The viewer receives the whole list and the tapped position, together
                            // with the viewerSource given to the constructor.
                            ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channels, position, viewerSource);
                        }
                    });

                    bigViewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChannelProfileActivity.startChannelProfileActivity(activity, channelDTO);
                        }
                    });

                    bigViewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends a follow request with status 1. The click itself does not
                            // change the card; updateFollowUnFollow redraws it.
                            ChannelRequests.sendChannelFollowUnFollow(channelDTO.getChannelId(), 1);
                        }
                    });
                }
                break;
            case 1:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // When loaded is true the footer shows the progress bar, otherwise the no-data
                // text. A footer already on screen only picks up a new setLoaded value when it is
                // rebound.
                if (loaded) {
                    loadingViewHolder.noDataText.setVisibility(View.GONE);
                    loadingViewHolder.loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingViewHolder.loadingBar.setVisibility(View.GONE);
                    loadingViewHolder.noDataText.setVisibility(View.VISIBLE);
                }

                break;

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == 1) {
            View footerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_footer_item, viewGroup, false);
            return new LoadingViewHolder(footerView);
        } else {
            View feedCollectionView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_big_item, viewGroup, false);
            return new ChannelBigViewHolder(feedCollectionView);
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadingBar;
        private TextView noDataText;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.live_data_loading);
            noDataText = (TextView) itemView.findViewById(R.id.no_data_bottom_text);
        }
    }

    public class ChannelBigViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView profileImage;
        private TextView nameText, viewerCountText;
        private ImageView infoButton;

        private RelativeLayout followLayout;
        private CardView cardView;
        private RelativeLayout itemHolder;

        public ChannelBigViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            profileImage = (ImageView) itemView.findViewById(R.id.channel_fragment_profile_img);
            nameText = (TextView) itemView.findViewById(R.id.streamingChannelName);
            viewerCountText = (TextView) itemView.findViewById(R.id.streamingViewerCount);
            infoButton = (ImageView) itemView.findViewById(R.id.img_view_channel_info);
            followLayout = (RelativeLayout) itemView.findViewById(R.id.relative_follow_channel);
            // Below API 21 the card view is looked up and corner-overlap prevention is turned off.
            // Newer levels skip this step, so cardView and itemHolder stay null there.
            if (Build.VERSION.SDK_INT < 21) {
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                itemHolder = (RelativeLayout) itemView.findViewById(R.id.item_holder);
                cardView.setPreventCornerOverlap(false);
            }
        }
    }

    /**
     * Compares ids ignoring case and checks every entry, so duplicate ids are all updated. Status
     * 1 stamps the current time and 2 sets the time to 0. Any other status leaves the time
     * unchanged but still redraws the matching rows.
     */
    public void updateFollowUnFollow(String channelId, int followStatus) {
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                if (channelId.equalsIgnoreCase(channels.get(i).getChannelId())) {
                    if (followStatus == 1)
                        channels.get(i).setSubscriptionTime(System.currentTimeMillis());
                    else if (followStatus == 2)
                        channels.get(i).setSubscriptionTime(0L);
                    notifyItemChanged(i);

                }

            }
        }

    }
}
