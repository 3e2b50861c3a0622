/*
 * Payment gateways keyed by numeric server codes that are not contiguous. valueOf(int) looks a
 * code up in a map filled once when the class loads, and it returns null for a code that has no
 * constant, such as 3.
 */
package com.lantazo.wallet.payment.model;

import java.util.HashMap;
import java.util.Map;

public enum PaymentGateway {
    SSL_WIRELESS_BANGLADESH(1),
    GOOGLE_WALLET(2),
    PAYPAL(5),
    RINGID_AGENT(6),
    BANK_ACCOUNT(7),
    BKASH(8),
    CASH_WALLET(10),
    GOLD_COIN(19),
    AGENT(28),
    AGENT_WALLET(29),
    PAYMENT_METHOD_SHATEIT_PAY(30),
    PAYMENT_METHOD_CASHBACK_BALANCE(31),
    MAIN_CASH_WALLET(32),
    SHURJO_PAY(33)


    ;

    private static final Map<Integer, PaymentGateway> gatewayByValue = new HashMap<>();

    static {
        for (PaymentGateway type : values()) {
            gatewayByValue.put(type.value, type);
        }
    }

    int value;

    PaymentGateway(int value ) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PaymentGateway valueOf(int gateway) {
        return gatewayByValue.get(gateway);
    }

}
