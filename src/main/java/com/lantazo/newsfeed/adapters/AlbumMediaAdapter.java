/*
 * Shows an album's media as a row of fixed-size thumbnails, taking its data from the album detail
 * held by a HomeFeed. Item count and view type both compare the loaded list with the feed's total
 * media count to decide whether a trailing loader slot exists. onCreateViewHolder styles each
 * holder once by view type, and onBindViewHolder loads the thumbnail with Glide and sets a click
 * that opens either the player or the full image screen. Item size and padding are fixed in the
 * constructor from the album's media type at that time, so setAlbumDetailWithNotify swaps data
 * without resizing items.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.NewsPortalFullImageActivity;
import com.lantazo.newsfeed.helper.AlbumDTO2;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

// Media type 3 holds images (image list), types 1 and 2 hold media items (media DTO list).
// View type 5 is an extra trailing loader item shown while more media remain.
public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.MediaViewHolder> {

	private LayoutInflater inflater = null;
	private Activity activity = null;
	private AlbumDTO2 albumDetail = null;
	private HomeFeed homeFeed = null;
	private int itemWidth = 0, itemHeight = 0, itemPadding = 0;
	private UserRoleDto userRole = null;

	public AlbumMediaAdapter(HomeFeed homeFeed, Activity activity, UserRoleDto userRole) {
		this.activity = activity;
		this.homeFeed = homeFeed;
		this.userRole = userRole;
		albumDetail = homeFeed.getAlbumDetail();
		inflater = activity.getLayoutInflater();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Each item spans the screen width minus 20 dp, so about one item fills the row at a time.
		itemWidth = width - AppUtils.dpToPx(20);

		if (albumDetail.getMediaType() == 3) {
			// Image albums keep a fixed height-to-width ratio; an item 1000 px wide gets
			// (int)(1000 * 0.737864f) = 737 px of height.
			itemHeight = (int) (itemWidth * 0.737864f);
			itemPadding = AppUtils.dpToPx(5);
		} else {
			itemHeight = AppUtils.dpToPx(200);
			itemPadding = AppUtils.dpToPx(10);
		}
	}

	public HomeFeed getHomeFeed() {
		return homeFeed;
	}

	@Override
	public int getItemCount() {
		if (albumDetail != null) {
			if (albumDetail.getMediaType() == 3 && albumDetail.getImageList() != null) {
				// With 10 images loaded and a total of 25, the count is 11, and position 10
				// becomes the loader slot.
				if (albumDetail.getImageList().size() < homeFeed.getTotalMediaCount()) {
					return albumDetail.getImageList().size() + 1;
				} else {
					return albumDetail.getImageList().size();
				}
			} else if ((albumDetail.getMediaType() == 1 || albumDetail.getMediaType() == 2) && albumDetail.getMediaDTOs() != null) {
				if (albumDetail.getMediaDTOs().size() < homeFeed.getTotalMediaCount()) {
					return albumDetail.getMediaDTOs().size() + 1;
				} else {
					return albumDetail.getMediaDTOs().size();
				}
			}
		}
		// A null album, a null list or any other media type yields an empty list.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (albumDetail.getMediaType() == 3 && albumDetail.getImageList() != null) {
			int len = albumDetail.getImageList().size();
			if (len < homeFeed.getTotalMediaCount() && position == len) {
				return 5;
			}
		} else if ((albumDetail.getMediaType() == 1 || albumDetail.getMediaType() == 2) && albumDetail.getMediaDTOs() != null) {
			int len = albumDetail.getMediaDTOs().size();
			if (len < homeFeed.getTotalMediaCount() && position == len)
				return 5;
		}
		// For real items the view type equals the album's media type, which is how
		// onBindViewHolder picks the list to read.
		return albumDetail.getMediaType();
	}

	public void setAlbumDetailWithNotify(AlbumDTO2 albumDTO2) {
		this.albumDetail = albumDTO2;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(MediaViewHolder holder, int position) {
		// Type 5 has no case here, so the loader holder keeps only the styling it got at creation.
		int viewType = holder.getItemViewType();
		switch (viewType) {
			case 1:
			case 2:
				MediaDTO media = albumDetail.getMediaDTOs().get(position);
				DrawableRequestBuilder mediaRequestBuilder = Glide.with(activity).load(media.getThumbImageUrl());
				mediaRequestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
				mediaRequestBuilder.into(holder.thumbView);
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked position is handed to the player, so it must index the same
						// media DTO list used for the thumbnail.
						RingExoPlayerActivity.startPlayer(5, activity, homeFeed, position, userRole);
					}
				});
				break;
			case 3:
				ImageDto item = albumDetail.getImageList().get(position);
				String imageUrl = item.getImageThumbUrl();
				DrawableRequestBuilder imageRequestBuilder = Glide.with(activity).load(imageUrl);
				imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
				imageRequestBuilder.into(holder.thumbView);
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole image list goes to the full image screen along with the index,
						// so the user starts on the tapped image.
						NewsPortalFullImageActivity.startActivity(activity, albumDetail.getImageList(), position);
					}
				});
				break;
		}

	}

	@Override
	public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// All view types share one layout, and only the size, padding and visibility set below
		// tell them apart.
		View view = inflater.inflate(R.layout.single_video_view_for_hsv, parent, false);
		MediaViewHolder holder = new MediaViewHolder(view);
		holder.container.getLayoutParams().width = itemWidth;
		holder.container.getLayoutParams().height = itemHeight;

		switch (viewType) {
			case 1:
			case 2:
				holder.container.setPadding(itemPadding, 0, itemPadding, 0);
				break;
			case 3:
				// Image items hide the play icon and pad only on the right, unlike media items,
				// which pad both sides.
				holder.playIcon.setVisibility(View.GONE);
				holder.thumbView.setBackgroundResource(R.drawable.feed_image_border);
				holder.container.setPadding(0, 0, itemPadding, 0);
				break;
			case 5:
				holder.playIcon.setVisibility(View.GONE);
				holder.thumbView.setBackgroundColor(AppUtils.getColor(activity, R.color.white));
				// The loader reuses the thumbnail layout, with a white background and a visible
				// progress bar.
				holder.progressBar.setVisibility(View.VISIBLE);
				break;
		}

		return holder;
	}

	/**
	 * Looks up the container, thumbnail, play icon and progress bar once, so binding does not
	 * search the view tree again.
	 */
	protected static class MediaViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout container = null;
		ImageView thumbView = null, playIcon = null;
		ProgressBar progressBar = null;

		public MediaViewHolder(View itemView) {
			super(itemView);

			container = itemView.findViewById(R.id.single_video_hsv_mainRL);
			thumbView = itemView.findViewById(R.id.single_video_hsv_thumbIV);
			playIcon = itemView.findViewById(R.id.single_video_hsv_playIV);
			progressBar = itemView.findViewById(R.id.single_video_hsv_PB);
		}
	}
}
