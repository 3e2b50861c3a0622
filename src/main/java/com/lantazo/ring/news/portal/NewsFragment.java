/*
 * Drives a news-portal feed screen from packets. It registers for actions 295, 296 and 299 when
 * its view is created and unregisters when the view is destroyed. onReceivedMessage parses each
 * reply on the thread that delivers it, then posts list and row updates with
 * activity.runOnUiThread. Action 295 carries feed pages. A successful 296 reply with pType 15 sets
 * a reload flag that onVisible consumes. A 299 reply whose packet id matches the request sent from
 * onVisible fills a breaking-news row built on a second adapter. Packets this class does not
 * handle fall through to the base class.
 */
package com.lantazo.ring.news.portal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.celebrity.TopCelebritiesAdapter;
import com.lantazo.newsfeed.celebrity.model.CelebrityItem;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class NewsFragment extends FeedFragmentBase implements com.lantazo.newsfeed.celebrity.CelebrityItem {
    /**
     * Written in the action-296 branch of onReceivedMessage and read and reset by onVisible, which
     * then clears and reloads the whole feed.
     */
    private boolean needUpdate = false;
    /**
     * The same array is passed to add and remove the listener, so both calls cover the same three
     * actions; changing it changes both.
     */
    private int[] actionIds = {295, 299, 296};
    /**
     * Reset to null for each new view in setupStartItems and created lazily in
     * updateBreakingNewsUI, so the row always wraps the current newsAdapter.
     */
    private FeedAdapterItem breakingNewsItem;
    /**
     * Client packet id of the latest page-list request sent by onVisible; a 299 reply is used only
     * when its client packet id equals this value.
     */
    private String pendingPacketId;
    /**
     * Pages already shown in the breaking-news row, keyed by page id, used to drop duplicates;
     * while it is empty, onVisible keeps requesting pages.
     */
    private Map<Long, PageInfo> pagesById;
    private TextView noNewsText;
    private TopCelebritiesAdapter newsAdapter;

    /**
     * Builds a fresh adapter for the breaking-news row with one start item, and drops any row item
     * tied to a previous adapter.
     */
    private void setupStartItems() {
        newsAdapter = new TopCelebritiesAdapter(getActivity(), this, 2);
        CelebrityItem startItem = new CelebrityItem("Recent News", 304, "Recent News", 2, 15);
        newsAdapter.addStartItem(startItem);
        breakingNewsItem = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the view exists, so packets can arrive before setup finishes;
        // onDestroyView removes the same registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        needUpdate = false;
        rootView = inflater.inflate(R.layout.news_portal_feed_fragment, null);
        noNewsText = rootView.findViewById(R.id.no_news_found_TV);
        // Recreated with each view, so a new view starts with no known pages and onVisible
        // requests them again.
        pagesById = new LinkedHashMap<>();
        initBase("NewsFragment", this
                , R.id.news_portal_feed_SwipeRefreshLayout, R.id.news_portal_feed_HomeList,
                new SimpleDownloadMediaEventListener(), true, false);
        setupStartItems();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog("NewsFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
        // stays false until the packet could be read, so unreadable packets go to the base class
        boolean handled = false;
        ArrayList<HomeFeed> feeds = new ArrayList<>();
        try {
            JSONObject json = packet.getJsonObject();
            int action = packet.getAction();
            // From here on, an exception such as a missing key leaves handled true, so the packet
            // is only logged and is not passed to the base class.
            handled = true;
            boolean success;
            switch (action) {
                case 296:
                    // getBoolean and getInt throw when the key is absent; the catch below logs it
                    // and the flag stays unchanged.
                    success = json.getBoolean(ApiKeys.SUCCESS);
                    int pageType = json.getInt("pType");
                    if (success && pageType == 15) {
                        this.needUpdate = true;
                    }
                    break;
                case 295:
                    success = json.getBoolean(ApiKeys.SUCCESS);
                    // Only used in the log line below.
                    boolean svd = json.has("svd") ? json.getBoolean("svd") : false;
                    ShareHelper.debugLog("NewsFragment", "HomeFeed NewsPortal " + success + " visible " + isVisible() + " isSaved  " + svd);
                    // Not reset inside the loop: if a feed cannot be parsed and no status id is
                    // found, the previous feed's id is passed to setFallBackFeedPivot again.
                    UUID statusId = null;
                    if (success) {
                        // Defaults to 2; value 1 sends the sequence to refreshSequence, and any
                        // other value sends it to footerSequence.
                        int scrToScr = json.optInt(ApiKeys.SCROLL_TYPE, 2);
                        // With an empty or absent sequence, nothing is parsed and no UI update is
                        // posted, but the rc check further down still runs.
                        if (!TextUtils.isEmpty(json.optString(ApiKeys.SEQUENCE, ""))) {
                            JSONArray feedArray = json.getJSONArray(ApiKeys.FEED_LIST);
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject feedJSON = feedArray.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson("NewsFragment", feedJSON);
                                ShareHelper.debugLog("NewsFragment", "HomeFeed NewsPortal hf " + hf);
                                if (hf != null) {
                                    statusId = hf.getStUUID();
                                    // For a shared feed, the pivot uses the first sharer's status
                                    // id instead of the feed's own.
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) //if share feed then show shared by time line
                                        statusId = hf.getWhoshared().get(0).getStUUID();
                                    feeds.add(hf);
                                } else {
                                    statusId = FeedParser.getStatusIdOnlyFromJson("NewsFragment", feedJSON);
                                    ShareHelper.debugLog("NewsFragment", "onRec hf = null | statusUUID " + statusId);
                                }
                                if (statusId != null) {
                                    setFallBackFeedPivot(statusId);
                                }
                            }

                            if (json.has("npuuid")) {
                                UUID npuuid = UUID.fromString(json.getString("npuuid"));
                                if (scrToScr == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.SEQUENCE), npuuid);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.SEQUENCE), npuuid);
                                }
                            } else {
                                ShareHelper.errorLog("NewsFragment", "missing npuuid at action " + action);
                                if (scrToScr == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.SEQUENCE), 0L);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.SEQUENCE), 0L);
                                }
                            }

                            ShareHelper.debugLog("NewsFragment", "Data call next");
                            final int finalScrToScr = scrToScr;
                            // feeds is filled before this Runnable is posted and is not changed
                            // afterwards, so the UI thread reads a complete list.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog("NewsFragment", "HomeFeed " + feeds.size());
                                        noNewsText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        updateUI(feeds, finalScrToScr);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace("NewsFragment", e);
                                    }
                                }
                            });
                        }

                        // rc equal to 18 with scroll type 2 also ends paging even on a successful
                        // reply, including one whose feeds were just posted.
                        if (json.has("rc") && json.getInt("rc") == 18 && scrToScr == 2) {
                            updateUIOnNoMoreData();
                        }
                    } else {
                        // The refresh sequence is marked failed only when this packet is its own
                        // pending request.
                        if (packet.getClientPacketID().equals(refreshSequence.getPacketId()))
                            refreshSequence.setSuccessFalse();
                        // On rc 18 the empty-state text is shown only when no feed is cached: with
                        // feedsByStatusId.size() == 0 the text becomes visible and the list is
                        // hidden; otherwise only the no-more footer appears.
                        if (json.has("rc") && json.getInt("rc") == 18) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (feedsByStatusId.size() == 0) {
                                            noNewsText.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                        showNoMoreFeedFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e2) {
                                    }
                                }
                            });
                        } else {
                            // Only this non-18 failure branch marks the footer sequence failed.
                            if (packet.getClientPacketID().equals(footerSequence.getPacketId()))
                                footerSequence.setSuccessFalse();
                            String msg = "";
                            // A non-empty "mg" value from the failed reply is shown as a toast.
                            if (json.has("mg")) {
                                msg = json.getString("mg");
                            }
                            if (msg.length() > 0) {
                                runOnUiToast(msg);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideAllFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e2) {
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 299:
                    // Without a success key the packet is not treated as a page-list reply and
                    // goes to the base class.
                    if (!json.has(ApiKeys.SUCCESS)) {
                        handled = false;
                        break;
                    }
                    success = json.getBoolean(ApiKeys.SUCCESS);
                    // optInt gives 0 for absent keys, so a reply without pType or subscType fails
                    // the check below.
                    pageType = json.optInt("pType");
                    int subsType = json.optInt("subscType");
                    // Replies from older requests, or those arriving while the screen is not
                    // resumed and visible, are dropped; handled stays true, so the base class does
                    // not see them either.
                    if (success && pageType == 15
                            && subsType == PageInfo.SUBC_NOT_SUBSCRIBED
                            && pendingPacketId != null
                            && pendingPacketId.equals(packet.getClientPacketID())
                            && isResumedAndVisible()) {
                        final ArrayList<Profile> list = new ArrayList<>();
                        JSONArray pagesArray = json.getJSONArray("npList");
                        for (int i = 0; i < pagesArray.length(); i++) {
                            JSONObject object = pagesArray.getJSONObject(i);
                            PageInfo pageInfo = PageInfo.getPageDTO(object
                                    , pageType);
                            // Only pages not seen before reach list, so list can be empty while
                            // updateBreakingNewsUI is still called.
                            if (!pagesById.containsKey(pageInfo.getPageId())) {
                                pagesById.put(pageInfo.getPageId(), pageInfo);
                                list.add(Profile.getProfileDTO(object, pageType));
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideAllFooter();
                                    callOnrefreshComplete();
                                    ShareHelper.debugLog("NewsFragment", "HomeFeed " + feeds.size());
                                    updateBreakingNewsUI(list);
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace("NewsFragment", e);
                                }
                            }
                        });

                    }
                    break;
                default: {
                    // Any other action registered through the base class is passed on below.
                    handled = false;
                }
                break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("NewsFragment", e);
        }

        if (!handled)
            super.onReceivedMessage(packet);
    }

    /**
     * Consumes the reload flag set by action 296. It clears cached feeds and adapter rows, shows
     * the loading view, resets pivots and requests from the minimum pivot with scroll type 2.
     * While no breaking-news page is stored, it also asks for them: only the reply to that request
     * (checked in onReceivedMessage, action 299) fills the breaking news row.
     */
    @Override
    public void onVisible() {
        ShareHelper.debugLog("NewsFragment", "needUpdate " + needUpdate);
        // Each call while no page is stored sends a new request and overwrites pendingPacketId, so
        // a reply to an earlier request is ignored.
        if (pagesById.isEmpty())
            pendingPacketId = RequestSender.forTopPageListRequest("NewsFragment", PageInfo.SUBC_NOT_SUBSCRIBED, null, 0, 15, null);
        if (needUpdate) {
            // Cleared first, so a second onVisible does not repeat the reload unless another 296
            // reply sets the flag.
            needUpdate = false;
            if (feedsByStatusId != null)
                feedsByStatusId.clear();
            feedAdapter.removeAllHomeFeed();
            feedAdapter.showLoadingView();
            reInitScrollPivots();
            sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
        }
    }

    /**
     * position is ignored; each request asks for 10 items with the given scroll type and pivot.
     */
    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int scrTyp, int position) {
        return RequestSender.newsPortalFeedRequest(scrTyp, feedPivot, 10, false);
    }

    /**
     * The row's visibility follows newsAdapter.getItemCount(), not the size of list.
     * breakingNewsItem is created once per view and reused, so later add and remove calls refer to
     * the same row object.
     */
    public void updateBreakingNewsUI(ArrayList<Profile> list) {
        ShareHelper.debugLog("NewsFragment", "Breaking News size " + list.size());
        // The list is added before the count check, so an empty list keeps the row when the
        // adapter already holds items.
        newsAdapter.addBreakingNews(list);
        if (breakingNewsItem == null) {
            breakingNewsItem = new FeedAdapterItem(0, 2, newsAdapter, -2);
        }
        if (newsAdapter.getItemCount() > 0) {
            ShareHelper.debugLog("NewsFragment", "updateTrendingFeedUI mMediaTrendingAdpater.getItemCount()");
            // The returned position lets the scroll position be kept when the row is inserted
            // above the visible items.
            int pos = feedAdapter.addDynamicItemWithNotifyChanged(breakingNewsItem);
            updateScrollPositionIfPositionInUp(pos);
        } else {
            // When the adapter has no items, the row is removed; removing one that was never added
            // depends on the adapter's handling.
            feedAdapter.removeDynamicItemWithNotify(breakingNewsItem);
        }
    }

    @Override
    public int getFeedPivotType() {
        // Overrides the base class's pivot type with 0; the meaning of the value is set in the
        // base class.
        return 0;
    }
}
