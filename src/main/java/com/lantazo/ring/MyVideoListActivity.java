/*
 * Shows one album's videos in a scrolling list, loads them from the server a page at a time, and
 * keeps the rows in step with server packets and download events. onCreate reads the album from
 * the launch intent, registers for the packet action codes, builds the toolbar and list, and sends
 * the first page request. Replies arrive in onReceivedMessage, which fills two shared maps, one
 * keyed by media id and one by UUID timestamp, and passes new or changed items to the adapter on
 * the UI thread. The scroll listener takes the oldest loaded item's id as the next page cursor.
 * onResume adds the download observer and sets isResumed, onPause clears only the flag, and
 * onDestroy removes both listeners.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.UserHelper;
import app.friends.RequestSender;
import app.chat.ChatUtils;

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
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVideoListActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener, Observer {

    /**
     * Created in setupList only when still null.
     */
    public ConcurrentSkipListSet<Integer> pendingActions;
    SimpleDownloadMediaEventListener mediaProcessor;
    // Packet and local actions this screen listens to
    private int[] actionCodes = {261, 272, 472, 258, 260, 259, 253, 6010};
    /**
     * Used both as the log tag and as the tag sent with each album item request.
     */
    private String logTag = "MyVideoListActivity";
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;


    /**
     * Number of items asked for in each album request; every accepted onLoadMore asks for one more
     * page of this size.
     */
    private int pageSize = 10;
    private long albumOwnerId;
    /**
     * Overwritten from "mdaT" in each successful list reply; items in that reply are parsed only
     * when it equals 2.
     */
    private int mediaType;
    private String albumId;
    private String albumTitle = "";
    private ArrayList<MediaDTO> mediaList;
    private MediaSearchItemAdapter adapter;


    private Toolbar toolbar;
    private LinearLayout actionBarLayout;
    private ImageView titleImage;
    private LinearLayout titleLayout;
    private ImageView backButton;
    private TextView doneButton;
    private LinearLayout backSelectionLayout;
    private TextView titleText;

    /**
     * Sorted by timestamp in ascending order, so firstKey is the oldest loaded item and its id
     * becomes the next page cursor. Wrapped as synchronized because the packet thread adds entries
     * while UI-thread runnables remove them.
     */
    private SortedMap<Long, String> mediaIdsByTime;
    /**
     * Keeps items in first-seen order; drops duplicates when a page repeats, finds items for
     * update and remove packets, and its values are the list handed to play-all.
     */
    private Map<String, MediaDTO> mediaById;

    /**
     * True between onResume and onPause; gates toasts and the replay of forwarded activity
     * results.
     */
    private boolean isResumed = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty for the first request; onLoadMore replaces it only with a different cursor, so the
     * same page is not asked for twice in a row.
     */
    private String pageCursor = "";
    private UserRoleDto userRole = new UserRoleDto();
    /**
     * Current user's downloaded media keyed by stream URL, loaded once in setupList; list items
     * with a matching stream URL get that download state.
     */
    private ConcurrentHashMap<String, MediaDTO> offlineMediaMap;

    private AlbumDTO album;
    private int privacy;

    private String ownerProfileImage;

    public MyVideoListActivity() {
    }

    /**
     * Builds the custom toolbar with the album title and a play-all button, both routed to
     * onClick, then attaches swipe-to-dismiss to the list. albumTitle must already be set, which
     * onCreate does before calling this.
     */
    private void initLayout() {
        toolbar = setupCustomActionBar(this, R.layout.custom_back_song_album);
        actionBarLayout = findViewById(R.id.custom_actionbar_layout_main_RL);
        titleText = toolbar.findViewById(R.id.actionbar_title);
        titleLayout = toolbar.findViewById(R.id.actioBar_titleRL);
        titleImage = toolbar.findViewById(R.id.actionbar_title_img);
        titleImage.setImageResource(2131233450);
        backButton = toolbar.findViewById(R.id.actionBar_backBtn);
        titleImage.setVisibility(View.GONE);
        titleText.setText(albumTitle);
        doneButton = toolbar.findViewById(R.id.btn_done);
        backSelectionLayout = toolbar.findViewById(R.id.actionbar_back_selection_LL);
        doneButton.setText(getResources().getString(R.string.play_all_video));
        backSelectionLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // No drag directions and left or right swipe, so rows can be swiped away but not
        // reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                try {
                    if (mediaList != null) {
                        // Removes the swiped row from mediaList, the list the adapter was built
                        // with, then tells the adapter that position is gone.
                        mediaList.remove(viewHolder.getAdapterPosition());
                        adapter.notifyItemRemoved(viewHolder.getPosition());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false keeps rows from moving even if a drag starts.
                return false;
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView((RecyclerView) findViewById(R.id.videoalbum_recycler_view));
    }


    /**
     * True enables the layout and shows the spinner; false disables it and hides the spinner, each
     * only if it is currently on.
     */
    private void setSwipeRefreshing(boolean doRefresh) {
        if (swipeRefreshLayout != null) {
            if (doRefresh) {
                swipeRefreshLayout.setEnabled(doRefresh);
                swipeRefreshLayout.setRefreshing(doRefresh);

            } else {

                if (swipeRefreshLayout.isEnabled()) {
                    swipeRefreshLayout.setEnabled(false);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Loads the offline map, creates fresh maps and a new adapter, then requests the first page
     * with pageCursor. The layout manager, list view and mediaList are created only if null, so a
     * second call reuses them but replaces the maps and adapter. It must run after album and
     * userRole are read from the intent, because the request uses both.
     */
    private void setupList() {
        mediaProcessor = new SimpleDownloadMediaEventListener();
        ConcurrentHashMap<String, MediaDTO> offlineMediaMapLeft = new ConcurrentHashMap<>();
        FriendsDatabaseFacade friendsDbObj = new FriendsDatabaseFacade(getApplicationContext());
        offlineMediaMap = friendsDbObj.getOfflineMediaList(UserHelper.getInstance(App.getContext()).getUserTableId());
        mediaIdsByTime = Collections.synchronizedSortedMap(new TreeMap<Long, String>());
        mediaById = Collections.synchronizedMap(new LinkedHashMap<String, MediaDTO>());

        if (pendingActions == null) {
            pendingActions = new ConcurrentSkipListSet<>();
            ConcurrentSkipListSet<Long> pendingTasks = new ConcurrentSkipListSet<>();
        }

        if (layoutManager == null) {
            layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }

        if (recyclerView == null) {
            recyclerView = findViewById(R.id.videoalbum_recycler_view);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(null);
        }


        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        // The adapter shares mediaList, so removing from it in onSwiped affects the rows the
        // adapter shows.
        adapter = new MediaSearchItemAdapter(MyVideoListActivity.this, mediaProcessor, mediaList, 1);
        adapter.setActivityType(2);
        adapter.setFragmentType(MediaSearchItemAdapter.ALBUM_FRAGMENT_TYPE);
        // Marks the album as someone else's when the role is neither the user nor one of the
        // user's pages.
        adapter.setFragmentOtherAlbum(!UserHelper.getInstance(MyVideoListActivity.this).isMySelfOrPage(userRole.getRoleId()));
        adapter.setUserRoleDTO(userRole);
        adapter.setOwnerProfileImage(ownerProfileImage);
        recyclerView.setAdapter(adapter);

        // Answered later as action 261 in onReceivedMessage, not by a return value.
        requestAlbumItems(pageCursor);

    }

    /**
     * Sends the request only when connected; offline it shows a network toast and sends nothing,
     * so no reply follows.
     */
    private void requestAlbumItems(String cursor) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            RequestSender.sendAlbumItemListRequest(logTag, album, cursor, pageSize, userRole.getRoleId());
        } else {
            AppUtils.checkNetworkToast(App.getContext());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
/*FB*/
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode,
                    data);
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1127) {
                data.putExtra("extRoleDto", userRole);
                mediaProcessor.processOnActivityResult(requestCode, data);
            } else if (requestCode == 1126) {
                data.putExtra("extRoleDto", userRole);
                mediaProcessor.processOnActivityResult(requestCode, data);
            }
            if (requestCode == 1131) {
                ChatUtils.startChatActivity(MyVideoListActivity.this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btn_done) {
            if (adapter != null) {
                if (adapter.getItemCount() > 0) {
                    RingExoPlayerActivity.startPlayer(10, this, albumOwnerId, "", new ArrayList<>(mediaById.values()), 0, 0, 0, album.getPrivacy(), userRole, ownerProfileImage);
                } else {
                    Toast.makeText(this, getString(R.string.no_item_to_play), Toast.LENGTH_SHORT).show();
                }
            }


        }
        if (id == R.id.actionbar_back_selection_LL) {
            ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lantazo.ringagent.R.layout.video_album_recyclerlist_new);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.rng_white);
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());


        album = getIntent().getParcelableExtra("ALBUM_DTO");
        // The profile image URL is read through getParcelableExtra and then cast to String.
        ownerProfileImage = (String) (Object) getIntent().getParcelableExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY);
        albumOwnerId = album.getAlbumOwnerId();

        albumTitle = album.getAlbn();
        albumId = album.getAlbId();
        privacy = album.getPrivacy();

        initLayout();
        setupList();

        // A pull only hides the spinner; it sends no request and does not reload the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShareHelper.debugLog(logTag, "onScroll");

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
        // Example: with loaded timestamps 100 (id "a") and 200 (id "b"), firstKey is 100 and the
        // cursor is "a"; if pageCursor is already "a", nothing is sent. The page argument is not
        // used, and an empty map or a key of 0 or less also sends nothing.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (!mediaIdsByTime.isEmpty()) {
                    Long firstKey = mediaIdsByTime.firstKey();
                    if (firstKey > 0) {
                        String cursor = mediaIdsByTime.get(firstKey);
                        if (!TextUtils.isEmpty(cursor) && !pageCursor.equals(cursor)) {
                            pageCursor = cursor;
                            setSwipeRefreshing(true);
                            requestAlbumItems(pageCursor);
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
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {
        try {
            ShareHelper.debugLog(logTag, "local Action " + actionType);

            // Activity result forwarded as a bundle
            if (actionType == 6010) {
                Bundle result = (Bundle) object;
                final int requestCode = result.getInt("requestCode");
                final int resultCode = result.getInt("resultCode");
                final Intent data = result.getParcelable("intentData");

                if (isResumed) {
                    onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception ex) {
            ShareHelper.errorLog(this.logTag, ex.toString());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            final JSONObject json = packet.getJsonObject();

            // Album page reply: a missing success key counts as failure, and both outcomes stop
            // the refresh spinner.
            if (action == 261) {
                boolean success = (json.has(ApiKeys.success)) ? json.getBoolean(ApiKeys.success) : false;
                if (success) {
                    final JSONArray imgCntntLst = json.getJSONArray("mdaCntntLst");
                    final String albumId = json.getString("albId");
                    final String albumName = json.optString(ApiKeys.albumName);
                    mediaType = json.getInt("mdaT");

                    final ArrayList<MediaDTO> newItems = new ArrayList<>();
                    // A reply for a different album leaves newItems empty, but the spinner is
                    // still stopped below.
                    if (this.albumId.equals(albumId)) {
                        for (int i = 0; i < imgCntntLst.length(); i++) {
                            JSONObject mediaContentObj = imgCntntLst.getJSONObject(i);
                            if (mediaType == 2) {
                                final MediaDTO mediaContentDTO = MediaRequests.processMediaContentJSON(mediaContentObj);
                                // A parsed type of 0 is replaced by the reply's "mdaT".
                                if (mediaContentDTO.getMediaType() == 0) {
                                    mediaContentDTO.setMediaType(mediaType);
                                }
                                // Stamps each item with the open album's owner, id, name and
                                // privacy, not values from the item JSON.
                                mediaContentDTO.setUtid(albumOwnerId);
                                mediaContentDTO.setAlbumId(album.getAlbId());
                                mediaContentDTO.setAlbumName(album.getAlbn());
                                mediaContentDTO.setMediaPrivacy(privacy);

                                // Items without a media id are left out of both maps and the
                                // adapter.
                                if (!TextUtils.isEmpty(mediaContentDTO.getMediaId())) {
                                    if (mediaIdsByTime != null) {
                                        // Two items with the same UUID timestamp keep only the
                                        // later id under that key.
                                        mediaIdsByTime.put(mediaContentDTO.getMediaUUID().timestamp(), mediaContentDTO.getMediaId());
                                    }
                                    if (mediaById != null) {
                                        // An id that is already present, as when a page repeats,
                                        // is not added again, so the adapter receives only new
                                        // items.
                                        if (!mediaById.containsKey(mediaContentDTO.getMediaId())) {
                                            mediaById.put(mediaContentDTO.getMediaId(), mediaContentDTO);
                                            newItems.add(mediaContentDTO);
                                        }
                                    }
                                    // The DTO is already in the map, so the download state copied
                                    // here is seen through that map as well.
                                    if (offlineMediaMap.containsKey(mediaContentDTO.getStreamUrl())) {
                                        mediaContentDTO.updateDownloadVars(offlineMediaMap.get(mediaContentDTO.getStreamUrl()));
                                    }
                                }
                            }
                        }
                    }

                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShareHelper.debugLog(logTag, " VideoList Size onReceive " + mediaById.size() + " mAlbumId " + MyVideoListActivity.this.albumId + " albumId " + albumId + " " + mediaType + " ");
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            adapter.addItems(newItems);

                        }
                    });
                } else {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }

            }
            // On success, mediaProcessor gets the client packet id and content id, and a toast
            // shows only while resumed. On failure with rc 5009, mediaProcessor still gets the
            // packet id with an empty content id, and any "mg" text is shown while resumed.
            if (action == 258) {

                if (json.getBoolean(ApiKeys.success)) {
                    final String contentId = json.getString("cntntId");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaProcessor != null) {
                                mediaProcessor.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                if (isResumed)
                                    AppUtils.toast(MyVideoListActivity.this, getString(R.string.media_add_to_album_success));
                            }
                        }
                    });
                } else {
                    if (json.has("rc") && json.getInt("rc") == 5009) {
                        if (mediaProcessor != null) {
                            mediaProcessor.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                        }
                    }
                    if (json.has("mg") && isResumed) {
                        AppUtils.runOnUIToast(this, json.getString("mg"));
                    }
                }
            }
            // Actions 272 and 472 are handled the same way: "loc" becomes the total view count of
            // an item already loaded, then that row is redrawn.
            if (action == 272) {

                if (json.getBoolean(ApiKeys.success)) {
                    final String contentId = json.getString("cntntId");
                    final int loc = json.getInt("loc");
                    if (mediaById != null && mediaById.containsKey(contentId)) {
                        final MediaDTO mediaContentDTO = mediaById.get(contentId);
                        mediaContentDTO.setTotalViews(loc);
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateItem(mediaContentDTO);
                            }
                        });
                    }
                } else {
                    json.has("mg");
                }
            }
            if (action == 472) {

                if (json.getBoolean(ApiKeys.success)) {
                    final String contentId = json.getString("cntntId");
                    final int loc = json.getInt("loc");
                    if (mediaById != null && mediaById.containsKey(contentId)) {
                        final MediaDTO mediaContentDTO = mediaById.get(contentId);

                        mediaContentDTO.setTotalViews(loc);
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateItem(mediaContentDTO);
                            }
                        });
                    }
                } else {
                    json.has("mg");
                }
            }

            // Redraws the row for an already loaded item; this block does not change the DTO.
            if (action == 259) {
                boolean success = json.getBoolean(ApiKeys.success);
                final String contentId = json.getString("cntntId");
                if (success) {
                    if (mediaById != null && mediaById.containsKey(contentId)) {
                        final MediaDTO mediaContentDTO = mediaById.get(contentId);

                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateItem(mediaContentDTO);
                            }
                        });
                    }

                }
            }
            // Removes the item from the adapter and both maps, all inside the UI-thread runnable.
            if (action == 260) {
                if (json.getBoolean(ApiKeys.success)) {
                    final String contentId = json.getString("cntntId");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaById != null && mediaById.containsKey(contentId)) {
                                MediaDTO mediaDTO = mediaById.get(contentId);
                                adapter.removeItem(mediaDTO);
                                mediaById.remove(contentId);
                            }
                            // The time key is rebuilt by parsing the content id as a UUID and
                            // taking its timestamp.
                            if (mediaIdsByTime != null && mediaIdsByTime.containsKey(UUID.fromString(contentId).timestamp())) {
                                mediaIdsByTime.remove(UUID.fromString(contentId).timestamp());
                            }
                        }
                    });
                } else {
                    json.has("mg");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadManager.getInstance().addObserver(this);
        isResumed = true;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof MediaDTO) {
            final MediaDTO updateItem = (MediaDTO) arg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateItem(updateItem);
                    }
                }
            });

        }

    }
}
