/*
 * Sends marketplace cart requests as packets through MarketplacePackets and turns the JSON replies
 * into callbacks. The constructor registers the instance with PacketQueueProcessor for the given
 * action types. From then on onReceivedMessage switches on the action number, parses the reply and
 * calls whichever callback the latest request method stored, until dispose unregisters it. The
 * cart-list and option requests are gated by SequenceTracker objects, so only one multi-part
 * request of each kind is outstanding. Update requests are matched to their replies through a map
 * keyed by client packet id.
 */
package com.lantazo.ringMarketPlace.cart.repository;

import android.text.TextUtils;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductAttribute;
import com.lantazo.ringMarketPlace.barcode.ProductAttributesDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.TitleValue;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartRepositoryImpl implements CartRepository, PacketListener {

    private int messageCount;
    /**
     * Holds the client packet id and the sequence parts of the outstanding cart-list request;
     * while it is not reset, getCartItemList sends nothing.
     */
    private SequenceTracker cartListSequence = new SequenceTracker();
    /**
     * Plays the same role as cartListSequence for getOptionList and the 4163 replies.
     */
    private SequenceTracker optionSequence = new SequenceTracker();
    /**
     * Holds the client packet id of the latest delete request; 4127 replies carrying any other id
     * are ignored.
     */
    private String deletePacketId = "";
    /**
     * Kept so that dispose unregisters exactly the action types the constructor registered.
     */
    private int[] actionTypes;
    private String logTag = "CartRepositoryImpl";
    /**
     * A single field shared by every request method, so the callback passed most recently receives
     * all cart replies, including replies to requests made earlier with another callback.
     */
    private CartCallback cartCallback;
    private CartCountCallback cartCountCallback;
    private AttributeListCallback attributeCallback;
    // update requests waiting for their response, keyed by client packet id
    private HashMap<String, CartItem> pendingItems = new HashMap<>();

    public CartRepositoryImpl(int[] actionTypes) {
        this.actionTypes = actionTypes;
        // Registration happens at construction, so the instance receives packets until dispose is
        // called.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
    }

    /**
     * Builds one attribute from an attrOptions entry, marking it as a colour attribute when
     * attribute_code equals "color" ignoring case. An option is kept only when both its label and
     * its value are non-empty, so options [{"label":"Red","value":"12"},{"label":"","value":"13"}]
     * yield the single pair Red/12. Any exception is logged, and the partly filled attribute is
     * still returned.
     */
    private ProductAttribute parseAttribute(JSONObject info) {
        ProductAttribute attribute = new ProductAttribute();
        try {
            attribute.setTitle(info.optString("default_frontend_label", ""));
            attribute.setAttributeId(info.optInt("attribute_id"));
            attribute.setAttributeCode(info.optString("attribute_code"));
            if (!TextUtils.isEmpty(attribute.getAttributeCode())) {
                attribute.setColor(attribute.getAttributeCode().equalsIgnoreCase("color"));
            }
            JSONArray optionArray = info.optJSONArray("options");
            if (optionArray != null) {
                ArrayList<TitleValue> attrOptionValues = new ArrayList<>();
                for (int k = 0; k < optionArray.length(); k++) {
                    JSONObject titleValue = optionArray.optJSONObject(k);
                    if (titleValue != null) {
                        String name = titleValue.optString("label");
                        String id = titleValue.optString("value", "");
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                            TitleValue value = new TitleValue();
                            value.setTitle(name);
                            value.setValue(id);
                            attrOptionValues.add(value);
                        }
                    }
                }
                attribute.setAttributes(attrOptionValues);
            }
        } catch (Exception e) {
            ShareHelper.errorLog("", "" + e.toString());
        }
        return attribute;
    }

    /**
     * Fills the common product fields through ProductDto.parseProductDto, then maps each
     * custom_attributes entry from attribute_code to value, skipping entries where either is
     * empty. A repeated code keeps the last value, since HashMap.put overwrites it. A parse error
     * is logged, and the partly filled object is returned.
     */
    private ProductAttributesDto parseVirtualProduct(JSONObject info) {
        ProductAttributesDto attrProductDto = new ProductAttributesDto();
        try {
            ProductDto.parseProductDto(info, attrProductDto);
            JSONArray array = info.optJSONArray("custom_attributes");
            if (array != null) {
                HashMap<String, String> attrIdValue = new HashMap<>();
                for (int k = 0; k < array.length(); k++) {
                    JSONObject titleValue = array.optJSONObject(k);
                    if (titleValue != null) {
                        String id = titleValue.optString("attribute_code");
                        String value = titleValue.optString("value", "");
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(value)) {
                            attrIdValue.put(id, value);
                        }
                    }
                }
                attrProductDto.setProductAttributes(attrIdValue);
            }
        } catch (Exception e) {
            ShareHelper.errorLog("", "" + e.toString());
        }
        return attrProductDto;
    }

    @Override
    public void addToCart(long ringId, int quantity, String productId, CartCallback callback) {
        cartCallback = callback;
        MarketplacePackets.addToCartList(ringId, productId, quantity);
    }

    @Override
    public void deleteCartItems(long ringId, int[] itemIds, CartCallback callback) {
        cartCallback = callback;
        deletePacketId = MarketplacePackets.deleteCartList(itemIds, ringId);
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public void getCartItemList(String pivotStr, long friendUserId, int scroolType, int limit, CartCallback callback) {
        if (cartListSequence.isPackedIdReseted()) {
            cartCallback = callback;
            cartListSequence.setPacketId(MarketplacePackets.getShoppingCartList(pivotStr, friendUserId, scroolType, limit));
        }
    }

    @Override
    public void getOptionList(String categoryId, ArrayList<Integer> optionIds, AttributeListCallback callback) {
        if (optionSequence.isPackedIdReseted()) {
            optionSequence.setPacketId(MarketplacePackets.getOptionList(categoryId, optionIds));
            attributeCallback = callback;
        }
    }

    @Override
    public void getUserCartItemCount(long friendId, CartCountCallback callback) {
        // The latest count callback replaces any earlier one, and a request is sent on every
        // call.
        cartCountCallback = callback;
        MarketplacePackets.forCartItemCount(friendId);
    }

    @Override
    public void onLocalDataReceived(int actionType, Object data) {
    }

    /**
     * Every exception inside the switch, including JSONException from getBoolean or getJSONObject,
     * is logged and swallowed, so a failed parse ends the dispatch without any callback.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jsonObject = packet.getJsonObject();
        int type = packet.getAction();
        messageCount++;
        try {
            switch (type) {
                // order placement responses carrying an order id
                case 4130:
                case 4142:
                    boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
                    String oId = "";
                    // The order id comes from different places by action. For 4142 it is order_id
                    // of the first items element, so items [{"order_id":57}] gives "57". For 4130
                    // it is the top-level ordrId. optLong yields 0 when the key is absent, which
                    // makes oId "0".
                    if (type == 4142) {
                        if (jsonObject.has("items")) {
                            JSONArray array = jsonObject.optJSONArray("items");
                            if (array != null && array.length() > 0) {
                                try {
                                    if (array.optJSONObject(0) != null) {
                                        oId = array.optJSONObject(0).optLong("order_id") + "";
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (type == 4130) {
                        oId = jsonObject.optLong("ordrId") + "";
                    }
                    if (isSuccess) {
                        cartCallback.onOrderIdReceived(isSuccess, oId);
                    } else {
                        // A failure carries rc as the error code, defaulting to 0, and mg as the
                        // message, with a fixed fallback text when mg is missing.
                        int errorCode = jsonObject.optInt("rc", 0);
                        String errorMsg = jsonObject.optString("mg", "Can not process right now.");
                        if (cartCallback != null) {
                            MarketException marketException = new MarketException(type, errorMsg, errorCode);
                            cartCallback.onError(marketException);
                        }
                    }
                    break;

                // cart item count
                case 4140:
                    // getBoolean throws when the success key is missing; the outer catch logs it,
                    // and no count is delivered.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        int itemCount = jsonObject.optInt("cnt");
                        if (cartCountCallback != null) {
                            cartCountCallback.onCartCount(itemCount);
                        }
                    }
                    break;
                // purchase result
                case 1046:
                    if (cartCallback != null) {
                        boolean isSuccess_ = jsonObject.optBoolean(ApiKeys.success, false);
                        String invoiceId = jsonObject.optString("ivcId", "");
                        cartCallback.onBuySuccess(isSuccess_, invoiceId);
                    }
                    break;
                // shopping cart list
                case 4128:
                    // Replies that do not belong to the outstanding list request are dropped
                    // before any sequence bookkeeping.
                    if (!cartListSequence.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    // A missing sequence defaults to "1/1", which treats the reply as a single
                    // complete part.
                    String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                    ShareHelper.debugLog(logTag, "SEQ " + sequence);
                    cartListSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                    // Resetting once all parts have arrived is what lets getCartItemList send its
                    // next request; each part is still delivered to the callback below as it comes
                    // in.
                    if (cartListSequence.checkIfAllSequenceAvailableWithPackedId()) {
                        cartListSequence.resetSequencesWithPacketId();
                    }
                    if (cartCallback != null) {
                        if (jsonObject.optBoolean(ApiKeys.success, false)) {
                            // The order row is shown by default when the reply omits
                            // isOrderRowVisible.
                            boolean isVisible = jsonObject.optBoolean("isOrderRowVisible", true);
                            cartCallback.orderRowAvailable(isVisible);
                            ArrayList<CartItem> cartItems = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("items");
                            String next = jsonObject.optString("pivotStr", "");
                            // A successful reply with no items is still reported as an error. For
                            // example, {"success":true,"items":[]} gives onError with code 0 and
                            // an empty message.
                            if (array != null && array.length() > 0) {
                                for (int t = 0; t < array.length(); t++) {
                                    JSONObject jsonObject1 = array.getJSONObject(t);
                                    cartItems.add(new CartItem(jsonObject1));
                                }
                                if (cartItems.size() > 0) {
                                    cartCallback.onReceivedCartList(cartItems, next);
                                }
                            } else {
                                int errorCode = jsonObject.optInt("rc", 0);
                                String errorMsg = jsonObject.optString("mg", "");
                                cartCallback.onError(new MarketException(4128, errorMsg, errorCode));
                            }
                        } else {
                            int errorCode = jsonObject.optInt("rc", 0);
                            String errorMsg = jsonObject.optString("mg", "");
                            cartCallback.onError(new MarketException(4128, errorMsg, errorCode));
                        }
                    }
                    break;
                // add or update cart item
                case 4125:
                case 4126:
                    boolean isSuccess__ = jsonObject.optBoolean(ApiKeys.success, false);
                    // The entry is removed whatever the outcome, so pendingItems does not keep
                    // answered requests. A null result means the reply is not for updateCartItem,
                    // so it is handled as an add.
                    CartItem cartItem = pendingItems.remove(packet.getClientPacketID());
                    if (isSuccess__) {
                        if (cartItem != null) {
                            // On success the requested quantity becomes the confirmed quantity.
                            cartItem.setQuantity(cartItem.getUpdatedQuantity());
                            if (cartCallback != null) {
                                cartCallback.onUpdateCartItem(cartItem);
                            }
                        } else {
                            if (cartCallback != null) {
                                cartCallback.onAddToCart(new ProductDto());
                            }
                        }
                    } else {
                        int errorCode = jsonObject.optInt("rc", 0);
                        String errorMsg = jsonObject.optString("mg", "");
                        if (cartItem != null) {
                            // On failure the requested quantity is rolled back to the confirmed
                            // one and reported through onUpdateCartItem rather than onError, so
                            // the item reverts, for example from 3 requested back to 2.
                            cartItem.setUpdatedQuantity(cartItem.getQuantity());
                            if (cartCallback != null) {
                                cartCallback.onUpdateCartItem(cartItem);
                            }
                        } else {
                            if (cartCallback != null) {
                                MarketException marketException = new MarketException(type, errorMsg, errorCode);
                                cartCallback.onError(marketException);
                            }
                        }
                    }
                    break;

                // delete cart items
                case 4127:
                    // Only the reply to the latest delete request is reported.
                    if (cartCallback != null && deletePacketId.equals(packet.getClientPacketID())) {
                        boolean success = jsonObject.optBoolean(ApiKeys.success, false);
                        cartCallback.onDeleteFromCart(success);
                    }
                    break;
                // attribute options and virtual products
                case 4163:
                    // Replies to anything other than the outstanding option request are dropped
                    // before sequence tracking.
                    if (!optionSequence.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    String sequence_ = jsonObject.optString(ApiKeys.sequence, "1/1");
                    ShareHelper.debugLog(logTag, "SEQ " + sequence_);
                    optionSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence_);
                    if (optionSequence.checkIfAllSequenceAvailableWithPackedId()) {
                        optionSequence.resetSequencesWithPacketId();
                    }
                    if (attributeCallback != null) {
                        if (jsonObject.optBoolean(ApiKeys.success, false)) {
                            // Virtual products are delivered before the attribute list. On success
                            // either list may be empty, because missing arrays are simply skipped.
                            ArrayList<ProductAttributesDto> vProducts = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("items");
                            if (array != null && array.length() > 0) {
                                for (int t = 0; t < array.length(); t++) {
                                    JSONObject jsonObject1 = array.getJSONObject(t);
                                    vProducts.add(parseVirtualProduct(jsonObject1));
                                }
                            }
                            attributeCallback.storeVirtualProducts(vProducts);
                            ArrayList<ProductAttribute> attributes = new ArrayList<>();
                            JSONArray array1 = jsonObject.optJSONArray("attrOptions");
                            if (array1 != null && array1.length() > 0) {
                                for (int t = 0; t < array1.length(); t++) {
                                    JSONObject jsonObject1 = array1.getJSONObject(t);
                                    attributes.add(parseAttribute(jsonObject1));
                                }
                            }
                            attributeCallback.showAttributeList(attributes);
                        } else {
                            int errorCode = jsonObject.optInt("rc", 0);
                            String errorMsg = jsonObject.optString("mg", "");
                            attributeCallback.onError(new MarketException(4163, errorMsg, errorCode));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("", e.toString());
        }
    }

    @Override
    public void updateCartItem(long ringId, CartItem cartItem, CartCallback cartCallback) {
        this.cartCallback = cartCallback;
        // The item is recorded under the packet id returned for this request, so the 4125/4126
        // reply can confirm or roll back its quantity.
        String packetId = MarketplacePackets.updateCartItem(cartItem, ringId);
        pendingItems.put(packetId, cartItem);
    }

    @Override
    public void addToCart(com.lantazo.ringMarketPlace.barcode.CartItem item, CartCallback callback) {
        this.cartCallback = callback;
        MarketplacePackets.addToCartList(item);
    }
}
