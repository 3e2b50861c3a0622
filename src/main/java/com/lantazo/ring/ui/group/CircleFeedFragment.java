/*
 * Shows a feed list on top of FeedFragmentBase, which supplies the list, swipe-refresh, footers
 * and the refresh and footer sequences. The fragment listens for two packet actions from the time
 * its view is created until the view is destroyed. onLocalDataReceived and onReceivedMessage turn
 * local objects or server JSON into HomeFeed lists, advance the paging sequences, and post UI
 * changes to the UI thread through updateUI. Actions it does not handle go on to the base class,
 * and sendProperFeedRequest builds the paging requests the base sends.
 */
package com.lantazo.ring.ui.group;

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
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFeedFragment extends FeedFragmentBase {

    // packet action codes this fragment listens to
    private int[] actionCodes = new int[]{198, 177};

    private TextView noSavedFeedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog("PADDING", "AISE ONCreateView");
        // Registration is paired with removal in onDestroyView, so the listener lives only as long
        // as the view.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, CircleFeedFragment.this);
        rootView = inflater.inflate(R.layout.feed_list_view, null);
        noSavedFeedView = (TextView) rootView.findViewById(R.id.no_saved_feed_TV);
        noSavedFeedView.setText(getActivity().getString(R.string.bookNoFeedTxt));
        // The cast requires the host activity to be a CircleParentActivity; its feedManager is
        // handed to the base along with the swipe-refresh and recycler view ids.
        initBase("CircleFeedFragment", this, R.id.feedListViewSwipeRefreshLayout, R.id.feedListViewRecycler, ((CircleParentActivity) activity).feedManager, false, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Nothing is added here; the listener is already removed in onDestroyView.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps packets from reaching a fragment whose views are being
        // torn down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, CircleFeedFragment.this);
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
        // This starts true, so every action except 6006 falls through to the base class.
        boolean forwardToBase = true;
        switch (action) {
            case 6006:
                if (object instanceof HomeFeed) {
                    final HomeFeed feedItem = (HomeFeed) object;
                    // updateUI and the view changes are posted with runOnUiThread instead of
                    // running on the calling thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a feed with wall owner type 99 whose guest writer is the
                            // current user is inserted, as a one-item list with mode 1; any other
                            // feed is dropped without notice.
                            if (feedItem.getWallOwnerType() == 99 && UserHelper.getInstance(activity).isMySelf(feedItem.getGuestWriter().getUserTableId())) {
                                ArrayList<HomeFeed> feeds = new ArrayList<>();
                                feeds.add(feedItem);
                                updateUI(feeds, 1);
                            }

                        }
                    });
                }
                // Action 6006 is consumed even when the object is not a HomeFeed or fails the
                // filter, so the base never sees it.
                forwardToBase = false;
                break;
            default:
                break;
        }
        if (forwardToBase) {
            super.onLocalDataReceived(action, object);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // only actions not handled here are passed on to the base fragment
        boolean forwardToBase = false;
        try {
            // Packets with a check byte above 1 are ignored, and they are not forwarded to the
            // base class either, since forwardToBase stays false. An exception while handling 177 or 198
            // also stops forwarding.
            if (packet.getCheckByte() <= 1) {
                JSONObject outerRoot = packet.getJsonObject();
                final ArrayList<HomeFeed> feeds = new ArrayList<>();
                int action = packet.getAction();
                switch (action) {
                    case 177:
                        // getBoolean throws if the success key is absent; the outer catch logs it
                        // and nothing is forwarded.
                        if (outerRoot.getBoolean(ApiKeys.SUCCESS)) {
                            // The parser can return null, which the check on the next line guards
                            // against before the feed is used.
                            HomeFeed hf = FeedParser.getFeedFromJsonAddStatusType1("CircleFeedFragment", outerRoot);
                            if (hf != null && hf.getWallOwnerType() == 99 && UserHelper.getInstance(activity).isMySelf(hf.getGuestWriter().getUserTableId())) {
                                feeds.add(hf);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI(feeds, 1);
                                    }
                                });
                            }
                        }
                        break;
                    case 198:
                        // optInt gives 0 when wOnrId is missing, so a successful reply with no
                        // owner id is treated as a page; any other reply takes the else branch.
                        if (outerRoot.getBoolean(ApiKeys.SUCCESS) && outerRoot.optInt("wOnrId") == 0) {
                            // When the scroll type is missing, mode defaults to 2; mode 1 routes
                            // to refreshSequence and any other value routes to footerSequence.
                            int mode = outerRoot.optInt(ApiKeys.SCROLL_TYPE, 2);
                            JSONArray ja = outerRoot.getJSONArray(ApiKeys.FEED_LIST);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson("CircleFeedFragment", jo);
                                ShareHelper.errorLog("CircleFeedFragment", "HomeFeed _id: " + (hf != null ? hf.getStatusId() : null));
                                // The pivot is the feed's own status UUID, replaced by the first
                                // sharer's UUID when whoshared is non-empty. If parsing fails, the
                                // status id is read straight from the JSON. setFallBackFeedPivot
                                // is called once per item that yields a UUID, in list order.
                                UUID stUUID = null;
                                if (hf != null) {
                                    ShareHelper.errorLog("CircleFeedFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
                                    stUUID = hf.getStUUID();
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                        stUUID = hf.getWhoshared().get(0).getStUUID();
                                    }
                                    feeds.add(hf);
                                } else {
                                    stUUID = FeedParser.getStatusIdOnlyFromJson("CircleFeedFragment", jo);
                                    ShareHelper.debugLog("CircleFeedFragment", "onRec hf = null | statusUUID " + stUUID);
                                }
                                if (stUUID != null) {
                                    setFallBackFeedPivot(stUUID);
                                }
                            }

                            if (outerRoot.has("npuuid")) {
                                // UUID.fromString throws on a malformed value; the outer catch
                                // then skips the sequence update and the UI post entirely.
                                UUID npuuid = UUID.fromString(outerRoot.getString("npuuid"));
                                if (mode == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), outerRoot.getString(ApiKeys.SEQUENCE), npuuid);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), outerRoot.getString(ApiKeys.SEQUENCE), npuuid);
                                }
                            } else {
                                ShareHelper.errorLog("CircleFeedFragment", "missing npuuid at action " + action);
                                if (mode == 1) {
                                    // Without npuuid, the long overload is called with 0L instead
                                    // of a UUID.
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), outerRoot.getString(ApiKeys.SEQUENCE), 0L);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), outerRoot.getString(ApiKeys.SEQUENCE), 0L);
                                }
                            }
                            // feeds is final and fully filled before this post, so the runnable
                            // sees the complete page.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        ShareHelper.debugLog("CircleFeedFragment", "HomeFeed " + feeds.size());
                                        // The empty-state text is hidden for every successful
                                        // page, even one that parsed to no feeds.
                                        noSavedFeedView.setVisibility(View.GONE);
                                        updateUI(feeds, mode);
                                    } catch (Exception ex) {
                                        ShareHelper.printStackTrace("CircleFeedFragment", ex);
                                    }
                                }
                            });
                        } else {
                            // A failed reply whose packet id matches the pending refresh request
                            // marks the refresh sequence as unsuccessful.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }
                            // For result code 18, the empty-state text replaces the list only when
                            // nothing has been loaded yet (feedsByStatusId is empty). The no-more
                            // footer is shown in every case.
                            if (outerRoot.has("rc") && outerRoot.getInt("rc") == 18) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (feedsByStatusId != null && feedsByStatusId.size() == 0) {
                                                noSavedFeedView.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                            }
                                            showNoMoreFeedFooter();
                                            callOnrefreshComplete();
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            } else {
                                // For any other failure, the footer sequence is failed when the
                                // ids match, and a non-empty "mg" message is shown as a toast.
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                    footerSequence.setSuccessFalse();
                                }
                                String message = "";
                                if (outerRoot.has("mg")) {
                                    message = outerRoot.getString("mg");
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
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            }

                        }
                        break;
                    default:
                        // Only actions other than 177 and 198 reach the base class, and only when
                        // the check byte passed.
                        forwardToBase = true;
                        break;
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("CircleFeedFragment", ex);
        }
        if (forwardToBase) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public int getFeedPivotType() {
        // This fragment reports feed pivot type 0 to the base.
        return 0;
    }

    @Override
    public String sendProperFeedRequest(final FeedPivot posPivot, int negPivot, int scrollType) {
        // scrollType is not used; the request always passes 0L as its first argument and 10 as its
        // last, with the pivots supplied by the base.
        return RequestSender.sendGroupFeedRequest(0L, negPivot, posPivot, 10);
    }
}
