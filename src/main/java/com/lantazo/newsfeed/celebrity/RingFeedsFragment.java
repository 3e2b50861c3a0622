/*
 * Shows a celebrity news feed with a strip of top celebrity profiles above it and a live-user
 * header, all filled from server packets. onCreateView registers for four action numbers, builds
 * the list and header, then sends the live-list request and, while no profiles are held, the
 * celebrity-list request. onReceivedMessage routes each reply by action: 288 feeds pages into
 * updateUI through the refresh or footer sequence, 286 builds Profile objects into profilesById
 * and the strip, 1063 flips a stored profile's follower flag and reloads the feed, and 2063
 * accumulates liveUsers until its sequence is complete. Every UI change is posted with
 * runOnUiThread, and onDestroyView removes the listener again.
 */
package com.lantazo.newsfeed.celebrity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.celebrity.view.WillBeLiveView;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedHeaderHolder;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives packets for feedActions and time-expiry callbacks from the live header; it is handed as
 * this to TopCelebritiesAdapter and to the header holder.
 */
public class RingFeedsFragment extends FeedFragmentBase implements CelebrityItem, WillBeLiveView.TimeExpireListener {

    /**
     * Serves both as the log tag and as the tag passed with each outgoing request.
     */
    private static final String TAG = "RingCelebrityFeedFragment";

    private TextView noNewsFoundView;
    /**
     * Keyed by user table id; it is used to skip profiles already added and to find the profile a
     * 1063 reply refers to.
     */
    private Map<Long, Profile> profilesById;
    private TopCelebritiesAdapter adapter;
    private FeedAdapterItem topCelebrityItem;
    /**
     * Set after a 1063 reply; refreshIfNeeded clears it before reloading, so one request is sent
     * per change.
     */
    private boolean needUpdate = false;
    /**
     * The same list instance is handed to the header factory in onCreateView, then cleared and
     * filled on the UI thread by 2063 replies.
     */
    private ArrayList<LiveStreamingUserDTO> liveUsers;
    /**
     * Collects 2063 sequence parts, and is reset once all parts are in, so the next batch starts
     * fresh.
     */
    private SequenceTracker sequenceTracker;
    /**
     * Passed to the live-list parser on every 2063 page and cleared only when a new first page is
     * awaited.
     */
    private HashSet<String> seenUserIds = new HashSet<>();
    /**
     * Set whenever the live list is requested, so the first successful 2063 reply replaces the old
     * users instead of appending.
     */
    private boolean awaitingFirstPage = false;
    /**
     * Set only in onTimeExpire and never reset in this class; it is forwarded to the header every
     * time the header is rebuilt.
     */
    private boolean timeExpired = false;
    private FeedHeaderHolder celebrityHeader;
    /**
     * The four actions handled in onReceivedMessage; the same array is used to register and
     * unregister, so both calls cover identical actions.
     */
    private int[] feedActions = {288, 286, 1063, 2063};

    @Override
    public String sendProperFeedRequest(FeedPivot toPivot, int scroll, int showNewsFeedWithWhomFriend) {
        // Asks for 10 items from the given pivot; scroll picks the direction, which the 288 reply
        // echoes to choose refreshSequence (1) or footerSequence (other values).
        return RequestSender.sendCelebrityFeedRequest(TAG, 10,
                toPivot,
                scroll, false, 0L);
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered first, so replies to the requests sent later in this method already reach
        // onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(feedActions, this);
        needUpdate = false;
        liveUsers = new ArrayList<>();
        sequenceTracker = new SequenceTracker();
        rootView = inflater.inflate(R.layout.celebrity_feed_fragment, null);
        noNewsFoundView = (TextView) rootView.findViewById(R.id.no_news_found_TV);
        // A synchronized, insertion-ordered map, since it is read and written both while packets
        // are handled and from UI runnables.
        profilesById = Collections.synchronizedMap(new LinkedHashMap<Long, Profile>());
        // initBase runs before the adapter and header are set up, as both steps below work on
        // feedAdapter.
        initBase(TAG, this, R.id.bookSwipeRefreshLayout, R.id.bookHomeList, new SimpleDownloadMediaEventListener(), true, false);
        // Must follow the profilesById assignment, as requestCelebrityListIfEmpty sends nothing
        // while the map is null.
        setupAdapter();
        // The header gets the liveUsers list itself, and is added to the feed only when the
        // factory returns a holder.
        celebrityHeader = FeedHeaderHolder.getBookFragmentHeader(activity, liveUsers, false);
        if (celebrityHeader != null)
            feedAdapter.addFeedHeader(celebrityHeader);
        requestLiveCelebrityList();
        return rootView;
    }

    private void setupAdapter() {
        adapter = new TopCelebritiesAdapter(getActivity(), this, 1);
        // Fully qualified because the unqualified name CelebrityItem in this package refers to the
        // interface this fragment implements, not this model class.
        com.lantazo.newsfeed.celebrity.model.CelebrityItem start = new com.lantazo.newsfeed.celebrity.model.CelebrityItem("Highlights", 290, "Celebrity Highlights", 1, 10);
        adapter.addStartItem(start);
        requestCelebrityListIfEmpty();
    }

    /**
     * Setting awaitingFirstPage makes the next successful 2063 reply clear both liveUsers and
     * seenUserIds before adding the new page.
     */
    private void requestLiveCelebrityList() {
        LiveStreamRequests.sendLiveCelebrityListRequest(LiveUtils.selectedTabIndex, null, LiveUtils.maxMessageCount, 10);
        awaitingFirstPage = true;
    }

    /**
     * Sends nothing when profilesById is null or already holds profiles, so repeated calls don't
     * duplicate the list request.
     */
    private void requestCelebrityListIfEmpty() {
        if (profilesById != null && profilesById.size() == 0) {
            RequestSender.forCelebrityList(TAG, 1, 0, 0, 0L, 10, 0L, "", 0);
        }
    }

    /**
     * Resets the feed to an empty list with a loading view and refetches from the minimum pivot
     * with scroll 2; clearing needUpdate first means a second call does nothing until another 1063
     * reply sets it.
     */
    private void refreshIfNeeded() {
        if (needUpdate) {
            needUpdate = false;
            if (feedsByStatusId != null)
                feedsByStatusId.clear();
            feedAdapter.removeAllHomeFeed();
            feedAdapter.showLoadingView();
            reInitScrollPivots();
            sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onCreateView; without it the fragment would keep receiving
        // packets after its views are gone.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(feedActions, this);
        if (celebrityHeader != null)
            celebrityHeader.removeLiveHeaderFromCelebrityFeed();
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog(TAG, "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
        // Cases 288 and 286 clear this, so those replies never reach the base class; 1063 and 2063
        // leave it set, except where 2063 returns early.
        boolean send_action_to_super = true;
        final ArrayList<HomeFeed> homefeedList = new ArrayList<>();
        try {
            JSONObject pkt = packet.getJsonObject();
            switch (packet.getAction()) {
                // A reply that succeeds while the fragment is not visible is handled by the else
                // branch like a failure, so its packet id can still mark a sequence as failed.
                case 288: {
                    // feed responses are handled here only, also when they fail
                    send_action_to_super = false;
                    boolean isSuccess = pkt.getBoolean(ApiKeys.SUCCESS);
                    boolean isSaved = false;
                    if (pkt.has("svd")) {
                        isSaved = pkt.getBoolean("svd");
                    }
                    ShareHelper.debugLog(TAG, "HomeFeed NewsPortal " + isSuccess + " visible " + isVisible() + " isSaved  " + isSaved);
                    if (isSuccess && isVisible()) {
                        // A missing scroll key counts as 2, which sends the page to footerSequence
                        // below.
                        int scroll = pkt.optInt(ApiKeys.SCROLL, 2);

                        String nuid = "";
                        // With no sequence key, items are not parsed and no UI update is posted,
                        // though the rc 18 check below still runs.
                        if (!TextUtils.isEmpty(pkt.optString(ApiKeys.SEQUENCE, ""))) {
                            JSONArray jJ = pkt.getJSONArray(ApiKeys.FEED_LIST);
                            for (int i = 0; i < jJ.length(); i++) {
                                JSONObject jODupdateTopCelebrity = jJ.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson(TAG, jODupdateTopCelebrity);
                                ShareHelper.debugLog(TAG, "HomeFeed NewsPortal hf " + hf);
                                UUID statusUUID = null;
                                // When a feed item cannot be parsed, only its status UUID is read,
                                // so the pivot still advances past that item.
                                if (hf != null) {
                                    statusUUID = hf.getStUUID();
                                } else {
                                    statusUUID = FeedParser.getStatusIdOnlyFromJson(TAG, jODupdateTopCelebrity);
                                    ShareHelper.debugLog(TAG, "onRec hf = null | statusUUID " + statusUUID);
                                }
                                if (hf != null) {
                                    // For a shared item the pivot uses the first sharer's status
                                    // UUID instead of the item's own.
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                        statusUUID = hf.getWhoshared().get(0).getStUUID();
                                    }
                                    homefeedList.add(hf);
                                }
                                if (statusUUID != null) {
                                    // Called for every item in list order, so a page of three
                                    // items makes three calls, ending with the last item's UUID.
                                    setFallBackFeedPivot(statusUUID);
                                }
                            }
                            if (pkt.has("npuuid")) {

                                // A malformed npuuid makes UUID.fromString throw; the outer catch
                                // then logs it, no UI update is posted, and the base class is
                                // still not called.
                                nuid = pkt.getString("npuuid");
                                if (scroll == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), pkt.getString(ApiKeys.SEQUENCE)
                                            , UUID.fromString(nuid));
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet
                                            .getClientPacketID(), pkt.getString(ApiKeys.SEQUENCE), UUID.fromString(nuid));
                                }
                            } else {
                                ShareHelper.errorLog(TAG, "missing npuuid at action " + packet.getAction());
                                // Without npuuid the same sequence call is made with 0L in place
                                // of the UUID.
                                if (scroll == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), pkt.getString(ApiKeys.SEQUENCE)
                                            , 0L);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet
                                            .getClientPacketID(), pkt.getString(ApiKeys.SEQUENCE), 0L);
                                }
                            }


                            // The list is complete before the runnable is posted, and no code here
                            // changes it afterwards.
                            final int scrollTmp = scroll;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog(TAG, "HomeFeed " + homefeedList.size());
                                        noNewsFoundView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        updateUI(homefeedList, scrollTmp);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(TAG, e);
                                    }

                                }
                            });
                        }
                        // Result code 18 with scroll 2 triggers updateUIOnNoMoreData even on a
                        // successful reply.
                        if (pkt.has("rc") && pkt.getInt("rc") == 18 && scroll == 2) {
                            updateUIOnNoMoreData();
                        }


                    } else {
                        // Only the sequence whose packet id matches this reply is marked failed;
                        // the footer check happens below, outside the rc 18 case.
                        if (packet.getClientPacketID()
                                .equals(refreshSequence.getPacketId())) {
                            refreshSequence.setSuccessFalse();
                        }
                        if (pkt.has("rc") && pkt.getInt("rc") == 18) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // With rc 18 and no stored feeds, the empty-state text
                                        // replaces the list; otherwise the list stays and only the
                                        // no-more footer shows.
                                        if (feedsByStatusId.size() == 0) {
                                            noNewsFoundView.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                        showNoMoreFeedFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e) {
                                    }

                                }
                            });
                        } else {
                            if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.setSuccessFalse();
                            }
                            String error_msg = "";
                            if (pkt.has("mg")) {
                                error_msg = pkt.getString("mg");
                            }
                            // Shows the "mg" text as a toast only when it is non-empty; footers
                            // are hidden in every case.
                            if (error_msg.length() > 0) {
                                runOnUiToast(error_msg);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideAllFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }
                    }
                    break;
                }
                case 286: {
                    // top celebrity list responses are handled here only, also when they fail
                    send_action_to_super = false;
                    boolean isSuccess = pkt.getBoolean(ApiKeys.SUCCESS);
                    int clt = 0;
                    if (pkt.has("clt")) {
                        clt = pkt.getInt("clt");
                    }
                    // Profiles are built only when the reply succeeds and "clt" equals 1; a
                    // missing "clt" counts as 0, so the reply is then ignored.
                    if (isSuccess && clt == 1) {
                        JSONArray jArr = pkt.getJSONArray("celList");
                        final ArrayList<Profile> topCelebrities = new ArrayList<>();
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject object = (JSONObject) jArr.get(i);
                            Profile p = new Profile();
                            // Each profile from this list is given profile type 10.
                            p.setProfileType(10);
                            if (object.has(ApiKeys.FIRST_NAME)) {
                                p.setFirstName(object.getString(ApiKeys.FIRST_NAME));
                            }
                            if (object.has("utId")) {
                                p.setUserTableId(object.getLong("utId"));
                            }
                            if (object.has(ApiKeys.USER_IDENTITY)) {
                                p.setUserIdentity(object.getString(ApiKeys.USER_IDENTITY));
                            }
                            if (object.has(ApiKeys.IMAGE_PATH)) {
                                p.setImagePath(object.getString(ApiKeys.IMAGE_PATH));
                            }
                            if (object.has("celebInfo")) {
                                JSONObject celebInfo = object.getJSONObject("celebInfo");
                                if (celebInfo.has("mmsg")) {
                                    p.setMoodMSG(celebInfo.getString("mmsg"));
                                }
                                if (celebInfo.has("cntr")) {
                                    p.setCountry(celebInfo.getString("cntr"));
                                }
                                if (celebInfo.has("fcount")) {
                                    p.setFollowerCount(celebInfo.getInt("fcount"));
                                }
                                if (celebInfo.has("isFollower")) {
                                    p.setFollowerFlag(celebInfo.getBoolean("isFollower"));
                                }
                                // A missing "olt" sets an online time of 0.
                                p.setOnlineTime(celebInfo.optLong("olt", 0L));

                                if (celebInfo.has("cat")) {
                                    JSONArray catArray = celebInfo.getJSONArray("cat");
                                    ShareHelper.errorLog(TAG, "CatArray: " + catArray);
                                    String[] categoryList = new String[catArray.length()];
                                    for (int j = 0; j < catArray.length(); j++) {
                                        // optString fills in an empty string for any entry it
                                        // cannot read, so the array length always matches
                                        // catArray.
                                        categoryList[j] = catArray.optString(j);
                                        ShareHelper.errorLog(TAG, "CatArray long: " + categoryList[j]);
                                    }
                                    p.setCategoryList(categoryList);
                                }

                                // This check sits inside the "celebInfo" block, so entries without
                                // "celebInfo" never reach the strip; the user's own page and
                                // already-known ids are skipped as well.
                                if (!UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(p.getUserTableId())) {
                                    if (!profilesById.containsKey(p.getUserTableId())) {
                                        topCelebrities.add(p);
                                        profilesById.put(p.getUserTableId(), p);
                                    }
                                }
                            }

                        }
                        // Only the profiles new to this reply are passed on, so the strip adds
                        // items rather than replacing them.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTopCelebrityUI(topCelebrities);
                            }
                        });
                    }
                    break;
                }
                case 1063: {

                    boolean isSuccess = pkt.getBoolean(ApiKeys.SUCCESS);
                    if (isSuccess) {
                        // Replies whose utId is not in profilesById change nothing here but still
                        // go on to the base class.
                        long userTableId = pkt.getLong("utId");
                        ShareHelper.errorLog(TAG, "Sucs value: " + isSuccess + "UserTableId " + profilesById.containsKey(userTableId));
                        if (profilesById.containsKey(userTableId)) {
                            final Profile profile = profilesById.get(userTableId);
                            ShareHelper.errorLog(TAG, "isFollower " + profile.isFollowing());
                            // The flag is toggled instead of read from the reply, so each
                            // successful reply flips it once: true becomes false, false becomes
                            // true.
                            profile.setFollowerFlag(!profile.isFollowing());

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.updateItem(profile);
                                    // Setting needUpdate and calling refreshIfNeeded in the same
                                    // runnable reloads the feed right away instead of waiting for
                                    // onVisible.
                                    needUpdate = true;
                                    refreshIfNeeded();
                                }
                            });
                            RingCelebrityMainActivity.reloadPending = true;

                        }
                    }
                    break;
                }

                case 2063: {
                    // This return, like the rc 304 return below, skips the base class as well as
                    // the code here.
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        if (pkt.optBoolean(ApiKeys.SUCCESS)) {
                            if (awaitingFirstPage) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing is posted to the UI thread, ahead of the addAll
                                        // posted below, so both run in that order on the list the
                                        // header holds.
                                        RingFeedsFragment.this.liveUsers.clear();
                                    }
                                });
                                seenUserIds.clear();
                                awaitingFirstPage = false;
                            }
                            // This local shadows the field, so the field is reached through
                            // RingFeedsFragment.this inside the runnables.
                            ArrayList<LiveStreamingUserDTO> liveUsers;
                            if (pkt.optInt("rc") == 304) {
                                return;
                            }
                            liveUsers = LiveStreamingParser.parseCelebrityList(pkt, seenUserIds);
                            pkt.optString("bn");
                            if (liveUsers != null && liveUsers.size() > 0) {
                                final ArrayList<LiveStreamingUserDTO> parsedUsers = liveUsers;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RingFeedsFragment.this.liveUsers.addAll(parsedUsers);
                                    }
                                });
                            }
                            // A reply without a sequence key falls back to "1/1".
                            String sequence = pkt.optString(ApiKeys.SEQUENCE, "1/1");
                            sequenceTracker.processSequence(sequence);
                            // The header is rebuilt only after every part of the sequence is in,
                            // then the tracker is reset for the next request.
                            if (sequenceTracker.checkIfAllSequenceAvailable()) {
                                sequenceTracker.resetSequences();
                                if (pkt.has("pvtid")) {
                                    pkt.optString("pvtid");
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (RingFeedsFragment.this.liveUsers.size() > 0) {
                                            // With users present the header is added using the
                                            // current timeExpired value; an empty list removes it
                                            // instead.
                                            celebrityHeader.addLiveHeaderForCelebrityFeed(RingFeedsFragment.this, RingFeedsFragment.this.liveUsers, true, timeExpired);
                                        } else {
                                            celebrityHeader.removeLiveHeaderFromCelebrityFeed();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, "ACTION_GET_CELEBRITY_LIVE_AND_LIVE_SCHEDULE " + e.toString());
                    }

                    break;
                }


            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);

        }
        if (send_action_to_super) {
            super.onReceivedMessage(packet);
        }

    }

    @Override
    public void onVisible() {
        ShareHelper.debugLog(TAG, "needUpdate " + needUpdate);
        // Applies any reload left pending by a 1063 reply before the header is told the fragment
        // is visible again.
        refreshIfNeeded();
        if (celebrityHeader != null)
            celebrityHeader.setFragmentVisibility(true);
    }

    @Override
    public void onInvisible() {
        if (celebrityHeader != null)
            celebrityHeader.setFragmentVisibility(false);
    }

    public void updateTopCelebrityUI(ArrayList<Profile> topCelebrities) {
        ShareHelper.debugLog(TAG, "updateTrendingFeedUI " + topCelebrities.size());
        // The wrapper around the top-celebrity adapter is created once and reused for every later
        // update.
        if (topCelebrityItem == null) {
            AppUtils.ScreenInfo screenInfo = AppUtils.ScreenInfo.getInstance(activity);

            int screenWidth = screenInfo.realHeight;
            int height = -2;
            topCelebrityItem = new FeedAdapterItem(0, 2, adapter, height);
        }
        if (topCelebrities.size() > 0) {
            // An empty list leaves the adapter unchanged, and the item count alone decides whether
            // the strip is shown.
            adapter.addItems(topCelebrities);
        }
        if (adapter.getItemCount() > 0) {
            ShareHelper.debugLog(TAG, "updateTrendingFeedUI mMediaTrendingAdpater.getItemCount()");
            // The index of the inserted item is passed on so the scroll position can be adjusted.
            int index = feedAdapter.addDynamicItemWithNotifyChanged(topCelebrityItem);
            updateScrollPositionIfPositionInUp(index);
        } else {
            // Removes the strip from the feed when the adapter holds nothing.
            feedAdapter.removeDynamicItemWithNotify(topCelebrityItem);
        }

    }

    @Override
    public void onTimeExpire() {
        // Recorded before the new request, so the header rebuilt from the next 2063 reply gets
        // timeExpired as true; the request also sets awaitingFirstPage, so that reply replaces the
        // old list.
        timeExpired = true;
        requestLiveCelebrityList();
    }
}
