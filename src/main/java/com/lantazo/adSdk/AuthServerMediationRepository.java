/*
 * Fetches ad mediation settings over the app's packet channel and reports them to the inherited
 * mediationRepositoryCallback. The constructor subscribes to two action codes on the shared
 * PacketQueueProcessor. loadMediationGroupList and loadMediationGroupByAdType each send a session
 * packet and store its client packet ID, and onReceivedMessage accepts only responses carrying the
 * latest stored ID for that action. A list response can arrive in several pages, which are
 * collected until the page count reaches the total. dispose must be called to unsubscribe and drop
 * the activity.
 */
package com.lantazo.adSdk;

import com.lantazo.adSdk.mediation.MediationGroup;
import com.lantazo.adSdk.mediation.MediationGroupParser;
import com.lantazo.adSdk.mediation.adSource.AdSourceParserFactory;
import com.lantazo.adSdk.mediation.repository.MediationRepository;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.WalletUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthServerMediationRepository extends MediationRepository implements PacketListener {

    private static final int ACTION_AD_MEDIATIONS = 498;
    private static final int ACTION_AD_MEDIATIONS_BY_AD_TYPE = 499;
    private static final int REQUEST_TYPE = 11;
    /**
     * Both codes are registered and removed as one array, so dispose undoes exactly what the
     * constructor subscribed.
     */
    private final int[] actions = {ACTION_AD_MEDIATIONS, ACTION_AD_MEDIATIONS_BY_AD_TYPE};
    private final String MEDIATION_LIST_KEY = "mediationList";
    private final String MEDIATION = "mediation";
    private final String AD_TYPE = "adType";
    /**
     * Collects parsed groups across the pages of one list response; cleared when a list is
     * requested and after it is delivered.
     */
    List<MediationGroup> mediationGroupList = new ArrayList<>();
    private final String SEQ_KEY = "seq";
    /**
     * IDs of the most recent request of each kind. A new request replaces the ID, so responses to
     * earlier requests are then dropped.
     */
    private String mediationGroupPacketId = "", mediationGroupLIstPacketId = "";
    /**
     * Counts the successful list pages received since the last request or delivery.
     */
    private int currentSequenceNumber = 0;
    private AdSourceParserFactory adSourceParserFactory;

    public AuthServerMediationRepository() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, AuthServerMediationRepository.this);
        adSourceParserFactory = new AdSourceParserFactory();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jsonObject = packet.getJsonObject();
        switch (packet.getAction()) {
            case ACTION_AD_MEDIATIONS_BY_AD_TYPE: {
                try {
                    // Responses to other requests, including ones meant for another listener on
                    // the same action, are ignored.
                    if (!mediationGroupPacketId.equals(packet.getClientPacketID())) {
                        return;
                    }
                    // A false success flag becomes an AdsException carrying the server's rc value,
                    // or 0 when rc is absent, since optInt defaults to 0.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        MediationGroup mediationGroup = MediationGroupParser.parse(jsonObject.getJSONObject(MEDIATION), adSourceParserFactory);
                        if(mediationRepositoryCallback != null) {
                            mediationRepositoryCallback.onMediationGroup(mediationGroup);
                        }
                    } else {
                        AdsException adsException = new AdsException();
                        adsException.setMessage("Unable fetch Mediation  from server");
                        adsException.setReasonCode(jsonObject.optInt("rc"));
                        if(mediationRepositoryCallback != null) {
                            mediationRepositoryCallback.onError(adsException);
                        }
                    }
                } catch (JSONException je) {
                    AdsException adsException = new AdsException();
                    adsException.setMessage("MediationGroup json parsing exception: " + je.getMessage());
                    adsException.setReasonCode(0);
                    if(mediationRepositoryCallback != null) {
                        mediationRepositoryCallback.onError(adsException);
                    }
                }
                break;
            }
            case ACTION_AD_MEDIATIONS: {
                try {
                    if (!mediationGroupLIstPacketId.equals(packet.getClientPacketID())) {
                        return;
                    }
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        JSONArray array = jsonObject.getJSONArray(MEDIATION_LIST_KEY);
                        String sequence = jsonObject.getString(SEQ_KEY);
                        // sequence has the form "current/total"
                        int seq = Integer.parseInt(sequence.split("/")[1]);
                        currentSequenceNumber++;
                        for (int i = 0; i < array.length(); i++) {
                            MediationGroup mediationGroup = MediationGroupParser.parse(array.getJSONObject(i), adSourceParserFactory);
                            mediationGroupList.add(mediationGroup);
                        }
                        if (currentSequenceNumber == seq) {
                            if(mediationRepositoryCallback != null) {
                                mediationRepositoryCallback.onMediationGroupList(mediationGroupList);
                            }
                            // Reset after delivery so the next paged response starts from an empty
                            // list and a zero count.
                            mediationGroupList.clear();
                            currentSequenceNumber = 0;
                        }
                    } else {
                        AdsException adsException = new AdsException();
                        adsException.setMessage("Unable fetch Mediation list from server");
                        adsException.setReasonCode(jsonObject.optInt("rc"));
                        if(mediationRepositoryCallback != null) {
                            mediationRepositoryCallback.onError(adsException);
                        }
                    }
                } catch (JSONException je) {
                    AdsException adsException = new AdsException();
                    adsException.setMessage("Mediation list json parsing exception: " + je.getMessage());
                    adsException.setReasonCode(0);
                    if(mediationRepositoryCallback != null) {
                        mediationRepositoryCallback.onError(adsException);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, AuthServerMediationRepository.this);
        activity = null;
    }

    @Override
    public void onLocalDataReceived(int requestId, Object items) {
        //not used
    }

    @Override
    public void loadMediationGroupList() {
        try {
            JSONObject json = new JSONObject();
            json.put(Constants.AD_SERVER_VERSION_KEY, Constants.AD_SERVER_VERSION);
            addCommonParameter(json);
            // Reset before sending so that pages left from an earlier, unfinished response do not
            // mix into this one.
            mediationGroupList.clear();
            currentSequenceNumber = 0;
            // Any later list response whose client packet ID does not match this one is discarded.
            mediationGroupLIstPacketId = RequestSender.sendPacketWithSession(ACTION_AD_MEDIATIONS, REQUEST_TYPE, json);
        } catch (JSONException e) {
            AdsException adsException = new AdsException();
            adsException.setMessage("Unable to build ad request: " + e.getMessage());
            adsException.setReasonCode(0);
            if(mediationRepositoryCallback != null) {
                mediationRepositoryCallback.onError(adsException);
            }
        }
    }

    @Override
    public void loadMediationGroupByAdType(int adType) {
        try {
            JSONObject json = new JSONObject();
            json.put(AD_TYPE, adType);
            json.put(Constants.AD_SERVER_VERSION_KEY, Constants.AD_SERVER_VERSION);
            addCommonParameter(json);
            mediationGroupPacketId = RequestSender.sendPacketWithSession(ACTION_AD_MEDIATIONS_BY_AD_TYPE, REQUEST_TYPE, json);
        } catch (JSONException e) {
            AdsException adsException = new AdsException();
            adsException.setMessage("Unable to build ad request: " + e.getMessage());
            adsException.setReasonCode(0);
            if(mediationRepositoryCallback != null) {
                mediationRepositoryCallback.onError(adsException);
            }
        }
    }

    /**
     * When no activity is set, none of these fields are added and the request is still sent
     * without them.
     */
    private void addCommonParameter(JSONObject json) throws JSONException {
        if(activity == null)
            return;
        json.put("did", SettingsState.GET_DEVICEID(activity));
        json.put("pkg", activity.getPackageName());
        json.put("as", WalletUtils.getApkSource());
    }
}
