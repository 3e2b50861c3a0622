/*
 * Shows a dialog that lists the current user's or page's media albums of one type, loaded page by
 * page, and reports the album picked. show() packs the media type, download flag and role into the
 * arguments, and onCreateView reads them, builds the list and sends a first request for 30 albums.
 * Album list responses arrive later as packets in onReceivedMessage, which parses them, keeps only
 * new albums and posts view updates to the UI thread; scrolling near the end asks for 10 more
 * using the stored next-page id. Tapping an album, or naming a new one, broadcasts the AlbumDTO
 * through PacketQueueProcessor and closes the dialog. The packet listener is registered in
 * onCreate and removed in onDestroy, and dragging the list down far enough dismisses it.
 */
package com.lantazo.newsfeed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.UserRoleLoader;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListDialog extends DialogFragment implements PacketListener, View.OnTouchListener {

    /**
     * Resources of the hosting activity, assigned in onCreateView and used for the title format
     * string.
     */
    Resources resources;
    // action of the media album list response
    private int[] receivedActions = new int[]{
            256,
    };

    /**
     * Last trimmed name typed into the new-album dialog; only a non-empty value becomes an
     * AlbumDTO.
     */
    private String newAlbumName = "";

    private TextView actionBarTitle, noAlbumText;
    private View rootView, lineView;
    private RelativeLayout albumListLayout, addNewAlbumLayout;
    private LinearLayout backLayout;
    /**
     * Media type from the "extMdaTyp" argument, 1 for audio and 2 for video as buildCountLabel
     * reads it; with the default 0 the response loop accepts no album, because it requires
     * albumType > 0.
     */
    private int albumType;
    private AlbumAdapter albumAdapter;
    private RecyclerView albumRecyclerView;
    /**
     * Albums already added to the list, keyed by album id in arrival order; used to skip
     * duplicates across pages and to decide whether the empty text is shown. Set to null in
     * onDestroy.
     */
    public Map<String, AlbumDTO> albumMap;
    /**
     * screenHeight is the reference for the drag fade and the dismiss threshold; savedBottomMargin
     * is the bottom margin captured at ACTION_DOWN and restored when the view snaps back.
     */
    private int screenHeight, savedBottomMargin = 0;
    /**
     * Raw Y of the finger at ACTION_DOWN; during a move the view's top margin is the distance from
     * it.
     */
    int dragStartY;
    /**
     * Chooses the request code in returnAlbumResult and hides the add-new-album row.
     */
    private boolean isDownload = false;
    private Activity activity;

    /**
     * nextPageUuid comes from the last response of the matching type; lastRequestedUuid records
     * what was last asked for. Both start equal, so onLoadMore sends nothing until a response
     * stores a different nextPageUuid.
     */
    private String nextPageUuid = "", lastRequestedUuid = "";
    /**
     * Captured in onCreateView; its toString() is the key given to the player's showDialog and
     * dialogDismiss.
     */
    private Dialog dialog;
    /**
     * Non-null only when the host activity is a RingExoPlayerActivity; then both this dialog and
     * the new-album dialog get an overlay window type.
     */
    private RingExoPlayerActivity playerActivity = null;

    /**
     * Replaced in onCreateView by UserRoleLoader from the arguments; its role id picks the profile
     * whose user table id is sent with each request.
     */
    private UserRoleDto roleDto = new UserRoleDto();

    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, countText;
        private ImageView artImage, privacyImage;
        private RelativeLayout itemLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.albumName);
            countText = (TextView) itemView.findViewById(R.id.albumItemCount);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.media_album_LL);
            artImage = (ImageView) itemView.findViewById(R.id.albumArt);
            privacyImage = (ImageView) itemView.findViewById(R.id.album_privacy_art);
        }

        /**
         * Only counts above 1 get the plural: media type 2 with count 3 gives "3 videos", count 1
         * gives "1 video", count 0 gives "0 video". Other types or a null album give an empty
         * label.
         */
        private String buildCountLabel(AlbumDTO albumDTO) {
            if (albumDTO != null) {
                int count = albumDTO.getMediaCount();
                if (albumDTO.getMediaType() == 2) { // video
                    return count > 1 ? count + " videos" : count + " video";
                } else if (albumDTO.getMediaType() == 1) { // audio
                    return count > 1 ? count + " audios" : count + " audio";
                }
            }
            return "";
        }

        /**
         * Albums with a null or empty name are not bound, so the row's views keep whatever they
         * already show.
         */
        public void setAlbumInfo(AlbumDTO albumDTO) {
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn())) {
                nameText.setText(albumDTO.getAlbn());
                countText.setText(buildCountLabel(albumDTO));
                privacyImage.setImageResource(albumDTO.getmPrivacyInfo().getPrivacyImageResourceId());
                MediaHelper.loadImage(albumDTO.getCvImg(), artImage, albumDTO.getMediaType());
            }
        }
    }

    /**
     * Builds a bundle shaped like an activity result: RESULT_OK, an intent carrying the album
     * under "rtrnAlbm", and request code 1127 in download mode or 1126 otherwise. It is handed to
     * PacketQueueProcessor under 6010 for any registered listener, then the list dialog is
     * dismissed. A null album does nothing.
     */
    private void returnAlbumResult(AlbumDTO albumDTO) {
        if (albumDTO != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("rtrnAlbm", albumDTO);
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", Activity.RESULT_OK);
            bundle.putParcelable("intentData", returnIntent);
            if (isDownload) {
                bundle.putInt("requestCode", 1127);
            } else {
                bundle.putInt("requestCode", 1126);
            }
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(6010, bundle);
            if (getDialog() != null) getDialog().dismiss();
        }
    }

    /**
     * Opens a separate AlertDialog for naming a new album; the parameter hides the field of the
     * same name, and in download mode the header and OK text change.
     */
    private void showNewAlbumDialog(final boolean isDownload) {
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = layoutInflater.inflate(R.layout.add_to_new_album_dialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setView(view);

        // From Android M on, getColor takes a theme; earlier versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(getResources().getColor(R.color.transparent_color, builder.getContext().getTheme()));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        }

        final EditText inputField = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        Button ok = (Button) view.findViewById(R.id.dialogOkBtn);
        Button cancel = (Button) view.findViewById(R.id.dialogCancelBtn);
        TextView dialogHeaderText = (TextView) view.findViewById(R.id.addAlbumTitle);

        if (isDownload) {
            dialogHeaderText.setText(getResources().getString(R.string.download_to_new_album));
            ok.setText(getResources().getString(R.string.download));
        }

        final AlertDialog alertDialog = builder.create();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("MediaAlbumListFragment", "CLICK userInput"
                        + inputField.getText().toString() + " " + inputField.getText().length());
                // The name is trimmed, so input of only spaces counts as empty, shows the toast
                // and leaves the dialog open.
                newAlbumName = inputField.getText().toString().trim();
                if (!TextUtils.isEmpty(newAlbumName)) {
                    // The new album carries only its name; it has no id yet.
                    AlbumDTO albumDTO = new AlbumDTO();
                    albumDTO.setAlbn(newAlbumName);
                    // returnAlbumResult dismisses the list dialog; the alert is then dismissed on
                    // its own.
                    returnAlbumResult(albumDTO);
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(activity, getString(R.string.enter_album_name),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("MediaAlbumListFragment", "CLICK");
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // When hosted by the player, the alert gets the same window type onCreateView gives the
        // list dialog, with TYPE_APPLICATION_OVERLAY from Android O on.
        if (playerActivity != null) {
            int type;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            } else {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            alertDialog.getWindow().setType(type);
        }

        // A transparent window background leaves only the inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Only appends to the adapter; callers have already put these albums into albumMap.
     */
    private void addAlbums(ArrayList<AlbumDTO> albums) {
        albumAdapter.addItems(albums);
    }

    /**
     * Creates a fresh albumMap and an empty adapter, so a re-created view starts with an empty
     * list.
     */
    private void setupRecyclerView(View rootView) {
        albumMap = new LinkedHashMap<>();
        albumAdapter = new AlbumAdapter(activity, new ArrayList<AlbumDTO>());

        albumRecyclerView = (RecyclerView) rootView.findViewById(R.id.albumNameList);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        albumRecyclerView.setLayoutManager(linearLayoutManager);
        albumRecyclerView.setAdapter(albumAdapter);
        albumRecyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The scroll listener can call onLoadMore several times before a response arrives;
                // sending only when nextPageUuid differs from the last request sends each page
                // once, and later calls wait until a response stores a new id.
                if (!lastRequestedUuid.equals(nextPageUuid)) {
                    lastRequestedUuid = nextPageUuid;
                    // Later pages use the EndlessScrollListener tag and a size of 10;
                    // onReceivedMessage checks only the action, so these and the first response
                    // are handled the same way.
                    RequestSender.sendMediaAlbumListRequest(EndlessScrollListener.TAG,
                            UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(roleDto.getRoleId()).getUserTableId(), albumType,
                            nextPageUuid, 10, roleDto.getRoleId());
                }
            }
        });
    }

    /**
     * Static entry point; the argument keys written here are read back in onCreateView, and the
     * fragment is shown under the tag "MediaAlbumListFragment". From Lollipop on it slides in from
     * the right over 300 ms.
     */
    public static void show(Activity activity, int mediaType, boolean isDownload, UserRoleDto roleDto) {
        DialogFragment fragment = new AlbumListDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = new Slide(Gravity.RIGHT).setDuration(300).addTarget(AlbumListDialog.class);
            fragment.setEnterTransition(transition);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extMdaTyp", mediaType);
        bundle.putBoolean("extISDownload", isDownload);
        bundle.putParcelable("extRoleDto", roleDto);
        fragment.setArguments(bundle);
        fragment.show(activity.getFragmentManager(), "MediaAlbumListFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets album list responses reach onReceivedMessage; it pairs with the
        // removal in onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receivedActions, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(com.lantazo.ringagent.R.layout.album_name_list_new, container, false);

        // Window setup is done here because requestFeature must be called before the dialog's
        // content is set.
        dialog = getDialog();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // For any other host the cast throws ClassCastException, leaving playerActivity null and
        // the window type unchanged.
        try {
            playerActivity = (RingExoPlayerActivity) getActivity();
            if (playerActivity != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                } else {
                    getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                // Tells the player a dialog is open, keyed by dialog.toString(); onDetach calls
                // dialogDismiss with the same key.
                playerActivity.showDialog(dialog.toString());
            }
        } catch (ClassCastException ex) {
            // hosted by an activity other than the player
        }
        activity = getActivity();
        screenHeight = AppUtils.ScreenInfo.getInstance(activity).realHeight;
        Bundle bundle = getArguments();
        albumType = bundle.getInt("extMdaTyp", 0);
        isDownload = bundle.getBoolean("extISDownload", false);
        resources = getActivity().getResources();

        roleDto = UserRoleLoader.loadRoleIdFromBundle(roleDto, bundle);

        actionBarTitle = (TextView) rootView.findViewById(R.id.actionbar_title);
        backLayout = (LinearLayout) rootView.findViewById(R.id.bacKlayout_add_friend);
        noAlbumText = (TextView) rootView.findViewById(R.id.no_album_found_TV);
        albumListLayout = (RelativeLayout) rootView.findViewById(R.id.media_album_list_RL);
        addNewAlbumLayout = (RelativeLayout) rootView.findViewById(R.id.relative_add_new_album);
        lineView = rootView.findViewById(R.id.line_view);

        // The audio string is used when albumType is 1, and the video string for any other value,
        // including 0.
        String title = String.format(resources.getString(R.string.choose_media_album), (albumType == 1 ? getString(R.string.audio) : getString(R.string.video_media)));
        actionBarTitle.setText(title);

        // In download mode the add row and its separator are hidden, so only an existing album can
        // be chosen.
        if (!isDownload) {
            addNewAlbumLayout.setVisibility(View.VISIBLE);
        } else {
            addNewAlbumLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        setupRecyclerView(rootView);

        // Dragging the list container is handled by onTouch below.
        albumListLayout.setOnTouchListener(this);
        addNewAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewAlbumDialog(isDownload);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // First page: an empty page id and 30 items; the reply comes back asynchronously through
        // onReceivedMessage.
        RequestSender.sendMediaAlbumListRequest("MediaAlbumListFragment", UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(roleDto.getRoleId()).getUserTableId(),
                albumType, "", 30, roleDto.getRoleId());

        return rootView;
    }

    @Override
    public void onDestroy() {
        // UI runnables that are already posted check albumMap for null before reading its size.
        albumMap = null;
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receivedActions, this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        // Sets a slide-left exit transition from Lollipop on and tells the player host the dialog
        // is gone; other hosts throw ClassCastException, which is ignored.
        super.onDetach();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitTransition(new Slide(Gravity.LEFT));
        }
        try {
            RingExoPlayerActivity share = (RingExoPlayerActivity) getActivity();
            share.dialogDismiss(dialog.toString());

        } catch (ClassCastException ex) {
            // hosted by an activity other than the player
        }
    }

    /**
     * Parsing runs on the calling thread, and all view changes are posted with runOnUiThread. Any
     * exception, including a missing JSON key, is logged and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            if (packet.getAction() == 256) {

                if (jsonObject.getBoolean(ApiKeys.success)) {
                    final JSONArray mediaAlbumListArray = jsonObject.getJSONArray(ApiKeys.mediaAlbumList);

                    // The next-page id is stored only when the response's mdaT matches albumType,
                    // so a response for the other media type does not move paging.
                    int mediaType = jsonObject.getInt("mdaT");

                    final ArrayList<AlbumDTO> modifiedAlbumList = new ArrayList<>();

                    if (albumType == mediaType) {
                        nextPageUuid = jsonObject.optString("npuuid");
                    }

                    if (albumMap == null) {
                        albumMap = new LinkedHashMap<>();
                    }

                    for (int i = 0; i < mediaAlbumListArray.length(); ++i) {
                        JSONObject json = mediaAlbumListArray.getJSONObject(i);

                        // Each album is filtered again by its own mdaT.
                        int albumContentType = json.getInt("mdaT");

                        if (albumType > 0 && albumContentType == albumType) {
                            AlbumDTO album = new AlbumDTO(albumType);

                            String albid = json.getString("albId");
                            String albn = json.optString(ApiKeys.albumName);
                            // lstSl defaults to 0, and the count stays 0 when the messageCount key
                            // is absent.
                            int lstsl = json.optInt("lstSl", 0);
                            int messagecount = 0;
                            if (json.has(ApiKeys.messageCount)) {
                                messagecount = json.getInt(ApiKeys.messageCount);
                            }
                            album.setAlbn(albn);
                            album.setAlbId(albid);
                            album.setMediaCount(messagecount);
                            album.setLastSerialNumber(lstsl);
                            album.setCvImg(json.optString("cvrURL"));
                            album.setAlbumType(json.optInt("albT"));
                            album.setPrivacy(json.optInt("pvc"));

                            // Albums whose id is already in albumMap are skipped, as are albums
                            // whose albT is 1; only the rest are shown.
                            if (!albumMap.containsKey(album.getAlbId()) && album.getAlbumType() != 1) {
                                albumMap.put(albid, album);
                                modifiedAlbumList.add(album);
                            }
                        }
                    }
                    // A page with new albums hides the empty text and appends them; a page with
                    // none shows the empty text only while albumMap is still empty.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (modifiedAlbumList.size() > 0) {
                                if (noAlbumText.getVisibility() == View.VISIBLE) {
                                    noAlbumText.setVisibility(View.GONE);
                                }
                                addAlbums(modifiedAlbumList);
                            } else {
                                if (albumMap != null && albumMap.size() == 0) {
                                    noAlbumText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } else {
                    // On an unsuccessful response the empty text is shown if nothing has been
                    // loaded, otherwise hidden.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (albumMap != null && albumMap.size() == 0) {
                                noAlbumText.setVisibility(View.VISIBLE);
                            } else {
                                if (noAlbumText.getVisibility() == View.VISIBLE) {
                                    noAlbumText.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaAlbumListFragment", e.toString());
        }
    }

    /**
     * No local data is handled here.
     */
    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    /**
     * Drag to dismiss. With screenHeight 2000, a 400 px downward drag sets topMargin to 400,
     * bottomMargin to -400 so the view shifts without shrinking, and alpha to 1 - 0.2 * 2 = 0.6.
     * Alpha reaches 0 at 1000 px, which is also the release threshold for dismissing; below it the
     * view snaps back.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int gestureX = (int) event.getRawX();
        int gestureY = (int) event.getRawY();

        // ACTION_MASK strips the pointer index bits, so each action compares against the plain
        // constant.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The cast requires the view's parent to lay it out with FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                dragStartY = gestureY;
                savedBottomMargin = lParams.bottomMargin;
                break;
            case MotionEvent.ACTION_UP:
                FrameLayout.LayoutParams lParams2 = (FrameLayout.LayoutParams) v.getLayoutParams();
                if (lParams2.topMargin >= screenHeight / 2) {
                    getDialog().dismiss();
                } else {
                    v.setAlpha(1.0f);
                    lParams2.topMargin = 0;
                    lParams2.bottomMargin = savedBottomMargin;
                    v.setLayoutParams(lParams2);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                int topMargin = gestureY - dragStartY;
                layoutParams.topMargin = topMargin;
                // An upward drag gives a negative margin, which is reset to the start position
                // instead of moving the view up.
                if (topMargin > 0) {
                    v.setAlpha((1.0f - (((float) topMargin / screenHeight) * 2)));
                    layoutParams.bottomMargin = -layoutParams.topMargin;
                    v.setLayoutParams(layoutParams);
                } else {
                    v.setAlpha(1.0f);
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = savedBottomMargin;
                    v.setLayoutParams(layoutParams);
                }

                break;
        }
        albumListLayout.invalidate();
        // Returning true, including for ACTION_DOWN, is what makes Android deliver the later MOVE
        // and UP events of the gesture to this listener.
        return true;
    }

    /**
     * Holds the rows in display order; rows are only added, through addItems.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

        private ArrayList<AlbumDTO> albums;

        private Context context;

        public AlbumAdapter(Context context, ArrayList<AlbumDTO> albums) {
            this.context = context;
            // The given list is copied, so later changes to the caller's list do not affect the
            // adapter.
            this.albums = new ArrayList<>(albums);
        }

        public void addItems(ArrayList<AlbumDTO> items) {
            if (items != null && items.size() > 0) {
                int prevSize = this.albums.size();
                this.albums.addAll(items);
                // New rows are inserted after the existing ones: with 30 rows and 10 added,
                // positions 30 to 39 are announced.
                notifyItemRangeInserted(prevSize, items.size());
            }
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            // The click listener is set on each bind and captures this position's album, so a
            // recycled row returns the album it now shows.
            final AlbumDTO album = albums.get(position);
            holder.setAlbumInfo(album);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnAlbumResult(album);
                }
            });
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View row = LayoutInflater.from(context).inflate(R.layout.media_album_single_item, parent, false);
            return new AlbumViewHolder(row);
        }
    }
}
