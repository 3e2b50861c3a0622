/*
 * Shows the images of one album in a three-column grid, fetching them from the server a page at a
 * time and handing the tapped image back to the caller as an activity result. onCreate registers
 * for packet actions, reads the album and role from the intent, then setupAlbumView sends the
 * first page request and adds a scroll listener that asks for more pages near the end of the grid.
 * Replies reach onReceivedMessage, which parses them through getAllAlbumImagesList into
 * pendingImages and then, through runOnUiThread, clears isLoading and calls notifyNewItems to move
 * them into the list the adapter shows. imageMap keeps every image id seen, so repeats across
 * pages are dropped, and the oldest image seen becomes the pivot sent with the next page request.
 * isLoading keeps a second page request from going out while one is pending.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import com.lantazo.utils.NetworkUtils;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class BookSingleAlbumImagesActivityRecycle extends BaseToolbarActivity implements PacketListener, View.OnClickListener {

    public static String EXTRA_FUID = "fuid";
    public static String EXTRA_FUTID = "futid";
    public static String EXTRA_ALBUM = "album";
    public static String EXTRA_IS_SAME_ALBUM = "isSameAlbum";
    public static String EXTRA_IMG_TYPE = "imgType";
    public static String EXTRA_IMAGE_DTO = "imageDto";
    public static String EXTRA_IMG_VAL = "imgval";
    private String TAG = BookSingleAlbumImagesActivityRecycle.class.getSimpleName();
    /**
     * Packet actions this activity listens for; onReceivedMessage parses replies with 97 or 109,
     * and any other action falls to its default branch.
     */
    private int[] actionCodes = {97, 109, 1381};
    private Toolbar actionBarToolbar;
    private ArrayList<ImageDto> images = new ArrayList<ImageDto>();
    private RecyclerView imageRecyclerView;
    private CustomGridLayoutManager gridLayoutManager;
    private int spanCount = 3;
    /**
     * How close, in positions, the last visible cell must be to the end of the loaded list before
     * the next page is requested.
     */
    private int prefetchThreshold = 2;

    /**
     * Set when a page request goes out and cleared when its reply is handled, so scrolling cannot
     * send overlapping requests.
     */
    private boolean isLoading = false;
    private int totalItemCount;
    private int lastVisiblePosition;
    private ProgressDialog progressDialog;
    /**
     * Every image id parsed so far, across all pages; used to skip images a later page repeats.
     */
    private HashMap<String, ImageDto> imageMap = new HashMap<>();
    /**
     * Parsed images not yet shown; filled by getAllAlbumImagesList and drained by notifyNewItems,
     * both under the activity's own lock.
     */
    private final ArrayList<ImageDto> pendingImages = new ArrayList<>();
    private int imageType;
    private String albumId, albumName;
    /**
     * Timestamp and id of the oldest image seen so far; the id is sent as the starting point of
     * the next page, and it stays null until the first image is parsed.
     */
    private long pivotTimeStamp;
    private String pivotImageId = null;
    /**
     * Album size taken from the intent's AlbumDTO; paging stops once this many items are loaded.
     */
    private int totalImageCount;
    private int pageSize = 10;
    private AlbumImageAdapter imageAdapter;
    private long userTableId;
    private UserRoleDto userRole = new UserRoleDto();

    private boolean notMyProfile;

    /**
     * The caller gets request code 1111 back; when an image is tapped the result carries
     * EXTRA_IS_SAME_ALBUM, EXTRA_IMAGE_DTO and EXTRA_IMG_VAL, and going back gives no result data.
     */
    public static void startAlbumGridActivityForResult(Activity activity, String fullName, long userTableId,
                                                       AlbumDTO album, int imgType, UserRoleDto userRoleDto) {
        Intent intent = new Intent(activity, BookSingleAlbumImagesActivityRecycle.class);
        intent.putExtra(EXTRA_FUID, fullName);
        intent.putExtra(EXTRA_FUTID, userTableId);
        intent.putExtra(EXTRA_ALBUM, album);
        intent.putExtra(EXTRA_IMG_TYPE, imgType);
        intent.putExtra("extRoleDto", userRoleDto);
        activity.startActivityForResult(intent, 1111);
    }

    /**
     * userTableId comes from the signed-in profile or page for the role in the intent, not from an
     * intent extra, and notMyProfile is true when that id is neither the user nor their page.
     * EXTRA_ALBUM must be present, since its fields are read without a null check.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, intent);
        userTableId = UserHelper.getInstance(BookSingleAlbumImagesActivityRecycle.this).getMyProfileOrPageProfile(userRole.getRoleId()).getUserTableId();
        notMyProfile = !UserHelper.getInstance(getApplicationContext()).isMySelfOrPage(userTableId);
        ShareHelper.errorLog(TAG, "UTID: " + userTableId);
        AlbumDTO album = intent.getParcelableExtra(EXTRA_ALBUM);
        // Defaults to -1 when the extra is missing; the tap handler compares each image's type
        // with this value.
        imageType = intent.getIntExtra(EXTRA_IMG_TYPE, -1);
        albumId = album.getAlbId();
        albumName = album.getAlbn();
        album.getCvImg();
        totalImageCount = album.getTotalImageCount();

    }

    /**
     * Builds the toolbar and progress dialog, sends the first page request and only then builds
     * the grid; cancelling the dialog closes the activity.
     */
    private void setupAlbumView() {

        images = new ArrayList<>();
        setupActionBar();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.fetching_data));
        progressDialog.setMessage(getResources().getString(R.string.loading_txt));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });


        // When offline, the method returns after the toast, so the grid, adapter and scroll
        // listener are never set up.
        try {
            if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                if (userTableId > 0) {
                    isLoading = true;
                }
                // The first request passes an empty pivot; later pages pass pivotImageId.
                RequestSender.sendAllAlbumImageListRequestWithUtid(notMyProfile, userTableId, pageSize, albumId, "", userRole.getRoleId());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.show();
            } else {
                toast(getResources().getString(R.string.no_internet));
                return;
            }
        } catch (Exception ex) {
            ShareHelper.errorLog(TAG, ex.getMessage());
        }

        imageRecyclerView = (RecyclerView) findViewById(R.id.bookAlbumGrid);

        gridLayoutManager = new CustomGridLayoutManager(this, spanCount);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter keeps this same list object, so images that notifyNewItems adds to images
        // are what the grid shows.
        imageAdapter = new AlbumImageAdapter(this, images);
        imageRecyclerView.setAdapter(imageAdapter);

        // Request the next page when the end of the grid comes near
        imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Worked case: with 20 items loaded and the last visible position at 18, 20 <= 18
                // + 2 holds and a request may go out; at position 17 it does not.
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();

                // Sends only when no request is in flight, the end is near and fewer images are
                // loaded than the album count, e.g. 20 loaded of 25 gives 20 < 25.
                if (!isLoading && totalItemCount <= (lastVisiblePosition + prefetchThreshold) && totalItemCount < totalImageCount) {
                    isLoading = true;
                    RequestSender.sendAllAlbumImageListRequestWithUtid(notMyProfile, userTableId, pageSize, albumId, pivotImageId, userRole.getRoleId());
                }
            }
        });
    }

    /**
     * The back layout is wired to onClick; the usual title is hidden and the album name is shown
     * in its own title view.
     */
    private void setupActionBarViews() {

        actionBarToolbar.findViewById(R.id.custom_actionbar_back_selection_layout).setOnClickListener(this);
        actionBarToolbar.findViewById(R.id.title_action_bar).setVisibility(View.GONE);
        TextView title = (TextView) actionBarToolbar.findViewById(R.id.album_title_action_bar);
        title.setVisibility(View.VISIBLE);
        title.setText(albumName);
        actionBarToolbar.findViewById(R.id.profileSettings).setVisibility(View.GONE);

        View txtDone = actionBarToolbar.findViewById(R.id.txt_done);
        txtDone.setVisibility(View.GONE);

        View profileSettingsBtn = actionBarToolbar.findViewById(R.id.profileSettingsBtn);
        profileSettingsBtn.setVisibility(View.GONE);

    }

    private void setupActionBar() {
        actionBarToolbar = setupCustomActionBar(this, R.layout.custom_action_bar_profile_layout);
        setupActionBarViews();
    }

    /**
     * Moves parsed images into the adapter's list and reports them as one inserted range; nothing
     * new reports nothing.
     */
    private synchronized void notifyNewItems() {
        // start is where the new range begins, e.g. 10 shown and 7 pending gives
        // notifyItemRangeInserted(10, 7). The method changes the adapter's list, so it is only
        // called from runOnUiThread.
        int start = images.size();
        images.addAll(pendingImages);
        pendingImages.clear();
        if (images.size() > start) {
            imageAdapter.notifyItemRangeInserted(start, images.size() - start);
        }
    }


    /**
     * Parses one page into a pending list, skipping ids already in imageMap; a parse error stops
     * the loop and keeps whatever was added so far.
     */
    public HashMap<String, ImageDto> getAllAlbumImagesList(JSONObject json, String alName, String alId) {

        try {
            JSONArray jImages = json.getJSONArray(ApiKeys.imageList);

            for (int j = 0; j < jImages.length(); j++) {

                JSONObject tempJsonObj = jImages.getJSONObject(j);
                // A null result from the parser is skipped, like an id already in imageMap.
                ImageDto iobj = FeedParser.getSingleImageObjectFromJson("pro", tempJsonObj, alName, alId);

                if (iobj != null && !imageMap.containsKey(tempJsonObj.getString("imgId"))) {
                    imageMap.put(tempJsonObj.getString("imgId"), iobj);
                    long pTimeStamp = iobj.getImageUUID().timestamp();
                    // The oldest image seen so far is the pivot for the next page
                    if (pivotImageId == null) {
                        pivotTimeStamp = pTimeStamp;
                        pivotImageId = iobj.getImageId();
                        ShareHelper.debugLog(TAG, "lastPivotTimeStamp :" + pivotTimeStamp + " pivotId:" + pivotImageId);
                    } else if (pivotImageId != null && pivotTimeStamp >= pTimeStamp) {
                        pivotTimeStamp = pTimeStamp;
                        pivotImageId = iobj.getImageId();
                        ShareHelper.debugLog(TAG, "lastPivotTimeStamp :" + pivotTimeStamp + " pivotId:" + pivotImageId);
                    }
                    // Held until notifyNewItems moves it into the adapter's list on the main
                    // thread.
                    synchronized (this) {
                        pendingImages.add(iobj);
                    }
                }
            }
            return imageMap;

        } catch (Exception ex) {
            // Images parsed before the error stay in imageMap and in pendingImages, so they are
            // still shown.
            return imageMap;
        }
    }

    /**
     * No result is set before finishing, so the caller sees RESULT_CANCELED; the static flag is
     * set before leaving, as in the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        AppUtils.isNewProfileImage = true;
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.custom_actionbar_back_selection_layout) {
            AppUtils.isNewProfileImage = true;
            finish();
        }
    }

    /**
     * The listener is registered before setupAlbumView sends the first request, so the reply to
     * that request is received.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_album_grid_recycle);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readIntentData();
        setupAlbumView();
    }

    @Override
    protected void onDestroy() {
        ShareHelper.isBusy = true;
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int packetId, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                case 97:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        if (imageMap == null) imageMap = new HashMap<>();
                        imageMap = getAllAlbumImagesList(jsonObject, albumName, albumId);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                isLoading = false;
                                notifyNewItems();
                            }
                        });
                    } else {
                        isLoading = false;
                    }
                    break;

                case 109:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        if (imageMap == null) imageMap = new HashMap<>();
                        imageMap = getAllAlbumImagesList(jsonObject, albumName, albumId);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                isLoading = false;
                                notifyNewItems();
                            }
                        });
                    } else {
                        isLoading = false;
                    }
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the activity's images list, the one notifyNewItems appends to; each cell loads its
     * picture by URL and closes the activity with that image as the result when tapped.
     */
    public class AlbumImageAdapter extends RecyclerView.Adapter<AlbumImageAdapter.AlbumImageViewHolder> {
        private ArrayList<ImageDto> images;
        private Activity activity;

        public AlbumImageAdapter(BookSingleAlbumImagesActivityRecycle activity, ArrayList<ImageDto> images) {
            this.images = images;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onBindViewHolder(AlbumImageViewHolder holder, final int position) {

            // Loads a half-size thumbnail first, crops to fill the cell, shows a grey colour while
            // loading and a fixed drawable on error; RESULT caches the transformed image on disk.
            DrawableRequestBuilder request = Glide.with(holder.imageView.getContext())
                    .load(images.get(position).getImageUrl());
            request.thumbnail(.5f);
            request.crossFade();
            request.centerCrop();
            request.placeholder(R.color.rng_gray_lite);
            request.error(R.drawable.bg_bg_imageforcover);
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
            request.into(holder.imageView);

            // Return the picked image to the caller
            holder.imageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // position is the one captured when the cell was bound.
                    ImageDto imageDto = images.get(position);
                    ShareHelper.errorLog(TAG, imageDto.getImageType() + " ");
                    Intent i = new Intent();
                    // True when the tapped image's type equals the imageType the activity was
                    // started with.
                    i.putExtra(EXTRA_IS_SAME_ALBUM, imageDto.getImageType() == imageType);
                    i.putExtra(EXTRA_IMAGE_DTO, imageDto);
                    i.putExtra(EXTRA_IMG_VAL, 2);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });
        }

        @Override
        public AlbumImageAdapter.AlbumImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.grid_photo_item, parent, false);

            return new AlbumImageViewHolder(v);
        }

        /**
         * Each cell's ImageView; the checkView in the item layout is hidden in every cell.
         */
        public class AlbumImageViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView;

            public AlbumImageViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.img);
                view.findViewById(R.id.checkView).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Short toast built on the application context.
     */
    public void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
