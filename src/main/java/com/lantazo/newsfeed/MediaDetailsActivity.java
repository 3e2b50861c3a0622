/*
 * Shows the media of one feed post as a vertical list, under the poster's picture, name and post
 * time, and keeps each item's likes, views, comments and download state current while the screen
 * is open. onCreate reads the post, start position and role from the intent. It registers for
 * server packets and DownloadManager notifications, then setupViews builds the adapter and asks
 * for the next page. Paging is gated by a SequenceTracker: a request goes out only when the
 * previous reply is complete or has been reset. A 140 reply records its sequence part and merges
 * items through updateUIAfterMediaListFetch, which reopens the gate once all parts have arrived.
 * Packet handlers change the shared MediaDTO objects first and then post adapter updates through
 * runOnUiThread.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MediaDetailsActivity extends BaseToolbarActivity implements PacketListener, Observer {

    /**
     * Log tag used by every debug and error log call in this activity.
     */
    private String TAG = "MediaDetailsActivity";
    private ProfileImageView profileImage;
    private TextView postTimeText;
    private TextView profileNameText;
    private TextView titleText;
    private RecyclerView mediaRecyclerView;
    private LinearLayoutManager layoutManager;
    private MediaSearchItemAdapter mediaAdapter;
    private Toolbar actionBar;
    /**
     * Receives forwarded 1126 and 1127 activity results and 258 replies, and is handed to the
     * adapter as its item action handler.
     */
    private SimpleDownloadMediaEventListener mediaActionHandler;
    /**
     * Backing list handed to the adapter, holding the initial album items plus each new item
     * appended by updateUIAfterMediaListFetch; its size is compared with the post's total media
     * count to decide whether paging continues.
     */
    private ArrayList<MediaDTO> mediaList;
    private Profile profile;
    private LinearLayout backLayout;
    /**
     * Both set in onCreate before setupViews reads them.
     */
    private long addedTime;
    private long ownerUserTableId;
    private HomeFeed homeFeed;
    private int mediaType;
    private int startPosition;
    /**
     * Download state keyed by stream URL, copied onto items whose URL it contains.
     */
    private ConcurrentHashMap<String, MediaDTO> offlineMediaMap;
    /**
     * Media id to loaded item; tells new items from refreshed ones when a page arrives, so a
     * repeated id updates the existing object rather than adding a duplicate row.
     */
    private HashMap<String, MediaDTO> loadedMediaMap;
    /**
     * Gates loadMoreMedia so a new page request is sent only after the reply to the last one has
     * fully arrived or the tracker was reset.
     */
    private SequenceTracker sequenceManager;
    private CountDownTimer sequenceTimer;
    /**
     * Set by onResume and cleared by onPause; forwarded activity results and toasts are dropped
     * while false.
     */
    private boolean isResumed = false;
    /**
     * Default value, replaced in onCreate by the role read from the intent.
     */
    private UserRoleDto roleDto = new UserRoleDto();

    /**
     * Linear scan returning the first item with an equal media id, or null. It is synchronized on
     * the activity, the same lock that updateUIAfterMediaListFetch holds while appending to
     * mediaList.
     */
    private synchronized MediaDTO findMediaById(String mediaId) {
        MediaDTO media = null;
        for (MediaDTO mediaDTO : mediaList) {
            if (mediaDTO.getMediaId().equals(mediaId)) {
                media = mediaDTO;
                break;
            }
        }
        return media;
    }

    /**
     * Relies on onCreate having set homeFeed, mediaList, addedTime, ownerUserTableId,
     * sequenceManager and sequenceTimer first, because it reads all of them and ends by calling
     * loadMoreMedia.
     */
    private void setupViews() {
        profileImage = findViewById(R.id.bookHomeMediaProfileImage);
        postTimeText = findViewById(R.id.bookHomeMediaPostTime);
        profileNameText = findViewById(R.id.bookHomeMediaProfileName);
        actionBar = setupCustomActionBar(MediaDetailsActivity.this, R.layout.custom_back_add_friend);
        titleText = actionBar.findViewById(R.id.actionbar_title);

        mediaRecyclerView = findViewById(R.id.media_details_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mediaRecyclerView.setLayoutManager(layoutManager);


        postTimeText.setText(DateUtils.getProperShowableTime(addedTime, MediaDetailsActivity.this));
        // Uses the current user's own profile when they own the post, otherwise the friend profile
        // for that id; when this lookup returns null, the header is filled from the feed object
        // instead.
        if (UserHelper.getInstance(MediaDetailsActivity.this).isMySelf(ownerUserTableId)) {
            profile = UserHelper.getInstance(MediaDetailsActivity.this).getUserProfile();
        } else {
            profile = UserHelper.getInstance(MediaDetailsActivity.this).getFriendProfile(ownerUserTableId);
        }

        if (profile != null) {
            ProfileImageUtils.setImageFromProfile(Glide.with(this), profileImage, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());
            // Names are cut to 16 characters by getEllipsizeName, both in the header and in the
            // toolbar title.
            profileNameText.setText(profile.getEllipsizeName(16));
            titleText.setText(profile.getEllipsizeName(16) + getString(R.string.s_with_post));
        } else {
            // Fallback path: the name and privacy-checked image come from the post owner, but the
            // placeholder colour comes from the wall owner.
            ShareHelper.debugLog(TAG, " profile image  " + homeFeed.getUserImageWithPrivacyCheck());
            String userName = homeFeed.getPostOwner().getEllipsizedName();
            ProfileImageUtils.setImageFromProfile(Glide.with(this), profileImage, homeFeed.getUserImageWithPrivacyCheck(), userName, homeFeed.getWallOwner().getProfileColor());
            profileNameText.setText(userName);
            titleText.setText(userName + getString(R.string.s_with_post));
        }


        ConcurrentHashMap<String, MediaDTO> list = new ConcurrentHashMap<>();
        // Applies saved download state to the initial items so already-downloaded media shows as
        // such on first bind.
        offlineMediaMap = DownloadManager.getInstance().getOfflineMediaMap();
        if (offlineMediaMap != null && offlineMediaMap.size() > 0) {
            for (int pagerCount = 0; pagerCount < mediaList.size(); pagerCount++) {
                MediaDTO media = mediaList.get(pagerCount);
                if (offlineMediaMap.containsKey(media.getStreamUrl())) {
                    media.updateDownloadVars(offlineMediaMap.get(media.getStreamUrl()));
                }
            }
        }

        mediaAdapter = new MediaSearchItemAdapter(MediaDetailsActivity.this, mediaActionHandler, mediaList, 1);
        mediaAdapter.setActivityType(3);
        mediaAdapter.setUserRoleDTO(roleDto);
        mediaRecyclerView.setAdapter(mediaAdapter);
        // With no item animator, the frequent updateItem calls rebind rows without change
        // animations.
        mediaRecyclerView.setItemAnimator(null);
        mediaRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging check on every scroll state change. Example: 20 items loaded of 35, so a
                // load is requested when the last visible position exceeds 14. Repeated calls are
                // absorbed by the sequence gate in loadMoreMedia.
                if (mediaList.size() < homeFeed.getTotalMediaCount()) {
                    // Request more media once the user has scrolled past 70% of the loaded items
                    int last_visible_item = layoutManager.findLastVisibleItemPosition();
                    if (last_visible_item > (double) mediaList.size() * 0.7) {
                        loadMoreMedia();
                    }
                }
            }


        });

        // Scrolls to the tapped item after a 500 ms delay rather than immediately after the
        // adapter is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaRecyclerView.smoothScrollToPosition(startPosition);
            }
        }, 500);


        backLayout = (LinearLayout) actionBar.findViewById(R.id.bacKlayout_add_friend);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // First page request, sent once the adapter exists so replies have somewhere to go.
        loadMoreMedia();

    }

    private void loadMoreMedia() {
        // Sends nothing while a previous request is still incomplete.
        if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
            int totalRemaining = homeFeed.getTotalMediaCount() - mediaList.size();

            // Asks for up to 10 more items of this post with action type 2.
            int count = 10;
            int ACTION_TYPE = 2;
            int ACT_TYPE_MORE_MEDIA = ACTION_TYPE;
            String packetId = RequestSender.sendMoreFeedMediaRequest(homeFeed.getStatusId(), -1, ACT_TYPE_MORE_MEDIA, count);
            // Stores the request's packet id in the tracker and starts the 15 second timeout that
            // reopens the gate if no complete reply arrives.
            sequenceManager.setPacketId(packetId);
            sequenceTimer.start();
        }

    }

    /**
     * Launch helper; the extra keys must match those read in onCreate, and HOME_FEED_OBJ is read
     * back with getSerializableExtra.
     */
    public static void startActivity(Activity activity, HomeFeed homeFeed, int currentPosition, int mediaType, UserRoleDto roleDto) {
        Intent intent = new Intent(activity, MediaDetailsActivity.class);
        intent.putExtra("HOME_FEED_OBJ", homeFeed);
        intent.putExtra("POSITION", currentPosition);
        intent.putExtra("MEDIA_TYPE", mediaType);
        intent.putExtra("extRoleDto", roleDto);

        activity.startActivity(intent);
    }

    /**
     * Packet actions this activity subscribes to. onReceivedMessage handles every id here except
     * 6010, which arrives through onLocalDataReceived; the same array is used to unregister in
     * onDestroy.
     */
    private int[] actionIds = {272, 472, 258, 181, 1183, 1383, 1381, 1384, 184, 140, 6010};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog("", "Album Name " + data + " res " + resultCode + " req " + requestCode);

        // Hands Facebook login or share results to the shared callback manager before any local
        // handling.
        if ((AppUtils.facebookCallbackManager != null) && (FacebookSdk.isFacebookRequestCode(requestCode))) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Only successful results that carry data go on. Requests 1126 and 1127 get the role DTO
        // attached and go to the media handler, and 1131 opens a chat for the current user.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1127:
                case 1126:
                    data.putExtra("extRoleDto", roleDto);
                    mediaActionHandler.processOnActivityResult(requestCode, data);
                    break;
            }
            switch (requestCode) {
                case 1131:
                    if (data != null) {
                        ChatUtils.startChatActivity(MediaDetailsActivity.this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_details_list);
        // Registers as a listener for the ids in actionIds and as an observer of download changes;
        // onDestroy removes both registrations.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        DownloadManager.getInstance().addObserver(this);
        mediaActionHandler = new SimpleDownloadMediaEventListener();
        mediaType = getIntent().getIntExtra("MEDIA_TYPE", 0);
        homeFeed = (HomeFeed) getIntent().getSerializableExtra("HOME_FEED_OBJ");
        startPosition = getIntent().getIntExtra("POSITION", 0);
        roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, getIntent());

        // Copies the album's list into a new ArrayList, so pages appended later do not grow the
        // feed object's own list; the MediaDTO objects themselves are shared.
        mediaList = new ArrayList<MediaDTO>(homeFeed.getAlbumDetail().getMediaDTOs());
        ownerUserTableId = homeFeed.getPostOwner().getUserTableId();
        long wallOwnerUserTableId = homeFeed.getPostOwner().getUserTableId();
        addedTime = homeFeed.getAddedTime();
        String statusMessage = homeFeed.getStatusAndTaggedFriendsDto().getFullStatus();

        FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(MediaDetailsActivity.this);

        sequenceManager = new SequenceTracker();
        // Runs for 15 seconds with a tick every 5 seconds. A tick while offline resets the tracker
        // early, and the finish resets it anyway, so loadMoreMedia can send again.
        sequenceTimer = new CountDownTimer(15 * 1000, 5 * 1000) {

            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    sequenceManager.resetSequencesWithPacketId();
                }
            }

            public void onFinish() {
                sequenceManager.resetSequencesWithPacketId();
            }

        };
        // Seeds the id map with the initial items and stamps each with the post owner's id, as
        // updateUIAfterMediaListFetch does for new items.
        loadedMediaMap = new HashMap<>();
        for (MediaDTO media : mediaList) {
            media.setUtid(homeFeed.getPostOwner().getUserTableId());
            loadedMediaMap.put(media.getMediaId(), media);
        }
        setupViews();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().deleteObserver(this);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onLocalDataReceived(int action, Object dto) {
        // Activity results forwarded as a bundle
        if (action == 6010) {
            try {
                Bundle dataBundle = (Bundle) dto;
                int requestCode = dataBundle.getInt("requestCode");
                int resultCode = dataBundle.getInt("resultCode");
                Intent data = (Intent) dataBundle.getParcelable("intentData");
                if (isResumed) {
                    onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            switch (action) {
                case 184:
                case 1384:
                    // Like replies apply only with success and actT equal to 3; the new total is
                    // read from loc and this user's like state from lkd.
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS) && jsonObject.getInt("actT") == 3) {
                        final String contentId = jsonObject.getString("cntntId");
                        final int totalLikes = jsonObject.getInt("loc");
                        final int likeState = jsonObject.getInt("lkd");

                        final MediaDTO media = findMediaById(contentId);
                        if (media != null) {
                            media.setIsILike(likeState);
                            media.setTotalLikes(totalLikes);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (media != null && mediaAdapter != null) {
                                    mediaAdapter.updateItem(media);
                                }
                            }
                        });
                    }
                    break;
                case 272:
                case 472:

                    // View count replies need only success; on failure the server message, if
                    // present, is logged.
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        final String contentId = jsonObject.getString("cntntId");
                        final int totalViews = jsonObject.getInt("loc");

                        final MediaDTO media = findMediaById(contentId);
                        if (media != null) {
                            media.setTotalViews(totalViews);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (media != null && mediaAdapter != null) {
                                    mediaAdapter.updateItem(media);
                                }
                            }
                        });

                    } else {
                        if (jsonObject.has("mg")) {
                            ShareHelper.errorLog(TAG, jsonObject.getString("mg"));
                        }
                    }
                    break;
                case 181:
                case 1183:
                case 1381:
                case 1383:
                    // Comment replies use the same success and actT 3 rule as likes and also
                    // update whether this user has commented.
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS) && jsonObject.getInt("actT") == 3) {
                        final String contentId = jsonObject.getString("cntntId");
                        final int totalComments = jsonObject.getInt("loc");
                        final int iC = jsonObject.getInt(ApiKeys.I_COMMENT);
                        final MediaDTO media = findMediaById(contentId);

                        if (media != null) {
                            media.setTotalComments(totalComments);
                            media.setIsIComment(iC);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (media != null && mediaAdapter != null) {
                                    mediaAdapter.updateItem(media);
                                }

                            }
                        });
                    }
                    break;
                case 258:
                    // On success the handler is told the client packet id and content id, and a
                    // toast shows only while resumed. On failure with rc 5009 the handler gets the
                    // packet id with an empty content id.
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        final String contentId = jsonObject.getString("cntntId");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaActionHandler != null) {
                                    mediaActionHandler.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                    if (isResumed) {
                                        AppUtils.toast(MediaDetailsActivity.this, getString(R.string.media_add_to_album_success));
                                    }
                                }
                            }
                        });
                    } else {
                        if (jsonObject.has("rc")) {
                            int rc = jsonObject.getInt("rc");
                            if (rc == 5009 && mediaActionHandler != null) {
                                mediaActionHandler.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                            }
                        }
                        if (jsonObject.has("mg") && isResumed) {
                            // runOnUIToast is used because this failure branch is not already
                            // inside runOnUiThread.
                            AppUtils.runOnUIToast(MediaDetailsActivity.this, jsonObject.getString("mg"));
                        }
                    }
                    break;
                case 140:
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        // Only pages for this post's status id are used. Items with privacy 0 take
                        // the feed's privacy.
                        if (jsonObject.getString("nfId").equals(homeFeed.getStatusId())) {
                            final ArrayList<MediaDTO> mediaDTOList = FeedParser.getMediaDTOList(jsonObject.getJSONArray("mdaCntntLst"), mediaType, homeFeed.getStatusId(), homeFeed.getAlbumDetail());
                            // A reply without a sequence field counts as 1/1, a single complete
                            // part.
                            String allSeq = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                            for (int pagerCount = 0; pagerCount < mediaDTOList.size(); pagerCount++) {
                                MediaDTO media = mediaDTOList.get(pagerCount);
                                if (media.getMediaPrivacy() == 0) {
                                    media.setMediaPrivacy(homeFeed.getFeedPrivacy());
                                }
                            }
                            // The part is recorded before the UI update is posted, so the
                            // completeness check in updateUIAfterMediaListFetch sees it.
                            sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), allSeq);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIAfterMediaListFetch(mediaDTOList);
                                }
                            });
                        }


                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.debugLog(TAG, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (data instanceof MediaDTO) {
            final MediaDTO mediaDto = (MediaDTO) data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaAdapter != null) {
                        mediaAdapter.updateItem(mediaDto);
                    }
                }
            });
        }
    }

    /**
     * Merges one fetched page. Example: ids A, already loaded, and B, new. A keeps its object,
     * takes the page's comment, view, like and privacy values, and is rebound. B gets the owner id
     * and any saved download state, then is appended to mediaList and the adapter. When all
     * sequence parts are in, the tracker is reset and the timeout cancelled, which lets
     * loadMoreMedia send the next page.
     */
    synchronized public void updateUIAfterMediaListFetch(ArrayList<MediaDTO> mediaDTOList) {

        // Clears the previously held offline map, then takes the current one from DownloadManager
        // before matching new items by stream URL.
        if (offlineMediaMap != null) {
            offlineMediaMap.clear();
        }
        offlineMediaMap = DownloadManager.getInstance().getOfflineMediaMap();
        for (MediaDTO mediaDto : mediaDTOList) {
            if (!loadedMediaMap.containsKey(mediaDto.getMediaId())) {
                loadedMediaMap.put(mediaDto.getMediaId(), mediaDto);
                mediaDto.setUtid(homeFeed.getPostOwner().getUserTableId());
                if (offlineMediaMap != null && offlineMediaMap.containsKey(mediaDto.getStreamUrl())) {
                    mediaDto.updateDownloadVars(offlineMediaMap.get(mediaDto.getStreamUrl()));
                }
                mediaList.add(mediaDto);
                mediaAdapter.addItem(mediaDto);
            } else {
                MediaDTO mediaLoaded = loadedMediaMap.get(mediaDto.getMediaId());
                mediaLoaded.setTotalComments(mediaDto.getTotalComments());
                mediaLoaded.setTotalViews(mediaDto.getTotalViews());
                mediaLoaded.setTotalLikes(mediaDto.getTotalLikes());
                mediaLoaded.setMediaPrivacy(mediaDto.getMediaPrivacy());
                loadedMediaMap.put(mediaLoaded.getMediaId(), mediaLoaded);
                mediaAdapter.updateItem(mediaLoaded);
            }
        }

        if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
            int totalMedia = mediaList.size();
            sequenceManager.resetSequencesWithPacketId();
            sequenceTimer.cancel();
        }
    }


}
