/*
 * Gives empty bodies for six of the eight CartCallback methods, so a subclass only has to write
 * onAddToCart and onError plus whichever replies it needs.
 */
package com.lantazo.ringMarketPlace.cart.repository;

import com.lantazo.ringMarketPlace.cart.model.CartItem;

import java.util.ArrayList;

public abstract class CartCallbackAdapter implements CartRepository.CartCallback {
    @Override
    public void onBuySuccess(boolean isSuccess, String invoiceId) {
    }

    @Override
    public void onDeleteFromCart(boolean isDeleted) {
    }

    @Override
    public void onOrderIdReceived(boolean isSuccess, String orderId) {

    }

    @Override
    public void onReceivedCartList(ArrayList<CartItem> cartItems, String pivotStr) {
    }

    @Override
    public void onUpdateCartItem(CartItem cartItem) {
    }

    @Override
    public void orderRowAvailable(boolean isAvailable) {

    }
}
