/*
 * Callbacks a checkout screen implements to show addresses, shipping charges, order-id and product
 * results, refreshed cart items and errors, as BuyPresenter forwards them.
 */
package com.lantazo.ringMarketPlace.buy.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.shipping.model.ShippingCharges;

public interface ShippingView {
    void onReceivedShippingAddress(ShippingAddress shippingAddress);

    void onReceivedStoreAddress(ShippingAddress storeAddress);

    void onReceivedShippingCharges(ShippingCharges shippingCharges);

    void onOrderIdReceived(boolean success, String orderId, String message);

    void onGetProductReceived(boolean success, String message);

    /**
     * BuyPresenter fills productId with the cart item's item id.
     */
    void notifyShippingItem(int productId, CartItem cartItem);

    void updateShippingItem(CartItem cartItem);

    void showErrorMessage(MarketException exception);

}
