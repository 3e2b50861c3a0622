/*
 * Shows the device's images and videos in a three-column grid. They are loaded ten at a time from
 * the MediaStore on a background thread, and each page is appended on the UI thread. The user
 * picks items through GalleryAdapter, which changes the single MediaSelection this fragment owns;
 * each change is reported to the hosting single or group chat activity. The send button runs
 * SendMediaTask, which turns the selected paths into upload descriptions (compressed images, GIF
 * paths, video durations), hands them to the host, and clears the selection. The album button
 * opens a full gallery activity with the current selection and chat settings.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;
import com.lantazo.messenger.multimedia.MediaItem;
import com.lantazo.messenger.multimedia.MediaSelection;
import com.lantazo.messenger.multimedia.MultiGalleryViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import app.prefs.ChatSettings;
import app.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFragment2 extends Fragment implements GalleryAdapter.SelectionListener, View.OnClickListener {

      private RecyclerView recyclerView;
      private GalleryAdapter adapter;
      private GridLayoutManager layoutManager;
      /**
       * Shared by reference with the adapter, and changed only inside the runnable that queryMedia
       * posts to the UI thread.
       */
      private ArrayList<MediaItem> mediaItems = new ArrayList<>();
      /**
       * Number of pages loaded so far; loadMoreData requests offset pageIndex * 10.
       */
      private int pageIndex;
      /**
       * The one selection object passed to the adapter, read by OnNotify, the album intent and the
       * send task.
       */
      private MediaSelection selectionState = new MediaSelection();
      private Activity activity;
      private ImageView showAlbumButton;
      private ImageView sendButton;
      private TextView notificationCounter;
      private long friendId;
      private String friendName;
      private boolean secretVisible;
      private boolean comesFromFriendChat;
      private int chatTimeout;
      private SendMediaTask sendTask;
      /**
       * How many items may remain after the last visible one before the next page is requested.
       */
      private int prefetchThreshold = 3;
      /**
       * Set while a query is in flight so that scrolling does not start a second one. It is
       * written from both the UI thread and the query thread.
       */
      private boolean loadingMore;
      private int totalItems;
      private int lastVisiblePosition;
      private ProgressBar progressBar;
      /**
       * Starts true and becomes false in onCreateView, so setBundleData reloads the first page
       * only once the views exist.
       */
      private boolean firstLoad = true;
      private int cursorCount;


      @Nullable
      @Override
      public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.new_gallery_view, container, false);
            // Cleared before the first load so that a later setBundleData call knows the views are
            // ready.
            firstLoad = false;
            initViews(view);
            loadFirstPage();

            return view;
      }

      private void initViews(View view) {

            recyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler_view);
            progressBar = (ProgressBar) view.findViewById(R.id.pr_pd);
            // Three columns. This uses the activity captured in onAttach, which runs before
            // onCreateView.
            layoutManager = new GridLayoutManager(activity, 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            showAlbumButton = (ImageView) view.findViewById(R.id.show_album);
            sendButton = (ImageView) view.findViewById(R.id.sendBtn);
            notificationCounter = (TextView) view.findViewById(R.id.notification_counter);

            showAlbumButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                  @Override
                  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItems = layoutManager.getItemCount();
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                        // Requests the next page when the last visible position is within
                        // prefetchThreshold of the end. With 30 items and position 27 visible, 30
                        // <= 27 + 3 triggers a load; at position 26 it does not. A list with one
                        // item or none never pages.
                        if (totalItems > 1) {
                               if (!loadingMore) {
                                     if (totalItems <= (lastVisiblePosition + prefetchThreshold)) {
                                           loadMoreData();
                                     }
                               }
                        }
                  }
            });
      }

      private void loadMoreData() {
            // Page size is fixed at 10. After the first page, pageIndex is 1, so this asks for
            // rows 10 to 19; after the second page it asks for rows 20 to 29.
            queryMedia(pageIndex * 10, 10);
      }

      private void queryMedia(final int offset, final int maxItem) {

            // Set before the thread starts, so a scroll event that arrives before the thread runs
            // cannot start a duplicate query.
            loadingMore = true;
            Thread thread = new Thread() {
                  @Override
                  public void run() {
                        loadingMore = true;

                        final String[] projection = {MediaStore.Files.FileColumns._ID,
                                    MediaStore.Files.FileColumns.DATA,
                                    MediaStore.Files.FileColumns.DATE_ADDED,
                                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                                    MediaStore.Files.FileColumns.MIME_TYPE,
                                    MediaStore.Files.FileColumns.TITLE,
                                    MediaStore.Files.FileColumns.SIZE};

                        final Uri fileUri = MediaStore.Files.getContentUri("external");

                        // Paging is carried in the sort-order argument: newest DATE_ADDED first,
                        // then LIMIT offset, count. For example, offset 10 and maxItem 10 give
                        // "DATE_ADDED DESC LIMIT 10 , 10".
                        final String sortOrderDate = MediaStore.Files.FileColumns.DATE_ADDED + " DESC LIMIT " + offset + " , " + maxItem;

                        // The selection keeps only image and video rows of the external files
                        // table.
                        Cursor cursor = activity.getContentResolver().query(fileUri, projection,
                                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
                                                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                                    null,
                                    sortOrderDate);


                        if (cursor != null) {
                              cursorCount = cursor.getCount();
                              // Cleared as soon as a cursor comes back, even an empty one, so an
                              // empty page still allows later scroll-triggered queries.
                              loadingMore = false;
                              if (cursorCount > 0) {
                                    // The first page sets pageIndex to 1 and each later non-empty
                                    // page adds one. This runs on the background thread before the
                                    // UI runnable appends the items.
                                    pageIndex = offset == 0 ? 1 : pageIndex + 1;
                                    final ArrayList<MediaItem> pageItems = new ArrayList<>();
                                    // Rows are converted into a fresh list off the UI thread, so
                                    // only the merge and sort run on the UI thread.
                                    GalleryUtility.getAllGalleryItem(cursor, pageItems);
                                    activity.runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                                // An offset-0 query replaces the list, which is how
                                                // the reload from setBundleData starts over.
                                                if (offset == 0) {
                                                      mediaItems.clear();
                                                }
                                                mediaItems.addAll(pageItems);

                                                try {
                                                      // Re-sorts the whole merged list by getDateTaken,
                                                      // newest first. If the sort throws, the exception is
                                                      // ignored and the list is shown as merged.
                                                      Collections.sort(mediaItems, new Comparator<MediaItem>() {
                                                            @Override
                                                            public int compare(MediaItem b1, MediaItem b2) {

                                                                  if (b1.getDateTaken() < b2.getDateTaken()) {
                                                                        return 1;
                                                                  }
                                                                  if (b1.getDateTaken() > b2.getDateTaken()) {
                                                                        return -1;
                                                                  }
                                                                  return 0;
                                                            }
                                                      });
                                                } catch (Exception exp) {
                                                }
                                                // The adapter is created and attached with the first
                                                // non-empty page. Later pages reuse it with the same
                                                // list and selection and then trigger a full
                                                // refresh.
                                                if (adapter == null) {
                                                      adapter = new GalleryAdapter(GalleryFragment2.this);
                                                      adapter.setAdapterData(mediaItems, selectionState);
                                                      recyclerView.setAdapter(adapter);
                                                } else {
                                                      adapter.setAdapterData(mediaItems, selectionState);
                                                      adapter.notifyDataSetChanged();
                                                }
                                          }
                                    });

                              }
                        }

                  }
            };
            thread.start();
      }

      private void loadFirstPage() {
            queryMedia(0, 10);
      }

      @Override
      public void OnNotify() {
            // Reports the number of selected paths to whichever of the two chat activities hosts
            // the fragment; any other host gets no report.
            if (activity instanceof SingleFriendChatActivity) {
                  ((SingleFriendChatActivity) activity).onUiNotify(selectionState.getmSelectedImagePath().size());
            } else if (activity instanceof GroupChatActivity) {
                  ((GroupChatActivity) activity).onUiNotify(selectionState.getmSelectedImagePath().size());
            }
      }

      @Override
      public void onAttach(Context context) {
            super.onAttach(context);
            // Both attach overloads capture the host. This one casts, so a Context that is not an
            // Activity would throw ClassCastException.
            activity = (Activity) context;
      }

      @Override
      public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = activity;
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
      public void onDestroyView() {
            ShareHelper.debugLog("ON_DESTROY_GALLERY", "onDestroy");
            // A send that is still running is cancelled, so AsyncTask calls onCancelled instead of
            // onPostExecute and no upload reaches the host. After that, the host's
            // destroyGalleryFragment is called.
            if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
                  sendTask.cancel(true);
            }
            if (activity instanceof SingleFriendChatActivity) {
                  ((SingleFriendChatActivity) activity).destroyGalleryFragment();
            } else if (activity instanceof GroupChatActivity) {
                  ((GroupChatActivity) activity).destroyGalleryFragment();
            }
            super.onDestroyView();
      }

      /**
       * Hides the counter and send button, empties the shared selection and rebinds the grid. If
       * the views or the adapter do not exist yet, the resulting exception is caught and the
       * remaining steps are skipped.
       */
      public void resetValues() {
            try {
                  notificationCounter.setVisibility(View.GONE);
                  sendButton.setVisibility(View.GONE);
                  selectionState.clear();
                  adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
      }

      /**
       * Stores the chat context that the album intent and the send task's timeout lookup use. When
       * called after onCreateView, it also reloads from offset 0.
       */
      public void setBundleData(long friendId, String friendName, boolean secretVisible, boolean isComesFromFriendChat) {
            this.friendId = friendId;
            this.friendName = friendName;
            this.secretVisible = secretVisible;
            this.comesFromFriendChat = isComesFromFriendChat;

            if (!firstLoad)
                  loadFirstPage();
      }

      @Override
      public void onClick(View v) {
            switch (v.getId()) {
                  case R.id.show_album: {
                        Intent intent = new Intent(activity, MultiGalleryViewActivity.class);
                        intent.putExtra("clssId", 1112);
                        intent.putExtra("imgPaths_selected", selectionState.getmSelectedImagePath());
                        intent.putExtra("isComesFromChat", true);
                        intent.putExtra("isComesFromFriendChat", comesFromFriendChat);
                        intent.putExtra("friendId", friendId);
                        intent.putExtra("friend_name", friendName);
                        // The timeout is read per friend only while that friend's timer preference
                        // is on; otherwise it is 0. When the stored value is missing, the read
                        // falls back to the current chatTimeout.
                        if(PrefsStore.getBoolean(ChatSettings.timerStatusChatKey + friendId, false)) {
                              chatTimeout = PrefsStore.getInt(ChatSettings.chatTimeoutKey + friendId, chatTimeout);
                        } else {
                              chatTimeout = 0;
                        }
                        intent.putExtra("CHAT_TIMEOUT_VALUE", chatTimeout);
                        intent.putExtra("is_secret_visible", secretVisible);
                        // Started from the host activity with request code 1112, so the result
                        // arrives in the activity, not in this fragment.
                        activity.startActivityForResult(intent, 1112);
                        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);

                        break;
                  }
                  case R.id.sendBtn: {
                        onClickSendBtn();
                        break;
                  }
            }
      }

      public void onClickSendBtn() {
            sendTask = new SendMediaTask();
            // Runs on the thread pool executor. sendTask keeps only the latest task so
            // onDestroyView can cancel it.
            sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

      /**
       * Any error during release is ignored, because the retriever is no longer needed either way.
       */
      private static void releaseRetriever(MediaMetadataRetriever retriever) {
            try {
                  retriever.release();
            } catch (Exception e) {
            }
      }

      private class SendMediaTask extends AsyncTask<Void, Void, Boolean> {
            /**
             * Filled on the background thread and read in onPostExecute, which AsyncTask runs
             * after doInBackground returns.
             */
            ArrayList<ImageDisplayInfo> uploadItems = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                  if (activity != null && !activity.isFinishing()) {
                        if (progressBar != null) {
                              progressBar.setVisibility(View.VISIBLE);
                        }
                  }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                  // Does no work and returns false if the task is already cancelled or the
                  // progress bar was never found.
                  if (!isCancelled() && progressBar != null) {
                        int size = selectionState.getmSelectedImagePath().size();
                        if(PrefsStore.getBoolean(ChatSettings.timerStatusChatKey + friendId, false)) {
                              chatTimeout = PrefsStore.getInt(ChatSettings.chatTimeoutKey + friendId, chatTimeout);
                        } else {
                              chatTimeout = 0;
                        }
                        // One retriever serves every video's duration lookup and is released on
                        // both exit paths.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        for (int i = 0; i < size; i++) {
                              try {
                                    ImageDisplayInfo uploadImgInfo = new ImageDisplayInfo();
                                    String imgPath = selectionState.getmSelectedImagePath().get(i);

                                    // Each path becomes one ImageDisplayInfo. Videos keep their
                                    // original path plus a duration, paths ending in lowercase
                                    // .gif use the GIF upload path, and all other files are
                                    // compressed first.
                                    if (GalleryUtility.isVideo(imgPath)) {
                                          uploadImgInfo.setImagePath(imgPath);
                                          uploadImgInfo.setVideoTimeSpan(GalleryUtility.getDurationSecond(imgPath, retriever));
                                          uploadImgInfo.setmIsVideoFile(true);
                                    } else if (imgPath.endsWith(".gif")) {
                                          uploadImgInfo.setImagePath(ImageUtils.getGifImagePathForUpload(imgPath));
                                          ShareHelper.debugLog("GIF_UPLOAD", "path>>>>>."+ imgPath +":source:"+uploadImgInfo.getImagePath());
                                          uploadImgInfo.setGif(true);
                                    } else {
                                          uploadImgInfo.setImagePath(ImageUtils.getCompressImagePathForUpload(imgPath));
                                    }
                                    uploadImgInfo.setTimeout(chatTimeout);
                                    uploadItems.add(uploadImgInfo);
                              } catch (Exception e) {
                                    // One failed item fails the whole batch: the items already
                                    // built are not sent, because onPostExecute requires success.
                                    releaseRetriever(retriever);
                                    return false;
                              }
                        }
                        releaseRetriever(retriever);
                        // With an empty selection the loop does nothing and true is returned, but
                        // the empty list still leads to the failure toast.
                        return true;
                  } else return false;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                  // Skipped when the host is finishing or the task was cancelled; in that case
                  // nothing is hidden or sent.
                  if (activity != null && !activity.isFinishing() && !isCancelled()) {
                        if (progressBar != null) {
                              progressBar.setVisibility(View.GONE);
                              if (success && uploadItems.size() > 0) {
                                    if (activity instanceof SingleFriendChatActivity) {
                                          ((SingleFriendChatActivity) activity).uploadImageVideo(uploadItems);
                                    } else if (activity instanceof GroupChatActivity) {
                                          ((GroupChatActivity) activity).uploadImageVideo(uploadItems);
                                    }
                                    // After the hand-off, the list and the selection are cleared
                                    // so the grid, counter and send button reset.
                                    uploadItems.clear();
                                    resetValues();
                              } else {
                                    Toast.makeText(App.getContext(), getResources().getString(R.string.fail_to_send_file), Toast.LENGTH_LONG).show();
                              }
                              super.onPostExecute(success);
                        }
                  }
            }
      }
}
