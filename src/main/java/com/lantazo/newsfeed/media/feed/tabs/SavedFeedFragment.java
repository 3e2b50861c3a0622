/*
 * Shows the saved feed tab for page type 35, requesting pages of ten items through
 * RequestSender.savedFeedRequest. Between onCreateView and onDestroyView it listens for action
 * 309. A 309 reply is parsed into HomeFeed items, and each item's saved time becomes the fallback
 * pivot. The refresh or footer sequence whose packet ID matches the reply is advanced, and the
 * list is updated on the UI thread. Failed replies with rc 18 show either the empty-state text or
 * the end-of-feed footer. The handler also treats action 300: with optn 2 it removes the first
 * listed status from the UI, and otherwise it marks a reload when hosted in RingMediaFeedActivity.
 * No request goes out before the first onVisible, because sendProperFeedRequest returns null until
 * initialized is set.
 */
package com.lantazo.newsfeed.media.feed.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media.feed.RingMediaFeedActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedFeedFragment extends FeedFragmentBase {

    private int[] actions = new int[]{309};
    /**
     * Set by a successful 300 reply whose optn is not 2, and consumed by onVisible once
     * initialized is true.
     */
    private boolean needsUpdate = false;
    private int pageSize = 10;
    private TextView noSavedFeedText;
    /**
     * Gates every request. Until the first onVisible sets it, sendProperFeedRequest sends nothing
     * and returns null.
     */
    private boolean initialized = false;

    public SavedFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog("PADDING", "AISE ONCreateView");
        activity = getActivity();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        // Only needsUpdate is reset when the view is recreated. initialized keeps its value, so a
        // recreated view gets no initial request from onVisible.
        needsUpdate = false;
        rootView = inflater.inflate(R.layout.feed_list_view, null);
        noSavedFeedText = (TextView) rootView.findViewById(R.id.no_saved_feed_TV);

        initBase("RingMediaSavedFragment", this, R.id.feedListViewSwipeRefreshLayout,
                R.id.feedListViewRecycler, new SimpleDownloadMediaEventListener(), true, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(final Packet pak) {
        // packets with a higher check byte, unknown actions and failures before dispatch go to the base handler
        boolean passToBase = true;
        try {
            if (pak.getCheckByte() <= 1) {
                JSONObject jsonObject = pak.getJsonObject();
                final ArrayList<HomeFeed> myUpdatedFeeds = new ArrayList<>();
                // Holds the saved time of the last item in the array, which is passed to sequence
                // processing. For saved times 500 then 400, 400 is passed. For an empty array it
                // stays 0.
                final long[] fallBackPivot = {0};
                final int action = pak.getAction();

                ShareHelper.errorLog("RingMediaSavedFragment", " onReceivedMessage action: " + action + "  jsonObject.toString(): " + jsonObject.toString());

                switch (action) {

                    case 309:
                        // Cleared before any parsing, so an exception inside a 309 or 300 reply is
                        // only logged and never forwarded to the base handler.
                        passToBase = false;
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        // A successful reply with another wOnrT falls through. The failure check
                        // below is then false too, so the packet is consumed with no effect.
                        if (success && jsonObject.getInt("wOnrT") == 35) {
                            // A missing scale counts as 2, and the same value is passed to
                            // updateUI.
                            int scale = jsonObject.optInt(ApiKeys.scale, 2);
                            JSONArray newsfeedArray = jsonObject.getJSONArray(ApiKeys.newsFeedList);
                            for (int i = 0; i < newsfeedArray.length(); i++) {
                                JSONObject obj = newsfeedArray.getJSONObject(i);
                                HomeFeed feed = FeedParser.getFeedFromJson("RingMediaSavedFragment", obj);
                                ShareHelper.errorLog("RingMediaSavedFragment", "HomeFeed _id: " + (feed != null ? feed.getStatusId() : null));
                                long savedTime;
                                if (feed != null) {
                                    ShareHelper.errorLog("RingMediaSavedFragment", "action = " + pak.getAction() + " ====" + pak.getJsonObject().toString());
                                    savedTime = feed.getSavedTime();
                                    // A shared feed takes the saved time of its first whoshared
                                    // entry instead of its own.
                                    if (feed.getWhoshared() != null && feed.getWhoshared().size() > 0) {
                                        savedTime = feed.getWhoshared().get(0).getSavedTime();
                                    }
                                    myUpdatedFeeds.add(feed);
                                } else {
                                    savedTime = FeedParser.getSavedTimeOnlyFromJson("RingMediaSavedFragment", obj);
                                    ShareHelper.debugLog("RingMediaSavedFragment", "onRec hf = null | savedTime " + savedTime);
                                }
                                fallBackPivot[0] = savedTime;
                                setFallBackFeedPivot(fallBackPivot[0]);
                            }

                            // Only the sequence whose packet ID matches the reply is processed. If
                            // neither matches, the list is still updated.
                            if (pak.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.processSequenceWithPacketId(pak.getClientPacketID(),
                                        jsonObject.getString(ApiKeys.sequence), fallBackPivot[0]);
                            } else if (pak.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.processSequenceWithPacketId(pak.getClientPacketID(),
                                        jsonObject.getString(ApiKeys.sequence), fallBackPivot[0]);
                            }

                            final int sequenceType = scale;
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog("RingMediaSavedFragment", "HomeFeed " + myUpdatedFeeds.size());
                                        // A reply with items hides the empty-state text that an
                                        // earlier rc 18 failure may have shown.
                                        noSavedFeedText.setVisibility(View.GONE);
                                        updateUI(myUpdatedFeeds, sequenceType, 1);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace("RingMediaSavedFragment", e);
                                    }
                                }
                            });
                            return;
                        }
                        // Failed replies are handled only when wOnrT is 35. A missing wOnrT throws
                        // and is caught.
                        if (!success && jsonObject.getInt("wOnrT") == 35) {

                            if (pak.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }

                            // The empty-state text appears only when feedsByStatusId exists and is
                            // empty. A null map falls to the footer branch, as does one holding
                            // any item.
                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {//no more saved feed
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            if (feedsByStatusId != null && feedsByStatusId.size() == 0) {
                                                noSavedFeedText.setVisibility(View.VISIBLE);
                                                hideAllFooter();
                                            } else {
                                                showNoMoreFeedFooter();
                                            }
                                            callOnrefreshComplete();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } else {
                                // The footer sequence is marked failed only on failures other than
                                // rc 18.
                                if (pak.getClientPacketID().equals(footerSequence.getPacketId())) {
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
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                        return;
                    case 300:
                        passToBase = false;
                        boolean flag = jsonObject.getBoolean(ApiKeys.success);
                        if (flag) {
                            // Any optn other than 2 sets needsUpdate only while hosted in
                            // RingMediaFeedActivity. In any other host the packet is consumed with
                            // no effect.
                            if (jsonObject.getInt("optn") != 2) {
                                if(!(activity instanceof RingMediaFeedActivity)){
                                    return;
                                }
                                needsUpdate = true;
                            } else {
                                String statusId = null;
                                // getJSONArray throws when feedIds is missing. An empty array
                                // leaves statusId null, and that null is still passed to
                                // deleteUIStatus.
                                JSONArray jsonArray = jsonObject.getJSONArray("feedIds");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    statusId = jsonArray.getString(0);
                                    ShareHelper.errorLog("RingMediaSavedFragment", "id of status: " + statusId);
                                }
                                final String statusIdCopy = statusId;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteUIStatus(statusIdCopy);
                                    }
                                });
                            }
                        }
                        return;
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("RingMediaSavedFragment", e);
        }

        // Still true when the check byte is above 1, when the action is neither 309 nor 300, or
        // when an exception is thrown before the switch sets it.
        if (passToBase) {
            super.onReceivedMessage(pak);
        }
    }

    @Override
    public void onVisible() {
        ShareHelper.debugLog("RingMediaSavedFragment", "needUpdate " + needsUpdate);
        // The flag is set before the call, so the overridden sendProperFeedRequest sees it and
        // actually sends the first scale 2 request.
        if (!initialized) {
            initialized = true;
            sendProperFeedRequest(2);
        } else {
            // After the first load, a reload runs only when needsUpdate is set. It follows the
            // same reset order as RingFeedFragment.onVisible.
            if (needsUpdate) {
                needsUpdate = false;
                if (feedsByStatusId != null)
                    feedsByStatusId.clear();
                feedAdapter.removeAllHomeFeed();
                feedAdapter.showLoadingView();
                reInitScrollPivots();
                sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
            }
        }

    }

    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int scale, int type) {
        // The type argument is ignored, and page type 35 is hard-coded to match pageType in
        // RingMediaFeedActivity.
        if (initialized)
            return RequestSender.savedFeedRequest(scale, feedPivot, pageSize, 35);
        else
            return null;
    }

    @Override
    public int getFeedPivotType() {
        return 1;
    }

}
