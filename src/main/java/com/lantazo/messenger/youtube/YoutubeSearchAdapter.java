/*
 * Binds VideoItem rows in the search list and turns taps into actions. The send button builds a
 * message with MessageViewFactory.makeYoutubeMessage and passes it to the hosting one-to-one or
 * group chat activity. The thumbnail or play icon opens a YoutubePlayerDialog for that video. The
 * items list is the caller's own list, so addItems and removeAllItems change it in place and
 * report the exact range to RecyclerView. searchToken records which query the shown rows belong
 * to; YoutubeSearchFragment compares it with each response to decide between appending and
 * replacing.
 */
package com.lantazo.messenger.youtube;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.activity.ChatParentActivity;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.model.VideoItem;
import app.ui.common.ImageLoader;

import java.util.ArrayList;

public class YoutubeSearchAdapter extends RecyclerView.Adapter<YoutubeSearchAdapter.VideoViewHolder> {
    private Activity activity;
    private ArrayList<VideoItem> items;
    /**
     * Query text of the rows currently held. Callers read it with getmSearchToken and set it with
     * setmSearchToken.
     */
    private String searchToken;

    public YoutubeSearchAdapter(Activity activity, ArrayList<VideoItem> items, String token) {
        this.activity = activity;
        this.items = items;
        this.searchToken = token;
    }

    /**
     * Has an empty body, so calls to it change nothing.
     */
    public void updateNextPageToken(String token){
    }

    /**
     * The size is taken before addAll, so the inserted range starts where the old list ended. For
     * example, 10 rows plus 5 new ones report an insert at position 10 with count 5.
     */
    public void addItems(ArrayList<VideoItem> itms) {
        int prevSize = getItemCount();
        items.addAll(itms);
        notifyItemRangeInserted(prevSize, itms.size());
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_search_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final VideoItem video = items.get(position);
        holder.titleView.setText(video.getTitle());
        holder.channelView.setText(video.getChannelName());
        // The count is shown with a " Views" suffix appended.
        holder.viewCountView.setText(video.getViewCount() + " Views");
        holder.durationView.setText(video.getContentDuration());
        ImageLoader.loadRatioImage(video.getImgThumbnailDefault(), holder.thumbnailView);

        // The listeners are rebuilt on each bind and capture that row's video, so a recycled
        // holder acts on the newly bound item.
        View.OnClickListener sendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = MessageViewFactory.makeYoutubeMessage(
                        video.getTitle(),
                        video.getChannelName(),
                        video.getImgThumbnailDefault(),
                        video.getViewCount(),
                        video.getContentDuration(),
                        video.getVideoID()
                );
                // Hosts other than the two chat activities send nothing.
                if (activity instanceof SingleFriendChatActivity)
                    ((SingleFriendChatActivity) activity).sendYoutubeMessage(message);
                else if (activity instanceof GroupChatActivity)
                    ((GroupChatActivity) activity).sendYoutubeMessage(message);
            }
        };

        holder.sendButton.setOnClickListener(sendListener);

        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoutubePlayerDialog dialog = YoutubePlayerDialog.newInstance(activity, video, true);
                // The host must be a ChatParentActivity to supply the fragment manager. The dialog
                // is shown without a tag.
                dialog.show(((ChatParentActivity) activity).getSupportFragmentManager(), null);
            }
        };

        holder.thumbnailView.setOnClickListener(playListener);
        holder.playButton.setOnClickListener(playListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, channelView, durationView, viewCountView, sendButton;
        private ImageView playButton;
        /**
         * Holds the custom YtImageView type and is package-visible, unlike the other views.
         */
        YtImageView thumbnailView;
        private View itemView;

        public VideoViewHolder(View v) {
            super(v);
            this.itemView = v;
            titleView = v.findViewById(R.id.tv_title);
            channelView = v.findViewById(R.id.tv_channel);
            thumbnailView = v.findViewById(R.id.iv_thumbnail);
            durationView = v.findViewById(R.id.tv_duration);
            viewCountView = v.findViewById(R.id.tv_viewcount);
            sendButton = v.findViewById(R.id.tv_send);
            playButton = v.findViewById(R.id.iv_play);
        }
    }

    /**
     * The size is read before clear, so the removal covers positions 0 up to the old count.
     */
    public void removeAllItems() {
        int prevSize = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, prevSize);
    }

    public void setmSearchToken(String mSearchToken) {
        this.searchToken = mSearchToken;
    }

    public String getmSearchToken() {
        return searchToken;
    }
}
