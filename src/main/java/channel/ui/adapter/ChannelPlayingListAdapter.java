/*
 * Shows a channel's schedule as one flat list: an optional now-playing header and item, a next
 * header followed by the upcoming media, and an optional end footer. getSectionCount works out how
 * many header and now-playing rows exist from nowPlaying and nextMedias, and getItemCount,
 * getItemViewType and onBindViewHolder all offset positions by that number. addNextMedias merges
 * new media, drops repeated start times, sorts the list and records the last start time in
 * updateTime. Setting nowPlaying and adding media do not refresh the list, so callers must notify
 * the adapter; only setShowNoMoreData refreshes on its own.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelMediaDTO;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.newsfeed.FeedItemBinder;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ArrayListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelPlayingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /*-------------------    Variable    --------------------*/
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Keyed by media start time and used only to skip media whose start time was already added; it
     * is filled together with nextMedias.
     */
    private ConcurrentHashMap<Long, ChannelMediaDTO> mediaByStartTime;
    private ArrayList<ChannelMediaDTO> nextMedias;
    /**
     * Row total from the latest getItemCount, used to place the end footer at the last position.
     */
    private int count = 0;
    private ChannelMediaDTO nowPlaying;

    /**
     * Start time of the last entry in nextMedias after sorting; it stays 0 until media arrive.
     */
    public long updateTime = 0;

    private Resources resources;
    private ChannelDTO channel;
    private boolean showNoMoreData;


    /*------------------    Constructor    ------------------*/
    public ChannelPlayingListAdapter(Activity activity, ChannelDTO channel) {

        this.activity = activity;
        this.channel = channel;
        mediaByStartTime = new ConcurrentHashMap<>();
        nextMedias = new ArrayList<>();
        resources = activity.getResources();
        inflater = activity.getLayoutInflater();


        count = 0;
        showNoMoreData = false;
    }

    /*-------------------    Private Method    ------------------*/
    private void addMedia(ChannelMediaDTO mediaDto) {

        // The first media seen for a start time wins; later ones with the same start time go into
        // neither collection.
        if (!mediaByStartTime.containsKey(mediaDto.getMediaStartTime())) {
            mediaByStartTime.put(mediaDto.getMediaStartTime(), mediaDto);
            nextMedias.add(mediaDto);
        }
    }

    private int getSectionCount() {

        // Rows before the upcoming media: neither part gives 0, next only gives 1 (its header),
        // now-playing only gives 2 (header and item), and both give 3.
        if (nowPlaying == null) {
            if (nextMedias.size() == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (nextMedias.size() == 0) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    private void bindMediaItem(ChannelMediaDTO mediaDTO, PlayingItemViewHolder itemViewHolder) {

        itemViewHolder.nameText.setText(mediaDTO.getMediaTitle());

        // Duration and play time are inserted into string resource formats; the play time pattern
        // gives day, short month name, a comma, then 12-hour time with an am/pm marker.
        itemViewHolder.durationText.setText(String.format(resources.getString(R.string.channel_media_durationTxt),
                ChannelHelper.getShowableDurationString(mediaDTO.getMediaDurationInMs())));

        itemViewHolder.playTimeText.setText(String.format(resources.getString(R.string.channel_media_play_time),
                DateUtils.getFormatedTime(mediaDTO.getMediaStartTime(), "dd MMM', 'hh:mm aa")));

        // Media type 1 uses the profile placeholder drawable for the thumbnail, and every other
        // type uses a transparent one.
        if (mediaDTO.getMediaType() == 1) {

            FeedItemBinder.setImageSpecial(itemViewHolder.thumbnail, mediaDTO.getMediaThumbImageUrlWithPrefix(), R.drawable.signedcall_default_profile_image);
        } else {

            FeedItemBinder.setImageSpecial(itemViewHolder.thumbnail, mediaDTO.getMediaThumbImageUrlWithPrefix(), R.drawable.stk_transparent);
        }

    }

    /*------------------   Public Method    ------------------*/
    public synchronized void addNextMedias(ArrayList<ChannelMediaDTO> nextMedias) {
        if (ArrayListUtils.isNotEmpty(nextMedias)) {
            for (ChannelMediaDTO mediaDto : nextMedias) {
                addMedia(mediaDto);
            }
            // Sorting follows ChannelMediaDTO's natural order, and updateTime then takes the start
            // time of whichever entry ends up last; input the helper reports as empty changes
            // nothing.
            Collections.sort(this.nextMedias);

            updateTime = this.nextMedias.get(this.nextMedias.size() - 1).getMediaStartTime();
        }
    }

    /*------------------       Override      ------------------*/
    @Override
    public int getItemCount() {
        // Example: a now-playing item, 4 next media and the footer give 4 + 3 + 1 = 8 rows.
        count = nextMedias.size() + getSectionCount() + (showNoMoreData ? 1 : 0);
        return count;
    }

    // 1: now-playing header, 2: now-playing item, 3: next header, 4: next item, 5: end footer
    @Override
    public int getItemViewType(int position) {

        int sectionCount = getSectionCount();

        // Continuing the 8-row example: 0 is the now-playing header, 1 the now-playing item, 2 the
        // next header, 3 to 6 the next media and 7 the footer. With only next media, 0 is the next
        // header and every later row is media. count must be fresh from getItemCount.
        if (showNoMoreData && position == count - 1) {
            return 5;
        } else if (getSectionCount() == 1) {
            if (position == 0) {
                return 3;
            } else {
                return 4;
            }
        } else {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else if (position == 2) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Uses the type the holder was created for. Headers and the footer get their text at
        // creation, so only types 2 and 4 need binding.
        int viewType = holder.getItemViewType();
        int index;

        switch (viewType) {
            case 4:

                // Skips the header and now-playing rows. Example: with 3 section rows, position 5
                // reads nextMedias index 2.
                index = position - getSectionCount();
                PlayingItemViewHolder playingItemViewHolder = (PlayingItemViewHolder) holder;
                ChannelMediaDTO mediaDto = nextMedias.get(index);
                bindMediaItem(mediaDto, playingItemViewHolder);

                break;
            case 2:

                playingItemViewHolder = (PlayingItemViewHolder) holder;
                bindMediaItem(nowPlaying, playingItemViewHolder);

                // The listener reads the channel field when tapped, so a later setChannelDTO
                // changes which channel opens; the card and the play button share this one
                // listener.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList channels = new ArrayList<>();
                        channels.add(channel);
                        ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channels, 0, 0);
                    }
                };

                playingItemViewHolder.cardView.setOnClickListener(clickListener);
                playingItemViewHolder.playPauseButton.setOnClickListener(clickListener);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 1:

                View view = inflater.inflate(R.layout.channel_playinglist_item_header, parent, false);
                PlayingHeaderViewHolder headerViewHolder = new PlayingHeaderViewHolder(view);
                // Header titles are set once, per type, because the three header kinds share one
                // layout and one holder class.
                headerViewHolder.titleText.setText(resources.getString(R.string.channel_now_play_header));

                viewHolder = headerViewHolder;

                break;
            case 2:

                view = inflater.inflate(R.layout.channel_playinglist_single_item, parent, false);
                PlayingItemViewHolder itemViewHolder = new PlayingItemViewHolder(view);
                // Only the now-playing row shows the play/pause button; upcoming rows keep the
                // layout's default visibility.
                itemViewHolder.playPauseButton.setVisibility(View.VISIBLE);

                viewHolder = itemViewHolder;

                break;
            case 3:

                view = inflater.inflate(R.layout.channel_playinglist_item_header, parent, false);
                headerViewHolder = new PlayingHeaderViewHolder(view);
                headerViewHolder.titleText.setText(resources.getString(R.string.channel_next_play_header));

                viewHolder = headerViewHolder;

                break;
            case 4:

                view = inflater.inflate(R.layout.channel_playinglist_single_item, parent, false);
                itemViewHolder = new PlayingItemViewHolder(view);

                viewHolder = itemViewHolder;

                break;
            case 5:

                view = inflater.inflate(R.layout.channel_playinglist_item_header, parent, false);
                headerViewHolder = new PlayingHeaderViewHolder(view);
                headerViewHolder.titleText.setText(resources.getString(R.string.channel_no_more_data_footer));

                viewHolder = headerViewHolder;

                break;
        }

        return viewHolder;
    }

    /*------------------    Getter Setter    ------------------*/
    public void setNowPlayingDto(ChannelMediaDTO nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    public void setChannelDTO(ChannelDTO channel) {
        this.channel = channel;
    }

    /**
     * Returns the adapter's own list; changing it from outside bypasses the start-time map and the
     * sort.
     */
    public ArrayList<ChannelMediaDTO> getNextMediaDTOs() {
        return nextMedias;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Adds or removes the footer row and refreshes the whole list.
     */
    public void setShowNoMoreData(boolean showNoMoreData) {
        this.showNoMoreData = showNoMoreData;
        notifyDataSetChanged();
    }

    protected static class PlayingItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, durationText, playTimeText;
        CardView cardView, imageContainer;
        ImageView thumbnail;
        ImageButton playPauseButton;


        PlayingItemViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.channel_media_item_card_view);
            imageContainer = (CardView) itemView.findViewById(R.id.channel_media_image_container);
            thumbnail = (ImageView) itemView.findViewById(R.id.channel_media_pro_image);
            playPauseButton = (ImageButton) itemView.findViewById(R.id.channel_media_PlayPauseBtn);
            nameText = (TextView) itemView.findViewById(R.id.channel_media_name_TV);
            durationText = (TextView) itemView.findViewById(R.id.channel_media_duration_TV);
            playTimeText = (TextView) itemView.findViewById(R.id.channel_media_play_time);
        }
    }

    protected static class PlayingHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public PlayingHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.channel_playingList_item_header_TV);
        }
    }
}
