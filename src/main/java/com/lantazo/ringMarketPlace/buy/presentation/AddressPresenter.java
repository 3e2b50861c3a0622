/*
 * Connects an address form to the shipping service: add and update requests go out with the
 * current user's table id and this presenter as the callback, and the service's saved address or
 * error is passed on to the view. If the service is null, requests are dropped silently, and if
 * the view is null, replies are.
 */
package com.lantazo.ringMarketPlace.buy.presentation;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.shipping.ShippingService;
import com.lantazo.ringMarketPlace.shipping.ShippingService.AddressCallback;

import app.friends.UserHelper;

public class AddressPresenter implements AddressCallback {

    private ShippingService service;

    private AddressView view;

    public AddressPresenter(ShippingService service, AddressView view) {
        this.service = service;
        this.view = view;
    }

    public void addShippingAddress(ShippingAddress address) {
        if (service != null) {
            // The user id is looked up through UserHelper on each call, so it belongs to whichever
            // user is signed in when the request is made.
            service.addShippingAddress(UserHelper.getInstance(App.getContext()).getUserTableId(), address, this);
        }
    }

    @Override
    public void onAddedAddress(ShippingAddress address) {
        if (view != null) {
            // Add and update share this one callback, so the view gets both results through the
            // same method.
            view.onAddressAddedUpdated(address);
        }
    }

    @Override
    public void onError(MarketException exception) {
        if (view != null) {
            view.showErrorMessage(exception);
        }
    }

    public void updateShippingAddress(ShippingAddress address) {
        if (service != null) {
            service.updateShippingAddress(UserHelper.getInstance(App.getContext()).getUserTableId(), address, this);
        }
    }
}
