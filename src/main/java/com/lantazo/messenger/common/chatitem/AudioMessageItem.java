package com.lantazo.messenger.common.chatitem;

import android.view.View;

import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import app.chat.listener.ActivityListenerRegistry;
import app.chat.ChatConstants;

public class AudioMessageItem extends AudioMessageViewCreator {

	/**
	 * Holder from the most recent addView. setPadding, setReceverData and the click handlers all
	 * read it.
	 */
	MessageViewHolder viewHolder;

	public AudioMessageItem() {

	}

	@Override
	public void addView(MessageViewHolder viewHolder, View parent) {

		// Assigned before setReceverData and setPadding because they read this field rather than
		// the parameter.
		this.viewHolder = viewHolder;

		viewHolder.setMessageViewStatus(viewHolder, View.GONE);
		viewHolder.setPlainViewVisibilty(this.viewHolder, View.VISIBLE);
		viewHolder.setAudioViewVisibilty(this.viewHolder, View.VISIBLE);
		this.viewHolder.favoriteIcon.setVisibility(View.GONE);
		emptyText = DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
		this.viewHolder.audioSeekBar.setEnabled(false);
		viewHolder.cancelDownloadButton.setVisibility(getmSecretDownVisibility());
		viewHolder.cancelDownloadButton.setOnClickListener(this);
		setReceverData();
		this.viewHolder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
		this.viewHolder.audioContentLayout.setBackgroundResource(getMBackGrouondDrawable());
		this.viewHolder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
		setPadding();
		this.viewHolder.messageText.setOnClickListener(this);
		this.viewHolder.rightContentLayout.setOnClickListener(this);
		this.viewHolder.audioContentLayout.setOnClickListener(this);
		this.viewHolder.pauseButtonRight.setOnClickListener(this);
		this.viewHolder.playButtonRight.setOnClickListener(this);
		this.viewHolder.messageText.setOnLongClickListener(this);
		this.viewHolder.rightContentLayout.setOnLongClickListener(this);
		this.viewHolder.audioContentLayout.setOnLongClickListener(this);
		this.viewHolder.pauseButtonRight.setOnLongClickListener(this);
		this.viewHolder.playButtonRight.setOnLongClickListener(this);
		this.viewHolder.checkbox.setOnClickListener(this);
		UpdateSeekBar(viewHolder);
		// A seen request is sent every time a message with download status 2 is bound, so
		// rebinding the same row sends it again.
		if (getMessageDTO().getFile_down_status() == 2) {
			getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());
		}
		viewHolder.secretProgress.setVisibility(getmStatusUpdateProgressVis());
		// Progress is written only while the bar is visible.
		if (getmStatusUpdateProgressVis() == View.VISIBLE) {
			viewHolder.secretProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_download_btn:
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				} else if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
					getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
				}
				break;
			case R.id.ln_audio_message_content:
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				}
				break;
			case R.id.ln_normal_message_content:
			case R.id.msg_checkbox:
			case com.facebook.R.id.message:
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				} else if (getMessageDTO().getFile_down_status() == 20) {
					getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
				} else if (getMessageDTO().getFile_down_status() == 17) {
					getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 2);
				} else if (getMessageDTO().getFile_down_status() == 2 && !getMessageDTO().isSecrateAudioOpen()) {
					getMessageDTO().setSecrateAudioOpen(true);
					ActivityListenerRegistry.getInstence().notifyActivity(1024, getPosition_on_adapter());
				}
				break;
			case R.id.pause_btn_right:
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				} else {
					viewHolder.playButtonRight.setVisibility(View.VISIBLE);
					viewHolder.pauseButtonRight.setVisibility(View.GONE);
					audioPauseClicked(getPosition_on_adapter());
				}
				break;
			case R.id.play_btn_right:
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				} else {
					// With status 9 the buttons are left unchanged, but play is still requested.
					if (getMessageDTO().getFile_down_status() != 9) {
						viewHolder.playButtonRight.setVisibility(View.GONE);
						viewHolder.pauseButtonRight.setVisibility(View.VISIBLE);
					}
					audioPlayClicked(getPosition_on_adapter());
				}
			default:
				break;
		}

	}

	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {

			case R.id.ln_normal_message_content:
			case R.id.ln_audio_message_content:
			case R.id.pause_btn_right:
			case R.id.play_btn_right:
			case com.facebook.R.id.message:
				getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				break;

		}
		return true;
	}

	public void setPadding() {

		viewHolder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(),
				(int) getPaddingRight(), (int) getPaddingBottom());
		viewHolder.audioContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(),
				(int) getPaddingRight(), (int) getPaddingBottom());
	}

	/**
	 * Button, seek bar and layout visibilities come from precomputed getters. The same date span
	 * is appended to both the receiver date and the audio time text.
	 */
	public void setReceverData() {

		viewHolder.receiverDateText.setVisibility(View.VISIBLE);
		viewHolder.receiverDateText.setText("");
		viewHolder.receiverDateText.append(getmDateSpnable());
		viewHolder.messageText.setText(getmMessageText());
		viewHolder.playButtonRight.setVisibility(getmVismAudioPlayBtn());
		viewHolder.pauseButtonRight.setVisibility(getmVimAudioPauseBtn());
		viewHolder.audioSeekBar.setVisibility(getmVismAdioSeekbar());
		viewHolder.audioContentLayout.setVisibility(getmVisln_audio_btn_holder());
		viewHolder.rightContentLayout.setVisibility(getmVisln_normal_msz());
		viewHolder.audioTimeText.setText("");
		viewHolder.audioTimeText.append(getmDateSpnable());
		viewHolder.audioLevelText.setText(getmMessageText());

	}

	@Override
	public int getItemType() {
		return 1;
	}
}
