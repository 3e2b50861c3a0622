/*
 * Shares one CoinSellConfig through a static field, which is null until some code assigns it.
 */
package com.lantazo.wallet.coinsell;

public class CoinSellConfigHolder {
    public static CoinSellConfig coinSellConfig;
}
