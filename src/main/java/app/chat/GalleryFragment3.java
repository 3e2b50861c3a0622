/*
 * Shows device images from MediaStore in a three-column grid, loaded ten at a time newest-first,
 * and reports the chosen image path to a GalleryPanelListener. onCreateView sets up the grid and
 * scroll listener and loads the first page, and reaching the end while scrolling down loads the
 * next page. Each page is queried on a background thread, merged into items on the UI thread along
 * with a placeholder entry, sorted, and pushed to MediaPickerAdapter through notifyAdapter.
 * Selections live in selectedImages, which is shared with the adapter; the adapter calls OnNotify
 * to forward the first selected path or a removal, and a camera capture is scanned and then
 * selected the same way.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.messenger.multimedia.MediaItem;
import com.lantazo.messenger.multimedia.MediaSelection;
import com.lantazo.photolab.CustomViews.CommentBottomPanel;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.camera.CameraActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFragment3 extends Fragment implements View.OnClickListener, MediaPickerAdapter.PickerListener {

	private Activity activity;
	private RecyclerView recyclerView;

	private ArrayList<MediaItem> items = new ArrayList<>();
	private GridLayoutManager layoutManager;
	private MediaPickerAdapter adapter;
	/**
	 * Last positive scroll delta. It is set to -1 once a page load is triggered, so reaching the
	 * end fires loadMoreData once per downward scroll rather than on every state change.
	 */
	private int lastScrollDy;
	/**
	 * True until the first onCreateView, so setBundleData only reloads once a view exists.
	 */
	private boolean initialLoadPending = true;
	private TextView counterView;
	/**
	 * Shared with the adapter through setAdapterData, so clearing or replacing paths here changes
	 * what the grid shows on the next refresh.
	 */
	private MediaSelection selectedImages = new MediaSelection();

	private GalleryPanelListener listener = null;
	private ImageView albumButton;

	public interface GalleryPanelListener {

		void onRemoveImage();

		void onSendImage(String imagePath);

		void onClickMenu();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Activity) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void initUI(View view) {
		recyclerView = view.findViewById(R.id.gallery_recycler_view);

		layoutManager = new GridLayoutManager(this.activity, 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		albumButton = view.findViewById(R.id.show_album);
		counterView = view.findViewById(R.id.notification_counter);
		albumButton.setOnClickListener(this);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
				int totalItemCount = recyclerView.getAdapter().getItemCount();
				// Fires only when the last item is fully visible and the last recorded movement
				// was downward.
				if (lastVisibleItem == totalItemCount - 1) {//END
					if (lastScrollDy > 0) {
						lastScrollDy = -1;
						loadMoreData();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0) {
					lastScrollDy = dy;
				}
			}
		});
	}

	private void loadGalleryItems(final int offset, final int limit) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String[] projection = {
						MediaStore.Files.FileColumns._ID,
						MediaStore.Files.FileColumns.DATA,
						MediaStore.Files.FileColumns.DATE_ADDED,
						MediaStore.Files.FileColumns.MEDIA_TYPE,
						MediaStore.Files.FileColumns.MIME_TYPE,
						MediaStore.Files.FileColumns.TITLE,
						MediaStore.Files.FileColumns.SIZE
				};

				Uri queryUri = MediaStore.Files.getContentUri("external");
				// SQLite's LIMIT a, b form skips a rows and returns b, so offset 10 with limit 10
				// gives the 11th to 20th most recently added images.
				String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT " + offset + " , " + limit;
				// Restricts rows to images, leaving out videos and other entries of the Files
				// table.
				String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
						+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
				Cursor cursor = activity.getContentResolver().query(queryUri, projection, selection,
						null, sortOrder);

				if (cursor != null) {
					final ArrayList<MediaItem> loaded = new ArrayList<>();
					GalleryUtility.getAllGalleryItem(cursor, loaded);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A zero offset is a full reload, so the old list is dropped before
							// the first page is merged.
							if (offset == 0) {
								items.clear();
							}
							// An empty list gets a blank item with sorting index 0 first; this is
							// the extra item loadMoreData subtracts when computing the next
							// offset.
							if (items.size() == 0) {
								MediaItem dto = new MediaItem();
								dto.setSortingIndex(0);
								items.add(0, dto);
							}
							items.addAll(loaded);
							// Sorting happens on the main thread, after the loaded page has been
							// added to the list. Items are ordered by ascending sorting index, then
							// by newest date taken.
							Collections.sort(items, new Comparator<MediaItem>() {
								@Override
								public int compare(MediaItem item1, MediaItem item2) {
									//items with a lower sorting index come first
									if (item2.getSortingIndex() < item1.getSortingIndex()) {
										return 1;
									} else if (item2.getSortingIndex() > item1.getSortingIndex()) {
										return -1;
									}

									//then newest date taken first
									if (item1.getDateTaken() < item2.getDateTaken()) {
										return 1;
									} else if (item1.getDateTaken() > item2.getDateTaken()) {
										return -1;
									}

									return 0;
								}
							});

							notifyAdapter();
						}
					});
				}
			}
		};
		thread.start();
	}

	private void loadFirstPage() {
		int offset = 0;
		int limit = 10;
		loadGalleryItems(offset, limit);
	}

	private void loadMoreData() {
		// Worked example: after the first page plus the placeholder, the grid holds 11 items, so
		// the next query starts at offset 10.
		int offset = layoutManager.getItemCount() - 1;
		int limit = 10;
		loadGalleryItems(offset, limit);
	}

	private void notifyAdapter() {
		if (adapter == null) {
			adapter = new MediaPickerAdapter(GalleryFragment3.this, false);
			adapter.setAdapterData(items, selectedImages);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setAdapterData(items, selectedImages);
			// The adapter outlives onDestroyView while initUI picks up a new RecyclerView, so it
			// is reattached here when the view has been recreated.
			if (recyclerView.getAdapter() != adapter) {
				recyclerView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.new_gallery_view, container, false);
		// Cleared before loading so later setBundleData calls reload the first page.
		initialLoadPending = false;
		initUI(ret);
		loadFirstPage();
		return ret;
	}

	@Override
	public void onDestroyView() {
		if (listener instanceof CommentBottomPanel) {
			((CommentBottomPanel) listener).destroyGalleryFragment();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stores the listener that onClick and OnNotify call without a null check; once the view
	 * exists it also reloads from offset 0.
	 */
	public void setBundleData(GalleryPanelListener listener) {
		this.listener = listener;
		if (!initialLoadPending) {
			loadFirstPage();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.show_album:
				listener.onClickMenu();
				break;
			default:
				break;
		}
	}

	@Override
	public void OnNotify() {
		// Only the first selected path is sent, even if the selection holds more.
		if (selectedImages.getmSelectedImagePath().size() > 0) {
			listener.onSendImage((String) this.selectedImages.getmSelectedImagePath().get(0));
		} else {
			listener.onRemoveImage();
		}
	}

	@Override
	public void openActivity() {
		Intent intent = new Intent(activity, CameraActivity.class);
		// Request code 1113 ties the camera result back to onActivityResult below.
		startActivityForResult(intent, 1113);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.debugLog("IMAGE_SELECT", "onActivityResult>>" + resultCode + ":requestCode:" + requestCode);
		if (resultCode == Activity.RESULT_OK && requestCode == 1113) {
			final String path = data.getExtras().getString("path");
			// The returned file is scanned into MediaStore first, and it becomes the single
			// selection only when the scan completes.
			MediaScannerConnection.scanFile(activity,
					new String[]{path}, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							ShareHelper.debugLog("IMAGE_SELECT", "path>>" + path);
							ArrayList<String> pathList = new ArrayList<>();
							pathList.add(path);
							selectedImages.setmSelectedImagePath(pathList);
							// OnNotify is posted to the UI thread whichever thread delivers the
							// scan callback.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									OnNotify();
								}
							});

						}
					});
		}
	}

	public void resetValues() {
		// Uses counterView and adapter directly, so it needs a created view and a loaded first
		// page.
		counterView.setVisibility(View.GONE);
		selectedImages.clear();
		adapter.notifyDataSetChanged();
	}

	public void setPathFromOutSide(final String path) {
		ArrayList<String> pathList = new ArrayList<>();
		pathList.add(path);
		ShareHelper.debugLog("PATH_TAG", "setPathFromOutSide>>>path:" + path);
		// Replaces any existing selection with this one path before the grid is refreshed on the
		// UI thread.
		selectedImages.setmSelectedImagePath(pathList);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyAdapter();
			}
		});
	}
}
