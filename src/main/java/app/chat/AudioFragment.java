/*
 * Shows the device's audio tracks in a three-column grid and reports picks to an
 * AudioPanelListener. onCreateView inflates the layout and calls getAudioList, which loads tracks
 * and albums on a background thread and then builds the adapter on the UI thread. The adapter
 * calls back into onItemSelect, which converts the tapped MediaDTO into an UploadingAudioItem,
 * records it in selectedAudios keyed by its main URL, and forwards a send or remove event to the
 * listener.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.AudioAlbum;
import com.lantazo.newsfeed.adapters.CommentSongListAdapter;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.photolab.CustomViews.CommentBottomPanel;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AudioFragment extends Fragment implements
		CommentSongListAdapter.ItemSelectListener, View.OnClickListener {

	private Activity activity;
	private RecyclerView recyclerView;
	protected ArrayList<MediaDTO> audioList;
	protected ArrayList<AudioAlbum> albums;

	/**
	 * Selected tracks keyed by stream URL; the LinkedHashMap keeps them in pick order. It is
	 * recreated on each getAudioList call, so a new view starts with no selections.
	 */
	protected HashMap<String, UploadingAudioItem> selectedAudios;
	private AudioPanelListener listener = null;
	protected CommentSongListAdapter adapter;
	protected GridLayoutManager layoutManager;

	/**
	 * Written into every converted item as its album name; the leading space is part of the value.
	 */
	protected String albumLabel = " All Audios";

	public interface AudioPanelListener {

		void onRemoveItem();

		void onSendAudio(UploadingAudioItem UploadingAudioItem);

		void onClickMenu();

		void onOpenRecordFragment();
	}

	/**
	 * Both url and mainUrl take the stream URL, and mainUrl is the key onItemSelect uses in
	 * selectedAudios, so two tracks with the same stream URL share one entry.
	 */
	protected UploadingAudioItem convertMediaDtoToUploadingAudioDto(MediaDTO item) {
		UploadingAudioItem dto = new UploadingAudioItem();

		dto.setTitle(item.getTitle());
		dto.setAlbumName(albumLabel);
		dto.setUrl(item.getStreamUrl());
		dto.setMainUrl(item.getStreamUrl());
		dto.setArtist(item.getArtist());
		dto.setDuration(item.getDuration());
		dto.setThumbImageUrl(item.getThumbImageUrl());
		dto.setThumbImageHeight(item.getThumbImageHeight());
		dto.setThumbImageWidth(item.getThumbImageWidth());

		return dto;
	}

	protected void getAudioList() {
		selectedAudios = new LinkedHashMap<String, UploadingAudioItem>();
		albums = new ArrayList<AudioAlbum>();
		if (audioList == null) {
			audioList = new ArrayList<MediaDTO>();
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Failures are swallowed so the UI step below still runs and the grid is built,
				// even if the list is partly filled or empty.
				try {
					MediaHelper.getAllAudioList(activity, audioList);
				} catch (Exception ex) {
				}

				try {
					MediaHelper.fetchAudioAlbumInfo(activity, albums);
				} catch (Exception ex) {
				}

				// The RecyclerView and adapter are set up on the main thread, so the result is
				// handed back from the loader thread here.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The adapter is built once per view. Later loads for the same view do not rebind the grid.
						if (adapter == null) {
							adapter = new CommentSongListAdapter(activity, audioList, selectedAudios, AudioFragment.this);
							layoutManager = new GridLayoutManager(activity, 3);
							recyclerView.setLayoutManager(layoutManager);

							recyclerView.setAdapter(adapter);
							recyclerView.setItemAnimator(new DefaultItemAnimator());
						}
					}
				});

			}
		});

		thread.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Assumes the host Context is an Activity; both onAttach overloads fill the same field
		// that the loader thread and the runOnUiThread calls use.
		this.activity = (Activity) context;
	}

	/**
	 * Stores the listener that onClick and onItemSelect call without a null check, so it must be
	 * set before the view can be tapped.
	 */
	public void setDataForComment(boolean isSpacePressed, AudioPanelListener listener) {
		this.listener = listener;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_gallery_view, container, false);
		ImageView sendBtn = rootView.findViewById(R.id.sendBtn);
		sendBtn.setVisibility(View.GONE);
		recyclerView = rootView.findViewById(R.id.gallery_recycler_view);
		ImageView showAlbum = rootView.findViewById(R.id.show_album);
		showAlbum.setOnClickListener(this);
		getAudioList();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (listener instanceof CommentBottomPanel) {
			((CommentBottomPanel) listener).destroyMusicFragment();
		}

		// Clearing the adapter makes the next onCreateView build a fresh one bound to the new
		// RecyclerView, instead of the null check in getAudioList skipping it.
		adapter = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.show_album:
				listener.onClickMenu();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemSelect(View anchorView, int position, boolean isSelected) {
		// A position of -100 is handled as the record entry: it opens the recorder and never
		// indexes audioList.
		if (position == -100) {
			listener.onOpenRecordFragment();
			return;
		}

		UploadingAudioItem ti = convertMediaDtoToUploadingAudioDto(audioList.get(position));
		if (selectedAudios != null) {
			if (isSelected) {
				// Picking the same URL again replaces the entry instead of adding a second one.
				selectedAudios.put(ti.getMainUrl(), ti);
				listener.onSendAudio(ti);
			} else {
				if (selectedAudios.containsKey(ti.getMainUrl())) {
					selectedAudios.remove(ti.getMainUrl());
				}
				listener.onRemoveItem();
			}
		}
	}

	public void resetValues() {
		// There is nothing to reset before the first load finishes or after the view is destroyed.
		if (adapter == null) {
			return;
		}
		adapter.resetSelectedView();
		adapter.notifyDataSetChanged();
	}

	public void setPathFromOutSide(final String path) {
		ArrayList<String> pathList = new ArrayList<>();
		pathList.add(path);
		ShareHelper.debugLog("PATH_TAG", "setPathFromOutSide>>>path:" + path);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped when no adapter exists yet, so a path set before loading completes is
				// not shown.
				if (adapter != null)
					adapter.notifySelection(path);
			}
		});
	}
}
