/*
 * Shows the list of channels the user follows, fetched from the server page by page, and keeps it
 * in step with follow and unfollow replies. makeInitServerRequest starts a fresh load and raises
 * scrollLoadEnabled, so the next list reply clears the old data and the paging cursor before
 * adding its channels. Later pages append, and the cursor is saved in LiveUtils.SessionIds only
 * once the sequencer reports that every packet of the reply has arrived. All adapter and toast
 * work is posted through activity.runOnUiThread.
 */
package app.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import actions.PacketQueueProcessor;
import app.messages.Packet;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class FollowingChannelFragment extends BaseChannelStreamingFragment {

    private String logTag = "FollowingChannelFragment";
    // 2019: following channel list, 2022: follow / unfollow channel
    private int[] receivedActions = new int[]{2019, 2022};

    @Override
    protected void makeInitServerRequest() {
        scrollLoadEnabled = true;
        // Opens a fresh load with no cursor; the id returned by the request is handed to the
        // sequencer so it can track the packets of this reply.
        packetSequencer.setPacketId(ChannelRequests.getFollowingChannelListForCassandra(null, -1, LiveUtils.maxMessageCount));
    }

    @Override
    protected void makeServerRequestForMore() {
        // Asks for the next page using the cursor saved from the last complete reply, so it only
        // continues where that reply ended.
        packetSequencer.setPacketId(ChannelRequests.getFollowingChannelListForCassandra(LiveUtils.SessionIds.deviceUuid, LiveUtils.SessionIds.lastNotificationId, LiveUtils.maxChatLines));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered with the same array that onDestroy passes to removeActionReceiveListener;
        // both must name the same actions.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receivedActions, this);
        // The mode is set before initLayout and checkNoData are called.
        adapterMode = 2019;
        initLayout();
        checkNoData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token makes the handler drop every pending callback and message, so nothing
        // queued runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receivedActions, this);
    }

    @Override
    public void onLocalDataReceived(int requestData, Object data) {
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 2019:
                    // The flag is raised only by makeInitServerRequest, so just the first list
                    // reply after a fresh load wipes the old channels and cursor; lowering it
                    // makes later pages append.
                    if (scrollLoadEnabled) {
                        mostViewedChannels.clear();
                        mostViewedChannelIds.clear();
                        LiveUtils.SessionIds.deviceUuid = null;
                        LiveUtils.SessionIds.lastNotificationId = -1;
                        scrollLoadEnabled = false;
                    }
                    // An unsuccessful reply, or one with no success key, stops further paging and
                    // shows the empty state.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        ArrayList<ChannelDTO> localMostViewedChannels = ChannelParser.parseChannelData(jsonObject, mostViewedChannelIds);
                        if (localMostViewedChannels != null && localMostViewedChannels.size() > 0)
                            mostViewedChannels.addAll(localMostViewedChannels);

                        // A reply without a sequence value counts as "1/1", a single packet that
                        // completes the sequence by itself.
                        String packetSeq = jsonObject.optString(ApiKeys.sequence, "1/1");
                        packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), packetSeq);
                        // only continue once every packet of the sequence has arrived
                        if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            ShareHelper.debugLog(logTag, " ACTION_GET_FOLLOWING_CHANNEL_LIST " + mostViewedChannels.size());
                            // The cursor fields are read from the packet that completes the
                            // sequence; if a key is absent, that field keeps its earlier value. A
                            // malformed pvtUUID makes UUID.fromString throw, and the outer catch
                            // then skips the refresh.
                            if (jsonObject.has("pvtUUID"))
                                LiveUtils.SessionIds.deviceUuid = UUID.fromString(jsonObject.optString("pvtUUID"));
                            if (jsonObject.has("prvLstTp"))
                                LiveUtils.SessionIds.lastNotificationId = jsonObject.optInt("prvLstTp");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyMostViewedChannelAdapter();
                                }
                            });
                        }
                    } else {
                        hasMorePages = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noDataFoundOnServer();
                            }
                        });
                    }
                    break;

                // Follow or unfollow reply: a successful reply removes the matching channel, and a
                // failed one can show the server's message.
                case 2022: {
                    try {
                        if (jsonObject.has(ApiKeys.success)) {

                            if (mostViewedChannels != null) {
                                // getBoolean throws if success is not a boolean; the inner catch
                                // logs it and drops the reply.
                                if (jsonObject.getBoolean(ApiKeys.success)) {

                                    if (jsonObject.has("chnlId")) {
                                        String channelId = jsonObject.optString("chnlId");
                                        // optInt gives 0 when subVal is missing, so only an
                                        // explicit value of 2 removes the channel from the list.
                                        int subValue = jsonObject.optInt("subVal");
                                        for (int i = 0; i < mostViewedChannels.size(); i++) {
                                            // Channel ids are compared without regard to case.
                                            if (mostViewedChannels.get(i).getChannelId().equalsIgnoreCase(channelId) && subValue == 2) {
                                                mostViewedChannels.remove(mostViewedChannels.get(i));
                                            }
                                        }
                                    }

                                    // The adapter is refreshed after every successful reply, even
                                    // when no channel was removed.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mostViewedAdapter != null)
                                                mostViewedAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (jsonObject.has("msg")) {
                                    // A failed reply is shown only when it carries msg; otherwise
                                    // it is dropped silently.
                                    final String message = jsonObject.getString("msg");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog(logTag, "ACTION_FOLLOW_UNFOLLOW_CHANNEL " + e.toString());
                    }
                    break;
                }
            }

        } catch (Exception e) {
            // Any other parsing error is logged and the packet is dropped, with no UI change.
            ShareHelper.errorLog(logTag, "onReceivedMessage " + e.getMessage());
        }
    }

    @Override
    public boolean onSelectedTabClicked() {
        try {
            ShareHelper.debugLog(logTag, "onSelectedTabClicked ");
            // A tap on the already selected tab scrolls the list back to the top. A failure here
            // is only logged, and the superclass result is returned either way.
            scrollView.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "onSelectedTabClicked " + e.toString());
        }
        return super.onSelectedTabClicked();
    }
}
