/*
 * Holds the data of one transaction (time, agent, amount, currency, payment method, status text,
 * contact number) as a plain bean filled through its setters. Two records count as the same when
 * their transaction IDs match, so hash-based collections hold one entry per ID. The natural
 * ordering puts the latest transaction first.
 */
package com.lantazo.communitywork.model;

import androidx.annotation.NonNull;

import com.lantazo.baseclasses.Profile;

public class TransactionRecord implements Comparable<TransactionRecord> {

    /**
     * The only field the natural ordering reads; equals and hashCode ignore it.
     */
    private long transactionTime;
    private long agentId;
    /**
     * The key for equals and hashCode; while it is null, a record matches only itself.
     */
    private String transactionID;
    private String stsDescription;
    private String paymentMethodName;
    private String mobileNo;
    private String currency;
    private String details;
    private double amount;
    private int operationType;
    private Profile agentProfileDTO;

    public long getAgentId() {
        return agentId;
    }

    public Profile getAgentProfileDTO() {
        return agentProfileDTO;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDetails() {
        return details;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public int getOperationType() {
        return operationType;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getStsDescription() {
        return stsDescription;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setAgentProfileDTO(Profile agentProfileDTO) {
        this.agentProfileDTO = agentProfileDTO;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    /**
     * A check for the very same instance comes first; otherwise it matches any TransactionRecord
     * with an equal non-null transactionID, so two distinct records with null IDs are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;

        if (obj instanceof TransactionRecord) {
            TransactionRecord dto = (TransactionRecord) obj;
            return transactionID != null && transactionID.equals(dto.transactionID);
        } else
            return false;
    }

    /**
     * Matches equals: the ID's hash when set, else the identity hash, so records that are equal
     * always share a hash.
     */
    @Override
    public int hashCode() {
        return transactionID != null ? transactionID.hashCode() : super.hashCode();
    }


    /**
     * Sorts by time, largest first: a record at 100 compared with one at 200 returns 1 and goes
     * after it. Equal times give 0 whatever the IDs are.
     */
    @Override
    public int compareTo(@NonNull TransactionRecord model) {
        return (getTransactionTime() < model.getTransactionTime() ?
                1 : (getTransactionTime() > model.getTransactionTime() ?
                -1 : 0));

    }

    public void setType(int type) {

    }
}
