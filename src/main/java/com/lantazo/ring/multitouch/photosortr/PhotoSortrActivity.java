/*
 * Lets the user position one photo under a crop frame and then hands the chosen region to an
 * upload manager. onCreate reads the owner id, image DTO and overlay type from the launching
 * intent, builds the views and calls loadImage. loadImage either checks a local file or downloads
 * the image with Glide and stores it to a file. showImageOnView then gives that file path to
 * PhotoSortrView and enables the capture and edit buttons. The edit button opens an effect screen
 * whose result replaces the path and reloads the image. Capture runs submitImage, which maps the
 * on-screen crop zone into bitmap pixels and either reposts or uploads.
 */
package com.lantazo.ring.multitouch.photosortr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.newsfeed.BookSingleAlbumImagesActivityRecycle;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.effect.ImageEffectActivity;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.settings.ImageUploadManager;
import com.lantazo.ring.settings.ProfileSettingsFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ActivityHelper;

import app.friends.UserHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class PhotoSortrActivity extends BaseToolbarActivity {

    private ProgressBar progressBar;
    /**
     * True when the launching intent marks the image as coming from an album. Together with
     * isEdited it decides between reposting the existing image and uploading a new file.
     */
    private boolean isImageUploaded = false;
    PhotoSortrActivity activityInstance;
    Toolbar toolbar;
    /**
     * Overlay type value that maps to overlay 1 on both views. Any other value read from the
     * intent, including 0 when the extra is absent, selects overlay 2.
     */
    public static int DEFAULT_OVERLAY_TYPE = 1;
    public static String EXTRA_IMAGE_TYPE = "IMAGE_TYPE";
    public static String EXTRA_IMAGE_DTO = "IMAGE_DTO";
    public static String EXTRA_IMG_FROM_ALBUM = "IMG_FROM_ALBUM";
    private ImageDto imageDto;
    private ImageUploadManager uploadManager;
    private long ownerId = 0;
    private ImageButton editImageButton;
    private Button captureButton;
    /**
     * Set from the effect screen's result. An edited image is uploaded as a new file even if it
     * came from an album.
     */
    private boolean isEdited = false;
    /**
     * When true (and a DTO exists), loadImage decodes imagePath directly from storage instead of
     * fetching it with Glide.
     */
    private boolean isLocalImage = false;
    PhotoSortrView sortrView;
    CropOverlay cropOverlay;
    /**
     * Path of the image on screen. It starts as the DTO's local path or URL, and is replaced by a
     * stored file path after a Glide download or by the effect screen's output.
     */
    String imagePath;
    Bitmap bitmap;
    /**
     * Static, so the last crop's bitmap-pixels-per-view-pixel ratios are visible from any
     * instance. In this class they are written only in submitImage.
     */
    public static float scaleX = 0;
    public static float scaleY = 0;

    /**
     * Crop zone edges in view pixels, measured from the displayed image's top-left corner.
     */
    public float relativeStartX, relativeStartY, relativeEndX, relativeEndY;
    private int overlayType;

    /**
     * Decodes the file the view is showing, then builds an upload intent. If the crop zone fits
     * inside the displayed image, the region is converted to bitmap pixels; otherwise the whole
     * bitmap is sent with origin 0,0, and a failed decode only shows a toast. In both cases an
     * album image that was not edited is reposted by its URL, anything else is uploaded from
     * imagePath, and nothing is sent while the manager is busy.
     */
    @SuppressLint("NewApi")
    private void submitImage() {
        ShareHelper.debugLog("PhotoSortrActivity", "photoSorter.getPath() BM " + sortrView.getPath() + " Image_path " + imagePath);
        // Decodes from the view's path rather than imagePath. The two match after showImageOnView,
        // which passes imagePath to setPath.
        bitmap = BitmapFactory.decodeFile(sortrView.getPath());
        PhotoSortZone zoneRectangle = sortrView.getZoneRectangle();
        PhotoSortItem multiTouchEntity = sortrView.getMultiTouchEntity();
        // Crop only when the crop zone lies completely inside the displayed image
        if (multiTouchEntity != null &&
                zoneRectangle.RECTANGLE_START_X() >= multiTouchEntity.IMAGE_START_X() &&
                zoneRectangle.RECTANGLE_START_X() <= multiTouchEntity.IMAGE_END_X() &&
                zoneRectangle.RECTANGLE_END_X() >= multiTouchEntity.IMAGE_START_X() &&
                zoneRectangle.RECTANGLE_END_X() <= multiTouchEntity.IMAGE_END_X() &&
                zoneRectangle.RECTANGLE_START_Y() >= multiTouchEntity.IMAGE_START_Y() &&
                zoneRectangle.RECTANGLE_START_Y() <= multiTouchEntity.IMAGE_END_Y() &&
                zoneRectangle.RECTANGLE_END_Y() >= multiTouchEntity.IMAGE_START_Y() &&
                zoneRectangle.RECTANGLE_END_Y() <= multiTouchEntity.IMAGE_END_Y()) {

            ShareHelper.debugLog("PhotoSortrActivity", "IF Image_path " + imagePath);
            if (bitmap != null) {

                // Example: a zone at x 100..300 over an image drawn at x 50..450 gives a relative
                // range of 50..250.
                relativeStartX = zoneRectangle.RECTANGLE_START_X() - multiTouchEntity.IMAGE_START_X();
                relativeEndX = zoneRectangle.RECTANGLE_END_X() - multiTouchEntity.IMAGE_START_X();
                relativeStartY = zoneRectangle.RECTANGLE_START_Y() - multiTouchEntity.IMAGE_START_Y();
                relativeEndY = zoneRectangle.RECTANGLE_END_Y() - multiTouchEntity.IMAGE_START_Y();

                // Bitmap pixels per view pixel. An 800-pixel-wide bitmap drawn 400 pixels wide
                // gives scaleX 2, so the example above becomes startX 100 and width 400.
                scaleY = bitmap.getHeight() / (multiTouchEntity.IMAGE_END_Y() - multiTouchEntity.IMAGE_START_Y());
                scaleX = bitmap.getWidth() / (multiTouchEntity.IMAGE_END_X() - multiTouchEntity.IMAGE_START_X());

                int imageWidth = (int) ((relativeEndX - relativeStartX) * scaleX);
                int imageHeight = (int) ((relativeEndY - relativeStartY) * scaleY);
                int startX = (int) (relativeStartX * scaleX);
                int startY = (int) (relativeStartY * scaleY);
                ShareHelper.errorLog("PhotoSortrActivity", " IMAGE_STARTX " + startX + " IMAGE_STARTY " + startY);

                // The empty bundle adds no extras. The keys below carry the crop box and the full
                // bitmap size to the upload manager.
                Bundle extras = new Bundle();
                Intent imageUploadIntent = new Intent();
                imageUploadIntent.putExtras(extras);
                imageUploadIntent.putExtra("ext_role_id", ownerId);
                imageUploadIntent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                imageUploadIntent.putExtra(EXTRA_IMAGE_TYPE, overlayType);
                imageUploadIntent.putExtra("image-startx", startX);
                imageUploadIntent.putExtra("image-starty", startY);
                imageUploadIntent.putExtra("image-width", imageWidth);
                imageUploadIntent.putExtra("image-height", imageHeight);
                imageUploadIntent.putExtra("main-image-width", bitmap.getWidth());
                imageUploadIntent.putExtra("main-image-height", bitmap.getHeight());
                imageUploadIntent.putExtra("is_edited", isEdited);
                ShareHelper.debugLog("PhotoSortrActivity", "IF isImageAlreadyUploaded " + isImageUploaded + " isImageEdited " + isEdited);
                // Already on the server and unchanged: point the DTO at the existing URL without
                // its prefix and repost, rather than uploading the file again.
                if (isImageUploaded && !isEdited) {
                    imageDto.setIurl(imageDto.getImageUrlWithoutPrefix());
                    imageDto.setImageId(imageDto.getImageId());
                    if (!uploadManager.isBusy()) {
                        uploadManager.repostTask(imageUploadIntent);
                    } else {
                        Toast.makeText(PhotoSortrActivity.this, getResources().getString(R.string.upload_ongoing), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // New or edited image: the DTO takes the local file path and the file itself
                    // is uploaded.
                    imageDto.setIurl(imagePath);
                    if (!uploadManager.isBusy()) {
                        uploadManager.uploadTask(imageUploadIntent);
                    } else {
                        Toast.makeText(PhotoSortrActivity.this, getResources().getString(R.string.upload_ongoing), Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(PhotoSortrActivity.this, "Please select proper image", Toast.LENGTH_SHORT).show();
            }
        } else {
            ShareHelper.debugLog("PhotoSortrActivity", "ELSE Image_path " + imagePath);
            // Reached when there is no image entity or the zone extends past the image; the crop
            // box then covers the whole bitmap.
            if (bitmap != null) {
                imageDto.setIurl(imagePath);
                Bundle extras = new Bundle();
                // The path string becomes the intent's action; the upload data itself travels in
                // the extras.
                Intent imageUploadIntent = new Intent(imagePath);
                imageUploadIntent.putExtras(extras);
                imageUploadIntent.putExtra("ext_role_id", ownerId);
                imageUploadIntent.putExtra(EXTRA_IMAGE_DTO, imageDto);
                imageUploadIntent.putExtra(EXTRA_IMAGE_TYPE, overlayType);
                imageUploadIntent.putExtra("image-startx", 0);
                imageUploadIntent.putExtra("image-starty", 0);
                imageUploadIntent.putExtra("image-width", bitmap.getWidth());
                imageUploadIntent.putExtra("image-height", bitmap.getHeight());
                imageUploadIntent.putExtra("main-image-width", bitmap.getWidth());
                imageUploadIntent.putExtra("main-image-height", bitmap.getHeight());
                if (isImageUploaded && !isEdited) {
                    imageDto.setIurl(imageDto.getImageUrlWithoutPrefix());
                    imageDto.setImageId(imageDto.getImageId());
                    if (!uploadManager.isBusy()) {
                        uploadManager.repostTask(imageUploadIntent);
                    } else {
                        Toast.makeText(PhotoSortrActivity.this, getResources().getString(R.string.upload_ongoing), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    imageDto.setIurl(imagePath);
                    if (!uploadManager.isBusy()) {
                        uploadManager.uploadTask(imageUploadIntent);
                    } else {
                        Toast.makeText(PhotoSortrActivity.this, getResources().getString(R.string.upload_ongoing), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(PhotoSortrActivity.this, "Please select proper image", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Must run after setContentView, since every view is looked up by id. The capture and edit
     * buttons start disabled and are enabled only by showImageOnView once an image is on screen.
     */
    private void initViews() {
        sortrView = (PhotoSortrView) findViewById(R.id.photoSorter);
        cropOverlay = (CropOverlay) findViewById(R.id.cropOverlay);
        // Both views get the same overlay type, so the drawn frame and the zone used for cropping
        // agree.
        if (overlayType == DEFAULT_OVERLAY_TYPE) {
            sortrView.setOverlayType(1);
            cropOverlay.setOverlayType(1);
        } else {
            sortrView.setOverlayType(2);
            cropOverlay.setOverlayType(2);
        }
        progressBar = (ProgressBar) findViewById(R.id.profile_pd);
        captureButton = (Button) findViewById(R.id.capture);
        captureButton.setEnabled(false);

        ProfileMenuHelper.changeReflectionColor(PhotoSortrActivity.this);
        toolbar = setupCustomActionBar(PhotoSortrActivity.this, getString(R.string.edit_photo), true);
        editImageButton = (ImageButton) toolbar.findViewById(R.id.itemEdtImage);
        LinearLayout mRightSideLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_layout);
        // Toolbar back area: reports a cancel with EXTRA_IS_SAME_ALBUM false before leaving
        // through ActivityHelper.
        mRightSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent();
                backIntent.putExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IS_SAME_ALBUM, false);
                setResult(RESULT_CANCELED, backIntent);
                ActivityHelper.stopAnim(PhotoSortrActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
            }
        });
        editImageButton.setVisibility(View.VISIBLE);
        editImageButton.setEnabled(false);
        editImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the effect screen on the current file. Its result comes back through
                // onActivityResult, launched here with request code 1123.
                if (imagePath != null && !imagePath.equals("")) {
                    ShareHelper.debugLog("PhotoSortrActivity", " Image_path " + imagePath);
                    Intent effectIntent = new Intent(PhotoSortrActivity.this, ImageEffectActivity.class);
                    effectIntent.putExtra("image_path_for_effect", imagePath);

                    startActivityForResult(effectIntent, 1123);
                    overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                } else {
                    Toast.makeText(PhotoSortrActivity.this, "Please select proper image", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the image named by imagePath; an empty path only shows a toast. A local image is
     * decoded here only as a readability check: the decoded bitmap is discarded and
     * showImageOnView reloads by path. Anything else goes through Glide.
     */
    private void loadImage() {
        if(TextUtils.isEmpty(imagePath)) {
            Toast.makeText(PhotoSortrActivity.this, "Please select proper image", Toast.LENGTH_SHORT).show();
        } else {
            progressBar.setVisibility(View.VISIBLE);

            // Requires a DTO as well as the local flag; a null imageDto sends even a local path
            // through Glide.
            if(imageDto != null && isLocalImage){
                Bitmap bitmap = ShareHelper.decodeFile(imagePath);
                progressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    ShareHelper.debugLog("PhotoSortrActivity", "Image_path activity bm!null " + imagePath);
                    showImageOnView();
                }
            } else {

                BitmapTypeRequest<String> requestBuilder = Glide
                        .with(this).load(imagePath).asBitmap();
                // Caches both the source and the transformed result on disk.
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestBuilder.into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(
                            Bitmap resource, GlideAnimation glideAnimation) {
                        String tempImagePath = null;
                        ShareHelper.debugLog("PhotoSortrActivity", "Image_path BM " + resource + " " + imagePath);
                        if (resource != null) {
                            // The downloaded bitmap is written to a file because the view and
                            // submitImage both work from a file path. An empty returned path stops
                            // here with a toast.
                            tempImagePath = ProfileSettingsFragment.StoreImage(resource);
                            bitmap = resource;
                            if (!TextUtils.isEmpty(tempImagePath)) {
                                imagePath = tempImagePath;
                                showImageOnView();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(PhotoSortrActivity.this, "Please select proper image", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the view's single image with imagePath and loads it against the crop zone. The load
     * takes effect only if the view already has its measured size; otherwise onMeasure completes
     * it.
     */
    private void showImageOnView() {
        sortrView.setPath(imagePath, getApplicationContext());
        sortrView.loadImages(PhotoSortrActivity.this);
        sortrView.postInvalidate();
        cropOverlay.postInvalidate();
        captureButton.setEnabled(true);
        editImageButton.setEnabled(true);
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result with data is treated as the effect screen's output, whatever the
        // request code. The returned image is local, so loadImage takes the decode branch.
        if (resultCode == RESULT_OK && data != null) {
            imagePath = data.getStringExtra("image_path_for_effect");
            isEdited = data.getBooleanExtra("is_edited", false);
            isLocalImage = true;
            ShareHelper.errorLog("PhotoSortrActivity", " activityResult Image_path " + imagePath + " isImageEdited " + isEdited);
            loadImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.instructions);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        activityInstance = this;
        uploadManager = ImageUploadManager.getManager(this, 3, ImageUploadManager.DEFAULT_MODE);
        // A failure here skips the rest of this block. For example, a null DTO throws, leaving
        // imagePath null so loadImage only shows a toast, and overlayType stays 0, which initViews
        // treats as overlay 2.
        try {
            ownerId = getIntent().getLongExtra("ext_role_id", 0);
            imageDto = (ImageDto) getIntent().getSerializableExtra(EXTRA_IMAGE_DTO);
            isImageUploaded = getIntent().getBooleanExtra(EXTRA_IMG_FROM_ALBUM, false);

            if (imageDto.isLocalImage()) {
                imagePath = imageDto.getImageUrlWithoutPrefix();
                isLocalImage = true;
            } else {
                imagePath = imageDto.getImageUrl();
            }
            ShareHelper.errorLog("PhotoSortrActivity", "PATH from Profile Image_path " + imagePath + " isLocalImage " + isLocalImage + " uploaded " + isImageUploaded);
            Bundle extras = getIntent().getExtras();
            overlayType = extras.getInt(EXTRA_IMAGE_TYPE);
            ShareHelper.errorLog("PhotoSortrActivity", overlayType + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An owner id that is not one of the user's pages is replaced by the user's own table id,
        // so ext_role_id in the upload intent falls back to the user.
        if(UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(ownerId)){
            UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(ownerId);
        } else {
            ownerId = UserHelper.getInstance(App.getContext()).getUserTableId();
            UserHelper.getInstance(App.getContext()).getUserProfile();
        }
        // Order matters: the layout first, then the views, then the image. initViews needs the
        // inflated views, and loadImage needs the progress bar and the photo view.
        setContentView(R.layout.main);

        initViews();

        loadImage();
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitImage();
            }
        });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent backIntent = new Intent();
                backIntent.putExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IS_SAME_ALBUM, false);
                setResult(RESULT_CANCELED, backIntent);
                finish();
            }
        });

    }

    /**
     * Calls no super, so the hardware back key does nothing; the toolbar back area and the discard
     * button are the ways out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The D-pad centre key cycles the view's overlay mode and is consumed; other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            sortrView.trackballClicked();
        else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the image resources held by the view's entities when the screen leaves the
        // foreground.
        sortrView.unloadImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
