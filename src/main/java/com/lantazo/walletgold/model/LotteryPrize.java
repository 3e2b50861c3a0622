/*
 * Holds one prize tier (amount, name, quantity, currency, result text) alongside the lottery's
 * ticket price, currency, draw date and draw state. It builds display strings from these and
 * orders prizes from the largest amount down. Fields are filled only through the setters, and each
 * getter reads them without checks.
 */
package com.lantazo.walletgold.model;

import androidx.annotation.NonNull;

import com.lantazo.ring.ShareHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LotteryPrize implements Comparable<LotteryPrize> {

    private long prizeAmount, drawDate;
    private String prizeName, prizeCurrency, resultText, lotteryUniqueId, lotteryCurrency;
    private double lotteryPrice;
    private int drawState, prizeQuantity;

    public LotteryPrize() {
        new ArrayList<>();
    }

    public int getDrawState() {
        return drawState;
    }

    /**
     * Formats drawDate, set through setLotteryDrawDate, as month name, two-digit day and
     * four-digit year in the default locale. Returns "" after logging on failure.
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

    /**
     * Uses Java's double text, so a price of 2.5 with "USD" gives "2.5 USD" and a price of 2 gives
     * "2.0 USD". A null currency prints as "null".
     */
    public String getFormatedLotteryPrice() {
        return getLotteryPrice() + " " + getLotteryCurrency();
    }

    public String getLotteryCurrency() {
        return lotteryCurrency;
    }

    public double getLotteryPrice() {
        return lotteryPrice;
    }

    public String getLotteryUniqueID() {
        return lotteryUniqueId;
    }

    public long getPrizeAmount() {
        return prizeAmount;
    }

    /**
     * The amount is a long, so 1000 with "USD" gives "1000 USD", with no decimal part.
     */
    public String getPrizeAwardText() {
        return getPrizeAmount() + " " + getPrizeCurrency();
    }

    public String getPrizeCurrency() {
        return prizeCurrency;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public int getPrizeQuantity() {
        return prizeQuantity;
    }

    public String getResultText() {
        return resultText;
    }

    public void setDrawState(int drawState) {
        this.drawState = drawState;
    }

    public void setLotteryCurrency(String lotteryCurrency) {
        this.lotteryCurrency = lotteryCurrency;
    }

    /**
     * Stores into drawDate, the only value getFormatedDrawDate reads.
     */
    public void setLotteryDrawDate(long drawDate) {
        this.drawDate = drawDate;
    }

    public void setLotteryID(long lotteryId) {
    }

    public void setLotteryPrice(double lotteryPrice) {
        this.lotteryPrice = lotteryPrice;
    }

    public void setLotteryUniqueID(String lotteryUniqueId) {
        this.lotteryUniqueId = lotteryUniqueId;
    }

    public void setLotteryWinnerDTOArrayList(ArrayList<LotteryWinner> lotteryWinnerDTOArrayList) {
    }

    public void setPrizeAmount(long prizeAmount) {
        this.prizeAmount = prizeAmount;
    }

    public void setPrizeCurrency(String prizeCurrency) {
        this.prizeCurrency = prizeCurrency;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public void setPrizeQuantity(int prizeQuantity) {
        this.prizeQuantity = prizeQuantity;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public void setTicketLength(int ticketLength) {
    }

    @Override
    public int compareTo(@NonNull LotteryPrize lotteryPrize) {
        // Larger prizeAmount sorts first, so amounts 100, 5000 and 250 sort to 5000, 250, 100;
        // ties compare 0.
        if (lotteryPrize.getPrizeAmount() < this.prizeAmount) {
            return -1;
        } else if (lotteryPrize.getPrizeAmount() > this.prizeAmount) {
            return 1;
        }
        return 0;
    }
}
