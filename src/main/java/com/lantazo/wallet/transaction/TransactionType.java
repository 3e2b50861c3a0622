/*
 * Lists transaction kinds, each carrying a fixed integer that getValue returns.
 */
package com.lantazo.wallet.transaction;

import java.io.Serializable;

public enum TransactionType implements Serializable{

    DEFAULT(0),
    AGENT(1),
    MEMBERSHIP(2),
    INVESTMENT_BUY(3),
    INVESTMENT_CASHOUT(4),
    NRB_AGENT_REGISTRATION(5),
    PURCHASE_FROM_AGENT(6),
    PURCHASE_COUPON(7),
    PURCHASE_STORE_PRODUCT(8),
    PURCHASE_COMMUNITY_MEMBERSHIP(16),
    UPDATE_COMMUNITY_MEMBERSHIP(17),
    MAKE_ANY_INVESTMENT(18),
    PURCHASE_NRB_COMMUNITY_MEMBERSHIP(19),
    UPDATE_NRB_COMMUNITY_MEMBERSHIP(20),
    /**
     * Values do not follow declaration order: COIN_PAYMENT has ordinal 14 but value 9, and
     * ordinals match values only up to PURCHASE_STORE_PRODUCT, so numeric codes must come from
     * getValue.
     */
    COIN_PAYMENT(9)
    ;

    private int value;

    TransactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
