/*
 * Lets the user pick up to maxImages photos from the device's albums or from a new camera shot,
 * then turns the picks into UploadingImageDto objects and either returns them as the activity
 * result or passes them to MyBookActivity. onCreate builds the toolbar and, once storage
 * permissions are granted, init resets the collections, reads earlier selections from the intent
 * and starts AlbumLoader, whose updateUI callbacks stream photos into the all-photos album and the
 * grid adapter. selectedPhotos is an insertion-ordered map keyed by photo URI and is shared by
 * most methods: its order gives each photo's badge number, and its size drives the title counter,
 * the Done button and the limit checks. A camera capture comes back through onActivityResult, is
 * passed to the media scanner and is inserted right after the camera cell. Done runs
 * ImageExportTask, which converts each selection off the UI thread and then closes the screen.
 */
package com.lantazo.ring.profile.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.UploadingImageDto;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.camera.CameraActivity;
import com.lantazo.ring.profile.ui.albums.Album;
import com.lantazo.ring.profile.ui.albums.AlbumChoiceDialog;
import com.lantazo.ring.profile.ui.albums.AlbumLoader;
import com.lantazo.ring.profile.ui.albums.AlbumPhoto;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class CustomImageGalleryActivityForFeed extends BaseToolbarActivity implements View.OnClickListener {
    private TextView titleBarTv;
    /**
     * Kept index-aligned with the album chooser list so that updateTitle can read the chosen album
     * with currentAlbumIndex; index 0 is always allPhotosAlbum.
     */
    private ArrayList<Album> albums;
    private Album allPhotosAlbum;
    /**
     * Keyed by album id, with id 0 reserved for allPhotosAlbum; AlbumLoader receives this map, and
     * the album chooser is built from its values in insertion order.
     */
    private LinkedHashMap<Long, Album> albumsById;
    private TextView done;
    private ProgressDialog progressDialog;
    /**
     * Insertion order is selection order, and each value's checked number matches its place in
     * that order, starting from 1.
     */
    private LinkedHashMap<String, AlbumPhoto> selectedPhotos;
    /**
     * Defaults to 0 when the extra is missing; the limit checks then compare selectedPhotos.size()
     * < 0, so every tap and the camera cell hit the limit toast. A value of 1 switches the screen
     * to single-choice mode.
     */
    private int maxImages = 0;
    /**
     * Index of the shown album in albums and in the chooser list; 0 means all photos, the only
     * album whose grid starts with the camera cell.
     */
    private int currentAlbumIndex;
    /**
     * Receives every photo AlbumLoader reports, in arrival order.
     */
    private ArrayList<AlbumPhoto> photos;
    /**
     * Earlier upload DTOs with source type 3, keyed by main URL; the export reuses their URL and
     * size instead of processing the image again.
     */
    private Map<String, UploadingImageDto> uploadImageDtos;
    AlbumChoiceDialog albumDialog;
    private Toolbar toolbar;
    private LinearLayout profileSettingsLayout;
    /**
     * Defaults to 1; 2 sends the export to MyBookActivity, any other value returns it as the
     * activity result.
     */
    private int workId;
    private PhotoGridAdapter photoAdapter;

    /**
     * Runs from the media scanner's completion callback, so all UI work is posted with
     * runOnUiThread. AlbumLoader gets albumsById and may add the photo's album to it.
     */
    private void addCapturedImage(Uri capturedImageUri) {
        AlbumPhoto albumPhoto = AlbumLoader.getSingleImageMetaData(CustomImageGalleryActivityForFeed.this, capturedImageUri, albumsById);
        // When AlbumLoader added an album to the map, albums is rebuilt from the map so its order
        // again matches the chooser list, which is built from albumsById.values().
        if(albums.size() != albumsById.size()) {
            albums = new ArrayList<>(albumsById.values());
        }
        if (albumPhoto != null) {
            allPhotosAlbum.addPhotoToAlbum(albumPhoto);
            albumPhoto.setChecked(true);
            // The photo joins the all-photos album and is marked checked before the limit is
            // checked; only a selection under the limit numbers it with the new size, so with two
            // picks already made the capture gets badge 3.
            if (selectedPhotos.size() < maxImages) {
                selectedPhotos.put(albumPhoto.getPhotoUri(), albumPhoto);
                albumPhoto.setCheckedInt(selectedPhotos.size());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                        hideProgressDialog();
                        // Position 1 puts the capture right after the camera placeholder at
                        // position 0.
                        if (photoAdapter != null)
                            photoAdapter.addItemAtPosition(albumPhoto, 1);
                    }
                });
            }
        }
    }

    private void init() {
        // Order matters: readIntentExtras writes into the map made here, updateTitle needs albums
        // and the toolbar views, and setupGrid must create photoAdapter before the loader's
        // callbacks add items, or the null checks there would leave them out of the grid.
        initCollections();
        readIntentExtras();
        updateTitle();
        setupGrid();

        AlbumLoader.getPhoneAlbums(CustomImageGalleryActivityForFeed.this, albumsById, new AlbumLoader.AlbumLoadCallback() {
            @Override
            public void onComplete(Vector<Album> albums) {
                // The returned vector is not used; the grid has already been filled item by item
                // through updateUI.
                hideProgressDialog();
            }

            @Override
            public void updateUI(Object... data) {
                // data[0] is always a photo; a second element, when present, is an album the
                // loader has just found.
                if (data != null && data.length > 0) {
                    AlbumPhoto photo = (AlbumPhoto) data[0];
                    // A selection read from the intent is a bare placeholder holding only its URI
                    // and badge; when the loader reports the same URI, the loaded object takes
                    // over the checked state and number and replaces the placeholder in the map.
                    // Removing before put moves that entry to the end of the map's iteration
                    // order.
                    if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                        if (selectedPhotos.containsKey(photo.getPhotoUri())) {
                            AlbumPhoto selectedPhoto = selectedPhotos.get(photo.getPhotoUri());
                            photo.setChecked(selectedPhoto.isChecked());
                            photo.setCheckedInt(selectedPhoto.getCheckedInt());
                            selectedPhotos.remove(selectedPhoto.getPhotoUri());
                            selectedPhotos.put(photo.getPhotoUri(), photo);
                        }
                    }
                    photos.add(photo);
                    allPhotosAlbum.addPhotoToAlbum(photo);
                    // New albums go into both albums and albumsById so that the two stay in the
                    // same order.
                    if (data.length > 1) {
                        Album album = (Album) data[1];
                        albums.add(album);
                        albumsById.put(album.getId(), album);
                    }

                    // addItem skips a photo the adapter list already contains.
                    if (photoAdapter != null) photoAdapter.addItem(photo);
                }
            }

            @Override
            public void onError(int errorCode) {
                // Error code 0 closes the dialog without a toast.
                if (errorCode != 0) {
                    FeedActions.toast(CustomImageGalleryActivityForFeed.this, getString(R.string.error_get_image));
                }
                hideProgressDialog();
            }
        });
    }

    /**
     * Does nothing when no dialog has been created or it is already hidden.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Default workId 1 takes the return-as-result path; default maxImages 0 leaves nothing
        // selectable.
        workId = intent.getIntExtra("workId", 1);
        maxImages = intent.getIntExtra("maxImages", 0);

        // Only DTOs with source type 3 are kept, the same value ImageExportTask sets, keyed by the
        // main URL that the export sets to the photo URI.
        if (intent.hasExtra("UploadImageDTOs_selected")) {
            ArrayList<UploadingImageDto> list = (ArrayList<UploadingImageDto>) intent.getSerializableExtra("UploadImageDTOs_selected");
            uploadImageDtos = new HashMap<>();
            for (UploadingImageDto uploadingImageDTO : list) {
                if (uploadingImageDTO.getSourceType() == 3)
                    uploadImageDtos.put(uploadingImageDTO.getMainUrl(), uploadingImageDTO);
            }
        }
        if (intent.hasExtra("imgPaths_selected")) {
            ArrayList<String> list = intent.getStringArrayListExtra("imgPaths_selected");
            // Badge numbers follow the list order, starting at 1.
            int index = 1;
            for (String imgUrl : list) {
                AlbumPhoto photo = new AlbumPhoto();
                photo.setPhotoUri(imgUrl);
                photo.setChecked(true);
                photo.setCheckedInt(index);
                selectedPhotos.put(imgUrl, photo);
                index++;
            }
        }
    }

    private void initCollections() {
        // allPhotosAlbum must already exist, because it becomes both id 0 in the map and index 0
        // in the list.
        selectedPhotos = new LinkedHashMap<>();

        albumsById = new LinkedHashMap<>();
        albumsById.put(0L, allPhotosAlbum);

        albums = new ArrayList<>();
        albums.add(allPhotosAlbum);

        photos = new ArrayList<>();
        currentAlbumIndex = 0;
    }

    private void bindViews() {
        LinearLayout actionBarLayout = toolbar.findViewById(R.id.custom_actionbar_back_selection_layout);
        actionBarLayout.setOnClickListener(this);
        titleBarTv = (TextView) toolbar.findViewById(R.id.title_action_bar);
        titleBarTv.setText(getString(R.string.all_photos));
        titleBarTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_arrow_white, 0, 0, 0);
        done = (TextView) toolbar.findViewById(R.id.txt_done);
        // Done stays hidden until updateTitle sees at least one selection.
        done.setVisibility(View.GONE);
        done.setOnClickListener(this);
        profileSettingsLayout = toolbar.findViewById(R.id.profileSettings);
        // The settings button inside profileSettingsLayout is hidden here, while updateTitle shows
        // or hides the layout itself.
        toolbar.findViewById(R.id.profileSettingsBtn).setVisibility(View.GONE);
        // Tapping the title opens the album chooser handled in onClick.
        titleBarTv.setOnClickListener(this);
    }

    /**
     * start this activity
     *
     * @param activity             the activity object
     * @param selectedImagePaths   paths of the already selected images
     * @param selectedImageDTOs    uploadimagedtos of the already selected images
     * @param maxSelectableSessage maximum number of images can be selected
     * @param workId               2 : the selected images are shared through MyBookActivity, otherwise they are returned as result
     * @param requestCode          request code
     */
    public static void startActivity(Activity activity, ArrayList<String> selectedImagePaths, ArrayList<UploadingMedia> selectedImageDTOs, int maxSelectableSessage, int workId, int requestCode) {
        Intent intent = new Intent(activity, CustomImageGalleryActivityForFeed.class);
        // Empty or null lists add no extra, so readIntentExtras finds no key and starts with
        // nothing selected.
        if (selectedImagePaths != null && selectedImagePaths.size() > 0)
            intent.putStringArrayListExtra("imgPaths_selected", selectedImagePaths);
        if (selectedImageDTOs != null && selectedImageDTOs.size() > 0)
            intent.putExtra("UploadImageDTOs_selected", selectedImageDTOs);
        intent.putExtra("workId", workId);
        intent.putExtra("maxImages", maxSelectableSessage);
        // Only a positive request code starts the screen for a result, with a slide transition;
        // with a plain start the result set on exit does not reach the caller.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else {
            activity.startActivity(intent);
        }
    }


    private void onPhotoCellClick(int position, AlbumPhoto imgInfo) {

        // the first cell of the "all photos" album opens the camera
        if (currentAlbumIndex == 0 && position == 0) {
            // The camera opens only while there is room for the capture to be selected.
            if (selectedPhotos.size() < maxImages) {
                openCamera();
            } else {
                FeedActions.toast(this, getString(R.string.max_selection_limit_reached));
            }
        } else {
            // Multi-select mode: a tap toggles the photo, and badges always run 1..n in selection
            // order.
            if (maxImages != 1) {
                if (imgInfo.isChecked()) {
                    imgInfo.setChecked(false);
                    photoAdapter.updateItem(imgInfo);
                    // The remaining picks are renumbered in map order, e.g. A1, B2, C3 with B
                    // removed become A1, C2, and each changed cell is refreshed.
                    selectedPhotos.remove(imgInfo.getPhotoUri());
                    int i = 1;
                    for (Map.Entry mapElement : selectedPhotos.entrySet()) {
                        AlbumPhoto albumPhoto = ((AlbumPhoto) mapElement.getValue());
                        albumPhoto.setCheckedInt(i);
                        photoAdapter.updateItem(albumPhoto);
                        i++;
                    }
                } else {
                    // With maxImages 5 and two picks, the new photo is stored and gets badge 3.
                    if (selectedPhotos.size() < maxImages) {
                        imgInfo.setChecked(true);
                        selectedPhotos.put(imgInfo.getPhotoUri(), imgInfo);
                        imgInfo.setCheckedInt(selectedPhotos.size());
                        photoAdapter.updateItem(imgInfo);
                    } else {
                        FeedActions.toast(this, getString(R.string.max_selection_limit_reached));
                        // Returning here skips updateTitle, since the selection did not change.
                        return;
                    }
                }
            } else if (maxImages == 1) {
                // Single-choice mode: the map is cleared, then tapping the selected photo leaves
                // nothing selected, while tapping another one unchecks the old pick and stores the
                // new one.
                if (selectedPhotos.size() > 0) {
                    for (Map.Entry mapElement : selectedPhotos.entrySet()) {
                        AlbumPhoto albumPhoto = ((AlbumPhoto) mapElement.getValue());
                        selectedPhotos.clear();
                        if (imgInfo != null) {
                            if (imgInfo.isChecked()) {
                                imgInfo.setChecked(false);
                            } else {
                                albumPhoto.setChecked(false);
                                photoAdapter.updateItem(albumPhoto);
                                imgInfo.setChecked(true);
                                selectedPhotos.put(imgInfo.getPhotoUri(), imgInfo);
                            }
                        }
                    }
                } else {
                    imgInfo.setChecked(true);
                    selectedPhotos.put(imgInfo.getPhotoUri(), imgInfo);
                }
                // Refreshes the tapped cell in every single-choice case, checked or not.
                photoAdapter.updateItem(imgInfo);
            }
            updateTitle();
        }
    }

    private void openCamera() {
        // Without the camera permission a request is made with code 2, and
        // onRequestPermissionsResult repeats the memory-card check and the launch once it is
        // granted.
        if (PermissionUtils.check_CAMERA_Permission(CustomImageGalleryActivityForFeed.this)) {
            if (AppUtils.checkMemoryCardAvailability()) {
                Intent openCameraIntent = new Intent(CustomImageGalleryActivityForFeed.this, CameraActivity.class);
                // The result comes back to onActivityResult under request code 1113.
                startActivityForResult(openCameraIntent, 1113);
            } else {
                FeedActions.toast(CustomImageGalleryActivityForFeed.this, "This feature require memory card availability");
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    private void showProgressDialog() {
        // A new dialog replaces the field on each call, so hideProgressDialog only reaches the
        // latest one.
        progressDialog = new ProgressDialog(CustomImageGalleryActivityForFeed.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.loading_image));
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void submitSelectedImages() {
        // From Honeycomb on, the thread pool executor lets the export run alongside other
        // AsyncTasks instead of queueing behind them on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ImageExportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ImageExportTask(this).execute();
        }
    }

    private void setupGrid() {
        RecyclerView grid = findViewById(R.id.gridview);
        if (grid != null) {
            // Three columns; if the layout lacks the grid, photoAdapter stays null and the
            // callers' null checks leave out every grid update.
            grid.setLayoutManager(new CustomGridLayoutManager(this, 3));
            photoAdapter = new PhotoGridAdapter(this);
            grid.setAdapter(photoAdapter);
        }
    }

    private void setupActionBar() {
        // The toolbar must exist before bindViews looks up its child views.
        toolbar = setupCustomActionBar(CustomImageGalleryActivityForFeed.this,R.layout.custom_action_bar_profile_layout);
        bindViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_actionbar_back_selection_layout: {
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
            }
            case R.id.title_action_bar: {
                if (albumsById != null && albumsById.size() > 0) {

                    // The chooser gets the map's values and the current index; the index it
                    // returns becomes currentAlbumIndex, which updateTitle applies to albums, so
                    // the two must be in the same order.
                    albumDialog = AlbumChoiceDialog.getDialog(CustomImageGalleryActivityForFeed.this, new ArrayList<>(albumsById.values()), currentAlbumIndex, false, new AlbumChoiceDialog.OnAlbumApplyListener() {
                        @Override
                        public void onApply(int index, Object selectedObject) {
                            albumDialog.dismiss();
                            // clearData runs before the index changes, and addItems then rebuilds
                            // the list, adding the camera placeholder only when the new index is
                            // 0.
                            photoAdapter.clearData();
                            currentAlbumIndex = index;
                            Album album = (Album) selectedObject;
                            updateTitle();
                            if (album.getPhotos() != null)
                                photoAdapter.addItems(album.getPhotos());
                        }
                    });
                    albumDialog.show(getSupportFragmentManager(), "Choice");
                }
                break;
            }
            case R.id.txt_done: {
                submitSelectedImages();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery_activity_feed);
        // Created before init, which places it at id 0 and index 0 of the album collections.
        allPhotosAlbum = new Album(getString(R.string.all_photos));

        setupActionBar();
        // Loading starts only when both storage permissions are held; otherwise the request with
        // code 5 leads back to init or to finish in onRequestPermissionsResult.
        if (PermissionUtils.check_READ_EXTERNAL_STORAGE_Permission(this) && PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(this)) {
            init();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array, as when the request is interrupted, does nothing.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (AppUtils.checkMemoryCardAvailability()) {
                            Intent openCameraIntent = new Intent(CustomImageGalleryActivityForFeed.this, CameraActivity.class);
                            startActivityForResult(openCameraIntent, 1113);
                        } else {
                            FeedActions.toast(CustomImageGalleryActivityForFeed.this, "This feature require memory card availability");
                        }
                    } else {
                        Toast.makeText(CustomImageGalleryActivityForFeed.this, getString(R.string.camera_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 5: {
                // Both storage results must be granted; any denial shows a toast and closes the
                // screen.
                if (grantResults != null && grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        init();
                    } else {
                        Toast.makeText(this, getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void updateTitle() {
        // Requires albums to be filled and currentAlbumIndex to be a valid index into it.
        Album album = albums.get(currentAlbumIndex);
        String title = album.getName();
        String select = " (" + selectedPhotos.size() + "/" + maxImages + ")";
        // Names over 15 characters become their first 12 plus "...", e.g. a 20-character name
        // shows as 15 characters; names up to 15 stay whole.
        if (title.length() > 15) {
            title = title.substring(0, 12) + "...";
        }
        // The counter, e.g. "(2/5)", appears only in multi-select mode; Done and the settings
        // layout show only while something is selected.
        if (selectedPhotos.size() > 0) {
            done.setVisibility(View.VISIBLE);
            profileSettingsLayout.setVisibility(View.VISIBLE);
            if (maxImages != 1) {
                titleBarTv.setText(title + select);
            } else {
                titleBarTv.setText(title);
            }
        } else {
            done.setVisibility(View.GONE);
            profileSettingsLayout.setVisibility(View.GONE);
            titleBarTv.setText(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The return transition runs for every result, including canceled ones.
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        if (resultCode == RESULT_OK) {
            // Request 1111 forwards the returned intent as this screen's own result, tagged with
            // whichSource 1, and closes.
            if (requestCode == 1111 && data != null) {
                data.putExtra("whichSource", 1);
                setResult(resultCode, data);
                finish();
            } else if (requestCode == 1113) {
                // CameraActivity returns the file path in the "path" extra.
                Bundle bundle = data.getExtras();
                final String path = bundle.getString("path");
                showProgressDialog();
                // Scanning the file gives it a content URI, which addCapturedImage then turns into
                // an album photo; the progress dialog shown here is hidden there.
                MediaScannerConnection.scanFile(this,
                        new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                addCapturedImage(uri);
                            }
                        });
            }
        }
    }


    /**
     * Builds the upload DTOs off the UI thread; onPreExecute and onPostExecute run on the UI
     * thread and use the task's own progress dialog, separate from the activity's.
     */
    private class ImageExportTask extends AsyncTask<Void, Void, Boolean> {
        private Activity activity;
        ArrayList<UploadingImageDto> selectedImages;
        ProgressDialog progressDialog;

        public ImageExportTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            selectedImages = new ArrayList<>();
            progressDialog = new ProgressDialog(CustomImageGalleryActivityForFeed.this);
            progressDialog.setMessage(getString(R.string.getting_image));
            // Not cancelable, so the user cannot dismiss it while the export runs.
            progressDialog.setCancelable(false);

            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Switches back to the all-photos album index.
            currentAlbumIndex = 0;
            boolean success = false;
            // Walks the selection in map order, so the DTO list keeps the selection order.
            for (Map.Entry mapElement : selectedPhotos.entrySet()) {
                AlbumPhoto albumPhoto = ((AlbumPhoto) ((Map.Entry) mapElement).getValue());
                String photoUri = albumPhoto.getPhotoUri();
                UploadingImageDto uploadingImageDTO = null;
                // A photo that came with an earlier DTO reuses its URL, height and width without
                // processing the image again.
                if (uploadImageDtos != null && uploadImageDtos.containsKey(photoUri)) {
                    uploadingImageDTO = new UploadingImageDto("");
                    uploadingImageDTO.setOriginalPath(photoUri);
                    uploadingImageDTO.setUrl(uploadImageDtos.get(photoUri).getUrl());
                    uploadingImageDTO.setImageHeight(uploadImageDtos.get(photoUri).getImageHeight());
                    uploadingImageDTO.setImageWidth(uploadImageDtos.get(photoUri).getImageWidth());
                } else {
                    // Every other photo gets its DTO from
                    // ImageUtils.getRotatedImagePathForUpload1.
                    uploadingImageDTO = ImageUtils.getRotatedImagePathForUpload1(photoUri, "fd");
                    uploadingImageDTO.setOriginalPath(photoUri);
                }
                if (uploadingImageDTO.getUrl() == null) {
                    // an image without url resets the result
                    success = false;
                    continue;
                }
                // Type 3 and the photo URI as main URL are what readIntentExtras looks for, so
                // these DTOs are recognized if passed back in later.
                uploadingImageDTO.setSourceType(3);
                uploadingImageDTO.setMainUrl(photoUri);
                uploadingImageDTO.setOriginalPath(photoUri);
                selectedImages.add(uploadingImageDTO);
                success = true;
            }
            // The flag holds the outcome of the last photo only: A added then B without URL
            // returns false, B without URL then A added returns true with only A in the list; an
            // empty selection returns false.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed only while the activity is not finishing.
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (success) {
                // workId 2 passes the DTO list to MyBookActivity; otherwise the list goes back
                // under the "imgPaths" extra with RESULT_OK.
                if (workId == 2) {
                    MyBookActivity.startActivityForImageDtoShare(CustomImageGalleryActivityForFeed.this, selectedImages);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("imgPaths", selectedImages);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // On failure no result is set, so a caller started for result gets
                // RESULT_CANCELED.
                Toast.makeText(getApplicationContext(), getString(R.string.error_gallery_pick), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Index 0 of items is always a blank AlbumPhoto placeholder while the all-photos album is
     * shown, drawn as the camera cell; the adapter reads the activity's currentAlbumIndex,
     * maxImages and onPhotoCellClick.
     */
    public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

        private Context context;
        private ArrayList<AlbumPhoto> items;

        public PhotoGridAdapter(Context context) {
            items = new ArrayList<>();
            // Starts with the placeholder so the camera cell shows before any photo loads.
            items.add(new AlbumPhoto());
            this.context = context;
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public final ImageView image;
            private final View checkView;
            private final TextView checkText;

            public PhotoViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.img);
                checkView = view.findViewById(R.id.checkView);
                checkText = view.findViewById(R.id.checkTv);
            }
        }

        public void addItem(AlbumPhoto item) {
            // A photo the list already contains, as judged by contains, is skipped; an empty list
            // first gets the placeholder back.
            if (items != null && !items.contains(item)) {
                if (items.isEmpty())
                    items.add(new AlbumPhoto());
                if (item != null)
                    items.add(item);
                notifyItemInserted(items.size());
            }
        }

        public void addItemAtPosition(AlbumPhoto item, int position) {
            if (items != null) {
                // A full refresh follows, as every later position moves by one.
                items.add(position, item);
                notifyDataSetChanged();
            }
        }

        public void addItems(ArrayList<AlbumPhoto> itemsList) {
            if (items != null) {
                // Replaces the whole list; only the all-photos album gets the camera placeholder
                // first, so in other albums position 0 is a real photo.
                items.clear();

                if (currentAlbumIndex == 0)
                    items.add(new AlbumPhoto());

                items.addAll(itemsList);
                notifyDataSetChanged();
            } else {
                items = new ArrayList<>(itemsList);
                notifyDataSetChanged();
            }
        }

        public void clearData() {
            // Leaves only the placeholder, so the camera cell stays while the new album loads.
            items.clear();
            items.add(new AlbumPhoto());
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void updateItem(AlbumPhoto item) {
            if (items.contains(item)) {
                int position = items.indexOf(item);
                // Passing the item as payload still ends in the two-argument onBindViewHolder
                // here, so the whole cell is redrawn.
                notifyItemChanged(position, item);
            }
        }

        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, final int position) {

            if (position == 0 && currentAlbumIndex == 0) {
                // Cancels any photo load still pending for a recycled holder so it cannot land
                // over the camera icon.
                Glide.clear(holder.image);
                holder.image.setImageResource(R.drawable.camera_icon);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.checkView.setVisibility(View.GONE);
                holder.image.setBackgroundResource(R.drawable.ring_color_square_shape);
            } else {
                // Resets the colored background a recycled camera cell may carry.
                holder.image.setBackgroundResource(0);
                final AlbumPhoto item = items.get(position);
                Glide.with(holder.image.getContext())
                        .load(item.getPhotoUri()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // A photo that fails to load is dropped from the grid unless it is
                        // selected. This keeps selected items reachable. The list may have shifted
                        // since bind time, so the photo is looked up where it is now.
                        int current = items.indexOf(item);
                        if (current >= 0 && !item.isChecked()) {
                            items.remove(current);
                            notifyItemRemoved(current);
                        }

                        // Returning false lets Glide show the error drawable set below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        return false;
                    }
                }).crossFade().centerCrop().placeholder(R.color.rng_gray_lite).error(R.drawable.chat_default_avatar_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);
                // Multi-select cells show their badge number; single-choice cells show only the
                // check view, without the number.
                if (item.isChecked()) {
                    holder.checkView.setVisibility(View.VISIBLE);
                    if (maxImages != 1) {
                        holder.checkText.setText(String.valueOf(item.getCheckedInt()));
                    } else {
                        holder.checkText.setVisibility(View.GONE);
                    }
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items may have been removed since this holder was bound, so the holder's
                    // current position is used.
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION && current < items.size())
                        onPhotoCellClick(current, items.get(current));
                }
            });
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, final int subCatType) {
            View layout = LayoutInflater.from(context).inflate(R.layout.grid_photo_item, parent, false);
            return new PhotoViewHolder(layout);
        }

    }
}
