/*
 * Describes one purchased lottery ticket: the lottery it belongs to, its transaction, its purchase
 * time, and a URL path that Lottery appends to a base URL to open the ticket image. Identity rests
 * on the ticket ID, lottery ID and transaction ID, so a repeated ticket collapses to one entry in
 * hash-based collections; purchase time and URL play no part.
 */
package com.lantazo.walletgold.model;

import java.io.Serializable;

public class LotteryTicket implements Serializable {

    private long lotteryId, purchaseTime;
    private String ticketId, transactionId, ticketUrl;

    public LotteryTicket() {
    }

    /**
     * Equal only to an object of exactly this class, not a subclass, with the same ticket ID,
     * lottery ID and transaction ID (two unset transaction IDs match). This object's ticketId must
     * be set.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj.getClass() == LotteryTicket.class) {
            final LotteryTicket lTicket = (LotteryTicket) obj;
            if (this.ticketId.equals(lTicket.getTicketId()) && this.lotteryId == lTicket.getLotteryID() && (this.transactionId != null ? this.transactionId.equals(lTicket.getTransactionID()) : lTicket.getTransactionID() == null))
                result = true;
        }
        return result;
    }

    /**
     * Mixes the same three fields that equals compares, so equal tickets hash alike. The long
     * lotteryId is folded into an int by XOR-ing its high and low 32-bit halves, and null strings
     * count as 0.
     */
    @Override
    public int hashCode() {
        int hash = ticketId != null ? ticketId.hashCode() : 0;
        hash = 31 * hash + (int) (lotteryId ^ (lotteryId >>> 32));
        hash = 31 * hash + (transactionId != null ? transactionId.hashCode() : 0);
        return hash;
    }

    public long getLotteryID() {
        return lotteryId;
    }

    public long getLotteryPurchaseTime() {
        return purchaseTime;
    }

    public String getTicketId() {
        return ticketId;
    }

    /**
     * A path relative to a base URL supplied by the caller, not a full address.
     */
    public String getTicketURL() {
        return ticketUrl;
    }

    public String getTransactionID() {
        return transactionId;
    }

    public void setLotteryID(long lotteryID) {
        this.lotteryId = lotteryID;
    }

    public void setLotteryPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setTicketURL(String ticketURL) {
        this.ticketUrl = ticketURL;
    }
}
