/*
 * Shows the news-feed posts of one celebrity, picked by the user table id passed in through the
 * fragment arguments. While the view exists it listens on the packet queue for actions 110 and
 * 2042. Each feed request the base class triggers goes through sendProperFeedRequest, which sends
 * the celebrity newsfeed request and, on a refresh or first load, also asks the header object for
 * its data. Replies for action 110 from this celebrity are parsed into HomeFeed items, fed to the
 * refresh or footer sequence, and shown on the UI thread. Replies for action 2042 go to the header
 * object.
 */
package com.lantazo.newsfeed.celebrity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.header.LiveStreamInfoHeader;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.lib.page.listener.DownloadMediaEventProvider;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelebrityPostsFragment extends FeedFragmentBase {

    /**
     * Created on the first requestFeed call and reused after that; action 2042 replies are dropped
     * until it exists.
     */
    public LiveStreamInfoHeader postsRequest;
    /**
     * Read back from the arguments in onCreateView, defaulting to 0. It both filters incoming feed
     * replies and is sent in every feed request.
     */
    private long celebrityUtId;
    private static String TAG = "CelebrityProfilePostsFragment";
    /**
     * The same array instance is passed when the listener is added and when it is removed, so both
     * calls name the same actions.
     */
    private int[] actionIds = new int[]{110, 2042};


    /**
     * Builds the header request once, with the activity, id and feedAdapter as they are at that
     * moment, then fires makeRequest on every call. Later calls reuse that first instance.
     */
    private void requestFeed() {
        if (postsRequest == null) {
            postsRequest = new LiveStreamInfoHeader(activity, celebrityUtId, feedAdapter);
        }
        postsRequest.makeRequest();
    }

    public CelebrityPostsFragment() {
    }

    /**
     * Puts both ids into the argument bundle rather than fields, so they come back through
     * getArguments() when onCreateView runs.
     */
    public static CelebrityPostsFragment newInstance(String celebrityProfileId, long celebrityUtId) {

        CelebrityPostsFragment celebrityProfilePostsFragment = new CelebrityPostsFragment();
        Bundle args = new Bundle();
        args.putString("celebrityProfileID", celebrityProfileId);
        args.putLong("celebrityUtId", celebrityUtId);
        celebrityProfilePostsFragment.setArguments(args);
        return celebrityProfilePostsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_celebrity_posts, container, false);
        // Registered with each view, since onDestroyView removes it.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        // With no arguments, celebrityUtId keeps its current value, which is 0 on a fresh
        // instance.
        if (getArguments() != null) {
            getArguments().getString("celebrityProfileID");
            celebrityUtId = getArguments().getLong("celebrityUtId", 0);
        }
        // The host activity must implement DownloadMediaEventProvider, or this cast throws
        // ClassCastException.
        initBase(TAG, this, R.id.feedListViewSwipeRefreshLayout,
                R.id.recyclerview, ((DownloadMediaEventProvider) getActivity()).getSimpleDownloadMediaEventListener(), celebrityUtId, false, false);
        ShareHelper.debugLog(TAG, "CelebrityUTID: " + celebrityUtId);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onReceivedMessage(Packet packet) {
        // Only action 110 clears this, so packets for 2042 and any other action are also passed on
        // to the base class.
        boolean callSuper = true;
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 110: {

                    callSuper = false;
                    final ArrayList<HomeFeed> feeds = new ArrayList<>();
                    String mg = "";
                    try {
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        if (success) {
                            // A reply for a different owner is only logged, so another feed's
                            // results never mix into this list.
                            long frndId = jsonObject.getLong("wOnrId");

                            ShareHelper.errorLog(TAG, "frnd id : " + frndId + " celebrityid: " + celebrityUtId);
                            if (frndId == celebrityUtId) {
                                ShareHelper.errorLog(TAG, "at frndid milse");
                                // A missing scale counts as 2. A scale of 1 routes the sequence to
                                // refreshSequence; any other value routes it to footerSequence.
                                int feedScale = jsonObject.optInt(ApiKeys.scale, 2);
                                // A missing or empty sequence skips parsing and the UI update, but
                                // the rc check below still runs.
                                if (!TextUtils.isEmpty(jsonObject.optString(ApiKeys.sequence, ""))) {
                                    JSONArray newsFeedList = jsonObject.getJSONArray(ApiKeys.newsFeedList);
                                    for (int i = 0; i < newsFeedList.length(); i++) {
                                        JSONObject object = newsFeedList.getJSONObject(i);
                                        HomeFeed hf = FeedParser.getFeedFromJson(TAG, object);
                                        // The pivot id is the status's own UUID unless whoshared
                                        // is non-empty; then the first sharer's UUID is used.
                                        // Items that fail to parse are not added to feeds, yet
                                        // their bare status id still reaches setFallBackFeedPivot.
                                        UUID statusId = null;
                                        if (hf != null) {
                                            statusId = hf.getStUUID();
                                            if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                                statusId = hf.getWhoshared().get(0).getStUUID();
                                            }
                                            feeds.add(hf);
                                        } else {
                                            statusId = FeedParser.getStatusIdOnlyFromJson(TAG, object);
                                            ShareHelper.debugLog(TAG, "onRec hf = null | statusUUID " + statusId);
                                        }
                                        if (statusId != null) {
                                            setFallBackFeedPivot(statusId);
                                        }
                                    }

                                    UUID npuuidUUID;
                                    // A malformed npuuid makes UUID.fromString throw. The catch
                                    // below then skips the rest of this packet, including the UI
                                    // update. A missing npuuid passes 0 instead.
                                    if (jsonObject.has("npuuid")) {
                                        npuuidUUID = UUID.fromString(jsonObject.getString("npuuid"));

                                        if (feedScale == 1) {
                                            refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), npuuidUUID);
                                        } else {
                                            footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), npuuidUUID);
                                        }
                                    } else {
                                        ShareHelper.errorLog(TAG, "missing npuuid at action " + action);
                                        if (feedScale == 1) {
                                            refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0);
                                        } else {
                                            footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0);
                                        }
                                    }
                                    // feeds and feedScale are captured for the UI thread. Refresh
                                    // completion and footer hiding run before updateUI.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                callOnrefreshComplete();

                                                hideAllFooter();

                                                updateUI(feeds, feedScale);
                                            } catch (Exception e) {
                                                ShareHelper.printStackTrace(TAG, e);
                                            }
                                        }
                                    });
                                }
                                // Runs whether or not items were parsed. An rc of 18 on a footer
                                // load (scale 2) marks the list as having no more data.
                                int rc = 0;
                                if (jsonObject.has("rc")) {
                                    rc = jsonObject.getInt("rc");
                                }
                                if (rc == 18 && feedScale == 2) {
                                    updateUIOnNoMoreData();
                                }

                            } else
                                ShareHelper.errorLog(TAG, "at frndid mile naaaaiii :( ");

                        } else {
                            // On failure, a sequence is marked failed only when this packet's
                            // client id matches the one that sequence is waiting for.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }
                            int rc = 0;
                            if (jsonObject.has("rc")) {
                                rc = jsonObject.getInt("rc");
                            }
                            // An rc of 18 shows the no-more-feed footer and does not touch
                            // footerSequence. Any other code marks the footer sequence failed if
                            // it matches.
                            if (rc == 18) {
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
                                if (jsonObject.has("mg")) {
                                    mg = jsonObject.getString("mg");
                                }

                                long futId = 0;

                                if (jsonObject.has("futId")) {
                                    futId = jsonObject.getLong("futId");
                                }
                                // Copied into final locals so the anonymous Runnable can read
                                // them.
                                final String message = mg;
                                final long fId = futId;

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hideAllFooter();
                                            callOnrefreshComplete();

                                            // The server message is toasted only when it is
                                            // non-empty and its futId names this celebrity.
                                            if (fId == celebrityUtId && message.length() > 0) {
                                                toast(message);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });


                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 2042: {
                    if (postsRequest != null) {
                        postsRequest.parseData(jsonObject);
                    }
                }
                break;

            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        if (callSuper) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String sendProperFeedRequest(FeedPivot aPivot, int scale, int offsetloadPosition) {
        // A refresh (scale 1) or a load at offset 0 also reloads the header. For example, scale 2
        // at offset 20 sends only the newsfeed request. The string returned by RequestSender is
        // passed back to the caller.
        if (scale == 1 || offsetloadPosition == 0) {
            requestFeed();
        }
        return RequestSender.sendSingleCelebrityNewsfeed(TAG, celebrityUtId, aPivot, scale);
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }

}
