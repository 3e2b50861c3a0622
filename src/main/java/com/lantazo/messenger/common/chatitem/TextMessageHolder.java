/*
 * Binds a text message that carries a link preview. addView fills the message text with the inline
 * date and an optional more span, sets the date line and the link title, description and domain,
 * and starts an image load that shows the preview card only when the load succeeds. The link
 * fields and spans come from setters called before addView, and the holder is stored so later
 * calls reach the same row. Clicks branch on whether getNotifyDataSetChangeLisenar returns a
 * listener. With a listener, editing mode highlights the message and otherwise the link opens.
 * Without one, only favourite messages react, by opening a dialog. The favourite icon clears the
 * favourite flag in the database and notifies listeners. The linkify callbacks forward web, phone
 * and email taps unless editing is on.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.link.UrlUtils;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.util.ImageLoader;
import com.lantazo.utils.AppUtils;
import app.chat.database.ChatDatabase;
import chat.message.ChatMessageDTO;
import app.chat.ChatConstants;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import actions.PacketQueueProcessor;

/**
 * Class is used to represent the writer of message composite for Text Messages
 */
public class TextMessageHolder extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set by addView and read by setPadding, setDate and the image load callbacks, so those need
     * addView to have run first.
     */
    public MessageViewHolder holder;
    String url;
    String title;
    String description;
    String domainUrl;
    String imagePath;
    /**
     * Passed straight to setVisibility on the date label, so it is expected to hold View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    int mvistv_receiver_date;
    Spannable mdateSpannable;
    Editable mMessageSpanned;

    /**
     * Function to set all the view and adding it in Parent layout
     */
    @Override
    public void addView(MessageViewHolder messageViewHolder, View convertView) {
        holder = messageViewHolder;
        holder.rightContentLayout.setVisibility(View.VISIBLE);
        // The favourite icon is set in both branches, so a visibility left over from an earlier
        // binding of the same holder is overwritten.
        if (getMessageDTO().isFavorite()) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        // mutate gives this view its own copy of the background drawable, so the alpha change does
        // not leak to other views that share the same resource. The alpha uses the 0 to 255 range.
        holder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
        holder.linkMessageText.setText(getmMessageSpanned());
        holder.linkMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        // The same style value builds the typeface and is passed again, so the TextView can fake
        // bold or italic when the font lacks that style.
        holder.linkMessageText.setTypeface(Typeface.create(holder.linkMessageText.getTypeface(), getmMessageTypeFace()), getmMessageTypeFace());
        // The date span is appended right after the message body in the same text view. The more
        // span, when present, follows on its own line.
        holder.linkMessageText.append(getDateSpannableWithinMsz());
        if (getMoreSpan() != null) {
            holder.linkMessageText.append("\n");
            holder.linkMessageText.append(getMoreSpan());
        }
        // The argument is not read. setDate works only from the stored date span and visibility
        // value.
        setDate(getMessageDTO());
        holder.linkTitleText.setText(title);
        holder.linkDescriptionText.setText(description);
        holder.linkUrlText.setText(domainUrl);

        // Starts the preview image load. Its listener, not this method, decides whether
        // linkCardView is shown.
        generateAndShowBitmap();

        holder.rightContentLayout.setOnClickListener(this);
        holder.linkMessageText.setOnClickListener(this);
        holder.linkImage.setOnClickListener(this);
        holder.linkTitleText.setOnClickListener(this);
        holder.linkDescriptionText.setOnClickListener(this);
        holder.linkUrlText.setOnClickListener(this);
        holder.favoriteIcon.setOnClickListener(this);

        holder.rightContentLayout.setOnLongClickListener(this);
        holder.linkMessageText.setOnLongClickListener(this);
        holder.linkImage.setOnLongClickListener(this);
        holder.linkTitleText.setOnLongClickListener(this);
        holder.linkDescriptionText.setOnLongClickListener(this);
        holder.linkUrlText.setOnLongClickListener(this);

        // The checkbox shares the onClick branch of the content views, so in editing mode it
        // highlights and outside editing it opens the link.
        holder.checkbox.setOnClickListener(this);

        setPadding();
    }

    /**
     * Function to set padding in the layout
     */
    public void setPadding() {
        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(),
                (int) getPaddingRight(), (int) getPaddingBottom());
    }

    /**
     * Function to Generte thumbnail for Urls
     */
    public void generateAndShowBitmap() {

        // The preview image is requested at a fixed 210 dp square, converted to pixels.
        int size = AppUtils.dpToPx(210);

        DrawableRequestBuilder<String> b = Glide.with(App.getContext()).load(imagePath);

        b.override(size, size);

        b.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // A failed load hides the whole preview card. Returning false lets Glide carry on
                // with its own failure handling for the target.
                holder.linkCardView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // The card becomes visible only once an image has actually loaded, so messages
                // without a loadable preview show just the text.
                holder.linkCardView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // SOURCE caches the original downloaded data, so a later bind with the same image path
        // skips the network.
        b.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        
        b.into(holder.linkImage);
    }

    @Override
    public int getItemType() {
        // Type code 5 marks text rows.
        return 5;
    }

    public Spannable getmDateSpannable() {
        return mdateSpannable;
    }

    public void setmDateSpannable(Spannable mdateSpannable) {
        this.mdateSpannable = mdateSpannable;
    }

    @Override
    public Editable getmMessageSpanned() {
        return mMessageSpanned;
    }

    @Override
    public void setmMessageSpanned(Editable mMessageSpanned) {
        this.mMessageSpanned = mMessageSpanned;
    }

    public int getmVistv_receiver_date() {
        return mvistv_receiver_date;
    }

    public void setmVistv_receiver_date(int mvistv_receiver_date) {
        this.mvistv_receiver_date = mvistv_receiver_date;
    }

    /**
     * Function to handle OnClicks
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ln_normal_message_content:
            case R.id.msg_checkbox:
            case R.id.description:
            case R.id.link_image:
            case R.id.title:
            case R.id.url:

                // With a listener present, editing mode highlights and normal mode opens the link.
                // Without a listener, only favourite messages react, by showing their text in a
                // dialog keyed by the packet ID.
                if (getNotifyDataSetChangeLisenar() != null) {
                    if (ChatConstants.isChatEditing) {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    } else {
                        // The stored url is given an HTTP scheme if needed and opened with the
                        // activity behind the tapped view and the friend ID taken from the
                        // message.
                        ImageLoader.openLink(UrlUtils.getUrlWithHTTP(url), ChatUtils.getActivityCast(v), ChatUtils.getFriendIdFromMessage(getMessageDTO()), null);
                    }
                } else {
                    if (getMessageDTO().isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v),
                                getmMessageSpanned().toString(), getMessageDTO().getPacketID());
                    }
                }
                break;


            // A tap on the message text never opens the link from here. Outside editing, with a
            // listener present, this case does nothing and leaves link spans to the movement
            // method.
            case R.id.link_message:
                if (getNotifyDataSetChangeLisenar() != null) {
                    if (ChatConstants.isChatEditing) {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    }
                } else {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v),
                                getmMessageSpanned().toString(), messageDTO.getPacketID());
                    }
                }
                break;

            // Tapping the favourite icon clears the flag, passing false in both branches. Group or
            // friend storage is chosen by message type, then data listeners are notified with code
            // 6021 and the packet ID.
            case R.id.iv_is_favorite: {

                ChatMessageDTO message = getMessageDTO();
                if (message.isGroupMessage()) {
                    ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatFavoriteStatus(message.getPacketID(), false);
                } else {
                    ChatDatabase.getChatSmsDatabaseInstance().updateFriendChatFavoriteStatus(message.getPacketID(), false);
                }
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6021, message.getPacketID());
            }
            break;
        }
    }

    /**
     * Function to handle OnLongClicks
     */
    @Override
    public boolean onLongClick(View v) {

        // Every listed content view, including the message text, shares one branch: it highlights
        // when a listener exists, or shows the favourite dialog without one. The checkbox has no
        // long click listener and is not listed.
        switch (v.getId()) {
            case R.id.ln_normal_message_content:
            case R.id.description:
            case R.id.link_image:
            case R.id.title:
            case R.id.url:

            case R.id.link_message:

                if (getNotifyDataSetChangeLisenar() != null) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v),
                                getmMessageSpanned().toString(), messageDTO.getPacketID());
                    }
                }
                break;
        }
        // Returns true even for views not listed, so every long click is consumed.
        return true;
    }

    /**
     * Function to set the Url
     *
     * @param url Url String to be set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Function to set the Title textView
     *
     * @param title title String to be set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Function to set the Description textView
     *
     * @param description Description String to be set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Function to set the Url textView
     *
     * @param domainUrl Url String to be set
     */
    public void setdomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    /**
     * Function to set the Url for image
     *
     * @param imagePath Image url String to be set
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void onClickWebLink(String string) {
        // The linkify callbacks do nothing without a listener or while editing, so a tap on a link
        // during selection does not open it.
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (ChatConstants.isChatEditing) {
            return;
        }
        // The second argument is passed as false on every web link tap from this holder.
        getNotifyDataSetChangeLisenar().showWebLinkLinkify(string, false);
    }

    @Override
    public void onClickPhoneNumber(String phoneNumber) {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (ChatConstants.isChatEditing) {
            return;
        }
        getNotifyDataSetChangeLisenar().showCallLinkify(phoneNumber);
    }

    @Override
    public void onClickEmail(String mail) {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (ChatConstants.isChatEditing) {
            return;
        }
        getNotifyDataSetChangeLisenar().showEmailAddress(mail);
    }

    /**
     * Opens the detail view for the message only when a listener exists, a more span was built,
     * and editing is off.
     */
    public void onClickMore() {

        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (getMoreSpan() == null) {
            return;
        }
        if (ChatConstants.isChatEditing) {
            return;
        }
        getNotifyDataSetChangeLisenar().showDetailMessage(getMessageDTO());
    }

    public void setDate(ChatMessageDTO messageDTO) {
        holder.linkDateText.setVisibility(getmVistv_receiver_date());
        // Clearing the text first makes the append replace any date left from an earlier binding
        // instead of adding to it.
        holder.linkDateText.setText("");
        holder.linkDateText.append(getmDateSpannable());
    }
}
