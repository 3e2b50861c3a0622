/*
 * Runs the public live discover screen. On creation it subscribes to a set of packet actions,
 * builds a vertical list whose first item is a header view, and sends a batch of stream requests
 * whose packet ids are stored in sequence trackers. onReceivedMessage matches each response to the
 * tracker that sent it, passes multi-part responses through that tracker, and pushes the parsed
 * streams into the matching header section on the UI thread. Each section also gets a pending flag
 * that is true only for its first response after a reload. A search overlay sends debounced search
 * requests with a timeout, and back navigation closes the overlay before it closes the activity.
 */
package com.lantazo.live.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveDiscoverHeader;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ProfileImageUtils;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.gift.LoadMoreListener;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import live.home.adapter.LiveSearchAdapter;
import live.home.adapter.LiveStreamersAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views, the handler, searchPosition, queries and the mostViewed, profile, live and search
 * sequencers are inherited from BaseLiveDiscoverActivity's hierarchy. This class fills in the
 * discover data and the search behaviour on top of them.
 */
public class LiveDiscoverActivity extends BaseLiveDiscoverActivity {
    /**
     * Adapter for the main vertical list. It is built over the items list itself, so any change to
     * items must be followed by a notify call on this adapter.
     */
    private LiveStreamersAdapter streamAdapter;
    /**
     * Adapter for the two-column search grid. It holds the searchResults list by reference and
     * also stores the current query, which the query listeners, the refresh handler and
     * checkNoData all read.
     */
    private LiveSearchAdapter searchAdapter;
    /**
     * Action ids passed to PacketQueueProcessor. The same array instance is used to register in
     * onCreateActivity and to unregister in onDestroy, so both calls always cover the same set.
     */
    private int[] actionCodes = new int[]{2010, 2005, 2009, 2008, 2007, 2056, 2014, 2013, 85, 6016};

    /**
     * Search results shown in the grid. Entries are appended as search responses arrive, cleared
     * when a new search starts or the overlay closes, and pruned when a publisher becomes
     * unavailable.
     */
    private ArrayList<LiveStreamingUserDTO> searchResults;
    /**
     * The pending flags below are set to true together in sendInitialRequests. Each one is handed
     * to its header section with the first response that arrives, then set back to false, so later
     * parts of the same reload arrive with false.
     */
    private boolean newStreamsPending = false;
    private boolean nearestPending = false;
    private boolean popularPending = false;
    /**
     * Set by startSearchRefresh so that the first search response to arrive clears the old results
     * before it adds its own. Later parts of the same search are then appended.
     */
    private boolean searchResetPending = false;
    private boolean followingPending = false;
    private boolean celebrityPending = false;
    /**
     * True when the activity was started with the FROM_ROOM_SEARCH extra. The search overlay then
     * opens at once, and back leaves the activity instead of returning to the discover list.
     */
    private boolean fromRoomSearch = false;


    /**
     * Backing list for streamAdapter. Index 0 is always the LiveDiscoverHeader added in
     * initLayoutData; every later entry is cast to LiveStreamingUserDTO when the list is scanned.
     */
    private ArrayList<LiveItem> items = new ArrayList<>();
    /**
     * Stream ids of the entries in items. An id is removed here whenever its entry is removed from
     * items, so the two stay in step.
     */
    private HashSet<String> streamIds = new HashSet<>();
    /**
     * Each tracker holds the packet id of its latest request. A response whose client packet id
     * differs is ignored, so a stale response from an earlier reload cannot overwrite fresh data.
     */
    private SequenceTracker newStreamsTracker = new SequenceTracker();
    private SequenceTracker celebrityTracker = new SequenceTracker();
    private SequenceTracker countryTracker = new SequenceTracker();
    /**
     * Cleared at the start of every full reload in sendInitialRequests. It must be created in
     * onCreateActivity before the first reload runs.
     */
    private HashMap<Long, Long> utIdMap;
    private boolean countryPending = false;
    private LiveDiscoverHeader headerView;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Paired with lastResumeTime in onResume to measure how long the screen was in the background.
     */
    private long lastPauseTime;
    private long lastResumeTime;

    @Override
    public void onClick(View v) {
        // Only the discover back button is handled here. Any other view id falls through without
        // action.
        switch (v.getId()) {
            case R.id.discover_back:
                // While the search overlay is open, back closes it, shows the header's search
                // entry again and empties the grid. When the overlay was opened from room search,
                // back leaves the activity with a left-to-right transition instead.
                if (searchLayout.getVisibility() == View.VISIBLE && !fromRoomSearch) {
                    if (headerView != null)
                        headerView.showSearchLayoutVisibility(View.VISIBLE);
                    goneSearchLayout();
                    searchResults.clear();
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                    searchAdapter.setCurrentQuery("");
                } else {
                    ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                }
                break;
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The listener is registered before any request is sent, so no response to the initial
        // batch can arrive while nothing is listening.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // The list must exist before initLayoutData, because the search adapter keeps this exact
        // instance.
        searchResults = new ArrayList<>();
        new ArrayList<>();
        utIdMap = new HashMap<>();
        // Must run before makeInitialRequestDiscover, which calls streamAdapter.setScrollState and
        // would fail if the adapter had not been created yet.
        initLayoutData();
        fromRoomSearch = getIntent().hasExtra("FROM_ROOM_SEARCH");
        // Starts with no search mode selected, so checkNoData and the swipe-refresh handler treat
        // the screen as the discover list until showSearchView(2010) runs.
        searchPosition = -1;
        makeInitialRequestDiscover();

        // Posting to the decor view delays opening the search overlay until the window's view
        // hierarchy is attached, after this method and onCreate have returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (fromRoomSearch) {
                    if (headerView != null)
                        headerView.showSearchLayoutVisibility(View.GONE);
                    showSearchView(2010);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A search starts only when the text differs from the stored query, ignoring case,
                // and no earlier search packet is still in flight. Text typed while a request is
                // in flight is dropped until the response completes or the ten-second timeout
                // resets the tracker.
                if (query.length() > 0) {
                    if (!searchAdapter.getCurrentQuery().equalsIgnoreCase(query)) {
                        if (searchSequencer.isPackedIdReseted()) {
                            searchAdapter.setCurrentQuery(query);
                            querySubmitForSearch();
                            startSearchRefresh();
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Empty text clears the stored query and the grid immediately, without sending any
                // request.
                if (query.length() == 0) {
                    searchAdapter.setCurrentQuery("");
                    queryTextChangedForSearch();
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                // Returning false leaves SearchView free to run its default submit handling after
                // this listener.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Same gate as on submit. Example: "ab" then "abc" typed within 800 ms both pass,
                // because nothing has been sent yet. Each call reposts searchRunnable, so only one
                // request, for "abc", goes out. Once it is sent, further edits are ignored until
                // the tracker resets.
                if (newText.length() > 0) {
                    if (!searchAdapter.getCurrentQuery().equalsIgnoreCase(newText)) {
                        if (searchSequencer.isPackedIdReseted()) {
                            searchAdapter.setCurrentQuery(newText);
                            querySubmitForSearch();
                            startSearchRefresh();
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (newText.length() == 0) {
                    searchAdapter.setCurrentQuery("");
                    queryTextChangedForSearch();
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

    }

    protected void makeInitialRequestDiscover() {
        // The reload is skipped while the most-viewed request is still unfinished. This stops
        // swipe refresh and onResume from stacking duplicate batches.
        if (this.mostViewedSequencer.isPackedIdReseted()) {
            searching = true;
            // Puts the list into scroll state 1 and shows the refresh spinner. refreshStreamList
            // and mostViewedRefreshRunnable later switch it to state 3.
            streamAdapter.setScrollState(1);
            swipeRefreshLayout.setRefreshing(true);
            // Arms the ten-second fallback before the requests go out. If no most-viewed response
            // arrives, the spinner still stops.
            postMostViewedRefresh();
            sendInitialRequests();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendInitialRequests() {
        // Without a connection only a toast is shown. No flags are set and no packet ids change,
        // but the spinner and fallback armed by the caller stay in place.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // All six section flags are raised together, so each section treats its next response as
        // the first one after this reload.
        newStreamsPending = true;
        nearestPending = true;
        popularPending = true;
        countryPending = true;
        followingPending = true;
        celebrityPending = true;
        utIdMap.clear();
        // This request's packet id is not stored, so no response to it is matched in
        // onReceivedMessage.
        LiveStreamRequests.sendCagetoryWiseFollowingCountRequest();
        // Every sending method returns a packet id. Storing it in a tracker makes that request the
        // only one whose responses the matching case in onReceivedMessage accepts.
        newStreamsTracker.setPacketId(LiveStreamRequests.sendRecentStreamsRequest(LiveUtils.selectedTabIndex, 0L, LiveUtils.maxMessageCount));
        countryTracker.setPacketId(LiveStreamRequests.sendCountryRequest(200));
        // The nearest-streams request is tracked by profileSequencer. Its responses are handled by
        // the case that checks profileSequencer and feed the header's nearest section.
        profileSequencer.setPacketId(LiveStreamRequests.sendNearestStreamsRequest(LiveUtils.maxMessageCount, 0, 0.0, 0.0));
        // The following-streams request is tracked by liveSequencer, and its responses feed the
        // header's following section.
        liveSequencer.setPacketId(LiveStreamRequests.sendFollowingStreamsRequest(LiveUtils.selectedTabIndex, 0L, LiveUtils.refreshIntervalSeconds));
        mostViewedSequencer.setPacketId(LiveStreamRequests.sendMostViewedStreamsRequest(0, LiveUtils.maxMessageCount, false));
        // The celebrity feed request is tracked by celebrityTracker. Its responses arrive on
        // action 85 and feed the header's celebrity list.
        celebrityTracker.setPacketId(RequestSender.sendCelebrityRoomFeedRequest("LiveDiscoverActivity", 85, 10, FeedPivot.getMinPivot(), 2, false, 0L, false
                , 0));
    }

    @Override
    protected void onDestroy() {
        swipeRefreshLayout.removeCallbacks(null);
        // Removing every pending callback stops the debounce, timeout and most-viewed fallback
        // runnables from touching views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Unregisters with the same action array used in onCreateActivity, so no packet callbacks
        // reach the destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key handling mirrors the discover back button. The open search overlay is closed
        // first; otherwise the activity finishes, but without the custom transition. Returning
        // true consumes the key in both branches.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (searchLayout.getVisibility() == View.VISIBLE && !fromRoomSearch) {
                if (headerView != null)
                    headerView.showSearchLayoutVisibility(View.VISIBLE);
                goneSearchLayout();
                searchResults.clear();
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
                searchAdapter.setCurrentQuery("");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void sendDiscoverScrollReq() {
    }

    public void initLayoutData() {
        // Sets static texts and the profile image, then builds both recycler views and their
        // adapters and wires the load-more, swipe-refresh and header-click callbacks.
        titleText.setText(getResources().getString(R.string.public_live));
        broadcasterListText.setText(getResources().getString(R.string.broadcasters_list));

        updatePageProfileImage();

        // The go-live card starts the publisher only once all three permissions are already
        // granted. Otherwise checkPermissions asks for them, and the start happens in
        // onRequestPermissionsResult.
        goLiveCard.setVisibility(View.VISIBLE);
        goLiveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {
                    startPublisher();
                }
            }
        });

        searchStreamersRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        searchAdapter = new LiveSearchAdapter(this, searchResults, 1, 2010, searchStreamersRecycler);
        searchStreamersRecycler.setAdapter(searchAdapter);

        if (searchAdapter != null) {
            searchAdapter.setCurrentQuery("");
        }
        // The header goes into items before the adapter is created, so it is always at position 0
        // of the vertical list.
        headerView = LiveDiscoverHeader.getLiveDiscoverHeader(this);
        items.add(headerView);
        layoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        mostViewedRecycler.setLayoutManager(layoutManager);
        streamAdapter = new LiveStreamersAdapter(this, items, 2008, true, mostViewedRecycler);
        streamAdapter.notifyDataSetChanged();
        mostViewedRecycler.setAdapter(streamAdapter);


        // Load-more events from the stream list are forwarded to sendDiscoverScrollReq.
        streamAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                sendDiscoverScrollReq();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the search grid is showing a query, pull-to-refresh re-runs that search.
                // In every other case it reloads the whole discover screen.
                if (searchPosition == 2010 && searchAdapter.getCurrentQuery().length() > 0) {
                    startSearchRefresh();
                } else {
                    makeInitialRequestDiscover();
                }
            }
        });

        if (headerView != null)
            headerView.setOnclickListener(new ClickCallback() {
                @Override
                public void onclick() {
                    headerView.showSearchLayoutVisibility(View.GONE);
                    showSearchView(2010);
                }
            });

    }

    public void updatePageProfileImage() {
        // The image is set only when the user owns at least one page. It then comes from the
        // default page's trimmed image path, name, color and update time.
        boolean isAnyPageExist = UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist();
        if (isAnyPageExist) {
            Profile profile = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
            String imagePath = profile.getImagePath().trim();

            ProfileImageUtils.setImageFromProfile(Glide.with(this), profileImage,
                    imagePath, profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
        }
    }

    private boolean checkPermissions() {
        boolean granted;
        // If any of the camera, record-audio or phone-state permissions is missing, all three are
        // requested with code 7. The method returns false, and the request handler decides whether
        // to start publishing.
        if (!PermissionUtils.check_CAMERA_Permission(this) || !PermissionUtils.check_RECORD_AUDIO_Permission(this) || !PermissionUtils.check_PHONE_STATE_Permission(this)) {
            granted = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 7);
        } else {
            granted = true;
        }
        return granted;
    }

    @Override
    public void onLocalDataReceived(int actionId, Object object) {
        // A publisher became unavailable: drop it from the header, the stream list and the search results
        if (actionId == 6016) {
            try {
                JSONObject dataObject = (JSONObject) object;
                long removedUtId = dataObject.optLong("utId");
                if (headerView != null) {
                    headerView.removeUnavailablePublisher(removedUtId);
                }

                // Scanning starts at index 0 but skips the header. Only the first entry with the
                // removed user's id is deleted, along with its stream id. The list is changed on
                // the calling thread, and only the adapter refresh is posted to the UI thread.
                for (int i = 0; i < items.size(); i++) {
                    LiveItem betItem = items.get(i);
                    if (betItem instanceof LiveDiscoverHeader) continue;
                    LiveStreamingUserDTO liveItem = (LiveStreamingUserDTO) betItem;
                    if (removedUtId == liveItem.getUtId()) {
                        streamIds.remove(liveItem.getStreamId());
                        items.remove(i);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshStreamList();
                            }
                        });
                        break;
                    }
                }

                // The search grid is pruned the same way, and again only the first match is
                // removed.
                for (int i = 0; i < searchResults.size(); i++) {
                    LiveStreamingUserDTO liveItem = searchResults.get(i);
                    if (removedUtId == liveItem.getUtId()) {
                        searchResults.remove(i);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshSearchList();
                            }
                        });
                        break;
                    }
                }
            } catch (Exception e) {
                // A payload that is not a JSONObject, or any other failure while pruning, is
                // logged and the event is dropped.
                ShareHelper.printStackTrace("LiveDiscoverActivity", e);
            }
        }
    }


    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Every case first checks the client packet id against its own tracker, so responses
            // to other senders or earlier reloads are ignored. Success responses go through
            // processSequenceWithPacketId using the sequence field, or "1/1" if it is missing. The
            // tracker is reset once all parts have arrived, which reopens it for the next request.
            JSONObject object = packet.getJsonObject();

            switch (packet.getAction()) {
                case 85: {
                    if (!this.celebrityTracker.getPacketId()
                            .equals(packet.getClientPacketID())) {
                        return;
                    }

                    boolean isSuccess = object.getBoolean(ApiKeys.SUCCESS);
                    if (isSuccess) {
                        // A missing sequence counts as a single part, so one response completes
                        // the request and resets the tracker.
                        String sequenceInfo = object.optString(ApiKeys.SEQUENCE, "1/1");
                        this.celebrityTracker.processSequenceWithPacketId(
                                packet.getClientPacketID(), sequenceInfo);
                        if (this.celebrityTracker
                                .checkIfAllSequenceAvailableWithPackedId()) {
                            this.celebrityTracker.resetSequencesWithPacketId();
                        }

                        ArrayList<HomeFeed> celebrityList = new ArrayList<>();

                        // With the "1/1" default this is false only when the server sends an empty
                        // sequence string. In that case the feed list is not read and the header
                        // is not updated.
                        if (!TextUtils.isEmpty(sequenceInfo)) {
                            JSONArray feedDataArray = object.getJSONArray(ApiKeys.FEED_LIST);

                            for (int i = 0; i < feedDataArray.length(); i++) {
                                JSONObject feedObject = feedDataArray.getJSONObject(i);
                                HomeFeed homeFeed = FeedParser.getFeedFromJson("LiveDiscoverActivity",
                                        feedObject);

                                // Feeds that fail to parse are not added to the celebrity list.
                                if (homeFeed != null) {

                                    homeFeed.getStUUID();
                                    if (homeFeed.getWhoshared() != null && homeFeed.getWhoshared().size() > 0) {
                                        homeFeed.getWhoshared().get(0).getStUUID();
                                    }

                                    celebrityList.add(homeFeed);
                                } else {
                                    FeedParser.getStatusIdOnlyFromJson("LiveDiscoverActivity", feedObject);
                                }
                            }

                            // The list is handed to the header on the UI thread together with the
                            // pending flag, which is then cleared.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (headerView != null) {
                                        headerView.notifyCelebrityListAdapter(celebrityList, celebrityPending);
                                        celebrityPending = false;
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed celebrity response resets the tracker at once and sends the
                        // header a null list, so the section can leave its loading state.
                        celebrityTracker.resetSequencesWithPacketId();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (headerView != null) {
                                    headerView.notifyCelebrityListAdapter(null, celebrityPending);
                                    celebrityPending = false;
                                }
                            }
                        });
                    }
                    break;
                }
                case 2005: {
                    if (newStreamsTracker.getPacketId().equals(packet.getClientPacketID())) {
                        if (object.optBoolean(ApiKeys.SUCCESS)) {
                            final ArrayList<LiveStreamingUserDTO> streams = LiveStreamingParser.parseLiveUserStreamsList(object);
                            final String sequenceInfo = object.optString(ApiKeys.SEQUENCE, "1/1");
                            newStreamsTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequenceInfo);
                            if (newStreamsTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                newStreamsTracker.resetSequencesWithPacketId();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (headerView != null) {
                                        // The sequence string is passed on as well, so the header
                                        // can tell which part of a multi-part response it
                                        // received.
                                        headerView.notifyNewLiveStreamerAdapter(streams, newStreamsPending, sequenceInfo);
                                        newStreamsPending = false;
                                    }
                                }
                            });

                        } else {
                            newStreamsTracker.resetSequencesWithPacketId();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (headerView != null) {
                                        // On failure the new-streams section gets an empty list
                                        // instead of null, along with the failure response's
                                        // sequence field.
                                        headerView.notifyNewLiveStreamerAdapter(new ArrayList<LiveStreamingUserDTO>(), newStreamsPending, object.optString(ApiKeys.SEQUENCE, "1/1"));
                                        newStreamsPending = false;
                                    }
                                }
                            });

                        }
                    }
                    break;
                }
                case 2009: {
                    if (profileSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        if (object.optBoolean(ApiKeys.SUCCESS)) {
                            final ArrayList<LiveStreamingUserDTO> streams = LiveStreamingParser.parseLiveUserStreamsList(object);
                            String sequenceInfo = object.optString(ApiKeys.SEQUENCE, "1/1");
                            profileSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequenceInfo);
                            if (profileSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                profileSequencer.resetSequencesWithPacketId();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (headerView != null) {
                                        // Nearest streams come in on profileSequencer's packet id.
                                        // A failed response sends null to the header instead.
                                        headerView.notifyNearestStreamerAdapter(streams, nearestPending);
                                        nearestPending = false;
                                    }

                                }
                            });

                        } else {
                            profileSequencer.resetSequencesWithPacketId();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (headerView != null) {
                                        headerView.notifyNearestStreamerAdapter(null, nearestPending);
                                        nearestPending = false;
                                    }

                                }
                            });
                        }
                    }
                    break;
                }
                case 2008: {
                    if (!this.mostViewedSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    if (object.optBoolean(ApiKeys.SUCCESS)) {
                        final ArrayList<LiveStreamingUserDTO> streams = LiveStreamingParser.parseLiveUserStreamsList(object);
                        String sequenceInfo = object.optString(ApiKeys.SEQUENCE, "1/1");
                        this.mostViewedSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequenceInfo);
                        if (this.mostViewedSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            this.mostViewedSequencer.resetSequencesWithPacketId();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (headerView != null) {
                                    headerView.notifyPopularLiveStreamerAdapter(streams, popularPending);
                                    popularPending = false;
                                }
                                // Only the most-viewed response stops the pull-to-refresh spinner,
                                // on success and on failure. Responses from the other sections
                                // leave it running.
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    } else {
                        this.mostViewedSequencer.resetSequencesWithPacketId();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (headerView != null) {
                                    headerView.notifyPopularLiveStreamerAdapter(null, popularPending);
                                    popularPending = false;
                                }
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                    break;
                }
                case 2010: {
                    if (searchSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        if (object.optBoolean(ApiKeys.SUCCESS)) {
                            final ArrayList<LiveStreamingUserDTO> streams = LiveStreamingParser.parseLiveUserStreamsList(object);
                            String sequenceInfo = object.optString(ApiKeys.SEQUENCE, "1/1");
                            searchSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequenceInfo);
                            if (searchSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                searchSequencer.resetSequencesWithPacketId();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancels the ten-second search timeout, then replaces or
                                    // appends results depending on searchResetPending. The first
                                    // part of a new search clears the grid, and later parts are
                                    // appended.
                                    handler.removeCallbacks(searchTimeoutRunnable);
                                    if (searchResetPending) {
                                        searchResults.clear();
                                        searchResetPending = false;
                                    }
                                    searchResults.addAll(streams);
                                    refreshSearchList();
                                }
                            });

                        } else {
                            searchSequencer.resetSequencesWithPacketId();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed search still clears the old results if this was its
                                    // first response. The grid then shows nothing and checkNoData
                                    // can display the empty text.
                                    if (searchResetPending) {
                                        searchResults.clear();
                                        searchResetPending = false;
                                    }
                                    refreshSearchList();
                                }
                            });

                        }
                    }
                    break;
                }
                case 2013: {
                    if (liveSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        if (object.optBoolean(ApiKeys.SUCCESS)) {
                            final ArrayList<LiveStreamingUserDTO> streams = LiveStreamingParser.parseLiveUserStreamsList(object);
                            String sequenceInfo = object.optString(ApiKeys.SEQUENCE, "1/1");
                            liveSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequenceInfo);
                            if (liveSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                liveSequencer.resetSequencesWithPacketId();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (headerView != null) {
                                        // Following streams come in on liveSequencer's packet id
                                        // and feed the header's following section.
                                        headerView.notifyFollowingLiveStreamerAdapter(streams, followingPending);
                                        followingPending = false;
                                    }
                                }
                            });

                        } else {
                            liveSequencer.resetSequencesWithPacketId();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (headerView != null) {
                                        headerView.notifyFollowingLiveStreamerAdapter(null, followingPending);
                                        followingPending = false;
                                    }
                                }
                            });

                        }
                    }
                    break;
                }
                case 2056: {
                    if (!this.countryTracker.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    if (object.optBoolean(ApiKeys.SUCCESS)) {
                        // Only successful responses that contain a cntrs array are handled. Any
                        // other response to this packet id leaves countryTracker and
                        // countryPending unchanged.
                        if (object.has("cntrs")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Parsing and sequence tracking for countries run inside the
                                    // UI-thread runnable. The parsed list is stored in the
                                    // inherited queries field before it is handed to the header.
                                    queries = LiveStreamingParser.parseCountryList(object);
                                    String sequenceInfo = object.optString(ApiKeys.SEQUENCE, "1/1");
                                    countryTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequenceInfo);
                                    if (countryTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        countryTracker.resetSequencesWithPacketId();
                                    }
                                    if (headerView != null) {
                                        headerView.notifyCountryAdapter(queries, countryPending);
                                        countryPending = false;
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // A malformed response, such as a missing success or feed list field in the celebrity
            // case, ends up here and is only logged.
            ShareHelper.printStackTrace("LiveDiscoverActivity", e);
        }
    }

    private void refreshStreamList() {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        // A size above 1 means at least one stream besides the header, and only then is the
        // header's most-viewed layout shown.
        if (items != null && items.size() > 1) headerView.showMostViewedLayout();
        if (streamAdapter != null) {
            // The scroll state is chosen from the searching flag: 1 while it is set, 3 otherwise.
            if (!searching) streamAdapter.setScrollState(3);
            else streamAdapter.setScrollState(1);
            streamAdapter.notifyDataSetChanged();
        }

    }

    private void refreshSearchList() {
        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        // Every search update hides the loading indicator and re-evaluates the empty-results text.
        searchLoadingProgress.setVisibility(View.GONE);
        checkNoData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause time is recorded so onResume can measure the time spent in the background.
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
        // Reload the discover screen after ten minutes in the background
        if (lastResumeTime - lastPauseTime >= 600000L) {
            makeInitialRequestDiscover();
            mostViewedRecycler.scrollToPosition(0);
        }
    }

    //region Runnables
    Runnable mostViewedRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mostViewedSequencer.resetSequencesWithPacketId();
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            searchLoadingProgress.setVisibility(View.GONE);
            if (streamAdapter != null) {
                streamAdapter.setScrollState(3);
                // Refreshes the adapter position equal to items.size(), one past the last entry in
                // items.
                streamAdapter.notifyItemChanged(items.size());
            }
        }
    };

    private void startSearchRefresh() {
        // A new search is set up only when no search packet is in flight. It marks the next
        // response to replace the grid, shows the spinner, arms the timeout and then queues the
        // debounced send.
        if (searchSequencer.isPackedIdReseted()) {
            searchResetPending = true;
            swipeRefreshLayout.setRefreshing(true);
            postSearchTimeout();
            postSearchRequest();
        }

    }

    private void postMostViewedRefresh() {
        if (handler != null) {
            handler.removeCallbacks(mostViewedRefreshRunnable);
            // Removing the earlier callback first means repeated reloads keep only one fallback,
            // always counted from the latest call.
            handler.postDelayed(mostViewedRefreshRunnable, 10000L);
        }

    }

    private void postSearchTimeout() {
        if (handler != null) {
            handler.removeCallbacks(searchTimeoutRunnable);
            // Each new search restarts the ten-second timeout instead of adding another one.
            handler.postDelayed(searchTimeoutRunnable, 10000L);
        }

    }

    private void postSearchRequest() {
        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
            // The 800 ms delay debounces typing: each call removes the queued send, so only the
            // last query typed within 800 ms is sent.
            handler.postDelayed(searchRunnable, 800L);
        }

    }

    Runnable searchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Resetting the tracker on timeout reopens the gate, so new text or a refresh can
            // start another search even if no response ever came.
            searchSequencer.resetSequencesWithPacketId();
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            searchLoadingProgress.setVisibility(View.GONE);
            checkNoData();
        }
    };

    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The query is read when the runnable fires, not when it was queued, and the in-flight
            // check is repeated so a second request is never sent over an unfinished one.
            if (searchAdapter.getCurrentQuery().length() > 0 && searchSequencer.isPackedIdReseted()) {
                searchSequencer.setPacketId(LiveStreamRequests.sendNewSearchLiveStreamsRequest(searchAdapter.getCurrentQuery(), null, 0, LiveUtils.refreshIntervalSeconds));
            }
        }
    };
    //endregion


    private void startPublisher() {
        LivePublisherActivity.startPublisherActivity(this);
    }


    private void checkNoData() {
        // The empty-results text is updated only in search mode 2010 with a non-empty query.
        // Otherwise it keeps its current visibility.
        if (searchPosition == 2010) {
            if (searchAdapter.getCurrentQuery().length() > 0) {
                if (searchAdapter != null && searchAdapter.getItemCount() > 0) {
                    noDataTextView.setVisibility(View.GONE);
                } else {
                    noDataTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 15: {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int grantResult = grantResults[1];

                }
                break;
            }
            case 7: {
                // The results follow the order of the array requested in checkPermissions: camera,
                // record audio, phone state. The publisher starts only if all three are granted;
                // any denial shows a toast instead. A result with fewer than three entries, such
                // as a cancelled dialog, is ignored.
                if (grantResults != null && grantResults.length >= 3) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        startPublisher();
                    } else {
                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.microphone_camera_andtelephone_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

}
