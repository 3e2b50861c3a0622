/*
 * Shows the device's videos in a three-column grid and lets the user pick one or record a new one.
 * Videos are read from MediaStore ten at a time on a worker thread. Results are merged into
 * galleryItems on the UI thread, with a placeholder entry kept at the front, and sorted before the
 * shared adapter is refreshed. Scrolling to the last item fetches the next page. A chosen path is
 * put into the shared selection, and OnNotify reports it through the GalleryCallback, so
 * setBundleData must supply a callback before any pick is made.
 */
package app.chat;

import static com.lantazo.ring.ShareHelper.debugLog;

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
import com.lantazo.ring.Recorder.RingVideoRecorderActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFragment extends Fragment implements View.OnClickListener, MediaPickerAdapter.PickerListener {
    private Activity activity;
    private TextView counterView;
    private ImageView albumButton;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Starts true and becomes false once onCreateView has run, so setBundleData only reloads the
     * first page when the view already exists.
     */
    private boolean viewCreated = true;

    /**
     * Holds the last positive vertical scroll delta. It is reset to -1 after a load is triggered,
     * so another page needs a fresh downward scroll.
     */
    private int lastScrollDy;
    private GalleryCallback callback = null;
    private ArrayList<MediaItem> galleryItems = new ArrayList<>();
    private MediaPickerAdapter adapter;
    private MediaSelection selection = new MediaSelection();

    private void initUI(View view) {
        recyclerView = view.findViewById(R.id.gallery_recycler_view);
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        albumButton = view.findViewById(R.id.show_album);
        counterView = view.findViewById(R.id.notification_counter);
        albumButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A page is requested only when the final item is fully visible and the latest
                // movement was downward. For example, with 11 items, last visible position 10
                // triggers a load.
                boolean isLastItemReached = layoutManager.findLastCompletelyVisibleItemPosition() ==
                        recyclerView.getAdapter().getItemCount() - 1;
                if (isLastItemReached && lastScrollDy > 0) {
                    lastScrollDy = -1;
                    loadMoreData();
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

    /**
     * Queries the media store on a background thread, then sorts the list and refreshes the
     * adapter on the UI thread. Each call appends to galleryItems; the first page clears it first.
     */
    private void loadItems(final int offset, final int limit) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.Files.FileColumns.DATE_ADDED,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.TITLE,
                        MediaStore.MediaColumns.SIZE,
                };
                Uri queryUri = MediaStore.Files.getContentUri("external");
                // The paging clause rides on the sort order. With offset 0 and limit 10, this
                // selects the ten most recently added rows.
                String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC LIMIT " + offset + " , " + limit;
                // Only rows whose media type is video are returned. A null cursor leaves the list
                // and adapter untouched.
                Cursor cursor = activity.getContentResolver().query(queryUri, projection, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, null, sortOrder);
                if (cursor != null) {
                    final ArrayList<MediaItem> loaded = new ArrayList<>();
                    GalleryUtility.getAllGalleryItem(cursor, loaded);
                    // galleryItems is changed only inside this UI-thread runnable, so the adapter
                    // never sees it altered from the worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (offset == 0) {
                                galleryItems.clear();
                            }
                            // An empty list gets a blank item with sorting index 0. This is the
                            // first entry the adapter receives, ahead of loaded videos.
                            if (galleryItems.size() == 0) {
                                MediaItem item = new MediaItem();
                                item.setSortingIndex(0);
                                galleryItems.add(0, item);
                            }
                            galleryItems.addAll(loaded);
                            // Orders by ascending sorting index, then by descending dateTaken
                            // within equal indexes, so newer videos come first.
                            Collections.sort(galleryItems, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem object1, MediaItem object2) {
                                    if (object2.getSortingIndex() < object1.getSortingIndex()) {
                                        return 1;
                                    } else if (object2.getSortingIndex() > object1.getSortingIndex()) {
                                        return -1;
                                    } else {
                                        if (object1.getDateTaken() < object2.getDateTaken()) {
                                            return 1;
                                        } else if (object1.getDateTaken() > object2.getDateTaken()) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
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
        loadItems(0, 10);
    }

    private void loadMoreData() {
        // The item count includes the placeholder, so subtracting one gives the number of videos
        // already loaded. With 11 items the next query starts at offset 10.
        loadItems(layoutManager.getItemCount() - 1, 10);
    }

    /**
     * The adapter is created on the first load. Later calls pass it the same list and selection,
     * reattach it if the RecyclerView holds a different adapter, and redraw every row.
     */
    private void notifyAdapter() {
        if (adapter == null) {
            adapter = new MediaPickerAdapter(this, true);
            adapter.setAdapterData(galleryItems, selection);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setAdapterData(galleryItems, selection);
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnNotify() {
        // Only the first selected path is sent. An empty selection is reported as a removal
        // instead.
        if (selection.getmSelectedImagePath().size() > 0) {
            callback.onSendVideo(selection.getmSelectedImagePath().get(0));
        } else {
            callback.onRemoveItem();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        debugLog("IMAGE_SELECT", "onActivityResult>>" + resultCode + ":requestCode:" + requestCode);
        // Request code 1120 matches openActivity. The recorder returns its file path in the
        // VIDEO_RECORDER_FILE extra, and scanning it adds the video to the media store before it
        // is selected.
        if (resultCode == Activity.RESULT_OK && requestCode == 1120) {
            final String videoRecorderFilePath = data.getStringExtra("VIDEO_RECORDER_FILE");
            MediaScannerConnection.scanFile(activity, new String[]{videoRecorderFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            debugLog("IMAGE_SELECT", "path>>" + path + ":videoRecorderFilePath:" + videoRecorderFilePath);
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(path);
                            // The scanned path replaces any earlier selection. Notifying is then
                            // posted to the UI thread, because the callback touches views.
                            selection.setmSelectedImagePath(pathList);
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for the content resolver and runOnUiThread; both onAttach overloads
        // store it.
        activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.show_album) {
            callback.onClickMenu();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_gallery_view, container, false);
        viewCreated = false;
        initUI(view);
        loadFirstPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        // A CommentBottomPanel callback is told to drop its video fragment before this view is
        // torn down.
        if (callback instanceof CommentBottomPanel) {
            ((CommentBottomPanel) callback).destroyVideoFragment();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void openActivity() {
        Intent intent = new Intent(activity, RingVideoRecorderActivity.class);
        startActivityForResult(intent, 1120);
    }

    /**
     * Requires the adapter to exist, which happens only after a first page has been delivered to
     * notifyAdapter.
     */
    public void resetValues() {
        counterView.setVisibility(View.GONE);
        selection.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Besides storing the callback, this reloads the first page when the view has already been
     * created.
     */
    public void setBundleData(GalleryCallback callbackListener) {
        this.callback = callbackListener;
        if (!viewCreated) {
            loadFirstPage();
        }
    }

    /**
     * Selects a path supplied by the caller and redraws the grid. Unlike a recorded video, it does
     * not call OnNotify, so the callback is not told.
     */
    public void setPathFromOutSide(String path) {
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(path);
        debugLog("PATH_TAG", "setPathFromOutSide>>>path:" + path);
        selection.setmSelectedImagePath(pathList);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter();
            }
        });
    }

    public interface GalleryCallback {
        void onClickMenu();

        void onSendVideo(String path);

        void onRemoveItem();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

}
