/*
 * Binds a secret image message and handles its taps. addView hides the status views, shows the
 * secret image views, and sets the cancel button and progress. addSecrateView then sets the
 * background and calls setReceverSecretImage, which fills the tag, text and dates from the values
 * stored through the setters and attaches listeners. Taps on the text or bubble go to
 * onMessageClick, which by download status either redownloads or opens ImageViewActivity with a
 * countdown kept in the DTO and the chat database. Taps on the image redownload, wait, or call
 * viewImage.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.view.View;

import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import app.chat.database.ChatDatabase;
import app.chat.ChatManager;
import app.chat.ChatConstants;

public class SecretMessageItem extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set in addView; addSecrateView and the methods it calls read it, so they need addView to
     * have run first.
     */
    com.lantazo.messenger.common.MessageViewHolder holder;
    int messageVisibility;
    int receiverDateVisibility;
    int secretTagVisibility;
    private Spannable dateSpan;
    /**
     * The empty defaults keep the tag and message text non-null until the setters are called.
     */
    private String messageIndicator = "";

    private String messageText = "";

    public SecretMessageItem() {
    }

    /**
     * Works on the stored holder; the background is set before the content and the padding.
     */
    public void addSecrateView(View inflatedView) {
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        setReceverSecretImage();
        setPadding();
    }

    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;
        // The status views are hidden before the secret image views are shown.
        holder.setMessageViewStatus(holder, View.GONE);
        holder.setSecretImageVisibilty(this.holder, View.VISIBLE);
        DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");


        holder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
        holder.cancelDownloadButton.setOnClickListener(this);
        holder.checkbox.setOnClickListener(this);

        holder.rightContentLayout.setVisibility(View.VISIBLE);
        this.holder.favoriteIcon.setVisibility(View.GONE);
        holder.audioContentLayout.setVisibility(View.GONE);


        // Must follow the holder assignment above, because it reads holder.
        addSecrateView(view);

        // A seen request is sent on every bind while the status is 2.
        if (getMessageDTO().getFile_down_status() == 2) {
            getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());
        }
        // Progress is written only when the bar is visible.
        holder.secretProgress.setVisibility(getmStatusUpdateProgressVis());
        if (getmStatusUpdateProgressVis() == View.VISIBLE) {
            holder.secretProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        }
    }

    public String getMessageIndicator() {
        return messageIndicator;
    }

    /**
     * Overrides the base accessor so that the date span stored here is used.
     */
    @Override
    public Spannable getmDateSpnable() {
        return dateSpan;
    }

    public String getmMessageText() {
        return messageText;
    }

    public int getmVisleft_image_tag_secret() {
        return secretTagVisibility;
    }

    public int getmVistv_Message() {
        return messageVisibility;
    }

    public int getmVistv_receiver_date() {
        return receiverDateVisibility;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * The cancel button and checkbox share one branch. In editing mode they highlight and leave
     * the switch at the inner break; otherwise they cancel the transfer when the status is 4 or
     * 12. The image is handled without an editing check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_download_btn:
            case R.id.msg_checkbox:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    break;
                }

                if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
                    getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                }
                break;

            case R.id.im_chat_image:
                // Statuses 10 and 20 redownload with argument 0, statuses 12 and 4 do nothing, and
                // any other status calls viewImage.
                if (getMessageDTO().getFile_down_status() == 10 || getMessageDTO().getFile_down_status() == 20) {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                } else if (getMessageDTO().getFile_down_status() == 12 || getMessageDTO().getFile_down_status() == 4) {
                    // the file is still being transferred, nothing to show yet
                } else {
                    getNotifyDataSetChangeLisenar().viewImage(getMessageDTO());
                }
                break;

            case R.id.message:
            case R.id.ln_normal_message_content:
                onMessageClick();
                break;
        }


    }

    /**
     * Only the text and bubble highlight, and every long press returns true so that no click
     * follows.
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

    /**
     * Editing mode takes priority and returns early.
     */
    public void onMessageClick() {
        if (ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
            return;
        }
        // Statuses 10, 20 and 11 redownload with argument 0, 17 redownloads with argument 2, and
        // only status 2 opens the viewer.
        if (getMessageDTO().getFile_down_status() == 10 || getMessageDTO().getFile_down_status() == 20 || getMessageDTO().getFile_down_status() == 11) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
        } else if (getMessageDTO().getFile_down_status() == 17) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 2);
        } else if (getMessageDTO().getFile_down_status() == 2) {
            // The tag is shown and labelled by message type, which also sets type_action. Type 7
            // gives the normal image label and 7, type 23 gives the gif label and 23, and any
            // other type, e.g. 5, gives the ring label and the default 10.
            holder.secretImageTag.setVisibility(View.VISIBLE);

            int control = 10;

            if (getMessageDTO().getMessageType() == 7) {
                holder.secretImageTag.setText(R.string.chat_normal_image);
                control = 7;
            } else if (getMessageDTO().getMessageType() == 23) {
                holder.secretImageTag.setText(R.string.chat_gif_image);
                control = 23;
            } else {
                holder.secretImageTag.setText(R.string.chat_ring_image);
            }

            Intent intent = new Intent(App.getContext(), ImageViewActivity.class);
            // NEW_TASK is needed because the activity starts from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("secret_visibilty", getMessageDTO().getSecretVisibilityOrActivityType());
            intent.putExtra("type_action", control);
            // Zero means never opened. The server-synced time is saved to the DTO and the database
            // so that later taps can compute the time left.
            if (getMessageDTO().getFirstLongPressed() == 0) {
                getMessageDTO().setFirstLongPressed(ChatManager.getInstance().getCurrentServerSyncedTime());
                ChatDatabase.getChatSmsDatabaseInstance().updateFriendChatFirstLongPress(getMessageDTO().getPacketID(), getMessageDTO().getFirstLongPressed());
                // The whole message text is passed as the image URL.
                intent.putExtra("imageUrl", getMessageDTO().getMessage());
                intent.putExtra("timeout", getMessageDTO().getTimeout());
                intent.putExtra("start_time", 0);
                App.getContext().startActivity(intent);
                // The timeout is in seconds and the tracker gets milliseconds, e.g. 20 becomes
                // 20000.
                getNotifyDataSetChangeLisenar().deleteTrack(getMessageDTO().getTimeout() * 1000, getMessageDTO());

            } else {
                // seconds passed since the secret message was first opened
                int mTimeSinceFirstLonpPressed = (int) ((ChatManager.getInstance().getCurrentServerSyncedTime() - getMessageDTO().getFirstLongPressed()) / 1000);
                // E.g. timeout 20 with 5500 ms since the first open: integer division gives 5
                // elapsed, so 15 seconds are sent as both timeout and start_time; at 20 or more
                // seconds elapsed nothing opens.
                int starttime = getMessageDTO().getTimeout() - mTimeSinceFirstLonpPressed;
                if (starttime > 0) {
                    intent.putExtra("imageUrl", getMessageDTO().getMessage());
                    intent.putExtra("timeout", starttime);
                    intent.putExtra("start_time", starttime);
                    App.getContext().startActivity(intent);
                }
            }

        }
    }

    public void setMessageIndicator(String value) {
        this.messageIndicator = value;
    }

    /**
     * The casts truncate the base padding values to whole pixels.
     */
    public void setPadding() {
        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    /**
     * The date view is cleared before its span is appended, and the message text is reset before
     * the inline date is added, so repeated binding does not stack spans.
     */
    public void setReceverSecretImage() {
        holder.secretImageTag.setVisibility(getmVisleft_image_tag_secret());
        holder.secretImageTag.setText(getMessageIndicator());
        // Draws a black shadow of radius 2 with no offset behind the tag text.
        holder.secretImageTag.setShadowLayer(2, 0, 0, Color.BLACK);

        holder.messageText.setVisibility(getmVistv_Message());
        holder.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());
        holder.receiverDateText.setVisibility(getmVistv_receiver_date());
        holder.receiverDateText.setText("");
        holder.receiverDateText.append(getmDateSpnable());
        holder.messageText.setText(getmMessageText());
        holder.messageText.append(getDateSpannableWithinMsz());


        // Click and long-click listeners go on both the text and the bubble.
        holder.messageText.setOnClickListener(this);
        holder.rightContentLayout.setOnClickListener(this);

        holder.messageText.setOnLongClickListener(this);
        holder.rightContentLayout.setOnLongClickListener(this);

    }

    @Override
    public void setmDateSpnable(Spannable mDateSpnable) {
        this.dateSpan = mDateSpnable;
    }

    public void setmMessageText(String mMessageText) {
        this.messageText = mMessageText;
    }

    public void setmVisleft_image_tag_secret(int tag) {
        this.secretTagVisibility = tag;
    }

    public void setmVistv_Message(int messageVisibility) {
        this.messageVisibility = messageVisibility;
    }

    public void setmVistv_receiver_date(int receiverDateVisibility) {
        this.receiverDateVisibility = receiverDateVisibility;
    }

}
