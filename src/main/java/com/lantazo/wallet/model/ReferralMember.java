/*
 * Holds one referred member: numeric and text user ids, name, profile image, time added, message,
 * amounts and currencies. Setting userId also derives a display form of it in formattedUId.
 * Equality and hashing use utId only.
 */
package com.lantazo.wallet.model;

import java.util.Random;

public class ReferralMember {

    private long utId;
    private String userId;
    private String profileImage;
    private String name;
    private String formattedUId;
    private long addTime;
    private String msg = "";
    /**
     * A per-instance copy of the same eight values as CoinBundle.profileColors.
     */
    private final int[] profileColors = {-686972, -666748, -5249412, -8525672, -8074507, -8089611, -1538827, -686938};
    private String currency;
    private double ringBitAmount;
    private String ringBitCurrency = "RB";
    /**
     * Kept as text, unlike ringBitAmount, which is a double.
     */
    private String amount = "";

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        // Members are the same when their utId values match, whatever their other fields hold.
        if (o instanceof ReferralMember) {
            return ((ReferralMember) o).getUtId() == this.getUtId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit utId into 32 bits with the same expression as Long.hashCode, so equal
        // utIds give equal hashes.
        return (int) (utId ^ (utId >>> 32));
    }

    /**
     * Formats the user id for display
     */
    private void formatUserId() {

        // new String(userId) throws NullPointerException for a null id, and this line is outside
        // the try, so setUserId(null) fails.
        String friendId = new String(userId);
        try {
            // For "2100123456" this yields "0012 3456"; an id shorter than six characters throws,
            // and the raw userId is kept instead.
            formattedUId = friendId.substring(2, 6) + " " + friendId.substring(6, friendId.length());
        } catch (Exception e) {
            formattedUId = userId;
        }
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFormattedUId() {
        return formattedUId;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    /**
     * Same choice as CoinBundle.getProperProfileColor: positive utId mod 8 first, then a numeric
     * id mod 8, else a random entry; a negative numeric id also ends up random through the caught
     * exception.
     */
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

    public String getUserId() {
        return userId;
    }

    public long getUtId() {
        return utId;
    }

    public void setAccepted(boolean verified) {
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProperProfileColor() {
        getProperProfileColor(utId, userId);
    }

    public void setRingBitAmount(double ringBitAmount) {
        this.ringBitAmount = ringBitAmount;
    }

    public void setRingBitCurrency(String ringBitCurrency) {
        this.ringBitCurrency = ringBitCurrency;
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
        // Lists only profileImage, name and userId.
        return "ReferralMemberDTO{" +
                "profileImage='" + profileImage + '\'' +
                ", name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

}
