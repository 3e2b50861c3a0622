/*
 * Requests a user's orders from a start time or one order's details, and disposes.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

public interface OrderRequestController {

    void dispose();

    void requestForMyOrder(long userId, String startTime);

    void requestForOrderInfo(long orderBackendId, String orderId);
}
