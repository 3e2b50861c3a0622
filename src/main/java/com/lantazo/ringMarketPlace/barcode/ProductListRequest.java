/*
 * Serializable set of parameters for requesting a product list: page, action, category, search
 * text, basket, shop or brand, basket type and a special message. The values are only stored and
 * read back; how they are sent is not part of this class.
 */
package com.lantazo.ringMarketPlace.barcode;

import java.io.Serializable;

public class ProductListRequest implements Serializable {

    private int pageNumber, action;
    private long categoryId;
    private String searchedItem, basketId;
    private String specialMsg;
    private long shopOrBrandId;
    private int basketType;


    /**
     * Defaults to page 1, an empty basket id and search text, and -1 for both category and
     * shop-or-brand id. action and basketType stay 0, and specialMsg stays null.
     */
    public ProductListRequest() {
        basketId = "";
        searchedItem = "";
        pageNumber = 1;
        setShopOrBrandId(-1);
        setCategoryId(-1);
    }

    public void setUtId(long utId) {

    }

    public int getAction() {
        return action;
    }

    public String getBasketId() {
        return basketId;
    }

    public int getBasketType() {
        return basketType;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getSearchedItem() {
        return searchedItem;
    }

    public long getShopOrBrandId() {
        return shopOrBrandId;
    }

    public String getSpecialMsg() {
        return specialMsg;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBasketId(String basketId) {
        this.basketId = basketId;
    }

    public void setBasketType(int basketType) {
        this.basketType = basketType;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }



    public void setSearchedItem(String searchedItem) {
        this.searchedItem = searchedItem;
    }

    public void setShopOrBrandId(long shopOrBrandId) {
        this.shopOrBrandId = shopOrBrandId;
    }

    public void setSpecialMsg(String specialMsg) {
        this.specialMsg = specialMsg;
    }
}
