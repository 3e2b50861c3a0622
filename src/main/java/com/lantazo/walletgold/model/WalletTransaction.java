/*
 * Holds one wallet transaction: its amount, time, counterpart name and a toOrFrom direction code,
 * identified by a UUID. Equality and hashing use only that UUID, and the natural order puts later
 * transaction times first.
 */
package com.lantazo.walletgold.model;

import androidx.annotation.NonNull;

import java.util.UUID;

public class WalletTransaction implements Comparable<WalletTransaction> {

    private double amount;
    private long transactionTime;
    private String name;
    private int toOrFrom;

    private UUID transactionId;
    /**
     * A subclass instance can be equal to this one, because the check uses instanceof rather than
     * an exact class match. When the objects are not the same reference, this object's
     * transactionId must be set before comparing.
     */
    @Override
    public boolean equals(Object obj) {
        if(super.equals(obj)){
            return true;
        } else if(obj instanceof WalletTransaction){
            WalletTransaction walletTransaction = (WalletTransaction) obj;
            return transactionId.equals(walletTransaction.transactionId);
        }
        return false;
    }

    /**
     * Returns 0 for an unset ID, and the UUID's hash otherwise. This keeps it consistent with
     * equals, which compares only the UUID.
     */
    @Override
    public int hashCode() {
        return transactionId == null ? 0 : transactionId.hashCode();
    }

    public double getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public int getToOrFrom() {
        return toOrFrom;
    }

    public UUID getTransactionID() {
        return transactionId;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToOrFrom(int toOrFrom) {
        this.toOrFrom = toOrFrom;
    }

    public void setTransactionID(UUID transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setUserTableID(long l) {
    }

    /**
     * Orders descending by transactionTime. For example, times 300 and 100 sort as 300, then 100,
     * and equal times return 0.
     */
    @Override
    public int compareTo(@NonNull WalletTransaction walletTransaction) {
        if (walletTransaction.getTransactionTime() > this.getTransactionTime()) {
            return 1;
        } else if (walletTransaction.getTransactionTime() < this.getTransactionTime()) {
            return -1;
        }
        return 0;
    }

    public void setProfileType(int profileType) {

    }

    public void setGift(boolean isGift) {

    }
}
