/*
 * Holds one gift product offered in a live stream, with its price fields, flags and lottery ids,
 * and can be serialized. Its natural order is by weight, highest first. The two nested comparators
 * give other orders: ascending by getmTotalPrice, and ascending by the integer priceCoinQuantity.
 * Apart from giftType, priceCurrency and lotteryIdList, which start with set values, every field
 * keeps its Java default until its setter runs.
 */
package com.lantazo.live.services.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class LiveGiftProductDTO implements Comparable<LiveGiftProductDTO>, Serializable {
    private int priceCoinQuantity;
    private boolean isApplicableForAllStores;
    private int productCategoryId;
    private int productId;
    private boolean isActive;
    private int productPriceCoinId;
    private String productName;
    private long productPrice;
    private int productTypeId;
    private boolean isGiftSelected;
    private int weight;
    private int packageId;
    private double equivalentPrice;
    /**
     * Starts as an empty string, so getPriceCurrency returns "" rather than null until a currency
     * is set.
     */
    private String priceCurrency = "";

    /**
     * Stored apart from the int priceCoinQuantity, and neither setter updates the other;
     * GiftPriceCoinQuantityComparator reads only the int value.
     */
    private double priceCoinQuantityDouble;

    public void setPriceCoinQuantityDouble(double priceCoinQuantityDouble) {
        this.priceCoinQuantityDouble = priceCoinQuantityDouble;
    }

    public double getPriceCoinQuantityDouble() {
        return priceCoinQuantityDouble;
    }

    /**
     * Defaults to 1 until setGiftType is called.
     */
    private int giftType = 1;

    public void setEquivalentPrice(double equivalentPrice) {
        this.equivalentPrice = equivalentPrice;
    }

    public double getEquivalentPrice() {
        return equivalentPrice;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    /**
     * Starts as an empty list, so the getter never returns null unless null is passed to the
     * setter. The setter stores the caller's list reference and the getter hands back that same
     * reference, so changes to either list show up here.
     */
    private ArrayList<Integer> lotteryIdList = new ArrayList<>();

    public void setLotteryIdList(ArrayList<Integer> lotteryIdList) {
        this.lotteryIdList = lotteryIdList;
    }

    public ArrayList<Integer> getLotteryIdList() {
        return lotteryIdList;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setPriceCoinQuantity(int priceCoinQuantity) {
        this.priceCoinQuantity = priceCoinQuantity;
    }

    public int getPriceCoinQuantity() {
        return priceCoinQuantity;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isGiftSelected() {
        return isGiftSelected;
    }

    public void setIsGiftSelected(boolean isGiftSelected) {
        this.isGiftSelected = isGiftSelected;
    }

    public boolean isApplicableForAllStores() {
        return isApplicableForAllStores;
    }

    public void setIsApplicableForAllStores(boolean isApplicableForAllStores) {
        this.isApplicableForAllStores = isApplicableForAllStores;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public int getProductCategoryId() {
        return productCategoryId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductPriceCoinId(int productPriceCoinId) {
        this.productPriceCoinId = productPriceCoinId;
    }

    public int getProductPriceCoinId() {
        return productPriceCoinId;
    }

    public void setProductPrice(long productPrice) {
        this.productPrice = productPrice;
    }

    public long getProductPrice() {
        return productPrice;
    }

    public void setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
    }

    public int getProductTypeId() {
        return productTypeId;
    }

    @Override
    public String toString() {
        // Prints every field, including mQuantity and mInvidualPrice, which are declared further
        // down.
        return "LiveGiftProductDTO{" +
                "priceCoinQuantity=" + priceCoinQuantity +
                ", isApplicableForAllStores=" + isApplicableForAllStores +
                ", productCategoryId=" + productCategoryId +
                ", productId=" + productId +
                ", isActive=" + isActive +
                ", productPriceCoinId=" + productPriceCoinId +
                ", productName='" + productName + '\'' +
                ", productPrice=" + productPrice +
                ", productTypeId=" + productTypeId +
                ", isGiftSelected=" + isGiftSelected +
                ", weight=" + weight +
                ", packageId=" + packageId +
                ", equivalentPrice=" + equivalentPrice +
                ", priceCurrency='" + priceCurrency + '\'' +
                ", priceCoinQuantityDouble=" + priceCoinQuantityDouble +
                ", giftType=" + giftType +
                ", lotteryIdList=" + lotteryIdList +
                ", mQuantity=" + mQuantity +
                ", mInvidualPrice=" + mInvidualPrice +
                '}';
    }

    /**
     * Orders by weight, highest first. For weights 5 and 2, 5 > 2 returns -1, so the weight-5 gift
     * sorts first. Equal weights return 0, so a stable sort keeps those gifts in their input
     * order. No other field is compared.
     */
    @Override
    public int compareTo(@NonNull LiveGiftProductDTO o) {
        if (weight > o.getWeight()) {
            return -1;
        } else if (weight < o.getWeight()) {
            return 1;
        }
        return 0;
    }

    /**
     * Set only through their own setters; no other member in this class writes them.
     */
    private int mQuantity;
    private int mInvidualPrice;

    public int getmQuantity() {
        return mQuantity;
    }

    public void setmQuantity(int mQuantity) {
        this.mQuantity = mQuantity;
    }

    public int getmInvidualPrice() {
        return mInvidualPrice;
    }

    /**
     * Returns mInvidualPrice unchanged, without using mQuantity. With a quantity of 3 and an
     * individual price of 10, the result is 10.
     */
    public int getmTotalPrice() {
        return mInvidualPrice;
    }

    public void setmInvidualPrice(int mInvidualPrice) {
        this.mInvidualPrice = mInvidualPrice;
    }

    /**
     * Sorts ascending by getmTotalPrice by subtracting the two values. For 10 and 25 the result is
     * -15, so the price-10 item comes first.
     */
    public static class LotteryAscendingSortComparator implements Comparator<LiveGiftProductDTO> {
        @Override
        public int compare(LiveGiftProductDTO obj1, LiveGiftProductDTO obj2) {
            return obj1.getmTotalPrice() - obj2.getmTotalPrice();
        }
    }

    /**
     * Sorts ascending by the int priceCoinQuantity. For 50 against 20 it returns 1, so 20 comes
     * first, and ties return 0. priceCoinQuantityDouble plays no part.
     */
    public static class GiftPriceCoinQuantityComparator implements Comparator<LiveGiftProductDTO> {
        @Override
        public int compare(LiveGiftProductDTO obj1, LiveGiftProductDTO obj2) {
            if (obj1.getPriceCoinQuantity() < obj2.getPriceCoinQuantity()) {
                return -1;
            } else if (obj1.getPriceCoinQuantity() > obj2.getPriceCoinQuantity()) {
                return 1;
            }
            return 0;
        }
    }
}
