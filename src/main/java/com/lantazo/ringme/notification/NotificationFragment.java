/*
 * Shows a paged, pull-to-refresh list of server notifications for the current role, driven by
 * packets that PacketQueueProcessor delivers to onReceivedMessage. initUI sends the first
 * action-111 request. A swipe asks for items newer than the newest one shown, and scrolling near
 * the end asks for items older than the oldest. Each direction has its own SequenceTracker and
 * 15-second CountDownTimer, and no new request in a direction is sent until its tracker is reset.
 * Replies are parsed off the view code and posted to the UI thread, where refreshNotificationList
 * merges them by uuid, sorts newest first and records the boundary times used by the next request.
 * Tapping a media notification stores pendingMediaId and asks for content details; a matching 262
 * reply opens the player.
 */
package com.lantazo.ringme.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.NotificationAdapter;
import com.lantazo.ringme.NotificationItem;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.UserRoleLoader;

import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import app.friends.RequestSender;
import app.messages.Packet;
import app.messages.SendData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements PacketListener, NotificationAdapter.MediaNotificationListener, View.OnClickListener, DialogUtils.DoubleButtonListener {
    private String TAG = "NotificationFragment";

    /**
     * Load type codes for sendRequest and sendNotificationRequest. LOAD_INITIAL adds neither "ut"
     * nor scale to the request, so the server chooses the starting page.
     */
    public int LOAD_INITIAL = 0;
    public int LOAD_REFRESH = 1;
    public int LOAD_MORE = 2;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private NotificationAdapter adapter;
    /**
     * The list shared with the adapter, through its constructor and setNotificationArrayList.
     * notificationsByUuid indexes the same objects by uuid, so merges and removals must update
     * both.
     */
    private ArrayList<NotificationItem> notifications;
    private HashMap<String, NotificationItem> notificationsByUuid = new HashMap<>();
    private LinearLayoutManager layoutManager;
    private Activity activity;
    /**
     * While true, each completed page triggers another automatic LOAD_MORE. It is cleared once
     * more than five rows lie past the last visible one, or when a 111 reply reports failure.
     */
    private boolean isViewNotFilled = true;
    /**
     * Update times of the first and last items after sorting. Refresh and load-more requests send
     * them as "ut".
     */
    private long newestUpdateTime;
    private long oldestUpdateTime;
    /**
     * Uuid of the last tapped media notification. A 262 reply opens the player only when its
     * cntntId equals this value, and the value is then cleared so repeated replies do nothing.
     */
    private String pendingMediaId = null;
    private UserRoleDto currentRole = new UserRoleDto();
    private View rootView;
    private ImageView noDataView;

    /**
     * Older-direction state, used by both the initial load and load-more. The newer pair below
     * serves only swipe refresh.
     */
    private SequenceTracker olderSequenceTracker;
    private CountDownTimer olderTimeout;
    private SequenceTracker newerSequenceTracker;
    private CountDownTimer newerTimeout;

    /**
     * Actions routed to onReceivedMessage. The same array is passed when adding the listener in
     * onCreateView and when removing it in onDestroy.
     */
    private int[] subscribedActions = new int[]{111, 195, 113, 112, 262};

    private Bundle arguments;

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_fragment_layout, container, false);
        activity = getActivity();

        // The listener is added and the role read before initUI. initUI builds the adapter with
        // currentRole and sends the first request.
        PacketQueueProcessor.getInstance().addActionReceiveListener(subscribedActions, this);
        readRoleFromArguments();
        initUI(rootView);
        return rootView;
    }

    private void initUI(View view) {
        // A new list on every initUI; the adapter built below keeps this reference.
        notifications = new ArrayList<>();
        refreshLayout = view.findViewById(R.id.notificationList);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        noDataView = view.findViewById(R.id.noDataYet);
        recyclerView = view.findViewById(R.id.refreshLayout);
        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(notifications, activity, this, currentRole);
        recyclerView.setAdapter(adapter);
        isViewNotFilled = true;

        olderSequenceTracker = new SequenceTracker();
        // Gives up on an older or initial request after 15 seconds; the 5-second ticks do nothing.
        // It drops the loading row and resets the tracker so sendRequest will accept the next
        // older request.
        olderTimeout = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                adapter.removeLoadingView();
                olderSequenceTracker.resetSequencesWithPacketId();
            }
        };

        newerSequenceTracker = new SequenceTracker();
        // Refresh timeout: stops the spinner and resets the newer tracker so another swipe can
        // send a request.
        newerTimeout = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                newerSequenceTracker.resetSequencesWithPacketId();
            }
        };

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendRequest(LOAD_REFRESH);
            }
        });

        // Every scroll state change, such as starting or settling, checks whether more older items
        // are needed; onScrolled does nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                sendRequestForMore(true);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // The initial load takes the older-tracker path in sendRequest, so it shows the loading
        // row and starts olderTimeout.
        sendRequest(LOAD_INITIAL);
    }

    /**
     * Ids that are not loaded are skipped. Passing null to refreshNotificationList adds nothing,
     * but it re-sorts, redraws, updates the boundary times and the empty image, and resets any
     * tracker whose parts are all present.
     */
    private void removeNotificationsByUuid(ArrayList<String> notificationIds) {
        for (String uuid : notificationIds) {
            if (notificationsByUuid.containsKey(uuid)) {
                NotificationItem notificationItem = notificationsByUuid.remove(uuid);
                notifications.remove(notificationItem);
            }
        }
        refreshNotificationList(null);
    }

    private void readRoleFromArguments() {
        arguments = getArguments();
        // currentRole starts as an empty UserRoleDto and is filled from the fragment arguments,
        // which may be null.
        currentRole = UserRoleLoader.loadRoleIdFromBundle(currentRole, arguments);
        ShareHelper.debugLog(TAG, "currentRole.getRoleId(): " + currentRole.getRoleId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(subscribedActions, this);
    }

    @Override
    public void onMediaNotificationClicked(String uuid, long contentOwnerId) {
        // Only the latest tap is remembered, so a reply for an earlier tap no longer matches and
        // is ignored.
        pendingMediaId = uuid;
        MediaRequests.sendMediaContentDetailsRequest(TAG, uuid, contentOwnerId, currentRole.getRoleId());
    }

    /**
     * Parsing happens here, and every view change is posted with runOnUiThread. A JSONException
     * stops handling of that packet and is only printed.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog(TAG, packet.getJsonObject().toString() + " " + packet.getAction());
        try {
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 262:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        ShareHelper.errorLog(TAG, "response aise");
                        String mediaId = jsonObject.getString("cntntId");
                        // A reply is acted on only if it matches the stored tap.
                        if (pendingMediaId != null && pendingMediaId.equals(mediaId)) {
                            pendingMediaId = null;
                            JSONObject mediaContentDTO = jsonObject.getJSONObject("mdaCntntDTO");
                            MediaDTO mediaDTO = MediaRequests.processMediaContentJSON(mediaContentDTO);
                            mediaDTO.setMediaId(mediaId);
                            ArrayList<MediaDTO> mediaDTOS = new ArrayList<>();
                            mediaDTOS.add(mediaDTO);
                            // Starts the player with a one-item list, at position 0.
                            RingExoPlayerActivity.startPlayer(12, activity, mediaDTO.getUtid(),
                                    "", mediaDTOS, 0, 0, 0, mediaDTO.getMediaPrivacy(), currentRole, "");
                        }
                    }
                    break;
                case 111:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        final ArrayList<NotificationItem> notificationFromBackground = new ArrayList<>();
                        JSONArray nList = jsonObject.getJSONArray("nList");
                        // When sequence is absent, "1/1" is used. Both trackers receive this
                        // packet id and sequence, and refreshNotificationList later resets
                        // whichever reports all parts present.
                        String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                        olderSequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                        newerSequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                        for (int i = 0; i < nList.length(); i++) {
                            JSONObject object = nList.getJSONObject(i);
                            NotificationItem notificationItem = parseNotificationJson(object);
                            notificationFromBackground.add(notificationItem);

                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshNotificationList(notificationFromBackground);
                                // After merging, if the older request is finished (all parts in,
                                // or timed out) and the screen is still not filled, another page
                                // is asked for one second later. sendRequestForMore(false) goes
                                // ahead only while isViewNotFilled is true.
                                if (olderSequenceTracker.isPackedIdReseted() &&
                                        isViewNotFilled) {
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendRequestForMore(false);
                                        }
                                    }, 1000);
                                }
                            }
                        });


                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed page stops automatic filling, clears the spinner and
                                // loading row, and shows the empty image only when nothing is
                                // loaded. The trackers are reset later by their timeouts.
                                isViewNotFilled = false;
                                refreshLayout.setRefreshing(false);
                                if (adapter != null) {
                                    adapter.removeLoadingView();
                                }
                                if (notifications.size() > 0) {
                                    noDataView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    break;
                // A single notification. On failure an empty list is still merged, which still
                // refreshes the view state and tracker resets.
                case 113: {
                    ArrayList<NotificationItem> notificationFromBackground = new ArrayList<>();
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        NotificationItem notificationItem = parseNotificationJson(jsonObject);
                        notificationFromBackground.add(notificationItem);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshNotificationList(notificationFromBackground);
                        }
                    });
                }
                break;

                case 112: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // Ids are collected here and removed on the UI thread, where the list and
                        // map are touched.
                        JSONArray notificationIdList = jsonObject.getJSONArray(ApiKeys.notificationIdList);
                        final ArrayList<String> notificationIds = new ArrayList<>();
                        for (int i = 0; i < notificationIdList.length(); i++) {
                            notificationIds.add(notificationIdList.getString(i));
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                removeNotificationsByUuid(notificationIds);
                            }
                        });
                    }
                }
                break;

                case 195: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // A reply carrying notificationIdList changes nothing here. Without it,
                        // every loaded item is marked seen and the list is redrawn.
                        if (jsonObject.has(ApiKeys.notificationIdList)) {
                            //do nothing
                        } else {
                            for (NotificationItem notificationItem : notifications) {
                                notificationItem.setSeen(true);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stuff that updates the UI
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null input gives an empty profile. Fields are set in order, so a missing required key
     * keeps the ones already set and leaves the rest unset. The owner gender is read from
     * ApiKeys.groupRef and defaults to empty.
     */
    private BasicProfile parseBasicProfile(JSONObject friendDetail) {
        BasicProfile friend = new BasicProfile();
        if (friendDetail != null) {
            try {
                friend.setUserIdentity(friendDetail.getString(ApiKeys.receiverId));
                friend.setUserTableId(friendDetail.getLong("utId"));
                friend.setFullName(friendDetail.getString(ApiKeys.firstName));
                friend.setProfileType(friendDetail.getInt("pType"));
                friend.setNotificationOwnerGender(friendDetail.optString(ApiKeys.groupRef, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return friend;
    }


    /**
     * Builds and sends an action-111 request and returns its packet id, or "" if anything throws.
     * Example: with items at update times 500 and 300, LOAD_REFRESH sends ut 500 with scale "1"
     * and LOAD_MORE sends ut 300 with scale "2".
     */
    private String sendNotificationRequest(int loadType, UserRoleDto roleIdDto) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject pakToSend = new JSONObject();
            pakToSend.put(ApiKeys.action, 111);
            pakToSend.put(ApiKeys.packageId, packetId);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            if (loadType == LOAD_REFRESH) {
                pakToSend.put("ut", newestUpdateTime);
                pakToSend.put(ApiKeys.scale, "1");
            } else if (loadType == LOAD_MORE) {
                pakToSend.put("ut", oldestUpdateTime);
                pakToSend.put(ApiKeys.scale, "2");
            }
            // Role-based and live-app service fields are added by RequestSender before sending.
            RequestSender.addServiceUtidWithRoleCheck(pakToSend, roleIdDto.getRoleId());
            RequestSender.addServiceUtidWithLiveAppCheck(pakToSend);

            SendData sendData = new SendData(packetId, 111, 5, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Example: 20 items with the last visible position 16 gives 16 + 5 = 21 ≥ 20, so a load-more
     * is sent. With the last visible position 10, 15 < 20, so the view counts as filled and
     * automatic paging stops. A load-more is never sent with one item or none.
     */
    private void sendRequestForMore(boolean isScroll) {
        ShareHelper.debugLog(TAG, "sendRequestForMore isFromScroll " + isScroll + " isViewNotFilled " + isViewNotFilled);
        if (isScroll || isViewNotFilled) {
            if (notifications.size() <= layoutManager.findLastVisibleItemPosition() + 5) {
                if (notifications.size() > 1) {
                    sendRequest(LOAD_MORE);
                }
            } else {
                ShareHelper.debugLog(TAG, "sendRequestForMore else ");
                isViewNotFilled = false;
            }
        }
    }

    /**
     * Refresh uses the newer tracker and only the swipe spinner. Initial and load-more share the
     * older tracker and add a loading row. A request is skipped while its tracker still holds an
     * unfinished packet id, so a second swipe during a pending refresh sends nothing and the
     * spinner waits for that reply or its timeout.
     */
    private void sendRequest(int loadType) {
        ShareHelper.debugLog(TAG, "sendRequestWork " + loadType);

        if (loadType == LOAD_REFRESH) {
            if (newerSequenceTracker.isPackedIdReseted()) {
                ShareHelper.debugLog(TAG, "sendRequestWork s " + loadType);
                String packetId = sendNotificationRequest(loadType, currentRole);
                newerSequenceTracker.setPacketId(packetId);
                newerTimeout.start();
            }
        } else {
            if (olderSequenceTracker.isPackedIdReseted()) {
                ShareHelper.debugLog(TAG, "sendRequestWork s " + loadType);
                String packetId = sendNotificationRequest(loadType, currentRole);
                olderSequenceTracker.setPacketId(packetId);
                if (loadType != LOAD_REFRESH) {
                    adapter.addLoadingView();
                }
                olderTimeout.start();
            }
        }

    }

    private void refreshNotificationList(ArrayList<NotificationItem> notificationFromBackground) {
        // Trackers whose parts have all arrived are reset and their timers cancelled first, so the
        // next request in that direction is allowed.
        if (olderSequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
            olderSequenceTracker.resetSequencesWithPacketId();
            olderTimeout.cancel();
        }
        if (newerSequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
            newerSequenceTracker.resetSequencesWithPacketId();
            newerTimeout.cancel();
        }

        refreshLayout.setRefreshing(false);
        adapter.removeLoadingView();
        // Null means there is nothing to merge, only the view state to update.
        if (notificationFromBackground != null) {
            for (NotificationItem notificationItem : notificationFromBackground) {
                // An item already known by uuid replaces the list entry in place (matched ignoring
                // case); otherwise it is appended. The map then points to the newest object in
                // both cases.
                if (notificationsByUuid.containsKey(notificationItem.getUuIdString())) {
                    for (int i = 0; i < notifications.size(); i++) {
                        if (notifications.get(i).getUuIdString().equalsIgnoreCase(notificationItem.getUuIdString())) {
                            notifications.set(i, notificationItem);
                            break;
                        }
                    }
                } else {
                    notifications.add(notificationItem);
                }
                notificationsByUuid.put(notificationItem.getUuIdString(), notificationItem);
            }
        }
        // After this descending sort, index 0 is the newest item and the last index is the oldest,
        // which gives the boundary times below.
        Collections.sort(notifications, new TimeComparator());
        adapter.setNotificationArrayList(notifications);
        adapter.notifyDataSetChanged();
        ShareHelper.errorLog(TAG + " sender", "Notify hoise " + notifications.size());
        int size = notifications.size();
        if (size > 0) {
            noDataView.setVisibility(View.GONE);
            newestUpdateTime = notifications.get(0).getUpdateTime();
            oldestUpdateTime = notifications.get(size - 1).getUpdateTime();
        } else {
            noDataView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * uuid, ut, accountId, messageType and loc are read with throwing getters. A missing one stops
     * parsing, and the item is returned with only the fields set so far. The other keys are
     * optional and checked with has. ut is stored twice: as the update time used for request
     * boundaries and as the display time used for sorting.
     */
    public NotificationItem parseNotificationJson(JSONObject object) {
        NotificationItem notificationItem = new NotificationItem(NotificationAdapter.TYPE_ITEM);

        try {
            notificationItem.setUuIdString(object.getString("uuid"));
            notificationItem.setUpdateTime(object.getLong("ut"));
            notificationItem.setupdateTime_toshowinview(object.getLong("ut"));
            notificationItem.setActivityId(object.getLong(ApiKeys.accountId));
            notificationItem.setMessageType(object.getInt(ApiKeys.messageType));

            if (object.has("cntntId")) {
                notificationItem.setContentID(object.getString("cntntId"));
            }

            if (object.has("imgId")) {
                notificationItem.setImageId(object.getString("imgId"));
            }

            if (object.has(ApiKeys.commentId)) {
                notificationItem.setCommentId(object.getString(ApiKeys.commentId));
            }

            if (object.has(ApiKeys.newsFeedId)) {
                notificationItem.setNewsfeedId(object.getString(ApiKeys.newsFeedId));
            }

            notificationItem.setLoc(object.getInt("loc"));

            if (object.has("isSeen")) {
                notificationItem.setSeen(object.getBoolean("isSeen"));
            }

            if (object.has("fndDTO")) {
                notificationItem.setFrndDto(parseBasicProfile(object.getJSONObject("fndDTO")));
            }
            if (object.has("cntntOnrId")) {
                notificationItem.setContntOnrID(object.getLong("cntntOnrId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            return notificationItem;
        }
    }


    /**
     * Required by PacketListener; local data is ignored.
     */
    @Override
    public void onLocalDataReceived(int mHashTagNewsfeedFragment, Object data) {

    }

    @Override
    public void onLeftButtonClick(View view) {

    }

    /**
     * Sends a notification status change for the current role when the device is online; otherwise
     * it only shows a no-network toast.
     */
    @Override
    public void onRightButtonClick(View view) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            RequestSender.sendNotificationChangeStatus(null, currentRole.getRoleId());
        } else {
            Toast.makeText(activity, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Orders items by display time, newest first. Example: with o1 at 300 and o2 at 500, it
     * returns 1, so 500 sorts ahead. Comparing rather than subtracting keeps large long values
     * from overflowing an int result.
     */
    public class TimeComparator implements Comparator<NotificationItem> {
        @Override
        public int compare(NotificationItem o1, NotificationItem o2) {
            if (o2.getUpdateTime_toshowinview() > o1.getUpdateTime_toshowinview()) {
                return 1;
            } else if (o2.getUpdateTime_toshowinview() < o1.getUpdateTime_toshowinview()) {
                return -1;
            } else
                return 0;
        }
    }


}
