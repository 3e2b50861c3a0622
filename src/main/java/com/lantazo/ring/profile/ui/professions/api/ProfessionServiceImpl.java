/*
 * Sends profession suggestion and profession update requests through RequestSender and matches the
 * response packets back to them. The constructor registers this object with the shared
 * PacketQueueProcessor for the given action codes, and dispose must be called to remove it again.
 * Each request stores the client packet id it gets back, along with the caller's callback.
 * onReceivedMessage answers a packet only when its id equals the latest stored id of that kind, so
 * replies to earlier requests are ignored. Both request kinds share one callback field, so the
 * most recent request decides who is notified.
 */
package com.lantazo.ring.profile.ui.professions.api;

import com.lantazo.ring.profile.ui.professions.ProfileUpdateException;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfessionServiceImpl implements ProfessionService, PacketListener {

    private ProfessionCallback callback;
    /**
     * Both ids start empty so that equals in onReceivedMessage has something to compare before any
     * request is made. Each new request of that kind overwrites its id.
     */
    private String suggestionRequestId = "", modifyRequestId = "";
    private int actionCodes[];

    public ProfessionServiceImpl(int actionCodes[]) {
        this.actionCodes = actionCodes;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void getProfessionSuggestionList(String professionText, ProfessionCallback callback) {
        suggestionRequestId = RequestSender.sendProfessionSuggestionList(professionText);
        this.callback = callback;
    }

    @Override
    public void modifyProfessions(ArrayList<String> addedProfessions, ArrayList<String> editedProfessions, long userId, ProfessionCallback callback) {
        modifyRequestId = RequestSender.sendModifyProfessionRequest(addedProfessions, editedProfessions, userId);
        this.callback = callback;
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        JSONObject jObj = packet.getJsonObject();
        switch (action) {
            // profession suggestions response
            case 40: {
                if (suggestionRequestId.equals(packet.getClientPacketID()) && callback != null) {
                    boolean success = jObj.optBoolean(ApiKeys.success, false);
                    if (success) {
                        // Every entry of the sugs array becomes one string in the list, and
                        // missing entries become empty strings.
                        JSONArray arrayOfPlaces = jObj.optJSONArray("sugs");
                        if (arrayOfPlaces != null && arrayOfPlaces.length() > 0) {
                            ArrayList<String> professionList = new ArrayList<>();
                            for (int i = 0; i < arrayOfPlaces.length(); i++) {
                                professionList.add(arrayOfPlaces.optString(i, ""));
                            }
                            callback.onReceivedProfessionList(suggestionRequestId, professionList);
                        } else {
                            callback.onError(new ProfileUpdateException(40));
                        }
                    } else {
                        callback.onError(new ProfileUpdateException(40));
                    }
                }
                break;
            }
            // profession update response
            case 41: {
                if (modifyRequestId.equals(packet.getClientPacketID()) && callback != null) {
                    boolean success = jObj.optBoolean(ApiKeys.success, false);
                    if (success) {
                        // Success carries no profile, so null is passed; the presenter ignores
                        // this argument.
                        callback.onUpdateProfile(null);
                    } else {
                        // The server's "mg" text, or null when it is absent, travels inside the
                        // exception so the fragment can toast it.
                        String reason = jObj.optString("mg", null);
                        callback.onError(new ProfileUpdateException(41, reason));
                    }
                }
                break;
            }


        }
    }

    @Override
    public void onLocalDataReceived(int what, Object arg) {

    }
}
