// Stand-in for com.sm.shurjopaysdk.model.TransactionInfo (ShurjoPay Android SDK), which no registry
// serves: a paid transaction as the gateway reports it (also read from its JSON by Gson).
package com.sm.shurjopaysdk.model;

public class TransactionInfo {
    private String txID;
    private double txnAmount;

    public TransactionInfo(String txID, double txnAmount) {
        this.txID = txID;
        this.txnAmount = txnAmount;
    }

    public String getTxID() {
        return txID;
    }

    public double getTxnAmount() {
        return txnAmount;
    }

    @Override
    public String toString() {
        return "TransactionInfo{txID=" + txID + ", txnAmount=" + txnAmount + "}";
    }
}
