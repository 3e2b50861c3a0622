/*
 * Binds an audio chat message into a shared MessageViewHolder: it shows the plain and audio
 * layouts, fills text, dates and visibilities from values the parent AudioMessageViewCreator
 * supplies through getters, and registers itself as click and long-click listener on the holder's
 * views. addView must run first, since it stores the holder that the click handlers and the
 * setPadding and setSendarData helpers read. While ChatConstants.isChatEditing is set, every click
 * the switch handles highlights the message instead of acting. Otherwise clicks toggle play and
 * pause, cancel a transfer, or retry or resend, depending on the message's file download status
 * and message status codes.
 */
package com.lantazo.messenger.common.chatitem;

import android.view.View;

import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import app.chat.ChatConstants;

public class AudioMessage extends AudioMessageViewCreator {
    /**
     * Holder saved by addView and read by onClick, setPadding and setSendarData, so those assume
     * addView has already bound this item.
     */
    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;
        holder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
        holder.cancelDownloadButton.setOnClickListener(this);
        holder.setMessageViewStatus(this.holder, View.GONE);
        holder.setPlainViewVisibilty(this.holder, View.VISIBLE);
        holder.setAudioViewVisibilty(this.holder, View.VISIBLE);
        holder.favoriteIcon.setVisibility(View.GONE);

        // Stores the message time, formatted with the pattern "hh:mm a", in the inherited
        // emptyText field.
        emptyText = DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");

        // The seek bar is disabled so touches cannot move it; its position is set by
        // UpdateSeekBar.
        holder.audioSeekBar.setEnabled(false);
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        holder.audioContentLayout.setBackgroundResource(getMBackGrouondDrawable());

        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other views that loaded the same background resource.
        holder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
        setSendarData();
        setPadding();

        holder.messageText.setOnClickListener(this);
        holder.rightContentLayout.setOnClickListener(this);
        holder.rightContentLayout.setOnClickListener(this);
        holder.audioContentLayout.setOnClickListener(this);
        holder.pauseButtonRight.setOnClickListener(this);
        holder.playButtonRight.setOnClickListener(this);
        holder.checkbox.setOnClickListener(this);



        holder.messageText.setOnLongClickListener(this);
        holder.rightContentLayout.setOnLongClickListener(this);
        holder.audioContentLayout.setOnLongClickListener(this);
        holder.pauseButtonRight.setOnLongClickListener(this);
        holder.playButtonRight.setOnLongClickListener(this);

        UpdateSeekBar(holder);

        // The transfer percentage is written only while the progress bar is visible; when it is
        // hidden the old progress value stays untouched.
        holder.secretProgress.setVisibility(getmStatusUpdateProgressVis());
        if (getmStatusUpdateProgressVis() == View.VISIBLE) {
            holder.secretProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The play and pause buttons are swapped here before the parent is told, so the row
            // updates at once and the parent gets the adapter position of this item.
            case R.id.pause_btn_right:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    holder.playButtonRight.setVisibility(View.VISIBLE);
                    holder.pauseButtonRight.setVisibility(View.GONE);
                    audioPauseClicked(getPosition_on_adapter());
                }
                break;
            case R.id.play_btn_right:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    holder.playButtonRight.setVisibility(View.GONE);
                    holder.pauseButtonRight.setVisibility(View.VISIBLE);
                    audioPlayClicked(getPosition_on_adapter());
                }
                break;
            case R.id.ln_normal_message_content:
            case R.id.msg_checkbox:
            case com.facebook.R.id.message:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    onMessageClick();
                }
                break;
            case R.id.ln_audio_message_content:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    onMessageClick();
                }
                break;
            // Status 13 or 14 cancels an upload and 4 or 12 cancels a download; any other status
            // makes the cross do nothing.
            case R.id.cancel_download_btn: //click in cross
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    if (getMessageDTO().getFile_down_status() == 13
                            || getMessageDTO().getFile_down_status() == 14) {
                        getNotifyDataSetChangeLisenar().startCancelUploading(getMessageDTO());
                    } else if (getMessageDTO().getFile_down_status() == 4
                            || getMessageDTO().getFile_down_status() == 12) {
                        getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                    }
                }
                break;
        }
    }


    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn_right:
            case R.id.pause_btn_right:
            case R.id.ln_normal_message_content:
            case com.facebook.R.id.message:
            case R.id.ln_audio_message_content:
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * The file status is tested before the message status, so a message with file status 20 and
     * message status 100 is redownloaded with mode 0 rather than resent; status 17 or 18
     * redownloads with mode 2, and any status not listed does nothing.
     */
    public void onMessageClick() {
        if (getMessageDTO().getFile_down_status() == 20) {
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
        } else if (getMessageDTO().getFile_down_status() == 17
                || getMessageDTO().getFile_down_status() == 18) {// tap to download
            getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 2);
        } else if (getMessageDTO().getFile_down_status() == 6
                || getMessageDTO().getMessageStatus() == 104
                || getMessageDTO().getMessageStatus() == 100) {
            getNotifyDataSetChangeLisenar().resendImage(getMessageDTO());
        }
    }

    @Override
    public int getItemType() {
        // Type 0 identifies this audio item to the code that asks for item types.
        return 0;
    }



    /**
     * The same padding goes on both layouts; the casts to int drop any fraction, so a padding of
     * 12.7 becomes 12.
     */
    public void setPadding() {

        holder.audioContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());

        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    /**
     * Each date text is cleared with setText("") and then given the date value by append, so a
     * value from an earlier binding of the recycled holder does not remain.
     */
    public void setSendarData() {
        holder.receiverDateText.setVisibility(View.VISIBLE);
        holder.receiverDateText.setText("");
        holder.receiverDateText.append(getmDateSpnable());
        holder.messageText.setText(getmMessageText());
        // Play, pause, seek bar and both layouts take their visibility from the parent's getters,
        // so which of them appears is decided there and not in this method.
        holder.playButtonRight.setVisibility(getmVismAudioPlayBtn());
        holder.pauseButtonRight.setVisibility(getmVimAudioPauseBtn());
        holder.audioSeekBar.setVisibility(getmVismAdioSeekbar());
        holder.audioContentLayout.setVisibility(getmVisln_audio_btn_holder());
        holder.rightContentLayout.setVisibility(getmVisln_normal_msz());
        holder.messageText.setText(getmMessageText());
        holder.audioTimeText.setText("");
        holder.audioTimeText.append(getmDateSpnable());
        holder.audioLevelText.setText(getmMessageText());
    }

}
