/*
 * Pairs a name with an integer charge, delivered to the view through onReceivedShippingCharges;
 * the name stays null and the charge zero until set.
 */
package com.lantazo.ringMarketPlace.shipping.model;

public class ShippingCharges {

    private String name;
    private int charges;

    public int getCharges() {
        return charges;
    }

    public String getName() {
        return name;
    }

    public void setCharges(int charges) {
        this.charges = charges;
    }

    public void setName(String name) {
        this.name = name;
    }
}
