/*
 * Pairs an integer item type and a display name with an optional ProductDto, for one row of a
 * product list.
 */
package com.lantazo.ringMarketPlace.barcode;

public class ProductListItem {
    private int itemType;
    private ProductDto productDetails;
    private String name;

    /**
     * Starts the name as "" so readers do not get null before setName runs.
     */
    public ProductListItem() {
        name = "";
    }

    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public ProductDto getProductDetails() {
        return productDetails;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductDetails(ProductDto productDetails) {
        this.productDetails = productDetails;
    }
}
