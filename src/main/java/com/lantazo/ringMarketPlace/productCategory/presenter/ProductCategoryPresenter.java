/*
 * Fetches product categories over the packet queue and turns the replies into CategoryItem lists.
 * The constructor registers the instance as a listener for the given action codes, so dispose must
 * be called to unregister it. getProductCategoryList sends a request only when none is
 * outstanding, and it stores the callback. onReceivedMessage matches replies by client packet id,
 * tracks multi-part sequences, and passes each part to parseProdCat or buildErrorResult. seenIds
 * is shared by all parts and requests, so a category is delivered at most once until reset clears
 * it.
 */
package com.lantazo.ringMarketPlace.productCategory.presenter;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryPresenter implements ProductCategoryContract, PacketListener {
    private SequenceTracker packetTracker = new SequenceTracker();
    private int[] actionCodes;
    private Callback callback;
    /**
     * Ids already delivered across every reply; entries stay until reset.
     */
    private Set<Long> seenIds;
    /**
     * When true, parseProdCat reads items.children_data; when false, it reads the items array
     * directly.
     */
    private boolean useChildrenData;

    public ProductCategoryPresenter(int[] actonCodes, boolean useChildrenData) {
        this.actionCodes = actonCodes;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actonCodes, this);
        seenIds = new ConcurrentSkipListSet<>();
        this.useChildrenData = useChildrenData;
    }

    /**
     * Copies the reply's rc and mg fields into a MarketException and uses mg as both the error and
     * the server message; optInt and optString turn missing fields into 0 and an empty string.
     */
    private MarketException buildErrorResult(JSONObject jObj, int action) {
        MarketException result = new MarketException();
        try {
            int rc = jObj.optInt("rc");
            String mg = jObj.optString("mg");
            result.setServerReasonCode(rc);
            result.setErrorMessage(mg);
            result.setServerMessage(mg);
            result.setServerAction(action);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Skips null entries, inactive entries and ids already in seenIds, and records each added id
     * in seenIds, so no id repeats across calls that share the set. A missing array gives an empty
     * list. Example: ids 3, 5 (inactive), 3 give one item with id 3; 5 is not recorded, so an
     * active 5 in a later reply is still accepted.
     */
    public static ArrayList<CategoryItem> parseProdCat(JSONObject jsonObject, boolean useChildrenData, Set<Long> seenIds) throws JSONException {
        JSONArray array = new JSONArray();
        if(useChildrenData) {
            JSONObject jsonObject1;
            jsonObject1 = jsonObject.optJSONObject("items");
            if(jsonObject1 != null) {
                array = jsonObject1.optJSONArray("children_data");
            }
        }else{
            array = jsonObject.optJSONArray("items");
        }
        ArrayList<CategoryItem> items = new ArrayList<>();
        if (array != null) {
            if (array.length() > 0) {
                items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject1 = array.optJSONObject(i);
                    if(jsonObject1 != null){
                        boolean is_active = jsonObject1.optBoolean("is_active");
                        if(!is_active){
                            continue;
                        }
                        long id = jsonObject1.optLong("id");
                        if(seenIds.contains(id)){
                            continue;
                        }
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.setId(id);
                        categoryItem.setName(jsonObject1.optString("name"));
                        categoryItem.setHasNext(jsonObject1.optBoolean("hasNext"));

                        categoryItem.setParentId(jsonObject1.optLong("parent_id"));
                        categoryItem.setPosition(jsonObject1.optInt("position"));

                        // getJSONArray throws when the field is not an array, and the exception
                        // reaches the caller. Only an attribute whose code equals image, ignoring
                        // case, sets the image URL; if several match, the last one wins.
                        if (jsonObject1.has("custom_attributes")) {
                            JSONArray custom_attributes = jsonObject1.getJSONArray("custom_attributes");
                            if (custom_attributes != null && custom_attributes.length() > 0) {
                                for (int j = 0; j < custom_attributes.length(); j++) {
                                    JSONObject jObj = custom_attributes.getJSONObject(j);
                                    String attribute_code = jObj.optString("attribute_code");
                                    if (attribute_code.equalsIgnoreCase("image")) {
                                        categoryItem.setImgUrl(jObj.optString("value"));
                                    }
                                }
                            }
                        }
                        items.add(categoryItem);
                        seenIds.add(id);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void getProductCategoryList(CategoryPresenter.CategoryRequest categoryRequest, Callback callback) {
        // The tracker's packet id serves as an in-flight flag: while a request is outstanding the
        // call is dropped and the earlier callback stays in place.
        if (packetTracker.isPackedIdReseted()) {
            this.callback = callback;
            packetTracker.setPacketId(MarketplacePackets.forProductCategories("", categoryRequest));
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            // Only replies with action 4121 are handled, and a reply whose client packet id
            // differs from the one recorded for this request is ignored.
            if(action == 4121){
                if (!packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                    return;
                }
                // A reply with no sequence field is treated as the single part "1/1". Once every
                // part of the packet id has arrived, the tracker is reset, which lets
                // getProductCategoryList send again.
                String sequenceStr = jsonObject.optString(ApiKeys.sequence, "1/1");
                packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequenceStr);
                if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                    packetTracker.resetSequencesWithPacketId();
                }
                // Each part is delivered separately, so a multi-part reply calls onSuccess once
                // per part. getBoolean throws when sucs is absent; that exception, like any other
                // here, is only logged and no callback runs.
                if(jsonObject.getBoolean("sucs")){
                    ArrayList<CategoryItem> items = parseProdCat(jsonObject, useChildrenData, seenIds);
                    callback.onSuccess(items);
                }else{
                    callback.onError(buildErrorResult(jsonObject, action));
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("", ex);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void reset() {
        // Clears the delivered ids so that a fresh listing can return categories seen before.
        seenIds.clear();
    }
}
