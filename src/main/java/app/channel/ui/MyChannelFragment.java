/*
 * Shows the user's own channels, loaded from the server in pages through the same sequencer flow
 * as the other channel lists. The first reply after makeInitServerRequest clears the list and the
 * saved cursor, and later replies append to it. Once a reply sequence is complete, the UUID of the
 * last channel in the list becomes the cursor for the next page. The adapter is then refreshed on
 * the UI thread.
 */
package app.channel.ui;

import android.os.Bundle;
import android.view.View;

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

import org.json.JSONObject;

public class MyChannelFragment extends BaseChannelStreamingFragment {
    private String logTag = "MyChannelFragment";

    // 2021: own channel list
    private int[] receivedActions = new int[]{2021};

    @Override
    protected void makeInitServerRequest() {
        scrollLoadEnabled = true;
        // The initial request has no cursor; the returned id lets the sequencer collect the
        // packets of this reply.
        packetSequencer.setPacketId(ChannelRequests.getOwnChannelListForCassandra(null, LiveUtils.maxMessageCount));
    }

    @Override
    protected void makeServerRequestForMore() {
        // The next page starts after the channel whose UUID was saved when the previous reply
        // completed.
        packetSequencer.setPacketId(ChannelRequests.getOwnChannelListForCassandra(LiveUtils.SessionIds.sessionUuid, LiveUtils.maxChatLines));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeActionReceiveListener in onDestroy, which uses the same array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receivedActions, this);
        adapterMode = 2021;
        initLayout();
        checkNoData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token clears every pending callback and message, so nothing queued runs after the
        // fragment is destroyed.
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
                case 2021:
                    // Raised only by makeInitServerRequest, so just the first reply of a fresh
                    // load clears the list and the cursor; later pages are appended.
                    if (scrollLoadEnabled) {
                        mostViewedChannels.clear();
                        mostViewedChannelIds.clear();
                        LiveUtils.SessionIds.sessionUuid = null;
                        scrollLoadEnabled = false;
                    }
                    // A failed reply, or one with no success key, stops paging and shows the empty
                    // state instead.
                    if (jsonObject.optBoolean(ApiKeys.success)) {

                        ArrayList<ChannelDTO> localMostViewedChannels = ChannelParser.parseChannelData(jsonObject, mostViewedChannelIds);
                        if (localMostViewedChannels != null && localMostViewedChannels.size() > 0)
                            mostViewedChannels.addAll(localMostViewedChannels);

                        // A reply without a sequence value counts as "1/1" and completes the
                        // sequence alone.
                        String packetSeq = jsonObject.optString(ApiKeys.sequence, "1/1");
                        packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), packetSeq);
                        // only continue once every packet of the sequence has arrived
                        if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            ShareHelper.debugLog(logTag, " ACTION_GET_OWN_CHANNEL_LIST " + mostViewedChannels.size());
                            // The cursor comes from the last channel in the accumulated list, so
                            // it needs at least one channel. On an empty list the cursor is left
                            // unset and the refresh still runs.
                            if (mostViewedChannels.size() > 0)
                                LiveUtils.SessionIds.sessionUuid = mostViewedChannels.get(mostViewedChannels.size() - 1).getChannelUUID();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyMostViewedChannelAdapter();
                                }
                            });
                        }
                    } else {
                        hasMorePages = false;
                        // Posted to the UI thread because it changes the empty-state view.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noDataFoundOnServer();
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            // Any parsing error is logged and the packet is dropped, with no refresh.
            ShareHelper.errorLog(logTag, "onReceivedMessage " + e.getMessage());
        }
    }

    @Override
    public boolean onSelectedTabClicked() {
        try {
            ShareHelper.debugLog(logTag, "onSelectedTabClicked ");
            // Scrolls back to the top when the selected tab is tapped again. A failure is logged,
            // and the superclass result is still returned.
            scrollView.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "onSelectedTabClicked " + e.toString());
        }
        return super.onSelectedTabClicked();
    }
}
