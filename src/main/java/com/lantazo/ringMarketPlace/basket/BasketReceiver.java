/*
 * Connects basket and wish-list operations to the server. Outgoing requests are handed to
 * MarketplacePackets, and the replies for the subscribed action codes arrive in onReceivedMessage.
 * Each reply's success flag picks either a typed callback method or onError with a MarketException
 * built from the reply. The callback comes from BasketManager through getCallback. The constructor
 * registers the listener with PacketQueueProcessor and dispose removes it, so every instance keeps
 * receiving packets until dispose is called.
 */
package com.lantazo.ringMarketPlace.basket;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketReceiver extends BasketManager implements PacketListener {


    /**
     * The same array instance is passed to both addActionReceiveListener and
     * removeActionReceiveListener, so registration and removal cover the same set of codes.
     */
    private int[] actionCodes = {4070, 4066, 4150, 4153, 4056, 296};

    public BasketReceiver() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
    }

    /**
     * optInt and optString fall back to 0 and an empty string, so a reply without rc or mg gives
     * reason code 0 and an empty message. mg fills both the error message and the server message.
     */
    private MarketException toServerResponse(JSONObject jsonObject, int action) {
        MarketException serverResponse = new MarketException();
        try {
            int rc = jsonObject.optInt("rc");
            String mg = jsonObject.optString("mg");
            serverResponse.setServerAction(action);
            serverResponse.setServerReasonCode(rc);
            serverResponse.setErrorMessage(mg);
            serverResponse.setServerMessage(mg);
        } catch (Exception e) {
        }
        return serverResponse;
    }

    /**
     * Returns null rather than an empty list when "lst" has no entries. getJSONArray throws
     * JSONException if the key is absent, and onReceivedMessage catches and logs it without
     * calling any callback.
     */
    private ArrayList<MarketCelebrityBasket> parseBasketList(JSONObject jsonObject) throws JSONException {
        ArrayList<MarketCelebrityBasket> trendingResponseDtoList;
        JSONArray trendingVideos = jsonObject.getJSONArray("lst");
        if (trendingVideos != null && trendingVideos.length() > 0) {
            trendingResponseDtoList = MarketCelebrityBasket.getMarketCelebrityBasketDtoList(trendingVideos);
        } else {
            trendingResponseDtoList = null;
        }
        return trendingResponseDtoList;
    }

    @Override
    public void addProductToBasket(long userTableId, String basketId, String productId) {
        // The trailing 0 marks a basket add. addProductToWishList sends the same packet with 1.
        MarketplacePackets.forAddProductToBasket(userTableId, basketId, productId,0);
    }

    @Override
    public void addProductToWishList(long userTableId, String basketId, String productId) {
        MarketplacePackets.forAddProductToBasket(userTableId, basketId, productId,1);
    }

    @Override
    public void createUserBasket(MarketCelebrityBasket basketDTO) {
        MarketplacePackets.forCreateUserBasket(basketDTO);
    }

    @Override
    public void createWishList(MarketCelebrityBasket basketDTO) {
        // Sends the same create packet as createUserBasket, so any wish-list distinction has to
        // travel inside basketDTO.
        MarketplacePackets.forCreateUserBasket(basketDTO);
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void getUserBasket(long userTableId) {
        MarketplacePackets.forUserBasket(userTableId);
    }

    @Override
    public void onLocalDataReceived(int requestedAction, Object sendData) {



    }

    /**
     * getBoolean on the success key throws when the key is missing, which ends in the outer catch.
     * Success results reach the callback only when it implements the matching sub-interface.
     * onError is called on getCallback() directly, so a null callback causes an exception that is
     * only logged.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            MarketCelebrityBasket celebrityBasketDto;
            int type;
            switch (action) {

                case 4066:

                    // Action 4066, basket created. The whole reply is parsed into the DTO.
                    // getString("mg") throws when mg is absent, so no callback fires in that case.
                    if (jsonObject.getBoolean(ApiKeys.KEY_SUCCESS)) {
                        String basketId = jsonObject.optString("bsktId");
                        String mg = jsonObject.getString("mg");
                         celebrityBasketDto = MarketCelebrityBasket.parseMarketCelebrityBasketDTO(jsonObject);

                        if (getCallback() instanceof BasketActionCallback)
                            ((BasketActionCallback) getCallback()).onSuccessBasketCreation(celebrityBasketDto);

                    } else {
                        getCallback().onError(toServerResponse(jsonObject, action));
                    }

                    break;
                case 4070:
                    // Read before the success check so that both the success path and the 304 path
                    // report the same id, which is 0 when utId is missing.
                    long userId = jsonObject.optLong("utId", 0);
                    if (jsonObject.getBoolean(ApiKeys.KEY_SUCCESS)) {
                        ArrayList<MarketCelebrityBasket> trendingResponseDtoList = parseBasketList(jsonObject);
                        if (getCallback() instanceof UserBasketCallback) {

                            ((UserBasketCallback) getCallback()).userBasket(trendingResponseDtoList, userId);
                        }
                    } else {
                        MarketException serverResponse = toServerResponse(jsonObject, action);
                        // Reason code 304 is reported as an empty basket, not as an error
                        if (serverResponse.getServerReasonCode() == 304) {
                            if (getCallback() instanceof UserBasketCallback) {
                                ((UserBasketCallback) getCallback()).userBasket(null, userId);
                            }
                        } else {
                            getCallback().onError(serverResponse);
                        }
                    }

                    break;
                case 4150:

                    // Action 4150, product added. type defaults to 0 and is passed back together
                    // with mg and the basket id.
                    if (jsonObject.getBoolean(ApiKeys.KEY_SUCCESS)) {
                        String basketId = jsonObject.optString("bsktId");
                        String mg = jsonObject.getString("mg");
                        type = jsonObject.optInt("type" , 0);
                        if (getCallback() instanceof BasketActionCallback)
                            ((BasketActionCallback) getCallback()).addProductSuccess(mg, type ,basketId);

                    } else {
                        getCallback().onError(toServerResponse(jsonObject, action));
                    }

                    break;
                case 4153:

                    // Action 4153, product removed. It is handled the same way as 4150 but reports
                    // through removeProductSuccess.
                    if (jsonObject.getBoolean(ApiKeys.KEY_SUCCESS)) {
                        String basketId = jsonObject.optString("bsktId");
                        String mg = jsonObject.getString("mg");
                        type = jsonObject.optInt("type" , 0);

                        if (getCallback() instanceof BasketActionCallback)
                            ((BasketActionCallback) getCallback()).removeProductSuccess(mg, type ,basketId);

                    } else {
                        getCallback().onError(toServerResponse(jsonObject, action));
                    }

                    break;
            }

        } catch (Exception e) {
            // Failures are only logged with an empty tag, and the caller's callback is never told.
            ShareHelper.errorLog("", " " + e.toString());
        }

    }

    @Override
    public void removeProductFromBasket(long userTableId, String basketId, String productId, int type) {
        MarketplacePackets.forRemoveProductFromBasket(userTableId, basketId, productId,type);
    }


}
