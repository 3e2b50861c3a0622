/*
 * Shows one album's media as a bottom-anchored dialog list, loading items from the server ten at a
 * time and merging the replies into the list. newInstance packs the download listener, album and
 * role into the arguments. onCreate registers with DownloadManager, and onCreateView reads the
 * arguments, registers for packets, binds the views and requests the first page through
 * initAdapter. Replies to that request come back through onReceivedMessage, which fills mediaById
 * and timestampToMediaId and posts adapter changes to the UI thread. Scrolling to the end asks for
 * the page after the oldest timestamp, and dragging the list down far enough dismisses the dialog.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.view.MediaSearchParentActivity;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

public class DataManager extends DialogFragment implements View.OnClickListener, PacketListener, Observer, MediaSearchItemAdapter.MediaItemClickListener, View.OnTouchListener {

    /**
     * Bundle key for the album parcelable written by newInstance and read back in onCreateView.
     */
    public static String EXTRA_ALBUM_DTO = "extAlbumDto";
    /**
     * Besides logging, this tag is passed to sendAlbumItemListRequest as the request tag.
     */
    private String TAG = "MyMediaListFragment";

    private Activity hostActivity;
    private Activity activity;
    private View rootView;
    /**
     * touchStartY is the raw Y at ACTION_DOWN; originalBottomMargin is the margin restored when a
     * drag snaps back.
     */
    private int touchStartY, originalBottomMargin = 0;
    /**
     * Real screen height, used both to fade the list while dragging and as the dismiss threshold.
     */
    private int screenHeight;
    /**
     * Gates onReceivedMessage; true between show (or recreation from saved state) and onDismiss.
     */
    private boolean isShowing = false;
    private UserRoleDto userRole = new UserRoleDto();
    private long albumOwnerId;
    /**
     * Overwritten with each parsed item's type and only compared against the album's type.
     */
    private int mediaType;
    private int privacy;
    private String albumTitle = "", albumId;
    /**
     * Id of the item last used as a load-more cursor; it stops the same page being requested twice
     * and is reset to null when a list reply fails.
     */
    private String lastCursor;

    RelativeLayout mediaListLayout;
    private LinearLayout backSelectionLayout;
    private TextView titleView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private MediaSearchItemAdapter adapter;
    private Dialog dialog;
    private AlbumDTO album;

    private SimpleDownloadMediaEventListener mediaParams;
    private LinearLayoutManager layoutManager;
    /**
     * Keyed by each media UUID's timestamp, so firstKey is the oldest item loaded, whose id is the
     * next cursor.
     */
    private SortedMap<Long, String> timestampToMediaId;
    /**
     * Insertion-ordered map that removes duplicate ids across pages and finds the item to update
     * or remove for the other actions.
     */
    private Map<String, MediaDTO> mediaById;
    /**
     * Download state keyed by stream URL, copied onto items as they arrive.
     */
    private ConcurrentHashMap<String, MediaDTO> offlineMediaMap;

    /**
     * Album and role go in as parcelables, the listener as a Serializable; onCreateView needs the
     * album, since it dereferences it right after reading the arguments.
     */
    public static DataManager newInstance(SimpleDownloadMediaEventListener mediaParams, AlbumDTO album, UserRoleDto userRole) {
        DataManager f = new DataManager();
        Bundle args = new Bundle();
        args.putSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY, mediaParams);
        args.putParcelable(EXTRA_ALBUM_DTO, album);
        args.putParcelable("extRoleDto", userRole);
        f.setArguments(args);
        return f;
    }

    /**
     * Needs rootView inflated and albumTitle set; onCreateView assigns the title just before
     * calling this. The touch listener on the list layout drives drag-to-dismiss.
     */
    private void bindViews() {
        mediaListLayout = rootView.findViewById(R.id.media_list_RL);
        mediaListLayout.setOnTouchListener(this);

        titleView = rootView.findViewById(R.id.actionbar_title);
        titleView.setText(albumTitle);

        backSelectionLayout = rootView.findViewById(R.id.actionbar_back_selection_LL);
        backSelectionLayout.setOnClickListener(this);
    }

    /**
     * The maps are recreated on every call, while the layout manager, RecyclerView and adapter are
     * kept if they already exist. The call ends by requesting the page at lastCursor, which is
     * null on first use, so the first page.
     */
    private void initAdapter() {
        offlineMediaMap = DownloadManager.getInstance().getOfflineMediaMap();
        if (offlineMediaMap == null) {
            offlineMediaMap = new ConcurrentHashMap<>();
        }
        // Synchronized wrappers because packets write these maps off the UI thread while
        // onLoadMore and the removal runnable use them on it.
        mediaById = Collections.synchronizedMap(new LinkedHashMap<>());
        timestampToMediaId = Collections.synchronizedSortedMap(new TreeMap<>());

        if (layoutManager == null) {
            layoutManager = new CustomLinearLayoutManager(hostActivity, LinearLayout.VERTICAL, false);
        }

        if (recyclerView == null) {
            recyclerView = rootView.findViewById(R.id.videoalbum_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
        }

        if (adapter == null) {
            adapter = new MediaSearchItemAdapter(
                    hostActivity, mediaParams, new ArrayList<>(), 1);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(this);
            adapter.setActivityType(album.getMediaType());
            adapter.setFragmentType(MediaSearchItemAdapter.ALBUM_FRAGMENT_TYPE);
            // Marks the list as another user's album unless UserHelper says the role id is the
            // user's own or a page.
            adapter.setFragmentOtherAlbum(!UserHelper.getInstance(hostActivity).isMySelfOrPage(userRole.getRoleId()));
            adapter.setUserRoleDTO(userRole);
            // With no item animator, updateItem and removeItem show without RecyclerView's default
            // change and remove animations.
            recyclerView.setItemAnimator(null);
        }
        fetchAlbumItems(lastCursor);
    }

    /**
     * Asks for 10 items after the cursor. Offline, only a toast is shown and no request goes out.
     */
    private void fetchAlbumItems(String cursor) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            RequestSender.sendAlbumItemListRequest(TAG, album, cursor, 10, userRole.getRoleId());
        } else {
            AppUtils.checkNetworkToast(App.getContext());
        }
    }

    /**
     * Only result codes that belong to the Facebook SDK are passed to the shared callback manager,
     * and only if one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for runOnUiThread in the packet and observer callbacks.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selection_LL:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system is recreating a dialog that was already showing;
        // show is not called again, so the flag is set here.
        if (savedInstanceState != null) {
            isShowing = true;
        }
        // Registered here and removed in onDestroy, so download updates arrive for the fragment's
        // whole life, not only while its view exists.
        DownloadManager.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.video_album_recyclerlist_fragment, container, false);
        dialog = getDialog();
        // requestFeature must run before the window gets its content, which DialogFragment adds
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        try {
            // Only when the host is RingExoPlayerActivity is the window type raised and the host
            // told about the dialog, keyed by the dialog's toString. Any other host throws
            // ClassCastException, which is ignored, leaving the default window type. Below API 21
            // the type is TYPE_SYSTEM_ALERT, from 21 to 25 TYPE_PRIORITY_PHONE, and from 26
            // TYPE_APPLICATION_OVERLAY, which exists only from API 26.
            RingExoPlayerActivity ringExoPlayerActivity = (RingExoPlayerActivity) getActivity();
            if (ringExoPlayerActivity != null) {
                if (Build.VERSION.SDK_INT < 21) {
                    getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    int type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    if (Build.VERSION.SDK_INT < 26) {
                        type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                    getDialog().getWindow().setType(type);
                }
            }
            ringExoPlayerActivity.showDialog(getDialog().toString());
        } catch (ClassCastException ignored) {
        }

        hostActivity = getActivity();
        // Read once; later drags compare against this value.
        screenHeight = AppUtils.ScreenInfo.getInstance(hostActivity).realHeight;

        if (getArguments() != null) {
            mediaParams = (SimpleDownloadMediaEventListener) getArguments().getSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY);
            if (mediaParams == null) {
                mediaParams = new SimpleDownloadMediaEventListener();
            }
            album = getArguments().getParcelable(DataManager.EXTRA_ALBUM_DTO);
            // Starts from the default role object and fills it from the bundle.
            userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, getArguments());
        }

        albumOwnerId = album.getAlbumOwnerId();
        privacy = album.getPrivacy();

        // Removed in onDestroyView with the same array, so packets are delivered only while the
        // view exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeLayout.setProgressBackgroundColorSchemeResource(R.color.rng_white);

        // Title and id must be set before bindViews shows the title and before replies are matched
        // on albumId.
        albumTitle = album.getAlbn();
        albumId = album.getAlbId();

        bindViews();
        initAdapter();

        // Pull-to-refresh only stops the spinner; nothing is reloaded.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShareHelper.debugLog(TAG, "onScroll");
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        // The oldest loaded item's id becomes the cursor. For example, with keys 1000→"a" and
        // 2000→"b" the cursor is "a", and if lastCursor is already "a" nothing is sent. lastCursor
        // is only advanced when online, so a later scroll repeats an attempt made offline.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (!timestampToMediaId.isEmpty()) {
                    long firstKey = timestampToMediaId.firstKey();
                    if (firstKey > 0) {
                        String firstId = timestampToMediaId.get(firstKey);
                        if (!TextUtils.isEmpty(firstId) && !firstId.equals(lastCursor)) {
                            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                lastCursor = firstId;
                            }
                            fetchAlbumItems(firstId);
                        }
                    }
                }
            }
        });

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreate.
        DownloadManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the listener registration in onCreateView.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            RingExoPlayerActivity ringExoPlayerActivity = (RingExoPlayerActivity) getActivity();
            // Uses the dialog saved in onCreateView, so the host gets the same toString key it got
            // from showDialog.
            ringExoPlayerActivity.dialogDismiss(dialog.toString());
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Packets arriving after this are ignored.
        isShowing = false;
    }

    @Override
    public void onItemClick(MediaDTO media, int activityType) {
        // Any item click closes the dialog; the clicked media is not used here.
        dismiss();
    }

    @Override
    public void onLocalDataReceived(int param, Object object) {

    }

    /**
     * Packets arrive off the UI thread, so every adapter change is posted with runOnUiThread.
     * Nothing is handled unless isShowing is true, which is set by show(FragmentManager,
     * String) or when the dialog is recreated from saved state, and cleared in onDismiss. Any
     * JSON error is caught below and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        if (isShowing) {
            try {
                int action = packet.getAction();
                final JSONObject object = packet.getJsonObject();

                // The album item list reply. A reply without a success key is treated as a
                // failure.
                if (action == 261) {
                    boolean isSuccess;
                    if (object.has(ApiKeys.success)) {
                        isSuccess = object.getBoolean(ApiKeys.success);
                    } else {
                        isSuccess = false;
                    }
                    if (isSuccess) {

                        long utid = object.getLong("utId");
                        JSONArray medialist = object.getJSONArray("mdaCntntLst");
                        String albumId = object.getString("albId");
                        String albumName = object.getString(ApiKeys.albumName);
                        final ArrayList<MediaDTO> newMedia = new ArrayList<>();

                        // Only replies for this album are merged; for any other album newMedia
                        // stays empty and the posted runnable does nothing.
                        if (this.albumId.equals(albumId)) {
                            for (int i = 0; i < medialist.length(); i++) {
                                JSONObject feedObject = medialist.getJSONObject(i);
                                mediaType = feedObject.getInt("mdaT");
                                // Items of any other media type than the album's are skipped.
                                if (mediaType == album.getMediaType()) {
                                    MediaDTO media = MediaRequests.processMediaContentJSON(feedObject);
                                    // Owner, album id, album name and privacy come from the album,
                                    // not from the item JSON.
                                    media.setUtid(albumOwnerId);
                                    media.setAlbumId(album.getAlbId());
                                    media.setAlbumName(album.getAlbn());
                                    media.setMediaPrivacy(privacy);

                                    if (timestampToMediaId != null) {
                                        // Put even for items already seen, so a repeated item just
                                        // rewrites its timestamp entry.
                                        timestampToMediaId.put(media.getMediaUUID().timestamp(), media.getMediaId());
                                    }

                                    // Only ids not seen before reach the adapter, so an
                                    // overlapping page adds nothing twice.
                                    if (!mediaById.containsKey(media.getMediaId())) {
                                        mediaById.put(media.getMediaId(), media);
                                        newMedia.add(media);
                                    }

                                    // This runs on the same object already held in newMedia, and
                                    // before the runnable is posted, so the adapter receives items
                                    // with their download state set.
                                    if (offlineMediaMap.containsKey(media.getStreamUrl())) {
                                        media.updateDownloadVars(offlineMediaMap.get(media.getStreamUrl()));
                                    }
                                }
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (newMedia.size() > 0) {
                                    adapter.addItems(newMedia);
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the cursor lets the next onLoadMore retry the same
                                // cursor.
                                lastCursor = null;
                                if (swipeLayout.isRefreshing()) {
                                    swipeLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                }

                // Actions 272 and 472 are handled the same way: the item's total views are set
                // from "loc", then its row is redrawn on the UI thread.
                if (action == 272) {
                    boolean isSuccess = object.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        final String contentId = object.getString("cntntId");
                        final int playedTime = object.getInt("loc");

                        if (mediaById != null && mediaById.containsKey(contentId)) {
                            final MediaDTO media = mediaById.get(contentId);
                            // The DTO is changed on the packet thread; only the redraw is posted.
                            media.setTotalViews(playedTime);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.updateItem(media);
                                    }
                                }
                            });
                        }
                    } else {
                        object.has("mg");
                    }
                }

                if (action == 472) {
                    boolean isSuccess = object.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        final String contentId = object.getString("cntntId");
                        final int playedTime = object.getInt("loc");

                        if (mediaById != null && mediaById.containsKey(contentId)) {
                            final MediaDTO media = mediaById.get(contentId);
                            media.setTotalViews(playedTime);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.updateItem(media);
                                    }
                                }
                            });
                        }
                    } else {
                        object.has("mg");
                    }
                }

                // Removal runs entirely on the UI thread. The content id is parsed as a UUID, and
                // its timestamp, which needs a time-based UUID, is the key that the list reply
                // stored for that item.
                if (action == 260) {
                    boolean isSuccess = object.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        final String contentId = object.getString("cntntId");
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaById != null && mediaById.containsKey(contentId)) {
                                    MediaDTO removedMedia = mediaById.get(contentId);
                                    mediaById.remove(contentId);
                                    adapter.removeItem(removedMedia);
                                }

                                if (timestampToMediaId != null && timestampToMediaId.containsKey(UUID.fromString(contentId).timestamp())) {
                                    timestampToMediaId.remove(UUID.fromString(contentId).timestamp());
                                }
                            }
                        });
                    } else {
                        object.has("mg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A field initializer, so the array exists before onCreateView registers it and the same
     * instance is used to unregister.
     */
    private int[] actionCodes = new int[]{
            261,
            272,
            472,
            258,
            260,
    };

    /**
     * Drag-to-dismiss. DOWN records the start; MOVE shifts the view down by the drag distance,
     * setting the bottom margin to its negative so the height holds, and fading alpha by twice the
     * fraction of the screen; UP dismisses at half the screen or more, otherwise it snaps back.
     * The view's layout params must be FrameLayout.LayoutParams, and every event is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                int cuttentYPos = lParams.topMargin;
                touchStartY = (int) motionEvent.getRawY();
                originalBottomMargin = lParams.bottomMargin;
                break;

            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = (int) motionEvent.getRawY() - touchStartY;

                if (layoutParams.topMargin > 0) {
                    // For example, with screenHeight 2000 a 500 px drag gives 1 - 0.25 × 2 = 0.5,
                    // and alpha reaches 0 at 1000 px.
                    view.setAlpha(1 + (layoutParams.topMargin / (float) screenHeight) * -2);
                    layoutParams.bottomMargin = -layoutParams.topMargin;
                    view.setLayoutParams(layoutParams);
                } else {
                    view.setAlpha(1);
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = originalBottomMargin;
                    view.setLayoutParams(layoutParams);
                }
                break;

            case MotionEvent.ACTION_UP:
                layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // With screenHeight 2000 the threshold is 1000 px, the same point where alpha
                // reaches 0.
                if (layoutParams.topMargin >= screenHeight / 2) {
                    getDialog().dismiss();
                } else {
                    view.setAlpha(1);
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = originalBottomMargin;
                    view.setLayoutParams(layoutParams);
                }
                break;
        }
        mediaListLayout.invalidate();
        return true;
    }

    @Override
    public void show(FragmentManager fgMgn, String tag) {
        super.show(fgMgn, tag);
        // Set after super.show so packet handling starts once the dialog is committed.
        isShowing = true;
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only MediaDTO notifications are handled; the redraw is posted because DownloadManager
        // may notify from any thread.
        if (arg instanceof MediaDTO) {
            final MediaDTO media = (MediaDTO) arg;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateItem(media);
                    }
                }
            });
        }
    }
}
