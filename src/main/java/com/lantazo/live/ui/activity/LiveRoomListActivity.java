/*
 * Shows live room categories in a vertical list sorted by live user count and weight. The list is
 * copied from the shared LiveUtils.roomCategoryMap. Packets for actions 2007 and 2014, received
 * once onCreateActivity has registered for them, update that map and trigger a rebuild on the UI
 * thread. Action 2007 repopulates the map from a room list. Action 2014 supplies per-room live
 * user counts, which are cached in userCounts so a later 2007 rebuild can reapply them to freshly
 * parsed entries. makeInitialServerRequest sends both requests once, until the list is next reset.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;

import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import actions.PacketQueueProcessor;
import live.home.adapter.LiveRoomsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoomListActivity extends BaseLiveStreamerListActivity {


    public static String TAG = LiveRoomListActivity.class.getSimpleName();
    /**
     * Must list exactly the actions handled in onReceivedMessage; the same array is used to
     * register and to unregister.
     */
    private int[] actionIds = {2007, 2014};
    private TextView titleText2;
    private LiveRoomsAdapter categoryAdapter;
    private ArrayList<LiveStreamCategoryDTO> categories;
    /**
     * Maps room id to the last live user count from a 2014 response. It is kept across responses
     * and never cleared here.
     */
    HashMap<Long, Long> userCounts = new HashMap<>();
    /**
     * Stops makeInitialServerRequest from sending twice. resetListState clears it, so each rebuild
     * of the list allows one more pair of requests.
     */
    private boolean requestSent = false;

    private View noDataView;

    /**
     * Redraws the adapter, re-arms the request guard and calls noDataFoundOnServer, in that order.
     */
    private void resetListState() {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        requestSent = false;
        noDataFoundOnServer();
    }

    /**
     * With an empty map the list stays cleared and resetListState is not called, so requestSent
     * keeps its value.
     */
    private void reloadCategories() {
        categories.clear();
        if (LiveUtils.roomCategoryMap.size() > 0) {
            LiveUtils.filterRoomListExcludeTop(categories);
            sortCategories();
            resetListState();
        }
    }

    /**
     * If both weights are below 100, the higher live user count comes first. Equal counts, or any
     * weight of 100 or more, fall back to higher weight first. For example, weight 50 with 10
     * users sorts before weight 80 with 3 users, while weight 150 sorts before weight 50 with 999
     * users. Exceptions while sorting are logged and not rethrown.
     */
    private void sortCategories() {
        try {
            Collections.sort(categories, new Comparator<LiveStreamCategoryDTO>() {
                @Override
                public int compare(LiveStreamCategoryDTO data1, LiveStreamCategoryDTO data2) {
                    if (data1.getWeight() < 100 && data2.getWeight() < 100) {
                        if (data1.getLive_user_count() < data2.getLive_user_count()) {
                            return 1;
                        } else if (data1.getLive_user_count() > data2.getLive_user_count()) {
                            return -1;
                        }
                    }
                    if (data1.getWeight() < data2.getWeight()) {
                        return 1;
                    } else if (data1.getWeight() > data2.getWeight()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    private void initLayoutData() {

        noDataView = findViewById(R.id.noDataView);

        findViewById(R.id.discover_back).setOnClickListener(this);

        titleText2 = ((TextView) findViewById(R.id.live_title_text));
        titleText2.setText(getResources().getString(R.string.live_categories));

        // categories is handed to the adapter, so it must be cleared and refilled in place rather
        // than replaced.
        streamersRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        categoryAdapter = new LiveRoomsAdapter(this, categories, 1);
        streamersRecyclerView.setAdapter(categoryAdapter);
    }

    public static void startActivityForCategory(Activity context) {
        Intent intent = new Intent(context, LiveRoomListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void checkNoData() {
        // The no-data view is shown when the adapter is missing or has no items.
        if (categoryAdapter != null && categoryAdapter.getItemCount() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void makeInitialServerRequest() {
        if (!requestSent) {
            requestSent = true;
            // Sends the last room update value kept in LiveUtils with the room list request.
            LiveStreamRequests.sendRoomListRequest(LiveUtils.lastRoomUpdate);
            LiveStreamRequests.sendCagetoryWiseFollowingCountRequest();
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.discover_back:
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        // Registers before the first request so replies for these actions reach onReceivedMessage;
        // onDestroy removes the registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        categories = new ArrayList<>();
        initLayoutData();
        // Shows whatever the shared map already holds before the server answers.
        reloadCategories();
        checkNoData();
        makeInitialRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        swipeRefreshLayout.removeCallbacks(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject data = packet.getJsonObject();

            switch (packet.getAction()) {
                // Counts are written into the shared map on the calling thread. They also go into
                // userCounts, even for rooms not yet in the map, so a later 2007 rebuild can pick
                // them up. A missing roomList array throws and is caught by the outer handler,
                // which skips the rebuild.
                case 2014:
                    if (data.optBoolean(ApiKeys.success)) {
                        JSONArray categoryArray = data.optJSONArray("roomList");
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) categoryArray.get(i);
                            Long roomId = jsonObject.optLong("rmid");
                            long user_count = jsonObject.optLong("lvUsrCnt");
                            userCounts.put(roomId, user_count);
                            if (LiveUtils.roomCategoryMap.containsKey(roomId)) {
                                LiveStreamCategoryDTO liveStreamCategoryDTO = LiveUtils.roomCategoryMap.get(roomId);
                                liveStreamCategoryDTO.setLive_user_count(user_count);
                                // The entry is the same object already stored, so this put leaves
                                // the map's contents unchanged.
                                LiveUtils.roomCategoryMap.put(roomId, liveStreamCategoryDTO);
                            }
                        }

                        // This path uses filterRoomListExcludeTop on the UI thread. The 2007
                        // path rebuilds on the UI thread from all map values.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                categories.clear();
                                if (LiveUtils.roomCategoryMap.size() > 0) {
                                    LiveUtils.filterRoomListExcludeTop(categories);
                                    sortCategories();
                                }

                                resetListState();
                                checkNoData();
                            }
                        });
                    }
                    break;
                case 2007:
                    // getBoolean throws when the success key is absent, and the outer catch then
                    // drops the packet.
                    if (data.getBoolean(ApiKeys.success) && data.has("roomList")) {
                        LiveStreamingParser.parseRoomList(data);

                        // Reapplies cached 2014 counts to the entries parseRoomList has just
                        // filled in. A failure on one key is logged and the loop continues.
                        if (userCounts.size() > 0) {
                            for (Long key : LiveUtils.roomCategoryMap.keySet()) {
                                try {
                                    if (userCounts.containsKey(key)) {
                                        LiveUtils.roomCategoryMap.get(key).setLive_user_count(userCounts.get(key));
                                    }
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace(TAG, e);
                                }
                            }
                        }

                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                categories.clear();
                                if (LiveUtils.roomCategoryMap.size() > 0) {
                                    categories.addAll(LiveUtils.roomCategoryMap.values());
                                    sortCategories();
                                }

                                resetListState();
                                checkNoData();
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onLocalDataReceived(int actionId, Object object) {

    }

}
