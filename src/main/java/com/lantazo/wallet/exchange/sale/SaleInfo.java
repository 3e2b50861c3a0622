/*
 * Serializable holder for a coin sale offer: sale type, coin amount, price, currency and country
 * ISO codes, sale id, and the payment methods allowed for the type. The payment method list is
 * filled only by setType, which looks it up from PaymentMethodType. The static strings are form
 * messages shared by every instance.
 */
package com.lantazo.wallet.exchange.sale;

import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.coinsell.CoinSellConfigHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaleInfo implements Serializable {

    public static String requiredMessage="required";
    /**
     * Built once when the class is initialized, from the config held at that moment. A config
     * loaded later is not reflected unless this field is reassigned, and a null config at that
     * point would throw.
     */
    public static String minimumAmountMessage="minimum amount "+CoinSellConfigHolder.coinSellConfig.getMinCoinAmountForSale();
    public static String positiveValueMessage="value >0";
    public static String exceededCoinMessage="You have exceeded your available coin.";

    private int type;
    private long coinAmount;
    private double productPrice;
    private String currencyIso;
    private String countryIso;
    private long saleId;
    /**
     * Starts empty in both constructors, so it only gets entries through setType.
     */
    private List<PaymentMethodType> paymentMethodTypeList = new ArrayList<PaymentMethodType>();

    public SaleInfo() {
		paymentMethodTypeList = new ArrayList<PaymentMethodType>();
	}

    /**
     * The type is assigned directly, not through setType, so the payment method list stays empty
     * here.
     */
    public SaleInfo(int type, long coinAmount, double productPrice, String currencyIso, String countryIso) {
        this.type = type;
        this.coinAmount = coinAmount;
        this.productPrice = productPrice;
        this.currencyIso = currencyIso;
        this.countryIso = countryIso;
        paymentMethodTypeList = new ArrayList<PaymentMethodType>();
    }

    public long getCoinAmount() {
        return coinAmount;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getCurrencyIso() {
        return currencyIso;
    }

    /**
     * Returns the live list, so changes by the caller change this object.
     */
    public List<PaymentMethodType> getPaymentMethodTypeList() {
        return paymentMethodTypeList;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public long getSaleId() {
        return saleId;
    }

    public int getType() {
        return type;
    }

    public void setCoinAmount(long coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setCurrencyIso(String currencyIso) {
        this.currencyIso = currencyIso;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public void setType(int type) {
        this.type = type;
        // Replaces the whole list with the methods for the new type, dropping any the caller added
        // to the earlier list.
        paymentMethodTypeList = PaymentMethodType.getPaymentMethodTypes(type);
	}

    @Override
    public String toString() {
        // saleId and the payment method list are left out of this text.
        return "UserWalletSaleInfoDTO{" +
                "type=" + type +
                ", coinAmount=" + coinAmount +
                ", productPrice=" + productPrice +
                ", currencyIso='" + currencyIso + '\'' +
                ", countryIso='" + countryIso + '\'' +
                '}';
    }
}
