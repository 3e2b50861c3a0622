package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import chat.message.ChatMessageDTO;

import java.util.ArrayList;
import app.chat.ChatConstants;

public class MediaLinkMessageItem extends MediaMessageItem {

	/**
	 * Holder from the most recent addView. generateAndShowBitmap, setPadding and setDate read it.
	 */
	MessageViewHolder viewHolder;

	@Override
	public void addView(MessageViewHolder holder, View parent) {

		this.viewHolder = holder;
		holder.linkPlayIcon.setVisibility(View.VISIBLE);
		holder.rightContentLayout.setVisibility(View.VISIBLE);
		viewHolder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
		viewHolder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
		setPadding();
		holder.linkMessageText.setText(getmMessageSpanned());
		holder.linkMessageText.setTypeface(Typeface.create(holder.linkMessageText.getTypeface(), getmMessageTypeFace()), getmMessageTypeFace());
		holder.linkMessageText.append(getDateSpannableWithinMsz());
		setDate(getMessageDTO());
		holder.linkTitleText.setText(title);
		// The label is the localized album string, a colon, then the description. With "Album" and
		// "Hits" it shows "Album:Hits".
		holder.linkDescriptionText.setText(App.getContext().getString(R.string.album) + ":" + description);
		holder.linkUrlText.setText(domainUrl);
		generateAndShowBitmap();
		holder.rightContentLayout.setOnClickListener(this);
		holder.linkMessageText.setOnClickListener(this);
		holder.linkImage.setOnClickListener(this);
		holder.linkTitleText.setOnClickListener(this);
		holder.linkPlayIcon.setOnClickListener(this);
		viewHolder.checkbox.setOnClickListener(this);
		holder.rightContentLayout.setOnLongClickListener(this);
		holder.linkMessageText.setOnLongClickListener(this);
		holder.linkImage.setOnLongClickListener(this);
		holder.linkTitleText.setOnLongClickListener(this);
		holder.linkPlayIcon.setOnLongClickListener(this);

	}

	@Override
	public void generateAndShowBitmap() {
		// Square 210 dp size. It is the placeholder width when there is no preview image and the
		// Glide override size when there is one.
		final int DIMENSSION = AppUtils.dpToPx(210);
		if (TextUtils.isEmpty(imagePath)) {
			Glide.clear(viewHolder.linkImage);
			// Only the width is changed, so the height keeps its layout value.
			viewHolder.linkImage.getLayoutParams().width = DIMENSSION;
			viewHolder.linkCardView.setVisibility(View.VISIBLE);
			// default image when the link has no preview image
			viewHolder.linkImage.setImageResource(2131232486);
		} else {
			// The card is hidden before loading and shown only once the image is ready. On failure
			// it stays hidden. Both callbacks return false, so Glide still handles setting the
			// result or error into the view.
			viewHolder.linkCardView.setVisibility(View.GONE);
			Glide.with(App.getContext()).load(imagePath).override(DIMENSSION, DIMENSSION)
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
													   boolean isFromMemoryCache, boolean isFirstResource) {
							viewHolder.linkCardView.setVisibility(View.VISIBLE);

							return false;
						}

						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							ShareHelper.debugLog("LINK_MSG", "generateAndShowBitmap>>>onException");
							viewHolder.linkCardView.setVisibility(View.GONE);
							return false;
						}
					})
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(viewHolder.linkImage);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.link_image:
			case com.facebook.R.id.title:
			case R.id.play_image:
			case R.id.ln_right_message_content:
			case R.id.msg_checkbox:
				// Outside editing, the single media item is passed to the player. An empty media
				// ID shows a toast instead.
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				} else {
					ArrayList<MediaDTO> mDtos = new ArrayList<MediaDTO>();
					mDtos.add(mediaDTO);
					if (TextUtils.isEmpty(mediaDTO.getMediaId()))
						Toast.makeText(App.getContext(), "File not exist!!!", Toast.LENGTH_SHORT).show();
					else
						RingExoPlayerActivity.startPlayer(4, App.getContext().getApplicationContext(), mediaDTO.getUtid(), mediaDTO.getStatusId(),
								mDtos, 0, 0, mediaDTO.getMediaType(), 0, 0, mediaDTO.getMediaPrivacy());
				}
		}
	}

	@Override
	public boolean onLongClick(View v) {

		// Any long press highlights, whatever the view or editing state. Returning true consumes
		// it.
		getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());

		return true;
	}

	@Override
	public void setDate(ChatMessageDTO items) {
		viewHolder.linkDateText.setVisibility(getmVistv_receiver_date());
		viewHolder.linkDateText.setText("");
		viewHolder.linkDateText.append(dateSpan);

	}

	@Override
	public void setPadding() {

		viewHolder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(),
				(int) getPaddingBottom());
	}

	@Override
	public int getItemType() {
		return 8;
	}
}
