/*
 * Shows a received plain-text message in a shared MessageViewHolder and handles its taps. addView
 * stores the holder and switches it to the plain layout. It then calls
 * addNonSecrateViewFileDownFailed, which applies text, typeface, padding, cancel-button visibility
 * and date, and wires the listeners. The message text and date span are read there, so their
 * setters must run before addView. A tap highlights the message in edit mode, restarts the
 * download at status 17, or cancels at status 4 or 12.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.Spannable;
import android.view.View;

import app.chat.ChatConstants;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

public class ReceiverTextMessageViewCreator extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    MessageViewHolder holder;
    /**
     * Starts empty, so a row whose text was never set shows nothing.
     */
    private String messageText = "";
    /**
     * Appended to the date view during rendering, so it must be set before addView.
     */
    Spannable dateSpan;

    @Override
    public void addView(MessageViewHolder messageViewHolderParent, View view) {
        holder = messageViewHolderParent;
        holder.setMessageViewStatus(holder, View.GONE);
        holder.setPlainViewVisibilty(holder, View.VISIBLE);
        DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
        addNonSecrateViewFileDownFailed(view);
        holder.checkbox.setOnClickListener(this);
    }

    public Spannable getmDateSpan() {
        return dateSpan;
    }

    public void setmDateSpan(Spannable date) {
        this.dateSpan = date;
    }

    @Override
    public int getItemType() {
        // Item type 1, which keeps these rows apart from the image creator's type 3.
        return 0x01;
    }

    public void addNonSecrateViewFileDownFailed(View view) {
        holder.secretProgress.setVisibility(View.GONE);

        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        holder.messageText.setText(getmMessageText());
        holder.rightContentLayout.setVisibility(View.VISIBLE);
        holder.favoriteIcon.setVisibility(View.GONE);
        holder.audioContentLayout.setVisibility(View.GONE);
        holder.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());
        // The cancel button's visibility comes from the base class, but onClick acts on it only at
        // status 4 or 12.
        holder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
        holder.cancelDownloadButton.setOnClickListener(this);
        holder.rightContentLayout.setOnClickListener(this);
        holder.messageText.setOnClickListener(this);

        holder.rightContentLayout.setOnLongClickListener(this);
        holder.messageText.setOnLongClickListener(this);

        setPadding();

        holder.messageText.setVisibility(View.VISIBLE);
        holder.receiverDateText.setVisibility(View.VISIBLE);
        // Cleared before the append so that a recycled holder does not keep the previous row's
        // date.
        holder.receiverDateText.setText("");
        holder.receiverDateText.append(getmDateSpan());
    }

    public String getmMessageText() {
        return messageText;
    }

    public void setmMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setPadding() {
        // The (int) casts drop any fractional part of the base class padding values.
        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ln_normal_message_content:
            case R.id.msg_checkbox:
            case com.facebook.R.id.message: {
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    return;
                }
                // Status 17 is the only one a content tap acts on. It restarts with argument 2,
                // where the image creator passes 0.
                if (getMessageDTO().getFile_down_status() == 17) {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 2);
                }
            }
            break;
            case R.id.cancel_download_btn: {
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    return;
                }
                if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
                    getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the message text and the content layout highlight on long press. True is still
        // returned for any view, so the press is consumed.
        switch (v.getId()) {
            case com.facebook.R.id.message:
            case R.id.ln_normal_message_content: {
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
            }
            break;
            default:
                break;
        }
        return true;
    }
}
