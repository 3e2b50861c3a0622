/*
 * Callbacks for purchase choices: one receives a chosen coin bundle and the other a chosen
 * security money product.
 */
package com.lantazo.ringagent.listeners;

import com.lantazo.ringagent.model.SecurityMoneyProduct;
import com.lantazo.wallet.model.CoinBundle;

public interface PurchaseListener {
    void onPurchase(CoinBundle coinBundle);

    void onSecurityMoneyBundleSelection(SecurityMoneyProduct securityMoneyProduct);
}
