/*
 * Shows the media items of one album or hashtag as a paged list that is fetched from the server
 * and grows as reply packets arrive. onCreate reads the album, suggestion type and role from the
 * intent, builds the toolbar, sends the first page request and sets up the RecyclerView. An
 * endless-scroll listener then asks for later pages, using a cursor taken from timestampIDMap.
 * onReceivedMessage fills mediaMap, keyed by media id, and timestampIDMap, and posts new rows to
 * the adapter through runOnUiThread. The play-all button hands every held item, in id order, to
 * the player, and download progress arrives through the Observer callback.
 */
package com.lantazo.newsfeed.media.view;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.lantazo.downloader.DownloadManager;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import app.chat.ChatUtils;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.printStackTrace;

public class MediaSearchResultActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener, Observer {
    private Toolbar toolbar;
    private TextView titleText, playAllButton, noDataText;
    private ImageView titleImage;
    private LinearLayout backLayout;

    private String logTag = "MediaSearchResultActivity";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MediaSearchItemAdapter adapter;
    private ArrayList<MediaDTO> mediaList;
    private SortedMap<String, MediaDTO> mediaMap;
    private AlbumDTO album;
    private int suggType;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points to that same instance.
     */
    public static MediaSearchResultActivity activityInstance;
    private int privacy;
    /**
     * albumTitle starts as "", but albumId and albumDisplayName stay null without an ALBUM_DTO
     * extra, which the isEmpty checks in onReceivedMessage tolerate.
     */
    private String albumId, userId, albumTitle = "", albumDisplayName;
    /**
     * True from onCreate or onResume until onPause; it gates toasts and relayed activity results
     * so they only act while the screen is in front.
     */
    private boolean isVisible = false;
    /**
     * Media id last used as a page cursor. It starts empty, so the first request carries no
     * cursor, and onLoadMore skips any candidate equal to it so the same page is not asked for
     * twice.
     */
    private String nextCursor = "";
    public static String SONG_LIST_EXTRA = "song_list";
    private int listType = -1;
    /**
     * Media UUID timestamp to media id, in ascending key order, so firstKey() yields the oldest
     * item seen, whose id is the next-page cursor. Guarded by its own lock because packets and
     * scrolling both touch it.
     */
    private TreeMap<Long, String> timestampIDMap;
    /**
     * Shared map obtained from DownloadManager; onReceivedMessage looks items up in it by stream
     * URL, and event 5010 removes entries from it.
     */
    private ConcurrentHashMap<String, MediaDTO> offlineMediaMap;
    /**
     * Items asked for per page; hashtag requests also send the current mediaMap size.
     */
    private int pageSize = 10;
    private long albumOwnerId;
    private SimpleDownloadMediaEventListener mediaActionHandler;
    /**
     * Packet actions registered with PacketQueueProcessor: 261 and 279 carry media lists, 258
     * answers add-to-album, and 5010 and 6010 arrive in onLocalDataReceived. The same array must
     * be passed to the remove call in onDestroy.
     */
    private int[] actionCodes = new int[]{261, 279, 258, 5010, 6010};
    private UserRoleDto userRole = new UserRoleDto();

    /**
     * Reads suggType, albumTitle and albumDisplayName, so it must run after onCreate has copied
     * them from the intent. For type 3 the play-all button is made INVISIBLE, so it still takes up
     * its space in the toolbar.
     */
    private void initLayout() {

        toolbar = super.setupCustomActionBar(this, R.layout.custom_back_song_album);
        titleText = (TextView) toolbar.findViewById(R.id.actionbar_title);
        titleImage = (ImageView) toolbar.findViewById(R.id.actionbar_title_img);
        titleImage.setVisibility(View.VISIBLE);

        noDataText = (TextView) findViewById(R.id.media_search_NoDataTV);

        if (suggType == 3) {
            titleText.setText(albumDisplayName);
        } else {
            titleText.setText(albumTitle);
        }
        playAllButton = (TextView) toolbar.findViewById(R.id.btn_done);
        playAllButton.setText(getResources().getString(R.string.play_all_video));
        if (suggType == 3) {
            playAllButton.setVisibility(View.INVISIBLE);
        }

        backLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_LL);
        backLayout.setOnClickListener(this);
        playAllButton.setOnClickListener(this);

    }

    /**
     * Runs after the listeners are registered, so the reply to the first request cannot arrive
     * unheard. Suggestion types other than 2 and 3 send no request and leave the list empty.
     */
    private void loadInitialData() {
        ConcurrentHashMap<String, MediaDTO> offlineAudioIDs = new ConcurrentHashMap<>();
        offlineMediaMap = DownloadManager.getInstance().getOfflineMediaMap();
        timestampIDMap = new TreeMap<>();
        if (mediaMap == null) {
            // Individual calls are locked, but iteration is not, so code that walks the map must
            // hold the map's own lock, as onClick does.
            mediaMap = Collections.synchronizedSortedMap(new TreeMap<>());
        }
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        if (suggType == 3) {
            requestAlbumItems(nextCursor, 3);
        } else if (suggType == 2) {
            requestAlbumItems(nextCursor, 2);
        }
    }

    /**
     * lastId is "" for the first page. Type 2 asks for the album's item list; type 3 asks for
     * hashtag content by album name and passes mediaMap.size() as the offset. With no connection,
     * only a toast is shown and nothing is sent.
     */
    private void requestAlbumItems(String lastId, int requestType) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (requestType == 2) {
                RequestSender.sendAlbumItemListRequest(logTag, album, lastId, pageSize, userRole.getRoleId());
            }
            if (requestType == 3) {
                MediaRequests.sendHashContentDetailsRequest(logTag, album.getAlbn(), lastId, mediaMap.size(), pageSize, userRole.getRoleId());
            }
        } else {
            AppUtils.checkNetworkToast(App.getContext());
        }
    }

    /**
     * Besides the system, onLocalDataReceived calls this directly with relayed values. Facebook
     * request codes go to the shared callback manager first. OK results for 1126 and 1127 get the
     * role DTO attached before going to mediaActionHandler, and 1131 opens a chat.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1127 || requestCode == 1126) {
                data.putExtra("extRoleDto", userRole);
                mediaActionHandler.processOnActivityResult(requestCode, data);
            }
            if (requestCode == 1131) {
                ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            TextView buttonText = (TextView) v;
            final ArrayList<MediaDTO> tmpMediaList = new ArrayList<>();
            Intent intent = getIntent();
            if (listType == 2) {
                mediaList = new ArrayList<>(mediaMap.values());
            }
            // The button is labelled with the play_all_video string in initLayout. If its label
            // ever equals the done string, the screen finishes with RESULT_OK and an intent whose
            // SONG_LIST_EXTRA is tmpMediaList, still empty at this point.
            if (buttonText.getText().toString().equals(getResources().getString(R.string.done))) {

                intent.putExtra(SONG_LIST_EXTRA, tmpMediaList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Collects every held item, in media-id order, into a fresh list.
                mediaList = new ArrayList<>();
                // Holding the map lock while iterating keeps a packet arriving mid-loop from
                // modifying the map underneath and throwing ConcurrentModificationException.
                synchronized (mediaMap) {
                    for (Map.Entry<String, MediaDTO> item : mediaMap.entrySet()) {
                        MediaDTO mediaDTO = item.getValue();
                        debugLog(logTag, "Thumb URL " + mediaDTO.getThumbImageUrl());

                        mediaList.add(mediaDTO);
                    }
                }
                // Playback starts at index 0, and the first item's privacy stands for all of them;
                // onReceivedMessage gives every item the album's privacy.
                if (mediaList != null && mediaList.size() > 0)
                    RingExoPlayerActivity.startPlayer(9, MediaSearchResultActivity.this, albumOwnerId, "",
                            mediaList, 0, 0, 0, mediaList.get(0).getMediaPrivacy(), userRole, userId);
                else {
                    Toast.makeText(this, "No Song to Play", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (v.getId() == R.id.actionbar_back_selection_LL) {
            finish();
        }
    }


    /**
     * Order matters here: intent values before initLayout, and loadInitialData before the adapter
     * block, because that block reads mediaMap, which loadInitialData creates.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songs_album_recyclelist);


        DownloadManager.getInstance().addObserver(this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        mediaActionHandler = new SimpleDownloadMediaEventListener();

        activityInstance = this;
        isVisible = true;
        userId = getIntent().getStringExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY);

        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());

        // Copies the album's owner, name, id and privacy into fields; the name serves as both
        // title and display name.
        album = (AlbumDTO) getIntent().getParcelableExtra("ALBUM_DTO");
        suggType = getIntent().getIntExtra("SUGG_TYPE", -1);
        if (album != null) {
            albumOwnerId = album.getAlbumOwnerId();
            albumTitle = album.getAlbn();
            albumId = album.getAlbId();
            albumDisplayName = album.getAlbn();
            privacy = album.getPrivacy();
        }
        initLayout();
        loadInitialData();


        if (recyclerView == null) {
            recyclerView = findViewById(R.id.songsalbum_recycler_view);
            recyclerView.setHasFixedSize(true);
        }
        if (layoutManager == null) {
            layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        if (adapter == null) {
            // Holds whatever mediaMap contains at this moment; rows that arrive later reach the
            // adapter through addItems in onReceivedMessage.
            mediaList = new ArrayList<>(mediaMap.values());
            adapter = new MediaSearchItemAdapter(this, mediaActionHandler, mediaList, 1);
            adapter.setFragmentType(MediaSearchItemAdapter.DOWNLOAD_FRAGMENT_TYPE);
            recyclerView.setAdapter(adapter);
            adapter.setFragmentOtherAlbum(true);
            adapter.setUserRoleDTO(userRole);
            adapter.setActivityType(0);
            recyclerView.setItemAnimator(null);
        }


        // Pages by the oldest item seen. With timestamps 500, 300 and 700 recorded, firstKey() is
        // 300 and that item's id becomes lastId. A key of 0 or less, an empty id, or an id equal
        // to nextCursor sends nothing. nextCursor only moves while online, so an offline attempt
        // can be retried with the same id.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {

                // Same lock the packet handler takes when it adds timestamps.
                synchronized (timestampIDMap) {
                    if (!timestampIDMap.isEmpty()) {
                        long key = timestampIDMap.firstKey();
                        if (key > 0) {
                            String mediaId = timestampIDMap.get(key);
                            if (!TextUtils.isEmpty(mediaId) && !mediaId.equals(nextCursor)) {
                                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                    nextCursor = mediaId;
                                }
                                if (suggType == 3) {
                                    requestAlbumItems(mediaId, 3);
                                }
                                if (suggType == 2) {
                                    requestAlbumItems(mediaId, 2);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().deleteObserver(this);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        // Clears the static handle only if it still refers to this instance, so a newer screen
        // that has already replaced it keeps its handle.
        if (activityInstance == this) {
            activityInstance = null;
        }

    }

    /**
     * Event 5010 drops an id from the shared offline map. Event 6010 unpacks a Bundle of
     * requestCode, resultCode and intent and replays it through onActivityResult, but only while
     * visible; otherwise the result is discarded. A wrong object type throws, and the exception is
     * only logged.
     */
    @Override
    public void onLocalDataReceived(int what, Object object) {
        switch (what) {
            case 5010: {
                try {
                    if (object instanceof String) {
                        String songId = (String) object;
                        offlineMediaMap.remove(songId);
                    }
                } catch (Exception e) {
                    printStackTrace(logTag, e);
                }
                break;
            }
            case 6010: {
                try {
                    Bundle bundle = (Bundle) object;
                    int requestCode = bundle.getInt("requestCode");
                    int resultCode = bundle.getInt("resultCode");
                    Intent data = bundle.getParcelable("intentData");
                    if (isVisible) {
                        onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    printStackTrace(logTag, e);
                }
                break;
            }
        }
    }

    /**
     * Marks the screen hidden so toasts and relayed results are suppressed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Actions 261 and 279 deliver a page of media; 258 answers an add-to-album request. A packet
     * whose album id matches albumId, or whose host name matches the display name, is accepted, so
     * replies meant for other albums or hashtags are ignored.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject object = packet.getJsonObject();
            if (action == 261 || (action == 279)) {
                // A missing success key counts as failure. On failure the no-data label appears
                // only if nothing has been loaded yet.
                if (object.has(ApiKeys.JSON_KEY_SUCCESS) ? object.getBoolean(ApiKeys.JSON_KEY_SUCCESS) : false) {
                    JSONArray mediaArray = null;
                    if (object.has("mdaCntntLst")) {
                        mediaArray = object.getJSONArray("mdaCntntLst");
                    }
                    // If both list keys are present, mdaLst wins because it is read second.
                    if (object.has("mdaLst")) {
                        mediaArray = object.getJSONArray("mdaLst");
                    }
                    String recievedAlbumId = object.has("albId") ? object.getString("albId") : "";
                    String albumName = object.optString(ApiKeys.JSON_KEY_ALBUM_NAME);
                    String hashTagName = object.has(ApiKeys.JSON_KEY_HOST_NAME) ? object.getString(ApiKeys.JSON_KEY_HOST_NAME) : "";
                    final ArrayList<MediaDTO> tmpList = new ArrayList<>();
                    if (mediaArray != null) {
                        if ((!TextUtils.isEmpty(albumId) && albumId.equals(recievedAlbumId)) || (!TextUtils.isEmpty(albumDisplayName) && albumDisplayName.equals(hashTagName))) {
                            for (int i = 0; i < mediaArray.length(); i++) {
                                MediaDTO mediaDTO = MediaRequests.processMediaContentJSON(mediaArray.getJSONObject(i));
                                mediaDTO.setMediaPrivacy(privacy);
                                if (!TextUtils.isEmpty(albumName)) {
                                    mediaDTO.setAlbumName(albumName);
                                }
                                if (offlineMediaMap.containsKey(mediaDTO.getStreamUrl())) {
                                    mediaDTO.updateDownloadVars(offlineMediaMap.get(mediaDTO.getStreamUrl()));
                                }
                                if (timestampIDMap != null) {
                                    synchronized (timestampIDMap) {
                                        // Recorded before the duplicate check, so an item that is
                                        // already held can still move the paging cursor. An equal
                                        // timestamp replaces the earlier id.
                                        timestampIDMap.put(mediaDTO.getMediaUUID().timestamp(), mediaDTO.getMediaId());
                                    }
                                }
                                // Skips items with no id or an id already held, so a page that
                                // arrives twice adds no duplicate rows.
                                if (!TextUtils.isEmpty(mediaDTO.getMediaId()) && !mediaMap.containsKey(mediaDTO.getMediaId())) {
                                    mediaMap.put(mediaDTO.getMediaId(), mediaDTO);
                                    tmpList.add(mediaDTO);
                                }
                                debugLog(logTag, "onREciv audioIDDataMap " + mediaMap.size() + " tempArrayList size " + tmpList.size() + " timeStampIDMap " + timestampIDMap.size());
                            }
                        }
                    }
                    // Hides the no-data label on any accepted reply, even one that brings no new
                    // rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (noDataText.getVisibility() == View.VISIBLE) {
                                noDataText.setVisibility(View.GONE);
                            }
                            if (adapter != null && tmpList.size() > 0) {
                                adapter.addItems(tmpList);
                            }
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaMap != null && mediaMap.size() == 0) {
                                noDataText.setVisibility(View.VISIBLE);

                            }

                        }
                    });

                }
            }
            if (action == 258) {
                // getBoolean throws if the success key is absent; the outer catch then drops the
                // packet.
                if (object.getBoolean(ApiKeys.JSON_KEY_SUCCESS)) {
                    final String contentId = object.getString("cntntId");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaActionHandler != null) {
                                mediaActionHandler.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                if (isVisible) {
                                    AppUtils.toast(MediaSearchResultActivity.this, getString(R.string.media_add_to_album_success));
                                }
                            }
                        }
                    });

                } else {
                    // Return code 5009 is still reported to the handler, with an empty content id.
                    if (object.has("rc") && object.getInt("rc") == 5009) {
                        if (mediaActionHandler != null) {
                            mediaActionHandler.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                        }
                    }
                    if (object.has("mg") && isVisible) {
                        AppUtils.runOnUIToast(MediaSearchResultActivity.this, object.getString("mg"));
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure abandons the rest of the packet. Items already put into mediaMap stay
            // there, but the UI post that would show them is not reached.
            exception.printStackTrace();
        }
    }

    /**
     * Visible again, so relayed results and toasts take effect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }


    /**
     * DownloadManager notifications that carry a MediaDTO refresh that row on the UI thread; all
     * other notifications are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof DownloadManager && arg instanceof MediaDTO) {
            final MediaDTO mediaDTO = (MediaDTO) arg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateItem(mediaDTO);
                }
            });

        }

    }
}
