/*
 * Holds the data for one discount offer as displayed by the list adapter, with identity defined
 * solely by discountId. setActive and setLattitude accept values but store nothing, so those
 * values are lost.
 */
package com.lantazo.discountzone.model;

import androidx.annotation.Nullable;

public class Discount {
    private long discountId;
    private String discountName;
    private String category;
    private String imageUrl;
    private String description;
    private int discountPercent;


    /**
     * Only the id is compared, so two discounts with different names but the same id are equal.
     * DiscountListAdapter relies on this through ArrayList.contains to skip repeats.
     */
    @Override
    public boolean equals(@Nullable Object obj) {

        // Object.equals is reference identity, so the same instance returns at once. A null
        // argument fails instanceof and yields false.
        if (super.equals(obj)) {
            return true;
        }

        if (obj instanceof Discount) {
            return ((Discount) obj).getId() == discountId;
        }

        return false;
    }

    /**
     * A no-argument constructor; every field is filled through the setters afterwards.
     */
    public Discount() {
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }

    public long getId() {
        return discountId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return discountName;
    }


    public void setActive(boolean active) {

    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountPercent(int discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setId(long discountId) {
        this.discountId = discountId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLattitude(double lattitude) {
    }

    public void setName(String discountName) {
        this.discountName = discountName;
    }
}
