/*
 * Holds one earner's record: ids, name, profile image, amount and currency, ring-bit amount and
 * currency, and transaction time. parseTopEarner fills it from a JSON object. The userId and utId
 * setters derive a display id and a stored entry from profileColors. compareTo puts larger amounts
 * first, while equality and hashing use utId only.
 */
package com.lantazo.wallet.model;

import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;

public class TopEarner implements Comparable<TopEarner> {

    private long utId;
    private String userId;
    private String profileImage;
    private String name;
    private String formattedUId;
    private final int[] profileColors = {-686972, -666748, -5249412, -8525672, -8074507, -8089611, -1538827, -686938};
    /**
     * Stays 0 until setUtId runs, which stores the entry chosen by getProperProfileColor.
     */
    private int profileColor = 0;
    private String currency;
    private double amount;
    private double ringBitAmount = 0;
    private String ringBitCurrency = "RB";

    private long transactionTime;


    /**
     * Formats the user id for display
     */
    private void formatUserId() {

        // optString never returns null, so a record parsed by parseTopEarner cannot fail here; an
        // empty id throws in substring and leaves formattedUId empty.
        String friendId = new String(userId);
        try {
            formattedUId = friendId.substring(2, 6) + " " + friendId.substring(6, friendId.length());
        } catch (Exception e) {
            formattedUId = userId;
        }
    }

    /**
     * A null object throws on the first lookup and is caught, giving a TopEarner with only default
     * values; any later failure keeps the fields set before it.
     */
    public static TopEarner parseTopEarner(JSONObject jsonObject) {
        TopEarner mTopEarner = new TopEarner();
        try {
            // The user id is set before utId, so a missing or zero utId falls back to the
            // user id when the colour is computed.
            mTopEarner.setUserId(jsonObject.optString(ApiKeys.uniqueUserId));
            // optLong gives 0 when utId is missing, which sends the entry choice to userId or a
            // random pick.
            mTopEarner.setUtId(jsonObject.optLong("utId"));
            mTopEarner.setName(jsonObject.optString("nm"));

            // A missing amount keeps the default 0 rather than NaN.
            mTopEarner.setAmount(jsonObject.optDouble("amnt", 0));
            mTopEarner.setCurrency(jsonObject.optString("curnIso"));

            if (jsonObject.has("rbtAmnt")) {
                // A present but non-numeric value gives NaN here.
                mTopEarner.setRingBitAmount(jsonObject.optDouble("rbtAmnt"));
            }
            if (jsonObject.has("rbCurnc")) {
                mTopEarner.setRingBitCurrency(jsonObject.optString("rbCurnc"));
            }

            if (jsonObject.has(ApiKeys.profileImage)) {
                // The stored value is the image server base URL followed by the returned path;
                // without the key profileImage stays null.
                mTopEarner.setProfileImage(ServerUrls.getImageServerBaseUrl() +
                        jsonObject.optString(ApiKeys.profileImage));
            }
            // A missing timestamp leaves transactionTime at 0.
            mTopEarner.setTransactionTime(jsonObject.optLong(ApiKeys.timestamp));
        } catch (Exception e) {
        }
        return mTopEarner;
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof TopEarner) {
            return ((TopEarner) o).getUtId() == this.getUtId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (int) (utId ^ (utId >>> 32));
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFormattedUId() {
        return formattedUId;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getProperProfileColor(long utId, String mFriendId) {
        if (utId > 0) {
            return profileColors[(int) (utId % (long) 8)];
        } else if (mFriendId != null && mFriendId.length() > 0) {
            try {
                return profileColors[(int) (Long.parseLong(mFriendId) % (long) 8)];
            } catch (Exception e) {
            }
        }
        Random random = new Random();
        return profileColors[random.nextInt(profileColors.length)];
    }

    public double getRingBitAmount() {
        return ringBitAmount;
    }

    public String getRingBitCurrency() {
        return ringBitCurrency;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getUtId() {
        return utId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProperProfileColor() {
        // With utId 0 and a non-numeric userId the stored value is a random entry, so two parses
        // of the same JSON can differ.
        profileColor = getProperProfileColor(utId, userId);
    }

    public void setRingBitAmount(double ringBitAmount) {
        this.ringBitAmount = ringBitAmount;
    }

    public void setRingBitCurrency(String ringBitCurrency) {
        this.ringBitCurrency = ringBitCurrency;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        formatUserId();
    }

    public void setUtId(long utId) {
        this.utId = utId;
        setProperProfileColor();
    }

    @Override
    public String toString() {
        return "TopEarnersDTO{" +
                "userId='" + userId + '\'' +
                ", utId=" + utId +
                ", name='" + name + '\'' +
                ", profileImage='" + profileImage + '\'' +
                ", formattedUId='" + formattedUId + '\'' +
                ", colors=" + Arrays.toString(profileColors) +
                ", profileColor=" + profileColor +
                ", currency='" + currency + '\'' +
                ", amount=" + amount +
                ", ringBitAmount=" + ringBitAmount +
                ", ringBitCurrency='" + ringBitCurrency + '\'' +
                '}';
    }

    @Override
    public int compareTo(TopEarner rightEarner) {
        // Orders by amount, largest first: with this at 50 and the other at 20 it returns -1, so
        // 50 sorts ahead. Equal amounts give 0 even when the utIds differ.
        if (rightEarner.getAmount() < this.amount) {
            return -1;
        } else if (rightEarner.getAmount() > this.amount) {
            return 1;
        } else {
            return 0;
        }
    }
}
