/*
 * Lets the user pick videos stored on the device from a three-column grid backed by MediaStore,
 * then either opens the share screen with them or returns them to the caller. onCreate seeds the
 * selection from an optional "vdo_list" extra, builds the grid, toolbar and adapter, and then,
 * once storage permission is held, runs VideoLoadTask for the first page. Scrolling near the end
 * calls loadNextPage for each later page. A result carrying a recorded file path reloads only that
 * file and puts it at the top of the grid. Both loaders skip rows whose path is not ".mp4",
 * subtracting them from totalCount, and skip paths already in loadedVideos; the Done button acts
 * according to workId.
 */
package com.lantazo.newsfeed.videoupload;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.PermissionUtils;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VideoUploadActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Compared with the "extWorkId" extra read in onCreate. With shareWorkId, Done opens the share
     * screen; with singleWorkId, the selection is capped at one. Any other value, including the
     * default 0, returns the selection through setResult.
     */
    public static int shareWorkId = 2;
    public static int singleWorkId = 1;
    public TextView titleText;
    public TextView doneText;
    private LinearLayout selectionLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private VideoUploadAdapter adapter;
    /**
     * Defaults to 5, and onCreate lowers it to 1 for singleWorkId before setupAdapter hands it to
     * the adapter; onProgressUpdate also checks it when a recorded file arrives.
     */
    private int maxVideoLimit = 5;
    /**
     * Number of rows asked for per MediaStore query, used both for the first page and for each
     * later page.
     */
    private int pageSize = 15;
    /**
     * The scroll listener loads the next page once the last visible position plus this value
     * reaches the adapter's item count.
     */
    private int loadThreshold = 3;
    private int lastVisiblePosition, itemCount;
    /**
     * Count of MediaStore video rows, minus every non-.mp4 row met while reading. Paging stops
     * once the grid holds this many items.
     */
    private int totalCount;
    /**
     * True while either loader is running, so that scroll events do not start an overlapping page
     * load.
     */
    private boolean loading;
    /**
     * Page number used by loadNextPage. VideoLoadTask always reads offset 0, so this starts at 1:
     * the first scroll load reads offset 15, and the next reads offset 30.
     */
    private int requestIndex = 1;
    private ImageButton settingsButton;
    /**
     * Maps a file path to its item across all pages and single-file reloads, so that the same file
     * is never added twice. Whichever loader runs first creates it.
     */
    private LinkedHashMap<String, UploadingVideoDto> loadedVideos;
    private int spanCount = 3;
    private ProgressDialog progressDialog;
    private Context context;
    private int workId;
    private LinearLayout noVideosLayout;
    /**
     * Maps video id to main URL in the order of selection. This same map instance is handed to the
     * adapter in setupAdapter, and getSelectedList walks it in that order.
     */
    private LinkedHashMap<Integer, String> selectedVideos;
    /**
     * Selection passed in through the intent, or null. getSelectedList falls back to it for
     * selected ids that are not yet loaded into the grid.
     */
    private ArrayList<UploadingVideoDto> selectedList;
    private Toolbar toolbar;

    /**
     * Opens the picker in share mode only while ImageUploaderService.instance is null. Otherwise
     * it stays on the caller and shows the "upload ongoing" toast.
     */
    public static void startActivityForChoiceFirst(Activity activity) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, VideoUploadActivity.class);
            intent.putExtra("extWorkId", shareWorkId);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * Sets no "extWorkId" extra, so workId is 0 and up to maxVideoLimit videos can be picked. The
     * current selection goes in "vdo_list" so it shows as preselected, and the Done button returns
     * the new list under that same key with request code 1120.
     */
    public static void startActivityForResult(Activity activity, ArrayList<UploadingVideoDto> data) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.putExtra("vdo_list", data);
        activity.startActivityForResult(intent, 1120);
    }

    /**
     * Reads the next page on a plain background thread, building items only for new .mp4 paths. It
     * then hands that page's items to adapter.notifyAfterLoadVideo on the main thread. The loading
     * flag is raised before the thread starts, so scroll events during the query cannot start a
     * second load.
     */
    private void loadNextPage() {
        loading = true;
        if (loadedVideos == null) {
            loadedVideos = new LinkedHashMap<>();
        }
        // Holds only this page's new items for the adapter, while loadedVideos keeps accumulating
        // every item.
        final LinkedHashMap<String, UploadingVideoDto> loadedMap = new LinkedHashMap<>();
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.ARTIST, MediaStore.Video.Media._ID};

                // The sort-order string also carries the SQL LIMIT offset, count. With
                // requestIndex 1 and pageSize 15 it reads "datetaken DESC LIMIT 15 , 15", which is
                // rows 16 to 30, newest first. requestIndex is bumped right after, so the next
                // call asks for "30 , 15".
                final String orderBy = "datetaken DESC LIMIT " + requestIndex * pageSize + " , " + pageSize;
                requestIndex++;
                ShareHelper.debugLog("VideoUploadActivity", "mServerRequestIndex == " + requestIndex + "orderBy : " + orderBy);

                Cursor cursor = getApplicationContext()
                        .getContentResolver().query(uri, projection, null, null, orderBy);

                if (cursor != null) {

                    try {
                        if (cursor.moveToFirst()) {

                            do {
                                UploadingVideoDto item = new UploadingVideoDto();

                                // Index 0 is DATA, the file path, by the projection's order; index
                                // 4 is _ID, which is read again as a long for the thumbnail
                                // lookup.
                                String videoPath = cursor.getString(0);
                                int videoTitleColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                                int videoDurationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                                int videoArtistColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
                                String videoTitle = cursor.getString(videoTitleColumnIndex);
                                String videoArtist = cursor.getString(videoArtistColumnIndex);
                                long videoDuration = cursor.getLong(videoDurationColumnIndex);
                                // The check is case-sensitive, so a ".MP4" file is dropped.
                                // Dropped rows lower totalCount, so the paging stop condition
                                // counts only rows that can appear in the grid.
                                if (videoPath.endsWith(".mp4")) {
                                    // Skips a path that is already shown, such as a recorded file
                                    // added to the top earlier that now turns up in a later page.
                                    if (!loadedVideos.containsKey(videoPath)) {
                                        ShareHelper.debugLog("VideoUploadActivity", "Load from RealTime start " + System.currentTimeMillis());
                                        item.setUrl(videoPath);
                                        item.setMainUrl(videoPath);
                                        item.setOriginalPath(videoPath);
                                        // The first argument of getVideoResolution selects height
                                        // (0) or width (1), going by the setters each call feeds;
                                        // getThumbResolution below follows the same pattern.
                                        item.setVideoSize(UploadingVideoDto.getVideoSize(videoPath));
                                        item.setVideoHieght(UploadingVideoDto.getVideoResolution(0, videoPath));
                                        item.setVideoWidth(UploadingVideoDto.getVideoResolution(1, videoPath));
                                        item.setTitle(videoTitle);
                                        item.setArtist(videoArtist);
                                        item.setDuration(TimeUnit.MILLISECONDS.toSeconds(videoDuration));

                                        final int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                        item.setVideoID(videoId);

                                        long videoIdLong = cursor.getLong(4);
                                        String videoThumbUrl = MediaHelper.getVideoThumbnailPath(getContentResolver(), videoIdLong);

                                        // When MediaHelper finds no thumbnail path, the thumbnail
                                        // fields are left unset.
                                        if (videoThumbUrl != null) {
                                            item.setThumbImageUrl(videoThumbUrl);
                                            int thumbHeight = UploadingVideoDto.getThumbResolution(0, videoThumbUrl);
                                            int thumWidth = UploadingVideoDto.getThumbResolution(1, videoThumbUrl);
                                            item.setThumbImageHeight(thumbHeight);
                                            item.setThumbImageWidth(thumWidth);

                                        }
                                        loadedMap.put(videoPath, item);
                                        loadedVideos.put(videoPath, item);
                                    }
                                } else {
                                    totalCount = totalCount - 1;
                                    ShareHelper.debugLog("VideoUploadActivity", "mTotalCount:" + totalCount);
                                }

                            } while (cursor.moveToNext());
                        }

                    } catch (Exception e) {
                        // Items built before the failing row are kept in loadedMap and are still
                        // delivered to the adapter below.
                        ShareHelper.printStackTrace("VideoUploadActivity", e);
                    } finally {
                        cursor.close();
                    }
                }

                // The adapter must change on the main thread. Clearing loading only after the
                // delivery lets the next scroll trigger the following page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyAfterLoadVideo(loadedMap);
                        }
                        loading = false;
                    }
                });
            }
        }).start();

    }

    /**
     * If write permission is already held, loads the first page. Otherwise it asks for read and
     * write storage with request code 5, and onRequestPermissionsResult starts the load on a
     * grant.
     */
    private void checkPermissionAndLoad() {
        if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(this)) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // executeOnExecutor runs the task on the thread pool instead of the default serial
                // AsyncTask executor used from API 11 on.
                new VideoUploadActivity.VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new VideoUploadActivity.VideoLoadTask().execute();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
    }

    /**
     * Creates the adapter only once, then reapplies the limit, the adapter and the animator on
     * each call.
     */
    private void setupAdapter() {
        if (adapter == null) {
            ShareHelper.errorLog("VideoUploadActivity", "Test");
            adapter = new VideoUploadAdapter(this, selectedVideos);
        }
        adapter.setMaxVideoLimit(maxVideoLimit);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupActionBar() {
        toolbar = setupCustomActionBar(this, R.layout.custom_action_bar_profile_layout);
        bindActionBarViews();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so both onProgressUpdate and
     * onPostExecute can call it.
     */
    private void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the selection from the adapter's loaded items, in selectedVideos order. Selected
     * ids that match no loaded item are taken from the selection passed in the intent, if present.
     * Each id scans the whole item list.
     */
    private ArrayList<UploadingVideoDto> getSelectedList() {
        ArrayList<UploadingVideoDto> clickedUploadingVideo = new ArrayList<>();
        clickedUploadingVideo.clear();
        for (Map.Entry<Integer, String> entry : selectedVideos.entrySet()) {
            boolean found = false;
            for (int i = 0; i < adapter.getUploadVideoItemDatas().size(); i++) {
                if (adapter.getUploadVideoItemDatas().get(i).getVideoID() == entry.getKey()) {
                    clickedUploadingVideo.add(adapter.getUploadVideoItemDatas().get(i));
                    found = true;
                    break;
                }
            }
            if (!found && selectedList != null) {
                for (UploadingVideoDto vdo : selectedList) {
                    if (vdo.getVideoID() == entry.getKey()) {
                        clickedUploadingVideo.add(vdo);
                        break;
                    }
                }
            }
        }
        ShareHelper.debugLog("VideoUploadActivity", "vdoAct getSelectedList " + clickedUploadingVideo);
        return clickedUploadingVideo;
    }

    private void bindActionBarViews() {
        selectionLayout = (LinearLayout) toolbar.findViewById(R.id.custom_actionbar_back_selection_layout);
        selectionLayout.setOnClickListener(this);

        titleText = (TextView) toolbar.findViewById(R.id.title_action_bar);
        titleText.setText(" Videos");
        titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_icon_normal, 0, 0, 0);

        doneText = (TextView) toolbar.findViewById(R.id.txt_done);
        doneText.setVisibility(View.GONE);
        doneText.setOnClickListener(this);

        settingsButton = (ImageButton) toolbar.findViewById(R.id.profileSettingsBtn);
        settingsButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the slide-back animation whenever any result returns to this screen.
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        // Every non-null result is treated as a recording; resultCode and requestCode are not
        // consulted.
        if (data != null) {

            final String recordedFile = data.getStringExtra("VIDEO_RECORDER_FILE");


            // Waits 500 ms on the main thread, then runs VideoLoadTask in single-file mode for the
            // recorded path.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new VideoUploadActivity.VideoLoadTask(recordedFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new VideoUploadActivity.VideoLoadTask(recordedFile).execute();
                    }
                }
            }, 500);


        }
    }

    @Override
    public void onClick(View v) {
        // The back area just finishes. Done builds the list from getSelectedList and also finishes
        // in both modes.
        switch (v.getId()) {
            case R.id.custom_actionbar_back_selection_layout:
                finish();
                break;
            case R.id.txt_done:
                // In share mode the list goes straight to the share screen. Otherwise it is
                // returned under "vdo_list" with RESULT_OK, the key startActivityForResult's
                // caller reads.
                if (workId == shareWorkId) {
                    MyBookActivity.startActivityForVideoDtoShare(this, getSelectedList());
                } else {
                    Intent data = new Intent();
                    data.putExtra("vdo_list", getSelectedList());
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The selection and maxVideoLimit are set before setupAdapter, so the adapter is built
        // with the preselected map and the right limit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_upload_activity);
        noVideosLayout = (LinearLayout) findViewById(R.id.noVideosLL);
        noVideosLayout.setVisibility(View.GONE);
        context = this;
        Intent intent = getIntent();
        selectedVideos = new LinkedHashMap<>();
        workId = intent.getIntExtra("extWorkId", 0);
        ShareHelper.errorLog("VideoUploadActivity", "WORK ID IS " + workId);

        // This list is present only when the screen was opened through startActivityForResult;
        // otherwise it is null.
        selectedList = (ArrayList<UploadingVideoDto>) intent.getSerializableExtra("vdo_list");
        if (selectedList != null) {
            ShareHelper.errorLog("VideoUploadActivity", "initialSelectedList.size()" + selectedList.size());
            for (UploadingVideoDto vdo : selectedList) {
                ShareHelper.debugLog("VideoUploadActivity", " Selected: " + vdo.isSelected() + " URL: " + vdo.getMainUrl() + " TITLE: " + vdo.getVideoID());
                // Keyed by video id, so duplicate ids in the incoming list collapse into one
                // entry.
                selectedVideos.put(vdo.getVideoID(), vdo.getMainUrl());
            }
        }
        if (workId == singleWorkId) {
            maxVideoLimit = 1;
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        layoutManager = new CustomGridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The item animator is cleared here, but setupAdapter later sets a DefaultItemAnimator
        // again.
        recyclerView.setItemAnimator(null);
        layoutManager.setAutoMeasureEnabled(false);

        recyclerView.addItemDecoration(new ItemSpacingDecoration(VideoUploadActivity.this));
        // Example: 15 items, with position 12 the last visible. Since 12 + 3 = 15 is at least 15,
        // a page loads as long as totalCount is above 15 and no load is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //find out total itemsCount of adapter with help of layoutManger.getItemCount()
                itemCount = layoutManager.getItemCount();

                //find out the most recent visible position with help of layoutManager.findLastVisibleItemPosition()
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                //if the total no of items is greater than 1 and not Loading currently and lastVisiblePosition with
                // loadThreshold is equal or greater than totalItemCount than we should load data
                if (itemCount > 1 && !loading
                        && (itemCount <= (lastVisiblePosition + loadThreshold))) {
                    // Stops paging once every counted .mp4 row is in the grid.
                    if (itemCount < totalCount) {
                        loadNextPage();
                    }
                }
            }
        });
        UserHelper.getInstance(this).getUserProfile();
        setupActionBar();
        setupAdapter();

        checkPermissionAndLoad();

        // This runs right after the first load has been started; onPostExecute also reveals Done
        // whenever the selection is not empty.
        if (adapter.getUploadVideoItemDatas().size() > 0) {
            doneText.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 5 matches checkPermissionAndLoad. Only the first result is checked, which
        // is READ_EXTERNAL_STORAGE by request order. An empty array does nothing, and a denial
        // shows a toast and leaves the grid empty.
        switch (requestCode) {
            case 5:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new VideoUploadActivity.VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new VideoUploadActivity.VideoLoadTask().execute();
                        }
                    } else {
                        //if permission is denied.
                        Toast.makeText(this, getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Loads either the first page or one recorded file. onPreExecute shows a progress dialog,
     * doInBackground publishes each new item, onProgressUpdate adds it to the adapter on the main
     * thread, and onPostExecute sets the empty-state view and the Done button.
     */
    private class VideoLoadTask extends AsyncTask<Void, UploadingVideoDto, Boolean> {
        private String filePath;
        private boolean singleFileMode = false;

        public VideoLoadTask() {
        }

        /**
         * Single-file mode restricts both queries to the row whose DATA equals this path.
         */
        public VideoLoadTask(String path) {
            singleFileMode = true;
            filePath = path;
        }

        @Override
        protected void onPreExecute() {
            // Setting loading blocks scroll paging during this load. The dialog is cancelable, but
            // cancelling it only dismisses it; the task keeps running.
            loading = true;
            progressDialog = ProgressDialog.show(VideoUploadActivity.this, "", "Please wait..");
            progressDialog.setCancelable(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ARTIST, MediaStore.Video.Media._ID};

            // Always offset 0; later pages come from loadNextPage.
            final String orderBy = "datetaken DESC LIMIT 0 , " + pageSize;
            ShareHelper.debugLog("VideoUploadActivity", "orderBy == " + orderBy);

            String selection = null;
            String[] selectionArgs = null;
            if (singleFileMode) {
                selection = "_data = ?";
                selectionArgs = new String[]{String.valueOf(filePath)};
            }

            // This unsorted count query sets totalCount, or adds to it in single-file mode, before
            // the rows below are read, so their decrements apply to the fresh value.
            Cursor totalItemsCursor = getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // The count includes non-.mp4 rows, which the loop below subtracts. In single-file
            // mode the matching rows are added to the existing total instead of replacing it.
            if (totalItemsCursor != null) {
                if (singleFileMode) {
                    totalCount = totalCount + totalItemsCursor.getCount();
                } else {
                    totalCount = totalItemsCursor.getCount();
                }
                ShareHelper.debugLog("VideoUploadActivity", "totalCount == " + totalCount);
            }
            try {
                if (totalItemsCursor != null) {
                    totalItemsCursor.close();
                }
            } catch (Exception e) {
            }

            Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);

            // Created here if loadNextPage has not created it already.
            if (loadedVideos == null) {
                loadedVideos = new LinkedHashMap<>();
            }

            try {

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        do {
                            UploadingVideoDto item = new UploadingVideoDto();

                            String videoPath = cursor.getString(0);
                            int videoTitleColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                            int videoDurationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                            int videoArtistColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
                            String videoTitle = cursor.getString(videoTitleColumnIndex);
                            String videoArtist = cursor.getString(videoArtistColumnIndex);
                            long videoDuration = cursor.getLong(videoDurationColumnIndex);

                            if (videoPath.endsWith(".mp4")) {
                                if (!loadedVideos.containsKey(videoPath)) {

                                    item.setUrl(videoPath);
                                    item.setMainUrl(videoPath);
                                    item.setOriginalPath(videoPath);
                                    item.setVideoSize(UploadingVideoDto.getVideoSize(videoPath));
                                    item.setVideoHieght(UploadingVideoDto.getVideoResolution(0, videoPath));
                                    item.setVideoWidth(UploadingVideoDto.getVideoResolution(1, videoPath));
                                    item.setTitle(videoTitle);
                                    item.setArtist(videoArtist);
                                    item.setDuration(TimeUnit.MILLISECONDS.toSeconds(videoDuration));
                                    final int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    ShareHelper.debugLog("VideoUploadActivity", "videoId == " + videoId);
                                    item.setVideoID(videoId);

                                    long videoIdLong = cursor.getLong(4);
                                    String videoThumbUrl = MediaHelper.getVideoThumbnailPath(getContentResolver(), videoIdLong);
                                    if (videoThumbUrl != null) {
                                        item.setThumbImageUrl(videoThumbUrl);
                                        int thumbHeight = UploadingVideoDto.getThumbResolution(0, videoThumbUrl);
                                        int thumWidth = UploadingVideoDto.getThumbResolution(1, videoThumbUrl);
                                        item.setThumbImageHeight(thumbHeight);
                                        item.setThumbImageWidth(thumWidth);
                                    }
                                    loadedVideos.put(videoPath, item);
                                    // Sends each new item to onProgressUpdate on the main thread
                                    // as soon as it is built.
                                    publishProgress(item);

                                }
                            } else {
                                totalCount = totalCount - 1;
                                ShareHelper.debugLog("VideoUploadActivity", "videoPath in else block : " + videoPath + " mTotalCount :" + totalCount);
                            }
                        } while (cursor.moveToNext());
                    }
                }

            } catch (Exception e) {
                ShareHelper.printStackTrace("VideoUploadActivity", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            //hide progressbar and update views on main thread
            if (adapter.getUploadVideoItemDatas().size() == 0) {
                noVideosLayout.setVisibility(View.VISIBLE);
            } else {
                noVideosLayout.setVisibility(View.GONE);
            }
            // Done appears only once something is selected, for example when videos were
            // preselected through the intent.
            if (selectedVideos.size() > 0) {
                doneText.setVisibility(View.VISIBLE);
            }
            hideProgressBar();
            loading = false;
            ShareHelper.debugLog("VideoUploadActivity", "DTO Size: OnPosts " + adapter.getUploadVideoItemDatas().size());

        }

        @Override
        protected void onProgressUpdate(UploadingVideoDto... values) {
            if (values != null && values.length > 0) {
                UploadingVideoDto dto = values[0];
                if (singleFileMode) {
                    // With singleWorkId the new video replaces the whole selection, keeping the
                    // limit of one. Other modes add it to the existing selection and mark it
                    // selected while below maxVideoLimit. Both insert it at the top of the grid.
                    if (workId == VideoUploadActivity.singleWorkId) {
                        selectedVideos.clear();
                        selectedVideos.put(dto.getVideoID(), dto.getMainUrl());
                        doneText.setVisibility(View.VISIBLE);
                        adapter.addItemAtFirst(dto);

                    } else {
                        if (selectedVideos.size() < maxVideoLimit) {
                            dto.setSelected(true);
                            selectedVideos.put(dto.getVideoID(), dto.getMainUrl());
                            doneText.setVisibility(View.VISIBLE);
                        }
                        adapter.addItemAtFirst(dto);
                    }
                } else {
                    // Normal loading marks items whose id was preselected, so a passed-in
                    // selection stays checked. The dialog is hidden at the first item so the grid
                    // shows while loading goes on, and each item is appended at the end.
                    if (selectedVideos.containsKey(dto.getVideoID())) {
                        dto.setSelected(true);
                    } else {
                        dto.setSelected(false);
                    }
                    hideProgressBar();
                    adapter.addItem(dto);
                }
            }
        }
    }
}
