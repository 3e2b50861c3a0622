/*
 * Callback-based contract for checkout and address operations. Each request takes a callback, and
 * results come back through ShippingCallback or AddressCallback rather than as return values. One
 * ShippingCallback collects the results of order, wish-list, charge and item requests, so an
 * implementer must pick the method that matches each result. dispose lets the caller release the
 * service when it is done with it.
 */
package com.lantazo.ringMarketPlace.shipping;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.shipping.model.ShippingCharges;

import java.util.ArrayList;

public interface ShippingService {

    void getOrderId(long profileId, int[] storeIds, ArrayList<CartItem> cartItems, ShippingAddress shippingAddress, int shippingMethod, ShippingCallback shippingCallback);

    void getProductFromWishList(ArrayList<CartItem> productList, long shippingAddress, ShippingAddress address, int shippingMethod, ShippingCallback shippingCallback);

    void getShippingCharges(ShippingCallback shippingCallback);

    void dispose();

    /**
     * Both add and update report the saved address through onAddedAddress.
     */
    void addShippingAddress(long ringId, ShippingAddress address, AddressCallback callback);

    void updateShippingAddress(long userTableId, ShippingAddress address, AddressCallback callback);


    void updateShippingItem(long userTableId, CartItem cartItem, ShippingCallback shippingCallback);

    /**
     * Which of these methods fires for which request is left to the implementation. BuyPresenter
     * forwards every one of them to its view except onBuySuccess.
     */
    interface ShippingCallback {
        void onReceivedShippingAddress(ShippingAddress shippingAddress);

        void onReceivedStoreAddress(ShippingAddress storeAddress);

        void onReceivedShippingCharges(ShippingCharges shippingCharges);

        void onError(MarketException exception);

        void onBuySuccess(boolean success, String message);

        void onOrderIdReceived(boolean success, String orderId, String message);

        void onGetProductReceived(boolean success, String message);

        void onUpdateShippingItem(CartItem cartItem);
    }

    interface AddressCallback {
        void onAddedAddress(ShippingAddress shippingAddress);

        void onError(MarketException exception);
    }

}
