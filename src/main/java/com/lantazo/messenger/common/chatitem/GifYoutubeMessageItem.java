/*
 * Binds a chat row that shows a link card. Message type 25 goes through bindTenorView and every
 * other type through bindYoutubeView. addView picks the path, applies background and padding,
 * shows the via label only on API 21 and above, and registers the item as click and long-click
 * listener on all card widgets. onClick branches on the type again: type 25 opens the image in
 * ImageViewActivity or the shared GIF/YouTube fragment, and other types open the in-app YouTube
 * player. Every helper reads the holder field that addView stores first.
 */
package com.lantazo.messenger.common.chatitem;

import android.os.Build;
import android.view.View;

import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import app.chat.ChatConstants;
import app.chat.ChatUtils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GifYoutubeMessageItem extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {
    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;
        // Only type 25 is checked; any other type is bound as YouTube with no further test.
        if (getMessageDTO().getMessageType() == 25) {
            bindTenorView();
        } else {
            bindYoutubeView();
        }
        addNonSecretView();

        // Runs after either bind method, so below API 21 it hides the via label whose text they
        // both set.
        if (Build.VERSION.SDK_INT < 21) {
            this.holder.youtubeVia.setVisibility(View.GONE);
        } else {
            this.holder.youtubeVia.setVisibility(View.VISIBLE);
        }

        this.holder.youtubeDetailsLayout.setOnClickListener(this);
        this.holder.youtubeThumb.setOnClickListener(this);
        this.holder.youtubePlayIcon.setOnClickListener(this);
        this.holder.youtubeVia.setOnClickListener(this);
        this.holder.youtubeReply.setOnClickListener(this);
        this.holder.checkbox.setOnClickListener(this);
        this.holder.youtubeDetailsLayout.setOnLongClickListener(this);
        this.holder.youtubeThumb.setOnLongClickListener(this);
        this.holder.youtubePlayIcon.setOnLongClickListener(this);
        this.holder.youtubeVia.setOnLongClickListener(this);
        this.holder.youtubeReply.setOnLongClickListener(this);
        // Unlike the click wiring, the checkbox here also gets a long-click listener, so a long
        // press on it highlights too.
        this.holder.checkbox.setOnLongClickListener(this);
    }

    public void addNonSecretView() {
        holder.receiverLayout.setBackgroundResource(getMBackGrouondDrawable());
        setPadding();
    }

    @Override
    public int getItemType() {
        return 17;
    }

    @Override
    public void onClick(View view) {
        // While editing, a tap on any widget only highlights the message.
        if (ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        } else {
            int view_id = view.getId();
            switch (view_id) {
                case R.id.youtube_details:
                case R.id.iv_thumb:
                case R.id.iv_play:
                    if (getMessageDTO().getMessageType() == 25) {
                        // Rebuilds the URL from the message body and opens the viewer with action
                        // code 3.
                        String gifUrl = MessageViewFactory.getOriginalTenorUrl(getMessageDTO().getMessage());
                        ImageViewActivity.startActivity(ChatUtils.getActivityCast(view), 3, gifUrl);
                    } else {
                        getNotifyDataSetChangeLisenar().openCustomYouTubePlayer(getMessageDTO());
                    }
                    break;
                // For type 25 the reply label opens the fragment for the same message type; for
                // YouTube it acts like a thumbnail tap and opens the player.
                case R.id.tv_reply:
                    if (getMessageDTO().getMessageType() == 25) {
                        getNotifyDataSetChangeLisenar().showGifYoutubeFragment(getMessageDTO().getMessageType());
                    } else {
                        getNotifyDataSetChangeLisenar().openCustomYouTubePlayer(getMessageDTO());
                    }
                    break;
                // The via label opens the fragment for the current type on both paths.
                case R.id.tv_via:
                    getNotifyDataSetChangeLisenar().showGifYoutubeFragment(getMessageDTO().getMessageType());
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Highlights even outside editing mode. Returning true consumes the press so no click
        // follows.
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }

    public void setPadding() {
        holder.receiverLayout.setPadding((int) getPaddingLeft(),
                (int) getPaddingTop(),
                (int) getPaddingRight(),
                (int) getPaddingBottom());
    }

    /**
     * Hides the YouTube details, play icon and duration, which bindYoutubeView shows, so a holder
     * last used for a YouTube card shows only the image and labels.
     */
    private void bindTenorView() {
        holder.youtubeDetailsLayout.setVisibility(View.GONE);
        holder.youtubeVia.setText(R.string.sent_from_tenor_message);
        holder.youtubeReply.setText(R.string.reply);
        // Below API 21 the reply label is hidden on this path only; bindYoutubeView always shows
        // it.
        if (Build.VERSION.SDK_INT < 21) {
            holder.youtubeReply.setVisibility(View.GONE);
        } else {
            holder.youtubeReply.setVisibility(View.VISIBLE);
        }

        holder.youtubePlayIcon.setVisibility(View.GONE);
        holder.youtubeDuration.setVisibility(View.GONE);

        DrawableTypeRequest<String> requestBuilder = Glide.with(App.getContext()).load(MessageViewFactory.getOriginalTenorUrl(getMessageDTO().getMessage()));
        requestBuilder.placeholder(R.drawable.rounded_corner_tile_white);
        // Both callbacks return false, so Glide keeps its default handling and puts the loaded
        // image or the error state into the target itself.
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        });
        // SOURCE caches the original downloaded data on disk, not the resized result.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        requestBuilder.into(holder.youtubeThumb);
    }

    /**
     * Parses title, channel, view count, duration and thumbnail URL out of the message text
     * through MessageViewFactory. Every visibility is set explicitly, which undoes what a
     * bindTenorView call on the same holder hid.
     */
    private void bindYoutubeView() {
        holder.youtubeTitle.setText(MessageViewFactory.getYoutubeMessageTitle(getMessageDTO().getMessage()));
        holder.youtubeChannel.setText(MessageViewFactory.getYoutubeMessageChannel(getMessageDTO().getMessage()));
        holder.youtubeViewCount.setText(MessageViewFactory.getYoutubeMessageViewCount(getMessageDTO().getMessage()));
        holder.youtubeDuration.setText(MessageViewFactory.getYoutubeMessageDuration(getMessageDTO().getMessage()));
        holder.youtubeReply.setText(R.string.view);
        holder.youtubeReply.setVisibility(View.VISIBLE);
        holder.youtubeVia.setText(R.string.sent_from_youtube_message);

        holder.youtubePlayIcon.setVisibility(View.VISIBLE);
        holder.youtubeDuration.setVisibility(View.VISIBLE);
        holder.youtubeDetailsLayout.setVisibility(View.VISIBLE);

        // Same load setup as the type 25 path, but with a different placeholder drawable.
        DrawableTypeRequest<String> requestBuilder = Glide.with(App.getContext()).load(MessageViewFactory.getYoutubeMessageThumb(getMessageDTO().getMessage()));
        requestBuilder.placeholder(R.drawable.circle_black_tile_image);
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        });
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        requestBuilder.into(holder.youtubeThumb);
    }
}
