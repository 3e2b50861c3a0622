/*
 * Binds a plain sent text message into the shared row: bubble, styled text with its inline time,
 * date line, cancel button and progress bar. Outside editing mode, a tap on the message, its
 * content layout or the checkbox reacts to file_down_status. It restarts a download, or opens
 * ImageViewActivity with a URL pulled from the text. The cancel button cancels an upload or a
 * download, depending on the status. In editing mode every handled tap highlights the message.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import app.chat.ChatConstants;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

public class PlainSenderMessageItem extends BaseMessageHolder {

    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, final View view) {
        // Stored first, since setSenderView and setPadding read this.holder.
        this.holder = holder;

        holder.checkbox.setOnClickListener(this);
        holder.setMessageViewStatus(this.holder, View.GONE);
        holder.setPlainViewVisibilty(this.holder, View.VISIBLE);
        this.holder.messageText.setOnLongClickListener(this);
        setSenderView();
        setPadding();
        // Visibility comes from the base class; the progress value is written only while the bar
        // is visible.
        holder.secretProgress.setVisibility(getmStatusUpdateProgressVis());
        if (getmStatusUpdateProgressVis() == View.VISIBLE) {
            holder.secretProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        }

    }

    @Override
    public int getItemType() {
        // Same row type id, 0, as the secret image sender item.
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ln_normal_message_content:
            case com.facebook.R.id.message:
            case R.id.msg_checkbox:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    // Statuses 10 and 20 redownload with mode 0, 17 with mode 2, and 2 or 7 open
                    // the image; any other status makes the tap do nothing.
                    if (getMessageDTO().getFile_down_status() == 10 || getMessageDTO().getFile_down_status() == 20) {
                        getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                    } else if (getMessageDTO().getFile_down_status() == 17) {
                        getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 2);
                    } else if (getMessageDTO().getFile_down_status() == 2 || getMessageDTO().getFile_down_status() == 7) {
                        String imageurl = MessageViewFactory.getOnlyUrlFromMessage(getMessageDTO().getMessage());
                        Intent intent = new Intent(App.getContext(), ImageViewActivity.class);
                        intent.putExtra("imageUrl", imageurl);
                        intent.putExtra("type_action", 9);
                        // NEW_TASK is needed because the activity is started from App.getContext()
                        // rather than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getContext().startActivity(intent);
                    }
                }
                break;
            case R.id.cancel_download_btn:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    // Statuses 13 and 14 cancel an upload, and 4 and 12 cancel a download; other
                    // statuses ignore the tap.
                    if (getMessageDTO().getFile_down_status() == 13 || getMessageDTO().getFile_down_status() == 14) {
                        getNotifyDataSetChangeLisenar().startCancelUploading(getMessageDTO());
                    } else if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
                        getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the message text and content layout highlight; true is returned for any view, so
        // the press is always consumed.
        switch (view.getId()) {
            case com.facebook.R.id.message:
            case R.id.ln_normal_message_content:
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }
        return true;
    }

    public void setPadding() {
        holder.rightContentLayout.setPadding((int) getPaddingLeft(),
                (int) getPaddingTop(),
                (int) getPaddingRight(),
                (int) getPaddingBottom());
    }

    public void setSenderView() {
        holder.rightContentLayout.setVisibility(View.VISIBLE);
        holder.favoriteIcon.setVisibility(View.GONE);
        holder.audioContentLayout.setVisibility(View.GONE);
        holder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
        holder.cancelDownloadButton.setOnClickListener(this);
        // 0 is the value of View.VISIBLE.
        holder.messageText.setVisibility(0);
        // The text is set before the date spannable is appended, so the time sits at the end of
        // the message with its own spans; the style comes from getmMessageTypeFace.
        holder.messageText.setText(getmMessageSpanned());
        holder.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());
        holder.messageText.append(getDateSpannableWithinMsz());
        holder.receiverDateText.setVisibility(getmVistv_receiver_date());
        holder.receiverDateText.setText("");
        holder.receiverDateText.append(getmDateSpannable());
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        holder.messageText.setOnLongClickListener(this);
        holder.rightContentLayout.setOnLongClickListener(this);
        holder.messageText.setOnClickListener(this);
        holder.rightContentLayout.setOnClickListener(this);
    }
}
