/*
 * Feeds a RecyclerView with search suggestions built from a list of MediaDTO items, one row per
 * item showing its title text. onCreateViewHolder inflates a row and wraps it in
 * SuggestionViewHolder. onBindViewHolder fills the row's text, hides its thumbnail and wires click
 * and long-click handlers that report the row's position to the two listeners set from outside.
 * The list is replaced as a whole through the constructor or setDataToNotify. Both listeners need
 * to be set before a row is tapped, since the handlers call them directly.
 */
package com.lantazo.newsfeed.media2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;

public class MediaSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: the constructor and setDataToNotify store the caller's list itself, so
     * later changes to that list show up on the next bind or count.
     */
    private        List<MediaDTO>      mediaList         = new ArrayList<>();
    /**
     * Both listeners belong to this instance; setting one does not affect other instances of
     * this adapter.
     */
    private        ItemClickListener     itemClickListener;
    private        ItemLongClickListener itemLongClickListener;

    public MediaSuggestionAdapter(List<MediaDTO> mediaList) {
        this.mediaList = mediaList;
    }

    public void setRecycleItemClickListener(ItemClickListener recycleItemClickListener) {
        itemClickListener = recycleItemClickListener;
    }

    public void setRecycleItemLongClickListener(ItemLongClickListener recycleItemLongClickListener) {

        itemLongClickListener = recycleItemLongClickListener;

    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
        MediaDTO dto = mediaList.get(position);
        String suggestionName = dto.getTitle();
        // hashtag suggestions are shown without their leading '#'
        if (dto.getMediaType() == 3 && suggestionName.contains("#")) {
            // replaceFirst drops only the first '#' found, so '#news' becomes 'news' and 'a#b'
            // becomes 'ab'; titles of other media types are shown unchanged.
            suggestionName = suggestionName.replaceFirst("#", "");
        }
        suggestionViewHolder.setItemText(suggestionName);
        suggestionViewHolder.setImage(dto.getMediaType());
        // The handler captures the position passed to this bind, so it reports where the row was
        // when it was last bound.
        suggestionViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("position", " position " + position);
                itemClickListener.onItemClick(v, position);
            }
        });

        // Like the click handler, this reports the bind-time position and calls the long-click
        // listener directly.
        suggestionViewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemLongClickListener.onItemLongClick(v, position);
                // Returning true consumes the long press in this handler.
                return true;
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return SuggestionViewHolder.newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_auto_suggestion_recycle_item, parent, false));
    }

    /**
     * Swaps in a new list and redraws every row with notifyDataSetChanged, since no per-item
     * change information is kept.
     */
    public void setDataToNotify(List<MediaDTO> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {

        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {

        void onItemLongClick(View view, int position);
    }

    /**
     * Caches the title and thumbnail views found once in newInstance, so binding does not search
     * the row's view tree again.
     */
    static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView  titleView;
        private final ImageView thumbView;
        private       View      rootView;

        public SuggestionViewHolder(View itemView, TextView titleView, ImageView thumbView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = titleView;
            this.thumbView = thumbView;
            int adapterPosition = getLayoutPosition();
        }

        /**
         * Looks up the row's text and image views by id in the inflated suggestion layout and
         * hands them to the constructor.
         */
        public static SuggestionViewHolder newInstance(View view) {
            TextView titleView = (TextView) view.findViewById(R.id.autoSuggSearchItemTV);
            ImageView thumbView = (ImageView) view.findViewById(R.id.autoSuggSearchItemIV);
            return new SuggestionViewHolder(view, titleView, thumbView);
        }

        /**
         * Hides the thumbnail with GONE, so it takes no space in the row, for every media type
         * passed in.
         */
        public void setImage(int mediaType) {
            thumbView.setVisibility(View.GONE);
        }

        public void setItemText(CharSequence text) {
            titleView.setText(text);
        }
    }


}
