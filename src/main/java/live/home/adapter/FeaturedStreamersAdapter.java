/*
 * Shows a horizontal strip of featured live streamers. An optional leading "Go Live" tile opens
 * the publisher screen, the streamer tiles open the viewer, and an optional trailing "More" tile
 * opens the grid screen. The two flags given to the constructor fix the layout. Item count, view
 * type and the streamer index are all worked out from those flags plus the list size. With both
 * flags on and 5 streamers, positions are 0 for Go Live, 1 to 5 for streamers and 6 for More.
 */
package live.home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.ui.activity.LiveStreamersGridActivity;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;

import app.friends.UserHelper;
import app.ui.common.ImageLoader;
import com.bumptech.glide.Priority;

import java.util.ArrayList;

/**
 * The three view types are 0 for Go Live, 1 for More and 2 for a streamer. onCreateViewHolder and
 * onBindViewHolder must agree on them, and getItemViewType decides which one each position gets.
 */
public class FeaturedStreamersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and read on every count and bind, so changes to this list show after a
     * notify call; if it is null, getItemCount reports no rows.
     */
    private ArrayList<LiveStreamingUserDTO> streamers;
    private Activity activity;
    /**
     * When true, position 0 is taken by the Go Live tile and every streamer index is shifted down
     * by one.
     */
    private boolean showGoLive;
    /**
     * When true, one extra tile follows the last streamer.
     */
    private boolean showMore;

    public FeaturedStreamersAdapter(Activity activity,
                                    ArrayList<LiveStreamingUserDTO> streamers,
                                    boolean showGoLive,
                                    boolean showMore) {
        this.activity = activity;
        this.streamers = streamers;
        this.showGoLive = showGoLive;
        this.showMore = showMore;
    }

    /**
     * The More tile sits right after the last streamer. It is at size + 1 when Go Live occupies
     * position 0, and at size otherwise. Without showMore no position matches.
     */
    private boolean isMoreButtonPosition(int position) {
        if (showGoLive && showMore)
            return position == (streamers.size() + 1);
        else if (!showGoLive && showMore)
            return position == (streamers.size());
        else
            return false;
    }

    private boolean isGoLivePosition(int position) {
        return showGoLive && position == 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip before any flag is read.
        if(streamers == null)
            return 0;
        // With both flags on, 5 streamers give 7 rows. An empty list still gives 1 row, so only
        // the Go Live tile shows. With only showMore on, an empty list shows nothing rather than a
        // lone More tile.
        if (showGoLive && showMore)
            return streamers.size() > 0 ? (streamers.size() + 2) : (streamers.size() + 1);
        else if (!showGoLive && showMore)
            return streamers.size() > 0 ? (streamers.size() + 1) : streamers.size();
        else
            return streamers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Go Live is checked first, so position 0 stays Go Live even when showMore is also on.
        if (isGoLivePosition(position)) {
            return 0;
        } else if (isMoreButtonPosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The type is recomputed from the position, so it matches the holder that
        // onCreateViewHolder built for that position.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                GoLiveHolder goLiveHolder = (GoLiveHolder) holder;
                // The Go Live tile shows the signed-in user's cropped profile image, not a
                // streamer's image.
                ImageLoader.loadNormalWay(UserHelper.getInstance(activity).getUserProfile().getProfileImagePathCrop(),
                        goLiveHolder.profileImage, Priority.NORMAL);
                goLiveHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The publisher opens only when LiveUtils.checkPermission returns true;
                        // otherwise the click does nothing here.
                        if (LiveUtils.checkPermission(activity)) {
                            startPublisher();
                        }
                    }
                });
            }
            break;
            case 1: {
                MoreButtonHolder moreButtonHolder = (MoreButtonHolder) holder;
                moreButtonHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grid screen opens from the More tile whether or not Go Live is
                        // shown.
                        if (showMore) {
                            Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("LIVE_FEATURED_STREAMERS_MORE", "LIVE_FEATURED_STREAMERS_MORE");
                            activity.startActivity(intent);
                        }
                    }
                });
            }
            break;
            case 2: {
                LiveStreamingUserDTO streamer;
                int realPostion;
                // This maps the adapter position back to a list index. With Go Live shown,
                // position 3 reads streamers[2]; without it, position 3 reads streamers[3].
                if (showGoLive) {
                    streamer = streamers.get(position - 1);
                    realPostion = position - 1;
                } else {
                    streamer = streamers.get(position);
                    realPostion = position;
                }
                FeaturedItemHolder itemHolder = (FeaturedItemHolder) holder;
                itemHolder.nameText.setText(streamer.getName());
                ImageLoader.loadNormalWay(streamer.getProfileImgUrl()
                        , itemHolder.profileImage, Priority.NORMAL);
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The viewer gets the tapped streamer, its index in the full streamers
                        // list, and that same list, so the index and the list line up.
                        StreamViewingParams params = new StreamViewingParams(streamer, showGoLive ? realPostion : position, 2051, 0L, 0L, "", "", 0L, false, 0);
                        LiveViewerActivity.startLiveStreamingViewerActivity(activity, params, streamers);

                    }
                });
            }
            break;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout. The type numbers here must match getItemViewType.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.go_live_circular, null);
            return new GoLiveHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_button_layout, null);
            return new MoreButtonHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_live_item_layout, null);
            return new FeaturedItemHolder(v);
        }
    }

    /**
     * Holds the avatar and name views of one streamer tile. The whole item view is the click
     * target.
     */
    public class FeaturedItemHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView nameText;
        private View rootView;

        public FeaturedItemHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            profileImage = itemView.findViewById(R.id.channel_profile_img);
            nameText = itemView.findViewById(R.id.streamingUserName);
        }
    }

    public class MoreButtonHolder extends RecyclerView.ViewHolder {
        private View rootView;

        public MoreButtonHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    /**
     * The Go Live tile reuses the channel_profile_img id for the avatar that shows the user's own
     * picture.
     */
    public class GoLiveHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private CircleImageView profileImage;

        public GoLiveHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            profileImage = itemView.findViewById(R.id.channel_profile_img);
        }
    }

    /**
     * Called only from the Go Live click, after the permission check passes.
     */
    private void startPublisher() {
        LivePublisherActivity.startPublisherActivity(activity);
    }

}
