/*
 * Receives the outcome of an address add or update: either the saved address or the failure.
 */
package com.lantazo.ringMarketPlace.buy.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;

public interface AddressView {
    void onAddressAddedUpdated(ShippingAddress address);

    void showErrorMessage(MarketException exception);

}
