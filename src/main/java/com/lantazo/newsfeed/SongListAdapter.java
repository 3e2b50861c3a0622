/*
 * Lists songs in a RecyclerView for choosing which to upload, tracking choices as a set of URL
 * strings. The constructor seeds that set from the main URLs of songs already chosen, and each
 * bind checks a row's box when its stream URL is in the set. Tapping a local song toggles it, up
 * to MyAudioAlbumActivity.maxSelectCount, and informs the SongSelectListener; tapping a non-local
 * song opens it in RingExoPlayerActivity instead.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {

	private String logTag = SongListAdapter.class.getSimpleName();
	private List<MediaDTO> songs;

	public interface SongSelectListener {
		void onItemSelect(View view, int position);
	}

	public class SongViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		ImageView iconView;
		CheckBox checkBox;
		ImageView playButton;
		TextView durationView;


		public SongViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.songTitle);
			checkBox = (CheckBox) itemView.findViewById(R.id.song_picker_select_cb);
			checkBox.setClickable(false);
			iconView = (ImageView) itemView.findViewById(R.id.music_icon);
			playButton = (ImageView) itemView.findViewById(R.id.audioPlayButton);
			durationView = (TextView) itemView.findViewById(R.id.txt_view_duration);

			playButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Starts the player with a one-song list built from the holder's current
					// layout position.
					MediaDTO mediaDTO = songs.get(getLayoutPosition());
					ArrayList<MediaDTO> mediaDTOArrayList = new ArrayList<>();
					mediaDTOArrayList.add(mediaDTO);
					// The constructor's context must be an Activity, or this cast throws
					// ClassCastException.
					RingExoPlayerActivity.startPlayer(4, (Activity) context,
							ownerId, "", mediaDTOArrayList,
							0, 0, 0, mediaDTO.getMediaPrivacy(), new UserRoleDto(), "");

				}
			});
		}
	}

	private Context context;
	private SongSelectListener selectListener;
	private HashMap<String, UploadingAudioItem> existingSongs;
	/**
	 * Matching is by exact string, so the same song under a different URL counts as a separate
	 * entry.
	 */
	private HashSet<String> selectedUrls = new HashSet<String>();
	private long ownerId;

	public SongListAdapter(Context c, long ownerId, List<MediaDTO> songs,
			HashMap<String, UploadingAudioItem> selectedSongUrl, SongSelectListener listener) {
		this.context = c;
		// A synchronized view backed by the caller's list, not a copy.
		this.songs = Collections.synchronizedList(songs);
		this.existingSongs = selectedSongUrl;
		this.selectListener = listener;
		this.ownerId = ownerId;

		if (this.selectedUrls == null) {
			this.selectedUrls = new HashSet<>();
		}

		// existingSongs must be non-null, and each value is cast to UploadingMedia, so any value
		// of another type throws ClassCastException.
		Iterator<UploadingAudioItem> iterator = existingSongs.values().iterator();
		while (iterator.hasNext()) {
			UploadingMedia uploadingMedia = (UploadingMedia) iterator.next();
			if (!selectedUrls.contains(uploadingMedia.getMainUrl())) {
				selectedUrls.add(uploadingMedia.getMainUrl());
			}
		}
	}

	@Override public int getItemCount() {
		return songs.size();
	}

	@Override public void onBindViewHolder(SongViewHolder holder, final int position) {
		holder.titleView.setText(songs.get(position).getTitle());
		MediaDTO song = songs.get(position);

		MediaHelper.loadImage("file://" + song.getThumbImageUrl(), holder.iconView, "audio");

		holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setTag(position);
		// Clears the state left by a recycled row before the lookup below sets the real value.
		holder.checkBox.setChecked(false);
		holder.durationView.setVisibility(View.VISIBLE);
		holder.durationView.setText("" + DateUtils.getShowableDurationString(song.getDuration()));
		holder.playButton.setVisibility(View.GONE);

		// Rows are looked up by stream URL while the constructor seeded main URLs, so a seeded
		// song shows checked only where both URLs are equal.
		if (selectedUrls.contains(song.getStreamUrl())) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Uses the position captured when the row was bound, not the holder's current
				// position.
				MediaDTO mediaDTO = songs.get(position);

				ShareHelper.debugLog(logTag, "Click...." + mediaDTO.isLocal());
				// Non-local songs open the player; local songs toggle their selection.
				if (!mediaDTO.isLocal()) {
					ArrayList<MediaDTO> mediaDTOArrayList = new ArrayList<>();
					mediaDTOArrayList.add(mediaDTO);
					RingExoPlayerActivity.startPlayer(3, (Activity) context,
							ownerId, "", mediaDTOArrayList,
							0, 0, 0, mediaDTO.getMediaPrivacy(), new UserRoleDto(), "");
				} else {
					handleLocalSongClick(holder.checkBox, view, position);
				}
			}
		});
	}

	@Override public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.song_list, viewGroup, false);
		return new SongViewHolder(itemView);
	}

	/**
	 * Returns true when the set changed. With maxSelectCount at 5 and five URLs held, a new URL is
	 * refused with a toast and false, while tapping one of the five removes it and returns true.
	 */
	private boolean toggleSelection(String resourceUrl, CheckBox cb) {
		if (selectedUrls == null) {
			selectedUrls = new HashSet<>();
		}

		if (selectedUrls.contains(resourceUrl)) {
			cb.setChecked(false);
			selectedUrls.remove(resourceUrl);
			return true;
		} else if (selectedUrls.size() < MyAudioAlbumActivity.maxSelectCount) {
			cb.setChecked(true);
			selectedUrls.add(resourceUrl);
			return true;
		} else {
			Toast.makeText(context.getApplicationContext(),
					"You can not upload more than " + MyAudioAlbumActivity.maxSelectCount + " songs",
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void handleLocalSongClick(CheckBox cb, final View view, final int position) {
		ShareHelper.debugLog("SOngListAdapter", "  " + cb.isChecked() + " " + selectedUrls.size());
		// The listener is called only when the set actually changed, so refused additions produce
		// no callback.
		if (toggleSelection(songs.get(position).getStreamUrl(), cb)) {
			selectListener.onItemSelect(view, position);
		}
	}
}
