/*
 * Binds the sender-side row of a secret image message and handles taps on it. addView hides the
 * regular message views, shows the secret image views and the cancel button, then fills text,
 * date, background and padding from setter-stored values and base-class getters. It shows transfer
 * progress when that is visible. Taps cancel a transfer, highlight the message while editing, or
 * run viewImage, which re-downloads the file or opens ImageViewActivity as sender depending on the
 * message's file status.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.view.View;

import app.chat.ChatConstants;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

public class SecretImageMessageItem extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {
    private Spannable dateSpan;
    int dateVisibility, messageVisibility;
    /**
     * Starts empty so setText receives a string even if the setter is never called.
     */
    private String messageText = "";
    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View view) {

        this.holder = holder;
        // Regular message views are hidden before the secret image views are made visible, so the
        // row shows only the secret layout.
        holder.setMessageViewStatus(holder, View.GONE);
        holder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
        holder.cancelDownloadButton.setOnClickListener(this);
        holder.checkbox.setOnClickListener(this);
        holder.setSecretImageVisibilty(this.holder, View.VISIBLE);
        holder.rightContentLayout.setVisibility(View.VISIBLE);
        this.holder.favoriteIcon.setVisibility(View.GONE);
        holder.audioContentLayout.setVisibility(View.GONE);


        DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
        addSecrateView(view);
        // Progress is written only when the bar is visible; the value is the message's
        // upload-or-download percent.
        holder.secretProgress.setVisibility(getmStatusUpdateProgressVis());
        if (getmStatusUpdateProgressVis() == View.VISIBLE) {
            holder.secretProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        }
    }

    public void addSecrateView(View view) {
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        holder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
        setSendarSecretImage();
        setPadding();
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public Spannable getmDateSpnable() {
        return dateSpan;
    }

    public String getmMessageText() {
        return messageText;
    }

    public int getmVistv_Message() {
        return messageVisibility;
    }

    public int getmVistv_receiver_date() {
        return dateVisibility;
    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();
        switch (view_id) {
            // Outside editing, file status 13 or 14 cancels an upload, 4 or 12 cancels a download,
            // and any other status does nothing.
            case R.id.cancel_download_btn:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    if (getMessageDTO().getFile_down_status() == 13 || getMessageDTO().getFile_down_status() == 14) {
                        getNotifyDataSetChangeLisenar().startCancelUploading(getMessageDTO());
                    } else if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
                        getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                    }
                }
                break;
            case com.facebook.R.id.message:
            case R.id.ln_normal_message_content:
            case R.id.msg_checkbox:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    // Tapping the text, the content layout or the checkbox outside editing runs
                    // viewImage.
                    viewImage();
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int view_id = view.getId();
        // Only these two ids highlight. The method returns true for any view, so every long press
        // is consumed.
        switch (view_id) {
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

    public void setSendarSecretImage() {
        holder.messageText.setVisibility(getmVistv_Message());
        holder.receiverDateText.setVisibility(getmVistv_receiver_date());
        holder.receiverDateText.setText("");
        holder.receiverDateText.append(getmDateSpnable());
        holder.messageText.setText(getmMessageText());
        holder.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());
        // The in-message date span is appended after the text set above, so it appears at the end
        // of the message.
        holder.messageText.append(getDateSpannableWithinMsz());
        holder.secretImageTag.setVisibility(View.GONE);
        holder.messageText.setOnClickListener(this);
        // Registered here, not in addView, so these listeners are set on every path through
        // addSecrateView.
        holder.rightContentLayout.setOnClickListener(this);

        holder.messageText.setOnLongClickListener(this);
        holder.rightContentLayout.setOnLongClickListener(this);
    }

    @Override
    public void setmDateSpnable(Spannable dateSpnable) {
        this.dateSpan = dateSpnable;
    }

    public void setmMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setmVistv_Message(int messageVisibility) {
        this.messageVisibility = messageVisibility;
    }

    public void setmVistv_receiver_date(int dateVisibility) {
        this.dateVisibility = dateVisibility;
    }

    public void viewImage() {

        // Status 10 or 20 re-downloads with mode 0 and status 17 with mode 2. Statuses 12 and 4,
        // which the cancel button treats as downloads, open nothing.
        if (getMessageDTO().getFile_down_status() == 10 || getMessageDTO().getFile_down_status() == 20) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
        } else if (getMessageDTO().getFile_down_status() == 17) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 2);
        } else if (getMessageDTO().getFile_down_status() != 12 && getMessageDTO().getFile_down_status() != 4) {

            // Defaults to 10. Message types 7 and 23 pass their own value, so type 23 gives 23 and
            // type 5 gives 10.
            int typeAction = 10;
            if (getMessageDTO().getMessageType() == 7) {
                typeAction = 7;
            } else if (getMessageDTO().getMessageType() == 23) {
                typeAction = 23;
            }

            Intent intent = new Intent(App.getContext(), ImageViewActivity.class);
            // Required because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type_action", typeAction);
            // The viewer receives the message body as the image URL, a start time of 0 and the
            // sender flag set to true.
            intent.putExtra("imageUrl", getMessageDTO().getMessage());
            intent.putExtra("timeout", getMessageDTO().getTimeout());
            intent.putExtra("start_time", 0);
            intent.putExtra("is_sender", true);
            App.getContext().startActivity(intent);
        }

    }
}
