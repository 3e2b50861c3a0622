/*
 * Holds one country's currency ISO code, country ISO code and display name, and is Serializable so
 * it can be passed around intact. The country name can only be set through its setter.
 */
package com.lantazo.wallet.currency;

import java.io.Serializable;

public class CountryCurrency implements Serializable {

    private String currencyIso;
    private String countryIso;
    private String countryName;

    public CountryCurrency() {
    }

    /**
     * Leaves countryName null; only the setter fills it.
     */
    public CountryCurrency(String currencyIso, String countryIso) {
        this.currencyIso = currencyIso;
        this.countryIso = countryIso;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCurrencyIso() {
        return currencyIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrencyIso(String currencyIso) {
        this.currencyIso = currencyIso;
    }

    @Override
    public String toString() {
        return "CurrencyBaseDTO{" +
                "currencyIso='" + currencyIso + '\'' +
                ", countryIso='" + countryIso + '\'' +
                '}';
    }
}
