/*
 * Keeps a client-side cache of marketplace orders and turns the server's JSON replies into
 * MarketOrder, OrderItem, ShippingAddress and OrderTimeInfo objects. Public request methods first
 * store a caller's listener in a single field and then send a packet. The reply later arrives in
 * onReceivedMessage through PacketQueueProcessor and goes to whichever listener was stored last
 * for that action. Order-list and order-info requests are gated by their SequenceTrackers, so a
 * new request of a kind is sent only while no earlier one of that kind is still collecting
 * response parts. dispose unregisters the instance and is called by several response branches
 * themselves, so some requests leave the manager unable to receive later replies.
 */
package com.lantazo.ringMarketPlace.myorder.callback;

import android.text.TextUtils;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.OrderEvent;
import com.lantazo.ringMarketPlace.barcode.OrderStatus;
import com.lantazo.ringMarketPlace.barcode.OrderTimeInfo;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.myorder.model.OrderItem;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves many request kinds, but each kind has only one listener slot. A second call
 * of the same kind replaces the earlier listener before the first reply arrives.
 */
public class MyOrderManager implements MyOrderApi, PacketListener {
    private Map<String, ArrayList<MarketOrder>> ordersByPivot;
    /**
     * Maps order id to the parsed order across all pages received so far. parseOrderList uses it
     * to drop orders already delivered in an earlier page.
     */
    private Map<String, MarketOrder> ordersById;
    /**
     * Holds the packet id of the pending order-list request and tracks its multi-part replies.
     * Replies whose client packet id differs are ignored.
     */
    private SequenceTracker orderListPacket;
    private SequenceTracker orderInfoPacket;
    /**
     * Kept together with userId so onLocalDataReceived can resend the order-info request without
     * the caller. Starts empty, which blocks that resend until getOrderInfo has run.
     */
    private String sessionToken;
    private long userId;
    /**
     * Shared by getMyOrders and getOrderInfo, so the later of the two calls receives both kinds of
     * reply.
     */
    private MyOrderApi.MyOrdersListener myOrdersListener;
    private int[] actionIds;
    private MyOrderApi.CancelOrderListener cancelOrderListener;
    private MultiPaymentListener multiPaymentListener;
    private ReferRequestListener referRequestListener;
    private ReferAvailabilityListener referAvailabilityListener;
    private OrderConfirmListener orderConfirmListener;
    private SpecialContactListener specialContactListener;
    private CashbackTermsListener cashbackTermsListener;

    /**
     * Registration happens here, so the instance receives packets for every id in actionIds until
     * dispose is called. The same array is later checked by the 4131 branch to decide whether to
     * dispose.
     */
    public MyOrderManager(int[] actionIds) {
        this.orderListPacket = new SequenceTracker();
        this.orderInfoPacket = new SequenceTracker();
        this.sessionToken = "";
        this.actionIds = actionIds;
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actionIds, (PacketListener) this);
        this.ordersByPivot = new LinkedHashMap<>();

        this.ordersById = new LinkedHashMap<>();
    }

    /**
     * Builds the error passed to listeners. A missing "rc" gives reason code 0, and a missing "mg"
     * gives an empty message. That message is stored as both the error message and the server
     * message.
     */
    private MarketException errorFromResponse(JSONObject jsnb, int action) {
        MarketException ex = new MarketException();

        try {
            int rc = jsnb.optInt("rc");
            String msg = jsnb.optString("mg");
            ex.setServerReasonCode(rc);
            ex.setErrorMessage(msg);
            ex.setServerAction(action);
            ex.setServerMessage(msg);
        } catch (Exception e) {
        }
        return ex;
    }

    /**
     * Parses one page of the order list. Every order on the page gets the page's pivot string and
     * pivot number, and these are what the caller passes back to getMyOrders to ask for the next
     * page.
     */
    private ArrayList<MarketOrder> parseOrderList(JSONObject jsnb) throws JSONException {
        String pivotStr = jsnb.optString("pivotStr");
        long pivotNum = jsnb.optLong("pivotNum");
        // getJSONArray throws when "items" is absent. The exception reaches the outer catch in
        // onReceivedMessage, which only logs it, so the listener is then not called at all.
        JSONArray jsonArray = jsnb.getJSONArray("items");
        if (jsonArray != null && jsonArray.length() > 0) {
            ArrayList<MarketOrder> marketOrdersList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj != null) {
                    MarketOrder marketOrder = new MarketOrder();
                    getOrder(obj, marketOrder, 0.0D);
                    marketOrder.setPivotId(pivotStr);
                    marketOrder.setPvtTime(pivotNum);
                    // An order id seen on an earlier page is skipped. The returned list can
                    // therefore be empty even when the page had items.
                    if (!this.ordersById.containsKey(marketOrder.getOrderId())) {
                        marketOrdersList.add(marketOrder);
                        this.ordersById.put(marketOrder.getOrderId(), marketOrder);
                    }
                }
            }
            return marketOrdersList;
        }
        // A page with an empty "items" array yields null rather than an empty list, and
        // onSuccessMyOrders receives that null.
        return null;
    }

    /**
     * Fills the given order in place and also returns it. The list path passes 0.0 as the cashback
     * deduction, while the order-info path passes the reply's "cashback_amount". The order-level
     * status is read as a string here, whereas getOrderItemDto reads item status as an int.
     */
    public static MarketOrder getOrder(JSONObject jsnb, MarketOrder mo, Double cashbackAmount) throws JSONException {
        mo.setStatus(OrderStatus.getStatus(jsnb.optString("status")));
        mo.setStatusText(jsnb.optString("status"));
        ShareHelper.debugLog("STATUS ", "" + mo.getStatus());
        mo.setStatusMsg(jsnb.optString("stsMg"));
        mo.setTimeInfo(parseTime(jsnb));
        mo.setInvoiceId(jsnb.optString("ivcId"));
        mo.setOwnerUtid(jsnb.optLong("utId"));
        mo.setShippingAddress(parseShippingAddress(jsnb));
        mo.setCashbackBalanceDeduction(cashbackAmount);
        if (mo.getShippingAddress() != null) {
            // Prefixing "" turns a null method into the text "null", so the comparisons below
            // cannot throw. A method other than the two names leaves the shipping method
            // unchanged.
            String shippingMethod = "" + mo.getShippingAddress().getShippingMethod();
            if (shippingMethod.equalsIgnoreCase("freeshipping")) {
                mo.setShippingMethod(2);
            } else if (shippingMethod.equalsIgnoreCase("flatrate")) {
                mo.setShippingMethod(1);
            }
        }
        mo.setTotalItemCount(jsnb.optInt("total_item_count"));
        mo.setTotalQuantity(jsnb.optInt("total_qty_ordered"));
        mo.setPaymentMethod(jsnb.optInt("payMtd"));

        // The order id and shop info are copied from each item in turn, so the last item decides
        // them. For items of shops 5 and 9, the order ends with shop 9.
        JSONArray array = jsnb.optJSONArray("items");
        if (array != null && array.length() > 0) {
            ArrayList<OrderItem> orderItems = new ArrayList<>();
            JSONObject itemObject;
            OrderItem orderItem;
            for (int i = 0; i < array.length(); i++) {
                itemObject = array.getJSONObject(i);
                orderItem = getOrderItemDto(itemObject);
                if (orderItem != null) {
                    mo.setOrderId(itemObject.optString("order_id"));
                    // This replaces the per-item "shpmntCst" that getOrderItemDto set with the
                    // order-level "shipping_amount", so every item carries the same shipping
                    // figure.
                    orderItem.setShippingCost(jsnb.optDouble("shipping_amount"));
                    orderItem.setOrderInfo(mo);
                    orderItems.add(orderItem);
                    mo.setShopInfo(orderItem.getShopInfo());
                }
            }
            mo.setOrderItems(orderItems);
        }

        // Status events are read from the order object itself. The 4131 handler may overwrite this
        // list with the reply's top-level "ordrStses".
        array = jsnb.optJSONArray("ordrStses");
        if (array != null && array.length() > 0) {
            ArrayList<OrderEvent> deliveryInfoArrayList = new ArrayList<>();
            JSONObject object;
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                OrderEvent deliveryInfo = new OrderEvent();
                deliveryInfo.setCreationTime(object.optLong(ApiKeys.createTime));
                deliveryInfo.setOrderStatus(object.optString("sts"));
                deliveryInfo.setId(object.optLong("id"));
                deliveryInfoArrayList.add(deliveryInfo);
            }
            mo.setDeliveryInfoArrayList(deliveryInfoArrayList);
        }

        mo.setDiscountAmount((float) jsnb.optDouble("base_discount_amount"));
        return mo;
    }

    /**
     * Builds one order item. Shop data is read from "extension_attributes", and any failure there
     * is swallowed, leaving the item without image or shop.
     */
    public static OrderItem getOrderItemDto(JSONObject jsnb) throws JSONException {
        OrderItem orderItem = new OrderItem();
        orderItem.setProductId(jsnb.optString(MarketUtils.productIdKey));
        orderItem.setItemId(jsnb.optInt(MarketUtils.itemIdKey));
        if (jsnb.has("extension_attributes")) {
            try {
                JSONObject jsonObject = jsnb.getJSONObject("extension_attributes");
                orderItem.setImgUrl(jsonObject.optString("image_url"));
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.setName(jsonObject.optString("product_owner_name", ""));
                shopInfo.setId(jsonObject.optLong("product_owner_id", 0L));
                orderItem.setShopName(jsonObject.optString("product_owner_name", ""));
                orderItem.setShopInfo(shopInfo);
            } catch (Exception exception) {
            }
        }

        orderItem.setProductName(jsnb.optString("name"));
        orderItem.setStatus(OrderStatus.getStatus(jsnb.optInt("status")));
        // Unlike the opt reads around it, getInt throws when "qty_ordered" is missing. That aborts
        // the whole getOrder call and the reply it belongs to.
        orderItem.setQuantity(jsnb.getInt("qty_ordered"));
        orderItem.setStatusMsg(jsnb.optString("stsMg"));
        orderItem.setDiscount(jsnb.optInt("dscnt"));

        orderItem.setDiscountUnit(jsnb.optInt("dscntU"));
        orderItem.setOldPrice(jsnb.optDouble("price", 0.0D));
        orderItem.setCurrency(MarketUtils.convertUnicodeString(jsnb.optString("curCd", "")));
        orderItem.setShippingCost(jsnb.optDouble("shpmntCst"));
        return orderItem;
    }

    /**
     * Returns null unless the full path extension_attributes → shipping_assignments[0] → shipping
     * → address exists. Only the first assignment is read. When "extension_attributes" is missing,
     * optJSONObject returns null and the has call throws; the catch logs this and the method
     * returns null.
     */
    public static ShippingAddress parseShippingAddress(JSONObject jsnb) {
        ShippingAddress shippingAddress = null;
        try {
            JSONObject extensionAttributes = jsnb.optJSONObject("extension_attributes");
            if (extensionAttributes.has("shipping_assignments")) {
                JSONArray shippingAssignments = extensionAttributes.optJSONArray("shipping_assignments");
                if (shippingAssignments != null && shippingAssignments.length() > 0) {
                    JSONObject assignment = shippingAssignments.optJSONObject(0);
                    if (assignment != null && assignment.has("shipping")) {
                        JSONObject shippingObject = assignment.optJSONObject("shipping");
                        JSONObject address = shippingObject.optJSONObject("address");
                        if (address != null) {
                            shippingAddress = new ShippingAddress();
                            shippingAddress.setState(address.optString("stat", ""));
                            shippingAddress.setMobile(address.optString("telephone", ""));
                            // The first street line becomes the apartment and the second becomes
                            // the street. Any further lines are ignored.
                            if (address.has("street")) {
                                JSONArray streetArray = address.getJSONArray("street");
                                if (streetArray != null && streetArray.length() > 0) {
                                    shippingAddress.setApartment(streetArray.optString(0));
                                }
                                if (streetArray != null && streetArray.length() > 1) {
                                    shippingAddress.setStreet(streetArray.optString(1));
                                }
                            }
                            shippingAddress.setEmail(address.optString("email", ""));
                            shippingAddress.setDialingCode(address.optString("mblDc", ""));

                            String city = address.optString("city", "");
                            // A city written as "A, B" becomes city "B" and upazila "A". Parts
                            // after the second are dropped. For "A," the split yields one part, so
                            // city becomes "A" and upazila is not set.
                            if (city.contains(",")) {
                                try {
                                    String[] cities = city.split(",");
                                    if (cities.length > 1) {
                                        shippingAddress.setCity(cities[1].trim());
                                        shippingAddress.setUpazila(cities[0].trim());
                                    } else {
                                        shippingAddress.setCity(cities[0].trim());
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                shippingAddress.setCity(address.optString("city", ""));
                            }

                            shippingAddress.setRingId(address.optLong("rid", 0L));
                            shippingAddress.setCountry(address.optString("region", ""));
                            shippingAddress.setPostCode(address.optString("postcode", ""));
                            shippingAddress.setContactName(address.optString("firstname", ""));
                            shippingAddress.setShippingMethod(address.optString("method", ""));
                            shippingAddress.setFirstName(address.optString("firstname", ""));
                            shippingAddress.setLastName(address.optString("lastname", ""));

                            // When absent, the region id defaults to 1 while the other ids default
                            // to 0.
                            shippingAddress.setRegionId(address.optInt("region_id", 1));
                            shippingAddress.setEntityId(address.optInt("entity_id", 0));
                            // The customer id is read from the order object passed in, not from
                            // the address object.
                            shippingAddress.setCustomerId(jsnb.optInt("customer_id", 0));
                            shippingAddress.setParentId(address.optInt("parent_id", 0));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyOrderRep", e);
        }
        return shippingAddress;
    }

    /**
     * Absent keys give an empty created time and 0 for each duration.
     */
    public static OrderTimeInfo parseTime(JSONObject jsnb) {
        OrderTimeInfo timeInfo = new OrderTimeInfo();
        timeInfo.setCreatedTime(jsnb.optString("created_at"));
        timeInfo.setPaymentTime(jsnb.optLong("paytm"));
        timeInfo.setProtectionDuration(jsnb.optLong("protctDn"));
        timeInfo.setFeedbackDuration(jsnb.optLong("fdbkDn"));
        timeInfo.setCancelDuration(jsnb.optLong("cnclDn"));
        return timeInfo;
    }

    /**
     * The listener is stored before the packet is sent. The 4143 reply calls dispose on both
     * success and failure.
     */
    public void cancelMyOrder(long userId, String sessionToken, CancelOrderListener listener) {
        this.cancelOrderListener = listener;
        MarketplacePackets.forCancelOrder(userId, sessionToken, 0L, 0L);
    }

    @Override
    public void confirmMyOrder(long userId, String sessionToken, int[] orderItemId, OrderConfirmListener listener) {
        this.orderConfirmListener = listener;
        MarketplacePackets.forShipmentReceived(userId, sessionToken, orderItemId);
    }

    /**
     * After this call the instance gets no more packets and both caches are null. Only the 4141
     * handler recreates the caches.
     */
    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actionIds, (PacketListener) this);

        this.ordersByPivot = null;
        this.ordersById = null;
    }

    @Override
    public void getCashbackTermsCondition(CashbackTermsListener listener) {
        this.cashbackTermsListener = listener;
        MarketplacePackets.getCashbackOrderTerms();
    }

    /**
     * When an earlier list request is still collecting parts, the call is silently dropped and the
     * listener is not replaced. The page size and the constant 2 are passed to the packet builder
     * as they stand.
     */
    @Override
    public void getMyOrders(long pivotNum, String pivotStr, int type, MyOrdersListener listener) {
        if (this.orderListPacket.isPackedIdReseted()) {
            this.myOrdersListener = listener;
            this.orderListPacket.setPacketId(MarketplacePackets.forMyOrderList(pivotNum, pivotStr, 2, 8, type));
        }
    }

    /**
     * The user id and token are saved here so onLocalDataReceived can repeat the request later.
     * Like getMyOrders, the call does nothing while a previous order-info reply is still
     * incomplete.
     */
    @Override
    public void getOrderInfo(long userId, String sessionToken, MyOrdersListener listener) {
        if (this.orderInfoPacket.isPackedIdReseted()) {
            this.myOrdersListener = listener;
            this.userId = userId;
            this.sessionToken = sessionToken;
            this.orderInfoPacket.setPacketId(MarketplacePackets.forOrderInfo(userId, sessionToken));
        }
    }

    public void getSpecialContact(SpecialContactListener specialContactListener) {
        this.specialContactListener = specialContactListener;
        RequestSender.getSpecialContactList();
    }

    /**
     * On local action 4159, the order-info request is re-sent with the stored credentials. This
     * happens only when no order-info request is pending and getOrderInfo has run before with a
     * positive user id. Exceptions are swallowed.
     */
    @Override
    public void onLocalDataReceived(int action, Object object) {
        try {
            if (action == 4159 && this.orderInfoPacket.isPackedIdReseted() && !TextUtils.isEmpty(this.sessionToken) && this.myOrdersListener != null && this.userId > 0L) {
                this.orderInfoPacket.setPacketId(MarketplacePackets.forOrderInfo(this.userId, this.sessionToken));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsnb = packet.getJsonObject();

            // Special-contact reply. With exactly one user, the name and id are reported. With
            // several, an empty name, 0 and the flag true are reported. An empty list calls
            // nothing and does not dispose.
            if (action == 30) {
                boolean success = jsnb.getBoolean(ApiKeys.SUCCESS);
                if (success) {
                    JSONArray specialUsrList = jsnb.getJSONArray("suLst");
                    if (specialUsrList.length() == 1) {
                        JSONObject jObect = specialUsrList.getJSONObject(0);
                        long special_contact_id = jObect.getLong("utId");
                        String special_contact_name = jObect.getString(ApiKeys.USER_NAME);
                        this.specialContactListener.onSuccessSpecialContact(special_contact_name, special_contact_id, false);
                        dispose();
                    } else if (specialUsrList.length() > 1) {
                        this.specialContactListener.onSuccessSpecialContact("", 0L, true);
                        dispose();
                    }
                } else {
                    this.specialContactListener.onError(errorFromResponse(jsnb, action));
                    dispose();
                }
            } else if (action == 603) {
                String message = jsnb.optString("mg");
                if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                    this.referRequestListener.onSuccess(message);
                } else {
                    this.referRequestListener.onError(errorFromResponse(jsnb, action));
                }
            } else if (action == 650) {
                if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                    this.referAvailabilityListener.onSuccess("");
                } else {
                    this.referAvailabilityListener.onError(errorFromResponse(jsnb, action));
                }
            } else {
                MarketOrder order;
                JSONObject orderInfo;
                JSONArray array;
                JSONObject element;
                OrderEvent info;
                if (action == 4131) {
                    // Replies carrying another request's packet id are ignored, so stale replies
                    // never reach the listener.
                    if (!this.orderInfoPacket.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    // A reply without a sequence is treated as "1/1", a single complete part, so
                    // the tracker is reset at once.
                    String sequence = jsnb.optString(ApiKeys.SEQUENCE, "1/1");
                    this.orderInfoPacket.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                    if (this.orderInfoPacket.checkIfAllSequenceAvailableWithPackedId()) {
                        // The reset comes before the listener call, so the listener may start a
                        // new getOrderInfo from inside its callback.
                        this.orderInfoPacket.resetSequencesWithPacketId();
                    }
                    if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                        order = new MarketOrder();
                        orderInfo = jsnb.optJSONObject("orderDetails");

                        // The value is boxed into getOrder's Double parameter. A missing key gives
                        // NaN from optDouble.
                        double cashbackAmount = jsnb.optDouble("cashback_amount");
                        long agentUtId = jsnb.optLong("agntId");
                        if (orderInfo != null) {
                            getOrder(orderInfo, order, cashbackAmount);
                            order.setAgentUtId(agentUtId);
                            // A non-empty top-level "ordrStses" replaces the events getOrder read
                            // from "orderDetails". When it is empty or absent, those earlier
                            // events stay.
                            array = jsnb.optJSONArray("ordrStses");
                            if (array != null && array.length() > 0) {
                                ArrayList<OrderEvent> deliveryInfoArrayList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    element = array.getJSONObject(i);
                                    info = new OrderEvent();
                                    info.setCreationTime(element.optLong(ApiKeys.createTime));
                                    info.setOrderStatus(element.optString("sts"));
                                    info.setId(element.optLong("id"));
                                    deliveryInfoArrayList.add(info);
                                }
                                order.setDeliveryInfoArrayList(deliveryInfoArrayList);
                            }

                            this.myOrdersListener.onSuccessOrderInfo(order);
                        } else {
                            this.myOrdersListener.onError(errorFromResponse(jsnb, action));
                        }
                    } else {
                        this.myOrdersListener.onError(errorFromResponse(jsnb, action));
                    }

                    // An instance created for a single action id is treated as a one-shot
                    // order-info fetcher and disposes itself after either outcome.
                    if (this.actionIds.length == 1) {
                        dispose();
                    }
                } else if (action == 4141) {
                    if (!this.orderListPacket.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    String sequence = jsnb.optString(ApiKeys.SEQUENCE, "1/1");
                    this.orderListPacket.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                    if (this.orderListPacket.checkIfAllSequenceAvailableWithPackedId()) {
                        this.orderListPacket.resetSequencesWithPacketId();
                    }
                    if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                        int currentPage = jsnb.optInt("currentPage");
                        // The caches may have been nulled by an earlier dispose, so they are
                        // recreated before parsing. Without this, the containsKey lookup in
                        // parseOrderList would throw.
                        if (this.ordersByPivot == null) {
                            this.ordersByPivot = new LinkedHashMap<>();
                        }
                        if (this.ordersById == null) {
                            this.ordersById = new LinkedHashMap<>();
                        }
                        ArrayList<MarketOrder> marketOrdersList = parseOrderList(jsnb);
                        this.myOrdersListener.onSuccessMyOrders(marketOrdersList, currentPage);
                    } else {
                        this.myOrdersListener.onError(errorFromResponse(jsnb, action));
                    }
                } else if (action == 4143) {
                    // Cancel reply. Both outcomes dispose, so after a cancel this manager ignores
                    // every later packet.
                    if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                        String message = jsnb.optString("mg", "");
                        this.cancelOrderListener.onSuccessCancel(message);
                        dispose();
                    } else {
                        this.cancelOrderListener.onError(errorFromResponse(jsnb, action));
                        dispose();
                    }
                } else if (action == 4205) {
                    // Failures while handling this response are ignored without logging
                    try {
                        // Multi-payment results are forwarded only when the reply names an order
                        // id and a listener has been set. Otherwise they are dropped.
                        if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                            String message = jsnb.optString("mg", "");
                            String orderId = jsnb.optString("ordrId", "");
                            if (!TextUtils.isEmpty(orderId)) {
                                if (this.multiPaymentListener != null) {
                                    this.multiPaymentListener.onSuccess(orderId, message);
                                }
                            }
                        } else {
                            String orderId = jsnb.optString("ordrId", "");
                            if (!TextUtils.isEmpty(orderId)) {
                                if (this.multiPaymentListener != null) {
                                    this.multiPaymentListener.onMultiPaymentError(orderId, errorFromResponse(jsnb, action));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                } else if (action == 4206) {
                    // Failures while handling this response are ignored without logging
                    try {
                        // Only the error path checks the listener for null. An exception in this
                        // branch is swallowed by the inner catch.
                        if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                            String content = jsnb.optString("cntnt");
                            this.cashbackTermsListener.onSuccess(content);
                        } else if (this.cashbackTermsListener != null) {
                            this.cashbackTermsListener.onError(errorFromResponse(jsnb, action));
                        }
                    } catch (Exception e) {
                    }
                } else if (action == 4152) {
                    // Shipment-received confirmation reply. Unlike the cancel reply, it does not
                    // dispose.
                    if (jsnb.getBoolean(ApiKeys.SUCCESS)) {
                        String message = jsnb.optString("mg");
                        this.orderConfirmListener.onSuccessOrderConfirm(message);
                    } else {
                        this.orderConfirmListener.onError(errorFromResponse(jsnb, action));
                    }
                }
            }

        } catch (Exception e) {
            ShareHelper.errorLog("", "" + e.toString());
        }
    }

    /**
     * The user id is not used when building the availability request. The reply arrives as action
     * 650.
     */
    @Override
    public void sendOrderReferAvailability(long userId, String orderId, ReferAvailabilityListener referAvailabilityListener) {
        this.referAvailabilityListener = referAvailabilityListener;
        RequestSender.getRingstoreOrderReferAvilibility(orderId);
    }

    /**
     * The reply arrives as action 603, and its "mg" text is passed to onSuccess.
     */
    @Override
    public void sendReferRequest(String comWoId, String specialContactId, ReferRequestListener referRequestListener) {
        this.referRequestListener = referRequestListener;
        RequestSender.getComWoReferAdd(0L, 0, comWoId, 4, 0L, 0, specialContactId);
    }

    /**
     * The listener stays set until replaced. Multi-payment replies received before it is set are
     * dropped.
     */
    @Override
    public void setMultiPaymentListener(MultiPaymentListener multiPaymentListener) {
        this.multiPaymentListener = multiPaymentListener;
    }
}
