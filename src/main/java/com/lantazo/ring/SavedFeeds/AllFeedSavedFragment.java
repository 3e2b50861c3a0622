/*
 * Shows the "all" tab of saved feeds as a paged list built on FeedFragmentBase. onCreateView
 * registers the fragment with PacketQueueProcessor for action 309, and onDestroyView removes it,
 * so listening lasts as long as the view. onVisible enables requests and asks for data. A 309
 * reply is parsed into HomeFeed items. The paging pivot and the matching refresh or footer
 * sequence are then advanced with the last item's saved time, and the list is updated on the UI
 * thread. Failure replies show the empty-state label, a "no more" footer or the server's message,
 * and packets not claimed here go to the base class.
 */
package com.lantazo.ring.SavedFeeds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllFeedSavedFragment extends FeedFragmentBase {
    /**
     * Empty-state label: hidden when the view is created, shown when an rc 18 failure arrives
     * while feedsByStatusId is empty, and hidden again by any successful load.
     */
    private TextView noSavedFeedText;

    /**
     * Packet actionIds to receive
     */
    private int[] actionIds = {
            309
    };
    /**
     * Read by sendProperFeedRequest, which sends nothing while this is false, so no saved-feed
     * request leaves before onVisible first runs.
     */
    private boolean feedRequestAllowed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog("PADDING", "AISE ONCreateView");
        // Each view creation adds this listener once and onDestroyView removes it once, so the two
        // calls must stay paired.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        rootView = inflater.inflate(R.layout.feed_list_view, null);

        noSavedFeedText = (TextView) rootView.findViewById(R.id.no_saved_feed_TV);
        noSavedFeedText.setVisibility(View.GONE);
        // The cast requires the host to be SavedFeedsActivity. Its feedHelper is created in that
        // activity's onCreate and is shared by every saved-feed tab.
        initBase("AllFeedSavedFragment",
                this,
                R.id.feedListViewSwipeRefreshLayout,
                R.id.feedListViewRecycler,
                ((SavedFeedsActivity) activity).feedHelper,
                true,
                false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // Removing the listener before super.onDestroyView mirrors the registration in
        // onCreateView and keeps later packets away from the torn-down view.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // packets not handled here go to the base fragment
        boolean passToBase = true;
        // Packets with a check byte above 1 skip all handling here but still reach the base class,
        // because passToBase stays true. An exception thrown after a case has cleared passToBase
        // is only logged, and that packet never reaches the base class.
        try {
            if (packet.getCheckByte() <= 1) {
                JSONObject jsonObject = packet.getJsonObject();
                ArrayList<HomeFeed> feeds = new ArrayList<>();
                long _id = 0;
                switch (packet.getAction()) {
                    // On a successful optn 2 reply, the first id in feedIds is removed from the
                    // list on the UI thread. An empty feedIds array leaves statusId as the empty
                    // string, which is still passed to deleteUIStatus.
                    case 300:
                        passToBase = false;
                        boolean isSuccessThisAdded = jsonObject.getBoolean(ApiKeys.success);
                        String rootPostId = "";
                        if (isSuccessThisAdded) {
                            int type = jsonObject.getInt("optn");
                            // option 2: status deleted
                            if (type == 2) {
                                JSONArray ids = jsonObject.getJSONArray("feedIds");
                                if (ids != null && ids.length() > 0) {
                                    rootPostId = ids.getString(0);
                                    ShareHelper.errorLog("AllFeedSavedFragment", "id of status: " + rootPostId);
                                }
                                // Copied into a final local so the anonymous Runnable can capture
                                // it.
                                final String statusId = rootPostId;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteUIStatus(statusId);
                                    }
                                });
                            }
                        }
                        break;

                    case 309: {
                        passToBase = false;
                        boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                        // Accepts only replies whose wOnrT is 0 or absent, because optInt falls
                        // back to 0. MediaCloudSavedFragment takes wOnrT 20 instead, so the two
                        // fragments, both listening for 309, divide replies by this field.
                        if (isSuccess && jsonObject.optInt("wOnrT", 0) == 0) {
                            // scale falls back to 2 when the reply has none and is passed
                            // unchanged to updateUI.
                            int scale = jsonObject.optInt(ApiKeys.scale, 2);
                            JSONArray feedArray = jsonObject.getJSONArray(ApiKeys.newsFeedList);
                            // Items are walked in order, so _id ends as the saved time of the last
                            // item, parsed or not. Example: saved times 500, 400, 300 leave _id at
                            // 300. For an empty array _id stays 0 and setFallBackFeedPivot is not
                            // called.
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject FeedObject = feedArray.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson("AllFeedSavedFragment",
                                        FeedObject);
                                ShareHelper.errorLog("AllFeedSavedFragment", "HomeFeed _id: " + (hf != null ? hf.getStatusId() : null));
                                if (hf != null) {
                                    ShareHelper.errorLog("AllFeedSavedFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
                                    _id = hf.getSavedTime();
                                    // For a shared item, the first sharer's saved time replaces
                                    // the feed's own time.
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                        _id = hf.getWhoshared().get(0).getSavedTime();
                                    }
                                    feeds.add(hf);
                                } else {
                                    // An item that fails to parse is left out of the list, but its
                                    // saved time is still read so the pivot moves past it.
                                    _id = FeedParser.getSavedTimeOnlyFromJson("AllFeedSavedFragment", FeedObject);
                                    ShareHelper.debugLog("AllFeedSavedFragment", "onRec hf = null | savedTime " + _id);
                                }
                                // Called once per item, in list order, with that item's time.
                                setFallBackFeedPivot(_id);
                            }


                            // The reply is matched by client packet id against the pending refresh
                            // and footer sequences. At most one of them is advanced, using the
                            // reply's sequence string and the last item's saved time. A reply
                            // matching neither advances none.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), _id);
                            } else if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), _id);
                            }

                            // List, footer and refresh-indicator changes are posted to the UI
                            // thread. feeds and scale are captured as they stand after the loop.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog("AllFeedSavedFragment", "HomeFeed " + feeds.size());
                                        noSavedFeedText.setVisibility(View.GONE);
                                        updateUI(feeds, scale, 1);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace("AllFeedSavedFragment", e);
                                    }
                                }
                            });
                        } else if (!isSuccess && jsonObject.optInt("wOnrT", 0) == 0) {
                            // The primary tracker is marked unsuccessful for any failure reason;
                            // footerSequence only when rc is not 18.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }
                            String message = "";
                            // reason code 18: nothing more to load
                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // An empty feedsByStatusId means nothing has been
                                            // shown, so the empty label replaces the footer. If
                                            // feedsByStatusId is null or already holds items, the
                                            // no-more footer shows instead; for example, after a
                                            // page has loaded, an rc 18 reply only adds that
                                            // footer.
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
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                    footerSequence.setSuccessFalse();
                                }
                                // Failures other than rc 18 toast the mg text when it is present
                                // and non-empty, then clear the footers and the refresh indicator.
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
                    }
                    break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("AllFeedSavedFragment", e);
        }
        if (passToBase) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onVisible() {
        // The flag is set before the request because the override below sends nothing while it is
        // false. Unlike MediaCloudSavedFragment, this tab asks for data every time it becomes
        // visible.
        super.onVisible();
        feedRequestAllowed = true;
        sendProperFeedRequest(2);
        ShareHelper.debugLog("AllFeedSavedFragment", "ONVISIBLE " + feedRequestAllowed);
    }

    /**
     * Returns whatever RequestSender.savedFeedRequest returns for the request type, the pivot, 10
     * and 0. Before onVisible has run, it returns null without calling it.
     */
    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int requestType, int requestSource) {
        ShareHelper.debugLog("AllFeedSavedFragment", "ON PROPERREQUEST " + feedRequestAllowed);
        if (feedRequestAllowed) {
            return RequestSender.savedFeedRequest(requestType, feedPivot, 10, 0);
        }
        return null;
    }

    @Override
    public int getFeedPivotType() {
        return 1;
    }
}
