/*
 * Backs a grid of audio clips that comes after one leading action cell, so adapter position 0 is
 * that cell and position n shows mediaList item n-1. Selection is a set of stream URLs that
 * onBindViewHolder reads to show or hide each cell's check mark. Tapping an unselected clip
 * replaces the set with that clip's URL, and tapping it again empties the set. The same rule is
 * applied by notifySelection for callers outside the grid.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.MyAudioListActivity;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.ringagent.R;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.MediaHelper;

import app.chat.AudioFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CommentSongListAdapter extends RecyclerView.Adapter<CommentSongListAdapter.AudioItemViewHolder> {

	// First cell opens the audio picker / recorder, the rest are audio files
	private static final int ITEM_TYPE_SELECTION = 1;
	private static final int ITEM_TYPE_AUDIO = 2;

	private Activity mContext;
	private List<MediaDTO> mediaList;
	private HashMap<String, UploadingAudioItem> mediaMap;
	private ItemSelectListener itemSelectListener;
	/**
	 * Seeded from each upload item's main URL, but matched against MediaDTO stream URLs during
	 * binding, so it can hold more than one entry until the first toggle.
	 */
	private HashSet<String> selectedUrls = new HashSet<>();
	
	public CommentSongListAdapter(Activity context, List<MediaDTO> mediaList, HashMap<String, UploadingAudioItem> mediaMap,
			ItemSelectListener itemSelectListener) {
		mContext = context;
		ShareHelper.debugLog("BOTTOM_PANEL", "CommentSongListAdapter>>>>mContext:"+mContext+":itemSelectListener:"+itemSelectListener);
		// The synchronized wrapper is a view over the caller's list, so later changes to that list
		// show up here without a new setAdapterData call.
		this.mediaList = Collections.synchronizedList(mediaList);
		this.mediaMap = mediaMap;
		this.itemSelectListener = itemSelectListener;
		if(selectedUrls==null){
			selectedUrls = new HashSet<>();
		}
		for (UploadingAudioItem s : this.mediaMap.values()) {
			if(!selectedUrls.contains(s.getMainUrl())){
				selectedUrls.add(s.getMainUrl());
			}			
		}
	}
	
	/**
	 * Takes a data index, not an adapter position. Deselecting only hides this cell's check, but
	 * selecting calls notifyDataSetChanged so the cell that was checked before is rebound and
	 * hidden.
	 */
	private void toggleSelection(final FrameLayout checkView, View view, int position){
		MediaDTO media = mediaList.get(position);
		if(selectedUrls==null){
			selectedUrls = new HashSet<>();
		}
		if(selectedUrls.contains(media.getStreamUrl())){
			checkView.setVisibility(View.GONE);
			selectedUrls.remove(media.getStreamUrl());
			itemSelectListener.onItemSelect(view, position, false);
		}else{
			selectedUrls.clear();
			selectedUrls.add(media.getStreamUrl());
			checkView.setVisibility(View.VISIBLE);
			itemSelectListener.onItemSelect(view, position, true);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		// The extra one counts the action cell, so a null list still shows that single cell.
		return mediaList != null ? mediaList.size() + 1 : 1;
	}

	/**
	 * Follows the same replace-or-clear rule as toggleSelection but fires no listener callback,
	 * and always rebinds every cell.
	 */
	public void notifySelection(String key) {
		if(selectedUrls==null){
			selectedUrls = new HashSet<>();
		}
		if(selectedUrls.contains(key)){
			selectedUrls.remove(key);
		}else{
			selectedUrls.clear();
			selectedUrls.add(key);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the adapter, so check marks already on screen stay visible until their cells
	 * are rebound.
	 */
	public void resetSelectedView() {
		selectedUrls.clear();
	}

	/**
	 * Also does not notify, so the caller must refresh the adapter after swapping data.
	 */
	public void setAdapterData(List<MediaDTO> mediaList) {
		this.mediaList = Collections.synchronizedList(mediaList);
	}

	@Override
	public void onBindViewHolder(final AudioItemViewHolder holder, final int position) {
		switch (holder.getItemViewType()) {
		case ITEM_TYPE_SELECTION: {
			holder.icon.setImageResource(R.drawable.quick_add_music);
			holder.icon.setScaleType(ImageView.ScaleType.CENTER);
			holder.itemHolder.setBackgroundColor(mContext.getResources().getColor(R.color.rng_white));
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(selectedUrls!=null){
						selectedUrls.clear();
					}
					// An AudioFragment listener is sent position -100 with select false. Any other
					// listener makes the activity finish, returning its own intent with the record
					// flag set.
					if(itemSelectListener instanceof AudioFragment){
						itemSelectListener.onItemSelect(view, -100, false);
					}else{
						Intent in = mContext.getIntent();
						in.putExtra(MyAudioListActivity.IS_RECORD_KEY, true);
						mContext.setResult(Activity.RESULT_OK, in);
						mContext.finish();
					}
				}
			});
			break;
		}
		case ITEM_TYPE_AUDIO:
			// Shifts past the action cell. For example, adapter position 3 reads mediaList index
			// 2.
			MediaDTO mediaDTO = mediaList.get(position - 1);

			// The thumbnail value is treated as a local file path.
			MediaHelper.loadImage("file://" + mediaDTO.getThumbImageUrl(), holder.icon, "audio");

			holder.duration.setVisibility(View.VISIBLE);
			holder.duration.setText(""+DateUtils.getShowableDurationString(mediaDTO.getDuration()));
			
			if(selectedUrls.contains(mediaDTO.getStreamUrl())){
				holder.checkView.setVisibility(View.VISIBLE);
			}else{
				holder.checkView.setVisibility(View.GONE);
			}
			
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Uses the position captured at bind time, which is stale if items move
					// without a rebind.
					toggleSelection(holder.checkView, view, position - 1);
				}
			});
			
			break;

		}
	}

	@Override
	public AudioItemViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_grid_item_layout, parent, false);
		return new AudioItemViewHolder(itemView);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return ITEM_TYPE_SELECTION;
		else
			return ITEM_TYPE_AUDIO;
	}

	public class AudioItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView duration;
		private FrameLayout checkView;
		private RelativeLayout itemHolder;

		public AudioItemViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.audio_item_icon);
			duration = (TextView) itemView.findViewById(R.id.txt_media_duration);
			checkView = (FrameLayout) itemView.findViewById(R.id.checkView);
			itemHolder = (RelativeLayout) itemView.findViewById(R.id.grid_item_holder);
		}
	}

	/**
	 * The position is a mediaList index, or -100 when the action cell is tapped.
	 */
	public interface ItemSelectListener {
		public void onItemSelect(View item, int position, boolean select);
	}
}
