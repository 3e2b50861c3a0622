/*
 * Sends a channel-list request and follow/unfollow requests, and publishes the server's replies
 * through LiveData on the main looper. The list request's packet id goes into a SequenceTracker,
 * which a delayed task resets 10 s after each request, and a new request is sent only while the
 * tracker is reset and ChannelHelper.channelDtoCache is empty. Replies arrive through
 * onReceivedMessage, are parsed on the calling thread and are posted to mainHandler. The
 * constructor registers the listener for the given actions, and dispose removes it for the array
 * passed in.
 */
package channel.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.FollowUnfollowResponse;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class PopularChannelViewModel implements PacketListener {

    private static final String TAG = "PopularChannelViewModel";
    private Handler mainHandler;
    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * Looper thread, and the reset task runs there.
     */
    private Handler delayHandler;
    private SequenceTracker popularSequence;
    /**
     * Holds either the parsed success response or a response carrying only the server's error
     * message.
     */
    private MutableLiveData<Object> followUnfollowLive;
    private MutableLiveData<ArrayList<ChannelDTO>> popularChannelsLive;

    private Gson gson;


    public PopularChannelViewModel(int[] types){
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.delayHandler = new Handler();
        this.popularSequence = new SequenceTracker();
        this.followUnfollowLive = new MutableLiveData<>();
        this.popularChannelsLive = new MutableLiveData<>();
        gson = new Gson();
        PacketQueueProcessor.getInstance().addActionReceiveListener(types, this);
    }

    public void dispose(int[] types){
        PacketQueueProcessor.getInstance().removeActionReceiveListener(types, this);
    }

    /**
     * Returns the shared LiveData right away, and the reply sets its value later. A null
     * channelDTO sends nothing.
     */
    public LiveData<Object> getFollowUnfollowResponse(ChannelDTO channelDTO){

        if(channelDTO != null){
            // 2 unfollows an already followed channel, 1 follows it
            if(channelDTO.getSubscriptionTime() > 0){
                ChannelRequests.sendChannelFollowUnFollow(channelDTO.getChannelId(), 2);
            }else {
                ChannelRequests.sendChannelFollowUnFollow(channelDTO.getChannelId(), 1);
            }
        }

        return followUnfollowLive;
    }

    public LiveData<ArrayList<ChannelDTO>> getPopularChannelResponse(UUID friendUUID, int startLimit, int endLimit){
        ShareHelper.debugLog(TAG,"getPopularChannelResponse  ");

        // A request goes out only while the tracker is reset and channelDtoCache is empty;
        // otherwise callers get the LiveData with its last posted list, if any.
        if (popularSequence.isPackedIdReseted() && ChannelHelper.channelDtoCache.size() <= 0) {
            String packetId = ChannelRequests.getMostViewedChannelList(friendUUID, startLimit, endLimit);
            ShareHelper.debugLog(TAG,"getPopularChannelResponse  "+packetId);
            popularSequence.setPacketId(packetId);
            // Starts or restarts the 10 s reset, so a reply that never completes does not keep
            // later requests from being sent.
            scheduleSequenceReset();
        }
        return popularChannelsLive;
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            final JSONObject jobjFromServer = packet.getJsonObject();

            int action = packet.getAction();

            switch (action) {

                // The client packet id is not compared with the stored one here; every successful
                // part is parsed and posted.
                case 2020:{
                    if (jobjFromServer.optBoolean(ApiKeys.success)) {
                        final ArrayList<ChannelDTO> channelDtoList = ChannelParser.parseChannelData(jobjFromServer);
                        String sequence = jobjFromServer.optString(ApiKeys.sequence, "1/1");
                        // Only the final part, where both numbers are equal (e.g. "3/3" or the
                        // "1/1" default), updates roomUuid and lastPublisherId. A value without
                        // "/", non-numeric parts or a malformed pvtUUID throws, and the outer
                        // catch drops the packet.
                        String[] sequences = sequence.split("/");
                        if (Integer.parseInt(sequences[0]) == Integer.parseInt(sequences[1])) {
                            if (jobjFromServer.has("pvtUUID")) {
                                LiveUtils.SessionIds.roomUuid = UUID.fromString(jobjFromServer.optString("pvtUUID"));
                            }
                            if (jobjFromServer.has("prvLstTp")) {
                                LiveUtils.SessionIds.lastPublisherId = jobjFromServer.optInt("prvLstTp");
                            }
                        }
                        popularSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                        // May reset before the 10 s task, which still runs later and resets again.
                        if (popularSequence.checkIfAllSequenceAvailableWithPackedId()) {
                            popularSequence.resetSequencesWithPacketId();
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Each non-empty part is posted on its own, so observers see each
                                // part's list separately rather than one merged list.
                                if(channelDtoList!=null && popularChannelsLive != null && channelDtoList.size() > 0) {
                                    popularChannelsLive.setValue(channelDtoList);
                                }
                            }
                        });
                    }
                }break;

                case 2022:{
                    try {
                        // A reply without success is ignored; success false publishes an error
                        // response only when msg is present.
                        if(jobjFromServer.has(ApiKeys.success)){
                            if(jobjFromServer.getBoolean(ApiKeys.success)){
                                // Gson maps the whole reply, and the result is published only when
                                // its channel id is set.
                                final FollowUnfollowResponse fuResponse = gson.fromJson(jobjFromServer.toString(), FollowUnfollowResponse.class);

                                ShareHelper.debugLog(TAG," "+ fuResponse.toString());

                                if(fuResponse.getChnlId() != null ){
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(followUnfollowLive != null){
                                                followUnfollowLive.setValue(fuResponse);
                                            }
                                        }
                                    });
                                }
                            }
                            else{
                                if(jobjFromServer.has("msg")){
                                    final FollowUnfollowResponse fuResponse = new FollowUnfollowResponse();
                                    fuResponse.setErrorMessage(jobjFromServer.getString("msg"));
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(followUnfollowLive != null){
                                                followUnfollowLive.setValue(fuResponse);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors from getBoolean, getString or Gson are logged here without
                        // posting anything.
                        ShareHelper.printStackTrace(TAG, e);
                    }
                }
                break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }

    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * The same Runnable is posted by each request; a new post replaces any pending reset.
     */
    Runnable resetSequenceTask = new Runnable() {
        @Override
        public void run() {
            popularSequence.resetSequencesWithPacketId();
        }
    };

    private void scheduleSequenceReset(){
        if(delayHandler!=null){
            delayHandler.removeCallbacks(resetSequenceTask);
            delayHandler.postDelayed(resetSequenceTask,10*1000);
        }
    }
}
