/*
 * Holds one wallet transaction with an amount, currency, counterpart name, direction, gift flag
 * and time, identified by a UUID. Equality and hashing follow the UUID, and the natural order puts
 * the latest transaction first.
 */
package com.lantazo.wallet.model;

import androidx.annotation.NonNull;

import java.util.UUID;

public class Transaction implements Comparable<Transaction> {

    private long transactionTime;
    private int toOrFrom;
    private int amount;

    private String name;
    private String currency;

    private UUID transactionID;

    private boolean gift;

    /**
     * Two transactions are equal when they are the same reference or when the other Transaction
     * has the same UUID. Amount, time and name play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;
        else if (obj instanceof Transaction) {
            Transaction transaction = (Transaction) obj;

            if (transactionID.equals(transaction.transactionID))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Uses the UUID hash when a UUID is set and the identity hash otherwise, in step with equals
     * matching on the UUID.
     */
    @Override
    public int hashCode() {
        return transactionID != null ? transactionID.hashCode() : super.hashCode();
    }

    public int getAmount() {

        return amount;
    }

    public String getCurrency() {

        return currency;
    }

    public String getName() {
        return name;
    }

    public int getToOrFrom() {
        return toOrFrom;
    }

    public UUID getTransactionID() {
        return transactionID;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public boolean isGift() {
        return gift;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToOrFrom(int toOrFrom) {
        this.toOrFrom = toOrFrom;
    }

    public void setTransactionID(UUID transactionID) {
        this.transactionID = transactionID;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    /**
     * Sorts newest first: a transaction at 500 against one at 900 returns 1 and sorts after it.
     * Equal times return 0, so a sorted set keeps only one of them.
     */
    @Override
    public int compareTo(@NonNull Transaction transaction) {
        return getTransactionTime() < transaction.getTransactionTime() ? 1 :
                getTransactionTime() > transaction.getTransactionTime() ? -1 : 0;
    }

    public void setProfileType(int profileType) {

    }

    public void setUserTableID(long utID) {

    }
}
