/*
 * Serializable holder that carries a single ProductDto reference.
 */
package com.lantazo.ringMarketPlace.barcode;

import java.io.Serializable;

public class ProductWrapper implements Serializable {

    private ProductDto productDto;

    public ProductDto getProductDto() {
        return productDto;
    }

    public void setProductDto(ProductDto productDto) {
        this.productDto = productDto;
    }

    public void setItemType(int itemType) {
    }

    public void setStoreDetails(ShopInfo storeDetails) {

    }
}
