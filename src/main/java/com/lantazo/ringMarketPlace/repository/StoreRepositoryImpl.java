/*
 * Loads a store's details and sends follow and unfollow requests, reporting results to one
 * StoreCallback. The constructor registers for actions 4056 and 296 with PacketQueueProcessor, and
 * dispose removes the registration. getStoreDetails keeps the store id and packet id.
 * onReceivedMessage builds a ShopInfo only from the 4056 reply with that packet id, and a
 * successful 296 reply makes it request the details again for the kept id.
 */
package com.lantazo.ringMarketPlace.repository;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;

import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONObject;

public class StoreRepositoryImpl implements PacketListener {
    private StoreCallback storeCallback;
    private long storeId;

    public interface StoreCallback {
        void onStoreDataReceived(ShopInfo storeData);
        void onError(MarketException marketException);
    }

    private String logTag = "StoreRepositoryImplementation", storeDetailsPacketId = "";
    /**
     * Both ids are registered in the constructor and removed in dispose; packets of other actions
     * are never delivered here.
     */
    private int[] actionIds = {4056, 296};


    /**
     * Registers at once, so packets can arrive before getStoreDetails; the 4056 branch calls
     * storeCallback without a null check.
     */
    public StoreRepositoryImpl(StoreCallback storeCallback) {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        this.storeCallback = storeCallback;

    }

    /**
     * Reads the reason code rc and message mg, which default to 0 and empty when absent. The
     * message is stored both as the error message and as the server message, together with the
     * failing action.
     */
    private MarketException parseError(JSONObject jsonObject, int action) {
        MarketException exception = new MarketException();
        try {
            int code = jsonObject.optInt("rc");
            String message = jsonObject.optString("mg");
            exception.setServerReasonCode(code);
            exception.setErrorMessage(message);
            exception.setServerAction(action);
            exception.setServerMessage(message);
        } catch (Exception e) {
        }
        return exception;
    }


    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }


    public void followCelebrityFromMarket(long profileId) {
        // 2: follow
        RequestSender.sendNewsportalCategoryRequest("", null, null, profileId, 2, 30, 0l);
    }

    public void getStoreDetails(long id) {
        // The id is kept for the reload after a 296 reply; the new packet id replaces the old one,
        // so a reply to an earlier request is ignored.
        storeId = id;
        storeDetailsPacketId = MarketplacePackets.getStoreDetails(id);
    }


    /**
     * Local events are not used by this class.
     */
    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Any exception, including one thrown by a callback, is dropped without logging and
        // without an error callback.
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            ShareHelper.debugLog(logTag, "action == " + action + jsonObject.toString());
            boolean success = jsonObject.optBoolean(ApiKeys.success);
            switch (action) {
                // follow state changed: reload the store details
                case 296:
                    // Not matched by packet id, so any successful 296 packet reloads the details
                    // for the last stored id.
                    if (success) {
                        getStoreDetails(storeId);
                    }
                    break;
                // store details
                case 4056:
                    // Only the reply to the latest getStoreDetails request is used.
                    if (storeDetailsPacketId.equals(packet.getClientPacketID())) {
                        if (success) {
                            ShopInfo info = new ShopInfo();
                            info.setShopFollower(jsonObject.optBoolean("isFlr"));
                            info.setProductCount(jsonObject.optInt("itmCnt"));
                            info.setFollowerCount(jsonObject.optInt("flrc"));
                            // A missing rating reads as 5.0; other missing fields take the opt
                            // defaults of false, 0 or empty.
                            info.setRating((float) jsonObject.optDouble("rat", 5.0));
                            info.setShopImg(jsonObject.optString("cIm"));
                            info.setName(jsonObject.optString("nm"));
                            info.setStoreType(jsonObject.optInt("type"));
                            storeCallback.onStoreDataReceived(info);
                        } else {
                            storeCallback.onError(parseError(jsonObject, action));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Differs from followCelebrityFromMarket only in the mode value sent.
     */
    public void unfollowCelebrityFromMarket(long catId) {
        // 1: unfollow
        RequestSender.sendNewsportalCategoryRequest("", null, null, catId, 1, 30, 0l);
    }

}
