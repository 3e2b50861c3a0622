/*
 * Single-method callback that receives one selected BitWalletBundleDTO item.
 */
package app.gift;

import com.lantazo.wallet.model.BitWalletBundleDTO;

public interface BundleSelectListener {
    void onItemSelected(BitWalletBundleDTO item);
}
