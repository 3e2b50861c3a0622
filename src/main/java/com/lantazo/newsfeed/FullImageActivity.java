/*
 * Shows a swipeable full-screen gallery of images passed in through an Intent, and keeps each
 * image's details, like counts and comment counts in step with packets from PacketQueueProcessor.
 * The two static starters pack the image list, the start position and the feed context into
 * extras. onCreate registers the packet listener, reads those extras into imageList and imageMap,
 * builds the ViewPager on a FullImageAdapter and requests details for the first image. Paging
 * moves currentImage, requests its details and, on the last loaded page, asks for the next album
 * page. onReceivedMessage applies responses to the shared list, map and adapter, and a
 * bottom-sheet menu offers actions on the visible image; onDestroy unregisters the listener and
 * clears the static references.
 */
package com.lantazo.newsfeed;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.livefront.bridge.Bridge;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.adapters.FullImageAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullImageActivity extends BaseToolbarActivity implements PacketListener {

    private String logTag = "FullImageActivity";

    /**
     * onCreate registers for these action codes and onDestroy removes them, using this same array,
     * so the two calls always match; onReceivedMessage branches on the action value.
     */
    private int[] actionCodes = {184, 1384, 181, 1381, 1183, 1383, 121, 246, 97};
    /**
     * Number of images asked for in each album page request sent from onPageScrolled.
     */
    private int pageSize = 10;
    /**
     * This flag and isCoverPic are set by showImageMenu from the image type and passed as
     * PhotoSortrActivity.EXTRA_IMG_FROM_ALBUM; when the owner check in showImageMenu fails they
     * keep their previous values, starting from true.
     */
    private boolean isProfilePic = true;
    private boolean isCoverPic = true;
    /**
     * Images in pager order; the adapter is built on this list, and imageMap holds the same
     * ImageDto objects, so a change made through one is seen through the others.
     */
    private ArrayList<ImageDto> imageList;
    /**
     * Image id to ImageDto index, used to find the image a response targets and to skip images
     * already loaded when album pages arrive.
     */
    private LinkedHashMap<String, ImageDto> imageMap;
    private String statusId;
    private int feedType;
    private int wallOwnerType;
    private int fdCategory;
    private long userTableId;
    /**
     * Index of the page shown; set by onPageScrolled and updateCurrentImage, and read once by
     * initViewPager to pick the starting page.
     */
    private int currentPosition;
    private int rootContentType;
    /**
     * Image on the selected page; it stays null when the intent carries no images. Responses for
     * it are applied to this object directly, and responses for other images go through imageMap.
     */
    private ImageDto currentImage;
    private ShareDialog shareDialog;

    /**
     * Privacy from the intent, and the fallback parseImageDto uses when a response gives no usable
     * privacy value.
     */
    private int privacy;

    private FullImageAdapter adapter;

    /**
     * Set in onCreate and cleared in onDestroy; both starters do nothing while it is non-null, so
     * they never open a second viewer on top of a live one.
     */
    private static Activity openActivity;

    private ProgressBar progressBar;
    private View rootLayout, menuButton;
    private ViewPager viewPager;
    /**
     * Public and static so it can be reached without this instance; onDestroy sets it back to
     * null.
     */
    public static LinearLayout topLayout;

    /**
     * Pagination token last used for an album page request; onPageScrolled fires many times on the
     * last page, and this check lets only one request go out per token.
     */
    private String lastPvtUuid = "";
    /**
     * Replaced in readIntentExtras by UserRoleLoader; its role id goes with each request this
     * screen sends.
     */
    private UserRoleDto userRole = new UserRoleDto();

    /**
     * Launches the viewer for a plain image list, with rootCntnType 1002 and FdCategory 0 fixed.
     * Privacy is read from the image at position, so position must be a valid index of imgList or
     * get throws. No statusID, feedType or wallOwnerType extras are added, so readIntentExtras
     * falls back to null and 0 for them.
     */
    public static void startActivity(Activity context, ArrayList<ImageDto> imgList, int position, UserRoleDto userRole, long userTableId) {
        Intent intent = new Intent(context, FullImageActivity.class);
        intent.putExtra("extRoleDto", userRole);
        intent.putExtra("utId", userTableId);
        intent.putExtra("imgList", imgList);
        intent.putExtra("pos", position);
        intent.putExtra("rootCntnType", 1002);
        intent.putExtra("privacy", imgList.get(position).getPrivacy());
        intent.putExtra("FdCategory", 0);
        // A viewer that is still alive blocks a new launch, and the intent is dropped.
        if (openActivity == null)
            ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Launches from a feed item: the album's images, the wall owner's user table id, the feed
     * privacy and the feed context (status id, wall owner type, feed type, custom category) go
     * into extras with rootCntnType 1001.
     */
    public static void startActivityFromHomeFeed(Activity context, HomeFeed model, int position, UserRoleDto userRole) {
        Intent intent = new Intent(context, FullImageActivity.class);
        intent.putExtra("extRoleDto", userRole);
        intent.putExtra("utId", model.getWallOwner().getUserTableId());
        intent.putExtra("imgList", model.getAlbumDetail().getImageList());
        intent.putExtra("pos", position);
        intent.putExtra("privacy", model.getFeedPrivacy());
        intent.putExtra("rootCntnType", 1001);
        intent.putExtra("FdCategory", model.getCustomFeedCatagoryWithRingIdOfficialCheck());
        intent.putExtra("statusID", model.getStatusId());
        intent.putExtra("wallOwnerType", model.getWallOwnerType());
        intent.putExtra("feedType", model.getType());
        if (openActivity == null)
            ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Builds the adapter from the list and the feed context read from the intent, moves to the
     * starting page, and only then attaches the page listener.
     */
    private void initViewPager() {
        adapter = new FullImageAdapter(this, imageList, statusId, wallOwnerType, feedType, fdCategory, rootContentType, userRole);
        viewPager.setAdapter(adapter);
        // The listener is not attached yet, so this initial move triggers none of the handlers
        // below; onCreate calls fetchImageDetails itself for the first image.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // currentImage must be refreshed first, because fetchImageDetails reads it to
                // decide which image to request.
                updateCurrentImage();
                fetchImageDetails();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                adapter.getViewPosition(position);
                // ViewPager passes the leftmost visible page here, so during a swipe this can
                // differ for a moment from the selected page until updateCurrentImage sets it
                // again.
                currentPosition = position;

                // request the next page of the album once the last loaded image is reached
                if (adapter != null && position == adapter.getCount() - 1 && !TextUtils.isEmpty(currentImage.getAlbumId()) && !lastPvtUuid.equals(adapter.getPvtUUID())) {
                    // Recording the token before sending means later scroll callbacks on the same
                    // last page see an equal token and send nothing more. For example, with 10
                    // images loaded, resting on position 9 sends one request for up to pageSize
                    // more, and the 97 case of onReceivedMessage appends them.
                    lastPvtUuid = adapter.getPvtUUID();
                    RequestSender.forAlbumImageList(userTableId, currentImage.getAlbumId(), pageSize, adapter.getPvtUUID(), userRole.getRoleId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                ShareHelper.debugLog(logTag, "position onPageSelected " + i);
            }
        });
    }

    /**
     * Fills imageDto in place from one image JSON object; both callers in this class pass a
     * non-null target. imgId, image URL, width and height are required: if one is missing,
     * getString or getInt throws JSONException, which is logged, and fields after it (serial
     * number, type, privacy) are left as they were. Optional keys overwrite a field only when
     * present.
     */
    private void parseImageDto(String logTag, JSONObject json, ImageDto imageDto) {
        if (imageDto == null) imageDto = new ImageDto();
        try {
            if (json.has(ApiKeys.CAPTION)) {
                imageDto.setCptn(json.getString(ApiKeys.CAPTION));
            }
            imageDto.setImageId(json.getString("imgId"));
            imageDto.setIurl(json.getString(ApiKeys.IMAGE_URL));
            imageDto.setIw(json.getInt(ApiKeys.IMAGE_WIDTH));
            imageDto.setIh(json.getInt(ApiKeys.IMAGE_HEIGHT));
            if (json.has("albId")) {
                imageDto.setAlbId(json.getString("albId"));
                imageDto.setAlbn(json.optString(ApiKeys.ALBUM_NAME, ""));
            }
            if (json.has(ApiKeys.TIME)) {
                imageDto.setTm(json.getLong(ApiKeys.TIME));
            }
            if (json.has("utId")) {
                imageDto.setOwnerUtID(json.getLong("utId"));
            }
            if (json.has(ApiKeys.LIKE_COUNT)) {
                imageDto.setNl(json.getInt(ApiKeys.LIKE_COUNT));
            }
            if (json.has(ApiKeys.I_LIKE)) {
                imageDto.setiLike(json.getInt(ApiKeys.I_LIKE));
            }
            if (json.has(ApiKeys.COMMENT_COUNT)) {
                imageDto.setNc(json.getInt(ApiKeys.COMMENT_COUNT));
            }
            if (json.has(ApiKeys.I_COMMENT)) {
                imageDto.setiComment(json.getInt(ApiKeys.I_COMMENT));
            }
            // A missing serial number becomes 0 and a missing type becomes 1; types 2 and 3 decide
            // the profile and cover options in showImageMenu.
            imageDto.setSerialNum(json.optInt("sl", 0));
            imageDto.setImageType(json.optInt("imT", 1));
            // Worked example with an intent privacy of 2: no "mpvc" key gives 2, "mpvc" of 0 gives
            // 2, and "mpvc" of 5 gives 5.
            int currentPrivacy = json.optInt("mpvc", privacy);
            imageDto.setPrivacy(currentPrivacy == 0 ? privacy : currentPrivacy);

        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Applies a count change, where current is the user's own like or comment flag and totalCount
     * the total. The current image is checked first, then imageMap, and ids that were never loaded
     * are ignored. adapter.updateItem redraws the page, so callers post this to the UI thread with
     * runOnUiThread.
     */
    private void updateImageCounts(String imageId, int totalCount, int current, boolean isLike) {
        if (currentImage != null && currentImage.getImageId().equals(imageId)) {
            if (isLike) {
                currentImage.setiLike(current);
                currentImage.setNl(totalCount);
            } else {
                currentImage.setiComment(current);
                currentImage.setNc(totalCount);
            }
            adapter.updateItem(currentImage);
        } else if (imageMap.containsKey(imageId)) {
            ImageDto imageDto = imageMap.get(imageId);
            if (isLike) {
                imageDto.setiLike(current);
                imageDto.setNl(totalCount);
            } else {
                imageDto.setiComment(current);
                imageDto.setNc(totalCount);
            }
            adapter.updateItem(imageDto);
        }
    }

    /**
     * imageMap is created before the bundle check, so it is never null afterwards even when the
     * activity was started without extras.
     */
    private void readIntentExtras() {
        imageMap = new LinkedHashMap<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, bundle);
            userTableId = bundle.getLong("utId", 0);
            currentPosition = bundle.getInt("pos", 0);
            // A missing privacy extra reads as 0, which parseImageDto then uses as its fallback.
            privacy = bundle.getInt("privacy");
            rootContentType = bundle.getInt("rootCntnType", 0);
            fdCategory = bundle.getInt("FdCategory");
            statusId = bundle.getString("statusID", null);
            feedType = bundle.getInt("feedType", 0);
            wallOwnerType = bundle.getInt("wallOwnerType", 0);
            // The list comes back through Serializable; without images, currentImage stays null
            // and the pager shows nothing.
            imageList = (ArrayList<ImageDto>) bundle.getSerializable("imgList");
            if (imageList != null && imageList.size() > 0) {
                // currentPosition must index the list, otherwise get throws here and onCreate
                // fails.
                currentImage = imageList.get(currentPosition);
                // Every image is indexed by id; with duplicate ids the map keeps the last one
                // while the list keeps both.
                for (int i = 0; i < imageList.size(); i++) {
                    ImageDto imageDto = imageList.get(i);
                    imageMap.put(imageDto.getImageId(), imageDto);
                }
            }
        }
    }

    /**
     * Must run after setContentView, to find the views, and after readIntentExtras, because
     * initViewPager builds the adapter from the data read there.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.full_image_RL);
        menuButton = findViewById(R.id.full_image_menu_btn);
        progressBar = findViewById(R.id.fullImage_pdialog);
        viewPager = (ViewPager) findViewById(R.id.full_image_view_pager);
        topLayout = findViewById(R.id.fullImageTopLL);

        // The dialog must exist before registerCallback below is called on it.
        shareDialog = new ShareDialog(FullImageActivity.this);

        initViewPager();

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu reads the pager's current item at click time instead of the
                // currentImage field, so it always acts on the page on screen.
                int currentPosition = viewPager.getCurrentItem();
                ImageDto imageDto = adapter.getImageDTOAtPosition(currentPosition);

                showImageMenu(imageDto);
            }
        });

        // The callback is registered on the shared CallbackManager; onActivityResult passes
        // Facebook request codes to that manager, which is how these toasts get fired.
        shareDialog.registerCallback(AppUtils.facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(FullImageActivity.this, getString(R.string.shared), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(FullImageActivity.this, getString(R.string.shared_canceled), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                Toast.makeText(FullImageActivity.this, getString(R.string.share_unsuccessful), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests details for currentImage; the reply arrives as action 121. If the id is in imageMap
     * the request goes out only when the mapped entry is non-null, otherwise whenever currentImage
     * is non-null. A null currentImage makes the map lookup throw, and that exception is logged
     * and no request is sent.
     */
    private void fetchImageDetails() {

        try {
            if (imageMap != null && imageMap.containsKey(currentImage.getImageId())) {
                if (currentImage != null) {
                    ImageDto imageDto = imageMap.get(currentImage.getImageId());
                    if (imageDto != null) {
                        RequestSender.sendImageDetailsFetchRequest(currentImage.getImageId(), userRole.getRoleId());
                    }
                }
            } else {
                if (currentImage != null) {
                    RequestSender.sendImageDetailsFetchRequest(currentImage.getImageId(), userRole.getRoleId());
                }
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Syncs the position and currentImage with the pager; onPageSelected calls it before
     * fetchImageDetails.
     */
    private void updateCurrentImage() {
        currentPosition = viewPager.getCurrentItem();
        currentImage = adapter.getImageDTOAtPosition(currentPosition);
    }

    /**
     * Builds the sheet from menu_photo_popup, attaches a listener that acts on imageDto, sets item
     * visibility from ownership and image type, then shows it. The listener runs only after show,
     * so it sees the isProfilePic and isCoverPic values set below.
     */
    private void showImageMenu(ImageDto imageDto) {

        // Current user's profile, used to hide the option that would set an image that is already
        // the profile or cover picture.
        Profile profille = UserHelper.getInstance(App.getContext()).getUserProfile();
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(this);
        builder.sheet(R.menu.menu_photo_popup);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    // Profile and cover changes both open PhotoSortrActivity with the image, a
                    // type constant and the role id; they differ only in the flag and type passed.
                    case R.id.menu_change_profile_pic:
                        if (imageDto != null) {
                            Intent intent = new Intent(FullImageActivity.this, PhotoSortrActivity.class);
                            imageDto.setIsLocalImage(false);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMG_FROM_ALBUM, isProfilePic);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, ProfileMenuHelper.typeThree);
                            intent.putExtra("ext_role_id", userRole.getRoleId());
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_change_cover_pic:
                        if (imageDto != null) {
                            Intent intent = new Intent(FullImageActivity.this, PhotoSortrActivity.class);
                            imageDto.setIsLocalImage(false);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMG_FROM_ALBUM, isCoverPic);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, ProfileMenuHelper.typeFour);
                            intent.putExtra("ext_role_id", userRole.getRoleId());
                            startActivity(intent);
                        }
                        break;
                    // A successful delete reply arrives as action 246, which removes the image and
                    // closes this screen.
                    case R.id.menu_photo_delete:
                        RequestSender.deletePicture(imageDto.getImageId(), imageDto.getAlbumId());
                        break;
                    case R.id.menu_photo_save:
                        // Both the full URL and the thumbnail URL are passed to the gallery save
                        // helper.
                        FeedActions.saveImageInGallaryFromUrl(logTag, FullImageActivity.this, imageDto.getImageUrl(), imageDto.getImageThumbUrl());
                        break;
                    case R.id.menu_photo_report:
                        ReportActivity.startActivityForReport(FullImageActivity.this, 3, imageDto.getImageId());
                        break;
                    case R.id.menu_media_share_on_facebook:
                        // Sharing needs the Facebook app and storage permission; without the app
                        // only a toast is shown, and without permission request code 5 asks for
                        // read and write storage access.
                        if (!AndroidAppUtils.isAppInstalled(getApplicationContext(), "com.facebook.katana")) {
                            Toast.makeText(FullImageActivity.this, "You do not have facebook installed in your device", Toast.LENGTH_SHORT).show();
                        } else if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(FullImageActivity.this)) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpg");
                            if (imageDto.getImageUrl() != null) {
                                // Glide's get() blocks until the bitmap is loaded, so the load
                                // runs in an AsyncTask off the main thread.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // The worker thread gets a Looper if it has none before
                                        // Glide and the share dialog are used on it.
                                        if (Looper.myLooper() == null)
                                            Looper.prepare();
                                        try {
                                            Bitmap photo = Glide.with(FullImageActivity.this).load(imageDto.getImageUrl()).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                            SharePhoto sphoto = new SharePhoto.Builder()
                                                    .setBitmap(photo)
                                                    .build();
                                            SharePhotoContent sccontent = new SharePhotoContent.Builder()
                                                    .addPhoto(sphoto)
                                                    .build();
                                            shareDialog.show(sccontent);
                                        } catch (Exception e) {
                                            ShareHelper.errorLog(logTag, e.getMessage());
                                        }
                                        return null;
                                    }
                                }.execute();
                            }
                        } else {
                            ActivityCompat.requestPermissions(FullImageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        }
                        break;
                    case R.id.menu_photo_send_to:
                        // Send-to saves the bitmap into MediaStore with the album name as its
                        // title, attaches the returned content URI as EXTRA_STREAM and opens a
                        // chooser.
                        if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(FullImageActivity.this)) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpg");
                            if (imageDto.getImageUrl() != null) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        if (Looper.myLooper() == null)
                                            Looper.prepare();
                                        try {
                                            Bitmap photo = Glide.with(FullImageActivity.this).load(imageDto.getImageUrl()).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                            // Appending an empty string turns a null album name
                                            // into the text "null" rather than passing null.
                                            String path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, imageDto.getAlbumName() + "", null);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                                        } catch (Exception e) {
                                            ShareHelper.errorLog(logTag, e.getMessage());
                                            // On any failure the method returns early, so the
                                            // chooser is never opened without a stream attached.
                                            return null;
                                        }
                                        startActivity(Intent.createChooser(shareIntent, getString(R.string.send_link_via)));
                                        return null;
                                    }
                                }.execute();
                            }
                        } else {
                            ActivityCompat.requestPermissions(FullImageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        }
                        break;
                    case R.id.menu_photo_send_via_chat:
                        // Passes the image and the signed-in user's table id to the friend or
                        // group picker.
                        ChatUtils.startFriendOrGroupInformationPickerForImage(FullImageActivity.this, imageDto, UserHelper.getInstance(App.getContext()).getUserTableId());
                        break;

                    default:
                        break;
                }
            }
        });

        BottomSheet bottomSheet = builder.build();
        Menu menu = bottomSheet.getMenu();

        MenuItem menuDelete = menu.findItem(R.id.menu_photo_delete);
        MenuItem menuSetProfilePic = menu.findItem(R.id.menu_change_profile_pic);
        MenuItem menuSetCoverPic = menu.findItem(R.id.menu_change_cover_pic);
        MenuItem reportPhotoMenu = menu.findItem(R.id.menu_photo_report);
        MenuItem menuSend = menu.findItem(R.id.menu_photo_send_to);

        // Only when the wall belongs to the current user or page are the profile and cover options
        // adjusted. A type 2 image hides "set as profile" when its path without prefix equals the
        // current profile path, and a type 3 image does the same for the cover; any other type
        // shows both. For example, a type 2 image that is already the profile picture shows only
        // the cover option, with isProfilePic true and isCoverPic false.
        if (imageDto != null && UserHelper.getInstance(App.getContext()).isMySelfOrPage(userTableId)) {
            if (imageDto.getImageType() == 2) {
                if (profille.getImagePathWithOutPrefix().equals(imageDto.getImageUrlWithoutPrefix())) {
                    menuSetProfilePic.setVisible(false);
                    menuSetCoverPic.setVisible(true);
                } else {
                    menuSetProfilePic.setVisible(true);
                    menuSetCoverPic.setVisible(true);
                }

                this.isProfilePic = true;
                this.isCoverPic = false;
            } else if (imageDto.getImageType() == 3) {
                if (profille.getCoverImagePathWithOutPrefix().equals(imageDto.getImageUrlWithoutPrefix())) {
                    menuSetCoverPic.setVisible(false);
                    menuSetProfilePic.setVisible(true);
                } else {
                    menuSetCoverPic.setVisible(true);
                    menuSetProfilePic.setVisible(true);
                }

                this.isProfilePic = false;
                this.isCoverPic = true;
            } else {
                menuSetProfilePic.setVisible(true);
                menuSetCoverPic.setVisible(true);

                this.isProfilePic = false;
                this.isCoverPic = false;
            }
        }

        // Category 1 hides both delete and report; otherwise owners see delete but not report, and
        // everyone else sees report but not delete. For example, category 0 on another user's wall
        // shows report only.
        if (fdCategory != 1) {
            if (UserHelper.getInstance(App.getContext()).isMySelfOrPage(userTableId)) {
                menuDelete.setVisible(true);
                reportPhotoMenu.setVisible(false);
            } else {
                menuDelete.setVisible(false);
                reportPhotoMenu.setVisible(true);
            }
        } else {
            menuDelete.setVisible(false);
            reportPhotoMenu.setVisible(false);
        }

        // The send-to item is hidden whichever branch ran above.
        menuSend.setVisible(false);

        bottomSheet.show();
    }

    /**
     * A result with RESULT_OK and data for request 1131 starts a chat; results with Facebook
     * request codes go to the shared CallbackManager so the share callback registered in initViews
     * fires.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1131) {
                // start chat activity with this image
                ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        }

        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after super.onBackPressed has started finishing the
        // activity.
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.TOP_TO_BOTTOM);
    }


    /**
     * Order matters: the CallbackManager must exist before initViews registers the share callback,
     * readIntentExtras must fill the list before initViews builds the adapter, and
     * fetchImageDetails comes last because the initial page selection never reaches the page
     * listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge.restoreInstanceState(this, savedInstanceState);

        // One CallbackManager is created lazily and kept in AppUtils, so every share dialog
        // registers on the same manager.
        if (AppUtils.facebookCallbackManager == null) {
            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
        }

        // Packets can arrive before the views exist; work posted with runOnUiThread from another
        // thread queues on the main thread and so runs only after onCreate returns.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        setContentView(R.layout.full_image_layout);

        // From here on both static starters refuse to launch another viewer.
        openActivity = this;

        // The window is stretched to full width and given a black background behind the images.
        getWindow().getAttributes().width = ActionBar.LayoutParams.MATCH_PARENT;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        hideToolBar();

        readIntentExtras();

        initViews();
        fetchImageDetails();
    }

    /**
     * Removes the listener with the same code array and clears both statics, so the starters work
     * again and the layout is no longer held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        openActivity = null;
        topLayout = null;
        Bridge.clear(this);
    }

    /**
     * Dispatches on the packet action. JSON parsing happens on the calling thread; adapter changes
     * and most map and list changes are posted with runOnUiThread. A missing required key throws
     * JSONException, which the outer catch logs, and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet inPacket) {
        try {
            final JSONObject json = inPacket.getJsonObject();
            switch (inPacket.getAction()) {

                // Only the first id in imgIds is used. It is removed from the map, the list and
                // the adapter, and the activity then finishes in every case, even when the id was
                // not loaded here.
                case 246:
                    if (json.getBoolean(ApiKeys.SUCCESS)) {
                        JSONArray array = json.getJSONArray("imgIds");
                        final String imageId = array.getString(0);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentImage.getImageId().equals(imageId)) {
                                    imageMap.remove(imageId);
                                    imageList.remove(currentImage);
                                    adapter.removeItem(currentImage);
                                } else if (imageMap.containsKey(imageId)) {
                                    ImageDto imageDto = imageMap.get(imageId);
                                    if (imageDto != null) {
                                        imageList.remove(imageDto);
                                        adapter.removeItem(imageDto);
                                    }
                                    imageMap.remove(imageId);
                                }
                                FullImageActivity.this.finish();
                            }
                        });
                    }
                    break;
                case 1383:
                    // Cases 1383 and 1183 are handled the same way: with actT 2 and success, the
                    // total comes from "loc" (default 0) and the own-comment flag defaults to -1.
                    if (json.getInt("actT") == 2 && json.getBoolean(ApiKeys.SUCCESS)) {
                        final String imageId = json.getString("cntntId");
                        final int commentCounts = json.optInt("loc", 0);
                        final int iCommented = json.optInt(ApiKeys.I_COMMENT, -1);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateImageCounts(imageId, commentCounts, iCommented, false);
                            }
                        });
                    }
                    break;
                case 1183:
                    if (json.getInt("actT") == 2 && json.getBoolean(ApiKeys.SUCCESS)) {
                        final String imageId = json.getString("cntntId");
                        final int commentCounts = json.optInt("loc", 0);
                        final int iCommented = json.optInt(ApiKeys.I_COMMENT, -1);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateImageCounts(imageId, commentCounts, iCommented, false);
                            }
                        });
                    }
                    break;
                case 1384:
                    // With success and actT 2, "lkd" gives the own-like flag and "loc" the total;
                    // both are required, so a reply without them is dropped by the outer catch.
                    if (json.getBoolean(ApiKeys.SUCCESS) && json.getInt("actT") == 2) {
                        final String imageId = json.getString("cntntId");
                        final int like = json.getInt("lkd");
                        final int likeCount = json.getInt("loc");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateImageCounts(imageId, likeCount, like, true);
                            }
                        });
                    }
                    break;
                case 184:
                    // Unlike 1384, this case checks actT first, and a failed reply shows the
                    // server's "mg" text as a toast when present.
                    if (json.getInt("actT") == 2) {
                        if (json.getBoolean(ApiKeys.SUCCESS)) {
                            final String imageId = json.getString("cntntId");
                            final int like = json.getInt("lkd");
                            final int likeCount = json.getInt("loc");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateImageCounts(imageId, likeCount, like, true);
                                }
                            });

                        } else {
                            if (json.has("mg"))
                                FeedActions.runOnUiToast(this, json.getString("mg"));
                        }
                    }
                    break;
                case 181:
                    // Same as 1183, except the own-comment flag defaults to 1 and a failed reply
                    // shows "mg" as a toast.
                    if (json.getInt("actT") == 2) {
                        if (json.getBoolean(ApiKeys.SUCCESS)) {
                            final String imageId = json.getString("cntntId");
                            final int commentCounts = json.optInt("loc", 0);
                            final int iCommented = json.optInt(ApiKeys.I_COMMENT, 1);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateImageCounts(imageId, commentCounts, iCommented, false);
                                }
                            });

                        } else {
                            if (json.has("mg"))
                                FeedActions.runOnUiToast(this, json.getString("mg"));
                        }
                    }
                    break;
                case 121:
                    if (json.getBoolean(ApiKeys.SUCCESS)) {
                        final JSONObject imgObject = json.getJSONObject("imgDtls");
                        final String imgId = imgObject.optString("imgId");
                        // The details response is applied to the image with the matching id.
                        // Parsing, the map update and the adapter refresh run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The current image is used when the ids match, otherwise the
                                // imageMap entry; a reply for an image not loaded here finds
                                // nothing and is ignored. Parsing in place means the list and the
                                // adapter already hold the updated object.
                                ImageDto target = (currentImage != null && imgId.equals(currentImage.getImageId())) ? currentImage : imageMap.get(imgId);
                                if (target != null) {
                                    parseImageDto(logTag, imgObject, target);
                                    imageMap.put(target.getImageId(), target);
                                    adapter.updateItem(target);
                                }
                            }
                        });
                    }
                    break;
                case 97:
                    // Reading the remaining count is required, so an album reply without it throws
                    // here and is logged by the inner catch, adding nothing.
                    if (json.getBoolean(ApiKeys.SUCCESS)) {
                        try {
                            final JSONArray array = json.getJSONArray(ApiKeys.IMAGE_LIST);
                            int rmn = json.getInt(ApiKeys.REMAINING);
                            for (int i = 0; i < array.length(); i++) {
                                // The album id comes from the reply itself, not from each image,
                                // and must equal the current image's album for any image to be
                                // added.
                                String albId = json.getString("albId");
                                JSONObject object = array.getJSONObject(i);
                                final ImageDto dto = new ImageDto();
                                parseImageDto(logTag, object, dto);
                                if (albId.equals(currentImage.getAlbumId())) {
                                    // Images already in imageMap are skipped; for example, a page
                                    // of 3 images with 1 already loaded appends 2. The list and
                                    // map change on the calling thread, while adapter.addItem is
                                    // posted to the UI thread.
                                    if (!imageMap.containsKey(dto.getImageId())) {
                                        // An image without its own album id gets the reply's album
                                        // id, so later page requests from onPageScrolled still
                                        // find an album.
                                        if (TextUtils.isEmpty(dto.getAlbumId())) {
                                            dto.setAlbId(albId);
                                        }
                                        imageList.add(dto);
                                        imageMap.put(dto.getImageId(), dto);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.addItem(dto);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(logTag, e);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bridge stores this activity's saved state; onCreate restores it and onDestroy clears it.
        Bridge.saveInstanceState(this, outState);
    }

}
