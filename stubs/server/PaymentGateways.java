package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the payment gateways' own books (ShurjoPay, SSLCommerz), not a real gateway: the
 * transactions a gateway was paid for. There is no gateway here, so only the SDK stand-ins
 * (com.sm.shurjopaysdk.payment.PaymentActivity, IntegrateSSLCommerz) write to it, and only for a
 * payment that a test's own call reported paid. The server's payment check (570, 540 in
 * {@link MoneyHandlers}) asks it, as the real server asks the gateway's validation service.
 */
public final class PaymentGateways {
    /** A paid transaction: the merchant's transaction id the gateway was asked to charge, and the amount. */
    public static final class Paid {
        public final String tranId;
        public final double amount;

        Paid(String tranId, double amount) {
            this.tranId = tranId;
            this.amount = amount;
        }
    }

    /** By the id the gateway hands the app for validation (ShurjoPay's txID, SSLCommerz's valId). */
    private static final Map<String, Paid> paid = new ConcurrentHashMap<>();

    private PaymentGateways() {
    }

    /** The SDK stand-ins: the gateway was paid this amount for the merchant's transaction, under this validation id. */
    public static void reportPaid(String validationId, String tranId, double amount) {
        if (validationId != null && tranId != null)
            paid.put(validationId, new Paid(tranId, amount));
    }

    /** What the gateway was paid under this validation id, or null when it was not paid. */
    static Paid paid(String validationId) {
        return validationId == null ? null : paid.get(validationId);
    }
}
