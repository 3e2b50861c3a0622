/*
 * Carries an agent's status as parsed from a server reply: a status code, caller ID, cash amount,
 * security balance and optional product info, set one field at a time by the caller and read back
 * through getters.
 */
package com.lantazo.ring.agent;

import com.lantazo.ring.monetization.dto.ProductInfo;

import java.io.Serializable;

/**
 * Serializing this object also serializes its ProductInfo, so that class must be serializable too,
 * or writing fails with NotSerializableException.
 */
public class AgentStatus implements Serializable {

    /**
     * The home screen shows its apply and vote cards only when this is 0, and treats any other
     * value as already registered.
     */
    private int status;
    private long callerID;
    private double cashAmount;
    private double securityBalance;
    private ProductInfo productInfo;

    public long getCallerID() {
        return callerID;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public double getSecurityBalance() {
        return securityBalance;
    }

    public int getStatus() {
        return status;
    }

    public void setAgentSaleRemanningTime(long agntSelTmOut) {
    }

    public void setBannerImage(String bnrImg) {
    }

    public void setBodyMessage(String bdyMsg) {
    }

    public void setCallerID(long callerID) {
        this.callerID = callerID;
    }

    public void setCashAmount(double v) {
        this.cashAmount = v;
    }

    public void setMessage(String s) {
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setReferrerCountMessage(String s) {
    }

    public void setSecurityBalance(double v) {
        this.securityBalance = v;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public void setStatusDescription(String s) {

    }

    public void setVoterCountMessage(String s) {
    }

}
