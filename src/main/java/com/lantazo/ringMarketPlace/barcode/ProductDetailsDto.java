/*
 * Extends the list-level ProductDto with what a detail screen needs: description, spec table,
 * image gallery, configurable options and stock quantity. It also carries basket and wish-list
 * state with their ids, a seller id and two sale time values. The class only stores these values;
 * callers fill it and read it back. The spec table is copied on set so that its order is kept.
 */
package com.lantazo.ringMarketPlace.barcode;

import com.lantazo.newsfeed.ImageDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProductDetailsDto extends ProductDto {

    /**
     * Defaults to an empty string, so readers get "" rather than null until setDescription is
     * called.
     */
    private String description = "";
    /**
     * A LinkedHashMap, so spec rows come back in the order they had in the map passed to
     * setTableData.
     */
    private LinkedHashMap<String, String> tableData;

    private ArrayList<ImageDto> imageList;
    /**
     * Option groups for configurable products. Each ProductAttribute in the list compares by
     * attribute id.
     */
    private ArrayList<ProductAttribute> productOptions;

    /**
     * Quantity held as a long and separate from the inherited stockLimit, which parseProductDto
     * fills from the stock item's qty.
     */
    private long stockQuantity;

    private boolean configurable;
    private boolean wishListRowAvailable;
    private boolean orderRowAvailable;
    private boolean addedToWishList;
    private boolean addedToBasket;
    private boolean specialDiscount;

    private String basketId;
    private String wishListId;
    private String sellerId;

    /**
     * Raw long values with no unit or conversion applied here. They are only stored and returned.
     */
    private long startSaleTime, startEndTime;

    public void setCartItemCount(int cartItemCount) {

    }

    public String getBasketId() {
        return basketId;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<ImageDto> getImageList() {
        return imageList;
    }

    public ArrayList<ProductAttribute> getProductOptions() {
        return productOptions;
    }

    public String getSellerId() {
        return sellerId;
    }

    public long getStartEndTime() {
        return startEndTime;
    }

    public long getStartSaleTime() {
        return startSaleTime;
    }

    public long getStockQuantity() {
        return stockQuantity;
    }

    /**
     * Returns the internal map itself, not a copy, so changes through this reference alter the
     * stored table. It is null until setTableData receives a non-null map.
     */
    public Map<String, String> getTableData() {
        return tableData;
    }
    public String getWishListId() {
        return wishListId;
    }

    public boolean isAddedToBasket() {
        return addedToBasket;
    }

    public boolean isAddedToWishList() {
        return addedToWishList;
    }

    public boolean isConfigurable() {
        return configurable;
    }

    public boolean isOrderRowAvailable() {
        return orderRowAvailable;
    }

    public boolean isSpecialDiscount() {
        return specialDiscount;
    }

    public boolean isWishListRowAvailable() {
        return wishListRowAvailable;
    }

    public void setAddedToBasket(boolean addedToBasket) {
        this.addedToBasket = addedToBasket;
    }

    public void setAddedToWishList(boolean addedToWishList) {
        this.addedToWishList = addedToWishList;
    }

    public void setBasketId(String basketId) {
        this.basketId = basketId;
    }

    public void setConfigurable(boolean configurable) {
        this.configurable = configurable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageList(ArrayList<ImageDto> imageList) {
        this.imageList = imageList;
    }

    public void setOrderRowAvailable(boolean orderRowAvailable) {
        this.orderRowAvailable = orderRowAvailable;
    }

    public void setProductOptions(ArrayList<ProductAttribute> productOptions) {
        this.productOptions = productOptions;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setSpecialDiscount(boolean specialDiscount) {
        this.specialDiscount = specialDiscount;
    }

    public void setStartEndTime(long startEndTime) {
        this.startEndTime = startEndTime;
    }

    public void setStartSaleTime(long startSaleTime) {
        this.startSaleTime = startSaleTime;
    }

    public void setStockQuantity(long stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    /**
     * Copies the entries into a new LinkedHashMap, so later changes to the caller's map do not
     * reach this object. A null argument is ignored and keeps whatever table was stored before.
     */
    public void setTableData(Map<String, String> tableData) {
        if(tableData != null){
            this.tableData = new LinkedHashMap<>(tableData);
        }

    }

    public void setWishListId(String wishListId) {
        this.wishListId = wishListId;
    }

    public void setWishListRowAvailable(boolean wishListRowAvailable) {
        this.wishListRowAvailable = wishListRowAvailable;
    }


}
