/*
 * Contract for order list entries: a type code, the owning MarketOrder, and update from another
 * entry.
 */
package com.lantazo.ringMarketPlace.myorder.model;

import com.lantazo.ringMarketPlace.barcode.MarketOrder;

import java.io.Serializable;

public interface OrderEntry extends Serializable {

    public int getType();

    public  MarketOrder getOrderInfo();

    public void update(OrderEntry entry);
}
