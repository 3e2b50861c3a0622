/*
 * Shows the user's saved feed items in a list that fills from server packets delivered by
 * PacketQueueProcessor. The fragment registers for its action codes when the view is created and
 * unregisters when the view is destroyed. onVisible sends the first page request once, and on
 * later visits it reloads from scratch only if an action 300 packet has marked the list stale.
 * Each 309 response is parsed into HomeFeed items, and its saved times move the paging pivot. The
 * matching refresh or footer sequence is then advanced, and the list is updated on the UI thread.
 */
package com.lantazo.ring.ui.group;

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
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.JsonKeys;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleSavedFeedFragment extends FeedFragmentBase {

    /**
     * Set when a successful action 300 with an optn other than 2 arrives while the host is a
     * CircleParentActivity; onVisible clears it and rebuilds the list.
     */
    private boolean needUpdate = false;
    /**
     * The same array is passed to both add and remove, so registration and removal cover the same
     * codes.
     */
    private int[] feedActionCodes = new int[]{
            309
    };
    /**
     * Until onVisible sets this, sendProperFeedRequest returns a null packet id and sends nothing.
     */
    private boolean feedRequested = false;
    private TextView emptyFeedText;


    public CircleSavedFeedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ShareHelper.errorLog("PADDING", "AISE ONCreateView");
        // The listener lives as long as the view: it is added here and removed in onDestroyView.
        PacketQueueProcessor.getInstance().addActionReceiveListener(feedActionCodes, this);

        rootView = inflater.inflate(R.layout.feed_list_view, null);
        emptyFeedText = rootView.findViewById(R.id.no_saved_feed_TV);
        initBase("CircleSavedFragment", this, R.id.feedListViewSwipeRefreshLayout, R.id.feedListViewRecycler, new SimpleDownloadMediaEventListener(), false, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(feedActionCodes, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        // packets this fragment does not consume are passed on to the parent handler
        boolean needToCallParentOnRecievedmsg = true;
        try {
            // Packets with a check byte above 1 are not parsed, and because the flag stays true
            // they go to the parent handler.
            if (packet.getCheckByte() <= 1) {
                JSONObject jObj;

                jObj = packet.getJsonObject();
                final ArrayList<HomeFeed> feedList = new ArrayList<>();

                HomeFeed hf = null;
                switch (packet.getAction()) {
                    case 309:
                        needToCallParentOnRecievedmsg = false;
                        if (jObj.getBoolean(JsonKeys.SUCCESS)) {
                            // A 309 response with any other wOnrT value returns at once, so it is
                            // neither handled here nor passed to the parent; 99 is the same value
                            // sendProperFeedRequest sends.
                            if (jObj.getInt("wOnrT") != 99) return;

                            // Defaults to 2 when the response carries no scale.
                            final int scale = jObj.optInt(JsonKeys.SCALE, 2);
                            JSONArray statuses = jObj.getJSONArray(JsonKeys.STATUS_LIST);
                            // The value left after the loop belongs to the last status in the
                            // list; for entries saved at 500, 400 and 300 it ends at 300, which
                            // the sequence then uses as its paging point.
                            long savedTime = 0;
                            for (int i = 0; i < statuses.length(); i++) {
                                JSONObject object = statuses.getJSONObject(i);
                                hf = FeedParser.getFeedFromJson("CircleSavedFragment", object);
                                ShareHelper.errorLog("CircleSavedFragment", "HomeFeed _id: " + (hf != null ? hf.getStatusId() : null));
                                if (hf != null) {
                                    ShareHelper.errorLog("CircleSavedFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
                                    savedTime = hf.getSavedTime();
                                    // For a shared item, the first sharer's saved time replaces
                                    // the item's own.
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                        savedTime = hf.getWhoshared().get(0).getSavedTime();
                                    }
                                    feedList.add(hf);
                                } else {
                                    // An entry that does not parse into a HomeFeed still gives its
                                    // saved time, so paging moves past it.
                                    savedTime = FeedParser.getSavedTimeOnlyFromJson("CircleSavedFragment", object);
                                    ShareHelper.debugLog("CircleSavedFragment", "onRec hf = null | savedTime " + savedTime);
                                }
                                // Called for every entry, so the fallback pivot ends on the last
                                // one.
                                setFallBackFeedPivot(savedTime);
                            }
                            // The response is tied to the request that asked for it,
                            // pull-to-refresh or footer load, by client packet id. If neither id
                            // matches, both sequences stay unchanged, but the list is still
                            // updated.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(JsonKeys.SEQUENCE), savedTime);
                            } else if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(JsonKeys.SEQUENCE), savedTime);
                            }
                            // View changes must run on the main thread; feedList and scale are
                            // final so the Runnable can capture them.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog("CircleSavedFragment", "HomeFeed " + feedList.size());
                                        // Hidden on every success, even when the status list was
                                        // empty.
                                        emptyFeedText.setVisibility(View.GONE);
                                        updateUI(feedList, scale, 1);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace("CircleSavedFragment", e);
                                    }
                                }
                            });
                        } else if (!jObj.getBoolean(JsonKeys.SUCCESS) && jObj.getInt("wOnrT") == 99) {
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }
                            // For this code the empty-state text appears only when nothing is
                            // loaded; otherwise a no-more-feeds footer is shown.
                            if (jObj.has("rc") && jObj.getInt("rc") == 18/*no more feeds*/) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            if (feedsByStatusId != null && feedsByStatusId.size() == 0) {
                                                emptyFeedText.setVisibility(View.VISIBLE);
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
                                // Unlike the refresh sequence above, the footer sequence is marked
                                // failed only for errors other than rc 18.
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                    footerSequence.setSuccessFalse();
                                }
                                // A toast is shown only when the server sends a non-empty mg.
                                String msg = "";
                                if (jObj.has("mg")) {
                                    msg = jObj.getString("mg");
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
                        break;
                    case 300:
                        needToCallParentOnRecievedmsg = false;
                        if (jObj.getBoolean(JsonKeys.SUCCESS)) {
                            // With optn 2, only the first id in feedIds is removed from the list;
                            // an empty array leaves id as "".
                            if (jObj.getInt("optn") == 2) {
                                String id = "";
                                JSONArray jArray = jObj.getJSONArray("feedIds");
                                if (jArray != null && jArray.length() > 0) {
                                    id = jArray.getString(0);
                                    ShareHelper.errorLog("CircleSavedFragment", "id of status: " + id);
                                }
                                // id is reassigned above, so it is copied into an effectively
                                // final variable that the Runnable can capture.
                                String feedId = id;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteUIStatus(feedId);
                                    }
                                });
                            } else {
                                // Other options only mark the list stale; the reload waits until
                                // onVisible.
                                if (activity instanceof CircleParentActivity)
                                    needUpdate = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // Missing JSON keys throw here and are logged. The flag is cleared before parsing, so
            // a malformed 309 or 300 packet is still not passed on.
            ShareHelper.printStackTrace("CircleSavedFragment", e);
        }
        // Only actions other than 309 and 300, or packets with a check byte above 1, reach the
        // base class.
        if (needToCallParentOnRecievedmsg) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onVisible() {
        ShareHelper.debugLog("CircleSavedFragment", "needUpdate " + needUpdate);
        // The first visit sends the request. Later visits resend only when needUpdate is set.
        if (feedRequested) {
            if (needUpdate) {
                needUpdate = false;
                // The stored items, the adapter rows and the scroll pivots are all reset before
                // the new request, so the fresh response is not merged with stale items or paged
                // from an old pivot.
                if (feedsByStatusId != null)
                    feedsByStatusId.clear();

                feedAdapter.removeAllHomeFeed();
                feedAdapter.showLoadingView();

                reInitScrollPivots();
                sendProperFeedRequest(2);
            }
        } else {
            feedRequested = true;
            sendProperFeedRequest(2);
        }

    }

    @Override
    public String sendProperFeedRequest(FeedPivot pivot, int sortingType, int responseCount) {
        String packetId = null;
        if (feedRequested) {
            // Asks for pages of 10 tagged with wOnrT 99, the value onReceivedMessage filters
            // responses by.
            packetId = RequestSender.savedFeedRequest(sortingType, pivot, 10, 99);
        }
        return packetId;
    }

    @Override
    public int getFeedPivotType() {
        return 1;
    }
}
