/*
 * Shows one user's or page's photo albums in a paged grid and lets the owner update, rename or
 * delete an album. onCreateView registers this fragment as a packet listener, builds the views,
 * reads its arguments and sends the first album-list request; onDestroyView removes the listener
 * again. Server replies arrive in onReceivedMessage, which appends album pages and applies rename,
 * cover and delete results. It finds albums by id in albumMap and pushes each change to
 * AlbumAdapter on the UI thread. Scrolling near the end asks for the next page with the cursor
 * from the last reply, and GridSpacingItemDecoration divides the gaps between columns.
 */
package com.lantazo.ring.profile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.BookSingleAlbumImagesActivityRecycle;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter, holder and decoration are inner classes, so they read returnResult, userRole,
 * requestedAlbumId and getActivity() straight from this fragment.
 */
public class PhotosFragment extends VisibleHintFragment implements PacketListener {
    private static String TAG = "RingAlbumFragment";
    /**
     * readArguments uses this key for friendUid.
     */
    private static String FUID_KEY = "fuid";
    /**
     * This key and REQUESTED_ALBUM_KEY are optional arguments, read only when RETURN_RESULT_KEY is
     * present.
     */
    private static String RETURN_RESULT_KEY = "returnResult";
    private static String REQUESTED_ALBUM_KEY = "requestedAlbum";
    View toolbar;
    private View rootView;
    private String friendUid;
    /**
     * A userTableId of 0 means no user was given, and loadAlbums then sends nothing; pageId is
     * passed through unchanged with every list request.
     */
    private long userTableId, pageId;
    private String friendName;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private List<AlbumDTO> albumList;
    private AlbumAdapter albumAdapter;
    private Map<String, AlbumDTO> albumMap;
    /**
     * The same array is used to register and to unregister, so both calls cover the same packet
     * actions.
     */
    private int[] actionCodes = {96, 246, 254, 1012, 255};
    /**
     * Stays -1 unless the optional arguments supply it; it is handed to the image-picking
     * activity.
     */
    private int requestedAlbumId = -1;
    /**
     * The empty string requests the first page, a server cursor requests a later page, and null
     * means no pages remain.
     */
    private String nextPageUuid = "";
    private int pageSize = 10;
    /**
     * Decides which activity a tap on an album opens.
     */
    private boolean returnResult;
    /**
     * Set on a long press that opens the options sheet.
     */
    private AlbumDTO selectedAlbum;
    /**
     * The default instance is replaced in readArguments, and its role id goes with every request
     * this fragment sends.
     */
    private UserRoleDto userRole = new UserRoleDto();
    private int selectedPosition;

    public PhotosFragment() {
    }

    private void init() {
        // albumMap is read in onReceivedMessage and changed inside runnables posted to the UI
        // thread, so every access goes through a synchronized wrapper; LinkedHashMap keeps
        // insertion order.
        albumMap = Collections.synchronizedMap(new LinkedHashMap<String, AlbumDTO>());
        albumList = new ArrayList<>();
    }

    /**
     * Packs the ids, the display name and the role DTO into the fragment arguments, which
     * readArguments unpacks once the view exists.
     */
    public static PhotosFragment newInstance(String fuid, long requestedUt, long requestedPageId, String name, UserRoleDto extRoleDto) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putString(ProfileMediaActivity.FUID_KEY, fuid);
        args.putLong(ProfileLauncher.KEY_UT_ID, requestedUt);
        args.putLong(ProfileLauncher.KEY_PAGE_ID, requestedPageId);
        args.putString(ProfileMediaActivity.FND_NAME_KEY, name);
        args.putParcelable("extRoleDto", extRoleDto);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after initViews, because it writes the title into the toolbar that initViews looks
     * up.
     */
    private void readArguments() {
        if (getArguments() != null) {
            friendUid = getArguments().getString(FUID_KEY);
            userTableId = getArguments().getLong(ProfileLauncher.KEY_UT_ID);
            friendName = getArguments().getString(ProfileMediaActivity.FND_NAME_KEY);
            pageId = getArguments().getLong(ProfileLauncher.KEY_PAGE_ID);
            userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, getArguments());
            // A name such as "Ann" gives "Ann" followed by the with-photos string; an empty name
            // falls back to the plain photos title.
            if (!friendName.equalsIgnoreCase("")) {
                ((TextView) toolbar.findViewById(R.id.actionbar_title)).setText(friendName + getString(R.string.s_with_photos));
            } else {
                ((TextView) toolbar.findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.txt_photos));
            }
            // Without this key, returnResult stays false and requestedAlbumId stays -1.
            if (getArguments().containsKey(RETURN_RESULT_KEY)) {
                returnResult = getArguments().getBoolean(RETURN_RESULT_KEY);
                requestedAlbumId = getArguments().getInt(REQUESTED_ALBUM_KEY);
            }
        }
    }

    private void initViews() {

        // The grid has two columns, while the decoration takes its column count from a resource
        // value.
        layoutManager = new CustomGridLayoutManager(getContext(), 2);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar is hidden, but readArguments still sets its title.
        toolbar.setVisibility(View.GONE);

    }

    private void loadAlbums() {
        // getLong returns 0 when the key is missing, and in that case no request is sent.
        // A null cursor means the last page has already arrived.
        if (userTableId != 0 && nextPageUuid != null) {
            RequestSender.sendAlbumListRequestWithPageId(userTableId, pageId, pageSize, nextPageUuid, userRole.getRoleId());
        }
    }

    private void setupRecyclerView() {

        // The spacing and column count come from resources, in pixels and columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.photos_list_spacin),
                getResources().getInteger(R.integer.photo_list_preview_columns)));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        albumAdapter = new AlbumAdapter(getContext(), albumList);
        recyclerView.setAdapter(albumAdapter);
        // Each time the listener asks for more, loadAlbums sends the next request only while
        // nextPageUuid is non-null.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadAlbums();
            }
        });
    }

    /**
     * Opened only from a long press on an album the current role may edit; menu ids other than the
     * three handled do nothing.
     */
    private void showAlbumOptions(final AlbumDTO album) {
        BottomSheet.Builder builder = new BottomSheet.Builder(getActivity());
        builder.sheet(R.menu.media_album_update_popup);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_media_img_update:
                        // Opens the album's image screen for a result, passing requestedAlbumId
                        // and the role along.
                        BookSingleAlbumImagesActivityRecycle.startAlbumGridActivityForResult(getActivity(), friendUid, userTableId, album, requestedAlbumId, userRole);

                        break;
                    case R.id.menu_media_album_rename:
                        renameAlbum(album);
                        break;
                    case R.id.menu_media_album_delete:
                        deleteAlbum(album);
                        break;
                }
            }
        });
        BottomSheet dialog = builder.build();
        dialog.show();
    }

    /**
     * The album stays in the grid until the server's delete reply (action 255) arrives and removes
     * it.
     */
    private void deleteAlbum(final AlbumDTO album) {
        String alertMessage = getString(R.string.delete_album_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(album.getAlbn());
        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(App.getContext(), getResources().getString(R.string.delete_album_toast), Toast.LENGTH_SHORT).show();
                        ShareHelper.debugLog(TAG, "Media Album ID" + album.getAlbId() + " " + album.getMediaType());

                        // The reply handlers act only on media type 3, so the request is sent with
                        // that type.
                        album.setMediaType(3);
                        MediaRequests.sendMediaAlbumDeleteRequest(TAG, album, userRole.getRoleId());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Uses the framework AlertDialog with a custom layout whose own OK and Cancel buttons do the
     * work. Because the dialog is not cancelable, those buttons are the only way to close it.
     */
    private void renameAlbum(final AlbumDTO album) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflater.inflate(R.layout.add_to_new_album_dialog, null);

        TextView dialogTitle = (TextView) promptView.findViewById(R.id.addAlbumTitle);
        dialogTitle.setText(getResources().getString(R.string.rename_album_txt));

        android.app.AlertDialog.Builder alertDialogBuilder = new
                android.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(promptView);

        final EditText editText = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        final String originalName = album.getAlbn();

        ShareHelper.errorLog(TAG, "media type: " + album.getMediaType());

        editText.setText(originalName);
        // Prefills the current name and puts the cursor after its last character.
        editText.setSelection(editText.getText().length());
        Button mButtonOk = (Button) promptView.findViewById(R.id.dialogOkBtn);
        Button mButtonCancel = (Button) promptView.findViewById(R.id.dialogCancelBtn);

        // The dialog is created before the button listeners are set so that both listeners can
        // dismiss it.
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.debugLog("", "CLICK userInput" + editText.getText().toString() +
                        " getCvImg " + album.getCvImg());
                String userInput = editText.getText().toString();
                // An unchanged or empty name keeps the dialog open and shows a hint toast instead.
                if (!userInput.equals(originalName) && !TextUtils.isEmpty(userInput)) {
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        // The new name is set on the local object before the server answers; the
                        // 254 reply then writes the server's name again.
                        album.setAlbn(editText.getText().toString());
                        album.setMediaType(3);
                        MediaRequests.sendMediaAlbumUpdateRequest("", album, userRole.getRoleId());
                    } else
                        AppUtils.checkNetworkToast(App.getContext());

                    // Closes the dialog whether the request was sent or the device was offline.
                    alertDialog.dismiss();
                } else
                    Toast.makeText(App.getContext(), getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.debugLog("", "CLICK");
                alertDialog.dismiss();
            }
        });

        // show it
        alertDialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: init creates the collections that the adapter needs, and initViews
        // finds the views that readArguments and setupRecyclerView use.
        rootView = inflater.inflate(R.layout.activity_ring_album, null);
        // The listener is registered before the first request, so the reply cannot arrive unheard.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        init();
        initViews();
        readArguments();
        setupRecyclerView();
        // Runs last because it needs userTableId from readArguments and the adapter from
        // setupRecyclerView.
        loadAlbums();
        return rootView;
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no packets reach this fragment after its
        // view is gone.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(int actionId, Object object) {

    }

    /**
     * Any missing key read with a get method throws a JSONException. The catch at the end then
     * stops handling that packet with no change to the grid.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            ShareHelper.errorLog(TAG, jsonObject.toString());
            int actionType = packet.getAction();
            boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
            switch (actionType) {
                case 96:
                    if (isSuccess) {
                        // albumList is cleared, but the adapter copied it at construction, so the
                        // grid keeps earlier pages and each new page is appended.
                        albumList.clear();
                        nextPageUuid = jsonObject.optString("npuuid");
                        // An empty or absent cursor becomes null, which stops loadAlbums from
                        // requesting more pages.
                        if (TextUtils.isEmpty(nextPageUuid)) {
                            nextPageUuid = null;
                        }
                        // The parser receives albumMap; the rename, cover and delete handlers
                        // below find albums only through that map.
                        final List<AlbumDTO> albums = ProfileJsonParser.getAlbumListFromJSON(jsonObject, albumMap);
                        // Adapter changes are posted to the UI thread; the null check covers a
                        // reply that arrives before setupRecyclerView has run.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (albumAdapter != null) {
                                    albumAdapter.addItems(albums);
                                }

                            }
                        });
                    }
                    break;
                // Rename reply: the album data is nested under "mdaAlbmDTO".
                case 254: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        JSONObject albDto = jsonObject.getJSONObject("mdaAlbmDTO");
                        String albumId = albDto.getString("albId");
                        int mediaType = albDto.getInt("mdaT");
                        String albumName = albDto.getString(ApiKeys.albumName);
                        // Only media type 3 albums that are already in albumMap are updated;
                        // others are ignored.
                        if (mediaType == 3 && albumMap != null && albumMap.containsKey(albumId)) {
                            AlbumDTO album = albumMap.get(albumId);
                            album.setAlbn(albumName);
                            albumAdapter.updateItem(album);
                        }
                    } else {

                        // On failure the server message "mg" is shown, and a missing message is
                        // silently ignored.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(App.getContext(), jsonObject.getString("mg"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                }
                            }
                        });
                    }
                }
                break;
                // Cover update reply: unlike the rename reply, albId, mdaT and cvrURL sit at the
                // top level.
                case 1012: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        ShareHelper.debugLog(TAG, " Update Album sucs " + jsonObject.toString());
                        String albumId = jsonObject.getString("albId");
                        int mediaType = jsonObject.getInt("mdaT");
                        String coverUrl = jsonObject.getString("cvrURL");
                        if (mediaType == 3 && albumMap != null && albumMap.containsKey(albumId)) {
                            AlbumDTO album = albumMap.get(albumId);
                            album.setCvImg(coverUrl);
                            albumAdapter.updateItem(album);
                        }
                    }
                }
                break;
                // Delete reply: the map entry and the grid item are both removed on the UI thread.
                case 255: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        final String albumId = jsonObject.getString("albId");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (albumMap != null && albumMap.containsKey(albumId)) {
                                    AlbumDTO album = albumMap.get(albumId);
                                    albumMap.remove(albumId);
                                    albumAdapter.removeItem(album);
                                }
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes per-item insets so that columns are split by equal gaps with no gap at the outer
     * edges. It depends on items being measured in adapter order within a row.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        /**
         * Carries over from the first-column call to the next one, so the second column knows it
         * follows a row start.
         */
        private boolean isRowStart = false;


        /**
         * @param spacing   gap between items, in pixels
         * @param spanCount number of columns
         */
        public GridSpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // spacingRemaining is the cell width when every inner gap equals spacing. For width
            // 900, spacing 30 and 3 columns it is (900 - 60) / 3 = 280.
            int spacingRemaining = (int) ((parent.getWidth() - (float) spacing * (spanCount - 1)) / spanCount);
            // middleSpacing is how much each cell must shrink to make room for the gaps. In the
            // same example it is 300 - 280 = 20.
            int middleSpacing = parent.getWidth() / spanCount - spacingRemaining;
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            // the first row gets no top gap
            if (position < spanCount)
                outRect.top = 0;
            else {
                outRect.top = spacing;
            }

            // First column: no left inset, and middleSpacing on the right. In the example that is
            // left 0 and right 20.
            if (position % spanCount == 0) {
                outRect.left = 0;
                outRect.right = middleSpacing;
                isRowStart = true;
            } else if ((position + 1) % spanCount == 0) {
                isRowStart = false;
                outRect.right = 0;
                outRect.left = middleSpacing;
            } else {
                // Column right after a row start: spacing - middleSpacing on the left. With three
                // columns it is also second-to-last, so the right is 10 as well, and both inner
                // gaps come to 20 + 10 = 30.
                if (isRowStart) {
                    isRowStart = false;
                    outRect.left = spacing - middleSpacing;
                    if ((position + 2) % spanCount == 0)
                        outRect.right = spacing - middleSpacing;
                    else
                        outRect.right = spacing / 2;
                } else {
                    // Second-to-last column not right after the row start shrinks its right side
                    // to spacing - middleSpacing so that it meets the last column's middleSpacing;
                    // other middle columns take half the spacing on each side.
                    if ((position + 2) % spanCount == 0) {
                        isRowStart = false;
                        outRect.left = spacing / 2;
                        outRect.right = spacing - middleSpacing;
                    } else {
                        isRowStart = false;
                        outRect.left = spacing / 2;
                        outRect.right = spacing / 2;
                    }
                }
            }
            outRect.bottom = 0;
        }
    }

    /**
     * Holds its own list copied from the constructor argument, so changes to albumList after
     * construction never reach the grid.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
        public List<AlbumDTO> albums;

        public AlbumAdapter(Context context, List<AlbumDTO> albList) {
            this.albums = new ArrayList<>(albList);
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item_view, null);
            return new AlbumViewHolder(v);
        }


        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            AlbumDTO album = albums.get(position);
            holder.albumNameText.setText(album.getAlbn());
            // A count below 1 shows the empty-album string, 1 gives "1 Photo", and 5 gives "5
            // Photos".
            if (album.getTotalImageCount() < 1) {
                holder.contentCountText.setText(R.string.empty_album);
            } else if (album.getTotalImageCount() == 1) {
                holder.contentCountText.setText(album.getTotalImageCount() + " Photo");
            } else {
                holder.contentCountText.setText(album.getTotalImageCount() + " Photos");
            }

            // Loads the 300 px cover with a cross-fade and centre crop, caching the source data on
            // disk. An OutOfMemoryError is swallowed, and any other exception is only logged,
            // leaving the cover view unchanged.
            try {
                ShareHelper.errorLog(TAG, album.getCvImg());
                DrawableTypeRequest builder = Glide.with(App.getContext())
                        .load(album.get300CVImageUrl());
                builder.crossFade();
                // drawable resource id of the placeholder image
                builder.placeholder(2131230898);
                builder.centerCrop();
                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                builder.into(holder.coverImageView);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                ShareHelper.errorLog(TAG, e.toString());
            }

        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        /**
         * Appends the items and notifies only the inserted range; with 10 items shown and 10
         * added, positions 10 to 19 are reported.
         */
        public void addItems(List<AlbumDTO> items) {
            if (albums != null) {
                int previousLastItemIndex = albums.size();
                albums.addAll(items);
                notifyItemRangeInserted(previousLastItemIndex, items.size());
            }
        }

        /**
         * Finds the album with equals; an album that is not shown is ignored.
         */
        public void removeItem(AlbumDTO album) {
            final int position = albums.indexOf(album);
            if (position < 0) {
                return;
            }
            // The list changes right away, while notifyItemRemoved with the captured index is
            // posted to the UI thread.
            albums.remove(album);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        }

        /**
         * Puts the same object back at its index, then posts notifyItemChanged so the row is bound
         * again with the object's new name or cover.
         */
        public void updateItem(AlbumDTO album) {
            final int position = albums.indexOf(album);
            if (position >= 0 && position < albums.size()) {
                albums.set(position, album);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            }
        }

        /**
         * Listens to clicks on the whole item view and resolves the album from the holder's
         * current adapter position.
         */
        public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public TextView albumNameText;
            public TextView contentCountText;
            public ImageView coverImageView;


            public AlbumViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                albumNameText = (TextView) itemView.findViewById(R.id.album_name_txt);
                contentCountText = (TextView) itemView.findViewById(R.id.content_count_txt);
                coverImageView = (ImageView) itemView.findViewById(R.id.img_profile_pic);
            }

            @Override
            public void onClick(View v) {
                // In result mode the image-picking activity is opened with requestedAlbumId;
                // otherwise the album's grid opens for viewing.
                if (returnResult) {
                    BookSingleAlbumImagesActivityRecycle.startAlbumGridActivityForResult(getActivity(), friendUid, userTableId, albums.get(getPosition()), requestedAlbumId, userRole);
                } else {
                    AlbumGridActivity.startAlbumGridActivity(getActivity(), friendUid, userTableId, albums.get(getPosition()), userRole);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                ShareHelper.errorLog(TAG, "Album type: " + albums.get(getPosition()).getAlbumType() + " " + UserHelper.getInstance(App.getContext()).isMySelfOrPage(userRole.getRoleId()));
                // The options sheet opens only for album type 2 when the role is the current user
                // or their page; any other long press is left unhandled.
                if (albums.get(getPosition()).getAlbumType() == 2 && UserHelper.getInstance(App.getContext()).isMySelfOrPage(userRole.getRoleId())) {
                    showAlbumOptions(albums.get(getPosition()));
                    selectedAlbum = albums.get(getPosition());
                    selectedPosition = getPosition();
                    // Returning true consumes the long press, so it is not also delivered as a
                    // click.
                    return true;
                }

                return false;
            }

        }
    }
}
