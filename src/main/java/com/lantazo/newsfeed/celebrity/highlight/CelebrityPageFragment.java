/*
 * Shows a celebrity page as a feed list with a header view, and asks the server for its posts once
 * it knows which page it shows. init reads the launch arguments, registers for action codes 85, 84
 * and 2062, builds the views and adapters, and may send the first feed request at once. When it
 * can't, a 2062 reply that carries a room id positive triggers that first request instead.
 * onReceivedMessage parses feed replies into HomeFeed items, passes the sequence data to the
 * refresh or footer tracker, and updates the list and the empty container on the UI thread.
 */
package com.lantazo.newsfeed.celebrity.highlight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelebrityPageFragment extends FeedFragmentBase implements View.OnClickListener {
    public View toolbarProfile;
    public TextView pageNameView;
    private Bundle arguments;
    private String logTag = "CelebrityPageFragment";
    private long celebRoomId;
    private boolean fromLiveList;
    private int celebType;
    private CelebrityHeaderView pageAdapter;
    private RelativeLayout toolbarLayout;
    /**
     * False until the first onResume, so that resume does not register the listeners again on top
     * of the registration init already made.
     */
    private boolean resumed2 = false;
    private int[] actions = {85, 84, 2062};
    /**
     * Makes sure a 2062 reply can start the feed only once, even if several such replies arrive.
     */
    private boolean firstRequest = true;
    private UserRoleDto userRole = new UserRoleDto();
    private LiveFloatingMenuDto floatingMenu;
    private View toolbarBg;

    /**
     * Action code sent with every feed request: 85 by default, switched to 84 for a live-list page
     * whose celebType is 0.
     */
    private int feedActionType = 85;

    private void init() {
        arguments = getArguments();

        userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, arguments);

        // Each key is read only if present, so a missing extra keeps the field's default (false, 0
        // or null) and does not override it.
        if (arguments.containsKey(CelebrityPageActivity.topLiveExtra)) {
            fromLiveList = arguments.getBoolean(CelebrityPageActivity.topLiveExtra, false);
        }
        if (arguments.containsKey(CelebrityPageActivity.pageProfileTypeExtra)) {
            celebType = arguments.getInt(CelebrityPageActivity.pageProfileTypeExtra, 0);
        }
        if (arguments.containsKey(CelebrityPageActivity.floatingMenuExtra)) {
            floatingMenu = (LiveFloatingMenuDto) arguments.getSerializable(CelebrityPageActivity.floatingMenuExtra);
        }

        // Registered before any request goes out, so a reply can't arrive before this fragment
        // listens for it.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        resumed2 = false;
        // findViews must run first, because initAdapter hands pageNameView to the header view.
        findViews();
        initAdapter();
        initUI();

        // For example, fromLiveList true with celebType 0 requests at once with action 84, and
        // fromLiveList false with celebType 2 requests with 85. fromLiveList false with celebType
        // 0 sends nothing here and waits for a 2062 reply to supply the room id.
        if (fromLiveList && celebType == 0) {
            feedActionType = 84;
            requestFeed();
        } else if (!fromLiveList && celebType > 0) {
            requestFeed();
        }
    }

    private void initUI() {
        ProfileMenuHelper.changeReflectionColor(activity);
    }

    private void initAdapter() {
        // celebRoomId is still 0 at this point, because only a later 2062 reply sets it.
        initBase(logTag, this, R.id.swipeTorefresh, R.id.rvfeedList,
                ((CelebrityPageActivity) activity).getSimpleDownloadMediaEventListener(), celebRoomId, false, userRole.getUserCurrentRole(),
                userRole.getRoleId(), false, false, false);

        pageAdapter = new CelebrityHeaderView(this, feedAdapter, pageNameView, userRole, fromLiveList, celebType, floatingMenu);

        removeItemDecorator();
    }

    private void findViews() {
        toolbarProfile = rootView.findViewById(R.id.toolbarprofile);
        pageNameView = (TextView) rootView.findViewById(R.id.page_name);
        toolbarBg = rootView.findViewById(R.id.toolbar_bg);
        toolbarLayout = (RelativeLayout) rootView.findViewById(R.id.toolbarprofile);
        // The profile toolbar is found twice under the same id, and it starts hidden.
        toolbarLayout.setVisibility(View.GONE);
    }

    private void requestFeed() {
        // Starts from the minimum pivot with scroll direction 2, the same value the reply handler
        // treats as a footer load.
        sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, and init must run after rootView is set, because
        // findViews searches inside it.
        rootView = inflater.inflate(R.layout.celebrity_page_fragment, null);
        init();
        return rootView;
    }

    @Override
    public void onLocalDataReceived(int pageActionType, Object data) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        // Matches the registration in init and onResume, so no reply reaches this fragment once
        // its view is gone.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        if (pageAdapter != null) {
            pageAdapter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (pageAdapter != null) {
            pageAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Feed responses are handled here only; every other action is passed on to the base class too.
        boolean onReceivedMessageSuper = true;
        try {
            final ArrayList<HomeFeed> feedList = new ArrayList<>();
            final JSONObject json = packet.getJsonObject();

            switch (packet.getAction()) {
                case 85:
                case 84:
                    // Feed replies are handled only here and are not passed to the base class.
                    onReceivedMessageSuper = false;
                    if (json.getBoolean(ApiKeys.success)) {
                        // A reply that arrives while the fragment is hidden is dropped whole,
                        // including its sequence bookkeeping.
                        if (!isVisible()) {
                            break;
                        }
                        // A missing scale counts as 2. Scale 1 goes to the refresh tracker, and
                        // any other value goes to the footer tracker.
                        final int scale = json.optInt(ApiKeys.scale, 2);

                        // Entries are parsed only when the reply carries a non-empty sequence
                        // string.
                        if (!TextUtils.isEmpty(json.optString(ApiKeys.sequence, ""))) {
                            JSONArray array = json.getJSONArray(ApiKeys.newsFeedList);
                            for (int i = 0; i < array.length(); i++) {
                                UUID statusId;
                                JSONObject currentObject = array.getJSONObject(i);
                                // The pivot id comes from the first entry in whoshared when that
                                // list is non-empty, and from the item otherwise. An entry that
                                // can't be parsed still gives its status id, so the pivot keeps
                                // moving while the item itself is left out of the list.
                                HomeFeed item = FeedParser.getFeedFromJson(logTag, currentObject);
                                if (item != null) {
                                    statusId = item.getStUUID();
                                    if (item.getWhoshared() != null && item.getWhoshared().size() > 0) {
                                        statusId = item.getWhoshared().get(0).getStUUID();
                                    }
                                    feedList.add(item);
                                } else {
                                    statusId = FeedParser.getStatusIdOnlyFromJson(logTag, currentObject);
                                }
                                if (statusId != null) {
                                    setFallBackFeedPivot(statusId);
                                }
                            }

                            // When npuuid is missing, 0L is passed in its place. A value that
                            // isn't a valid UUID makes fromString throw, and the outer catch then
                            // ends all handling of this reply.
                            if (json.has("npuuid")) {
                                UUID npuuid = UUID.fromString(json.getString("npuuid"));

                                if (scale == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.sequence), npuuid);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.sequence), npuuid);
                                }
                            } else {
                                if (scale == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.sequence), 0L);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), json.getString(ApiKeys.sequence), 0L);
                                }
                            }

                            // feedList and scale are final so this Runnable can read them on the
                            // UI thread after the parsing loop is done.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        updateUI(feedList, scale);
                                        // The watch-later container is shown only when the list is
                                        // still empty after the update, the reply's rc is 18 and
                                        // scale is 2. In every other case it is hidden.
                                        if (feedAdapter.getHomeFeed().size() == 0 && json.has("rc") && json.getInt("rc") == 18 && scale == 2) {
                                            pageAdapter.showHideWatchLaterContainer(true);
                                        } else {
                                            pageAdapter.showHideWatchLaterContainer(false);
                                        }

                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(logTag, e);
                                    }
                                }
                            });
                        }
                        // This runs on the packet thread, apart from the Runnable above, and also
                        // runs when the sequence was empty.
                        if (json.has("rc") && json.getInt("rc") == 18 && scale == 2) {
                            updateUIOnNoMoreData();
                        }
                    } else {
                        // A failed reply whose packet id matches the pending refresh marks that
                        // refresh as failed.
                        if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                            refreshSequence.setSuccessFalse();
                        }
                        // When the failed reply's rc is 18, the handler shows the empty container
                        // or the no-more footer and stops there. It shows no message and doesn't
                        // mark the footer tracker.
                        if (json.has("rc") && json.getInt("rc") == 18) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (feedAdapter.getHomeFeed().size() == 0) {
                                            pageAdapter.showHideWatchLaterContainer(true);
                                        } else {
                                            pageAdapter.showHideWatchLaterContainer(false);
                                        }
                                        showNoMoreFeedFooter();
                                        callOnrefreshComplete();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        }

                        // Reached only when rc is not 18. It marks the pending footer load as
                        // failed when its packet id matches this reply.
                        if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                            footerSequence.setSuccessFalse();
                        }

                        // A toast is shown only when the reply has a non-empty mg value.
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
                    break;
                case 2062:
                    // optBoolean gives false when success is missing, so a reply without it is
                    // ignored. Unlike the feed codes, this action also falls through to the base
                    // class.
                    if (json.optBoolean(ApiKeys.success)) {
                        JSONObject data = json.getJSONObject("celebRoom");
                        celebRoomId = data.optLong("rmid", 0);

                        // A missing rmid gives 0, which starts no request. Only the first reply
                        // with a positive id starts the feed.
                        if (celebRoomId > 0 && firstRequest) {
                            firstRequest = false;
                            requestFeed();
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }

        // Still true for code 2062, for any other action, and when an exception is caught before
        // the switch marks a feed reply.
        if (onReceivedMessageSuper)
            super.onReceivedMessage(packet);
    }

    @Override
    public void onResume() {
        // The first resume after init is skipped, because init has already registered the
        // listeners.
        if (resumed2) {
            PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        }
        resumed2 = true;
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        if (pageAdapter != null) {
            pageAdapter.onResume();
        }

        super.onResume();
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }

    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int scrollDir, int limit) {
        // Sends only when something names the page: a room id, the live-list flag, or a positive
        // celebType. The request always uses the current feedActionType and a count of 10.
        if (celebRoomId > 0 || fromLiveList || celebType > 0) {
            return RequestSender.sendCelebrityRoomFeedRequest(logTag, feedActionType, 10, feedPivot, scrollDir, false, celebRoomId, fromLiveList, celebType);
        }
        // An empty string means no request was sent.
        return "";
    }
}
