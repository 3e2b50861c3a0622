/*
 * Sort orders for the coin-sale list; getValue is sent as the request's orderBy.
 */
package com.lantazo.wallet.coinsale.model;

public enum CoinSaleSortType {
    BY_COIN_AMOUNT(1),
    BY_PRICE(2),
    BY_DATE(3);

    private final int value;

    CoinSaleSortType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
