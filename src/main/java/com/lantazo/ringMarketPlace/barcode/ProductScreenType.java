/*
 * Names the product-related screens or entry points as fixed enum constants.
 */
package com.lantazo.ringMarketPlace.barcode;

public enum ProductScreenType {
    PRODUCT_DETAIL, PROFILE, AGENT_PRODUCTS, BUYER, READ_RINGID, ADD_TO_CART, ADD_TO_WISHLIST
}
