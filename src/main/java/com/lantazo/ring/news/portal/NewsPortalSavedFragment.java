/*
 * Lists the saved feeds for owner type 15. Feeds are fetched in pages of 10 and shown only once
 * the fragment has first become visible. onVisible sets initialized before the first request,
 * because sendProperFeedRequest returns null until then. Action 309 packets are parsed on the
 * packet thread, and the saved time of each item becomes the pivot that advances whichever
 * sequence matches the packet id. The list is then updated through runOnUiThread. Action 300
 * packets either delete one status from the view or flag a full reload for the next onVisible.
 * Packets with a check byte above 1, unknown actions and unreadable packets go to the base class.
 */
package com.lantazo.ring.news.portal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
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

public class NewsPortalSavedFragment extends FeedFragmentBase {

    /**
     * Raised by a non-delete 300 packet only while hosted in a PageBaseActivity, and consumed by
     * onVisible.
     */
    private boolean needUpdate = false;
    /**
     * The same array is passed to add and remove, so registration and unregistration always match.
     */
    private int[] actionIds = {309};
    private TextView noSavedFeedText;
    /**
     * Stays false until the first onVisible, and blocks every feed request before that.
     */
    private boolean initialized = false;
    /**
     * Both sent in each request and compared with wOnrT in responses, so packets for other owner
     * types are ignored.
     */
    private int ownerType = 15;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog("PADDING", "AISE ONCreateView");
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        needUpdate = false;
        rootView = inflater.inflate(R.layout.feed_list_view, null);
        noSavedFeedText = rootView.findViewById(R.id.no_saved_feed_TV);
        initBase("NewsPortalSavedFragment", this, R.id.feedListViewSwipeRefreshLayout, R.id.feedListViewRecycler, new SimpleDownloadMediaEventListener()
                , true, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // stays false until the packet could be read, so unreadable packets go to the base class
        boolean handled = false;
        try {
            // Only check bytes of 1 or less are parsed; any other packet keeps handled false and
            // goes to the base class.
            if (packet.getCheckByte() <= 1) {
                JSONObject json = packet.getJsonObject();
                ArrayList<HomeFeed> feeds = new ArrayList<>();
                int action = packet.getAction();
                handled = true;
                String statusId;
                boolean success;
                switch (action) {
                    case 300:
                        success = json.getBoolean(ApiKeys.SUCCESS);

                        if (success) {
                            int operation = json.getInt("optn");
                            // Operation 2 removes the first id from feedIds from the view. With an
                            // empty array, deleteUIStatus receives null.
                            if (operation == 2) {
                                JSONArray frndsId = json.getJSONArray("feedIds");
                                statusId = null;
                                if (frndsId != null && frndsId.length() > 0) {
                                    statusId = frndsId.getString(0);
                                    ShareHelper.errorLog("NewsPortalSavedFragment", "id of status: " + statusId);
                                }

                                final String deletedStatusId = statusId;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteUIStatus(deletedStatusId);
                                    }
                                });
                            } else {
                                if (activity instanceof PageBaseActivity) {
                                    needUpdate = true;
                                }
                            }
                        }

                        break;
                    case 309:
                        success = json.getBoolean(ApiKeys.SUCCESS);
                        int wOnrT = json.getInt("wOnrT");
                        // A 309 packet for a different owner type matches neither branch; it is
                        // counted as handled and does nothing.
                        if (success && wOnrT == ownerType) {
                            int scrToScr = json.optInt(ApiKeys.SCROLL_TYPE, 2);
                            JSONArray feedArray = json.getJSONArray(ApiKeys.FEED_LIST);
                            // The last item's saved time wins. An empty feed list leaves the pivot
                            // at 0, and that 0 is passed to the sequence.
                            long pivot = 0;

                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject feedJSON = feedArray.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson("NewsPortalSavedFragment", feedJSON);

                                ShareHelper.errorLog("NewsPortalSavedFragment", "HomeFeed _id: " + (hf != null ? hf.getStatusId() : null));
                                // Only feeds that carry a pages parent are shown. The others still
                                // supply a saved time read directly from the JSON.
                                if (hf != null && hf.getPagesParentDTO() != null) {

                                    ShareHelper.errorLog("NewsPortalSavedFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
                                    pivot = hf.getSavedTime();
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) //if share feed then show shared by time line
                                        pivot = hf.getWhoshared().get(0).getSavedTime();
                                    feeds.add(hf);
                                } else {
                                    pivot = FeedParser.getSavedTimeOnlyFromJson("NewsPortalSavedFragment", feedJSON);
                                    ShareHelper.debugLog("NewsPortalSavedFragment", "onRec hf = null | savedTime " + pivot);
                                }
                                // Called for every item, whether or not it was shown.
                                setFallBackFeedPivot(pivot);
                            }
                            // The sequence is chosen by packet id, not by scroll type. A packet
                            // that matches neither sequence advances none, but the list is still
                            // updated.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId()))
                                refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.SEQUENCE), pivot);
                            else if (packet.getClientPacketID().equals(footerSequence.getPacketId()))
                                footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.SEQUENCE), pivot);


                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog("NewsPortalSavedFragment", "HomeFeed " + feeds.size());
                                        noSavedFeedText.setVisibility(View.GONE);
                                        // The scroll type read from the packet, with 2 as the
                                        // default, is passed on along with the extra argument 1.
                                        updateUI(feeds, scrToScr, 1);

                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace("NewsPortalSavedFragment", e);
                                    }
                                }
                            });

                        } else if (!success && wOnrT == ownerType) {
                            // A failure marks the refresh sequence failed only when this packet is
                            // the one it awaits.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId()))
                                refreshSequence.setSuccessFalse();

                            if (json.has("rc") && json.getInt("rc") == 18) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // With no stored feeds, the empty text is shown and
                                            // the footers are hidden. Otherwise only the no-more
                                            // footer is shown.
                                            if (feedsByStatusId != null && feedsByStatusId.size() == 0) {
                                                noSavedFeedText.setVisibility(View.VISIBLE);
                                                hideAllFooter();
                                            } else {
                                                showNoMoreFeedFooter();
                                            }
                                            callOnrefreshComplete();
                                        } catch (Exception e2) {
                                        }

                                    }
                                });
                            } else {
                                // For other failures the footer sequence is marked failed if this
                                // packet matches it, and any non-empty message in mg is shown as a
                                // toast.
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId()))
                                    footerSequence.setSuccessFalse();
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
                                        } catch (Exception e2) {
                                        }

                                    }
                                });
                            }
                        }

                        break;
                    default: {
                        handled = false;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("NewsPortalSavedFragment", e);
        }

        if (!handled)
            super.onReceivedMessage(packet);
    }

    @Override
    public void onVisible() {
        ShareHelper.debugLog("NewsPortalSavedFragment", "needUpdate " + needUpdate);
        // initialized must be set before the request, since sendProperFeedRequest returns null
        // while it is false.
        if (!initialized) {
            initialized = true;
            sendProperFeedRequest(2);
        } else if (needUpdate) {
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
    public String sendProperFeedRequest(FeedPivot feedPivot, int scrTyp, int position) {
        // Ignores position. Before the first onVisible it sends nothing and returns null.
        return initialized ? RequestSender.savedFeedRequest(scrTyp, feedPivot, 10, ownerType) : null;
    }

    @Override
    public int getFeedPivotType() {
        return 1;
    }
}
