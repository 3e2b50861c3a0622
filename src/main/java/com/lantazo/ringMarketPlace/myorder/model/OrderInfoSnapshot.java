/*
 * Order entry of type 3 that holds a MarketOrder; update takes the other entry's order and hands
 * its status to setStatus.
 */
package com.lantazo.ringMarketPlace.myorder.model;

import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.OrderStatus;

public class OrderInfoSnapshot implements OrderEntry {
    private MarketOrder orderInfo;

    @Override
    public MarketOrder getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(MarketOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * The other entry's order must not be null, since its status is read from it.
     */
    @Override
    public void update(OrderEntry orderItem) {
        setOrderInfo(orderItem.getOrderInfo());
        setStatus(orderItem.getOrderInfo().getStatus());
    }

    public void setStatus(OrderStatus status) {
    }

    @Override
    public int getType() {
        return 3;
    }
}
