/*
 * Single-method callback handing one selected ProductDto to its implementer.
 */
package app.gift;

import com.lantazo.ringMarketPlace.barcode.ProductDto;

public interface MarketItemSelectListener {
    void onItemSelected(ProductDto productDto);
}
