/*
 * Holds one coin sale's purchase data as a Serializable bean: the sale id, prices, payment
 * methods, currency and a ProductStatus. PurchaseRemoteDataSource reads its sale id, consumer id
 * and status code to build the purchase request packet.
 */
package com.lantazo.wallet.core.coinpurchase;

import com.lantazo.wallet.currency.CountryCurrency;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.model.ProductStatus;

import java.io.Serializable;
import java.util.List;

public class SaleDetails implements Serializable{

    /**
     * Static, so one value is shared by every instance and returned by getConsumerId; it has no
     * setter and is not serialized with the object.
     */
    private static int consumerId = 2;
    private CountryCurrency currencyType;
    private long sellId;
    private List<PaymentMethodType> paymentMethodTypes;
    private PaymentMethodType paymentMethodType;
    private double price;
    private double amount;
    private long requestTimestamp;
    /**
     * Starts as NONE, so a request built before any setStatus call sends NONE's code.
     */
    private ProductStatus status = ProductStatus.NONE;

    /**
     * Starts empty rather than null, so getCurrencyISo returns null only if setCurrencyISo was
     * given null.
     */
    private String currencyIso = "";

    public SaleDetails() {
    }

    public double getAmount() {
        return amount;
    }

    public int getConsumerId() {
        return consumerId;
    }

    public String getCurrencyISo() {
        return currencyIso;
    }

    public CountryCurrency getCurrencyType() {
        return currencyType;
    }

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public List<PaymentMethodType> getPaymentMethodTypes() {
        return paymentMethodTypes;
    }

    public double getPrice() {
        return price;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public long getSellId() {
        return sellId;
    }

    public ProductStatus getStatus() {
        return status;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrencyISo(String currencyISo) {
        this.currencyIso = currencyISo;
    }

    public void setCurrencyType(CountryCurrency currencyType) {
        this.currencyType = currencyType;
    }

    public void setPaymentMethodType(PaymentMethodType paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setPaymentMethodTypes(List<PaymentMethodType> paymentMethodTypes) {
        this.paymentMethodTypes = paymentMethodTypes;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public void setSellId(long sellId) {
        this.sellId = sellId;
    }

    /**
     * Takes the enum directly; the int overload below maps numeric codes instead.
     */
    public void setStatus(ProductStatus status) {
        this.status = status;
    }

    // Unknown status codes leave the current status unchanged
    public void setStatus(int status){
        // Compares against each constant's code in this order and stops at the first match; for
        // example, passing ON_SALE's code falls through to the last branch and sets ON_SALE.
        if (status == ProductStatus.PAYMENT_COMPLETED.code) {
            this.status = ProductStatus.PAYMENT_COMPLETED;
        }else if (status == ProductStatus.PAYMENT_RECEIVED.code) {
            this.status = ProductStatus.PAYMENT_RECEIVED;
        }else if (status == ProductStatus.PURCHASE_REQUESTED.code) {
            this.status = ProductStatus.PURCHASE_REQUESTED;
        }else if (status == ProductStatus.CANCELLED.code) {
            this.status = ProductStatus.CANCELLED;
        } else if (status == ProductStatus.ON_SALE.code) {
            this.status = ProductStatus.ON_SALE;
        }
    }
}
