/*
 * Holds one investment record built from server JSON in one of two shapes. parseInvestmentDTO
 * fills the balance, the buy/transfer/exchange/cashout flags, their messages and timeouts, the
 * transfer limit and charge. parseNewInvestmentDTO fills a single entry's id, units, type, times,
 * referral flag, total and rate. Each parser creates a fresh object, copies keys through the
 * setters and returns whatever was set, even if parsing throws part way. compareTo orders
 * instances newest first by investmentTime.
 */
package com.lantazo.investment.model;

import com.lantazo.ring.monetization.dto.ProductInfo;
import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class Investment implements Serializable , Comparable<Investment> {

    /**
     * Set from a double by parseInvestmentDTO but from an int by parseNewInvestmentDTO, so the
     * second path never stores a fraction.
     */
    private double currentBalance;
    private double  totalPaymentAmount;
    private boolean canBuy;
    private boolean canTransfer;
    private boolean canExchange;
    private boolean canCashout;
    /**
     * These start as empty strings so their getters return non-null text on a bare instance; both
     * parsers also store "" for absent keys, since optString returns "" when a key is missing.
     */
    private String buyMessage = "";
    private String transferMessage = "";
    private String exchangeMessage = "";
    private String cashoutMessage = "";
    /**
     * Unlike the messages this has no default and stays null on a bare instance; both parsers
     * store "" when curnIso is absent.
     */
    private String countryIso;
    private String infoImg;
    private double maxTransferAmount;
    private double transferCharge;
    private long investmentID;
    private long buyTimeout;
    private long transferTimeout;
    private long exchangeTimeout;
    private long cashoutTimeout;
    /**
     * Stays null after parseInvestmentDTO when the JSON has no prdct object; parseNewInvestmentDTO
     * always sets it. Because the class is Serializable, serializing an instance with a non-null
     * productInfo needs ProductInfo to be Serializable too.
     */
    private ProductInfo productInfo;
    private boolean referAdded;
    private int investmentType;
    private long investmentTime;
    private long maturityTime;

    /**
     * Absent keys give the org.json defaults: false for the flags, "" for strings, the passed 0
     * for limits and timeouts, and NaN for currentBalance, which is read without a fallback. Any
     * exception, including from a null jData, is swallowed and the partly filled object is
     * returned, so a caller cannot tell a failed parse from a sparse one.
     */
    public static Investment parseInvestmentDTO(JSONObject jData) {
        Investment investmentData = new Investment();
        try {
            investmentData.setCurrentBalance(jData.optDouble(ApiKeys.currentBalance));
            investmentData.setCanBuy(jData.optBoolean(ApiKeys.coinBuy));
            investmentData.setCanCashout(jData.optBoolean(ApiKeys.cashOutConfig));
            investmentData.setCanExchange(jData.optBoolean(ApiKeys.coinExchange));
            investmentData.setCanTransfer(jData.optBoolean(ApiKeys.coinTransfer));
            investmentData.setCountryIso(jData.optString("curnIso"));
            investmentData.setMxTrnsfrAmnt(jData.optDouble("maxTrnsAmnt", 0.0));
            investmentData.setTransferCharge(jData.optDouble("trnsfrChrg", 0.0));
            investmentData.setBuyMessage(jData.optString("buyMsg"));
            investmentData.setTransferMessage(jData.optString("trnsfrMsg"));
            investmentData.setExchangeMessage(jData.optString("exchngMsg"));
            investmentData.setCashoutMessage(jData.optString("cshoutMsg"));
            investmentData.setBuyTimeout(jData.optLong("buyTm", 0));
            investmentData.setTransferTimeout(jData.optLong("trnsfrTm", 0));
            investmentData.setExchangeTimeout(jData.optLong("exchngTm", 0));
            investmentData.setCashoutTimeout(jData.optLong("cshoutTm", 0));
            investmentData.setInfoImg(jData.optString("img"));

            // has() is also true when prdct is not an object; getJSONObject then throws, the catch
            // swallows it, productInfo stays null and every field set above is kept.
            if (jData.has("prdct")) {
                ProductInfo productInfo = new ProductInfo();
                JSONObject jsonObject = jData.getJSONObject("prdct");
                productInfo.setProductId(jsonObject.optInt(ApiKeys.productId));
                productInfo.setProductPrice(jsonObject.optDouble(ApiKeys.price));
                investmentData.setProductInfo(productInfo);
            }

        } catch (Exception e) {
        }
        return investmentData;
    }

    /**
     * entryId feeds both the investment id, read as a long, and the product id, read as an int.
     */
    public static Investment parseNewInvestmentDTO(JSONObject jData) {
        Investment dto = new Investment();
        try {
            dto.setInvestmentID(jData.optLong(ApiKeys.entryId));
            // optInt drops any fraction, so a units value of 12.7 becomes a balance of 12.0.
            dto.setCurrentBalance(jData.optInt(ApiKeys.units));

            // Only a positive refrdBy marks a referral; a missing key makes optLong return 0, so
            // missing, zero and negative all leave referAdded false.
            if (jData.has("refrdBy") && jData.optLong("refrdBy") > 0) {
                dto.setReferAdded(true);
            }

            dto.setInvestmentType(jData.optInt(ApiKeys.investmentType));
            dto.setInfoImg(jData.optString("img"));
            dto.setInvestmentTime(jData.optLong(ApiKeys.timestamp));
            dto.setMaturityTime(jData.optLong(ApiKeys.maturityTime));
            dto.setCountryIso(jData.optString("curnIso"));
            dto.setTotalPaymentAmount(jData.optDouble("ttlCsh", 0.0));

            // Built on every call, unlike the prdct branch in parseInvestmentDTO; a missing rate
            // yields a NaN price because optDouble has no fallback here.
            ProductInfo productData = new ProductInfo();
            productData.setProductId(jData.optInt(ApiKeys.entryId));
            productData.setProductPrice(jData.optDouble("rate"));
            dto.setProductInfo(productData);

        } catch (Exception e) {
        }
        return dto;
    }

    public double getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    public void setTotalPaymentAmount(double totalPaymentAmount) {
        this.totalPaymentAmount = totalPaymentAmount;
    }

    public String getBuyMessage() {
        return buyMessage;
    }

    public long getBuyTimeout() {
        return buyTimeout;
    }

    public String getCashoutMessage() {
        return cashoutMessage;
    }

    public long getCashoutTimeout() {
        return cashoutTimeout;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public String getExchangeMessage() {
        return exchangeMessage;
    }

    public long getExchangeTimeout() {
        return exchangeTimeout;
    }

    public String getInfoImg() {
        return infoImg;
    }

    public long getInvestmentID() {
        return investmentID;
    }


    public long getInvestmentTime() {
        return investmentTime;
    }

    public int getInvestmentType() {
        return investmentType;
    }

    public long getMaturityTime() {
        return maturityTime;
    }

    public double getMxTrnsfrAmnt() {
        return maxTransferAmount;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public double getTransferCharge() {
        return transferCharge;
    }

    public String getTransferMessage() {
        return transferMessage;
    }

    public long getTransferTimeout() {
        return transferTimeout;
    }

    public boolean isCanBuy() {
        return canBuy;
    }

    public boolean isCanCashout() {
        return canCashout;
    }

    public boolean isCanExchange() {
        return canExchange;
    }

    public boolean isCanTransfer() {
        return canTransfer;
    }

    public boolean isReferAdded() {
        return referAdded;
    }

    public void setBuyMessage(String buyMessage) {
        this.buyMessage = buyMessage;
    }

    public void setBuyTimeout(long buyTimeout) {
        this.buyTimeout = buyTimeout;
    }

    public void setCanBuy(boolean canBuy) {
        this.canBuy = canBuy;
    }

    public void setCanCashout(boolean canCashout) {
        this.canCashout = canCashout;
    }

    public void setCanExchange(boolean canExchange) {
        this.canExchange = canExchange;
    }

    public void setCanTransfer(boolean canTransfer) {
        this.canTransfer = canTransfer;
    }

    public void setCashoutMessage(String cashoutMessage) {
        this.cashoutMessage = cashoutMessage;
    }

    public void setCashoutTimeout(long cashoutTimeout) {
        this.cashoutTimeout = cashoutTimeout;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setExchangeMessage(String exchangeMessage) {
        this.exchangeMessage = exchangeMessage;
    }

    public void setExchangeTimeout(long exchangeTimeout) {
        this.exchangeTimeout = exchangeTimeout;
    }

    public void setInfoImg(String infoImg) {
        this.infoImg = infoImg;
    }

    public void setInvestmentID(long investmentID) {
        this.investmentID = investmentID;
    }


    public void setInvestmentTime(long investmentTime) {
        this.investmentTime = investmentTime;
    }

    public void setInvestmentType(int investmentType) {
        this.investmentType = investmentType;
    }

    public void setMaturityTime(long maturityTime) {
        this.maturityTime = maturityTime;
    }

    public void setMxTrnsfrAmnt(double maxTransferAmount) {
        this.maxTransferAmount = maxTransferAmount;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setReferAdded(boolean referAdded) {
        this.referAdded = referAdded;
    }

    public void setTransferCharge(double transferCharge) {
        this.transferCharge = transferCharge;
    }

    public void setTransferMessage(String transferMessage) {
        this.transferMessage = transferMessage;
    }

    public void setTransferTimeout(long transferTimeout) {
        this.transferTimeout = transferTimeout;
    }

    /**
     * Descending by investmentTime: with this at 200 and o at 100, o is earlier, so -1 is returned
     * and this sorts first; equal times give 0. Comparing with < and > avoids the overflow that
     * subtracting two longs and casting to int could cause.
     */
    @Override
    public int compareTo(Investment o) {
        if (o.getInvestmentTime() < this.investmentTime) {
            return -1;
        } else {
            return o.getInvestmentTime() > this.investmentTime ? 1 : 0;
        }
    }

}
