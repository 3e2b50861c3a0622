/*
 * Shows a feed of business page posts, with a horizontal strip of breaking pages above it, built
 * entirely from server packets. onCreateView registers for three action codes with
 * PacketQueueProcessor, creates the page map and sends the breaking-pages request.
 * onReceivedMessage then fills pagesById from action 303 and the feed list from action 306, and
 * posts every view change to the UI thread. Action 296 only marks the feed stale; onVisible later
 * clears the feed and the page map and requests both again. The listener added in onCreateView is
 * removed with the same array in onDestroyView.
 */
package com.lantazo.ring.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.TrendingMediaAdapter;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.news.portal.NewsPortalItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppConstants;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesFeedFragment extends FeedFragmentBase {

    /**
     * Set when a follow/unfollow result succeeds with pType 25; onVisible reads it and resets it,
     * so each such change causes one reload.
     */
    private boolean needUpdate = false;
    /**
     * Action codes handled by onReceivedMessage; this same array instance is passed to both
     * addActionReceiveListener and removeActionReceiveListener.
     */
    private final int[] feedActions = new int[]{
            306, 303, 296
    };

    private TrendingMediaAdapter breakingNewsAdapter;
    private FeedAdapterItem breakingNewsHolder;
    /**
     * Breaking pages keyed by page id in arrival order; a repeated id replaces the item but keeps
     * its first position, e.g. ids 5, 9, 5 give order 5, 9 with the second 5's data. It is null
     * until onCreateView, so requestBreakingNews does nothing before then.
     */
    private Map<Long, NewsPortalItem> pagesById;

    private TextView noNewsText;

    public PagesFeedFragment() {
        super();
    }

    /**
     * Runs from onCreateView right after pagesById is created empty, so the breaking request is
     * sent here; resetting the holder makes updateBreakingNewsUI build a new one for this view.
     */
    private void initFeed() {
        breakingNewsAdapter = new TrendingMediaAdapter(activity, 1, new UserRoleDto());
        breakingNewsHolder = null;
        requestBreakingNews();
    }

    /**
     * Copies only the keys that are present, so a missing key leaves that setter uncalled; a JSON
     * error is logged and the partly filled item is still returned.
     */
    private NewsPortalItem parsePage(JSONObject jsonObject){
        NewsPortalItem dto = new NewsPortalItem();
        try {
            if (jsonObject.has(AppConstants.PROFILE_IMAGE))
                dto.setPageProfileImage(jsonObject.getString(AppConstants.PROFILE_IMAGE));

            if (jsonObject.has(AppConstants.NS_ID))
                dto.setPageId(jsonObject.getLong(AppConstants.NS_ID));

            if (jsonObject.has("nSDctn"))
                dto.setPageShortDsCrtn(jsonObject.getString("nSDctn"));

            if (jsonObject.has("pttl"))
                dto.setPageName(jsonObject.getString("pttl"));

            // Runs after the pttl check, so when both title keys are present nTtl is the name
            // kept.
            if (jsonObject.has("nTtl"))
                dto.setPageName(jsonObject.getString("nTtl"));

            // optLong gives 0 when utId is absent.
            dto.setPageOwnerId(jsonObject.optLong("utId"));

            dto.setNews(false);

        } catch (Exception e) {
            ShareHelper.errorLog("PagesFragment", e.toString());
        }



        return dto;
    }

    /**
     * Sends only when the map exists and is empty, i.e. right after onCreateView or after
     * onVisible clears it, and not while pages are already held.
     */
    private void requestBreakingNews() {
        if (pagesById != null && pagesById.size() == 0) {
            RequestSender.sendBusinessPageBreakingFeedRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the removal in onDestroyView; without that removal the fragment would keep
        // receiving packets after its view is destroyed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(feedActions, this);
        needUpdate = false;
        rootView = inflater.inflate(R.layout.pages_feed_fragment, null);
        noNewsText = rootView.findViewById(R.id.no_news_found_TV);
        // Synchronized because it is filled in onReceivedMessage and read inside runnables posted
        // to the UI thread.
        pagesById = Collections.synchronizedMap(new LinkedHashMap<Long, NewsPortalItem>());


        initBase("PagesFragment", this, R.id.bookSwipeRefreshLayout, R.id.bookHomeList,
                new SimpleDownloadMediaEventListener(), false, false);

        // Must come after pagesById is assigned, since requestBreakingNews skips the request while
        // the map is null.
        initFeed();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(feedActions, this);
        super.onDestroyView();
    }

    /**
     * Handles the three registered actions itself; any JSON error is logged and the packet
     * dropped, and only unlisted actions reach FeedFragmentBase.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog("PagesFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
        boolean callSuper = false;
        final ArrayList<HomeFeed> feedList = new ArrayList<>();
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {

                // follow/unfollow result: reload the feed on next show
                case 296:
                    boolean success = jsonObject.getBoolean(AppConstants.SUCCESS);
                    int type = jsonObject.getInt("pType");

                    // Only a successful result of pType 25 marks the feed for reload; other types
                    // are ignored.
                    if (success && type == 25) {
                        needUpdate = true;
                    }
                    break;
                // breaking feed pages
                case 303:
                    if (jsonObject.getBoolean(AppConstants.SUCCESS)) {
                        JSONArray breakingFeddsJAry = jsonObject.getJSONArray("brNPFeeds");
                        for (int i = 0; i < breakingFeddsJAry.length(); i++) {
                            NewsPortalItem item = parsePage(breakingFeddsJAry.getJSONObject(i));
                            // Keyed by page id, so a page sent twice in one or several packets is
                            // stored once.
                            pagesById.put(item.getPageId(), item);
                        }

                        // The whole map is handed to the UI thread, where updateBreakingNewsUI
                        // copies its values.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideAllFooter();
                                    callOnrefreshComplete();
                                    ShareHelper.debugLog("PagesFragment", "HomeFeed " + feedList.size());
                                    updateBreakingNewsUI(pagesById);
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace("PagesFragment", e);
                                }
                            }
                        });
                    }
                    break;
                // page feeds
                case 306:
                    success = jsonObject.getBoolean(AppConstants.SUCCESS);
                    boolean isSaved = false;
                    if (jsonObject.has("svd"))
                        isSaved = jsonObject.getBoolean("svd");
                    ShareHelper.debugLog("PagesFragment", "HomeFeed NewsPortal " + success + " visible " + isVisible() + " isSaved  " + isSaved);
                    if (success && isVisible()) {
                        // Defaults to 2 when absent, which sends the response to the footer
                        // sequence below.
                        int scale = jsonObject.optInt(AppConstants.SCALE, 2);
                        JSONArray jarray = jsonObject.getJSONArray(AppConstants.NEWS_FEED_LIST);
                        HomeFeed hf;
                        UUID statusUUID = null;
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobjFeed = jarray.getJSONObject(i);
                            hf = FeedParser.getFeedFromJson("PagesFragment", jobjFeed);
                            ShareHelper.debugLog("PagesFragment", "HomeFeed NewsPortal hf " + hf);
                            if (hf != null) {
                                // For a shared post the first sharer's status id replaces the
                                // post's own, so the fallback pivot follows the share entry.
                                statusUUID = hf.getStUUID();
                                if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                    statusUUID = hf.getWhoshared().get(0).getStUUID();
                                }
                                feedList.add(hf);
                            } else {
                                // An entry that fails to parse still yields its status id, so it
                                // can still move the fallback pivot.
                                statusUUID = FeedParser.getStatusIdOnlyFromJson("PagesFragment", jobjFeed);
                                ShareHelper.debugLog("PagesFragment", "onRec hf = null | statusUUID " + statusUUID);
                            }
                            if (statusUUID != null)
                                setFallBackFeedPivot(statusUUID);
                        }
                        // scale 1 answers a refresh request, anything else a footer request
                        if (jsonObject.has("npuuid")) {
                            // A malformed npuuid makes UUID.fromString throw, skipping both the
                            // sequence update and the UI post; the outer catch logs it.
                            final UUID nfUUID = UUID.fromString(jsonObject.getString("npuuid"));
                            if (scale == 1) {
                                refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(AppConstants.Sequence), nfUUID);
                            } else {
                                footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(AppConstants.Sequence), nfUUID);
                            }
                        } else {
                            ShareHelper.errorLog("PagesFragment", "missing npuuid at action " + packet.getAction());
                            // Without npuuid the matching sequence is still advanced, with 0L in
                            // place of the UUID.
                            if (scale == 1) {
                                refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(AppConstants.Sequence), 0L);
                            } else {
                                footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(AppConstants.Sequence), 0L);
                            }
                        }
                        ShareHelper.debugLog("PagesFragment", "Data call next");
                        // Hides the empty-state text and shows the list before the parsed batch
                        // and its scale go to updateUI.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callOnrefreshComplete();
                                    hideAllFooter();
                                    ShareHelper.debugLog("PagesFragment", "HomeFeed " + feedList.size());
                                    noNewsText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    updateUI(feedList, scale);
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace("PagesFragment", e);
                                }
                            }
                        });
                    } else {
                        // Also reached for a successful response while the fragment is hidden;
                        // either way, a matching refresh request is marked unsuccessful.
                        if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                            refreshSequence.setSuccessFalse();
                        }
                        if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {// END of the Feeds
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The empty-state text replaces the list only when no feed
                                        // item is loaded at all; otherwise just the end-of-feed
                                        // footer shows.
                                        if (feedsByStatusId.size() == 0) {
                                            noNewsText.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                        showNoMoreFeedFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } else {
                            // Other failures mark a matching footer request unsuccessful and toast
                            // the server's mg text when it is non-empty.
                            if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.setSuccessFalse();
                            }
                            String message = "";
                            if (jsonObject.has("mg")) {
                                message = jsonObject.getString("mg");
                            }
                            if (message.length() > 0) {
                                runOnUiToast(message);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideAllFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }
                    break;
                default:
                    callSuper = true;
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("PagesFragment", e);
        }
        // Outside the try, so exceptions thrown by the base handler are not caught here.
        if (callSuper) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onVisible() {
        ShareHelper.debugLog("PagesFragment", "needUpdate " + needUpdate);
        if (needUpdate) {
            // Cleared first so a later onVisible does not reload again for the same change.
            needUpdate = false;
            if (feedsByStatusId != null) {
                feedsByStatusId.clear();
            }
            feedAdapter.removeAllHomeFeed();
            // Emptying the map is what lets requestBreakingNews at the end send a new request.
            if (pagesById != null) pagesById.clear();
            feedAdapter.showLoadingView();
            reInitScrollPivots();
            // Restarts paging from the minimum pivot with scale 2.
            sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
            requestBreakingNews();
        }
    }

    @Override
    public String sendProperFeedRequest(FeedPivot scrollPivot, int scale, int filter) {
        return RequestSender.getBusinessFeed(scale, scrollPivot, 10, false);
    }

    /**
     * Copies the map values in insertion order; an empty map leaves the adapter's earlier data
     * untouched, so the strip is removed only when the adapter itself holds no items.
     */
    public void updateBreakingNewsUI(Map<Long,NewsPortalItem> list) {
        ArrayList<NewsPortalItem> breakingNewList = new ArrayList<>(list.values());
        ShareHelper.debugLog("PagesFragment", "Breaking News size " + breakingNewList.size());
        if (breakingNewList.size() > 0) {
            breakingNewsAdapter.setDataToNotify(breakingNewList);
        }
        if (breakingNewsHolder == null) {
            // Created once per view and reused, so the add and remove calls always target the same
            // dynamic item.
            breakingNewsHolder = new FeedAdapterItem(0, 3, breakingNewsAdapter,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
        }

        if (breakingNewsAdapter.getItemCount() > 0) {
            ShareHelper.debugLog("PagesFragment", "updateTrendingFeedUI mMediaTrendingAdpater.getItemCount()");
            updateScrollPositionIfPositionInUp(feedAdapter.addDynamicItemWithNotifyChanged(breakingNewsHolder));
        } else {
            feedAdapter.removeDynamicItemWithNotify(breakingNewsHolder);
        }
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }
}
