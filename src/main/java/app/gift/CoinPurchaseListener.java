/*
 * Single-method callback passing one CoinBundle to whoever implements it.
 */
package app.gift;

import com.lantazo.wallet.model.CoinBundle;

public interface CoinPurchaseListener {
    void onCoinPurchase(CoinBundle coinBundle);
}
