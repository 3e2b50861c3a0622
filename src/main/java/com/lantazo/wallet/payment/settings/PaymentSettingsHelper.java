package com.lantazo.wallet.payment.settings;

/**
 * Names the payment-settings fetch (merchant and store credentials, action 28) in the log: its
 * class name is the tag that the settings request logs under.
 */
public final class PaymentSettingsHelper {
    private PaymentSettingsHelper() {
    }
}
