/*
 * Derives an order's cost figures from its items: the subtotal is the sum of quantity times new
 * price, shipping comes from the first item only, and the currency from the last item. Each setter
 * for subtotal, shipping or discount recalculates total = subtotal + shipping − discount, while
 * the due amount and discount percentage are recomputed on every read. For example, items 2×100
 * and 1×50 with shipping 60 on the first item give subtotal 250 and total 310; a discount of 10
 * gives total 300, 4 percent and, after a cashback of 20, a due amount of 280. A null or empty
 * list leaves every amount at zero and the currency at "BDT".
 */
package com.lantazo.ringMarketPlace.myorder.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderCostCalculator implements Serializable {


    private float subTotal;
    private float shippingCost;
    private float totalCost;

    private float discountAmount;

    private float discountPercentage;

    /**
     * Setting this does not touch totalCost; it only affects getDueAmount.
     */
    private double cashbackBalaceDeduction;
    private double dueAmount;
    private String currency = "BDT";

    public OrderCostCalculator(ArrayList<OrderItem> orderItems) {
        processCostCalculation(orderItems);
    }

    private void recalculateTotal() {
        totalCost = getSubTotal() + getShippingCost() - getDiscountAmount();
    }

    public double getCashbackBalaceDeduction() {
        return cashbackBalaceDeduction;
    }

    public String getCurrency() {
        return currency;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    /**
     * With a zero subtotal the last stored value is returned, which is 0 unless an earlier call
     * with a positive subtotal stored one.
     */
    public float getDiscountPercentage() {

        if (subTotal > 0) {
            discountPercentage = discountAmount / subTotal * 100;
        }


        return discountPercentage;
    }


    public double getDueAmount() {
        dueAmount = (double) getTotalCost() - getCashbackBalaceDeduction();
        return dueAmount;
    }

    public float getShippingCost() {
        return shippingCost;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public float getTotalCost() {
        return totalCost;
    }

    public void processCostCalculation(ArrayList<OrderItem> orderItems) {
        if (orderItems != null && orderItems.size() > 0) {

            float subTotal = 0;
            float shippingCost = 0;
            String currency = "";
            // Only the first item's shipping cost counts, however many items there are.
            shippingCost = (float) orderItems.get(0).getShippingCost();

            for (int i = 0; i < orderItems.size(); i++) {
                OrderItem item = orderItems.get(i);
                // Overwritten on each pass, so the last item's currency wins.
                currency = item.getCurrency();
                subTotal += (float) (item.getQuantity() * item.getNewPrice());
            }


            setShippingCost(shippingCost);
            setSubTotal(subTotal);
            setCurrency(currency);
        }
    }

    public void setCashbackBalaceDeduction(double cashbackBalaceDeduction) {
        this.cashbackBalaceDeduction = cashbackBalaceDeduction;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDiscountAmount(float discountAmount) {
        this.discountAmount = discountAmount;
        recalculateTotal();
    }


    public void setShippingCost(float shippingCost) {
        this.shippingCost = shippingCost;
        recalculateTotal();
    }

    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
        recalculateTotal();
    }
}
