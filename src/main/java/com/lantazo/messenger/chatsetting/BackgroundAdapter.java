/*
 * Shows chat background thumbnails in a RecyclerView, with a trailing "more" tile after them. View
 * type 1 is a background cell whose image Glide loads from the item's URL, and view type 2 is the
 * "more" tile. displayCount sets how many background cells appear, and the tile is dropped only
 * when that count is exactly 4. Tapping a background strips "thumb" from its URL, saves the result
 * for chatId through ChatUtils, and then tells the listener. The items list needs at least
 * displayCount entries, because each type-1 position indexes it directly.
 */
package com.lantazo.messenger.chatsetting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.photolab.CustomViews.SquareImageView;
import com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.ChatUtils;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced as a whole by setAdapterData and indexed by adapter position when type-1 rows are
     * bound.
     */
    private ArrayList<ChatBackgroundItem> items = new ArrayList<>();
    private BackgroundOptionListener listener;
    private Context context;
    /**
     * Starts at 0, so until setDisplayCount is called the list shows only the "more" tile.
     */
    private int displayCount = 0;
    /**
     * Key under which a tapped background is saved through ChatUtils.updateChatBackground.
     */
    private long chatId;

    /**
     * Holder for one background cell; checkView is the overlay that marks the first cell.
     */
    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {

        public final SquareImageView imageView;
        public final FrameLayout checkView;


        public BackgroundViewHolder(View v) {
            super(v);
            imageView = (SquareImageView) v.findViewById(R.id.imageView1);
            checkView = (FrameLayout) v.findViewById(R.id.checkView);
        }

    }

    /**
     * Holder for the trailing "more" tile.
     */
    public static class NoChatViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout noChatView;

        public NoChatViewHolder(View v) {
            super(v);
            noChatView = (RelativeLayout) v.findViewById(R.id.no_chat_with_more);
        }
    }


    public BackgroundAdapter(Context context, BackgroundOptionListener listener,
                             long chatId) {
        this.listener = listener;
        this.context = context;
        this.chatId = chatId;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    // One trailing "more" item unless four backgrounds are shown
    private int getExtraItemCount() {
        // Only an exact 4 removes the tile, so a count of 5 still gets one extra row.
        if (getDisplayCount() == 4) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Example: displayCount 3 gives 3 + 1 = 4 rows, with positions 0 to 2 as backgrounds and
        // position 3 as the tile; displayCount 4 gives exactly 4 background rows.
        return getDisplayCount() + getExtraItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 goes only to the last position, and only while the tile exists. Example:
        // displayCount 2 gives 3 rows, so position 2 is type 2 and positions 0 and 1 are type 1.
        switch (getExtraItemCount()) {
            case 1:
                if (position == getItemCount() - 1) {
                    return 2;
                }
                break;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {

            // background image
            case 1:
                final ChatBackgroundItem model = items.get(position);
                final BackgroundViewHolder dHolder = (BackgroundViewHolder) holder;
                String remoteUrl = model.getFullurl();
                // Holders are reused, so visibility is set in both branches; otherwise a recycled
                // cell could keep a VISIBLE check from an earlier bind.
                if (position == 0) {
                    dHolder.checkView.setVisibility(View.VISIBLE);
                } else {
                    dHolder.checkView.setVisibility(View.GONE);
                }
                // The target writes the placeholder, the error drawable and the loaded drawable
                // straight into this holder's image view.
                ViewTarget<SquareImageView, GlideDrawable> target = new ViewTarget<SquareImageView, GlideDrawable>(
                        dHolder.imageView) {

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        dHolder.imageView.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        dHolder.imageView.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        dHolder.imageView.setImageDrawable(resource.getCurrent());
                    }
                };
                // The request is bound to the application context rather than an activity, so
                // Glide ties it to the application's lifecycle.
                DrawableTypeRequest<String> thumbnailRequest = Glide
                        .with(App.getContext()).load(remoteUrl);
                // Source and transformed images are both cached on disk, and the same white
                // drawable serves as placeholder and error image.
                thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                thumbnailRequest.placeholder(R.drawable.select_chat_background_white);
                thumbnailRequest.error(R.drawable.select_chat_background_white);
                thumbnailRequest.into(target);
                dHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the item up by the position captured at bind time. replace removes
                        // every "thumb", so "bg1thumb.jpg" becomes "bg1.jpg".
                        String selected_chat_bg_url = items.get(position).getFullurl();
                        if (selected_chat_bg_url.contains("thumb")) {
                            selected_chat_bg_url = selected_chat_bg_url.replace("thumb", "");
                        }
                        // The URL is saved before the listener runs, so the callback already sees
                        // the new background.
                        ChatUtils.updateChatBackground(chatId, selected_chat_bg_url);
                        listener.setBackgroundOption();
                    }
                });
                break;
            // "more" item
            case 2:
                NoChatViewHolder vHolder = (NoChatViewHolder) holder;
                vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The static requestMode is reset to 0 before the listener opens the
                        // "more" option with showFriendList false.
                        GroupChatSettingsActivity.requestMode = 0;
                        listener.moreBackgorundOption(context.getResources().getString(R.string.more_background), false);
                    }
                });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2, which are the only values
        // getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                holder = new BackgroundViewHolder(inflater.inflate(R.layout.chat_background_selected, parent, false));
                break;
            case 2:
                holder = new NoChatViewHolder(inflater.inflate(R.layout.no_chat_with_more, parent, false));
                break;
        }
        return holder;

    }

    /**
     * Stores the caller's list reference; neither setter refreshes rows, so changes appear only
     * after the adapter is notified.
     */
    public void setAdapterData(ArrayList<ChatBackgroundItem> items) {
        this.items = items;
    }

    /**
     * Changes getItemCount and whether the "more" tile is included.
     */
    public void setDisplayCount(int count) {
        this.displayCount = count;
    }
}
