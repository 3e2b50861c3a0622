/*
 * Shows the saved-music tab, using the same packet flow as AllFeedSavedFragment but keeping only
 * 309 replies whose wOnrT is 20. onCreateView registers for 309 with PacketQueueProcessor, and
 * onDestroyView removes the registration. The first onVisible enables requests and sends one;
 * successful replies are parsed into HomeFeed items, advance the pivot and the matching sequence,
 * and refresh the list on the UI thread. Failures show the empty label, a "no more" footer or the
 * server's message. Unclaimed packets go to the base class.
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

public class MediaCloudSavedFragment extends FeedFragmentBase {
    /**
     * Empty-state label. Unlike the "all" tab, it is not hidden on creation, so it starts in its
     * layout state until a reply sets it.
     */
    private TextView noSavedFeedText;

    /**
     * Packet actionIds to receive
     */
    private int[] actionIds = {
            309
    };
    /**
     * Stays false until the first onVisible, and sendProperFeedRequest sends nothing while it is
     * false. Because onVisible checks it, the automatic request is made only once per instance.
     */
    private boolean feedRequestAllowed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog("PADDING", "AISE ONCreateView");
        // Paired with the removal in onDestroyView, so each created view holds exactly one
        // registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        rootView = inflater.inflate(R.layout.feed_list_view, null);

        noSavedFeedText = (TextView) rootView.findViewById(R.id.no_saved_feed_TV);
        // The cast requires the host to be SavedFeedsActivity, whose single feedHelper every
        // saved-feed tab shares.
        initBase("MediaCloudSavedFragment",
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
        // Removed before super.onDestroyView so packets no longer reach a view that is being torn
        // down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // packets not handled here go to the base fragment
        boolean passToBase = true;
        try {
            // Packets with a check byte above 1 bypass the switch and still reach the base class.
            // An exception thrown after a case clears passToBase is logged and stops the packet
            // there.
            if (packet.getCheckByte() <= 1) {
                JSONObject jsonObject = packet.getJsonObject();
                ArrayList<HomeFeed> feeds = new ArrayList<>();
                long _id = 0;
                switch (packet.getAction()) {
                    // A successful optn 2 reply removes the first id from feedIds on the UI
                    // thread. An empty array leaves statusId as the empty string, which is still
                    // passed on.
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
                                    ShareHelper.errorLog("MediaCloudSavedFragment", "id of status: " + rootPostId);
                                }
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
                        // getInt throws when wOnrT is missing, unlike the optInt used in
                        // AllFeedSavedFragment. Such a 309 reply ends in the catch block, and
                        // since passToBase is already false, the base class never sees it. Replies
                        // with any value other than 20 fall through both branches untouched.
                        if (isSuccess && jsonObject.getInt("wOnrT") == 20) {
                            // scale falls back to 2 and is passed unchanged to updateUI.
                            int scale = jsonObject.optInt(ApiKeys.scale, 2);
                            JSONArray feedArray = jsonObject.getJSONArray(ApiKeys.newsFeedList);
                            // _id ends as the saved time of the last item in the array. Example:
                            // times 900, 700 give 700. An empty array keeps it at 0 and makes no
                            // pivot call.
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject FeedObject = feedArray.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson("MediaCloudSavedFragment",
                                        FeedObject);
                                ShareHelper.errorLog("MediaCloudSavedFragment", "HomeFeed _id: " + (hf != null ? hf.getStatusId() : null));
                                if (hf != null) {
                                    ShareHelper.errorLog("MediaCloudSavedFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
                                    _id = hf.getSavedTime();
                                    // A shared item uses its first sharer's saved time in place of
                                    // its own.
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                        _id = hf.getWhoshared().get(0).getSavedTime();
                                    }
                                    feeds.add(hf);
                                } else {
                                    // An unparsable item is kept out of the list, but its saved
                                    // time still feeds the pivot so paging can move past it.
                                    _id = FeedParser.getSavedTimeOnlyFromJson("MediaCloudSavedFragment", FeedObject);
                                    ShareHelper.debugLog("MediaCloudSavedFragment", "onRec hf = null | savedTime " + _id);
                                }
                                setFallBackFeedPivot(_id);
                            }


                            // Only the sequence whose packet id equals the reply's client packet
                            // id is advanced, with the sequence string and the last saved time. A
                            // reply matching neither sequence advances nothing.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), _id);
                            } else if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), _id);
                            }

                            // feeds and scale are captured after the loop. The list, the footers
                            // and the refresh indicator are changed on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog("MediaCloudSavedFragment", "HomeFeed " + feeds.size());
                                        noSavedFeedText.setVisibility(View.GONE);
                                        updateUI(feeds, scale, 1);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace("MediaCloudSavedFragment", e);
                                    }
                                }
                            });
                        } else if (!isSuccess && jsonObject.getInt("wOnrT") == 20) {
                            // The refresh sequence is marked failed for any failure reason.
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
                                            // The empty label shows only when feedsByStatusId
                                            // exists and is empty. When it is null or holds items,
                                            // the no-more footer is shown instead.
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
                                // footerSequence is marked unsuccessful only for reasons other
                                // than rc 18.
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                    footerSequence.setSuccessFalse();
                                }
                                // The mg text, when present and non-empty, is toasted before the
                                // footers and refresh indicator are cleared.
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
            ShareHelper.printStackTrace("MediaCloudSavedFragment", e);
        }
        if (passToBase) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Guards the automatic request, so returning to this tab later does not fetch again;
        // refreshing then depends on the base class.
        if (!feedRequestAllowed) {
            feedRequestAllowed = true;
            sendProperFeedRequest(2);
        }
    }

    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int requestType, int requestSource) {
        if (feedRequestAllowed) {
            return RequestSender.savedFeedRequest(requestType, feedPivot, 10, 20);
        }
        return null;
    }

    @Override
    public int getFeedPivotType() {
        return 1;
    }
}
