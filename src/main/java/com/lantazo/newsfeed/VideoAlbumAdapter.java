/*
 * Shows a list of AlbumDTO video albums in a RecyclerView, using one of two row layouts picked by
 * the view type passed to the constructor. Type 0 uses a full-width profile row and type 1 a
 * quarter-screen-width album card. Every position reports that same type, so a given adapter only
 * ever builds one holder class. addItems, removeItem and updateItem change the backing list at
 * once on the calling thread and post the matching RecyclerView notification through
 * activity.runOnUiThread. Clicks and long clicks in both holders are passed to the single
 * OnItemClickListener set by setOnItemClickListener.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String logTag = "VideoAlbumListAdapter";
    private Activity activity;
    private OnItemClickListener listener;
    private List<AlbumDTO> albums;
    /**
     * Fixed for the adapter's lifetime. Only 0 and 1 produce a holder in onCreateViewHolder.
     */
    private int viewType;

    /**
     * A new adapter always starts with an empty album list that it owns.
     */
    public VideoAlbumAdapter(Activity activity, int viewType) {
        this.activity = activity;
        this.viewType = viewType;
        if (this.albums == null) {
            this.albums = new ArrayList<>();
        } else {
            this.albums.clear();
        }
    }

    /**
     * Both branches fill the same three views. The count label depends on mediaCount: 3 gives "3
     * videos ", 0 gives the empty_album string, and 1 gives "1 video ". The cover image is loaded
     * only when getCvImg is non-null.
     */
    private void bindAlbumViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoAlbumViewHolder) {
            VideoAlbumViewHolder videoAlbumViewHolder = (VideoAlbumViewHolder) holder;
            AlbumDTO albumDTO = albums.get(position);
            String coverImage = albumDTO.getCvImg();
            int mediaCount = albumDTO.getMediaCount();
            if (coverImage != null) {
                MediaHelper.loadImage(coverImage, videoAlbumViewHolder.thumbnail, "video");
            }
            videoAlbumViewHolder.name.setText(albumDTO.getAlbn());
            if (mediaCount > 1) {
                videoAlbumViewHolder.count.setText(mediaCount + " videos ");
            } else if (albumDTO.getMediaCount() == 0) {
                videoAlbumViewHolder.count.setText(activity.getResources().getString(R.string.empty_album));
            } else {
                videoAlbumViewHolder.count.setText(albumDTO.getMediaCount() + " video ");
            }
        } else if (holder instanceof ProfileVideoViewHolder) {
            ProfileVideoViewHolder profileVideoViewHolder = (ProfileVideoViewHolder) holder;
            AlbumDTO albumDTO = albums.get(position);
            String coverImage = albumDTO.getCvImg();
            int mediaCount = albumDTO.getMediaCount();
            if (coverImage != null) {
                MediaHelper.loadImage(coverImage, profileVideoViewHolder.thumbnail, "video");
            }
            profileVideoViewHolder.name.setText(albumDTO.getAlbn());
            if (mediaCount > 1) {
                profileVideoViewHolder.count.setText(mediaCount + " videos ");
            } else if (albumDTO.getMediaCount() == 0) {
                profileVideoViewHolder.count.setText(activity.getResources().getString(R.string.empty_album));
            } else {
                profileVideoViewHolder.count.setText(albumDTO.getMediaCount() + " video ");
            }
        }
    }

    /**
     * positionStart is read before addAll, so with 4 albums already shown and 3 added, the posted
     * call is notifyItemRangeInserted(4, 3), covering positions 4 to 6. The values are held in
     * finals so the runnable reports the range as it was when the items were added.
     */
    public void addItems(ArrayList<AlbumDTO> data) {
        final int positionStart = this.albums.size();
        this.albums.addAll(data);
        final int itemCount = data.size();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    /**
     * Unlike the other mutators, this notifies directly on the calling thread instead of posting
     * to the UI thread.
     */
    public void clearData() {
        if (this.albums != null) {
            this.albums.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (this.albums.size());
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;

    }


    /**
     * Dispatches on the holder's own view type. Any type other than 0 or 1 binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ProfileVideoViewHolder profileVideoViewHolder = (ProfileVideoViewHolder) holder;
                bindAlbumViewHolder(profileVideoViewHolder, position);
                break;
            case 1:
                VideoAlbumViewHolder videoAlbumViewHolder = (VideoAlbumViewHolder) holder;
                bindAlbumViewHolder(videoAlbumViewHolder, position);
                break;
            default:
                break;

        }

    }

    /**
     * viewType 0 inflates profile_video_list and 1 inflates video_album_list; both inflate without
     * attaching, so RecyclerView adds the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.profile_video_list, parent, false);
                viewHolder = new ProfileVideoViewHolder(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.video_album_list, parent, false);
                viewHolder = new VideoAlbumViewHolder(v);
                break;
        }

        return viewHolder;
    }

    /**
     * The index is taken before removal, so the notification names the slot the album held.
     * indexOf and remove both match by AlbumDTO equality.
     */
    public void removeItem(AlbumDTO albumDTO) {
        final int position = this.albums.indexOf(albumDTO);
        this.albums.remove(albumDTO);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemRemoved(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by AlbumDTO equality, so the new object replaces the element it equals. If no
     * element matches, indexOf returns -1 and nothing changes or is notified.
     */
    public void updateItem(AlbumDTO updatedAlbumDTO) {
        final int position = this.albums.indexOf(updatedAlbumDTO);
        if (position >= 0 && position < this.albums.size()) {
            this.albums.set(position, updatedAlbumDTO);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Click reports only the position. Long click also passes the album at that position, read
     * from the list when the press happens.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, AlbumDTO selectedAlbum, int position);

    }

    /**
     * The whole row view takes clicks. The thumbnail is stretched with FIT_XY to fill its bounds.
     */
    public class ProfileVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView thumbnail;
        TextView name, count;

        public ProfileVideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.videoAlbumIV);
            this.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            this.name = itemView.findViewById(R.id.videoAlbumNameTV);
            this.count = itemView.findViewById(R.id.videoCountTV);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getLayoutPosition());
        }


        @Override
        public boolean onLongClick(View v) {
            AlbumDTO selected = albums.get(getLayoutPosition());
            listener.onItemLongClick(v, selected, getLayoutPosition());
            // Returning false reports the long press as not consumed to the View framework.
            return false;
        }
    }

    /**
     * Unlike the profile row, clicks are attached to the inner card view, and the image is
     * center-cropped instead of stretched.
     */
    public class VideoAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView thumbnail;
        TextView name, count;
        CardView card;

        public VideoAlbumViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.videoAlbumIV);
            this.name = itemView.findViewById(R.id.videoAlbumNameTV);
            this.card = itemView.findViewById(R.id.card_view);
            this.count = itemView.findViewById(R.id.videoCountTV);
            this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Layout params are present here because the row was inflated against its parent. On a
            // 1080 px wide screen each card becomes 270 px wide.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // each album card takes a quarter of the screen width
            params.width = (int) (AppUtils.ScreenInfo.getInstance(activity).realWidth * 0.25);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks do nothing. An album with a media count of 0 shows a
            // short toast instead of reaching the listener.
            if (listener != null) {
                if (albums.get(getLayoutPosition()).getMediaCount() > 0) {
                    listener.onItemClick(v, getLayoutPosition());
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();
                }
            }
        }


        @Override
        public boolean onLongClick(View v) {
            ShareHelper.debugLog(logTag, "onItemLongClick");
            AlbumDTO selected = albums.get(getLayoutPosition());
            if (listener != null) {
                // Passes the thumbnail view rather than the clicked card as the view argument, so
                // the listener gets the image view.
                listener.onItemLongClick(this.thumbnail, selected, getLayoutPosition());
            }
            return false;
        }
    }
}
