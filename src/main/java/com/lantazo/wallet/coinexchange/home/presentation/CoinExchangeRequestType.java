/*
 * Tags which kind of request failed when an error is reported to the view.
 */
package com.lantazo.wallet.coinexchange.home.presentation;

public enum CoinExchangeRequestType {
    USERWALLET,
    COINSFORSALE,
    BUYCOIN
}
