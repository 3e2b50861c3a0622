/*
 * Describes a ticket offer for a draw: name, price, currency, quantity, draw date and draw state,
 * plus the lottery's unique id. It formats the draw date for display and orders offers from the
 * highest price down.
 */
package com.lantazo.walletgold.model;

import androidx.annotation.NonNull;

import com.lantazo.ring.ShareHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LotteryTicketInfo implements Comparable<LotteryTicketInfo> {

    /**
     * Price is a double, so compareTo works on fractional prices such as 1.5.
     */
    private double ticketPrice;
    private int ticketQuantity, drawState;
    private long drawDate;
    private String ticketName, ticketCurrency, lotteryUniqueId;

    public LotteryTicketInfo() {
    }

    public int getDrawState() {
        return drawState;
    }

    /**
     * Formats drawDate as full month name, two-digit day and four-digit year in the default locale
     * and time zone. Logs and returns "" if anything throws.
     */
    public String getFormatedDrawDate() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
            return df.format(new Date(drawDate));
        } catch (Exception e) {
            ShareHelper.printStackTrace("LotteryDTO", e);
        }
        return "";
    }

    public String getLotteryUniqueID() {
        return lotteryUniqueId;
    }

    public String getTicketCurrency() {
        return ticketCurrency;
    }

    public String getTicketName() {
        return ticketName;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public int getTicketQuantity() {
        return ticketQuantity;
    }

    public void setDrawDate(long drawDate) {
        this.drawDate = drawDate;
    }

    public void setDrawState(int drawState) {
        this.drawState = drawState;
    }

    public void setLotteryID(long lotteryID) {
    }

    public void setLotteryUniqueID(String lotteryUniqueId) {
        this.lotteryUniqueId = lotteryUniqueId;
    }

    public void setTicketCurrency(String ticketCurrency) {
        this.ticketCurrency = ticketCurrency;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public void setTicketQuantity(int ticketQuantity) {
        this.ticketQuantity = ticketQuantity;
    }

    @Override
    public int compareTo(@NonNull LotteryTicketInfo lotteryTicketInfo) {
        // Prices 1.5, 10 and 5 sort to 10, 5, 1.5. Because only < and > are tested, equal prices
        // give 0, and so does a NaN price against any other.
        if (lotteryTicketInfo.getTicketPrice() < this.ticketPrice) {
            return -1;
        } else if (lotteryTicketInfo.getTicketPrice() > this.ticketPrice) {
            return 1;
        }
        return 0;
    }
}
