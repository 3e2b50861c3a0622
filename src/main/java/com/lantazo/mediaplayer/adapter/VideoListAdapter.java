/*
 * Shows media items as a scrolling list, each row with a thumbnail and an optional title, and dims
 * the row whose id matches playingId. onCreateViewHolder inflates rows and onBindViewHolder fills
 * them from mediaList. A row click notifies the listener given to setCallBackListener, records
 * that item as playing and rebinds every row, so the dimmed row moves to the new selection.
 */
package com.lantazo.mediaplayer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.mediaplayer.callback.MediaItemClickListener;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import app.ui.common.ImageLoader;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "ExoFooterVideoListAdapter";
    private Activity activity;
    /**
     * Empty means nothing is playing, so no row is dimmed; the match against media ids ignores
     * letter case.
     */
    private String playingId = "";
    private ArrayList<MediaDTO> mediaList;
    private MediaItemClickListener itemClickListener;

    public VideoListAdapter(Activity activity, ArrayList<MediaDTO> mediaList) {
        this.activity = activity;
        this.mediaList = mediaList;
    }

    @Override
    public int getItemCount() {
        ShareHelper.debugLog(TAG, "getItemCount: " + (mediaList == null ? 0 : mediaList.size()));
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaDTO mediaDTO = mediaList.get(position);
        VideoViewHolder viewHolder = (VideoViewHolder) holder;

        // Rows are recycled, so the previous item's image is cleared first; otherwise it would
        // stay visible when this item has no thumbnail URL or while the new one loads.
        viewHolder.thumbImage.setImageDrawable(null);
        if (mediaDTO.getThumbImageUrlWithPrefix() != null) {
            if (mediaDTO.getThumbImageUrlWithPrefix().length() > 0) {
                ImageLoader.loadRatioImage(mediaDTO.getThumbImageUrlWithPrefix(), viewHolder.thumbImage);
            }
        }
        // With a title, the thumbnail gets the fixed in-player height to leave room for the text.
        // Without one, it fills the row and the title is taken out of the layout with GONE.
        if (mediaDTO.getTitle() != null && ("" + mediaDTO.getTitle()).length() > 0) {
            viewHolder.thumbImage.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.image_view_height_in_player);
            viewHolder.thumbImage.requestLayout();
            viewHolder.thumbImage.invalidate();

            viewHolder.titleText.setText("" + mediaDTO.getTitle());
            viewHolder.titleText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thumbImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            viewHolder.thumbImage.requestLayout();
            viewHolder.thumbImage.invalidate();

            viewHolder.titleText.setText("");
            viewHolder.titleText.setVisibility(View.GONE);
        }

        // The item that is currently playing is dimmed and not clickable
        if (("" + playingId).length() > 0 && playingId.equalsIgnoreCase(mediaDTO.getMediaId())) {
            viewHolder.itemView.setAlpha(0.3f);
            viewHolder.itemView.setEnabled(false);
            viewHolder.itemView.setClickable(false);
        } else {
            viewHolder.itemView.setAlpha(1.0f);
            viewHolder.itemView.setEnabled(true);
            viewHolder.itemView.setClickable(true);
        }
        // The listener must be set through setCallBackListener before any click, because it is
        // called without a null check; the position it receives is the one captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(mediaDTO, position);
                setPlaying_id(mediaDTO.getMediaId());
                // Rebinding all rows restores full opacity on the row that was playing and dims
                // the clicked one: clicking B while A plays leaves A at 1.0 and B at 0.3.
                notifyDataSetChanged();
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View liveStreamingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_view_list_item, parent, false);
        return new VideoViewHolder(liveStreamingItem);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView detailsText;
        private TextView titleText;
        private ImageView thumbImage;
        private TextView durationText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.detailsText = itemView.findViewById(R.id.yt_video_details);
            this.titleText = itemView.findViewById(R.id.txt_item_title);
            this.thumbImage = itemView.findViewById(R.id.yt_video_image);
            this.durationText = itemView.findViewById(R.id.txt_video_duration);
        }
    }

    public void setCallBackListener(MediaItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only stores the id; rows already on screen reflect it after a notify call.
     */
    public void setPlaying_id(String playing_id) {
        this.playingId = playing_id;
    }
}
