/*
 * Payment purposes, each with a fixed numeric code from getValue rather than its ordinal. The
 * codes skip values such as 2, 4 and 13, so a code and its ordinal differ.
 */
package com.lantazo.wallet.payment.model;

import java.io.Serializable;

public enum PaymentPurpose implements Serializable {
    BUY_COIN(1),
    AGENT_COIN_BUNDLE(3),
    DONATE(5),
    EXCHANGE(6),
    MARKET_PLACE(7),
    AGENT_REGISTRATION(8),
    MEMBER_OFFER(9),
    BUY_INVESTMENT(10),
    INVESTMENT_CASHOUT(11),
    INVESTMENT_EXCHANGE(12),
    MEGASALE_PURCHASE(14),
    COUPON_PURCHASE(15),
    COMMUNITY_MEMBERSHIP(16),
    SOCIAL_INVESTMENT(17),
    NRB_INVESTMENT(18)
    ;

    private int value;

    PaymentPurpose(int value) {this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
