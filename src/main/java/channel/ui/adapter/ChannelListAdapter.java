/*
 * Shows a list of channel records in a RecyclerView using one of three layouts, picked once for
 * the whole adapter by the viewType passed to the constructor. onCreateViewHolder inflates the
 * layout and builds the holder from that field, and onBindViewHolder casts the holder by the same
 * field, so the two must stay in step. Type 1 uses the TV holder, which has two images, a viewer
 * count, a verified layout and a favourite toggle. Types 2 and 3 share a simpler holder. Tapping
 * any item opens the streaming viewer with the whole list and the tapped position.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.ImageLoader;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * May be null, which the adapter treats as an empty list.
     */
    private ArrayList<ChannelDTO> channels;
    // 1: TV channel item, 2: horizontal channel item, 3: grid channel item
    private int viewType;

    public ChannelListAdapter(Activity activity, ArrayList<ChannelDTO> channels, int viewType) {
        this.activity = activity;
        this.channels = channels;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so RecyclerView never calls onBindViewHolder for it.
        if (channels == null) {
            return 0;
        } else {
            return channels.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Mirrors the null guard in getItemCount; when the list is present, position is within 0
        // to size minus 1.
        if (channels != null) {

            final ChannelDTO dto = channels.get(position);

            // A viewType other than 1, 2 or 3 matches no case, so nothing is bound and the
            // inflated views keep their layout defaults.
            switch (viewType) {
                case 1:
                    TvChannelViewHolder tvChannelViewHolder = (TvChannelViewHolder) holder;
                    // A null or empty path falls back to the default cover. Both branches set an
                    // image because a recycled holder may still show the previous channel's
                    // picture.
                    if (dto.getProfileImageUrl() != null && dto.getProfileImageUrl().length() > 0) {
                        // Only spaces are encoded, so a path of "my pic.jpg" becomes the base URL
                        // followed by "my%20pic.jpg". Other characters pass through unchanged.
                        String url = ServerUrls.getImageServerBaseUrl() + dto.getProfileImageUrl().replaceAll(" ", "%20");
                        ImageLoader.loadRatioImage(url, tvChannelViewHolder.channelImage);
                        ImageLoader.loadRatioImage(url, tvChannelViewHolder.channelImageSmall);
                    } else {
                        tvChannelViewHolder.channelImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_cover_image));
                        tvChannelViewHolder.channelImageSmall.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_cover_image));
                    }

                    tvChannelViewHolder.channelName.setText(dto.getChannelTitle());
                    // Appending "" turns the count into text, so setText receives a string rather
                    // than a number.
                    tvChannelViewHolder.viewerCount.setText(dto.getTotalViewerCount() + "");

                    if (dto.isVerified()) {
                        tvChannelViewHolder.verifiedLayout.setVisibility(View.VISIBLE);
                    } else {
                        tvChannelViewHolder.verifiedLayout.setVisibility(View.GONE);
                    }

                    // A subscription time above zero counts as followed. Both states set the
                    // background so a recycled holder does not keep the old icon.
                    if (dto.getSubscriptionTime() > 0) {
                        tvChannelViewHolder.favImage.setBackgroundResource(R.drawable.fav);
                    } else {
                        tvChannelViewHolder.favImage.setBackgroundResource(R.drawable.non_fav);
                    }

                    // The click reads dto when it fires. It sends the request but does not change
                    // the icon itself, which only reflects getSubscriptionTime as of the last
                    // bind.
                    tvChannelViewHolder.favImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 2 unsubscribes, 1 subscribes
                            if (dto.getSubscriptionTime() > 0) {
                                ChannelRequests.sendChannelFollowUnFollow(dto.getChannelId(), 2);
                            } else {
                                ChannelRequests.sendChannelFollowUnFollow(dto.getChannelId(), 1);
                            }

                        }
                    });

                    tvChannelViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the final value captured at bind time, and the viewer
                            // gets the full list so it can start from that index.
                            ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channels, position, 0);
                        }
                    });

                    break;

                // Types 2 and 3 differ only in the layout inflated in onCreateViewHolder, so they
                // share this binding.
                case 2:
                case 3:
                    ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
                    if (dto.getProfileImageUrl() != null && dto.getProfileImageUrl().length() > 0) {
                        ImageLoader.loadRatioImage(ServerUrls.getImageServerBaseUrl() + dto.getProfileImageUrl().replaceAll(" ", "%20"), channelViewHolder.channelImage);
                    } else {
                        channelViewHolder.channelImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_cover_image));
                    }
                    if (dto.isVerified()) {
                        channelViewHolder.verifiedBadge.setVisibility(View.VISIBLE);
                    } else {
                        channelViewHolder.verifiedBadge.setVisibility(View.GONE);
                    }
                    channelViewHolder.channelName.setText(dto.getChannelTitle());

                    channelViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channels, position, 0);
                        }
                    });

                    break;

            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type argument i is ignored; the adapter-wide field decides. Any value other
        // than 1 or 2 inflates the grid layout.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_channel_item_layout, parent, false);
            return new TvChannelViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item_layout, parent, false);
            return new ChannelViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_grid_item, parent, false);
            return new ChannelViewHolder(itemView);
        }
    }

    /**
     * Serves both the list and the grid layouts. Each must define channel_image, channel_name and
     * channel_verified, or findViewById returns null and binding fails.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView channelImage;
        private TextView channelName;
        private ImageView verifiedBadge;


        public ChannelViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            channelImage = (ImageView) itemView.findViewById(R.id.channel_image);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            verifiedBadge = (ImageView) itemView.findViewById(R.id.channel_verified);

        }
    }

    /**
     * Looks up the TV item's views once when the holder is created, so binding does not search the
     * view tree again for each item.
     */
    public static class TvChannelViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView channelImage;
        private ImageView favImage;
        private CircleImageView channelImageSmall;
        private TextView channelName;
        private TextView viewerCount;
        private LinearLayout verifiedLayout;


        public TvChannelViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            channelImage = (ImageView) itemView.findViewById(R.id.channel_image);
            favImage = (ImageView) itemView.findViewById(R.id.fav_image);
            channelImageSmall = (CircleImageView) itemView.findViewById(R.id.channel_image_small);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            viewerCount = (TextView) itemView.findViewById(R.id.channel_viewer_count);
            verifiedLayout = (LinearLayout) itemView.findViewById(R.id.verified_channel);

        }
    }


}
