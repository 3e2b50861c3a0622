/*
 * Sends a rating request over the packet queue and turns its reply into a callback. rateIt
 * registers this listener for the request's action code and then sends the request.
 * onReceivedMessage reads the reply JSON for either of the two handled action codes: a true "sucs"
 * leads to rateSuccess with "mg" and "rat", otherwise to onError with a MarketException. After
 * either outcome, or an exception while reading, dispose removes the listener, so each rateIt
 * serves one reply.
 */
package com.lantazo.ringMarketPlace.rating;

import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketException;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class RatingReceiver extends RatingBase implements PacketListener {

    /**
     * Stored by rateIt so dispose unregisters with the same codes used to register.
     */
    private int[] actionCodes;


    /**
     * Copies "rc" into the reason code and "mg" into both the error and server message; optInt and
     * optString yield 0 and an empty string when a key is absent.
     */
    private MarketException toServerResponse(JSONObject jsonObject, int action) {
        MarketException serverResponse = new MarketException();
        try {
            int rc = jsonObject.optInt("rc");
            String mg = jsonObject.optString("mg");
            serverResponse.setServerReasonCode(rc);
            serverResponse.setErrorMessage(mg);
            serverResponse.setServerAction(action);
            serverResponse.setServerMessage(mg);
        } catch (Exception e) {

        }
        return serverResponse;
    }

    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onLocalDataReceived(int requestedAction, Object sendData) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            double rating;
            switch (action) {
                case 4032:
                    // getBoolean throws when "sucs" is missing or not a boolean, which sends
                    // control to the catch below.
                    if (jsonObject.getBoolean("sucs")) {
                        // optDouble yields NaN when "rat" is absent, passed on as a NaN float.
                        rating = jsonObject.optDouble("rat");
                        String mg = jsonObject.optString("mg");
                        getCallback().rateSuccess(mg, (float) rating);
                        dispose();
                    } else {
                        getCallback().onError(toServerResponse(jsonObject, action));
                        dispose();
                    }
                    break;
                case 4155:
                    if (jsonObject.getBoolean("sucs")) {
                        rating = jsonObject.optDouble("rat");
                        String mg = jsonObject.optString("mg");
                        getCallback().rateSuccess(mg, (float) rating);
                        dispose();
                    } else {
                        getCallback().onError(toServerResponse(jsonObject, action));
                        dispose();
                    }
                    break;


            }
        } catch (Exception e) {
            // Here the error carries only the exception message, with no action or reason code.
            dispose();
            if (getCallback() != null) {
                MarketException error = new MarketException();
                error.setErrorMessage(e.getMessage());
                getCallback().onError(error);
            }
        }

    }

    public void rateIt(RatingRequest request) {
        // Each call builds a new array, replacing the one dispose will remove.
        actionCodes = new int[]{request.getAction()};
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        MarketplacePackets.forRating(request);
    }


}
