/*
 * Sends marketplace shipping requests through MarketplacePackets and turns the asynchronous server
 * replies, which PacketQueueProcessor hands to onReceivedMessage, into callback calls. Each
 * request method stores its callback and the client packet id that the packet builder returns. The
 * reply handler switches on the action number and mostly acts only when the reply's packet id
 * matches the stored id. The buy result is not checked against any id, and address replies are
 * matched through a map instead. Cart items and addresses are kept in maps keyed by packet id, so
 * a reply updates the same object the caller passed in. The constructor registers for replies, and
 * dispose must be called to unregister.
 */
package com.lantazo.ringMarketPlace.shipping;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.shipping.model.ShippingCharges;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageShippingRepoImpl implements ShippingService, PacketListener {
    /**
     * Shared by the cart, order, wish list, charges, address list and store address replies. Every
     * request method overwrites it, so replies to older requests still in flight go to the latest
     * caller.
     */
    private ShippingService.ShippingCallback listener;
    private ShippingService.AddressCallback addressListener;
    private String logTag = "PackageShippingRepoImpl";
    /**
     * Tracks the order-id request, whose reply may arrive in several numbered parts. getOrderId
     * sends nothing new until the tracker has been reset.
     */
    private SequenceTracker sequenceTracker = new SequenceTracker();
    /**
     * Each of these holds the packet id of the latest request of its kind. A reply is handled only
     * when its id equals the stored value, so a newer request causes replies to older ones to be
     * ignored.
     */
    private String cartPacketId = "";
    private String wishListPacketId = "";
    private String addressListPacketId = "";
    private String shippingChargePacketId = "";
    private String storeAddressPacketId = "";

    /**
     * Lets a reply find the exact object that was sent, so a quantity or address change is applied
     * to the caller's own instance.
     */
    private HashMap<String, CartItem> cartItemsByPacketId = new HashMap<>();
    private HashMap<String, ShippingAddress> addressesByPacketId = new HashMap<>();
    /**
     * Kept so that dispose unregisters the same action set that the constructor registered.
     */
    private int[] actionIds = null;

    public PackageShippingRepoImpl(int[] actionIds) {
        this.actionIds = actionIds;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    /**
     * Local data is not used by this class; only server packets are handled.
     */
    @Override
    public void onLocalDataReceived(int i, Object o) {
    }

    /**
     * Every handler reads success with a default of false, so a reply without that key counts as a
     * failure. Each case has its own try block, so a malformed reply is logged and the other cases
     * are unaffected.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jsonObject = packet.getJsonObject();
        String bookingOrderId;
        int action = packet.getAction();
        int resultCode;
        ShareHelper.debugLog(logTag, "action: " + action + " packetID: " + packet.getClientPacketID() + " jsonObject.toString(): " + jsonObject.toString());
        switch (action) {
            // buy result with invoice id
            case 1046: {
                // There is no packet id check here, so any buy result received while a listener is
                // set goes to the current listener.
                try {
                    if (listener != null) {
                        boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                        bookingOrderId = jsonObject.optString("ivcId", "");
                        listener.onBuySuccess(isSuccess, bookingOrderId);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            }
            // wish list product response
            case 4162:
                try {
                    // A failed reply becomes a MarketException carrying the action, the message
                    // ("mg", null if absent) and the result code ("rc", 0 if absent).
                    if (listener != null && wishListPacketId.equals(packet.getClientPacketID())) {
                        boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                        String message = jsonObject.optString("mg", null);
                        if (isSuccess) {
                            listener.onGetProductReceived(isSuccess, message);
                        } else {
                            resultCode = jsonObject.optInt("rc", 0);
                            listener.onError(new MarketException(action, message, resultCode));
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            // order id responses, possibly split into sequences
            case 4130:
            case 4142:
                try {
                    // Only replies to the order request that the tracker currently holds are
                    // processed. A missing sequence value defaults to "1/1", meaning a reply in a
                    // single part.
                    if (sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                        String seq = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                        ShareHelper.debugLog(logTag, "SEQ " + seq);
                        sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), seq);

                        // Once the tracker reports all parts present, it is reset, which lets
                        // getOrderId send the next request. The listener below is still notified
                        // for every matching part, not only the last one.
                        if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            sequenceTracker.resetSequencesWithPacketId();
                        }
                        if (listener != null) {
                            String orderId = "";
                            // Action 4142 takes the order id from the first element of "items".
                            // For example, [{"order_id":"A7"}] gives "A7". Action 4130 appends the
                            // numeric "ordrId", so a missing key gives "0".
                            if(action == 4142){
                                if(jsonObject.has("items")){
                                    JSONArray array = jsonObject.optJSONArray("items");
                                    if(array != null && array.length() > 0){
                                        try {
                                            if(array.optJSONObject(0) != null) {
                                                orderId += array.optJSONObject(0).optString("order_id");
                                            }
                                        }catch (Exception ie){

                                        }
                                    }
                                }
                            } else {
                                orderId += jsonObject.optLong("ordrId");
                            }

                            boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                            String message = jsonObject.optString("mg", null);
                            if (isSuccess) {
                                listener.onOrderIdReceived(isSuccess, orderId, message);
                            } else {
                                resultCode = jsonObject.optInt("rc", 0);
                                listener.onError(new MarketException(action, message, resultCode));
                            }
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            // cart item quantity change result
            case 4125:
            case 4126:
                try {
                    // cartPacketId equals the reply id once this check passes, so the map lookup
                    // below returns the item sent with the latest update.
                    if (listener != null && cartPacketId.equals(packet.getClientPacketID())) {
                        boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                        CartItem cartItem = cartItemsByPacketId.get(cartPacketId);
                        if (cartItem == null) {
                            // This break leaves the switch, so no callback is made when no item
                            // was stored for this id.
                            break;
                        }
                        // On success the pending quantity becomes the confirmed one. On failure
                        // the pending quantity is rolled back to the confirmed one. For example,
                        // confirmed 2 and pending 3 becomes 3/3 on success and 2/2 on failure. The
                        // listener gets the item either way so it can redraw.
                        if (isSuccess) {
                            cartItem.setQuantity(cartItem.getUpdatedQuantity());
                            listener.onUpdateShippingItem(cartItem);
                        } else {
                            cartItem.setUpdatedQuantity(cartItem.getQuantity());
                            listener.onUpdateShippingItem(cartItem);
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            // address saved; response carries the address id
            case 4075:
                try {
                    // Matched only through the map. A successful reply whose packet id was never
                    // stored still goes to onError. The server-assigned id and the shipping cost
                    // (0 if absent) are written into the caller's address object.
                    if (addressListener != null) {
                        boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                        double deliveryCost = jsonObject.optDouble("shipping_cost", 0);
                        ShippingAddress address = addressesByPacketId.get(packet.getClientPacketID());
                        if (isSuccess && address != null) {
                            address.setId(jsonObject.optString(ApiKeys.ADDRESS_ID, ""));
                            address.setShipppingCharge(deliveryCost);
                            addressListener.onAddedAddress(address);
                        } else {
                            resultCode = jsonObject.optInt("rc", 0);
                            String message = jsonObject.optString("mg", "");
                            addressListener.onError(new MarketException(action, message, resultCode));
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            // Update reply: same handling as the add reply, except that the address keeps its
            // existing id.
            case 4076:
                try {
                    if (addressListener != null) {
                        boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                        double deliveryCost = jsonObject.optDouble("shipping_cost", 0);
                        ShippingAddress address = addressesByPacketId.get(packet.getClientPacketID());
                        if (isSuccess && address != null) {
                            address.setShipppingCharge(deliveryCost);
                            addressListener.onAddedAddress(address);
                        } else {
                            resultCode = jsonObject.optInt("rc", 0);
                            String message = jsonObject.optString("mg", "");
                            addressListener.onError(new MarketException(action, message, resultCode));
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            // shipping address list; the default one is preferred, else the first
            case 4078:
                try {
                    // Shipping cost is read without a default, so a reply lacking it yields NaN. A
                    // missing "lst" makes getJSONArray throw; the exception is caught and no
                    // callback is made.
                    if (listener != null && addressListPacketId.equals(packet.getClientPacketID())) {
                        boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                        if (isSuccess) {
                            ShippingAddress address = new ShippingAddress();
                            address.setShipppingCharge(jsonObject.optDouble("shipping_cost"));

                            JSONArray jsonArray = jsonObject.getJSONArray("lst");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                boolean isDefaultFound = false;
                                // For example, with [A(isDflt false), B(isDflt true)], B is
                                // parsed. If no entry is marked default, A, the first entry, is
                                // used.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonAddress = jsonArray.getJSONObject(i);
                                    boolean isDefaultAddress = jsonAddress.optBoolean("isDflt", false);
                                    if (isDefaultAddress) {
                                        isDefaultFound = true;
                                        parseAddress(address, jsonAddress);
                                        break;
                                    }
                                }
                                if (!isDefaultFound) {
                                    parseAddress(address, jsonArray.getJSONObject(0));
                                }
                                listener.onReceivedShippingAddress(address);
                            } else {
                                // Both an empty list and a failed reply are reported as a null
                                // address.
                                listener.onReceivedShippingAddress(null);
                            }
                        } else {
                            listener.onReceivedShippingAddress(null);
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            // shipping charges per region
            case 4175:
                try {
                    // Nothing is reported unless the reply succeeded. The three regions are then
                    // delivered as separate callbacks in a fixed order: dhaka, others, ring.
                    if (listener != null && shippingChargePacketId != null && shippingChargePacketId.equals(packet.getClientPacketID()) &&
                            jsonObject.optBoolean(ApiKeys.SUCCESS, false)) {
                        JSONObject charges = jsonObject.optJSONObject("shippingAmount");
                        if (charges != null) {
                            ShippingCharges dhaka = new ShippingCharges();
                            dhaka.setName("dhaka");
                            // optInt gives 0 for a missing region, so the listener still receives
                            // an entry for it.
                            dhaka.setCharges(charges.optInt("dhaka"));
                            if (listener != null) {
                                listener.onReceivedShippingCharges(dhaka);
                            }

                            ShippingCharges others = new ShippingCharges();
                            others.setName("others");
                            others.setCharges(charges.optInt("others"));
                            if (listener != null) {
                                listener.onReceivedShippingCharges(others);
                            }

                            ShippingCharges ring = new ShippingCharges();
                            ring.setName("ring");
                            ring.setCharges(charges.optInt("ring"));
                            if (listener != null) {
                                listener.onReceivedShippingCharges(ring);
                            }
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            // store address; the first entry is used
            case 4082: {
                try {
                    // Only the first list entry is used. An empty list or a failure gives null,
                    // and a missing "lst" throws into the catch with no callback.
                    if(listener != null && storeAddressPacketId.equals(packet.getClientPacketID())){
                        boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
                        if (isSuccess) {
                            ShippingAddress address = new ShippingAddress();
                            JSONArray jsonArray = jsonObject.getJSONArray("lst");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject jsonAddress = jsonArray.getJSONObject(0);
                                parseAddress(address, jsonAddress);
                                listener.onReceivedStoreAddress(address);
                            } else {
                                listener.onReceivedStoreAddress(null);
                            }
                        } else {
                            listener.onReceivedStoreAddress(null);
                        }
                    }
                } catch (Exception e){
                    ShareHelper.printStackTrace(PackageShippingRepoImpl.class.getName(), e);
                }
                break;
            }

        }
    }

    /**
     * Fills the given object in place. getJSONObject throws when "addr" is missing, and that
     * exception reaches the caller after the id and default flag have already been set. Any
     * missing inner field becomes "", or 0 for the ring id.
     */
    private void parseAddress(ShippingAddress address, JSONObject jsonAddress) throws JSONException {
        address.setId(jsonAddress.optString("id", ""));
        address.setDefault(jsonAddress.optBoolean("isDflt", false));
        JSONObject mainAddress = jsonAddress.getJSONObject("addr");
        if (mainAddress != null) {
            address.setState(mainAddress.optString("stat", ""));
            address.setApartment(mainAddress.optString("apt", ""));
            address.setMobile(mainAddress.optString("mbl", ""));
            address.setStreet(mainAddress.optString("street", ""));
            address.setEmail(mainAddress.optString("el", ""));
            address.setDialingCode(mainAddress.optString("mblDc", ""));
            address.setCity(mainAddress.optString("cty", ""));
            address.setRingId(mainAddress.optLong("rid", 0));
            address.setCountry(mainAddress.optString("cnty", ""));
            address.setPostCode(mainAddress.optString("pCode", ""));
            address.setContactName(mainAddress.optString("cName", ""));
            address.setCountryIso(mainAddress.optString("isoCd", ""));
        }
    }

    @Override
    public void updateShippingItem(long uid, CartItem cartItem, ShippingService.ShippingCallback shippingCallback) {
        // Overwrites the shared listener and the tracked cart id, so only the reply to this latest
        // update will be matched.
        this.listener = shippingCallback;
        cartPacketId = MarketplacePackets.updateCartItem(cartItem, uid);
        cartItemsByPacketId.put(cartPacketId, cartItem);
    }

    @Override
    public void addShippingAddress(long uid, ShippingAddress address, ShippingService.AddressCallback shippingCallback) {
        this.addressListener = shippingCallback;
        // The same address instance is stored under the returned packet id. The add reply later
        // sets its id and shipping charge on it.
        String packetId = MarketplacePackets.addShippingAddress(uid, address);
        addressesByPacketId.put(packetId, address);
    }

    @Override
    public void updateShippingAddress(long uid, ShippingAddress address, ShippingService.AddressCallback shippingCallback) {
        this.addressListener = shippingCallback;
        // Stored under its own packet id, so add and update replies can be told apart even though
        // they use the same map.
        String packetId = MarketplacePackets.updateShippingAddress(uid, address);
        addressesByPacketId.put(packetId, address);
    }

    @Override
    public void dispose() {
        // Stops replies from reaching this instance. Without this call, the processor keeps a
        // reference to the object and keeps calling it.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void getOrderId(long ownerID, int[] quantities, ArrayList<CartItem> items, ShippingAddress shippingAddress, int type, ShippingService.ShippingCallback callback) {
        // While an earlier order request is still collecting its parts, this call is dropped
        // silently, and the callback passed here is not stored either.
        if (sequenceTracker.isPackedIdReseted()) {
            this.listener = callback;
            sequenceTracker.setPacketId(MarketplacePackets.getOrderInvoiceId(items, quantities, ownerID, shippingAddress, type));
        }
    }

    @Override
    public void getProductFromWishList(ArrayList<CartItem> items, long ownerID, ShippingAddress shippingAddress, int type, ShippingService.ShippingCallback callback) {
        // Replaces the tracked wish list id, so only the reply to this latest request reaches the
        // callback.
        this.listener = callback;
        wishListPacketId = MarketplacePackets.receiveWishListProduct(items, ownerID, shippingAddress, type);
    }

    @Override
    public void getShippingCharges(ShippingService.ShippingCallback callback) {
        this.listener = callback;
        // Replies are accepted only for this latest request id, and only successful ones produce
        // callbacks.
        shippingChargePacketId = MarketplacePackets.getShippingCharges();
    }
}
