/*
 * Shows either a list of video albums or a grid of one album's videos. Which one is shown depends
 * on viewMode, which setAdapterData sets from whether an album list is passed. Album cells hand
 * their position to the OnDirectoryClickListener. Video cells toggle a path in the shared
 * MediaSelection, which holds the selected paths, a running video count and a path-to-number map
 * whose numbers appear on checked cells. A toggle is accepted only after extension, size and limit
 * checks, and then a registry event is sent.
 */
package com.lantazo.messenger.multimedia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.photolab.CustomViews.SquareImageView;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Map;

import app.chat.ChatUtils;
import app.chat.listener.ActivityListenerRegistry;

public class VideoGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<VideoItem> videoItems = new ArrayList<>();

	private ArrayList<MediaBucket> albums = new ArrayList<>();

	private OnDirectoryClickListener directoryListener;

	private MediaSelection selection;

	// 1 = album list, anything else = videos of one album
	private int viewMode;

    /**
     * Upper bound on selected videos, checked before each add; it stays 0 until setAdapterData
     * runs, so every add is refused before then because 0 + 1 > 0.
     */
    private int maxSelectable;

	public VideoGalleryAdapter(OnDirectoryClickListener directoryListener, MediaSelection selection) {
		this.directoryListener = directoryListener;
		this.selection = selection;
	}

	/**
	 * Binds one video cell: renumbers the selection, shows or hides the badge, fills duration and
	 * size, loads the thumbnail and installs the toggle listener.
	 */
	private void bindVideoItem(final VideoItemViewHolder holder, final int position) {
		final VideoItem  videoItem = videoItems.get(position);
		final String path = videoItem.getPath();
		holder.thumbnail.setId(position);
        // renumber the selection order of the still selected paths
        int index = 1;
        // Walks the map in its own iteration order and gives consecutive numbers from 1 to entries
        // whose path is still selected; e.g. entries a, b, c with b no longer selected give a=1
        // and c=2, while b keeps its old value.
        for(Map.Entry<String, Integer> entry : selection.getCountMap().entrySet()) {
            String s = entry.getKey();
            if(selection.getmSelectedImagePath().contains(s)) {
                selection.getCountMap().put(s, index);
                index++;
            }
        }
        // The number shown is the one just assigned above, so a cell's badge follows the
        // renumbering on each bind.
        if(selection.getmSelectedImagePath().contains(path)){
			holder.checkView.setVisibility(View.VISIBLE);
			holder.checkText.setVisibility(View.VISIBLE);
            holder.checkText.setText("" + selection.getCountMap().get(path));
        } else{
			holder.checkView.setVisibility(View.GONE);
			holder.checkText.setVisibility(View.GONE);

        }
		final String thumbUri = "file://" + path;
		String duration = videoItem.getDuration();
		String sizeText = videoItem.getSize();

		final long originalSize = videoItem.getOriginalSize();
		holder.durationView.setText(duration);
		holder.sizeView.setText(sizeText);
		try {
			ChatUtils.setVideoThumbImage(thumbUri, holder.thumbnail);
		}catch (OutOfMemoryError ome){}
		catch (Exception e){}
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only paths ending in .mp4 or .MP4 can be toggled; a mixed-case ending such as
				// .Mp4 gets the format error toast.
				if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
					// Size checks run before the selection is touched, so an empty or oversized
					// video is never added.
					if (GalleryUtility.isEmpty(originalSize)) {
						Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.chat_video_size_empty), Toast.LENGTH_SHORT).show();
						return;
					} else if (GalleryUtility.isExceedLimit(originalSize)) {
						Toast.makeText(App.getContext(), String.format(App.getContext().getResources().getString(R.string.chat_video_size_limit), 100), Toast.LENGTH_LONG).show();
						return;
					}
					// Deselecting undoes all three records of the path, list entry, count and
					// number entry, so they stay in step.
					if(selection.getmSelectedImagePath().contains(path)){
						holder.checkView.setVisibility(View.GONE);
						holder.checkText.setVisibility(View.GONE);
						selection.getmSelectedImagePath().remove(path);
						int x = selection.getmVideoCount();
						selection.setmVideoCount(x-1);
						selection.getCountMap().remove(path);
					} else{
						int imageCount = selection.getmVideoCount();
						// Worked case: with maxSelectable 3 and three videos selected, 3 + 1 > 3,
						// so the tap only shows the limit toast.
						if (imageCount + 1 > maxSelectable) {
							Toast.makeText(App.getContext(), String.format(App.getContext().getResources().getString(R.string.chat_video_pick_limit), maxSelectable), Toast.LENGTH_LONG).show();
							return;
						} else {
							holder.checkView.setVisibility(View.VISIBLE);
							holder.checkText.setVisibility(View.VISIBLE);
							selection.getmSelectedImagePath().add(path);
							int x = selection.getmVideoCount();
							selection.setmVideoCount(x+1);
							selection.getCountMap().put(path, selection.getmImageCount());
						}
					}
					// Sent after every accepted toggle, with code 1026 and no payload; rejected
					// taps return before reaching it.
					ActivityListenerRegistry.getInstence().notifyActivity(1026,null);
				} else {
					Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.video_format_error), Toast.LENGTH_SHORT).show();
				}
			}
		};
		holder.thumbnail.setOnClickListener(clickListener);
	}

	@Override
	public int getItemCount() {
		// viewMode 1 counts albums; any other value, including the initial 0, counts videos.
		switch (viewMode) {
			case 1:
				return albums.size();
			default:
				return videoItems.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// All positions in one mode share a type, 1 for album cells and 2 for video cells,
		// matching the cases in onCreateViewHolder.
		switch (viewMode) {
			case 1:
				return 1;
			default:
				return 2;
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		switch (holder.getItemViewType()) {
			case 2: {
				bindVideoItem((VideoItemViewHolder) holder, position);
			}
			break;
			case 1: {
				AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
				MediaBucket oneAlbum = albums.get(position);
				String albumImage = oneAlbum.getData();
				String albumName = oneAlbum.getBucketName();

				// Album names longer than 15 characters are cut to their first 15; a 20-character
				// name loses its last 5.
				if (albumName.length() > 15) {
					albumName = albumName.substring(0, 15);
				}
				albumViewHolder.albumName.setText(albumName);
				albumViewHolder.countView.setText(" (" + oneAlbum.getTotalCount() + ")");
				try {
					ChatUtils.setVideoThumbImage(albumImage, albumViewHolder.albumImage);
				}catch (OutOfMemoryError ome){}
				catch (Exception e){}
				albumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bind-time position is handed to the listener, which picks the album
						// by that index.
						directoryListener.OnDirectoryClick(position);
					}
				});

			}
			break;
			default:
				break;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case 2:
				View photoView = inflater.inflate(R.layout.gallery_video_item, parent, false);
				viewHolder = new VideoItemViewHolder(photoView);
				break;
			case 1:
				View albumView = inflater.inflate(R.layout.photo_album_list_adapter, parent, false);
				viewHolder = new AlbumViewHolder(albumView);
				break;
			default:
				break;
		}
		return viewHolder;
	}

	public void setAdapterData(ArrayList<MediaBucket> albumList, ArrayList<VideoItem> videoList,int maxSelectable) {
		albums = albumList;
		videoItems = videoList;
		this.maxSelectable = maxSelectable;
        // A null album list means video mode (2); any non-null list, even an empty one, means
        // album mode (1). Callers still need notifyDataSetChanged afterward.
        if (albumList == null) {
            viewMode = 2;
        } else {
            viewMode = 1;
        }
	}

	public static class AlbumViewHolder extends RecyclerView.ViewHolder {
		public final TextView albumName;
		public final TextView countView;
		public final SquareImageView albumImage;

		public AlbumViewHolder(View itemView) {
			super(itemView);
			albumName = (TextView) itemView.findViewById(R.id.album_name);
			countView = (TextView) itemView.findViewById(R.id.count);
			albumImage = (SquareImageView) itemView.findViewById(R.id.album_image_view);
		}
	}

	public static class VideoItemViewHolder extends RecyclerView.ViewHolder {
		public final SquareImageView thumbnail;
		public final TextView durationView;
		public final TextView sizeView;
		private final View checkView;
		private final TextView checkText;

		public VideoItemViewHolder(View itemView) {
			super(itemView);
			thumbnail = (SquareImageView) itemView.findViewById(R.id.imageView1);
			durationView = (TextView) itemView.findViewById(R.id.duration);
			sizeView = (TextView) itemView.findViewById(R.id.size);
			checkText = (TextView) itemView.findViewById(R.id.checkTv);
			checkView = itemView.findViewById(R.id.checkView);
		}
	}
}
