/*
 * Serializable description of one wallet currency: its name, symbol and image; owned and matured
 * balances; price and price change; transfer charge and maximum transfer amount; and a sort order.
 * Symbol lookups map the RB, BTC and ETH symbols, ignoring case, to a drawable resource and an
 * info page address. Flags record whether the price-change values were ever supplied.
 */
package com.lantazo.wallet.model;

import com.lantazo.ringagent.R;

import java.io.Serializable;

public class WalletCurrency implements Serializable {

    private String ccName = "";
    private String imageUrl = "";
    private String symbol = "";

    /**
     * Like the other doubles, transferCharge, maturedBalance and mxTrnsfrAmnt start at 0.0, and
     * nothing here checks their sign.
     */
    private double transferCharge;
    private double ownedAmount = 0;
    private double maturedBalance;

    private double price = 0;
    private double upDownPercentage = 0;
    private double upDownAmount = 0;

    private double mxTrnsfrAmnt;

    private int sortOrder = 0;

    // Set only once the matching setter has been called
    private boolean hasUpDownPercentage = false;
    private boolean hasUpDownAmount = false;

    public String getCcName() {
        return ccName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getMaturedBalance() {
        return maturedBalance;
    }

    public double getMxTrnsfrAmnt() {
        return mxTrnsfrAmnt;
    }

    public double getOwnedAmount() {
        return ownedAmount;
    }

    public double getPrice() {
        return price;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getTransferCharge() {
        return transferCharge;
    }

    public double getUpDownAmount() {
        return upDownAmount;
    }

    public double getUpDownPercentage() {
        return upDownPercentage;
    }

    public boolean isHasUpDownAmount() {
        return hasUpDownAmount;
    }

    public boolean isHasUpDownPercentage() {
        return hasUpDownPercentage;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMaturedBalance(double maturedBalance) {
        this.maturedBalance = maturedBalance;
    }

    public void setMxTrnsfrAmnt(double mxTrnsfrAmnt) {
        this.mxTrnsfrAmnt = mxTrnsfrAmnt;
    }

    public void setOwnedAmount(double ownedAmount) {
        this.ownedAmount = ownedAmount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTransferCharge(double transferCharge) {
        this.transferCharge = transferCharge;
    }

    /**
     * Also sets hasUpDownAmount, so a caller can tell an explicit 0 from a value never received.
     * Setting it to 0 still counts as supplied.
     */
    public void setUpDownAmount(double upDownAmount) {
        this.upDownAmount = upDownAmount;
        this.hasUpDownAmount = true;
    }

    public void setUpDownPercentage(double upDownPercentage) {
        this.upDownPercentage = upDownPercentage;
        this.hasUpDownPercentage = true;
    }

    /**
     * Icon for the currency symbol
     */
    public int getCCImageResourceId() {
        // symbol starts as "", which matches no case and so gets rngf_transparent. If symbol is
        // set to null, equalsIgnoreCase throws NullPointerException. Matching ignores case, so
        // "btc" also gives the bitcoin drawable.
        if (symbol.equalsIgnoreCase("RB")) {
            return R.drawable.rb_hr_icon;
        } else if (symbol.equalsIgnoreCase("BTC")) {
            return R.drawable.bitcoin;
        } else if (symbol.equalsIgnoreCase("ETH")) {
            return R.drawable.ethereum;
        }
        return R.drawable.rngf_transparent;
    }

    public String getCCInfoUrl() {
        // Uses the same case-insensitive symbol match as getCCImageResourceId. Any other symbol
        // returns "", so an empty result marks a symbol with no info page.
        if (symbol.equalsIgnoreCase("RB")) {
            return "http://coin-info.example/";
        } else if (symbol.equalsIgnoreCase("BTC")) {
            return "https://bitcoin.org/en/";
        } else if (symbol.equalsIgnoreCase("ETH")) {
            return "https://ethereum.org/";
        }
        return "";
    }
}
