/*
 * Fills a grid of local media thumbnails for picking, with a camera tile at position 0 that calls
 * PickerListener.openActivity. Each other cell shows the image or video in mediaItems at the same
 * index as its adapter position, and its check marks follow the path set in the shared
 * MediaSelection. Clicking a cell validates the file, toggles its path in that selection, updates
 * the image or video count and the order map, notifies the listener and rebinds every cell, which
 * recomputes the order numbers. setAdapterData must supply the items and the selection before any
 * cell is bound.
 */
package app.chat;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.photolab.CustomViews.SquareImageView;
import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.messenger.multimedia.MediaItem;
import com.lantazo.messenger.multimedia.MediaSelection;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Map;

public class MediaPickerAdapter extends RecyclerView.Adapter<ViewHolder> {

	private PickerListener listener;

	/**
	 * Entry 0 sits under the camera tile and is never bound as media.
	 */
	private ArrayList<MediaItem> mediaItems = new ArrayList<>();
	/**
	 * Shared with the caller of setAdapterData. Clicks change this object directly, so the caller
	 * reads the picks from it.
	 */
	private MediaSelection selection;
	/**
	 * Selects the first tile's camera icon and lets non-image items be picked as videos.
	 */
	private boolean videoMode;

	public MediaPickerAdapter(PickerListener listener, boolean videoMode) {
		this.listener = listener;
		this.videoMode = videoMode;
	}

	/**
	 * Binds one media cell. It renumbers the order map, shows check marks if the path is selected,
	 * loads the thumbnail by media type and installs a click listener that toggles the selection.
	 */
	private void bindMediaItem(final MediaItemHolder holder, int position) {
		final MediaItem item = mediaItems.get(position);
		final String path = item.getPath();

		ShareHelper.debugLog("PATH_TAG", "detailsImageView>>>filePath:" + path);

		// The image view's id is set to the adapter position.
		holder.imageView.setId(position);
		// Renumber the selection order of the paths that are still selected
		int inc = 1;
		// Keys still in the selected path set are numbered 1, 2, 3 in the map's iteration order,
		// which closes gaps left by removed paths. For example, a→1 and c→3 become a→1 and c→2
		// when a comes first. Keys no longer selected keep their old number.
		for (Map.Entry<String, Integer> entry : selection.getCountMap().entrySet()) {
			String key = entry.getKey();

			if (selection.getmSelectedImagePath().contains(key)) {
				selection.getCountMap().put(key, inc);
				inc++;
			}
		}

		if (selection.getmSelectedImagePath().contains(path)) {
			holder.checkView.setVisibility(View.VISIBLE);
			holder.checkText.setVisibility(View.VISIBLE);
			holder.checkText.setBackgroundResource(R.drawable.select_image_chat);
		} else {
			holder.checkView.setVisibility(View.GONE);
			holder.checkText.setVisibility(View.GONE);
		}

		// Glide and the video thumbnail helper both receive the path as a file URI.
		final String fileUri = "file:" + "//" + path;
		// media type 1 is an image, 3 is a video
		if (item.getMediaType() == 1) {
			holder.durationText.setVisibility(View.GONE);
			try {
				// Glide caches the source file on disk and cross-fades from a gray placeholder.
				DrawableTypeRequest<String> loadImageCreator = Glide.with(App.getContext()).load(fileUri);
				loadImageCreator.crossFade();
				loadImageCreator.placeholder(R.color.rng_gray_lite);
				loadImageCreator.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				loadImageCreator.into(holder.imageView);
			} catch (OutOfMemoryError | Exception ex) {
				// a failed thumbnail load is ignored
			}
		} else if (item.getMediaType() == 3) {
			holder.durationText.setVisibility(View.VISIBLE);
			holder.durationText.setText(item.getDuration());
			ChatUtils.setVideoThumbImage(fileUri, holder.imageView);
		}


		// Every path through this listener that does not return early ends in
		// notifyDataSetChanged, so all cells rebind and the order numbers are recomputed.
		View.OnClickListener detailsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getMediaType() == 1) {
					try {

						// This decode only checks that the image can be read. The bitmap is
						// recycled at once, and a null result stops the pick with a toast.
						Bitmap bitmap = ChatUtils.decodeFileChat(path, 160, true);
						if (bitmap == null) {
							Toast.makeText(App.getContext(), App.getContext().getString(R.string.image_preview_fail), Toast.LENGTH_SHORT).show();
							return;
						}
						bitmap.recycle();


						// Clicking an image that is already selected deselects it and removes its
						// count and its order entry.
						if (selection.getmSelectedImagePath().contains(path)) {
							holder.checkView.setVisibility(View.GONE);
							holder.checkText.setVisibility(View.GONE);
							selection.getmSelectedImagePath().remove(path);
							selection.setmImageCount(selection.getmImageCount() - 1);
							selection.getCountMap().remove(path);
						} else {

							holder.checkView.setVisibility(View.GONE);
							holder.checkText.setVisibility(View.GONE);

							// Selecting clears the path set and the order map first, so at most
							// one path is selected here, and mImageCount is reset to match. The
							// clear also stands when the limit check below refuses the pick.
							selection.getmSelectedImagePath().clear();
							selection.getCountMap().clear();
							selection.setmImageCount(0);

							if (selection.getmImageCount() + 1 > 10) {
								String total = String.format(App.getContext().getResources().getString(R.string.chat_image_pick_limit), 10);

								Toast tm = Toast.makeText(App.getContext(), total, Toast.LENGTH_LONG);
								tm.show();

								return;
							}
							holder.checkView.setVisibility(View.VISIBLE);
							holder.checkText.setVisibility(View.VISIBLE);

							holder.checkText.setBackgroundResource(R.drawable.select_image_chat);

							selection.getmSelectedImagePath().add(path);
							selection.setmImageCount(selection.getmImageCount() + 1);

							// After the reset above, the new image count, and therefore this order
							// entry, is 1.
							selection.getCountMap().put(path, selection.getmImageCount());
						}
						listener.OnNotify();
					} catch (OutOfMemoryError | Exception e) {
						// An OutOfMemoryError during the check decode or the selection is caught
						// along with exceptions and reported as a failed preview.
						e.printStackTrace();
						Toast.makeText(App.getContext(), App.getContext().getString(R.string.image_preview_fail), Toast.LENGTH_SHORT).show();
					}
				} else if (videoMode) {
					// Videos pass three checks in order, and each failure ends with a toast and no
					// rebind. The name must end in .mp4 or .MP4, the original size must not be
					// empty, and the size must be within GalleryUtility's limit. The 100 only
					// fills in the limit message.
					if (!path.endsWith(".mp4") && !path.endsWith(".MP4")) {
						Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.video_format_error), Toast.LENGTH_SHORT).show();
						return;
					} else if (GalleryUtility.isEmpty(item.getOriginalSize())) {
						Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.chat_video_size_empty), Toast.LENGTH_SHORT).show();
						return;
					} else if (GalleryUtility.isExceedLimit(item.getOriginalSize())) {
						String sizeLimit = String.format(App.getContext().getResources().getString(R.string.chat_video_size_limit), 100);
						Toast.makeText(App.getContext(), sizeLimit, Toast.LENGTH_LONG).show();
						return;
					} else {
						if (selection.getmSelectedImagePath().contains(path)) {
							holder.checkView.setVisibility(View.GONE);
							holder.checkText.setVisibility(View.GONE);
							selection.getmSelectedImagePath().remove(path);
							selection.setmVideoCount(selection.getmVideoCount() - 1);
							selection.getCountMap().remove(path);
						} else {
							holder.checkView.setVisibility(View.GONE);
							holder.checkText.setVisibility(View.GONE);
							selection.getmSelectedImagePath().clear();
							selection.getCountMap().clear();

							// The video count is not reset in this branch, unlike the image
							// branch, so the check compares mVideoCount plus this pick with 3.
							if (selection.getmVideoCount() + 1 > 3) {
								String total = String.format(App.getContext().getResources().getString(R.string.chat_video_pick_limit), 3);
								Toast tm = Toast.makeText(App.getContext(), total, Toast.LENGTH_LONG);
								tm.show();
								return;
							}
							holder.checkView.setVisibility(View.VISIBLE);
							holder.checkText.setVisibility(View.VISIBLE);
							selection.getmSelectedImagePath().add(path);
							selection.setmVideoCount(selection.getmVideoCount() + 1);
							selection.getCountMap().put(path, selection.getmImageCount());
						}
						listener.OnNotify();
					}
				}

				// Also reached when the item is neither an image nor a video picked in videoMode,
				// so such clicks only rebind.
				notifyDataSetChanged();
			}
		};
		holder.imageView.setOnClickListener(detailsListener);
	}

	@Override
	public int getItemCount() {
		return mediaItems.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Position 0 has type 0, the camera tile, and every other position has type 1, as set in
		// getItemViewType.
		switch (viewHolder.getItemViewType()) {
			case 0:
				final AddTileHolder holder = (AddTileHolder) viewHolder;
				if (videoMode) {
					holder.imageView.setImageResource(R.drawable.ic_camera_chat);
				} else {
					holder.imageView.setImageResource(R.drawable.ic_camera_popup);
				}
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.openActivity();
					}
				});
				break;
			case 1:
				MediaItemHolder mediaHolder = (MediaItemHolder) viewHolder;

				// The check views and the duration are first shown here. bindMediaItem then sets
				// them from the selection and the media type.
				mediaHolder.checkText.setVisibility(View.VISIBLE);
				mediaHolder.checkView.setVisibility(View.VISIBLE);

				if (videoMode) {
					mediaHolder.durationText.setVisibility(View.VISIBLE);
				} else {
					mediaHolder.durationText.setVisibility(View.GONE);
				}
				bindMediaItem(mediaHolder, position);
				break;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				return new AddTileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.squre_one_imageview, parent, false));
			case 1:
				return new MediaItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_image_item, parent, false));
		}

		// Only reached for a view type other than 0 or 1, which getItemViewType never returns.
		return null;
	}

	/**
	 * Replaces the list and the selection by reference without notifying the adapter, so the
	 * caller must trigger the redraw.
	 */
	public void setAdapterData(ArrayList<MediaItem> mediaItems, MediaSelection selection) {
		this.mediaItems = mediaItems;
		this.selection = selection;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	private static class MediaItemHolder extends ViewHolder {
		public final SquareImageView imageView;
		private final View checkView;
		private final TextView checkText;
		private final TextView durationText;

		MediaItemHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.imageView1);
			checkView = itemView.findViewById(R.id.checkView);
			checkText = itemView.findViewById(R.id.checkTv);
			durationText = itemView.findViewById(R.id.duration_txt);
		}
	}

	private static class AddTileHolder extends ViewHolder {
		public final SquareImageView imageView;

		AddTileHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.imageView1);
		}
	}

	/**
	 * OnNotify runs after each selection change made by a click, and openActivity runs when the
	 * camera tile is tapped.
	 */
	public interface PickerListener {
		void OnNotify();
		public void openActivity();
	}
}
