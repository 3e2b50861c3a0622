/*
 * Renders a chat text message that carries a link preview. It binds the message text with
 * clickable spans, an optional appended "more" span and the inline time, plus a card with title,
 * description, domain and image taken from inherited fields. addView stores the holder in a field
 * that setDate, setPadding and generateAndShowBitmap read, so those must run after addView. Taps
 * branch three ways. With no listener set, only favourite messages open a dialog. In editing mode
 * the message is highlighted. Otherwise the link is opened.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.View;

import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;
import app.friends.UserHelper;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.link.UrlUtils;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.util.ImageLoader;
import com.lantazo.utils.AppUtils;
import app.chat.ChatConstants;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class LinkMessageItem extends TextMessageHolder {
    /**
     * Holder saved by addView and read by the other binding methods.
     */
    MessageViewHolder viewHolder;

    @Override
    public void addView(MessageViewHolder ViewHolder, View convertView) {
        viewHolder = ViewHolder;
        // Visibility follows the favourite flag on every bind, because holders are reused between
        // rows.
        if (getMessageDTO().isFavorite()) {
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favoriteIcon.setVisibility(View.GONE);
        }
        viewHolder.rightContentLayout.setVisibility(View.VISIBLE);
        viewHolder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        // mutate() keeps the per-message alpha from changing other views that share this
        // background drawable.
        viewHolder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
        setPadding();
        // All text, card and listener binding happens only when the holder has a link text view;
        // without one the row keeps only its background, padding and favourite icon.
        if (viewHolder.linkMessageText != null) {
            viewHolder.linkMessageText.setText(getmMessageSpanned());
            viewHolder.linkMessageText.setMovementMethod(LinkMovementMethod.getInstance());
            // Typeface.create derives a typeface from the current one with the message's style,
            // and that style is passed again so setTypeface applies it.
            viewHolder.linkMessageText.setTypeface(Typeface.create(viewHolder.linkMessageText.getTypeface(), getmMessageTypeFace()), getmMessageTypeFace());
            // When a more span exists it is placed on its own line after the message text.
            if (getMoreSpan() != null) {
                viewHolder.linkMessageText.append("\n");
                viewHolder.linkMessageText.append(getMoreSpan());
            }
            // Time 10:00 etc within Link Message
            viewHolder.linkMessageText.append(getDateSpannableWithinMsz());
            // The time is written both inside the message text and, through setDate, into the
            // separate date view.
            setDate(getMessageDTO());
            ViewHolder.linkTitleText.setText(title);
            ViewHolder.linkDescriptionText.setText(description);
            ViewHolder.linkUrlText.setText(domainUrl);
            generateAndShowBitmap();
            ViewHolder.rightContentLayout.setOnClickListener(this);
            ViewHolder.linkMessageText.setOnClickListener(this);
            ViewHolder.linkImage.setOnClickListener(this);
            ViewHolder.linkTitleText.setOnClickListener(this);
            ViewHolder.linkDescriptionText.setOnClickListener(this);
            ViewHolder.linkUrlText.setOnClickListener(this);
            ViewHolder.favoriteIcon.setOnClickListener(this);
            ViewHolder.checkbox.setOnClickListener(this);

            ViewHolder.rightContentLayout.setOnLongClickListener(this);
            ViewHolder.linkMessageText.setOnLongClickListener(this);
            ViewHolder.linkImage.setOnLongClickListener(this);
            ViewHolder.linkTitleText.setOnLongClickListener(this);
            ViewHolder.linkDescriptionText.setOnLongClickListener(this);
            ViewHolder.linkUrlText.setOnLongClickListener(this);


        }

    }

    @Override
    public void setDate(ChatMessageDTO messageDTO) {
        // Clearing with "" before appending stops a reused date view from accumulating earlier
        // dates.
        viewHolder.linkDateText.setVisibility(getmVistv_receiver_date());
        viewHolder.linkDateText.setText("");

        viewHolder.linkDateText.append(mdateSpannable);

    }

    @Override
    public int getItemType() {
        // Fixed item type handed to the adapter.
        return 4;
    }

    @Override
    public void setPadding() {
        // Padding values from the base class are floats and are truncated to whole pixels.
        viewHolder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    @Override
    public void generateAndShowBitmap() {
        // The card starts hidden so a reused card never shows another row's image; only a
        // successful load makes it visible.
        viewHolder.linkCardView.setVisibility(View.GONE);
        // Square bound passed to override so Glide decodes the preview image at that size.
        int size = AppUtils.dpToPx(210);

        DrawableRequestBuilder requestBuilder = Glide.with(App.getContext()).load(imagePath);
        requestBuilder.override(size, size);
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String link, Target<GlideDrawable> target, boolean isFirstResource) {
                // On a failed load the card stays hidden; returning false lets Glide continue its
                // normal failure handling.
                viewHolder.linkCardView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide still place the image into linkImage after the card
                // is shown.
                viewHolder.linkCardView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // SOURCE caches the original downloaded data on disk rather than the resized result.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        requestBuilder.into(viewHolder.linkImage);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.description:
            case R.id.title:
            case R.id.url:
            case R.id.ln_normal_message_content:
            case R.id.msg_checkbox:
            case R.id.link_image:
                // With no listener set, taps only open the favourite message dialog, and only for
                // favourite messages.
                if (getNotifyDataSetChangeLisenar() == null) {
                    if (getMessageDTO().isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v), getmMessageSpanned().toString(),
                                getMessageDTO().getPacketID());
                    }
                } else if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    // The stored url gets an HTTP scheme through getUrlWithHTTP before it is
                    // opened with the current user's table id.
                    ImageLoader.openLink(UrlUtils.getUrlWithHTTP(url), ChatUtils.getActivityCast(v),
                            UserHelper.getInstance(App.getContext()).getUserTableId(), null);

                }
                break;

            case R.id.iv_is_favorite:
                // Tapping the favourite icon clears the favourite flag in the group or friend
                // table, keyed by packet id, then posts event 6021 with that packet id so
                // listeners can refresh.
                ChatMessageDTO cm =getMessageDTO();
                if(cm.isGroupMessage()){
                    ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatFavoriteStatus(cm.getPacketID(),false);
                }else{
                    ChatDatabase.getChatSmsDatabaseInstance().updateFriendChatFavoriteStatus(cm.getPacketID(),false);
                }
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6021, cm.getPacketID());

                break;
            case R.id.link_message:
                // Taps on the message text never open the preview link; links inside the text are
                // handled by LinkMovementMethod and the onClick callbacks below.
                if (getNotifyDataSetChangeLisenar() == null) {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v), getmMessageSpanned().toString(),
                                messageDTO.getPacketID());
                    }
                } else if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                }
                break;
        }
    }


    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.title:
            case R.id.link_image:
            case R.id.description:
            case R.id.url:
            case R.id.ln_normal_message_content:
            case R.id.link_message:
                // A long press highlights whether or not editing mode is on; without a listener it
                // can only open the favourite dialog. Returning true consumes the press.
                if (getNotifyDataSetChangeLisenar() == null) {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(view), getmMessageSpanned().toString(),
                                messageDTO.getPacketID());
                    }
                } else {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                }
        }
        return true;
    }

    @Override
    public void onClickPhoneNumber(String text) {
        // Linkify callbacks are ignored when no listener is set and while chat editing mode is on.
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (!ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().showCallLinkify(text);

        }

    }

    @Override
    public void onClickWebLink(String text) {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (!ChatConstants.isChatEditing) {
            // The link text is handed to the listener together with a flag set to true.
            getNotifyDataSetChangeLisenar().showWebLinkLinkify(text, true);

        }
    }

    @Override
    public void onClickEmail(String text) {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (!ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().showEmailAddress(text);
        }
    }

    @Override
    public void onClickMore() {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        // The detail view opens only when this message actually has a more span.
        if (getMoreSpan() != null && !ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().showDetailMessage(getMessageDTO());
        }
    }
}
