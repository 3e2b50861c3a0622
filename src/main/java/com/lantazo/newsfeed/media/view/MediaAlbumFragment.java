/*
 * Shows one owner's audio and video albums in two horizontal lists, loads them through packet
 * requests and keeps them current from server responses. newInstance stores the ids, owner name
 * and role in the arguments. onCreate reads them, registers this fragment for the packet actions
 * in actionCodes and resolves albumOwnerId. onCreateView builds the views, and onVisible asks for
 * the first albums of each type whose map is still empty. onReceivedMessage parses each response
 * into the two LinkedHashMaps keyed by album id, then posts the matching adapter and view changes
 * through runOnUiThread. Long-pressing an owned album opens a menu: changing the cover runs
 * pickCoverImage, then onActivityResult, then uploadCoverImage; rename and delete each send a
 * request.
 */
package com.lantazo.newsfeed.media.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.VideoAlbumAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.MyVideoListActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.profile.ui.contactrequests.AlbumListAdapter;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.errorLog;

public class MediaAlbumFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener {

    AppBarLayout appBar;
    /**
     * Transition duration passed to ActivityHelper.startAnim when a video album is opened; opening
     * an audio album passes 0 instead.
     */
    public static int animDuration = 22;
    private Activity activity;
    private RecyclerView audioRecyclerView;
    private RecyclerView videoRecyclerView;
    private TextView videoSeeAllText;
    private TextView audioSeeAllText;
    private ProgressBar videoProgressBar;
    private ProgressBar audioProgressBar;
    private TextView noVideoAlbumText;
    private TextView noAudioAlbumText;
    private LinearLayoutManager audioLayoutManager;
    private LinearLayoutManager videoLayoutManager;
    private AlbumListAdapter audioAdapter;
    private VideoAlbumAdapter videoAdapter;
    /**
     * Video albums keyed by album id, in the order they were added to videoAdapter, so
     * openVideoAlbum can turn an adapter position into an album by walking the values in order.
     */
    private LinkedHashMap<String, AlbumDTO> videoAlbums;
    /**
     * Audio counterpart of videoAlbums, paired with audioAdapter in the same way; a null map makes
     * the fetch and update paths skip the audio list.
     */
    private LinkedHashMap<String, AlbumDTO> audioAlbums;
    private View rootView;
    /**
     * Zero means no id came in the arguments; initData then fills it from the signed-in user's
     * profile.
     */
    private long userTableId;
    private long pageId;
    /**
     * The id whose albums are shown: pageId when positive, otherwise userTableId. Album list
     * responses are accepted only when their utId equals it, and long-press menus appear only when
     * isMySelfOrPage accepts it.
     */
    private long albumOwnerId;
    /**
     * Holds the mdaT of the album item being parsed in onReceivedMessage; each item's own type
     * must match the response's type or the item is skipped.
     */
    private int currentMediaType;
    /**
     * Album id set by action 258 or action 177. A later album list response that repeats this
     * already-cached id refreshes that album's count, cover and name instead of skipping it as a
     * duplicate.
     */
    private String selectedAlbumId;
    private String logTag = "MediaAlbumFragment";
    /**
     * Adapter position of the last long-pressed album; uploadCoverImage uses it to redraw that
     * item once the new cover path is known.
     */
    private int selectedPosition = -1;
    /**
     * Album last long-pressed; the cover chosen in onActivityResult and the uploaded URL are
     * written into this object.
     */
    private AlbumDTO selectedAlbum;
    /**
     * Set to 1 by an audio tap and 2 by a video tap; action 260 uses it to choose which map to
     * decrement, and its starting value -1 sends that case to the video map.
     */
    private int selectedMediaType = -1;
    /**
     * Default instance, replaced in onCreate from the arguments; its role id is sent with every
     * list, rename, delete and cover request and passed to the activities this fragment opens.
     */
    private UserRoleDto roleDto = new UserRoleDto();
    /**
     * Owner name from the arguments, passed on to other activities under PROFILE_IMAGE_URL_KEY,
     * the key it was stored under.
     */
    private String ownerName;
    /**
     * Packet actions this fragment listens for; the same array is used to register in onCreate and
     * to unregister in onDestroy, so the two stay matched.
     */
    private int[] actionCodes = new int[]{261, 256, 255, 254, 1012, 258, 177, 260};

    /**
     * Runs once from onCreate, after the arguments are read, because the owner id depends on both
     * userTableId and pageId; it also starts both album maps empty, which is what lets
     * fetchAlbumsIfEmpty send the first requests.
     */
    private void initData() {
        if (userTableId == 0) {
            userTableId = UserHelper.getInstance(App.getContext()).getUserProfile().getUserTableId();
        }
        // For example, pageId 42 gives albumOwnerId 42, while pageId 0 with userTableId 7 gives 7.
        if (pageId > 0) {
            albumOwnerId = pageId;
        } else {
            albumOwnerId = userTableId;
        }
        debugLog(logTag, " mAlbumOwnerId " + albumOwnerId + " mUtid " + userTableId + " mPageId " + pageId);
        videoAlbums = new LinkedHashMap<>();
        audioAlbums = new LinkedHashMap<>();
    }

    /**
     * Finds the header views and wires the two see-all links, which open AlbumListActivity with
     * the same ids, owner name and role and differ only in MEDIA_TYPE: 2 for video, 1 for audio.
     */
    private void bindHeaderViews(View view) {
        audioSeeAllText = (TextView) view.findViewById(R.id.audio_item_see_all_TV);
        videoSeeAllText = (TextView) view.findViewById(R.id.video_item_see_all_TV);

        audioProgressBar = (ProgressBar) view.findViewById(R.id.a_progressbar_audio);
        videoProgressBar = (ProgressBar) view.findViewById(R.id.a_progressbar_video);

        noAudioAlbumText = (TextView) view.findViewById(R.id.no_audio_album_TV);
        // Both empty-state texts start hidden; onReceivedMessage shows one only after a response
        // leaves that list with no albums.
        noAudioAlbumText.setVisibility(View.GONE);
        noVideoAlbumText = (TextView) view.findViewById(R.id.no_video_album_TV);
        noVideoAlbumText.setVisibility(View.GONE);

        // The app bar comes from the host activity's layout rather than from rootView, so this
        // needs the fragment to be attached.
        appBar = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        videoSeeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AlbumListActivity.class);
                intent.putExtra(ProfileLauncher.KEY_UT_ID, userTableId);
                intent.putExtra(ProfileLauncher.KEY_PAGE_ID, pageId);
                intent.putExtra("MEDIA_TYPE", 2);
                intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerName);
                intent.putExtra("extRoleDto", roleDto);
                ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);


            }
        });
        audioSeeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AlbumListActivity.class);
                intent.putExtra(ProfileLauncher.KEY_UT_ID, userTableId);
                intent.putExtra(ProfileLauncher.KEY_PAGE_ID, pageId);
                intent.putExtra("MEDIA_TYPE", 1);
                intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerName);
                intent.putExtra("extRoleDto", roleDto);
                ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);

            }
        });
    }

    /**
     * Builds the horizontal audio list. A tap records media type 1 and opens the album. A long
     * press stores the album and its position, then shows the edit menu only when the owner is the
     * current user or their page and the album's type is not 1.
     */
    private void setupAudioList(View view) {
        audioRecyclerView = (RecyclerView) view.findViewById(R.id.mediaMusicRecyclerView);
        audioRecyclerView.setHasFixedSize(true);
        audioLayoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        audioRecyclerView.setLayoutManager(audioLayoutManager);
        audioAdapter = new AlbumListAdapter(activity, 0, true);
        audioRecyclerView.setAdapter(audioAdapter);
        audioAdapter.setOnItemClickListener(new AlbumListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedMediaType = 1;
                openAudioAlbum(view, position);

            }

            @Override
            public void onItemLongClick(View view, final AlbumDTO albumDTO, final int position) {
                // Stored before the ownership check so that a later cover upload or rename can
                // find the pressed album through selectedAlbum and selectedPosition.
                selectedAlbum = albumDTO;
                selectedPosition = position;
                if (UserHelper.getInstance(getActivity()).isMySelfOrPage(albumOwnerId)) {
                    if (albumDTO != null && albumDTO.getAlbumType() != 1) {
                        showAlbumMenu(view, albumDTO, position);
                    }
                }
            }
        });
    }

    /**
     * Builds the horizontal video list the same way as setupAudioList, except that a tap records
     * media type 2 and the adapter is attached after its listener is set.
     */
    private void setupVideoList(View view) {
        videoRecyclerView = (RecyclerView) view.findViewById(R.id.mediaVideoRecyclerView);
        videoRecyclerView.setHasFixedSize(true);
        videoLayoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        videoRecyclerView.setLayoutManager(videoLayoutManager);
        videoAdapter = new VideoAlbumAdapter(activity, 1);
        videoAdapter.setOnItemClickListener(new VideoAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedMediaType = 2;
                openVideoAlbum(view, position);

            }

            @Override
            public void onItemLongClick(View view, final AlbumDTO albumDTO, final int position) {
                selectedAlbum = albumDTO;
                selectedPosition = position;
                if (UserHelper.getInstance(getActivity()).isMySelfOrPage(albumOwnerId)) {
                    if (albumDTO != null && albumDTO.getAlbumType() != 1) {
                        showAlbumMenu(view, albumDTO, position);

                    }
                }

            }
        });
        videoRecyclerView.setAdapter(videoAdapter);

    }

    /**
     * With storage permission, opens a gallery chooser under request code 3, the only code
     * onActivityResult acts on; without it, asks for read and write storage permission and opens
     * nothing.
     */
    private void pickCoverImage() {
        if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 3);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5
            );
        }

    }

    /**
     * For each media type whose map is still empty, shows its spinner, hides its empty text and
     * requests up to 10 albums of that type (1 audio, 2 video) for this user or page. Lists that
     * already hold albums are not requested again, so showing the fragment again does not reload
     * them. It reads the progress bars, so it needs onCreateView to have run first.
     */
    private void fetchAlbumsIfEmpty() {
        if (audioAlbums != null && audioAlbums.size() == 0) {
            audioProgressBar.setVisibility(View.VISIBLE);
            if (noAudioAlbumText.getVisibility() == View.VISIBLE) {
                noAudioAlbumText.setVisibility(View.GONE);
            }
            RequestSender.sendMediaAlbumListRequest(logTag, userTableId, pageId, 1, "", 10, roleDto.getRoleId());
        }
        if (videoAlbums != null && videoAlbums.size() == 0) {
            videoProgressBar.setVisibility(View.VISIBLE);
            if (noVideoAlbumText.getVisibility() == View.VISIBLE) {
                noVideoAlbumText.setVisibility(View.GONE);
            }
            RequestSender.sendMediaAlbumListRequest(logTag, userTableId, pageId, 2, "", 10, roleDto.getRoleId());
        }
    }

    /**
     * Shows a bottom sheet built from media_album_update_popup and dispatches on the chosen menu
     * item id, passing along the album and position from the long press.
     */
    private void showAlbumMenu(View view, final AlbumDTO albumDTO, final int position) {
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);
        bottomSheetBuilder.sheet(R.menu.media_album_update_popup);
        bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int items) {

                switch (items) {
                    case R.id.menu_media_img_update:
                        pickCoverImage();
                        break;
                    case R.id.menu_media_album_rename:
                        showRenameDialog(albumDTO, position);
                        break;
                    case R.id.menu_media_album_delete:
                        confirmDeleteAlbum(albumDTO);
                        break;
                    default:
                        break;
                }

            }
        });
        bottomSheetBuilder.build().show();

    }

    /**
     * Asks, in a dialog that cannot be dismissed by tapping outside, before sending the delete
     * request. The album stays in the list and map until the action 255 response confirms the
     * deletion.
     */
    private void confirmDeleteAlbum(final AlbumDTO albumDTO) {

        String msg = activity.getString(R.string.delete_album_msg);


        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(albumDTO.getAlbn());
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.delete_album_toast), Toast.LENGTH_SHORT).show();
                        debugLog(logTag, "Media Album ID" + albumDTO.getAlbId() + " " + albumDTO.getMediaType());
                        MediaRequests.sendMediaAlbumDeleteRequest(logTag, albumDTO, roleDto.getRoleId());

                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a rename dialog prefilled with the current name and the cursor at its end. OK accepts
     * a trimmed name only if it is non-empty and differs from the old one; a rejected name shows a
     * toast and keeps the dialog open.
     */
    private void showRenameDialog(final AlbumDTO albumDTO, final int selectedIndex) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_to_new_album_dialog, null);
        TextView dialogTitle = (TextView) view.findViewById(R.id.addAlbumTitle);
        dialogTitle.setText(activity.getResources().getString(R.string.rename_album_txt));
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(view);

        final EditText userInput = view.findViewById(R.id.editTextDialogUserInput);
        final String albn = albumDTO.getAlbn();
        userInput.setText(albn);
        // Puts the cursor after the existing text, so typing adds to the end of the current name.
        userInput.setSelection(userInput.getText().length());
        final Button dialogOkBtn = view.findViewById(R.id.dialogOkBtn);
        Button dialogCancelBtn = view.findViewById(R.id.dialogCancelBtn);
        final android.app.AlertDialog dialog = alertDialogBuilder.create();
        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                debugLog("", "CLICK userInput" + userInput.getText().toString() + " getCvImg " + albumDTO.getCvImg());
                String albumName = userInput.getText().toString().trim();
                // For example, entering "  Holiday " when the name is "Holiday" trims to the same
                // text and is rejected, as is a field holding only spaces.
                if (albumName.equals(albn) || TextUtils.isEmpty(albumName)) {
                    Toast.makeText(activity, activity.getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
                } else {
                    // The new name is written into the shared DTO before the connectivity check;
                    // the request and the adapter refresh happen only when online, and the dialog
                    // closes in both cases.
                    albumDTO.setAlbn(albumName);
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        MediaRequests.sendMediaAlbumUpdateRequest("", albumDTO, roleDto.getRoleId());
                        // Picks the adapter from selectedAlbum, which the long press set to the
                        // album being renamed: media type 2 refreshes the video list, anything
                        // else the audio list.
                        if ((selectedAlbum != null) && (selectedAlbum.getMediaType() == 2)) {
                            if (videoAdapter != null) {
                                videoAdapter.updateItem(albumDTO);
                            }
                        } else {
                            if (audioAdapter != null) {
                                audioAdapter.updateItem(albumDTO);
                            }
                        }
                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                    }
                    dialog.dismiss();
                }
            }
        });
        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("", "CLICK");
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Hides whichever spinners are still showing after SettingsState.retryDelayMillis, whether or
     * not a response has arrived, so a request without an answer does not leave a spinner running.
     * The one-second ticks do nothing. It starts once per view creation, so a spinner shown after
     * it finishes is hidden only by a response.
     */
    private void hideProgressAfterDelay() {
        CountDownTimer progressTimer = new CountDownTimer(SettingsState.retryDelayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (audioProgressBar.getVisibility() == View.VISIBLE) {
                    audioProgressBar.setVisibility(View.GONE);
                }
                if (videoProgressBar.getVisibility() == View.VISIBLE) {
                    videoProgressBar.setVisibility(View.GONE);
                }
            }
        };
        progressTimer.start();

    }

    /**
     * Copies the audio map's values into a list in insertion order and takes the entry at the
     * tapped position. This relies on that order matching the adapter's order, then passes the
     * album, role and owner name to MediaAudioItemListActivity.
     */
    private void openAudioAlbum(View view, int position) {
        Intent intent = new Intent(getActivity(), MediaAudioItemListActivity.class);
        ArrayList<AlbumDTO> albumDTOList = new ArrayList<>();

        for (Map.Entry<String, AlbumDTO> entry : audioAlbums.entrySet()) {
            AlbumDTO a = entry.getValue();
            albumDTOList.add(a);
        }
        intent.putExtra("ALBUM_DTO", albumDTOList.get(position));
        intent.putExtra("extRoleDto", roleDto);
        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerName);
        ActivityHelper.startAnim(getActivity(), intent, 0, ActivityHelper.TransitionType.ZOOM_IN);
    }

    /**
     * Does the same for videos with MyVideoListActivity, opening with the animDuration transition;
     * the Parcelable cast selects that putExtra overload.
     */
    private void openVideoAlbum(View view, int position) {
        Intent intent = new Intent(getActivity(), MyVideoListActivity.class);
        ArrayList<AlbumDTO> albumDTOArrayList = new ArrayList<>();

        for (Map.Entry<String, AlbumDTO> entry : videoAlbums.entrySet()) {
            AlbumDTO a = entry.getValue();
            albumDTOArrayList.add(a);
        }
        intent.putExtra("ALBUM_DTO", (Parcelable) albumDTOArrayList.get(position));
        intent.putExtra("extRoleDto", roleDto);
        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerName);
        ActivityHelper.startAnim(getActivity(), intent, animDuration, ActivityHelper.TransitionType.ZOOM_IN);
    }

    /**
     * Must run on the UI thread: hides the empty-state text and hands only the newly parsed albums
     * to the adapter.
     */
    private void addAudioAlbums(ArrayList<AlbumDTO> albumList) {
        if (noAudioAlbumText.getVisibility() == View.VISIBLE) {
            noAudioAlbumText.setVisibility(View.GONE);
        }
        audioAdapter.addItems(albumList);
    }

    /**
     * Video counterpart of addAudioAlbums, called from the same UI-thread runnable in
     * onReceivedMessage.
     */
    private void addVideoAlbums(ArrayList<AlbumDTO> albumList) {
        if (noVideoAlbumText.getVisibility() == View.VISIBLE) {
            noVideoAlbumText.setVisibility(View.GONE);
        }
        videoAdapter.addItems(albumList);

    }

    /**
     * Uploads the chosen local image and, when the server returns a non-empty path, replaces the
     * local path in selectedAlbum with it, records the image's pixel size, and sends the cover
     * update request. It then redraws the item at selectedPosition in the adapter for the album's
     * media type. An empty path changes nothing, and exceptions while creating or starting the
     * task are only logged.
     */
    private void uploadCoverImage(final String imagePath) {
        try {
            AsyncTask imageUloadTask = ImageUploadTask.getInstance(activity, imagePath, new ImageUploadTask.UploadCallback() {
                @Override
                public void serverImgPath(String pathUrl) {
                    if (!TextUtils.isEmpty(pathUrl)) {
                        selectedAlbum.setCvImg(pathUrl);
                        File imgFile = new File(imagePath);
                        if (imgFile.exists()) {
                            // The local file is decoded only to read its width and height; if the
                            // file is gone or cannot be decoded, the album keeps its previous
                            // dimensions.
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            if (bitmap != null) {
                                selectedAlbum.setImgWidth(bitmap.getWidth());
                                selectedAlbum.setImgHight(bitmap.getHeight());
                            }
                        }

                        debugLog(logTag, " getPathUrl  " + selectedAlbum.getImgWidth() + " " + audioAlbums.containsKey(selectedAlbum.getAlbId()));
                        RequestSender.sendUpdateAlbumCoverImageRequest(logTag, selectedAlbum, roleDto.getRoleId());
                        if (selectedAlbum != null && selectedAlbum.getMediaType() == 2) {
                            if (videoAdapter != null) {
                                videoAdapter.notifyItemChanged(selectedPosition);
                            }
                        } else if (audioAdapter != null) {
                            audioAdapter.notifyItemChanged(selectedPosition);
                        }
                    }
                }
            });
            // Use the thread pool executor where the SDK level allows it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The default execute() would put this upload in the shared serial queue behind
                // other AsyncTasks.
                imageUloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                imageUloadTask.execute(new String[0]);
            }

        } catch (Exception e) {
            debugLog(logTag, e.toString());
        }
    }


    /**
     * Stores the two ids, the owner name and the role in the arguments, under the same keys
     * onCreate reads them back from.
     */
    public static MediaAlbumFragment newInstance(long userTableId, long pageId, UserRoleDto userRoleDto, String ownerName) {
        MediaAlbumFragment fragment = new MediaAlbumFragment();
        Bundle args = new Bundle();
        args.putLong(ProfileLauncher.KEY_UT_ID, userTableId);
        args.putLong(ProfileLauncher.KEY_PAGE_ID, pageId);
        args.putString(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerName);
        args.putParcelable("extRoleDto", userRoleDto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        debugLog(logTag, "requestCode " + requestCode);
        if (requestCode == 3) {

            if (data != null) {
                Uri contentURI = data.getData();
                if (contentURI != null) {
                    try {
                        String getCvImgHeader = ShareHelper.getImagePath(contentURI, activity);
                        selectedAlbum.setCvImg(getCvImgHeader);
                        uploadCoverImage(getCvImgHeader);
                    } catch (Exception e) {
                        errorLog(logTag, "Cover image " + e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugLog(logTag, "MediaAlbumFragment :: OnCreate Called");
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        if (getArguments() != null) {
            userTableId = getArguments().getLong(ProfileLauncher.KEY_UT_ID);
            pageId = getArguments().getLong(ProfileLauncher.KEY_PAGE_ID);
            roleDto = UserRoleLoader.loadRoleIdFromBundle(roleDto, getArguments());
            ownerName = getArguments().getString(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY);
        }
        initData();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_album_fragment_layout, container, false);

        bindHeaderViews(rootView);
        setupAudioList(rootView);
        setupVideoList(rootView);
        hideProgressAfterDelay();
        return rootView;
    }

    @Override
    public void onDestroy() {
        debugLog(logTag, "MediaAlbumFragment onDestroy Called");
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, MediaAlbumFragment.this);

    }

    @Override
    public void onPause() {
        debugLog(logTag, "MediaAlbumFragment OnPause Called");
        super.onPause();

    }

    @Override
    public void onLocalDataReceived(int action, Object message) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject responseJson = packet.getJsonObject();
            // Starts false, so for the actions that read success only when the key is present
            // (256, 1012 and, through isSuccess, 255), a response without it counts as a failure.
            boolean success = false;

            // album list
            if (action == 256) {
                if (responseJson.has(ApiKeys.success)) {
                    success = responseJson.getBoolean(ApiKeys.success);
                }
                final int mediaType = responseJson.getInt("mdaT");
                // A missing utId reads as 0, which only matches albumOwnerId 0, so such a list is
                // treated like a failed response.
                long responseId = responseJson.optLong("utId");
                // Albums are merged only for a successful response while the fragment is resumed
                // and visible and the response is for this owner. Anything else goes to the
                // empty-state branch below: with albumOwnerId 42, a list for utId 7 shows "no
                // albums" for that type if its map is still empty.
                if (success && isResumedAndVisible() && albumOwnerId == responseId) {
                    JSONArray mediaAlbumList = responseJson.getJSONArray(ApiKeys.mediaAlbumList);
                    responseJson.getString(ApiKeys.sequence).toCharArray();
                    final ArrayList<AlbumDTO> audioList = new ArrayList<>();
                    final ArrayList<AlbumDTO> videoList = new ArrayList<>();
                    // The response's media type picks the branch, and each item's own mdaT is
                    // checked again, so items of the other type are skipped.
                    if (mediaType == 1) {

                        for (int i = 0; i < mediaAlbumList.length(); i++) {
                            JSONObject mediaAlbumJson = mediaAlbumList.getJSONObject(i);
                            final AlbumDTO albumDTO = new AlbumDTO(1);
                            currentMediaType = mediaAlbumJson.getInt("mdaT");
                            if (currentMediaType == 1) {
                                // The size check runs before each item is stored, so with 10
                                // albums already cached one more new album is still added, and
                                // once the map holds more than 10 even the selectedAlbumId refresh
                                // is skipped.
                                if (audioAlbums != null && audioAlbums.size() <= 10) {
                                    albumDTO.setAlbId(mediaAlbumJson.getString("albId"));
                                    albumDTO.setAlbn(mediaAlbumJson.optString(ApiKeys.albumName).trim());
                                    albumDTO.setMediaCount(mediaAlbumJson.optInt(ApiKeys.messageCount));
                                    albumDTO.setLastSerialNumber(mediaAlbumJson.optInt("lstSl", 0));
                                    albumDTO.setCvImg(mediaAlbumJson.optString("cvrURL"));
                                    albumDTO.setAlbumType(mediaAlbumJson.optInt("albT"));
                                    albumDTO.setAlbumOwnerId(mediaAlbumJson.optLong("utId"));
                                    albumDTO.setPrivacy(mediaAlbumJson.optInt("pvc"));
                                    // New ids go into both the map and this response's batch for
                                    // the adapter. An id already cached is refreshed only when it
                                    // is selectedAlbumId, and the change is applied to the cached
                                    // object so the adapter item redraws from it.
                                    if (!audioAlbums.containsKey(albumDTO.getAlbId())) {
                                        audioAlbums.put(albumDTO.getAlbId(), albumDTO);
                                        audioList.add(albumDTO);

                                    } else if (!TextUtils.isEmpty(selectedAlbumId) && selectedAlbumId.equals(albumDTO.getAlbId())) {
                                        final AlbumDTO album = audioAlbums.get(albumDTO.getAlbId());
                                        album.setMediaCount(albumDTO.getMediaCount());
                                        album.setCvImg(albumDTO.getCvImgWithoutPrefix());
                                        album.setAlbn(albumDTO.getAlbn());
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                errorLog(logTag, " CVRIMG " + albumDTO.getCvImg());
                                                audioAdapter.updateItem(album);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    if (mediaType == 2) {
                        for (int i = 0; i < mediaAlbumList.length(); i++) {
                            JSONObject mediaAlbumJson = mediaAlbumList.getJSONObject(i);
                            currentMediaType = mediaAlbumJson.getInt("mdaT");
                            if (currentMediaType == 2) {
                                if (videoAlbums != null && videoAlbums.size() <= 10) {
                                    final AlbumDTO albumDTO = new AlbumDTO(2);
                                    albumDTO.setAlbId(mediaAlbumJson.getString("albId"));
                                    albumDTO.setAlbn(mediaAlbumJson.optString(ApiKeys.albumName).trim());
                                    // Unlike the audio branch, which defaults a missing count to
                                    // 0, the count is required here, so a video item without it
                                    // aborts the whole packet.
                                    albumDTO.setMediaCount(mediaAlbumJson.getInt(ApiKeys.messageCount));
                                    albumDTO.setCvImg(mediaAlbumJson.optString("cvrURL"));
                                    albumDTO.setAlbumType(mediaAlbumJson.optInt("albT"));
                                    albumDTO.setAlbumOwnerId(mediaAlbumJson.optLong("utId"));
                                    albumDTO.setPrivacy(mediaAlbumJson.optInt("pvc"));
                                    if (!videoAlbums.containsKey(albumDTO.getAlbId())) {
                                        videoAlbums.put(albumDTO.getAlbId(), albumDTO);
                                        videoList.add(albumDTO);
                                    } else if (!TextUtils.isEmpty(selectedAlbumId) && selectedAlbumId.equals(albumDTO.getAlbId())) {
                                        final AlbumDTO album = videoAlbums.get(albumDTO.getAlbId());
                                        album.setMediaCount(albumDTO.getMediaCount());
                                        album.setCvImg(albumDTO.getCvImgWithoutPrefix());
                                        album.setAlbn(albumDTO.getAlbn());
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoAdapter.updateItem(album);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    // The list is picked by this response's mediaType, so a later response parsed
                    // before this runnable runs does not change which list is updated.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the spinner once that type's map has any album and appends
                            // only the albums new in this response; a response of only known
                            // albums leaves the adapter and the see-all link as they were.
                            if (mediaType == 1) {
                                if (audioAlbums.size() > 0) {
                                    if (audioProgressBar.getVisibility() == View.VISIBLE)
                                        audioProgressBar.setVisibility(View.GONE);
                                }
                                if (audioList.size() > 0) {
                                    audioSeeAllText.setVisibility(View.VISIBLE);
                                    addAudioAlbums(audioList);
                                }

                            }
                            if (mediaType == 2) {
                                if (videoAlbums.size() > 0) {
                                    if (videoProgressBar.getVisibility() == View.VISIBLE)
                                        videoProgressBar.setVisibility(View.GONE);
                                }
                                if (videoList.size() > 0) {
                                    videoSeeAllText.setVisibility(View.VISIBLE);
                                    addVideoAlbums(videoList);
                                }

                            }
                        }
                    });
                } else {
                    responseJson.optInt("rc");

                    // Shows the empty state only for the response's own media type and only when
                    // that map is empty, so an already-filled list is kept; that type's spinner is
                    // hidden either way.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (audioAlbums != null && audioAlbums.size() == 0 && mediaType == 1) {
                                audioSeeAllText.setVisibility(View.GONE);
                                noAudioAlbumText.setVisibility(View.VISIBLE);
                            }
                            if (videoAlbums != null && videoAlbums.size() == 0 && mediaType == 2) {
                                videoSeeAllText.setVisibility(View.GONE);
                                noVideoAlbumText.setVisibility(View.VISIBLE);

                            }
                            if (videoProgressBar != null && videoProgressBar.getVisibility() == View.VISIBLE && mediaType == 2) {
                                videoProgressBar.setVisibility(View.GONE);
                            }
                            if (audioProgressBar != null && audioProgressBar.getVisibility() == View.VISIBLE && mediaType == 1) {
                                audioProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
            // media added to an album
            if (action == 258) {
                // On success, remembers the album id so a later list response can refresh it. A
                // cached album's count goes up by one; an unknown id clears that type's map and
                // adapter, which lets the next onVisible request the list again.
                success = responseJson.getBoolean(ApiKeys.success);
                if (success) {
                    selectedAlbumId = responseJson.getString("albId");
                    int mediaType = responseJson.getInt("mdaT");
                    if (mediaType == 1) {
                        if (audioAlbums != null && audioAlbums.containsKey(selectedAlbumId)) {
                            final AlbumDTO album = audioAlbums.get(selectedAlbumId);
                            album.setMediaCount(album.getMediaCount() + 1);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    audioAdapter.updateItem(album);
                                }
                            });

                        } else if (audioAlbums != null) {
                            audioAlbums.clear();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    audioAdapter.clearData();
                                }
                            });

                        }
                    }
                    if (mediaType == 2) {
                        if (videoAlbums != null && videoAlbums.containsKey(selectedAlbumId)) {
                            final AlbumDTO album = videoAlbums.get(selectedAlbumId);
                            album.setMediaCount(album.getMediaCount() + 1);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoAdapter.updateItem(album);
                                }
                            });
                        } else if (videoAlbums != null) {
                            videoAlbums.clear();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoAdapter.clearData();
                                }
                            });

                        }
                    }
                }
            }
            // album renamed
            if (action == 254) {
                // On success, copies the name from the nested album object into the cached album
                // of the matching type and redraws it. On failure, the server's mg text is shown,
                // and a response without mg shows nothing.
                success = responseJson.getBoolean(ApiKeys.success);
                if (success) {
                    JSONObject mediaAlbumDto = responseJson.getJSONObject("mdaAlbmDTO");
                    String albumId = mediaAlbumDto.getString("albId");
                    int mediaType = mediaAlbumDto.getInt("mdaT");
                    String name = mediaAlbumDto.getString(ApiKeys.albumName);
                    if (mediaType == 1 && audioAlbums != null && audioAlbums.containsKey(albumId)) {
                        final AlbumDTO album = audioAlbums.get(albumId);
                        album.setAlbn(name);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioAdapter.updateItem(album);
                            }
                        });
                    }
                    if (mediaType == 2 && videoAlbums != null && videoAlbums.containsKey(albumId)) {
                        final AlbumDTO album = videoAlbums.get(albumId);
                        album.setAlbn(name);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoAdapter.updateItem(album);
                            }
                        });

                    }
                } else {
                    // A final copy lets the anonymous Runnable capture the response.
                    final JSONObject finalResponseJson = responseJson;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(activity, finalResponseJson.getString("mg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException ignored) {
                            }

                        }
                    });
                }

            }
            // album cover image updated
            if (action == 1012) {
                // On success, copies the confirmed cover URL into the cached album of the matching
                // type and redraws it. On failure, the server's mg text is shown, as in the rename
                // branch.
                if (responseJson.has(ApiKeys.success)) {
                    success = responseJson.getBoolean(ApiKeys.success);
                }
                if (success) {
                    String albumId = responseJson.getString("albId");
                    int mediaType = responseJson.getInt("mdaT");
                    String coverUrl = responseJson.getString("cvrURL");
                    if (mediaType == 1 && audioAlbums != null && audioAlbums.containsKey(albumId)) {
                        final AlbumDTO album = audioAlbums.get(albumId);
                        album.setCvImg(coverUrl);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioAdapter.updateItem(album);

                            }
                        });

                    }
                    if (mediaType == 2 && videoAlbums != null && videoAlbums.containsKey(albumId)) {
                        final AlbumDTO album = videoAlbums.get(albumId);
                        album.setCvImg(coverUrl);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoAdapter.updateItem(album);
                            }
                        });
                    }
                } else {
                    final JSONObject finalResponseJson = responseJson;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(activity, finalResponseJson.getString("mg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException ignored) {
                            }

                        }
                    });
                }

            }
            // content removed from an album
            if (action == 260) {
                // Decrements the album's count in the map chosen by selectedMediaType, the type of
                // the last tapped album, rather than by anything in the response. The count never
                // goes below zero: 3 becomes 2, while 0 stays 0 and the item is not redrawn.
                success = responseJson.getBoolean(ApiKeys.success);
                if (success) {
                    final String contentId = responseJson.getString("cntntId");
                    final String albumId = responseJson.getString("albId");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedMediaType == 1) {
                                if (audioAlbums != null && audioAlbums.containsKey(albumId)) {
                                    AlbumDTO album = audioAlbums.get(albumId);
                                    if (album.getMediaCount() > 0) {
                                        album.setMediaCount(album.getMediaCount() - 1);
                                        audioAdapter.updateItem(album);
                                    }
                                }
                            } else {
                                if (videoAlbums != null && videoAlbums.containsKey(albumId)) {
                                    AlbumDTO album = videoAlbums.get(albumId);
                                    if (album.getMediaCount() > 0) {
                                        album.setMediaCount(album.getMediaCount() - 1);
                                        videoAdapter.updateItem(album);
                                    }
                                }
                            }
                            debugLog(logTag, "Media ContentID " + contentId);
                        }
                    });
                } else {
                    responseJson.has("mg");
                }
            }
            // album deleted
            if (action == 255) {
                // Without a success key this falls back to success, still false at this point, so
                // only an explicit true removes anything.
                boolean isSuccess;
                if (responseJson.has(ApiKeys.success)) {
                    isSuccess = responseJson.getBoolean(ApiKeys.success);
                } else {
                    isSuccess = success;
                }

                if (isSuccess) {
                    final String albumID = responseJson.getString("albId");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Looks in the video map first and only then in the audio map,
                            // removing the album from both the map and its adapter. The last
                            // removal of a type hides its see-all link and shows its empty text.
                            if (videoAlbums != null && videoAlbums.containsKey(albumID)) {
                                AlbumDTO album = videoAlbums.get(albumID);
                                videoAlbums.remove(albumID);
                                videoAdapter.removeItem(album);
                                if (videoAlbums.size() == 0) {
                                    videoSeeAllText.setVisibility(View.GONE);
                                    noVideoAlbumText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (audioAlbums != null && audioAlbums.containsKey(albumID)) {
                                    AlbumDTO album = audioAlbums.get(albumID);
                                    audioAlbums.remove(albumID);
                                    audioAdapter.removeItem(album);
                                    if (audioAlbums.size() == 0) {
                                        audioSeeAllText.setVisibility(View.GONE);
                                        noAudioAlbumText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });

                }
            }
            // news feed detail
            if (action == 177) {
                // Takes the album from the feed detail, remembers its id as selectedAlbumId, and
                // re-requests the album list for its media type (1 or 2, none otherwise). The list
                // response then refreshes that cached album's count, cover and name. Offline, only
                // a network toast is shown.
                success = responseJson.getBoolean(ApiKeys.success);
                if (success) {
                    HomeFeed homeFeed = FeedParser.getFeedFromJson(logTag, responseJson.getJSONObject("newsFeed"));
                    errorLog(logTag, homeFeed.getAlbumDetail().getMediaType() + "FeedType");
                    if (homeFeed != null) {

                        selectedAlbumId = homeFeed.getAlbumDetail().getAlbumId();

                        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                            if (homeFeed.getAlbumDetail().getMediaType() == 2) {
                                RequestSender.sendMediaAlbumListRequest(logTag, userTableId, pageId, 2, "", 10, roleDto.getRoleId());
                            }
                            if (homeFeed.getAlbumDetail().getMediaType() == 1) {
                                RequestSender.sendMediaAlbumListRequest(logTag, userTableId, pageId, 1, "", 10, roleDto.getRoleId());
                            }

                        } else {
                            AppUtils.checkNetworkToast(App.getContext());
                        }
                    }
                }
            }

        } catch (Exception e) {
            errorLog(logTag, "ERROR" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onVisible() {
        errorLog("Visible", "MediaAlbumFragment");
        fetchAlbumsIfEmpty();
    }

    @Override
    protected void onInvisible() {

    }

}
