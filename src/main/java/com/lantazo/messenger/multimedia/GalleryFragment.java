/*
 * Shows the device's photos as a three-column selectable grid, loading them the first time the
 * page becomes visible. loadAlbums queries MediaStore on a worker thread, groups the rows into
 * albums and picks a starting album. It then hands control back to the UI thread to update the
 * activity's title and build the adapter. Album changes arrive through OnDirectoryClick, which
 * swaps imagePaths and rebinds the adapter. The MediaSelection in galleryData is shared with the
 * adapter, which writes the user's picks into it.
 */
package com.lantazo.messenger.multimedia;

import android.content.Context;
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

public class GalleryFragment extends Fragment implements View.OnClickListener, OnDirectoryClickListener {

  /**
   * Written by worker threads and read on the UI thread; volatile makes each newly assigned list
   * visible across threads.
   */
  private volatile ArrayList<PhotoAlbum> directories = new ArrayList<>();
  private ArrayList<String> imagePaths = new ArrayList<>();
  private RecyclerView recyclerView;
  private GalleryAdapter adapter;
  /**
   * Replaced by setBundleData; the adapter only receives the current object in showGallery or
   * notifyAdapter.
   */
  MediaSelection galleryData = new MediaSelection();
  private boolean firstLoad = true;
  String currentAlbumName = "";
  int currentAlbumIndex = 0;

  /**
   * The first call creates the adapter in image mode with a selection limit of 10 on a
   * three-column grid; later calls just rebind the current paths. recyclerView must already be set
   * by onCreateView.
   */
  private void showGallery() {
    if (adapter == null) {
      adapter = new GalleryAdapter(GalleryFragment.this);
      adapter.setAdapterData(null, imagePaths, galleryData, 10);
      recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
      recyclerView.setHasFixedSize(true);
      recyclerView.setAdapter(adapter);
    } else {
      notifyAdapter();
    }
  }

  private void loadAlbums() {
    new Thread() {
      @Override
      public void run() {
        String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Rows are sorted newest first by DATE_ADDED before GalleryUtility groups them into
        // albums.
        Cursor cursor = App.getContext().getContentResolver().query(
            uri,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC");

        directories = GalleryUtility.getAllPhotoAlbumList(cursor);

        if (directories.size() > 0) {
          for (int index = 0; index < directories.size(); index++) {
            PhotoAlbum photoAlbum = directories.get(index);
            // The starting album is the first ring camera album when the selection came from the
            // ring camera, and otherwise the first camera roll album.
            if (galleryData.isComesFromRingCamera()) {
              if (photoAlbum.isRingCamera()) {
                currentAlbumName = photoAlbum.getBucketName();
                // show is false because this runs off the UI thread; the grid is built afterwards
                // inside runOnUiThread.
                loadImageFromDirectory(index, false);
                currentAlbumIndex = index;
                break;
              }
            } else {
              if (photoAlbum.isCameraRoll()) {
                currentAlbumName = photoAlbum.getBucketName();
                loadImageFromDirectory(index, false);
                currentAlbumIndex = index;
                break;
              }
            }
          }

          // Fall back to the first album
          if (TextUtils.isEmpty(currentAlbumName)) {
            // Reached when no album matched in the loop above, which leaves the name empty.
            currentAlbumName = directories.get(0).getBucketName();
            loadImageFromDirectory(0, false);
            currentAlbumIndex = 0;
          }

          // Skipped if the fragment is no longer attached; the activity is checked again inside
          // the runnable because it may go away before the runnable runs.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                MultiGalleryViewActivity multiGalleryViewActivity = (MultiGalleryViewActivity) getActivity();
                if (multiGalleryViewActivity != null) {
                  // Both calls touch views, so they run here on the UI thread.
                  multiGalleryViewActivity.updateAlbumName(currentAlbumName, currentAlbumIndex, false);
                  showGallery();
                }
              }
            });
          }
        }
      }
    }.start();
  }

  @Override
  public void OnDirectoryClick(int position) {
    loadImageFromDirectory(position, true);
  }

  /**
   * Returns the current list object; loadAlbums and updateDirectory replace the reference rather
   * than changing this list.
   */
  public ArrayList<PhotoAlbum> getDirectoryList() {
    return directories;
  }

  /**
   * Positions index into directories, so an out-of-range position throws. With show false, only
   * imagePaths changes and nothing is redrawn.
   */
  public void loadImageFromDirectory(int position, boolean show) {
    imagePaths = directories.get(position).getImagePathList();
    if (show)
      showGallery();
  }

  /**
   * Passes null albums so the adapter stays in image mode and sees the latest imagePaths and
   * galleryData.
   */
  public void notifyAdapter() {
    if (adapter != null) {
      adapter.setAdapterData(null, imagePaths, galleryData, 10);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      default:
        break;
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.photo_gallery_recycler_view, container, false);

    recyclerView = (RecyclerView) root.findViewById(R.id.photo_gallery_rec);

    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Redraws using the data the adapter already holds, without handing over new paths.
   */
  public void onlyNotify() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  public void removePadding() {
    if (recyclerView != null)
      recyclerView.setPadding(0, 0, 0, 0);
  }

  public void setBundleData(MediaSelection fromActivity) {
    galleryData = fromActivity;
  }

  public void setPaddingRecyclerView() {
    // Converts 100 dp to pixels; at density 2.0 this gives 200 px of bottom padding.
    int dpPadding = (int) (100 * App.getContext().getResources().getDisplayMetrics().density);
    if (recyclerView != null) {
      recyclerView.setPadding(0, 0, 0, dpPadding);
    }
  }

  /**
   * The first visible call clears firstLoad and starts the album load, so it happens only once;
   * later visible calls refresh the activity's action bar. Exceptions, such as a failed cast of
   * the host activity, are ignored.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      try {
        if (firstLoad) {
          firstLoad = false;
          loadAlbums();
        } else {
          ((MultiGalleryViewActivity) getActivity()).updateActionBarForPhoto();
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Reloads only the album list in the background; imagePaths and the adapter keep their contents
   * until a directory is loaded again.
   */
  public void updateDirectory() {
    new Thread() {
      @Override
      public void run() {
        String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = App.getContext().getContentResolver().query(
            uri,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC");
        directories = GalleryUtility.getAllPhotoAlbumList(cursor);
      }
    }.start();
  }

}
