/*
 * Shows a grid with a record tile at adapter position 0 followed by video thumbnails, and lets the
 * user pick videos within a count limit and a total-size limit. The selection map comes from the
 * activity through the constructor and is changed here, keyed by video ID with the main URL as
 * value. A tap on the record tile opens the recorder activity with request code 1120 when the
 * limits allow. A tap on a video toggles it in the map and shows or hides the activity's done
 * text. When the limit is 1, picking a new video replaces the current selection.
 */
package com.lantazo.newsfeed.videoupload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.Recorder.RingVideoRecorderActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class VideoUploadAdapter extends RecyclerView.Adapter<VideoUploadAdapter.VideoViewHolder> {

	/**
	 * Static, so every adapter instance shares it; it is compared with the sum of getVideoSize()
	 * over the selected items.
	 */
	public static int maxVideoSize = 1000;

	private VideoUploadActivity activity;

	private List<UploadingVideoDto> videoItems;
	private int maxVideoCount = 5;
	private LinkedHashMap<Integer, String> selectedVideos = new LinkedHashMap<>();

	private boolean singleVideoMode = false;

	public VideoUploadAdapter(VideoUploadActivity activity, Map<Integer, String> selectedVideos) {
		this.activity = activity;
		this.videoItems = new ArrayList<>();
		// The cast needs the caller to pass a LinkedHashMap (or null), otherwise it throws
		// ClassCastException; the map is the caller's object, so both sides see the same
		// selection.
		this.selectedVideos = (LinkedHashMap<Integer, String>) selectedVideos;
	}

	private int getSelectedCount() {
		if (selectedVideos == null || selectedVideos.isEmpty()) return 0;
		return selectedVideos.size();
	}

	/**
	 * Only loaded items whose IDs are keys in the selection are counted; a selected ID with no
	 * loaded item adds nothing. Example: selected items of size 300 and 400 give 700.
	 */
	private int getTotalSelectedSize() {
		int videoSize = 0;
		if (!videoItems.isEmpty()) {
			for (int index = 0; index < videoItems.size(); index++) {
				if (selectedVideos.containsKey(videoItems.get(index).getVideoID())) {
					videoSize += videoItems.get(index).getVideoSize();
					ShareHelper.errorLog("VideoAdapter", "videoSize " + videoSize);
				}
			}
		}
		return videoSize;
	}

	/**
	 * The full request takes a second request for the same path as its thumbnail, so Glide can
	 * show that result while the main load runs.
	 */
	private void loadThumbnail(Context context, String path, ImageView imageView) {

		DrawableTypeRequest<String> thumbnailRequest = Glide
				.with(context)
				.load(path);

		DrawableRequestBuilder imageRequest = Glide
				.with(context).load(path);
		imageRequest.thumbnail(thumbnailRequest);
		imageRequest.into(imageView);
	}

	private void updateSelectionView() {
		if (selectedVideos.size() > 0) {
			activity.doneText.setVisibility(View.VISIBLE);
		} else {
			activity.doneText.setVisibility(View.GONE);
		}
	}

	public void addItem(UploadingVideoDto videoItem) {
		videoItems.add(videoItem);
		// Adapter positions are shifted by one for the record tile, so the new last item sits at
		// position size(): with 3 items it is index 2, which is position 3.
		notifyItemInserted(videoItems.size());
	}

	public void addItemAtFirst(UploadingVideoDto videoItem) {
		videoItems.add(0, videoItem);

		// List index 0 is adapter position 1, just after the record tile; in single-video mode
		// every row is rebound instead.
		if(singleVideoMode){
			notifyDataSetChanged();
		}else{
			notifyItemInserted(1);
		}

	}

	@Override
	public int getItemCount() {
		// The extra row is the record tile, so the count is 1 even with no videos.
		return videoItems.size() + 1;
	}

	public List<UploadingVideoDto> getUploadVideoItemDatas() {
		return videoItems;
	}

	public void notifyAfterLoadVideo(LinkedHashMap<String, UploadingVideoDto> videoItems) {
		// A null or empty map returns before notifying; otherwise the values are appended in the
		// map's iteration order.
		if (videoItems == null || videoItems.size() == 0) return;
		this.videoItems.addAll(videoItems.values());
		notifyDataSetChanged();
	}

	public void setMaxVideoLimit(int videoCount) {
		maxVideoCount = videoCount;
		// Only a limit of 1 turns on single-video mode; any other value leaves the flag as it was.
		if (maxVideoCount == 1){
			singleVideoMode = true;
		}
	}

	@Override
	public void onBindViewHolder(final VideoViewHolder holder, int position) {

	    switch (holder.getItemViewType()) {
            case 1:
                holder.iconView.setImageResource(R.drawable.audio_add);
                holder.iconView.setScaleType(ImageView.ScaleType.CENTER);
                holder.holderView.setBackgroundColor(activity.getResources().getColor(R.color.rng_white));
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

						// In single-video mode the recorder opens regardless of the selection;
						// otherwise the count is checked first, then the size, and a total equal
						// to the maximum still passes.
						if (singleVideoMode) {
							activity.startActivityForResult(new Intent(activity, RingVideoRecorderActivity.class), 1120);
						}else{
							if (getSelectedCount() >= maxVideoCount) {
								Toast.makeText(activity, activity.getString(R.string.video_upload_count, maxVideoCount), Toast.LENGTH_SHORT).show();
								return;
							}else {
								if (getTotalSelectedSize() > maxVideoSize) {
									Toast.makeText(activity, R.string.video_upload_size, Toast.LENGTH_SHORT).show();
									return;
								}else {
									activity.startActivityForResult(new Intent(activity, RingVideoRecorderActivity.class), 1120);
								}
							}
						}

                    }
                });
                break;
            case 2:
                // Subtracting 1 skips the record tile at position 0.
                final UploadingVideoDto item = videoItems.get(position - 1);
                holder.durationView.setVisibility(View.VISIBLE);
                // The 1000L factor makes the product a long, so a large duration cannot overflow
                // int.
                holder.durationView.setText("" + DateUtils.getDuration(item.getDuration() * 1000L));
                String imagePath = "file://" + item.getMainUrl();
                if (imagePath != null)
					loadThumbnail(activity, imagePath, holder.iconView);
                // Holders are recycled, so the check mark is set on every bind, not only when it
                // should be shown.
                if (selectedVideos.containsKey(item.getVideoID())) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (selectedVideos.containsKey(item.getVideoID())) {
                            holder.checkView.setVisibility(View.INVISIBLE);
                            selectedVideos.remove(item.getVideoID());
                            updateSelectionView();
                        } else {

                            // The size limit counts the items whose IDs are keys in selectedVideos,
                            // plus the tapped item's size.
                            if ((getTotalSelectedSize() + (item.getVideoSize())) <= maxVideoSize && selectedVideos.size() < maxVideoCount) {
                                holder.checkView.setVisibility(View.VISIBLE);
                                if (!selectedVideos.containsKey(item.getVideoID())) {
                                    selectedVideos.put(item.getVideoID(), item.getMainUrl());
                                }
                                updateSelectionView();
                            } else {
                                updateSelectionView();
                                // In single-video mode only the tapped item's size matters,
                                // because it would replace the selection. Example: with a maximum
                                // of 1000, 700 selected and a tap on 400, 1100 is over the limit
                                // and the toast shows.
                                if ((singleVideoMode ? item.getVideoSize() : getTotalSelectedSize() + (item.getVideoSize())) > maxVideoSize) {
                                    Toast.makeText(activity, R.string.video_upload_size, Toast.LENGTH_SHORT).show();
                                }
								if (singleVideoMode) {
									// The count limit of 1 is already met here, so a video that
									// fits replaces the old selection; notifyDataSetChanged
									// rebinds every row so the old tile loses its check mark.
									if (item.getVideoSize() <= maxVideoSize) {
										selectedVideos.clear();
										selectedVideos.put(item.getVideoID(), item.getMainUrl());
										holder.checkView.setVisibility(View.VISIBLE);
										updateSelectionView();
										notifyDataSetChanged();
									}
								}else if (getSelectedCount() >= maxVideoCount) {
                                    Toast.makeText(activity, activity.getString(R.string.video_upload_count, maxVideoCount), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent is what the InflateParams suppression covers; the root's
		// layout params from the XML are not applied.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_grid_item_layout, null);
		return new VideoViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the record button, the videos follow it.
		return position == 0 ? 1 : 2;
	}

	public static class VideoViewHolder extends RecyclerView.ViewHolder {

		public ImageView iconView;
		public TextView durationView;
		private FrameLayout checkView;
		private RelativeLayout holderView;

		public VideoViewHolder(View itemView) {
			super(itemView);

			iconView = (ImageView) itemView.findViewById(R.id.audio_item_icon);
			// FIT_XY is the default for video thumbnails; binding the record tile switches its
			// holder to CENTER.
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			durationView = (TextView) itemView.findViewById(R.id.txt_media_duration);
			checkView = (FrameLayout) itemView.findViewById(R.id.checkView);
			holderView = (RelativeLayout) itemView.findViewById(R.id.grid_item_holder);
		}
	}
}
