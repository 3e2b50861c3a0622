/*
 * Shows featured channels with circular profile images, optionally followed by one "more" item
 * that opens ChannelListDiscoverActivity with type 0. The showMoreButton flag, fixed at
 * construction, decides whether that extra item exists. It also decides whether viewer counts
 * appear: they show only when the flag is off. Tapping a channel opens the streaming viewer with
 * the whole list and the tapped position.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelListDiscoverActivity;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

public class FeaturedChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<ChannelDTO> channels;
    private boolean showMoreButton;

    public FeaturedChannelAdapter(Activity activity, ArrayList<ChannelDTO> channels, boolean showMoreButton) {
        int viewerType = LiveUtils.viewerType;
        this.activity = activity;
        this.channels = channels;
        this.showMoreButton = showMoreButton;
    }


    @Override
    public int getItemCount() {
        if (channels == null) {
            return 0;
        }
        // The "more" button takes one extra item at the end
        if (showMoreButton && channels.size() > 0) {
            return channels.size() + 1;
        }
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the more item and type 2 is a channel. onCreateViewHolder and onBindViewHolder
        // both rely on these two values.
        if (isMoreButtonPosition(position)) {
            return 1;
        }
        return 2;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                ((MoreButtonViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ChannelListDiscoverActivity.class);
                        intent.putExtra("type", 0);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 2:
                if (channels != null) {
                    final ChannelDTO channelDTO = channels.get(position);
                    FeaturedViewHolder viewHolder = (FeaturedViewHolder) holder;
                    viewHolder.nameText.setText(channelDTO.getChannelTitle());
                    // The viewer count is shown only without the more button, and only if the
                    // inflated layout contains the count view. The number is formatted by
                    // NumberFormatter, and " Viewers" is appended.
                    if (!showMoreButton && viewHolder.viewerCountText != null) {
                        String count = NumberFormatter.getTotalCount(channelDTO.getTotalViewerCount()) + " Viewers";
                        viewHolder.viewerCountText.setText(count);
                    }
                    // Spaces in the image path are escaped as %20 before it is joined to the
                    // server base URL. Without a path, a fixed drawable is shown.
                    if (channelDTO.getProfileImageUrl() != null) {
                        ImageLoader.loadRatioImage(ServerUrls.getImageServerBaseUrl() + channelDTO.getProfileImageUrl().replaceAll(" ", "%20"), viewHolder.profileImage);
                    } else
                        viewHolder.profileImage.setImageDrawable(activity.getResources().getDrawable(2131231244));

                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channels, position, 2030);
                        }
                    });
                }
                break;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // Type 1 inflates the more-button layout. Every other type inflates the channel item
        // layout.
        if (viewType == 1) {
            View feedCollectionView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_button_layout, null);
            return new MoreButtonViewHolder(feedCollectionView);
        } else {
            View feedCollectionView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feature_channel_item_layout, null);
            return new FeaturedViewHolder(feedCollectionView);
        }
    }


    private boolean isMoreButtonPosition(int position) {
        // The more slot is the position right after the last channel, and it exists only when the
        // flag is set.
        return showMoreButton && (position == channels.size());
    }

    public class FeaturedViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private CircleImageView profileImage;
        private TextView nameText, viewerCountText;

        public FeaturedViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            profileImage = (CircleImageView) itemView.findViewById(R.id.channel_profile_img);
            nameText = (TextView) itemView.findViewById(R.id.streamingUserName);
            viewerCountText = (TextView) itemView.findViewById(R.id.streamingViewerCount);
        }
    }

    public class MoreButtonViewHolder extends RecyclerView.ViewHolder {
        private View moreButton;

        public MoreButtonViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView;
        }
    }
}
