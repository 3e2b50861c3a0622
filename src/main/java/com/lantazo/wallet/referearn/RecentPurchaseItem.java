/*
 * Serializable value object for one purchase row; its setters are filled from a server reply, and
 * the adapter reads it when binding rows. Equality rests on the numeric id alone: two items with
 * the same id are equal even when their other fields differ, which lets the adapter skip rows
 * repeated across pages.
 */
package com.lantazo.wallet.referearn;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class RecentPurchaseItem implements Serializable {
    private long utId;
    private String userId;
    private String name;
    private double amount;
    private String currency;
    private String profileImage;
    /**
     * Read by the adapter as epoch milliseconds for date formatting.
     */
    private long transactionTime;
    private String orderId;

    /**
     * After the identity check, equality compares only id; two items that both have id 7 are
     * equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (super.equals(obj))
            return true;
        RecentPurchaseItem purchaseItem = (RecentPurchaseItem) obj;
        return purchaseItem.getId() == this.id;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getUtId() {
        return utId;
    }

    /**
     * Sole key for equality. The fragment sets it from the reply's "id" with optInt, which gives 0
     * when the key is absent, so every such item compares equal.
     */
    private int id;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }
}
