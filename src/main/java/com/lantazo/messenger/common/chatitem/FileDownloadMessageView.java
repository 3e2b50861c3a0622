/*
 * Shows a received file-download chat row as a plain text bubble and sends taps on it to the chat
 * listener from getNotifyDataSetChangeLisenar. addView stores the holder, switches the row to its
 * plain-text layout and then fills it through addNonSecrateViewFileDownFailed, which hides the
 * secret, favorite, cancel and audio widgets and points the bubble's click handlers at this
 * object. A tap either resends or redownloads the file through onMessageClick or cancels a
 * transfer, chosen by the message DTO's file_down_status. While the chat is being edited, taps
 * only toggle the highlight.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.view.View;

import app.chat.ChatConstants;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

public class FileDownloadMessageView extends ReceiverTextMessageViewCreator implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holder from the latest addView; it is null until then, so calling setPadding or the fill
     * method first throws a NullPointerException.
     */
    MessageViewHolder viewHolder;

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public void setPadding() {
        // The inner bubble gets the padding from the base class getters, each cast to int because
        // View.setPadding takes whole pixels.
        viewHolder.rightContentLayout.setPadding((int) getPaddingLeft(),
                (int) getPaddingTop(),
                (int) getPaddingRight(),
                (int) getPaddingBottom());
    }

    @Override
    public void addNonSecrateViewFileDownFailed(View convertView) {
        viewHolder.secretProgress.setVisibility(View.GONE);
        viewHolder.rightContentLayout.setVisibility(View.VISIBLE);
        viewHolder.favoriteIcon.setVisibility(View.GONE);
        // Runs after addView has set this button's visibility, so the button always ends up
        // hidden; its click listener stays registered.
        viewHolder.cancelDownloadButton.setVisibility(View.GONE);
        viewHolder.audioContentLayout.setVisibility(View.GONE);
        viewHolder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        viewHolder.messageText.setText(getmMessageText());
        viewHolder.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());
        viewHolder.rightContentLayout.setOnClickListener(this);
        viewHolder.messageText.setOnClickListener(this);
        viewHolder.rightContentLayout.setOnLongClickListener(this);
        viewHolder.messageText.setOnLongClickListener(this);
        setPadding();
        viewHolder.messageText.setVisibility(View.VISIBLE);
        viewHolder.receiverDateText.setVisibility(View.VISIBLE);
        // Clearing the text before appending stops a reused row from stacking a new date span onto
        // the old one, and append keeps the span's styling.
        viewHolder.receiverDateText.setText("");
        viewHolder.receiverDateText.append(getmDateSpan());
    }

    @Override
    public void onClick(View v) {
        // Checkbox, text and bubble taps fall through to the shared logic after the switch, as
        // does the cancel button; any other view returns at once and never reaches it.
        switch (v.getId()) {
            case R.id.msg_checkbox:
            case com.facebook.R.id.message:
            case R.id.ln_normal_message_content: {
                // In edit mode the highlight is toggled once, after the switch.
                if (!ChatConstants.isChatEditing) {
                    onMessageClick();
                }
            }
            break;
            case R.id.cancel_download_btn:
                // handled by the cancel logic below
                break;
            default:
                return;
        }

        // Outside edit mode this runs after onMessageClick too, so a bubble tap with status 13 or
        // 14 cancels the upload and one with 4 or 12 cancels the download.
        if (ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        } else if (getMessageDTO().getFile_down_status() == 13
                || getMessageDTO().getFile_down_status() == 14) {

            getNotifyDataSetChangeLisenar().startCancelUploading(getMessageDTO());

        } else if ((getMessageDTO().getFile_down_status() == 4
                || getMessageDTO().getFile_down_status() == 12)) {
            getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The method returns true for every view, so the long press is consumed and no click
        // follows it, but only the text and bubble ids highlight.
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

    /**
     * Status 17 asks for a redownload with the argument 2; file status 6 or message status 104 or
     * 100 asks for a resend; any other state does nothing here.
     */
    public void onMessageClick() {
        if (getMessageDTO().getFile_down_status() == 17) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(),2);
        } else if (getMessageDTO().getFile_down_status() == 6 ||
                getMessageDTO().getMessageStatus() == 104 ||
                getMessageDTO().getMessageStatus() == 100) {
            getNotifyDataSetChangeLisenar().resendImage(getMessageDTO());
        }
    }

    @Override
    public void addView(MessageViewHolder holder, View convertView) {

        viewHolder = holder;
        // Hides the message status views, then shows the plain text views that the fill method
        // writes into.
        holder.setMessageViewStatus(holder, View.GONE);
        holder.setPlainViewVisibilty(viewHolder, View.VISIBLE);

        holder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
        holder.cancelDownloadButton.setOnClickListener(this);
        holder.checkbox.setOnClickListener(this);

        DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");

        // Must come after viewHolder is assigned, since it reads viewHolder throughout.
        addNonSecrateViewFileDownFailed(convertView);
    }
}
