/*
 * Records one winning result: a lottery id, the winning ticket id and the prize name, through
 * plain accessors. Every stored field is a long or a String, so instances serialize without extra
 * types.
 */
package com.lantazo.walletgold.model;

import java.io.Serializable;

public class LotteryWinner implements Serializable {

    private long lotteryId;
    private String ticketId, prizeName;

    public LotteryWinner() {
    }

    public long getLotteryID() {
        return lotteryId;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getTicketID() {
        return ticketId;
    }

    public void setLotteryID(long lotteryID) {
        this.lotteryId = lotteryID;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public void setTicketID(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setWinnerUTID(long l) {
    }
}
