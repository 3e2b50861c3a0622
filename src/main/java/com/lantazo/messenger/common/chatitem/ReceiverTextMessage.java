/*
 * Binds a received text message. addView resets the shared holder for a plain text row and applies
 * background, alpha, padding, typeface, favorite icon and date. It then fills the message view
 * with the spanned body, an optional "more" span and an inline date span. Click behaviour depends
 * on whether a data-set listener is attached. Without one, a favorite message opens a
 * favorite-view dialog; with one, taps highlight only in editing mode and long presses always
 * highlight. Tapping the favorite icon clears the favorite flag in the group or friend chat table
 * and broadcasts the change.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;

import actions.PacketQueueProcessor;
import app.chat.ChatConstants;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.chat.database.ChatDatabase;
import chat.message.ChatMessageDTO;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ringagent.R;

public class ReceiverTextMessage extends MessageViewCreatorBase implements View.OnLongClickListener, View.OnClickListener {

    public MessageViewHolder holder;
    /**
     * Filled through setmDateSpannable before addView runs; setDate appends it to the separate
     * receiver date view.
     */
    protected Spannable dateSpannable4;

    /**
     * Holds a View visibility constant. The default of 0 equals View.VISIBLE, so the date shows
     * unless setmVistv_receiver_date says otherwise.
     */
    int dateVisibility;

    @Override
    public void addView(MessageViewHolder holder, View viewToAttach) {
        this.holder = holder;

        // The holder is shared by several row kinds, so views another kind may have shown are
        // hidden before this row is filled.
        this.holder.cancelDownloadButton.setVisibility(View.GONE);
        this.holder.rightContentLayout.setVisibility(View.VISIBLE);
        this.holder.audioContentLayout.setVisibility(View.GONE);

        this.holder.setMessageViewStatus(this.holder, View.GONE);
        holder.setPlainViewVisibilty(this.holder, View.VISIBLE);
        this.holder.secretImageTag.setVisibility(View.GONE);
        this.holder.secretProgress.setVisibility(View.GONE);

        this.holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        if (getMessageDTO().isFavorite())
            this.holder.favoriteIcon.setVisibility(View.VISIBLE);
        else
            this.holder.favoriteIcon.setVisibility(View.GONE);

        // mutate() keeps the alpha change on this row's background instead of every view that
        // shares the drawable.
        this.holder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
        setPadding();
        this.holder.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());
        setDate(getMessageDTO());

        this.holder.messageText.setOnLongClickListener(this);
        this.holder.rightContentLayout.setOnLongClickListener(this);
        this.holder.messageText.setOnClickListener(this);
        this.holder.rightContentLayout.setOnClickListener(this);
        this.holder.favoriteIcon.setOnClickListener(this);
        this.holder.checkbox.setOnClickListener(this);


        // With no spanned body, "Loading " is shown instead. Either way the text ends with the
        // inline date span, and the "more" span, when present, goes on its own line.
        if (getmMessageSpanned() != null) {
            this.holder.messageText.setText(getmMessageSpanned());
            if (getMoreSpan() != null) {
                this.holder.messageText.append("\n");
                this.holder.messageText.append(getMoreSpan());
            }
            this.holder.messageText.append(getDateSpannableWithinMsz());
        } else {
            this.holder.messageText.setText("Loading ");
            this.holder.messageText.append(getDateSpannableWithinMsz());
        }
        // LinkMovementMethod lets clickable spans inside the text, such as links and "more",
        // receive taps.
        this.holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public Spannable getmDateSpannable() {
        return this.dateSpannable4;
    }

    public int getmVistv_receiver_date() {
        return this.dateVisibility;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.facebook.R.id.message:
            case R.id.ln_normal_message_content:
            case R.id.msg_checkbox:
                // With no listener attached, a tap opens the favorite dialog only for a favorite
                // message that has a body. Taps outside editing mode do nothing here.
                if (getNotifyDataSetChangeLisenar() == null) {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite() && getmMessageSpanned() != null)
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(view), getmMessageSpanned().toString(), messageDTO.getPacketID());
                } else if (ChatConstants.isChatEditing)
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
            case R.id.iv_is_favorite:
                ChatMessageDTO messageDTO = getMessageDTO();
                // Group and friend messages keep their favorite flag in separate tables, so the
                // packet ID is cleared in the matching one.
                if (messageDTO.isGroupMessage())
                    ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatFavoriteStatus(messageDTO.getPacketID(), false);
                else
                    ChatDatabase.getChatSmsDatabaseInstance().updateFriendChatFavoriteStatus(messageDTO.getPacketID(), false);
                // Broadcasts the packet ID under event code 6021 after the database update.
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6021, messageDTO.getPacketID());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickEmail(String emailAddress) {
        if (getNotifyDataSetChangeLisenar() == null) return;

        if (!ChatConstants.isChatEditing)
            getNotifyDataSetChangeLisenar().showEmailAddress(emailAddress);
    }

    /**
     * Acts only when a "more" span was set and editing is off, and opens the full message through
     * the listener.
     */
    public void onClickMore() {
        if (getNotifyDataSetChangeLisenar() == null) return;

        if (getMoreSpan() != null && !ChatConstants.isChatEditing)
            getNotifyDataSetChangeLisenar().showDetailMessage(getMessageDTO());
    }

    @Override
    public void onClickPhoneNumber(String phoneNo) {
        if (getNotifyDataSetChangeLisenar() == null) return;

        if (!ChatConstants.isChatEditing)
            getNotifyDataSetChangeLisenar().showCallLinkify(phoneNo);
    }

    @Override
    public void onClickWebLink(String webLink) {
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case com.facebook.R.id.message:
            case R.id.ln_normal_message_content:
                // Mirrors onClick for a missing listener. With a listener, a long press highlights
                // even outside editing mode.
                if (getNotifyDataSetChangeLisenar() == null) {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite() && getmMessageSpanned() != null)
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v), getmMessageSpanned().toString(), messageDTO.getPacketID());
                } else
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }
        // Returns true for every view ID, including ones not handled above.
        return true;
    }

    public void setDate(ChatMessageDTO item) {
        // The visibility comes from setmVistv_receiver_date, and the text is replaced by
        // dateSpannable4.
        this.holder.receiverDateText.setVisibility(getmVistv_receiver_date());
        this.holder.receiverDateText.setText("");
        this.holder.receiverDateText.append(dateSpannable4);
    }

    public void setPadding() {
        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    public void setmDateSpannable(Spannable spannable) {
        this.dateSpannable4 = spannable;
    }

    public void setmVistv_receiver_date(int i) {
        this.dateVisibility = i;
    }

    @Override
    public int getItemType() {
        // Differs from the values returned by the official (15) and sticker (6) creators.
        return 1;
    }
}
