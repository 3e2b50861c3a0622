/*
 * Renders a shared media link card in one row layout, showing either a Tenor GIF or a YouTube
 * preview, and handles taps on it. addView keeps the holder in a field and fills the card through
 * bindTenorMessage when the message type is 25, or bindYoutubeMessage otherwise. It then applies
 * background and padding and registers this object on every card view. Both bind methods load a
 * thumbnail through Glide with a placeholder and source disk caching. Each sets the play icon,
 * duration, details block and reply button visibility, so a reused holder carries nothing over
 * from the other kind. While chat editing is on, every tap only toggles highlighting.
 */
package com.lantazo.messenger.common.chatitem;

import android.os.Build;
import android.view.View;

import app.chat.ChatConstants;
import app.chat.ChatUtils;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GifYoutubeMessageView extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Assigned at the start of addView; setPadding, addNonSecretView and both bind methods read
     * this field, so they depend on that assignment.
     */
    MessageViewHolder holder;

    @Override
    public int getItemType() {
        return 16;
    }

    public void setPadding() {
        holder.senderLayout.setPadding((int) getPaddingLeft(),
                (int) getPaddingTop(),
                (int) getPaddingRight(),
                (int) getPaddingBottom());
    }

    public void addNonSecretView(View convertView) {
        // Background drawable and padding values both come from inherited getters on the base
        // class.
        holder.senderLayout.setBackgroundResource(getMBackGrouondDrawable());
        setPadding();
    }

    @Override
    public void addView(MessageViewHolder holder, View convertView) {
        // Set first because the bind methods read the field rather than the parameter.
        this.holder = holder;

        // message type 25 is a Tenor GIF, anything else is a YouTube link
        if (getMessageDTO().getMessageType() == 25) {
            bindTenorMessage();
        } else {
            bindYoutubeMessage();
        }

        addNonSecretView(convertView);

        // The via label is hidden below Lollipop (API 21) and shown otherwise; bindTenorMessage
        // applies the same rule to the reply button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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
        // The checkbox also gets a long-click listener, so a long press anywhere on the card
        // highlights the message.
        this.holder.checkbox.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Neither the view id nor editing mode is checked; any long press highlights and returning
        // true consumes it.
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }

    @Override
    public void onClick(View v) {

        // Returns before the id switch, so in editing mode no view, including the checkbox, opens
        // anything.
        if (ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
            return;
        }

        switch (v.getId()) {
            case R.id.tv_reply: {
                // For a GIF the reply button opens the GIF/YouTube fragment with type 25; for
                // YouTube, where the button is labelled with R.string.view, it opens the custom
                // player.
                if (getMessageDTO().getMessageType() == 25) {
                    getNotifyDataSetChangeLisenar().showGifYoutubeFragment(getMessageDTO().getMessageType());
                } else {
                    getNotifyDataSetChangeLisenar().openCustomYouTubePlayer(getMessageDTO());
                }
            }
            break;
            case R.id.tv_via: {
                // Always opens the fragment, passing the current message type, so both kinds of
                // card reach it.
                getNotifyDataSetChangeLisenar().showGifYoutubeFragment(getMessageDTO().getMessageType());
            }
            break;
            case R.id.youtube_details:
            case R.id.iv_thumb:
            case R.id.iv_play: {
                // Thumbnail area taps: a GIF opens ImageViewActivity with argument 3 and the
                // original Tenor URL, and a YouTube card opens the custom player.
                if (getMessageDTO().getMessageType() == 25) {
                    ImageViewActivity.startActivity(ChatUtils.getActivityCast(v), 3, MessageViewFactory.getOriginalTenorUrl(getMessageDTO().getMessage()));
                } else {
                    getNotifyDataSetChangeLisenar().openCustomYouTubePlayer(getMessageDTO());
                }
            }
            break;
            default:
                break;
        }
    }

    private void bindTenorMessage() {
        holder.youtubeDetailsLayout.setVisibility(View.GONE);
        holder.youtubeVia.setText(R.string.sent_from_tenor_message);
        holder.youtubeReply.setText(R.string.reply);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.youtubeReply.setVisibility(View.GONE);
        } else {
            holder.youtubeReply.setVisibility(View.VISIBLE);
        }

        holder.youtubePlayIcon.setVisibility(View.GONE);
        holder.youtubeDuration.setVisibility(View.GONE);

        // Both callbacks return false, so Glide keeps its default handling of setting the image or
        // applying its failure handling.
        RequestListener<String, GlideDrawable> imageCompletionHandler = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        };

        DrawableRequestBuilder loadRequestBuilder = Glide.with(App.getContext()).load(MessageViewFactory.getOriginalTenorUrl(getMessageDTO().getMessage()));
        loadRequestBuilder.placeholder(2131231277);
        loadRequestBuilder.listener(imageCompletionHandler);
        // SOURCE caches the original downloaded data on disk rather than resized results.
        loadRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        loadRequestBuilder.into(holder.youtubeThumb);
    }

    private void bindYoutubeMessage() {
        // Title, channel, view count and duration are each extracted from the same message string
        // by MessageViewFactory helpers.
        holder.youtubeTitle.setText(MessageViewFactory.getYoutubeMessageTitle(getMessageDTO().getMessage()));
        holder.youtubeChannel.setText(MessageViewFactory.getYoutubeMessageChannel(getMessageDTO().getMessage()));
        holder.youtubeViewCount.setText(MessageViewFactory.getYoutubeMessageViewCount(getMessageDTO().getMessage()));
        holder.youtubeDuration.setText(MessageViewFactory.getYoutubeMessageDuration(getMessageDTO().getMessage()));
        holder.youtubeReply.setText(R.string.view);
        holder.youtubeReply.setVisibility(View.VISIBLE);
        holder.youtubeVia.setText(R.string.sent_from_youtube_message);

        holder.youtubePlayIcon.setVisibility(View.VISIBLE);
        holder.youtubeDetailsLayout.setVisibility(View.VISIBLE);
        holder.youtubeDuration.setVisibility(View.VISIBLE);

        RequestListener<String, GlideDrawable> imageCompletionHandler = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        };
        DrawableRequestBuilder loadRequestBuilder = Glide.with(App.getContext()).load(MessageViewFactory.getYoutubeMessageThumb(getMessageDTO().getMessage()));
        loadRequestBuilder.placeholder(2131233455);
        loadRequestBuilder.listener(imageCompletionHandler);
        loadRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        loadRequestBuilder.into(holder.youtubeThumb);
    }
}
