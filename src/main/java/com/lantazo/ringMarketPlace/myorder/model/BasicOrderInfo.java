/*
 * Order entry of type 1 that only wraps a MarketOrder; update copies the other entry's order
 * reference.
 */
package com.lantazo.ringMarketPlace.myorder.model;

import com.lantazo.ringMarketPlace.barcode.MarketOrder;

public class BasicOrderInfo implements OrderEntry {
    private MarketOrder orderInfo;

    @Override
    public MarketOrder getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(MarketOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public void update(OrderEntry orderItem) {
        setOrderInfo(orderItem.getOrderInfo());
    }

    @Override
    public int getType() {
        return 1;
    }
}
