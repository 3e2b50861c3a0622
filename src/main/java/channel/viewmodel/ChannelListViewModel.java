/*
 * Turns channel packets from the server into LiveData change signals and builds the shared
 * ChannelHelper.channelDtoList for the UI. It tracks three requests: all channels, one channel's
 * details and grouped channels. Each request stores its client packet id in a SequenceTracker, so
 * replies that do not match are dropped and multi-part replies are counted until complete. The
 * all-channels and details requests each set a pending flag, and whichever settles last, by reply
 * or by its 5 s timeout message through callbackHandler, calls loadCategoryChannels, so the list
 * is built once both have settled. List and LiveData updates are posted to the main looper through
 * mainHandler.
 */
package channel.viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelMediaDTO;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListViewModel implements PacketListener {

    private static final String TAG = "ChannelListViewModel";
    /**
     * Set when the all-channels request is sent and cleared on the main thread when its replies
     * complete or its timeout fires; while set, the details path leaves the list build to the
     * all-channels path.
     */
    private boolean allChannelsPending;
    /**
     * Same handshake for the details request: while it is set, completion of the all-channels
     * replies skips the list build and leaves it to the details reply or timeout.
     */
    private boolean detailsPending;

    /**
     * Every value posted to these three is an empty string, so they act as change signals, not
     * data carriers.
     */
    private MutableLiveData<String> allChannelList;
    private MutableLiveData<String> topChannelNotify;
    private MutableLiveData<String> groupChannelsLive;

    private MutableLiveData<ChannelMediaDTO> channelMediaLive;

    /**
     * One tracker per request holds the expected client packet id and the sequence parts seen so
     * far; getAllChannelList sends only when its tracker reports a reset packet id.
     */
    private SequenceTracker allChannelsSequence;
    private SequenceTracker detailsSequence;
    private SequenceTracker groupSequence;

    /**
     * mainHandler runs list and LiveData updates on the main looper; callbackHandler delivers the
     * 5 s timeout messages to messageCallback.
     */
    private Handler mainHandler;
    private Handler callbackHandler;
    /**
     * Both start at 0 and are set from the details reply; loadCategoryChannels uses them to pick
     * the ChannelHelper.categoryMap entry.
     */
    private int channelType;
    private int categoryId;
    /**
     * Channel to pin at index 0 on the next list build; the empty string means none.
     */
    private String selectedChannelId;

    /**
     * Holds every channel parsed from grouped replies, keyed by channel id, so a later reply
     * replaces an earlier entry with the same id; it is not cleared anywhere in this class.
     */
    private ConcurrentHashMap<String, ChannelDTO> channelMap;

    public ChannelListViewModel(int[] accepedActions) {

        allChannelList = new MutableLiveData<>();
        topChannelNotify = new MutableLiveData<>();
        groupChannelsLive = new MutableLiveData<>();

        channelMediaLive = new MutableLiveData<>();

        this.allChannelsSequence = new SequenceTracker();
        this.detailsSequence = new SequenceTracker();
        this.groupSequence = new SequenceTracker();
        mainHandler = new Handler(Looper.getMainLooper());

        channelType = 0;
        categoryId = 0;
        selectedChannelId = "";

        channelMap = new ConcurrentHashMap<>();

        PacketQueueProcessor.getInstance().addActionReceiveListener(accepedActions, this);

        // Handler(Callback) binds to the constructing thread's Looper, so the constructor must run
        // on a Looper thread, and timeout messages are handled there.
        callbackHandler = new Handler(messageCallback);
    }

    /**
     * Appends the current category's channels to ChannelHelper.channelDtoList, with the selected
     * channel first, then signals topChannelNotify. If categoryMap has no entry for categoryId,
     * nothing changes and no signal is sent.
     */
    private void loadCategoryChannels(int limit) {

        // For modeThree channels the category is forced to 100 whatever the details reply said,
        // and the stored categoryId is overwritten.
        if(channelType == ChannelHelper.ChannelRole.modeThree) {
            categoryId = 100;
        }

        ChannelCategoryDTODummy channelCategoryDTO = ChannelHelper.categoryMap.get(categoryId);

        if(channelCategoryDTO != null) {

            // Reset to 0 to match the selected channel being placed at index 0; the
            // grouped-channels rebuild keeps the channel at this index in place.
            LiveUtils.notificationCount = 0;

            for (int itemNo = 0; itemNo < channelCategoryDTO.getChannelDTOs().size(); itemNo++) {

                ChannelDTO channelDTO = channelCategoryDTO.getChannelDTOs().get(itemNo);

                // The selected channel is moved to the top of the list
                if (channelDTO.getChannelId().equals(selectedChannelId)) {
                    // An earlier copy already in the list is removed first, so the channel is not
                    // listed twice. Example: list [A, B], selected B, category has B, so B is
                    // removed and reinserted, giving [B, A]. A found copy also clears
                    // selectedChannelId.
                    removeChannelById(selectedChannelId);
                    ChannelHelper.channelDtoList.add(0, channelDTO);
                }
                else ChannelHelper.channelDtoList.add(channelDTO);
            }

            topChannelNotify.setValue("");
        }
    }

    /**
     * Linear search on exact id equality that removes only the first match; with no match, the
     * list and selectedChannelId stay unchanged.
     */
    private void removeChannelById(String channelId) {

        int itemNo = 0;
        boolean found = false;
        // itemNo is declared outside the loop so that after the break it still holds the index of
        // the match.
        for (; itemNo < ChannelHelper.channelDtoList.size(); itemNo++) {

            if (ChannelHelper.channelDtoList.get(itemNo).getChannelId().equals(channelId)) {
                found = true;
                break;
            }
        }

        if (found) {
            ShareHelper.debugLog("AddingChannelDataToList", " deleting existing channel");
            ChannelHelper.channelDtoList.remove(itemNo);
            selectedChannelId = "";
        }
    }

    /**
     * Always returns the same LiveData, but sends a request only when the tracker is reset, so
     * repeated calls while parts are still arriving send nothing new.
     */
    public LiveData<String> getAllChannelList(){
        if (allChannelsSequence.isPackedIdReseted()) {
            allChannelsPending = true;
            String packetId = ChannelRequests.getChannelSearchList(0, 100, null, null, -1);
            allChannelsSequence.setPacketId(packetId);
            // Drops any earlier timeout so only one what = 1 message is pending; when it fires,
            // messageCallback resets the tracker and, if the replies never completed, builds the
            // list anyway.
            callbackHandler.removeMessages(1);
            Message callbackMessage =  new Message();
            callbackMessage.what = 1;
            callbackHandler.sendMessageDelayed(callbackMessage, 5000);
        }
        return allChannelList;
    }

    /**
     * Every call sends a new request and replaces the expected packet id, so replies to an earlier
     * details request are ignored. A 5 s reset message queued by an earlier call is removed
     * first.
     */
    public LiveData<String> getChannelDetails(String channelId){
        // Set before the request goes out, so an all-channels completion arriving meanwhile leaves
        // the list build to this request.
        detailsPending = true;
        String packetId = ChannelRequests.getChannelDetails(channelId);
        detailsSequence.setPacketId(packetId);
        callbackHandler.removeMessages(2);
        Message callbackMessage =  new Message();
        callbackMessage.what = 2;
        callbackHandler.sendMessageDelayed(callbackMessage, 5000);
        // The details reply only updates channelType and categoryId, and the list build it
        // triggers emits on topChannelNotify, so that is what callers observe.
        return topChannelNotify;
    }

    /**
     * Always sends and replaces groupSequence's packet id, so parts of an earlier grouped reply
     * that arrive late are ignored; there is no pending flag for this request.
     */
    public LiveData<String> getGroupChannels(int start, int limit, int isTopMost){
        String packetId = ChannelRequests.getGroupedChannels(start, limit, isTopMost);
        groupSequence.setPacketId(packetId);
        callbackHandler.removeMessages(3);
        Message callbackMessage =  new Message();
        callbackMessage.what = 3;
        callbackHandler.sendMessageDelayed(callbackMessage, 5000);
        return groupChannelsLive;
    }

    public LiveData<String> getNotifyTopChannelLiveData(){
        return topChannelNotify;
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            JSONObject jobjFromServer = packet.getJsonObject();

            int action = packet.getAction();

            ShareHelper.debugLog(TAG, " onReceivedMessage " + action);

            switch (action) {

                case 2090: {

                    if (jobjFromServer.optBoolean(ApiKeys.success)) {

                        // Only replies to the latest getGroupChannels call pass; stale ones are
                        // dropped before any parsing.
                        if(!groupSequence.getPacketId().equals(packet.getClientPacketID())) return;

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // A missing chnlCats or chnlList makes length() throw; the
                                    // catch logs it, channels already parsed stay in channelMap,
                                    // and groupChannelsLive is not signalled.
                                    JSONArray jarray1 = jobjFromServer.optJSONArray("chnlCats");
                                    for (int itm = 0; itm < jarray1.length(); itm++) {
                                        JSONObject joby = jarray1.optJSONObject(itm);
                                        JSONArray jsonArray = joby.optJSONArray("chnlList");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ChannelDTO channelDTO = ChannelParser.getSingleChannelDTONew(jsonArray.optJSONObject(i));
                                            channelMap.put(channelDTO.getChannelId(), channelDTO);
                                        }
                                    }

                                    // The "1/1" default makes a reply without a sequence count as
                                    // complete in one part.
                                    String sequence = jobjFromServer.optString(ApiKeys.sequence, "1/1");
                                    groupSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                                    // The shared list is rebuilt only once all parts have arrived;
                                    // earlier parts only add to channelMap and signal.
                                    if (groupSequence.checkIfAllSequenceAvailableWithPackedId()) {

                                        groupSequence.resetSequencesWithPacketId();

                                        // Keep the currently shown channel at its position and rebuild the rest
                                        ChannelDTO channelDTO = ChannelHelper.channelDtoList.get(LiveUtils.notificationCount);
                                        ChannelHelper.channelDtoList.clear();

                                        Set<String> keys = channelMap.keySet();

                                        // The order follows ConcurrentHashMap iteration, not
                                        // server order. Ids are compared after trimming, so the
                                        // kept channel is left out here and reinserted below.
                                        for (String channelKey : keys) {
                                            if (!channelKey.trim().equals(channelDTO.getChannelId().trim())) {
                                                ShareHelper.debugLog("AddingChannelDataToList", " adding...");
                                                ChannelHelper.channelDtoList.add(channelMap.get(channelKey));
                                            }
                                        }
                                        ShareHelper.debugLog("AddingChannelDataToList", " adding>>");
                                        // Example: notificationCount 2 with kept channel C and map
                                        // {A, B, C, D} gives [A, B, D] in map order, then C is
                                        // inserted at 2. add throws if notificationCount exceeds
                                        // the rebuilt size.
                                        ChannelHelper.channelDtoList.add(LiveUtils.notificationCount, channelDTO);
                                    }
                                    // Signalled for every part, complete or not.
                                    groupChannelsLive.setValue("");
                                } catch (Exception e) {
                                    ShareHelper.errorLog(TAG, "ACTION_GET_GROUPED_CHANNELS  "+ e.toString());
                                }
                            }
                        });
                    }
                }
                break;
                case 2023: {
                    // Replies to earlier details requests are dropped here, before detailsPending
                    // is touched.
                    if(!detailsSequence.getPacketId().equals(packet.getClientPacketID())) return;
                    try {
                        if (jobjFromServer.optBoolean(ApiKeys.success)) {
                            JSONObject cDtoJson = jobjFromServer.getJSONObject("cdto");
                            cDtoJson.optString("chnlId");

                            // Defaults to 0 when chType is absent; optInt below likewise gives 0
                            // when catId is absent.
                            channelType = cDtoJson.optInt("chType", 0);
                            JSONArray catArray = cDtoJson.optJSONArray("chnlCats");
                            // If chnlCats is missing or empty, this throws and the previous
                            // categoryId is kept.
                            JSONObject catObject = catArray.optJSONObject(0);
                            categoryId = catObject.optInt("catId");
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, "ACTION_GET_CHANNEL_DETAILS " + e.toString());
                    }
                    // Posted even when success is false or parsing threw, so any matching details
                    // reply clears detailsPending and can trigger the build.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            detailsPending = false;
                            // While all-channels parts are still arriving, the build is left to
                            // their completion, which then sees detailsPending already cleared.
                            if (!allChannelsPending) {
                                loadCategoryChannels(1);
                                topChannelNotify.setValue("");
                            }
                        }
                    });
                }
                break;
                case 2034: {
                    if (jobjFromServer.optBoolean(ApiKeys.success)) {
                        // Not matched to any tracked request: every successful reply is parsed and
                        // published. getJSONObject throws if cmdto is absent, and the outer catch
                        // logs it.
                        JSONObject cmjson = jobjFromServer.getJSONObject("cmdto");
                        ChannelMediaDTO channelMediaDTO = ChannelParser.getSingleChannelMediaDTO(cmjson);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                channelMediaLive.setValue(channelMediaDTO);
                            }
                        });
                    }
                }
                break;
                case 2032: {
                    if (!allChannelsSequence.getPacketId().equals(packet.getClientPacketID())) return;
                    if (jobjFromServer.optBoolean(ApiKeys.success)) {
                        // Each part is passed to ChannelParser as it arrives, before the sequence
                        // check.
                        ChannelParser.parseChannelDataNewImpl(jobjFromServer);
                        String sequence = jobjFromServer.optString(ApiKeys.sequence, "1/1");
                        allChannelsSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                        if (allChannelsSequence.checkIfAllSequenceAvailableWithPackedId()) {
                            // Reset once all parts are in, so the next getAllChannelList call
                            // sends again; the queued timeout later finds allChannelsPending false
                            // and only resets again.
                            allChannelsSequence.resetSequencesWithPacketId();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    allChannelsPending = false;
                                    if (!detailsPending) {
                                        loadCategoryChannels(2);
                                        allChannelList.setValue("");
                                        // The pin is cleared after a full build, so later builds
                                        // do not pin it again unless setChannelId is called.
                                        selectedChannelId = "";
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "onReceivedMessage " + e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    // Request timeouts: resets the sequence tracker of the request that timed out
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            try {
                ShareHelper.debugLog(TAG, "message " + message.what);

                switch (message.what) {
                    case 1: {
                        allChannelsSequence.resetSequencesWithPacketId();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When the replies already completed, the flag is false and this
                                // does nothing, which keeps the list from being built twice.
                                if (!allChannelsPending) return;
                                allChannelsPending = false;
                                if (!detailsPending) {
                                    loadCategoryChannels(2);
                                    allChannelList.setValue("");
                                    selectedChannelId = "";
                                }
                            }
                        });
                    }
                    break;
                    case 2: {
                        detailsSequence.resetSequencesWithPacketId();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped when a matching details reply has already cleared
                                // detailsPending.
                                if (!detailsPending) return;
                                detailsPending = false;
                                if (!allChannelsPending) {
                                    loadCategoryChannels(1);
                                    topChannelNotify.setValue("");
                                }
                            }
                        });
                    }
                    break;
                    case 3: {
                        // Grouped requests have no pending flag, so the timeout only resets the
                        // tracker and sends no signal.
                        groupSequence.resetSequencesWithPacketId();
                    }
                    break;
                }
            } catch (Exception e) {
                ShareHelper.errorLog(TAG, " ");
            }

            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // on a plain Handler.
            return false;
        }
    };

    /**
     * Takes effect at the next loadCategoryChannels run, which pins this channel at index 0.
     */
    public void setChannelId(String channelId) {
        this.selectedChannelId = channelId;
        ShareHelper.debugLog(TAG, "setChannelId " + selectedChannelId);
    }
}
