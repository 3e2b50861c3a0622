/*
 * Shows a news feed for one page, reading its type, page id and content-only flag from the
 * fragment arguments, and adds a header that is filled with feature sections. On view creation it
 * registers for packet actions 405 and 110, then sends a feature request whose client packet id is
 * kept so that only the matching reply fills the header. Action 110 replies that match the last
 * feed request id are parsed into feeds, passed to the refresh or footer sequence by scale, and
 * shown on the UI thread. Failed replies reset the sequence and update the empty text or footers.
 * Listener registration in onCreateView is undone in onDestroyView, and packets not handled here
 * go to the base class.
 */
package com.lantazo.newsfeed.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.ViralFeedsActivity;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.helper.PageProfileFeedHeader;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.morefeature.model.MoreFeatureSection;
import com.lantazo.ringagent.R;
import com.lantazo.newsfeed.menu.MenuConfig;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.errorLog;
import static com.lantazo.ring.ShareHelper.printStackTrace;

public class ViralFeedFragment extends FeedFragmentBase {
    private static final String TAG = "ViralFeedFragment";

    /**
     * When true, the next onVisible clears all loaded feeds and loads again from the minimum
     * pivot. It is reset to false both there and in onCreateView.
     */
    private boolean needUpdate = false;
    /**
     * Starts empty, so no reply can match before requestMoreFeatures stores the feature request
     * id. Each 405 reply is compared with it, ignoring case.
     */
    private String pendingPacketId = "";
    /**
     * Id returned by the latest sendProperFeedRequest. It stays null when the feed type is not one
     * that sends a request, and then no 110 reply counts as a match.
     */
    private String requestPacketId;
    private TextView noNewsFoundText;
    /**
     * Read from the arguments; sendProperFeedRequest uses it to decide whether a feed request is
     * sent at all.
     */
    private int feedType;
    private long pageId;
    /**
     * Copied onto every parsed feed. It defaults to true when the arguments lack the key.
     */
    private boolean showOnlyContent;
    private PageProfileFeedHeader feedHeader;

    /**
     * With no arguments the fields keep their Java defaults: type and page id are zero and
     * showOnlyContent is false, not the true used when only the key is missing.
     */
    private void readArguments() {
        if (getArguments() != null) {
            feedType = getArguments().getInt(ViralFeedsActivity.PAGE_PROFILE_TYPE_KEY);
            pageId = getArguments().getLong(ViralFeedsActivity.PAGE_ID_KEY, 0);
            showOnlyContent = getArguments().getBoolean(ViralFeedsActivity.SHOW_ONLY_CONTENT_KEY, true);
        }
    }

    /**
     * The header is kept in a field so the 405 handler can fill it later. A null header is not
     * added to the adapter.
     */
    private void addFeedHeader() {
        feedHeader = PageProfileFeedHeader.getPageProfileFeedHeader(activity);
        if (feedHeader != null) {
            feedAdapter.addFeedHeader(feedHeader);
        }
    }

    private void initBasicProfile() {
        new SequenceTracker();
    }

    /**
     * Sends action 405 for this page and keeps the returned id in pendingPacketId; the reply
     * arrives through onReceivedMessage.
     */
    private void requestMoreFeatures() {
        pendingPacketId = RequestSender.moreFeatureRequestWithSubCat(TAG, 405, 0, pageId);
    }

    /**
     * Puts the three values under the keys that readArguments reads back, so a fragment built here
     * always has arguments.
     */
    public static ViralFeedFragment newInstance(int type, long pageId, boolean showOnlyContent) {
        ViralFeedFragment fragment = new ViralFeedFragment();
        Bundle args = new Bundle();
        args.putInt(ViralFeedsActivity.PAGE_PROFILE_TYPE_KEY, type);
        args.putLong(ViralFeedsActivity.PAGE_ID_KEY, pageId);
        args.putBoolean(ViralFeedsActivity.SHOW_ONLY_CONTENT_KEY, showOnlyContent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These ids are registered and removed as a pair with the packet queue. The switch in
     * onReceivedMessage handles exactly these two actions.
     */
    private int[] actionIds = {405, 110};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration comes before the feature request is sent below, so the fragment is already
        // listening when the reply arrives.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        readArguments();
        initBasicProfile();
        needUpdate = false;
        // rootView must exist before noNewsFoundText is looked up and before initBase, which is
        // given ids of views in this layout.
        rootView = inflater.inflate(R.layout.page_feed_fragment_layout, null);
        noNewsFoundText = rootView.findViewById(R.id.no_news_found_TV);
        super.initBase(TAG, this, R.id.page_feed_SwipeRefreshLayout, R.id.page_feedList, new SimpleDownloadMediaEventListener(), true, false);
        // The header is added and the feature request is sent only after the base setup, so the
        // reply finds a header to fill.
        addFeedHeader();
        requestMoreFeatures();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the same action ids registered in onCreateView, so packets stop reaching a
        // destroyed view.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        // Logs the full JSON of every packet, including ones this fragment ignores.
        errorLog(TAG, "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
        // Feature responses, unhandled actions and failures before dispatch are passed on to the base class
        boolean cannotHandle = true;
        // Filled on the packet thread and read only inside the UI runnable posted for a successful
        // feed reply.
        final ArrayList<HomeFeed> feedList = new ArrayList<>();


        JSONObject dataObj = null;

        try {
            dataObj = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                case 405:

                    // A reply that does not match returns here, so it never reaches the base class
                    // call at the end.
                    if (!this.pendingPacketId.equalsIgnoreCase(packet.getClientPacketID())) {
                        // Only the response to our own feature request is handled
                        return;
                    }

                    try {
                        // Each of the three keys builds one section with its own view type and a
                        // number passed to the converter: featured gives view type 5, rect gives 1
                        // and circle gives 0. An empty featured or rect list adds no section,
                        // while a circle section is added even when its list is empty.
                        if (dataObj.optBoolean(ApiKeys.success)) {
                            final ArrayList<MoreFeatureSection> sections = new ArrayList<>();
                            if (dataObj.has("featured")) {
                                MenuConfig hodgePodgeItem = HodgePodgeItem.convertJsonToData(dataObj, "featured", 4);
                                Map<Integer, HodgePodgeItem> itemMap = hodgePodgeItem.getHodgePodgeItemMap();
                                // Items are taken from the map's values, so their order is
                                // whatever the map yields.
                                ArrayList<HodgePodgeItem> featuredList = new ArrayList<>(itemMap.values());
                                if (featuredList.size() > 0) {
                                    MoreFeatureSection featuredSection = new MoreFeatureSection();
                                    featuredSection.setViewType(5);
                                    featuredSection.setHodgePodgeItemArrayList(featuredList);
                                    sections.add(featuredSection);
                                }
                            }
                            if (dataObj.has("rect")) {
                                MenuConfig hodgePodgeItem = HodgePodgeItem.convertJsonToData(dataObj, "rect", 3);
                                Map<Integer, HodgePodgeItem> itemMap = hodgePodgeItem.getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> lastestList = new ArrayList<>(itemMap.values());
                                if (lastestList.size() > 0) {
                                    MoreFeatureSection lastestSection = new MoreFeatureSection();
                                    lastestSection.setViewType(1);
                                    lastestSection.setHodgePodgeItemArrayList(lastestList);
                                    sections.add(lastestSection);
                                }
                            }
                            if (dataObj.has("circle")) {
                                MenuConfig hodgePodgeItem = HodgePodgeItem.convertJsonToData(dataObj, "circle", 2);
                                Map<Integer, HodgePodgeItem> itemMap = hodgePodgeItem.getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> viralList = new ArrayList<>(itemMap.values());
                                MoreFeatureSection viralSection = new MoreFeatureSection();
                                viralSection.setViewType(0);
                                viralSection.setHodgePodgeItemArrayList(viralList);
                                sections.add(viralSection);
                            }

                            // Header changes run on the UI thread. A successful reply with none of
                            // the three keys leaves sections empty and changes nothing.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (sections.size() > 0) {
                                        feedHeader.addPageFeedHeaderItem(sections);
                                    }
                                }
                            });

                        }
                    } catch (Exception e) {
                        errorLog(TAG, e.toString());
                    }
                    break;
                case 110:
                    // Cleared before anything here can throw, so every 110 packet, even a failed
                    // or malformed one, stays out of the base class.
                    cannotHandle = false;
                    // getBoolean throws when the key is missing, which jumps to the outer catch
                    // and shows nothing.
                    boolean isSuccess = dataObj.getBoolean(ApiKeys.success);
                    errorLog(TAG, " requestPacketId " + requestPacketId + " responsePackId " + packet.getClientPacketID());
                    // A reply counts only when it succeeded and matches the stored request id. Any
                    // other reply takes the failure branch below.
                    if (isSuccess && !TextUtils.isEmpty(requestPacketId) && requestPacketId.equals(packet.getClientPacketID())) {
                        // A scale of 1 marks a refresh reply. Any other scale, including the
                        // default 2 when the key is absent, marks a paging reply at the footer.
                        final int scale = dataObj.optInt(ApiKeys.scale, 2);
                        // Without a sequence value nothing is parsed or shown, though the
                        // no-more-data check below still runs.
                        if (!TextUtils.isEmpty(dataObj.optString(ApiKeys.sequence, ""))) {
                            JSONArray newsFeedList = dataObj.getJSONArray(ApiKeys.newsFeedList);

                            for (int i = 0; i < newsFeedList.length(); i++) {
                                JSONObject jsonObject = newsFeedList.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson(TAG, jsonObject);
                                UUID statusUUID = null;
                                // A feed that fails to parse is left out of the list, but its
                                // status id is still read and passed to setFallBackFeedPivot.
                                if (hf != null) {
                                    hf.setShouldShowOnlyContent(showOnlyContent);
                                    statusUUID = hf.getStUUID();
                                    // For a shared feed the pivot uses the status id of the first
                                    // entry in the share list instead of the feed's own.
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                        statusUUID = hf.getWhoshared().get(0).getStUUID();
                                    }
                                    feedList.add(hf);
                                } else {
                                    statusUUID = FeedParser.getStatusIdOnlyFromJson(TAG, jsonObject);
                                }
                                if (statusUUID != null) {
                                    setFallBackFeedPivot(statusUUID);
                                }
                            }

                            // The next-page uuid goes with the sequence when present, and 0L when
                            // it is absent; scale again picks the refresh or footer sequence.
                            // UUID.fromString throws on malformed text, which ends handling in the
                            // outer catch.
                            if (dataObj.has("npuuid")) {
                                UUID npUUID = UUID.fromString(dataObj.getString("npuuid"));
                                if (scale == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObj.getString(ApiKeys.sequence), npUUID);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObj.getString(ApiKeys.sequence), npUUID);
                                }
                            } else {
                                errorLog(TAG, "missing npuuid at action " + action);
                                if (scale == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObj.getString(ApiKeys.sequence), 0L);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObj.getString(ApiKeys.sequence), 0L);
                                }
                            }
                            debugLog(TAG, "Data call next");
                            // All view changes run on the UI thread. The refresh and footer
                            // spinners stop, the empty text is hidden, and the parsed list goes to
                            // updateUI with the scale.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        debugLog(TAG, "HomeFeed " + feedList.size());
                                        noNewsFoundText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        updateUI(feedList, scale);
                                    } catch (Exception e) {
                                        printStackTrace(TAG, e);
                                    }

                                }
                            });
                        }
                        // Code 18 on a paging reply (scale 2) marks the end of the feed, even
                        // after feeds were just added.
                        if (dataObj.has("rc") && dataObj.getInt("rc") == 18 && scale == 2) {
                            updateUIOnNoMoreData();
                        }
                    } else {
                        // Only a sequence whose packet id equals this reply's id is marked failed:
                        // the refresh sequence here, and also the footer sequence for codes other
                        // than 18.
                        if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                            refreshSequence.setSuccessFalse();
                        }

                        // Code 18 on a failed or unmatched reply replaces the list with the empty
                        // text only when no feeds are loaded. The no-more footer is shown in
                        // either case.
                        if (dataObj.has("rc") && dataObj.getInt("rc") == 18) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (feedsByStatusId.size() == 0) {
                                            noNewsFoundText.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                        showNoMoreFeedFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e) {
                                    }
                                }
                            });


                        } else {
                            if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                footerSequence.setSuccessFalse();
                            }
                            // A server message under "mg" is shown as a toast only when it is
                            // non-empty. The footers are hidden and refresh is stopped either way.
                            String errorMessage = "";
                            if (dataObj.has("mg")) {
                                errorMessage = dataObj.getString("mg");
                            }
                            if (errorMessage.length() > 0) {
                                runOnUiToast(errorMessage);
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
                default:
                    break;
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }

        // Reached for matching 405 replies, for other actions, and for exceptions thrown before
        // cannotHandle was cleared.
        if (cannotHandle) super.onReceivedMessage(packet);
    }

    @Override
    public void onVisible() {
        debugLog(TAG, "needUpdate " + needUpdate);
        // To reload, the feed map and the adapter are cleared, the loading view is shown and the
        // pivots are reset, then a request is sent from the minimum pivot with 2.
        if (needUpdate) {
            needUpdate = false;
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
    public int getFeedPivotType() {
        // Always returns pivot type 0.
        return 0;
    }

    @Override
    public String sendProperFeedRequest(FeedPivot pivot, int direction, int factor) {
        // A request is sent only for feed types 15, 35, 20 and 7 or for service-type pages.
        // Otherwise nothing is sent and the previous requestPacketId, possibly null, is returned.
        if (feedType == 15 || feedType == 35 || feedType == 20 || feedType == 7 || BasicProfile.isServiceTypePage(feedType)) {
            requestPacketId = RequestSender.sendSingleNewsPortalFeedRequest(true, pivot, pageId, 0L, direction, feedType);
        }
        return requestPacketId;
    }
}
