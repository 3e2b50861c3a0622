/*
 * Shows a category's sticker images in a RecyclerView and reports taps on them. Each bind first
 * asks Glide for the sticker's local file under the sticker root. If that load fails, the row
 * falls back to a market URL built from the adapter's category id, and the same image is queued
 * with the shared StickerImageSaver to be saved into a local folder. Taps are rate limited, then
 * recorded in the recent list through StickerImageDatabase and passed to the ActionListener as a
 * sticker item.
 */
package com.lantazo.messenger.customview;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.ChatUtils;
import app.chat.listener.StickerItem;
import app.sticker.StickerCategory;
import app.sticker.StickerImage;
import app.sticker.StickerImageSaver;
import app.sticker.StickerUtils;
import app.sticker.database.StickerImageDatabase;
import actions.PacketQueueProcessor;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import app.chat.listener.ActivityListenerRegistry.ActionListener;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

@SuppressLint("NewApi")
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Written into each sticker's sClId before its market URL and local folder path are built.
	 */
	int categoryId = 1;
	private ArrayList<StickerImage> stickers;
	public ActionListener listener;
	/**
	 * Shared by the click handlers of all rows. clickCount counts taps since the last reset, and
	 * lastClickTime holds the time of the latest tap stamped during the first five.
	 */
	private long lastClickTime;
	private int clickCount;

	public StickerAdapter(int sCtId, ArrayList<StickerImage> stickerList, ActionListener listener) {
		LayoutInflater.from(App.getContext());
		this.stickers = stickerList;
		this.listener = listener;
		this.categoryId = sCtId;
	}


	private final class StickerViewHolder extends RecyclerView.ViewHolder {
		private StickerSquareImageView imageView;

		public StickerViewHolder(View view) {
			super(view);
			imageView = (StickerSquareImageView) view.findViewById(R.id.item);
		}
	}

	/**
	 * Synchronized on the adapter. Creates the folder root/sClId/sCtId/ with an empty .nomedia
	 * file and sets the sticker's destination file to that folder plus the image name without
	 * extension. It queues outputFile with the saver unless the saver reports it as already
	 * staged.
	 */
	private synchronized void prepareDownload(StickerImage stickerImage, String outputFile) {
		StickerImageSaver downloader = StickerImageSaver.getInstance();

		String fileName = StickerUtils.SaveImageNamewithoutExtension(stickerImage.getimUrl());
		String folderPath = ChatUtils.getStickerRootPath(App.getContext()) + "/" + stickerImage.getsClId() + "/" + stickerImage.getsCtId() + "/";

		File f = new File(folderPath);
		
		File myFile = new File(folderPath, ".nomedia");
		try {
			// mkdirs and createNewFile return false rather than throw when the folder or file
			// already exists; only an IOException is caught and printed.
			f.mkdirs();
			myFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String destinationPath = f.toString() + "/" + fileName;
		stickerImage.setDestinationFile(new File(destinationPath));
		if (!downloader.isAlreadyDownloadedStage(outputFile)) {
			downloader.addStickerImageList(outputFile, stickerImage, false);
			downloader.saveImage("CategoryWiseStrickerDataAdapter");
		}
	}

	private void loadStickerImage(StickerImage stickerImage, StickerSquareImageView imageView) {
		// Overwrites the sticker's sClId, so both the URL and the folder path use this adapter's
		// category.
		stickerImage.setsClId(categoryId);
		String filePathString = StickerUtils.getRingMarketStickersURL(App.getContext()) + stickerImage.getsClId() + "/" + stickerImage.getsCtId() + "/" + stickerImage.getimUrl();
		prepareDownload(stickerImage, filePathString);
		DrawableRequestBuilder ringThumbRequest = Glide.with(App.getContext()).load(filePathString);
		ringThumbRequest.error(R.color.transparent);
		// Unlike the local load, this request caches both the source and the transformed result.
		ringThumbRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
		ringThumbRequest.into(imageView);
	}

	@Override
	public int getItemCount() {
		return stickers.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		holder.getItemViewType();
		final StickerViewHolder viewHolder = (StickerViewHolder) holder;
		final StickerImage sticker = stickers.get(position);
		String imagePath = ChatUtils.getStickerRootPath(App.getContext()) + "/" + sticker.getImage_Path();
		ViewTarget target = new ViewTarget<StickerSquareImageView, GlideDrawable>(viewHolder.imageView) {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				viewHolder.imageView.setImageDrawable(resource.getCurrent());
			}

			@Override
			public void onLoadFailed(Exception error, Drawable errorDrawable) {
				// errorDrawable is the transparent color set on the request, after which the row
				// switches to the remote load.
				viewHolder.imageView.setImageDrawable(errorDrawable);
				loadStickerImage(sticker, viewHolder.imageView);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {

			}
		};
		// Loads into the custom target so that a failure triggers the remote fallback, not just
		// the error color.
		Glide.with(App.getContext()).load(imagePath).error(R.color.transparent).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);

		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first five taps pass freely and stamp lastClickTime. After that, a tap
				// passes only if at least 3000 ms have gone by since the last stamp, and it resets
				// the count to 0; otherwise a please-wait toast shows. Example: taps at 0, 100,
				// 200, 300 and 400 ms pass, a tap at 1000 ms is refused, and one at 3400 ms passes
				// and restarts the count.
				if(clickCount<5){
					clickCount++;
					addToRecent(sticker);
					lastClickTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - lastClickTime >= 3000){
					clickCount=0;
					addToRecent(sticker); 
				}
				else {
					ThrottledToast.showShort(App.getContext(), R.string.please_wait);
				}
			}
		});
	}

	/**
	 * The recent category with id 0 is created only when a sticker is added while that category is
	 * missing, and listeners get event 5020 at that point. Database errors are swallowed, and the
	 * listener still receives event 1009 with a type-1 item whose symbol is the image path.
	 */
	private void addToRecent(StickerImage stickerImage) {

		StickerItem stickerItem = new StickerItem();
		stickerItem.setStickerType(1);
		stickerItem.setSymbol(stickerImage.getImage_Path());

		try {
			StickerImageDatabase imageDatabase = StickerImageDatabase.getStickerImageDatabase();
			if (imageDatabase.addToRecent(stickerImage)) {
				if (!imageDatabase.isExistCategoryId(0)) {
					StickerCategory sc = new StickerCategory();
					sc.setsClId(0);
					sc.setsCtId(0);
					sc.setsctName("recent");
					sc.setDownloaded(true);
					imageDatabase.insertOrUpdateRingIdStickerList(sc);
					PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, StickerUtils.getOneDefaultStickerID());
				}
			}

		} catch (Exception e) {
		}
		listener.onClickMultimedia(1009, stickerItem);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		holder = new StickerViewHolder(inflater.inflate(R.layout.emoticons_item_sticker, parent, false));
		return holder;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
