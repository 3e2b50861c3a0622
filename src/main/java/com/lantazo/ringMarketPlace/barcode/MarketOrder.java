/*
 * Holds one marketplace order: its items, cost summary, shipping address, shop, timing and status.
 * Two orders are equal when their order ids match ignoring case, and hashCode folds case the same
 * way. validityTime is derived from status and timeInfo, and both setStatus and setTimeInfo
 * recompute it. setOrderItems builds a new OrderCostCalculator seeded with the current discount
 * and cashback deduction. The discount is also forwarded to an existing calculator, but the
 * cashback deduction is not, so it must be set before setOrderItems to reach the summary.
 */
package com.lantazo.ringMarketPlace.barcode;

import android.text.TextUtils;

import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.myorder.model.OrderCostCalculator;
import com.lantazo.ringMarketPlace.myorder.model.OrderItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class MarketOrder implements Serializable {

    private ArrayList<OrderItem> orderItems = null;
    private String orderId = "";
    private long ownerUtid;
    private String pivotId = "";
    private long pvtTime;
    private long agentUtId;
    private int totalItemCount;
    private String statusMsg = "";
    private String statusText = "";
    private String cashBackTermsCondition = "";
    /**
     * Created on first read by getDeliveryInfoArrayList when null.
     */
    private ArrayList<OrderEvent> deliveryInfoList;

    private OrderCostCalculator orderCostSummary;
    private ShippingAddress shippingAddress;
    private ShopInfo shopInfo;
    private OrderTimeInfo timeInfo;
    private OrderStatus status;

    private float discountAmount;
    private double cashbackBalanceDeduction;
    /**
     * Holds the duration that timeInfo gives for the current status. Statuses other than the three
     * handled in updateValidityTime leave it unchanged, so it stays 0 if it was never set.
     */
    private long validityTime;


    private void updateValidityTime() {
        // This reads status and timeInfo, so setStatus and setTimeInfo both call it once timeInfo
        // is set.
        if (status == OrderStatus.SHIPMENT_RECEIVED) {
            validityTime = timeInfo.getProtectionDuration();
        } else if (status == OrderStatus.COMPLETED) {
            validityTime = timeInfo.getFeedbackDuration();
        } else if (status == OrderStatus.PAYMENT_INCOMPLETE) {
            validityTime = timeInfo.getCancelDuration();
        }
    }

    @Override
    public boolean equals(Object o) {

        // Object.equals here is an identity check, so an order is equal to itself even when its id
        // is empty.
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof MarketOrder) {
            MarketOrder orderDto = (MarketOrder) o;
            // An empty or null id on the other order never matches. A non-empty id matches
            // case-insensitively, for example "ab12" and "AB12".
            if (!TextUtils.isEmpty(orderDto.getOrderId())) {
                if (orderDto.getOrderId().equalsIgnoreCase(orderId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Each char is folded to upper and then lower case so ids that equalsIgnoreCase treats as
        // equal get the same hash. For example, "Ab" and "aB" both give 31*97+98 = 3105, and a
        // null id gives 0.
        int h = 0;
        if (orderId != null) {
            for (int i = 0; i < orderId.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(orderId.charAt(i)));
            }
        }
        return h;
    }

    public long getAgentUtId() {
        return agentUtId;
    }

    public String getCashBackTermsCondition() {
        return cashBackTermsCondition;
    }

    public double getCashbackBalanceDeduction() {
        return cashbackBalanceDeduction;
    }

    public ArrayList<OrderEvent> getDeliveryInfoArrayList() {
        if (deliveryInfoList == null) {
            deliveryInfoList = new ArrayList<>();
        }
        // Sorts the stored list in place on every call using OrderEvent's natural order. The
        // caller gets that same list, not a copy.
        Collections.sort(deliveryInfoList);
        return deliveryInfoList;
    }

    public String getFormattedOrderTime() {
        // timeInfo must be set before this call, because it is dereferenced without a check; the
        // same holds for getOrderTimeInMilis.
        return MarketUtils.getDateCurrentTimeZone(timeInfo.getCreatedTime());
    }

    public OrderCostCalculator getOrderCostSummary() {
        return orderCostSummary;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public long getOrderTimeInMilis() {
        return MarketUtils.getDateCurrentTimeInMilis(timeInfo.getCreatedTime());
    }

    public long getOwnerUtid() {
        return ownerUtid;
    }

    public String getPivotId() {
        return pivotId;
    }

    public long getPvtTime() {
        return pvtTime;
    }

    public ShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getStatusText() {
        return statusText;
    }

    public OrderTimeInfo getTimeInfo() {
        return timeInfo;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public long getValidUntil() {
        // Gives the milliseconds left, counted from paymentTime, or from addedTime while
        // paymentTime is 0. For example, paymentTime 1000, validity 500 and now 1200 give 300. The
        // result turns negative once the window has passed.
        return (timeInfo.getPaymentTime() == 0 ? timeInfo.getAddedTime() : timeInfo.getPaymentTime()) + getValidityTime() - System.currentTimeMillis();
    }

    public long getValidityTime() {
        return validityTime;
    }

    public void setAgentUtId(long agentUtId) {
        this.agentUtId = agentUtId;
    }

    public void setCashBackTermsCondition(String cashBackTermsCondition) {
        this.cashBackTermsCondition = cashBackTermsCondition;
    }

    /**
     * Only stored. It reaches the cost summary through setOrderItems, so it must be called before
     * that to take effect.
     */
    public void setCashbackBalanceDeduction(double cashbackBalanceDeduction) {
        this.cashbackBalanceDeduction = cashbackBalanceDeduction;
    }

    public void setDeliveryInfoArrayList(ArrayList<OrderEvent> deliveryInfoArrayList) {
        this.deliveryInfoList = deliveryInfoArrayList;
    }

    public void setDiscountAmount(float discountAmount) {
        // The value is kept so that a later setOrderItems can seed its new calculator with it.
        this.discountAmount = discountAmount;
        if (orderCostSummary != null) {
            orderCostSummary.setDiscountAmount(discountAmount);
        }
    }

    public void setInvoiceId(String invoiceId) {
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
        // Replaces any earlier summary each time, so state set directly on the old calculator is
        // lost.
        orderCostSummary = new OrderCostCalculator(orderItems);
        orderCostSummary.setDiscountAmount(discountAmount);
        orderCostSummary.setCashbackBalaceDeduction(cashbackBalanceDeduction);
    }

    public void setOwnerUtid(long ownerUtid) {
        this.ownerUtid = ownerUtid;
    }

    public void setPaymentMethod(int paymentMethod) {
    }

    public void setPivotId(String pivotId) {
        this.pivotId = pivotId;
    }

    public void setPvtTime(long pvtTime) {
        this.pvtTime = pvtTime;
    }

    public void setShippingAddress(ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setShippingMethod(int shippingMethod) {
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
        // Status may arrive before timeInfo. The guard skips the recompute, and setTimeInfo runs
        // it later.
        if (timeInfo != null) {
            updateValidityTime();
        }
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setTimeInfo(OrderTimeInfo timeInfo) {
        this.timeInfo = timeInfo;
        // timeInfo must be non-null here when status is already SHIPMENT_RECEIVED, COMPLETED or
        // PAYMENT_INCOMPLETE, because updateValidityTime dereferences it for those statuses.
        updateValidityTime();
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public void setTotalQuantity(int totalQuantity) {
    }
}
