/*
 * Feed screen for one profile's page. Creating the view registers for packet actions 94, 177 and
 * 6006, reads role and profile id from the arguments, and builds the feed list with page and
 * write-post headers. Action 94 responses carry feed lists, which are parsed here and posted to
 * the UI thread while the refresh or footer sequence is updated. Actions 177 and 6006 insert a
 * single feed when it belongs to this role, and other actions fall through to the base class.
 * onDestroyView drops the registration, and resumes after the first one add it again.
 */
package app.userpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.header.PageProfileHeader;
import com.lantazo.ring.profile.ui.header.WritePostHeader;
import com.lantazo.ring.profile.ui.listener.ProfileDetailsListener;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketQueueProcessor;

import app.messages.Packet;
import app.friends.RequestSender;

import app.lib.page.listener.DownloadMediaEventProvider;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPageFeedFragment extends FeedFragmentBase implements View.OnClickListener, ProfileDetailsListener {


    /**
     * False until the first onResume after init, so that resume skips registering again (init
     * already did), while later resumes re-register.
     */
    private boolean resumed3;

    /**
     * Same array is used both to add and to remove the listener registration, so the two stay
     * matched.
     */
    private int[] actionTypes = {94, 177, 6006};
    private PageProfileHeader feedPresenter;
    private long profileId;
    /**
     * Only consulted in setupFeedView, so it must be set before onCreateView to receive the
     * header.
     */
    private PageHeaderCreateListener pageHeaderCreateListener;

    /**
     * Replaced in init by the role loaded from the arguments before the headers and response
     * filters read it.
     */
    private UserRoleDto userRole = new UserRoleDto();

    /**
     * The activity must implement DownloadMediaEventProvider or the cast throws, and profileId and
     * userRole must already be loaded because both go to the base setup and the headers.
     */
    private void setupFeedView() {
        initBase("FeedFragmentBase", this, R.id.swipeTorefresh, R.id.rvfeedList,
                ((DownloadMediaEventProvider) activity).getSimpleDownloadMediaEventListener(),
                1, profileId, false, false);
        removeItemDecorator();
        feedPresenter = new PageProfileHeader(this, feedAdapter, "", profileId, userRole, userRole.getRoleProfile().getProfileType(), this);

        if (pageHeaderCreateListener != null) {
            pageHeaderCreateListener.onCreated(feedPresenter);
        }

        // The instance is not stored and gets the fragment, profile id, adapter and role through
        // its constructor.
        new WritePostHeader(this,"",profileId,feedAdapter,userRole);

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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so root layout params from the XML are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.user_page_feed_fragment, null);
        // Runs on every view creation, matching the unregister in onDestroyView.
        init();
        return rootView;
    }


    @Override
    public int getFeedPivotType() {
        return 0;
    }

    /**
     * userRole and profileId are read before setupFeedView uses them, and missing arguments make
     * getLong throw.
     */
    private void init() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        // Reset so the onResume that follows this setup does not register a second time.
        resumed3 = false;
        userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, getArguments());
        profileId = this.getArguments().getLong(ProfileLauncher.KEY_UT_ID);
        setupFeedView();
    }


    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
        super.onDestroyView();
    }

    /**
     * Action 6006 is handled here and never reaches super. A HomeFeed whose wall owner id equals
     * the role id is wrapped in a one-item list and added with flag 1, and any other data is
     * dropped. Every other action goes to the base class.
     */
    @Override
    public void onLocalDataReceived(int action, Object data) {
        boolean needtoLoadBase = true;
        switch (action) {
            case 6006:
                needtoLoadBase = false;
                if (data instanceof HomeFeed) {
                    HomeFeed feedItem = (HomeFeed) data;
                    if (feedItem.getWallOwner().getUserTableId() == userRole.getRoleId()) {
                        final ArrayList<HomeFeed> feeds = new ArrayList<>();
                        feeds.add(feedItem);
                        // UI changes are posted to the main thread whatever thread delivers the
                        // data, so activity must still be attached.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUIAfterUpdateAddFeed(feeds, 1);
                            }
                        });
                    }
                }
                break;
        }
        if (needtoLoadBase) {
            super.onLocalDataReceived(action, data);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button behaves like the back button.
        if (id == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onProfileDetailsReceived(Profile profile) {
        ShareHelper.debugLog("FeedFragmentBase", "onProfileDetailsReceived worked " + profile.getUserTableId() + " " + profile.getUserIdentity() + " " + profile.getFullName() + " " + profile.getProfileType());
    }

    /**
     * Exceptions thrown while reading the packet are logged and swallowed, after which super still
     * runs unless needToCallsuper was cleared. Only case 94 clears it, and it does so before its
     * first JSON read, so a failing feed response never reaches super either.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        int action = 0;
        boolean needToCallsuper = true;
        try {
            JSONObject jsonObject = packet.getJsonObject();
            action = packet.getAction();
            ShareHelper.errorLog("FeedFragmentBase", " <action> " + action + " JsonObject : " + jsonObject);
            switch (action) {
                case 177:
                    // A detached fragment ignores the add-status here, but super still receives
                    // the packet afterwards.
                    if (!isAdded()) {
                        break;
                    }
                    // Needs both success and an utId equal to the role id. For example, role id 42
                    // with utId 42 inserts the parsed status, while utId 43 is ignored.
                    if (jsonObject.getBoolean(ApiKeys.KEY_SUCCESS) && (jsonObject.getLong("utId") == userRole.getRoleId())) {
                        final ArrayList<HomeFeed> staleFeeds = new ArrayList<>();
                        HomeFeed tempFeed = FeedParser.getFeedFromJsonAddStatusType1("FeedFragmentBase", jsonObject);
                        ShareHelper.debugLog("FeedFragmentBase", "TYPE_ADD_STATUS tempFeed " + tempFeed);
                        if (tempFeed != null) {
                            staleFeeds.add(tempFeed);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIAfterUpdateAddFeed(staleFeeds, 1);
                                }
                            });
                        }
                    }
                    break;
                case 94:
                    // Feed responses are fully handled here, also when they fail
                    needToCallsuper = false;
                    final ArrayList<HomeFeed> feeds = new ArrayList<>();
                    boolean success = jsonObject.getBoolean(ApiKeys.KEY_SUCCESS);
                    JSONArray jsonArray;
                    // svcutId defaults to 0 when absent. If shouldHandleResponse rejects it, the
                    // whole packet is dropped with no UI change and no super call.
                    long svcutId = jsonObject.optLong("svcutId", 0);
                    // One-element holder for the feed parsed from the current list item, reused on
                    // each loop pass.
                    final HomeFeed[] tempHf = new HomeFeed[1];
                    if (UserRoleLoader.shouldHandleResponse(userRole.getRoleId(), svcutId)) {
                        if (success) {
                            // KEY_SCROLL defaults to 2. A value of 1 routes the sequence to
                            // refreshSequence and any other value to footerSequence.
                            final int flag = jsonObject.optInt(ApiKeys.KEY_SCROLL, 2);
                            // The list is parsed and the UI updated only when a sequence string is
                            // present, but the rc check below runs either way.
                            if (!TextUtils.isEmpty(jsonObject.optString(ApiKeys.KEY_SEQUENCE, ""))) {
                                jsonArray = jsonObject.getJSONArray(ApiKeys.KEY_FEED_LIST);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject feedJSONObject = jsonArray.getJSONObject(i);
                                    tempHf[0] = FeedParser.getFeedFromJson("FeedFragmentBase", feedJSONObject);
                                    UUID statusUUID = null;
                                    if (tempHf[0] != null) {
                                        statusUUID = tempHf[0].getStUUID();
                                        // For a feed with sharers, the first sharer's status UUID
                                        // replaces the feed's own as the fallback pivot.
                                        if (tempHf[0].getWhoshared() != null && tempHf[0].getWhoshared().size() > 0) {
                                            statusUUID = tempHf[0].getWhoshared().get(0).getStUUID();
                                        }
                                        feeds.add(tempHf[0]);
                                    } else {
                                        // An item that fails to parse is not shown, but its status
                                        // id is still read for the fallback pivot.
                                        statusUUID = FeedParser.getStatusIdOnlyFromJson("FeedFragmentBase", feedJSONObject);
                                        ShareHelper.debugLog("FeedFragmentBase", "onRec hf = null | statusUUID " + statusUUID);
                                    }
                                    if (statusUUID != null) {
                                        setFallBackFeedPivot(statusUUID);
                                    }
                                }
                                if (jsonObject.has("npuuid")) {
                                    // A malformed npuuid makes UUID.fromString throw, which skips
                                    // the sequence update and the UI post below.
                                    UUID npuUUId = UUID.fromString(jsonObject.getString("npuuid"));
                                    if (flag == 1)
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.KEY_SEQUENCE), npuUUId);
                                    else
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.KEY_SEQUENCE), npuUUId);
                                } else {
                                    // Without npuuid the sequence is processed with 0L in place of
                                    // a UUID.
                                    ShareHelper.errorLog("FeedFragmentBase", "missing npuuid at action " + action);
                                    if (flag == 1)
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.KEY_SEQUENCE), 0L);
                                    else
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.KEY_SEQUENCE), 0L);
                                }
                                // Refresh state and footers are cleared before the new feeds are
                                // applied, and any failure here is only logged.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            callOnrefreshComplete();
                                            hideAllFooter();
                                            updateUI(feeds, flag);
                                        } catch (Exception e) {
                                            ShareHelper.printStackTrace("FeedFragmentBase", e);
                                        }
                                    }
                                });
                            }
                            // An rc of 18 on a load with flag exactly 2 switches the UI to the
                            // no-more-data state.
                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18 && flag == 2) {
                                updateUIOnNoMoreData();
                            }
                        } else {
                            // Failure marks refreshSequence unsuccessful whenever this packet
                            // matches its id. footerSequence is marked only in the branch where rc
                            // is not 18.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }
                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {
                                if (jsonObject.has(ApiKeys.KEY_MESSAGE)) {
                                    jsonObject.getString(ApiKeys.KEY_MESSAGE);
                                }
                                // With rc 18 the no-more-feed footer is shown and refreshing ends.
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
                                    jsonObject.getString("mg");
                                }
                                if (jsonObject.has(ApiKeys.KEY_MESSAGE)) {
                                    jsonObject.getString(ApiKeys.KEY_MESSAGE);
                                }
                                // Other failures just hide the footers and end refreshing, with no
                                // message shown.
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
        } catch (Exception e) {
            ShareHelper.printStackTrace("FeedFragmentBase", e);
        }
        if (needToCallsuper) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onResume() {
        // Every resume after the first one since init adds the listener again, and nothing is
        // removed until onDestroyView.
        if (resumed3) {
            PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        }
        resumed3 = true;

        // The adapter is refreshed on every resume so visible rows rebind to current data.
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public String sendProperFeedRequest(FeedPivot pivot, int direction, int packetFor) {
        // Only a positive profileId sends a request, returning its result string; otherwise an
        // empty string comes back and nothing is sent.
        if (profileId > 0) {
            return RequestSender
                    .sendFriendsNewsfeed(
                            false, pivot,
                            0L,
                            direction,
                            3,
                            profileId
                    );
        }
        return "";
    }

    @Override
    public void onClick(View v) {

    }

    public void setPageHeaderCreateListener(PageHeaderCreateListener listener) {
        this.pageHeaderCreateListener = listener;
    }

    /**
     * Receives the page header right after setupFeedView builds it.
     */
    public interface PageHeaderCreateListener {
        void onCreated(PageProfileHeader pageHeader);
    }
}
