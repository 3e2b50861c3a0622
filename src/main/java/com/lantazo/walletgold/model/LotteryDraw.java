/*
 * Describes one lottery draw by lottery id, unique id, event type and draw timestamp. It formats
 * the timestamp as a full month, day and year string and orders draws latest first.
 */
package com.lantazo.walletgold.model;

import androidx.annotation.NonNull;

import com.lantazo.ring.ShareHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LotteryDraw implements Comparable<LotteryDraw> {

    private long lotteryId, drawDate;
    private String lotteryUniqueId;
    private int eventType;

    public long getDrawDate() {
        return drawDate;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Formats in the default locale and time zone, so a drawDate of 0 shows the epoch day. Returns
     * "" after logging any exception.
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

    public long getLotteryID() {
        return lotteryId;
    }

    public String getLotteryUniqueID() {
        return lotteryUniqueId;
    }

    public void setDrawDate(long drawDate) {
        this.drawDate = drawDate;
    }

    public void setDrawStatus(int drawStatus) {
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setLotteryID(long lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setLotteryUniqueID(String lotteryUniqueId) {
        this.lotteryUniqueId = lotteryUniqueId;
    }

    public void setPageID(long pageId) {
    }


    @Override
    public int compareTo(@NonNull LotteryDraw lotteryDraw) {
        // Returns -1 when the other draw is earlier, so ascending sorts put the latest drawDate
        // first; equal dates give 0.
        if (lotteryDraw.getDrawDate() < this.drawDate) {
            return -1;
        } else if (lotteryDraw.getDrawDate() > this.drawDate) {
            return 1;
        }
        return 0;
    }
}
