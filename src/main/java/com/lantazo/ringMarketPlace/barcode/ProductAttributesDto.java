/*
 * ProductDto extended with a string-to-string map of product attributes, stored and returned as
 * the same map instance.
 */
package com.lantazo.ringMarketPlace.barcode;

import java.util.HashMap;

public class ProductAttributesDto extends ProductDto {
    private HashMap<String, String> productAttributes;

    public HashMap<String, String> getProductAttributes() {
        return productAttributes;
    }

    public void setProductAttributes(HashMap<String, String> productAttributes) {
        this.productAttributes = productAttributes;
    }
}
