/*
 * Shows a scrolling news feed for one page type, with an optional header above it that depends on
 * that type: live users, sports matches, or a row of top pages or celebrities. onCreateView
 * registers for server packets, reads the fragment arguments, builds the header and sends the
 * first header requests. onReceivedMessage then routes each reply by its action code, using the
 * stored request ids to drop replies that belong to other requests, and posts every view change to
 * the main thread with runOnUiThread. The needsRefresh flag ties packets to visibility: a packet
 * can mark the feed stale, and onVisible or refreshIfNeeded then clears and reloads it. Page type
 * 7 also drives a TickScheduler between onVisible and onInvisible or onDestroyView.
 */
package com.lantazo.ring;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.celebrity.CelebrityItem;
import com.lantazo.newsfeed.celebrity.RingCelebrityMainActivity;
import com.lantazo.newsfeed.celebrity.TopCelebritiesAdapter;
import com.lantazo.newsfeed.celebrity.view.WillBeLiveView;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedHeaderHolder;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CelebrityItem so the header adapters can call back into this fragment, TickObserver
 * for the periodic match registration, and TimeExpireListener so the live header can ask for a
 * fresh live list.
 */
public class PageFeedFragment extends FeedFragmentBase implements CelebrityItem, TickObserver, WillBeLiveView.TimeExpireListener {

    /**
     * Created only by setupPageHeader, and only for type 10, type 7 or service-type pages, so it
     * stays null for every other type; the match handlers check it for null for that reason.
     */
    private FeedHeaderHolder feedHeader;
    /**
     * Built lazily on the first updateTopHeaderUI call and then reused, so that the adapter's add
     * and remove calls always target the same item.
     */
    private FeedAdapterItem breakingNewsHeader;
    private TextView noNewsView;
    /**
     * Handed by reference to the header for service-type pages and changed only inside main-thread
     * runnables in the live-celebrity handler.
     */
    private ArrayList<LiveStreamingUserDTO> liveUserList;
    /**
     * Passed to the type 10 header, but nothing in this class ever adds to it.
     */
    private ArrayList<LiveStreamingUserDTO> celebrityList;

    /**
     * Holds the id of the latest feed request; a feed reply is used only when its client packet id
     * equals this value, so sending a new request makes replies to older ones fall into the
     * failure branch.
     */
    private String feedRequestId;
    /**
     * Shared by the top page list request and the celebrity list request, and checked by both the
     * 299 and the 286 handlers.
     */
    private String celebrityListRequestId;
    /**
     * Set by requestSportsMatches; a 702 reply with any other client packet id is ignored.
     */
    private String matchListRequestId;

    private boolean startWithHeader;

    private TopCelebritiesAdapter celebrityAdapter;
    /**
     * Keyed by user table id and kept in insertion order. It drops duplicate profiles across
     * replies, lets the follow handler find a profile, and while it is non-empty
     * requestTopPageList sends nothing.
     */
    private Map<Long, Profile> profileMap;
    /**
     * Keyed by match id in insertion order; status and update packets change matches only when
     * their id is already present here.
     */
    private LinkedHashMap<String, Match> matchMap;

    /**
     * Set when a packet shows this page's list or a follow state has changed, and cleared by
     * whichever of onVisible or refreshIfNeeded reloads the feed first.
     */
    private boolean needsRefresh = false;
    /**
     * Never changed in this class, so every top page list request starts at offset 0.
     */
    private int pageOffset = 0;
    /**
     * Page size used by feed requests and by the celebrity list request.
     */
    private int pageSize = 10;
    /**
     * Collects the "part/total" sequence strings of a multi-packet live-celebrity reply, so the
     * header is refreshed only after every part has arrived.
     */
    private SequenceTracker sequenceTracker;
    /**
     * Passed to the live list parser on every live reply and cleared together with liveUserList.
     */
    private HashSet<String> seenUserIds = new HashSet<>();
    private boolean shouldClearLiveUsers = false;
    /**
     * Set by onTimeExpire and passed to the live header on the next complete live reply.
     */
    private boolean timeExpired = false;

    private int pageType;
    /**
     * The same array is used to register and to remove the listener, so both calls stay in step.
     * It holds exactly the 14 codes in the switch of onReceivedMessage, so a new case needs its
     * code added here as well.
     */
    private int[] actionCodes = {724, 729, 730, 295, 288, 701, 299, 286, 2063, 1063, 296, 702, 716, 717};

    /**
     * Stores the type and the header flag in the argument Bundle so they survive fragment
     * recreation; readArguments reads them back in onCreateView.
     */
    public static PageFeedFragment newInstance(int type, boolean isShowHader) {
        PageFeedFragment fragment = new PageFeedFragment();
        Bundle b = new Bundle();
        b.putInt(PageBaseActivity.PAGE_PROFILE_TYPE_KEY, type);
        b.putBoolean(PageBaseActivity.SHOULD_SHOW_HEADER_KEY, isShowHader);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Registered on every view creation and removed in onDestroyView, which keeps each
        // registration paired with one removal.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readArguments();
        // Recreates every collection and the sequence tracker, so state from a previous view is
        // dropped when the view is rebuilt.
        initLists();
        // A new view starts with a fresh feed, so a stale flag from the previous view must not
        // trigger a second reload.
        needsRefresh = false;
        rootView = inflater.inflate(R.layout.page_feed_fragment_layout, null);
        noNewsView = (TextView) rootView.findViewById(R.id.no_news_found_TV);

        // setupPageHeader runs after this call and adds its header through feedAdapter, so header
        // setup must stay below initBase.
        initBase("PageFeedFragment", this, R.id.page_feed_SwipeRefreshLayout, R.id.page_feedList, new SimpleDownloadMediaEventListener(), true, false);
        if (startWithHeader) {
            setupPageHeader();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the tick observer as well, because type 7 may still be registered if the view is
        // destroyed while visible.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        TickScheduler.removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Only type 7 starts the scheduler in onVisible, so only type 7 needs to stop it here.
        if (pageType == 7) {
            TickScheduler.removeObserver(this);
        }

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Each case that consumes its packet sets this flag to false. Packets for 1063, 2063, 702,
        // 716 and 717, a 299 packet without a success key, and any unhandled code still reach the
        // base class, unless a handler returns early.
        boolean shouldCallSuper = true;
        try {
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {

                // page list of a page type changed
                case 296:
                    shouldCallSuper = false;
                    try {
                        // getBoolean and getInt throw when a key is missing; the inner catch logs
                        // the error and the packet is still not passed to the base class.
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        int type = jsonObject.getInt("pType");

                        // Only marks the feed stale; the reload itself waits for onVisible or
                        // refreshIfNeeded, so a page that is not visible does not fetch.
                        if (success && type == pageType) {
                            needsRefresh = true;
                        }
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace("PageFeedFragment", ex);
                    }
                    break;

                // feed responses
                case 288:
                case 295:
                case 701:
                case 724:
                case 729:
                case 730:
                    shouldCallSuper = false;
                    try {
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        boolean seqValid = true;

                        if (jsonObject.has("svd")) {
                            seqValid = jsonObject.getBoolean("svd");
                        }
                        String message = "";
                        // Any packet that fails this test goes to the else branch, including a
                        // successful reply whose client packet id differs from feedRequestId.
                        if (success && !TextUtils.isEmpty(feedRequestId) && feedRequestId.equals(packet.getClientPacketID())) {
                            UUID footerPostId = null;
                            // A scale of 1 feeds refreshSequence and any other value feeds
                            // footerSequence. The default is 2, the same value that onVisible and
                            // refreshIfNeeded send.
                            int scale = jsonObject.optInt(ApiKeys.scale, 2);
                            // A successful reply with an empty sequence adds no feeds and leaves
                            // the list unchanged; only the rc check below still runs for it.
                            if (!TextUtils.isEmpty(jsonObject.optString(ApiKeys.sequence, ""))) {
                                JSONArray newsFeedArray = jsonObject.getJSONArray(ApiKeys.newsFeedList);
                                final ArrayList<HomeFeed> newsArrayList = new ArrayList<HomeFeed>();
                                for (int i = 0; i < newsFeedArray.length(); i++) {
                                    JSONObject nffObject = newsFeedArray.getJSONObject(i);
                                    HomeFeed homeFeedDto = FeedParser.getFeedFromJson("PageFeedFragment", nffObject);
                                    // Every item gives a fallback pivot id. A parsed feed uses its
                                    // own status UUID unless it has sharers, in which case the
                                    // first sharer's UUID is used. An item that cannot be parsed
                                    // still gives its status id, so paging can continue past it.
                                    UUID fallbackUUID = null;
                                    if (homeFeedDto != null) {
                                        fallbackUUID = homeFeedDto.getStUUID();
                                        if (homeFeedDto.getWhoshared() != null && homeFeedDto.getWhoshared().size() > 0) {
                                            fallbackUUID = homeFeedDto.getWhoshared().get(0).getStUUID();
                                        }
                                        newsArrayList.add(homeFeedDto);
                                    } else {
                                        fallbackUUID = FeedParser.getStatusIdOnlyFromJson("PageFeedFragment", nffObject);
                                    }
                                    if (fallbackUUID != null) {
                                        setFallBackFeedPivot(fallbackUUID);
                                    }
                                }
                                // With npuuid the sequence is recorded together with that post id
                                // as the footer id; without it the sequence is recorded with 0L.
                                if (jsonObject.has("npuuid")) {
                                    footerPostId = UUID.fromString(jsonObject.getString("npuuid"));
                                    if (scale == 1) {
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), footerPostId);
                                    } else {
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), footerPostId);
                                    }
                                } else {
                                    if (scale == 1) {
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0L);
                                    } else {
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0L);
                                    }
                                }
                                // newsArrayList and scale are captured here and applied on the
                                // main thread, which also hides the no-news view and the footers
                                // before the list is updated.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            callOnrefreshComplete();
                                            hideAllFooter();
                                            noNewsView.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            updateUI(newsArrayList, scale);
                                        } catch (Exception ex) {
                                            ShareHelper.printStackTrace("PageFeedFragment", ex);
                                        }
                                    }
                                });

                            }
                            // rc 18 with scale 2 on a successful reply ends footer paging, even if
                            // this reply carried feeds.
                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18 && scale == 2) {
                                updateUIOnNoMoreData();
                            }
                        } else {
                            // Marks only the refresh sequence that sent this packet as failed; a
                            // reply from another request leaves it unchanged.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }
                            // rc 18 here means nothing came back. The no-news view replaces the
                            // list only when no feed has been loaded at all, and the no-more
                            // footer is shown in both cases.
                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            if(feedsByStatusId.size() == 0){
                                                noNewsView.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                            }
                                            showNoMoreFeedFooter();
                                            callOnrefreshComplete();
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            } else {
                                // Marks the footer sequence as failed only for errors other than
                                // rc 18.
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                    footerSequence.setSuccessFalse();
                                }

                                if (jsonObject.has("mg")) {
                                    message = jsonObject.getString("mg");
                                }
                                // A server message is shown as a toast only when mg is present and
                                // not empty.
                                if (message.length() > 0) {
                                    runOnUiToast(message);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            hideAllFooter();
                                            callOnrefreshComplete();
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            }
                        }

                    } catch (Exception ex) {
                        ShareHelper.printStackTrace("PageFeedFragment", ex);
                    }
                    break;
                // top page list
                case 299:
                    // A 299 packet without a success key is not handled here and goes to the base
                    // class.
                    if (!jsonObject.has(ApiKeys.success)) {
                        break;
                    }
                    shouldCallSuper = false;
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success) && celebrityListRequestId != null && celebrityListRequestId.equals(packet.getClientPacketID())) {
                            // A reply that arrives while the fragment is hidden is dropped.
                            // profileMap then stays empty, so the next onVisible sends
                            // requestTopPageList again.
                            if (isResumedAndVisible()) {
                                int pType = jsonObject.optInt("pType");
                                int subscriptionType = jsonObject.optInt("subscType");
                                // Only a list for this page type with the "other" subscription
                                // type is used, so replies for other lists that reuse the same id
                                // are skipped.
                                if (pType == this.pageType && subscriptionType == PageInfo.SUBC_TYPE_OTHER) {
                                    final ArrayList<Profile> profileArrayList = new ArrayList<>();
                                    JSONArray topPagelist = jsonObject.getJSONArray("npList");
                                    for (int i = 0; i < topPagelist.length(); i++) {
                                        JSONObject page = topPagelist.getJSONObject(i);
                                        Profile profile = Profile.getProfileDTO(page, pType);
                                        // Profiles already in profileMap are skipped, so only new
                                        // pages are sent to the header, and the first copy of a
                                        // profile is the one kept.
                                        if (!profileMap.containsKey(profile.getUserTableId())) {
                                            profileMap.put(profile.getUserTableId(), profile);
                                            profileArrayList.add(profile);
                                        }
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                hideAllFooter();
                                                callOnrefreshComplete();
                                                updateTopHeaderUI(profileArrayList);
                                            } catch (Exception ex) {
                                                ShareHelper.printStackTrace("PageFeedFragment", ex);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace("PageFeedFragment", ex);
                    }
                    break;
                // celebrity list
                case 286:
                    shouldCallSuper = false;
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success) && !TextUtils.isEmpty(celebrityListRequestId) && celebrityListRequestId.equals(packet.getClientPacketID())) {
                            // A missing clt counts as 0, and only clt 1 is turned into header
                            // items.
                            int clt = jsonObject.has("clt") ? jsonObject.getInt("clt") : 0;

                            if (clt == 1) {
                                JSONArray topCelebritylist = jsonObject.getJSONArray("celList");
                                final ArrayList<Profile> profileArrayList = new ArrayList<>();
                                for (int i = 0; i < topCelebritylist.length(); i++) {
                                    Profile profile = Profile.getProfileDTO((JSONObject) topCelebritylist.get(i), 10);
                                    // The user's own pages are left out of the celebrity row; the
                                    // rest are still de-duplicated through profileMap.
                                    if (!UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(profile.getUserTableId())) {
                                        if (!profileMap.containsKey(profile.getUserTableId())) {
                                            profileArrayList.add(profile);
                                            profileMap.put(profile.getUserTableId(), profile);
                                        }
                                    }
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        updateTopHeaderUI(profileArrayList);
                                    }
                                });
                            }
                        }

                    } catch (Exception ex) {
                        ShareHelper.printStackTrace("PageFeedFragment", ex);
                    }
                    break;
                // follow / unfollow
                case 1063:
                    try {
                        // The follow flag is toggled locally rather than read from the reply. The
                        // feed is then marked stale and reloaded at once on the main thread, and
                        // RingCelebrityMainActivity is flagged to reload as well.
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            long utId = jsonObject.getLong("utId");
                            if (profileMap.containsKey(utId)) {
                                Profile profile = profileMap.get(utId);
                                profile.setFollowerFlag(!profile.isFollowing());
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        celebrityAdapter.updateItem(profile);
                                        needsRefresh = true;
                                        refreshIfNeeded();
                                    }
                                });
                                RingCelebrityMainActivity.reloadPending = true;
                            }
                        }

                    } catch (Exception ex) {
                        ShareHelper.printStackTrace("PageFeedFragment", ex);
                    }
                    break;
                // live celebrities
                case 2063:
                    // Returns without calling the base class when the fragment has no activity,
                    // because every step below needs getActivity.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Live users are handled only for service-type pages; replies for other
                        // types pass through to the base class.
                        if (jsonObject.optBoolean(ApiKeys.success) && BasicProfile.isServiceTypePage(pageType)) {
                            // The list clear is posted before any addAll below, so the main thread
                            // applies them in that order, while seenUserIds is cleared at once on
                            // this thread.
                            if (shouldClearLiveUsers) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        liveUserList.clear();
                                    }
                                });
                                seenUserIds.clear();
                                shouldClearLiveUsers = false;
                            }
                            int rc = jsonObject.optInt("rc");
                            // rc 304 returns at once: the header and the sequence tracker stay as
                            // they are, and the base class is not called.
                            if (rc == 304) {
                                return;
                            } else {
                                ArrayList<LiveStreamingUserDTO> fetchedLiveUserList = LiveStreamingParser.parseCelebrityList(jsonObject, seenUserIds);
                                String batchNumber = jsonObject.optString("bn");
                                if (fetchedLiveUserList != null && fetchedLiveUserList.size() > 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            liveUserList.addAll(fetchedLiveUserList);
                                        }
                                    });
                                }
                                // A reply without a sequence is treated as "1/1", so it completes
                                // its batch by itself.
                                String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                                sequenceTracker.processSequence(sequence);

                                // Only a complete batch updates the header: it shows the
                                // accumulated list, or removes the live header when the list is
                                // empty. The tracker is then reset for the next batch.
                                if (sequenceTracker.checkIfAllSequenceAvailable()) {
                                    sequenceTracker.resetSequences();
                                    if (jsonObject.has("pvtid")) {
                                        String pvtId = jsonObject.optString("pvtid");
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (liveUserList.size() > 0) {
                                                feedHeader.addLiveHeaderForPageFeed(PageFeedFragment.this, liveUserList, true, timeExpired, pageType);
                                            } else {
                                                feedHeader.removeLiveHeaderFromPageFeed();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ShareHelper.errorLog("PageFeedFragment", "ACTION_GET_CELEBRITY_LIVE_AND_LIVE_SCHEDULE " + ex.toString());
                    }
                    break;
                // match list
                case 702:
                    // getBoolean here is outside any inner try, so a missing success key is caught
                    // by the outer catch and the packet still goes to the base class.
                    if (pageType == 7
                            && !TextUtils.isEmpty(matchListRequestId)
                            && matchListRequestId.equals(packet.getClientPacketID())) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            handleMatchList(jsonObject);
                        } else {
                            int rc = jsonObject.optInt("rc");
                            // A failed reply with rc 304 clears all known matches and removes the
                            // sports header.
                            if (rc == 304) {
                                matchMap.clear();
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (feedHeader != null) {
                                            feedHeader.removeSportsHeader();
                                        }
                                    }
                                });

                            }
                        }
                    }
                    break;
                // match status change
                case 717:
                    try {
                        if (pageType == 7
                                && jsonObject.getBoolean(ApiKeys.success)) {
                            // Status changes are applied only to matches already in matchMap;
                            // unknown ids are skipped, unlike in the 716 handler.
                            JSONArray jsonCstmonArr = jsonObject.getJSONArray("sttsList");
                            if (jsonCstmonArr != null && jsonCstmonArr.length() > 0) {
                                for (int i = 0; i < jsonCstmonArr.length(); i++) {
                                    JSONObject jsonCstmn = jsonCstmonArr.getJSONObject(i);
                                    // getString throws on a missing matchID, which stops
                                    // processing of the remaining entries in the list.
                                    String matchId = jsonCstmn.getString("matchID");
                                    if (!TextUtils.isEmpty(matchId) && matchMap.containsKey(matchId)) {
                                        Match match = matchMap.get(matchId);
                                        SportApiParser.parseUpdateMatchStatus(match, jsonCstmn);
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {

                                                if (feedHeader != null) {
                                                    feedHeader.updateMatch(match);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace("PageFeedFragment", ex);
                    }
                    break;
                // match update
                case 716:
                    try {
                        if (pageType == 7
                                && jsonObject.getBoolean(ApiKeys.success)) {
                            final JSONArray jsonCstmonArr = jsonObject.getJSONArray("mtUpdates");
                            for (int i = 0; i < jsonCstmonArr.length(); i++) {
                                JSONObject jsonCstmn = jsonCstmonArr.getJSONObject(i);
                                String matchId = jsonCstmn.optString("matchID");
                                // A known match is updated in place and redrawn. An unknown,
                                // non-empty id triggers requestSportsMatches, which clears every
                                // match and asks for the full list again.
                                if (!TextUtils.isEmpty(matchId) && matchMap.containsKey(matchId)) {
                                    Match match = matchMap.get(matchId);
                                    SportApiParser.parseUpdateMatch("PageFeedFragment", match, jsonCstmn);
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (feedHeader != null) {
                                                feedHeader.updateMatch(match);
                                            }
                                        }
                                    });
                                } else if (!TextUtils.isEmpty(matchId)) {
                                    requestSportsMatches();
                                }

                            }
                        }
                    } catch (Exception ex) {
                        ShareHelper.errorLog("PageFeedFragment", ex.toString());
                    }
                    break;

            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("PageFeedFragment", ex);
        }
        if (shouldCallSuper) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onTick() {
        // Sends a match update registration on each tick; getInterval below gives the tick
        // scheduler its interval.
        RequestSender.forMatchUpdateRegister("PageFeedFragment");
    }

    @Override
    public void onVisible() {
        // Reload steps, the same as in refreshIfNeeded: clear the loaded feeds, show the loading
        // view, reset the scroll pivots, then request from the minimum pivot with scale 2.
        if (needsRefresh) {
            needsRefresh = false;
            if (feedsByStatusId != null) {
                feedsByStatusId.clear();
            }
            feedAdapter.removeAllHomeFeed();
            feedAdapter.showLoadingView();
            reInitScrollPivots();
            sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
        }
        // Repeats the header request on each visit, but requestTopPageList sends nothing once
        // profileMap holds a profile.
        if (startWithHeader) {
            requestTopPageList();
        }
        // Started on each visit and stopped in onInvisible and onDestroyView.
        if (pageType == 7) {
            TickScheduler.start(this);
        }
    }

    @Override
    public String sendProperFeedRequest(FeedPivot pivot, int scrollDirection, int associatedBookId) {
        // Picks the request from the page type. A type that matches no branch, including a service
        // type other than 60, 70 or 75, leaves feedRequestId unchanged and returns the previous
        // id. The codes passed for 60, 70 and 75 are among the feed-response codes handled in
        // onReceivedMessage.
        if (pageType == 15) {
            feedRequestId = RequestSender.newsPortalFeedRequest(scrollDirection, pivot, pageSize, false);
        } else if (pageType == 10) {
            feedRequestId = RequestSender.sendCelebrityFeedRequest("PageFeedFragment", pageSize, pivot, scrollDirection, false, 0L);
        } else if (pageType == 7) {
            feedRequestId = RequestSender.forSportsFeed(scrollDirection, pivot, pageSize, 0L);
        } else if (BasicProfile.isServiceTypePage(pageType)) {
            if (pageType == 60) {
                feedRequestId = RequestSender.forServiceTypeFeed(724, scrollDirection, pivot, pageSize, 0L);
            } else if (pageType == 70) {
                feedRequestId = RequestSender.forServiceTypeFeed(729, scrollDirection, pivot, pageSize, 0L);
            } else if (pageType == 75) {
                feedRequestId = RequestSender.forServiceTypeFeed(730, scrollDirection, pivot, pageSize, 0L);
            }
        }
        return feedRequestId;
    }

    @Override
    public int getFeedPivotType() {
        // Always returns 0 for this fragment.
        return 0;
    }

    /**
     * The old matches are cleared and an empty sports header is posted to the main thread before
     * the request. The new
     * request id makes replies to earlier requests ignored.
     */
    private void requestSportsMatches() {
        // Clearing matchMap first means that any update arriving before the new list is treated as
        // unknown by the 716 and 717 handlers.
        matchMap.clear();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (feedHeader != null) {
                    feedHeader.addLiveSportsHeader(new ArrayList<Match>());
                }
            }
        });
        matchListRequestId = RequestSender.forMatchList("PageFeedFragment", Match.MatchStatus.LIVE.value);
    }

    /**
     * No request id is kept for this call, so the live-celebrity handler accepts any 2063 reply
     * without id matching; the tab index and message count come from shared LiveUtils values.
     */
    private void requestLiveCelebrities(int serviceType) {

        LiveStreamRequests.sendLiveCelebrityListRequest(LiveUtils.selectedTabIndex, null, LiveUtils.maxMessageCount, serviceType);

    }

    private void requestTopPageList() {
        // Sends nothing while profileMap holds any profile; the 299 and 286 handlers fill it, so
        // in practice the request is sent once per view unless its reply is dropped.
        if (profileMap != null && profileMap.size() == 0) {
            // Types 7, 15 and service-type pages ask for the top page list, type 10 asks for the
            // celebrity list, and any other type sends no request.
            if (pageType == 7 || pageType == 15 || BasicProfile.isServiceTypePage(pageType)) {
                celebrityListRequestId = RequestSender.forTopPageListRequest("PageFeedFragment", PageInfo.SUBC_TYPE_OTHER, null, pageOffset, pageType, null);
            } else if (pageType == 10) {
                celebrityListRequestId = RequestSender.forCelebrityList("PageFeedFragment", 1, 0, 0, 0L, pageSize, 0L, "", 0);
            }
        }
    }

    /**
     * Matches are split into new ones, which are added to matchMap and to the header in one batch
     * at the end, and known ones, which are merged into the stored object and redrawn one by one.
     */
    private void handleMatchList(JSONObject jsonObject) {
        try {
            ArrayList<Match> matches = SportApiParser.parseMatchListJson("PageFeedFragment", jsonObject);
            final ArrayList<Match> newMatches = new ArrayList<>();
            for (int i = 0; i < matches.size(); i++) {
                final Match match = matches.get(i);
                if (!matchMap.containsKey(match.getId())) {
                    matchMap.put(match.getId(), match);
                    newMatches.add(match);
                } else {
                    final Match existingMatch = matchMap.get(match.getId());
                    // The stored Match object is updated in place rather than replaced, so the
                    // header, which was given this same object, sees the new values.
                    existingMatch.updateMatch(match);
                    matchMap.put(existingMatch.getId(), existingMatch);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (feedHeader != null) {
                                feedHeader.updateMatch(existingMatch);
                            }
                        }
                    });
                }
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (newMatches.size() > 0) {
                        feedHeader.addLiveSportsHeader(newMatches);
                    }
                }
            });
        } catch (Exception ex) {
            ShareHelper.errorLog("PageFeedFragment", ex.toString());
        }
    }

    private void readArguments() {
        // Without arguments, pageType stays 0 and startWithHeader stays false, so no header is
        // built and sendProperFeedRequest matches none of its branches.
        if (getArguments() != null) {
            pageType = getArguments().getInt(PageBaseActivity.PAGE_PROFILE_TYPE_KEY);
            startWithHeader = getArguments().getBoolean(PageBaseActivity.SHOULD_SHOW_HEADER_KEY, false);
        }
    }

    private void initLists() {
        celebrityList = new ArrayList<>();
        liveUserList = new ArrayList<>();
        profileMap = new LinkedHashMap<>();
        matchMap = new LinkedHashMap<>();
        sequenceTracker = new SequenceTracker();
    }

    /**
     * Type 10 gets a header over celebrityList, a live-celebrity request and a "Celebrity
     * Highlights" start item. Type 7 gets a "Sports Highlights" start item, a header without a
     * list and a match request. Service-type pages get a header over liveUserList and a live
     * request. Type 15 gets only the adapter.
     */
    private void setupPageHeader() {
        if (pageType == 10) {
            feedHeader = FeedHeaderHolder.getBookFragmentHeader(activity, celebrityList, false);
            if (feedHeader != null) {
                feedAdapter.addFeedHeader(feedHeader);
            }
            requestLiveCelebrities(pageType);
            celebrityAdapter = new TopCelebritiesAdapter(getActivity(), this, 1);
            com.lantazo.newsfeed.celebrity.model.CelebrityItem celebrityItem = new com.lantazo.newsfeed.celebrity.model.CelebrityItem("Highlights", 290, "Celebrity Highlights", 1, pageType);
            celebrityAdapter.addStartItem(celebrityItem);
        }
        if (pageType == 15) {
            celebrityAdapter = new TopCelebritiesAdapter(getActivity(), this, 2);
        } else if (pageType == 7) {
            celebrityAdapter = new TopCelebritiesAdapter(getActivity(), this, 2);
            com.lantazo.newsfeed.celebrity.model.CelebrityItem celebrityItem = new com.lantazo.newsfeed.celebrity.model.CelebrityItem("Highlights", 290, "Sports Highlights", 2, pageType);
            celebrityAdapter.addStartItem(celebrityItem);
            feedHeader = FeedHeaderHolder.getBookFragmentHeader(activity, null, false);

            if (feedHeader != null) {
                feedAdapter.addFeedHeader(feedHeader);
            }
            requestSportsMatches();
        } else if (BasicProfile.isServiceTypePage(pageType)) {
            celebrityAdapter = new TopCelebritiesAdapter(getActivity(), this, 2);
            feedHeader = FeedHeaderHolder.getBookFragmentHeader(activity, liveUserList, false);
            if (feedHeader != null) {
                feedAdapter.addFeedHeader(feedHeader);
            }
            requestLiveCelebrities(pageType);
        }
        // Runs last, after celebrityAdapter has been created above, because the reply handlers
        // pass their profiles to that adapter.
        requestTopPageList();

    }

    /**
     * Sorts in descending weight. Collections.sort is stable, so equal weights keep their incoming
     * order; for example, weights 5, 9, 7 become 9, 7, 5.
     */
    private void sortProfilesByWeight(ArrayList<Profile> profileList) {
        Collections.sort(profileList, new Comparator<Profile>() {
            @Override
            public int compare(final Profile object1, final Profile object2) {
                if (object2.getWeight() > object1.getWeight()) {
                    return 1;
                } else if (object2.getWeight() < object1.getWeight()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Called from the follow-toggle runnable on the main thread, so the reload starts at once
     * rather than on the next onVisible.
     */
    private void refreshIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            if (feedsByStatusId != null) {
                feedsByStatusId.clear();
            }
            feedAdapter.removeAllHomeFeed();
            feedAdapter.showLoadingView();
            reInitScrollPivots();
            sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
        }
    }

    /**
     * Only the new batch is sorted before it is appended, so the order holds within each batch but
     * not across batches. The header row is then added when the adapter has items, or removed when
     * it is empty.
     */
    public void updateTopHeaderUI(ArrayList<Profile> profileList) {


        if (profileList.size() > 0) {
            sortProfilesByWeight(profileList);
            celebrityAdapter.addBreakingNews(profileList);
        }
        if (breakingNewsHeader == null) {
            breakingNewsHeader = new FeedAdapterItem(0, 2, celebrityAdapter, -2);
        }
        if (celebrityAdapter.getItemCount() > 0) {
            int position = feedAdapter.addDynamicItemWithNotifyChanged(breakingNewsHeader);
            // The insert position is passed on so the current scroll can be kept when the row
            // appears above it.
            updateScrollPositionIfPositionInUp(position);
        } else {
            feedAdapter.removeDynamicItemWithNotify(breakingNewsHeader);
        }


    }

    @Override
    public long getInterval() {
        return 35000;
    }

    /**
     * The flag reaches the live header with the next complete live batch; only service-type pages
     * send a new live request here.
     */
    @Override
    public void onTimeExpire() {
        timeExpired = true;
        if (BasicProfile.isServiceTypePage(pageType)) {
            requestLiveCelebrities(pageType);
        }
    }
}
