/*
 * Binds feed items that carry a live stream into small thumbnail cards. Each card gets a cover
 * image, a live or replay badge, the viewer count and the owner's name. The static setWasLiveData
 * does all the binding, so any holder of this type can be filled the same way. It loads the cover
 * through Glide into a target kept on the holder, cancelling the previous load first. It also
 * wires a tap that opens the live viewer when there is a stream ID, or otherwise plays the stream
 * URL in the media player.
 */
package live.home.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.LiveStream;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.MultiDimentionCropImage.RingFeedImageView;

import java.util.ArrayList;

public class WasLiveReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "ReportRecyclerAdapter";

    private Activity activity;
    private ArrayList<HomeFeed> feedItems;

    public WasLiveReportAdapter(Activity activity, ArrayList<HomeFeed> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }

    @Override
    public int getItemCount() {
        if (feedItems != null) {
            return feedItems.size();
        }
        return 0;
    }

    /**
     * A null list binds nothing, which matches getItemCount returning 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (feedItems != null) {
            final HomeFeed feed = feedItems.get(position);

            final WasLiveViewHolder wasLiveViewHolder = (WasLiveViewHolder) holder;
            setWasLiveData(TAG, feed, wasLiveViewHolder, activity);
        }
    }

    /**
     * Returns without touching the holder when the feed has no live data, so such a holder keeps
     * whatever it showed before. The cover comes from the live data's profile image, falling back
     * to the wall owner's when that string is null or empty.
     */
    public static void setWasLiveData(String TAG, final HomeFeed feed, final WasLiveViewHolder wasLiveViewHolder, final Activity activity) {
        final LiveStream liveStream = feed.getLiveDto();
        if (liveStream == null) {
            return;
        }

        String imageUrl = feed.getLiveDto().getP600ProfileImage();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = feed.getWallOwner().getP600ProfileImage();
        }

        // Hides the curtain and shows the progress image until the load finishes, so the overlay
        // is never sized against a stale bitmap.
        wasLiveViewHolder.curtainLayout.setVisibility(View.GONE);
        wasLiveViewHolder.progressImage.setVisibility(View.VISIBLE);

        wasLiveViewHolder.liveVideoView.setRatio(0.935f);
        // Cancels the load this holder started for an earlier row. Otherwise a recycled holder
        // could receive the old row's bitmap after the new one is bound.
        if (wasLiveViewHolder.imageTarget != null) {
            Glide.clear(wasLiveViewHolder.imageTarget);
        }
        // Uses a half-size thumbnail first and caches the decoded result on disk. The returned
        // target is stored on the holder so the next bind can clear it.
        com.bumptech.glide.BitmapTypeRequest<String> bitmapRequestBuilder = Glide.with(activity).load(imageUrl).asBitmap();
        bitmapRequestBuilder.thumbnail(0.5f);
        bitmapRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
        wasLiveViewHolder.imageTarget = bitmapRequestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Posts the view updates through the activity's UI thread before touching views.
                // The curtain is then resized to the image view's current width and height so the
                // overlay covers the cover exactly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wasLiveViewHolder.progressImage.setVisibility(View.GONE);
                        wasLiveViewHolder.liveVideoView.setImageBitmap(resource);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wasLiveViewHolder.curtainLayout.getLayoutParams();
                        layoutParams.width = wasLiveViewHolder.liveVideoView.getWidth();
                        layoutParams.height = wasLiveViewHolder.liveVideoView.getHeight();
                        wasLiveViewHolder.curtainLayout.setLayoutParams(layoutParams);

                        wasLiveViewHolder.curtainLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                wasLiveViewHolder.progressImage.setVisibility(View.GONE);
                wasLiveViewHolder.liveVideoView.setImageResource(R.drawable.stk_transparent);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wasLiveViewHolder.curtainLayout.getLayoutParams();
                layoutParams.width = wasLiveViewHolder.liveVideoView.getWidth();
                layoutParams.height = wasLiveViewHolder.liveVideoView.getHeight();
                wasLiveViewHolder.curtainLayout.setLayoutParams(layoutParams);
                wasLiveViewHolder.curtainLayout.setVisibility(View.VISIBLE);
            }
        });

        // live type 3: replay of a past stream, 2: currently live
        if (liveStream.getLiveType() == 3) {
            // Types other than 2 and 3 change neither panel, so they keep whatever visibility the
            // layout or the holder's last row left.
            wasLiveViewHolder.replayPanel.setVisibility(View.VISIBLE);
            wasLiveViewHolder.livePanel.setVisibility(View.GONE);
        } else if (liveStream.getLiveType() == 2) {
            wasLiveViewHolder.replayPanel.setVisibility(View.GONE);
            wasLiveViewHolder.livePanel.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the location's space in the layout while GONE removes the title's.
        wasLiveViewHolder.locationText.setVisibility(View.INVISIBLE);
        wasLiveViewHolder.titleText.setVisibility(View.GONE);

        wasLiveViewHolder.viewerCountText.setVisibility(View.VISIBLE);
        wasLiveViewHolder.viewerCountText.setText(liveStream.getViewerCount() + "");

        wasLiveViewHolder.nameText.setVisibility(View.VISIBLE);
        wasLiveViewHolder.nameText.setText(feed.getWallOwner().getFullName());

        wasLiveViewHolder.liveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stream ID opens the live viewer: type 3 goes to the replay activity
                // and any other type to the streaming viewer. Without a stream ID, the stream URL
                // is wrapped in a one-item media list for the player instead.
                if (feed.getLiveDto().getStreamId() != null && feed.getLiveDto().getStreamId().length() > 0) {
                    LiveStreamingUserDTO streamingUserDTO = new LiveStreamingUserDTO();
                    streamingUserDTO.setStreamId(feed.getLiveDto().getStreamId());
                    streamingUserDTO.setVideoUrl(feed.getLiveDto().getStreamUrl());
                    streamingUserDTO.setVideoDuration(feed.getLiveDto().getDuration());
                    streamingUserDTO.setMediaType(feed.getLiveDto().getLiveMediaType());
                    streamingUserDTO.setCountry(feed.getLiveDto().getLocation());
                    streamingUserDTO.setTitle(feed.getLiveDto().getTtl());
                    if (liveStream.getLiveType() == 3) {
                        LiveViewerActivity.startLiveVideoActivity(activity, streamingUserDTO);
                    } else {
                        StreamViewingParams streamViewingParams = new StreamViewingParams();
                        streamViewingParams.setLiveStreamingUserDTO(streamingUserDTO);
                        LiveViewerActivity.startLiveStreamingViewerActivity(activity, streamViewingParams, null);
                    }
                } else {
                    MediaDTO mediaDTO = new MediaDTO();
                    mediaDTO.setMediaType(feed.getLiveDto().getLiveMediaType());
                    mediaDTO.setStreamUrl(feed.getLiveDto().getStreamUrl());
                    // The player's media duration is in seconds, while the live data's duration is
                    // divided down from milliseconds. For example, 90000 becomes 90.
                    mediaDTO.setDuration(feed.getLiveDto().getDuration() / 1000L);
                    mediaDTO.setTitle(feed.getLiveDto().getTtl());
                    ArrayList<MediaDTO> mediaList = new ArrayList<>();
                    mediaList.add(mediaDTO);

                    RingExoPlayerActivity.startPlayer(1, activity, feed.getPostOwner().getUserTableId(),
                            "", mediaList, 0, 1, mediaDTO.getMediaType(), 0, 0, mediaDTO.getMediaPrivacy());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_video_was_live_small, parent, false);
        return new WasLiveViewHolder(view);
    }

    /**
     * Fields are package-private so the static binder can reach them. imageTarget starts null and
     * is set on the first bind.
     */
    public static class WasLiveViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout liveContainer;
        RingFeedImageView liveVideoView;
        LinearLayout livePanel;
        LinearLayout replayPanel;
        TextView locationText;
        TextView viewerCountText;
        TextView nameText;
        TextView titleText;
        ImageView progressImage;
        LinearLayout curtainLayout;
        SimpleTarget<Bitmap> imageTarget;

        public WasLiveViewHolder(View view) {
            super(view);
            liveContainer = (RelativeLayout) view.findViewById(R.id.book_single_vdo_rl1);
            liveVideoView = (RingFeedImageView) view.findViewById(R.id.bookSingleVideo);
            progressImage = (ImageView) view.findViewById(R.id.bookSingleImageProgressIV);
            curtainLayout = (LinearLayout) view.findViewById(R.id.curtain);
            viewerCountText = (TextView) view.findViewById(R.id.viewer_count_tv);
            nameText = (TextView) view.findViewById(R.id.name_tv);
            titleText = (TextView) view.findViewById(R.id.ttl_tv);
            locationText = (TextView) view.findViewById(R.id.location_tv);
            replayPanel = (LinearLayout) view.findViewById(R.id.was_live_replay_panel);
            livePanel = (LinearLayout) view.findViewById(R.id.live_now_panel);
        }
    }

}
