/*
 * Callback through which the coupon list reports a bundle's tapped buy button.
 */
package com.lantazo.walletcash.listener;

import com.lantazo.walletcash.ProductBundle;

public interface BundleSelectionListener {
    void onBundleSelected(ProductBundle bundle);
}
