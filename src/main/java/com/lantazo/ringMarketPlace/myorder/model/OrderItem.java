/*
 * A product line in an order, and an entry of type 2, adding quantity, shipping cost, color and
 * status to ProductDto. OrderCostCalculator reads quantity, shipping cost, new price and currency
 * from these items. update copies the parent order, its status and its status message from another
 * entry.
 */
package com.lantazo.ringMarketPlace.myorder.model;

import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.OrderStatus;
import com.lantazo.ringMarketPlace.barcode.ProductDto;

public class OrderItem extends ProductDto implements OrderEntry {

    private int quantity;
    private double shippingCost;
    private String productColor = "";
    private OrderStatus status;
    private String statusMsg = "";
    private MarketOrder orderInfo;
    /**
     * Backs the overridden item id accessors, so getItemId and setItemId use this field rather
     * than anything ProductDto stores.
     */
    private int itemId2;

    @Override
    public int getItemId() {
        return itemId2;
    }

    @Override
    public MarketOrder getOrderInfo() {
        return orderInfo;
    }

    public String getProductColor() {
        return productColor;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    @Override
    public void setItemId(int itemId) {
        this.itemId2 = itemId;
    }

    public void setOrderInfo(MarketOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setShippingCost(double shippingCost) {
        this.shippingCost = shippingCost;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    /**
     * The other entry's order must not be null, as status and message are read from it; the order
     * reference itself is shared, not copied.
     */
    @Override
    public void update(OrderEntry orderItem) {
        setOrderInfo(orderItem.getOrderInfo());
        setStatus(orderItem.getOrderInfo().getStatus());
        setStatusMsg(orderItem.getOrderInfo().getStatusMsg());
    }

    @Override
    public int getType() {
        return 2;
    }
}
