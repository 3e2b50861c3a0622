/*
 * Shows the device's videos in a three-column grid, grouped into albums. Nothing loads until the
 * fragment first becomes visible to the user. Then a background thread queries MediaStore for all
 * videos, newest first, and groups them into buckets. It picks a default album, then switches to
 * the UI thread to report the album name to the parent activity and build the adapter. Later album
 * picks swap the video list and refresh that same adapter. The selection object is handed to the
 * adapter when the adapter is created.
 */
package com.lantazo.messenger.multimedia;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class VideoGalleryFragment extends Fragment implements View.OnClickListener, OnDirectoryClickListener {
	private RecyclerView recyclerView;

	private VideoGalleryAdapter adapter;

	/**
	 * Replaced as a whole by the loading thread; getDirectoryList hands out whichever list is
	 * current.
	 */
	private ArrayList<MediaBucket> albums = new ArrayList<>();

	private ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * Passed to the adapter on creation and read during album preselection, so setBundleData
     * should run before the first load.
     */
    MediaSelection selection = new MediaSelection();
	/**
	 * Ensures the MediaStore query runs only on the first visible pass.
	 */
	private boolean firstLoad = true;
	/**
	 * Stays empty until an album is preselected; the emptiness check after the loop relies on
	 * this.
	 */
	String selectedAlbumName = "";
	int selectedAlbumIndex = 0;

	/**
	 * Needs recyclerView from onCreateView. The first call creates the adapter and grid; later
	 * calls only push the current videoItems.
	 */
	private void setupAdapter() {
		if (adapter == null) {
			adapter = new VideoGalleryAdapter(this, selection);
			adapter.setAdapterData(null, videoItems,3);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
			recyclerView.setLayoutManager(gridLayoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(adapter);
		} else {
			notifyAdapter();
		}
	}


	private void loadAlbums() {
		Thread ddd = new Thread() {
			Cursor cur;

			public void run() {
				final String[] PROJECTION = new String[]{MediaStore.Video.Media.BUCKET_ID,
						MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Video.Media.DATE_TAKEN,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.MIME_TYPE,
						MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.SIZE};
				final String ORDER_BY = MediaStore.Video.Media.DATE_ADDED + " DESC";
				String selection = null;
				String[] selectionArgs = null;
				Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

				cur = App.getContext().getContentResolver().query(uri, PROJECTION, selection, selectionArgs, ORDER_BY);
				// GalleryUtility groups the cursor rows into buckets.
				albums = GalleryUtility.getAllVideoAlbumList(cur);

				if (albums != null && albums.size() > 0) {
					// preselect the ring camera album or the camera roll, else the first album
					for (int i = 0;i<albums.size();i++) {
						MediaBucket mb = albums.get(i);

						// Qualified with the outer class because the local String named selection
						// shadows the field.
						if(VideoGalleryFragment.this.selection.isComesFromRingCamera()){
                            if(mb.isRingCamera()) {
                                selectedAlbumName = mb.getBucketName();
                                // Passing false only sets videoItems; the adapter is built later
                                // on the UI thread.
                                loadImageFromDirectory(i, false);
                                selectedAlbumIndex = i;
                                break;
                            }
                        } else{
                            if(mb.isCameraRoll()) {
                                selectedAlbumName = mb.getBucketName();
                                loadImageFromDirectory(i, false);
                                selectedAlbumIndex = i;
                                break;
                            }
                        }
					}
					// Fallback when no bucket is flagged for the current mode: for example, with
					// no camera roll present, album 0 and its videos are used.
					if (TextUtils.isEmpty(selectedAlbumName)) {
					    selectedAlbumName = albums.get(0).getBucketName();
                        selectedAlbumIndex = 0;
						loadImageFromDirectory(0, false);
					}
					// Views and the activity must be touched on the UI thread, and the fragment
					// may have detached while the query ran.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MultiGalleryViewActivity parentActivity = (MultiGalleryViewActivity) getActivity();
								if (parentActivity != null) {
									parentActivity.updateAlbumName(selectedAlbumName, selectedAlbumIndex, true);
									setupAdapter();
								}
							}
						});
					}

				}
			}
		};
		ddd.start();

	}

	@Override
	public void OnDirectoryClick(int position) {
		// Passing true refreshes the grid right away for the tapped album.
		loadImageFromDirectory(position, true);
	}

	public ArrayList<MediaBucket> getDirectoryList() {
		return albums;
	}

	public void loadImageFromDirectory(int position, boolean isLoadAdapter) {
		// Position must be a valid index into albums. The bucket's list is taken as is, not copied
		// here.
		videoItems = albums.get(position).getVideoMediaObjects();
		if (isLoadAdapter) {
			setupAdapter();
		}
	}

	public void notifyAdapter() {
		if (adapter != null) {
			// Re-sent because loadImageFromDirectory replaces the videoItems reference rather than
			// filling the old list.
			adapter.setAdapterData(null, videoItems,3);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_gallery_recycler_view, container, false);
		recyclerView = (RecyclerView) v.findViewById(R.id.photo_gallery_rec);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Redraws rows without changing the data, for example after selection state changes.
	 */
	public void onlyNotify(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void removePadding(){
		if(recyclerView!=null) {
			recyclerView.setPadding(0, 0, 0, 0);
		}
	}

	public void setBundleData(MediaSelection selection){
		this.selection = selection;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
            try {
				// Later visits only refresh the parent's action bar for video mode.
				if (firstLoad) {
					firstLoad = false;
					loadAlbums();
				} else {
					((MultiGalleryViewActivity) getActivity()).updateActionBarForVideo();
				}
			}catch (Exception ex){

			}
		}

	}

	public void setPaddingRecyclerView(){

		// Converts 100 dp to pixels; at density 2.0 the bottom padding becomes 200 px.
		int pixels = (int) (100 * (App.getContext().getResources().getDisplayMetrics().density) );
		if(recyclerView!=null){
			recyclerView.setPadding(0, 0, 0, pixels);
		}
	}
}
