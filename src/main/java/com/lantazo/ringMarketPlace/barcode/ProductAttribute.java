/*
 * Holds one product attribute (numeric id, title, code, a list of TitleValue entries and a color
 * flag) as a serializable MarketItem. Equality and hashing both depend only on the attribute id.
 * Two instances with the same id therefore compare equal and share a hash code, whatever their
 * titles, codes or values.
 */
package com.lantazo.ringMarketPlace.barcode;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductAttribute implements MarketItem, Serializable {
    private int attributeId;
    private String title;
    private String attributeCode;


    private ArrayList<TitleValue> attributes;
    private boolean color;
    /**
     * Value returned by getMarketViewType; no setter changes it.
     */
    private int viewType = 0x0b;

    public ProductAttribute() {

    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals here is an identity check, so the same instance matches before any field
        // is compared.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof ProductAttribute) {
            ProductAttribute productAttribute = (ProductAttribute) obj;

            // Only the id is compared, so an attribute with id 5 titled "Size" equals one with id
            // 5 titled "Color".
            if (productAttribute.getAttributeId() != this.getAttributeId()) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps hashCode consistent with equals.
        return attributeId;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public ArrayList<TitleValue> getAttributes() {
        return attributes;
    }

    @Override
    public int getMarketViewType() {
        return viewType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isColor() {
        return color;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public void setAttributes(ArrayList<TitleValue> attributes) {
        this.attributes = attributes;
    }

    public void setColor(boolean color) {
        this.color = color;
    }


    public void setPosition(int position) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValues(ArrayList<Integer> values) {

    }
}
