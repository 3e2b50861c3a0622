/*
 * Holds one purchasable coin bundle: its ids, coin quantity and free coin quantity, price and
 * previous price, exchange rate, currency ISO code and external product id, plus a first-time-only
 * flag. A static helper picks one of eight fixed values from profileColors for a user, by positive
 * numeric user id or, failing that, by a parsed friend uid. The rest of the class is plain getters
 * and setters apart from toString.
 */
package com.lantazo.wallet.model;

import java.io.Serializable;
import java.util.Random;

public class CoinBundle implements Serializable {

    /**
     * Eight fixed values, indexed by an id modulo 8 in getProperProfileColor.
     */
    final public static int[] profileColors = {-686972, -666748, -5249412, -8525672, -8074507, -8089611, -1538827, -686938};

    private int coinID;
    private int coinBundleId;
    private int quantity;
    private int freeCoinQuantity;
    /**
     * Boxed, so it can be null, and toString then prints null.
     */
    private Double exchangeRate;
    private double coinBundlePrice;
    private double previousPrice;
    private String currencyISOCode;
    private String externalProductId;
    private long utId;
    private String friendUid;

    private boolean applicableForFirstTime;

    /**
     * Formats the friend's user id for display
     */
    private void formatFriendUid() {
        String friendId = friendUid;
        try {
            // For "2100123456" this gives "0012 3456"; a null uid or one shorter than six
            // characters throws, and the exception is swallowed.
            friendId = friendId.substring(2, 6) + " " + friendId.substring(6, friendId.length());
        } catch (Exception e) {
        }
    }

    /**
     * A positive utId wins and indexes by utId mod 8, so 13 gives index 5. Otherwise a numeric
     * mFriendUid is used the same way, so "1234567890" gives index 2. A zero or negative utId with
     * a null, empty or non-numeric uid falls through to a random entry, so the result can differ
     * between calls.
     */
    public static int getProperProfileColor(long utId, String mFriendUid) {
        if (utId > 0) {
            return profileColors[(int) (utId % (long) 8)];
        } else if (mFriendUid != null && mFriendUid.length() > 0) {
            try {
                // A negative uid gives a negative remainder and so an out-of-range index; that
                // exception is caught as well, and the random choice below is used instead.
                return profileColors[(int) (Long.parseLong(mFriendUid) % (long) 8)];
            } catch (Exception e) {
            }
        }
        Random random = new Random();
        return profileColors[random.nextInt(profileColors.length)];
    }

    public int getCoinBundleId() {
        return coinBundleId;
    }

    public double getCoinBundlePrice() {
        return coinBundlePrice;
    }

    public int getCoinID() {
        return coinID;
    }


    public String getCurrencyISOCode() {
        return currencyISOCode;
    }

    public Double getExchangeRate() {
        return exchangeRate;
    }

    public String getExternalProductId() {
        return externalProductId;
    }

    public int getFreeCoinQuantity() {
        return freeCoinQuantity;
    }

    public double getPreviousPrice() {
        return previousPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isApplicableForFirstTime() {
        return applicableForFirstTime;
    }

    public void setActive(boolean active) {
    }

    public void setApplicableForFirstTime(boolean applicableForFirstTime) {
        this.applicableForFirstTime = applicableForFirstTime;
    }

    public void setBundleTypeId(int bundleTypeId) {
    }

    public void setBundleTypeName(String bundleTypeName) {
    }

    public void setCoinBundleId(int coinBundleId) {
        this.coinBundleId = coinBundleId;
    }

    public void setCoinBundlePrice(double coinBundlePrice) {
        this.coinBundlePrice = coinBundlePrice;
    }

    public void setCoinID(int coinID) {
        this.coinID = coinID;
    }

    public void setCoinName(String coinName) {
    }

    public void setCurrencyISOCode(String currencyISOCode) {
        this.currencyISOCode = currencyISOCode;
    }

    public void setCustomMsg(String customMsg) {
    }

    public void setExchangeRate(Double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setExternalProductId(String externalProductId) {
        this.externalProductId = externalProductId;
    }


    public void setFreeCoinQuantity(int freeCoinQuantity) {
        this.freeCoinQuantity = freeCoinQuantity;
    }

    public void setFriendName(String friendName) {
    }

    public void setFriendProfileImage(String friendProfileImage) {
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
        formatFriendUid();
    }

    public void setNetworkId(int networkId) {
    }

    public void setPaymentMethodName(String paymentMethodName) {
    }

    public void setPaymentMethodType(int paymentMethodType) {
    }

    public void setPreviousPrice(double previousPrice) {
        this.previousPrice = previousPrice;
    }

    public void setProperProfileColor() {
        getProperProfileColor(this.utId, this.friendUid);
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUtId(long utId) {
        this.utId = utId;
        setProperProfileColor();
    }

    @Override
    public String toString() {
        // Lists only the ids, quantity, exchange rate, price and currency, in the form
        // CoinBundle[coinID=1][coinBundleId=2]...[currencyISOCode=USD].
        return CoinBundle.class.getSimpleName()
                + "[coinID=" + coinID
                + "][coinBundleId=" + coinBundleId
                + "][quantity=" + quantity
                + "][exchangeRate=" + exchangeRate
                + "][coinBundlePrice=" + coinBundlePrice
                + "][currencyISOCode=" + currencyISOCode + "]";
    }
}
