/*
 * Maps the server's integer payment codes to methods, where a code is either one method's exact
 * value or a bit mask of several.
 */
package com.lantazo.wallet.coinsale.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum PaymentMethodType implements Serializable {
    PAYPAL(5),
    BANKACCOUNT(7),
    MOBILEBANKING(1);

    private int value;

    /**
     * Built once in the static block from each constant's value, so valueOf(int) is a single
     * lookup that returns null for unknown codes.
     */
    private static final Map<Integer, PaymentMethodType> valueMap = new HashMap<Integer, PaymentMethodType>();

    static {
        for (PaymentMethodType payment : PaymentMethodType.values()) {
            valueMap.put(payment.getValue(), payment);
        }
    }

    PaymentMethodType(int value) {
        this.value = value;
    }

    /**
     * Exact codes win before the mask test: 5 gives [PAYPAL], 7 gives [BANKACCOUNT], 1 gives
     * [MOBILEBANKING]. Otherwise 160 = (1 << 7) + (1 << 5) gives [PAYPAL, BANKACCOUNT] in
     * declaration order, and 0 gives an empty list.
     */
    public static List<PaymentMethodType> getPaymentMethodTypes(int value) {

        PaymentMethodType mobileBanking = PaymentMethodType.MOBILEBANKING;
        PaymentMethodType paypal = PaymentMethodType.PAYPAL;
        PaymentMethodType bankAccount = PaymentMethodType.BANKACCOUNT;

        List<PaymentMethodType> methodTypes = new ArrayList<>();
        if (value == bankAccount.getValue()) {
            methodTypes.add(bankAccount);
        } else if (value == paypal.getValue()) {
            methodTypes.add(paypal);
        } else if (value == mobileBanking.getValue()) {
            methodTypes.add(mobileBanking);
        } else {
            // Any other value is a bit mask with bit (1 << type value) set per method
            for (PaymentMethodType paymentMethodValue : PaymentMethodType.values()) {
                int i = 1 << (paymentMethodValue.getValue());
                if ((i & value) != 0) {
                    methodTypes.add(paymentMethodValue);
                }
            }
        }
        return methodTypes;
    }

    public int getValue() {
        return value;
    }

    public static PaymentMethodType valueOf(int value) {
        return valueMap.get(value);
    }
}
