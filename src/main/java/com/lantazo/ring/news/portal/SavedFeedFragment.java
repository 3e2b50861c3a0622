/*
 * Shows the saved feeds of one owner, whose id arrives as a fragment argument, and reacts to
 * server packets about them. Between onCreateView and onDestroyView it listens to the packet queue
 * for action 309. In onReceivedMessage it handles 309 page replies and 300 replies, and passes
 * every other packet to the base fragment. Nothing is requested until the first onVisible sets
 * initialLoadDone. Until then sendProperFeedRequest returns null. Later pages ask for 10 feeds
 * each. A 300 reply that is not a delete sets needUpdate, and the next onVisible then clears the
 * list and reloads it from the lowest pivot.
 */
package com.lantazo.ring.news.portal;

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
import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedFeedFragment extends FeedFragmentBase {

    private static final String TAG = "SavedFragment";

    /**
     * Set by a successful 300 reply whose option is not 2, and only while the host is a
     * PageBaseActivity. The next onVisible consumes it and reloads the list.
     */
    private boolean needUpdate = false;
    /**
     * The same array is used to register the listener and to remove it, so both calls cover the
     * same actions.
     */
    private int[] actionTypes = {309};
    /**
     * Stays 0 when the fragment has no arguments. Replies whose "wOnrT" value differs from it are
     * ignored.
     */
    private int ownerId;
    private TextView noSavedFeedView;
    /**
     * Gates sendProperFeedRequest. It is set before the first request, so the override already
     * builds a real request during that call.
     */
    private boolean initialLoadDone = false;

    public SavedFeedFragment() {
    }

    private void readArguments() {
        if (getArguments() != null) {
            ownerId = getArguments().getInt(PageBaseActivity.PAGE_PROFILE_TYPE_KEY);
        }
    }

    public static SavedFeedFragment newInstance(int ownerId) {
        SavedFeedFragment fragment = new SavedFeedFragment();
        Bundle args = new Bundle();
        args.putInt(PageBaseActivity.PAGE_PROFILE_TYPE_KEY, ownerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog("PADDING", "AISE ONCreateView");

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        readArguments();
        needUpdate = false;
        // Inflated without a parent, so the layout root gets no layout params from a container
        // here.
        rootView = inflater.inflate(R.layout.feed_list_view, null);
        noSavedFeedView = rootView.findViewById(R.id.no_saved_feed_TV);
        initBase("SavedFragment", this, R.id.feedListViewSwipeRefreshLayout, R.id.feedListViewRecycler, new SimpleDownloadMediaEventListener(), true, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Packets this fragment does not handle are passed on to the base fragment
        boolean toAddToQueue = false;
        try {
            // Only packets with a check byte of at most 1 are examined here. All others go to the
            // base fragment.
            if (packet.getCheckByte() <= 1) {
                JSONObject json = packet.getJsonObject();
                final ArrayList<HomeFeed> homeFeedList = new ArrayList<>();

                switch (packet.getAction()) {
                    case 309: {
                        try {
                            boolean success = json.getBoolean(ApiKeys.KEY_LL_SUCCESS);
                            if (success) {
                                if (json.getInt("wOnrT") == ownerId) {
                                    // Falls back to a scale of 2 when the reply has none.
                                    final int scaleValue = json.optInt(ApiKeys.KEY_SCALE, 2);
                                    JSONArray jsonArr = json.getJSONArray(ApiKeys.SCROLL);
                                    // After the loop this holds the saved time of the last entry
                                    // in the array, or 0 if the array is empty.
                                    long maxScroll = 0;
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject jObj = jsonArr.getJSONObject(i);
                                        HomeFeed hf = FeedParser.getFeedFromJson(TAG, jObj);
                                        if (hf != null) {
                                            ShareHelper.errorLog(TAG, "action = " + packet.getAction() +
                                                    " ====" + packet.getJsonObject().toString());
                                            // For a shared feed, the first sharer's saved time
                                            // replaces the feed's own saved time.
                                            maxScroll = hf.getSavedTime();
                                            if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                                maxScroll = hf.getWhoshared().get(0).getSavedTime();
                                            }
                                            homeFeedList.add(hf);
                                        } else {
                                            // An entry that does not parse into a feed still moves
                                            // the pivot forward, using only its saved time.
                                            maxScroll = FeedParser.getSavedTimeOnlyFromJson(TAG, jObj);
                                            ShareHelper.debugLog(TAG, "onRec hf = null | savedTime " + maxScroll);
                                        }
                                        // Called after every entry with the running value.
                                        // Example: saved times 500, 400 and 300 set the fallback
                                        // pivot to 500, then 400, then 300. An empty array never
                                        // calls it.
                                        setFallBackFeedPivot(maxScroll);
                                    }

                                    // The reply is matched to the refresh or the footer sequence
                                    // by its client packet id. If it matches neither, no sequence
                                    // is advanced, but the UI is still updated below.
                                    if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.KEY_MIN_PT), maxScroll);
                                    } else if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.KEY_MIN_PT), maxScroll);
                                    }

                                    // homeFeedList and scaleValue are captured as finals, so the
                                    // runnable sees this page's data once it runs on the UI
                                    // thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                callOnrefreshComplete();
                                                hideAllFooter();
                                                ShareHelper.debugLog(TAG, "HomeFeed " + homeFeedList.size());
                                                noSavedFeedView.setVisibility(View.GONE);
                                                // Even an empty page hides the empty-state view,
                                                // because this runs whenever the reply succeeded for
                                                // this owner.
                                                updateUI(homeFeedList, scaleValue, 1);

                                            } catch (Exception e) {
                                                ShareHelper.printStackTrace(TAG, e);
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (json.getInt("wOnrT") == ownerId) {
                                    if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                        // The refresh sequence is marked failed for any failure
                                        // code. The footer sequence is marked failed only for
                                        // codes other than 18.
                                        refreshSequence.setSuccessFalse();
                                    }
                                    // For code 18, an empty, non-null feed map shows the
                                    // empty-state view. A non-empty map shows the no-more-feeds
                                    // footer, and so does a null map.
                                    if (json.has("rc") && json.getInt("rc") == 18) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (feedsByStatusId != null && feedsByStatusId.size() == 0) {
                                                        noSavedFeedView.setVisibility(View.VISIBLE);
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
                                        if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                            footerSequence.setSuccessFalse();
                                        }
                                        // A toast appears only when the reply carries a non-empty
                                        // "mg" string.
                                        String msg = "";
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
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                        }
                        break;
                    }
                    case 300: {
                        try {
                            boolean success = json.getBoolean(ApiKeys.KEY_LL_SUCCESS);
                            String statusId = null;
                            if (success) {
                                // Option 2 removes a status from the list, using only the first id
                                // in "feedIds". If the array is empty, null is passed to
                                // deleteUIStatus.
                                if (json.getInt("optn") == 2) {
                                    JSONArray feedIds = json.getJSONArray("feedIds");
                                    if (feedIds != null && feedIds.length() > 0) {
                                        statusId = feedIds.getString(0);
                                        ShareHelper.errorLog(TAG, "id of status: " + statusId);
                                    }
                                    final String deletedStatusId = statusId;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteUIStatus(deletedStatusId);
                                        }
                                    });
                                } else if (activity instanceof PageBaseActivity) {
                                    // Other successful options do not touch the list now. They
                                    // only schedule a full reload for the next onVisible.
                                    needUpdate = true;
                                }
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                        }
                        break;
                    }
                    default: {
                        // Actions other than 309 and 300 are left to the base fragment.
                        toAddToQueue = true;
                        break;
                    }
                }
            } else {
                toAddToQueue = true;
            }

        } catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
            // Any failure while reading the packet, including a missing JSON field at this level,
            // hands the packet to the base fragment as well.
            toAddToQueue = true;
        }
        if (toAddToQueue) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onVisible() {
        ShareHelper.debugLog(TAG, "needUpdate " + needUpdate);
        // The first visit only starts loading. A reload happens only on later visits, and only
        // after needUpdate was set.
        if (!initialLoadDone) {
            initialLoadDone = true;
            sendProperFeedRequest(2);
        } else if (needUpdate) {
            needUpdate = false;
            // The reload clears the feed map and the adapter, shows the loading view and resets
            // the scroll pivots before requesting from the minimum pivot. Without the reset, the
            // old pivots would carry over into the fresh load.
            if (feedsByStatusId != null) {
                feedsByStatusId.clear();
            }
            feedAdapter.removeAllHomeFeed();
            feedAdapter.showLoadingView();
            reInitScrollPivots();
            sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
        }
    }

    @Override
    public String sendProperFeedRequest(FeedPivot pivot, int requestType, int nature) {
        // Returns null without calling RequestSender until the first onVisible. Afterwards each
        // call asks for 10 saved feeds of this owner from the given pivot.
        if (initialLoadDone) {
            return RequestSender.savedFeedRequest(requestType, pivot, 10, ownerId);
        } else {
            return null;
        }
    }

    @Override
    public int getFeedPivotType() {
        return 1;
    }
}
