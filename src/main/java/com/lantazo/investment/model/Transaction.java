/*
 * Holds one transaction's description, time, units, rate, details and ID as a mutable bean.
 * Sorting puts the newest first by time, and two transactions are equal when they share the same
 * non-null ID.
 */
package com.lantazo.investment.model;

import androidx.annotation.NonNull;

import java.util.UUID;

public class Transaction implements Comparable<Transaction> {
    private String stsDescription;
    private long transactionTime;
    private int units;
    private double rate;
    private String details;


    /**
     * Drives equals and hashCode, and stays null until setTransactionID is called.
     */
    private UUID transactionID;

    public Transaction() {
    }

    public String getDetails() {
        return details;
    }

    public double getRate() {
        return rate;
    }


    public String getStsDescription() {

        return stsDescription;
    }

    public UUID getTransactionID() {
        return transactionID;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public int getUnits() {
        return units;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setStsDescription(String stsDescription) {
        this.stsDescription = stsDescription;
    }

    public void setTransactionID(UUID requestID) {
        this.transactionID = requestID;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }


    public void setUnits(int units) {
        this.units = units;
    }

    /**
     * Returns 1 when this is older and -1 when newer, so sorting gives descending time: times 5
     * and 9 sort as 9, then 5. Equal times return 0 even when the IDs differ.
     */
    public int compareTo(@NonNull Transaction coinUsageHistoryModel) {
        if (this.getTransactionTime() < coinUsageHistoryModel.getTransactionTime()) {
            return 1;
        } else {
            return this.getTransactionTime() > coinUsageHistoryModel.getTransactionTime() ? -1 : 0;
        }
    }

    public void setToOrFrom(int type) { }

    public void setType(int type) { }

    public boolean equals(Object obj) {
        boolean result;
        if (super.equals(obj)) {
            result = true;
        } else if (obj instanceof Transaction) {
            Transaction model = (Transaction) obj;
            // A null ID matches nothing here, so such an object equals only itself through the
            // identity check above.
            result = this.transactionID != null && this.transactionID.equals(model.transactionID);
        } else {
            result = false;
        }
        return result;
    }

    public int hashCode() {
        // Falls back to the identity hash when the ID is null, which matches equals accepting only
        // the same instance in that case.
        return transactionID != null ? transactionID.hashCode() : super.hashCode();
    }

}
