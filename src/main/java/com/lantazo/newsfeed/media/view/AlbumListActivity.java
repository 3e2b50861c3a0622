/*
 * Shows one profile's media albums, either audio or video as chosen by the MEDIA_TYPE extra, in a
 * RecyclerView that toggles between a vertical list and a three-column grid, and loads pages from
 * the server with a cursor. onCreate registers the activity for a fixed set of packet actions,
 * reads the intent, builds the toolbar and list, and asks for the first page; onDestroy
 * unregisters with the same codes. Responses come back through onReceivedMessage, which mostly
 * posts its changes to albumsById and the adapter with runOnUiThread. A long-press on an owned
 * album opens delete, rename or cover-image actions, and selectedAlbum carries that album through
 * the dialog, gallery pick, activity result and upload.
 */
package com.lantazo.newsfeed.media.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.MyVideoListActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.profile.ui.contactrequests.AlbumListAdapter;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListActivity extends LocalizedActivity implements PacketListener {

    /**
     * Simple class name, used in debug and error logs and passed as the tag argument to several
     * request helpers.
     */
    private String logTag;

    private AlbumListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * True while the list layout is shown; the toolbar toggle reads it to choose the other layout,
     * then flips it after switchLayout returns.
     */
    private boolean isListView = true;
    private LinearLayout backLayout, gridListLayout;
    private ImageView gridListButton;
    /**
     * Albums keyed by albId in insertion order, which makes it possible to skip albums already
     * shown when a page repeats them. openAudioAlbum and openVideoAlbum index into its values by
     * adapter position, so they assume the adapter lists items in this map's order.
     */
    private LinkedHashMap<String, AlbumDTO> albumsById;
    /**
     * startingIndexId is the next-page cursor taken from "npuuid" in each list response for this
     * screen, and an empty value asks for the first page. lastRequestedIndexId stops the scroll listeners from
     * sending the same cursor twice while a page is still loading.
     */
    private String startingIndexId = "", lastRequestedIndexId = "";
    /**
     * Profile image URL taken from the intent and handed unchanged to the album detail screens.
     */
    private String profileMediaExtra;
    /**
     * albId from the latest successful action 258 response. When a later list page holds an album
     * with this id that is already in the map, that album's count, cover and name are refreshed
     * from the page instead of being skipped.
     */
    private String updatedAlbumId;
    /**
     * Album chosen by the last long-press. The rename dialog, the gallery result and the cover
     * upload all read it, and it stays null until the first long-press.
     */
    private AlbumDTO selectedAlbum;
    private UserRoleDto userRole;
    private Toolbar toolbar;
    private TextView titleText;
    private ImageView titleImage;
    /**
     * The page id when one was passed, or the user id otherwise. List responses whose utId differs
     * from it are ignored.
     */
    private long extraUserId, extraOwnerId, ownerId;
    /**
     * 1 for audio albums and 2 for video albums, and 0 for the downloaded-media title; album lists
     * are requested only when it is above 0.
     */
    private int mediaType;
    /**
     * The same array is given to addActionReceiveListener and removeActionReceiveListener, so
     * registration and removal always cover the same actions.
     */
    private int[] actionCodes = {261, 256, 255, 1012, 260, 258};

    /**
     * Creates a default role so userRole is never null before readIntentExtras replaces it through
     * UserRoleLoader.
     */
    public AlbumListActivity() {
        this.logTag = AlbumListActivity.class.getSimpleName();
        this.userRole = new UserRoleDto();
    }

    /**
     * Builds the album action sheet from R.menu.media_album_update_popup; which carries the id of
     * the tapped menu item. The cover-image choice only starts the gallery pick, and the upload
     * continues in onActivityResult using selectedAlbum, which the long-press set before opening
     * this sheet.
     */
    private void showAlbumOptions(View view, final AlbumDTO album, final int position) {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(this);
        builder.sheet(R.menu.media_album_update_popup);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_media_album_delete:
                        confirmDeleteAlbum(album);
                        break;
                    case R.id.menu_media_album_rename:
                        showRenameAlbumDialog(album, position);
                        break;
                    case R.id.menu_media_img_update:
                        pickImageFromGallery();
                        break;
                }
            }
        });
        builder.build().show();
    }

    /**
     * Asks before deleting. Confirming shows a toast and sends the delete request right away, but
     * the album stays on screen until a successful action 255 response with its albId removes it.
     */
    private void confirmDeleteAlbum(final AlbumDTO album) {
        String message = getResources().getString(R.string.delete_album_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(album.getAlbn());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(AlbumListActivity.this, getResources().getString(R.string.delete_album_toast), Toast.LENGTH_SHORT).show();
                        ShareHelper.debugLog(logTag, "Media Album ID" + album.getAlbId() + " " + album.getMediaType());
                        MediaRequests.sendMediaAlbumDeleteRequest(logTag,
                                album, userRole.getRoleId());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reuses the add-album dialog layout with its title replaced. It uses the framework
     * AlertDialog so the layout's own OK and Cancel buttons control dismissal.
     */
    private void showRenameAlbumDialog(final AlbumDTO album, final int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_to_new_album_dialog, null);

        ((TextView) view.findViewById(R.id.addAlbumTitle)).setText(getResources().getString(R.string.rename_album_txt));

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(view);
        final EditText nameInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        final String albumName = album.getAlbn();
        nameInput.setText(albumName);
        // Puts the cursor after the existing name so the user can type straight on.
        nameInput.setSelection(nameInput.getText().length());
        Button okButton = (Button) view.findViewById(R.id.dialogOkBtn);
        Button cancelButton = (Button) view.findViewById(R.id.dialogCancelBtn);

        final android.app.AlertDialog dialog = builder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK userInput" + nameInput.getText().toString() + " getCvImg " + album.getCvImg());
                String temp = nameInput.getText().toString();
                // A name is accepted only if it is non-empty and differs from the current one. For
                // example, leaving "Trips" unchanged or clearing the field shows the enter-name
                // toast and keeps the dialog open.
                if (!temp.equals(albumName) && !TextUtils.isEmpty(temp)) {
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        // The new name is written into the album before the request is sent, so
                        // the list shows it without waiting for any server reply.
                        album.setAlbn(nameInput.getText().toString());
                        MediaRequests.sendMediaAlbumUpdateRequest("",
                                album, userRole.getRoleId());
                        // The row is refreshed only when the long-pressed album belongs to the
                        // media type this screen shows.
                        if (selectedAlbum != null && selectedAlbum.getMediaType() == mediaType) {
                            adapter.updateItem(album);
                            selectedAlbum = album;
                        }
                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                    }
                    // The dialog closes after any accepted name, including the offline case where
                    // only a network toast is shown.
                    dialog.dismiss();
                } else {
                    Toast.makeText(AlbumListActivity.this, getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Copies the map values into a list on every tap to turn the adapter position into an album,
     * then opens the audio item list with no transition delay.
     */
    private void openAudioAlbum(int position) {
        Intent intent = new Intent(this, MediaAudioItemListActivity.class);
        AlbumDTO albumDTO = new ArrayList<AlbumDTO>(albumsById.values()).get(position);
        intent.putExtra("ALBUM_DTO", albumDTO);
        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, profileMediaExtra);
        intent.putExtra("extRoleDto", userRole);
        ActivityHelper.startAnim(AlbumListActivity.this, intent, 0, ActivityHelper.TransitionType.ZOOM_IN);
    }

    /**
     * Same lookup as openAudioAlbum, but opens the video list with MediaAlbumFragment.animDuration
     * as the transition time.
     */
    private void openVideoAlbum(int position) {
        Intent intent = new Intent(this, MyVideoListActivity.class);
        AlbumDTO albumDTO = new ArrayList<AlbumDTO>(albumsById.values()).get(position);
        intent.putExtra("ALBUM_DTO", albumDTO);
        intent.putExtra("extRoleDto", userRole);
        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, profileMediaExtra);
        ActivityHelper.startAnim(AlbumListActivity.this, intent, MediaAlbumFragment.animDuration,
                ActivityHelper.TransitionType.ZOOM_IN);
    }

    /**
     * Captures selectedAlbum when the upload starts, so a later long-press on another album cannot
     * redirect the callback. An empty server path leaves the album unchanged and sends nothing.
     * Any exception thrown while creating or starting the task is only logged.
     */
    private void uploadCoverImage(final String imagePath) {
        try {
            ShareHelper.debugLog(logTag, " imageFullPath " + imagePath);
            final AlbumDTO album = selectedAlbum;
            AsyncTask uploadTask = ImageUploadTask.getInstance(this, imagePath, new ImageUploadTask.UploadCallback() {
                @Override
                public void serverImgPath(String serverImgPath) {
                    if (!TextUtils.isEmpty(serverImgPath)) {
                        album.setCvImg(serverImgPath);
                        File file = new File(imagePath);
                        // The width and height come from decoding the local file again. If the
                        // file is missing or cannot be decoded, the old dimensions are kept and
                        // the cover update is still sent.
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            if (bitmap != null) {
                                album.setImgWidth(bitmap.getWidth());
                                album.setImgHight(bitmap.getHeight());
                            }
                        }
                        RequestSender.sendUpdateAlbumCoverImageRequest(logTag, album, userRole.getRoleId());
                        if (album != null && album.getMediaType() == mediaType) {
                            adapter.updateItem(album);
                        }
                    }
                }
            });

            // From API 11 the task runs on the shared thread pool, so it does not wait behind
            // other AsyncTasks; older versions use plain execute.
            if (Build.VERSION.SDK_INT >= 11) {
                //noinspection unchecked
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                uploadTask.execute(new String[0]);
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "Error " + e.toString());
        }
    }

    // viewType 1 shows a list, 0 shows a grid
    private void switchLayout(int viewType) {
        if (viewType == 1) {
            gridListButton.setImageResource(R.drawable.image_grid_icon);
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setViewType(1);
                recyclerView.setAdapter(adapter);
                adapter.setDataToNotify(albumsById);
            } else {
                adapter.setViewType(1);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setDataToNotify(albumsById);
            }
        } else if (viewType == 0) {
            gridListButton.setImageResource(R.drawable.image_dashboard_icon);
            if (gridLayoutManager == null) {
                // Three columns per row in grid mode.
                gridLayoutManager = new CustomGridLayoutManager(this, 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(true);
                adapter.setViewType(0);
                recyclerView.setAdapter(adapter);
                adapter.setDataToNotify(albumsById);
                // Added only once, because gridLayoutManager is non-null on every later switch.
                // The list listener stays attached as well, so the shared lastRequestedIndexId
                // check is what keeps both from requesting the same page.
                recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        ShareHelper.debugLog(EndlessScrollListener.TAG, " current_page " + current_page + " startingIndexId " + startingIndexId);
                        // A cursor is sent at most once. For example, after a page returns npuuid
                        // "A", startingIndexId is "A" and lastRequestedIndexId is still different,
                        // so "A" is requested and stored. Further scroll calls are skipped until
                        // the next response changes startingIndexId.
                        if (!lastRequestedIndexId.equals(startingIndexId)) {
                            lastRequestedIndexId = startingIndexId;
                            requestAlbumList(startingIndexId);
                        }

                    }
                });

            } else {
                adapter.setViewType(0);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setDataToNotify(albumsById);
            }
        }
    }

    /**
     * Creates albumsById here, so it must run before anything that reads the map. Missing long
     * extras default to 0 and a missing MEDIA_TYPE defaults to 0.
     */
    private void readIntentExtras() {
        albumsById = new LinkedHashMap<String, AlbumDTO>();
        extraUserId = getIntent().getLongExtra(ProfileLauncher.KEY_UT_ID, 0);
        extraOwnerId = getIntent().getLongExtra(ProfileLauncher.KEY_PAGE_ID, 0);
        mediaType = getIntent().getIntExtra("MEDIA_TYPE", 0);
        profileMediaExtra = getIntent().getStringExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY);
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());
        ShareHelper.debugLog(logTag, "mMediaType " + mediaType);
        // A positive page id takes precedence. For example, user 7 viewing page 30 gives ownerId
        // 30, while page id 0 gives ownerId 7.
        if (extraOwnerId > 0) {
            ownerId = extraOwnerId;
        } else {
            ownerId = extraUserId;
        }
    }

    /**
     * Depends on mediaType, so it must run after readIntentExtras. Media types other than 0, 1 and
     * 2 keep whatever title the layout defines.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backLayout = (LinearLayout) toolbar.findViewById(R.id.backLL);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.stopAnim(AlbumListActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
            }
        });

        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleImage = (ImageView) toolbar.findViewById(R.id.media_title_img);
        switch (mediaType) {
            case 1:
                titleText.setText(getResources().getString(R.string.music_album));
                titleImage.setBackgroundResource(R.drawable.music_icon_blue);
                break;
            case 2:
                titleText.setText(getResources().getString(R.string.video_album));
                titleImage.setBackgroundResource(R.drawable.video_icon_blue);
                break;
            case 0:
                titleText.setText(getResources().getString(R.string.downloaded_media));
                titleImage.setBackgroundResource(R.drawable.icon_media_48px);
                break;
        }
        gridListButton = (ImageView) toolbar.findViewById(R.id.grid_list_Btn);
        gridListLayout = (LinearLayout) toolbar.findViewById(R.id.grid_list_LL);
        gridListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the layout first and then flips the flag, so switchLayout always
                // receives the layout that is not currently shown.
                if (isListView) {
                    switchLayout(0);
                    isListView = false;
                } else {
                    switchLayout(1);
                    isListView = true;
                }
            }
        });
        gridListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts in list mode with view type 1, matching isListView. A tap opens the album screen that
     * fits mediaType, and a long-press records the album and may show its action sheet.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.media_item_recycleView);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AlbumListAdapter(this, 1, false);
        recyclerView.setAdapter(adapter);
        isListView = true;
        adapter.setOnItemClickListener(new AlbumListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps do nothing when mediaType is 0.
                if (mediaType == 2)// 2 for video album
                {
                    openVideoAlbum(position);
                } else if (mediaType == 1)// 1 for audio album
                {
                    openAudioAlbum(position);
                }
            }

            @Override
            public void onItemLongClick(View view, final AlbumDTO curAlbum, final int position) {
                selectedAlbum = curAlbum;
                // The action sheet appears only when the role id is the user's own profile or a
                // page and the album is not null. selectedAlbum is recorded either way.
                if (UserHelper.getInstance(AlbumListActivity.this).isMySelfOrPage(userRole.getRoleId())
                        && curAlbum != null) {// for mySelf and page
                    // Albums whose albumType is 1 get no action sheet.
                    if (curAlbum.getAlbumType() != 1) {
                        showAlbumOptions(view, curAlbum, position);
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                ShareHelper.debugLog(EndlessScrollListener.TAG, " current_page " + current_page + " startingIndexId " + startingIndexId);
                if (!lastRequestedIndexId.equals(startingIndexId)) {
                    lastRequestedIndexId = startingIndexId;
                    requestAlbumList(startingIndexId);
                }

            }
        });
    }

    /**
     * Request code 3 is the one onActivityResult matches when the picked image comes back.
     */
    private void pickImageFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 3);
    }

    /**
     * Asks for ten albums starting after indexId, where an empty id means the first page. Both the
     * user id and the page id are sent as read from the intent. When mediaType is 0 nothing is
     * requested, so no albums load for that screen from here.
     */
    private void requestAlbumList(String indexId) {
        if (mediaType > 0) {
            RequestSender.sendMediaAlbumListRequest(logTag, extraUserId, extraOwnerId, mediaType, indexId, 10, userRole.getRoleId());
        }
    }

    /**
     * Only request code 3 is handled. The picked image URI is turned into a file path, set as the
     * album's cover locally and then uploaded. Exceptions in that step, such as a null
     * selectedAlbum, are swallowed and nothing is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, "requestCode " + requestCode + " data " + data);
        switch (requestCode) {
            case 3:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    ShareHelper.debugLog(logTag, "mImageCaptureUri pick from file" + selectedImage);
                    if (selectedImage != null) {
                        try {
                            String imgPath = ShareHelper.getImagePath(selectedImage, AlbumListActivity.this);
                            selectedAlbum.setCvImg(imgPath);
                            uploadCoverImage(imgPath);
                        } catch (Exception e) {
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityHelper.stopAnim(AlbumListActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    /**
     * The listener is registered before the views exist, so the response handlers check adapter
     * for null where they can run early. The first request goes out last, once the map, role and
     * adapter are ready to receive its reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        setContentView(R.layout.media_item_list_main);
        readIntentExtras();
        setupToolbar();
        setupRecyclerView();
        // startingIndexId is still empty here, which asks for the first page.
        requestAlbumList(startingIndexId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same codes so the processor stops delivering packets to this
        // finished activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    /**
     * Handles actions 256, 258, 260 and 255 in separate if blocks; the other registered codes fall
     * through without effect. Any exception, such as a missing required JSON key, is printed and
     * the whole packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            final JSONObject jsonObject = packet.getJsonObject();

            boolean isSuccess = false;
            // A reply without a success key counts as a failure.
            if (action == 256) {
                if (jsonObject.has(ApiKeys.success)) {
                    isSuccess = jsonObject.getBoolean(ApiKeys.success);
                } else {
                    isSuccess = false;
                }
                if (isSuccess) {
                    // This local mediaType hides the field, so the screen's own type is read
                    // through AlbumListActivity.this.
                    final int mediaType = jsonObject.getInt("mdaT");
                    long utId = jsonObject.getLong("utId");
                    JSONArray jArray = jsonObject.getJSONArray(ApiKeys.mediaAlbumList);
                    // Keeps only pages for this owner and media type. For example, ownerId 42 with
                    // utId 42 and mdaT 2 on a video screen is accepted, while utId 43 is ignored.
                    if (ownerId == utId && mediaType > 0 && mediaType == AlbumListActivity.this.mediaType) {
                        // The cursor moves forward before the albums are added; optString gives an
                        // empty string when npuuid is missing.
                        startingIndexId = jsonObject.optString("npuuid");
                        final ArrayList<AlbumDTO> parsedList = new ArrayList<AlbumDTO>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            final AlbumDTO aDto = new AlbumDTO(mediaType);
                            // albId is required: getString throws when it is missing, which drops
                            // the entire page. The other fields use opt getters and fall back to
                            // defaults.
                            aDto.setAlbId(obj.getString("albId"));
                            aDto.setAlbn(obj.optString(ApiKeys.albumName));
                            aDto.setLastSerialNumber(obj.optInt("lstSl", 0));
                            aDto.setCvImg(obj.optString("cvrURL"));
                            aDto.setMediaCount(obj.optInt(ApiKeys.messageCount));
                            aDto.setAlbumType(obj.optInt("albT"));
                            aDto.setAlbumOwnerId(obj.optLong("utId"));
                            aDto.setPrivacy(obj.optInt("pvc"));
                            parsedList.add(aDto);
                        }
                        // New albums are collected first and then appended to the adapter in one
                        // UI-thread post, where the map is also read and changed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Albums already in the map are not added twice, and only the one
                                // matching updatedAlbumId gets its count, cover and name refreshed
                                // from the page. aDtoList keeps the new albums in page order for a
                                // single addItems call.
                                final ArrayList<AlbumDTO> aDtoList = new ArrayList<AlbumDTO>();
                                for (AlbumDTO aDto : parsedList) {
                                    if (!albumsById.containsKey(aDto.getAlbId())) {
                                        albumsById.put(aDto.getAlbId(), aDto);
                                        aDtoList.add(aDto);
                                    } else {
                                        if (!TextUtils.isEmpty(updatedAlbumId) && updatedAlbumId.equals(aDto.getAlbId())) {
                                            AlbumDTO existingAlbum = albumsById.get(aDto.getAlbId());
                                            existingAlbum.setMediaCount(aDto.getMediaCount());
                                            existingAlbum.setCvImg(aDto.getCvImgWithoutPrefix());
                                            existingAlbum.setAlbn(aDto.getAlbn());
                                            if (adapter != null)
                                                adapter.updateItem(existingAlbum);
                                        }
                                    }
                                }
                                if (adapter != null)
                                    adapter.addItems(aDtoList);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
            // Unlike 256 and 255, a missing success key throws here and the packet is dropped.
            if (action == 258) {
                isSuccess = jsonObject.getBoolean(ApiKeys.success);
                if (isSuccess) {
                    // Stored so a later list page can refresh this album if it is already in the
                    // map.
                    updatedAlbumId = jsonObject.getString("albId");
                    final int mediaType = jsonObject.getInt("mdaT");
                    if (albumsById != null && albumsById.containsKey(updatedAlbumId)) {
                        final AlbumDTO album = albumsById.get(updatedAlbumId);
                        // The count goes up by one as soon as the packet is handled, and only the
                        // adapter refresh is posted to the UI thread.
                        album.setMediaCount(album.getMediaCount() + 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null)
                                    adapter.updateItem(album);
                            }
                        });
                    } else if (mediaType == AlbumListActivity.this.mediaType) {
                        requestAlbumList("");
                    }
                }
            }
            if (action == 260) {
                isSuccess = jsonObject.getBoolean(ApiKeys.success);
                if (isSuccess) {
                    // The count is decreased on the UI thread and never below 0. For example, 3
                    // becomes 2, while 0 stays 0 and the row is not refreshed.
                    final String albumId = jsonObject.getString("albId");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (albumsById != null && albumsById.containsKey(albumId)) {
                                AlbumDTO album = albumsById.get(albumId);
                                if (album.getMediaCount() > 0) {
                                    album.setMediaCount(album.getMediaCount() - 1);
                                    adapter.updateItem(album);
                                }
                            }
                        }
                    });
                } else {
                    if (jsonObject.has("mg")) {

                    }
                }
            }

            // On success the album is removed from the adapter and then from the map, both on the
            // UI thread, so positions stay in step. An unknown albId or a failed reply shows the
            // unable-to-delete toast.
            if (action == 255) {
                if (jsonObject.has(ApiKeys.success)) {
                    isSuccess = jsonObject.getBoolean(ApiKeys.success);
                } else {
                    isSuccess = false;
                }
                if (isSuccess) {
                    final String albumId = jsonObject.getString("albId");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (albumsById.containsKey(albumId)) {
                                AlbumDTO album = albumsById.get(albumId);
                                adapter.removeItem(album);
                                albumsById.remove(albumId);
                            } else {
                                Toast.makeText(AlbumListActivity.this, getResources()
                                        .getString(R.string.unable_to_delete), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlbumListActivity.this,
                                    getResources().getString(R.string.unable_to_delete), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Part of the PacketListener contract; this screen takes no action on local data.
     */
    @Override
    public void onLocalDataReceived(int what, Object obj) {

    }
}
