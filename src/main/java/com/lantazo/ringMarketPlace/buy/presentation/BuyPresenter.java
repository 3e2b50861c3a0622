/*
 * Drives the checkout screen by relaying requests for order ids, wish-list products, shipping
 * charges and item updates to the shipping service, with itself as the callback. Each service
 * result is forwarded to the matching view method. A null service or view turns the matching
 * request or result into a silent no-op. onDestroy releases the service through dispose when the
 * screen is torn down.
 */
package com.lantazo.ringMarketPlace.buy.presentation;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.shipping.model.ShippingCharges;
import com.lantazo.ringMarketPlace.shipping.ShippingService;
import com.lantazo.ringMarketPlace.shipping.ShippingService.ShippingCallback;

import app.friends.UserHelper;

import java.util.ArrayList;

public class BuyPresenter implements ShippingCallback {

    private ShippingView view;

    private ShippingService service;

    public BuyPresenter(ShippingView view, ShippingService service) {
        this.view = view;
        this.service = service;
    }

    /**
     * The user id sent is read from UserHelper at call time, and the arguments are reordered for
     * the service, which takes the items before the address.
     */
    public void getOrderId(long profileId, int[] storeIds, ShippingAddress shippingAddress, int type, ArrayList<CartItem> items) {
        if (service != null) {
            service.getOrderId(UserHelper.getInstance(App.getContext()).getUserTableId(), storeIds, items, shippingAddress, type, this);
        }
    }

    /**
     * The long and the address are passed through unchanged, with no user id added.
     */
    public void getProductFromWishList(ArrayList<CartItem> productList, long shippingAddress, ShippingAddress address, int shippingMethod) {
        if (service != null) {
            service.getProductFromWishList(productList, shippingAddress, address, shippingMethod, this);
        }
    }

    public void getShippingCharges() {
        if (service != null) {
            service.getShippingCharges(this);
        }
    }

    /**
     * The presenter keeps its service reference after dispose, so call this once, when the owning
     * screen goes away.
     */
    public void onDestroy() {
        if (service != null) {
            service.dispose();
        }
    }

    @Override
    public void onError(MarketException exception) {
        // Unlike the other callbacks, this also drops a null exception, so the view is only shown
        // real errors.
        if (view != null && exception != null) {
            view.showErrorMessage(exception);
        }
    }

    @Override
    public void onGetProductReceived(boolean success, String message) {
        if (view != null) {
            view.onGetProductReceived(success, message);
        }
    }

    @Override
    public void onOrderIdReceived(boolean success, String orderId, String message) {
        if (view != null) {
            view.onOrderIdReceived(success, orderId, message);
        }
    }

    @Override
    public void onReceivedShippingAddress(ShippingAddress shippingAddress) {
        if (view != null) {
            view.onReceivedShippingAddress(shippingAddress);
        }
    }

    @Override
    public void onReceivedShippingCharges(ShippingCharges shippingCharges) {
        if (view != null) {
            view.onReceivedShippingCharges(shippingCharges);
        }
    }

    @Override
    public void onReceivedStoreAddress(ShippingAddress storeAddress) {
        if (view != null) {
            view.onReceivedStoreAddress(storeAddress);
        }
    }

    @Override
    public void onUpdateShippingItem(CartItem item) {
        if (view != null) {
            // The item's own id is passed along with it so the view can find the entry to refresh.
            // The item must not be null here, or this throws a NullPointerException.
            view.notifyShippingItem(item.getItemId(), item);
        }
    }

    public void updateShippingItem(CartItem cartItem) {
        if (service != null) {
            service.updateShippingItem(UserHelper.getInstance(App.getContext()).getUserTableId(), cartItem, this);
        }
    }

    @Override
    public void onBuySuccess(boolean success, String message) {
    }
}
