package com.lantazo.messenger.common.chatitem;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.SingleStickerActivity;

import app.chat.ChatUtils;
import app.sticker.StickerUtils;

import java.io.File;
import app.chat.ChatConstants;

/**
 * Chat item that shows a sticker message, loading it from local storage or
 * from the sticker market.
 */

public class StickerMessageItem extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Set in addView. The Glide target and the click handlers read it, so they depend on addView
	 * having run.
	 */
	MessageViewHolder viewHolder;

	@Override
	public void addView(MessageViewHolder viewholder, View parent) {
		viewHolder = viewholder;
		viewholder.stickerDownloadText.setVisibility(View.GONE);
		viewHolder.stickerDownloadText.setOnClickListener(this);
		viewHolder.checkbox.setOnClickListener(this);
		viewHolder.remoteStickerImage.setOnClickListener(this);
		viewHolder.stickerDownloadText.setOnLongClickListener(this);
		viewHolder.remoteStickerImage.setOnLongClickListener(this);
		DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
		viewHolder.stickerDateText.setText("");
		viewHolder.stickerDateText.append(getmDateSpnable());
		viewHolder.remoteStickerImage.setVisibility(View.VISIBLE);
		viewHolder.senderLayout.setBackgroundResource(R.color.transparent);
		stopProgress(viewholder.stickerProgressImage, viewholder.stickerAnimation);
		showSendarSticker();
	}

	/**
	 * Loads a local path or a URL into the sticker image through a view target. Load failures are
	 * ignored apart from ending the progress, and leave the placeholder in place.
	 */
	public void downloadImageWithoutAsyncTask(String stickerId) {
		ViewTarget<ImageView, GlideDrawable> target = new ViewTarget<ImageView, GlideDrawable>(viewHolder.remoteStickerImage) {
			@Override
			public void onLoadStarted(Drawable placeholder) {
				viewHolder.remoteStickerImage.setImageDrawable(placeholder);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				stopProgress(viewHolder.stickerProgressImage, viewHolder.stickerAnimation);
			}

			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				stopProgress(viewHolder.stickerProgressImage, viewHolder.stickerAnimation);

				// Messages with a timeout above zero are redrawn with a magenta shadow. The cast
				// requires the loaded resource to be a GlideBitmapDrawable.
				if (getMessageDTO().getTimeout() > 0 && resource instanceof GlideBitmapDrawable) {
					Bitmap bitmapResource = ((GlideBitmapDrawable) resource).getBitmap();
					if (bitmapResource != null) {
						bitmapResource = ChatUtils.addShadowImage(bitmapResource, bitmapResource.getHeight(),
								bitmapResource.getWidth(), Color.MAGENTA, 12, 8.0f, 8.0f);
						viewHolder.remoteStickerImage.setImageBitmap(bitmapResource);
					}
				} else {
					viewHolder.remoteStickerImage.setImageDrawable(resource.getCurrent());
				}

			}
		};
		// SOURCE caching keeps the original data on disk instead of resized variants.
		Glide.with(App.getContext()).load(stickerId).placeholder(R.color.transparent).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msg_checkbox:
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				}
				break;

			case R.id.remoteStickerRight:
			case R.id.stickerdownload:
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				} else {
					// The market screen opens only while the download label is visible, which
					// happens when the file was not found locally. The message must read
					// "stickerId/collectionId": "12/3" opens sticker 12 of collection 3. A
					// non-numeric or missing part is caught and reported with a toast.
					if (viewHolder.stickerDownloadText.getVisibility() == View.VISIBLE) {
						try {
							if (getMessageDTO().getMessage() != null && getMessageDTO().getMessage().contains("/")) {
								String temp[] = getMessageDTO().getMessage().split("/");
								int stickerid = Integer.parseInt(temp[0].trim());
								int collectionId = Integer.parseInt(temp[1].trim());
								SingleStickerActivity.startActivity(collectionId, stickerid);
							}

						} catch (Exception e) {
							Toast.makeText(App.getContext(), R.string.fail_to_download, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
		return true;
	}

	public void showSendarSticker() {
		String st = getMessageDTO().getMessage();
		// The local file name is the message with the image extension removed, under the sticker
		// root. If that file exists it loads from disk. Otherwise the untrimmed-extension message
		// is trimmed and appended to the market URL.
		String stickerid = st.replace(StickerUtils.imageExtension, "");
		String pathname = ChatUtils.getStickerRootPath(App.getContext()) + '/' + stickerid;
		try {
			File f = new File(pathname);
			if (f.exists()) {
				stopProgress(viewHolder.stickerProgressImage, viewHolder.stickerAnimation);
				downloadImageWithoutAsyncTask(pathname);
			} else {
				viewHolder.stickerDownloadText.setVisibility(View.VISIBLE);
				showProgess(viewHolder.stickerProgressImage, viewHolder.stickerAnimation);
				downloadImageWithoutAsyncTask(
						StickerUtils.getRingMarketStickersURL(App.getContext()) + getMessageDTO().getMessage().trim());
			}
		} catch (Exception e) {

		}

	}

	@Override
	public int getItemType() {
		return 7;
	}
}
