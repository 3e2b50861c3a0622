/*
 * Holds an agent's balance figures read from one server JSON object. The static parser fills all
 * six fields through their setters. The getters expose the coin, gold coin and security balances
 * and the currency code.
 */
package com.lantazo.ringagent.model;

import org.json.JSONObject;

public class AgentBalanceDTO {

    private double goldCoinBalance;
    private double investmentBalance;
    private double securityBalance;
    private long coinBalance;
    private double exchangeRate;
    /**
     * Starts as an empty string. The parser overwrites it using optString, which also yields an
     * empty string when the key is absent.
     */
    private String currencyISO = "";

    /**
     * Missing or non-numeric double keys become NaN and a missing long becomes 0 (org.json opt
     * semantics), so callers cannot assume the balances are finite. A null argument throws a
     * NullPointerException that is swallowed, and a DTO with zeros and an empty currency is
     * returned.
     */
    public static AgentBalanceDTO parseAgentBalanceDTO(JSONObject data) {
        AgentBalanceDTO agentBalanceDTO = new AgentBalanceDTO();
        try {
            agentBalanceDTO.setGoldCoinBalance(data.optDouble("gldCnBlnc"));
            agentBalanceDTO.setInvestmentBalance(data.optDouble("invstmntBlnc"));
            agentBalanceDTO.setSecurityBalance(data.optDouble("scrtyBlnc"));
            agentBalanceDTO.setCoinBalance(data.optLong("cnBlnc"));
            agentBalanceDTO.setExchangeRate(data.optDouble("exchRt"));
            agentBalanceDTO.setCurrencyISO(data.optString("curnIso"));
        } catch (Exception ignored) {
        }
        return agentBalanceDTO;
    }

    public long getCoinBalance() {
        return coinBalance;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getGoldCoinBalance() {
        return goldCoinBalance;
    }

    public double getSecurityBalance() {
        return securityBalance;
    }

    public void setCoinBalance(long coinBalance) {
        this.coinBalance = coinBalance;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setGoldCoinBalance(double goldCoinBalance) {
        this.goldCoinBalance = goldCoinBalance;
    }

    public void setInvestmentBalance(double investmentBalance) {
        this.investmentBalance = investmentBalance;
    }

    public void setSecurityBalance(double securityBalance) {
        this.securityBalance = securityBalance;
    }

    /**
     * Lists all six fields, including investment balance and exchange rate, which no getter
     * returns.
     */
    @Override
    public String toString() {
        return "AgentBalanceDTO{" +
                "goldCoinBalance=" + goldCoinBalance +
                ", investmentBalance=" + investmentBalance +
                ", securityBalance=" + securityBalance +
                ", coinBalance=" + coinBalance +
                ", exchangeRate=" + exchangeRate +
                ", currencyISO='" + currencyISO + '\'' +
                '}';
    }
}
