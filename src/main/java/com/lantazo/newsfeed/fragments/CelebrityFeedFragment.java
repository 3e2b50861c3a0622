/*
 * Shows a feed of upcoming live items for one wall owner or one celebrity list type, driven by
 * server packets with action 93. onCreateView inflates the layout, and init registers this
 * fragment for that action, reads the owner id and list type from the arguments, binds the toolbar
 * and sets up the base feed list. sendProperFeedRequest sends a request only when an owner id or a
 * list type is known. onReceivedMessage parses each 93 response into HomeFeed items, advances the
 * refresh or footer sequence tracker according to scale, and updates the list on the UI thread.
 * The listener is removed in onDestroyView and added again on every onResume after the first.
 */
package com.lantazo.newsfeed.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import actions.PacketQueueProcessor;
import app.lib.page.listener.DownloadMediaEventProvider;
import app.messages.Packet;
import app.friends.RequestSender;

import com.lantazo.live.ui.activity.AllLiveCelebrityListActivity;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.errorLog;
import static com.lantazo.ring.ShareHelper.printStackTrace;

public class CelebrityFeedFragment extends FeedFragmentBase implements View.OnClickListener {

    /**
     * Used both as the log tag and as the identifier passed to initBase and FeedParser.
     */
    private static final String TAG = "FeedFragmentBase";

    private ImageView backButton;
    private View toolbarBg;

    /**
     * Stays 0 when the arguments lack KEY_UT_ID. A 93 response is accepted when its "wOnrId"
     * equals this value, unless celebrityListType is above 0.
     */
    private long wallOwnerId;
    /**
     * A value above 0 lets requests go out without an owner id and makes onReceivedMessage accept
     * responses for any "wOnrId".
     */
    private int celebrityListType;

    private TextView pageNameText;

    public View toolbarProfile;

    /**
     * False until the first onResume, which skips re-registering because init already registered;
     * each later onResume registers again.
     */
    private boolean wasPaused = false;
    /**
     * The same array is passed to both addActionReceiveListener and removeActionReceiveListener,
     * so both calls cover only action 93.
     */
    private int[] actionIds = new int[]{93};

    /**
     * Needs rootView to be inflated and the host activity to implement DownloadMediaEventProvider;
     * otherwise the cast throws ClassCastException. Pull-to-refresh is switched off and the item
     * decoration removed right after initBase.
     */
    private void initFeedList() {
        super.initBase("FeedFragmentBase", this, R.id.swipeTorefresh, R.id.rvfeedList, ((DownloadMediaEventProvider) activity).getSimpleDownloadMediaEventListener(), false, false);
        setSwipeToRefresh(false);
        removeItemDecorator();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Must run before callallclicklistener, which dereferences the backButton assigned here. The
     * title is fixed to the upcoming-live string.
     */
    private void bindToolbarViews() {
        toolbarProfile = rootView.findViewById(R.id.toolbarprofile);
        toolbarBg = rootView.findViewById(R.id.toolbar_bg);
        backButton = rootView.findViewById(R.id.tb_back_btn);
        pageNameText = rootView.findViewById(R.id.page_name);
        pageNameText.setText(getString(R.string.upcoming_live));
    }

    /**
     * The arguments are read before initFeedList, and the toolbar views are bound before click
     * listeners are attached.
     */
    private void init() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        wasPaused = false;
        if (getArguments() != null) {
            if (getArguments().containsKey(ProfileLauncher.KEY_UT_ID)) {
                wallOwnerId = getArguments().getLong(ProfileLauncher.KEY_UT_ID);
            }
            debugLog(TAG, "wallOwenerId:" + wallOwnerId);
            if (getArguments().containsKey(AllLiveCelebrityListActivity.EXTRA_PAGE_PROFILE_TYPE)) {
                celebrityListType = getArguments().getInt(AllLiveCelebrityListActivity.EXTRA_PAGE_PROFILE_TYPE);
            }
        }
        bindToolbarViews();
        callallclicklistener();
        initFeedList();
    }

    /**
     * Throws NullPointerException if called before bindToolbarViews has found the back button.
     */
    public void callallclicklistener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back button is handled, and it finishes the host activity.
        int id = view.getId();
        if (id == R.id.tb_back_btn) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView has to be set before init, because bindToolbarViews and initBase look views up
        // in it.
        rootView = inflater.inflate(R.layout.celebrity_page_fragment, null);
        init();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same actionIds array used in init, before the base class tears down
        // its views.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar home item is routed to the activity's back handling; any other item goes
            // to the base class.
            case android.R.id.home:
                activity.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLocalDataReceived(int reqType, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Unhandled actions and failures before dispatch are passed on to the base class
        boolean cannotHandle = true;
        JSONObject dataObject = null;
        try {
            dataObject = packet.getJsonObject();
            int action = packet.getAction();
            errorLog(TAG, " <action> " + action + " JsonObject : " + dataObject);
            switch (action) {
                case 93:
                    // From here on cannotHandle is false, so a 93 packet that fails later is not
                    // passed to the base handler.
                    cannotHandle = false;
                    ArrayList<HomeFeed> feedList = new ArrayList<>();
                    // getBoolean throws JSONException if "success" is missing; the outer catch
                    // then logs it.
                    if (dataObject.getBoolean(ApiKeys.success)) {

                        // Responses for another wall owner are dropped unless a list type is set.
                        // For example, with wallOwnerId 5 and list type 0, a packet with "wOnrId"
                        // 7 updates nothing.
                        if (dataObject.getLong("wOnrId") == wallOwnerId || celebrityListType > 0) {
                            // Scale 1 marks a refresh at the top of the list. Any other value,
                            // including the default 2 when the key is absent, is treated as a load
                            // at the footer.
                            final int scale = dataObject.optInt(ApiKeys.scale, 2);
                            // Without a sequence string the feed array is ignored and no tracker
                            // advances, but the no-more-data check below still runs.
                            if (!TextUtils.isEmpty(dataObject.optString(ApiKeys.sequence, ""))) {
                                JSONArray newsFeedList = dataObject.getJSONArray(ApiKeys.newsFeedList);

                                for (int i = 0; i < newsFeedList.length(); i++) {
                                    JSONObject jsonObject = newsFeedList.getJSONObject(i);
                                    HomeFeed hf = FeedParser.getFeedFromJson(TAG, jsonObject);
                                    UUID statusUUID = null;
                                    if (hf != null) {
                                        statusUUID = hf.getStUUID();
                                        // A shared post is pivoted on the first sharer's status id
                                        // instead of the post's own.
                                        if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                            statusUUID = hf.getWhoshared().get(0).getStUUID();
                                        }
                                        feedList.add(hf);
                                    } else {
                                        statusUUID = FeedParser.getStatusIdOnlyFromJson(TAG, jsonObject);
                                        debugLog(TAG, "onRec hf = null | statusUUID " + statusUUID);
                                    }
                                    if (statusUUID != null) {
                                        setFallBackFeedPivot(statusUUID);
                                    }
                                }

                                // A malformed "npuuid" makes UUID.fromString throw, which skips
                                // the UI update; the outer catch logs the error. Without the key,
                                // 0L is passed in place of a UUID.
                                if (dataObject.has("npuuid")) {
                                    UUID npUUID = UUID.fromString(dataObject.getString("npuuid"));
                                    if (scale == 1) {
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObject.getString(ApiKeys.sequence), npUUID);
                                    } else {
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObject.getString(ApiKeys.sequence), npUUID);
                                    }
                                } else {
                                    errorLog(TAG, "missing npuuid at action " + action);
                                    if (scale == 1) {
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObject.getString(ApiKeys.sequence), 0L);
                                    } else {
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), dataObject.getString(ApiKeys.sequence), 0L);
                                    }
                                }

                                // List and footer changes are posted to the UI thread. The posted
                                // task reads feedList, which is not changed after this point.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            callOnrefreshComplete();
                                            hideAllFooter();
                                            updateUI(feedList, scale, 2);
                                        } catch (Exception e) {
                                            printStackTrace(TAG, e);
                                        }

                                    }
                                });
                            }

                            // An "rc" of 18 on a footer load (scale 2) tells the base that there
                            // is nothing more to fetch.
                            if (dataObject.has("rc") && dataObject.getInt("rc") == 18 && scale == 2) {
                                updateUIOnNoMoreData();
                            }
                        }
                    } else {
                        // On failure, the refresh tracker is marked failed only if this packet
                        // answers its pending request.
                        if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                            refreshSequence.setSuccessFalse();
                        }

                        // An "rc" of 18 on failure shows the no-more-feed footer. Other failures
                        // mark a matching footer request failed and just hide the footers.
                        if (dataObject.has("rc") && dataObject.getInt("rc") == 18) {
                            String friendName = "";
                            if (dataObject.has(ApiKeys.friendId)) {
                                friendName = dataObject.getString(ApiKeys.friendId);
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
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
                            String errorMessage = "";
                            if (dataObject.has("mg")) {
                                errorMessage = dataObject.getString("mg");
                            }
                            String friendId = "";
                            if (dataObject.has(ApiKeys.friendId)) {
                                friendId = dataObject.getString(ApiKeys.friendId);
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

        if (cannotHandle) super.onReceivedMessage(packet);
    }

    @Override
    public void onResume() {
        // The first resume skips this step, since init already registered; later resumes register
        // again.
        if (wasPaused) {
            PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        }
        this.wasPaused = true;
        // Rebinds every visible row on each resume.
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public String sendProperFeedRequest(FeedPivot toshow, int scale, int acType) {
        // With neither an owner id nor a list type, nothing is sent and "" is returned in place of
        // a packet id. Otherwise the id from RequestSender is returned, with 10 passed alongside
        // the scale and pivot.
        if (wallOwnerId > 0 || celebrityListType > 0) {
            return RequestSender.sendCelebrityFutureLiveFeedRequest(scale, 10, toshow, wallOwnerId, celebrityListType);
        } else {
            return "";
        }
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }
}
