/*
 * Binds a plain text message into the normal message layout and reacts to taps on it. addView
 * hides the status and other content views, shows the plain ones, and fills the text and date
 * through setReceiverView. It then applies padding and progress and attaches listeners. Taps
 * outside editing mode go to messagePressedClicked. That method picks its action by file download
 * status: it either asks for a redownload or opens ImageViewActivity under a countdown that starts
 * on the first open and is stored in the DTO and the chat database.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.database.ChatDatabase;
import app.chat.ChatManager;
import app.chat.ChatConstants;

public class PlainMessageItem2 extends BaseMessageHolder {

    /**
     * Set in addView and read by setPadding and setReceiverView, so those need addView to run
     * first.
     */
    com.lantazo.messenger.common.MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;
        // On every bind the status views are hidden and the plain views are shown.
        this.holder.setMessageViewStatus(this.holder, View.GONE);
        this.holder.setPlainViewVisibilty(holder, View.VISIBLE);

        this.holder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
        this.holder.cancelDownloadButton.setOnClickListener(this);
        this.holder.checkbox.setOnClickListener(this);
        holder.rightContentLayout.setVisibility(View.VISIBLE);
        holder.favoriteIcon.setVisibility(View.GONE);
        holder.audioContentLayout.setVisibility(View.GONE);
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());


        setReceiverView();

        setPadding();

        // A seen request is sent on every bind while the status is 2.
        if (getMessageDTO().getFile_down_status() == 2)
            getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());

        // Progress is written only when the bar is visible.
        this.holder.secretProgress.setVisibility(getmStatusUpdateProgressVis());
        if (getmStatusUpdateProgressVis() == View.VISIBLE) {
            this.holder.secretProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        }

        holder.messageText.setOnLongClickListener(this);

        holder.rightContentLayout.setOnLongClickListener(this);

    }

    public void messagePressedClicked() {
        // Statuses 10, 20 and 11 redownload with argument 0, and 17 redownloads with argument 2; a
        // tap on any status other than these and 2 has no effect.
        if (getMessageDTO().getFile_down_status() == 10 || getMessageDTO().getFile_down_status() == 20 || getMessageDTO().getFile_down_status() == 11) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
        } else if (getMessageDTO().getFile_down_status() == 17) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 2);
        } else if (getMessageDTO().getFile_down_status() == 2) {
            Intent intent = new Intent(App.getContext(), ImageViewActivity.class);
            intent.putExtra("secret_visibilty", getMessageDTO().getSecretVisibilityOrActivityType());
            // A zero first-press time marks a message never opened. The server-synced time is
            // stored in the DTO and the database so that later taps can measure the elapsed time.
            if (getMessageDTO().getFirstLongPressed() == 0) {
                getMessageDTO().setFirstLongPressed(ChatManager.getInstance().getCurrentServerSyncedTime());
                ChatDatabase.getChatSmsDatabaseInstance().updateFriendChatFirstLongPress(getMessageDTO().getPacketID(), getMessageDTO().getFirstLongPressed());
                // Only the URL part extracted from the message text is passed to the viewer.
                intent.putExtra("imageUrl", MessageViewFactory.getOnlyUrlFromMessage(getMessageDTO().getMessage()));
                intent.putExtra("type_action", 9);
                intent.putExtra("timeout", getMessageDTO().getTimeout());
                // NEW_TASK is needed because the activity is started from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("start_time", 0);
                App.getContext().startActivity(intent);
                // The timeout is in seconds and the delete tracker gets milliseconds, e.g. 15
                // becomes 15000.
                getNotifyDataSetChangeLisenar().deleteTrack(getMessageDTO().getTimeout() * 1000, getMessageDTO());
            } else {
                // seconds passed since the secret message was first opened
                int mTimeSinceFirstLonpPressed = (int) ((ChatManager.getInstance().getCurrentServerSyncedTime() - getMessageDTO().getFirstLongPressed()) / 1000);
                // Remaining seconds, e.g. timeout 30 and 12000 ms since the first open give 12
                // elapsed and 18 left, sent as both timeout and start_time; at 30 or more seconds
                // elapsed nothing opens.
                int starttime = getMessageDTO().getTimeout() - mTimeSinceFirstLonpPressed;
                if (starttime > 0) {
                    intent.putExtra("imageUrl", MessageViewFactory.getOnlyUrlFromMessage(getMessageDTO().getMessage()));
                    intent.putExtra("type_action", 9);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("timeout", starttime);
                    intent.putExtra("start_time", starttime);
                    App.getContext().startActivity(intent);
                }
            }
        }
    }


    /**
     * The checkbox, text and bubble share one branch: they highlight while editing, otherwise they
     * call messagePressedClicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_checkbox:
            case R.id.message:
            case R.id.ln_normal_message_content:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    messagePressedClicked();
                }
                break;
            case R.id.cancel_download_btn:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    // Cancelling happens only while the status is 4 or 12.
                    if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
                        getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                    }
                }
                break;

        }


    }


    /**
     * Only the text and bubble highlight, but every long press returns true and is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.message:
            case R.id.ln_normal_message_content:
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }

        return true;
    }


    public void setPadding() {
        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }


    @Override
    public int getItemType() {
        return 1;
    }


    /**
     * The message text gets the inline date appended, while the separate receiver date view is
     * cleared and refilled on each bind.
     */
    public void setReceiverView() {
        holder.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());

        holder.messageText.setVisibility(View.VISIBLE);
        holder.messageText.setText(getmMessageSpanned());
        holder.messageText.append(getDateSpannableWithinMsz());
        holder.receiverDateText.setVisibility(getmVistv_receiver_date());
        holder.receiverDateText.setText("");
        holder.receiverDateText.append(getmDateSpannable());
        holder.messageText.setOnClickListener(this);
        holder.rightContentLayout.setOnClickListener(this);

    }

}
