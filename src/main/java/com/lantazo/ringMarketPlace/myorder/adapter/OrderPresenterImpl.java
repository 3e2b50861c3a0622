/*
 * Connects an order screen to MyOrderApi: the screen asks for a page of orders or for one order's
 * details, and one inner handler turns the api's callbacks into calls on OrderResponseListener.
 * The page number is kept in the presenter, sent with each order-list request and replaced by the
 * page the api reports back. dispose passes straight through to the repository.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderApi;
import com.lantazo.ringMarketPlace.myorder.model.BasicOrderInfo;
import com.lantazo.ringMarketPlace.myorder.model.OrderEntry;
import com.lantazo.ringMarketPlace.myorder.model.OrderInfoSnapshot;

import java.util.ArrayList;

public class OrderPresenterImpl implements OrderRequestController {
    /**
     * Starts at 1; requestForMyOrder sends it and onSuccessMyOrders overwrites it with the page
     * from the result.
     */
    private int page = 1;
    private MyOrderApi repository;
    /**
     * A single handler serves both request kinds, so the view receives list and detail results
     * through one listener.
     */
    private OrderResultHandler callback;

    public OrderPresenterImpl(OrderResponseListener view, MyOrderApi repository) {
        callback = new OrderResultHandler(view);
        this.repository = repository;
    }

    @Override
    public void dispose() {
        this.repository.dispose();
    }

    @Override
    public void requestForMyOrder(long userTableId, String pivotId) {
        this.repository.getMyOrders(userTableId, pivotId, page, callback);
    }

    @Override
    public void requestForOrderInfo(long userTableId, String orderId) {
        this.repository.getOrderInfo(userTableId, orderId,  callback);
    }

    private class OrderResultHandler implements MyOrderApi.MyOrdersListener {
        private OrderResponseListener view;

        public OrderResultHandler(OrderResponseListener view) {
            this.view = view;
        }

        @Override
        public void onError(MarketException e) {
            view.onError(e);
        }

        @Override
        public void onSuccessMyOrders(ArrayList<MarketOrder> orders, int page) {
            // A null or empty result makes no view call; the page is still updated below.
            if (null != orders && !orders.isEmpty()) {
                ArrayList<OrderEntry> items = new ArrayList<>();
                // The first order's pivot id and pivot time go to the view along with the list,
                // which can pass the pivot id back into requestForMyOrder.
                String pivotId = orders.get(0).getPivotId();
                long startTime = orders.get(0).getPvtTime();
                view.onSuccess(orders, pivotId, startTime);
            }
            // Runs for empty results too, so the stored page always matches the last value the api
            // reported.
            OrderPresenterImpl.this.page = page;
        }

        @Override
        public void onSuccessOrderInfo(MarketOrder order) {
            ArrayList<OrderEntry> items = new ArrayList<>();
            BasicOrderInfo basicInfo = new BasicOrderInfo();
            basicInfo.setOrderInfo(order);
            items.add(basicInfo);
            items.addAll(order.getOrderItems());
            OrderInfoSnapshot info = new OrderInfoSnapshot();
            info.setOrderInfo(order);
            items.add(info);
            view.onSuccessOrderInfo(order);
        }
    }
}
