/*
 * Shows the audio items of one album in a vertical list, fetching them page by page from the
 * server and keeping the list in step with server replies and downloader events. onCreate reads
 * the album from the launching Intent, builds the toolbar, sends the first page request, and
 * registers the activity as a packet listener for the codes in actionCodes and as an observer of
 * the download manager; onDestroy removes both registrations. Replies reach onReceivedMessage,
 * which updates the shared maps of items by id and by UUID timestamp and then posts adapter
 * changes to the UI thread. The endless scroll listener uses the id stored under the smallest
 * timestamp as the cursor for the next page, and isActive gates toasts and replayed activity
 * results while the activity is paused.
 */
package com.lantazo.newsfeed.media.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.downloader.DownloadManager;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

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

public class MediaAudioItemListActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener, Observer {

    private long albumOwnerId;
    private String ownerProfileImage;
    private AlbumDTO album;
    private String albumName = "";
    private String albumId;
    private int privacy;
    private SimpleDownloadMediaEventListener requestHandler;
    private String logTag = "MediaAudioItemListActivity";
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
     * newer instance created before an older one is destroyed keeps its reference.
     */
    public static MediaAudioItemListActivity instance = null;
    /**
     * Media id last sent as a page cursor; onLoadMore compares against it so the same cursor is
     * not requested twice. The first request from initData goes out with this empty value.
     */
    private String pagingCursor = "";
    /**
     * True from onCreate or onResume until onPause; while false, success and error toasts are
     * skipped and results replayed through action 6010 are dropped.
     */
    private boolean isActive = false;
    private int pageSize = 10;
    /**
     * Replaced in onCreate with the role read from the Intent; its role id goes with every page
     * request and the object itself goes to the adapter, the player and result handling.
     */
    private UserRoleDto roleDto = new UserRoleDto();

    private TextView titleView;
    private ImageView titleImage;
    private TextView playAllButton;
    private LinearLayout backLayout;
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MediaSearchItemAdapter adapter;

    /**
     * The same array is passed when registering in onCreate and when unregistering in onDestroy.
     * onReceivedMessage handles 261, 272, 472, 258, 259 and 260, while 6010 is handled in
     * onLocalDataReceived.
     */
    private int[] actionCodes = {261, 272, 472, 258, 260, 259, 6010};
    private static final int REQUEST_CODE_SEARCH_MEDIA = 8;
    /**
     * Maps each received item's UUID timestamp to its media id. The TreeMap keeps keys ascending,
     * so firstKey is the smallest timestamp, whose id becomes the next page cursor. It is wrapped
     * as synchronized because it is written in onReceivedMessage and in a UI-thread runnable.
     */
    private SortedMap<Long, String> timestampToMediaId;
    /**
     * Insertion-ordered so values() returns items in the order they arrived, which is the order
     * handed to the player; it also rejects duplicate ids from repeated pages.
     */
    private Map<String, MediaDTO> mediaById;
    private ArrayList<MediaDTO> mediaList;
    /**
     * Keyed by stream URL; each received item whose stream URL is present gets its download state
     * copied from the stored entry.
     */
    private ConcurrentHashMap<String, MediaDTO> offlineMediaMap;

    /**
     * Must run after album and roleDto are set, because the first page request sends both; the
     * maps are created before that request so its reply finds them.
     */
    private void initData() {
        requestHandler = new SimpleDownloadMediaEventListener();
        ConcurrentHashMap<String, MediaDTO> offlineMediaMap = new ConcurrentHashMap<>();

        FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(getApplicationContext());
        // Loads the locally stored offline media for the current user's table id.
        this.offlineMediaMap = friendsDatabaseFacade.getOfflineMediaList(UserHelper.getInstance(App.getContext()).getUserTableId());

        timestampToMediaId = Collections.synchronizedSortedMap(new TreeMap<Long, String>());
        mediaById = Collections.synchronizedMap(new LinkedHashMap<String, MediaDTO>());
        // An existing list is kept; only a missing one is created.
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        loadItems(pagingCursor);
    }

    /**
     * Must run after albumName is read from the album, since the title is set from it here; the
     * back area and the play-all button both route to onClick.
     */
    private void initLayout() {

        toolbar = setupCustomActionBar(this, R.layout.custom_back_song_album);
        titleView = (TextView) toolbar.findViewById(R.id.actionbar_title);
        titleImage = (ImageView) toolbar.findViewById(R.id.actionbar_title_img);
        titleImage.setVisibility(View.VISIBLE);
        titleView.setText(albumName);

        playAllButton = (TextView) toolbar.findViewById(R.id.btn_done);
        playAllButton.setText(getResources().getString(R.string.play_all_video));

        backLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_LL);
        backLayout.setOnClickListener(this);
        playAllButton.setOnClickListener(this);

    }

    // Requests a page of album items
    private void loadItems(String pagingCursor) {
        // Without a connection only a toast is shown and no request is sent.
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            RequestSender.sendAlbumItemListRequest(logTag, album, pagingCursor, pageSize, roleDto.getRoleId());
        } else {
            AppUtils.checkNetworkToast(App.getContext());
        }
    }

    /**
     * Also reached from onLocalDataReceived for action 6010. Facebook request codes are forwarded
     * to its callback manager first; then, only for RESULT_OK with data, codes 1126 and 1127 go to
     * requestHandler with the role attached under "extRoleDto", and 1131 opens a chat for the
     * current user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 1127 || requestCode == 1126) {
                    data.putExtra("extRoleDto", roleDto);
                    requestHandler.processOnActivityResult(requestCode, data);
                }
                if (requestCode == 1131 && data != null) {
                    ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves through ActivityHelper with a left-to-right transition rather than the default
        // back handling.
        ActivityHelper.stopAnim(MediaAudioItemListActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {

            if (adapter != null) {
                if (adapter.getItemCount() > 0) {
                    // The player gets every item from mediaById in arrival order, starting at
                    // index 0; with three pages of 10 received, it gets all 30 items.
                    mediaList = new ArrayList<>(mediaById.values());
                    RingExoPlayerActivity.startPlayer(REQUEST_CODE_SEARCH_MEDIA, this, albumOwnerId, "", mediaList, 0, 0, 0,
                            album.getPrivacy(), roleDto, ownerProfileImage);
                } else {
                    Toast.makeText(MediaAudioItemListActivity.this, getString(R.string.no_item_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The back area in the toolbar behaves like the system back button.
        if (view.getId() == R.id.actionbar_back_selection_LL) {
            onBackPressed();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_album_recyclelist_new);
        // Both registrations made here are undone in onDestroy.
        DownloadManager.getInstance().addObserver(this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        instance = this;
        roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, getIntent());
        // The fields below are read from this object with no null check, so the launching Intent
        // must carry "ALBUM_DTO".
        album = getIntent().getParcelableExtra("ALBUM_DTO");
        ownerProfileImage = getIntent().getStringExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY);

        albumOwnerId = album.getAlbumOwnerId();
        albumName = album.getAlbn();
        albumId = album.getAlbId();
        privacy = album.getPrivacy();

        // Order matters: initLayout needs albumName, and initData needs album and roleDto.
        initLayout();
        initData();

        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.songsalbum_recycler_view);
            recyclerView.setHasFixedSize(true);
        }

        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager = new LinearLayoutManager(this);
            // This manager is also the one handed to the endless scroll listener below.
            recyclerView.setLayoutManager(layoutManager);
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int currentPage) {
                ShareHelper.debugLog(EndlessScrollListener.TAG, "current_page " + currentPage);
                // Example: with timestamps 100 → id A and 200 → id B stored, firstKey is 100, so A
                // is sent as the cursor; if pagingCursor already equals A, nothing is requested.
                if (!timestampToMediaId.isEmpty()) {
                    long key = timestampToMediaId.firstKey();
                    // Non-positive timestamps never trigger a request.
                    if (key > 0) {
                        String value = timestampToMediaId.get(key);
                        if (!TextUtils.isEmpty(value) && !value.equals(MediaAudioItemListActivity.this.pagingCursor)) {
                            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                // The cursor is recorded only when online; offline, loadItems just
                                // shows a toast, so the same value can be tried again on a later
                                // scroll.
                                MediaAudioItemListActivity.this.pagingCursor = value;
                            }
                            loadItems(value);
                        }
                    }
                }
            }
        });

        // Built once, from whatever mediaById holds at this point. setFragmentOtherAlbum is true
        // when the role is neither the current user nor one of their pages.
        if (adapter == null) {
            mediaList = new ArrayList<>(mediaById.values());

            adapter = new MediaSearchItemAdapter(this, requestHandler, mediaList, 1);
            adapter.setFragmentOtherAlbum(!UserHelper.getInstance(this).isMySelfOrPage(roleDto.getRoleId()));
            adapter.setDataToNotify(mediaList, 1);
            adapter.setActivityType(1);
            adapter.setUserRoleDTO(roleDto);
            adapter.setOwnerProfileImage(ownerProfileImage);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);

        }

        // Applied even when the adapter already existed.
        adapter.setActivityType(1);
        adapter.setFragmentType(MediaSearchItemAdapter.ALBUM_FRAGMENT_TYPE);

        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().deleteObserver(this);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object nativeData) {
        try {
            ShareHelper.debugLog(logTag, "local Action " + action);
            if (action == 6010) {
                Bundle bundle = (Bundle) nativeData;
                int requestCode = bundle.getInt("requestCode");
                int resultCode = bundle.getInt("resultCode");
                Intent data = bundle.getParcelable("intentData");
                if (isActive) {
                    onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final int action = packet.getAction();
            boolean success;

            JSONObject jObject = packet.getJsonObject();

            // Album item list page
            if (action == 261) {

                // A reply without the success key counts as a failure.
                success = jObject.has(ApiKeys.success) ? jObject.getBoolean(ApiKeys.success) : false;
                if (success) {
                    long utid = jObject.getLong("utId");
                    JSONArray jArrayMediaContent = jObject.getJSONArray("mdaCntntLst");

                    String remoteAlbumId = jObject.getString("albId");
                    String albumName = jObject.optString(ApiKeys.albumName);
                    JSONObject jo;
                    int mediaType = jObject.getInt("mdaT");

                    final ArrayList<MediaDTO> newItems = new ArrayList<MediaDTO>();

                    // The page is used only when it belongs to this album and has media type 1;
                    // items inside with another type are skipped.
                    if (albumId.equals(remoteAlbumId) && mediaType == 1) {
                        for (int i = 0; i < jArrayMediaContent.length(); i++) {
                            jo = jArrayMediaContent.getJSONObject(i);
                            if (jo.optInt("mdaT") == 1) {
                                final MediaDTO media = MediaRequests.processMediaContentJSON(jo);
                                // Each item is stamped with this album's owner, id, name and
                                // privacy, whatever the server sent for them.
                                media.setUtid(albumOwnerId);
                                media.setAlbumId(album.getAlbId());
                                media.setAlbumName(album.getAlbn());
                                media.setMediaPrivacy(privacy);

                                ShareHelper.debugLog(logTag, "getAlbumName " + media.getAlbumName() + " getAlbn " + album.getAlbn());

                                if (timestampToMediaId != null) {
                                    // Indexed for every type-1 item, even ones already in the
                                    // list, so the cursor can still move forward; an equal
                                    // timestamp overwrites the earlier id.
                                    timestampToMediaId.put(media.getMediaUUID().timestamp(), media.getMediaId());
                                }


                                // Only items with a non-empty id not yet known are added, so a
                                // page delivered twice adds nothing to the adapter.
                                if (!TextUtils.isEmpty(media.getMediaId()) && mediaById != null && !mediaById.containsKey(media.getMediaId())) {
                                    mediaById.put(media.getMediaId(), media);
                                    newItems.add(media);
                                }

                                if (offlineMediaMap.containsKey(media.getStreamUrl())) {
                                    // This mutates the same object already placed in newItems and
                                    // mediaById, so the adapter sees the download state when the
                                    // runnable runs.
                                    media.updateDownloadVars(offlineMediaMap.get(media.getStreamUrl()));
                                }

                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is touched only when the page brought new items.
                            if (newItems.size() > 0) {
                                adapter.addItems(newItems);
                            }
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

            if (action == 258) {
                // On success, the client packet id and content id go to requestHandler, with a
                // toast while active. On failure, result code 5009 passes an empty content id to
                // the handler, and any server message is toasted while active.
                if (jObject.getBoolean(ApiKeys.success)) {
                    final String contentId = jObject.getString("cntntId");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestHandler != null) {
                                requestHandler.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                if (isActive) {
                                    AppUtils.toast(MediaAudioItemListActivity.this, getString(R.string.media_add_to_album_success));
                                }
                            }
                        }
                    });
                } else {
                    if (jObject.has("rc") && jObject.getInt("rc") == 5009 && requestHandler != null) {
                        requestHandler.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                    }
                    if (jObject.has("mg") && isActive) {
                        AppUtils.runOnUIToast(this, jObject.getString("mg"));
                    }
                }
            }


            // View count update
            if (action == 472) {
                // The "loc" value is stored as the item's total views and the row is refreshed;
                // ids not in mediaById are ignored.
                if (jObject.getBoolean(ApiKeys.success)) {
                    final String cntntId = jObject.getString("cntntId");
                    final int location = jObject.getInt("loc");

                    if (mediaById != null && mediaById.containsKey(cntntId)) {
                        final MediaDTO media = mediaById.get(cntntId);
                        media.setTotalViews(location);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateItem(media);
                            }
                        });
                    }
                } else {
                    if (jObject.has("mg")) {

                    }
                }
            }

            // View count update
            if (action == 272) {
                // Handled the same way as 472: "loc" becomes the total views of a known item
                // before its row is refreshed.
                if (jObject.getBoolean(ApiKeys.success)) {
                    final String cntntId = jObject.getString("cntntId");
                    final int location = jObject.getInt("loc");

                    if (mediaById != null && mediaById.containsKey(cntntId)) {
                        final MediaDTO media = mediaById.get(cntntId);
                        media.setTotalViews(location);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateItem(media);
                            }
                        });
                    }
                } else {
                    if (jObject.has("mg")) {

                    }
                }
            }

            if (action == 259) {
                success = jObject.getBoolean(ApiKeys.success);
                final String contentId = jObject.getString("cntntId");
                // No fields change here; a known item is only redrawn as it stands in mediaById.
                if (success && mediaById != null && mediaById.containsKey(contentId)) {
                    final MediaDTO media = mediaById.get(contentId);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateItem(media);
                        }
                    });
                }
            }

            // Remove the item from the list
            if (action == 260) {
                if (jObject.getBoolean(ApiKeys.success)) {
                    final String contentId = jObject.getString("cntntId");
                    // Removal runs on the UI thread, so mediaById and the adapter change together.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaById != null && mediaById.containsKey(contentId)) {
                                MediaDTO media = mediaById.get(contentId);
                                mediaById.remove(contentId);
                                adapter.removeItem(media);
                            }

                            // The content id is parsed as a UUID so its timestamp matches the key
                            // stored when the item arrived, keeping the removed item from being
                            // used as a page cursor.
                            if (timestampToMediaId != null && timestampToMediaId.containsKey(UUID.fromString(contentId).timestamp())) {
                                timestampToMediaId.remove(UUID.fromString(contentId).timestamp());
                            }
                        }
                    });
                } else {
                    if (jObject.has("mg")) {

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Reset here so toasts and replayed results resume after a pause.
        isActive = true;
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Item updates from the downloader
        if (data instanceof MediaDTO) {
            final MediaDTO mediaDTO = (MediaDTO) data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateItem(mediaDTO);
                    }
                }
            });
        }
    }
}
